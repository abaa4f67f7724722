/**
 * The duel mode: the party against another player's team, with its own damage limits.
 */
public class Duel {
    public static boolean active = false;
    public static boolean balanced = false;
    public static boolean hardMode = false;
    public static String heroName = "";
    public static String monsterName = "";
}
