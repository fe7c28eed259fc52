package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Shape;

/**
 * Command that strokes a line
 */

final class CommandDrawLine extends Command {

	/**
     * Test if a string can be parsed into a command
     * @param text <FixedBlack>String to test.</FixedBlack>
     */
    static boolean accepts(String text) {
        // The name match ignores case, so 'DRAW_LINE' is accepted as well.
        return (text.equalsIgnoreCase("draw_line"));
    }

    /*--- Members ---*/

    /** Shape to stroke */
    private Shape shape = null;

	/*--- Command ---*/

    /**
     * Parse command content
     * @param parameters <FixedBlack>Command parameters.</FixedBlack>
     * @return <FixedBlack>The error string or <CODE>null</CODE> if no error.</FixedBlack>
     */
    @Override
    final String parse(String parameters) {
        // Built once and reused. Parameters are x,y pairs, closed only when the last point repeats
        // the first and there are more than two points.
        shape = Command.createLinePath(parameters);
        if (shape == null) {
            return "Invalid path '" + parameters + "'";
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
        // Stroked with the color and stroke left by earlier commands.
        graphics.drawShape(shape);
    }
}
