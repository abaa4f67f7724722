import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

/**
 * Starts MicroEmulator headless once, then gives each test a fresh game: data, party and
 * settings as Game.run sets them up. Fights run on their own thread, driven by key presses.
 */
public abstract class GameTestBase {
    static boolean hosted;
    static int fightResult;
    static Thread fight;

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
        Game.battleCount = Game.victories = Game.escapes = Game.revivals = 0;
        Duel.active = false;
        Battle.battleFlags = 0;
        ChallengeScreen.enabled = false;
        Input.clear();
        Game.loadHeroes();
        Game.formParty();
    }

    /** A fight that a failed test left waiting for keys must not run into the next test. */
    @After
    @SuppressWarnings("deprecation")
    public void stopFight() throws Exception {
        if (fight != null && fight.isAlive()) {
            fight.stop();
            fight.join();
        }
        fight = null;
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
        fight = new Thread() {
            public void run() {
                fightResult = new Battle().fight(level, flags, round);
            }
        };
        fight.start();
        return fight;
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
        awaitList(Game.heroes[role].name);
    }

    /** Waits for an open list whose title starts so. */
    static void awaitList(String title) throws InterruptedException {
        waitFor(() -> Screen.menuNames != null && Screen.menuTitle != null && Screen.menuTitle.startsWith(title));
        Thread.sleep(150);
    }

    /** In the open list titled so: moves to that entry, then fire; waits for it to close. */
    static void pick(String title, int index) throws InterruptedException {
        awaitList(title);
        String[] names = Screen.menuNames;
        while (Screen.menuIndex != index) keys(Input.DOWN);
        keys(Input.FIRE);
        waitFor(() -> Screen.menuNames != names);
    }

    /** Waits for the target cursor, moves it, and confirms. */
    static void target(int moves) throws InterruptedException {
        waitFor(() -> {
            for (int k = 2; k < 4; k++) for (int i = 0; i < 10; i++) if (Input.marks[k][i]) return true;
            return false;
        });
        for (int i = 0; i < moves; i++) keys(Input.DOWN);
        keys(Input.FIRE);
    }

    /** Presses keys (Input bits) 150 ms apart, two frames and more. */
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

    /** At that hero's menu: the item 印度神符 (fifth in the battle list) fells every enemy. */
    static void winWithCharm(int role) throws InterruptedException {
        pick(Game.heroes[role].name, 2);
        pick("物品", 4);
    }

    /** A unit with the sprites that Battle.fight gives every unit. */
    static BattleUnit withSprites(BattleUnit unit) {
        unit.sprite = new Sprite();
        unit.sprite.image = new TileImage("/f_test", 0, true);
        Sprite effect = new Sprite("f_effect", 0, true);
        unit.attackEffect = effect.copy();
        unit.hitEffect = effect.copy();
        unit.gainEffect = effect.copy();
        unit.poisonEffect = effect.copy();
        unit.stunEffect = effect.copy();
        unit.blindEffect = effect.copy();
        unit.hurtEffect = effect.copy();
        unit.refresh();
        unit.hp = unit.maxHp;
        return unit;
    }

    static Monster monster(int id) {
        Monster template = Game.loadMonsters(new short[]{(short) id})[id];
        return (Monster) withSprites(new Monster(template));
    }
}
