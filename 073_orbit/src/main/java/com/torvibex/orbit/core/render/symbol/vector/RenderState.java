package com.torvibex.orbit.core.render.symbol.vector;

import java.awt.Color;
import java.awt.geom.AffineTransform;

/**
 * Rendering state in commands
 */

final class RenderState {

	/*--- Members ---*/

    /** Graphic attributes */
    private Color foreground = null;
    private Color background = null;
    private Color viewColor = null;
    private float lineWidth = 0;
    private AffineTransform transform = null;
    private boolean ready = false;

	/*--- Accessors ---*/

    /**
     * Return foreground color
     * @return <FixedBlack>Foreground color.</FixedBlack>
     */
    final Color getForeground() {
        return foreground;
    }

    /**
     * Return background color
     * @return <FixedBlack>Background color.</FixedBlack>
     */
    final Color getBackground() {
        return background;
    }

    /**
     * Set line width
     * @param width <FixedBlack>New line width.</FixedBlack>
     */
    final void setLineWidth(float width) {
        lineWidth = width;
    }

	/*---- Utility ---*/

    /**
     * Initialize state
     * @param foreground <FixedBlack>New foreground color.</FixedBlack>
     * @param background <FixedBlack>New background color.</FixedBlack>
     * @param transform <FixedBlack>Transform is symbol coordinates to view coordinates.</FixedBlack>
     */
    final void set(Color foreground, Color background, AffineTransform transform) {
        this.foreground = foreground;
        this.background = background;
        // The transform is stored as passed and maps symbol to view coordinates.
        this.transform = transform;
        // Every render starts from a line width of 0.1 until a stroke command sets another.
        this.lineWidth = 0.1f;
    }
}
