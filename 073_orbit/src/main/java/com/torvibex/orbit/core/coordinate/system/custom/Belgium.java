/*
 * Runs a numerical round-trip check on a coordinate frame rotation. It builds a rotation with zero
 * translation and zero last parameter, then applies forward and reverse to one geocentric point
 * 100 times. It prints how far the point has moved from a saved copy, then exits.
 */
package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.transformation.CoordinateFrameRotation;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

/**
 * Belgium coordinate frame rotation round trip test.
 */
public final class Belgium {

    /** GRS80 ellipsoid */
    private static final Ellipsoid ellipsoid;
    static {
        ellipsoid = new Ellipsoid( 0, "GRS80", 9001, 6378137d, 0d, 6356752.3141d );
        ellipsoid.getA();
        ellipsoid.getE();
        ellipsoid.getA();
        ellipsoid.getE();
    }

    public static void main(String[] args) throws Exception {
        Start.init(args);

        Message.print("Belgium", "Testing projection grid");


        //
        // Test rotation grid
        //
        CoordinateFrameRotation.create(
                565.4171, 50.3319, 465.5524,
                1.9342e-6, -1.6677e-6, 9.1019e-6,
                4.0724999999999995e-6);

        // Same three rotation values as the call above, but the first three values and the last
        // are zero, so only the rotation part is exercised.
        CoordinateFrameRotation ctf2 = CoordinateFrameRotation.create(
                0, 0, 0,
                1.9342e-6, -1.6677e-6, 9.1019e-6,
                0 * 1e-6);

        //
        // Round trip
        //
        Coord3dDouble c1 = new Coord3dDouble(3949829.9544224977, 315452.3413935617, 4981307.311048763);
        // The copy keeps c1 untouched as the reference for the drift measured after the loop.
        Coord3dDouble c2 = (Coord3dDouble) c1.copy();
        Coord3dDouble temp = new Coord3dDouble(0, 0, 0);
        // c2 is the source and temp the target in both calls, so each forward fills temp and each
        // reverse writes back into c2. Any mismatch between forward and inverse builds up over the
        // 100 passes.
        for( int i = 0; i < 100; i++ ) {
            ctf2.forward(null, c2, null, temp);
            ctf2.reverse(null, c2, null, temp);
        }
        // The printed shift is the 3D distance between the start point and the point after all
        // round trips.
        Message.print("Belgium", "Shift = " + CoordinateUtils.distance3D(c2, c1));

        //
        // Done
        //
        Message.print("Belgium", "Done");
        Start.exit(0);
    }

}
