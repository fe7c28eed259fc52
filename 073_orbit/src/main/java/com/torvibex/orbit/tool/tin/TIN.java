/*
 * Turns height rasters into a model of 3D triangles and cleans such rasters beforehand. Rasters
 * are plain double arrays indexed y * width + x and changed in place by fillGaps, removePeaks and
 * doExaggeration. addTrianglesFromRaster then reads one, turns each valid cell into a world point
 * with getPoint and adds triangles through addTriangle. Any cell still holding the invalid value
 * after cleaning gets no triangles.
 */
package com.torvibex.orbit.tool.tin;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Triangulated irregular network from height rasters. A raster is a row-major array of
 * width * height samples; cells equal to the invalid value have no height. Cell (x,y) is placed at
 * its center, (x+0.5,y+0.5) through the grid-to-world transform.
 */
public final class TIN {

    private TIN() {
    }

    /**
     * Model of 3D area objects, one triangle each, without attributes.
     */
    public static ModelDefinition createModelDefinition() {
        return new ModelDefinition(1L, "TIN", CoordinateModel.CM_3D, SpatialArea.TYPE, 0);
    }

    /**
     * Adds two triangles for every raster cell square whose corners have heights, one triangle
     * where only three corners have.
     */
    public static void addTrianglesFromRaster(Model model, double[] heights, int width, int height, double invalidValue, AffineTransform gridToWorld) {
        // Each step covers the square from cell (x,y) to (x+1,y+1), so a width by height raster
        // has (width-1) by (height-1) squares.
        for (int y = 0; y + 1 < height; y++) {
            for (int x = 0; x + 1 < width; x++) {
                Coord3dDouble c00 = getPoint(heights, width, x, y, invalidValue, gridToWorld);
                Coord3dDouble c10 = getPoint(heights, width, x + 1, y, invalidValue, gridToWorld);
                Coord3dDouble c01 = getPoint(heights, width, x, y + 1, invalidValue, gridToWorld);
                Coord3dDouble c11 = getPoint(heights, width, x + 1, y + 1, invalidValue, gridToWorld);
                // With c00 and c11 valid the square is cut along that diagonal: all four valid
                // gives (c00,c10,c11) and (c00,c11,c01), and a missing off-diagonal corner drops
                // only its triangle.
                if (c00 != null && c11 != null) {
                    if (c10 != null) addTriangle(model, c00, c10, c11);
                    if (c01 != null) addTriangle(model, c00, c11, c01);
                } else if (c10 != null && c01 != null) {
                    if (c00 != null) addTriangle(model, c00, c10, c01);
                    if (c11 != null) addTriangle(model, c10, c11, c01);
                }
            }
        }
        // The count includes any objects the model held before the call.
        Message.print("TIN", "Raster of " + width + "x" + height + " gives " + model.getObjectCount() + " triangles");
    }

    /**
     * Example: with width 4, cell (2,3) reads heights[14] and is placed at grid point (2.5, 3.5)
     * before the transform.
     */
    private static Coord3dDouble getPoint(double[] heights, int width, int x, int y, double invalidValue, AffineTransform gridToWorld) {
        double z = heights[y * width + x];
        // The NaN test is needed because a NaN height never compares equal, not even to a NaN
        // invalid value.
        if (z == invalidValue || Double.isNaN(z)) return null;
        Point2D p = gridToWorld.transform(new Point2D.Double(x + 0.5, y + 0.5), null);
        return new Coord3dDouble(p.getX(), p.getY(), z);
    }

    private static void addTriangle(Model model, Coord3dDouble c0, Coord3dDouble c1, Coord3dDouble c2) {
        SpatialArea area = new SpatialArea(SPath.fromPart(SPart.fromTriangle3D(c0, c1, c2)));
        // The id is one more than the current object count, so on an empty model the triangles are
        // numbered from 1 in the order added.
        model.addObject(new SpatialInformationObject(model.getObjectCount() + 1, area, null), false);
    }

    /**
     * Fills invalid cells with the inverse-distance weighted mean of the valid cells at most
     * maxDistance cells away. Only cells valid on entry are used, so the filling does not spread.
     */
    public static void fillGaps(int maxDistance, double[] data, int width, int height, double invalidValue) {
        fillGaps(maxDistance, data, width, height, invalidValue, null);
    }

    public static void fillGaps(int maxDistance, double[] data, int width, int height, double invalidValue, ProgressMonitor monitor) {
        // Neighbours are read from this copy, so values written during this call never feed other
        // gaps.
        double[] source = data.clone();
        int filled = 0;
        for (int y = 0; y < height; y++) {
            // Checked once per row; stopping leaves the rows already done filled and skips the
            // summary message.
            if (monitor != null && (monitor.shouldCancel() || monitor.shouldStop())) return;
            for (int x = 0; x < width; x++) {
                if (source[y * width + x] != invalidValue) continue;
                double sum = 0.0;
                double weights = 0.0;
                // The square window is clipped at the raster edges, then cut to a circle by the
                // distance test below.
                for (int j = Math.max(0, y - maxDistance); j <= Math.min(height - 1, y + maxDistance); j++) {
                    for (int i = Math.max(0, x - maxDistance); i <= Math.min(width - 1, x + maxDistance); i++) {
                        double v = source[j * width + i];
                        if (v == invalidValue) continue;
                        double d2 = (i - x) * (i - x) + (j - y) * (j - y);
                        if (d2 > maxDistance * maxDistance) continue;
                        // Weight is 1/d2, and d2 is never zero since the centre cell is invalid.
                        // Example: neighbours 10 at d2 1 and 20 at d2 4 give (10 + 5) / (1 + 0.25)
                        // = 12.
                        sum += v / d2;
                        weights += 1.0 / d2;
                    }
                }
                // A gap with no valid cell in range stays invalid.
                if (weights > 0.0) {
                    data[y * width + x] = sum / weights;
                    filled++;
                }
            }
        }
        Message.print("TIN", "Filled " + filled + " gap cells (max distance " + maxDistance + ")");
    }

    /**
     * Makes invalid every cell that stands above all its valid neighbours by more than the cell
     * size (a slope steeper than 45 degrees). Repeats while peaks are found, at most maxPasses
     * times, or until none is left when maxPasses is 0.
     */
    public static void removePeaks(int maxPasses, double[] data, int width, int height, double invalidValue, AffineTransform gridToWorld) {
        // The determinant is the area of one cell, so its root is the side of a square cell:
        // scales 2 and -2 give |-4| = 4 and a cell size of 2.
        double cellSize = Math.sqrt(Math.abs(gridToWorld.getDeterminant()));
        int removed = 0;
        for (int pass = 0; maxPasses == 0 || pass < maxPasses; pass++) {
            // Each pass judges cells on a snapshot, so removals show only in the next pass, where
            // newly exposed peaks are found.
            double[] source = data.clone();
            int count = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    double z = source[y * width + x];
                    if (z == invalidValue) continue;
                    // Highest of the up to eight neighbours that hold a value; the cell itself is
                    // excluded.
                    double max = Double.NEGATIVE_INFINITY;
                    for (int j = Math.max(0, y - 1); j <= Math.min(height - 1, y + 1); j++) {
                        for (int i = Math.max(0, x - 1); i <= Math.min(width - 1, x + 1); i++) {
                            double v = source[j * width + i];
                            if ((i != x || j != y) && v != invalidValue && v > max) max = v;
                        }
                    }
                    // A cell with no valid neighbour is kept. Example: z 15, highest neighbour 12
                    // and cell size 2 give 3 > 2, so the cell is removed.
                    if (max != Double.NEGATIVE_INFINITY && z - max > cellSize) {
                        data[y * width + x] = invalidValue;
                        count++;
                    }
                }
            }
            removed += count;
            // A pass that removes nothing ends the loop; this is what ends an unlimited run with
            // maxPasses 0, since every other pass removes at least one cell.
            if (count == 0) break;
        }
        Message.print("TIN", "Removed " + removed + " peak cells");
    }

    /**
     * Scales the valid heights by the factor about the lowest valid height, which stays fixed.
     */
    public static void doExaggeration(double[] data, int width, int height, double invalidValue, double factor) {
        double min = Double.POSITIVE_INFINITY;
        for (int i = 0; i < width * height; i++) {
            if (data[i] != invalidValue && data[i] < min) min = data[i];
        }
        // No valid height means nothing to scale.
        if (min == Double.POSITIVE_INFINITY) return;
        for (int i = 0; i < width * height; i++) {
            // Example: lowest 100, factor 2, height 110 becomes (110 - 100) * 2 + 100 = 120.
            if (data[i] != invalidValue) data[i] = (data[i] - min) * factor + min;
        }
    }
}
