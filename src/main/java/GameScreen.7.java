import java.util.Vector;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameBase implements Runnable {
    String[] textLines;

    byte screenMode;

    static Dialog coPak;

    Image background;
    Image[] images;
    int[][] mapData;

    static Vector allActors = new Vector(30);
    static Vector activeActors = new Vector(3);
    Actor actor;

    int gameState;
    boolean gameFinished;
    int colourCounter;

    Menu animC;


    private void initGame(boolean restore) {
        loading = true;
        mbi = new Vector(190);

        // Restoring clears loading at once and keeps screen mode, images and map; a new game
        // leaves loading set and drops them, with screenMode -1.
        if (restore) {
            loading = false;
            prepare(true);
        } else {
            screenMode = -1;
            background = null;
            images = null;
            mapData = null;
            prepare(false);
        }
    }

    // Without restore a fresh game state is built; with restore only the menu is opened.
    private void prepare(boolean restore) {
        if (!restore) {
            colourCounter = 0;

            gameFinished = false;
            gameState = 0;
            actor = new Actor(null, 0, 0);
            actor.updating = true;

            // Fresh vectors replace the static ones, so the new actor is their only entry and sits
            // at index 0 of both.
            allActors = null;
            activeActors = null;
            allActors = new Vector(30);
            activeActors = new Vector(3);
            allActors.addElement(actor);
            activeActors.addElement(actor);
            ((Actor) activeActors.elementAt(0)).init();

            // Bounded by counterNames, so counters must be at least that long.
            for (int i = 0; i < counterNames.length; i++) {
                counters[i] = 0;
            }

            resetTables();

            for (int i = 0; i < GameFlags.flags.length; i++) {
                GameFlags.flags[i] = false;
            }

            // Every line is blanked before start.s is loaded.
            for (int i = 0; i < textLines.length; i++) {
                textLines[i] = "";
            }

            loadTextLines(coPak, "/start.s");
            return;
        }

        String[] entries = menuEntries();

        animC = new Menu(null, entries, 14, 100, entries.length, 1, 300);
        animC.active = true;
        animC.open();
        screenMode = 4;
    }

}
