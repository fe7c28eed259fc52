/*
 * Grows a separation line as an ordered list of segments and turns it into a resampled polyline,
 * optionally fitted to the point cloud and smoothed, that is returned as a detected feature. The
 * search-point, angle and closure methods look only at the first or last segment, so a caller can
 * extend the line at either end. addSegment keeps a list of segment midpoints index-aligned with
 * the segments. checkClosed is the only code that sets the closed flag, which getFeature uses for
 * the output part. buildFinalLine must run before getFeature, which returns null until the
 * coordinates array is filled.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * SeparationLines represents the separation line between different objects.
 */
public class SeparationLine implements DetectionFeature.I_DetectionFeature {

    protected static final int COLOR_RED = 0;
    protected static final int COLOR_GREEN = 1;
    protected static final int COLOR_BLUE = 2;
    /**
     * Ordered from the start of the line to its end; index 0 is the first segment and the last
     * index is the end segment.
     */
    private List<SeparationLineSegment> segments;
    /**
     * Midpoint of each segment at the same index as in segments; addSegment inserts into both
     * lists at the same position.
     */
    private List<Coord3dDouble> points;
    /**
     * Set to true only by checkClosed when a candidate crosses the segment at the opposite end of
     * the line.
     */
    private boolean closed = false;
    private int featureId;
    /**
     * Final polyline written by buildFinalLine; getFeature reads it.
     */
    private Coordinate[] coordinates;

    public SeparationLine() {
        segments = new ArrayList<SeparationLineSegment>();
    }

    public SeparationLine(SeparationLineSegment firstSegment) {
        segments = new ArrayList<SeparationLineSegment>();
        this.addSegment(firstSegment, true);
    }

    /**
     * The radius is added directly to the line parameter, not scaled to a length. With radius 0.3
     * the parameter is 1.2, past point1 of the last segment if parameter 1 is point1; with radius
     * 0.5 it is exactly 1.0. Returns null when there are no segments.
     */
    protected Coord3dDouble getNextSearchPoint(double radius) {
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        SeparationLineSegment lastSegment = getLastSegment();
        OLine3D line = lastSegment.getLine();
        OPoint3D newPoint = line.getPoint(1 - radius + 0.5);
        return newPoint.getCoordinate();
    }

    /**
     * Same as the one-argument form, but modifier is added to the parameter. For example, radius
     * 0.5 with modifier 1 gives parameter 2.0.
     */
    protected Coord3dDouble getNextSearchPoint(double radius, int modifier) {
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        SeparationLineSegment lastSegment = getLastSegment();
        OLine3D line = lastSegment.getLine();
        OPoint3D newPoint = line.getPoint(1 - radius + 0.5 + modifier);
        return newPoint.getCoordinate();
    }

    /**
     * Works on the first segment. When isClosedLine is true, the line is reversed before the
     * parameter is applied. When it is false, the first segment's own direction is used, so the
     * point is found the same way as getNextSearchPoint does for the last segment.
     */
    protected Coord3dDouble getNextSearchPointReverse(double radius, boolean isClosedLine) {
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        SeparationLineSegment firstSegment = getFirstSegment();
        OLine3D line = firstSegment.getLine();
        OPoint3D newPoint = null;
        if (isClosedLine) {
            newPoint = line.swapDirection().getPoint(1 - radius + 0.5);
        } else {
            newPoint = line.getPoint(1 - radius + 0.5);
        }
        return newPoint.getCoordinate();
    }

    /**
     * Variant of getNextSearchPointReverse that adds modifier to the parameter. For example,
     * radius 0.3 with modifier 1 gives 2.2.
     */
    protected Coord3dDouble getNextSearchPointReverse(double radius, boolean isClosedLine, int modifier) {
        if (segments == null || segments.isEmpty()) {
            return null;
        }
        SeparationLineSegment firstSegment = getFirstSegment();
        OLine3D line = firstSegment.getLine();
        OPoint3D newPoint = null;
        if (isClosedLine) {
            newPoint = line.swapDirection().getPoint(1 - radius + 0.5 + modifier);
        } else {
            newPoint = line.getPoint(1 - radius + 0.5 + modifier);
        }

        return newPoint.getCoordinate();
    }

    protected SeparationLineSegment getLastSegment() {
        if (segments == null || segments.isEmpty()) {
            return null;
        } else {
            return segments.get(segments.size() - 1);
        }
    }

    protected SeparationLineSegment getFirstSegment() {
        if (segments == null || segments.isEmpty()) {
            return null;
        } else {
            return segments.get(0);
        }
    }

    /**
     * Creates either list on first use. atEnd appends the segment; otherwise the segment is
     * inserted at index 0. The segment's midpoint, taken at parameter 0.5 of its line, goes to the
     * same position in points.
     */
    protected void addSegment(SeparationLineSegment segment, boolean atEnd) {
        if (segments == null) {
            segments = new ArrayList<SeparationLineSegment>();
        }
        if (points == null) {
            points = new ArrayList<Coord3dDouble>();
        }
        if (atEnd) {
            segments.add(segment);
            if (segment == null) {
                System.out.println(" segment == null");
            }
            if (segment.getLine() == null) {
                System.out.println(" segment line ==  null");
            }
            OPoint3D midPoint = segment.getLine().getPoint(0.5);
            points.add(midPoint.getCoordinate());
        } else {
            segments.add(0, segment);
            OPoint3D midPoint = segment.getLine().getPoint(0.5);
            points.add(0, midPoint.getCoordinate());
        }
    }

    /**
     * Compares the candidate line with the end segment it would join, meaning the last segment
     * when atEnd is true and the first when it is false. An empty line gives false, and an end
     * segment with no line gives true. minAngle is in degrees and is converted before it is
     * compared with Utils.calculateAngle. For example, 30 becomes about 0.5236 rad, and any
     * smaller angle rejects the candidate.
     */
    protected boolean checkAngle(OLine3D line, double minAngle, boolean atEnd, int modifier) {
        if (segments == null || segments.isEmpty()) {
            return false;
        }
        SeparationLineSegment lastSegment = null;
        OLine3D lastLine = null;
        if (atEnd) {
            lastSegment = getLastSegment();
            lastLine = lastSegment.getLine();
        } else {
            lastSegment = getFirstSegment();
            lastLine = lastSegment.getLine();
        }
        if (lastLine == null) {
            return true;
        }
        // When growing at the start with modifier 1, the reference line is reversed before the
        // angle is measured.
        if (modifier == 1 && !atEnd) {
            lastLine = lastLine.swapDirection();
        }
        double angle = Utils.calculateAngle(lastLine, line);
        double radians = Math.toRadians(minAngle);
        if (angle < radians) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the candidate may be added and false when it overlaps an existing segment.
     * Lines with fewer than 3 segments are not checked.
     */
    protected boolean checkClosed(OLine3D line, boolean atEnd, double minDist) {
        if (segments.size() < 3) {
            return true;
        }
        OPoint3D midPoint = line.getPoint(0.5);
        boolean crossing = false;
        if (atEnd) {
            // Skips the two segments nearest the growing end. With 5 segments, indices 0, 1 and 2
            // are tested and 3 and 4 are not.
            for (int i = 0; i < segments.size() - 2; i++) {
                SeparationLineSegment segment = segments.get(i);
                // Only segments whose midpoint lies within minDist of the candidate's midpoint in
                // 2D are tested.
                if (midPoint.getDistance2D(segment.getLine().getPoint(0.5)) > minDist) {
                    continue;
                }
                Double t;
                Double u;
                t = line.checkIntersection(segment.getLine());
                // A true crossing needs both intersection parameters in [0,1], so each line must
                // meet the other within its own span.
                if (t != null && t >= 0 && t <= 1) {
                    u = segment.getLine().checkIntersection(line);
                    if (u != null && u >= 0 && u <= 1) {
                        crossing = true;
                    }
                }

                // Without a true crossing, a candidate still counts as overlapping if the bounds
                // of its start, middle and end points contain any of the same three points of the
                // segment in 2D.
                if (!crossing) {
                    SpatialBounds b = new SpatialBounds();
                    b.addCoordinate(line.getPoint0().getCoordinate());
                    b.addCoordinate(line.getPoint(0.5).getCoordinate());
                    b.addCoordinate(line.getPoint1().getCoordinate());

                    if (b.contains2D(segment.getLine().getPoint0().getCoordinate())) {
                        crossing = true;
                    }
                    if (b.contains2D(segment.getLine().getPoint(0.5).getCoordinate())) {
                        crossing = true;
                    }
                    if (b.contains2D(segment.getLine().getPoint1().getCoordinate())) {
                        crossing = true;
                    }
                }

                // Hitting index 0, the opposite end of the line, marks the line as closed. Any
                // other hit only rejects the candidate.
                if (crossing) {
                    if (i == 0) {
                        closed = true;
                    }
                    return false;
                }
            }
        } else {
            // Mirror of the forward loop. It stops at index 2, skipping segments 0 and 1 next to
            // the start. A hit on the last segment marks the line as closed.
            for (int i = segments.size() - 1; i >= 2; i--) {
                SeparationLineSegment segment = segments.get(i);
                if (midPoint.getDistance2D(segment.getLine().getPoint(0.5)) > minDist) {
                    continue;
                }
                Double t;
                Double u;
                t = line.checkIntersection(segment.getLine());
                if (t != null && t >= 0 && t <= 1) {
                    u = segment.getLine().checkIntersection(line);
                    if (u != null && u >= 0 && u <= 1) {
                        crossing = true;
                    }
                }
                if (!crossing) {
                    SpatialBounds b = new SpatialBounds();
                    b.addCoordinate(line.getPoint0().getCoordinate());
                    b.addCoordinate(line.getPoint(0.5).getCoordinate());
                    b.addCoordinate(line.getPoint1().getCoordinate());

                    if (b.contains2D(segment.getLine().getPoint0().getCoordinate())) {
                        crossing = true;
                    }
                    if (b.contains2D(segment.getLine().getPoint(0.5).getCoordinate())) {
                        crossing = true;
                    }
                    if (b.contains2D(segment.getLine().getPoint1().getCoordinate())) {
                        crossing = true;
                    }
                }

                if (crossing) {
                    if (i == segments.size() - 1) {
                        closed = true;
                    }
                    return false;
                }
            }
        }

        return true;
    }

    protected boolean isClosed() {
        return closed;
    }

    protected boolean isNull() {
        return segments.isEmpty();
    }

    protected int getSegmentCount() {
        if (segments == null) {
            return 0;
        } else {
            return segments.size();
        }
    }

    /**
     * An out-of-range index prints the stack trace and returns null instead of throwing.
     */
    protected SeparationLineSegment getSegment(int index) {
        try {
            return segments.get(index);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The closed argument shadows the field and only chooses the first vertex. When it is true,
     * the first vertex is point0 of the first segment; otherwise it is point1. After that come
     * every segment's midpoint and then point1 of the last segment. With two open segments the
     * vertices are s0.p1, s0.mid, s1.mid and s1.p1.
     */
    protected void buildFinalLine(boolean closed, SeparationLineDetector lineDetector) {
        Coordinate[] coords = null;
        if (segments != null && !segments.isEmpty()) {
            List<Coordinate> l = new ArrayList<Coordinate>();
            for (int i = 0; i < segments.size(); i++) {
                if (i == 0) {
                    if (closed) {
                        l.add(segments.get(i).getLine().getPoint0().getCoordinate());
                    } else {
                        l.add(segments.get(i).getLine().getPoint1().getCoordinate());
                    }
                }
                l.add(segments.get(i).getLine().getPoint(0.5).getCoordinate());
                if (i == segments.size() - 1) {
                    l.add(segments.get(i).getLine().getPoint1().getCoordinate());
                }
            }
            coords = l.toArray(new Coordinate[l.size()]);
        }

        double x = lineDetector.params._distPointsLine;
        boolean adjustLineToPoints = lineDetector.params._adjustLineToPoints;

        List<Coordinate> newCoordinates = new ArrayList<Coordinate>();

        double currentPoint = 0;
        // Walks the vertex polyline, emitting points every _distPointsLine. currentPoint carries
        // the leftover of each piece into the next piece, converted back to a distance and then
        // into the next piece's parameter, so spacing stays even across vertices.
        for (int i = 0; i < coords.length - 1; i++) {
            OLine3D line = OLine3D.fromCoordinates(coords[i], coords[i + 1]);
            currentPoint = Utils.convertToLineDistance(line, currentPoint);
            double pointDist = Utils.convertToLineDistance(line, x);

            while (currentPoint < 1) {
                if (adjustLineToPoints) {
                    // Piece 0 runs from the first vertex to segment 0's midpoint. Piece i for i of
                    // 1 or more starts at the midpoint of segment i-1, so that segment's colours
                    // and line guide the fit.
                    if (i == 0) {
                        newCoordinates.add(adjustPointToCloud(line.getPoint(currentPoint), i, lineDetector));
                    } else {
                        newCoordinates.add(adjustPointToCloud(line.getPoint(currentPoint), i - 1, lineDetector));
                    }
                } else {
                    newCoordinates.add(line.getPoint(currentPoint).getCoordinate());
                }

                currentPoint += pointDist;
            }
            currentPoint = Utils.convertFromLineDistance(line, (currentPoint - 1));
        }
        if (adjustLineToPoints) {
            // The last vertex is added on its own because the loop only emits parameters below 1.
            newCoordinates.add(adjustPointToCloud(OPoint3D.fromCoordinate(coords[coords.length - 1], true), segments.size() - 1, lineDetector));
        } else {
            newCoordinates.add(coords[coords.length - 1]);
        }

        List<Coord3dDouble> coords3 = new ArrayList<Coord3dDouble>();
        for (Coordinate c : newCoordinates) {
            // The cast requires every coordinate to be a Coord3dDouble. This holds for
            // adjustPointToCloud results and for the points taken from segment lines here.
            coords3.add((Coord3dDouble) c);
        }

        coords3 = smoothLine(coords3, lineDetector);

        coordinates = new Coordinate[coords3.size()];
        for (int i = 0; i < coords3.size(); i++) {
            coordinates[i] = coords3.get(i);
        }

    }

    /**
     * Resamples with LineUtils.generatePointsLine and then smooths. A null or empty result is
     * returned as it is. If smoothing throws, the resampled but unsmoothed points are kept.
     */
    private static List<Coord3dDouble> smoothLine(List<Coord3dDouble> lineCoordinates, SeparationLineDetector lineDetector) {
        lineCoordinates = LineUtils.generatePointsLine(lineCoordinates, lineDetector.params._distPointsLine);
        if (lineCoordinates == null || lineCoordinates.isEmpty()) {
            return lineCoordinates;
        }
        try {
            lineCoordinates = SmoothLineNew.smooth(lineCoordinates, lineDetector.params._distPointsLine, lineDetector.params._smoothMargin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lineCoordinates;
    }

    /**
     * Moves a line point sideways to the colour boundary found in nearby cloud points. The point's
     * Z becomes the mean height of the points near the new position. Whenever the evidence is too
     * thin, the input point's coordinate is returned unchanged.
     */
    private Coordinate adjustPointToCloud(OPoint3D point, int segmentId, SeparationLineDetector lineDetector) {
        double radius = lineDetector.params._neighDist;

        // Cloud points within twice _neighDist are collected, then ground points are removed using
        // _groundMargin.
        List<CloudPoint> pointCloudPoints = Utils.getPointcloudPoints(lineDetector, point.getCoordinate(), 2 * radius);
        pointCloudPoints = Utils.filterGround(pointCloudPoints, point.getCoordinate(), lineDetector.params._groundMargin);

        //separate the points between smaller and greater according to their intensity and colour
        Color leftc = segments.get(segmentId).getColorLeft();
        Color rightc = segments.get(segmentId).getColorRight();
        List<Coord3dDouble> smallerPoints = new ArrayList<Coord3dDouble>();
        List<Coord3dDouble> greaterPoints = new ArrayList<Coord3dDouble>();
        for (CloudPoint cp : pointCloudPoints) {
            //calculate the similarity to smaller and greater
            Color c = new Color(cp.getColor());

            double cl = Utils.getDiffColors(c, leftc);
            double cr = Utils.getDiffColors(c, rightc);

            // Each point goes to the class whose segment colour it is closer to. Equal differences
            // go to greaterPoints.
            if (cl < cr) {
                smallerPoints.add(cp.getCoordinate());
            } else {
                greaterPoints.add(cp.getCoordinate());
            }

        }

        //Cut off points that are too far from the current point
        OLine3D segment = segments.get(segmentId).getLine();
        double reference, x;
        // Keeps a slab across the segment: points whose projection along the segment is less than
        // _cellSize, converted to the segment's parameter, from the query point's projection.
        reference = segment.getProjection(point);
        x = Utils.convertToLineDistance(segment, lineDetector.params._cellSize);

        List<Coord3dDouble> smallerRefPoints = new ArrayList<Coord3dDouble>();
        List<Coord3dDouble> greaterRefPoints = new ArrayList<Coord3dDouble>();

        for (Coord3dDouble c : smallerPoints) {
            double temp = segment.getProjection(OPoint3D.fromCoordinate(c, true));
            if (Math.abs(temp - reference) < x) {
                smallerRefPoints.add(c);
            }
        }
        for (Coord3dDouble c : greaterPoints) {
            double temp = segment.getProjection(OPoint3D.fromCoordinate(c, true));
            if (Math.abs(temp - reference) < x) {
                greaterRefPoints.add(c);
            }
        }

        // Both colour classes are needed to place a boundary between them.
        if (smallerRefPoints.isEmpty() || greaterRefPoints.isEmpty()) {
            return point.getCoordinate();
        }
        //transform the line to 2d
        OLine2D perpendicular2d = Utils.to2D(segment).getPerpendicular(point.to2D());
        // Range of the smaller class's positions along the 2D perpendicular through the point;
        // candidate split positions are scanned inside it.
        Double[] range = new Double[]{null, null};
        for (Coord3dDouble c : smallerRefPoints) {
            double temp = perpendicular2d.getProjection(OPoint2D.fromCoordinate(c, true));
            if (range[0] == null || temp < range[0]) {
                range[0] = temp;
            }
            if (range[1] == null || temp > range[1]) {
                range[1] = temp;
            }
        }

        if (range[0] == null || range[1] == null) {
            return point.getCoordinate();
        }

        // The step is 0.02 converted to the perpendicular's parameter. If the range has zero
        // width, the loop does not run and maxScore stays null.
        double step = Utils.convertToLineDistance(perpendicular2d, 0.02);
        Double maxScore = null;
        double maxRange = 0;
        for (double i = range[0]; i < range[1]; i += step) {
            int smPointCount1 = 0;
            int smPointCount2 = 0;
            for (Coord3dDouble c : smallerRefPoints) {
                double temp = perpendicular2d.getProjection(OPoint2D.fromCoordinate(c, true));
                if (temp < i) {
                    smPointCount1++;
                } else {
                    smPointCount2++;
                }
            }
            int grPointCount1 = 0;
            int grPointCount2 = 0;
            for (Coord3dDouble c : greaterRefPoints) {
                double temp = perpendicular2d.getProjection(OPoint2D.fromCoordinate(c, true));
                if (temp < i) {
                    grPointCount1++;
                } else {
                    grPointCount2++;
                }
            }

            // Skips a split when both classes have their majority on the same side, because it
            // does not separate them.
            if ((smPointCount1 < smPointCount2 && grPointCount1 < grPointCount2) || (smPointCount1 > smPointCount2 && grPointCount1 > grPointCount2)) {
                continue;
            }

            // The score counts points lying on their own class's side. For example, with smaller
            // points 8 below and 2 above and greater points 1 below and 9 above, the score is 8 +
            // 9 = 17. maxScore keeps the split position and maxRange its score. On a tie, the
            // first split found is kept because the comparison is strict.
            if (smPointCount1 > smPointCount2) {
                double temp = smPointCount1 + grPointCount2;
                if (maxScore == null || temp > maxRange) {
                    maxRange = temp;
                    maxScore = i;
                }
            } else {
                double temp = smPointCount2 + grPointCount1;
                if (maxScore == null || temp > maxRange) {
                    maxRange = temp;
                    maxScore = i;
                }
            }
        }
        if (maxScore == null) {
            return point.getCoordinate();
        }
        // The best split is turned into a 2D point on the perpendicular. A _cellSize by _cellSize
        // bounds is built from it to pick the points whose heights are averaged.
        Coord2dDouble refPoint = perpendicular2d.getPoint(maxScore).getCoordinate();
        SpatialBounds cell = SpatialBounds.fromCoordinate(refPoint, lineDetector.params._cellSize, lineDetector.params._cellSize, 0);
        List<Coord3dDouble> pointZList = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble c : smallerRefPoints) {
            if (cell.contains2D(c)) {
                pointZList.add(c);
            }
        }
        for (Coord3dDouble c : greaterRefPoints) {
            if (cell.contains2D(c)) {
                pointZList.add(c);
            }
        }

        // With no points in the cell, the new XY is kept with the input point's Z.
        if (pointZList.isEmpty()) {
            return new Coord3dDouble(refPoint.getX(), refPoint.getY(), point.getZ());
        }
        // calculate the average
        double sumz = 0;
        for (Coord3dDouble c : pointZList) {
            sumz += c.getZ();
        }
        // Mean height of the cell points. For example, Z values 1.0, 1.2 and 1.4 give 1.2.
        double avez = sumz / (1.0 * pointZList.size());

        return new Coord3dDouble(refPoint.getX(), refPoint.getY(), avez);
    }

    /**
     * Exposes a copy of each segment midpoint as a 3D point in positionPoints. The other lists are
     * left untouched.
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> objects,
            ArrayList<SpatialPoint> positionPoints, ArrayList<SpatialLine> spatialLines, ArrayList<SpatialArea> spatialAreas) {
                for (Coord3dDouble  c : this.points ) {
                    positionPoints.add(SpatialPoint.create(CoordinateModel.CM_3D, c.copy()));
                }
    }

    @Override
    public void setFeatureID(int featureID) {
        this.featureId = featureID;
    }

    @Override
    public int getFeatureID() {
        return featureId;
    }

    /**
     * Detector model types get a single legend entry; any other type gets an empty array.
     */
    @Override
    public Object[] getModelLegend(String modelType) {
        if (DetectionFeature.modelTypeDetector(modelType)) {
            return new Object[]{DetectionFeature.createFeatureLegend(null, null)};
        } else {
            return new Object[]{};
        }
    }

    @Override
    public Object[] getModelLegend(String modelType, int index) {
        return null;
    }

    /**
     * Returns null until buildFinalLine has filled coordinates. The array is cloned before it goes
     * into the part, and the part is closed according to the field set by checkClosed. The line is
     * transformed from currentSRID to newSRID, and the attribute set is created from the model's
     * first attribute set definition with this line's legend.
     */
    @Override
    public DetectedFeature getFeature(String currentSRID, String newSRID, String modelType) {
        if (coordinates == null || coordinates.length == 0) {
            return null;
        }

        SPath sp = SPath.fromPart(SPart.fromCoordinates(coordinates.clone(), closed));
        SpatialLine composition1 = new SpatialLine(sp);

        composition1 = (SpatialLine) composition1.transformCRS(currentSRID, newSRID);

        Model model = getModel(modelType);

        AttributeSet attrSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L,
                getModelLegend(modelType), true);


        SpatialInformationObject siObject = SpatialInformationObject.create(featureId, composition1, attrSet);

        TreeMap<String, Object> tempMap = new TreeMap<String, Object>();
        return new DetectedFeature(model.getDefinition(), newSRID, siObject, tempMap, 100);
    }

    /**
     * Returns null; this feature's output is produced through getFeature.
     */
    @Override
    public DetectedFeature[] getFeatures(String currentSRID, String newSRID, String modelType) {
        return null;
    }

    /**
     * Detector model types use the detection attribute set definition. Other types get a default
     * attribute set named "Attributes" with no definitions added.
     */
    protected static Model getModel(String modelType) {
        AttributeSetDefinition attributeSetDefinition = null;
        if (DetectionFeature.modelTypeDetector(modelType)) {
            attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                    "Attributes");
        }
        return Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D,
                5, 1, new AttributeSetDefinition[]{attributeSetDefinition}));
    }

    /**
     * Gets the AttributeDefinitions that are needed to create this Detection
     * feature item
     *
     * @return an array of AttributeDefinitions
     */
    public static AttributeDefinition[] getAttributeDefinitionList() {
        return new AttributeDefinition[0];
    }
}
