/*
 * Runs one combatant's side of a frame-stepped battle: its stats, its turn, its attacks, skills
 * and items, and the damage popups drawn for it. startTurn ticks buffs and rebuilds stats.
 * takeTurn then calls runActions, which loops on the subclass's selectAction until an action
 * succeeds, and afterwards counts down blind, poison and stun. Attacks roll hits against the
 * target's agility and scale damage in calcDamage. Each hit is recorded in the target's missFlags
 * and damageValues slots, which paint shows for popupFrames frames. The static pendingHits, plus
 * the Battle, Screen, Game and Duel globals, are shared by all units, so the order of calls
 * matters.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Shared combatant for heroes and monsters. Stats pass through three layers: base values,
 * intermediate values rebuilt by recalcStats and raised by buffs, and the combat values that
 * clampValues copies from them.
 */
public abstract class BattleUnit {

    // ===== 基础信息 =====
    public String name;
    /** 称号 */
    public String title;
    /** 攻击类型 */
    public short attackStyle;
    public int rank;
    /** 基础生命 */
    public int baseMaxHp;
    /** 当前生命 */
    public int hp;
    /** 最大生命 */
    public int maxHp;
    /** 基础精气 */
    public int baseMaxSpirit;
    /** 当前精气 */
    public int spirit;
    /** 最大精气 */
    public int maxSpirit;
    /** 基础怒气 */
    public int baseMaxAnger;
    /** 当前怒气 */
    public int anger;
    /** 最大怒气 */
    public int maxAnger;
    /**
     * The copy constructor fills this from the source unit's current slot.
     */
    public short baseSlot;

    // ===== 战斗属性 =====
    /** 基础攻击 */
    public int baseAttack;
    /**
     * Combat value that clampValues copies from attack; it is the low end of the damage roll in
     * normalAttack and useSkill.
     */
    public int attackPower;
    /**
     * Intermediate value: recalcStats resets it to baseAttack, and applyBuff raises it.
     */
    public int attack;
    /** 基础防御 */
    public int baseDefense;
    /**
     * clampValues copies defense into this. The attacks use it as the random spread of the damage
     * roll, and a crit adds it once more.
     */
    public int hitBonus;
    /**
     * Intermediate value: recalcStats resets it from baseDefense, and buffs raise it by
     * defenseBonus and powerPercent.
     */
    public int defense;
    /** 基础速度 */
    public int baseSpeed;
    /**
     * clampValues copies speed into this. calcDamage divides it by dodgeDivisor and takes that
     * many percent off the damage this unit takes.
     */
    public int dodge;
    /**
     * Intermediate value; applyBuff floors it at 0 after adding speedBonus.
     */
    public int speed;
    /**
     * recalcStats copies this into evade, and clampValues then copies evade into agility.
     */
    public int baseAgility;
    /**
     * Subtracted from the attacker's hitScore * 100 in every hit roll, so a higher value makes
     * this unit harder to hit.
     */
    public int agility;
    public int evade;
    /** 基础幸运 */
    public int baseLuck;
    /**
     * clampValues copies luck into this. Attacks crit when MathUtil.random(9999) falls below it.
     */
    public int critRate;
    public int luck;

    // ===== 特殊属性 =====
    public short baseAccuracy;
    /**
     * clampValues resets this to accuracy. attackTarget then overwrites it for each normal attack,
     * and under battle flag 0x40 monsters get 999. skillAttack reads whatever value was written
     * last.
     */
    public short hitScore;
    /**
     * Intermediate value: recalcStats resets it from baseAccuracy, and buffs raise it by
     * accuracyBonus.
     */
    public short accuracy;
    public short baseDamageReduction;
    public short damageReduction;
    /**
     * Intermediate layer for damage reduction. The cached fields play the same role as attack or
     * defense: they are rebuilt from the base values, then copied into the plain combat field.
     */
    public short cachedDamageReduction;
    /**
     * Divisor for dodge in calcDamage, so it must not be zero. It is only set by the copy
     * constructor, and recalcStats never rebuilds it.
     */
    public short dodgeDivisor;
    public short baseMoveSpeed;
    public short moveSpeed;
    /**
     * Intermediate turn value. recalcStats resets it from baseMoveSpeed, and each buff divides it
     * by (100 + turnPercent * (1 + level)) / 100. clampValues copies it into moveSpeed.
     */
    public short turnWeight;
    public short baseDodgeBonus;
    public short dodgeBonus;
    /**
     * Each status uses three layers: base, cached (intermediate, raised by resistBonus for
     * resists) and combat. In applyStatusEffects the attacker's chance minus this unit's resist is
     * the percent threshold for the roll.
     */
    public short baseStunChance;
    public short stunChance;
    public short cachedStunChance;
    public short baseStunDuration;
    public short stunDuration;
    public short cachedStunDuration;
    public short baseStunResist;
    public short stunResist;
    public short cachedStunResist;
    public short basePoisonChance;
    public short poisonChance;
    public short cachedPoisonChance;
    public short basePoisonDuration;
    public short poisonDuration;
    public short cachedPoisonDuration;
    public short basePoisonResist;
    public short poisonResist;
    public short cachedPoisonResist;
    public short baseBlindChance;
    public short blindChance;
    public short cachedBlindChance;
    public short baseBlindDuration;
    public short blindDuration;
    public short cachedBlindDuration;
    public short baseBlindResist;
    public short blindResist;
    public short cachedBlindResist;
    public short baseShield;
    /**
     * In attackTarget every 3 points of shield above the target's shield add 1 to hitScore.
     */
    public short shield;
    public short iconVariant = -1;

    // ===== 立绘与显示 =====
    public short tier;
    public short star;
    /** 站位*/
    public short slot;
    /**
     * Home position. setPosition moves the sprites without changing posX and posY, and
     * resetPosition moves them back here.
     */
    public short posX = 20;
    public short posY = 20;
    public int experience = 0;
    public String iconPath;
    public String portraitPath;
    //立绘
    public Sprite sprite;//主立绘
    /**
     * attackEffect plays showEffect ids and hitEffect plays showCastEffect ids. gainEffect shows
     * buff gains, and the three status sprites draw while their turn counter is positive. paint
     * dereferences all of them, so they must be set before drawing.
     */
    public Sprite attackEffect;//攻击效果图
    public Sprite hitEffect;
    public Sprite hurtEffect;
    public Sprite gainEffect;
    public Sprite poisonEffect;
    public Sprite stunEffect;
    public Sprite blindEffect;

    // ===== 战斗状态 =====
    public boolean alive = true;
    public boolean isBoss;
    /**
     * Evaluated during field initialisation; instanceof already sees the runtime class there, so
     * it is true for every Hero object.
     */
    public boolean isHero = this instanceof Hero;
    /** 本回合已行动 */
    public boolean actedThisRound;
    /**
     * While true, paint shows hurtEffect. It is cleared at the start of the turn and before each
     * action and attack.
     */
    public boolean showsHurtEffect;
    /**
     * Set on a target by each landed hit. paint passes its negation to drawPopup, and useSkill
     * reads the caster's own value to choose its anger gain.
     */
    public boolean critHit;
    //技能与物品
    public short[] skillIds = new short[0];
    /**
     * stealItem takes itemDropIds entries up to itemDropMax and itemPool entries up to
     * itemPoolMax, advancing the matching index each time. Each entry can therefore be stolen
     * once.
     */
    public short[] itemDropIds = new short[0];
    public short[] itemPool = new short[0];
    public int itemDropIndex = 0;
    public int itemPoolIndex = 0;
    public int itemDropMax = 0;
    public int itemPoolMax = 0;

    // ===== 效果状态 =====
    /** 定身 */
    public short stunTurns;
    /** 中毒 */
    public short poisonTurns;
    /** 目盲 */
    public short blindTurns;
    /**
     * Revive paths reset this to -1, and applySupport stores the buff turn count in it before
     * adding buffs.
     */
    public short lastSkillIndex;

    /**
     * Popup buffers, one slot per hit. skillAttack writes up to hitCount slots and applyItem
     * clears slots 0 to 2, so hitCount must stay at or below capacity.
     */
    private final int capacity = 10;//伤害飘字
    private boolean[] missFlags = new boolean[capacity];//闪避
    private int[] damageValues = new int[capacity];

    /**
     * Set to popupOffsets.length (13) when a popup starts. paint counts it down and raises the
     * text by popupOffsets[13 - popupFrames] pixels.
     */
    public int popupFrames;

    /**
     * Static and shared by all units. It is the number of popup slots paint draws for every unit,
     * and it is set by the most recent changeHp, skillAttack, applyItem or useItem.
     */
    public static int pendingHits = 0;

    /**
     * Rise per popup frame: 2 pixels per frame for the first 8 frames, then 1 per frame, ending 20
     * pixels above the start.
     */
    public static final int[] popupOffsets = {
        0, 2, 4, 6, 8, 10, 12, 14, 16, 17, 18, 19, 20
    };

    // ===== 临时战斗数据 =====
    public int pendingEffect = 0;
    /**
     * Filled with the reason when canUse or stealItem fails; useSkill shows a target's value after
     * a failed steal.
     */
    public String lastMessage;
    /**
     * Per-turn poison loss, subtracted by takeTurn. The status code recomputes it whenever a new
     * poison lands.
     */
    public int poisonDamage = 0;
    /**
     * playCombo fills these from actionTable. For members that do not move, the start and mid
     * frames are -1, so its frame counter, which starts at 0, never matches them. useSkill also
     * waits at least endFrame / 2 frames after a normal cast.
     */
    public int startFrame = 0;// 合击中开始动作的帧
    public int midFrame = 0;// 合击中移动到目标位置的帧
    public int endFrame = 0;// 合击中播放出招动作的帧
    public int frameAction = 0;// 合击出招动作编号
    public int targetX = 0;// 合击时移动到的位置
    public int targetY = 0;
    /**
     * 合击动作表，按合击技与英雄编号索引，每项：{出招帧, 动作编号, 是否移动, 目标特效, X偏移, Y偏移}
     */
    public static final int[][][] actionTable = {
        {
            {0, 8, 1, -1, 0, 0},
            {1, 8, 1, -1, 0, -1},
            {0, 0, 0, 0, 0, 0}
        },
        {
            {0, 8, 1, -1, 0, 0},
            {0, 0, 0, -1, 0, 0},
            {5, 8, 0, -1, 0, 0}
        },
        {
            {0, 8, 1, -1, 0, 0},
            {1, 8, 1, -1, 0, -1},
            {1, 8, 1, -1, 32, 56}
        }
    };
    /**
     * False while this unit is attacking or casting. paint hides its status icons until it is set
     * true again.
     */
    boolean idle = true;
    /**
     * runWaitFrames adds entry [length - shakeFrames - 1] to sprite.x each frame, so the offsets
     * are walked forward as shakeFrames counts down.
     */
    public int[] shakeOffsets;
    /**
     * Integer.MIN_VALUE means no shake is running. When it reaches 0, runWaitFrames resets the
     * animation, and for the actor it also ends the wait.
     */
    public int shakeFrames = Integer.MIN_VALUE;
    public final int[] pose = new int[]{0, 10, 1, 0, 0, 0};
    public final int[] shakeX = new int[]{0, -5, 5, -3, 3, -3, 3};
    public final int[] shakeY = new int[]{0, -7, -3, 0, 0, 0, 0};
    //阵营设置
    public final byte typeSelf = 1;
    public final byte typeAlly = 2;
    public final byte typeEnemy = 3;
    public final byte typeAll = typeAlly | typeEnemy;//包括我方和敌方

    /**
     * Fixed pool of 24 buffs. The first buffCount entries are filled without gaps because
     * removeBuff shifts later entries down. When the pool is full, addBuffEffect drops the new
     * buff.
     */
    Item[] buffs = new Item[24];// 已添加的Buff
    public int buffCount = 0;    // 当前Buff数量

    /**
     * Copies identity, the sprite and every base stat. Current, intermediate and combat values
     * keep their defaults until refresh or refreshStats rebuilds them, and the effect sprites stay
     * null here.
     */
    public BattleUnit(BattleUnit other) {
        name = other.name;
        title = other.title;
        attackStyle = other.attackStyle;
        iconPath = other.iconPath;

        iconVariant = other.iconVariant;

        {
            skillIds = MathUtil.copyShorts(other.skillIds);//深拷
        }
        if (other.sprite != null) {
            sprite = other.sprite.copy();
        }
        shield = other.shield;
        experience = other.experience;
        portraitPath = other.portraitPath;
        tier = other.tier;
        star = other.star;

        baseSlot = other.slot;
        slot = other.slot;
        posX = other.posX;
        posY = other.posY;
        baseAttack = other.baseAttack;
        baseDefense = other.baseDefense;
        baseSpeed = other.baseSpeed;
        baseAgility = other.baseAgility;
        baseLuck = other.baseLuck;
        baseMaxHp = other.baseMaxHp;
        baseMaxSpirit = other.baseMaxSpirit;
        baseMaxAnger = other.baseMaxAnger;

        baseMoveSpeed = other.baseMoveSpeed;
        baseAccuracy = other.baseAccuracy;
        baseDamageReduction = other.baseDamageReduction;
        dodgeDivisor = other.dodgeDivisor;
        baseDodgeBonus = other.baseDodgeBonus;
        baseStunChance = other.baseStunChance;
        baseStunDuration = other.baseStunDuration;
        baseStunResist = other.baseStunResist;
        basePoisonChance = other.basePoisonChance;
        basePoisonDuration = other.basePoisonDuration;
        basePoisonResist = other.basePoisonResist;
        baseBlindChance = other.baseBlindChance;
        baseBlindDuration = other.baseBlindDuration;
        baseBlindResist = other.baseBlindResist;
    }

    public BattleUnit() {
    }

    /**
     * Does nothing in this class.
     */
    public void load(DataInputStream stream) {}

    // 测试是否能行动：标志位为1时必须检查该状态
    public boolean canAct(int flags) {
        // Each set bit adds one check: 2 requires alive, 4 requires not blind, 8 requires not
        // poisoned and 16 requires not stunned. For example, canAct(2 | 16) is false for a living
        // stunned unit but true for a blind one.
        if (!alive && (flags & 2) != 0) {
            return false;
        }
        if (blindTurns > 0 && (flags & 4) != 0) {
            return false;
        }
        if (poisonTurns > 0 && (flags & 8) != 0) {
            return false;
        }
        if (stunTurns > 0 && (flags & 16) != 0) {
            return false;
        }
        return true;
    }

    /**
     * Dead units skip the whole reset. tickBuffs must run before refreshStats so that expired
     * buffs, such as the one-turn guard from defend, no longer count.
     */
    public void startTurn() {
        if (alive) {
            actedThisRound = false;
            showsHurtEffect = false;
            setAnimation(0);// 设置为待机动作
            tickBuffs();// 递减Buff持续时间，清理过期Buff
            refreshStats();
        }
    }

    /**
     * Returns 0 when the player cancelled, 2 when the battle ended, and 1 when the turn is done.
     * Stunned or dead units skip their action but still count down their effects.
     */
    public int takeTurn(Config ownTeam, Config enemyTeam, boolean auto) {
        if (alive && stunTurns <= 0) {
            if (blindTurns > 0) {
                // Blindness swaps the teams, so targets are drawn from the unit's own side. auto
                // is passed on to action and target selection.
                auto = true;// 目盲时敌我互换
                Config temp = ownTeam;
                ownTeam = enemyTeam;
                enemyTeam = temp;
            }
            // Stops any looping effect from the previous turn before the action plays new ones.
            attackEffect.setLooping(false);
            int actionResult = runActions(ownTeam, enemyTeam, auto);
            if (actionResult != 1) {
                return actionResult;// 0 表示取消出手，2 表示战斗结束
            }
            showsHurtEffect = false;
        }
        // An escape item sets escaped in applyItem; the turn then ends before any status
        // countdown.
        if (ownTeam.escaped) {
            actedThisRound = true;
            return 1;
        }
        // 目盲回合递减
        if (blindTurns > 0) {
            blindTurns--;
        }

        // 中毒伤害结算
        if (poisonTurns > 0 && enemyTeam.aliveCount() > 0) {
            // Decremented before the damage check, so a 3-turn poison deals damage on the first
            // two ticks (3 to 2, 2 to 1) and none on the last (1 to 0). Poison only ticks while
            // enemyTeam, after any blind swap, has a living unit.
            poisonTurns--;
            if (poisonTurns > 0) {
                changeHp(-poisonDamage);
                Screen.waitFrames(8);
                performAttack(ownTeam, enemyTeam, null);
                Screen.waitFrames(5);
            }

            Battle.instance.checkResult();
            if (Battle.result == 2) {
                checkBattleEnd();
            }
            // Checked again because checkBattleEnd may revive the party and reset the result to 0.
            if (Battle.result == 2) {
                return 2;
            }
        }

        // 定身回合递减
        if (stunTurns > 0) {
            stunTurns--;
        }
        actedThisRound = true;
        return 1;
    }

    /**
     * Actions that return false, such as a cancelled target choice, an unaffordable cost or
     * openShop, go back to selectAction. Action -1 returns 0 at once, action 0 counts as done with
     * no effect, and unknown values loop again. Every attempt, even a failed one, is followed by a
     * result check that can end the battle with 2.
     */
    public int runActions(Config ownTeam, Config enemyTeam, boolean auto) {
        boolean success = false;
        while (!success) {
            int action = selectAction(auto);// 获取AI/玩家选择的行动类型
            showsHurtEffect = false;
            System.out.println("action= " + action);
            switch (action) {
                case -1:
                    Screen.setHint("取消出手");
                    return 0; // 返回重新选择标志
                case 0:
                    Screen.setHint("未出手");
                    success = true;
                    break;
                case 1:
                    Screen.setHint("普通攻击");
                    success = normalAttack(ownTeam, enemyTeam, auto);
                    break;
                case 2:
                    Screen.setHint("释放技能");
                    success = useSkill(ownTeam, enemyTeam, auto);
                    break;
                case 3:
                    Screen.setHint("使用物品");
                    success = useItem(ownTeam, enemyTeam, auto);
                    break;
                case 4:
                    Screen.setHint("防御状态");
                    success = defend();
                    break;
                case 5:
                    Screen.setHint("商店购物");
                    success = openShop(ownTeam);
                    break;
                case 6:
                    Screen.setHint("上古神力，破灭昆仑");
                    success = useSpecial();
                    break;
                default:
                    break;
            }
            Battle.instance.checkResult();
            if (Battle.result == 2) {
                checkBattleEnd();
                return 2;
            }
        }
        return 1;
    }

    /**
     * Duels never revive. When flags 0x08 and 0x40 are clear, the party is revived for free while
     * Game.权杖[0] is below 11. Otherwise payForRevival is offered, since the short-circuit
     * reaches it only in that case. Revival adds 300 anger per unit (clamped), clears the result
     * and rebuilds turn order.
     */
    private void checkBattleEnd() {
        if (Duel.active) {
            return;
        }
        if ((Battle.battleFlags & 0x08) == 0 && (Battle.battleFlags & 0x40) == 0
                && (Game.权杖[0] < 11 || payForRevival(Game.graphics))) {
            // In the paid case payForRevival has already reset the party and added anger, so only
            // the free case does it here. Both cases count the revival and rebuild turn order.
            if (Game.权杖[0] < 11) {
                Game.party.resetAll();
                for (int i = 0; i < Game.party.units.length; i++) {
                    Game.party.units[i].addAnger(300);
                }
            }
            Game.revivals++;
            Game.party.sceneIndex = 28;
            Battle.result = 0;
            Battle.instance.computeTurnOrder(true);
        }
    }

    /**
     * The prompt charges 5000 and returns 1000, so spendGold takes the net 4000. It returns false
     * when the player declines or the gold is short, and then nothing is reset.
     */
    public static boolean payForRevival(Graphics g) {
        if (Screen.confirm(g, "复活全体队友，需支付5000银，返回1000银。", false)) {
            if (Game.party.spendGold(4000)) {
                Game.party.resetAll();
                for (int i = 0; i < Game.party.units.length; i++) {
                    Game.party.units[i].addAnger(300);
                }
                return true;
            }
            return false;
        }
        return false;
    }

    public abstract int selectAction(boolean auto);

    public abstract Item selectSkill(boolean auto);

    public abstract Item selectItem(Config party, boolean auto);

    /**
     * Only skills (kind 2) are checked. Costs are signed amounts added to the current value, so a
     * cost is negative. For example, hp 50, hpCost -30 and hpCostPercent -10 with maxHp 300 give
     * 50 - 30 - 30 = -10, which fails. Percent costs are taken of the maximum here, while useSkill
     * charges them of the current value.
     */
    public boolean canUse(Item item) {
        if (item.kind == 2) {// 检查技能消耗：生命、精气、怒气是否足够
            if (hp + item.hpCost + item.hpCostPercent * maxHp / 100 < 0) {
                lastMessage = "生命不足";
                return false;
            }
            if (spirit + item.spiritCost + item.spiritCostPercent * maxSpirit / 100 < 0) {
                lastMessage = "精气不足";
                return false;
            }
            if (anger + item.angerCost + item.angerCostPercent * maxAnger / 100 < 0) {
                lastMessage = "怒气不足";
                return false;
            }
        }
        return true;
    }

    public boolean normalAttack(Config ownTeam, Config enemyTeam, boolean auto) {
        if (isHero) {
            Screen.setHint("选择目标");
        }
        BattleUnit[] targets;
        if (auto) {
            targets = enemyTeam.findAllTargets(2, this, 1);
            Screen.waitFrames(8);
        } else {
            // AI attacks hit as many targets as the first Game.targetBonus entry matching the
            // hero's slot 5 item allows, otherwise 1.
            int targetCount = 1;// 普攻目标数，默认1
            if (this instanceof Hero) {
                short weaponId = ((Hero) this).getEquippedId(5);
                for (int i = 0; i < Game.targetBonus[0].length; i++) {
                    if (weaponId == Game.targetBonus[0][i]) {
                        targetCount = Game.targetBonus[1][i];// 装备对应的攻击目标数
                        break;
                    }
                }
            }
            targets = enemyTeam.findTargets(2, this, targetCount);
        }
        // null means target selection was cancelled; returning false sends runActions back to
        // selectAction. An empty array still uses the turn.
        if (targets == null) {
            Screen.waitFrames(1);
            return false;// 未选择目标，退回重新选择行动
        }
        if (targets.length > 0) {
            // 决斗中英雄和怪物的攻击提示不同
            if (Duel.active && this instanceof Hero) {
                Screen.setHint(Duel.heroName + "的" + name + "开始攻击");
            } else if (Duel.active && this instanceof Monster) {
                Screen.setHint(Duel.monsterName + "的" + name + "开始攻击");
            } else {
                Screen.setHint(name + "开始攻击");
            }
            boolean savedFlip = sprite.flipped;
            if (blindTurns > 0) {
                // Turns the sprite when the target is farther from center x 120 than the attacker.
                // For example, an attacker at 100 (distance 20) and a target at 40 (distance 80)
                // flip.
                int centerX = 120;// 目盲时可能攻击己方，按需转向
                if (Math.abs(this.posX - centerX) < Math.abs(targets[0].posX - centerX)) {
                    this.sprite.flipped = !this.sprite.flipped;
                }
            }
            idle = false;
            this.strike(targets[0]);
            // One power value is rolled for all targets. A crit adds hitBonus again.
            boolean isCrit = MathUtil.random(9999) < critRate;// 是否暴击
            int power = MathUtil.randomBetween(this.attackPower, this.hitBonus) + (isCrit ? this.hitBonus : 0);
            // Outside hard mode a duel crit is cancelled, and power is rerolled with attackPower
            // added instead of hitBonus.
            if (Duel.active && isCrit) {
                if (!Duel.hardMode) {
                    isCrit = false;
                    power = MathUtil.randomBetween(this.attackPower, this.hitBonus) + this.attackPower;
                }
            }
            setAnimation(isCrit ? 8 : 1);
            Screen.waitFrames(2);
            for (int i = 0; i < targets.length; i++) {
                targets[i].showsHurtEffect = false;
                attackTarget(targets[i], power, isCrit);
            }
            addAnger(isCrit ? 5 * 2 : 5);
            // 暴击屏幕闪烁效果
            if (isCrit && !targets[0].missFlags[0]) {
                Screen.startFlash(3, 0xFF0000);
            }
            runWaitFrames(targets, 10);
            Screen.setHint(null);
            // Each target answers through performAttack with the teams swapped and this unit as
            // the attacker.
            for (int i = 0; i < targets.length; i++) {
                targets[i].performAttack(enemyTeam, ownTeam, this);
            }
            sprite.flipped = savedFlip;
            idle = true;
            resetPosition();
            Screen.waitFrames(1);
        }
        // Snaps every target's sprites back to its home position after shakes and moves.
        for (int i = 0; i < targets.length; i++) {
            targets[i].setPosition(targets[i].posX, targets[i].posY);
        }
        return true;
    }

    /** 防御状态 */
    public boolean defend() {
        // With duration 1, tickBuffs removes this buff at this unit's next startTurn.
        addBuffEffect(80, 1, (short) 0);
        // Rebuilds stats at once so the buff counts for the rest of the round.
        refreshStats();
        setAnimation(10);
        showEffect(12);
        Screen.waitFrames(5);
        return true;
    }

    /**
     * 攻击目标
     */
    public void attackTarget(BattleUnit target, int power, boolean isCrit) {
        // The miss flag is preset. A landed hit always deals at least 1, and applyDamageAt clears
        // the flag for any nonzero value.
        target.missFlags[0] = true;// 先标记为闪避
        target.popupFrames = popupOffsets.length;// 触发飘字
        // Hit score is accuracy plus a third of the shield difference. For example, accuracy
        // 95 and shields 30 vs 0 give 105. The hit roll then compares 10500 minus the target's
        // agility with random(9999).
        this.hitScore = (short) (this.accuracy + (this.shield - target.shield) / 3);
        if ((Battle.battleFlags & 0x40) != 0 && this instanceof Monster) {
            this.hitScore = 999;// 此战斗标志下怪物必中
        }
        // Stunned targets are always hit. Otherwise the attack misses when hitScore * 100 -
        // agility falls below random(9999).
        if (target.stunTurns <= 0 && this.hitScore * 100 - target.agility < MathUtil.random(9999)) {
            target.setAnimation(5);
            Screen.setHint(target.name + "躲过攻击");
        } else {
            int damage = calcDamage(power, target);
            System.err.println(this.name + "攻击 " + target.name);
            // Damage of 0 or less is raised to 1, as in skillAttack.
            if (damage <= 0) {
                damage = 1;
            }
            pendingHits = 1;
            target.critHit = isCrit;
            target.changeHp(-damage);
            if (!isCrit) {
                target.addAnger(5);
            } else {
                target.addAnger(10);
            }
            // Anger scales with the share of maximum hp lost. For example, maxAnger 100, damage 50
            // and maxHp 200 give 100 * 50 / 200 = 25, then 25 * 10 / 100 = 2. maxHp is never below
            // 1 after refreshStats.
            target.addAnger(target.maxAnger * damage / target.maxHp * 10 / 100);
            target.applyStatusEffects(this, damage);
            target.setAnimation(2);
            if (this instanceof Hero && this.attackStyle == 2) {
                target.showEffect(14);
            } else {
                target.showEffect(10);
            }
        }
    }

    /**
     * 技能攻击
     */
    public void skillAttack(BattleUnit target, int damage, boolean isCrit, Item item) {
        // Hits are only recorded here as negative damageValues. applyPendingDamage later changes
        // hp, after the effect frames have played. hitScore is not recomputed here.
        for (int i = 0; i < target.missFlags.length; i++) {
            target.missFlags[i] = false;
        }
        target.showEffect(item.effectId);
        if ((Battle.battleFlags & 0x40) != 0 && this instanceof Monster) {
            this.hitScore = 999;// 此战斗标志下怪物必中
        }
        pendingHits = item.hitCount;// 技能段数
        for (int i = 0; i < pendingHits; i++) {
            // Each of the hitCount hits rolls on its own; sureHit 1 skips the miss roll. Every
            // landed hit may apply the skill's status again with that hit's damage.
            if (target.stunTurns <= 0 && this.hitScore * 100 - target.agility < MathUtil.random(9999) && item.sureHit != 1) {
                target.damageValues[i] = 0;
                target.missFlags[i] = true;
                target.setAnimation(5);
            } else {
                int dealt = calcDamage(damage, target);
                if (dealt <= 0) {
                    dealt = 1;
                }
                target.setAnimation(2);
                target.addAnger(target.maxAnger * Math.abs(dealt) / target.maxHp * 10 / 100);
                target.critHit = isCrit;
                target.damageValues[i] = -dealt;
                target.applySkillStatus(item, dealt);

                System.err.println(this.name + "攻击 " + target.name);
            }
        }
    }

    private int calcDamage(int damage, BattleUnit target) {
        // 决斗模式下的伤害上下限
        if (Duel.active && target instanceof Hero) {
            if (Duel.balanced) {
                if (damage < target.maxHp / 5) {
                    damage = target.maxHp / 5;
                }
            } else {
                if (damage > target.maxHp / 2) {
                    damage = target.maxHp / 2;
                }
            }
        } else {
            // In a hard-mode duel, damage to monsters is capped at a third of their maximum hp.
            if (Duel.active && target instanceof Monster && Duel.hardMode) {
                if (damage > target.maxHp / 3) {
                    damage = target.maxHp / 3;
                }
            }
        }
        // Reduction is (100 - damageReduction - dodge/dodgeDivisor) percent, so dodgeDivisor must
        // be nonzero. For example, 200 with damageReduction 10, dodge 50 and dodgeDivisor 5 gives
        // 200 * 80 / 100 = 160. The result can go negative, and callers raise it.
        int dealt = damage * (100 - target.damageReduction - target.dodge / target.dodgeDivisor) / 100;
        System.out.println("最终伤害= " + dealt);
        return dealt;
    }

    /**
     * 结算暂存的多段伤害
     */
    public void applyPendingDamage() {
        // Uses the static pendingHits, so it must run while that still holds the skill's hitCount
        // from skillAttack.
        for (int i = 0; i < pendingHits; i++) {
            applyDamageAt(damageValues[i], i);
        }
    }

    /**
     * A positive amount heals. The value always lands in popup slot 0.
     */
    public void changeHp(int amount) {
        pendingHits = 1;
        applyDamageAt(amount, 0);
    }

    public void applyDamageAt(int damage, int idx) {
        // Under battle flag 0x40, monsters' hp does not change, but the popup still shows the
        // value.
        if ((Battle.battleFlags & 0x40) == 0 || !(this instanceof Monster)) {
            hp += damage;
        }
        damageValues[idx] = damage;
        // On death both buff kinds are removed, and the isSelected false pass also clears stun,
        // poison and blind.
        if (hp <= 0) {
            hp = 0;
            removeBuffsByKind(true);
            removeBuffsByKind(false);
            alive = false;
        } else if (hp > maxHp) {
            damageValues[idx] -= hp - maxHp;
            hp = maxHp;
        }
        // A zero change leaves the miss flag as it was, so a preset miss still shows as a dodge.
        if (damageValues[idx] != 0) {
            missFlags[idx] = false;
        }
        popupFrames = popupOffsets.length;
    }

    /**
     * 增加精气，增加时记录飘字
     */
    public void addSpirit(int amount) {
        int oldSpirit = spirit;
        spirit += amount;
        spirit = MathUtil.clamp(spirit, 0, maxSpirit);
        // Only gains are shown, and only when pendingHits is below 2, so at most one spirit popup
        // lands in slot 1. For example, after changeHp sets pendingHits to 1, adding 20 spirit at
        // 90 of 100 records 10 in slot 1 and raises pendingHits to 2.
        if (amount > 0) {
            if (oldSpirit < maxSpirit) {
                if (pendingHits < 2) {
                    damageValues[pendingHits] = spirit - oldSpirit;
                    pendingHits++;
                }
            }
        }
    }

    /**
     * 增加怒气
     */
    public void addAnger(int amount) {
        // Anger never shows a popup.
        anger += amount;
        anger = MathUtil.clamp(anger, 0, maxAnger);
    }

    // ===== 攻击与反击 =====
    public abstract void performAttack(Config ownTeam, Config enemyTeam, BattleUnit attacker);

    /**
     * 受到攻击者施加的状态效果（定身、中毒、目盲）
     */
    public void applyStatusEffects(BattleUnit attacker, int damage) {
        // Stun, poison and blind are rolled independently. For example, stunChance 30 against
        // stunResist 10 stuns when random(99) is below 20. A new stun replaces the remaining
        // turns.
        if (MathUtil.random(99) < attacker.stunChance - this.stunResist) {
            this.stunTurns = attacker.stunDuration;
            Screen.setHint(name + "定身" + this.stunTurns + "回合");
            this.stunEffect.setAction(2, true, false, false);
            Screen.waitFrames(5);
        }
        if (MathUtil.random(99) < attacker.poisonChance - this.poisonResist) {
            // Remaining poison is merged, not replaced. The old total (turns × per-turn) plus 20%
            // of this hit times the new turn count is spread over the new turns. For example, 2×10
            // left, a hit of 100 and poisonDuration 4 give (80 + 20) / 4 = 25 per turn.
            // poisonDuration is the divisor whenever this roll succeeds.
            int oldPoisonAmount = this.poisonTurns * this.poisonDamage;
            this.poisonTurns = attacker.poisonDuration;
            this.poisonDamage = (damage * attacker.poisonDuration * 20 / 100 + oldPoisonAmount) / attacker.poisonDuration;
            Screen.setHint(name + "中毒" + this.poisonTurns + "回合");
            this.poisonEffect.setAction(3, true, false, true);
            Screen.waitFrames(5);
        }
        if (MathUtil.random(99) < attacker.blindChance - this.blindResist) {
            this.blindTurns = attacker.blindDuration;
            Screen.setHint(name + "目盲" + this.blindTurns + "回合");
            this.blindEffect.setAction(1, true, false, true);
            Screen.waitFrames(5);
        }
    }

    /**
     * 施加技能状态效果（定身、中毒、目盲、属性加成、驱散）
     */
    public void applySkillStatus(Item item, int damage) {
        // Status types 1 to 3 are exclusive and each resisted by a different stat: stunResist,
        // poisonResist or blindResist. A roll of random(statusChance) must exceed the resist unless
        // sureHit is 1. Type 4 adds buffs for statusTurns turns, and type 5 removes isSelected
        // buffs.
        if (item.statusType < 4 && item.statusTurns <= 0) {
            // Statuses 1 to 3 with no duration are skipped entirely; types 4 and 5 still run.
            return;
        }
        if (item.statusType == 1 && (item.sureHit == 1 || MathUtil.random(item.statusChance) > this.stunResist)) {
            this.stunTurns = item.statusTurns;
            Screen.setHint(this.name + "定身" + this.stunTurns + "回合");
            this.stunEffect.setAction(2, true, false, false);
        } else if (item.statusType == 2 && (item.sureHit == 1 || MathUtil.random(item.statusChance) > this.poisonResist)) {
            int oldPoisonAmount = this.poisonTurns * this.poisonDamage;
            this.poisonTurns = item.statusTurns;
            // Merges with the remaining poison the same way applyStatusEffects does, with
            // statusTurns as both the duration and the divisor.
            this.poisonDamage = (damage * item.statusTurns * 20 / 100 + oldPoisonAmount) / item.statusTurns;
            this.poisonEffect.setAction(3, true, false, true);
            Screen.setHint(this.name + "中毒" + this.poisonTurns + "回合");
        } else if (item.statusType == 3 && (item.sureHit == 1 || MathUtil.random(item.statusChance) > this.blindResist)) {
            this.blindTurns = item.statusTurns;
            this.blindEffect.setAction(1, true, false, true);
            Screen.setHint(this.name + "目盲" + this.blindTurns + "回合");
        }
        if (item.statusType == 4) {
            for (int i = 0; i < item.buffIds.length; i++) {
                addBuffEffect(item.buffIds[i], item.statusTurns, item.level);
            }
            refreshStats();
        }
        if (item.statusType == 5) {
            removeBuffsByKind(true);
            refreshStats();
        }
    }

    public BattleUnit[] selectTargets(Config ownTeam, Config enemyTeam, boolean auto, Item item) {
        Config team = null;
        int count = 1;
        // Types 0 to 2 pick from the caster's own team (one unit, targetCount units, or all).
        // Types 3 to 6 pick from enemyTeam in the same way, with 5 and 6 both taking every unit.
        switch (item.targetType) {
            case 0:
                team = ownTeam;
                count = 1;
                break;
            case 1:
                team = ownTeam;
                count = item.targetCount;
                break;
            case 2:
                team = ownTeam;
                count = ownTeam.units.length;
                break;
            case 3:
                team = enemyTeam;
                count = 1;
                break;
            case 4:
                team = enemyTeam;
                count = item.targetCount;
                break;
            case 5:
            case 6:
                team = enemyTeam;
                count = enemyTeam.units.length;
                break;
            default:
                break;
        }
        int flags = 0;
        // Without flag 2 dead units can be chosen, which lets reviving items reach them.
        if (!item.revives) {
            flags |= 2;// 只选存活目标
        }
        if (auto) {
            return team.findAllTargets(flags, null, count);
        }
        return team.findTargets(flags, null, count);
    }

    public boolean useSkill(Config ownTeam, Config enemyTeam, boolean auto) {
        Screen.setHint("选择技能");
        Item skill = selectSkill(auto);
        // When no skill or target is chosen, nothing has been paid yet, so returning false lets
        // runActions ask again.
        if (skill == null) {
            Screen.waitFrames(1);
            return false;
        }
        BattleUnit[] targets = selectTargets(ownTeam, enemyTeam, auto, skill);
        if (targets == null) {
            Screen.waitFrames(1);
            return false;
        }
        if (targets.length <= 0) {
            Screen.waitFrames(1);
            return false;
        }
        idle = false;
        // 支付技能消耗，合击技由参与的英雄各自支付
        if (!skill.isCombo) {
            if (skill.hpCostPercent != 0 || skill.hpCost != 0) {
                changeHp(skill.hpCostPercent * hp / 100 + skill.hpCost);
            }
            addSpirit(skill.spiritCostPercent * spirit / 100 + skill.spiritCost);
            addAnger(skill.angerCostPercent * anger / 100 + skill.angerCost);
        } else {
            for (int i = 0; i < skill.comboMembers.length; i++) {
                if (skill.hpCostPercent != 0 || skill.hpCost != 0) {
                    Game.heroes[skill.comboMembers[i]].changeHp(
                            skill.hpCostPercent * Game.heroes[skill.comboMembers[i]].hp / 100 + skill.hpCost);
                }
                Game.heroes[skill.comboMembers[i]].addSpirit(
                        skill.spiritCostPercent * Game.heroes[skill.comboMembers[i]].spirit / 100 + skill.spiritCost);
                Game.heroes[skill.comboMembers[i]].addAnger(
                        skill.angerCostPercent * Game.heroes[skill.comboMembers[i]].anger / 100 + skill.angerCost);
            }
        }
        Screen.setHint("使用技能" + skill.name);
        for (int i = 0; i < targets.length; i++) {
            targets[i].showsHurtEffect = false;
        }
        // Ranged skills play the cast effect; melee skills move to the first target. Combo skills
        // leave animation to playCombo.
        if (!skill.isCombo) {
            if (!skill.isMelee) {
                setAnimation(9);
                showCastEffect(skill.castEffectId);
            } else {
                strike(targets[0]);
                setAnimation(8);
            }
        }
        if (!skill.isCombo) {
            Screen.waitFrames(Math.max(sprite.frameCount() / 2, endFrame / 2));
        }
        // focusMode 2 sets the stage before damage is rolled. focusMode 1 does it after the first
        // effect wait.
        if (skill.focusMode == 2) {
            arrangeStage(skill, ownTeam, enemyTeam, targets[0]);
        }
        if (skill.effectKind == 0) {
            boolean isCrit;
            int power;
            if (!skill.isCombo) {
                isCrit = MathUtil.random(9999) < critRate;
                // For example, a roll of 100 with damagePercent 50 and damageBonus 20 gives 100 *
                // 150 / 100 + 20 = 170.
                power = (MathUtil.randomBetween(attackPower, hitBonus) + (isCrit ? hitBonus : 0))
                        * (100 + skill.damagePercent) / 100 + skill.damageBonus;
                // The 10 or 15 anger choice reads this unit's own critHit field.
                if (skill.angerCost >= 0 || skill.angerCostPercent >= 0) {
                    if (!critHit) {
                        addAnger(10);
                    } else {
                        addAnger(15);
                    }
                }
            } else {
                // 合击：暴击率取平均，攻击力累加
                int critSum = 0;
                int attackSum = 0;
                int bonusSum = 0;
                for (int i = 0; i < skill.comboMembers.length; i++) {
                    critSum += Game.heroes[skill.comboMembers[i]].critRate;
                    attackSum += Game.heroes[skill.comboMembers[i]].attackPower;
                    bonusSum += Game.heroes[skill.comboMembers[i]].hitBonus;
                }
                // For example, members with crit 1000 and 2000 roll against 1500. comboRate comes
                // from the first member whose slot 5 item is listed in Game.comboBonus.
                int avgCrit = critSum / skill.comboMembers.length;
                isCrit = MathUtil.random(9999) < avgCrit;
                int basePower = MathUtil.randomBetween(attackSum, bonusSum) + (isCrit ? bonusSum : 0);
                int comboRate = 0;
                if (this instanceof Hero) {
                    for (int i = 0; i < skill.comboMembers.length; i++) {
                        short weaponId = Game.heroes[skill.comboMembers[i]].getEquippedId(5);
                        for (int j = 0; j < Game.comboBonus[0].length; j++) {
                            if (weaponId == Game.comboBonus[0][j]) {
                                comboRate = Game.comboBonus[1][j];
                                break;
                            }
                        }
                        if (comboRate != 0) {
                            break;
                        }
                    }
                }
                System.out.println("合击attckRate= " + comboRate);
                // For example, basePower 300, comboRate 20 and damagePercent 50 give 300 * 120 /
                // 100 = 360, then 360 * 150 / 100 = 540.
                power = basePower * (100 + comboRate) / 100 * (100 + skill.damagePercent) / 100 + skill.damageBonus;
                for (int i = 0; i < skill.comboMembers.length; i++) {
                    if (skill.angerCost >= 0 || skill.angerCostPercent >= 0) {
                        if (!critHit) {
                            Game.heroes[skill.comboMembers[i]].addAnger(10);
                        } else {
                            Game.heroes[skill.comboMembers[i]].addAnger(15);
                        }
                    }
                }
            }
            if (skill.isCombo) {
                playCombo(power, isCrit, skill, targets, ownTeam, enemyTeam);
            }
            for (int i = 0; i < targets.length; i++) {
                skillAttack(targets[i], power, isCrit, skill);
                // critHit is set only on a landed hit, so a target missed by every hit keeps its
                // earlier value.
                if (!targets[i].critHit) {
                    targets[i].addAnger(5);
                } else {
                    targets[i].addAnger(10);
                }
            }
        } else if (skill.effectKind == 1) {
            Screen.waitFrames(Math.max(sprite.frameCount() / 2, endFrame / 2));
            for (int i = 0; i < targets.length; i++) {
                targets[i].applySupport(skill);
                targets[i].showEffect(skill.effectId);
            }
        }
        // Read before the first wait so the second wait covers the rest of the first target's
        // effect. For example, 20 frames with effectFrames 8 wait 8 frames, then 12.
        int targetFrames = targets[0].attackEffect.frameCount();
        runWaitFrames(targets, skill.effectFrames);
        if (skill.focusMode == 1) {
            arrangeStage(skill, ownTeam, enemyTeam, targets[0]);
        }
        if (skill.shakeMode == 1) {
            Screen.shake(true, false);
        } else if (skill.shakeMode == 2) {
            Screen.shake(false, true);
        } else if (skill.shakeMode == 3) {
            Screen.shake(true, true);
        }
        if (skill.flashMode == 1) {
            Screen.startFlash(1, 0xFF0000);
        } else if (skill.flashMode == 2) {
            Screen.startFlash(1, 0xFF0000);
        }
        // Damage lands here, after the shake and flash start, and each target then answers through
        // performAttack.
        if (skill.effectKind == 0) {
            for (int i = 0; i < targets.length; i++) {
                targets[i].applyPendingDamage();
                targets[i].performAttack(enemyTeam, ownTeam, this);
            }
        }
        runWaitFrames(targets, targetFrames - skill.effectFrames);
        Screen.setDimmed(false);
        int stealRate = 0;
        if (this instanceof Hero) {
            short weaponId = ((Hero) this).getEquippedId(5);
            for (int i = 0; i < Game.stealBonus[0].length; i++) {
                if (weaponId == Game.stealBonus[0][i]) {
                    stealRate = Game.stealBonus[1][i];
                    break;
                }
            }
        }
        // A hero stealing from a monster steals when the skill always steals or a roll falls under
        // its slot 5 item's stealRate. The type check reads only the first target.
        if ((skill.steals || MathUtil.random(100) < stealRate) && targets[0] instanceof Monster && this instanceof Hero) {
            for (int i = 0; i < targets.length; i++) {
                // Anger is refunded, and the failure is shown, only for a single-target stealing
                // skill. The refund is recomputed from anger after payment.
                if (!targets[i].stealItem() && targets.length == 1 && skill.steals) {
                    if (skill.steals) {
                        // 偷窃失败时返还怒气消耗
                        addAnger(Math.abs(skill.angerCostPercent * anger / 100 + skill.angerCost));
                    }
                    Screen.addMessage(targets[i].lastMessage);
                }
            }
        }
        Screen.waitFrames(2);
        // Gives a finished battle extra frames before the units are synced.
        if (Battle.result != 0) {
            runWaitFrames(targets, 10);
        }
        idle = true;
        Battle.instance.syncUnits();
        return true;
    }

    /**
     * 播放合击动画
     */
    public static void playCombo(int power, boolean isCrit, Item item, BattleUnit[] targets, Config ownTeam,
            Config enemyTeam) {
        // Two combos are picked by name, and every other combo uses row 2. actionTable rows are
        // indexed by hero id, so comboMembers must hold ids 0 to 2.
        int comboIndex;
        if (item.name.equals("游鱼戏凤")) {
            comboIndex = 0;
        } else if (item.name.equals("阎罗苏生")) {
            comboIndex = 1;
        } else {
            comboIndex = 2;
        }
        Screen.comboBanner.show(comboIndex + 1, isCrit);
        Screen.blockInput = true;
        Screen.waitFrames(15);
        Screen.blockInput = false;
        // Moving members gather around enemy slot 2, shifted by each row's X and Y offsets.
        int baseX = Battle.enemyPositions[2][0] + 60;
        int baseY = Battle.enemyPositions[2][1] + 1;
        int targetEffect = -1;
        for (int i = 0; i < item.comboMembers.length; i++) {
            BattleUnit unit = Game.heroes[item.comboMembers[i]];
            int[] row = actionTable[comboIndex][item.comboMembers[i]];
            boolean moves = row[2] == 1;
            unit.frameAction = row[1];
            if (row[3] >= 0) {
                targetEffect = row[3];
            }
            if (moves) {
                // A moving member starts on row[0], moves two frames later and acts two frames
                // after that. For example, row {1, 8, 1, -1, 0, -1} starts at 1, moves at 3 to
                // (baseX, baseY - 1) and plays action 8 at 5.
                unit.startFrame = row[0];
                unit.midFrame = unit.startFrame + 2;
                unit.endFrame = unit.midFrame + 2;
                unit.targetX = baseX + row[4];
                unit.targetY = baseY + row[5];
            } else {
                unit.startFrame = -1;
                unit.midFrame = -1;
                unit.endFrame = row[0];
                unit.targetX = unit.posX;
                unit.targetY = unit.posY;
            }
        }
        boolean finished = false;
        int frame = 0;
        int lastFrame = Integer.MAX_VALUE;
        while (!finished) {
            for (int i = 0; i < item.comboMembers.length; i++) {
                Hero hero = Game.heroes[item.comboMembers[i]];
                if (frame == hero.startFrame) {
                    hero.setAnimation(3);
                }
                if (frame == hero.midFrame) {
                    hero.setPosition(hero.targetX, hero.targetY);
                    hero.setAnimation(3);
                }
                // The loop ends only through lastFrame, set 3 frames after a member with
                // attackStyle 0 reaches its endFrame; the last such member decides.
                if (frame == hero.endFrame) {
                    hero.setAnimation(hero.frameAction);
                    if (hero.attackStyle == 0) {
                        lastFrame = frame + 3;
                    }
                }
            }
            Screen.drawScene(Game.graphics);
            Game.nextFrame();
            if (++frame > lastFrame) {
                finished = true;
            }
            // The target effect, taken from the last row with row[3] of 0 or more, is triggered
            // again every frame.
            for (int i = 0; i < targets.length; i++) {
                if (targetEffect >= 0) {
                    targets[i].showCastEffect(targetEffect);
                }
            }
        }
    }

    public boolean useItem(Config ownTeam, Config enemyTeam, boolean auto) {
        Screen.setHint("选择物品");
        Item item = selectItem(ownTeam, auto);
        if (item == null) {
            Screen.waitFrames(1);
            return false;
        }
        Screen.setHint("使用物品" + item.name);
        // Escape is refused under battle flag 4. Otherwise applyItem sets escaped, and takeTurn
        // ends the turn on it.
        if (item.isEscape) {
            if ((Battle.battleFlags & 4) != 0) {
                Screen.showNotice(Game.graphics, "不允许逃跑", -1, 3);
                Screen.waitFrames(1);
                return false;
            }
            applyItem(ownTeam, item);
            Game.party.consumeItem(item.code, 1);
            setAnimation(10);
            showEffect(12);
            Screen.waitFrames(attackEffect.frameCount());
            setAnimation(0);
            Screen.waitFrames(2);
            return true;
        }
        // Items whose name has this prefix open the power panel instead of choosing targets.
        // Battle flag 0x40 blocks them.
        if (item.name.startsWith("印度")) {
            if ((0x40 & Battle.battleFlags) != 0) {
                Screen.showNotice(Game.graphics, "本次战斗不可使用", 10, 0);
                Screen.waitFrames(1);
                return false;
            }
            Screen.showNotice(Game.graphics, "使用" + item.name, 10, 0);
            Battle.instance.powerPanel.open(this);
            Game.party.consumeItem(item.code, 1);
            setAnimation(10);
            showEffect(12);
            Screen.waitFrames(attackEffect.frameCount());
            setAnimation(0);
            Screen.waitFrames(5);
            return true;
        }
        BattleUnit[] targets = selectTargets(ownTeam, enemyTeam, auto, item);
        if (targets == null) {
            Screen.waitFrames(1);
            return false;
        }
        if (targets.length == 0) {
            Screen.waitFrames(1);
            return false;
        }
        // One item is consumed per use, however many targets it reaches.
        Game.party.consumeItem(item.code, 1);
        setAnimation(10);
        for (int i = 0; i < targets.length; i++) {
            targets[i].applyItem(ownTeam, item);
            if (item.effectKind == 0) {
                targets[i].popupFrames = popupOffsets.length;
            } else {
                pendingHits = 0;
                targets[i].popupFrames = 0;
            }
            targets[i].showEffect(12);
        }
        runWaitFrames(targets, 30);
        // An item whose endsTurn is false sends runActions back to selectAction after use.
        return item.endsTurn;
    }

    public boolean useSpecial() {
        // Blocked while Game.权杖[0] is below 11, in duels and under battle flag 0x40. Otherwise it
        // costs spendPower(5) and opens the power panel.
        if (Game.权杖[0] < 11) {
            Screen.addMessage("该功能目前不能使用");
            return false;
        }
        if (Duel.active) {
            Screen.showNotice(Game.graphics, "决斗无法使用本功能", 20, 3);
            Screen.waitFrames(1);
            return false;
        }
        if ((Battle.battleFlags & 0x40) == 0) {
            if (Game.spendPower(5)) {
                Battle.instance.menuIndex = 0;
                Battle.instance.powerPanel.open(this);
                return true;
            }
        } else {
            Screen.showNotice(Game.graphics, "上古神力使用无效", -1, 3);
        }
        Screen.waitFrames(1);
        return false;
    }

    /**
     * The cast limits this to heroes. Returning false makes runActions ask for another action
     * afterwards.
     */
    public boolean openShop(Config ownTeam) {
        Screen.openShop((Hero) this, ItemFactory.create(1, Game.shopTable[0][1]));
        return false;
    }

    public void paint(Graphics graphics) {
        if (sprite.visible && sprite.enabled) {
            sprite.drawOffset(graphics, 0, 0);
            if (this instanceof Monster) {
                int barWidth = 20;// 怪物血条
                graphics.setColor(0x333333);
                graphics.drawRect(sprite.x - barWidth / 2 - 1, sprite.y + sprite.getTop() - 5, barWidth + 1, 3);
                graphics.setColor(0xFF0000);
                // The bar is 20 pixels wide at full hp. For example, hp 150 of 300 fills 10
                // pixels.
                graphics.fillRect(sprite.x - barWidth / 2, sprite.y + sprite.getTop() - 4, hp * barWidth / maxHp, 2);
            }
        } else {
            hurtEffect.visible = false;
            hurtEffect.enabled = false;
        }
        // Status icons only show while the unit is alive and not attacking or casting.
        if (alive && idle) {
            if (poisonTurns > 0) {
                poisonEffect.draw(graphics);
            }
            if (blindTurns > 0) {
                blindEffect.draw(graphics);
            }
            if (stunTurns > 0) {
                stunEffect.draw(graphics);
            }
        }
        if (gainEffect.visible) {
            gainEffect.draw(graphics);
        }
        if (hitEffect.visible) {
            hitEffect.drawOffset(graphics, 0, 0);
            hitEffect.nextFrame();
        }
        if (attackEffect.visible) {
            attackEffect.drawOffset(graphics, 0, 0);
            attackEffect.nextFrame();
        }
        if (showsHurtEffect) {
            hurtEffect.visible = true;
            hurtEffect.enabled = true;
            hurtEffect.active = true;
            hurtEffect.drawOffset(graphics, 0, 0);
            hurtEffect.nextFrame();
        }
        if (popupFrames > 0) {
            // pendingHits is static, so each unit draws that many of its own slots. Odd slots sit
            // 40 pixels to the right.
            for (int i = 0; i < pendingHits; i++) {
                if (missFlags[i]) {
                    Screen.drawPopup(graphics, "闪避", posX + (i % 2 == 1 ? 40 : 0),
                            posY - Math.abs(sprite.getTop()) - 20 - popupOffsets[popupOffsets.length - popupFrames],
                            !critHit);
                } else if (damageValues[i] != 0) {
                    Screen.drawPopup(graphics,
                            (damageValues[i] > 0 ? '+' : '-') + String.valueOf(Math.abs(damageValues[i])),
                            posX + (i % 2 == 1 ? 40 : 0),
                            posY - Math.abs(sprite.getTop()) - 20 - popupOffsets[popupOffsets.length - popupFrames],
                            !critHit);
                }
            }
            popupFrames--;
        }
        // Stunned units keep their current sprite frame.
        if (stunTurns <= 0) {
            sprite.nextFrame();
        }
    }

    public abstract void setAnimation(int animation);

    public void showEffect(int effect) {
        // A negative id means no effect.
        if (effect < 0) {
            return;
        }
        attackEffect.playAt(effect, true, true, false, false, sprite.x, sprite.y);
    }

    public void showCastEffect(int effect) {
        if (effect < 0) {
            return;
        }
        hitEffect.playAt(effect, true, true, false, false, sprite.x, sprite.y);
    }

    /**
     * Dims the background and hides the teams the item asks to hide, keeping the caster and the
     * target shown. Centering moves both actors.
     */
    public void arrangeStage(Item item, Config ownTeam, Config enemyTeam, BattleUnit target) {
        Screen.setDimmed(item.dimsBackground);
        if (item.hideOwnTeam) {
            for (int i = 0; i < ownTeam.units.length; i++) {
                ownTeam.units[i].sprite.setShown(false);
            }
            sprite.setShown(true);
        }
        if (item.hideEnemyTeam) {
            for (int i = 0; i < enemyTeam.units.length; i++) {
                enemyTeam.units[i].sprite.setShown(false);
            }
            if (item.centerActors) {
                target.moveToCenter();
            }
            target.sprite.setShown(true);
        }
        if (item.centerActors) {
            moveToCenter();
        }
    }

    public abstract void strike(BattleUnit target);

    public void resetPosition() {
        setPosition(posX, posY);
    }

    /**
     * Units left of x 120 go to (60, 192) and the others to (180, 192). Only the sprite and
     * attackEffect move, and resetPosition puts them back.
     */
    private void moveToCenter() {
        if (posX < 120) {
            sprite.x = 60;
            sprite.y = 192;
            attackEffect.x = sprite.x;
            attackEffect.y = sprite.y;
        } else {
            sprite.x = 180;
            sprite.y = 192;
            attackEffect.x = sprite.x;
            attackEffect.y = sprite.y;
        }
    }

    /**
     * Moves every attached sprite. The gain, poison and blind effects sit at the sprite's top.
     * posX and posY are not changed.
     */
    public void setPosition(int x, int y) {
        sprite.x = x;
        sprite.y = y;
        attackEffect.x = x;
        attackEffect.y = y;
        hitEffect.x = x;
        hitEffect.y = y;
        gainEffect.x = x;
        gainEffect.y = y + sprite.getTop();
        stunEffect.x = x;
        stunEffect.y = y;
        poisonEffect.x = x;
        poisonEffect.y = y + sprite.getTop();
        blindEffect.x = x;
        blindEffect.y = y + sprite.getTop();
    }

    /**
     * Waits at most maxFrames + 1 frames. It stops early when the actor's animation finishes or
     * its shake reaches 0, but any target with a visible, unfinished gainEffect keeps the wait
     * going.
     * It then waits out targets[0]'s popup frames, so targets must not be empty.
     */
    private void runWaitFrames(BattleUnit[] targets, int maxFrames) {
        int frame = 0;
        boolean finished = false;
        // For example, maxFrames 10 allows up to 11 passes.
        while (!finished && frame++ <= maxFrames) {
            Screen.waitFrames(1);
            if (sprite.finished || shakeFrames == 0) {
                setAnimation(0);
                finished = true;
            }
            // The actor shakes while shakeFrames is 0 or more, so it counts down to -1. Targets
            // only shake while the value is above 0.
            if (shakeFrames >= 0) {
                setPosition(sprite.x + shakeOffsets[shakeOffsets.length - shakeFrames - 1] * (sprite.flipped ? -1 : 1),
                        sprite.y);
                shakeFrames--;
            }
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].sprite.finished || targets[i].shakeFrames == 0) {
                    targets[i].setAnimation(0);
                }
                if (targets[i].shakeFrames > 0) {
                    targets[i].setPosition(targets[i].sprite.x
                            + targets[i].shakeOffsets[targets[i].shakeOffsets.length - targets[i].shakeFrames - 1]
                            * (targets[i].sprite.flipped ? -1 : 1),
                            targets[i].sprite.y);
                    targets[i].shakeFrames--;
                }
                // A target still playing a gain effect keeps the wait going, even after the actor
                // finished.
                if (targets[i].gainEffect.visible && !targets[i].gainEffect.finished) {
                    finished = false;
                }
            }
        }
        Screen.waitFrames(targets[0].popupFrames);
    }

    /**
     * The revive branch ends at the break. Other restore items fall through to the cures. An
     * escape item sets ownTeam.escaped, which takeTurn reads to end the turn at once.
     */
    public boolean applyItem(Config ownTeam, Item item) {
        boolean applied = false;
        // Clears the popup state so the heal shows as a fresh popup in slot 0.
        missFlags[0] = false;
        missFlags[1] = false;
        missFlags[2] = false;
        pendingHits = 1;
        critHit = false;
        switch (item.effectKind) {
            case 0:
                // Dead units are only healed by reviving items; without revives they still fall
                // through to the cures. For example, maxHp 400, healPercent 25 and healAmount 50
                // heal 150.
                if (item.revives || this.alive) {
                    changeHp(maxHp * item.healPercent / 100 + item.healAmount);
                    if (maxHp * item.healPercent / 100 + item.healAmount == 0) {
                        pendingHits = 1;
                    }
                    addSpirit(maxSpirit * item.spiritPercent / 100 + item.spiritAmount);
                    addAnger(maxAnger * item.angerPercent / 100 + item.angerAmount);
                }
                if (item.revives) {
                    boolean wasAlive = this.alive;
                    this.alive = true;
                    // Only an actual revival rebuilds the turn order.
                    if (!wasAlive) {
                        Battle.instance.updateTurnOrder();
                        Screen.turnOrderDirty = true;
                    }
                    lastSkillIndex = -1;
                    blindTurns = 0;
                    stunTurns = 0;
                    poisonTurns = 0;
                    applied = true;
                    break;
                }
                // 非复活物品继续解除状态
            case 2:
                if (item.curesStun) {
                    stunTurns = 0;
                }
                if (item.curesPoison) {
                    poisonTurns = 0;
                }
                if (item.curesBlind) {
                    blindTurns = 0;
                }
                if (item.isEscape) {
                    ownTeam.escaped = true;
                }
                applied = true;
                break;
            default:
                break;
        }
        return applied;
    }

    /**
     * Restores hp and spirit first; a zero restore still resets the popup but shows nothing.
     */
    public void applySupport(Item item) {
        for (int i = 0; i < missFlags.length; i++) {
            missFlags[i] = false;
        }
        changeHp(maxHp * item.restoreHpPercent / 100 + item.restoreHp);
        addSpirit(maxSpirit * item.restoreSpiritPercent / 100 + item.restoreSpirit);
        if (item.revives) {
            // A dead unit is revived with all buffs and statuses cleared. A live unit keeps them.
            if (!alive) {
                removeBuffsByKind(true);
                removeBuffsByKind(false);
                refreshStats();
                lastSkillIndex = -1;
                blindTurns = 0;
                stunTurns = 0;
                poisonTurns = 0;
            }
            alive = true;
        }
        if (item.buffMode == 1) {
            lastSkillIndex = item.buffTurns;
            for (int i = 0; i < item.buffIds.length; i++) {
                addBuffEffect(item.buffIds[i], lastSkillIndex, item.level);
            }
            refreshStats();
        }
        // Mode 2 removes the isSelected false buffs, which also clears stun, poison and blind.
        if (item.buffMode == 2) {
            removeBuffsByKind(false);
            refreshStats();
        }
    }

    /**
     * A fresh buff replaces any buff with the same code and restarts its turns; otherwise it is
     * appended. A zero duration is ignored, and the gain effect still plays when the pool is full.
     * A negative count never ticks down and survives removeBuffsByKind.
     */
    public void addBuffEffect(int buffId, int turns, short level) {
        if (turns == 0) {
            return;
        }
        Item buff = ItemFactory.create(2, buffId);// 创建buff
        buff.level = level;
        showGain(buff.effectId);
        for (int i = 0; i < buffCount; i++) {
            if (buff.code == buffs[i].code) {// 同类BUFF直接覆盖
                buffs[i] = buff;
                buffs[i].count = turns;
                return;
            }
        }
        if (buffCount < buffs.length) {
            buffs[buffCount] = buff;
            buffs[buffCount].count = turns;
            buffCount++;
        }
    }

    public void showGain(int effect) {
        if (effect < 0) {
            return;
        }
        gainEffect.setAction(effect, true, true, false);
    }

    /**
     * 清除所有Buff
     */
    public void clearBuffs() {
        // Removes every buff, including ones with a negative count, then rebuilds stats.
        for (int i = 0; i < buffCount; i++) {
            buffs[i] = null;
        }
        buffCount = 0;
        refreshStats();
    }

    /**
     * 移除指定Buff
     */
    public void removeBuff(int index) {
        // index must be below buffCount. Callers walk backwards, so the shift never skips an
        // entry.
        buffCount--;
        for (int j = index; j < buffCount; j++) {
            buffs[j] = buffs[j + 1];
        }
        buffs[buffCount] = null;
    }

    /**
     * Buff回合递减，清理过期Buff
     */
    public void tickBuffs() {
        // Only positive counts are decremented, and a buff is removed when its count reaches 0.
        // For example, a 1-turn buff goes at the next tick, while negative counts stay.
        for (int i = buffCount - 1; i >= 0; i--) {
            if (buffs[i].count > 0) {
                buffs[i].count--;// 回合递减
            }
            if (buffs[i].count == 0) {
                removeBuff(i);
            }
        }
    }

    /**
     * 刷新所有Buff效果，重新计算属性
     */
    public void refreshStats() {
        System.out.println(this.name + " 刷新前血量 " + this.hp);
        int oldMaxHp = this.maxHp;
        int oldHp = this.hp;
        recalcStats();
        // moveSpeed is only written by clampValues, so this still holds the previous combat value;
        // it is compared against the rebuilt turnWeight.
        short oldMoveSpeed = this.moveSpeed;
        for (int i = 0; i < buffCount; i++) {
            applyBuff(buffs[i]);
        }
        if (oldMoveSpeed != this.turnWeight) {
            System.out.println("旧速度= " + oldMoveSpeed);
            System.out.println("新速度= " + this.turnWeight);
            Screen.turnOrderDirty = true;
            Battle.instance.updateTurnOrder();
        }
        // maxHp is floored at 1 so later divisions by it stay valid.
        if (this.maxHp <= 1) {
            this.maxHp = 1;
        }
        // For example, hp 80 of 100 raised to a maximum of 150 becomes 120.
        if (this.maxHp > oldMaxHp && oldMaxHp > 0) {
            this.hp = oldHp * this.maxHp / oldMaxHp;// 最大生命提升时生命同比提升
        }
        // A buff change can lower hp but never kills: a living unit keeps at least 1.
        if (this.hp <= 0 && oldHp > 0) {
            this.hp = 1;
        }
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp;
        }
        if (maxSpirit <= 1) {
            maxSpirit = 1;
        }
        if (spirit > maxSpirit) {
            spirit = maxSpirit;
        }

        clampValues();
        System.out.println(this.name + " 刷新后血量 " + this.hp);
    }

    /**
     * 移除指定种类的Buff，false时同时解除定身、中毒、目盲
     */
    public void removeBuffsByKind(boolean isSelected) {
        for (int i = buffCount - 1; i >= 0; i--) {
            // Only positive counts are removed, so buffs with a negative count stay.
            if (buffs[i].count > 0 && isSelected == buffs[i].isSelected) {
                removeBuff(i);
            }
        }
        if (!isSelected) {
            this.poisonTurns = 0;
            this.blindTurns = 0;
            this.stunTurns = 0;
        }
    }

    /**
     * 同步基础属性值到计算值
     */
    public void recalcStats() {
        // Resets the intermediate layer from the base values. Current hp, spirit and anger and the
        // combat layer are left unchanged.
        this.maxHp = this.baseMaxHp;
        this.maxSpirit = this.baseMaxSpirit;
        this.maxAnger = this.baseMaxAnger;
        this.attack = this.baseAttack;
        this.defense = this.baseDefense;
        this.speed = this.baseSpeed;
        this.turnWeight = this.baseMoveSpeed;
        this.evade = this.baseAgility;
        this.luck = this.baseLuck;
        this.accuracy = this.baseAccuracy;
        this.cachedDamageReduction = this.baseDamageReduction;
        this.dodgeBonus = this.baseDodgeBonus;
        this.cachedStunChance = this.baseStunChance;
        this.cachedStunDuration = this.baseStunDuration;
        this.cachedStunResist = this.baseStunResist;
        this.cachedPoisonChance = this.basePoisonChance;
        this.cachedPoisonDuration = this.basePoisonDuration;
        this.cachedPoisonResist = this.basePoisonResist;
        this.cachedBlindChance = this.baseBlindChance;
        this.cachedBlindDuration = this.baseBlindDuration;
        this.cachedBlindResist = this.baseBlindResist;
    }

    /**
     * 将当前值限制在有效范围内并同步到显示值
     */
    public void clampValues() {
        // The combat fields are copied from intermediate values with different names: attack goes
        // to attackPower, defense to hitBonus, speed to dodge, evade to agility, luck to critRate
        // and accuracy to hitScore.
        this.hp = MathUtil.clamp(this.hp, 0, this.maxHp);
        this.spirit = MathUtil.clamp(this.spirit, 0, this.maxSpirit);
        this.anger = MathUtil.clamp(this.anger, 0, this.maxAnger);
        this.attackPower = this.attack;
        this.hitBonus = this.defense;
        this.dodge = this.speed;
        this.agility = this.evade;
        this.moveSpeed = this.turnWeight;
        this.critRate = this.luck;
        this.hitScore = this.accuracy;
        this.damageReduction = this.cachedDamageReduction;
        this.stunChance = this.cachedStunChance;
        this.stunDuration = this.cachedStunDuration;
        this.stunResist = this.cachedStunResist;
        this.poisonChance = this.cachedPoisonChance;
        this.poisonDuration = this.cachedPoisonDuration;
        this.poisonResist = this.cachedPoisonResist;
        this.blindChance = this.cachedBlindChance;
        this.blindDuration = this.cachedBlindDuration;
        this.blindResist = this.cachedBlindResist;
    }

    /**
     * 应用Buff效果
     */
    public void applyBuff(Item item) {
        // 固定值 + 百分比
        maxHp += (item.maxHpBonus + item.maxHpPercent * maxHp / 100) * (1 + item.level);
        // Each bonus is multiplied by (1 + level), and percentages use the running value, so buff
        // order matters. For example, maxHp 1000 with maxHpBonus 50, maxHpPercent 10 and level 1
        // gains (50 + 100) * 2 = 300.
        maxSpirit += (item.maxSpiritBonus + item.maxSpiritPercent * maxSpirit / 100) * (1 + item.level);

        // One powerPercent raises both attack and defense.
        attack += (item.attackBonus + item.powerPercent * attack / 100) * (1 + item.level);
        defense += (item.defenseBonus + item.powerPercent * defense / 100) * (1 + item.level);
        speed += item.speedBonus * (1 + item.level);
        speed = Math.max(0, speed);// 最低不小于0
        evade += item.evadeBonus * (1 + item.level);
        luck += item.luckBonus * (1 + item.level);
        accuracy += item.accuracyBonus * (1 + item.level);
        if (item.resistBonus != null && item.resistBonus.length >= 3) {
            cachedStunResist += item.resistBonus[0] * (1 + item.level);
            cachedPoisonResist += item.resistBonus[1] * (1 + item.level);
            cachedBlindResist += item.resistBonus[2] * (1 + item.level);
        }
        // For example, turnWeight 100 with turnPercent 25 and level 0 becomes 100 * 100 / 125 =
        // 80.
        turnWeight = (short) (turnWeight * 100 / (100 + item.turnPercent * (1 + item.level)));
    }

    /**
     * Uses maxHp and maxSpirit as they stand now. Buffs and anger are untouched, and clampValues
     * also refreshes the combat layer.
     */
    public void fullRecover() {
        alive = true;
        hp = this.maxHp;
        spirit = this.maxSpirit;
        lastSkillIndex = -1;
        blindTurns = 0;
        stunTurns = 0;
        poisonTurns = 0;
        clampValues();
    }

    /**
     * 复活
     */
    public void revive() {
        // A dead unit comes back with a tenth of its maximum, for example 30 hp from 305. A living
        // unit keeps its hp and spirit but loses its statuses.
        if (!alive) {
            hp = this.maxHp / 10;
            spirit = this.maxSpirit / 10;
        }
        alive = true;
        lastSkillIndex = -1;
        blindTurns = 0;
        stunTurns = 0;
        poisonTurns = 0;
        clampValues();
    }

    /**
     * 刷新战斗属性
     */
    public void refresh() {
        // Unlike refreshStats, this applies no buffs.
        recalcStats();
        clampValues();
    }

    /**
     * luck and evade count at 1%, so 500 luck adds 5. accuracy 95 adds nothing, and each point
     * above it adds 10. Each skill's bonus is added on top.
     */
    public int calcPower() {
        // For example, attack 200 gives 20, defense 100 gives 15 and speed 40 gives 20. Each point
        // of damage reduction is worth 10, and each resist point is worth 2.
        int basic = attack * 10 / 100
                + defense * 15 / 100
                + maxHp * 10 / 100
                + maxSpirit * 10 / 100
                + speed * 50 / 100
                + cachedDamageReduction * 1000 / 100
                + luck * 100 / 100 / 100
                + evade * 100 / 100 / 100
                + (accuracy - 95) * 1000 / 100
                + cachedPoisonResist * 200 / 100
                + cachedStunResist * 200 / 100
                + cachedBlindResist * 200 / 100;
        int targetBonus = 0;
        if (this.skillIds != null) {
            for (int i = 0; i < this.skillIds.length; i++) {
                Item skillItem = ItemFactory.create(2, this.skillIds[i]);
                targetBonus += skillItem.bonus;
            }
        }
        return basic + targetBonus;
    }

    public boolean stealItem() {
        int fromDrops = 0;

        // Fails in duels or when both lists are used up.
        if (Duel.active || itemPoolIndex >= itemPoolMax && itemDropIndex >= itemDropMax) {
            this.lastMessage = "没有物品可以偷窃";
            return false;
        }
        // When one list is used up the other is taken; when both have items left a random pick
        // chooses between them.
        if (itemDropIndex >= itemDropMax) {
            fromDrops = 0;
        } else if (itemPoolIndex >= itemPoolMax) {
            fromDrops = 1;
        } else {
            fromDrops = MathUtil.random(100) % 2 == 1 ? 1 : 0; // 随机偷窃掉落或物品池中的物品
        }

        if (fromDrops != 0) {
            Item stolenItem = ItemFactory.create(1, itemDropIds[itemDropIndex]);
            Screen.addMessage("获得" + stolenItem.name);
            Game.party.addTreasure(stolenItem.code, 1);
            itemDropIndex++;
        } else {
            Item stolenItem = ItemFactory.create(0, itemPool[itemPoolIndex]);
            Screen.addMessage("获得" + stolenItem.name);
            Game.party.addItem(stolenItem.code, 1);
            itemPoolIndex++;
        }

        return true;
    }

}
