/*
 * Turns one text line into a drawing command: the first word picks the command class, and the rest
 * of the line goes to Command.initCommand. initCommand runs that command's parse and returns the
 * command, or null with a warning if parse reports an error.
 */
package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.tool.message.Message;

/**
 * Utility class for managing commands.
 */

public class CommandUtil {

    /**
     * Create a command from a text
     * @param text <FixedBlack>Command text.</FixedBlack>
     * @return <FixedBlack>The created command or <CODE>null</CODE> on error.</FixedBlack>
     */
    static Command createCommand(String text) {
        int index;
        // Only the first space splits the text, so "draw_line 0 0;1 1" gives the name "draw_line"
        // and the values "0 0;1 1".
        index = text.indexOf(" ");

        String name;
        name = (index < 0) ? text : text.substring(0, index);

        String values;
        // With no space at all, values stays null and the chosen command's parse receives null.
        values = (index < 0) ? null : text.substring(index+1);

        // Color
        if (CommandColor.accepts(name)) {
            // Each accepts compares against a distinct name, ignoring case, so at most one branch
            // can match.
            return Command.initCommand(new CommandColor(), name, values);
        }

        // Draw arc
        else if (CommandDrawArc.accepts(name)) {
            return Command.initCommand(new CommandDrawArc(), name, values);
        }

        // Draw ellipse
        else if (CommandDrawEllipse.accepts(name)) {
            return Command.initCommand(new CommandDrawEllipse(), name, values);
        }

        // Draw line
        else if (CommandDrawLine.accepts(name)) {
            return Command.initCommand(new CommandDrawLine(), name, values);
        }

        // Draw rect
        else if (CommandDrawRect.accepts(name)) {
            return Command.initCommand(new CommandDrawRect(), name, values);
        }

        // Fill arc
        else if (CommandFillArc.accepts(name)) {
            return Command.initCommand(new CommandFillArc(), name, values);
        }

        // Fill ellipse
        else if (CommandFillEllipse.accepts(name)) {
            return Command.initCommand(new CommandFillEllipse(), name, values);
        }

        // Fill line
        else if (CommandFillLine.accepts(name)) {
            return Command.initCommand(new CommandFillLine(), name, values);
        }

        // Fill rect
        else if (CommandFillRect.accepts(name)) {
            return Command.initCommand(new CommandFillRect(), name, values);
        }

        // Stroke
        else if (CommandStroke.accepts(name)) {
            return Command.initCommand(new CommandStroke(), name, values);
        }

        // Unsupported
        Message.printWarning("Command", "Unsupported command '" + name + "'");

        // Reached only for an unknown name; a parse failure returns null earlier through
        // initCommand.
        return null;
    }
}
