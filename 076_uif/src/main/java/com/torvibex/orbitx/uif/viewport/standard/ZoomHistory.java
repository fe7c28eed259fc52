package com.torvibex.orbitx.uif.viewport.standard;

import java.util.ArrayList;

/**
 * The ZoomHistory class maintains a history of zoom actions so that the user can
 * navigate to previous zooms, and back to next zooms.
 **/
public final class ZoomHistory {
    /**
     * Oldest first. The last element is the most recent previous zoom.
     */
    private ArrayList<Zoom> previous;
    /**
     * Nearest first. Index 0 is the zoom that getNext returns.
     */
    private ArrayList<Zoom> next;

    /**
     * Constructor
     */
    public ZoomHistory() {
        previous = new ArrayList<>();
        next = new ArrayList<>();
    }

    /**
     * Test whether there is a previous.
     *
     * @return True if there is a previous, false if not.
     */
    public final boolean hasPrevious() {
        return previous.size() > 0;
    }

    /**
     * Test whether there is a next.
     *
     * @return True if there is a next, false if not.
     */
    public final boolean hasNext() {
        return next.size() > 0;
    }

    /**
     * Gets and removes the previous Zoom, and adds the supplied Zoom to the next stack.
     *
     * @param zoom Zoom to place in next stack.
     * @return Previous Zoom, or null if there isn't one.
     */
    public final Zoom getPrevious(Zoom zoom) {
        if (previous.size() == 0) {
            return null;
        }

        Zoom ret = previous.remove(previous.size() - 1);
        // A null current zoom is not stored, so going back and then forward does not return to it.
        if (zoom != null) {
            // Inserted at the front, so the following getNext returns this zoom first.
            next.add(0, zoom);
        }
        return ret;
    }

    /**
     * Gets and removes the next Zoom, and adds the supplied Zoom to the previous stack.
     *
     * @param zoom Zoom to place in previous stack.
     * @return Next Zoom, or null if there isn't one.
     */
    public final Zoom getNext(Zoom zoom) {
        if (next.size() == 0) {
            return null;
        }

        Zoom ret = next.remove(0);
        if (zoom != null) {
            // Appended at the end, so the following getPrevious returns this zoom first.
            previous.add(zoom);
        }
        return ret;
    }

    /**
     * Adds a Zoom to the previous stack and clears the next stack.
     *
     * @param zoom Zoom to place in previous stack.
     */
    public final void add(Zoom zoom) {
        if (zoom == null) {
            return;
        }

        // Don't add if the same as previous.
        if (previous.size() > 0) {
            Zoom z = previous.get(previous.size() - 1);
            // Consecutive duplicates, as judged by Zoom.same, are dropped.
            if (z.same(zoom)) {
                return;
            }
        }

        previous.add(zoom);

        // Keep only maximum of most recent entries in previous.
        int max = 50;
        // Caps the history at 50 entries by discarding the oldest. For example, the 51st add
        // removes entry 0.
        while (previous.size() > max) {
            previous.remove(0);
        }

        // A new zoom invalidates the forward history.
        next.clear();
    }

    /**
     * Clears all history.
     */
    public final void clear() {
        previous.clear();
        next.clear();
    }


    /* Object */

    public final String toString() {
        return "[ZoomHistory:previous=" + previous.size() + ",next=" + next.size() + "]";
    }
}
