import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Keys from the canvas as bits, latched between frames, and the boxes of the units on screen for
 * picking targets.
 */
public class Input {
    public static final int UP = 1 << Canvas.UP;
    public static final int DOWN = 1 << Canvas.DOWN;
    public static final int LEFT = 1 << Canvas.LEFT;
    public static final int RIGHT = 1 << Canvas.RIGHT;
    public static final int FIRE = 4096;
    public static final int CANCEL = 8192;
    public static Input instance = new Input();
    /** Keys pressed since the last frame, valid for this frame. */
    public static int pressedKeys = 0;
    static int latchedKeys = 0;
    static int heldKeys = 0;
    static boolean paused = false;
    /** Boxes {x, y, w, h} by kind (2 heroes, 3 enemies) and draw index; marked ones get a frame. */
    public static int[][][] boxes = new int[4][10][];
    public static boolean[][] marks = new boolean[4][10];

    /** The arrows and fire by game action; any other key cancels. */
    static int keyBit(int gameAction) {
        if (gameAction == Canvas.FIRE) return FIRE;
        int bit = 1 << gameAction;
        return (bit & (UP | DOWN | LEFT | RIGHT)) != 0 ? bit : CANCEL;
    }

    static synchronized void press(int bit) {
        latchedKeys |= bit;
        heldKeys |= bit;
    }

    static synchronized void release(int bit) {
        heldKeys &= ~bit;
    }

    /** Takes the keys latched since the last poll; while Screen.blockInput they are dropped. */
    public static synchronized void poll() {
        pressedKeys |= Screen.blockInput ? 0 : latchedKeys;
        latchedKeys = 0;
    }

    public static void clear() {
        latchedKeys = 0;
        heldKeys = 0;
        pressedKeys = 0;
    }

    static void beginFrame() {
        instance.poll();
    }

    static void endFrame() {
        pressedKeys = 0;
    }

    static boolean isPaused() {
        return paused;
    }

    static boolean isKeyDown(int key) {
        return (heldKeys & key) != 0;
    }

    static boolean isAnyKeyPressed() {
        return pressedKeys != 0;
    }

    static boolean isKeyPressed(int key) {
        return (pressedKeys & key) != 0;
    }

    public static void drawIcon(int kind, int index, int x, int y, int width, int height) {
        boxes[kind][index] = new int[]{x, y, width, height};
        if (marks[kind][index]) {
            Graphics g = Game.graphics;
            g.setColor(kind == 2 ? 0x00FF00 : 0xFFFF00);
            g.drawRect(x - 2, y - 2, width + 3, height + 3);
        }
    }

    /** Marks the unit's box, counted in draw order among heroes or among the others. */
    public static void mark(BattleUnit unit) {
        BattleUnit[] units = Battle.instance.units;
        int index = 0;
        for (int i = 0; i < units.length && units[i] != unit; i++) {
            if (units[i] instanceof Hero == unit instanceof Hero) index++;
        }
        marks[unit instanceof Hero ? unit.typeAlly : unit.typeEnemy][index] = true;
    }

    public static void unmarkAll() {
        marks = new boolean[4][10];
    }
}
