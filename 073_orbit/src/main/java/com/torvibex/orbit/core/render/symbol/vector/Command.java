package com.torvibex.orbit.core.render.symbol.vector;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Base command class
 */

abstract class Command {

    /**
     * Parse command content
     * @param parameters <FixedBlack>Command parameters.</FixedBlack>
     * @return <FixedBlack>The error string or <CODE>null</CODE> if no error.</FixedBlack>
     */
    abstract String parse(String parameters);

    /**
     * Apply command to a graphic context
     * @param graphics <FixedBlack>Target graphic context.</FixedBlack>
     * @param state <FixedBlack>Current rendering state.</FixedBlack>
     */
    abstract void draw(ViewGraphics graphics, RenderState state);

	/*--- Internals ---*/

    /**
     * Parses a string of floats
     * @param parameters <FixedBlack>Parameters string.</FixedBlack>
     * @return <FixedBlack>Array of floats.</FixedBlack>
     */
    private static float[] parseFloats(String parameters) {
        // Semicolons and spaces both separate values, so '0 0;1 1' gives [0, 0, 1, 1].
        ArrayList list;
        list = new ArrayList();

        String[] parts, lines;

        // Split along semicolons
        parts = Strings.split(parameters, ";");
        for (String part : parts) {
            // Split along spaces
            lines = Strings.split(part, " ");
            for (String line : lines) {
                list.add(line);
            }
        }

        // Compute values
        float[] value;
        value = new float[list.size()];
        for (int i = 0; i < value.length; i++) {
            // A token that is not a float throws NumberFormatException out of parse instead of
            // producing an error string.
            value[i] = Float.parseFloat((String) list.get(i));
        }

        return value;
    }

    /**
     * Create a path from a parameter string
     * @param parameters <FixedBlack>Shape parameters.</FixedBlack>
     */
    static SPath createLinePath(String parameters) {
        // Parse points
        float[] values;
        values = parseFloats(parameters);

        int pointCount;
        // Values are consumed as x,y pairs in order.
        pointCount = Numbers.divInt(values.length, 2);

        int index;
        SPart part;
        part = new SPart(CoordinateModel.CM_2D);
        Coordinate coordinate;
        index = 0;

        float startx, starty, px, py;
        startx = starty = px = py = 0;
        for (int i = 0; i < pointCount; i++) {
            px = values[index++];
            py = values[index++];
            coordinate = part.getCoordinateModel().createXY(px, py);
            if (i == 0) {
                part.moveTo(coordinate);
            }
            else {
                part.lineTo(coordinate);
            }

            if (i == 0) {
                startx = px;
                starty = py;
            }
        }
        // A path is closed only when it has more than two points and the last point equals the
        // first exactly. '0 0;1 0;0 1;0 0' closes, while '0 0;1 0' stays open.
        if (pointCount > 2) {
            if ((px == startx) && (py == starty)) {
                part.close();
            }
        }

        return SPath.fromPart(part);
    }

    /**
     * Create a path that represents the specified rectangle
     * @param parameters <FixedBlack>Shape parameters.</FixedBlack>
     */
    static SPath createRectPath(String parameters) {
        // Parse parameters
        float[] values;
        values = parseFloats(parameters);

        float px, py, width, height;
        // At least four values are needed: two opposite corners in any order. '1 1;0 0' gives
        // origin (0, 0), width 1 and height 1.
        px = Math.min(values[0], values[2]);
        py = Math.min(values[1], values[3]);
        width = Math.abs(values[2] - values[0]);
        height = Math.abs(values[3] - values[1]);

        // Create rectangle
        SPart part;
        part = new SPart(CoordinateModel.CM_2D);
        part.moveTo(part.getCoordinateModel().createXY(px, py));
        part.lineTo(part.getCoordinateModel().createXY(px+width, py));
        part.lineTo(part.getCoordinateModel().createXY(px+width, py+height));
        part.lineTo(part.getCoordinateModel().createXY(px, py+height));
        part.close();

        return SPath.fromPart(part);
    }

    /**
     * Create a path that represents the specified ellipse.
     * @param parameters <FixedBlack>Shape parameters.</FixedBlack>
     */
    static SPath createEllipsePath(String parameters) {
        // Parse parameters
        float[] values;
        values = parseFloats(parameters);

        double px, py, width, height, cx, cy, a, b;
        // The first four values are opposite corners of the bounding box, and a and b are the half
        // axes. '-0.5 -0.5;0.5 0.5' gives center (0, 0) and a = b = 0.5.
        px = Math.min(values[0], values[2]);
        py = Math.min(values[1], values[3]);
        width = Math.abs(values[2] - values[0]);
        height = Math.abs(values[3] - values[1]);
        a = width * 0.5;
        b = height * 0.5;

        cx = px + a;
        cy = py + b;

        // Create ellipse points
        double angle, x, y;
        int i;

        SPart part;
        part = new SPart(CoordinateModel.CM_2D);
        i = 0;
        // 17 points at sixteenths of a full turn. The last repeats the first, giving 16 segments.
        while (i < 17) {
            angle = (i / 16.0) * 2.0 * Math.PI;
            x = cx + a * Math.cos(angle);
            y = cy + b * Math.sin(angle);
            part.lineTo(part.getCoordinateModel().createXY(x, y));

            i++;
        }
        part.close();

        return SPath.fromPart(part);
    }

    /**
     * Create a path that represents the specified arc.
     * @param parameters <FixedBlack>Shape parameters.</FixedBlack>
     * @param swrite <FixedBlack>Unused flag.</FixedBlack>
     */
    static SPath createArcPath(String parameters, boolean swrite) {
        // Parse parameters
        float[] values;
        values = parseFloats(parameters);

        double px, py, width, height, cx, cy, a, b;
        px = Math.min(values[0], values[2]);
        py = Math.min(values[1], values[3]);
        width = Math.abs(values[2] - values[0]);
        height = Math.abs(values[3] - values[1]);
        a = width * 0.5;
        b = height * 0.5;

        double start, extent;
        // Values five and six are start angle and extent in degrees, so six values are required.
        start = values[4];
        extent = values[5];

        cx = px + a;
        cy = py + b;

        // Create arc points (angles in degrees)
        double angle, x, y;
        int i;

        SPart part;
        part = new SPart(CoordinateModel.CM_2D);
        i = 0;
        while (i < 17) {
            // The constant converts degrees to radians. Start 0 and extent 90 give 16 steps of
            // 5.625 degrees.
            angle = (start + (i / 16.0) * extent) * 0.017453292519943295;
            x = cx + a * Math.cos(angle);
            y = cy + b * Math.sin(angle);
            part.lineTo(part.getCoordinateModel().createXY(x, y));

            i++;
        }

        // The arc is returned open, with no close added.
        return SPath.fromPart(part);
    }

    /**
     * Initialize a command
     * @param command <FixedBlack>Command to initialize.</FixedBlack>
     * @param cmdName <FixedBlack>Command name.</FixedBlack>
     * @param cmdParams <FixedBlack>Command parameters.</FixedBlack>
     * @return <FixedBlack>Initialized command of <CODE>null</CODE> on error.</FixedBlack>
     */
    static Command initCommand(Command command, String cmdName, String cmdParams) {
        String error;
        error = command.parse(cmdParams);
        // On a parse error the message is logged and the command is dropped by returning null.
        if (error != null) {
            Message.printWarning("Command", "Error while creating command : '" + error + "'");
            return null;
        }
        else {
            return command;
        }
    }
}
