/*
 * Drives the level's interactive objects, one behaviour per kind: kind 11 steps through crack
 * frames, then plays a break effect and releases itself; kinds 12–14 step, move down, jump or
 * follow Level.playerTwo; kind 15 flips and reverses every kind-18 object, which slides 4 px per
 * update; kind 16 sets the static pressed flag that halts kind 17's animation. setState readies an
 * instance, onAction records a requested action after kind-specific checks, and update carries it
 * out each tick before paint draws it relative to the camera.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Hero class
 *
 */
public final class Hero extends Sprite {

    private static final byte RES_IMAGE_PROPS = 14;
    private static final byte RES_IMAGE_EFFECTS = 15;

    private static SpriteSheet floorFrames;
    private static SpriteSheet stoneFrames;
    private static SpriteSheet heavyStoneFrames;
    private static SpriteSheet leverFrames;
    private static SpriteSheet plateFrames;
    private static SpriteSheet trapFrames;
    private static SpriteSheet platformFrames;
    /**
     * Replaced in setState for kinds 11, 12, 13, 15, 16, 17 and 18, so setState must run before
     * update or paint.
     */
    public Animator animator;
    private static SpriteSheet breakFrames;
    /**
     * Set only for kind 11 and used while its action is 31.
     */
    private Animator breakAnimator;
    /**
     * Reset by setState and by setAction on every change of action; kinds 12–14 use it as pixels
     * moved in a step or as a wait count, kind 15 as an update count.
     */
    private byte frameCounter;
    /**
     * Static, so shared by all instances: any kind-16 object sets or clears pressed for every
     * kind-17 object; kind 15 sets reversed and setting up a kind-18 object clears it.
     */
    public static boolean pressed, reversed;

    public Hero(Level level) {

        super(level);

        // The sheets are static and built only once, on the first Hero; stoneFrames acts as the
        // marker.
        if (stoneFrames == null) {

            // A failed image load is only printed; the sheets are still built.
            try {

                ImageCache.loadImage(RES_IMAGE_PROPS);
                ImageCache.loadImage(RES_IMAGE_EFFECTS);
            } catch (Exception ex) {

                ex.printStackTrace();
            }

            // The stone uses one 16x16 frame at x 48; a delay of 0 keeps it still.
            int fRM[][] = SpriteSheet.makeFrameRects(48, 0, 1, 1, 16, 16);
            stoneFrames = new SpriteSheet(RES_IMAGE_PROPS, 1);
            stoneFrames.addSequence(fRM, 0);

            fRM = SpriteSheet.makeFrameRects(64, 0, 1, 1, 16, 16);
            heavyStoneFrames = new SpriteSheet(RES_IMAGE_PROPS, 1);
            heavyStoneFrames.addSequence(fRM, 0);

            // The cracking floor uses three 16x16 frames from x 0 over 200 ms, about 66 ms each.
            fRM = SpriteSheet.makeFrameRects(0, 0, 3, 1, 16, 16);
            floorFrames = new SpriteSheet(RES_IMAGE_PROPS, 1);
            floorFrames.addSequence(fRM, 200);

            fRM = SpriteSheet.makeFrameRects(112, 0, 2, 1, 16, 16);
            leverFrames = new SpriteSheet(RES_IMAGE_PROPS, 1);
            leverFrames.addSequence(fRM, 0);

            fRM = SpriteSheet.makeFrameRects(144, 0, 2, 1, 16, 16);
            plateFrames = new SpriteSheet(RES_IMAGE_PROPS, 1);
            plateFrames.addSequence(fRM, 0);

            // The trap uses two frames over 1000 ms, 500 ms each.
            fRM = SpriteSheet.makeFrameRects(176, 0, 2, 1, 16, 16);
            trapFrames = new SpriteSheet(RES_IMAGE_PROPS, 1);
            trapFrames.addSequence(fRM, 1000);

            fRM = SpriteSheet.makeFrameRects(208, 0, 1, 1, 16, 16);
            platformFrames = new SpriteSheet(RES_IMAGE_PROPS, 1);
            platformFrames.addSequence(fRM, 0);

            // The break uses three 22x22 frames from the effects image over 300 ms, 100 ms each.
            fRM = SpriteSheet.makeFrameRects(0, 0, 3, 1, 22, 22);
            breakFrames = new SpriteSheet(RES_IMAGE_EFFECTS, 1);
            breakFrames.addSequence(fRM, 300);
        }
    }

    /**
     * Readies this object for a new kind at x, y: place marks it moving and visible, action and
     * counters are cleared so nothing carries over, and an animator starting at the given frame is
     * chosen by kind.
     */
    public final void setState(byte kind, int x, int y, int frame) {

        super.place(null, x, y);

        this.kind = kind;

        setX(x);
        setY(y);

        frameCounter = 0;
        blocking = false;
        action = 0;

        switch (this.kind) {

            case 11:

                animator = new Animator(floorFrames, 0, frame);
                breakAnimator = new Animator(breakFrames, 0, frame);
                break;

            case 12:

                animator = new Animator(stoneFrames, 0, frame);
                break;

            case 13:

                animator = new Animator(heavyStoneFrames, 0, frame);
                break;

            case 15:

                animator = new Animator(leverFrames, 0, frame);
                velocity = 1;
                break;

            case 16:

                animator = new Animator(plateFrames, 0, frame);
                break;

            case 17:

                animator = new Animator(trapFrames, 0, frame);
                break;

            case 18:

                reversed = false;
                animator = new Animator(platformFrames, 0, frame);
                break;
        }
    }

    private final void setX(int x) {

        this.x = x;
    }

    private final void setY(int y) {

        this.y = y;



    }

    /**
     * Resets frameCounter only when the action changes, so repeating the current action keeps its
     * progress.
     */
    private final void setAction(byte action) {

        if (this.action != action) {

            this.action = action;
            frameCounter = 0;
        }
    }

    public final int getWidth() {

        return 16;
    }

    public final int getHeight() {

        // Kind 18 is 8 px high and every other kind 16, which shapes the contains, intersects and
        // centre results inherited from Sprite.
        switch (kind) {

            case 18:

                return 8;

            default:
                return 16;
        }
    }

    /**
     * Runs once per tick and acts on the action last set through onAction; several actions end
     * themselves by setting action back to 0.
     */
    public final void update() {

        switch (kind)
        {

            case 11:

                world.checkBounds(this, x, y, 16, 16);
                switch (action)
                {
                    // Action 30 advances the cracks by one step and clears itself, so each step
                    // needs another onAction.
                    case 30:

                        // advance only steps once more than 66 ms (200 / 3) has passed since its
                        // last step, so an action 30 arriving sooner is cleared without a step.
                        animator.advance(Animator.LOOP);
                        setAction((byte) 0);
                        return;

                    // The sprite is hidden while the break plays; once the break wraps, the world
                    // gets a report on every later update while the action stays 31.
                    case 31:

                        visible = false;
                        moving = false;
                        breakAnimator.advance(Animator.LOOP);
                        // cycles turns 1 when the break frame wraps from 2 back to 0.
                        if (breakAnimator.cycles > 0) {
                            reportToWorld();
                        }
                        return;
                }
                break;

            case 12:
            case 13:
            case 14:

                world.checkBounds(this, x, y, 16, 16);
                switch (action)
                {
                    // Moves 4 px left per update: frameCounter goes 0, -4, -8, -12, -16, and the
                    // next update ends the action, so one step covers 16 px over five updates;
                    // with canTurn false the step is dropped at once.
                    case 1:

                        if (canTurn) {
                            direction = -1;
                            if (frameCounter > -16) {
                                frameCounter -= 4;
                                x -= 4;
                            } else {
                                action = 0;
                                frameCounter = 0;
                            }

                        } else {
                            frameCounter = 0;
                            action = 0;
                        }
                        break;

                    // Mirror of action 1, 4 px right per update up to 16 px.
                    case 2:

                        if (canTurn) {
                            direction = 1;
                            if (frameCounter < 16) {
                                frameCounter += 4;
                                x += 4;
                            } else {
                                action = 0;
                                frameCounter = 0;
                            }

                        } else {
                            frameCounter = 0;
                            action = 0;
                        }
                        break;

                    // Waits 10 updates, then every later update puts the object 16 px above
                    // Level.playerTwo and marks it blocking, until another action replaces 3.
                    case 3:

                        if (frameCounter < 10) {
                            frameCounter++;
                        } else {
                            x = Level.playerTwo.x;
                            y = Level.playerTwo.y - 16;
                            blocking = true;
                        }
                        break;

                    // Actions 4 and 5 move a whole 16 px in one update, clear blocking and end
                    // themselves.
                    case 4:
                        direction = -1;
                        x -= 16;
                        frameCounter = 0;
                        action = 0;
                        blocking = false;
                        break;

                    case 5:
                        direction = 1;
                        x += 16;
                        frameCounter = 0;
                        action = 0;
                        blocking = false;
                        break;
                    // Actions 6, 7 and 8 never end here: they keep moving 8 px down or 4 px
                    // sideways each update until onAction sets another action.
                    case 6:
                        y += 8;
                        break;

                    case 7:
                        x -= 4;
                        break;

                    case 8:
                        x += 4;
                        break;
                }
                break;

            case 15:

                // Action 10 must last 20 updates before this object flips between frames 0 and 1;
                // the flip negates its own velocity, raises the shared reversed flag and ends the
                // action, so each flip needs a new action 10.
                if (action == 10) {
                    frameCounter++;
                    if (frameCounter >= 20) {
                        switch (animator.frame) {
                            case 0:
                                animator.frame = 1;
                                break;

                            case 1:
                                animator.frame = 0;
                                break;
                        }

                        frameCounter = 0;
                        velocity *= -1;
                        action = 0;
                        reversed = true;

                        // Reverse every active sprite of kind 18
                        Sprite i = world.objectList.active;
                        while (i != null)
                        {
                            switch (i.kind) {
                                case 18:
                                    i.velocity = -1 * i.velocity;
                            }

                            i = i.next;
                        }
                    }
                }
                break;

            case 16:

                world.checkBounds(this, x, y, 16, 16);
                return;

            case 17:

                // With pressed false this object animates at 500 ms per frame and counts as
                // moving; while any kind-16 object holds pressed it stays on frame 1 and stops
                // moving.
                if (pressed == false) {
                    animator.advance(Animator.LOOP);
                    moving = true;
                } else {
                    animator.frame = 1;
                    moving = false;
                }
                return;

            case 18:

                world.checkBounds(this, x, y, 16, 16);
                switch (action) {
                    case 0:
                        break;
                    case 20:

                        // In action 20 the object slides 4 px per update in the direction of
                        // velocity's sign; any velocity other than -1 or 1 leaves it in place.
                        switch (velocity) {

                            case -1:
                                x -= 4;
                                break;

                            case 1:
                                x += 4;
                                break;
                        }

                        break;
                }
        }
    }

    public final void paint(Graphics g) {

        // Action 31 sets visible false, so during the break only the effect below is drawn.
        if (visible) {
            animator.paint(g, x - world.cameraX, y - world.cameraY);
        }
        // The 22x22 break drawn 3 px up and left sits centred on the 16x16 sprite: (22 - 16) / 2 =
        // 3.
        if (kind == 11 && action == 31) {
            breakAnimator.paint(g, x - 3 - world.cameraX, y - 3 - world.cameraY);
        }
    }

    /**
     * Takes a requested action whose meaning depends on kind; most kinds only record it for
     * update, kind 16 takes effect at once, and kind 11 ignores the argument and picks its action
     * from the current frame.
     */
    public final void onAction(byte action) {

        switch (kind)
        {

            case 11:

                // Floor frames 0 and 1 take a step; frame 2 starts the break.
                if (animator.frame < 2) {
                    setAction((byte) 30);
                } else {
                    setAction((byte) 31);
                }
                break;

            case 16:
                // Action 1 shows frame 1 and sets the shared pressed flag; any other value shows
                // frame 0 and clears it.
                if (action == 1) {
                    animator.frame = 1;

                    pressed = true;

                } else {
                    animator.frame = 0;

                    pressed = false;

                }
                break;

            case 12:
            case 13:
            case 14:

                switch (action) {
                    case 0:

                        // A stop request is ignored while a step (1, 2), the wait-and-follow
                        // action (3) or a jump (4, 5) is under way; otherwise the action is
                        // cleared.
                        if (!((this.action != 1) & (this.action != 2) & (this.action != 4) & (this.action != 5) & (this.action != 3))) {
                            return;
                        }
                        setAction((byte) 0);
                        break;

                    case 1:
                        setAction((byte) 1);
                        break;

                    case 2:
                        setAction((byte) 2);
                        break;

                    case 3:
                        setAction((byte) 3);
                        break;

                    case 4:
                        setAction((byte) 4);
                        break;
                    case 5:
                        setAction((byte) 5);
                        break;

                    case 6:

                        // Downward movement (6) is refused during actions 3, 4 and 5 but may cut a
                        // step short, dropping its progress.
                        if (!((this.action == 3) | (this.action == 4) | (this.action == 5))) {
                            if ((this.action == 1) | (this.action == 2)) {
                                frameCounter = 0;
                            }
                            setAction((byte) 6);
                        } else {
                            return;
                        }

                        break;

                    case 7:

                        // Sideways drift (7, 8) is refused only during action 3.
                        if (!(this.action == 3)) {
                            setAction((byte) 7);
                        } else {
                            return;
                        }
                        break;

                    case 8:

                        if (!(this.action == 3)) {
                            setAction((byte) 8);
                        } else {
                            return;
                        }
                        break;
                }
                break;

            case 15:

                // Only action 10 is accepted; others leave the current action.
                if (action == 10) {
                    setAction((byte) 10);
                }
                break;

            case 18:

                // Only 0 and 20 are accepted; other values leave the current action.
                switch (action) {
                    case 0:
                        setAction((byte) 0);
                        break;

                    case 20:
                        setAction((byte) 20);
                        break;
                }
                break;
        }
    }

    private void reportToWorld() {

        world.releaseObject(this);
    }
}
