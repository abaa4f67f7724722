/**
 * The challenge mode: each stage slot becomes a boss made from a party member, scaled by how many
 * of the challenge's monsters were defeated.
 */
public class ChallengeScreen {
    public static boolean enabled = false;
    public static boolean hardMode = false;
    public static String mode = "";
    public static int defeated = 0;
    public static int totalMonsters = 0;

    /** After a window over the scene, the scene mode follows where the game is. */
    public static void handleSceneMode() {
        MathUtil.setMode(Battle.inBattle ? 2 : 0);
    }
}
