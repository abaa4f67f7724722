import org.junit.Before;

/**
 * Starts MicroEmulator headless once, then gives each test a fresh game: data, party and
 * settings as Game.run sets them up.
 */
public abstract class GameTestBase {
    static boolean hosted;

    @Before
    public void startGame() throws Exception {
        if (!hosted) {
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "HostMIDlet"});
            while (!HostMIDlet.started) Thread.sleep(50);
            new Game();
            hosted = true;
        }
        Game.store = new Store();
        GameConfig.initConfig();
        GameConfig.loadUnlockFlags();
        Game.权杖[0] = 0;
        Game.levelCap = 20;
        Game.battleCount = Game.victories = Game.escapes = 0;
        Duel.active = false;
        ChallengeScreen.enabled = false;
        Input.clear();
        Game.loadHeroes();
        Game.formParty();
    }

    /** Presses keys (Input bits) one every 120 ms from another thread while the game runs. */
    static Thread press(final int[] keys) {
        Thread t = new Thread() {
            public void run() {
                for (int i = 0; i < keys.length; i++) {
                    Game.sleep(120);
                    Input.press(keys[i]);
                    Input.release(keys[i]);
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return t;
    }
}
