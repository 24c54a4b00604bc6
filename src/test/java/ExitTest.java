import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 2: up from the first item wraps to 退出, which ends the MIDlet at once. */
public class ExitTest {

    @Test
    public void upFromTheFirstItemWrapsToExitWhichEndsTheMidletAtOnce() {
        Phone.bootToMenu(true);
        Phone.tap(Canvas.UP);
        GameCanvas game = Phone.game();
        assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        assertNull(MIDletBridge.getMIDletContext(Phone.midlet));
    }
}
