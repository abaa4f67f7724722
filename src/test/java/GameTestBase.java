import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;

/**
 * Starts MicroEmulator headless once, then gives each test a fresh game: data, party and
 * settings as Game.run sets them up. Fights run on their own thread, driven by key presses.
 */
public abstract class GameTestBase {
    static boolean hosted;
    static int fightResult;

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
        Game.ownedIds = new short[0];
        Game.battleCount = Game.victories = Game.escapes = Game.counter = 0;
        Duel.active = false;
        ChallengeScreen.enabled = false;
        Input.clear();
        Game.loadHeroes();
        Game.formParty();
    }

    /** Makes every hero strong enough to fell a stage-0 monster with one blow. */
    static void strongHeroes() {
        for (int i = 0; i < 3; i++) {
            Game.heroes[i].baseAttack = 3000;
            Game.heroes[i].baseDefense = 3000;
            Game.heroes[i].baseAccuracy = 200;
            Game.heroes[i].refresh();
        }
    }

    static Thread fightAsync(final int level, final int flags, final int round) {
        Screen.caption = null;
        Screen.hint = null;
        Thread t = new Thread() {
            public void run() {
                fightResult = new Battle().fight(level, flags, round);
            }
        };
        t.start();
        return t;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits for the action menu of the hero of that role. */
    static void awaitMenu(int role) throws InterruptedException {
        waitFor(() -> Game.heroes[role].name.equals(Screen.caption));
        Thread.sleep(300);
    }

    static void awaitHint(String hint) throws InterruptedException {
        waitFor(() -> hint.equals(Screen.hint));
        Thread.sleep(300);
    }

    /** Presses keys (Input bits) 150 ms apart, a frame and more. */
    static void keys(int... bits) throws InterruptedException {
        for (int i = 0; i < bits.length; i++) {
            Input.press(bits[i]);
            Input.release(bits[i]);
            Thread.sleep(150);
        }
    }

    /** Presses fire every 150 ms from another thread until the fight ends. */
    static void keepConfirming(final Thread fight) {
        Thread t = new Thread() {
            public void run() {
                while (fight.isAlive()) {
                    Input.press(Input.FIRE);
                    Game.sleep(150);
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }
}
