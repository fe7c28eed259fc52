/*
 * Initializes the tool framework from the command-line arguments, transforms one fixed 3D point
 * from a source CRS to a target CRS, and prints both CRS identifiers and both points. On success
 * it exits with status 0; any exception is printed and it exits with status 1.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

public final class Test {

    /** Constructor */
    private Test() {
    }

    /** Main function */
    public static void main(String[] args) {
        try {
            // Main initialization
            Arguments arguments = new Arguments(args);
            Start.init(arguments);

            String sourceCrs = "26989";
            OPoint3D sourcePoint = new OPoint3D(5967067.509563037,  249714.18005323558, 215.45605440858378, false);

            String targetCrs = "2252+9002";
            OPoint3D targetPoint = CRSTransform.transformPoint(sourcePoint, sourceCrs, targetCrs);
            Message.print("Test", "Source CRS " + sourceCrs);
            Message.print("Test", "Source " + sourcePoint);
            Message.print("Test", "Target CRS " + targetCrs);
            Message.print("Test", "Target " + targetPoint);

            // Reached only when initialization, the transform and all prints complete without
            // throwing.
            Start.exit(0);
        } catch (Exception ex) {
            Message.printError("Test", ex, "Error while exporting list");
            Start.exit(1);
        }
    }

}
