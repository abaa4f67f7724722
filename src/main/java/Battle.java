/*
 * Runs one turn-based battle from start to end: fight loads the stage's monsters and the party,
 * builds a combined unit list, attaches sprites and positions, then calls begin, runRounds and
 * finish in that order and returns the result code. The codes are 0 while fighting, 1 for a win, 2
 * for a loss, 3 when our side escapes and 4 when the enemy escapes. During rounds, the two Config
 * sides act alternately until result becomes nonzero, and checkResult turns alive counts and
 * escape flags into that code. Both timelines use nextActionTime plus turnInterval, and
 * computeTurnOrder previews the next ten turns into turnOrder. The static instance set by the
 * constructor is the object that begin and computeTurnOrder read through.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public class Battle {
    public static Battle instance;
    private Graphics graphics = Game.graphics;
    public Config ownTeam;
    public Config enemyTeam;
    /**
     * Bit set read in runRounds and finish: 2 makes our side act automatically, 4 stops the enemy
     * from escaping at the start, 128 ends the battle as a win after targetRound rounds, and 0x40
     * or 0x400 fully revives our side afterwards.
     */
    public static int battleFlags;
    public static int targetRound;
    public BattleUnit[] units;
    public long syncTime = 0L;
    public boolean[] turnOrder = new boolean[10];
    public static final int[][] ownPositions = { {196, 169}, {172, 195}, {201, 236} };
    public static final int[][] enemyPositions = { {38, 121}, {55, 153}, {38, 179}, {55, 220}, {38, 249} };
    public static boolean inBattle = false;
    /**
     * Lower is better; finish compares this with the value stored in Game.clearedLevels to decide
     * whether to record the level and grant rewards.
     */
    public int startIndex = 1;
    public static int level = -1;
    int stage;
    int difficulty;
    String endMessage = "";
    String startMessage = "";
    public short giftExp = 0;
    public short giftGold = 0;
    public short[] giftItemIds = null;
    public short[] giftItemCounts = null;
    public short[] giftEquipIds = null;
    public static int result = 0;
    public PowerPanel powerPanel = new PowerPanel();
    public int menuIndex = 0;

    public Battle() { instance = this; }

    /**
     * Stage is built from the parameter, while the static level keeps its previous value when a
     * negative level is passed. The loading bar moves from 20 to 100 as each setup step completes.
     */
    public int fight(int level, int flags, int round) {
        inBattle = true;
        if (level >= 0) Battle.level = level;
        battleFlags = flags;
        targetRound = round;
        Screen.initPanels();
        Screen.drawLoadingBar(20);
        Stage stageData = new Stage(level);
        stageData.load();
        Screen.drawLoadingBar(30);
        // The monster array returned here is indexed by monster id, so each template is looked up
        // through stageData.monsterIds[i].
        Monster[] monsters = Game.loadMonsters(MathUtil.expandIds(stageData.monsterIds, true));
        for (int i = 0; i < stageData.monsterIds.length; i++) {
            stageData.units[i] = new Monster(monsters[stageData.monsterIds[i]]);
            stageData.units[i].clearBuffs();
            stageData.units[i].hp = stageData.units[i].maxHp;
            stageData.units[i].rank = i;
            // In challenge mode the i-th party member's stats are copied onto the i-th monster, so
            // the party needs at least as many members as the stage has monsters.
            if (ChallengeScreen.enabled)
                copyStats(ChallengeScreen.mode, (Monster)stageData.units[i], Game.party.members[i], ChallengeScreen.hardMode);
            ((Monster)stageData.units[i]).enterBattle();
        }
        for (int i = 0; i < stageData.monsterIds.length; i++) monsters[i] = null;
        Screen.drawLoadingBar(40);
        Game.party.prepareForBattle();
        Screen.drawLoadingBar(50);
        ownTeam = Game.party;
        enemyTeam = stageData;
        // Must run after ownTeam and enemyTeam are assigned and before loadEffects, which walks
        // the units array.
        buildUnitList();
        Screen.drawLoadingBar(60);
        loadEffects();
        Screen.drawLoadingBar(70);
        Game.party.setPositions(ownPositions);
        stageData.setPositions(enemyPositions);
        Screen.drawLoadingBar(80);
        for (int i = 0; i < units.length; i++) {
            units[i].clearBuffs();
            units[i].setAnimation(0);
            units[i].refresh();
        }
        Screen.resetEffects();
        Screen.drawLoadingBar(100);
        MathUtil.setFlag(3, true);
        begin();
        runRounds();
        // finish frees units and clears both team references, so nothing after this line may touch
        // them.
        finish(result);
        Input.clear();
        inBattle = false;
        return result;
    }

    public void setHeader(String endMsg, int stage, int difficulty, String startMsg) {
        endMessage = startMsg;
        startMessage = endMsg;
        this.stage = stage;
        this.difficulty = difficulty;
    }

    /**
     * Scaling works on integers. In normal mode with 3 of 6 monsters defeated, ratio is 50, so an
     * attackPower of 500 gives 500*40/100=200 and then 100; with shield 60 the floor of shield*2
     * raises it to 120. A maxHp of 300 becomes 300*5*50/100=750, and the result never drops below
     * 100. ChallengeScreen.totalMonsters must be nonzero. The sprite and slot values set here are
     * replaced later by loadEffects.
     */
    public void copyStats(String name, Monster dst, BattleUnit src, boolean hard) {
        dst.name = src.name;
        dst.title = src.name;
        dst.attackStyle = src.attackStyle;
        if (dst.attackStyle == 0) dst.iconPath = "/f_boss12";
        else if (dst.attackStyle == 1) dst.iconPath = "/f_boss13";
        else dst.iconPath = "/f_boss14";
        dst.iconVariant = src.iconVariant;
        if (src.sprite != null) dst.sprite = src.sprite.copy();
        dst.shield = src.shield;
        dst.experience = src.experience;
        dst.portraitPath = src.portraitPath;
        dst.tier = src.tier;
        dst.star = src.star;
        dst.baseSlot = src.slot;
        dst.slot = src.slot;
        dst.posX = src.posX;
        dst.posY = src.posY;
        int ratio = ChallengeScreen.defeated * 100 / ChallengeScreen.totalMonsters;
        System.out.println(new StringBuffer().append("tatalRante= ").append(ratio).toString());
        dst.baseAttack = src.attackPower * (ChallengeScreen.hardMode ? 80 : 40) / 100;
        dst.baseAttack = dst.baseAttack * ratio / 100;
        if (dst.baseAttack < dst.shield * 2) dst.baseAttack = dst.shield * 2;
        dst.baseDefense = src.hitBonus * (ChallengeScreen.hardMode ? 80 : 40) / 100;
        dst.baseDefense = dst.baseDefense * ratio / 100;
        if (dst.baseDefense < dst.shield * 2) dst.baseDefense = dst.shield * 2;
        dst.baseSpeed = src.dodge;
        dst.baseAgility = src.agility;
        dst.baseLuck = src.baseLuck;
        dst.baseMaxHp = src.maxHp * 5 * ratio / 100;
        dst.baseMaxHp = Math.max(100, dst.baseMaxHp);
        dst.baseMaxSpirit = 100000;
        dst.baseMaxAnger = 100000;
        dst.baseMoveSpeed = src.turnWeight;
        dst.moveSpeed = dst.baseMoveSpeed;
        dst.baseAccuracy = src.baseAccuracy;
        dst.baseDamageReduction = src.baseDamageReduction;
        dst.dodgeDivisor = src.dodgeDivisor;
        dst.baseDodgeBonus = src.baseDodgeBonus;
        dst.baseStunChance = src.baseStunChance;
        dst.baseStunDuration = src.baseStunDuration;
        // Hard mode adds 75 to each of the three resistances.
        dst.baseStunResist = (short)(src.cachedStunResist + (ChallengeScreen.hardMode ? 75 : 0));
        dst.basePoisonChance = src.basePoisonChance;
        dst.basePoisonDuration = src.basePoisonDuration;
        dst.basePoisonResist = (short)(src.cachedPoisonResist + (ChallengeScreen.hardMode ? 75 : 0));
        dst.baseBlindChance = src.baseBlindChance;
        dst.baseBlindDuration = src.baseBlindDuration;
        dst.baseBlindResist = (short)(src.cachedBlindResist + (ChallengeScreen.hardMode ? 75 : 0));
        if (ChallengeScreen.hardMode) dst.skillIds = MathUtil.parseShorts(Game.hardBossSkills[src.attackStyle]);
        else dst.skillIds = MathUtil.parseShorts(Game.bossSkills[src.attackStyle]);
        // The drop, steal, counter, spawn and summon lists are each replaced with a single 0
        // entry, and experience is zeroed, so a copied boss grants no rewards.
        dst.dropIds = new short[] { 0 };
        dst.experience = 0;
        dst.summonCount = 0;
        dst.stealIds = new short[] { 0 };
        dst.counterIds = new short[] { 0 };
        dst.spawnIds = new short[] { 0 };
        dst.summonIds = new short[] { 0 };
    }

    public void begin() {
        instance.enemyTeam.lastActionTime = 0;
        instance.ownTeam.lastActionTime = 0;
        instance.ownTeam.nextActionTime = 0;
        instance.enemyTeam.nextActionTime = 0;
        result = 0;
        // This runs while ownTeam.nextActionTime is still 0. If the enemy interval is shorter,
        // computeTurnOrder puts the enemy timeline just before ours. Example: an enemy interval of
        // 20 gives lastActionTime -21 and nextActionTime -1.
        instance.updateTurnOrder();
        instance.ownTeam.nextActionTime = ownTeam.turnInterval;
        // A nonzero enemy nextActionTime means computeTurnOrder has already placed the enemy, so
        // it is kept.
        if (instance.enemyTeam.nextActionTime == 0) instance.enemyTeam.nextActionTime = enemyTeam.turnInterval;
        Game.audio.playSound(13);
        startIndex = 1;
        // With no message set, the battle starts without switching mode or redrawing the scene.
        if (endMessage == null || endMessage.length() == 0) return;
        MathUtil.setMode(2);
        Screen.setHint(null);
        Screen.drawScene(Game.graphics);
    }

    private void finish(int result) {
        Game.battleCount++;
        giftExp = 0;
        giftGold = 0;
        giftItemIds = null;
        giftItemCounts = null;
        // Our units lose buffs, status counters and the remembered skill index so the next battle
        // starts clean.
        for (int i = 0; i < ownTeam.units.length; i++) {
            BattleUnit unit = ownTeam.units[i];
            unit.clearBuffs();
            unit.refresh();
            unit.poisonTurns = 0;
            unit.blindTurns = 0;
            unit.stunTurns = 0;
            unit.lastSkillIndex = 0;
        }
        Screen.waitFrames(6);
        if (result == 1) {
            // A value of -1 means the level has never been recorded. A win is recorded only when
            // it is new or when startIndex beats the stored value.
            if (Game.clearedLevels[enemyTeam.levelIndex] == -1 || instance.startIndex < Game.clearedLevels[enemyTeam.levelIndex]) {
                byte progress = Game.clearedLevels[enemyTeam.levelIndex];
                Game.clearedLevels[enemyTeam.levelIndex] = (byte)instance.startIndex;
                Item[] items = Item.findItems(1, new int[] { 4 });
                // A never-recorded level counts as 4, so the reward range runs from startIndex up
                // to 4.
                if (progress == -1) progress = 4;
                if (startIndex < progress) {
                    Item gift = null;
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].giftLevel == level) {
                            gift = items[i];
                            break;
                        }
                    }
                    if (gift != null) {
                        // Rewards cover each index from startIndex up to, but not including, the
                        // previous progress. Example: startIndex 1 and progress 4 give indices 1,
                        // 2 and 3, so count is 3. The gift arrays must therefore hold at least
                        // progress entries.
                        for (int i = startIndex; i < progress; i++) {
                            if (gift.giftExp[i] > 0) giftExp += gift.giftExp[i];
                            if (gift.giftGold[i] > 0) giftGold += gift.giftGold[i];
                        }
                        int count = progress - startIndex;
                        giftItemIds = new short[count];
                        System.arraycopy(gift.itemIds, startIndex, giftItemIds, 0, count);
                        giftItemCounts = new short[count];
                        System.arraycopy(gift.itemCounts, startIndex, giftItemCounts, 0, count);
                        for (int i = 0; i < giftItemCounts.length; i++)
                            if (giftItemCounts[i] <= 0) giftItemIds[i] = -1;
                        giftEquipIds = new short[count];
                        System.arraycopy(gift.equipIds, startIndex, giftEquipIds, 0, count);
                    }
                }
            }
        } else if (Game.clearedLevels[enemyTeam.levelIndex] == -1) {
            // A loss or escape on an unrecorded level stores 4, the worst mark, so a later win
            // with a lower startIndex still qualifies for rewards.
            Game.clearedLevels[enemyTeam.levelIndex] = 4;
        }
        switch (result) {
        case 4:
            // There is no break here, so an enemy escape also runs the victory path and counts in
            // Game.victories.
            Screen.showNotice(graphics, "敌人逃跑", 10, 3);
        case 1:
            ((Action)ownTeam).finish();
            Game.victories++;
            break;
        case 2:
            Screen.showNotice(graphics, "我方战败", 10, 3);
            break;
        case 3:
            Game.escapes++;
            Screen.showNotice(graphics, "我方逃跑", 10, 3);
            break;
        default: break;
        }
        if ((0x40 & battleFlags) != 0 || (0x400 & battleFlags) != 0) {
            ownTeam.reviveAll();
        } else if (result != 2) {
            // Unless the battle was lost, fallen party members come back with 1 hp and 1 spirit.
            for (int i = 0; i < Game.party.memberCount; i++) {
                if (!Game.party.members[i].alive) {
                    Game.party.members[i].revive();
                    Game.party.members[i].hp = 1;
                    Game.party.members[i].spirit = 1;
                }
            }
        }
        MathUtil.release(units);
        units = null;
        ownTeam.resetAll();
        enemyTeam.resetAll();
        ownTeam = null;
        enemyTeam = null;
        Screen.releasePanels();
        // Called last, once all battle resources are released.
        MathUtil.setFlag(2, true);
    }

    private void loadEffects() {
        // Units with the same iconPath and iconVariant share one TileImage. If loading fails,
        // nothing is cached, so the next unit with that key tries again.
        Hashtable cache = new Hashtable();
        Sprite effectSprite = new Sprite("f_effect", 0, true);
        Sprite arrowSprite = new Sprite("a_jiantou", 0, true);
        for (int i = 0; i < units.length; i++) {
            BattleUnit unit = units[i];
            unit.sprite = new Sprite();
            String key = new StringBuffer().append(unit.iconPath).append(unit.iconVariant).toString();
            if (cache.containsKey(key)) {
                unit.sprite.image = (TileImage)cache.get(key);
            } else {
                try {
                    unit.sprite.image = new TileImage(unit.iconPath, unit.iconVariant, true);
                    cache.put(key, unit.sprite.image);
                } catch (Exception e) { e.printStackTrace(); }
            }
            // Every unit receives its own copies of the shared effect and arrow sprites, so the
            // animation state of one unit does not affect another.
            unit.attackEffect = effectSprite.copy();
            unit.hitEffect = effectSprite.copy();
            unit.gainEffect = effectSprite.copy();
            unit.poisonEffect = effectSprite.copy();
            unit.stunEffect = effectSprite.copy();
            unit.blindEffect = effectSprite.copy();
            unit.hurtEffect = arrowSprite.copy();
            // baseSlot and slot are reused here to hold the sprite's width and height; layoutUnits
            // passes them to Input.drawIcon as the icon's size.
            unit.baseSlot = (short)unit.sprite.getWidth();
            unit.slot = (short)unit.sprite.getHeight();
        }
    }

    private void runRounds() {
        // The enemy may flee before any round is fought only when our agility exceeds theirs by
        // more than 10. The roll compares against the excess: agility 50 against 20 gives a
        // threshold of 20.
        if (enemyTeam.agility + 10 < ownTeam.agility && (battleFlags & 4) == 0) {
            if (MathUtil.randomInt(99) < ownTeam.agility - enemyTeam.agility - 10) {
                result = 4;
                return;
            }
        }
        // With bit 2 set our side acts automatically; the enemy always does.
        boolean autoMode = (battleFlags & 2) != 0;
        boolean continueFlag = true;
        while (continueFlag) {
            Config.inAction = true;
            ownTeam.act(enemyTeam, autoMode);
            // With flag 128 set, the battle ends as a win once our round count reaches
            // targetRound, and the enemy does not get its turn.
            if ((battleFlags & 128) != 0 && ownTeam.roundCount >= targetRound) {
                result = 1;
            } else {
                if (result == 0) {
                    Config.inAction = false;
                    enemyTeam.act(ownTeam, true);
                }
            }
            // The loop ends only when result becomes nonzero. Until then each pass redraws the
            // scene, polls input and advances one frame.
            if (result != 0) {
                System.err.println(new StringBuffer().append("战斗完毕 ").append(result).toString());
                continueFlag = false;
            } else {
                Screen.drawScene(graphics);
                Input.instance.poll();
                Game.nextFrame();
            }
        }
    }

    /**
     * The checks run in a fixed order: a wiped-out party counts as a loss even if the enemy is
     * also gone, and alive counts are checked before escape flags.
     */
    private void decideResult() {
        if (ownTeam.aliveCount() == 0) {
            result = 2;
        } else if (enemyTeam.aliveCount() == 0) {
            result = 1;
        } else if (ownTeam.escaped) {
            result = 3;
        } else if (enemyTeam.escaped) {
            result = 4;
        }
    }

    private void buildUnitList() {
        // Our units fill the front of the array and enemy units follow, in the same order as each
        // team's units.
        units = new BattleUnit[ownTeam.unitCount + enemyTeam.unitCount];
        int idx = 0;
        for (int i = 0; i < ownTeam.unitCount; i++) {
            ownTeam.units[i].isBoss = false;
            units[idx++] = ownTeam.units[i];
            // Our units are never treated as bosses, and each one's popup counter is set to -1.
            ownTeam.units[i].popupFrames = -1;
        }
        for (int i = 0; i < enemyTeam.unitCount; i++) {
            units[idx++] = enemyTeam.units[i];
        }
    }

    /**
     * 根据精灵的排序键（通常为 y 坐标）对所有单位进行排序(小的在前)，并将其绘制到屏幕上。
     * 同时在每个绘制的单位位置绘制一个对应的图标。
     */
    public void layoutUnits() {
        // This exchange sort puts units in ascending sortKey order and reorders the shared units
        // array itself, so later index-based loops see the sorted order.
        for (int i = 0; i < units.length - 1; i++) {
            for (int j = i + 1; j < units.length; j++) {
                if (units[i].sprite.sortKey > units[j].sprite.sortKey) {
                    BattleUnit tmp = units[i];
                    units[i] = units[j];
                    units[j] = tmp;
                }
            }
        }
        // Units are drawn in sorted order, so a unit with a larger sortKey is drawn over the ones
        // before it.
        for (int i = 0; i < units.length; i++) units[i].paint(graphics);
        int ownIdx = 0, enemyIdx = 0;
        // Icon indices are counted separately for Hero units and for all other units, following
        // the sorted order.
        for (int i = 0; i < units.length; i++) {
            if (units[i] instanceof Hero) {
                Input.drawIcon(units[i].typeAlly, ownIdx, units[i].posX + units[i].sprite.offsetX(), units[i].posY + units[i].sprite.offsetY(), units[i].baseSlot, units[i].slot);
                ownIdx++;
            } else {
                Input.drawIcon(units[i].typeEnemy, enemyIdx, units[i].posX + units[i].sprite.offsetX(), units[i].posY + units[i].sprite.offsetY(), units[i].baseSlot, units[i].slot);
                enemyIdx++;
            }
        }
    }

    /**
     * 重置并同步所有存活单位的精灵、动画状态及位置数据
     * 该方法会遍历战场上所有单位，对仍存活的单位执行初始化操作，
     * 保证视觉、动画与逻辑数据的一致性。
     */
    public void syncUnits() {
        for (int i = 0; i < units.length; i++) {
            if (units[i].alive) {
                units[i].sprite.dirty = true;
                units[i].setAnimation(0);
                units[i].sprite.homeX = units[i].posX;
                // Setting sortKey to posY makes layoutUnits sort units by their vertical position.
                units[i].sprite.sortKey = units[i].posY;
                units[i].setPosition(units[i].posX, units[i].posY);
            }
        }
    }

    /**
     * 根据当前所有的战斗单位刷新状态并评估战斗结果
     * <p>
     * 遍历所有单位，对存活单位进行动作刷新；
     * 随后调用判定逻辑并清空提示信息
     * </p>
     */
    public void checkResult() {
        for (int i = 0; i < units.length; i++) {
            // Only living units return to animation 0; dead ones keep their current animation.
            if (units[i].alive) units[i].setAnimation(0);
        }
        decideResult();
        Screen.setHint(null);
    }

    public void updateTurnOrder() {
        computeTurnOrder(false);
    }

    /**
     * 计算接下来 10 次行动的先后顺序；force 为 true 时把我方时间轴重新排到敌方之前
     */
    public void computeTurnOrder(boolean force) {
        // Returns without changes before a battle is set up or after finish has cleared the teams.
        if (ownTeam == null || enemyTeam == null) {
            return;
        }

        instance.ownTeam.refreshTurn();
        instance.enemyTeam.refreshTurn();

        // 检查阵营是否有效（行动间隔为负则视为无效）
        if (ownTeam.turnInterval < 0 || enemyTeam.turnInterval < 0) {
            return;
        }

        // This runs only when both timelines are untouched and syncTime is 0, so the enemy offset
        // is applied at most once while syncTime stays nonzero.
        if (instance.ownTeam.lastActionTime == 0 && instance.enemyTeam.lastActionTime == 0 && syncTime == 0) {
            if (instance.enemyTeam.turnInterval < instance.ownTeam.turnInterval) {
                // 让敌方恰好在我方之前行动
                instance.enemyTeam.lastActionTime = instance.ownTeam.nextActionTime - instance.enemyTeam.turnInterval - 1;
                instance.enemyTeam.nextActionTime = instance.enemyTeam.lastActionTime + instance.enemyTeam.turnInterval;
                syncTime = instance.enemyTeam.lastActionTime;
            }
        }
        if (force) {
            System.out.println(new StringBuffer().append(" battle.ownTeam.nextActionTime= ").append(instance.ownTeam.nextActionTime).toString());
            System.out.println(new StringBuffer().append(" battle.enemyTeam.lastActionTime= ").append(instance.enemyTeam.lastActionTime).toString());
                        
            // Example: enemy lastActionTime 100 and our interval 30 give our nextActionTime 40 and
            // lastActionTime 10.
            instance.ownTeam.nextActionTime = instance.enemyTeam.lastActionTime - instance.ownTeam.turnInterval * 2;
            instance.ownTeam.lastActionTime = instance.ownTeam.nextActionTime - instance.ownTeam.turnInterval;
            syncTime = instance.enemyTeam.lastActionTime;
        }
        long ownTime = ownTeam.nextActionTime;
        long enemyTime = enemyTeam.nextActionTime;
        // This simulates both timelines. A tie goes to our side. Example: our next 100 every 30
        // and enemy next 120 every 50 give us, enemy, us, us, enemy, and so on.
        for (int i = 0; i < turnOrder.length; i++) {
            turnOrder[i] = ownTime <= enemyTime;
            if (turnOrder[i]) ownTime += ownTeam.turnInterval;
            else enemyTime += enemyTeam.turnInterval;
        }
    }

}
