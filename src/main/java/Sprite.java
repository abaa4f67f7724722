import javax.microedition.lcdui.Graphics;

/**
 * An animation over a TileImage, drawn with its bottom centre at (x, y). Each action runs
 * framesPerAction frames, once or looping.
 */
public class Sprite {
    public TileImage image;
    public int x;
    public int y;
    public int sortKey;
    public int homeX;
    public int action;
    public int frame;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean active = true;
    public boolean dirty;
    public boolean flipped;
    public boolean finished;
    public boolean looping;
    public boolean autoHide;

    public Sprite() {
    }

    /** A sheet loaded by name stays hidden until an action is played on it. */
    public Sprite(String name, int variant, boolean placeholder) {
        image = new TileImage(name, variant, placeholder);
        visible = false;
    }

    public Sprite copy() {
        Sprite s = new Sprite();
        s.image = image;
        s.x = x;
        s.y = y;
        s.visible = visible;
        s.flipped = flipped;
        return s;
    }

    /**
     * show makes the sprite visible, autoHide hides it once a single run ends. A dirty sprite is
     * shown again.
     */
    public void setAction(int action, boolean show, boolean autoHide, boolean loop) {
        this.action = action;
        frame = 0;
        finished = false;
        this.autoHide = autoHide;
        looping = loop;
        if (show) visible = true;
        if (dirty) enabled = true;
        dirty = false;
    }

    public void playAt(int action, boolean show, boolean autoHide, boolean loop, boolean flip, int x, int y) {
        setAction(action, show, autoHide, loop);
        flipped = flip;
        this.x = x;
        this.y = y;
    }

    public void setLooping(boolean loop) {
        looping = loop;
    }

    public void setShown(boolean shown) {
        enabled = shown;
    }

    public void nextFrame() {
        if (finished) return;
        if (++frame < frameCount()) return;
        if (looping) {
            frame = 0;
        } else {
            frame = frameCount() - 1;
            finished = true;
            if (autoHide) visible = false;
        }
    }

    public int frameCount() {
        return image == null ? 1 : image.framesPerAction;
    }

    public int getWidth() {
        return image == null ? 0 : image.frameWidth;
    }

    public int getHeight() {
        return image == null ? 0 : image.frameHeight;
    }

    public int getFrameWidth(int action) {
        return getWidth();
    }

    public int getTop() {
        return -getHeight();
    }

    public int getLeftEdge() {
        return -getWidth() / 2;
    }

    public int getRightEdge() {
        return getWidth() - getWidth() / 2;
    }

    public int offsetX() {
        return getLeftEdge();
    }

    public int offsetY() {
        return getTop();
    }

    public void draw(Graphics g) {
        drawOffset(g, 0, 0);
    }

    public void drawOffset(Graphics g, int dx, int dy) {
        if (image != null && visible) {
            g.drawImage(image.image, x + dx + offsetX(), y + dy + offsetY(), Graphics.LEFT | Graphics.TOP);
        }
    }

    /** Plays a banner once, flashing white when the blow is critical. */
    public void show(int action, boolean critical) {
        setAction(action, true, true, false);
        if (critical) Screen.startFlash(2, 0xFFFFFF);
    }
}
