/*
 * Small static helpers shared across the game: bounded random integers drawn from one shared
 * Random, clamping and one-step wrapping of indexes, membership tests and match counts over id
 * arrays, array copying and trimming, parsing of comma-separated ids, and the game-wide mode and
 * eight flags. The helpers build on each other: randomBetween goes through randomRange and random,
 * and expandIds and countMatches go through containsValue and subArray.
 */
import java.util.Random;

/**
 * Random numbers, array helpers and the global mode and flags of the game.
 */
public class MathUtil {
    static Random rand = new Random();
    public static int mode = 0;
    public static boolean[] flags = new boolean[8];

    /** 0 to n inclusive. */
    public static int random(int n) {
        // With n of zero or less the result is 0, and otherwise nextInt(n + 1) includes n, so
        // random(99) gives 0 to 99.
        return n <= 0 ? 0 : rand.nextInt(n + 1);
    }

    /** 0 to n - 1. */
    public static int randomInt(int n) {
        return n <= 0 ? 0 : rand.nextInt(n);
    }

    /** min to max inclusive. */
    public static int randomRange(int min, int max) {
        // For randomRange(3, 5), random(2) gives 0 to 2, so the result is 3 to 5; when min is
        // above max, random returns 0 and the result is min.
        return min + random(max - min);
    }

    public static int randomBetween(int a, int b) {
        return a < b ? randomRange(a, b) : randomRange(b, a);
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /** Past max it starts again at min, below min at max. */
    public static int wrap(int value, int min, int max) {
        // Only a single step is wrapped, with no modulo, so wrap(-1, 0, 3) gives 3 and wrap(9, 0,
        // 3) gives 0.
        return value > max ? min : (value < min ? max : value);
    }

    public static boolean contains(short value, short[] list) {
        return containsValue(value, list);
    }

    public static boolean contains(short value, int[] list) {
        // A null list holds nothing and gives false.
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] == value) return true;
        }
        return false;
    }

    public static boolean containsValue(int value, short[] list) {
        for (int i = 0; list != null && i < list.length; i++) {
            if (list[i] == value) return true;
        }
        return false;
    }

    /** How many of the wanted ids stand in the list. */
    public static short countMatches(short[] list, short[] wanted) {
        short n = 0;
        for (int i = 0; i < wanted.length; i++) {
            if (containsValue(wanted[i], list)) n++;
        }
        return n;
    }

    public static void copy(short[] src, int srcPos, short[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    public static short[] copyShorts(short[] src) {
        short[] dst = new short[src.length];
        copy(src, 0, dst, 0, src.length);
        return dst;
    }

    /** "3,4,5" gives {3, 4, 5}. */
    public static short[] parseShorts(String text) {
        String[] parts = Common.splitText(text, ',', 0);
        short[] ids = new short[parts.length];
        for (int i = 0; i < parts.length; i++) ids[i] = Short.parseShort(parts[i].trim());
        return ids;
    }

    /** The ids in order, each once when unique is set. */
    public static short[] expandIds(short[] ids, boolean unique) {
        short[] out = new short[ids.length];
        int n = 0;
        for (int i = 0; i < ids.length; i++) {
            // Each id is checked against the prefix kept so far, so {3, 4, 3} with unique gives
            // {3, 4}.
            if (!unique || !containsValue(ids[i], subArray(out, n))) out[n++] = ids[i];
        }
        return subArray(out, n);
    }

    static short[] subArray(short[] src, int length) {
        short[] dst = new short[length];
        copy(src, 0, dst, 0, length);
        return dst;
    }

    /** Drops the sprites of units that leave the battle. */
    public static void release(BattleUnit[] units) {
        for (int i = 0; units != null && i < units.length; i++) {
            // Heroes keep their sprite.
            if (!(units[i] instanceof Hero)) units[i].sprite = null;
        }
    }

    public static void setFlag(int index, boolean value) {
        flags[index] = value;
    }

    public static void setMode(int value) {
        mode = value;
    }
}
