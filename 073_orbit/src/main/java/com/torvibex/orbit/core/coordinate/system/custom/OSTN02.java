/*
 * Checks the 4326 to 27700 transform on one fixed point. It converts the point after initialising
 * the CRS factory and prints the expected and calculated coordinates with the absolute difference
 * on each axis.
 */
package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

/**
 * Tests the OSTN02 transformation from 4326 to 27700.
 */
public final class OSTN02 {

    /**
     * Any exception during setup or transformation is reported and the process exits with status 1
     * instead of 0.
     */
    public static void main(String[] args) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);

            Message.print("OSTN02", "CRS INIT");
            CRSFactory2.initialize();
            Message.print("OSTN02", "CRS TRANSFORM");

            // x is longitude, y latitude and z ellipsoidal height; the expected result is easting,
            // northing and height in metres.
            Coord3dDouble source = new Coord3dDouble(1.716073973, 52.658007833, 108.050);
            Coord3dDouble expected = new Coord3dDouble(651409.792, 313177.448, 63.806);
            // The factory must already be initialised, as done above, before this static transform
            // call.
            Coord3dDouble calculated = CRSTransform.transformCoordinate(source, "4326", "27700");

            Message.print("OSTN02", "Expected: " + expected);
            Message.print("OSTN02", "Calculat: " + calculated);
            // Differences are absolute values per axis; no tolerance is applied, so the check only
            // reports and never fails.
            Message.print("OSTN02", "dx: " + Math.abs(expected.getX() - calculated.getX()));
            Message.print("OSTN02", "dy: " + Math.abs(expected.getY() - calculated.getY()));
            Message.print("OSTN02", "dz: " + Math.abs(expected.getZ() - calculated.getZ()));

            //
            // Done
            //
            Start.exit(0);
        } catch( Exception e ) {
            Message.printError("OSTN02", e, "Error");
            Start.exit(1);
        }
    }

}
