/** Sprite object pool kept as doubly linked lists. */
public final class SpriteList {

    /**
     * Free sprites run from first to last; acquired sprites chain from active to recycled, with
     * pending as the round-robin cursor.
     */
    private Sprite first,  last;
    public Sprite active;
    private Sprite pending,  recycled;

    public SpriteList(Sprite before[]) {

        // A null or empty array leaves every list empty.
        if (before == null || before.length < 1) {
            return;
        }

        first = before[0];
        last = before[before.length - 1];

        for (int i = 0; i < before.length; i++) {
            before[i].next = (i < before.length - 1) ? before[i + 1] : null;
            before[i].prev = (i > 0) ? before[i - 1] : null;
        }
    }

    /** Takes a free sprite into the active list, or cycles through the active ones when none is free */
    public final Sprite acquire() {

        // Moves the head of the free list onto the tail of the acquired chain.
        if (first != null) {
            if (first.next != null) {
                first.next.prev = null;
            }
            Sprite nextFirst = first.next;
            first.next = null;

            if (recycled != null) {
                first.prev = recycled;
                recycled.next = first;
            }

            recycled = first;

            if (pending == null) {
                pending = first;
            }

            if (active == null) {
                active = first;
            }

            if (last == first) {
                last = null;
            }

            Sprite avail = first;
            first = nextFirst;
            return avail;
        }

        // With no free sprite, acquired ones are handed out in turn from pending and wrap back to
        // active after the tail; with A and B acquired this returns A, B, A, and so on.
        Sprite next = (pending == null) ? (pending = active) : pending;
        pending = pending.next;
        return next;
    }

    /** Unlinks the sprite from the active list and appends it to the free list */
    public final void release(Sprite t) {

        // Neighbours are relinked first, while t still holds its old links.
        if (t.prev != null) {
            t.prev.next = t.next;
        }

        if (t.next != null) {
            t.next.prev = t.prev;
        }

        if (pending == t) {
            pending = t.next;
        }

        if (active == t) {
            active = t.next;
        }

        if (recycled == t) {
            recycled = t.prev;
        }

        t.next = null;

        // An empty free list makes t its only entry.
        if (first == null) {
            first = t;
            t.prev = null;
        }

        if (last != null) {
            t.prev = last;
            last.next = t;
        } else {
            t.prev = null;
        }

        last = t;

    }
}
