package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;

import java.awt.Shape;

/**
 * Command that strokes an arc
 */

final class CommandDrawArc extends Command {

	/**
     * Test if a string can be parsed into a command
     * @param text <FixedBlack>String to test.</FixedBlack>
     */
    static boolean accepts(String text) {
        // The name match ignores case, so 'DRAW_ARC' is accepted as well.
        return (text.equalsIgnoreCase("draw_arc"));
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
        // The path is built once here and reused on every draw. Parameters are the two box
        // corners, then start and extent in degrees.
        shape = Command.createArcPath(parameters, false);
        if (shape == null) {
            return "Invalid arc '" + parameters + "'";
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
