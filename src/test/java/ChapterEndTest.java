/*
 * Checks, through one game booted with wiped records, what happens when a chapter or the whole
 * game ends: the best score a chapter keeps in the "data" record store, the chapter map that
 * follows, the ending after stage 18, and the sum of stored scores after a restart. The tests run
 * in name order because each relies on what the one before left. Test a stores chapter 2's score
 * and b checks a lower one against it. Test c adds record 6, and d reboots without wiping and
 * reads both back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 3, 7 and 11: the chapter map, chapter and game ends, and scores kept across a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChapterEndTest {

    /**
     * Set by test a and needed by test b. It is static because JUnit makes a new instance for each
     * test method.
     */
    private static int chapterTwoScore;

    @BeforeClass
    public static void start() {
        Phone.bootToMenu(true);
        Phone.startChapterOne();
    }

    /**
     * Decodes the first four bytes of record number chapter as a big-endian int. The store must
     * already exist, since it is opened with createIfNecessary false, and getRecord throws for a
     * record id that was never added.
     */
    static int storedScore(int chapter) throws Exception {
        RecordStore store = RecordStore.openRecordStore("data", false);
        return new DataInputStream(new ByteArrayInputStream(store.getRecord(chapter))).readInt();
    }

    /**
     * Monk 0 is blue and 1 is purple. The key is released once the condition holds, or after 8
     * seconds with an AssertionError.
     */
    private static void hold(int monk, int gameAction, Phone.Condition until) {
        Phone.use(monk);
        Phone.hold(gameAction, until, 8000);
    }

    /** Stage 6: each monk takes a teleport to his door; the purple one first picks the coins on his floor or not. */
    private static int clearStageSix(boolean purpleCoins) {
        // Stage 6 is the third stage of chapter 2, so clearing it ends that chapter and its score
        // goes to record 2.
        Phone.loadStage(6);
        final Player blue = Level.playerOne;
        final Player purple = Level.playerTwo;
        // Blue standing still (action -1) at x 96 is on the teleport spot; holding DOWN until x
        // changes means the teleport has moved him.
        hold(0, Canvas.RIGHT, () -> blue.x == 96 && blue.action == -1);
        hold(0, Canvas.DOWN, () -> blue.x != 96);
        hold(0, Canvas.RIGHT, () -> blue.x >= 216);
        hold(1, Canvas.RIGHT, () -> purple.x >= 60);
        hold(1, Canvas.UP, () -> purple.y == 144 && purple.action == -1);
        // Skipping the detour to x 16 leaves purple's coins behind, which gives the lower total
        // that test b needs.
        if (purpleCoins) {
            hold(1, Canvas.LEFT, () -> purple.x <= 16);
        }
        hold(1, Canvas.RIGHT, () -> purple.x == 96 && purple.action == -1);
        hold(1, Canvas.DOWN, () -> purple.x != 96);
        // Level.totalScore is copied inside the condition, on the very poll that first sees state
        // 10, because by the chapter map (state 12) it is back to 0. The >= 0 test only lets the
        // assignment sit inside the boolean.
        int[] score = new int[1];
        hold(1, Canvas.LEFT, () -> (score[0] = Level.totalScore) >= 0 && GameCanvas.state == 10);
        Phone.waitFor(() -> GameCanvas.state == 12, 3000);
        Phone.sleep(300);
        return score[0];
    }

    @Test
    public void a_clearingAChaptersThirdStageStoresItsScoreAndTheMapOffersTheNextChapter() throws Exception {
        chapterTwoScore = clearStageSix(true);
        // 23 is the total reached on stage 6 with purple's coins taken; it must equal what record
        // 2 now holds.
        assertEquals(23, chapterTwoScore);
        assertEquals(chapterTwoScore, storedScore(2));
        assertEquals(0, Level.totalScore);
        // Two steps down on the map and FIRE enter stage 7, the start of chapter 3, passing
        // through state 7 before play (state 8).
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.FIRE);
        assertEquals(7, GameCanvas.state);
        assertEquals(7, Level.stage);
        Phone.waitFor(() -> GameCanvas.state == 8, 2000);
    }

    @Test
    public void b_aLowerScoreLeavesTheStoredOneAndChapterOneOpensWithTheIntro() throws Exception {
        // The same route without the coins scores less. Record 2 still holds the earlier 23
        // afterwards, so a lower score does not replace a stored one.
        int lower = clearStageSix(false);
        assertTrue(lower < chapterTwoScore);
        assertEquals(chapterTwoScore, storedScore(2));
        // Three steps up bring the map cursor to chapter 1, whose entry shows the intro (state 6)
        // at stage 1; one more FIRE starts play.
        Phone.tap(Canvas.UP);
        Phone.tap(Canvas.UP);
        Phone.tap(Canvas.UP);
        Phone.tap(Canvas.FIRE);
        assertEquals(6, GameCanvas.state);
        assertEquals(1, Level.stage);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 8, 2000);
    }

    @Test
    public void c_afterStageEighteenTheEndingThenTheMainMenu() throws Exception {
        // Stage 18 is cleared with the same moves that clear stage 1 in PlayTest, ending with
        // purple stepping right onto his door.
        Phone.loadStage(18);
        final Player blue = Level.playerOne;
        final Player purple = Level.playerTwo;
        hold(0, Canvas.RIGHT, () -> blue.x >= 108);
        hold(0, Canvas.UP, () -> blue.y == 144 && blue.action == -1);
        hold(0, Canvas.LEFT, () -> blue.x <= 48);
        hold(0, Canvas.UP, () -> blue.y == 64 && blue.action == -1);
        hold(0, Canvas.LEFT, () -> blue.x <= 16);
        hold(1, Canvas.LEFT, () -> purple.x <= 112);
        hold(1, Canvas.UP, () -> purple.y == 144 && purple.action == -1);
        hold(1, Canvas.RIGHT, () -> purple.x >= 188);
        hold(1, Canvas.UP, () -> purple.y == 64 && purple.action == -1);
        int[] score = new int[1];
        hold(1, Canvas.RIGHT, () -> (score[0] = Level.totalScore) >= 0 && GameCanvas.state == 10);
        // State 11, the ending, gives way by itself to the main menu (state 0) within 6 seconds,
        // with gameCompleted set and the stage back to 1.
        Phone.waitFor(() -> GameCanvas.state == 11, 3000);
        Phone.waitFor(() -> GameCanvas.state == 0, 6000);
        assertTrue(Phone.game().gameCompleted);
        assertEquals(1, Level.stage);
        assertTrue(score[0] > 0);
        // Stage 18 closes chapter 6, so its total lands in record 6.
        assertEquals(score[0], storedScore(6));
    }

    @Test
    public void d_theStoredScoresOutliveARestart() throws Exception {
        // The sum is read before the reboot. bootToMenu(false) keeps the record files, and the
        // second menu item, high scores, must show this sum in scoreSum.
        int total = storedScore(2) + storedScore(6);
        Phone.bootToMenu(false);
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 3 && Phone.game().scoreSum == total, 3000);
    }
}
