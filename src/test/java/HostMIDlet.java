import javax.microedition.midlet.MIDlet;

/** An idle MIDlet, so that the tests run on MicroEmulator's device (fonts, images). */
public class HostMIDlet extends MIDlet {
    static boolean started;

    protected void startApp() {
        started = true;
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
