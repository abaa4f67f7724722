/*
 * Runs whole fights through Battle.fight and checks what each ending leaves in Game's counters,
 * the party's gold and bag, and the heroes. Fights that need no keys run on the test thread; the
 * rest run on the thread from fightAsync or playAsync while the test drives the menus or keeps
 * pressing fire. weakSlowHeroes sets up defeats, playAsync runs Game.playStage so a test can see
 * which rules each stage hands its fight, and count reads the bag for this class, ActionTest and
 * HeroTest.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Battle.fight from start to result, as Game.run calls it. */
public class BattleTest extends GameTestBase {
    @Test
    public void firstWinPaysExperienceGoldDropsAndTheFirstClearGiftOnce() {
        strongHeroes();
        int gold = Game.party.gold;
        // Strong heroes fell each monster at once, so the fight needs no keys; 1 is a win.
        assertEquals(1, new Battle().fight(0, 2 | 4, 0));
        assertEquals(1, Game.victories);
        assertEquals(1, Game.battleCount);
        assertEquals(1, Game.clearedLevels[0]);
        // two 山贼: 30 exp and 40 silver each; the level-0 gift pays indices 1 to 3
        assertEquals(gold + 80 + 100 + 80 + 50, Game.party.gold);
        assertEquals(2, Game.heroes[0].rank);
        // The gains pass expTable[1] once, so rank 2 keeps only the remainder.
        assertEquals(60 + 60 + 40 + 20 - Game.expTable[1], Game.heroes[0].experience);
        assertEquals(2 + 2, count(1, 9));       // 回气丹 dropped by each monster
        assertEquals(2 + 1, count(1, 1));       // 还魂丹 from the gift
        assertEquals(1, count(0, 2));           // 铁盔 from the gift
        // a second win on the same level pays no gift
        gold = Game.party.gold;
        assertEquals(1, new Battle().fight(0, 2 | 4, 0));
        // Only the monsters' 2 × 40 silver, since clearedLevels[0] is already 1.
        assertEquals(gold + 80, Game.party.gold);
    }

    @Test
    public void monstersStartWithFullSpiritAndPayEveryDropTheyHold() throws Exception {
        Thread fight = fightAsync(2, 4, 0);
        awaitMenu(0);
        BattleUnit fox = Battle.instance.enemyTeam.units[1];
        assertEquals(fox.maxSpirit, fox.spirit);
        assertTrue(fox.spirit > 0);
        winWithCharm(0);
        fight.join();
        assertEquals(1, fightResult);
        // Consumable 0 starts at 2 and unit 1's drop adds one.
        assertEquals(2 + 1, count(1, 0));   // 金创药, consumable 0, from 妖狐
    }

    /** One hp each, and so slow that the monsters act first and often. */
    static void weakSlowHeroes() {
        for (int i = 0; i < 3; i++) {
            Game.heroes[i].hp = 1;
            Game.heroes[i].baseMoveSpeed = 1000;
            Game.heroes[i].refresh();
        }
    }

    static int count(int kind, int id) {
        // Linear scan of the bag: the first entry matching both kind and code gives its stack
        // count, and an absent item counts as 0.
        for (int i = 0; i < Game.party.bag.size(); i++) {
            Item item = (Item) Game.party.bag.elementAt(i);
            if (item.kind == kind && item.code == id) return item.count;
        }
        return 0;
    }

    @Test
    public void defeatWithoutFreeReviveLeavesThePartyAtATenth() {
        weakSlowHeroes();
        // Flags 2|4|0x08 lose the fight (result 2), after which each hero stands alive at a tenth
        // of maxHp, for example 40 of 400 by integer division.
        assertEquals(2, new Battle().fight(0, 2 | 4 | 0x08, 0));
        assertEquals(0, Game.victories);
        assertTrue(Game.heroes[0].alive);
        assertEquals(Game.heroes[0].maxHp / 10, Game.heroes[0].hp);
    }

    @Test
    public void freeReviveWhileTheScepterIsLowKeepsTheBattleGoing() {
        weakSlowHeroes();
        // Flag 128 with target round 1 still ends as a win here, with at least one free revival
        // counted.
        assertEquals(1, new Battle().fight(0, 2 | 4 | 128, 1));
        assertTrue(Game.revivals >= 1);
    }

    @Test
    public void paidReviveIsOfferedOnceTheScepterIsFullAndCosts4000() throws Exception {
        Game.权杖[0] = 11;
        Game.party.gold = 5000;
        weakSlowHeroes();
        Thread fight = fightAsync(0, 2 | 4 | 128, 1);
        // keepConfirming accepts every offer until the fight thread ends.
        keepConfirming(fight);
        fight.join();
        assertEquals(1, fightResult);
        assertEquals(5000 - 4000 + 50, Game.party.gold);   // and the gift of index 3, as a hero fell
        // without the silver the offer fails and the defeat stands
        for (int i = 0; i < 3; i++) Game.heroes[i].hp = 1;
        fight = fightAsync(0, 2 | 4 | 128, 1);
        keepConfirming(fight);
        fight.join();
        assertEquals(2, fightResult);
    }

    @Test
    public void muchSlowerEnemyFleesUnlessFlag4() {
        for (int i = 0; i < 3; i++) {
            Game.heroes[i].baseMoveSpeed = 10;
            Game.heroes[i].refresh();
        }
        // Result 4 still counts as a victory but brings no level: rank stays 1.
        assertEquals(4, new Battle().fight(0, 2, 0));
        assertEquals(1, Game.victories);
        assertEquals(1, Game.heroes[0].rank);
        strongHeroes();
        assertEquals(1, new Battle().fight(0, 2 | 4, 0));
    }

    @Test
    public void flag128WinsAtTheTargetRoundAndFallenHeroesRiseWithOneHp() {
        Game.heroes[2].hp = 0;
        Game.heroes[2].alive = false;
        // Zero attack and defence keep the monsters standing until the target round ends the
        // fight.
        for (int i = 0; i < 3; i++) Game.heroes[i].baseAttack = Game.heroes[i].baseDefense = 0;
        assertEquals(1, new Battle().fight(0, 2 | 4 | 128, 1));
        assertTrue(Game.heroes[2].alive);
        assertEquals(1, Game.heroes[2].hp);
        // A fallen hero rises with 1 hp and 1 spirit, while flag 0x400 below gives full hp
        // instead.
        assertEquals(1, Game.heroes[2].spirit);
        // flag 0x400 revives all to full
        Game.heroes[2].hp = 0;
        Game.heroes[2].alive = false;
        assertEquals(1, new Battle().fight(0, 2 | 4 | 128 | 0x400, 1));
        assertEquals(Game.heroes[2].maxHp, Game.heroes[2].hp);
    }

    @Test
    public void ownEscapeWithTheEscapeItem() throws Exception {
        for (int i = 0; i < 3; i++) {
            Game.heroes[i].baseMoveSpeed = 120;   // as fast as the monsters, which so stay
            Game.heroes[i].refresh();
        }
        // Flags 0 let the smoke bomb work; 3 is the escape result, and one bomb of two is used.
        Thread fight = fightAsync(0, 0, 0);
        pick(Game.heroes[0].name, 2);
        pick("物品", 3);
        fight.join();
        assertEquals(3, fightResult);
        assertEquals(1, Game.escapes);
        assertEquals(1, count(1, 3));
    }

    @Test
    public void layoutDrawsEveryUnitAndKeepsItsBoxForPicking() throws Exception {
        Thread fight = fightAsync(1, 4, 0);
        awaitMenu(0);
        Battle battle = Battle.instance;
        // Level 1 puts three monsters against three heroes, and units sort ascending by sprite
        // sortKey.
        assertEquals(3 + 3, battle.units.length);
        for (int i = 1; i < battle.units.length; i++) {
            assertTrue(battle.units[i - 1].sprite.sortKey <= battle.units[i].sprite.sortKey);
        }
        assertEquals(3, ((Stage) battle.enemyTeam).monsterIds.length);
        assertNotSame(battle.enemyTeam.units[0], battle.enemyTeam.units[2]);
        int[] box = Input.boxes[3][0];
        // Index 2 of the box, 24, matches TileImage's frame width.
        assertEquals(24, box[2]);
        // picking: the cursor frames the target's box, cancel leaves the menu
        pick(Game.heroes[0].name, 0);
        // The cursor shows as a set mark in row 3 of Input.marks, the row whose box was read
        // above.
        waitFor(() -> Input.marks[3][0] || Input.marks[3][1] || Input.marks[3][2]);
        keys(Input.CANCEL);
        winWithCharm(0);
        fight.join();
        assertEquals(1, fightResult);
    }

    static int nextStage;

    /** Game.playStage, the body of the game's stage loop, on its own thread. */
    static Thread playAsync(final int level) {
        // Stored in GameTestBase.fight so stopFight can end it after a failed test.
        fight = new Thread() {
            public void run() {
                nextStage = Game.playStage(level);
            }
        };
        fight.start();
        return fight;
    }

    @Test
    public void theStageLoopHandsEachStagesRulesToItsFight() throws Exception {
        // With level 0 marked cleared, winning stage 6 opens the challenge at stage 7.
        Game.clearedLevels[0] = 1;
        Thread fight = playAsync(6);   // the boss that can't fall: won at round 3
        keepConfirming(fight);
        fight.join();
        // Stage 6's fight got flags 4|0x40|128 and target round 3 from playStage.
        assertEquals(4 | 0x40 | 128, Battle.battleFlags);
        assertEquals(3, Battle.targetRound);
        assertEquals(7, nextStage);
        Thread challenge = playAsync(7);   // the challenge, once stages 0 and 6 are won
        awaitMenu(0);
        assertTrue(ChallengeScreen.enabled);
        // Twenty monsters in all; 3 of them, 2 plus 1, count as defeated.
        assertEquals(2 + 3 + 3 + 2 + 2 + 2 + 1 + 3 + 2, ChallengeScreen.totalMonsters);
        assertEquals(2 + 1, ChallengeScreen.defeated);
        // The challenge enemies take the three heroes' names.
        for (int i = 0; i < 3; i++) assertEquals(Game.heroes[i].name, Battle.instance.enemyTeam.units[i].name);
        winWithCharm(0);
        challenge.join();
        assertFalse(ChallengeScreen.enabled);
        assertEquals(2 + 3, count(1, 0));   // each boss drops what copyStats gave it
        Thread duel = playAsync(8);
        awaitMenu(0);
        assertTrue(Duel.active);
        assertEquals("江湖盟", Duel.heroName);
        winWithCharm(0);
        duel.join();
        assertFalse(Duel.active);
        assertEquals(0, nextStage);
    }

    @Test
    public void challengeBossTakesThePartyMembersStatsScaledByDefeats() {
        ChallengeScreen.enabled = true;
        ChallengeScreen.totalMonsters = 10;
        // Three of ten defeated gives the 30% scaling seen below.
        ChallengeScreen.defeated = 3;
        Monster boss = new Monster();
        Hero hero = Game.heroes[0];
        hero.refreshStats();
        new Battle().copyStats("", boss, hero, false);
        assertEquals(hero.name, boss.name);
        assertEquals("/f_boss12", boss.iconPath);
        // Example: attackPower 200 gives 200*40/100 = 80, then 80*30/100 = 24, unless twice the
        // shield is larger.
        assertEquals(Math.max(hero.attackPower * 40 / 100 * 30 / 100, boss.shield * 2), boss.baseAttack);
        // Example: maxHp 500 gives 2500, then 750; never under 100.
        assertEquals(Math.max(100, hero.maxHp * 5 * 30 / 100), boss.baseMaxHp);
        assertEquals(1, boss.skillIds.length);
        ChallengeScreen.hardMode = true;   // a hard boss casts no combo, which party members pay
        new Battle().copyStats("", boss, hero, true);
        for (int i = 0; i < boss.skillIds.length; i++) assertFalse(ItemFactory.create(2, boss.skillIds[i]).isCombo);
    }
}
