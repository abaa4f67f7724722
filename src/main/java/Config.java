import java.util.Vector;

/**
 * One side of a battle: its units, its place on the turn timeline and how it picks targets.
 */
public class Config {
    /** True while our side is acting. */
    public static boolean inAction = false;
    public BattleUnit[] units = new BattleUnit[0];
    public int unitCount = 0;
    public long lastActionTime = 0;
    public long nextActionTime = 0;
    /** Ticks between two turns of this side: the mean moveSpeed of its living units. */
    public int turnInterval = 0;
    /** How fast the side is: 10000 / turnInterval. */
    public int agility = 0;
    public int roundCount = 0;
    /** Set when the side escapes. */
    public boolean escaped = false;
    public int sceneIndex = 0;
    public int levelIndex = 0;

    public int aliveCount() {
        int n = 0;
        for (int i = 0; i < unitCount; i++) {
            if (units[i].alive) n++;
        }
        return n;
    }

    /** A side with no living unit gets -1, which computeTurnOrder ignores. */
    public void refreshTurn() {
        int sum = 0;
        int n = aliveCount();
        for (int i = 0; i < unitCount; i++) {
            if (units[i].alive) sum += units[i].moveSpeed;
        }
        turnInterval = n > 0 ? Math.max(1, sum / n) : -1;
        agility = n > 0 ? 10000 / turnInterval : 0;
    }

    /**
     * Runs this side's turn when the timeline gives it the next one. Each living unit starts its
     * turn, then takes it; a cancel (0) lets the same unit choose again, as each unit before it
     * has acted this round.
     */
    public void act(Config enemy, boolean auto) {
        Battle battle = Battle.instance;
        if (battle.turnOrder[0] != (this == battle.ownTeam)) return;
        for (int i = 0; i < unitCount; i++) units[i].startTurn();
        int i = 0;
        while (i < unitCount && Battle.result == 0) {
            if (!units[i].canAct(2)) {
                i++;
            } else if (units[i].takeTurn(this, enemy, auto) != 0) {
                i++;
            }
        }
        lastActionTime = nextActionTime;
        nextActionTime += turnInterval;
        roundCount++;
        battle.updateTurnOrder();
    }

    Vector candidates(int flags, BattleUnit unit) {
        Vector v = new Vector();
        for (int i = 0; i < unitCount; i++) {
            if (units[i] != unit && units[i].canAct(flags)) v.addElement(units[i]);
        }
        return v;
    }

    /** count targets from start on, wrapping, each once. */
    static BattleUnit[] pick(Vector valid, int start, int count) {
        BattleUnit[] chosen = new BattleUnit[Math.min(count, valid.size())];
        for (int i = 0; i < chosen.length; i++) {
            chosen[i] = (BattleUnit) valid.elementAt((start + i) % valid.size());
        }
        return chosen;
    }

    /** The player picks with the cursor; null when cancelled. */
    public BattleUnit[] findTargets(int flags, BattleUnit unit, int count) {
        Vector valid = candidates(flags, unit);
        if (valid.size() == 0) return new BattleUnit[0];
        int cursor = 0;
        while (true) {
            BattleUnit[] chosen = pick(valid, cursor, count);
            Input.unmarkAll();
            for (int i = 0; i < chosen.length; i++) Input.mark(chosen[i]);
            Screen.waitFrames(1);
            if (Input.isKeyPressed(Input.FIRE) || Input.isKeyPressed(Input.CANCEL)) {
                Input.unmarkAll();
                return Input.isKeyPressed(Input.FIRE) ? chosen : null;
            }
            cursor = Screen.moveCursor(cursor, valid.size());
        }
    }

    /** Picks by itself, from a random start. */
    public BattleUnit[] findAllTargets(int flags, BattleUnit unit, int count) {
        Vector valid = candidates(flags, unit);
        return pick(valid, MathUtil.randomInt(valid.size()), count);
    }

    public void setPositions(int[][] positions) {
        for (int i = 0; i < unitCount; i++) {
            BattleUnit u = units[i];
            u.posX = (short) positions[i][0];
            u.posY = (short) positions[i][1];
            u.sprite.homeX = u.posX;
            u.sprite.sortKey = u.posY;
            u.setPosition(u.posX, u.posY);
        }
    }

    /** Every unit back to full hp and spirit. */
    public void reviveAll() {
        for (int i = 0; i < unitCount; i++) units[i].fullRecover();
    }

    /** Clears the escape; fallen units rise with a tenth of their hp and spirit. */
    public void resetAll() {
        escaped = false;
        for (int i = 0; i < unitCount; i++) units[i].revive();
    }
}
