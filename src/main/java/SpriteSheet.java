import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A set of frame sequences, all drawn from one cached image.
 */
public final class SpriteSheet {

    /** Image */
    private byte imageIndex;

    /**
     * Counts the sequences added so far; the arrays can be longer than this.
     */
    private int size;

    /** Frame rectangles {x, y, width, height} per sequence */
    private int[][][] frames;

    private int[] offsetX;

    private int[] offsetY;

    private int[] delays;

    public SpriteSheet(byte image, int sequenceCount) {

        this.imageIndex = image;

        delays = new int[sequenceCount];

        offsetX = new int[sequenceCount];
        offsetY = new int[sequenceCount];

        frames = new int[sequenceCount][][];
    }

    public final void addSequence(int[][] f, int delay) {

        int q = size++;

        // Beyond the count given to the constructor, the arrays grow one slot at a time.
        if (q >= frames.length) {

            delays = TextUtil.extendIntArray(delays, 1);

            offsetX = TextUtil.extendIntArray(offsetX, 1);
            offsetY = TextUtil.extendIntArray(offsetY, 1);

            frames = TextUtil.extendIntArray3D(frames, 1);
        }

        delays[q] = delay;

        offsetX[q] = f[0][0];
        offsetY[q] = f[0][1];

        frames[q] = f;
    }

    /** Number of frames in the sequence */
    public final int getFrameCount(int sequence) {

        return frames[sequence].length;
    }

    /** Total duration of one pass through the sequence; zero means it does not animate. */
    public final int getDelay(int sequence) {

        return delays[sequence];
    }

    public final int getFrameDuration(int sequence) {

        // Integer division: 200 ms over 3 frames gives 66. Animator only calls this for sequences
        // with more than one frame.
        return delays[sequence] / frames[sequence].length;
    }

    public final void drawFrame(Graphics g, int sequence, int frame, int x0, int y0) {

        // Clipping to the cell size and shifting the image by the cell origin shows only this
        // cell; a cell at x 64 drawn at 10 puts the image at -54.
        g.setClip(x0, y0, frames[sequence][frame][2], frames[sequence][frame][3]);

        // Anchor 0 is the same as TOP | LEFT.
        g.drawImage(ImageCache.getImage(imageIndex), x0 - frames[sequence][frame][0], y0 - frames[sequence][frame][1], 0);
    }

    public final static Image loadImage(String filename, int a, int b) {

        Image image = null;
        try {

            image = Image.createImage(filename);
            if (a != 0 || b != 0) {
                // Source offsets are not supported
                image = null;
            }
        } catch (IOException e) {

            System.out.println("can't load file: " + filename);
        }

        // Null on an IOException or on any nonzero offset.
        return image;
    }

    /** Splits a grid of equally sized cells into frame rectangles {x, y, width, height}, row by row. */
    public final static int[][] makeFrameRects(int x0, int y0, int countX, int countY, int width, int height) {

        // makeFrameRects(0, 0, 3, 1, 16, 16) gives {0,0,16,16}, {16,0,16,16}, {32,0,16,16}.
        int rects[][] = new int[countX * countY][], s = 0;

        for (int y = 0; y < countY; y++) {
            for (int x = 0; x < countX; x++) {

                rects[s++] = new int[]{
                    x0 + x * width, y0 + y * height,
                    width, height
                };
            }
        }

        return rects;
    }
}
