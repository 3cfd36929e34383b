package puzzle.core;

/**
 * One puzzle as read from the database: its rating (0 not solved, 1 to 3 solved), its size, the
 * time spent on it in milliseconds, and the board to show, in the hex form BoardCodec.decodeBoard
 * reads.
 */
public class PuzzleData {
	private int solved;
	private int sizeX;
	private int sizeY;
	private long time;
	private String data;

	public PuzzleData(int solved, int sizeX, int sizeY, long time, String data) {
		this.solved = solved;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.time = time;
		this.data = data;
	}

	public int getSolved() {
		return solved;
	}

	public int getSizeX() {
		return sizeX;
	}

	public int getSizeY() {
		return sizeY;
	}

	public long getTime() {
		return time;
	}

	public String getData() {
		return data;
	}
}
