/*
 * Checks status effects and buffs on battle units: skills and attacker stats that stun, poison,
 * blind, slow or dispel; buffs that replace their own kind and count down each turn; poison and
 * stun inside a real battle; the limits a duel puts on damage, stealing and the special move; and
 * healing, revival and cures from skills and items.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Statuses and buffs over turns, and the duel rules. */
public class StatusTest extends GameTestBase {
    static Item sure(int skillId) {
        Item skill = ItemFactory.create(2, skillId);
        // Each status below is asserted as landing once sureHit is 1.
        skill.sureHit = 1;
        return skill;
    }

    @Test
    public void skillStatusTypesOneToFive() {
        Monster m = monster(0);
        m.applySkillStatus(sure(1), 10);
        assertEquals(2, m.stunTurns);
        m.applySkillStatus(sure(2), 100);
        assertEquals(3, m.poisonTurns);
        // Three turns at 20 percent of power 100 is 60 in all, 20 a turn.
        assertEquals(100 * 3 * 20 / 100 / 3, m.poisonDamage);
        m.applySkillStatus(sure(2), 50);   // the rest of the old poison is merged in
        // The new 30 (50 * 3 * 20 / 100) plus the 60 still due (3 turns of 20) is spread over 3
        // turns, giving 30.
        assertEquals((50 * 3 * 20 / 100 + 3 * 20) / 3, m.poisonDamage);
        m.applySkillStatus(sure(3), 10);
        assertEquals(2, m.blindTurns);
        m.applySkillStatus(sure(4), 10);   // 缓速: turn weight 120 to 120 * 100 / 70
        // 120 * 100 / 70 is 171 after integer division.
        assertEquals(120 * 100 / 70, m.moveSpeed);
        m.addBuffEffect(82, 3, (short) 0);
        // The slow also added a buff, so with 82 there are two, and the dispel keeps 81.
        assertEquals(2, m.buffCount);
        m.applySkillStatus(sure(5), 10);   // 驱散 takes the good buff only
        assertEquals(1, m.buffCount);
        assertEquals(81, m.buffs[0].code);
        Item noTurns = sure(1);
        // With zero status turns, the skill sets no stun.
        noTurns.statusTurns = 0;
        m.stunTurns = 0;
        m.applySkillStatus(noTurns, 10);
        assertEquals(0, m.stunTurns);
    }

    @Test
    public void buffsTickAwayReplaceTheirKindAndNegativeOnesStay() {
        BattleUnit hero = withSprites(Game.heroes[0]);
        int attack = hero.attackPower;
        hero.addBuffEffect(82, 2, (short) 0);
        // The second buff of code 82 replaces the first, so its one-turn count is what the next
        // tick uses up.
        hero.addBuffEffect(82, 1, (short) 0);
        assertEquals(1, hero.buffCount);
        hero.refreshStats();
        // Code 82 adds 20 percent attack once refreshStats recomputes it.
        assertEquals(attack + attack * 20 / 100, hero.attackPower);
        hero.tickBuffs();
        assertEquals(0, hero.buffCount);
        // A count of -1 survives the tick, and removeBuffsByKind(true) leaves this code-80 buff in
        // place.
        hero.addBuffEffect(80, -1, (short) 0);
        hero.tickBuffs();
        hero.removeBuffsByKind(true);
        assertEquals(1, hero.buffCount);
        hero.clearBuffs();
        assertEquals(0, hero.buffCount);
        // At most 24 buffs are held: codes 0 to 23 fill the list, and the six code-80 buffs after
        // them are not added.
        for (int i = 0; i < 30; i++) hero.addBuffEffect(i < 24 ? i : 80, 1, (short) 0);
        assertEquals(24, hero.buffCount);
        hero.tickBuffs();   // all 24 run out
        assertEquals(0, hero.buffCount);
    }

    @Test
    public void attackersStatsGiveStunPoisonAndBlind() {
        Monster attacker = monster(0);
        // Chances of 200 are set so that all three statuses are expected to land.
        attacker.stunChance = 200;
        attacker.stunDuration = 2;
        attacker.poisonChance = 200;
        attacker.poisonDuration = 4;
        attacker.blindChance = 200;
        attacker.blindDuration = 3;
        BattleUnit hero = withSprites(Game.heroes[0]);
        hero.applyStatusEffects(attacker, 100);
        assertEquals(2, hero.stunTurns);
        assertEquals(4, hero.poisonTurns);
        // Four turns at 20 percent of power 100 is 80 in all, 20 a turn.
        assertEquals(100 * 4 * 20 / 100 / 4, hero.poisonDamage);
        assertEquals(3, hero.blindTurns);
    }

    @Test
    public void aNormalHitDealsAtLeastOneDefendLessensItAndPoisonResistStopsItsPoison() {
        Monster snake = monster(1);
        snake.poisonChance = 100;   // poisons every hit that the poison resist does not stop
        Hero hero = (Hero) withSprites(Game.heroes[0]);
        hero.stunTurns = 1;   // a stunned target is always hit
        // A power of 0 still takes 1 hp.
        snake.attackTarget(hero, 0, false);
        assertEquals(hero.maxHp - 1, hero.hp);
        hero.hp = hero.maxHp;
        snake.attackTarget(hero, 300, false);
        int undefended = hero.maxHp - hero.hp;
        hero.hp = hero.maxHp;
        hero.defend();
        hero.poisonResist = 100;
        hero.poisonTurns = 0;
        // Defending makes this power-300 hit smaller than the undefended one, and a poison resist
        // of 100 keeps poison off despite poisonChance 100.
        snake.attackTarget(hero, 300, false);
        assertTrue(hero.maxHp - hero.hp < undefended);
        assertEquals(0, hero.poisonTurns);
    }

    @Test
    public void poisonHurtsEachTurnAndStunSkipsIt() {
        for (int i = 0; i < 3; i++) Game.heroes[i].baseAttack = Game.heroes[i].baseDefense = 0;
        Game.heroes[0].poisonTurns = 3;
        Game.heroes[0].poisonDamage = 10;
        Game.heroes[1].stunTurns = 2;
        // With attack and defense zeroed, the battle gives 1, hero 0 ends exactly 10 hp down, the
        // stunned hero 1 earns no anger and hero 2 does.
        assertEquals(1, new Battle().fight(0, 2 | 4 | 128, 1));
        assertEquals(Game.heroes[0].maxHp - 10, Game.heroes[0].hp);
        assertEquals(0, Game.heroes[1].anger);
        assertTrue(Game.heroes[2].anger > 0);
    }

    @Test
    public void duelsLimitDamageAndForbidStealingRevivalAndTheAncientPower() {
        Duel.active = true;
        Monster m = monster(3);
        Hero hero = (Hero) withSprites(Game.heroes[0]);
        // pct is the share of damage left after damage reduction and dodge; each duel figure is
        // scaled by it.
        int pct = 100 - hero.damageReduction - hero.dodge / hero.dodgeDivisor;
        hero.stunTurns = 1;   // a stunned target is always hit
        Duel.balanced = true;
        m.attackTarget(hero, 1, false);
        // In a balanced duel, even a power-1 hit takes a fifth of max hp, scaled by pct.
        assertEquals(hero.maxHp - hero.maxHp / 5 * pct / 100, hero.hp);
        hero.hp = hero.maxHp;
        Duel.balanced = false;
        m.attackTarget(hero, 100000, false);
        // Unbalanced, a power-100000 hit is held to half of max hp, scaled by pct.
        assertEquals(hero.maxHp - hero.maxHp / 2 * pct / 100, hero.hp);
        assertFalse(m.stealItem());
        assertEquals("没有物品可以偷窃", m.lastMessage);
        Game.权杖[0] = 11;
        // useSpecial returns false in a duel and the count at index 0 stays 11.
        assertFalse(hero.useSpecial());
        assertEquals(11, Game.权杖[0]);
        BattleTest.weakSlowHeroes();
        // With weak, slow heroes, the duel battle gives result 2.
        assertEquals(2, new Battle().fight(0, 2 | 4, 0));
    }

    @Test
    public void supportSkillsAndItemsHealReviveAndCure() {
        Hero healer = (Hero) withSprites(Game.heroes[1]);
        healer.hp = 10;
        healer.applySupport(ItemFactory.create(2, 6));   // 回春术: 30% and 攻击提升 for 3 turns
        assertEquals(10 + healer.maxHp * 30 / 100, healer.hp);
        assertEquals(82, healer.buffs[0].code);
        assertEquals(3, healer.buffs[0].count);
        healer.addBuffEffect(81, 3, (short) 0);
        healer.poisonTurns = 2;
        healer.applySupport(ItemFactory.create(2, 13));  // 清心诀 clears the bad buff and statuses
        // The one buff left is the 82 from 回春术.
        assertEquals(1, healer.buffCount);
        assertEquals(0, healer.poisonTurns);
        healer.hp = 0;
        healer.alive = false;
        healer.applySupport(ItemFactory.create(2, 7));   // 起死回生
        assertTrue(healer.alive);
        // Revival from 0 hp sets hp to half of max hp.
        assertEquals(healer.maxHp * 50 / 100, healer.hp);
        healer.stunTurns = 2;
        healer.blindTurns = 2;
        assertTrue(healer.applyItem(Game.party, ItemFactory.create(1, 2)));   // 解毒散
        assertEquals(0, healer.stunTurns + healer.blindTurns);
        healer.hp = 0;
        healer.alive = false;
        healer.applyItem(Game.party, ItemFactory.create(1, 1));   // 还魂丹
        assertTrue(healer.alive);
        // The revive item brings back 30 percent of max hp.
        assertEquals(healer.maxHp * 30 / 100, healer.hp);
    }
}
