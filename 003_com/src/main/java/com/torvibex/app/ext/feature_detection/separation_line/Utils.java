/*
 * Static helpers for the separation-line detector: fetching cloud points around a patch centre,
 * cutting them to a height band, keeping the largest 2D cluster of coordinates, 2D geometry on
 * lines (side test, distance, direction alignment, rotation, angle), comparing grid-cell colours
 * and counts, and writing features or points to OVF files. The methods share no state.
 * Detector-dependent helpers read the detector's point cloud, its two CRSs and its classification
 * parameters from the instance passed in. Several line helpers go through to2D, so Z is ignored in
 * their results.
 */
package com.torvibex.app.ext.feature_detection.separation_line;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    /**
     * Writes the message to standard output only when the flag is true, so callers can keep debug
     * output in place behind a switch.
     */
    protected static void print(boolean print, String message) {
        if (print) {
            System.out.println(message);
        }
    }

    /**
     * Arithmetic mean of the coordinates, or null for a null or empty array; e.g. (0,0,0) and
     * (2,4,6) give (1,2,3).
     */
    protected static Coord3dDouble getCenter(Coord3dDouble[] coords) {
        if (coords == null || coords.length == 0) {
            return null;
        }
        double x = 0, y = 0, z = 0;
        for (Coord3dDouble coord3dDouble : coords) {
            x += coord3dDouble.getX();
            y += coord3dDouble.getY();
            z += coord3dDouble.getZ();
        }
        return new Coord3dDouble(x / (1.0 * coords.length), y / (1.0 * coords.length), z / (1.0 * coords.length));
    }

    protected static List<CloudPoint> getPointcloudPoints(SeparationLineDetector detector, Coord3dDouble center, double radius) {
        // The box query is only a coarse prefilter; the loop below keeps points whose horizontal
        // distance from the centre is at most radius/2, so radius acts as a diameter. With radius
        // 2, only points within 1 unit in XY survive, at any height the box allows.
        SpatialBounds bounds = SpatialBounds.fromCoordinate(center, radius * 0.5, radius * 0.5, radius * 0.5);
        // Classification include/exclude lists from the detector parameters are applied here, and
        // both the point cloud and detector CRSs are handed over for the query.
        List<CloudPoint> bds = PointCloudUtils.getCloudPointsBounds3D(detector.pointCloud, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS, bounds, 0, detector.params.classificationInclude, detector.params.classificationExclude);
        List<CloudPoint> res = new ArrayList<>();
        for (CloudPoint p : bds) {
            if (CoordinateUtils.distance2D(p.getCoordinate(), center) <= radius * 0.5) {
                res.add(p);
            }
        }
        return res;
    }

    /**
     * Null features are reported on standard output and skipped. Any exception from writing the
     * file is printed rather than thrown, so a failed dump never stops detection.
     */
    protected static void print(List<DetectedFeature> features, String resultsDirPath, String POINTCLOUD_CRS) {
        Model model = SeparationLine.getModel(DetectionFeature.MODEL_TYPE_DETECTOR);
        for (DetectedFeature feature : features) {
            if (feature == null) {
                print(true, " ===== features == null");
                continue;
            }
            model.addObject(feature.getObject(), true);
        }
        try {
            FileUtils.createOVFFile(model, resultsDirPath, POINTCLOUD_CRS, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    protected static void print(boolean printPts, SeparationLineDetector detector, List<Coord3dDouble> points) {
        // Nothing is written when printing is off or there are no points.
        if (!printPts || points == null || points.isEmpty()) {
            return;
        }
        AttributeSetDefinition setDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = Model.create(ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{setDef}));
        // The model is new, so this base id is its current object count, and ids are assigned from
        // id0+1 upward.
        int id0 = model.getObjectCount();
        AttributeSet attributes = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0, new Object[]{}, true);
        int i = 1;
        for (int j = 0; j < points.size(); j++) {
            if (points.get(j) != null) {
                // Each point is transformed from the detector CRS back to the point cloud CRS
                // before export. Null entries are skipped without using up an id, so ids stay
                // consecutive. Every object shares the same empty attribute set.
                model.addObject(SpatialInformationObject.create(i + id0, SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(points.get(j), detector.DETECTOR_CRS, detector.POINTCLOUD_CRS)), attributes), true);
                i++;
            }
        }
        try {
            FileUtils.createOVFFile(model, SeparationLineDetector.resultsDirPath, detector.POINTCLOUD_CRS, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected static OLine2D to2D(OLine3D line3D) {
        // Drops Z by converting both end points; a null line gives null.
        return line3D == null ? null : new OLine2D(line3D.getPoint0().to2D(), line3D.getPoint1().to2D(), false);
    }

    /**
     * Check wether coordinate is to the left or right of the given line
     *
     * @param line       line to check the given coordinate
     * @param coordinate coordinate to check
     * @return true if the point is to the right of the given line, false otherwise
     */
    protected static boolean isToRight(OLine3D line, Coord2dDouble coordinate) {
        // The point is projected onto the 2D line, a perpendicular is built at that foot, and the
        // sign of the point's projection on that perpendicular decides the side. The test is
        // strict, so a zero projection counts as not right.
        OPoint2D point1 = OPoint2D.fromCoordinate(coordinate, false);
        OPoint2D projectionPoint = to2D(line).getProjectionPoint(point1);
        OLine2D perpendicularLine = to2D(line).getPerpendicular(projectionPoint);
        return perpendicularLine.getProjection(point1) > 0;
    }

    /**
     * Check whether coordinate is to the left or right of the given line
     *
     * @param line       line to check the given coordinate
     * @param coordinate coordinate to check
     * @return true if the point is to the right of the given line, false otherwise
     */
    protected static boolean isToRight(OLine2D line, Coordinate coordinate) {
        // Same side test as the 3D overload, applied directly to a 2D line with any coordinate.
        OPoint2D point1 = OPoint2D.fromCoordinate(coordinate, false);
        OLine2D perpendicularLine = line.getPerpendicular(line.getProjectionPoint(point1));
        return perpendicularLine.getProjection(point1) > 0;
    }

    /**
     * Get the 2D distance between the given line and coordinate
     *
     * @param line       line to check
     * @param coordinate coordinate to check
     * @return OLine's distance to the coordinate
     */
    protected static double getDistance2D(OLine3D line, Coord2dDouble coordinate) {
        // Z is discarded from the line before measuring.
        return to2D(line).getDistance(OPoint2D.fromCoordinate(coordinate, false));
    }

    /**
     * Check whether final computed line should be directed from B1 to B2 (or reverse)
     * lineB1 had to be turned, to fit lineB2 direction
     *
     * @param lineB1 line to check
     * @param lineB2 final line
     * @return lineB1, reversed if needed to follow lineB2's direction
     */
    protected static OLine3D checkDirection(OLine3D lineB1, OLine3D lineB2) {
        Vector v1 = new Vector(lineB1.getPoint0().getCoordinate(), lineB1.getPoint1().getCoordinate());
        Vector v2 = new Vector(lineB2.getPoint0().getCoordinate(), lineB2.getPoint1().getCoordinate());
        // The dot product is taken on the full vectors, so its value scales with both line
        // lengths.
        double dot = v1.dotProduct(v2);
        double magnitudeRef = v1.getMagnitude();
        if (v2.getMagnitude() < magnitudeRef) {
            magnitudeRef = v2.getMagnitude();
        }
        // When the dot product is below half the shorter magnitude, the lines are treated as too
        // close to perpendicular for the sign to decide. lineB1 is then swapped when its start
        // lies farther in 2D from lineB2's end than its own end does. E.g. lineB1 (0,0)->(1,0)
        // with lineB2 ending at (5,0): 5 > 4, so it is swapped.
        if (Math.abs(dot) < magnitudeRef * 0.5) {
            Coord3dDouble start = lineB1.getPoint0().getCoordinate();
            Coord3dDouble inter = lineB1.getPoint1().getCoordinate();
            Coord3dDouble end = lineB2.getPoint1().getCoordinate();
            if (CoordinateUtils.distance2D(start, end) > CoordinateUtils.distance2D(inter, end)) {
                lineB1 = lineB1.swapDirection();
            }
        } else if (dot < 0) {
            lineB1 = lineB1.swapDirection();
        }
        return lineB1;
    }

    /**
     * Get points bounds.
     *
     * @param patchPoints list of points
     * @return points bounds
     */
    protected static SpatialBounds getBounds(List<CloudPoint> patchPoints) {
        return PointsUtils.getBounds(PointsUtils.toCoordinates(patchPoints));
    }

    /**
     * Keeps points strictly inside the band centre Z ± radius/2; with centre Z 10 and radius 2,
     * points at Z 9 or 11 are dropped.
     */
    protected static List<CloudPoint> filterGround(List<CloudPoint> patchPoints, Coord3dDouble patchCenter, double radius) {
        List<CloudPoint> res = new ArrayList<>();
        for (CloudPoint point : patchPoints) {
            if (point.getZ() > patchCenter.getZ() - 0.5 * radius && point.getZ() < patchCenter.getZ() + 0.5 * radius) {
                res.add(point);
            }
        }
        return res;
    }

    /**
     * Single-linkage clustering in 2D: the link distance is the diagonal of a square of side
     * sampleDistance. Returns the largest cluster, or null for an empty input list.
     */
    protected static List<Coord3dDouble> getCluster(List<Coord3dDouble> coordinates, double sampleDistance) {
        double limitDist = Math.sqrt(2) * sampleDistance;
        // Works on a copy so the caller's list is left unchanged while points are consumed.
        List<Coord3dDouble> coords = new ArrayList<>(coordinates);
        List<List<Coord3dDouble>> clusters = new ArrayList<>();
        while (!coords.isEmpty()) {
            List<Coord3dDouble> cluster = new ArrayList<>();
            cluster.add(coords.get(0));
            coords.remove(0);
            boolean found = true;
            // Each pass adds every remaining point within limitDist of any current member, and
            // repeats until a pass adds nothing. Points can therefore chain far beyond limitDist
            // from the seed.
            while (found) {
                found = false;
                List<Coord3dDouble> toRemove = new ArrayList<>();
                for (Coord3dDouble point : coords) {
                    for (Coord3dDouble coordinate : cluster) {
                        if (CoordinateUtils.distance2D(coordinate, point) <= limitDist) {
                            toRemove.add(point);
                            break;
                        }
                    }
                }
                if (!toRemove.isEmpty()) {
                    found = true;
                    cluster.addAll(toRemove);
                    coords.removeAll(toRemove);
                }
            }
            clusters.add(cluster);
        }
        if (clusters.isEmpty()) {
            return null;
        }
        List<Coord3dDouble> biggestCluster = null;
        for (List<Coord3dDouble> cluster : clusters) {
            if (biggestCluster == null) {
                biggestCluster = cluster;
                continue;
            }
            // Strict comparison: on equal sizes the earlier cluster is kept.
            if (cluster.size() > biggestCluster.size()) {
                biggestCluster = cluster;
            }
        }
        return biggestCluster;
    }

    /**
     * Rotate the given line with the given angle along the given center.
     *
     * @param line         line to rotate
     * @param rotateCenter center of the rotation
     * @param angleDeg     rotation angle in degrees
     * @return the rotated line
     */
    protected static OLine3D rotateLine(OLine3D line, Coord3dDouble rotateCenter, double angleDeg) {
        OPoint3D p1 = line.getPoint0();
        OPoint3D p2 = line.getPoint1();
        // End points are moved so the rotation centre is the origin, rotated in XY by the angle in
        // radians, then moved back. Z values are kept.
        OPoint2D point1 = new OPoint2D(p1.getX() - rotateCenter.getX(), p1.getY() - rotateCenter.getY(), true);
        OPoint2D point2 = new OPoint2D(p2.getX() - rotateCenter.getX(), p2.getY() - rotateCenter.getY(), true);
        point1._rotate(Math.toRadians(angleDeg));
        point2._rotate(Math.toRadians(angleDeg));
        p1 = new OPoint3D(point1.getX() + rotateCenter.getX(), point1.getY() + rotateCenter.getY(), p1.getZ(), false);
        p2 = new OPoint3D(point2.getX() + rotateCenter.getX(), point2.getY() + rotateCenter.getY(), p2.getZ(), false);
        return new OLine3D(p1, p2, false);
    }

    protected static double calculateAngle(OLine3D line1, OLine3D line2) {
        OLine2D l1 = to2D(line1);
        OLine2D l2 = to2D(line2);
        // No intersection parameter means the angle is reported as 0.
        Double res = l1.checkIntersection(l2);
        if (res == null) {
            return 0.0;
        }
        OPoint2D p1A = l1.getPoint0();
        OPoint2D interP = l1.getPoint(res);
        OPoint2D p2A = l2.getPoint1();
        double distFromP1A = Math.pow(interP.getX() - p1A.getX(), 2) + Math.pow(interP.getY() - p1A.getY(), 2);
        double distFromP2A = Math.pow(interP.getX() - p2A.getX(), 2) + Math.pow(interP.getY() - p2A.getY(), 2);
        double distFromP1AToP2A = Math.pow(p2A.getX() - p1A.getX(), 2) + Math.pow(p2A.getY() - p1A.getY(), 2);
        // Law of cosines on squared distances: sqrt(4a²b²) equals 2ab. E.g. l1 (-1,0)->(1,0) and
        // l2 (0,-1)->(0,1) meet at (0,0), with a²=1, b²=1 and c²=2, so cos is 0 and the angle is
        // π/2. If the intersection coincides with l1's start or l2's end, the denominator is zero
        // and the result is NaN.
        double angle = Math.acos((distFromP1A + distFromP2A - distFromP1AToP2A) / Math.sqrt(4 * distFromP1A * distFromP2A));
        Coord2dDouble v1End = new Coord2dDouble(line1.getPoint0().getX() + line2.getPoint0().getX(), line1.getPoint0().getY() + line2.getPoint0().getY());
        Coord2dDouble v2End = new Coord2dDouble(line1.getPoint1().getX() + line2.getPoint1().getX(), line1.getPoint1().getY() + line2.getPoint1().getY());
        Vector v = new Vector(v1End, v2End);
        // The vector from summed start points to summed end points has the length of the two
        // direction vectors added, so a value above 90% of the summed lengths means the lines
        // point the same way. An acute angle is then shifted by π; in the example above, 2.83 is
        // not above 3.6, so there is no shift.
        if (v.getMagnitude() > (l1.getLength() + l2.getLength()) * 0.9 && angle < Math.PI / 2) {
            angle = angle + Math.PI;
        }
        return angle;
    }

    /**
     * Relative difference against the larger count, e.g. 80 and 100 give 0.2; two zeros give NaN.
     */
    protected static double getDiffPercentNumCells(int s1, int s2) {
        if (s1 > s2) {
            return (s1 - s2) / (1.0 * s1);
        }
        return (s2 - s1) / (1.0 * s2);
    }

    protected static double getDiffColors(Color c1, Color c2) {
        // Mean absolute RGB channel difference scaled to 0..1; black against white gives 1.
        return (Math.abs(c1.getRed() - c2.getRed()) + Math.abs(c1.getGreen() - c2.getGreen()) + Math.abs(c1.getBlue() - c2.getBlue())) / 3.0 / 255;
    }

    protected static Color getColor(List<Grid2D.Cell> cells) {
        double r = 0, g = 0, b = 0;
        int size = 0;
        for (Grid2D.Cell cell : cells) {
            if (cell != null && cell.hasColor()) {
                Color color = cell.getColor();
                r += color.getRed();
                g += color.getGreen();
                b += color.getBlue();
                size++;
            }
        }
        // Averages only non-null cells that have a colour, truncating each channel. With none, the
        // divisions give NaN, which the int cast turns into 0, giving black.
        return new Color((int) (r / (1.0 * size)), (int) (g / (1.0 * size)), (int) (b / (1.0 * size)));
    }

    protected static double convertToLineDistance(OLine3D line, double d) {
        // Turns an absolute distance into a fraction of the line length, e.g. 2.5 on a 10-long
        // line gives 0.25; a zero-length line gives an infinite or NaN result.
        return d / line.getLength();
    }

    protected static double convertToLineDistance(OLine2D line, double d) {
        return d / line.getLength();
    }

    /**
     * Inverse of convertToLineDistance for 3D lines: a fraction back to an absolute distance.
     */
    protected static double convertFromLineDistance(OLine3D line, double d) {
        return d * line.getLength();
    }
}
