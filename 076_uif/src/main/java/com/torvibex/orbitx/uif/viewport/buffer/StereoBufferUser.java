package com.torvibex.orbitx.uif.viewport.buffer;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.support.Graphics2DSupport;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * This interface provides an API for using a stereo engine
 */
public interface StereoBufferUser {

    /**
     * Return a correctly sized definition for the left buffer
     *
     * @return The view definition for the left buffer
     */
    ViewDefinition getLeftViewDefinition();

    /**
     * Return a correctly sized definition for the right buffer
     *
     * @return The view definition for the right buffer
     */
    ViewDefinition getRightViewDefinition();

    /**
     * Return the pixel buffer for the left view
     *
     * @return The pixel buffer
     */
    PixelBuffer getLeftPixelBuffer();

    /**
     * Return the pixel buffer for the right view
     *
     * @return The pixel buffer
     */
    PixelBuffer getRightPixelBuffer();

    /**
     * Render a part of the left buffer
     *
     * @param rectangle    Target area
     * @param g2d          Graphics context
     * @param g2dHints     Graphics hints
     * @param viewMapper   View definition
     */
    void renderLeftPart(Rectangle rectangle, Graphics2D g2d, Graphics2DSupport g2dHints, ViewDefinition viewMapper);

    /**
     * Render a part of the right buffer
     *
     * @param rectangle    Target area
     * @param g2d          Graphics context
     * @param g2dHints     Graphics hints
     * @param viewMapper   View definition
     */
    void renderRightPart(Rectangle rectangle, Graphics2D g2d, Graphics2DSupport g2dHints, ViewDefinition viewMapper);

    /**
     * Update the view
     *
     * @param leftBounds         Bounds in the left region
     * @param leftViewDefinition Left view definition
     * @param rightBounds         Bounds in the right region
     * @param rightViewDefinition Right view definition
     */
    void updateStereoView(Rectangle[] leftBounds, ViewDefinition[] leftViewDefinition, Rectangle[] rightBounds, ViewDefinition[] rightViewDefinition);
}
