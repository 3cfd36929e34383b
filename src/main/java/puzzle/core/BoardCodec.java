/*
 * Converts puzzle text into a string of two-digit hex cell values, and converts that string to and
 * from a byte grid. encodeLines adds an extra column to each row and one extra row, so its output
 * fits the (height+1) by (width+1) grid that decodeBoard builds. toHex writes a grid back in the
 * same row-major form.
 */
package puzzle.core;

public class BoardCodec
{
    // codes text to solve from text file to internal format
    public static String encodeLines(int puzzleX, int puzzleY, String str)
    {
        // Example: width 3, height 1 and "3 1" give 03 08 01 08, then a closing row of 08 08 08
        // 08, which is 16 characters.
        String strt = "";
        for (int y = 0; y < puzzleY; y++)
        {
            for (int x = 0; x < puzzleX; x++)
            {
                if (str.charAt(y * puzzleX + x) == ' ')
                    strt += "08";
                else
                    strt += "0" + str.charAt(y * puzzleX + x);
            }
            strt += "08";
        }
        for (int x = 0; x <= puzzleX; x++)
        {
            strt += "08";
        }
        return strt;
    }

    public static byte[][] decodeBoard(int x, int y, String str)
    {
        if (str == null)
        {
            return null;
        }

        byte[][] fieldCells = new byte[y + 1][];
        int s = 0;
        for (int i = 0; i <= y; i++)
        {
            fieldCells[i] = new byte[x + 1];
            for (int j = 0; j <= x; j++)
            {
                fieldCells[i][j] = (byte)Integer.parseInt(str.substring(s, s + 2), 16);
                s += 2;
            }
        }

        return fieldCells;
    }

    public static String toHex(byte[][] fieldCell)
    {
        if (fieldCell == null)
        {
            return null;
        }

        StringBuffer sb = new StringBuffer(250);
        for (int i = 0, l = fieldCell.length; i < l; i++)
        {
            for (int j = 0, l2 = fieldCell[i].length; j < l2; j++)
            {
                // Adding 0x100 keeps the leading zero: byte 5 becomes "105", which is cut to "05".
                sb.append(Integer.toHexString((fieldCell[i][j] & 0xff) + 0x100).substring(1, 3));
            }
        }

        return sb.toString();
    }
}
