/*
 * Checks, through a small subclass, that a page element keeps the size given to setBounds, moves
 * with setPosition, and paints in its own colour or, without one, the shared background colour,
 * shifted by the static scroll offsets.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.tencent.mbox.HtmlElement;

/** The page element base class, through the README's example subclass. */
public class HtmlElementTest extends GameTestBase {
    /** The README's example. */
    static class Box extends HtmlElement {
        Box(boolean hasColor, int color) {
            // Type 2 is the index that the test finds as "button" in tagNames.
            super((byte) 2, 0, 0, hasColor, color);
        }

        public void paint(Graphics g) {
            g.setColor(hasColor ? color : colorBackground);
            // Subtracting the static offsets lets one scroll move every element; with scrollX at
            // -5, a box at x 0 is drawn from x 5.
            g.fillRect(x - scrollX, y - scrollY, width, height);
        }
    }

    @Test
    public void elementKeepsBoundsMovesAndPaintsInItsColourOrTheDefault() {
        Image image = Image.createImage(100, 100);
        Box red = new Box(true, 0xFF0000);
        red.setBounds(10, 20, 30, 40);
        red.setPosition(50, 60);
        assertEquals(30, red.width);
        assertEquals(40, red.height);
        red.paint(image.getGraphics());
        assertEquals(0xFF0000, pixel(image, 50, 60));
        assertEquals(0xFFFFFF, pixel(image, 10, 20) & 0xFFFFFF);
        Box plain = new Box(false, 0xFF0000);
        assertEquals(-1, plain.color);
        plain.setBounds(0, 0, 5, 5);
        // Put back to 0 at once, since this static offset would shift every later paint.
        HtmlElement.scrollX = -5;
        plain.paint(image.getGraphics());
        HtmlElement.scrollX = 0;
        assertEquals(HtmlElement.colorBackground, pixel(image, 5, 0));
        assertEquals("button", HtmlElement.tagNames[plain.type]);
    }

    static int pixel(Image image, int x, int y) {
        int[] p = new int[1];
        image.getRGB(p, 0, 1, x, y, 1, 1);
        return p[0] & 0xFFFFFF;
    }
}
