/**
 * One level's monsters, from /stage.txt: a line a level, its monster ids split by commas, then the
 * level's rules as key=value: flags, round (the target round of flag 128), challenge (normal or
 * hard), duel (balanced or hard) with hero and monster, the names of the duel's two sides.
 */
public class Stage extends Config {
    public short[] monsterIds;
    public int flags = 0;
    public int round = 0;

    /** A negative level keeps Battle.level. */
    public Stage(int level) {
        levelIndex = level < 0 ? Battle.level : level;
    }

    /** The monster ids at the start of a line of /stage.txt. */
    static short[] slots(String line) {
        return MathUtil.parseShorts(Common.splitText(line, ' ', 0)[0]);
    }

    public void load() {
        monsterIds = slots(Game.readLines("/stage.txt")[levelIndex]);
        units = new BattleUnit[monsterIds.length];
        unitCount = units.length;
    }

    /**
     * Reads the level's flags and round, and sets ChallengeScreen or Duel for its fight. A
     * challenge counts the monster slots of all levels and of those won at least once.
     */
    public void readRules() {
        String[] lines = Game.readLines("/stage.txt");
        String[] tokens = Common.splitText(lines[levelIndex], ' ', 0);
        for (int i = 1; i < tokens.length; i++) {
            String key = tokens[i].substring(0, tokens[i].indexOf('='));
            String value = tokens[i].substring(key.length() + 1);
            if (key.equals("flags")) flags = Integer.parseInt(value);
            else if (key.equals("round")) round = Integer.parseInt(value);
            else if (key.equals("hero")) Duel.heroName = value;
            else if (key.equals("monster")) Duel.monsterName = value;
            else if (key.equals("duel")) {
                Duel.active = true;
                Duel.balanced = value.equals("balanced");
                Duel.hardMode = value.equals("hard");
            } else if (key.equals("challenge")) {
                ChallengeScreen.enabled = true;
                ChallengeScreen.hardMode = value.equals("hard");
                ChallengeScreen.mode = value;
                ChallengeScreen.totalMonsters = 0;
                ChallengeScreen.defeated = 0;
                for (int level = 0; level < lines.length; level++) {
                    int slots = slots(lines[level]).length;
                    ChallengeScreen.totalMonsters += slots;
                    // 1 to 3 is the best start of a win; 4 marks a level lost and never won.
                    if (Game.clearedLevels[level] >= 0 && Game.clearedLevels[level] < 4) ChallengeScreen.defeated += slots;
                }
            } else throw new IllegalArgumentException(key);
        }
    }
}
