/*
 * Measures how closely `CRSTransform` maps fourteen surveyed points from "4326" into "9366". The
 * geographic reference values and the expected projected values are kept as flat string lists of
 * four entries per point: a code followed by three values. Both lists are parsed into maps keyed
 * by point code. Each geographic point is then transformed and compared with its expected value,
 * and the horizontal error is printed in millimetres along with the average. The projected values
 * are looked up by the code from the geographic list, so both lists must hold the same codes.
 */
package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.util.ArrayList;
import java.util.TreeMap;

@SuppressWarnings({ "UnusedAssignment", "MagicNumber" })
public final class SnakeGrid {

    // Heights are parsed and printed but take no part in the error figures.
    private static void compareGridPoints() {

        // Each group of four holds a code, a latitude, a longitude and an ellipsoidal height in
        // metres; the angle strings must keep the fixed layout that the parser below slices.
        final ArrayList<String> coordinateWgs84Formatted = new ArrayList<String>();
        coordinateWgs84Formatted.add("P15A");
        coordinateWgs84Formatted.add("N53\u00b046'39.67542");
        coordinateWgs84Formatted.add("W01\u00b035'02.37731");
        coordinateWgs84Formatted.add("89.516");
        coordinateWgs84Formatted.add("P16");
        coordinateWgs84Formatted.add("N53\u00b046'29.90186");
        coordinateWgs84Formatted.add("W01\u00b035'15.94152");
        coordinateWgs84Formatted.add("100.623");
        coordinateWgs84Formatted.add("P17");
        coordinateWgs84Formatted.add("N53\u00b042'10.26510");
        coordinateWgs84Formatted.add("W01\u00b037'32.80022");
        coordinateWgs84Formatted.add("129.235");
        coordinateWgs84Formatted.add("P18");
        coordinateWgs84Formatted.add("N53\u00b042'01.10997");
        coordinateWgs84Formatted.add("W01\u00b037'42.40619");
        coordinateWgs84Formatted.add("120.721");
        coordinateWgs84Formatted.add("P19");
        coordinateWgs84Formatted.add("N53\u00b039'58.46998");
        coordinateWgs84Formatted.add("W01\u00b045'05.65213");
        coordinateWgs84Formatted.add("103.077");
        coordinateWgs84Formatted.add("P20A");
        coordinateWgs84Formatted.add("N53\u00b039'56.24208");
        coordinateWgs84Formatted.add("W01\u00b045'20.64067");
        coordinateWgs84Formatted.add("103.964");
        coordinateWgs84Formatted.add("P21");
        coordinateWgs84Formatted.add("N53\u00b037'24.27840");
        coordinateWgs84Formatted.add("W01\u00b053'15.99096");
        coordinateWgs84Formatted.add("219.470");
        coordinateWgs84Formatted.add("P22");
        coordinateWgs84Formatted.add("N53\u00b037'22.88022");
        coordinateWgs84Formatted.add("W01\u00b053'38.81888");
        coordinateWgs84Formatted.add("257.656");
        coordinateWgs84Formatted.add("P23");
        coordinateWgs84Formatted.add("N53\u00b033'37.44604");
        coordinateWgs84Formatted.add("W01\u00b059'56.11876");
        coordinateWgs84Formatted.add("238.775");
        coordinateWgs84Formatted.add("P24");
        coordinateWgs84Formatted.add("N53\u00b033'27.58724");
        coordinateWgs84Formatted.add("W02\u00b000'09.94397");
        coordinateWgs84Formatted.add("229.097");
        coordinateWgs84Formatted.add("P25");
        coordinateWgs84Formatted.add("N53\u00b029'28.88796");
        coordinateWgs84Formatted.add("W02\u00b006'12.12212");
        coordinateWgs84Formatted.add("159.892");
        coordinateWgs84Formatted.add("P26");
        coordinateWgs84Formatted.add("N53\u00b029'25.91299");
        coordinateWgs84Formatted.add("W02\u00b006'27.60572");
        coordinateWgs84Formatted.add("163.073");
        coordinateWgs84Formatted.add("PVIC4");
        coordinateWgs84Formatted.add("N53\u00b029'15.52090");
        coordinateWgs84Formatted.add("W02\u00b014'25.12274");
        coordinateWgs84Formatted.add("88.282");
        coordinateWgs84Formatted.add("PVIC5");
        coordinateWgs84Formatted.add("N53\u00b029'11.18688");
        coordinateWgs84Formatted.add("W02\u00b014'09.98523");
        coordinateWgs84Formatted.add("99.066");

        // Each group of four holds a code, an easting, a northing and a height, in the same order
        // as the geographic list.
        final ArrayList<String> coordinateRdnew = new ArrayList<String>();
        coordinateRdnew.add("P15A");
        coordinateRdnew.add("247132.913");
        coordinateRdnew.add("438662.012");
        coordinateRdnew.add("40.100");
        coordinateRdnew.add("P16");
        coordinateRdnew.add("246887.594");
        coordinateRdnew.add("438357.325");
        coordinateRdnew.add("51.193");
        coordinateRdnew.add("P17");
        coordinateRdnew.add("244458.467");
        coordinateRdnew.add("430305.638");
        coordinateRdnew.add("79.677");
        coordinateRdnew.add("P18");
        coordinateRdnew.add("244284.960");
        coordinateRdnew.add("430020.909");
        coordinateRdnew.add("71.154");
        coordinateRdnew.add("P19");
        coordinateRdnew.add("236183.005");
        coordinateRdnew.add("426158.507");
        coordinateRdnew.add("53.090");
        coordinateRdnew.add("P20A");
        coordinateRdnew.add("235908.341");
        coordinateRdnew.add("426087.478");
        coordinateRdnew.add("53.963");
        coordinateRdnew.add("P21");
        coordinateRdnew.add("227208.200");
        coordinateRdnew.add("421329.432");
        coordinateRdnew.add("168.956");
        coordinateRdnew.add("P22");
        coordinateRdnew.add("226788.882");
        coordinateRdnew.add("421283.736");
        coordinateRdnew.add("207.121");
        coordinateRdnew.add("P23");
        coordinateRdnew.add("219884.548");
        coordinateRdnew.add("414278.678");
        coordinateRdnew.add("187.925");
        coordinateRdnew.add("P24");
        coordinateRdnew.add("219631.378");
        coordinateRdnew.add("413972.775");
        coordinateRdnew.add("178.242");
        coordinateRdnew.add("P25");
        coordinateRdnew.add("212985.602");
        coordinateRdnew.add("406569.050");
        coordinateRdnew.add("108.997");
        coordinateRdnew.add("P26");
        coordinateRdnew.add("212700.387");
        coordinateRdnew.add("406476.259");
        coordinateRdnew.add("112.175");
        coordinateRdnew.add("PVIC4");
        coordinateRdnew.add("203896.424");
        coordinateRdnew.add("406138.231");
        coordinateRdnew.add("37.261");
        coordinateRdnew.add("PVIC5");
        coordinateRdnew.add("204175.680");
        coordinateRdnew.add("406004.520");
        coordinateRdnew.add("48.052");

        // The maps are filled from the lists; a repeated code would overwrite its earlier entry,
        // while the order of output follows the list, not the map.
        final TreeMap<String, Coord3dDouble> coordinatesWgs84 = new TreeMap<String, Coord3dDouble>();
        final TreeMap<String, Coord3dDouble> coordinatesRdnew = new TreeMap<String, Coord3dDouble>();

        // The count comes from the geographic list only, so the projected list must hold at least
        // as many groups; here there are 14 points.
        final int size = coordinateWgs84Formatted.size() / 4;
        for (int i = 0; i < size; i++) {

            final String pointCode = coordinateWgs84Formatted.get(4 * i);
            final String latFText = coordinateWgs84Formatted.get(4 * i + 1);
            final String lngFText = coordinateWgs84Formatted.get(4 * i + 2);
            final String altitude = coordinateWgs84Formatted.get(4 * i + 3);

            // Characters 1–2 give the degrees, 4–5 the minutes and 7–14 the seconds, so each
            // string must be exactly 15 characters long. For "W01°35'02.37731" this gives 1 +
            // 35/60 + 2.37731/3600 ≈ 1.583994.
            final double lngParsed = Double.parseDouble(lngFText.substring(1, 3)) +
                    Double.parseDouble(lngFText.substring(4, 6)) / 60.00 +
                    Double.parseDouble(lngFText.substring(7, 15)) / 3600.00;
            // For "N53°46'39.67542" this gives 53 + 46/60 + 39.67542/3600 ≈ 53.777688.
            final double latParsed = Double.parseDouble(latFText.substring(1, 3)) +
                    Double.parseDouble(latFText.substring(4, 6)) / 60.00 +
                    Double.parseDouble(latFText.substring(7, 15)) / 3600.00;
            final double altitValue = Double.parseDouble(altitude);

            // The hemisphere letter is never read: every longitude is negated and so taken as
            // west, and X holds the longitude while Y holds the latitude.
            coordinatesWgs84.put(pointCode, new Coord3dDouble(-lngParsed, latParsed, altitValue));
        }

        for (int i = 0; i < size; i++) {

            final String pointCode = coordinateRdnew.get(4 * i);
            final String xText = coordinateRdnew.get(4 * i + 1);
            final String yText = coordinateRdnew.get(4 * i + 2);
            final String zText = coordinateRdnew.get(4 * i + 3);

            final double xValue = Double.parseDouble(xText);
            final double yValue = Double.parseDouble(yText);
            final double zValue = Double.parseDouble(zText);

            coordinatesRdnew.put(pointCode, new Coord3dDouble(xValue, yValue, zValue));
        }

        // Initialization runs once, after parsing and before the first transform.
        CRSFactory2.initialize();

        final String testSource = "4326";
        final String targetCrs = "9366";

        double errorSum = 0;

        for (int i = 0; i < size; i++) {

            final String pointCode = coordinateWgs84Formatted.get(4 * i);
            // A code missing from either map yields null here and fails at the first getX or getY
            // call below.
            final Coord3dDouble source = coordinatesWgs84.get(pointCode);
            final Coord3dDouble expect = coordinatesRdnew.get(pointCode);

            final Coord3dDouble target = CRSTransform.transformCoordinate(source, testSource, targetCrs);

            Message.print("SnakeGrid", "Name: " + pointCode);
            Message.print("SnakeGrid", " Source0: " + source);
            Message.print("SnakeGrid", " Target1: " + expect);
            Message.print("SnakeGrid", " Target2: " + target);

            // The differences are multiplied by 1000 to turn metres into millimetres.
            final double x = Math.abs(expect.getX() - target.getX()) * 1000;
            final double y = Math.abs(expect.getY() - target.getY()) * 1000;
            // Planar distance from the two components; for example, x = 3 mm and y = 4 mm give xy
            // = 5 mm.
            final double xy = Math.sqrt(x * x + y * y);
            errorSum = errorSum + xy;

            Message.print("SnakeGrid", " Dif(mm): x:" + Numbers.doubleToString(x, 3) + ", y:" + Numbers.doubleToString(y, 3) + " -> xy:" + Numbers.doubleToString(xy, 3));
        }

        // The mean horizontal error over all `size` points; heights do not contribute.
        Message.print("SnakeGrid", "Average dif(mm): xy:" + Numbers.doubleToString(errorSum / size, 3));
    }

    // Exits with 0 after the comparison finishes, or with 1 if any parsing or transform step
    // throws.
    public static void main(final String[] args) {
        try {


            final Arguments arguments = new Arguments(args);
            Start.init(arguments);

            compareGridPoints();

            Start.exit(0);
        } catch (Exception e) {
            Message.printError("SnakeGrid", e, "Error");
            Start.exit(1);
        }
    }
}
