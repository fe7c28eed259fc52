package com.torvibex.app.ext.feature_detection.pipelines;

import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Util functions class for pipeline detection
 */
public class Utils {

    protected static void print(boolean print, final String msg) {
        if (print) {
            System.out.println(msg);
        }
    }

    /**
     * Clusters and gets the nearest cluster to a coordinate.
     * @param clusterSet             coordinate set to cluster
     * @param nearestTo              cluster nearest to this coordinate is returned
     * @param clusteringThreshold    threshold to break cluster
     * @param detector               detector checked for stop or cancel requests
     * @return nearest cluster
     */
    protected static List<Coord3dDouble> getCluster(List<Coord3dDouble> clusterSet, Coord3dDouble nearestTo,
                                                    double clusteringThreshold, PipelineDetector detector) {
        // Clustering uses 2D distance only, so heights are ignored.
        List<List<Coord3dDouble>> clusterList = Clustering.getClusters2D(clusterSet, clusteringThreshold, 1);
        List<Coord3dDouble> bestCluster = null;
        double bestDist = 0;
        for (List<Coord3dDouble> cluster : clusterList) {
            // Returns null on a stop or cancel request, the same as when there are no clusters at
            // all.
            if (detector.monitorStopOrCancel()) {
                return null;
            }
            double minDist = Double.MAX_VALUE;
            for (Coord3dDouble coord : cluster) {
                double thisDist;
                if ((thisDist = CoordinateUtils.distance2D(coord, nearestTo)) < minDist) {
                    minDist = thisDist;
                }
            }
            // The first cluster with a point within the threshold wins at once, even if a later
            // one is closer.
            if (minDist <= clusteringThreshold) {
                bestCluster = cluster;
                break;
            }
            // The null check makes the first cluster count regardless of the initial bestDist of
            // 0.
            if (bestCluster == null || minDist < bestDist) {
                bestCluster = cluster;
                bestDist = minDist;
            }
        }
        return bestCluster;
    }

    /**
     * Converts sPath 2D coordinates to a sPath in a plane.
     * @param path       2D sPath
     * @param plane      plane onto where to convert
     * @return sPath on plane
     */
    protected static SPath getPath3D(SPath path, OPlane3D plane) {
        Coordinate[] newCoordinates = new Coordinate[path.getCoordinateCount()];
        for (int i = 0; i < path.getCoordinateCount(); i++) {
            Coordinate coordinate = path.getCoordinate(i);
            // Plane coordinates get z = 0, so any z in the input path is ignored.
            newCoordinates[i] = PlaneUtils.convertFromPlaneCoordinate(plane,
                    new Coord3dDouble(coordinate.getX(), coordinate.getY(), 0));
        }
        return SPath.fromPart(SPart.fromCoordinates(newCoordinates, true));
    }

    /**
     * Converts 3D coordinates in a sPath to coordinates in a plane. This way we have a bidimensional sPath
     * @param path    3D sPath
     * @param plane   plane onto where to project
     * @return sPath projected on the plane
     */
    protected static SPath getPath2D(SPath path, OPlane3D plane) {
        Coordinate[] newCoordinates = new Coordinate[path.getCoordinateCount()];
        for (int i = 0; i < path.getCoordinateCount(); i++) {
            // Every path coordinate must be a Coord3dDouble, or this cast throws.
            newCoordinates[i] = PlaneUtils.convertToPlaneCoordinate(plane, (Coord3dDouble) path.getCoordinate(i));
        }
        return SPath.fromPart(SPart.fromCoordinates(newCoordinates, true));
    }

    /**
     * Checks how many points in the path 'path' are contained in list of coordinates 'coords'
     * It checks using horizontal distance between coordinates
     * @param path                path to be checked
     * @param coords              coordinate list
     * @param horizontalThreshold distance threshold
     * @return number of path points near at least one coordinate
     */
    protected static int countPathPtsWithCoords(SPath path, List<Coord3dDouble> coords, double horizontalThreshold) {
        int count = 0;
        Coordinate[] coordinates = path.listCoordinates();
        for (Coordinate pathCoord : coordinates) {
            // The box is a cheap 2D prefilter. The exact circle test follows, so box corners
            // farther than the threshold do not count.
            SpatialBounds search = SpatialBounds.fromCoordinate(pathCoord, horizontalThreshold, horizontalThreshold, 0);
            for (Coord3dDouble coord : coords) {
                if (search.contains2D(coord)) {
                    if (CoordinateUtils.distance2D(pathCoord, coord) <= horizontalThreshold) {
                        count++;
                        // Each path point counts at most once, so the result never exceeds the
                        // path's coordinate count.
                        break;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Returns translated path adding to all its coordinates a offset.
     * @param path    path to translate
     * @param offsetX offset in x
     * @param offsetY offset in y
     * @return translated path
     */
    protected static SPath moveSPath(SPath path, double offsetX, double offsetY) {
        Coordinate[] newCoordinates = new Coordinate[path.getCoordinateCount()];
        for (int i = 0; i < path.getCoordinateCount(); i++) {
            Coordinate c = path.getCoordinate(i);
            // The result is flat: z is set to 0, not offset.
            newCoordinates[i] = new Coord3dDouble(c.getX() + offsetX, c.getY() + offsetY, 0);
        }
        return SPath.fromPart(SPart.fromCoordinates(newCoordinates, true));
    }

    /**
     * Computes the line fitted through three coordinates
     * @param start  start coordinate
     * @param middle middle coordinate
     * @param end    end coordinate
     * @return fitting line
     */
    protected static OLine3D getFittedLine(Coord3dDouble start, Coord3dDouble middle, Coord3dDouble end) {
        ArrayList<OPoint3D> pipePoints = new ArrayList<OPoint3D>();
        OPoint3D startPoint = OPoint3D.fromCoordinate(start, true);
        OPoint3D endPoint = OPoint3D.fromCoordinate(end, true);
        pipePoints.add(startPoint);
        pipePoints.add(OPoint3D.fromCoordinate(middle, true));
        pipePoints.add(endPoint);
        // Endpoints are projected onto the fitted line, so the result can differ from start and
        // end. Its direction follows start to end.
        OLine3D direction = LineFinder.getLine(pipePoints);
        double t1 = direction.getProjection(startPoint);
        double t2 = direction.getProjection(endPoint);
        return new OLine3D(direction.getPoint(t1), direction.getPoint(t2), true);
    }

    /**
     * Gets the sum, over all points, of the horizontal distance to the nearest vertex of the area
     * @param area   area whose vertices are compared
     * @param points points to measure
     * @return sum of minimum distances
     */
    protected static double getSumDiff(SpatialArea area, OPoint3D[] points) {
        double sumDiff = 0;
        for (int i = 0; i < points.length; i++) {
            // An area with no coordinates adds Double.MAX_VALUE per point. No points give 0.
            double minDist = Double.MAX_VALUE;
            for (Coordinate c : area.listCoordinates()) {
                double thisDist;
                if ((thisDist = CoordinateUtils.distance2D(c, points[i].getCoordinate())) < minDist) {
                    minDist = thisDist;
                }
            }
            // For example, nearest vertices at 1 and 3 give a sum of 4.
            sumDiff += minDist;
        }
        return sumDiff;
    }


    /**
     * Gets the diameter of a circle. If the flag is false gets the bounding box of the path and returns its x size.
     * If not returns the greatest horizontal distance between coordinates of the path.
     * @param path - circumference scanned before
     * @param simpleRadius - flag to decide the method
     * @return diameter of the circle
     */
    protected static double getCircleDiameter(SPath path, boolean simpleRadius) {
        // The bounding box X extent only matches the diameter for a round profile. For an
        // elongated one it is just the width along X.
        if (!simpleRadius) {
            SpatialArea spatialArea = new SpatialArea(path);
            SpatialBounds bbox = spatialArea.getBoundingBox();
            return bbox.getSizeX();
        }
        double maxRadius = Double.MIN_VALUE;
        Coordinate[] coordinates = path.listCoordinates();
        // With fewer than three coordinates the inner loop never runs and Double.MIN_VALUE is
        // returned.
        for (int i = 0; i < coordinates.length; i++) {
            Coordinate c1 = coordinates[i];
            for (int j = 2; j < coordinates.length; j++) {
                Coordinate c2 = coordinates[j];
                double vertexDist;
                if ((vertexDist = CoordinateUtils.distance2D(c1, c2)) > maxRadius) {
                    maxRadius = vertexDist;
                }
            }
        }
        return maxRadius;
    }

    /**
     * Gets the inclination of a line if it is possible
     * @param line line to measure
     * @return Inclination in radians
     */
    protected static double getInclinationLine(OLine3D line) {
        if (line == null) {
            return Double.NaN;
        }
        OPoint3D point1 = line.getPoint0();
        // The reference is a unit vertical line from the start point.
        OPoint3D point2 = new OPoint3D(point1.getX(), point1.getY(), point1.getZ() + 1, true);
        double angle = line.getAngle(OLine3D.fromPoints(point1, point2));
        return angle;
    }

    /**
     * Gets the difference in the inclination between 2 pipeline segments. If not possible returns NaN
     * @param P1 first segment
     * @param P2 second segment
     * @return Difference in inclination in Degs
     */
    protected static double getInclinationDifference(PipelineSegment P1, PipelineSegment P2) {
        double inclination1 = P1.getInclination();
        double inclination2 = P2.getInclination();
        if (!Double.isNaN(inclination1) && !Double.isNaN(inclination2)) {
            // Absolute value, so 30 and 50 give 20 either way. Units are whatever the segments
            // hold, which is degrees after calculateSegmentInclination.
            return Math.abs(inclination1 - inclination2);
        } else {
            return Double.NaN;
        }
    }

    /**
     * Returns translated path adding to all its coordinates an offset.
     * @param path   path to translate
     * @param point1 offset
     * @return translated path
     */
    protected static SPath moveSPath(SPath path, OPoint3D point1) {
        Coordinate[] coords1 = path.listCoordinates();
        Coordinate[] newCoords = new Coordinate[coords1.length];
        for (int i = 0; i < coords1.length; i++) {
            // Unlike the other moveSPath, z is offset too, by the point's z.
            newCoords[i] = new Coord3dDouble(coords1[i].getX() + point1.getX(),
                coords1[i].getY() + point1.getY(),
                coords1[i].getZ() + point1.getZ());
        }
        return SPath.fromPart(SPart.fromCoordinates(newCoords, true));
    }

}
