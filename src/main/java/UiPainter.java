import javax.microedition.lcdui.Graphics;

/**
 * Message windows: an optional title line over the message, whose lines are split at '|'.
 */
public class UiPainter {
    public static int panelSkin = 0x3C5A8C;

    /** A negative x or y centres the window on that axis. */
    public static void drawMessage(Graphics g, String title, String message, int x, int y, boolean framed) {
        String[] lines = Common.splitText(message, '|', 200);
        int rows = lines.length + (title != null ? 1 : 0);
        int width = 210;
        int height = rows * Drawer.fontHeight + 10;
        if (x < 0) x = (240 - width) / 2;
        if (y < 0) y = (320 - height) / 2;
        Game.drawer.drawFrame(g, x, y, width, height, framed ? panelSkin : 0, true);
        int textY = y + 5;
        if (title != null) {
            Game.drawer.drawText(g, title, x + width / 2, textY, Drawer.fontTitle, 0xFFFF00);
            textY += Drawer.fontHeight;
        }
        for (int i = 0; i < lines.length; i++, textY += Drawer.fontHeight) {
            Game.drawer.drawText(g, lines[i], x + 5, textY, Drawer.fontBody, Drawer.colorText);
        }
    }
}
