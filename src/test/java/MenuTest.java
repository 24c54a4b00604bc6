/*
 * Walks the main menu of one freshly wiped game in test-name order, each test starting where the
 * previous one left the cursor. The splash gives way to the menu, and high scores open and close.
 * The help and about texts scroll in 20-pixel steps between their limits. A wrap down to the first
 * item then starts a new game that reaches the chapter map while the menu keeps being painted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1, 2, 8 and 10: the splash, the main menu, high scores and the help and about texts. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() {
        // boot rather than bootToMenu, so that test a can still catch the splash on screen.
        Phone.boot(true);
    }

    @Test
    public void a_splashShowsForAboutTwoSecondsThenTheMainMenu() {
        assertTrue(Phone.current() instanceof SplashCanvas);
        long shown = System.currentTimeMillis();
        Phone.waitFor(() -> Phone.current() instanceof GameCanvas, 4000);
        // Only a loose lower bound on the splash time is checked.
        assertTrue(System.currentTimeMillis() - shown > 800);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void b_fireActsAboutSixHundredMillisecondsLaterAndHighScoresGoBackToTheMainMenu() {
        // From the first item, one step down selects high scores.
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.FIRE);
        long chosen = System.currentTimeMillis();
        Phone.sleep(300);
        // 300 ms after FIRE the menu is still up, and state 3 may come no sooner than 450 ms after
        // it, which shows FIRE acts with a delay.
        assertEquals(0, GameCanvas.state);
        Phone.waitFor(() -> GameCanvas.state == 3, 2000);
        assertTrue(System.currentTimeMillis() - chosen >= 450);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(0, GameCanvas.state);
        // Puts the cursor back on the first item for the next test.
        Phone.tap(Canvas.UP);
    }

    @Test
    public void c_helpScrollsWithinItsBoundsAndFireGoesBack() {
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 4, 2000);
        Phone.sleep(300);
        GameCanvas game = Phone.game();
        // Help opens at scrollY 46, and UP cannot go above it; each DOWN takes 20 off, so 46
        // becomes 26.
        assertEquals(46, game.scrollY);
        Phone.tap(Canvas.UP);
        assertEquals(46, game.scrollY);
        Phone.tap(Canvas.DOWN);
        assertEquals(26, game.scrollY);
        // Forty steps are more than the text needs. scrollY stops at its lowest value, where one
        // more DOWN leaves it unchanged and UP adds back one 20 step.
        for (int i = 0; i < 40; i++) {
            Phone.tap(Canvas.DOWN);
            Phone.sleep(20);
        }
        int bottom = game.scrollY;
        assertTrue(bottom < 26);
        assertTrue(bottom <= game.height - TextUtil.textHeight);
        Phone.tap(Canvas.DOWN);
        assertEquals(bottom, game.scrollY);
        Phone.tap(Canvas.UP);
        assertEquals(bottom + 20, game.scrollY);
        // The cursor stays on help, so one DOWN in test d reaches about.
        Phone.tap(Canvas.FIRE);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void d_aboutScrollsAndFireGoesBack() {
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 5, 2000);
        Phone.sleep(300);
        GameCanvas game = Phone.game();
        Phone.tap(Canvas.DOWN);
        assertEquals(26, game.scrollY);
        Phone.tap(Canvas.UP);
        Phone.tap(Canvas.UP);
        assertEquals(46, game.scrollY);
        Phone.tap(Canvas.FIRE);
        assertEquals(0, GameCanvas.state);
    }

    @Test
    public void e_downWrapsFromTheLastItemToTheFirstAndTheMenuPaintsUntilTheMapShows() {
        // The cursor is on 关于 (index 3): two steps down wrap past 退出 to 新游戏.
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.DOWN);
        GameCanvas game = Phone.game();
        Graphics screen = Image.createImage(game.width, game.height).getGraphics();
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> {
            game.paint(screen);
            return GameCanvas.state == 12;
        }, 2000);
    }
}
