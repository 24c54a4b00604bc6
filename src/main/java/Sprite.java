import javax.microedition.lcdui.Graphics;

/**
 * Most basic sprite for the game
 *
 */
public abstract class Sprite {

    /** Coordinates*/
    public int x, y;

    /** Type of sprite */
    public int kind;

    /** Horizontal direction it is facing */
    public byte direction;

    /** Velocity, for regular gameplay components */
    public int velocity;

    /** Action, a current state for a tile or monster */
    public byte action;

    public boolean blocking;

    /** If it may move sideways */
    public boolean canTurn = true;

    public boolean moving;

    /** If it be drawn on the screen, or not */
    public boolean visible;

    public boolean frozen;

    /** Link to a level, where it resides */
    public Level world;

    /** Link to the linked list, around sprites */
    public Sprite next, prev;

    public Sprite() {
        super();
    }

    public Sprite(Level level) {
        world = level;
    }

    /**
     * Places the sprite at the given coordinates and marks it as moving and visible.
     * @param pl Unused
     * @param x X
     * @param y Y
     */
    public final void place(Sprite pl, int x, int y) {

        this.x = x;
        this.y = y;

        this.moving = true;

        visible = true;
    }

    public final boolean isSmall() {

        // Only kinds 0 and 1 count as small.
        if (kind >= 0 && kind <= 1) {

            return true;
        }

        return false;
    }

    public void update() {
    }

    public void paint(Graphics g) {
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public final int getCenterX() {

        // Integer division rounds down; a width of 16 gives x + 8.
        return x + getWidth() / 2;
    }

    public final int getCenterY() {

        return y + getHeight() / 2;
    }

    /**
     * A point collision testing, whether this sprite contains tested point
     *
     * @param x Tested X
     * @param y Tested Y
     * @return True if contans the tested point, false otherwise
     */
    public final boolean contains(int x, int y) {

        // Edges are included, so a 16-wide sprite at x 0 contains x 16 and spans 17 pixels.
        if (x >= this.x && x <= this.x + getWidth() && y >= this.y && y <= this.y + getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Rectangle overlap test, edges included
     * @param ax Rectangle X
     * @param ay Rectangle Y
     * @param aw Rectangle width
     * @param ah Rectangle height
     * @return True if this sprite touches or overlaps the rectangle
     */
    public final boolean intersects(int ax, int ay, int aw, int ah) {

        // Touching counts as overlap; a sprite at y 0 with height 16 meets a rectangle that starts
        // at y 16.
        if (this.y + getHeight() >= ay && this.y <= ay + ah) {

            if (this.x + getWidth() >= ax && this.x <= ax + aw) {

                return true;
            }
        }

        return false;
    }

    public final boolean collidesWith(Sprite t) {

        // Both boxes include their edges, so the result is the same whichever sprite calls it.
        return intersects(t.x, t.y, t.getWidth(), t.getHeight());
    }

    public void onAction(byte action) {
    }
}
