/**
 * One level's monsters, from /stage.txt: a line a level, its monster ids split by commas.
 */
public class Stage extends Config {
    public short[] monsterIds;

    /** A negative level keeps Battle.level. */
    public Stage(int level) {
        levelIndex = level < 0 ? Battle.level : level;
    }

    public void load() {
        monsterIds = MathUtil.parseSkills(Game.readLines("/stage.txt")[levelIndex]);
        units = new BattleUnit[monsterIds.length];
        unitCount = units.length;
    }
}
