import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

    public static GameScreen canvas;
    public static Display display;
    public static MainMidlet instance;

    public MainMidlet() {
        instance = this;
    }

    /**
     * Runs again on every resume, so each resume builds a fresh GameScreen.
     */
    public void startApp() {

        canvas = new GameScreen();
        display = Display.getDisplay(this);
        display.setCurrent(canvas);

    }

    public void pauseApp() {}

    public void destroyApp(boolean arg0) {}

    /**
     * Clears instance, so only the first call works.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        ((MIDlet)instance).notifyDestroyed();
        instance = null;
    }
}
