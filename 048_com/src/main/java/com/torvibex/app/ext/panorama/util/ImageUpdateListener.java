package com.torvibex.app.ext.panorama.util;

/**
 * Listener that notifies on updates of images.
 */
public interface ImageUpdateListener {

    //**************************************************************************
    //** Public methods
    //**************************************************************************

    /**
     * Called when the image has been updated.
     */
    public void updatedImage();
}
