/*
 * Plays one fight per test on its own thread, choosing actions from the hero menus with
 * GameTestBase's key helpers, and asserts the hero, bag and gold state each action leaves. Each
 * test waits for a menu or the target cursor before pressing keys, ends the fight, most often with
 * winWithCharm, and joins the thread so no fight outlives its test.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The actions of BattleUnit.runActions, chosen from the menus as a player does. */
public class ActionTest extends GameTestBase {
    @Test
    public void skillRefusedWithTheHerosMessageThenCastOnAMonster() throws Exception {
        Thread fight = fightAsync(0, 4, 0);
        pick(Game.heroes[0].name, 1);
        pick("技能", 1);   // 游鱼戏凤 needs 30 anger
        // A refused skill shows only as the hero's lastMessage, after which the skill list
        // reopens.
        waitFor(() -> "云天行怒气不足".equals(Game.heroes[0].lastMessage));
        awaitList("技能");
        keys(Input.UP, Input.FIRE);   // 连环斩
        target(0);
        awaitMenu(1);
        assertEquals(80 - 10, Game.heroes[0].spirit);
        winWithCharm(1);
        fight.join();
        assertEquals(1, fightResult);
    }

    @Test
    public void healItemOnAHeroAndDefendForOneTurn() throws Exception {
        // A wounded hero 1 gives the salve room to work: 100 plus its 150 is the 250 checked
        // below.
        Game.heroes[1].hp = 100;
        Thread fight = fightAsync(0, 4, 0);
        pick(Game.heroes[0].name, 2);
        pick("物品", 0);   // 金创药
        target(1);         // on 柳如烟
        awaitMenu(1);
        assertEquals(250, Game.heroes[1].hp);
        pick(Game.heroes[1].name, 3);
        awaitMenu(2);
        assertEquals(1, Game.heroes[1].buffCount);
        // Defending on hero 1 shows, by hero 2's turn, as one buff of code 80.
        assertEquals(80, Game.heroes[1].buffs[0].code);
        winWithCharm(2);
        fight.join();
        // Consumable 0 begins at 2 and one went on the salve.
        assertEquals(2 - 1 + 3, count(1, 0));   // and three from the first-clear gift
        // The charm begins at 2 and the win used one.
        assertEquals(1, count(1, 4));
    }

    @Test
    public void shopBuysWithSilverAndReturnsToTheMenu() throws Exception {
        Thread fight = fightAsync(0, 4, 0);
        pick(Game.heroes[0].name, 4);
        pick("银两", 1);   // 还魂丹 for 300
        awaitList("银两");
        keys(Input.CANCEL);
        winWithCharm(0);
        fight.join();
        assertEquals(2 + 1 + 1, count(1, 1));   // and one from the first-clear gift
        // Gold is 1000 at start, minus 300 for the purchase, plus 80 from two monsters' silver and
        // 230 from the gift's indices 1 to 3.
        assertEquals(1000 - 300 + 80 + 230, Game.party.gold);
    }

    @Test
    public void ancientPowerNeedsTheScepterThenFellsEveryEnemy() throws Exception {
        Thread fight = fightAsync(0, 4, 0);
        pick(Game.heroes[0].name, 5);
        // Without the scepter, entry 5 is refused and the same hero's menu returns.
        awaitMenu(0);
        Game.权杖[0] = 11;
        pick(Game.heroes[0].name, 5);
        fight.join();
        assertEquals(1, fightResult);
        // Using it took the counter from 11 down to 6.
        assertEquals(6, Game.权杖[0]);
    }

    @Test
    public void cancelLetsTheSameHeroChooseAgainFromAttack() throws Exception {
        Thread fight = fightAsync(0, 4, 0);
        pick(Game.heroes[0].name, 3);
        awaitMenu(1);
        // Array identity tells the menu reopened by cancel from the one already open.
        final String[] before = Screen.menuNames;
        keys(Input.CANCEL);
        waitFor(() -> Screen.menuNames != null && Screen.menuNames != before);
        assertEquals(Game.heroes[1].name, Screen.menuTitle);   // the hero before has acted
        assertEquals(0, Screen.menuIndex);
        winWithCharm(1);
        fight.join();
        assertEquals(1, fightResult);
    }

    @Test
    public void escapeRefusedUnderFlag4AndTheCharmUnder0x40() throws Exception {
        Thread fight = fightAsync(0, 4 | 0x40, 0);
        pick(Game.heroes[0].name, 2);
        pick("物品", 3);   // 烟雾弹
        pick(Game.heroes[0].name, 2);
        pick("物品", 4);   // 印度神符
        awaitMenu(0);
        // Both counts are still 2, so both items were refused and kept.
        assertEquals(2, count(1, 3));
        assertEquals(2, count(1, 4));
        // Set from the test thread and read by the fight's thread once the next chosen action is
        // checked.
        Battle.result = 1;   // ends the fight once the next action is checked
        pick(Game.heroes[0].name, 3);
        fight.join();
    }

    @Test
    public void comboSkillMembersEachPayItsCost() throws Exception {
        for (int i = 0; i < 2; i++) {
            Game.heroes[i].anger = 100;
            Game.heroes[i].baseAttack = Game.heroes[i].baseDefense = 0;   // both monsters must stand
            Game.heroes[i].refresh();
        }
        Thread fight = fightAsync(0, 4, 0);
        pick(Game.heroes[0].name, 1);
        pick("技能", 1);   // 游鱼戏凤
        target(0);
        awaitMenu(1);
        assertEquals(100 - 30 + 10, Game.heroes[0].anger);
        // Both combo members show the 30-anger cost, not only the caster.
        assertEquals(100 - 30 + 10, Game.heroes[1].anger);
        winWithCharm(1);
        fight.join();
    }

    @Test
    public void stealingSkillTakesTheMonstersItem() throws Exception {
        Game.heroes[2].anger = 100;
        Thread fight = fightAsync(0, 4, 0);
        pick(Game.heroes[0].name, 3);
        pick(Game.heroes[1].name, 3);
        pick(Game.heroes[2].name, 1);
        pick("技能", 0);   // 妙手空空
        target(0);
        // The stolen item shows as the sum of equipment 1 and consumable 9 passing 2.
        waitFor(() -> count(0, 1) + count(1, 9) > 2);
        Battle.result = 1;
        fight.join();
    }

    static int count(int kind, int id) {
        return BattleTest.count(kind, id);
    }
}
