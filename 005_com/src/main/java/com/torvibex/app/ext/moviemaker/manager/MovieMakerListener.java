package com.torvibex.app.ext.moviemaker.manager;

/**
 * Called at each loop end and on outside view moves during playback.
 */
public interface MovieMakerListener {

    /**
     * Called by the manager when the flight can safely stop
     */
    public abstract void flightCanStop();
}
