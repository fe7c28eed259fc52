/*
 * Converts gzip-compressed star catalogue CSV files into plain-text point files with one "x y z r
 * g b" line per star. main runs convertToXyz on two fixed file pairs, one after another.
 * convertToXyz finds the ra, dec, parallax and pseudocolour columns from the header, turns
 * parallax into a distance in light years and the angles into Cartesian coordinates, and calls
 * waveLengthToRGB to colour each star. Rows with an empty or zero parallax are skipped silently,
 * and rows beyond 100000 light years are skipped and counted.
 */
package com.torvibex.orbitx.pointcloud.format.gaia;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

class Test {
    /**
     Convert a wavelength in the visible light spectrum to a RGB
     */
    public static void waveLengthToRGB(double wavelength, int [] rgb) {
        // A wavelength of 0 is what convertToXyz passes for a missing pseudocolour, and it yields
        // black.
        if (wavelength == 0) {
            rgb[0] = 0;
            rgb[1] = 0;
            rgb[2] = 0;
            return;
        }

        double factor;
        double red, green, blue;

        // Piecewise-linear ramp over wavelength in nm, where each band slides one channel between
        // 0 and 1. For example, 500 nm gives red 0, green 1 and blue -(500-510)/20 = 0.5. Outside
        // 380 to 781 every channel is 0.
        if ((wavelength >= 380) && (wavelength < 440)) {
            red = -(wavelength - 440) / (440 - 380);
            green = 0.0;
            blue = 1.0;
        } else if ((wavelength >= 440) && (wavelength < 490)) {
            red = 0.0;
            green = (wavelength - 440) / (490 - 440);
            blue = 1.0;
        } else if ((wavelength >= 490) && (wavelength < 510)) {
            red = 0.0;
            green = 1.0;
            blue = -(wavelength- 510) / (510 - 490);
        } else if ((wavelength >= 510) && (wavelength < 580)) {
            red = (wavelength - 510) / (580 - 510);
            green = 1.0;
            blue = 0.0;
        } else if ((wavelength >= 580) && (wavelength < 645)) {
            red = 1.0;
            green = -(wavelength- 645) / (645 - 580);
            blue = 0.0;
        } else if ((wavelength >= 645) && (wavelength < 781)) {
            red = 1.0;
            green = 0.0;
            blue = 0.0;
        } else {
            red = 0.0;
            green = 0.0;
            blue = 0.0;
        }

        // Let the intensity fall off near the vision limits
        if (wavelength >= 380 && wavelength < 420) {
            factor = 0.3 + 0.7 * (wavelength - 380.0) / (420.0 - 380.0);
        } else if (wavelength >= 420 && wavelength < 701) {
            factor = 1.0;
        } else if (wavelength >= 701 && wavelength < 781) {
            factor = 0.3 + 0.7 * (780.0 - wavelength) / (780.0 - 700.0);
        } else {
            factor = 0.0;
        }

        // Each channel is scaled by the falloff factor, raised to the power 0.8 and mapped to
        // 0..255. For 500 nm this gives (0, 255, round(255·0.5^0.8)) = (0, 255, 146). Zero
        // channels skip pow and stay exactly 0.
        rgb[0] = red == 0.0 ? 0 : (int) Math.round(255 * Math.pow(red * factor, 0.8));
        rgb[1] = green == 0.0 ? 0 : (int) Math.round(255 * Math.pow(green * factor, 0.8));
        rgb[2] = blue == 0.0 ? 0 : (int) Math.round(255 * Math.pow(blue * factor, 0.8));
    }

    private static void convertToXyz(String filePath, String outputFilePath) throws Exception {
        // Both streams use 16 MB buffers, and the input is gunzipped and read as text in the
        // platform default charset.
        final BufferedWriter writer = new BufferedWriter(new FileWriter(outputFilePath), 1024 * 1024 * 16);
        final BufferedReader reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new BufferedInputStream(new FileInputStream(filePath), 1024 * 1024 * 16))), 1024 * 1024);
        // The header must be the first line; column positions are resolved once from it, and a
        // missing column name makes indexOf return -1.
        final String firstLine = reader.readLine(); // Header line

        final List<String> fields = Arrays.asList(firstLine.split(","));
        final int raIndex = fields.indexOf("ra");
        final int decIndex = fields.indexOf("dec");
        final int parallaxIndex = fields.indexOf("parallax");
        final int pseudocolourIndex = fields.indexOf("pseudocolour");

        // parallax: where its value of angle is given in mas.

        final int [] rgb = new int[3];
        String line;

        long lineNumber = 0;
        long totalOutsidePointCount = 0;
        long totalValidPointCount = 0;
        long lineDebugCount = 0;

        while((line = reader.readLine()) != null) {
            lineNumber++;
            if (lineNumber % 1000 == 0) {
                System.out.println("Read " + lineNumber / 1000 + "k lines");
            }

            // Compute absolute star coordinates in lightyears
            final String [] fieldValues = line.split(",");

            // ra and dec are parsed as degrees and must be numeric in every row.
            final double ra = Double.parseDouble(fieldValues[raIndex]);
            final double dec = Double.parseDouble(fieldValues[decIndex]);

            final String parallaxString = fieldValues[parallaxIndex];
            // Stars without a parallax value are skipped and not counted.
            if (parallaxString.equals(""))
                continue;

            final double parallaxInMilliArcSeconds = Double.parseDouble(parallaxString);
            if (parallaxInMilliArcSeconds == 0.0)
                continue;

            // Light years in one astronomical unit
            final double lightYearsForOneAu = 1.58125074098e-05;

            // Parallax in mas becomes radians (divide by 1000 for arcseconds and by 3600 for
            // degrees, then multiply by π/180), and the distance is one astronomical unit over its
            // tangent. For example, 1000 mas gives 1.58125e-5 / tan(4.848e-6) ≈ 3.26 ly. A
            // negative parallax yields a negative distance.
            final double d_in_ly = lightYearsForOneAu / Math.tan((parallaxInMilliArcSeconds / 1000 / 3600 / 180) * Math.PI);

            // Distances beyond 100000 light years in either sign are dropped and counted as
            // outside.
            if (Math.abs(d_in_ly) > 1e5) {
                totalOutsidePointCount++;
                continue;
            }

            // Spherical to Cartesian with ra measured from +Y towards -X: ra 0 and dec 0 give (0,
            // d, 0), ra 90 gives (-d, 0, 0), and dec 90 gives (0, 0, d).
            final double x_in_ly = - d_in_ly * Math.sin((ra / 180) * Math.PI) * Math.cos((dec / 180) * Math.PI);
            final double y_in_ly = d_in_ly * Math.cos((ra / 180) * Math.PI) * Math.cos((dec / 180) * Math.PI);
            final double z_in_ly = d_in_ly * Math.sin((dec / 180) * Math.PI);

            // Stays 0 when the pseudocolour field is empty, which waveLengthToRGB maps to black.
            double wavelength = 0;

            final String pseudocolourField = fieldValues[pseudocolourIndex];
            if (pseudocolourField.length() > 0) {
                final double inverseWavelength = Double.parseDouble(pseudocolourField); // In <inverse micrometers>
                // Converts inverse micrometres to nanometres, e.g. 1.8 per micrometre gives 1000 /
                // 1.8 ≈ 556 nm.
                wavelength = 1000 / inverseWavelength; // In nm
            }

            waveLengthToRGB(wavelength, rgb);

            totalValidPointCount++;
            // Each output line holds x, y and z in light years followed by the three 0..255 colour
            // channels, separated by single spaces.
            writer.write(x_in_ly + " " + y_in_ly + " " + z_in_ly + " " + rgb[0] + " " + rgb[1] + " " + rgb[2]);
            writer.newLine();

            if (pseudocolourField.length() >= 0) {
                continue;
            }

            lineDebugCount++;

            System.out.println("-----");
            System.out.println("ra = " + ra);
            System.out.println("dec = " + dec);
            System.out.println("parallax = '" + parallaxString + "'");
            System.out.println("pseudocolour = '" + pseudocolourField + "'");
            System.out.println("wavelength = " + wavelength);
            System.out.println("d = " + d_in_ly);
            System.out.println("x = " + x_in_ly);
            System.out.println("y = " + y_in_ly);
            System.out.println("z = " + z_in_ly);

            if (lineDebugCount == 50)
                break;
        }

        // Closing the writer flushes its buffer; without the close, the tail of the output file
        // would not be written.
        reader.close();
        writer.close();

        System.out.println("-----");
        System.out.println("Read all " + lineNumber + " lines");
        System.out.println("Outside point count " + totalOutsidePointCount);
        System.out.println("Valid point count " + totalValidPointCount);
    }

    /**
     * The conversions run in sequence, so an exception in the first one stops the second.
     */
    public static void main(String[] args) throws Exception {
        final String inputFilePath0 = "D:/data/gaia/edr3/GaiaSource_000000-003111.csv.gz";
        final String outputFilePath0 = "D:/data/gaia/edr3/GaiaSource_000000-003111.xyz_rgb.xyz";
        convertToXyz(inputFilePath0, outputFilePath0);

        final String inputFilePath1 = "D:/data/gaia/edr3/GaiaSource_003112-005263.csv.gz";
        final String outputFilePath1 = "D:/data/gaia/edr3/GaiaSource_003112-005263.xyz_rgb.xyz";
        convertToXyz(inputFilePath1, outputFilePath1);
    }
}
