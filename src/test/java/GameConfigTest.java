/*
 * Checks the platform layer against the fresh Store and settings GameTestBase sets up: what
 * initConfig registers, how purchase counts become unlock flags that a fight then reads, the key
 * latch and pacing of beginFrame and endFrame, pause through the canvas notifications, and the
 * drawing and text helpers, read back as pixels of Game.frame.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The platform layer: purchase catalogue, unlock flags, frame pacing and screen helpers. */
public class GameConfigTest extends GameTestBase {
    @Test
    public void catalogueRegistersTheEightPurchaseItems() {
        assertEquals(13, Game.store.values[1]);
        assertEquals(1, GameConfig.getDataValue(6));
        assertEquals(4, GameConfig.getCostById(6));
        // Id 0 gives -1 in place of a cost.
        assertEquals(-1, GameConfig.getCostById(0));
        assertEquals(1, Game.store.persistent[3]);
        assertEquals("机关神兽无法召唤", Game.store.limitTexts[3]);
        assertEquals(4, Game.store.limits[6]);
        assertEquals("乾坤一掷，五鬼灭天！", Game.store.successTexts[5][0]);
        assertEquals("取消", GameConfig.getDialogButtons()[1]);
        assertEquals(Common.title, GameConfig.getTitle());
    }

    @Test
    public void unlocksFollowThePurchaseCountsAndTheGameReadsThem() {
        assertEquals(1, Game.expMultiplier);
        assertFalse(Game.doubleExpUnlocked || Game.beastUnlocked);
        assertEquals(0, Game.storyUnlocked);
        // paid, by the test alone
        Game.store.purchaseCounts[1] = 1;
        Game.store.purchaseCounts[3] = 1;
        Game.store.purchaseCounts[6] = 1;
        // Counts at indices 1, 3 and 6 become the x2 multiplier and both unlocks.
        GameConfig.loadUnlockFlags();
        assertEquals(2, Game.expMultiplier);
        assertTrue(Game.doubleExpUnlocked && Game.beastUnlocked);
        Game.triggerEvent(11);
        // Event 11 lifts the level cap to the table's last index.
        assertEquals(Game.expTable.length - 1, Game.levelCap);
        strongHeroes();
        new Battle().fight(0, 2 | 4, 0);
        // Two monsters' 30 exp doubled is 120, plus 60, 40 and 20, less expTable[1] for the level
        // gained.
        assertEquals((30 + 30) * 2 + 60 + 40 + 20 - Game.expTable[1], Game.heroes[0].experience);
    }

    @Test
    public void framesLastAtLeast70msAndLatchTheKeys() {
        Input.press(Input.FIRE);
        long start = System.currentTimeMillis();
        GameConfig.beginFrame();
        assertTrue(GameConfig.isKeyPressed(Input.FIRE));
        assertTrue(GameConfig.isAnyKeyPressed());
        assertEquals(Input.FIRE, GameConfig.getPressedKeys());
        // isActionKeyDown follows the live key: the release below turns it false before the frame
        // ends.
        assertTrue(GameConfig.isActionKeyDown());
        Input.release(Input.FIRE);
        assertFalse(GameConfig.isActionKeyDown());
        GameConfig.endFrame();
        // The frame took at least 70 ms, and endFrame cleared the latched keys.
        assertTrue(System.currentTimeMillis() - start >= 70);
        assertFalse(GameConfig.isAnyKeyPressed());
        Game.canvas.hideNotify();
        assertTrue(GameConfig.isPaused());
        Game.canvas.showNotify();
        assertFalse(GameConfig.isPaused());
    }

    @Test
    public void backgroundMessagesAndTextSplitting() {
        GameConfig.drawBackground();
        assertEquals(UiPainter.panelSkin, pixel(0, 0));
        // The centre is panelSkin halved per channel: one right shift with each byte masked to
        // 0x7F takes 0x3C5A8C to 0x1E2D46.
        assertEquals((UiPainter.panelSkin >> 1) & 0x7F7F7F, pixel(120, 160));
        assertEquals(240, Game.graphics.getClipWidth());
        GameConfig.showMessage("标题", "甲|乙", 10, 20);
        assertEquals(UiPainter.panelSkin, pixel(10, 20));
        // A width of 0 here splits only at '|'.
        assertArrayEquals(new String[]{"甲乙", "丙"}, GameConfig.splitText("甲乙|丙", '|', 0));
        String[] lines = GameConfig.splitText("一二三四五六七八九十", '|', 40);
        assertTrue(lines.length > 1);
        for (int i = 0; i < lines.length; i++) assertTrue(Drawer.font.stringWidth(lines[i]) <= 40);
    }

    static int pixel(int x, int y) {
        int[] p = new int[1];
        Game.frame.getRGB(p, 0, 1, x, y, 1, 1);
        // Masked to drop the alpha byte.
        return p[0] & 0xFFFFFF;
    }
}
