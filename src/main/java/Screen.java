import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The battle screen and its windows: the scene with its effects, the action menu, the skill and
 * item lists with the chosen item's card, messages, the yes/no confirm and the shop.
 */
public class Screen {
    public static int screenOriginX = 0;
    public static int screenWidth = 240;
    public static int frameColor = 0xC8A050;
    public static int[] rowColors = {0xFFFFFF, 0xFF6060, 0x60FF60, 0xFFFF00, 0x60A0FF};
    public static boolean turnOrderDirty = false;
    public static boolean blockInput = false;
    public static Sprite comboBanner;
    static String hint;
    static String caption;
    static int flashFrames;
    static int flashColor;
    static int shakeFrames;
    static boolean shakeX;
    static boolean shakeY;
    static boolean dimmed;
    /** The open list: its title, entries, cursor and item cards; null names when none is open. */
    static String menuTitle;
    static String[] menuNames;
    static int menuIndex;
    static Item[] menuCards;
    static String[] statLabels = {"最小攻击", "最大攻击", "生命", "精气", "防御", "暴击", "命中", "闪避", ""};

    public static void initPanels() {
        comboBanner = new Sprite("f_combo", 0, true);
        comboBanner.x = 120;
        comboBanner.y = 140;
        hint = null;
        caption = null;
    }

    public static void releasePanels() {
        comboBanner = null;
        Input.unmarkAll();
    }

    public static void resetEffects() {
        flashFrames = 0;
        shakeFrames = 0;
        dimmed = false;
        turnOrderDirty = true;
    }

    public static void drawLoadingBar(int percent) {
        Graphics g = Game.graphics;
        GameConfig.drawBackground();
        g.setColor(0xFFFFFF);
        g.drawRect(40, 160, 160, 8);
        g.fillRect(40, 160, 160 * percent / 100, 8);
        Game.nextFrame();
    }

    public static void setHint(String text) {
        hint = text;
    }

    public static void setCaption(String text) {
        caption = text;
    }

    public static void setDimmed(boolean dim) {
        dimmed = dim;
    }

    public static void startFlash(int times, int color) {
        flashFrames = times * 2;
        flashColor = color;
    }

    public static void shake(boolean horizontal, boolean vertical) {
        shakeX = horizontal;
        shakeY = vertical;
        shakeFrames = 6;
    }

    public static void waitFrames(int frames) {
        for (int i = 0; i < frames; i++) {
            drawScene(Game.graphics);
            Game.nextFrame();
        }
    }

    /** Background, dim, units, party status, turn order, hint, caption, banner and flash. */
    public static void drawScene(Graphics g) {
        int dx = shakeFrames > 0 && shakeX ? (shakeFrames % 2 == 0 ? 4 : -4) : 0;
        int dy = shakeFrames > 0 && shakeY ? (shakeFrames % 2 == 0 ? 4 : -4) : 0;
        if (shakeFrames > 0) shakeFrames--;
        GameConfig.drawBackground();
        if (dimmed) fillRect(g, 0x90000000, 0, 0, 240, 320);
        Battle battle = Battle.instance;
        if (battle == null || battle.units == null) return;
        g.translate(dx, dy);
        battle.layoutUnits();
        g.translate(-dx, -dy);
        for (int i = 0; i < Game.party.memberCount; i++) {
            Hero h = Game.party.members[i];
            Game.drawer.drawText(g, h.name + " " + h.hp + "/" + h.maxHp + " 精" + h.spirit + " 怒" + h.anger,
                    4, 266 + i * Drawer.fontHeight, Drawer.fontBody, h.alive ? Drawer.colorText : 0x808080);
        }
        if (turnOrderDirty) {
            battle.updateTurnOrder();
            turnOrderDirty = false;
        }
        for (int i = 0; i < battle.turnOrder.length; i++) {
            g.setColor(battle.turnOrder[i] ? 0x3080FF : 0xFF4040);
            g.fillRect(60 + i * 12, 4, 10, 6);
        }
        if (hint != null) Game.drawer.drawText(g, hint, 120, 14, Drawer.fontSmall, 0xFFFF00);
        if (caption != null) Game.drawer.drawText(g, caption, 4, 14, Drawer.fontBody, 0x60FF60);
        if (menuNames != null) drawMenu(g);
        if (comboBanner != null && comboBanner.visible) {
            comboBanner.draw(g);
            comboBanner.nextFrame();
        }
        if (flashFrames > 0 && flashFrames-- % 2 == 0) {
            g.setColor(flashColor);
            g.fillRect(0, 0, 240, 320);
        }
    }

    /** Up and left step back, down and right forward, wrapping. */
    public static int moveCursor(int index, int count) {
        if (Input.isKeyPressed(Input.UP | Input.LEFT)) return MathUtil.wrap(index - 1, 0, count - 1);
        if (Input.isKeyPressed(Input.DOWN | Input.RIGHT)) return MathUtil.wrap(index + 1, 0, count - 1);
        return index;
    }

    /** A list over the scene; the chosen index, or -1 on cancel. Cards show the chosen item. */
    static int choose(String title, String[] names, int index, Item[] cards) {
        menuTitle = title;
        menuCards = cards;
        menuIndex = index;
        menuNames = names;
        while (true) {
            drawScene(Game.graphics);
            Game.nextFrame();
            if (Input.isKeyPressed(Input.FIRE) || Input.isKeyPressed(Input.CANCEL)) {
                menuNames = null;
                return Input.isKeyPressed(Input.FIRE) ? menuIndex : -1;
            }
            menuIndex = moveCursor(menuIndex, names.length);
        }
    }

    /** The open list, with the card of its chosen item. */
    static void drawMenu(Graphics g) {
        int height = (menuNames.length + 1) * Drawer.fontHeight + 6;
        int top = 264 - height;
        Game.drawer.drawFrame(g, 76, top, 88, height, frameColor, true);
        Game.drawer.drawText(g, menuTitle, 120, top + 3, Drawer.fontTitle, 0xFFFF00);
        for (int i = 0; i < menuNames.length; i++) {
            Game.drawer.drawText(g, (i == menuIndex ? ">" : " ") + menuNames[i], 80, top + 3 + (i + 1) * Drawer.fontHeight,
                    Drawer.fontBody, i == menuIndex ? 0xFFFF00 : Drawer.colorText);
        }
        if (menuCards != null) menuCards[menuIndex].drawAt(g, 4, 50, 0, 0);
    }

    /** The six actions of runActions, 1 to 6, or -1 on cancel; after a cancel it opens on 攻击. */
    public static int chooseAction(Hero hero, int action) {
        int index = choose(caption, new String[]{"攻击", "技能", "物品", "防御", "商店", "神力"}, Math.max(action - 1, 0), null);
        return index < 0 ? -1 : index + 1;
    }

    /**
     * The chosen skill, refused with the hero's message while it can't be used; null on cancel.
     * Passive skills (subType 2) act by themselves and are not listed.
     */
    public static Item chooseSkill(Item[] list, Hero hero) {
        Vector usable = new Vector();
        for (int i = 0; i < list.length; i++) {
            if (list[i].subType != 2) usable.addElement(list[i]);
        }
        Item[] skills = new Item[usable.size()];
        usable.copyInto(skills);
        return chooseUsable("技能", skills, hero, false);
    }

    public static Item chooseItem(Item[] items, Hero hero) {
        return chooseUsable("物品", items, hero, true);
    }

    static Item chooseUsable(String title, Item[] list, Hero hero, boolean counted) {
        if (list.length == 0) {
            addMessage("没有可用的" + title);
            return null;
        }
        String[] names = new String[list.length];
        for (int i = 0; i < list.length; i++) names[i] = list[i].name + (counted ? "x" + list[i].count : "");
        int index = 0;
        while ((index = choose(title, names, index, list)) >= 0) {
            if (hero.canUseCombo(list[index])) return list[index];
            addMessage(hero.lastMessage);
        }
        return null;
    }

    /** Stats after a level-up with their changes; with choose the player picks a line. */
    public static int chooseOptions(Graphics g, Hero hero, String[] diffs, boolean withValues, boolean choose) {
        int[] values = hero.getStatValues();
        String[] lines = new String[diffs.length - 1];
        for (int i = 0; i < lines.length; i++) lines[i] = statLabels[i] + (withValues ? " " + values[i] : "") + " " + diffs[i];
        if (choose) return choose(hero.name, lines, 0, null);
        showWindow(g, hero.name, join(lines), -1, -1);
        return -1;
    }

    static String join(String[] lines) {
        StringBuffer text = new StringBuffer(lines[0]);
        for (int i = 1; i < lines.length; i++) text.append('|').append(lines[i]);
        return text.toString();
    }

    /** A window over the scene for 15 frames, or until fire. Negative x or y centre it. */
    static void showWindow(Graphics g, String title, String text, int x, int y) {
        for (int i = 0; i < 15; i++) {
            drawScene(g);
            UiPainter.drawMessage(g, title, text, x, y, true);
            Game.nextFrame();
            if (Input.isKeyPressed(Input.FIRE)) return;
        }
    }

    public static void showNotice(Graphics g, String text, int x, int y) {
        showWindow(g, null, text, x, y);
    }

    public static void addMessage(String text) {
        showNotice(Game.graphics, text, -1, -1);
    }

    public static void showMenu(Graphics g, String title, String contents) {
        showWindow(g, title, contents, -1, -1);
    }

    /**
     * The yes/no confirm: true for the first button, where the cursor starts. Cancel answers no
     * only when the question is cancelable.
     */
    public static boolean confirm(Graphics g, String text, boolean cancelable) {
        String[] buttons = GameConfig.getDialogButtons();
        int index = 0;
        while (true) {
            drawScene(g);
            UiPainter.drawMessage(g, null, text + "|" + (index == 0 ? ">" : " ") + buttons[0] + "  " + (index == 1 ? ">" : " ") + buttons[1], -1, -1, true);
            Game.nextFrame();
            if (Input.isKeyPressed(Input.FIRE)) return index == 0;
            if (cancelable && Input.isKeyPressed(Input.CANCEL)) return false;
            index = moveCursor(index, 2);
        }
    }

    /** Buys consumables of Game.shopTable with the party's silver until cancelled. */
    public static void openShop(Hero hero, Item first) {
        int[][] table = Game.shopTable;
        Item[] items = new Item[table.length];
        String[] names = new String[table.length];
        int index = 0;
        for (int i = 0; i < table.length; i++) {
            items[i] = ItemFactory.create(1, table[i][1]);
            names[i] = items[i].name + " " + table[i][0];
            if (items[i].code == first.code) index = i;
        }
        while ((index = choose("银两" + Game.party.gold, names, index, items)) >= 0) {
            if (Game.party.spendGold(table[index][0])) {
                Game.party.addTreasure(table[index][1], 1);
                addMessage("购买" + items[index].name);
            } else {
                addMessage("银两不足");
            }
        }
    }

    public static void drawPopup(Graphics g, String text, int x, int y, boolean normal) {
        Game.drawer.drawText(g, text, x, y, Drawer.fontTitle, normal ? 0xFFFFFF : 0xFF3030);
    }

    /** Lines wrapped to width, lineGap apart, in the current colour. */
    public static void drawWrapped(Graphics g, String text, int x, int y, int width, int lineGap, int anchor) {
        String[] lines = Common.splitText(text, '|', width);
        g.setFont(Drawer.font);
        for (int i = 0; i < lines.length; i++) g.drawString(lines[i], x, y + i * lineGap, anchor == 0 ? Graphics.LEFT | Graphics.TOP : anchor);
    }

    /** Text centred on y, in a bold font of about size pixels. */
    public static void drawText(Graphics g, byte size, int anchor, String text, int x, int y, int color) {
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, size > 14 ? Font.SIZE_MEDIUM : Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(color);
        g.drawString(text, x, y - font.getHeight() / 2, anchor == 0 ? Graphics.LEFT | Graphics.TOP : anchor);
    }

    /** A rectangle in an 0xAARRGGBB colour, blended over what is drawn. */
    public static void fillRect(Graphics g, int argb, int x, int y, int width, int height) {
        int[] row = new int[width];
        for (int i = 0; i < width; i++) row[i] = argb;
        for (int j = 0; j < height; j++) g.drawRGB(row, 0, width, x, y + j, width, 1, true);
    }
}
