package com.torvibex.orbitx.uif.viewport.buffer;

/**
 * This interface provides an API for controlling a stereo buffer
 */
public interface StereoBuffer {

    /**
     * Render the whole stereo view
     */
    void renderStereoView();

    /**
     * Stop all stereo rendering
     */
    void stopRenderingStereoView();

    /**
     * Invalidate the current stereo buffer
     */
    void invalidateStereoBuffer();

    /**
     * Close the stereo buffer
     */
    void closeStereoBuffer();
}
