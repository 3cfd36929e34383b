package puzzle.core;

/**
 * Board state is static, so there is one board per process. The array has a one-cell ring around
 * the puzzle, and play cells sit at indices 1..width and 1..height.
 */
public class BoardSolver
{
    private static byte cells[][];
    private static int width;
    private static int height;

    // en: Extend current line if suitable.  Returns 1 if new value is set
    //  ja: 現在の線を延伸できるなら延伸する
    //      新たにセルの値をセットしたら、1を返す
    public static int extendLine(int x, int y)
    {
        // The cell and its four neighbours are read, so x must be 1..width and y 1..height or
        // indexing throws.
        byte cur, up, left, down, right, set;
        int count = 0;

        cur = cells[y][x];
        up = cells[y - 1][x];
        left = cells[y][x - 1];
        down = cells[y + 1][x];
        right = cells[y][x + 1];

        // Bytes widen with their sign, so any negative cell makes the OR negative and the call
        // returns 0. All-zero cells also return 0. Example: cur 0, up 1, left 2 and the rest 0
        // give set 3.
        set = (byte) (cur | up | left | down | right);
        if (set <= 0) {
            return 0;
        }

        if (cur > 0) {
            count++;
        }
        if (up > 0) {
            count++;
        }
        if (left > 0) {
            count++;
        }
        if (down > 0) {
            count++;
        }
        if (right > 0) {
            count++;
        }

        // All five cells are already set
        if (count >= 5) {
            return 0;
        }

        // Reaching here means no cell is negative and at least one is 0, so this always changes
        // some cell. All five cells are overwritten with the OR, including ones already set.
        cells[y][x] = set;
        cells[y - 1][x] = set;
        cells[y][x - 1] = set;
        cells[y + 1][x] = set;
        cells[y][x + 1] = set;

        return 1;
    }

    // en: Initialize border cells (outside board)
    //     Border cells are set to 01, inner cells are cleared to 00
    //  ja: 盤面の外枠を初期化する
    public static void initBorders()
    {
        // setSize must run first. The row loop covers x 0..width+1, so the corners are set, and
        // the column writes cover the rest of the ring.
        for (int x = 0; x < (width + 2); x++)
        {
            cells[0][x] = 1;
            cells[height + 1][x] = 1;
        }
        for (int y = 1; y < (height + 1); y++)
        {
            cells[y][0] = 1;
            cells[y][width + 1] = 1;
            for (int x = 1; x < (width + 1); x++)
            {
                cells[y][x] = 0;
            }
        }
    }

    // en: Get the value of cell (x, y).  Top-left intersection is [1][1]
    //  ja: (x,y)の値を返す
    //      盤面の一番左上の交点が(1,1)となる
    public static byte getCell(int x, int y)
    {
        // There is no bounds check. x may be 0..width+1 and y 0..height+1, which includes border
        // cells.
        return cells[y][x];
    }

    // en: Set a size of 2D byte array for field
    //  ja: 盤面サイズを設定する
    public static void setSize(int width, int height)
    {
        BoardSolver.width = width;
        BoardSolver.height = height;
        // A new zeroed array replaces the old board. Border cells stay 0 until initBorders runs.
        cells = new byte[height + 2][width + 2];
    }

    // en: Set a value to the cell if the cell was empty (a value was 0)
    //  ja: セルが空だった場合のみセットする
    public static int setCellIfEmpty(int x, int y, byte value)
    {
        // A zero value never writes and returns 0, so this cannot clear a cell.
        if ((value != 0) && (cells[y][x] == 0)) {
            cells[y][x] = value;
            return 1;
        } else {
            return 0;
        }
    }

    // en: Propagate line side information from the left neighbour to (x, y)
    //  ja: 線のある方向を左隣から伝播させる
    public static int propagateLeft(int x, int y, byte value)
    {
        byte sn;
        int v = 0;

        sn = cells[y][x];
        // Only an empty target is filled, and it is never overwritten. A neighbour other than 1 or
        // 2 leaves it empty and returns 0.
        if (sn != 0)
        {
            return 0;
        }
        // 16 stores the opposite of the neighbour (1 becomes 2, 2 becomes 1), and 32 copies it.
        // Any other value returns 0.
        if (value == 16)
        {
            sn = cells[y][x - 1];
            if (sn == 1)
            {
                cells[y][x] = 2;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y][x] = 1;
                v = 1;
            }
        }
        else if (value == 32)
        {
            sn = cells[y][x - 1];
            if (sn == 1)
            {
                cells[y][x] = 1;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y][x] = 2;
                v = 1;
            }
        }
        return v;
    }

    // en: Propagate line side information from (x, y) to the left neighbour
    //  ja: 線のある方向を左隣へ伝播させる
    public static int propagateRight(int x, int y, byte value)
    {
        byte sn;
        int v = 0;

        // This mirrors propagateLeft: here (x - 1, y) is the target and (x, y) is the source.
        sn = cells[y][x - 1];
        if (sn != 0)
        {
            return 0;
        }
        if (value == 16)
        {
            sn = cells[y][x];
            if (sn == 1)
            {
                cells[y][x - 1] = 2;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y][x - 1] = 1;
                v = 1;
            }
        }
        else if (value == 32)
        {
            sn = cells[y][x];
            if (sn == 1)
            {
                cells[y][x - 1] = 1;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y][x - 1] = 2;
                v = 1;
            }
        }
        return v;
    }

    // en: Propagate information to uppper cell
    //  ja: 線のある方向を上に伝播させる
    public static int propagateUp(int x, int y, int value)
    {
        byte sn;
        int v = 0;

        // The target is the cell above. With 64 it takes the opposite of (x, y), and with -128 the
        // same value.
        sn = cells[y - 1][x];
        if (sn != 0)
        {
            return 0;
        }
        // value is an int, so callers must pass -128 itself; 128 matches neither branch.
        if (value == 64)
        {
            sn = cells[y][x];
            if (sn == 1)
            {
                cells[y - 1][x] = 2;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y - 1][x] = 1;
                v = 1;
            }
        }
        else if (value == -128)
        {
            sn = cells[y][x];
            if (sn == 1)
            {
                cells[y - 1][x] = 1;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y - 1][x] = 2;
                v = 1;
            }
        }
        return v;
    }

    // en: Propagate information to down cell
    //  ja: 線のある方向を下に伝播させる
    public static int propagateDown(int x, int y, int value)
    {
        byte sn;
        int v = 0;
        // The target is (x, y) and the source is the cell above, the reverse of propagateUp.
        sn = cells[y][x];
        if (sn != 0)
        {
            return 0;
        }
        if (value == 64)
        {
            sn = cells[y - 1][x];
            if (sn == 1)
            {
                cells[y][x] = 2;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y][x] = 1;
                v = 1;
            }
        }
        else if (value == -128)
        {
            sn = cells[y - 1][x];
            if (sn == 1)
            {
                cells[y][x] = 1;
                v = 1;
            }
            else if (sn == 2)
            {
                cells[y][x] = 2;
                v = 1;
            }
        }
        return v;
    }
}
