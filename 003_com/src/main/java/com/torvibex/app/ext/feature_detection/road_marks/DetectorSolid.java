/*
 * Traces a solid road marking through a point cloud one window at a time, starting from the
 * detector's start points and stopping on cancel, an empty corridor, a gap, a short segment or a
 * loop back onto earlier segments. In each pass, detect fetches the corridor between the
 * Direction's previous and current destination and rotates it so the step runs along Y. It cuts
 * the corridor into fixed slices, keeps the near-ground points, and lets fillSegment pick the
 * bright band of each slice. The joined slices move the destination one window forward along the
 * fitted line and renew the reference intensity stats. The segments kept feed a RoadMark, which
 * holds a generic segment from the start points when nothing was traced.
 */
package com.torvibex.app.ext.feature_detection.road_marks;

import com.torvibex.app.ext.feature_detection.math_tools.Equation2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DetectorSolid {

    private Detector detector;
    private RoadMark roadMark;
    /**
     * Accepted window segments in tracing order, created at the first accepted window; the first
     * entry may be a one-point list holding the start point.
     */
    private List<List<CloudPoint>> segments;
    /**
     * Midpoint of the two ends of each accepted segment with at least two points; stays null until
     * a window is accepted.
     */
    private List<Coord3dDouble> intermediatePoints;
    private Direction direction;
    /**
     * Set by overlapsPrevious and handed to the RoadMark.
     */
    private boolean overlapFound;

    public DetectorSolid(Detector detector) throws Exception {
        this.detector = detector;
        // Writes into the params shared with the detector, so the zero pixel size holds for every
        // later reader of those params.
        this.detector.detector.params._pixelSize = Double.valueOf(0);
    }

    protected RoadMark detect() throws Exception {

        double wMin = detector.detector.params._minWidthMark;
        double wMax = detector.detector.params._maxWidthMark;
        double oMin = detector.detector.params._miniSegmentLength;
        double miniSegGndMarg = detector.detector.params._miniSegmentGroundMargin;
        double horStep = detector.detector.params._horizStep;
        double percInt = detector.detector.params._percent_max_intensity;
        double maxDistNull = detector.detector.params._maxDistNull;

        // Needs at least two coordinates: the first is the start and the second the first
        // destination; their 2D distance becomes the step length of every later window.
        Coord3dDouble[] coords = detector.getStartPoints();

        direction = new Direction(coords[0], coords[1]);
        double window = Points2D.distance(coords[0], coords[1]);

        double dist1;
        List<List<CloudPoint>> slices;
        Equation2D eq2d;
        // Reference [max, mean] intensity; null for the first window, so fillSegment rejects no
        // band by intensity there.
        double[] refSegment = null;
        // This starting width is used for the first window. After that it is replaced by the
        // mean measured slice width, when the first window has any width within the limits.
        double meanWidth = 0.5 * (wMin + wMax);

        // Runs until one of the breaks below; w only tells the first window apart.
        for (int w = 0; ; w++) {

            Utils.print(false, " .. while " + w);
            if (detector.detector.monitorStopOrCancel()) {
                break;
            }


            Coord3dDouble[] bounds_coord;
            // The first window calls getBoundsSegment with 0 as the third argument and later
            // windows with wMax.
            if (w == 0) {
                bounds_coord = detector.getBoundsSegment(direction.getPrevDestination(), direction.getDestination(), 0);
            } else {
                bounds_coord = detector.getBoundsSegment(direction.getPrevDestination(), direction.getDestination(), wMax);
            }
            // Angle of the current step against Y; rotating by it makes the step run along Y, so
            // slice length is in Y and mark width is in X.
            double angle = new Equation2D(direction.getPrevDestination(), direction.getDestination()).getAngleToY();

            List<CloudPoint> points = detector.getPoints(SpatialBounds.fromCoordinateList(bounds_coord));
            points = SegmentAux.removeExtraPoints(points, bounds_coord, angle);
            if (points.size() == 0) {
                Utils.print(false, "  break, points size == 0");
                break;
            }
            points = Rotations.rotate(points, angle);
            Coord3dDouble startR = Rotations.rotateCoordinates3D(direction.getPrevDestination(), angle);
            slices = Points2D.getFixedSlicesY(points, oMin);
            // Puts the slice nearest the rotated previous destination first, so slices are walked
            // in the tracing direction.
            if (Points3D.distance(startR, slices.get(0)) > Points3D.distance(startR, slices.get(slices.size() - 1))) {
                Collections.reverse(slices);
            }

            // Drops points higher than the slice minimum Z plus the ground margin, in place: with
            // zMin 10.00 and margin 0.05, a point at 10.07 goes and one at 10.04 stays.
            for (List<CloudPoint> slice : slices) {
                if (!slice.isEmpty()) {
                    List<Coord3dDouble> val = Points3D.convertToCoordinates(slice);
                    double zMin = Points3D.getMinZValue(val);
                    List<CloudPoint> outSideOfTerrian = new ArrayList<CloudPoint>();
                    for (CloudPoint point : slice) {
                        if (point.getZ() > zMin + miniSegGndMarg) {
                            outSideOfTerrian.add(point);
                        }
                    }
                    slice.removeAll(outSideOfTerrian);
                }
            }

            // Centre of the last non-empty slice result; reset to null after an empty slice so
            // only startR is tried next.
            Coord3dDouble old = null;
            List<List<CloudPoint>> seg = new ArrayList<List<CloudPoint>>();
            List<CloudPoint> segment = new ArrayList<CloudPoint>();
            int nulls = 0;
            for (int i = 0; i < slices.size(); i++) {
                segment.clear();
                if (old != null) {
                    Coord3dDouble[] refPoints = new Coord3dDouble[]{startR, old};
                    // The rotated previous destination is tried first for every slice; the centre
                    // of the previous slice is used only when that gives nothing.
                    fillSegment(slices.get(i), refPoints[0], horStep, percInt, refSegment, meanWidth, segment);
                    if (segment.size() == 0) {
                        fillSegment(slices.get(i), refPoints[1], horStep, percInt, refSegment, meanWidth, segment);
                    }
                } else {
                    fillSegment(slices.get(i), startR, horStep, percInt, refSegment, meanWidth, segment);
                }
                if (segment.size() == 0) {
                    nulls++;
                    // Ends the scan once the run of empty slices is longer than maxDistNull: with
                    // oMin 0.5 and maxDistNull 1.2, the third empty slice in a row gives 1.5 and
                    // breaks.
                    if (nulls * oMin > maxDistNull) {
                        Utils.print(false, " break, nulls == " + nulls);
                        break;
                    }
                    old = null;
                } else {
                    if (seg.size() > 0) {
                        // The last stored entry can be an empty list from an empty slice; a jump
                        // larger than one slice length from a non-empty one ends this window's
                        // scan.
                        if (seg.get(seg.size() - 1).size() > 0) {
                            dist1 = Points3D.distance(segment, seg.get(seg.size() - 1));
                            if (dist1 > oMin) {
                                Utils.print(false, " break seg detection, mini dist too last > _miniSegment");
                                Utils.print(false, "   mini dist too last " + dist1);
                                Utils.print(false, "   mini segment length  " + detector.detector.params._miniSegmentLength);
                                break;
                            }
                        }
                    }
                    if (nulls > 0) {
                        nulls = 0;
                    }

                    old = getBounds(segment).getCenter3D();
                }
                // Stores a copy because segment is cleared on the next pass; empty slices are
                // stored as empty lists.
                seg.add(new ArrayList<CloudPoint>(segment));
            }


            // Only the first window sets meanWidth, from the X extents within [wMin, wMax]:
            // extents 0.12, 0.14 and 0.30 with limits 0.10–0.20 give (0.12 + 0.14) / 2 = 0.13.
            if (w == 0) {
                if (seg.size() > 0) {
                    double rm = 0;
                    int c = 0;
                    for (List<CloudPoint> s : seg) {
                        SpatialBounds bounds = getBounds(s);
                        if (bounds.isValid()) {
                            if (bounds.getSizeX() >= wMin && bounds.getSizeX() <= wMax) {
                                rm += bounds.getSizeX();
                                c++;
                            }
                        }
                    }
                    if (c > 0) {
                        meanWidth = rm / (1.d * c);
                    }
                }
            }

            List<CloudPoint> segmentAllOriginal = flatten(seg);
            List<CloudPoint> segmentOriginalScaled = segmentAllOriginal;


            SpatialBounds bS = SpatialBounds.fromCoordinateList(Points3D.convertToCoordinates(segmentOriginalScaled).
                    toArray(new Coord3dDouble[segmentOriginalScaled.size()]));
            // Invalid bounds mean every slice came back empty.
            if (bS.isInvalid()) {
                Utils.print(false, "  break, bounds segment is invalid, one segment size = " + segmentOriginalScaled.size());
                break;
            }
            // Length of the traced part along the step, tested against the window below.
            double h = bS.getSizeY(); //real

            List<CloudPoint> segmentOnAxisY = Rotations.rotateBack(segmentOriginalScaled, angle);
            eq2d = Equation2D.get(segmentOnAxisY); //on axis Y
            // Nearest point on the line fitted to the segment in world coordinates.
            Coordinate closerMid = eq2d.getCloserOnLine(direction.getDestination());
            //eq2d: get z of the end closest to the destination
            CloudPoint[] ends = Points3D.getEndsLine(segmentOnAxisY);
            if (ends == null) {
                Utils.print(false, " break, ends segment == null");
                break;
            }
            // Takes Z from the segment end nearest the current destination.
            double z = ends[0].getZ();
            if (CoordinateUtils.distance3D(ends[0].getCoordinate(), direction.getDestination()) >
                    CoordinateUtils.distance3D(ends[1].getCoordinate(), direction.getDestination())) {
                z = ends[1].getZ();
            }
            //update destination: move it onto the line if it lies farther than half the max mark width, else only update z
            if (Points2D.distance(closerMid, direction.getDestination()) > wMax * 0.5) {
                direction.updateDestination(new Coord3dDouble(closerMid.getX(), closerMid.getY(), z));
            } else {
                direction.updateDestination(new Coord3dDouble(direction.getDestination().getX(), direction.getDestination().getY(), z));
            }

            Coord3dDouble[] coordsEnds = Points3D.getEndsLineCoordinates(Points3D.convertToCoordinates(segmentOnAxisY));
            Coord3dDouble pr = (Coord3dDouble) coordsEnds[0].copy();
            Coord3dDouble nd = (Coord3dDouble) coordsEnds[1].copy();

            // After this swap pr is the end nearest the destination and nd the far end.
            if (Points2D.distance(coordsEnds[0], direction.getDestination()) > Points2D.distance(coordsEnds[1], direction.getDestination())) {
                pr = (Coord3dDouble) coordsEnds[1].copy();
                nd = (Coord3dDouble) coordsEnds[0].copy();
            }
            Equation2D eq = new Equation2D(coordsEnds[0], coordsEnds[1]);
            angle = eq.getAngleToY();
            Coord3dDouble p1 = Rotations.rotateCoordinates3D(pr, angle);
            Coord3dDouble p2 = Rotations.rotateCoordinates3D(nd, angle);
            // Extends one window beyond pr, away from nd, with Z extrapolated linearly: p1.z 10.2
            // and p2.z 10.0 give 10.4.
            Coord3dDouble f = new Coord3dDouble(p1.getX(), p1.getY() + window, p1.getZ() + (p1.getZ() - p2.getZ()));
            if (p1.getY() < p2.getY()) {
                f.setY(p1.getY() - window);
            }
            f = Rotations.rotateBackCoordinates3D(f, angle);
            // Snaps X and Y of the new destination onto the fitted line and keeps the extrapolated
            // Z.
            Coordinate coord = eq2d.getCloserOnLine(f); //closerPoint from F (new dest) on eq2D(last slice)
            f.setX(coord.getX());
            f.setY(coord.getY());
            // addNewDestination turns the current destination into the previous one, so the next
            // corridor runs from the adjusted destination to f.
            direction.addNewDestination(f);
            //update reference intensity stats from the slices of this window
            double min1 = 0, min0 = 0;
            int ww = 0;
            for (List<CloudPoint> zz : seg) {
                double[] segStats = intensityStats(zz);
                if (segStats != null) {
                    ++ww;
                    min0 += segStats[0];
                    min1 += segStats[1];
                }
            }
            if (ww != 0) {
                refSegment = new double[]{min0 / ww, min1 / ww};
                //update refSegment
            }
            // Stops when the segment covers less than percInt of the window: percInt 0.6, window
            // 2.0 and h 1.1 stop, since 1.1 < 1.2. Direction and refSegment are already updated,
            // but this segment is not stored.
            if (h < percInt * window) {
                Utils.print(false, " break, length dif do length da window");
                Utils.print(false, "    length = " + h + "  window = " + window);
                break;
            }


            // Checked before storing, so the closing segment is not added to segments.
            if (overlapsPrevious(segmentOriginalScaled)) {
                Message.print("DetectorRoadMarks", "Stop detection: road marking line is closed.");
                break;
            }
            //store segments
            if (segments == null) {
                segments = new ArrayList<List<CloudPoint>>();
                // At the first accepted window the log holds start, first destination and one
                // added destination, so the start point is stored ahead of the first segment.
                if (direction.getSizeLog() == 3) {  //add init point
                    segments.add(Arrays.asList(new CloudPoint[]{Points3D.convertToCloudPoints(direction.getStart())}));
                }
            }
            if (intermediatePoints == null) {
                intermediatePoints = new ArrayList<Coord3dDouble>();
            }
            segments.add(segmentOriginalScaled);
            Coord3dDouble[] c;
            if (segmentOriginalScaled.size() >= 2 && (c = SegmentAux.getSegmentEnds(segmentOriginalScaled)).length == 2) {
                //add intermediate point
                CloudPoint middle_p = new CloudPoint();
                middle_p.setX(0.5 * (c[0].getX() + c[1].getX()));
                middle_p.setY(0.5 * (c[0].getY() + c[1].getY()));
                middle_p.setZ(0.5 * (c[0].getZ() + c[1].getZ()));
                intermediatePoints.add(middle_p.getCoordinate());
            }


        }

        // A cancel returns null; every other exit from the loop keeps the segments found so far.
        if (detector.detector.monitorCancel()) {
            return null;
        }

        // With no accepted window the mark falls back to one segment made from the start points.
        if (segments == null || segments.isEmpty()) {
            Message.print("DetectorRoadMarks", "No segments detected, creating generic solid line segment.");
            if (segments == null) {
                segments = new ArrayList<List<CloudPoint>>();
            }
            Coord3dDouble[] coord = detector.getStartPoints();
            segments.add(getGenericSegment(coord));
        }

        roadMark = new RoadMark(segments, RoadMark.LINE_TYPE_SOLID, overlapFound);
        return roadMark;
    }

    /**
     * Tests the new segment's 2D bounds against each stored segment except the last two; with two
     * or fewer stored the loop makes no pass and the result is false.
     */
    private boolean overlapsPrevious(List<CloudPoint> segmentOriginalScaled) {

        if (segments == null || segments.isEmpty()) {
            return false;
        }
        SpatialBounds currBoundsStat = getBounds(segmentOriginalScaled);
        for (int j = 0; j < segments.size() - 2; j++) {
            List<CloudPoint> segCurr = segments.get(j);
            SpatialBounds segCurrBounds = getBounds(segCurr);
            if (segCurrBounds.hasOverlap2D(currBoundsStat)) {
                overlapFound = true;
                return true;
            }
        }
        return false;
    }

    /******************************************************************
     Fills result with the points of the slice that form the mark around
     the reference point, judged by intensity against refStats.
     *****************************************************************/
    private static double[] fillSegment(List<CloudPoint> pointsSlice, Coord3dDouble refPoint, double step, double percInt, double[] refStats, double width, List<CloudPoint> result) {
        if (pointsSlice.size() == 0) {
            return refStats;
        }
        SpatialBounds bounds = getBounds(pointsSlice);
        double[] xLimits = new double[]{refPoint.getX(), refPoint.getX()};
        List<CloudPoint> seg = new ArrayList<CloudPoint>();
        double[] midSegment = refStats;
        boolean extend = false;

        // Bands run from the current right limit to refPoint.x + s, so an accepted band pushes the
        // limit and the next band starts there.
        for (double s = step; refPoint.getX() + s < bounds.getMaxX(); s += step) {
            seg = filterByX(pointsSlice, xLimits[1], refPoint.getX() + s);
            if (seg.size() <= 0) {
                continue;
            }
            double[] stats = intensityStats(seg);
            int f = 0;
            if (midSegment != null) {
                if (stats[0] < percInt * midSegment[0]) {
                    ++f;
                }
                if (stats[1] < percInt * midSegment[1]) {
                    ++f;
                }
            }
            if (f >= 2) {
                if (extend) {
                    break;
                } else {
                    extend = true;
                }
            } else {
                xLimits[1] = refPoint.getX() + s;
            }
        }

        /**fill below window**/
        extend = false;
        midSegment = refStats;
        for (double s = step; bounds.getMinX() < refPoint.getX() - s; s += step) {
            seg = filterByX(pointsSlice, refPoint.getX() - s, xLimits[0]);
            if (seg.size() == 0) {
                continue;
            }
            double[] stats = intensityStats(seg);
            int rejectIt = 0;
            if (midSegment != null) {
                if (stats[0] < percInt * midSegment[0]) {
                    ++rejectIt;
                }
                if (stats[1] < percInt * midSegment[1]) {
                    ++rejectIt;
                }
            }
            if (rejectIt >= 2) {
                if (extend) {
                    break;
                } else {
                    extend = true;
                }
            } else {

                if (midSegment == null || stats[1] > midSegment[1]) {
                    midSegment = stats;
                }
                xLimits[0] = refPoint.getX() - s;
            }
        }
        double size = xLimits[1] - xLimits[0];
        // Example: with width 0.15 a band of 0.25 exceeds 0.195, so windows of 0.15 are slid
        // across it in steps.
        if (size > 1.3 * width || size < width) {

            double x2;

            Double bestIntDif = null;
            double[] bestS = null;
            for (x2 = xLimits[0]; (x2 + width) < xLimits[1]; x2 += step) {
                List<CloudPoint> segCurrent = filterByX(pointsSlice, x2, x2 + width);
                List<CloudPoint> segAround = new ArrayList<CloudPoint>(pointsSlice);
                segAround.removeAll(segCurrent);

                double m1 = averageIntensity(segCurrent);
                double m0 = averageIntensity(segAround);
                if (bestIntDif == null || (m1 - m0) > bestIntDif) {
                    bestIntDif = m1 - m0;
                    bestS = new double[]{x2, x2 + width};
                }
            }
            if (bestS != null) {
                xLimits = bestS.clone();
            }
        }

        // The result is cleared further down when both its max and mean fall below half of percInt
        // times refStats; empty results count as empty slices in detect.
        seg = filterByX(pointsSlice, xLimits[0], xLimits[1]);

        result.addAll(seg);
        double[] stats = intensityStats(result);
        seg = new ArrayList<CloudPoint>(pointsSlice);
        seg.removeAll(result); //rest


        // refStats , stats :  avalia

        if (refStats != null && stats != null) {
            int det = 0;

            if (stats[0] < percInt * 0.5 * refStats[0]) {
                det++;
            }
            if (stats[1] < percInt * 0.5 * refStats[1]) {
                det++;
            }
            if (det >= 2) {
                result.clear();  //não satisfaz
                return refStats;
            }
        }
        return refStats;
    }


    /**
     * Both limits are inclusive, so a point on a shared edge falls into both adjacent bands.
     */
    private static List<CloudPoint> filterByX(List<CloudPoint> pointsSlice, double x0, double x1) {
        List<CloudPoint> fil = new ArrayList<CloudPoint>();
        for (CloudPoint p : pointsSlice) {
            if (p.getX() >= x0 && p.getX() <= x1) {
                fil.add(p);
            }
        }
        return fil;
    }


    /**
     * An empty list gives 0/0, which is NaN.
     */
    private static double averageIntensity(List<CloudPoint> segment) {
        double ave = 0;
        for (CloudPoint p : segment) {
            ave += (double) p.getIntensity();
        }
        ave /= 1.d * segment.size();
        return ave;
    }

    /**
     * Returns [max, mean] intensity, or null for a null or empty list.
     */
    private static double[] intensityStats(List<CloudPoint> segment) {
        if (segment == null || segment.size() == 0) {
            return null;
        }
        Integer maior = null;
        double ave = 0;
        for (CloudPoint p : segment) {
            int intens = p.getIntensity();
            ave += (double) intens;
            if (maior == null || intens > maior) {
                maior = intens;
            }
        }
        ave /= segment.size();
        return new double[]{maior, ave};
    }

    /**********************              UTILS              ****************************************/


    private static List<CloudPoint> flatten(List<List<CloudPoint>> seg) {
        List<CloudPoint> list = new ArrayList<CloudPoint>();
        for (List<CloudPoint> slice : seg) {
            if (slice != null) {
                list.addAll(slice);
            }
        }
        return list;
    }

    /**
     * A null or empty list gives a default-constructed SpatialBounds instead of bounds built from
     * no coordinates.
     */
    private static SpatialBounds getBounds(List<CloudPoint> zz) {
        if (zz == null || zz.isEmpty()) {
            return new SpatialBounds();
        }
        return SpatialBounds.fromCoordinateList(Points3D.convertToCoordinates(zz).toArray(new Coord3dDouble[zz.size()]));
    }

    protected List<Coord3dDouble> getIntermediatePoints() {
        return intermediatePoints;
    }

    /**
     * Builds CloudPoints from X, Y and Z only; no intensity is set on them.
     */
    protected static List<CloudPoint> getGenericSegment(Coord3dDouble[] cds){
        List<CloudPoint> segment = new ArrayList<>();
        for(Coord3dDouble cd : cds){
            CloudPoint point = new CloudPoint();
            point.setX(cd.getX());
            point.setY(cd.getY());
            point.setZ(cd.getZ());
            segment.add(point);
        }
        return segment;
    }

}
