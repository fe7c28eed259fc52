package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A segment of the ground breakline, along with the grid cells located on
 * each side of it.
 */
public class SeparationLineSegment {

	
    /**
     * Coordinates of the line segment.
     */
    private OLine3D line;

    /**
     * Cells on the right side of the segment.
     */
    private List<Grid2D.Cell> rightCells;

    /**
     * Cells on the left side of the segment.
     */
    private List<Grid2D.Cell> leftCells;


    /** Cached average color on the right side. */
    private Color rightColor;

    /** Cached average color on the left side. */
    private Color leftColor;


    /**
     * Initializes a new segment.
     *
     * @param line       The position of the segment.
     * @param rightCells The cells on the right side of the line.
     * @param leftCells  The cells on the left side of the line.
     */
    public SeparationLineSegment(
            final OLine3D line,
            final List<Grid2D.Cell> rightCells,
            final List<Grid2D.Cell> leftCells) {
        // The cell lists are stored as given. The average colors are cached on first use, so later
        // changes to the lists are not reflected.
        this.line = line;
        this.rightCells = rightCells;
        this.leftCells = leftCells;
    }


    /**
     * The coordinates of the segment.
     *
     * @return The coordinates of the segment (line).
     */
    protected OLine3D getLine() {
        return line;
    }


    /**
     * Updates the position of the segment.
     *
     * @param line New position of the segment.
     */
    protected void updateLine(OLine3D line) {
        // Does not clear the cached colors, which depend only on the cells.
        this.line =  line;
    }


    /**
     * Color of the first segment; always 0.
     *
     * @return 0.
     */
    protected int getColorFirstSegment() {
        return 0;
    }


    /**
     * Get the average color on the right side of the segment.
     *
     * @return The color.
     */
    protected Color getColorRight() {

        // Computed once, then cached.
        if (rightColor != null)
            return rightColor;

        // Sum.
        double r = 0.0d;
        double g = 0.0d;
        double b = 0.0d;
        // Only cells with a color are counted. With none, 0.0/0 gives NaN, which casts to int 0,
        // so the average is black. Each channel is truncated, not rounded: reds 10 and 11 give 10.
        int nbPoints = 0;
        for (Grid2D.Cell cell : rightCells) {
            if (cell.hasColor()) {
                nbPoints++;
                Color color = cell.getColor();
                r += color.getRed();
                g += color.getGreen();
                b += color.getBlue();
            }
        }

        // Average.
        rightColor = new Color(
                (int)(r/(1.0d*nbPoints)),
                (int)(g/(1.0d*nbPoints)),
                (int)(b/(1.0d*nbPoints)));

        return rightColor;
    }


    /**
     * Get the average color on the left side of the segment.
     *
     * @return The color.
     */
    protected Color getColorLeft() {

        if (leftColor != null)
            return leftColor;

        // Sum.
        double r = 0.0d;
        double g = 0.0d;
        double b = 0.0d;
        // Same rules as getColorRight: only colored cells count, no colored cell gives black, and
        // channels are truncated.
        int nbPoints = 0;
        for (Grid2D.Cell cell : leftCells) {
            if (cell.hasColor()) {
                nbPoints++;
                Color color = cell.getColor();
                r += color.getRed();
                g += color.getGreen();
                b += color.getBlue();
            }
        }

        // Average.
        leftColor = new Color(
                (int) (r / (1.0d * nbPoints)),
                (int) (g / (1.0d * nbPoints)),
                (int) (b / (1.0d * nbPoints)));

        return leftColor;
    }


    /**
     * Fits a line on the points of both sides that lie close to the other
     * side. Returns null if the fit fails.
     *
     * @param best_line The reference line giving the direction.
     * @param points0   The points of the first side.
     * @param points1   The points of the second side.
     * @param cell_size The cell size.
     * @return The fitted line, or null.
     */
    private static OLine3D fitLine(
            final OLine3D best_line,
            final List<Coord3dDouble> points0,
            final List<Coord3dDouble> points1,
            final double cell_size) {

        // A null list on either side means no fit.
        if (points0 == null || points1 == null)
            return null;

        // CREATES AN EXTENDED BOUNDARY FOR EACH SIDE:
        SpatialBounds bounds0 =
                SpatialBounds.fromCoordinateList(
                points0.toArray(new Coordinate[points0.size()]));
        SpatialBounds bounds1 =
                SpatialBounds.fromCoordinateList(
                points1.toArray(new Coordinate[points1.size()]));
        // Each bound grows by three half-cells, i.e. 1.5 cells. For example, cell_size 0.2 gives a
        // margin of 0.3.
        bounds0.extendMargin(3.0d*(cell_size*0.5d), false);
        bounds1.extendMargin(3.0d*(cell_size*0.5d), false);

        // KEEPS THE POINTS OF EACH SIDE LOCATED WITHIN THE EXTENDED BOUNDS OF
        // THE OTHER SIDE:
        List<Coord3dDouble> list0 = new ArrayList();
        List<Coord3dDouble> list1 = new ArrayList();
        // Keeps only each side's points inside the other side's extended bounds, which is the zone
        // where the two sides meet.
        for (Coord3dDouble point : points1) {
            if (bounds0.contains2D(point))
                list1.add(point);
        }
        for (Coord3dDouble point : points0) {
            if (bounds1.contains2D(point))
                list0.add(point);
        }

        // CORRECTS THE LISTS:
        // (each point kept must have a point of the other side nearby)
        List<Coord3dDouble> outliers1 = new ArrayList();
        // A point of side 1 is kept only if a side 0 point falls inside a box built with 1.5 ×
        // cell_size around it.
        for (Coord3dDouble point : list1) {
            SpatialBounds pointBox = SpatialBounds.fromCoordinate(point,
                    cell_size*1.5d, cell_size*1.5d, 0.0d);
            boolean isPresent = false;
            for (Coord3dDouble point2 : list0) {
                if (pointBox.contains2D(point2)) {
                    isPresent = true;
                    break;
                }
            }
            if (! isPresent) {
                outliers1.add(point);
            }
        }
        list1.removeAll(outliers1);

        // CORRECTS THE LISTS:
        // (each point kept must have a point of the other side nearby)
        List<Coord3dDouble> outliers0 = new ArrayList();
        // Order matters here: side 0 is checked against the already pruned side 1, so its pruning
        // can be stricter than side 1's.
        for (Coord3dDouble point : list0) {
            SpatialBounds pointBox = SpatialBounds.fromCoordinate(point,
                    cell_size*1.5d, cell_size*1.5d, 0.0d);
            boolean isPresent = false;
            for (Coord3dDouble point2 : list1) {
                if (pointBox.contains2D(point2)) {
                    isPresent = true;
                    break;
                }
            }
            if (! isPresent) {
                outliers0.add(point);
            }
        }
        list0.removeAll(outliers0);

        // FITS A NEW LINE USING THE PREDEFINED LISTS:
        ArrayList<OPoint3D> points = new ArrayList<>();
        for (Coord3dDouble point : list1)
            points.add(OPoint3D.fromCoordinate(point, true));
        for (Coord3dDouble point : list0)
            points.add(OPoint3D.fromCoordinate(point, true));
        // LineFinder needs at least two points.
        if (points.size() < 2) return null;
        OLine3D line = LineFinder.getLine(points);

        // PROJECTS THE POINTS AND DEFINES THE BOUNDS OF OUR LINE:
        List<Coordinate> projectedPoints = new ArrayList();
        for (OPoint3D point : points) {
            projectedPoints.add(
                    line.getProjectionPoint(point).getCoordinate());
        }
        // Holds the minimum and maximum projection parameters, so the line spans exactly the
        // extent of the kept points.
        Double[] bounds = new Double[]{null, null};
        for (OPoint3D point : points) {
            double value = line.getProjection(point);
            if (bounds[0] == null
                    || value < bounds[0])
                bounds[0] = value;
            if (bounds[1] == null
                    || value > bounds[1])
                bounds[1] = value;
        }

        // CORRECTING THE NEW LINE:
        OLine3D new_line = null;
        try {
            // If the trimmed line cannot be built, no line is returned.
            new_line = new OLine3D(
                    line.getPoint(bounds[0]), line.getPoint(bounds[1]), true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Oriented the same way as the reference line.
        new_line = Utils.checkDirection(new_line, best_line);
        return new_line;
    }


    /**
     * Find a ground breakline between the two given lists of points.
     * Returns a new line.
     *
     * GIVEN THE LISTS OF POINTS DELIMITING BOTH SIDES OF THE LINE, WE RETURN
     * THE FINAL LINE OF THE BREAKLINE USING THIS LIST.
     *
     * @param reference_line     The reference line giving the direction.
     * @param right_particles    The points on the right side.
     * @param left_particles     The points on the left side.
     * @param breakline_detector The detector holding the parameters.
     * @param cell_size          The cell size.
     * @param fail_silently      Flag passed to the debug printing.
     * @return The breakline, or null if none was found.
     */
    protected static OLine3D findBreaklineNEW(
            final OLine3D reference_line,
            final List<Coord3dDouble> right_particles,
            final List<Coord3dDouble> left_particles,
            SeparationLineDetector breakline_detector,
            final double cell_size,
            boolean fail_silently) {

        Utils.print(fail_silently, "[findbreakline] start");

        // Invalid config.
        if (right_particles == null || right_particles.isEmpty() ||
            left_particles == null || left_particles.isEmpty())
            return null;

        Utils.print(fail_silently, "[findbreakline] list left = " + left_particles.size());
        Utils.print(fail_silently, "[findbreakline] list right = " + right_particles.size());

        // GATHERS BOTH PARTICLES LISTS IN ONE, AND COMPUTES THE AVERAGE
        // (BARYCENTER) OF THE LIST OF POINTS FOR EACH SIDE OF THE LINE AND ALSO
        // FOR BOTH SIDES:
        List<Coord3dDouble> all_particles = new ArrayList();
        all_particles.addAll(right_particles);
        all_particles.addAll(left_particles);
        Coord3dDouble avg_right = Statistics.getAverage(
                right_particles.toArray(new Coord3dDouble[right_particles.size()]));
        Coord3dDouble avg_left = Statistics.getAverage(
                left_particles.toArray(new Coord3dDouble[left_particles.size()]));
        Coord3dDouble avg_all = Statistics.getAverage(
                all_particles.toArray(new Coord3dDouble[all_particles.size()]));

        // BUILDS THE LINE JOINING BOTH SIDE AVERAGES, AS WELL AS ITS
        // PERPENDICULAR LINE THAT PASSES THROUGH THE AVERAGE COORDINATE OF ALL
        // PARTICLES:
        OLine2D separation_line = OLine2D.fromCoordinates(
                avg_left, avg_right);
        OLine2D perpendicular_line =
                separation_line.getPerpendicular(
                OPoint2D.fromCoordinate(avg_all, false));
        // REPROJECT TO A DEFAULT Z VALUE OF 158:
        List<Coordinate> psr = new ArrayList();
        psr.add(perpendicular_line.getPoint0().to3D(158.0d).getCoordinate());
        psr.add(perpendicular_line.getPoint1().to3D(158.0d).getCoordinate());

        // Separating line between the two sides. If none is found, there is no breakline.
        OLine2D best_line = SimpleSVM.getHyperplane(
                right_particles, left_particles, cell_size);
        if (best_line == null) {
            Utils.print(fail_silently,
                    "[findbreakline] best hyper == null, return null");
            return null;
        }

// Diagnostic only: counts how the right particles split across the line. The counts affect nothing
// else.
int totalv0 = 0;
int totalv1 = 0;
for (Coord3dDouble point : right_particles) {
    if (Utils.isToRight(best_line, point)) totalv0++;
    else totalv1++;
}
Utils.print(fail_silently, "[findbreakline] check list right: to right "+totalv0+"  to left "+totalv1);


    // COMPUTES THE OVERLAP OF BOTH SIDES WITH RESPECT TO THE LINE:
    double overlapping_distance =
            computeOverlap(best_line, right_particles, left_particles, breakline_detector.params._cellSize);
            
    // The overlap uses the detector's configured cell size, not the cell_size argument.
    Utils.print(fail_silently, "[findbreakline] percent overlap = "+overlapping_distance);
   
    // IF THE OVERLAP IS TOO HIGH, TRIES A FITTED LINE INSTEAD:
    if (overlapping_distance > breakline_detector.params._maxOverlap) {
        // Falls back to a line fitted on the points near the other side. That line must also pass
        // the same overlap limit.
        Utils.print(fail_silently, "[findbreakline] percent overlap > max percent overlap , max = "+breakline_detector.params._maxOverlap);

        OLine3D other_line = fitLine(
                reference_line, right_particles, left_particles, cell_size);
        if (other_line == null) {
            Utils.print(fail_silently, "[findbreakline] return null, new hyper = null");
            return null;
        }
Utils.print(fail_silently, "[findbreakline] new hyper != null");
        // The fitted line's heights are dropped. Heights are restored later from the particles.
        best_line = new OLine2D(other_line.getPoint0().to2D(), other_line.getPoint1().to2D(), true);
        overlapping_distance = computeOverlap(best_line, right_particles,
                left_particles, breakline_detector.params._cellSize);
Utils.print(fail_silently, "[findbreakline] percent new hyper = "+overlapping_distance);
        if (overlapping_distance > breakline_detector.params._maxOverlap) {
Utils.print(fail_silently, "[findbreakline] return null, percent new hyper > max percent overlap ");
            return null;
        }
    }


    // CALCULATION OF THE ALIGNEMENT QUALITY:
    Double[] bounds = null;
    // bounds is never null after this loop, because right_particles was checked to be non-empty.
    for (Coord3dDouble point : right_particles) {
        double proj = best_line.getProjection(OPoint2D.fromCoordinate(point, false));
        if (bounds == null) {
            bounds = new Double[]{proj,proj};
        } else {
            if (proj < bounds[0])
                bounds[0] = proj;
            if (proj > bounds[1])
                bounds[1] = proj;
        }
    }

    double finalValue0 = 0.0d;
    double finalValue1 = 0.0d;
    // Splits the right particles' extent along the line into 10 slices. For example, projections
    // from 0 to 5 give a step of 0.5. If all projections are equal, step is 0, the loop never
    // runs, and both averages stay 0.
    double step = (bounds[1] - bounds[0])/10.0d;
    for (double current = bounds[0]; current < bounds[1]; current += step) {
        List<Coord3dDouble> list = new ArrayList();
        for (Coord3dDouble point : right_particles) {
            double proj = best_line.getProjection(OPoint2D.fromCoordinate(point, false));
            if (proj < current || proj >= (current + step))
                continue;
            list.add(point);
        }
        Double min = null;
        for (Coord3dDouble point : list) {
            double distance = best_line.getDistance(OPoint2D.fromCoordinate(point, false));
            if (min == null || distance < min)
                min = distance;
        }
        // Each slice adds its nearest-point distance to the line. An empty slice adds nothing.
        if (min != null)
            finalValue0 += min;
        
        list = new ArrayList();
        for (Coord3dDouble point : left_particles) {
            double proj = best_line.getProjection(OPoint2D.fromCoordinate(point, false));
            if (proj < current || proj >= (current + step))
                continue;
            list.add(point);
        }
        min = null;
        for (Coord3dDouble point : list) {
            double distance = best_line.getDistance(OPoint2D.fromCoordinate(point, false));
            if (min == null || distance < min)
                min = distance;
        }
        if (min != null)
            finalValue1 += min;
    }
    // Always divides by 10, empty slices included. For example, minima of 0.1 in only 4 slices
    // give 0.04.
    finalValue0 /= 10.0d;
    finalValue1 /= 10.0d;
    Utils.print(fail_silently, "[findbreakline] average distance left = "+finalValue1);
    Utils.print(fail_silently, "[findbreakline] average distance right = "+finalValue0);
    // The limit is 3 × the configured cell size, e.g. 1.5 for a cell size of 0.5.
    if (finalValue0 > (3.0d*breakline_detector.params._cellSize) ||
            finalValue1 > (3.0d*breakline_detector.params._cellSize)) {
Utils.print(fail_silently, "[findbreakline] average distance left = "+finalValue1);
Utils.print(fail_silently, "[findbreakline] average distance right = "+finalValue0);
Utils.print(fail_silently, "[findbreakline] max average distance = "+(3.0d*breakline_detector.params._cellSize));
        Utils.print(fail_silently, "[findbreakline] return null, points are too far from the line ");
        return null;
    }

    // FINDS THE RIGHT PARTICLES NEAREST TO EACH END OF THE LINE:
    Coord3dDouble point0 = null;
    Coord3dDouble point1 = null;
    // The right particles nearest to each end supply the heights of the final line. They are never
    // null, since right_particles is non-empty.
    double distance0 = 0.0d;
    double distance1 = 0.0d;
    for (Coord3dDouble point : right_particles) {
        double distance = CoordinateUtils.distance2D(best_line.getPoint0().getCoordinate(), point);
        if (point0 == null || distance < distance0) {
            distance0 = distance;
            point0 = point;
        }
        double distanceEnd = CoordinateUtils.distance2D(best_line.getPoint1().getCoordinate(), point);
        if (point1 == null || distanceEnd < distance1) {
            distance1 = distanceEnd;
            point1 = point;
        }
    }

    // UPDATES THE 3D COORDINATE OF THE LINE WITH THE HEIGHT OF THE
    // CALCULATED point0 AND point1 :
    OLine3D final_line = new OLine3D(
            best_line.getPoint0().to3D(point0.getZ()),
            best_line.getPoint1().to3D(point1.getZ()),
            true);

    // ORIENTS THE NEW LINES BASED ON THE GIVEN REFERENCE LINE:
    final_line = Utils.checkDirection(final_line, reference_line);

    // UPDATES THE END POINTS TO JUST FIT ON THE POINTS AND NOT GO FARTHER:
    bounds = null;
    // Trims the line to the extent of the right particles' projections, so it does not reach
    // beyond them.
    for (Coord3dDouble point : right_particles) {
        OPoint3D point3D = OPoint3D.fromCoordinate(point, false);
        double projection = final_line.getProjection(point3D);
        if (bounds == null) {
            bounds = new Double[]{projection, projection};
        } else {
            if (projection < bounds[0]) bounds[0] = projection;
            if (projection > bounds[1]) bounds[1] = projection;
        }
    }
    // BUILDS THE FINAL LINE:
    OLine3D builtLine = new OLine3D(
            final_line.getPoint(bounds[0]),
            final_line.getPoint(bounds[1]), false);

    return builtLine;
}


/**
 * Determine the percentage of overlapping of both sides of the given line.
 *
 * @param line
 *         The separation line.
 * @param right_particles
 *         The points on the right side.
 * @param left_particles
 *         The points on the left side.
 * @param cell_size
 *         Points closer to the line than this distance are ignored.
 * @return The highest overlap ratio of both sides.
 */
private static double computeOverlap(
        final OLine2D line,
        final List<Coord3dDouble> right_particles,
        final List<Coord3dDouble> left_particles,
        final double cell_size) {

    // What is the number of right and left points ?
    int nbPointRight = 0;
    int nbPointLeft = 0;
    // Counts where one side's particles fall relative to the line, skipping those within cell_size
    // of it.
    for (Coord3dDouble particle : right_particles) {

        // Rejects points too close from the breakline.
        if (line.getDistance(OPoint2D.fromCoordinate(particle, true))
                < cell_size) {
            continue;
        }

        if (Utils.isToRight(line, particle)) {
            nbPointRight++;
        } else {
            nbPointLeft++;
        }
    }
    double contourOverlap0;
    // Overlap is the minority count over the majority count: 0 means a clean split, 1 an even
    // split. For example, 90 on the right and 10 on the left give 10/90 ≈ 0.11. If every point is
    // skipped, 0/0 is NaN.
    if (nbPointRight > nbPointLeft) {
        contourOverlap0 = (1.0d*nbPointLeft)/(1.0d*nbPointRight);
    } else {
        contourOverlap0 = (1.0d*nbPointRight)/(1.0d*nbPointLeft);
    }

    int nbPointRight1 = 0;
    int nbPointLeft1 = 0;
    for (Coord3dDouble particle : left_particles) {

        // Rejects points too close from the breakline.
        if (line.getDistance(OPoint2D.fromCoordinate(particle, true))
                < cell_size) {
            continue;
        }

        if (Utils.isToRight(line, particle)) {
            nbPointRight1++;
        } else {
            nbPointLeft1++;
        }
    }
    double contourOverlap1;
    if (nbPointRight1 > nbPointLeft1) {
        contourOverlap1 = (1.0d*nbPointLeft1)/(1.0d*nbPointRight1);
    } else {
        contourOverlap1 = (1.0d*nbPointRight1)/(1.0d*nbPointLeft1);
    }

    // Returns the worse of the two sides. A NaN compares false, so on a tie or NaN the left-side
    // value is returned.
    return (contourOverlap0 > contourOverlap1) ? contourOverlap0 : contourOverlap1;
}


}
