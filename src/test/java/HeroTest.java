/*
 * Exercises Game.heroes[0] outside of battle, taken by the @Before method after GameTestBase's own
 * @Before has rebuilt the party: experience against expTable and levelCap, learning and looking up
 * skills, equipping from and back into the party bag, items, saving progress through data streams
 * and the power score behind titles. Refusals and successes are checked through the text each call
 * leaves in lastMessage, and bag changes through BattleTest.count.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Before;
import org.junit.Test;

/** A hero's life outside a single blow: levels, skills, equipment, items, saves and titles. */
public class HeroTest extends GameTestBase {
    Hero hero;

    @Before
    public void takeTheFirstHero() {
        hero = Game.heroes[0];
    }

    @Test
    public void experienceLevelsUpAndTheCapHoldsUntilTheStoryIsUnlocked() {
        int hp = hero.maxHp;
        // Enough for two levels plus 5: rank 1 to 3 with 5 experience left.
        hero.gainExp(Game.expTable[1] + Game.expTable[2] + 5);
        assertEquals(3, hero.rank);
        assertEquals(5, hero.experience);
        assertTrue(hero.maxHp > hp);
        assertEquals(hero.maxHp, hero.hp);
        Game.levelCap = 3;
        hero.gainExp(Game.expTable[3] + 1);
        assertEquals(3, hero.rank);
        // At the cap the rank stays 3 while experience keeps piling up: 5 + expTable[3] + 1.
        assertEquals(Game.expTable[3] + 6, hero.experience);
        Game.storyUnlocked = 1;
        hero.gainExp(0);
        // Unlocking the story lifts the cap, and gaining 0 is enough to apply the stored
        // experience.
        assertEquals(4, hero.rank);
        Game.storyUnlocked = 0;
        Hero fallen = Game.heroes[1];
        fallen.alive = false;
        fallen.gainLevels(2);
        // A dead hero gains no levels, while a living one goes from 1 to 3.
        assertEquals(1, fallen.rank);
        Game.heroes[2].gainLevels(2);
        assertEquals(3, Game.heroes[2].rank);
    }

    @Test
    public void skillsAreLearnedUpgradedForgottenAndLookedUp() {
        assertTrue(hero.learnSkill(1));
        assertEquals("习得定身术", hero.lastMessage);
        assertFalse(hero.learnSkill(1));
        assertEquals("已经领悟定身术", hero.lastMessage);
        assertTrue(hero.learnSkill(11));   // 连环斩 level 2 replaces level 1
        assertEquals("连环斩等级提升", hero.lastMessage);
        // The level-2 skill 11 took the place of skill 0.
        assertFalse(hero.hasSkill(0));
        assertTrue(hero.hasSkill(11));
        Item slash = ItemFactory.create(2, 0);
        // Looking up base skill 0 finds its learned level through code 11.
        assertEquals(2, hero.getSkillLevel(slash));
        assertEquals(11, hero.getLearnedSkill(slash).code);
        assertEquals(11, hero.getNextSkillLevel(slash).code);
        Item combo = ItemFactory.create(2, 9);   // a one-level skill learned
        assertEquals(1, hero.getSkillLevel(combo));
        assertEquals(9, hero.getLearnedSkill(combo).code);
        assertTrue(hero.forgetSkill(1));
        assertFalse(hero.forgetSkill(1));
        assertEquals(hero.skillIds.length, hero.getSkills().length);
        Item[][] tree = hero.getSkillTree();
        assertEquals("连环斩", tree[0][0].name);
        // Row 0 of the tree holds no third entry.
        assertNull(tree[0][2]);
        hero.skillIds = new short[0];
        assertNull(hero.selectSkill(true));   // auto with no skill: no choice
    }

    @Test
    public void equipmentWithTheBagSetsExclusivesAndGrantedSkills() {
        Game.party.addItem(2, 1);
        Game.party.addItem(3, 1);
        int hp = hero.maxHp;
        assertEquals(1, hero.getEquipCandidates(2).length);
        // equip returns the change per stat; index 2, hp, rises by 30.
        int[] diff = hero.equip(2, ItemFactory.create(0, 2));
        assertEquals(30, diff[2]);
        hero.equip(3, ItemFactory.create(0, 3));
        // Wearing pieces 2 and 3 together gives 6 from getEquippedId(6) and 60 hp on top of the
        // 30.
        assertEquals(6, hero.getEquippedId(6));   // 铁甲套装
        assertEquals(hp + 30 + 60, hero.maxHp);
        assertEquals(0, BattleTest.count(0, 2));
        // Unequipping slot 2 takes back both its 30 and the set's 60, and returns the piece to the
        // bag.
        assertEquals(-30 - 60, hero.unequip(2)[2]);   // the set breaks up
        assertEquals(-1, hero.getEquippedId(6));
        assertEquals(1, BattleTest.count(0, 2));
        assertEquals(-2, hero.equip(3, null)[6]);
        assertEquals(1, BattleTest.count(0, 3));
        // An exclusive for another hero is refused with a null result, leaving slot 0 and the bag
        // as they were.
        assertNull(hero.equip(0, ItemFactory.create(0, 7)));   // refused: the sword stays worn
        assertEquals("柳如烟专属装备", hero.lastMessage);
        assertEquals(0, hero.getEquippedId(0));
        assertEquals(0, BattleTest.count(0, 0));
        Game.party.addItem(4, 1);
        hero.equip(4, ItemFactory.create(0, 4));
        assertTrue(hero.hasSkill(13));
        hero.alive = false;
        assertNull(hero.equip(4, ItemFactory.create(0, 4)));
        // A dead hero's equip call returns null; skill 13 stays, and the worn piece stays out of
        // the bag.
        assertTrue(hero.hasSkill(13));
        assertEquals(0, BattleTest.count(0, 4));
        hero.alive = true;
        hero.unequip(4);
        // Unequipping removes the granted skill 13 and puts the piece back in the bag.
        assertFalse(hero.hasSkill(13));
        assertEquals(1, BattleTest.count(0, 4));
        String[] cmp = hero.compareWithEquipped(ItemFactory.create(0, 1));
        assertEquals("0", cmp[2]);
        assertNull(hero.getEquipment()[5]);
    }

    @Test
    public void itemsOnAHeroGrowLearnHealAndFollowTheUseRules() {
        Item pill = ItemFactory.create(1, 5);
        assertTrue(hero.applyItem(Game.party, pill));
        // lastMessage joins the name and each gain with '|', the separator UiPainter splits lines
        // at.
        assertEquals("云天行属性成长|最小攻击+3|最大攻击+3|暴击+0.25%", hero.lastMessage);
        assertEquals(3, hero.bonusAtkMin);
        assertFalse(hero.canUse(ItemFactory.create(1, 6)) && hero.hasSkill(1));
        // Item 6 teaches skill 1 and cannot be used again afterwards.
        assertTrue(hero.applyItem(Game.party, ItemFactory.create(1, 6)));
        assertTrue(hero.hasSkill(1));
        assertFalse(hero.canUse(ItemFactory.create(1, 6)));
        assertEquals("已领悟此技能", hero.lastMessage);
        Item salve = ItemFactory.create(1, 0);
        // At full hp the salve is refused.
        assertFalse(hero.applyHeal(salve));
        hero.hp = 100;
        assertTrue(hero.needsHealing(salve));
        assertTrue(hero.applyHeal(salve));
        assertEquals(250, hero.hp);
        hero.applyEffect(salve);
        // applyEffect adds the same 150 again: 250 to 400.
        assertEquals(400, hero.hp);
        hero.alive = false;
        assertFalse(hero.canUse(salve));
        assertEquals("已经死亡", hero.lastMessage);
        // A dead hero refuses the salve but accepts item 1.
        assertTrue(hero.canUse(ItemFactory.create(1, 1)));
        Item combo = ItemFactory.create(2, 9);
        hero.alive = true;
        hero.anger = Game.heroes[1].anger = 100;
        Game.heroes[1].stunTurns = 1;
        // A combo fails if its partner is stunned, and also once the party is cut to one member.
        assertFalse(hero.canUseCombo(combo));
        assertEquals("柳如烟被定身", hero.lastMessage);
        Game.party.memberCount = 1;
        assertFalse(hero.canUseCombo(combo));
        assertEquals("柳如烟不在队伍中", hero.lastMessage);
    }

    @Test
    public void progressSavedAndLoadedGivesTheSameHero() throws Exception {
        hero.gainExp(Game.expTable[1] + 7);
        hero.learnSkill(1);
        hero.bonusHp = 12;
        hero.refreshStats();
        hero.hp = 99;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        hero.saveProgress(new DataOutputStream(bytes));
        // After loadHeroes, Game.heroes[0] is read back from the bytes saved above and compared
        // with the hero that wrote them.
        Game.loadHeroes();
        Hero loaded = Game.heroes[0];
        loaded.loadProgress(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(hero.rank, loaded.rank);
        assertEquals(hero.experience, loaded.experience);
        assertEquals(hero.maxHp, loaded.maxHp);
        assertEquals(99, loaded.hp);
        assertArrayEquals(hero.skillIds, loaded.skillIds);
        assertArrayEquals(hero.equipmentSlots, loaded.equipmentSlots);
        loaded.saveState();
        loaded.hp = 0;
        loaded.alive = false;
        // restoreState brings back alive and hp 99 from saveState.
        loaded.restoreState();
        assertTrue(loaded.alive);
        assertEquals(99, loaded.hp);
    }

    @Test
    public void powerCountsEquipmentAndEachThresholdPassedRaisesTheTitle() {
        int power = hero.calcPower();
        hero.equipmentSlots[0] = -1;
        hero.equipmentSlots[1] = -1;
        hero.refreshStats();
        // the pieces' own power comes on top of the stats they give
        assertTrue(power - hero.calcPower() > ItemFactory.create(0, 0).computePower() + ItemFactory.create(0, 1).computePower());
        assertEquals("初出江湖", Game.heroes[2].getTitle());   // 石敢当 starts between 300 and 499
        // Adds about 900 minus the current power, as a tenth of hp counts, landing within 800 to
        // 1200.
        hero.bonusHp += (900 - hero.calcPower()) * 10;   // a tenth of hp counts
        hero.refreshStats();
        assertTrue(hero.calcPower() >= 800 && hero.calcPower() < 1200);
        assertEquals("一代大侠", hero.getTitle());
        assertEquals(0xC060FF, hero.getTitleStyle()[0]);
    }
}
