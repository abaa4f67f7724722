import java.util.Vector;

/**
 * Shared window state and text helpers.
 */
public class Common {
    public static int windowState = 0;
    public static int currentIndex = 0;
    public static String title = "";
    public static boolean useFixedScale = false;

    /**
     * Splits at each separator, then wraps every piece to maxWidth pixels of Drawer.font. A
     * maxWidth of 0 or less only splits.
     */
    public static String[] splitText(String text, char separator, int maxWidth) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(separator, start);
            if (end < 0) end = text.length();
            String piece = text.substring(start, end);
            while (maxWidth > 0 && piece.length() > 1 && Drawer.font.stringWidth(piece) > maxWidth) {
                int n = piece.length() - 1;
                while (n > 1 && Drawer.font.substringWidth(piece, 0, n) > maxWidth) n--;
                lines.addElement(piece.substring(0, n));
                piece = piece.substring(n);
            }
            lines.addElement(piece);
            start = end + 1;
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
