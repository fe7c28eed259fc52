/*
 * Turns three binary grid files into georeferenced single-band float raster images tagged with a
 * CRS code. It then initialises the CRS factory and checks the 4326 to 28992+5709 transform, and
 * its inverse, against a tab-separated reference point list. For each point it prints the absolute
 * per-axis error, then the averages over all counted points.
 */
package com.torvibex.orbit.core.coordinate.system.custom;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRSFactory2;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.ImageColorModel;
import com.torvibex.tool.image.ImageSampleModel;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.FloatRaster;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.EndianReader;

import java.awt.geom.AffineTransform;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Imports the Dutch grid files and tests the 4326 to 28992+5709 transformation.
 */
public final class NLRdTrans {

    /**
     * Reads a little-endian grid: a magic int, two sizes, six doubles and sizeX*sizeY floats. Each
     * float is stored as scale * (offset + value); for example, scale -1 with offset 0 turns 12.5
     * into -12.5.
     */
    private static void importGridFile(String inputPath, String outputPath, String crs, float scale, float offset) throws Exception {
        //
        // Read grid file
        //
        Message.print("NLRdTrans", "Importing grid file '" + inputPath + "' in CRS '" + crs + "'");
        BufferedInputStream is = new BufferedInputStream( FileSystem.openInputStream(inputPath), 1024);
        int magic = EndianReader.LITTLE.readStreamInt(is);
        // The stream is closed before throwing, so a rejected file does not leave its handle open.
        if( magic != 0x42425344 ) {
            is.close();
            throw new RuntimeException("NLRdTrans : Invalid grid file '" + inputPath + "'");
        }
        int sizeX = EndianReader.LITTLE.readStreamShort(is);
        int sizeY = EndianReader.LITTLE.readStreamShort(is);
        double minX = EndianReader.LITTLE.readStreamDouble(is);
        double maxX = EndianReader.LITTLE.readStreamDouble(is);
        double minY = EndianReader.LITTLE.readStreamDouble(is);
        double maxY = EndianReader.LITTLE.readStreamDouble(is);
        double minValue = EndianReader.LITTLE.readStreamDouble(is);
        double maxValue = EndianReader.LITTLE.readStreamDouble(is);
        Message.print("NLRdTrans", "sizeX is " + sizeX);
        Message.print("NLRdTrans", "sizeY is " + sizeY);
        Message.print("NLRdTrans", "minX is " + minX);
        Message.print("NLRdTrans", "maxX is " + maxX);
        Message.print("NLRdTrans", "minY is " + minY);
        Message.print("NLRdTrans", "maxY is " + maxY);
        Message.print("NLRdTrans", "minValue is " + minValue);
        Message.print("NLRdTrans", "maxValue is " + maxValue);
        // The first row read goes to the last raster row; with sizeY 3, file row 0 lands in row 2.
        // Rows therefore run top-down from maxY, matching the geoTransform below.
        float[] samples = new float[sizeX * sizeY];
        for( int y = 0; y < sizeY; y++ ) {
            for( int x = 0; x < sizeX; x++ ) {
                samples[(sizeY - 1 - y) * sizeX + x] = scale * (offset + EndianReader.LITTLE.readStreamFloat(is));
            }
        }
        is.close();
        // The first sample is boxed and printed as float, double and back to float, and the same
        // object is handed to the colour model.
        Double pixel = new Double( samples[0] );
        Message.print("NLRdTrans", "SAMPLE0(f32) is " + samples[0]);
        Message.print("NLRdTrans", "SAMPLE0(f64) is " + pixel);
        Message.print("NLRdTrans", "SAMPLE0(f32) is " + pixel.floatValue());

        //
        // Create object
        //
        double cellSizeX = (maxX - minX) / (sizeX - 1);
        // minY and maxY are the outer grid points, so the span covers sizeY-1 gaps; with minY 0,
        // maxY 10 and sizeY 11 each cell is 1.
        double cellSizeY = (maxY - minY) / (sizeY - 1);
        Message.print("NLRdTrans", "cellSizeX is " + cellSizeX);
        Message.print("NLRdTrans", "cellSizeY is " + cellSizeY);
        // The file's values lie on the grid points, the pixel centres, so the origin is the outer
        // corner half a cell before minX and half a cell above maxY. Rows then step downward by
        // cellSizeY.
        AffineTransform geoTransform = new AffineTransform(
                cellSizeX, 0, 0, -cellSizeY,
                minX - cellSizeX * 0.5, maxY + cellSizeY * 0.5);
        Message.print("NLRdTrans", "geoTransform is " + geoTransform);
        ImageSampleModel sm = new ImageSampleModel(1, 1, 108, 4, false);
        ImageColorModel cm = new ImageColorModel(new String[] {"Gray"}, null, null, pixel, false);
        RasterImage image = new RasterImage(new FloatRaster(sm, cm, sizeX, sizeY, samples), cm, geoTransform);

        //
        // Save grid file
        //
        Properties p = new Properties();
        // The image is written as a single resolution without compression.
        p.setProperty("multiresolution", "false");
        p.setProperty("compression", "none");
        ImageWriteManager.write(outputPath, image, p, null);
        // A georeference file with the same transform is written next to the image, and the CRS
        // code is recorded for the output path.
        GeoreferenceFile.write(outputPath, image.getGeoTransform());
        DataSetCRS.setResourceCRS(outputPath, crs);
    }

    public static void main(String[] args) throws Exception {
        Start.init(args);


        //
        // Import grid files
        //
        importGridFile(
                Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs2/NL_x2c.grd"),
                Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs/projection_grid_28992_x.omi"),
                "28992", -1, 0);
        // Like the first grid, the second is stored with its sign flipped and indexed in 28992.
        importGridFile(
                Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs2/NL_y2c.grd"),
                Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs/projection_grid_28992_y.omi"),
                "28992", -1, 0);
        // The height grid keeps its sign, but -0.0088 is added before scaling, so a value of 40.0
        // is stored as 39.9912. It is indexed in 4326.
        importGridFile(
                Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs2/NL_nlgeo04.grd"),
                Settings.replaceMetaMappings("<SYSTEMPATH>/system/crs/vertical_5709.omi"),
                "4326", 1, -0.0088f);



        // The grids are written first, and the factory is initialised before the CRSTransform
        // objects below are built.
        CRSFactory2.initialize();


        // ct3 maps 4326 to the compound 28992+5709 system, and ct4 maps it back, so each reference
        // point is checked both ways.
        CoordinateTransform ct3 = new CRSTransform("4326", "28992+5709");
        CoordinateTransform ct4 = new CRSTransform("28992+5709", "4326");

        BufferedReader r = new BufferedReader(new InputStreamReader(FileSystem.openInputStream("Q:/dev/doc/rdnaptrans2008/orbit/test_etrs_to_rdnap.txt")));
        String line;
        // i counts every line read, for error messages; n counts only the points actually compared
        // and is the divisor for the averages.
        int n = 0;
        int i = 0;
        double f_error1 = 0;
        double f_error2 = 0;
        double f_error3 = 0;
        double r_error1 = 0;
        double r_error2 = 0;
        double r_error3 = 0;
        while( (line = r.readLine()) != null ) {
            i++;

            String[] s = Strings.split(line, "\t");
            // Each line must hold id, name, lat, lon, height, x, y and z. A malformed line ends
            // the loop, so the averages cover only the points before it.
            if ( s.length != 8 ) {
                Message.printError("NLRdTrans", "Line " + i + " has invalid field count (" + s.length + "): '" + line + "'");
                break;
            }
            String id = s[0];
            // Ids ending in "*" are skipped and not counted in n.
            if( id.endsWith("*") ) continue;
            String name = s[1];
            double a_lat = Double.parseDouble( s[2] );
            double a_lon = Double.parseDouble( s[3] );
            double a_alt = Double.parseDouble( s[4] );
            double b_x = Double.parseDouble( s[5] );
            double b_y = Double.parseDouble( s[6] );
            double b_z = Double.parseDouble( s[7] );

            Message.print("NLRdTrans", "Point " + id + " '" + name + "':");


            //
            // Forward
            //
            Coord3dDouble b1 = ct3.transform( new Coord3dDouble(a_lon, a_lat, a_alt) );
            // The source coordinate was built longitude first, so x holds longitude and y
            // latitude. Forward errors are absolute differences in the target units.
            Message.print("NLRdTrans", " F-EX = " + Math.abs(b_x - b1.getX()) );
            Message.print("NLRdTrans", " F-EY = " + Math.abs(b_y - b1.getY()) );
            Message.print("NLRdTrans", " F-EZ = " + Math.abs(b_z - b1.getZ()) );

            f_error1 += Math.abs(b_x - b1.getX());
            f_error2 += Math.abs(b_y - b1.getY());
            f_error3 += Math.abs(b_z - b1.getZ());

            //
            // Reverse
            //
            Coord3dDouble a1 = ct4.transform( new Coord3dDouble(b_x, b_y, b_z) );
            // Reverse errors compare longitude with x and latitude with y, in degrees, and the
            // height with z in metres.
            Message.print("NLRdTrans", " R-EX = " + Math.abs(a_lon - a1.getX()) );
            Message.print("NLRdTrans", " R-EY = " + Math.abs(a_lat - a1.getY()) );
            Message.print("NLRdTrans", " R-EZ = " + Math.abs(a_alt - a1.getZ()) );

            r_error1 += Math.abs(a_lon - a1.getX());
            r_error2 += Math.abs(a_lat - a1.getY());
            r_error3 += Math.abs(a_alt - a1.getZ());

            // n is incremented only after both directions have been evaluated for the point.
            n++;
        }
        r.close();
        // Each average divides a sum of absolute errors by n; if no point was counted, 0/0 prints
        // NaN.
        Message.print("NLRdTrans", "average F-EX = " + (f_error1/n) + " (m)");
        Message.print("NLRdTrans", "average F-EY = " + (f_error2/n) + " (m)");
        Message.print("NLRdTrans", "average F-EZ = " + (f_error3/n) + " (m)");
        Message.print("NLRdTrans", "average R-EX = " + (r_error1/n) + " (deg)");
        Message.print("NLRdTrans", "average R-EY = " + (r_error2/n) + " (deg)");
        Message.print("NLRdTrans", "average R-EZ = " + (r_error3/n) + " (m)");

        //
        // Done
        //
        Message.print("NLRdTrans", "Done");
        Start.exit(0);
    }

}
