import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the game canvas full screen and runs one game thread.
 */
public class GameMIDlet extends MIDlet {
    public static GameMIDlet instance;
    Thread gameThread;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        if (Game.canvas == null) new Game();
        GameConfig.setFullScreen(true);
        Display.getDisplay(this).setCurrent(Game.canvas);
        if (gameThread == null) {
            gameThread = new Thread(Game.canvas);
            gameThread.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
