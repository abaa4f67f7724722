import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;

/**
 * The global state and the canvas side: the off-screen frame, keys, sound, the party and the
 * data tables. Its thread is the game: it fights the stages in order.
 */
public class Game extends Canvas implements Runnable {
    public static Game canvas;
    public static Game audio;
    public static Image frame;
    public static Graphics graphics;
    public static Drawer drawer;
    public static Store store = new Store();
    public static Action party = new Action();
    /** By role. */
    public static Hero[] heroes = new Hero[3];

    // ===== 数据表 =====
    public static int[] expTable = new int[31];
    public static int levelCap = 20;
    public static short[][][] skillTrees = {
        {{0, 1, -1}, {9, 10, -1}},
        {{6, 7, 2}, {9, -1, -1}},
        {{8, 3, 4}, {5, -1, -1}}
    };
    public static int[] powerThresholds = {300, 500, 800, 1200};
    public static String[][] titles = {
        {"无名小卒", "初出江湖", "江湖好手", "一代大侠", "武林至尊"},
        {"无名小卒", "初出江湖", "江湖好手", "一代侠女", "武林至尊"},
        {"无名小卒", "初出江湖", "江湖好手", "一代宗师", "武林至尊"}
    };
    /** {colour} of each title. */
    public static int[][] titleStyles = {{0xFFFFFF}, {0x60FF60}, {0x60A0FF}, {0xC060FF}, {0xFFA000}};
    /** Skills of the challenge bosses made from each role, hard and normal. */
    public static String[] hardBossSkills = {"11,1,5", "6,7,2", "8,3,4"};
    public static String[] bossSkills = {"0", "6", "8"};
    /** {slot 5 item ids}, {what each gives}. */
    public static short[][] targetBonus = {{8}, {3}};
    public static short[][] comboBonus = {{5}, {100}};
    public static short[][] stealBonus = {{5}, {30}};
    /** {price, consumable id}. */
    public static int[][] shopTable = {{100, 0}, {300, 1}, {80, 2}, {50, 9}};
    /** Consumables the party has held. */
    public static short[] ownedIds = new short[0];

    // ===== 进度 =====
    public static byte[] clearedLevels;
    public static int battleCount = 0;
    public static int victories = 0;
    public static int escapes = 0;
    public static int revivals = 0;
    public static int expMultiplier = 1;
    public static boolean beastUnlocked = false;
    public static boolean doubleExpUnlocked = false;
    public static int storyUnlocked = 0;
    /** [0]: the power of the scepter, which the ancient power spends. */
    public static int[] 权杖 = new int[1];

    static {
        for (int i = 0; i < expTable.length; i++) expTable[i] = 60 * (i + 1) + 10 * i * i;
    }

    public Game() {
        canvas = this;
        audio = this;
        drawer = Drawer.defaultDrawer;
        frame = Image.createImage(240, 320);
        graphics = frame.getGraphics();
    }

    /** The game thread. */
    public void run() {
        GameConfig.initConfig();
        GameConfig.loadUnlockFlags();
        loadHeroes();
        formParty();
        GameConfig.beginFrame();
        int level = 0;
        while (true) level = playStage(level);
    }

    /**
     * Fights a stage with its rules, the ChallengeScreen or Duel of its line set before the fight
     * and cleared after. Returns the stage to fight next: the next after a win, else the same.
     */
    public static int playStage(int level) {
        Stage stage = new Stage(level);
        stage.readRules();
        int result = new Battle().fight(level, stage.flags, stage.round);
        ChallengeScreen.enabled = false;
        Duel.active = false;
        return result == 1 ? (level + 1) % clearedLevels.length : level;
    }

    /** The heroes of /hero.dat, one template each, and a cleared mark per stage. */
    public static void loadHeroes() {
        // A stat refresh reaches Battle.instance, so one stands from the start.
        new Battle();
        try {
            DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/hero.dat"));
            for (int i = 0; i < heroes.length; i++) {
                heroes[i] = new Hero();
                heroes[i].loadTemplate(in);
                heroes[i].refreshStats();
                heroes[i].fullRecover();
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        clearedLevels = new byte[readLines("/stage.txt").length];
        for (int i = 0; i < clearedLevels.length; i++) clearedLevels[i] = -1;
    }

    /** All three heroes, some silver, two of every consumable, and 石敢当 in the 铁甲 set. */
    public static void formParty() {
        party = new Action();
        for (int i = 0; i < heroes.length; i++) party.members[party.memberCount++] = heroes[i];
        party.gold = 1000;
        for (int i = 0; i < ItemFactory.consumableCount; i++) party.addTreasure(i, 2);
        party.addItem(2, 1);
        party.addItem(3, 1);
        heroes[2].equip(2, ItemFactory.create(0, 2));
        heroes[2].equip(3, ItemFactory.create(0, 3));
    }

    /** The templates of the wanted ids from /monster.dat, indexed by monster id. */
    public static Monster[] loadMonsters(short[] ids) {
        Monster[] monsters = null;
        try {
            DataInputStream in = new DataInputStream(Game.class.getResourceAsStream("/monster.dat"));
            monsters = new Monster[in.readShort()];
            for (int i = 0; i < monsters.length; i++) {
                Monster m = new Monster();
                m.load(in);
                if (MathUtil.containsValue(i, ids)) monsters[i] = m;
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return monsters;
    }

    /** The lines of a UTF-8 text resource, blank lines and # comments left out. */
    public static String[] readLines(String path) {
        Vector v = new Vector();
        try {
            InputStream in = Game.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            for (int c = reader.read(); ; c = reader.read()) {
                if (c >= 0 && c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString().trim();
                if (text.length() > 0 && !text.startsWith("#")) v.addElement(text);
                line.setLength(0);
                if (c < 0) break;
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] lines = new String[v.size()];
        v.copyInto(lines);
        return lines;
    }

    /** Event 11, the level cap: the story purchase lifts it to the last level. */
    public static void triggerEvent(int id) {
        if (id == 11 && storyUnlocked == 1) levelCap = expTable.length - 1;
    }

    /** Spends scepter power; false when there is not enough. */
    public static boolean spendPower(int cost) {
        if (权杖[0] < cost) return false;
        权杖[0] -= cost;
        return true;
    }

    /** Ends this frame and begins the next. */
    public static void nextFrame() {
        GameConfig.endFrame();
        GameConfig.beginFrame();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    /** A short tone on the phone's speaker. */
    public void playSound(int id) {
        try {
            Manager.playTone(60 + id, 120, 60);
        } catch (Exception e) {
        }
    }

    /** Puts the off-screen frame on the display. */
    public void flush() {
        repaint();
        serviceRepaints();
    }

    public void drawFrame(Graphics g, int x, int y, int width, int height, boolean fill, int color) {
        drawer.drawFrame(g, x, y, width, height, color, fill);
    }

    protected void paint(Graphics g) {
        g.drawImage(frame, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    protected void keyPressed(int keyCode) {
        Input.press(Input.keyBit(getGameAction(keyCode)));
    }

    protected void keyReleased(int keyCode) {
        Input.release(Input.keyBit(getGameAction(keyCode)));
    }

    protected void hideNotify() {
        Input.paused = true;
    }

    protected void showNotify() {
        Input.paused = false;
    }
}
