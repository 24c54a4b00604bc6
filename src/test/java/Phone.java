import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMID in MicroEmulator, headless, with the phone from stubs/, and drives it by key codes
 * through the current Displayable, as a user's key presses reach it.
 */
final class Phone {

    static final int LEFT_SOFT = -21;
    static final int RIGHT_SOFT = -22;
    static final int KEY_1 = 49;

    static MIDlet midlet;

    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet; fresh drops the record stores first. */
    static void boot(boolean fresh) {
        if (fresh) {
            delete(new File(System.getProperty("user.home"), ".microemulator"));
        }
        Headless.main(new String[]{"--device", "org/microemu/device/default/phone.xml", "--rms", "file",
                "--appclassloader", "system", "GameMID"});
        midlet = MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the MIDlet and waits for the main menu. */
    static void bootToMenu(boolean fresh) {
        boot(fresh);
        waitFor(() -> current() instanceof GameCanvas, 5000);
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    static GameCanvas game() {
        return (GameCanvas) current();
    }

    static int key(int gameAction) {
        return game().getKeyCode(gameAction);
    }

    /** Presses and releases a key code. */
    static void press(int keyCode) {
        game().keyPressed(keyCode);
        game().keyReleased(keyCode);
    }

    static void tap(int gameAction) {
        press(key(gameAction));
    }

    /** Holds a game action's key until the condition holds, then releases it. */
    static void hold(int gameAction, Condition until, long ms) {
        game().keyPressed(key(gameAction));
        try {
            waitFor(until, ms);
        } finally {
            game().keyReleased(key(gameAction));
        }
    }

    /** Makes the blue (0) or purple (1) monk the active one, as the '1' key does. */
    static void use(int monk) {
        if (Level.activePlayer != monk) {
            press(KEY_1);
        }
    }

    /** FIRE, held for two game frames, as a short press in play. */
    static void fire() {
        holdFrames(Canvas.FIRE, 2);
    }

    /** Holds a game action's key for a number of game frames (62 ms each). */
    static void holdFrames(int gameAction, int frames) {
        game().keyPressed(key(gameAction));
        sleep(frames * 62L);
        game().keyReleased(key(gameAction));
    }

    static void waitFor(Condition c, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms");
            }
            sleep(2);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** From the main menu: new game, then chapter 1, through the intro, into stage 1's play. */
    static void startChapterOne() {
        tap(Canvas.FIRE);
        waitFor(() -> GameCanvas.state == 12, 3000);
        tap(Canvas.FIRE);
        waitFor(() -> GameCanvas.state == 6, 1000);
        tap(Canvas.FIRE);
        waitFor(() -> GameCanvas.state == 8 && Level.playerOne.kind == 0 && Level.playerOne.visible, 3000);
    }

    /** Loads a stage the way the game moves to its next stage, and waits until both monks stand. */
    static void loadStage(int stage) {
        Level.stage = (byte) stage;
        Level.needsReload = true;
        Level.stageScore = 0;
        Level.stageItems = 0;
        Level.stageBonus = 0;
        waitFor(() -> !Level.needsReload && Level.playerOne.world.mapDrawn, 3000);
        sleep(200);
        use(0);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                delete(children[i]);
            }
        }
        f.delete();
    }
}
