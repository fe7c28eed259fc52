/*
 * Fits a circle to a set of 3D points using their X/Y and tests how round they are. fitCircle
 * refines a PixelGrid over the points' bounds. At pixel widths below 0.1 it rejects point layouts
 * whose binary occupancy looks empty or too uniformly filled. Once the pixel width is at most
 * 0.02, it builds a Circle from the grid's radius. checkCircle then compares the longest
 * point-to-point span with the widest perpendicular spread.
 */
package com.torvibex.app.ext.feature_detection.poles;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.List;

public class Circle {

    private double radius;
    private List<Coord3dDouble> coordinates;

    public Circle(double radius, List<Coord3dDouble> coordinates) {
        this.radius = radius;
        this.coordinates = coordinates;
    }

    protected List<Coord3dDouble> getCoordinates() {
        return coordinates;
    }

    protected double getDiameter() {
        return 2. * this.radius;
    }

    /**
     * Passes when the smaller of the two spans is at least minRatioCircleAreaRectArea times the
     * larger. Despite their names, rectArea and circArea hold lengths.
     */
    protected boolean checkCircle(final double minRatioCircleAreaRectArea) {
        OLine2D diam = null;

        // Compares every ordered pair, so cost grows with the square of the point count. Pairs at
        // zero distance, including a point with itself and duplicates, are skipped.
        for (final Coord3dDouble c1 : coordinates) {
            for (final Coord3dDouble c2 : coordinates) {
                if (CoordinateUtils.distance2D(c1, c2) == 0)
                    continue;

                double d = CoordinateUtils.distance2D(c1, c2);
                if ((diam == null) || d > diam.getLength()) {
                    diam = OLine2D.fromCoordinates(c1, c2);
                }
            }
        }

        double diam2 = 0;

        // diam2 is the largest distance from any point to the diameter line. The catch also
        // absorbs the exception raised when diam is still null.
        for (final Coord3dDouble c1 : coordinates) {
            try {
                double d = diam.getDistance(OPoint2D.fromCoordinate(c1, false));
                if (diam2 < d) {
                    diam2 = d;
                }
            } catch (Exception e) {
            }
        }

        double rectArea = 0;
        double circArea = 0;

        if (diam != null) {
            rectArea = diam.getLength();
            circArea = 2 * diam2;
        }

        // reject when the two diameters differ too much
        if (rectArea <= circArea && rectArea / circArea < minRatioCircleAreaRectArea)
            return false;

        // Example: span 0.4 and width 2 × 0.15 = 0.3 give 0.3 / 0.4 = 0.75. This passes for a
        // minimum ratio of 0.7 and fails for 0.8. With fewer than two distinct points, both values
        // are 0, 0/0 is NaN, neither check fires, and the method returns true.
        if (circArea <= rectArea && circArea / rectArea < minRatioCircleAreaRectArea)
            return false;

        return true;
    }

    /**
     * Returns null for null or empty input, for a failed occupancy test, or when the grid reports
     * no centre.
     */
    protected static Circle fitCircle(List<Coord3dDouble> coordinates) {

        if (coordinates == null || coordinates.isEmpty())
            return null;

        // area bounds
        final SpatialBounds bounds = Utils.getBounds(coordinates);

        // start grid
        PixelGrid grid = PixelGrid.start(bounds);

        while (true) {

            // The loop ends only when the grid's pixel width is at most 0.02. Levels coarser than
            // 0.1 are created without any checks.
            if (grid.getLastPixelWidth() <= 0.02)
                break; //size wished

            grid.createNextLevel(coordinates);

            int matrix[][] = grid.getLastLevelBinary();

            // we separate some cases
            if (grid.getLastPixelWidth() < 0.1)
            {
                matrix = grid.getLastLevelBinary();
                int pixelsMatrix = matrix == null ? 0 : matrix.length * matrix[0].length;

                // A single-pixel grid whose only pixel is empty fails immediately. A null matrix
                // counts as zero pixels and fails below through a zero occupancy.
                boolean success = !(pixelsMatrix == 1 && matrix[0][0] == 0);

                if (success) {
                    // Occupancy is the share of pixels equal to 1. A 2×2 grid needs at least half
                    // of its pixels set.
                    double gaussianMatrix = matrix == null ? 0 : getNumberNonZeros(matrix) * 1. / (getNumberElements(matrix) * 1.);
                    if (gaussianMatrix == 0)
                        success = false;
                    else if (pixelsMatrix == 4 && gaussianMatrix < 0.5)
                        success = false;
                    else if (pixelsMatrix != 4) {
                        // Any other grid fails when it is filled too evenly. For a 3×3 grid, 7 set
                        // pixels (0.78) reject the fit, while 5 (0.56) pass.
                        if (gaussianMatrix >= 0.75)
                            success = false;
                        else { // one more condition
                            // build vector with information of pixels and distances, analyse the situation
                            int widthPixels = matrix.length;

                            double sumCenter = 0, sumMiddle = 0, sumFarthest = 0;

                            Coord2dDouble midDistance = new Coord2dDouble(0.5 * widthPixels, 0.5 * widthPixels);

                            for (int i = 0; i < widthPixels; i++)
                                for (int j = 0; j < widthPixels; j++) {
                                    double d = CoordinateUtils.distance2D(midDistance, new Coord2dDouble(1. * i, 1. * j)) / (1.0 * widthPixels);

                                    if (d <= 0.25)
                                        sumCenter += matrix[i][j];
                                    else if (d <= 0.5)
                                        sumMiddle += matrix[i][j];
                                    else
                                        sumFarthest += matrix[i][j];
                                }

                            if ((sumCenter < sumMiddle) && (sumMiddle > sumFarthest)) {
                                // this condition does not reject the fit
                            }

                        }

                    }
                }

                if (!success)
                    return null; //insuccess
            }

        }

        // The centre is only checked for existence. The returned Circle keeps the grid's radius
        // and the input point list.
        Coord2dDouble circleCenter = grid.getCenter();
        if (circleCenter == null) {
            return null;
        }
        double radius = grid.getRadiusCircle();

        // fit results
        return new Circle(radius, coordinates);
    }

    // number of elements equal to 1 in the binary matrix
    private static int getNumberNonZeros(int[][] matrix) {
        // Only cells exactly equal to 1 are counted, so any other non-zero value is ignored.
        int count = 0;
        for (int i = 0; i < matrix.length; i++)
            for (int j = 0; j < matrix[i].length; j++)
                if (matrix[i][j] == 1)
                    count++;
        return count;
    }

    /**
     * Sums row lengths one by one, so rows of different length are counted correctly.
     */
    private static int getNumberElements(int[][] matrix) {
        int count = 0;
        for (int i = 0; i < matrix.length; i++)
            count += matrix[i].length;
        return count;
    }
}
