package com.torvibex.orbitx.uif.viewport.buffer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.support.Graphics2DSupport;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * This interface provides an API for normal buffering
 */
public interface MonoBufferUser {

    /**
     * Return the latest view definition
     *
     * @return The view definition
     */
    ViewDefinition getViewDefinition();

    /**
     * Return the pixel buffer to render into
     *
     * @return The pixel buffer
     */
    PixelBuffer getPixelBuffer();

    /**
     * Render a part of the view
     *
     * @param rectangle   Target rectangle
     * @param g2d         Graphics context
     * @param g2dSupport  Graphics hints
     * @param viewMapper  View information
     */
    void renderPart(Rectangle rectangle, Graphics2D g2d,
                    Graphics2DSupport g2dSupport, ViewDefinition viewMapper);

    /**
     * Update the view with the rendered rectangles
     *
     * @param bounds Image bounds
     * @param viewDefinitions View definition
     */
    void updateView(Rectangle[] bounds, ViewDefinition[] viewDefinitions);
}
