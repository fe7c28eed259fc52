/*
 * Checks geographic-to-grid transformations for three compound coordinate systems against fixed
 * reference points, and holds a polynomial shift with its iterative inverse. The `main` method
 * prepares the settings, runs one check inline and two more through `runTransformTest`, and ends
 * with an exit code. Each check transforms a point from "4326" with a `CRSTransform`, prints the
 * difference to the expected grid value, and marks each axis OK or FAIL against a tolerance.
 * `interpolateShift` evaluates a bicubic polynomial in offsets from a fixed origin, and
 * `getIrelandShiftFromETRS` inverts it by fixed-point iteration.
 */
package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.coordinate.system.projection.ProjectionGrid;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

public final class OSTN15 {

    /**
     * Row i multiplies P to the power i and column j multiplies Q to the power j, so entry [i][j]
     * weights P^i·Q^j in the latitude sum.
     */
    private static final double[][] latCoefficients = new double[][] {
            { 0.763, 0.123, 0.183, -0.374 },
            { -4.487, -0.515, 0.414, 13.110 },
            { 0.215, -0.570, 5.703, 113.743 },
            { -0.265, 2.852, -61.678, -265.898 } };

    /**
     * Indexed like `latCoefficients` and evaluated with the same P^i·Q^j products, giving the
     * longitude sum.
     */
    private static final double[][] lonCoefficients = new double[][] {
            { -2.810, -4.680, 0.170, 2.163 },
            { -0.341, -0.119, 3.913, 18.867 },
            { 1.196, 4.877, -27.795, -284.294 },
            { -0.887, -46.666, -95.377, -853.950 } };

    /**
     * Writes the longitude shift into X and the latitude shift into Y of `deg`, both in degrees,
     * and leaves Z unchanged.
     */
    private static void interpolateShift(final double lon, final double lat, final Coord3dDouble deg) {

        final double P;
        final double Q;


        // Scaled offsets from the origin lat 53.5, lon -7.7; for example lat 55.5 and lon -6.7
        // give P = 0.2 and Q = 0.1.
        P = 0.1 * (lat - 53.5);
        Q = 0.1 * (lon - -7.7);

        double latAccum = 0;
        double lonAccum = 0;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // Java's Math.pow(0, 0) is 1, so at the origin only the [0][0] entries count; one
                // product feeds both sums.
                final double val = Math.pow(P, i) * Math.pow(Q, j);
                latAccum = latAccum + (latCoefficients[i][j] * val);
                lonAccum = lonAccum + (lonCoefficients[i][j] * val);
            }
        }

        // The sums are divided by 3600 to give degrees; at the origin the result is lon
        // -2.810/3600 ≈ -0.00078056 and lat 0.763/3600 ≈ 0.00021194.
        deg.setX(lonAccum / 3600.0);
        deg.setY(latAccum / 3600.0);
    }

    /**
     * Finds the point p for which p plus the forward shift at p equals (lon, lat), then stores p
     * minus the input in X and Y, which is the shift that maps the input back. Z of `result` is
     * not touched.
     */
    public static void getIrelandShiftFromETRS(final double lon, final double lat, final Coord3dDouble result) {

        interpolateShift(lon, lat, result);

        // The first guess removes the forward shift taken at the input point itself.
        double prevLon = lon - result.getX();
        double prevLat = lat - result.getY();

        for (int i = 0; i < 5; i++) {

            interpolateShift(prevLon, prevLat, result);
            double diffLon = lon - (prevLon + result.getX());
            double diffLat = lat - (prevLat + result.getY());

            // An exact double comparison rarely holds, so most calls run all five refinement
            // passes.
            if (diffLon == 0 && diffLat == 0) {
                break;
            }

            // Moves the guess by the remaining residual; convergence relies on the shift varying
            // slowly across the area.
            prevLon = prevLon + diffLon;
            prevLat = prevLat + diffLat;
        }

        // The sign is opposite to the forward shift because the result is the guess minus the
        // input.
        result.setX(prevLon - lon);
        result.setY(prevLat - lat);
    }

    /**
     * `epsgIrishE` and `epsgIrishA` are joined into a compound code such as "29903+5731";
     * `maxHeight` is the Z tolerance in metres, and X and Y use a fixed 0.001.
     */
    private static void runTransformTest(final int epsgIrishE, final int epsgIrishA, final double maxHeight)
            throws Exception {

        Message.print("OSTN15", "IRELAND CRS " + epsgIrishE);

        final String crsBaseIre = epsgIrishE + "+" + epsgIrishA;
        final CRS targetCRS = CRSFactory.findCRS(crsBaseIre);
        Message.print("OSTN15", "CRS: " + targetCRS.getCode());
        Message.print("OSTN15", "================================================================================");

        // This static flag stays set after the method returns and affects every later grid use.
        ProjectionGrid.DEBUG = true;

        final CRSTransform tta = new CRSTransform("4326", "" + targetCRS.getCode());


        final double lonSrc = Unit.dmsToDeg(-06.2306102018);
        final double latSrc = Unit.dmsToDeg(055.1057600354);

        Message.print("OSTN15", "Lon = " + lonSrc + " (deg)");
        Message.print("OSTN15", "Lat = " + latSrc + " (deg)");
        // 0.017453292519943295 is π/180, so these lines show the same values in radians.
        Message.print("OSTN15", "Lon = " + (lonSrc * 0.017453292519943295) + " (rad)");
        Message.print("OSTN15", "Lat = " + (latSrc * 0.017453292519943295) + " (rad)");

        final Coord3dDouble sourceCoord = new Coord3dDouble(lonSrc, latSrc, 124.5604);
        final Coord3dDouble targetCoord = new Coord3dDouble(302925.602, 438473.935, +68.459);

        Message.print("OSTN15", "METHOD 3");
        Message.print("OSTN15", "Source = " + sourceCoord);
        final Coord3dDouble sourceTrans = tta.transform(sourceCoord);

        // A round trip through the inverse; when it returns null the reverse-error block is
        // skipped.
        final Coord3dDouble sourceTran2 = tta.inverseTransform(sourceTrans);
        if (sourceTran2 != null) {
            Message.print("OSTN15", "Source2 = " + sourceTran2);
            Message.print("OSTN15", "Reverse Error X = " + Math.abs(sourceTran2.getX() - sourceCoord.getX()) + " (deg)");
            Message.print("OSTN15", "Reverse Error Y = " + Math.abs(sourceTran2.getY() - sourceCoord.getY()) + " (deg)");
            Message.print("OSTN15", "Reverse Error Z = " + Math.abs(sourceTran2.getZ() - sourceCoord.getZ()) + " (meter)");
            Message.print("OSTN15", "================================================================================");
        }

        Message.print("OSTN15", "Source = " + sourceCoord);
        Message.print("OSTN15", "Target = " + sourceTrans);
        Message.print("OSTN15", "Expected = " + targetCoord);
        Message.print("OSTN15", "Target Diff X = " + Math.abs(sourceTrans.getX() - targetCoord.getX()) + " (meter)");
        Message.print("OSTN15", "Target Diff Y = " + Math.abs(sourceTrans.getY() - targetCoord.getY()) + " (meter)");
        Message.print("OSTN15", "Target Diff Z = " + Math.abs(sourceTrans.getZ() - targetCoord.getZ()) + " (meter)");
        Message.print("OSTN15", "================================================================================");

        final double testPrecisionE = 0.001;
        final double testPrecisionA = maxHeight;
        // Any code other than 29903 is labelled NI.
        Message.print("OSTN15", "Test " + ((epsgIrishE == 29903) ? "RoI" : "NI") + ":");
        Message.print("OSTN15", "Test X : " + ((Math.abs(sourceTrans.getX() - targetCoord.getX()) < testPrecisionE) ? "OK" : "FAIL"));
        Message.print("OSTN15", "Test Y : " + ((Math.abs(sourceTrans.getY() - targetCoord.getY()) < testPrecisionE) ? "OK" : "FAIL"));
        Message.print("OSTN15", "Test Z : " + ((Math.abs(sourceTrans.getZ() - targetCoord.getZ()) < testPrecisionA) ? "OK" : "FAIL"));
        Message.print("OSTN15", "================================================================================");

        // Z stays 0 because `getIrelandShiftFromETRS` only writes X and Y.
        final Coord3dDouble irelandShift = new Coord3dDouble(0, 0, 0);
        getIrelandShiftFromETRS(lonSrc, latSrc, irelandShift);
        Message.print("OSTN15", "ETRS shift lon = " + irelandShift.getX());
        Message.print("OSTN15", "ETRS shift lat = " + irelandShift.getY());
        Message.print("OSTN15", "ETRS shift z = " + irelandShift.getZ());
    }

    /**
     * The exit code is 2 when the developer directory is missing, 1 on any exception, and 0
     * otherwise.
     */
    public static void main(final String[] args) {
        try {

            final Arguments arguments = new Arguments(args);
            Start.init(arguments);

            final String dirOstn15 = arguments.getValue("devDir");
            if (!FileSystem.exists(dirOstn15)) {
                Message.printError("OSTN15", null, "Unable to find developer dir '" + dirOstn15 + "'");
                Start.exit(2);
            }



            final String crsBaseGb = "27700+5701";
            // The mappings are replaced before any CRS lookup in this run.
            Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs");

            Message.print("OSTN15", "GB TEST 2");
            ProjectionGrid.DEBUG = true;

            final CRS targetCRS = CRSFactory.findCRS(crsBaseGb);

            Message.print("OSTN15", "================================================================================");
            final CRSTransform ttb = new CRSTransform("4326", "" + targetCRS.getCode());

            final Coord3dDouble geoSrcGb = new Coord3dDouble(1.716073972, 52.658007833, 108.05);
            final Coord3dDouble geoTrgGb = ttb.transform(geoSrcGb);
            final Coord3dDouble expectGb = new Coord3dDouble(651409.8040000000, 313177.4500000000, 63.822);

            Message.print("OSTN15", "Source = " + geoSrcGb);
            Message.print("OSTN15", "Target = " + geoTrgGb);
            Message.print("OSTN15", "Expected:");
            Message.print("OSTN15", "Diff X = " + Math.abs(geoTrgGb.getX() - expectGb.getX()) + " (meter)");
            Message.print("OSTN15", "Diff Y = " + Math.abs(geoTrgGb.getY() - expectGb.getY()) + " (meter)");
            Message.print("OSTN15", "Diff Z = " + Math.abs(geoTrgGb.getZ() - expectGb.getZ()) + " (meter)");
            Message.print("OSTN15", "================================================================================");

            // The GB check uses a 1 mm tolerance on all three axes.
            final double testPrecisionE = 0.001;
            final double testPrecisionA = 0.001;
            Message.print("OSTN15", "Test GB:");
            Message.print("OSTN15", "Test X : " + ((Math.abs(geoTrgGb.getX() - expectGb.getX()) < testPrecisionE) ? "OK" : "FAIL"));
            Message.print("OSTN15", "Test Y : " + ((Math.abs(geoTrgGb.getY() - expectGb.getY()) < testPrecisionE) ? "OK" : "FAIL"));
            Message.print("OSTN15", "Test Z : " + ((Math.abs(geoTrgGb.getZ() - expectGb.getZ()) < testPrecisionA) ? "OK" : "FAIL"));
            Message.print("OSTN15", "================================================================================");


            Message.print("OSTN15", "RoI TEST");
            // The RoI check allows 5 cm in height, while the NI check below uses 1 mm.
            runTransformTest(29903, 5731, 0.05d);


            Message.print("OSTN15", "NI TEST");
            runTransformTest(29901, 5732, 0.001d);

            Start.exit(0);
        } catch (Exception e) {
            Message.printError("OSTN15", e, "Error");
            Start.exit(1);
        }
    }
}
