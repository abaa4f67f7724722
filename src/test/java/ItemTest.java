/*
 * Checks the item data and the item card: the factory builds a new item from the data on each
 * call, the card's height and frame corner follow its content and layout flags, equipment power
 * comes from its stats, and the lookups filter by type and sub-type. Card height is read from a
 * static field that drawing sets.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The item data, the item card and the item lookups. */
public class ItemTest extends GameTestBase {
    @Test
    public void factoryGivesAFreshItemEachCallFromTheData() {
        Item sword = ItemFactory.create(0, 0);
        sword.vitality = 99;
        // Changing the first sword leaves a second create call untouched, so each call builds its
        // own object.
        assertEquals(8, ItemFactory.create(0, 0).vitality);
        assertEquals("青锋剑", sword.name);
        assertEquals(9, ItemFactory.equipmentCount);
        assertEquals(11, ItemFactory.consumableCount);
        assertEquals(83, ItemFactory.gemCount);
        assertNull(ItemFactory.create(2, 50).name);
        assertEquals("防御", ItemFactory.create(2, 80).name);
        // The -1 id is skipped, so three ids give two items, and each one carries the flags
        // argument.
        Item[] list = ItemFactory.getList(2, new short[]{0, -1, 6}, 7);
        assertEquals(2, list.length);
        assertEquals("回春术", list[1].name);
        assertEquals(7, list[1].flags);
        assertEquals("礼包", ItemFactory.typeNames[1][6]);
    }

    @Test
    public void cardMeasuresALineForEveryLineItDraws() {
        int h = Drawer.fontHeight;
        assertEquals(4 * h, measure(ItemFactory.create(0, 0)));   // name, level and type, power, note
        assertEquals(4 * h, measure(ItemFactory.create(0, 5)));   // name, power, gem, note
        assertEquals(3 * h, measure(ItemFactory.create(0, 8)));   // no gem
        assertEquals(6 * h, measure(ItemFactory.create(1, 8)));   // name, level, gold, two items, one piece
        // With no owned ids, the treasure card drops a line; adding one copy to the party brings
        // it back.
        Game.ownedIds = new short[0];
        assertEquals(3 * h, measure(ItemFactory.create(1, 0)));   // not owned: name, type, note
        Game.party.addTreasure(0, 1);
        assertEquals(4 * h, measure(ItemFactory.create(1, 0)));
    }

    @Test
    public void everySkillThatAMenuListsShowsItsNoteOnTheCard() {
        for (int id = 0; id <= 13; id++) {   // skills are ids 0 to 13; passives and gems are not listed
            Item skill = ItemFactory.create(2, id);
            if (skill.subType == 0) assertEquals(skill.name, Drawer.fontHeight, measure(skill));
        }
    }

    static int measure(Item item) {
        // drawAt leaves the height it used in the static panelHeight, so measuring means drawing.
        item.drawAt(Game.graphics, 0, 60, 0, 0);
        return Item.panelHeight;
    }

    @Test
    public void cardLayoutFlagsPlaceThePanel() {
        Item item = ItemFactory.create(0, 0);
        int w = Math.max(110, Drawer.font.stringWidth(item.name + 4));
        int h = 4 * Drawer.fontHeight + 10;
        // Flag 1 and a base x of -1 centre the card across 240 pixels, flag 8 ends it at the base
        // x, flag 2 centres it in the band from y 50 of height 220, and flag 0x10 puts the corner
        // 5 above the base y, lifted by 30 plus the text height near the bottom.
        assertTrue(frameAt(item, 20, 60, 0, 20, 60));
        assertTrue(frameAt(item, 20, 60, 1, (240 - w) / 2, 60));
        assertTrue(frameAt(item, 200, 60, 8, 200 - w, 60));
        assertTrue(frameAt(item, -1, 60, 0, (240 - w) / 2, 60));
        assertTrue(frameAt(item, 20, 60, 2, 20, 50 + (220 - h) / 2));
        assertTrue(frameAt(item, 20, 80, 0x10, 20, 75));
        assertTrue(frameAt(item, 20, 250, 0x10, 20, 250 - 30 - (h - 10) - 5));
    }

    /** Draws the card and tells whether its frame's corner stands at (x, y). */
    static boolean frameAt(Item item, int baseX, int baseY, int flags, int x, int y) {
        // Clearing the 240 by 320 screen to black first stops a frame pixel left by an earlier
        // draw from matching.
        Graphics g = Game.graphics;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        item.drawAt(g, baseX, baseY, flags, 0);
        int[] pixel = new int[1];
        Game.frame.getRGB(pixel, 0, 1, x, y, 1, 1);
        return (pixel[0] & 0xFFFFFF) == Screen.frameColor;
    }

    @Test
    public void powerWeighsEquipmentStatsAndFindItemsFiltersBySubType() {
        // 12 * 15 / 100 rounds down to 1, so the sword's power is 11; a consumable's is 0.
        assertEquals(12 * 15 / 100 + 10, ItemFactory.create(0, 0).computePower());
        assertEquals(20 + 10 + 10 + 30, ItemFactory.create(0, 5).computePower());
        assertEquals(0, ItemFactory.create(1, 0).computePower());
        // Two consumables have sub-type 4, the second at gift level 1; type 3 gives null, not an
        // empty array.
        Item[] gifts = Item.findItems(1, new int[]{4});
        assertEquals(2, gifts.length);
        assertEquals(1, gifts[1].giftLevel);
        assertEquals(0, Item.findItems(0, new int[]{9}).length);
        assertNull(Item.findItems(3, new int[]{0}));
    }
}
