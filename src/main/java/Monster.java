import java.io.DataInputStream;
import java.io.IOException;

/**
 * An enemy unit. Its template comes from /monster.dat; each stage slot fights with its own copy.
 * stealIds can be stolen as equipment, dropIds as consumables, and what is not stolen of dropIds
 * drops on victory. experience is what defeating it gives.
 */
public class Monster extends BattleUnit {
    public short gold;
    public short[] dropIds = new short[0];
    public short[] stealIds = new short[0];
    public short[] counterIds = new short[0];
    public short[] spawnIds = new short[0];
    public short[] summonIds = new short[0];
    public int summonCount = 0;

    public Monster() {
    }

    public Monster(Monster other) {
        super(other);
        gold = other.gold;
        dropIds = other.dropIds;
        stealIds = other.stealIds;
    }

    /**
     * A stage slot enters its fight, once Battle.copyStats has made it a challenge boss: full
     * spirit, and its dropIds and stealIds are what victory and stealing take.
     */
    public void enterBattle() {
        spirit = baseMaxSpirit;
        itemDropIds = dropIds;
        itemDropMax = dropIds.length;
        itemPool = stealIds;
        itemPoolMax = stealIds.length;
    }

    static short[] readShorts(DataInputStream stream) throws IOException {
        short[] list = new short[stream.readByte()];
        for (int i = 0; i < list.length; i++) list[i] = stream.readShort();
        return list;
    }

    public void load(DataInputStream stream) {
        try {
            name = stream.readUTF();
            title = name;
            iconPath = stream.readUTF();
            shield = stream.readShort();
            experience = stream.readShort();
            gold = stream.readShort();
            baseMaxHp = stream.readInt();
            baseMaxSpirit = stream.readShort();
            baseMaxAnger = stream.readShort();
            baseAttack = stream.readShort();
            baseDefense = stream.readShort();
            baseSpeed = stream.readShort();
            baseAgility = stream.readShort();
            baseLuck = stream.readShort();
            baseMoveSpeed = stream.readShort();
            baseAccuracy = stream.readShort();
            baseDamageReduction = stream.readShort();
            dodgeDivisor = stream.readShort();
            baseStunChance = stream.readShort();
            baseStunDuration = stream.readShort();
            baseStunResist = stream.readShort();
            basePoisonChance = stream.readShort();
            basePoisonDuration = stream.readShort();
            basePoisonResist = stream.readShort();
            baseBlindChance = stream.readShort();
            baseBlindDuration = stream.readShort();
            baseBlindResist = stream.readShort();
            skillIds = readShorts(stream);
            dropIds = readShorts(stream);
            stealIds = readShorts(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A skill that it can pay for, at random, or null. */
    public Item selectSkill(boolean auto) {
        Item[] list = ItemFactory.getList(2, skillIds, 0);
        int start = MathUtil.randomInt(list.length);
        for (int i = 0; i < list.length; i++) {
            Item skill = list[(start + i) % list.length];
            if (skill.subType != 2 && canUse(skill)) return skill;
        }
        return null;
    }

    /** A skill two times in five when it has one it can pay for, else an attack. */
    public int selectAction(boolean auto) {
        return MathUtil.random(99) < 40 && selectSkill(auto) != null ? 2 : 1;
    }

    /** Monsters carry no items. */
    public Item selectItem(Config party, boolean auto) {
        return null;
    }

    /** Runs up to the target's left side. */
    public void strike(BattleUnit target) {
        if (target == null) return;
        setAnimation(3);
        setPosition(target.posX + target.sprite.getLeftEdge() - sprite.getRightEdge(), target.posY + 1);
        setAnimation(4);
        Screen.waitFrames(sprite.frameCount());
    }

    /** After a blow: a fallen monster plays its fall. */
    public void performAttack(Config ownTeam, Config enemyTeam, BattleUnit attacker) {
        if (hp > 0) return;
        setAnimation(6);
        Screen.waitFrames(sprite.frameCount());
    }

    /** A fallen monster plays action 6 once and disappears. */
    public void setAnimation(int action) {
        if (!alive) action = 6;
        sprite.setAction(action, false, action == 6, action == 0);
    }
}
