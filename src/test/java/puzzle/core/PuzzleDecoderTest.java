/*
 * Checks both PuzzleDecoder parsers against boards built by BoardCodec.encodeLines, and
 * BoardCodec's hex round trip of the padded board.
 */
package puzzle.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PuzzleDecoderTest {
	@Test
	public void compressedTextExpandsBlanksAndSkipsUnknownCharacters() {
		// '5' is 0 and a blank, 'a' 0 and two blanks, 'h' two blanks, 'g' one; '4' and 'e' are skipped.
		String hex = PuzzleDecoder.parseCompressed(3, 3, "5a4eh3g");
		// Expanded: 0,blank + 0,blank,blank + blank,blank + 3 + blank gives the nine cells of a
		// 3x3 board.
		assertEquals(BoardCodec.encodeLines(3, 3, "0 0    3 "), hex);
		// These expand to only six cells, short of nine, so parsing yields null.
		assertNull(PuzzleDecoder.parseCompressed(3, 3, "5a2"));
	}

	@Test
	public void textLinesTakeEverySecondCharacterFromTheThirdLine() {
		String[] lines = { "3", "2", "1.2.", "..0.", "x" };
		// Indices 0 and 2 of each row give 1,2 and .,0, and each dot becomes a blank.
		assertEquals(BoardCodec.encodeLines(2, 2, "12 0"), PuzzleDecoder.parseLines(2, 2, new String[] { "3", "2",
				"1.2.", "..0." }));
		assertNull(PuzzleDecoder.parseLines(2, 3, new String[] { "2", "3", "1.2.", "..0." }));
		assertNull(PuzzleDecoder.parseLines(2, 2, new String[] { "2", "2", "1.2.", "..0" }));
		assertNull(PuzzleDecoder.parseLines(2, 2, lines));
		// A row with a trailing blank keeps the next row in place.
		assertEquals(BoardCodec.encodeLines(2, 2, "12 0"), PuzzleDecoder.parseLines(2, 2, new String[] { "2", "2",
				"1.2. ", "..0." }));
	}

	@Test
	public void boardsRoundTripThroughHexWithTheExtraRowAndColumn() {
		String hex = BoardCodec.encodeLines(2, 1, "3 ");
		// Width 2 and height 1 become 2 rows of 3 cells of two hex digits each, with blank and
		// padding cells as 08.
		assertEquals("030808" + "080808", hex);
		byte[][] board = BoardCodec.decodeBoard(2, 1, hex);
		assertArrayEquals(new byte[] { 3, 8, 8 }, board[0]);
		board[1][2] = (byte) 0xd3;
		assertEquals("030808" + "0808d3", BoardCodec.toHex(board));
		// 0xd3 is written as d3 but decodes back as the signed byte -45.
		assertEquals(-45, BoardCodec.decodeBoard(2, 1, BoardCodec.toHex(board))[1][2]);
		assertNull(BoardCodec.decodeBoard(2, 1, null));
	}
}
