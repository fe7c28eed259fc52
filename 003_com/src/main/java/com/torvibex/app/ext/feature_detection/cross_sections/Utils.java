package com.torvibex.app.ext.feature_detection.cross_sections;

import com.torvibex.app.ext.feature_detection.dem.CreateDEM;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Statistics;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contains the necessary methods to process the cross sections.
 *
 */
public class Utils {

    /**
     * Given a width direction line within an area, this method creates an OLine3D that connects the first two
     * intersections of the width line with the area's boundary.
     *
     * @param widthLine Line in width direction, from which the cross section is created (in 2D).
     * @param area SPath representing the area.
     * @return Returns a new OLine3D that connects the area's boundaries along the widthLine. If the
     * cross section doesn't find both sides of the block, it returns null.
     */
    protected static OLine3D trimLineToPath(OLine2D widthLine, SPath area){

        // Get the coordinates of the area.
        Coordinate[] areaIter = area.listCoordinates();

        // Find which parts of the area intersect the cross section size line.
        Coord3dDouble p1 = null;
        Coord3dDouble p2 = null;
        // Every boundary segment is walked, including the closing one from the last coordinate
        // back to the first.
        for (int j = 0; j < areaIter.length; j++) {

            // Create the OLine3D.
            OLine3D areaLine3D = null;
            if (j < areaIter.length - 1) {
                // Case of not last point.
                try {
                    areaLine3D = OLine3D.fromCoordinates(areaIter[j], areaIter[j + 1]);
                } catch (Exception e) {
                    // The segment is skipped.
                }
            } else {
                // Last point, wrapping with first point to close the area.
                try {
                    areaLine3D = OLine3D.fromCoordinates(areaIter[j], areaIter[0]);
                } catch (Exception e) {
                    // The segment is skipped.
                }
            }
            // A segment that fromCoordinates could not build is skipped, and the search goes on.
            if (areaLine3D == null){
                // The OLine3D couldn't be created.
                continue;
            }

            // Segments within the 0.1 parallel tolerance of the width line are skipped, so no
            // intersection is computed with them.
            OLine2D line = LineUtils.to2D(areaLine3D);

            // Intersect the line with the width line if they are not parallel.
            if(!LineUtils.checkParallelPercent(line, widthLine, 0.1)) {
                Double intersect = line.checkIntersection(widthLine);
                if (intersect != null) {

                    // The same parameter gives both the XY point and the Z interpolated along the
                    // 3D boundary segment.
                    OPoint2D p = line.getPoint(intersect);
                    double z = areaLine3D.getPointZ(intersect);

                    // Add the coordinate to the path.
                    if (p1 == null) {
                        // Only the first two intersections in boundary order are kept, and any
                        // further ones are ignored.
                        p1 = new Coord3dDouble(p.getX(), p.getY(), z);
                    } else if (p2 == null) {
                        p2 = new Coord3dDouble(p.getX(), p.getY(), z);
                    }
                    //TODO: multiple intersections.

                }
            }

        }

        // With fewer than two intersections no cross section can be spanned.
        if(p1==null || p2==null){
            // Not defined section.
            return null;
        } else {
            // Create the cross section.
            return OLine3D.fromCoordinates(p1, p2);
        }
    }

    /**
     * Returns the point of interest of a certain cross-section, given its current point of interest and a list of
     * existent points. The method returns a point with this criteria:
     *  <ul>
     *      <li>Full average: it creates a new point out of the existing one, with height of the average height of all
     *          existing points.</li>
     *      <li>Full highest: it selects the highest point from the list.</li>
     *      <li>Full lowest: it selects the lowest point from the list.</li>
     *      <li>Median value: it creates a new point out of the existing one, with height of the median height of all
     *          existing points.</li>
     *  </ul>
     *
     * @param point Point of interest from which the completion to the average point is created.
     * @param existentPoints List of points from which to choose the highest of the lowest.
     * @param interestValue Interest value.
     * @return New point of interest with the specified point of interest criteria, or null if there are no points.
     */
    protected static OPoint2D getPointOfInterest(OPoint2D point, List<OPoint2D> existentPoints, int interestValue){
        // Deal with no existent points.
        if(existentPoints.isEmpty()){
            // Empty input returns null whatever the criterion.
            return null;
        }

        OPoint2D newPoint = null;
        // Only Y, the height, is aggregated, and X always comes from the given point.
        if(interestValue == CreateDEM.VALUE_OF_INTEREST_AVERAGE){

            double avY = 0;
            for(OPoint2D p : existentPoints){
                avY += p.getY();
            }
            // This is the arithmetic mean of the heights. For example, 1, 2 and 6 give 3.
            avY = avY/(existentPoints.size()*1.0);
            newPoint = new OPoint2D(point.getX(), avY, true);

        }else if(interestValue == CreateDEM.VALUE_OF_INTEREST_HIGHEST){

            OPoint2D highest = null;
            for(OPoint2D p : existentPoints) {
                // The strict comparison keeps the first point among equal heights, and the lowest
                // branch does the same.
                if(highest == null || p.getY() > highest.getY()){
                    highest = p;
                }
            }
            newPoint = highest;

        }else if(interestValue == CreateDEM.VALUE_OF_INTEREST_LOWEST){

            OPoint2D lowest = null;
            for(OPoint2D p : existentPoints) {
                if(lowest == null || p.getY() < lowest.getY()){
                    lowest = p;
                }
            }
            newPoint = lowest;

        }else if(interestValue == CreateDEM.VALUE_OF_INTEREST_MEDIAN){

            double[] values = new double[existentPoints.size()];
            for(int i = 0; i < existentPoints.size(); i++){
                values[i] = existentPoints.get(i).getY();
            }
            double median = Statistics.getMedian(values);
            newPoint = new OPoint2D(point.getX(), median, true);

        }
        // Every branch is rebuilt at the given point's X. So highest and lowest return a new point
        // at that X rather than the chosen list point.
        newPoint = new OPoint2D(point.getX(), newPoint.getY(), true);

        return newPoint;

    }

    /**
     * Finds all points in points between between and one less to separate and one more to separate, such that the
     * distance of the point in between to the line that connects the former points is bigger than a given tolerance.
     *
     * @param points Points from which to select the points in between.
     * @param between Index at the beginning of the points that have to be considered in between.
     * @param separate Index at the end of the points that have to be considered in between.
     * @param tolerance Tolerance accepted, in terms of planar distance, from the line that connects the two points.
     * @return Ordered list (according to points) of points that are in between.
     */
    protected static List<OPoint2D> getInBetweens(List<OPoint2D> points, int between, int separate, double tolerance){

        // Optimization: check if any in between satisfies this.
        OLine2D connect = new OLine2D(points.get(between), points.get(separate), true);
        // This is a quick check against the whole chord, and if no interior point exceeds the
        // tolerance the subdivision is skipped. The indexes between and separate themselves are
        // never returned.
        boolean report = false;
        for(int i = between+1; i < separate; i++){
            double d = connect.getDistance(points.get(i));
            if(d > tolerance){
                report = true;
                break;
            }
        }
        if(!report){
            // No in betweens.
            return new ArrayList<>();
        }

        // Get the in betweens as indexes of points.
        List<Integer> inBetweens = new ArrayList<>();
        // The stack holds the right ends still to process, so the subdivision runs as a loop
        // instead of recursing.
        List<Integer> stack = new ArrayList<>();
        int currentBetween = between;
        int currentSeparate = separate;
        while(currentBetween < separate){

            OLine2D line = new OLine2D(points.get(currentBetween), points.get(currentSeparate), true);

            // Check all possible segments.
            int inBetween = -1;
            // Double.MIN_VALUE is the smallest positive double, so any accepted distance replaces
            // it.
            double maxDist = Double.MIN_VALUE;
            for(int i = currentBetween+1; i < currentSeparate; i++){
                double d = line.getDistance(points.get(i));
                // Points closer than the tolerance are never chosen as split points.
                if(d < tolerance){
                    continue;
                }
                if(d > maxDist){
                    // Found in between.
                    maxDist = d;
                    inBetween = i;
                }
            }
            // The split is at the farthest point. The right end is pushed and the left half is
            // processed first; for example, between 0, separate 4 and split 2 process 0..2, then
            // 2..4.
            if(inBetween != -1){
                inBetweens.add(inBetween);
                stack.add(currentSeparate);
                currentSeparate = inBetween;
            }else{
                // With no split, the left end advances to the current right end and the next
                // pending right end is popped. An empty stack ends the scan.
                currentBetween = currentSeparate;
                if(stack.isEmpty()){
                    break;
                }
                currentSeparate = stack.get(stack.size()-1);
                stack.remove(stack.size()-1);
            }
        }
        // Split points are found depth first, not in index order, so they are sorted to follow the
        // order of points.
        Collections.sort(inBetweens);

        // Get the points.
        List<OPoint2D> result = new ArrayList<>();
        for(Integer i : inBetweens){
            result.add(points.get(i));
        }


        return result;
    }

}
