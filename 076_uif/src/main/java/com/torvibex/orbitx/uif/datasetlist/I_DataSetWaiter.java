package com.torvibex.orbitx.uif.datasetlist;

import java.awt.Graphics2D;

/**
 * Handles the rendering of a component which indicates the user that
 * a process is running.
 */
interface I_DataSetWaiter {

    /**
     * Manages the rendering of the progress bar at a fixed position and
     * within the specified boundaries.
     *
     * @param g Java 2D graphic context
     * @param x X coordinate of the top left corner of the bar
     * @param y Y coordinate of the top left corner of the bar
     * @param width The maximum to use for rendering the bar
     * @param height The maximum height to use for rendering the bar
     */
    public void render(Graphics2D g, int x, int y, int width, int height);

    /**
     * Returns the actual width used for rendering
     *
     * @return The actual width used for the rendering of the progress bar
     */
    public int getWidth();

}
