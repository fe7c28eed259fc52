/*
 * Drives step-by-step photo playback. startTimer runs a named timer whose ticks call timerEvent,
 * which wraps the resource view and viewer in a PhotoSpatialViewer and moves it while navigation
 * is playing. Direction, step size and whether the end of the sequence exits or only stops are
 * start values; setStartValues and resetStartValues restore them, and close both stops the timer
 * and resets them. The static doPlay, doStop and doExit set the viewer's playing and exit flags
 * and then notify the resource view's play listeners.
 */
package com.torvibex.orbitx.publisher.mobile;

import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

/**
 * Plays the photos of a mobile resource view from a timer: on each tick a playing viewer steps
 * forward or backward by the image interval.
 */
public final class PanoramaPlayAction implements Timer.Listener {

    private MobileResourceView resourceView;
    private MapViewer viewer;
    private Timer timer;
    /** Photos stepped per move: 1, or 2 after the direction is pressed again. */
    private int imageInterval;
    private boolean backward;
    /** True to exit (not only stop) the navigation when the sequence ends. */
    private boolean navigationExit;

    public PanoramaPlayAction(MobileResourceView resourceView, MapViewer viewer) {
        this.resourceView = resourceView;
        this.viewer = viewer;
        resetStartValues();
    }

    /**
     * Starts the timer, or restarts it when the interval (in milliseconds) changed.
     */
    public void startTimer(int intervalMs) {
        long interval = Numbers.intToLong(intervalMs);
        // A running timer with the same interval is kept, so calling again with 500 while running
        // at 500 does not restart the tick cycle.
        if (timer != null && Numbers.compareLong(timer.getInterval(), interval) == 0)
            return;
        // The old timer is closed before the new one replaces it; any late tick from the old timer
        // fails the caller check in timerEvent.
        stopTimer();
        timer = new Timer(interval, "PanoramaPlayer");
        timer.addListener(this);
        timer.start();
    }

    public void stopTimer() {
        if (timer != null) {
            timer.close();
            timer = null;
        }
    }

    public boolean busy() {
        // True while a timer exists, whether or not the viewer is currently playing.
        return timer != null;
    }

    public void close() {
        stopTimer();
        resetStartValues();
    }

    public void setStartValues(boolean navigationExit) {
        // Reset first, so direction and step size return to forward and 1 before the exit choice
        // is set.
        resetStartValues();
        this.navigationExit = navigationExit;
    }

    public void resetStartValues() {
        imageInterval = 1;
        backward = false;
        navigationExit = false;
    }

    /**
     * Switches the image interval between 1 and 2.
     */
    public void setNextImageInterval() {
        // Toggles 1 to 2 and 2 to 1; any other value becomes 1.
        imageInterval = (imageInterval == 1) ? 2 : 1;
    }

    public int getNextImageInterval() {
        return imageInterval;
    }

    public int getInterval() {
        return imageInterval;
    }

    public void setBackward() {
        backward = true;
    }

    public boolean isBackward() {
        return backward;
    }

    public void setForward() {
        backward = false;
    }

    public boolean isForward() {
        return !backward;
    }

    public static void doPlay(PhotoSpatialViewer viewer, int interval) {
        viewer.setNavigationPlaying(true);
        viewer.setNavigationExit(false);
        viewer.getResourceView().notifyPlayActionListeners();
    }

    public static void doStop(PhotoSpatialViewer viewer, int interval) {
        viewer.setNavigationPlaying(false);
        // Stopping leaves the viewer's exit flag set, while doExit clears both flags.
        viewer.setNavigationExit(true);
        viewer.getResourceView().notifyPlayActionListeners();
    }

    public static void doExit(PhotoSpatialViewer viewer, int interval) {
        viewer.setNavigationPlaying(false);
        viewer.setNavigationExit(false);
        viewer.getResourceView().notifyPlayActionListeners();
    }

    /**
     * Steps the viewer by interval photos (backward when negative); when not immediate, only a
     * playing viewer moves. False when it did not move.
     */
    public static boolean doMove(boolean immediate, PhotoSpatialViewer viewer, int interval) {
        // Timer ticks pass immediate = false, so a paused viewer stays in place; immediate moves
        // step regardless of the playing state.
        if (!immediate && !viewer.isNavigationPlaying())
            return false;
        try {
            return viewer.move(interval);
        } catch (Exception e) {
            // An error counts as no move, which ends playback in timerEvent.
            Message.printError("PanoramaPlayAction", e, "Error during move");
            return false;
        }
    }

    /**
     * Moves a playing viewer; at the end of the sequence the navigation stops (or exits).
     */
    @Override
    public void timerEvent(Timer caller) {
        // Ticks from a timer that was already replaced or closed are ignored.
        if (caller != timer)
            return;
        // A new wrapper is built on each tick, so the playing state is read fresh from the
        // resource view and viewer.
        PhotoSpatialViewer photoViewer = new PhotoSpatialViewer(resourceView, viewer);
        if (!photoViewer.isNavigationPlaying())
            return;
        // Backward play steps by the negated interval, for example -2 with a step size of 2. A
        // false result, which also comes from an error, stops the timer first and then stops or
        // exits according to navigationExit.
        if (!doMove(false, photoViewer, backward ? -imageInterval : imageInterval)) {
            stopTimer();
            if (navigationExit)
                doExit(photoViewer, imageInterval);
            else
                doStop(photoViewer, imageInterval);
        }
    }
}
