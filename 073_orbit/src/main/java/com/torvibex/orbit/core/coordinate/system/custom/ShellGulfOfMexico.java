/*
 * Derives a datum shift from two positions of one point: one expressed in "4267" and one in
 * "4326". `calculateAtSamplePoint` turns the pair into a `PositionVector`, and the result is
 * printed as a TOWGS84 clause. `mainOrig` starts from geographic pairs and then projects both into
 * "32066" to compare them with a known projected point. `main` starts from two projected points,
 * converts each to its geographic system, and then fits the shift. In both entry points
 * `CRSFactory2.initialize` runs before any transform.
 */
package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.system.WellKnownText;
import com.torvibex.orbit.core.coordinate.system.transformation.PositionVector;
import com.torvibex.orbit.core.coordinate.system.transformation.PositionVectorCalculator;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

@SuppressWarnings({ "unused", "MagicNumber" })
public final class ShellGulfOfMexico {

    // Only static entry points exist, so no instance is ever created.
    private ShellGulfOfMexico() {
    }

    @SuppressWarnings({ "MagicNumber" })
    public static void mainOrig(final String[] args) {
        try {
            final Arguments arguments = new Arguments(args);
            Start.init(arguments);

            Message.print("ShellGulfOfMexico", "Calculating position vector for Shell Gulf of Mexico");

            CRSFactory2.initialize();

            final String srcCode = "4267";
            final Coord3dDouble srcPoint = new Coord3dDouble(-87.86656222222221, 26.866765, 00);

            final String trgCode = "4326";
            final Coord3dDouble trgPoint = new Coord3dDouble(-87.8665125, 26.867058611111112, 00);

            final String prjCode = "32066";
            final Coord3dDouble blmSource = new Coord3dDouble(1358000, 9750000, 00);

            Message.print("ShellGulfOfMexico", "The project point is " + srcPoint + " (" + srcCode + ")");
            Message.print("ShellGulfOfMexico", "The wgs point is " + trgPoint + " (" + trgCode + ")");

            // The pair must describe the same physical point, so the fitted shift is only valid
            // near it.
            final PositionVector position = PositionVectorCalculator.calculateAtSamplePoint(srcCode, srcPoint, trgCode, trgPoint);
            Message.print("ShellGulfOfMexico", "TOWGS84 is " + WellKnownText.writeToWGS84(position));
            // Both inputs are projected into the same system so that their distances to
            // `blmSource` can be compared directly.
            final Coord3dDouble blmEpgs0 = CRSTransform.transformCoordinate(srcPoint, srcCode, prjCode);
            final Coord3dDouble blmEpgs1 = CRSTransform.transformCoordinate(trgPoint, trgCode, prjCode);

            Message.print("ShellGulfOfMexico", "BLM1 is " + blmSource);
            Message.print("ShellGulfOfMexico", "BLM2 is " + blmEpgs0 + " from '" + srcCode + "' (" + CoordinateUtils.distance3D(blmEpgs0, blmSource) + ")");
            Message.print("ShellGulfOfMexico", "BLM3 is " + blmEpgs1 + " from '" + trgCode + "' (" + CoordinateUtils.distance3D(blmEpgs1, blmSource) + ")");

            Message.print("ShellGulfOfMexico", "Done");
            Start.exit(0);
        } catch (Exception e) {
            Message.printError("ShellGulfOfMexico", e, "Error");
            Start.exit(1);
        }
    }

    @SuppressWarnings({ "MagicNumber" })
    public static void main(final String[] args) {
        try {
            final Arguments arguments = new Arguments(args);
            Start.init(arguments);

            Message.print("ShellGulfOfMexico", "Calculating position vector for Shell Gulf of Mexico, 2 datasets");

            CRSFactory2.initialize();

            final String epgsPrj = "32066";
            final Coord3dDouble epgsPgj = new Coord3dDouble(1.3207886602726125E06, 1.0388913258799378E07, 00);
            final String epgsGeo = "4267";
            // The first input to the fit is the unprojected "32066" point in "4267" coordinates.
            final Coord3dDouble epgsGeo2 = CRSTransform.transformCoordinate(epgsPgj, epgsPrj, epgsGeo);

            final String epgsPrj2 = "32616";
            final Coord3dDouble epgsPgj2 = new Coord3dDouble(402594.8043130827, 3.1667657879864653E06, 00);
            final String epgsGeo2Source = "4326";
            final Coord3dDouble epgsGeo3 = CRSTransform.transformCoordinate(epgsPgj2, epgsPrj2, epgsGeo2Source);

            Message.print("ShellGulfOfMexico", "The project point is " + epgsPgj + " (" + epgsPrj + ")");
            Message.print("ShellGulfOfMexico", "The wgs point is " + epgsPgj2 + " (" + epgsPrj2 + ")");

            // Argument order is source code, source point, target code, target point, matching
            // `mainOrig`.
            final PositionVector position = PositionVectorCalculator.calculateAtSamplePoint(epgsGeo, epgsGeo2, epgsGeo2Source, epgsGeo3);
            Message.print("ShellGulfOfMexico", "TOWGS84 is " + WellKnownText.writeToWGS84(position));

            Message.print("ShellGulfOfMexico", "Done");
            Start.exit(0);
        } catch (Exception e) {
            // Any exception ends the run with exit code 1; success exits with 0.
            Message.printError("ShellGulfOfMexico", e, "Error");
            Start.exit(1);
        }
    }
}
