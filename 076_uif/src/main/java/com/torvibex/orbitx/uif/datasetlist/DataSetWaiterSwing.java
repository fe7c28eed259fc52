package com.torvibex.orbitx.uif.datasetlist;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JProgressBar;

/**
 * Display control component which will indicate the user
 * that the component is actually working in the background.
 */
class DataSetWaiterSwing implements I_DataSetWaiter {

    public static final String MODULE = "DataSetWaiter";

    /**
     * Lock guarding the creation of the shared progress bar
     */
    private static Object lock = new Object();

    /**
     * The progress bar to handle
     */
    private static JProgressBar progressBar;

    /**
     * The progress bar width after the rendering
     */
    private int width;

    /**
     * Creates an indeterminate progress bar
     */
    public DataSetWaiterSwing() {

        // One progress bar is shared by every instance and created lazily under the lock. render
        // reads it without taking the lock.
        synchronized (lock) {
            if (progressBar == null) {
                progressBar = new CustomProgressBar();
                progressBar.setIndeterminate(true);
            }
        }
    } // Constructor

    /**
     * Manages the rendering of the progress bar at a fixed position and
     * within the specified boundaries.
     *
     * @param g      Java 2D graphic context
     * @param x      X coordinate of the top left corner of the bar
     * @param y      Y coordinate of the top left corner of the bar
     * @param width  The maximum to use for rendering the bar
     * @param height The maximum height to use for rendering the bar
     */
    @Override
    public void render(Graphics2D g, int x, int y, int width, int height) {

        // The width is kept for getWidth and stays 0 until the first render.
        this.width = width;
        AffineTransform baseTx = g.getTransform();

        // Apply the translate before to paint the progress bar
        AffineTransform newTx = new AffineTransform();
        // transform concatenates with any transform already set on g, so x and y are taken in the
        // caller's user space. The original transform is restored at the end.
        newTx.setToTranslation(x, y);
        g.transform(newTx);

        // Sets the progress bar to the specified size
        progressBar.setSize(width, height);

        // And paints it on the screen
        progressBar.paint(g);

        // Without restoring the transform, the caller's later drawing would stay shifted by x and
        // y.
        g.setTransform(baseTx);
    } // render

    /**
     * Returns the actual width used for rendering
     *
     * @return The actual width used for the rendering of the progress bar
     */
    @Override
    public int getWidth() {
        return this.width;
    }
}
