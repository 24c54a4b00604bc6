/*
 * Drives the two monks by key presses on single stages that Phone.loadStage sets up, and reads
 * positions, scores and objects from Level and its sprites. The checks cover the game's rules:
 * start markers, coins, doors, ladders, falls, slopes, stones, the cracking floor, the plate, the
 * lever platform, teleports, map browsing, retry and the pause menu. One game is booted for the
 * whole class, and each test loads its own stage first. Positions are in pixels, 8 per map tile,
 * with y 224, 144 and 64 the floors monks stand on in the stages used.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 4, 5 and 6, and the rules the stages rest on: the monks driven by keys through Level as
 * GameCanvas creates it, on the stages of TileData.
 */
public class PlayTest {

    @BeforeClass
    public static void start() {
        Phone.bootToMenu(true);
        Phone.startChapterOne();
    }

    private static Player blue() {
        return Level.playerOne;
    }

    private static Player purple() {
        return Level.playerTwo;
    }

    /** The live object of a kind, or null. */
    private static Hero object(int kind) {
        // Walks the level's linked list of live sprites from its head and returns the first of
        // that kind. The cast to Hero means callers may only ask for kinds that are Hero objects.
        for (Sprite s = blue().world.objectList.active; s != null; s = s.next) {
            if (s.kind == kind) {
                return (Hero) s;
            }
        }
        return null;
    }

    private static void right(int monk, Phone.Condition until) {
        Phone.use(monk);
        Phone.hold(Canvas.RIGHT, until, 8000);
    }

    private static void left(int monk, Phone.Condition until) {
        Phone.use(monk);
        Phone.hold(Canvas.LEFT, until, 8000);
    }

    private static void climb(int monk, int gameAction, int y) {
        Phone.use(monk);
        // The key is held until the monk has stopped (action -1) at row y, not just until he
        // passes it.
        final Player m = monk == 0 ? blue() : purple();
        Phone.hold(gameAction, () -> m.y == y && m.action == -1, 8000);
    }

    @Test
    public void eachStageLoadsWithBothMonksOnTheirMarkers() {
        // Each TileData method serves three stages. In the 32 by 32 map, tile 113 marks blue's
        // start and 112 purple's. The tile at column c, row r sits at pixel c*8, r*8; for example,
        // blue's stage 1 start at 24,224 is column 3, row 28.
        for (int stage = 1; stage <= 18; stage++) {
            Phone.loadStage(stage);
            byte[][] map = stage <= 3 ? TileData.stagesOneToThree(stage) : stage <= 6 ? TileData.stagesFourToSix(stage)
                    : stage <= 9 ? TileData.stagesSevenToNine(stage) : stage <= 12 ? TileData.stagesTenToTwelve(stage)
                    : stage <= 15 ? TileData.stagesThirteenToFifteen(stage) : TileData.stagesSixteenToEighteen(stage);
            boolean blueMarker = false;
            boolean purpleMarker = false;
            for (int row = 0; row < 32; row++) {
                for (int col = 0; col < 32; col++) {
                    if (map[row][col] == 113) {
                        blueMarker = true;
                        assertEquals("stage " + stage, col * 8 + "," + row * 8, blue().x + "," + blue().y);
                    }
                    if (map[row][col] == 112) {
                        purpleMarker = true;
                        assertEquals("stage " + stage, col * 8 + "," + row * 8, purple().x + "," + purple().y);
                    }
                }
            }
            assertTrue("stage " + stage + " has no 113", blueMarker);
            assertTrue("stage " + stage + " has no 112", purpleMarker);
            assertEquals(0, blue().kind);
            assertEquals(1, purple().kind);
        }
    }

    @Test
    public void walkingOntoACoinRaisesTheStageScoreAndThatCoinsCounter() {
        Phone.loadStage(1);
        int total = Level.totalScore;
        // Blue's first coin to the right is worth 5 and counts in stageItems. Purple's first
        // pickup to the left counts in stageBonus instead and adds 8, making 13, while stageItems
        // stays 1.
        right(0, () -> Level.stageScore > 0);
        assertEquals(5, Level.stageScore);
        assertEquals(1, Level.stageItems);
        assertEquals(0, Level.stageBonus);
        // totalScore rises by the same 5 as the stage score.
        assertEquals(total + 5, Level.totalScore);
        left(1, () -> Level.stageBonus > 0);
        assertEquals(13, Level.stageScore);
        assertEquals(1, Level.stageItems);
    }

    @Test
    public void bothMonksOnTheirDoorsClearTheStageAndTheNextLoads() {
        Phone.loadStage(1);
        // Each monk walks to a ladder, climbs from y 224 to 144 to 64 and walks to his door. Blue
        // arrives first and play continues; purple's last step right then clears the stage (state
        // 10), and stage 2 loads.
        right(0, () -> blue().x >= 108);
        climb(0, Canvas.UP, 144);
        left(0, () -> blue().x <= 48);
        climb(0, Canvas.UP, 64);
        left(0, () -> blue().x <= 16);
        left(1, () -> purple().x <= 112);
        climb(1, Canvas.UP, 144);
        right(1, () -> purple().x >= 188);
        climb(1, Canvas.UP, 64);
        assertEquals(8, GameCanvas.state);
        right(1, () -> GameCanvas.state == 10);
        Phone.waitFor(() -> Level.stage == 2 && GameCanvas.state == 8, 3000);
    }

    @Test
    public void climbingGoesUpAndDownLaddersOnly() {
        Phone.loadStage(1);
        // Three frames of UP at the start, away from a ladder, leave blue on the ground floor.
        Phone.holdFrames(Canvas.UP, 3);
        assertEquals(224, blue().y);
        right(0, () -> blue().x >= 108);
        climb(0, Canvas.UP, 144);
        climb(0, Canvas.DOWN, 224);
    }

    @Test
    public void aMonkWithNothingUnderHimFalls() {
        Phone.loadStage(2);
        // Purple walks off an edge into action 21 and lands at y 240, still at x 72, so the fall
        // is straight down.
        left(1, () -> purple().action == 21);
        Phone.waitFor(() -> purple().y == 240 && purple().action == -1, 2000);
        assertEquals(72, purple().x);
    }

    @Test
    public void aMonkSlidesDownASlopeWithoutAKey() {
        Phone.loadStage(1);
        right(0, () -> blue().x >= 108);
        climb(0, Canvas.UP, 144);
        // Let go at x 132 on the slope, blue keeps moving with no key held and stops at x 168.
        right(0, () -> blue().x >= 132);
        Phone.waitFor(() -> blue().action == -1, 2000);
        assertEquals(168, blue().x);
    }

    @Test
    public void theBlueMonkPushesAStoneButNotAHeavyOne() {
        Phone.loadStage(2);
        // Standing still at x 40, blue pushes the stone (kind 12) with FIRE. It drops to y 240 and
        // rests at x 72, and blue can then walk on to x 108 without leaving y 224.
        right(0, () -> blue().x == 40 && blue().action == -1);
        Hero stone = object(12);
        Phone.fire();
        Phone.waitFor(() -> stone.y == 240, 2000);
        assertEquals(72, stone.x);
        right(0, () -> blue().x >= 108);
        assertEquals(224, blue().y);

        Phone.loadStage(3);
        right(0, () -> blue().x >= 108);
        climb(0, Canvas.UP, 144);
        left(0, () -> blue().x == 96 && blue().action == -1);
        // 600 ms after FIRE, the heavy stone (kind 13) is still at x 80 and blue at 96, so neither
        // moved.
        Hero heavy = object(13);
        Phone.fire();
        Phone.sleep(600);
        assertEquals(80, heavy.x);
        assertEquals(96, blue().x);
    }

    @Test
    public void aPushedStoneSlidesOneTileEvenWhileALiftHadStartedCounting() {
        Phone.loadStage(2);
        Hero stone = object(12);
        int x = stone.x;
        // Paused, the game thread leaves the stone to this test's calls.
        Phone.press(Phone.LEFT_SOFT);
        Phone.sleep(100);
        // After action 3 and ten updates x is unchanged. Action 1 afterwards still moves the stone
        // a full 16 pixels left within eight updates, counted until its action changes.
        stone.onAction((byte) 3);
        for (int i = 0; i < 10; i++) {
            stone.update();
        }
        assertEquals(x, stone.x);
        stone.onAction((byte) 1);
        for (int i = 0; i < 8 && stone.action == 1; i++) {
            stone.update();
        }
        assertEquals(x - 16, stone.x);
        // DOWN then FIRE choose the pause menu's second item, which resumes play; the first item,
        // used in the retry test, reloads the stage.
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 8, 3000);
    }

    /** Stage 3: the purple monk climbs to the middle floor and lifts the heavy stone beside him. */
    private static Hero liftHeavyStone() {
        right(1, () -> purple().x >= 108);
        climb(1, Canvas.UP, 144);
        left(1, () -> purple().x == 96 && purple().action == -1);
        Hero heavy = object(13);
        Phone.fire();
        // The lift counts as done once heavy.blocking turns true.
        Phone.waitFor(() -> heavy.blocking, 2000);
        return heavy;
    }

    @Test
    public void thePurpleMonkLiftsCarriesAndDropsAStone() {
        Phone.loadStage(3);
        Hero heavy = liftHeavyStone();
        // Carried, the stone sits 16 pixels above purple and follows his x. FIRE drops it one tile
        // ahead, at purple.x + 16, down to y 144, and clears blocking on both.
        assertEquals(purple().y - 16, heavy.y);
        right(1, () -> purple().x >= 160);
        Phone.sleep(100);
        assertEquals(purple().x, heavy.x);
        Phone.fire();
        Phone.waitFor(() -> heavy.y == 144, 2000);
        assertEquals(purple().x + 16, heavy.x);
        assertFalse(heavy.blocking);
        assertFalse(purple().blocking);
    }

    @Test
    public void theCrackingFloorBreaksOnlyUnderThePurpleMonkCarryingAStone() {
        Phone.loadStage(3);
        right(1, () -> purple().x >= 108);
        climb(1, Canvas.UP, 144);
        right(1, () -> purple().x >= 228);
        // The cracking floor (kind 11) stays at frame 0 when purple crosses it empty-handed, and
        // each crossing with the stone advances its frame. On the third crossing it is removed,
        // and purple falls (action 21) to y 224.
        Hero floor = object(11);
        assertEquals(0, floor.animator.frame);
        left(1, () -> purple().x <= 100);
        liftHeavyStone();
        right(1, () -> purple().x >= 228);
        assertEquals(1, floor.animator.frame);
        left(1, () -> purple().x <= 188);
        assertEquals(2, floor.animator.frame);
        right(1, () -> purple().action == 21);
        assertNull(object(11));
        Phone.waitFor(() -> purple().y == 224, 2000);
    }

    @Test
    public void aStoneOnThePlateHoldsTheTrap() {
        Phone.loadStage(4);
        right(1, () -> purple().y < 224);
        Phone.waitFor(() -> purple().action == -1 && purple().y == 224, 2000);
        assertTrue(purple().x < 144);
        left(0, () -> blue().x == 64 && blue().action == -1);
        Hero stone = object(12);
        Phone.fire();
        // Two pushes take the stone to x 32 and then 16, onto the plate. Hero.pressed then holds
        // and the trap (kind 17) stops moving, so purple walks on to x 168 without leaving y 224.
        Phone.waitFor(() -> stone.x == 32 && blue().action == -1, 2000);
        Phone.fire();
        Phone.waitFor(() -> stone.x == 16, 2000);
        Phone.sleep(200);
        assertTrue(Hero.pressed);
        assertFalse(object(17).moving);
        right(1, () -> purple().x >= 168);
        assertEquals(224, purple().y);
    }

    @Test
    public void theLeverStartsThePlatformWhichCarriesAMonk() {
        Phone.loadStage(5);
        left(1, () -> purple().x <= 20);
        climb(1, Canvas.UP, 144);
        right(1, () -> purple().x >= 96);
        left(0, () -> blue().x <= 20);
        climb(0, Canvas.UP, 144);
        right(0, () -> blue().x >= 56);
        // The platform (kind 18) waits at x 96 under purple. Blue's FIRE at the lever starts it,
        // and when it halts at x 160 (action 0), purple has been carried along at y 144.
        Hero platform = object(18);
        assertEquals(96, platform.x);
        Phone.fire();
        Phone.waitFor(() -> platform.x == 160 && platform.action == 0, 5000);
        assertTrue(purple().x >= 160);
        assertEquals(144, purple().y);
    }

    @Test
    public void downOnATeleportSpotMovesTheMonk() {
        Phone.loadStage(7);
        // Standing still at x 0, blue is moved by DOWN to 144,208.
        left(0, () -> blue().x == 0 && blue().action == -1);
        Phone.hold(Canvas.DOWN, () -> blue().x != 0, 2000);
        assertEquals(144, blue().x);
        assertEquals(208, blue().y);
    }

    @Test
    public void theRightSoftKeyBrowsesTheStageWithinItsBounds() {
        Phone.loadStage(1);
        Level level = blue().world;
        // RIGHT_SOFT toggles browsing, which starts centred on blue. Holding UP to 104 and RIGHT
        // for 40 frames reaches the right limit 168 (256 - 88) in a 256-pixel-wide map, while blue
        // stays at x 24.
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue(level.scrolling);
        assertEquals(blue().getCenterX(), level.scrollX);
        assertEquals(blue().getCenterY(), level.scrollY);
        Phone.hold(Canvas.UP, () -> level.scrollY <= 104, 3000);
        Phone.holdFrames(Canvas.RIGHT, 40);
        assertEquals(256 - 88, level.scrollX);
        assertEquals(24, blue().x);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(level.scrolling);
    }

    @Test
    public void retryTakesBackOnlyTheStagesCoinsAndScore() {
        Phone.loadStage(1);
        // Stage 1's 5 survives the retry and stage 2's 5 is taken back, so totalScore goes from
        // before + 10 to before + 5, and stage 2 restarts with blue at x 24.
        int before = Level.totalScore;
        right(0, () -> Level.stageScore == 5);
        Phone.loadStage(2);
        right(0, () -> blue().x == 40 && blue().action == -1);
        left(1, () -> Level.stageScore == 5);
        assertEquals(before + 10, Level.totalScore);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, GameCanvas.state);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 8 && !Level.needsReload && Level.playerOne.world.mapDrawn, 3000);
        Phone.sleep(200);
        assertEquals(0, Level.stageScore);
        assertEquals(0, Level.stageItems);
        assertEquals(before + 5, Level.totalScore);
        assertEquals(24, blue().x);
    }

    @Test
    public void highScoresFromThePauseMenuGoBackToItAndContinueResumes() {
        Phone.loadStage(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.DOWN);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 3, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(1, GameCanvas.state);
        Phone.tap(Canvas.UP);
        Phone.tap(Canvas.FIRE);
        Phone.waitFor(() -> GameCanvas.state == 8, 2000);
        right(0, () -> blue().x >= 40);
    }
}
