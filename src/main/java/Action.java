import java.util.Vector;

/**
 * The party: its members, gold and the bag, which holds equipment (kind 0) and consumables
 * (kind 1) as items with counts.
 */
public class Action extends Config {
    public Hero[] members = new Hero[3];
    public int memberCount = 0;
    public int gold = 0;
    public Vector bag = new Vector();

    /** Whether the hero of that role is a member. */
    public boolean contains(int role) {
        for (int i = 0; i < memberCount; i++) {
            if (members[i].attackStyle == role) return true;
        }
        return false;
    }

    public void prepareForBattle() {
        units = new BattleUnit[memberCount];
        System.arraycopy(members, 0, units, 0, memberCount);
        unitCount = memberCount;
        escaped = false;
        roundCount = 0;
    }

    public boolean spendGold(int amount) {
        if (gold < amount) return false;
        gold -= amount;
        return true;
    }

    /** Changes the count of an item in the bag; a new item comes in with that count. */
    void changeCount(int kind, int id, int count) {
        for (int i = 0; i < bag.size(); i++) {
            Item item = (Item) bag.elementAt(i);
            if (item.kind == kind && item.code == id) {
                item.count += count;
                return;
            }
        }
        Item item = ItemFactory.create(kind, id);
        item.count = count;
        bag.addElement(item);
    }

    public void addItem(int id, int count) {
        changeCount(0, id, count);
    }

    public void removeItem(int id, int count) {
        changeCount(0, id, -count);
    }

    /** A consumable that comes in counts as owned from then on. */
    public void addTreasure(int id, int count) {
        changeCount(1, id, count);
        if (!MathUtil.containsValue(id, Game.ownedIds)) {
            short[] owned = new short[Game.ownedIds.length + 1];
            MathUtil.copy(Game.ownedIds, 0, owned, 0, Game.ownedIds.length);
            owned[Game.ownedIds.length] = (short) id;
            Game.ownedIds = owned;
        }
    }

    public void consumeItem(int id, int count) {
        changeCount(1, id, -count);
    }

    /**
     * The bag's items of the given subTypes (any subType with allSubTypes), consumables and/or
     * equipment, those with none left only with withEmpty.
     */
    public Item[] getItems(int[] subTypes, boolean consumables, boolean equipment, boolean allSubTypes, boolean withEmpty) {
        Vector v = new Vector();
        for (int i = 0; i < bag.size(); i++) {
            Item item = (Item) bag.elementAt(i);
            if ((item.kind == 1 ? consumables : equipment) && (item.count > 0 || withEmpty)
                    && (allSubTypes || MathUtil.contains(item.subType, subTypes))) {
                v.addElement(item);
            }
        }
        Item[] list = new Item[v.size()];
        v.copyInto(list);
        return list;
    }

    public Item[] getItemsOfTypes(int[] subTypes) {
        return getItems(subTypes, false, true, false, false);
    }

    /** Equipment in the bag; withEquipped adds what the members wear in slots 0 to 5. */
    public Item[] getAllEquipment(boolean withEquipped) {
        Item[] inBag = getItems(null, false, true, true, false);
        if (!withEquipped) return inBag;
        Item[] all = new Item[inBag.length + memberCount * 6];
        System.arraycopy(inBag, 0, all, 0, inBag.length);
        for (int i = 0; i < memberCount * 6; i++) all[inBag.length + i] = members[i / 6].getEquipped(i % 6);
        return all;
    }

    /** The set-bonus entries of the equipment data, in id order. */
    public Item[] getSetItems() {
        Vector v = new Vector();
        for (int i = 0; i < ItemFactory.equipmentCount; i++) {
            Item item = ItemFactory.create(0, i);
            if (item.setMembers != null) v.addElement(item);
        }
        Item[] list = new Item[v.size()];
        v.copyInto(list);
        return list;
    }

    /**
     * Victory: experience from the defeated monsters times Game.expMultiplier, their gold and the
     * drops they still hold, and the first-clear gift that Battle prepared.
     */
    public void finish() {
        Battle battle = Battle.instance;
        Config enemy = battle.enemyTeam;
        int exp = 0;
        int money = battle.giftGold;
        StringBuffer text = new StringBuffer("战斗胜利");
        for (int i = 0; i < enemy.unitCount; i++) {
            Monster m = (Monster) enemy.units[i];
            if (m.alive) continue;
            exp += m.experience;
            money += m.gold;
            for (int j = m.itemDropIndex; j < m.itemDropMax; j++) {
                if (m.itemDropIds[j] >= 0) {
                    addTreasure(m.itemDropIds[j], 1);
                    text.append("|获得").append(ItemFactory.create(1, m.itemDropIds[j]).name);
                }
            }
        }
        exp = exp * Game.expMultiplier + battle.giftExp;
        gold += money;
        for (int i = 0; battle.giftItemIds != null && i < battle.giftItemIds.length; i++) {
            if (battle.giftItemIds[i] >= 0) addTreasure(battle.giftItemIds[i], battle.giftItemCounts[i]);
            if (battle.giftEquipIds[i] >= 0) addItem(battle.giftEquipIds[i], 1);
        }
        text.append("|经验+").append(exp).append("|银两+").append(money);
        Screen.showNotice(Game.graphics, text.toString(), -1, -1);
        for (int i = 0; i < memberCount; i++) members[i].gainExp(exp);
    }
}
