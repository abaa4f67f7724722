import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text and frame drawing. fontBody draws left-aligned, fontTitle (bold) and fontSmall centred on x.
 */
public class Drawer {
    public static final int fontBody = 0;
    public static final int fontTitle = 1;
    public static final int fontSmall = 2;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static Font[] fonts = {font, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), font};
    static int[] anchors = {Graphics.LEFT | Graphics.TOP, Graphics.HCENTER | Graphics.TOP, Graphics.HCENTER | Graphics.TOP};
    public static int fontHeight = font.getHeight();
    public static int lineGap = 4;
    public static int colorText = 0xFFFFFF;
    public static Drawer defaultDrawer = new Drawer();

    public void drawText(Graphics g, String text, int x, int y, int fontId, int color) {
        g.setFont(fonts[fontId]);
        g.setColor(color);
        g.drawString(text, x, y, anchors[fontId]);
    }

    /** A one-pixel border in color; fill paints the inside in half its brightness. */
    public void drawFrame(Graphics g, int x, int y, int width, int height, int color, boolean fill) {
        if (fill) {
            g.setColor((color >> 1) & 0x7F7F7F);
            g.fillRect(x, y, width, height);
        }
        g.setColor(color);
        g.drawRect(x, y, width - 1, height - 1);
    }
}
