/*
 * Steps the viewer through interpolated viewpoints on a timer, one per tick, forward or backward.
 * MovieMakerManager calls play to hand over the frames and start a new Timer, and stop to end it.
 * Each timerEvent moves the shared index, wraps at either end while calling fireMovieMakerListener
 * on the manager, and then shows that frame. The backwards flag is read on every tick.
 */
package com.torvibex.app.ext.moviemaker.manager;

import com.torvibex.app.ext.moviemaker.model.Viewpoint;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.timer.Timer;

public final class FlythroughPlayer implements Timer.Listener {

    private MovieMakerManager manager;
    private boolean playing;
    private boolean backwards;
    private Viewpoint[] viewpoints;
    /**
     * Frame last shown; -1 means before the first. The value is kept across stop.
     */
    private int index;
    /*
     * Timer used to perform the animation
     * */
    private Timer timer;

    FlythroughPlayer(MovieMakerManager manager) {
        this.manager = manager;
        this.playing = false;
        this.backwards = false;
        //we don't play anything
        viewpoints = new Viewpoint[0];
        //reset view pos index
        index = -1;
    }

    public final boolean isPlaying() {
        return playing;
    }

    public final boolean isBackwards() {
        return backwards;
    }

    public final void play(Viewpoint[] pathViewpoints, Integer indexFromPosition, int frameRate) {
        playing = true;
        viewpoints = pathViewpoints;
        //start from the given index if any
        if (indexFromPosition != null) {
            index = indexFromPosition;
        }
        // timerEvent steps before reading, so the index is put just outside the array: forward
        // with 10 frames and index 9 becomes -1, showing 0 first; backward with index 0 becomes
        // 10, showing 9 first.
        if (!backwards) {
            //playing normally
            if (index >= viewpoints.length - 1) {
                index = -1;
            }
        } else {
            //playing backwards
            if (index <= 0) {
                index = viewpoints.length;
            }
        }
        Message.print("FlythroughPlayer", "View point index : " + index);
        //compute timer delay
        long delay = Numbers.divLong(Numbers.intToLong(1000), Numbers.intToLong(frameRate));
        //creating and launching timer
        timer = new Timer(delay, "Fly-through player");
        timer.addListener(this);
        timer.start();
    }

    public final void stop() {
        //stop the flight
        timer.stop();
        //unlink timer
        timer.removeListener(this);
        timer = null;
        playing = false;
        viewpoints = new Viewpoint[0];
    }

    public final void setBackwards(boolean playingBackwards) {
        backwards = playingBackwards;
    }

    public final void timerEvent(Timer timer) {
        //process the concerned timer only
        if (this.timer == timer) {
            if (!backwards) {
                //forward
                index++;
                // A wrap marks one full pass and notifies the manager.
                if (index >= viewpoints.length) {
                    index = 0;
                    manager.fireMovieMakerListener();
                }
            } else {
                //backward
                index--;
                if (index < 0) {
                    index = viewpoints.length - 1;
                    manager.fireMovieMakerListener();
                }
            }
            //retrieve view point
            Viewpoint viewpoint;
            // With no frames the wrap leaves index 0, which is still out of range, so nothing is
            // shown.
            if (index >= viewpoints.length) {
                viewpoint = null;
            } else if (index < 0) {
                viewpoint = null;
            } else {
                viewpoint = viewpoints[index];
            }
            if (viewpoint != null) {
                //set the focus position
                if (manager.hasSpatialViewer()) {
                    // The manager raises settingFocus around this move so its own view-position
                    // callback does not fire a stop.
                    if (manager.getSpatialViewer().isFreeMoving()) {
                        OPoint3D p = viewpoint.getPosition(manager.getSpatialViewer().getViewCRS());
                        OPoint3D o = viewpoint.getOrientation();
                        manager.setNewFocusPositionAndAngles(p, o);
                    }
                }
            }
        }
    }
}
