package com.torvibex.orbitx.uif.viewport.buffer;

/**
 * This interface provides a handler to a complete control mechanism for the
 * buffering strategy
 */
public interface MonoBuffer {

    /**
     * Render the view in the mono buffered area
     */
    void renderView();

    /**
     * Stop all rendering
     */
    void stopRenderingView();

    /**
     * Invalidate the current buffer
     */
    void invalidateBuffer();

    /**
     * Close the buffer
     */
    void closeBuffer();
}
