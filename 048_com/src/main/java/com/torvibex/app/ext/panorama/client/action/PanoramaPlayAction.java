package com.torvibex.app.ext.panorama.client.action;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

/**
 * Drives automatic play for every viewer of a viewer group from a timer. On each tick, every
 * viewer whose navigation is playing is moved forward or backward.
 */
public final class PanoramaPlayAction implements Timer.Listener {

    /**
     * The mode slow of the play control.
     */
    public static final int SLOW = 0;

    /**
     * The mode normal of the play control.
     */
    public static final int NORMAL = 1;

    /**
     * The mode fast of the play control.
     */
    public static final int FAST = 2;

    /**
     * The panorama viewer to use.
     */
    private PanoramaViewer panoramaViewer;

    /**
     * The viewer group to use.
     */
    private ViewerGroup viewerGroup;

    /**
     * The timer object to use for playing.
     */
    private Timer timer;

    /**
     * The value corresponding to the 'playPhase'.
     */
    private int playPhase;

    /**
     * true to play backward (if not, then the 'forward' play is used).
     */
    private boolean backward;

    /**
     * Create the action object.
     *
     * @param panoramaViewer The panorama viewer to use.
     * @param viewerGroup    The viewer group to use.
     */
    public PanoramaPlayAction(PanoramaViewer panoramaViewer, ViewerGroup viewerGroup) {
        super();
        this.panoramaViewer = panoramaViewer;
        this.viewerGroup = viewerGroup;
        resetStartValues();
    }

    /**
     * Start the internal timer, or restart it if the interval of the mode changed.
     *
     * @param mode The play mode (SLOW, NORMAL, FAST).
     */
    public final void startTimer(int mode) {
        // Any mode other than NORMAL or FAST, SLOW included, uses 1000.
        int interval = 1000;
        if (mode == PanoramaPlayAction.NORMAL)
            interval = 500;
        else if (mode == PanoramaPlayAction.FAST)
            interval = 250;
        long timerInterval = Numbers.intToLong(interval);
        // A new timer is created only when none exists or the interval differs. Calling again with
        // the same mode leaves the running timer untouched.
        if (timer == null) {
            timer = new Timer(timerInterval, "PanoramaPlayer");
            timer.addListener(this);
            timer.start();
        } else if (Numbers.compareLong(timer.getInterval(), timerInterval) != 0) {
            // The old timer is closed before it is replaced, so two timers never drive the same
            // action.
            stopTimer();
            timer = new Timer(timerInterval, "PanoramaPlayer");
            timer.addListener(this);
            timer.start();
        }
    }

    /**
     * Stop the timer (released).
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.close();
            // Clearing the field lets startTimer create a new timer, and makes timerEvent ignore
            // late events from the closed one.
            timer = null;
        }
    }

    /**
     * Stop the timer and reset the start values (close the action).
     */
    public final void close() {
        stopTimer();
        resetStartValues();
    }


    /**
     * Reset the 'start' mode of the timer.
     */
    public final void resetStartValues() {
        playPhase = 0;
        backward = false;
    }

    /**
     * Set the next wait interval (for play mode).
     */
    public final void setNextImageInterval() {
        // Each call flips the phase between 0 and 1.
        playPhase = getNextImageInterval();
    }

    /**
     * Get the next wait interval (for play mode).
     */
    public final int getNextImageInterval() {
        // Returns the phase after the current one: 0 gives 1, any other value gives 0.
        if (playPhase == 0)
            return 1;
        else
            return 0;
    }

    /**
     * Get the interval: 1 in the first phase, else the jump of the open viewers.
     */
    public final int getInterval() {
        // In phase 0 the step is 1. In any other phase it is the jump reported by the panorama
        // viewer.
        if (playPhase == 0)
            return 1;
        else
            return panoramaViewer.getOpenViewersWithJump();
    }

    /**
     * Set the play to 'backward' mode.
     */
    public final void setBackward() {
        backward = true;
    }

    /**
     * Return 'true' if the play is in 'backward' mode.
     */
    public final boolean isBackward() {
        return backward;
    }

    /**
     * Set the play to 'forward' mode.
     */
    public final void setForward() {
        this.backward = false;
    }

    /**
     * Return 'true' if the play is in 'forward' mode.
     */
    public final boolean isForward() {
        return !backward;
    }


    //---------------------------------------------------------------------------------------
    //+++ TIMER EVENT: MANAGE THE PLAY OF THE VIEWERS +++
    //---------------------------------------------------------------------------------------

    /**
     * Dispatch an action (navigation or play) to do when playing. The viewer computes the next action to do.
     *
     * @param playAction 2=PLAY, 3=STOP, 4=EXIT, 1=MOVE
     * @param viewer     The viewer linked to the object.
     * @param interval   The interval to wait for the next action.
     * @return true if done, or false if the action is not executed
     */
    private static boolean dispatchAction(int playAction, boolean backward, PhotoSpatialViewer viewer, int interval)
            throws Exception {
        boolean done = false;
        // Any unknown code returns false and leaves the viewer unchanged.
        if (playAction == 2) {
            // The pending future panorama is cleared before the play state changes.
            viewer.setFuturePanorama(null);
            viewer.setNavigationPlaying(true);
            done = true;
        } else if (playAction == 3) {
            viewer.setFuturePanorama(null);
            viewer.setNavigationPlaying(false);
            viewer.setNavigationExit(true);
            done = true;
        } else if (playAction == 4) {
            viewer.setFuturePanorama(null);
            viewer.setNavigationPlaying(false);
            viewer.setNavigationExit(false);
            done = true;
        } else if (playAction == 1) {
            done = viewer.moveWhenPlaying(backward, interval);
        }
        return done;
    }

    /**
     * Call the 'play' action for the viewer.
     *
     * @param viewer   The viewer linked to the object.
     * @param interval The interval to wait for the next action.
     */
    public static void doPlay(PhotoSpatialViewer viewer, int interval) {
        try {
            dispatchAction(2, false, viewer, interval);
        } catch (Exception ex) {
            // Errors are logged and not rethrown, so a failing viewer does not reach the caller.
            Message.printError("PanoramaPlayAction", ex, "Error during action");
        }
    }

    /**
     * Call the 'stop' action for the viewer.
     *
     * @param viewer   The viewer linked to the object.
     * @param interval The interval to wait for the next action.
     */
    public static void doStop(PhotoSpatialViewer viewer, int interval) {
        try {
            dispatchAction(3, false, viewer, interval);
        } catch (Exception ex) {
            Message.printError("PanoramaPlayAction", ex, "Error during action");
        }
    }

    /**
     * Call the 'exit' action for the viewer.
     *
     * @param viewer   The viewer linked to the object.
     * @param interval The interval to wait for the next action.
     */
    public static void doExit(PhotoSpatialViewer viewer, int interval) {
        try {
            dispatchAction(4, false, viewer, interval);
        } catch (Exception ex) {
            Message.printError("PanoramaPlayAction", ex, "Error during action");
        }
    }

    /**
     * Move the 'next' image for the automatic 'play' mode. The viewer computes the next
     * panorama to display.
     *
     * @param backward  To move backward (if not, forward play).
     * @param viewer    The viewer linked to the object.
     * @param interval  The interval to wait for the next action.
     * @return true if done, or false if the move failed
     */
    private static boolean advancePanorama(boolean backward, PhotoSpatialViewer viewer, int interval) {
        try {
            // move next the image
            return dispatchAction(1, backward, viewer, interval);
        } catch (Exception ex) {
            Message.printError("PanoramaPlayAction", ex, "Error during action");
            // An exception counts as a failed move, so timerEvent stops that viewer.
            return false;
        }
    }

    /**
     * When the timer gets fired, execute the request for all the viewers.
     *
     * @param caller The timer object.
     */
    public final void timerEvent(Timer caller) {
        // Events from any other timer are ignored, such as a timer already closed by stopTimer or
        // replaced by a restart with a new interval.
        if (caller == timer) {

            // loop on all the viewers of the viewer group
            for (MapViewer viewer : viewerGroup.getViewers()) {
                // Each MapViewer of the group must also be a Viewer, or the cast throws. The
                // playing state is read per viewer on every tick.
                PhotoSpatialViewer mapViewer = new PhotoSpatialViewer((Viewer) viewer);

                // automatic movement
                if (mapViewer.isNavigationPlaying()) {
                    // Every viewer in one tick moves by the same step, because the phase is shared
                    // by the whole action. A failed move, whether it returned false or threw,
                    // leaves the viewer not playing with its exit flag set.
                    if (!advancePanorama(this.backward, mapViewer, getInterval())) {
                        // the move failed: stop playing (exit mode)
                        mapViewer.setFuturePanorama(null);
                        mapViewer.setNavigationPlaying(false);
                        mapViewer.setNavigationExit(true);
                    }
                }
            }
        }
    }
}
