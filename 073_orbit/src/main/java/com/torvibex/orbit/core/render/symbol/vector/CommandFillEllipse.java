package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Shape;

/**
 * Command that fills an ellipse
 */

final class CommandFillEllipse extends Command {

	/**
     * Test if a string can be parsed into a command
     * @param text <FixedBlack>String to test.</FixedBlack>
     */
    static boolean accepts(String text) {
        // The name match ignores case, so 'FILL_ELLIPSE' is accepted as well.
        return (text.equalsIgnoreCase("fill_ellipse"));
    }

    /*--- Members ---*/

    /** Shape to fill */
    private Shape shape = null;

	/*--- Command ---*/

    /**
     * Parse command content
     * @param parameters <FixedBlack>Command parameters.</FixedBlack>
     * @return <FixedBlack>The error string or <CODE>null</CODE> if no error.</FixedBlack>
     */
    @Override
    final String parse(String parameters) {
        // Built once and reused on every draw. Parameters are two opposite corners of the bounding
        // box.
        shape = Command.createEllipsePath(parameters);
        if (shape == null) {
            return "Invalid ellipse '" + parameters + "'";
        }
        return null;
    }

    /**
     * Apply command to a graphic context
     * @param graphics <FixedBlack>Target graphic context.</FixedBlack>
     * @param state <FixedBlack>Current rendering state.</FixedBlack>
     */
    @Override
    final void draw(ViewGraphics graphics, RenderState state) {
        // Filled with the color left by earlier commands.
        graphics.fillShape(shape);
    }
}
