import javax.microedition.lcdui.Image;

/**
 * The frames of one animation sheet. The game ships no art, so each sheet is a placeholder: one
 * colour, taken from the sheet's name and variant, half transparent for effects.
 */
public class TileImage {
    public Image image;
    public int frameWidth = 24;
    public int frameHeight = 32;
    public int framesPerAction = 4;

    public TileImage(String path, int variant, boolean placeholder) {
        boolean effect = path.indexOf("effect") >= 0 || path.indexOf("jiantou") >= 0;
        if (effect) frameHeight = 24;
        int[] pixels = new int[frameWidth * frameHeight];
        int color = (path.hashCode() * 31 + variant) & 0xFFFFFF | 0x404040;
        for (int i = 0; i < pixels.length; i++) pixels[i] = (effect ? 0x60000000 : 0xFF000000) | color;
        image = Image.createRGBImage(pixels, frameWidth, frameHeight, true);
    }
}
