package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  Class for various static utilities for the clearance checker
 *
 */
public class Utils {

    /**
     * Compute the average Z coordinates from a list of 3D coordiantes
     * @param coordinates A list of 3D coordinates
     * @return The average Z coordinate, return 0.0 if the input list is empty or null
     */
    protected static double getAverageZ(List<Coord3dDouble> coordinates) {
        // A null or empty list returns 0.0 before the division, so the mean never divides by a
        // zero count.
        if (coordinates == null || coordinates.size() == 0) {
            return 0.0;
        }
        double totalZ = 0.0;
        for (Coord3dDouble coord : coordinates) {
            totalZ += coord.getZ();
        }
        // Plain arithmetic mean; for example, Z values 2, 4 and 9 give 15 / 3 = 5.0.
        return (totalZ / (1.0 * coordinates.size()));
    }
    
    /**
     * Check if the area is bigger than the given resolution 
     * @param area Input area
     * @param resolution The threshold length
     * @return True if the area is bigger than the threshold on X or Y axis
     */
    protected static boolean areaIsBigger(SpatialArea area,double resolution) {
        SpatialBounds bounds = area.getBoundingBox();
        // The comparison is strict and either axis is enough: a box of exactly resolution by
        // resolution is not bigger.
        if (bounds.getSizeX() > resolution || bounds.getSizeY() > resolution) {
            return true;
        }
        return false;
    }
    
    /**
     * Add a underscore and an index before the extension of a file path
     * @param filePath File path with its extension
     * @param index Index to add
     * @returns The same file path with the underscore AND the index before the extension
     */
    protected static String addIndexToFilePath(String filePath, int index) {
        // The split is at the last dot, so "out.las" with index 3 gives "out_3.las". The path must
        // contain a dot; otherwise lastIndexOf returns -1 and substring throws.
        String shorterPath = filePath.substring(0, filePath.lastIndexOf("."));
        String extension = filePath.substring(filePath.lastIndexOf("."));
        String newPath = shorterPath + "_" + index + extension;
        return newPath;
    }
    /**
     * Compute the smallest distance of two clearance clusters
     * Compute the distance between the point of the first cluster closest
     * to the center coordinate of the second cluster and the closest point
     * in the second cluster to that first point
     * @param clearance1 First clearance cluster
     * @param clearance2 Second clearance cluster
     * @return The distance
     */
    protected static double distanceBetweenClearances(ClearanceCluster clearance1, ClearanceCluster clearance2) {
        Coord3dDouble minPoint1 = null;
        double minDist = 0.0;
        // Pass one finds the point of clearance1 nearest to clearance2's center; pass two measures
        // from that point to the nearest point of clearance2.
        Coord3dDouble point2 = clearance2.getCenterCoordinate();
        for (Coord3dDouble coord : clearance1.getCoordinates()) {
           double dist = CoordinateUtils.distance3D(coord, point2);
           if (minPoint1 == null || dist < minDist) {
               minDist = dist;
               minPoint1 = coord;
           }
        }
        // When clearance1 has no coordinates, this falls back to the center-to-center distance.
        if (minPoint1 == null) {
            return CoordinateUtils.distance3D(clearance1.getCenterCoordinate(), clearance2.getCenterCoordinate());
        }
        // Boxed so that null means no point seen yet. Unboxing on return requires clearance2 to
        // hold at least one coordinate.
        Double minDist2 = null;
        for (Coord3dDouble point : clearance2.getCoordinates()) {
            double dist = CoordinateUtils.distance3D(point,minPoint1);
            if (minDist2 == null || dist < minDist2) {
                minDist2 = dist;
            }
        }
        return minDist2;
    }
    
    /**
     * Cut a horizontal slide from a list of coordinates
     * @param coords The initial list of coordinates
     * @param zMin Minimum Z
     * @param zMax Maximum Z
     * @return Only the coordinates with a Z between the Min and max
     */
    protected static List<Coord3dDouble> getHorizontalSlice(List<Coord3dDouble> coords, double zMin, double zMax) {
        List<Coord3dDouble> slice = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble coord : coords) {
            // Both bounds are inclusive: a Z equal to zMin or zMax is kept.
            if (coord.getZ() < zMin || coord.getZ() > zMax) {
                continue;
            }
            slice.add(coord);
        }
        return slice;
    }
    
    /**
     * Compute of the median of a list of coordinates for the Z axis
     * @param coords The initial list of coordinates
     * @return The median
     */
    protected static double getMedianZ(List<Coord3dDouble> coords) {
        double[] dataTable = new double[coords.size()];
        for (int i = 0; i < coords.size(); i++) {
            dataTable[i] = coords.get(i).getZ();
        }
        double[] unsorted = dataTable;
        
        double[] sorted = new double[unsorted.length];
        // sorted receives the values in the index order returned by orderDescending, and getMedian
        // reads them in that order.
        int[] ordered = Statistics.orderDescending(unsorted);
        for (int i = 0; i < unsorted.length; i++) {
            sorted[i] = unsorted[ordered[i]];
        }
        return  Statistics.getMedian(sorted);
    }

    /**
     * Merge clearance clusters at a given resolution
     * @param clearance A list of clearance cluster
     * @param resolution The minimum resolution
     * @return The new list of clearance clusters
     */
    protected static List<ClearanceCluster> mergeClearances(List<ClearanceCluster> clearance, double resolution) {
        List<ClearanceCluster> newClearance = new ArrayList<ClearanceCluster>();
        // A null input gives an empty list rather than null.
        if (clearance == null)
            return newClearance;
        
        boolean[] mergued = new boolean[clearance.size()];
        Arrays.fill(mergued, false);
        
        for (int i = 0; i < clearance.size(); i++) {
            if (!mergued[i]) {
                SpatialBounds bounds = clearance.get(i).getBounds();
                // The margin lets clusters up to resolution apart pass the box test below.
                bounds.extendMargin(resolution, true);
                boolean groupFound = false;
                for (int j=0; j<newClearance.size(); j++) {
                    SpatialBounds searchBounds = newClearance.get(j).getBounds();
                    searchBounds.extendMargin(resolution, true);
                    // The cheap box overlap test runs before the costlier point-distance check.
                    if (searchBounds.hasOverlap3D(bounds)) {
                        double dist = distanceBetweenClearances(clearance.get(i) , newClearance.get(j));
                        // Inclusive: clusters exactly resolution apart are merged.
                        if (dist <= resolution) {
                            // Only the first matching group takes the cluster, so the result
                            // depends on input order. A cluster never joins two groups.
                            newClearance.get(j).mergeWith(clearance.get(i));
                            groupFound = true;
                            break;
                        }
                     }
                 }
                 if (!groupFound) {
                     // The input cluster object itself becomes a group, so later mergeWith calls
                     // act on objects the caller's list also holds.
                     newClearance.add(clearance.get(i));
                }
            }
        }
        return newClearance;
    }
    
    /**
     * Remove the pixels with less that the given minimum number of point per pixels
     * @param mat An array of pixels
     * @param minNumPts The threshold value
     */
    protected static void checkMinNumPts(Pixel[] mat, int minNumPts) {
        for (int i = 0; i < mat.length; i++) {
            if (mat[i] != null) {
                // Pixels are cleared in place. A pixel with exactly minNumPts points is kept, and
                // null entries are skipped.
                if (mat[i].getCoordinates().size() < minNumPts) {
                    mat[i] = null;
                }
            }
        }
    }
}
