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
     * Runs again on every resume, which shows the GameScreen built at the first start again.
     */
    public void startApp() {

        if (canvas == null) {
            canvas = new GameScreen();
        }
        display = Display.getDisplay(this);
        display.setCurrent(canvas);

    }

    public void pauseApp() {}

    public void destroyApp(boolean unconditional) {}

    /**
     * Clears instance, so only the first call works.
     */
    public static void quitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
