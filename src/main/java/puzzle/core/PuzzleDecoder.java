package puzzle.core;

public class PuzzleDecoder
{
    // en: Convert text lines (from the third line on, every second character)
    //     to the internal format
    //  ja: テキストの行データを内部形式に変換します
    public static String parseLines(int width, int height, String br[])
    {
        StringBuffer strq = new StringBuffer(1000);
        int l = br.length;
        // Text rows start at index 2, so br needs at least height + 2 entries.
        if (height > (l - 2)) {
            return null;
        }

        for (int y = 2; y < br.length; y++)
        {
            char c;
            int ll = br[y].length();
            // Each row holds one puzzle character in every second column, so it needs 2 * width
            // characters; any beyond those are ignored. Example: "3 . 1 " yields "3 1" once '.'
            // becomes a space.
            if ((width * 2) > ll) {
                return null;
            }
            for (int x = 0; x < width * 2; x += 2) {
                c = br[y].charAt(x);
                if (c == '.') {
                    c = ' ';
                }
                strq.append(c);
            }
        }

        return BoardCodec.encodeLines(width, height, strq.toString());
    }

    // en: Expand compressed puzzle text and convert it to the internal format
    //  ja: 圧縮されたテキストを展開し内部形式に変換します
    public static String parseCompressed(int width, int height, String strq)
    {
        StringBuffer str = new StringBuffer(1000);

        int l = strq.length();
        for (int i = 0; i < l; i++)
        {
            // Characters not covered by a branch, such as '4', '9', 'e' or 'f', are skipped.
            // Example: "5g2" expands to "0", two spaces, "2".
            int c = strq.charAt(i);
            // 0,1,2,3
            if (c >= 48 && c <= 51)
            {
                str.append((char) c);
            }
            // 5,6,7,8: digit followed by one space
            else if (c >= 53 && c <= 56)
            {
                str.append((c - 53) + " ");
            }
            // a,b,c,d: digit followed by two spaces
            else if (c >= 97 && c <= 100)
            {
                str.append((c - 97) + "  ");
            }
            // g and above: (c - 102) spaces
            else if (c >= 103)
            {
                c = c - 103 + 1;
                for (int cnt = 0; cnt < c; cnt++)
                {
                    str.append(" ");
                }
            }
        }
        // Only a short result is rejected. encodeLines reads just the first width * height
        // characters, so any excess is ignored.
        if ((width * height) > str.length())
        {
            return null;
        }
        else
        {
            return BoardCodec.encodeLines(width, height, str.toString());
        }
    }
}
