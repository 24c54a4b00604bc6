/*
 * Steps a frame index through one sequence of a SpriteSheet by wall-clock time and draws that
 * frame. Each advance moves at most one frame, and only once more than the sequence's per-frame
 * duration has passed since the last step; each wrap past either end counts in cycles.
 */
import javax.microedition.lcdui.Graphics;

public final class Animator {

    public int frame;

    public int sequence;

    /** How many times the sequence has wrapped around */
    public int cycles;

    private SpriteSheet frameSet;

    /**
     * Starts at 0, so the first advance on an animating sequence always steps.
     */
    private long lastTime;

    public Animator(SpriteSheet frameSet, int sequence, int frame) {

        this.frameSet = frameSet;
        // sequence is still 0 here, so this only changes anything for a non-zero sequence.
        setSequence(sequence, false);
        this.frame = frame;
    }

    public final void setSequence(int seq, boolean reset) {

        if (this.sequence != seq || reset) {

            this.sequence = seq;
            frame = cycles = 0;
        }
    }

    public final void paint(Graphics g, int fx, int fy) {

        frameSet.drawFrame(g, sequence, frame, fx, fy);
    }

    public final void advance(int direction) {

        if (frameSet.getFrameCount(sequence) > 1 && frameSet.getDelay(sequence) > 0) {

            long elapsed = System.currentTimeMillis() - lastTime;

            // Example: 200 ms over 3 frames gives 66, so a step needs at least 67 ms.
            if (elapsed > frameSet.getFrameDuration(sequence)) {

                lastTime = System.currentTimeMillis();

                switch (direction) {

                    case Animator.REVERSE:

                        if (--frame < 0) {
                            frame = frameSet.getFrameCount(sequence) - 1;
                        } else {
                            return;
                        }

                        break;

                    case Animator.LOOP:
                    case Animator.FORWARD:

                        if (++frame >= frameSet.getFrameCount(sequence)) {
                            frame = 0;
                        } else {
                            return;
                        }

                        break;

                    default:
                        // Other directions leave the frame as it is, though lastTime has already
                        // been reset.
                        return;
                }

                cycles++;
            }
        }
    }
    public final static int FORWARD = 0;
    public final static int REVERSE = -1;
    public final static int LOOP = 1;
}
