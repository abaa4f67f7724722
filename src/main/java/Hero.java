/*
 * Player hero built on BattleUnit. It loads a fixed template from a stream, then saved progress,
 * and rebuilds derived stats from base values, growth-item bonuses, equipped items and passive
 * skills. Gaining experience spends entries of Game.expTable one rank at a time, adding growth and
 * fully recovering at each rank. Equipment changes go through equip: it returns the old item to
 * Game.party, forgets or learns granted skills, recounts set bonuses in slots 6 and 7, and reports
 * stat changes in getStatValues order. loadTemplate must run before loadProgress, because baseRank
 * and the growth values come from the template.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Player hero unit. Handles leveling, experience, and equipment stats.
 */
public class Hero extends BattleUnit {

	// ── Stat growth per level ───────────────────────────────────
	private short growthHp;
	/**
	 * Growth values are added once per rank by growOneLevel and multiplied by a level count in
	 * growLevels. growthCrit feeds baseAgility and growthDodge feeds baseLuck.
	 */
	private short growthMp;
	private short growthAnger;
	private short growthAttack;
	private short growthDefense;
	private short growthSpeed;
	private short growthCrit;
	private short growthDodge;
	public short rankBonus;
	// The template's rank, so loadProgress grows only the saved levels.
	public short baseRank;
	// ── Bonus stats from growth items ───────────────────────────
	public short bonusHp = 0;
	/**
	 * These bonuses accumulate in applyGrowthItem, are added in recalcStats and round-trip through
	 * saveProgress and loadProgress. In recalcStats bonusAtkMax goes to defense, bonusCrit to
	 * evade and bonusDodge to luck.
	 */
	public short bonusMp = 0;
	public short bonusAnger = 0;
	public short bonusAtkMin = 0;
	public short bonusAtkMax = 0;
	public short bonusSpeed = 0;
	public short bonusDodge = 0;
	public short bonusCrit = 0;
	/**
	 * Reset to 0 by fullRecover and clearBuffs.
	 */
	public int pendingExp = 0;

	// ── Equipment slots (item ids, -1 when empty) ───────────────
	public short[] equipmentSlots;
	// ── Misc flags ──────────────────────────────────────────────
	public boolean enabled = true;

	/**
	 * Written as the last field of the progress record and read back by loadProgress.
	 */
	boolean isSealed;

	/**
	 * Snapshot filled by saveState and written back by restoreState.
	 */
	public boolean savedLiving = false;
	public int savedHp = 0;
	public int savedMp = 0;
	public int savedAnger = 0;

	/**
	 * The last chosen action, offered as the starting choice the next time selectAction runs
	 * manually.
	 */
	private int nextAction = 1;

	// The template holds no turn weight: every hero takes the standard 100.
	public Hero() {
		baseMoveSpeed = 100;
	}

	/**
	 * Only alive, hp, spirit and anger are captured. Maxima, buffs and everything else are left to
	 * their current values.
	 */
	public void saveState() {
		savedLiving = alive;
		savedHp = super.hp;
		savedMp = spirit;
		savedAnger = anger;
	}

	/**
	 * The snapshot is written back as is, with no clamping against the current maxima, and the
	 * restored alive flag is then printed.
	 */
	public void restoreState() {
		alive = savedLiving;
		super.hp = savedHp;
		spirit = savedMp;
		anger = savedAnger;
		System.out.println("isLiving= " + alive);
	}

	@Override
	public void performAttack(Config ownTeam, Config enemyTeam, BattleUnit attacker) {
		// A hero with hp above 0 returns at once. Otherwise animation 6 is set, the battle start
		// index becomes 3 and turn order is rebuilt, with Screen.turnOrderDirty set so the change
		// is picked up.
		if (super.hp > 0)
			return;
		setAnimation(6);
		Battle.instance.startIndex = 3;
		Battle.instance.updateTurnOrder();
		Screen.turnOrderDirty = true;
	}

	/**
	 * Not silent, so the per-stat difference is offered after any level-up.
	 */
	public void gainExp(int amount) {
		gainExpAndLevelUp(amount, false);
	}

	public void gainExpAndLevelUp(int amount, boolean silent) {
		// No experience is added while dead or once rank reaches the last table index. That last
		// entry then serves as the stored experience value rather than as a threshold.
		if (!this.alive || rank >= Game.expTable.length - 1) {
			return;
		}
		experience += amount;
		// Stats and rank are captured before leveling so the menu can show what changed.
		int[] oldStats = getStatValues();
		int oldLevel = rank;
		// experience counts toward the next rank, and each pass spends one table entry.
		// Example: 250 against entries of 100 and 120 gains two ranks and leaves 30.
		while (experience >= Game.expTable[rank]) {

			// After event 11 is triggered the cap is read again. If rank is now below it, the loop
			// retries the same entry. Otherwise a notice is shown and leveling stops with the
			// surplus experience kept.
			if (rank >= Game.levelCap) {
				Game.triggerEvent(11);
				if (rank < Game.levelCap) {
					continue;
				}
				Screen.showNotice(Game.graphics, "等级限制无法升级", 0, 0);
				break;
			}
			experience -= Game.expTable[rank];
			rank++;
			// Each rank adds growth, then refreshStats and fullRecover, so every level-up also
			// heals the hero.
			growOneLevel();
			refreshStats();
			fullRecover();
			// Reaching the final index pins experience to the last entry and ends the loop, which
			// matches the guard at the top.
			if (rank >= Game.expTable.length - 1) {
				experience = Game.expTable[Game.expTable.length - 1];
				break;
			}
		}
		// The menu names the old and new rank. The stat differences follow only when silent is
		// false, with + added to positive values; for example, attack going from 40 to 46 shows
		// +6.
		if (rank > oldLevel) {
			String title = super.name + "升级了";
			String contents = oldLevel + "级->" + rank + "级|";
			Screen.showMenu(Game.graphics, title, contents);
			if (!silent) {
				int[] newStats = getStatValues();
				String[] diffs = new String[newStats.length];
				for (int i = 0; i < newStats.length; ++i) {
					newStats[i] -= oldStats[i];
					diffs[i] = ((newStats[i] > 0) ? "+" : "") + newStats[i];
				}
				Screen.chooseOptions(Game.graphics, this, diffs, true, false);
			}
		}
		// This runs on every call that gets past the guard, even when no rank was gained.
		ChallengeScreen.handleSceneMode();
	}

	public void growOneLevel() {
		// Only HP gets the random offset from randomRange(-1, 1). Every other stat grows by its
		// fixed amount.
		super.baseMaxHp += growthHp + MathUtil.randomRange(-1, 1);
		super.baseMaxSpirit += growthMp;
		baseMaxAnger += growthAnger;
		baseAttack += growthAttack;
		baseDefense += growthDefense;
		baseSpeed += growthSpeed;
		baseAgility += growthCrit;
		baseLuck += growthDodge;
	}

	public void growLevels(int levels) {
		// No random offset is applied here. A level count of 0 leaves the stats as they are, and a
		// negative count subtracts growth.
		super.baseMaxHp += levels * growthHp;
		super.baseMaxSpirit += levels * growthMp;
		baseMaxAnger += levels * growthAnger;
		baseAttack += levels * growthAttack;
		baseDefense += levels * growthDefense;
		baseSpeed += levels * growthSpeed;
		baseAgility += levels * growthCrit;
		baseLuck += levels * growthDodge;
	}

	public void applyItemStats(Item item) {
		// hpRate and spiritRate are percentages of base hp and spirit. For example, hpRate 10 on
		// baseMaxHp 500 adds 50 on top of stamina, truncated by integer division.
		maxHp += item.stamina + item.hpRate * super.baseMaxHp / 100;
		// spiritRate works the same way on baseMaxSpirit, plus flat wisdom.
		maxSpirit += item.spiritRate * super.baseMaxSpirit / 100 + item.wisdom;
		// Item fields map to hero stats as written here: vitality to attack, mana to defense,
		// critRate to speed, hitRate to luck, dodgeRate to evade and speed to accuracy. diffStats
		// reads the same item fields.
		attack += item.vitality;
		defense += item.mana;
		speed += item.critRate;
		luck += item.hitRate;
		evade += item.dodgeRate;
		accuracy += item.speed;
		// Resists are added only when the gem array has at least three entries; a shorter array
		// adds none.
		if (item.gems != null && item.gems.length >= 3) {
			cachedStunResist += item.gems[0];
			cachedPoisonResist += item.gems[1];
			cachedBlindResist += item.gems[2];
		}
		// For kind 0, subType 0 items, enchantLevel 1, 2 or 3 selects stun, poison or blind. The
		// chance accumulates from damageMin, but the duration is overwritten by damageMax, so the
		// last such item applied sets the duration.
		if (item.kind == 0 && item.subType == 0) {
			if (item.enchantLevel == 1) {
				cachedStunChance += item.damageMin;
				cachedStunDuration = item.damageMax;
			} else if (item.enchantLevel == 2) {
				cachedPoisonChance += item.damageMin;
				cachedPoisonDuration = item.damageMax;
			} else if (item.enchantLevel == 3) {
				cachedBlindChance += item.damageMin;
				cachedBlindDuration = item.damageMax;
			}
		}
	}

	@Override
	public void recalcStats() {
		// The base recalculation runs first. Growth bonuses, every filled equipment slot (the
		// set-bonus slots included) and passive skills are then added on top.
		super.recalcStats();
		maxHp += bonusHp;
		maxSpirit += bonusMp;
		maxAnger += bonusAnger;
		attack += bonusAtkMin;
		defense += bonusAtkMax;
		speed += bonusSpeed;
		luck += bonusDodge;
		evade += bonusCrit;
		for (int slot = 0; slot < equipmentSlots.length; slot++) {
			if (equipmentSlots[slot] > -1) {
				applyItemStats(ItemFactory.create(0, equipmentSlots[slot]));
			}
		}
		for (int k = 0; k < skillIds.length; k++) {
			if (skillIds[k] > -1) {
				Item skill = ItemFactory.create(2, skillIds[k]);
				// passive skills add their stats like equipment
				if (skill.subType == 2) {
					applyItemStats(skill);
				}
			}
		}
	}

	@Override
	public void fullRecover() {
		super.fullRecover();
		// pendingExp is zeroed after the base recovery. clearBuffs below does the same.
		pendingExp = 0;
	}

	@Override
	public void clearBuffs() {
		super.clearBuffs();
		pendingExp = 0;
	}

	public void loadTemplate(DataInputStream stream) {
		// Fields are read in a fixed order that the stream must match exactly. An IOException is
		// swallowed, so the fields read so far keep their new values and the rest keep their old
		// ones.
		try {
			super.name = stream.readUTF();
			super.title = stream.readUTF();
			attackStyle = stream.readShort();
			rank = stream.readShort();
			baseRank = (short) rank;
			growthAttack = stream.readShort();
			growthDefense = stream.readShort();
			growthHp = stream.readShort();
			growthMp = stream.readShort();
			growthSpeed = stream.readShort();
			growthCrit = stream.readShort();
			growthDodge = stream.readShort();
			baseAttack = stream.readShort();
			baseDefense = stream.readShort();
			// baseMaxHp is the only int in the template. The other numeric fields are shorts,
			// while the array lengths and slot are bytes.
			super.baseMaxHp = stream.readInt();
			super.baseMaxSpirit = stream.readShort();
			baseSpeed = stream.readShort();
			baseAgility = stream.readShort();
			baseLuck = stream.readShort();
			baseMaxAnger = stream.readShort();
			baseAccuracy = stream.readShort();
			baseStunResist = stream.readShort();
			basePoisonResist = stream.readShort();
			baseBlindResist = stream.readShort();
			baseStunChance = stream.readShort();
			baseStunDuration = stream.readShort();
			basePoisonChance = stream.readShort();
			basePoisonDuration = stream.readShort();
			baseBlindChance = stream.readShort();
			baseBlindDuration = stream.readShort();
			dodgeDivisor = stream.readShort();
			// Each array is stored as a signed byte count followed by that many shorts.
			skillIds = new short[stream.readByte()];
			for (int k = 0; k < skillIds.length; k++) {
				skillIds[k] = stream.readShort();
			}
			equipmentSlots = new short[stream.readByte()];
			for (int k = 0; k < equipmentSlots.length; k++) {
				equipmentSlots[k] = stream.readShort();
			}
			super.iconPath = stream.readUTF();
			slot = stream.readByte();
		} catch (IOException e) {}
	}

	public void saveProgress(DataOutputStream stream) {
		try {
			// Equipment comes before skills here, the reverse of the template order, and
			// loadProgress reads back in this same order.
			stream.writeByte(equipmentSlots.length);
			for (int k = 0; k < equipmentSlots.length; k++) {
				stream.writeShort(equipmentSlots[k]);
			}
			stream.writeByte(skillIds.length);
			for (int k = 0; k < skillIds.length; k++) {
				stream.writeShort(skillIds[k]);
			}
			// rank and both array lengths are written as single bytes, and baseMaxHp and current
			// stats as shorts. They must stay within those ranges to reload unchanged.
			stream.writeByte(rank);
			// experience is the only int. The bonus order (atkMin, atkMax, speed, crit, dodge, hp,
			// mp, anger) must match loadProgress.
			stream.writeInt(experience);
			stream.writeShort(this.bonusAtkMin);
			stream.writeShort(bonusAtkMax);
			stream.writeShort(bonusSpeed);
			stream.writeShort(bonusCrit);
			stream.writeShort(bonusDodge);
			stream.writeShort(bonusHp);
			stream.writeShort(bonusMp);
			stream.writeShort(bonusAnger);
			stream.writeShort(super.baseMaxHp);
			// Current hp, spirit and anger are saved so that loadProgress can put them back after
			// fullRecover has filled them.
			stream.writeShort(super.hp);
			stream.writeShort(spirit);
			stream.writeShort(anger);
			stream.writeBoolean(isSealed);
		} catch (IOException e) {}
	}

	public void loadProgress(DataInputStream stream) {
		try {
			equipmentSlots = new short[stream.readByte()];
			for (int k = 0; k < equipmentSlots.length; k++) {
				equipmentSlots[k] = stream.readShort();
			}
			skillIds = new short[stream.readByte()];
			for (int k = 0; k < skillIds.length; k++) {
				skillIds[k] = stream.readShort();
			}
			rank = stream.readByte();
			// Growth is added to the template's base stats, so this must run once on a hero fresh
			// from loadTemplate. The random HP offset is not replayed, but baseMaxHp is read back
			// from the save below.
			growLevels(rank - baseRank);
			experience = stream.readInt();
			this.bonusAtkMin = stream.readShort();
			bonusAtkMax = stream.readShort();
			bonusSpeed = stream.readShort();
			bonusCrit = stream.readShort();
			bonusDodge = stream.readShort();
			bonusHp = stream.readShort();
			bonusMp = stream.readShort();
			bonusAnger = stream.readShort();
			// The saved baseMaxHp replaces the grown value, which carries over the random HP
			// offsets rolled at each level-up.
			super.baseMaxHp = stream.readShort();
			// refreshStats and fullRecover fill the derived and current values, and the saved hp,
			// spirit and anger read next overwrite them. In the reverse order the saved values
			// would be lost.
			refreshStats();
			fullRecover();
			super.hp = stream.readShort();
			spirit = stream.readShort();
			anger = stream.readShort();
			// A saved hp of 0 marks the hero dead.
			if (super.hp == 0) {
				alive = false;
			}
			isSealed = stream.readBoolean();
		} catch (IOException e) {}
	}

	public int selectAction(boolean auto) {
		Screen.setCaption(super.name);
		// Auto mode always returns action 1. In manual mode the last choice is offered as the
		// starting option, with 6 replaced by 1, and the result is kept for next time.
		if (auto) {
			nextAction = 1;
		} else {
			int action = nextAction;
			if (action == 6) {
				action = 1;
			}
			nextAction = Screen.chooseAction(this, action);
		}
		return nextAction;
	}

	public void setAnimation(int action) {
		// A dead hero always gets action 6, whatever was requested.
		if (!alive) {
			action = 6;
		}
		switch (action) {
			case 0:
				// Action 0 is set with the last flag true. Below a third of maxHp it switches to
				// action 7 and moves the battle start index from 1 to 2. For example, hp 99
				// against maxHp 300 qualifies, since 300 / 3 is 100.
				sprite.setAction(action, false, false, true);
				if (super.hp < maxHp / 3) {
					sprite.setAction(7, false, false, true);
					if (Battle.instance.startIndex == 1) {
						Battle.instance.startIndex = 2;
					}
				}
				break;
			default:
				sprite.setAction(action, false, false, false);
				break;
		}
	}

	public void strike(BattleUnit target) {
		// attackStyle 2 never moves to strike.
		if (attackStyle == 2) {
			return;
		}
		if (target != null) {
			setAnimation(3);
			// The move waits for the wind-up animation's frame count first.
			Screen.waitFrames(sprite.frameCount());
			int targetX;
			// stop beside the target, on the side facing this unit
			if (!(target instanceof Hero)) {
				// Against a non-hero the unit stands to the right: posX plus the target's right
				// edge plus two thirds of this sprite's frame-1 width. For example, 100 + 20 + (30
				// - 10) gives 140. Against a hero the position is mirrored to the left and the
				// sprite flipped.
				targetX = target.posX + Math.abs(target.sprite.getRightEdge()) + Math.abs(sprite.getFrameWidth(1))
						- Math.abs(sprite.getFrameWidth(1)) / 3;
			} else {
				targetX = target.posX - Math.abs(target.sprite.getLeftEdge()) - Math.abs(sprite.getFrameWidth(1))
						+ Math.abs(sprite.getFrameWidth(1)) / 3;
				sprite.flipped = true;
			}
			setPosition(targetX, target.posY + 1);
			setAnimation(4);
			Screen.waitFrames(sprite.frameCount());
		}
	}

	public boolean learnSkill(int skillId) {
		Item skill = ItemFactory.create(2, skillId);
		// A known skill returns false with lastMessage set for the caller to show.
		if (MathUtil.contains((short) skillId, skillIds)) {
			lastMessage = "已经领悟" + skill.name;
			return false;
		}
		// an upgraded skill replaces its previous level
		for (int k = 0; k < skillIds.length; k++) {
			// The first slot holding the skill's previousSkillId is overwritten in place, so the
			// skill keeps its list position.
			if (skillIds[k] == skill.previousSkillId) {
				lastMessage = skill.name + "等级提升";
				skillIds[k] = (short) skillId;
				refreshStats();
				return true;
			}
		}
		lastMessage = "习得" + skill.name;
		// Otherwise the array grows by one, with the new id appended at the end.
		short[] grown = new short[skillIds.length + 1];
		MathUtil.copy(skillIds, 0, grown, 0, skillIds.length);
		grown[skillIds.length] = (short) skillId;
		skillIds = grown;
		refreshStats();
		return true;
	}

	public boolean forgetSkill(int skillId) {
		// A negative id, such as the grantedSkillId of an item that grants nothing, returns false.
		// Later entries shift down one place; for example, {4, 7, 9} minus 7 gives {4, 9}.
		if (skillId >= 0 && MathUtil.containsValue(skillId, skillIds)) {
			short[] remaining = new short[skillIds.length - 1];
			int found = 0;
			for (int k = 0; k < skillIds.length; k++) {
				if (skillIds[k] == skillId) {
					found = 1;
				} else if (found != 0) {
					remaining[k - 1] = skillIds[k];
				} else {
					remaining[k] = skillIds[k];
				}
			}
			skillIds = remaining;
			refreshStats();
			return true;
		}
		return false;
	}

	public boolean hasSkill(int skillId) {
		for (int k = 0; k < skillIds.length; k++) {
			if (skillIds[k] == skillId) {
				return true;
			}
		}
		return false;
	}

	public Item selectSkill(boolean auto) {
		// Auto mode picks a random entry, or null on an empty list. Manual mode clears the caption
		// and lets the screen choose.
		Item[] list = ItemFactory.getList(2, skillIds, 12582912);
		if (auto) {
			return list.length > 0 ? list[MathUtil.randomInt(list.length)] : null;
		}
		Screen.setCaption(null);
		return Screen.chooseSkill(list, this);
	}

	public Item[] getSkills() {
		// Entries of -1 stay null in the returned array, at the same positions they hold in
		// skillIds.
		System.out.println("skillIds.length = " + skillIds.length);
		Item[] list = new Item[skillIds.length];
		for (int k = 0; k < skillIds.length; k++) {
			if (skillIds[k] != -1) {
				list[k] = ItemFactory.create(2, skillIds[k]);
			}
		}
		return list;
	}

	public Item selectItem(Config party, boolean auto) {
		// Items come from Game.party, filtered by types 0 and 2. Auto mode with a non-empty list
		// picks one at random. Otherwise, including auto mode with nothing to pick, the screen
		// chooser runs.
		Item[] items = Game.party.getItems(new int[]{0, 2}, true, false, false, false);
		if (auto && items.length > 0) {
			return items[MathUtil.randomRange(0, items.length - 1)];
		}
		return Screen.chooseItem(items, this);
	}

	@Override
	public boolean applyItem(Config ownTeam, Item item) {
		boolean used;
		// subType 1 teaches a skill, subType 0 growth items go to applyGrowthItem and everything
		// else goes to the base class. refreshStats runs afterwards in every case.
		if (item.subType != 1) {
			if (item.subType == 0 && item.isGrowthItem) {
				used = applyGrowthItem(item);
			} else {
				used = super.applyItem(ownTeam, item);
			}
		} else {
			used = learnSkill(item.skillId);
		}
		refreshStats();
		return used;
	}

	public boolean needsHealing(Item item) {
		boolean needed = false;
		lastMessage = "";
		// HP counts as needed when below max and the item heals a flat amount, or heals by rate
		// while hp is above 0, so a rate-only item cannot revive. Either failing test writes the
		// message, so lastMessage can be non-empty even when the result is true.
		if (super.hp < maxHp && (item.healHp > 0 || super.hp > 0 && item.hpRate > 0)) {
			needed = true;
		} else {
			lastMessage = "无需使用该技能";
		}
		if (spirit < maxSpirit && (item.healSpirit > 0 || spirit > 0 && item.spiritRate > 0)) {
			needed = true;
		} else {
			lastMessage = "无需使用该技能";
		}
		return needed;
	}

	public boolean applyHeal(Item item) {
		boolean applied = false;
		if (needsHealing(item)) {
			// Example: hpRate 25, maxHp 400 and healHp 50 restore 150.
			changeHp(item.hpRate * maxHp / 100 + item.healHp);
			// A positive hp after healing revives the hero.
			if (super.hp > 0) {
				alive = true;
			}
			addSpirit(item.spiritRate * maxSpirit / 100 + item.healSpirit);
			refreshStats();
			applied = true;
		}
		return applied;
	}

	public void applyEffect(Item item) {
		// Hp changes only when one of its fields is non-zero. Percentages apply to the current
		// values; for example, hpChangePercent -10 on hp 200 gives -20. Spirit and anger are
		// always adjusted, possibly by 0.
		if (item.hpChangePercent != 0 || item.hpChange != 0) {
			changeHp(item.hpChangePercent * super.hp / 100 + item.hpChange);
		}
		addSpirit(item.spiritChangePercent * spirit / 100 + item.spiritChange);
		addAnger(item.angerChangePercent * anger / 100 + item.angerChange);
	}

	private boolean applyGrowthItem(Item item) {
		boolean applied;
		// applyItem has already tested subType 0 and isGrowthItem, so in practice this adds the
		// kind 1 requirement.
		if (item.kind == 1 && item.subType == 0 && item.isGrowthItem) {
			int changed = 0;
			// Bonuses are added before any sign test, so negative values still apply but are not
			// listed in the message.
			bonusAtkMin += item.vitality;
			bonusAtkMax += item.mana;
			bonusHp += item.stamina;
			bonusMp += item.wisdom;
			bonusSpeed += item.critRate;
			bonusCrit += item.dodgeRate;
			bonusDodge += item.hitRate;
			lastMessage = super.name + "属性成长";
			if (item.vitality > 0) {
				lastMessage = lastMessage + "|最小攻击+" + item.vitality;
				changed = 1;
			}
			if (item.mana > 0) {
				lastMessage = lastMessage + "|最大攻击+" + item.mana;
				changed = 1;
			}
			if (item.stamina > 0) {
				lastMessage = lastMessage + "|生命+" + item.stamina;
				changed = 1;
			}
			if (item.wisdom > 0) {
				lastMessage = lastMessage + "|精气+" + item.wisdom;
				changed = 1;
			}
			if (item.critRate > 0) {
				lastMessage = lastMessage + "|防御+" + item.critRate;
				changed = 1;
			}
			if (item.dodgeRate > 0) {
				// rates are stored in hundredths of a percent
				String text = "";
				// For example, 150 prints 1 with the remainder dropped, 5 prints 0.05 and 25
				// prints 0.25.
				if (item.dodgeRate >= 100) {
					text = String.valueOf(item.dodgeRate / 100);
				} else if (item.dodgeRate > 0) {
					text = String.valueOf(item.dodgeRate);
					if (text.length() == 1) {
						text = "0.0" + text;
					} else if (text.length() == 2) {
						text = "0." + text;
					}
				}
				lastMessage = lastMessage + "|暴击+" + text + "%";
				changed = 1;
			}
			if (item.hitRate > 0) {
				String text = "";
				// hitRate is formatted exactly like dodgeRate above.
				if (item.hitRate >= 100) {
					text = String.valueOf(item.hitRate / 100);
				} else if (item.hitRate > 0) {
					text = String.valueOf(item.hitRate);
					if (text.length() == 1) {
						text = "0.0" + text;
					} else if (text.length() == 2) {
						text = "0." + text;
					}
				}
				lastMessage = lastMessage + "|闪避+" + text + "%";
				changed = 1;
			}
			// The lastMessage is cleared when no value was positive, but the item still counts as
			// used.
			if (changed == 0) {
				lastMessage = "";
			}
			applied = true;
		} else {
			applied = false;
		}
		return applied;
	}

	public int[] getStatValues() {
		// evade and luck are divided by 100 to give whole percent. Positions match diffStats,
		// and the last entry is always 0.
		return new int[]{attack, defense, maxHp, maxSpirit, speed, evade / 100, accuracy, luck / 100, 0};
	}

	public Item[] getEquipment() {
		// One entry per slot, the set-bonus slots included, with null for empty slots.
		Item[] list = new Item[equipmentSlots.length];
		for (int slot = 0; slot < equipmentSlots.length; slot++) {
			list[slot] = getEquipped(slot);
		}
		return list;
	}

	public Item getEquipped(int slot) {
		// Any negative id counts as empty.
		if (equipmentSlots[slot] < 0) {
			return null;
		}
		return ItemFactory.create(0, equipmentSlots[slot]);
	}

	public Item getEquippedItem(int slot) {
		// Any negative id counts as empty.
		if (equipmentSlots[slot] < 0) {
			return null;
		}
		return ItemFactory.create(0, equipmentSlots[slot]);
	}

	public short getEquippedId(int slot) {
		return equipmentSlots[slot];
	}

	public String[] compareWithEquipped(Item item) {
		// Returns null when canUse refuses, leaving lastMessage set. The candidate's subType is
		// used as its slot index.
		if (!canUse(item)) {
			return null;
		}
		return diffStats(getEquippedItem(item.subType), item);
	}

	public static String[] diffStats(Item current, Item candidate) {
		// A missing item on either side is replaced by a new Item, and its fields serve as the
		// baseline.
		if (current == null) {
			current = new Item();
		}
		if (candidate == null) {
			candidate = new Item();
		}
		// Positions line up with getStatValues. dodgeRate and hitRate are divided by 100, so 250
		// becomes 2, and the last entry is the first gem when there is one.
		int[] fromStats = {current.vitality, current.mana, current.stamina, current.wisdom, current.critRate,
				current.dodgeRate / 100, current.speed, current.hitRate / 100,
				current.gems != null && current.gems.length != 0 ? current.gems[0] : 0};
		int[] toStats = {candidate.vitality, candidate.mana, candidate.stamina, candidate.wisdom, candidate.critRate,
				candidate.dodgeRate / 100, candidate.speed, candidate.hitRate / 100,
				candidate.gems != null && candidate.gems.length != 0 ? candidate.gems[0] : 0};
		int[] deltas = new int[toStats.length];
		for (int k = 0; k < deltas.length; k++) {
			deltas[k] = toStats[k] - fromStats[k];
		}
		String[] texts = new String[deltas.length];
		for (int k = 0; k < texts.length; k++) {
			// A zero difference prints as 0, with no sign.
			if (deltas[k] > 0) {
				texts[k] = "+" + deltas[k];
			} else {
				texts[k] = "" + deltas[k];
			}
		}
		return texts;
	}

	public Item[] getEquipCandidates(int slot) {
		// Slot 5 draws from all party equipment and skips nulls. Other slots take party items
		// whose type equals the slot. In both cases, items sharing the code of the one already
		// equipped are left out.
		if (slot == 5) {
			Item[] items = Game.party.getAllEquipment(false);
			Vector vector = new Vector();
			Item equipped = getEquippedItem(5);
			for (int k = 0; k < items.length; k++) {
				if (items[k] != null && (equipped == null || equipped.code != items[k].code)) {
					vector.addElement(items[k]);
				}
			}
			Item[] result = new Item[vector.size()];
			for (int k = 0; k < result.length; k++) {
				result[k] = (Item) vector.elementAt(k);
			}
			return result;
		}
		Item[] items = Game.party.getItemsOfTypes(new int[]{slot});
		Vector vector = new Vector();
		Item equipped = getEquippedItem(slot);
		for (int k = 0; k < items.length; k++) {
			if (equipped == null || equipped.code != items[k].code) {
				vector.addElement(items[k]);
			}
		}
		Item[] result = new Item[vector.size()];
		for (int k = 0; k < result.length; k++) {
			result[k] = (Item) vector.elementAt(k);
		}
		return result;
	}

	public int[] unequip(int slot) {
		// Returns after minus before for each getStatValues position, with the old item back in
		// inventory, its granted skill forgotten and the sets recounted.
		return equip(slot, null);
	}

	public int[] equip(int slot, Item item) {
		int[] before = getStatValues();
		// The old id is read before the canUse test, but nothing changes if the item is refused.
		short oldId = equipmentSlots[slot];
		// A refused item changes nothing. Otherwise the old item goes back to inventory and its
		// granted skill is forgotten.
		if (item != null && !item.name.equals("卸下") && !canUse(item)) {
			return null;
		}
		if (oldId > -1) {
			Game.party.addItem(oldId, 1);
			forgetSkill(ItemFactory.create(0, oldId).grantedSkillId);
		}
		if (item != null && !item.name.equals("卸下")) {
			// The new id is stored before learnSkill and updateSetBonuses so the set count sees
			// it. The learn message is then queued for display.
			equipmentSlots[slot] = item.code;
			if (item.grantedSkillId >= 0) {
				learnSkill(item.grantedSkillId);
				Screen.addMessage(lastMessage);
			}
			Game.party.removeItem(item.code, 1);
			updateSetBonuses();
		} else {
			equipmentSlots[slot] = -1;
			updateSetBonuses();
		}
		refreshStats();
		int[] after = getStatValues();
		// For example, attack 30 before and 35 after gives 5 at index 0.
		for (int k = 0; k < before.length; k++) {
			after[k] -= before[k];
		}
		return after;
	}

	// Slots 6 and 7 hold the bonuses of equipment sets with at least two pieces worn.
	private void updateSetBonuses() {
		int setSlot = 6;
		short oldFirst = equipmentSlots[6];
		short oldSecond = equipmentSlots[7];
		// Cleared before counting so old bonus ids cannot match set members. Only the first two sets
		// that qualify fill slots 6 and 7.
		equipmentSlots[6] = -1;
		equipmentSlots[7] = -1;
		Item[] sets = Game.party.getSetItems();
		// The bonus id is the set's code plus its member count minus matches, so a three-piece set
		// with two worn gives code + 1 and with all three gives the code itself. The loop step
		// advances k by the member count minus one.
		for (int k = 0; k < sets.length && setSlot < 8; k += sets[k].setMembers.length - 2, k++) {
			short matches = MathUtil.countMatches(equipmentSlots, sets[k].setMembers);
			if (matches >= 2) {
				equipmentSlots[setSlot] = (short) (sets[k].code + sets[k].setMembers.length - matches);
				setSlot++;
			}
		}
		// A notice appears only when a bonus slot changed and at least one is filled, and it names
		// each filled bonus.
		if ((oldFirst != equipmentSlots[6] || oldSecond != equipmentSlots[7])
				&& (equipmentSlots[6] != -1 || equipmentSlots[7] != -1)) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(super.name + " 获得");
			if (equipmentSlots[6] != -1) {
				Item bonus = ItemFactory.create(0, equipmentSlots[6]);
				buffer.append("|" + bonus.name);
			}
			if (equipmentSlots[7] != -1) {
				Item bonus = ItemFactory.create(0, equipmentSlots[7]);
				buffer.append("|" + bonus.name);
			}
			Screen.showNotice(Game.graphics, buffer.toString(), -1, 0);
		}
	}

	@Override
	public boolean canUse(Item item) {
		// The base checks run first. Kind 0 exclusive items need exclusiveHero - 1 to equal
		// attackStyle, kind 1 skill books check learnLevel and prior knowledge, and subType 6
		// checks useLevel. The dead and general useLevel tests follow, and every refusal sets
		// lastMessage.
		byte kind = item.kind;
		if (!super.canUse(item)) {
			return false;
		}
		if (kind == 0) {
			if (item.exclusiveHero != 0 && item.exclusiveHero - 1 != attackStyle) {
				lastMessage = Game.heroes[item.exclusiveHero - 1].name + "专属装备";
				return false;
			}
		} else if (kind == 1) {
			if (item.subType == 1) {
				if (ItemFactory.create(2, item.skillId).learnLevel > rank) {
					lastMessage = "使用级别不够";
					return false;
				}
				if (MathUtil.contains(item.skillId, skillIds)) {
					lastMessage = "已领悟此技能";
					return false;
				}
			} else if (item.subType == 6 && rank < item.useLevel) {
				lastMessage = "到达" + item.useLevel + "级才可开启";
				return false;
			}
		}
		if (!alive && !item.usableWhenDead) {
			lastMessage = "已经死亡";
			return false;
		}
		if (rank < item.useLevel) {
			lastMessage = "使用级别不够";
			return false;
		}
		return true;
	}

	public boolean canUseCombo(Item item) {
		if (!item.isCombo) {
			// This hero's own state is checked only if it appears among the combo members.
			return canUse(item);
		}
		for (int k = 0; k < item.comboMembers.length; k++) {
			// Members are checked in order, and the first failure sets lastMessage, prefixed with that
			// hero's name.
			if (!Game.party.contains(item.comboMembers[k])) {
				lastMessage = Game.heroes[item.comboMembers[k]].name + "不在队伍中";
				return false;
			}
			if (!Game.heroes[item.comboMembers[k]].canUse(item)) {
				lastMessage = Game.heroes[item.comboMembers[k]].name
						+ Game.heroes[item.comboMembers[k]].lastMessage;
				return false;
			}
			if (Game.heroes[item.comboMembers[k]].stunTurns > 0) {
				lastMessage = Game.heroes[item.comboMembers[k]].name + "被定身";
				return false;
			}
			if (Game.heroes[item.comboMembers[k]].blindTurns > 0) {
				lastMessage = Game.heroes[item.comboMembers[k]].name + "混乱中";
				return false;
			}
		}
		return true;
	}

	public Item[][] getSkillTree() {
		// The grid follows Game.skillTrees for attackStyle, with every row sized by the first
		// row's length. Cells holding -1 stay null.
		Item[][] tree = new Item[Game.skillTrees[attackStyle].length][Game.skillTrees[attackStyle][0].length];
		for (int row = 0; row < tree.length; row++) {
			for (int col = 0; col < tree[row].length; col++) {
				if (Game.skillTrees[attackStyle][row][col] != -1) {
					tree[row][col] = ItemFactory.create(2, Game.skillTrees[attackStyle][row][col]);
				}
			}
		}
		return tree;
	}

	public int getSkillLevel(Item skill) {
		if (skill == null) {
			return -1;
		}
		// Scans from the highest level down and returns the 1-based position of the highest one
		// learned. For example, chain {10, 11, 12} with 11 learned gives 2.
		for (int k = skill.levelChain.length - 1; k >= 0; k--) {
			if (MathUtil.contains(skill.levelChain[k], skillIds)) {
				return k + 1;
			}
		}
		return -1;
	}

	public Item getLearnedSkill(Item skill) {
		if (skill == null) {
			return null;
		}
		System.out.println("baseSkill.code= " + skill.code);
		if (skill != null && skill.levelChain.length > 0) {
			// Unlike getSkillLevel, this scans upward and returns the lowest learned entry,
			// falling back to the first entry when none is learned.
			for (int k = 0; k < skill.levelChain.length; k++) {
				if (MathUtil.contains(skill.levelChain[k], skillIds)) {
					return ItemFactory.create(2, skill.levelChain[k]);
				}
			}
			return ItemFactory.create(2, skill.levelChain[0]);
		}
		return null;
	}

	public Item getNextSkillLevel(Item skill) {
		if (skill != null && skill.levelChain.length > 0) {
			int level;
			// The loop stops at the highest learned index plus one, or at -1 when nothing is
			// learned, which the clamp turns into 0. A maxed chain of three gives 3, clamped to
			// index 2.
			for (level = skill.levelChain.length - 1; level >= 0; level--) {
				if (MathUtil.contains(skill.levelChain[level], skillIds)) {
					level++;
					break;
				}
			}
			int index = MathUtil.clamp(level, 0, skill.levelChain.length - 1);
			return ItemFactory.create(2, skill.levelChain[index]);
		}
		return null;
	}

	@Override
	public int calcPower() {
		// Every non-negative slot adds its item's power, the set-bonus slots included.
		int basePower = super.calcPower();
		int equipmentPower = 0;
		for (int slot = 0; slot < equipmentSlots.length; slot++) {
			if (equipmentSlots[slot] >= 0) {
				equipmentPower += ItemFactory.create(0, equipmentSlots[slot]).computePower();
			}
		}
		return basePower + equipmentPower;
	}

	public String getTitle() {
		int power = calcPower();
		int index;
		// Each threshold passed raises the title by one. Each role's titles need
		// powerThresholds.length + 1 entries.
		for (index = 0; index < Game.powerThresholds.length && power >= Game.powerThresholds[index]; index++) {}
		// For example, thresholds {100, 500} and power 300 pass one threshold and give index 1.
		int min = Math.min(index, Game.powerThresholds.length);
		return Game.titles[attackStyle][min];
	}

	public int[] getTitleStyle() {
		int power = calcPower();
		int index;
		// Counts thresholds the same way as getTitle, so titleStyles also needs
		// powerThresholds.length + 1 entries.
		for (index = 0; index < Game.powerThresholds.length && power >= Game.powerThresholds[index]; index++) {}
		int min = Math.min(index, Game.powerThresholds.length);
		return Game.titleStyles[min];
	}

	public boolean gainLevels(int count) {
		// Sums the table entries from the current rank over count levels, skipping indices past
		// the table. For example, rank 3 and count 2 add expTable[3] + expTable[4]. The cap logic
		// in gainExpAndLevelUp can still stop short, and the method returns false in every case.
		int exp = 0;
		for (int k = 0; k < count; k++) {
			int level = rank + k;
			if (level < Game.expTable.length) {
				exp += Game.expTable[level];
			}
		}
		gainExp(exp);
		return false;
	}
}
