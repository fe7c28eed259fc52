package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.Numbers;

import java.awt.BasicStroke;

/**
 * Command used to change stroke thickness
 */

final class CommandStroke extends Command {

	/**
     * Test if a string can be parsed into a command
     * @param text <FixedBlack>String to test.</FixedBlack>
     */
    static boolean accepts(String text) {
        return (text.equalsIgnoreCase("stroke"));
    }

    /*--- Members ---*/

    /** Stroke that is created */
    private BasicStroke stroke = null;

	/*--- Command ---*/

    /**
     * Parse command content
     * @param parameters <FixedBlack>Command parameters.</FixedBlack>
     * @return <FixedBlack>The error string or <CODE>null</CODE> if no error.</FixedBlack>
     */
    @Override
    final String parse(String parameters) {
        // Read width
        double width;
        // A width of exactly 0.01 is widened to 0.035
        if (parameters.equals("0.01")) {
            parameters = "0.035";
        }
        // -1.0 is the failure value, so an explicit width of -1 is reported as invalid too.
        width = Numbers.getDouble(parameters, -1.0);
        if (width == -1) {
            return "Invalid stroke with '" + parameters + "'";
        }

        // BasicStroke rejects any other negative width with IllegalArgumentException.
        stroke = new BasicStroke((float) width);

        return null;
    }

    /**
     * Apply command to a graphic context
     * @param graphics <FixedBlack>Target graphic context.</FixedBlack>
     * @param state <FixedBlack>Current rendering state.</FixedBlack>
     */
    @Override
    final void draw(ViewGraphics graphics, RenderState state) {
        graphics.setStroke(stroke);
        // The width is also recorded in the render state, which holds 0.1 until the first stroke
        // command runs.
        state.setLineWidth(stroke.getLineWidth());
    }
}
