package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Strings;

import java.awt.Color;

/**
 * Command representing a color change
 */

final class CommandColor extends Command {

    /**
     * Test if a string can be parsed into a command
     * @param text <FixedBlack>String to test.</FixedBlack>
     */
    static boolean accepts(String text) {
        // The name match ignores case.
        return (text.equalsIgnoreCase("color"));
    }

    /*--- Members ---*/

    /** True if foreground colors is reused */
    private boolean useForeground = false;

    /** True if background color is reused */
    private boolean useBackground = false;

    /** True if the view color is used */
    private boolean useView = false;

    /** Color to apply */
    private Color color = null;

	/*--- Command ---*/

    /**
     * Parse command content
     * @param parameters <FixedBlack>Command parameters.</FixedBlack>
     * @return <FixedBlack>The error string or <CODE>null</CODE> if no error.</FixedBlack>
     */
    @Override
    final String parse(String parameters) {
        // Forground ?
        if (Strings.equalsIgnoreCase(parameters, "<FOREGROUND>")) {
            // Keywords are checked before color parsing, so one parse sets exactly one flag or one
            // color.
            useForeground = true;
        }
        // Background
        else if (Strings.equalsIgnoreCase(parameters, "<BACKGROUND>")) {
            useBackground = true;
        }
        // View
        else if (Strings.equalsIgnoreCase(parameters, "<VIEW>")) {
            useView = true;
        }
        // Other
        else {
            // Any text that is not a keyword must parse as a color; otherwise the command fails
            // with an error string.
            color = Colors.parseColor(parameters, null);
            if (color == null) {
                return "Invalid color '" + parameters + "'";
            }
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
        // Foreground and background are read from the render state at draw time, so the same
        // command follows the colors given to each render.
        if (useForeground) {
            graphics.setColor(state.getForeground());
        }
        else if (useBackground) {
            graphics.setColor(state.getBackground());
        }
        else if (useView) {
            graphics.setColor(null);
        }
        else {
            graphics.setColor(color);
        }
    }
}
