/*
 * Loads /item.txt once, when the class is first used, and builds Item objects from it on demand.
 * The static block files each line's token array by kind and id. create starts an item with
 * defaults and applies each key=value token through set. set hands list keys to setList and parses
 * every other value as a short. getList wraps create for arrays of ids. Game.readLines and
 * Common.splitText must work during class initialization, since the static block calls them.
 */
import java.util.Vector;

/**
 * Makes items from /item.txt: one item a line, "kind id key=value ...", by kind (0 equipment, 1
 * consumables, 2 skills, buffs and gems) and id. Lists take commas, flags 1. An id with no line
 * gives an empty item.
 */
public class ItemFactory {
    public static String[][] typeNames = {
        {"武器", "衣服", "头盔", "鞋子", "饰品", "宝物", "套装"},
        {"药品", "秘籍", "解药", "杂物", "等级礼包", "宝石", "礼包"}
    };
    /**
     * Each count is the size of its kind's vector, which is the highest id plus one, so ids with
     * no line are counted too.
     */
    public static int equipmentCount;
    public static int consumableCount;
    public static int gemCount;
    /**
     * One Vector per kind, indexed by id, holding the token array of that id's line, or null where
     * no line gave that id.
     */
    static Vector[] lines = {new Vector(), new Vector(), new Vector()};

    static {
        String[] all = Game.readLines("/item.txt");
        for (int i = 0; i < all.length; i++) {
            // A maxWidth of 0 only splits, at every space. tokens[0] is the kind and tokens[1] the
            // id. Two spaces in a row give an empty token, which create later skips.
            String[] tokens = Common.splitText(all[i], ' ', 0);
            // The kind must be 0, 1 or 2, or indexing lines fails. A non-numeric kind or id throws
            // NumberFormatException. Either error happens inside class initialization.
            Vector v = lines[Integer.parseInt(tokens[0])];
            int id = Integer.parseInt(tokens[1]);
            // setSize pads with nulls. For example, kind-0 lines with ids 0 and 3 give size 4,
            // with ids 1 and 2 left null.
            if (v.size() <= id) v.setSize(id + 1);
            // If two lines share a kind and id, the later one replaces the earlier.
            v.setElementAt(tokens, id);
        }
        equipmentCount = lines[0].size();
        consumableCount = lines[1].size();
        gemCount = lines[2].size();
    }

    /** A fresh item each call. */
    public static Item create(int kind, int id) {
        Item item = new Item();
        item.kind = (byte) kind;
        item.code = (short) id;
        // Equipment starts with three gem slots and every item with gemId -1. Both are set before
        // the tokens are read, so a gems or position token on the line overrides them.
        if (kind == 0) item.gems = new short[3];
        item.gemId = -1;
        // An id at or past the vector's size throws ArrayIndexOutOfBoundsException. An id in a gap
        // gives null tokens, so the loop never runs and the item keeps only its defaults.
        String[] tokens = (String[]) lines[kind].elementAt(id);
        // Starts at index 2, past the kind and id tokens.
        for (int i = 2; tokens != null && i < tokens.length; i++) {
            int eq = tokens[i].indexOf('=');
            // eq > 0 requires a non-empty key. Tokens with no '=' are skipped, as are empty ones.
            // The value is everything after the first '=', so it may itself contain '='.
            if (eq > 0) set(item, tokens[i].substring(0, eq), tokens[i].substring(eq + 1));
        }
        return item;
    }

    /** The items of the ids that are not negative, each marked with the list's flags. */
    public static Item[] getList(int kind, short[] ids, int flags) {
        Vector v = new Vector();
        for (int i = 0; i < ids.length; i++) {
            // Negative ids are skipped, so the list can be shorter than ids. For example, {4, -1,
            // 7} gives two items.
            if (ids[i] >= 0) {
                Item item = create(kind, ids[i]);
                // flags is set after create, and no key of item.txt sets it, so it always comes
                // from the caller.
                item.flags = flags;
                v.addElement(item);
            }
        }
        Item[] list = new Item[v.size()];
        v.copyInto(list);
        return list;
    }

    static short[] shorts(String value) {
        return MathUtil.parseShorts(value);
    }

    static void set(Item it, String key, String value) {
        if (key.equals("name")) { it.name = value; return; }
        if (key.equals("note")) { it.note = value; return; }
        // List keys must be tried before Short.parseShort, because a comma-separated value such as
        // "1,2" would fail to parse.
        if (setList(it, key, value)) return;
        // A non-numeric value, or one outside -32768 to 32767, throws NumberFormatException out of
        // create.
        short v = Short.parseShort(value);
        // Boolean fields take any non-zero value as true, so 1 and 5 both set the flag.
        boolean b = v != 0;
        // Byte fields keep only the low 8 bits, so rarity=300 stores 44. Several keys fill a field
        // of another name: position sets gemId, blockRate sets giftLevel, elemType sets hpRate and
        // dropRate sets spiritRate. A key matched nowhere throws IllegalArgumentException carrying
        // the key.
        if (key.equals("subType")) it.subType = (byte) v;
        else if (key.equals("level")) it.level = v;
        else if (key.equals("rarity")) it.rarity = (byte) v;
        else if (key.equals("price")) it.price = v;
        else if (key.equals("bonus")) it.bonus = v;
        else if (key.equals("position")) it.gemId = v;
        else if (key.equals("consumable")) it.consumable = b;
        else if (key.equals("isSelected")) it.isSelected = b;
        else if (key.equals("vitality")) it.vitality = v;
        else if (key.equals("mana")) it.mana = v;
        else if (key.equals("stamina")) it.stamina = v;
        else if (key.equals("wisdom")) it.wisdom = v;
        else if (key.equals("critRate")) it.critRate = v;
        else if (key.equals("dodgeRate")) it.dodgeRate = v;
        else if (key.equals("hitRate")) it.hitRate = v;
        else if (key.equals("speed")) it.speed = v;
        else if (key.equals("blockRate")) it.giftLevel = v;
        else if (key.equals("elemType")) it.hpRate = (byte) v;
        else if (key.equals("dropRate")) it.spiritRate = (byte) v;
        else if (key.equals("enchantLevel")) it.enchantLevel = (byte) v;
        else if (key.equals("damageMin")) it.damageMin = v;
        else if (key.equals("damageMax")) it.damageMax = v;
        else if (key.equals("useLevel")) it.useLevel = v;
        else if (key.equals("learnLevel")) it.learnLevel = v;
        else if (key.equals("exclusiveHero")) it.exclusiveHero = (byte) v;
        else if (key.equals("usableWhenDead")) it.usableWhenDead = b;
        else if (key.equals("endsTurn")) it.endsTurn = b;
        else if (key.equals("skillId")) it.skillId = v;
        else if (key.equals("grantedSkillId")) it.grantedSkillId = v;
        else if (key.equals("previousSkillId")) it.previousSkillId = v;
        else if (key.equals("isCombo")) it.isCombo = b;
        else if (key.equals("isGrowthItem")) it.isGrowthItem = b;
        else if (key.equals("isEscape")) it.isEscape = b;
        else if (key.equals("revives")) it.revives = b;
        else if (key.equals("steals")) it.steals = b;
        else if (key.equals("isMelee")) it.isMelee = b;
        else if (key.equals("hpCost")) it.hpCost = v;
        else if (key.equals("hpCostPercent")) it.hpCostPercent = v;
        else if (key.equals("spiritCost")) it.spiritCost = v;
        else if (key.equals("spiritCostPercent")) it.spiritCostPercent = v;
        else if (key.equals("angerCost")) it.angerCost = v;
        else if (key.equals("angerCostPercent")) it.angerCostPercent = v;
        else if (key.equals("targetType")) it.targetType = (byte) v;
        else if (key.equals("targetCount")) it.targetCount = (byte) v;
        else if (key.equals("effectKind")) it.effectKind = (byte) v;
        else if (key.equals("damagePercent")) it.damagePercent = v;
        else if (key.equals("damageBonus")) it.damageBonus = v;
        else if (key.equals("hitCount")) it.hitCount = (byte) v;
        else if (key.equals("sureHit")) it.sureHit = (byte) v;
        else if (key.equals("statusType")) it.statusType = (byte) v;
        else if (key.equals("statusChance")) it.statusChance = v;
        else if (key.equals("statusTurns")) it.statusTurns = v;
        else if (key.equals("buffMode")) it.buffMode = (byte) v;
        else if (key.equals("buffTurns")) it.buffTurns = v;
        else if (key.equals("effectId")) it.effectId = v;
        else if (key.equals("castEffectId")) it.castEffectId = v;
        else if (key.equals("effectFrames")) it.effectFrames = v;
        else if (key.equals("focusMode")) it.focusMode = (byte) v;
        else if (key.equals("shakeMode")) it.shakeMode = (byte) v;
        else if (key.equals("flashMode")) it.flashMode = (byte) v;
        else if (key.equals("dimsBackground")) it.dimsBackground = b;
        else if (key.equals("hideOwnTeam")) it.hideOwnTeam = b;
        else if (key.equals("hideEnemyTeam")) it.hideEnemyTeam = b;
        else if (key.equals("centerActors")) it.centerActors = b;
        else if (key.equals("healPercent")) it.healPercent = v;
        else if (key.equals("healAmount")) it.healAmount = v;
        else if (key.equals("spiritPercent")) it.spiritPercent = v;
        else if (key.equals("spiritAmount")) it.spiritAmount = v;
        else if (key.equals("angerPercent")) it.angerPercent = v;
        else if (key.equals("angerAmount")) it.angerAmount = v;
        else if (key.equals("healHp")) it.healHp = v;
        else if (key.equals("healSpirit")) it.healSpirit = v;
        else if (key.equals("restoreHp")) it.restoreHp = v;
        else if (key.equals("restoreHpPercent")) it.restoreHpPercent = v;
        else if (key.equals("restoreSpirit")) it.restoreSpirit = v;
        else if (key.equals("restoreSpiritPercent")) it.restoreSpiritPercent = v;
        else if (key.equals("hpChange")) it.hpChange = v;
        else if (key.equals("hpChangePercent")) it.hpChangePercent = v;
        else if (key.equals("spiritChange")) it.spiritChange = v;
        else if (key.equals("spiritChangePercent")) it.spiritChangePercent = v;
        else if (key.equals("angerChange")) it.angerChange = v;
        else if (key.equals("angerChangePercent")) it.angerChangePercent = v;
        else if (key.equals("curesStun")) it.curesStun = b;
        else if (key.equals("curesPoison")) it.curesPoison = b;
        else if (key.equals("curesBlind")) it.curesBlind = b;
        else if (key.equals("maxHpBonus")) it.maxHpBonus = v;
        else if (key.equals("maxHpPercent")) it.maxHpPercent = v;
        else if (key.equals("maxSpiritBonus")) it.maxSpiritBonus = v;
        else if (key.equals("maxSpiritPercent")) it.maxSpiritPercent = v;
        else if (key.equals("attackBonus")) it.attackBonus = v;
        else if (key.equals("defenseBonus")) it.defenseBonus = v;
        else if (key.equals("powerPercent")) it.powerPercent = v;
        else if (key.equals("speedBonus")) it.speedBonus = v;
        else if (key.equals("evadeBonus")) it.evadeBonus = v;
        else if (key.equals("luckBonus")) it.luckBonus = v;
        else if (key.equals("accuracyBonus")) it.accuracyBonus = v;
        else if (key.equals("turnPercent")) it.turnPercent = v;
        else throw new IllegalArgumentException(key);
    }

    /** The list fields; false for any other key. */
    static boolean setList(Item it, String key, String value) {
        // Each list value goes through MathUtil.parseShorts. bonusIds fills giftExp, and giftGold
        // is taken as a list here rather than as a single number.
        if (key.equals("gems")) it.gems = shorts(value);
        else if (key.equals("levelChain")) it.levelChain = shorts(value);
        else if (key.equals("setMembers")) it.setMembers = shorts(value);
        else if (key.equals("comboMembers")) it.comboMembers = shorts(value);
        else if (key.equals("resistBonus")) it.resistBonus = shorts(value);
        else if (key.equals("buffIds")) it.buffIds = shorts(value);
        else if (key.equals("bonusIds")) it.giftExp = shorts(value);
        else if (key.equals("itemIds")) it.itemIds = shorts(value);
        else if (key.equals("itemCounts")) it.itemCounts = shorts(value);
        else if (key.equals("equipIds")) it.equipIds = shorts(value);
        else if (key.equals("giftGold")) it.giftGold = shorts(value);
        else return false;
        // Returning true tells set the key is handled, so set returns before trying to parse the
        // value as a short.
        return true;
    }
}
