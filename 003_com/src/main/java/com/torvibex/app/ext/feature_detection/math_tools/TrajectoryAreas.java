/*
 * Builds polygon areas around trajectory lines, either by reading them from an existing file or by
 * generating them. getTrajectoryAreas uses the file when its path exists and both the areas and
 * the file's CRS can be read, and reprojects each area from the file's CRS to the requested one;
 * otherwise it falls back to computeLocalAreas. computeLocalAreas projects the lines into a local
 * plane anchored at the first coordinate of the first line. It then lets the trim library build
 * the areas there and projects the non-null results back to the input CRS.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An interface for the trajectory areas generation
 *
 */
public class TrajectoryAreas {

    public static String MODULE = "TrajectoryAreas";
    
    /**
     * Returns the list of trajectory areas based on a set of lines, using specific CRSs and area constraints
     */
    private static SpatialArea[] computeLocalAreas(SpatialLine[] lineIn, String crs_input, double offsetA, double offsetB, double perpendicularOffset, double offsetIn) {
        // lineIn must hold at least one line with at least one coordinate, or this indexing
        // throws. Every line is projected into this one local plane, chosen from the input CRS and
        // that first coordinate.
        String crs_local = LocalGeoGraphicPlane.getLocalCRS(crs_input, lineIn[0].listCoordinates()[0]);
        // We project the input geometry
        SpatialLine[] lines_local = new SpatialLine[lineIn.length];
        // Each line is reprojected on its own, and lines_local keeps the input order and length.
        for(int i=0;i<lineIn.length;i++) {
            SpatialLine line = lineIn[i];
            SpatialLine geom_local = (SpatialLine)line.transformCRS(crs_input, crs_local);
            lines_local[i] = geom_local;
        }

        // The offsets are passed through unchanged, so they are read in the units of the local
        // plane, not of the input CRS.
        com.torvibex.orbit.core.object.spatial.SpatialArea areas[] = com.torvibex.detection.util.trim.TrajectoryAreas.getTrajectoryAreas(lines_local,offsetA,offsetB,perpendicularOffset,offsetIn);
        List<SpatialArea> areas_in_input_crs = new ArrayList<>();
        // Null areas from the generator are dropped, so the returned array can be shorter than the
        // generated one and its indices need not match the input lines.
        for (int i=0;i<areas.length;i++) { // Perform the eventual CRS translation
            if (areas[i]!=null) {
                areas_in_input_crs.add((SpatialArea) areas[i].transformCRS(crs_local, crs_input));
            }
        }
        SpatialArea areasInput[] = new SpatialArea[areas_in_input_crs.size()];
        areasInput = areas_in_input_crs.toArray(areasInput);
        return areasInput;
    }

    public static SpatialArea[] getTrajectoryAreas(String shapeFilePath, SpatialLine[] lineIn, String CRS, double offsetA, double offsetB, double perpendicularOffset, double offsetIn) {
        SpatialArea areas_in_input_crs[];
        CRSSpatialObject[] areas = null;
        String shapefileCRS = null;

        // A null or missing path goes straight to generation without touching the file reader.
        if (shapeFilePath!=null && new File(shapeFilePath).exists()) {
            Message.print(MODULE,"Getting trajectory areas from file: "+shapeFilePath);

            areas = com.torvibex.detection.util.trim.TrajectoryAreas.getTrajectoryAreas(new File(shapeFilePath));
            // A failure reading the file's CRS is printed and leaves shapefileCRS null, which
            // sends control to the generation branch below.
            try {
                shapefileCRS = DataSetCRS.getResourceCRS(shapeFilePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (areas!=null && shapefileCRS!=null) {
                areas_in_input_crs = new SpatialArea[areas.length];

                // Unlike the generated branch, null entries stay here as null slots, so callers
                // may receive nulls and the logged count includes them.
                for (int i=0;i<areas.length;i++) { // Perform the eventual CRS translation
                    if (areas[i]!=null) {
                        areas_in_input_crs[i] = (SpatialArea) areas[i].getObject().transformCRS(shapefileCRS, CRS);
                    }
                }
                Message.print(MODULE,"Number of trajectory areas received: "+areas_in_input_crs.length);
            } else {
                areas_in_input_crs = computeLocalAreas(lineIn,CRS,offsetA,offsetB,perpendicularOffset,offsetIn);
                Message.print(MODULE,"Number of trajectory areas created: "+areas_in_input_crs.length);
            }
        } else {
            // We generate the areas
            areas_in_input_crs = computeLocalAreas(lineIn,CRS,offsetA,offsetB,perpendicularOffset,offsetIn);
            Message.print(MODULE,"Number of trajectory areas created: "+areas_in_input_crs.length);
        }

        return areas_in_input_crs;
    }

    /**
     * Initialises the tool framework from the command-line arguments, reads a CRS and lines from a
     * fixed file, and exits with 0, or with 1 after printing any exception.
     */
    public static void main(String args[]) {
        try {
            Arguments arguments = new Arguments(args);
            Start.init(arguments);

            long t0 = System.currentTimeMillis();

            String shapefile = "D:\\DEV\\61 trajectory areas\\1.0\\newtests\\path2.ovf";

            String crs = DataSetCRS.getResourceCRS(shapefile);
            List<SpatialLine> lines = FileUtils.getLines("", shapefile);

            Start.exit(0);
        }
        catch(Exception e) {
            e.printStackTrace();
            Start.exit(1);
        }
    }

}
