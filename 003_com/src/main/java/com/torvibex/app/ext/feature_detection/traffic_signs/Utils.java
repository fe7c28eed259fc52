/*
 * Static helpers for the traffic-sign detection code. They cut cloud points to an area, cluster
 * them, strip the floor, choose overlapping clusters, read intensity ranges, scale and write
 * images, and fit planes. Cloud-point clustering runs DBSCAN and then mergeClusters with the same
 * distance, while 2D clustering lifts points to z = 0 and uses Clustering. Long loops poll a
 * detector or ProgressMonitor and break when asked to stop or cancel, so results can be partial or
 * unfiltered. getVerticalPlane is the plane step that VerticalPlane builds on.
 */
package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.math_tools.Clustering;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points2D;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Utils {

    protected static void print(boolean toPrint, String text){
        if (toPrint){
            System.out.println(text);
        }
    }

    /**
     * Returns the input list unchanged when there is no area or when all four 2D corners of
     * spatialBounds overlap the area. Otherwise it keeps only the points whose position overlaps
     * the area. spatialBounds is read only when spatialArea is non-null.
     */
    protected static List<CloudPoint> trimPointsToArea(SpatialArea spatialArea,SpatialBounds spatialBounds, List<CloudPoint> cloudPointList,TrafficSignDetector detector) {

        if (spatialArea == null) {
            return cloudPointList;
        }

        Coord2dDouble[] bounds = new Coord2dDouble[]{
                new Coord2dDouble(spatialBounds.getMinX(), spatialBounds.getMinY()),
                new Coord2dDouble(spatialBounds.getMinX(), spatialBounds.getMaxY()),
                new Coord2dDouble(spatialBounds.getMaxX(), spatialBounds.getMinY()),
                new Coord2dDouble(spatialBounds.getMaxX(), spatialBounds.getMaxY())
        };

        boolean areaContains = true;
        // Any corner outside the area forces the per-point filter. A stop or cancel seen first
        // breaks the loop with areaContains still true, so the whole input list comes back.
        for (Coord2dDouble bound : bounds) {

            if (detector.monitorStopOrCancel()){
                break;
            }

            boolean boundIntersect = spatialArea.hasOverlap(SpatialBounds.fromCoordinateList(new Coord2dDouble[]{bound}));
            if (!boundIntersect) {
                areaContains = false;
                break;
            }
        }
        if (areaContains) {
            return cloudPointList;
        }

        List<CloudPoint> cloudPoints = new ArrayList<>();
        for (CloudPoint cloudPoint : cloudPointList) {

            if (detector.monitorStopOrCancel()){
                break;
            }

            // Zero margins make this a test of the point itself against the area, and stopping
            // early returns only the points accepted so far.
            boolean intersect = spatialArea.hasOverlap(SpatialBounds.fromCoordinate(cloudPoint.getCoordinate(),0,0,0));
            if (intersect) {
                cloudPoints.add(cloudPoint);
            }
        }
        return cloudPoints;
    }

    protected static SpatialBounds getBounds(List<CloudPoint> cloudPoints) {
        return PointsUtils.getBounds(PointsUtils.toCoordinates(cloudPoints));
    }

    /**
     * Grows one bounds over every point's X and Y. An empty list returns the bounds as
     * constructed, with no point added.
     */
    protected static SpatialBounds getBounds2D(List<Point2D> points) {
        SpatialBounds bounds = new SpatialBounds();
        for (Point2D point : points) {
            bounds.addXY(point.getX(), point.getY());
        }
        return bounds;
    }

    /**
     * Returns null, not an empty list, for null or empty input. Points are lifted to z = 0 so
     * Clustering groups them by X and Y only, and each group is turned back into Point2D values
     * inside a DBSCAN.Cluster2D.
     */
    protected static List<DBSCAN.Cluster2D> getClusters2D(List<Point2D> points, int min, double dist) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        List<Coord3dDouble> coords = new ArrayList<>();
        for (Point2D pt : points) {
            coords.add(new Coord3dDouble(pt.getX(), pt.getY(), 0d));
        }
        // Clustering.getClusters2D takes the distance before the minimum count, the reverse of
        // this method's parameter order.
        List<List<Coord3dDouble>> cluster2Ds = Clustering.getClusters2D(coords, dist, min);
        List<DBSCAN.Cluster2D> clusters = new ArrayList<>();
        for (List<Coord3dDouble> clusterCoords : cluster2Ds) {
            List<Point2D> clusterPts = new ArrayList<>();
            for (Coord3dDouble c : clusterCoords) {
                clusterPts.add(new Point2D.Double(c.getX(), c.getY()));
            }
            clusters.add(new DBSCAN.Cluster2D(clusterPts));
        }
        return clusters;
    }
    /**
     * Same as getClusters2D but for OPoint3D input. Z is dropped, so points that differ only in
     * height can fall into one cluster.
     */
    protected static List<DBSCAN.Cluster2D> getClusters2D2(List<OPoint3D> points, int min, double dist) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        List<Coord3dDouble> coords = new ArrayList<>();
        for (OPoint3D pt : points) {
            coords.add(new Coord3dDouble(pt.getX(), pt.getY(), 0d));
        }
        List<List<Coord3dDouble>> cluster2Ds = Clustering.getClusters2D(coords, dist, min);
        List<DBSCAN.Cluster2D> clusters = new ArrayList<>();
        for (List<Coord3dDouble> clusterCoords : cluster2Ds) {
            List<Point2D> clusterPts = new ArrayList<>();
            for (Coord3dDouble c : clusterCoords) {
                clusterPts.add(new Point2D.Double(c.getX(), c.getY()));
            }
            clusters.add(new DBSCAN.Cluster2D(clusterPts));
        }
        return clusters;
    }

    /**
     * Runs DBSCAN with the given minimum count and distance, then merges the raw clusters using
     * that same distance. Returns null for null or empty input.
     */
    protected static List<DBSCAN.Cluster> getClusters(List<CloudPoint> points, int min, double dist,ProgressMonitor pm) {

        if (points == null || points.isEmpty()) {
            return null;
        }

        DBSCAN dbscan = new DBSCAN();
        dbscan.cluster(points, min, dist,pm);
        List<DBSCAN.Cluster> clusters = dbscan.mergeClusters(dist,pm);
        return clusters;
    }
    /**
     * Clusters and merges as the overload above. It then keeps only the clusters whose 3D bounds
     * contain coord, either as they are or after extending them by a margin of twice dist (1.0
     * when dist is 0.5), so clusters just short of coord still match.
     */
    protected static List<DBSCAN.Cluster> getClusters(List<CloudPoint> points, int min, double dist, Coord3dDouble coord,ProgressMonitor pm) {


        if (points == null || points.isEmpty()) {
            return null;
        }

        DBSCAN dbscan = new DBSCAN();
        dbscan.cluster(points, min, dist,pm);

        List<DBSCAN.Cluster> clusters = dbscan.mergeClusters(dist,pm);
        if (clusters == null) {
            return null;
        }

        List<DBSCAN.Cluster> clustersByExtension = new ArrayList<>();
        for (DBSCAN.Cluster cluster : clusters) {
            if(pm != null && (pm.shouldStop() || pm.shouldCancel()))
                break;

            SpatialBounds clusterBounds = PointsUtils.getBounds(cluster.getCoordinates());
            if (clusterBounds.contains3D(coord)) {
                clustersByExtension.add(cluster);
            } else {
                clusterBounds.extendMargin(dist*2,true);
                if (clusterBounds.contains3D(coord)) {
                    clustersByExtension.add(cluster);
                }
            }
        }


        return clustersByExtension;
    }

    /**
     * Removes, in place, each cluster with fewer than minPoints points, and a cluster with exactly
     * minPoints stays. Matches are gathered first and removed afterwards, because removing while
     * iterating the list would throw ConcurrentModificationException.
     */
    protected static void removeSmallClusters(int minPoints, List<DBSCAN.Cluster> clusters) {
        List<DBSCAN.Cluster> smallClusters = new ArrayList<>();
        for (DBSCAN.Cluster cluster : clusters) {
            if (cluster.getNumPoints() < minPoints) {
                smallClusters.add(cluster);
            }
        }
        clusters.removeAll(smallClusters);
    }


    /**
     * The given bounds object itself is widened by the detector's _neighborhood margin before the
     * query, so the caller sees the enlarged bounds afterwards.
     */
    protected static List<CloudPoint> getNeighborhood(SpatialBounds bounds, Detector signalsDetector) {
        bounds.extendMargin(signalsDetector.detector.params._neighborhood,true);

        return signalsDetector.getPoints(bounds);
    }

    /**
     * Keeps points at or above the lowest Z plus floorEdge. With a lowest Z of 10 and a floorEdge
     * of 0.3, a point at 10.2 is dropped and one at 10.3 is kept. Invalid bounds return the input
     * list as it is.
     */
    protected static List<CloudPoint> removeFloor(List<CloudPoint> points,double floorEdge) {
        SpatialBounds bounds = getBounds(points);
        if(bounds.isInvalid())
            return points;

        List<CloudPoint> orderedPoints = new ArrayList<>();
        double leftEdge = bounds.getMinZ() + floorEdge;
        for(CloudPoint pt : points) {
            if(pt.getZ() >= leftEdge)
                orderedPoints.add(pt);
        }

        return orderedPoints;
    }

    protected static DBSCAN.Cluster getClosestCluster(List<DBSCAN.Cluster> clusters, DBSCAN.Cluster targetCluster) {
        //Among the clusters whose bounds overlap the target, pick the nearest one
        SpatialBounds bounds = getBounds(targetCluster.getPoints());
        // Returns null when the target's bounds are invalid or no cluster overlaps them in 3D.
        // With exactly one overlapping cluster, that cluster is returned without measuring
        // distance.
        if(bounds.isInvalid())
            return null;

        List<DBSCAN.Cluster> closeClusters = new ArrayList<>();
        for(DBSCAN.Cluster c : clusters) {
            SpatialBounds b = getBounds(c.getPoints());
            if(b.isInvalid())
                continue;

            if(b.hasOverlap3D(bounds))
                closeClusters.add(c);
        }
        if(closeClusters.isEmpty())
            return null;
        if(closeClusters.size() == 1)
            return closeClusters.get(0);

        // The first candidate is always taken. After that, any distance not strictly smaller than
        // min is skipped, so among equal distances the earliest cluster in the list wins.
        Double min = null;
        DBSCAN.Cluster ret = null;
        for(DBSCAN.Cluster c : closeClusters) {
            double d = Points3D.distance(c.getPoints(),targetCluster.getPoints());
            if(ret != null && !(min > d))
                continue;
            min = d;
            ret = c;
        }
        return ret;
    }

    /**
     * For each representative, takes every still-unclaimed point of allPts that lies inside a box
     * around it and within neightbors by 3D distance. Returns an empty list for null or empty
     * representatives. allPts is copied first, so the caller's list is left unchanged.
     */
    protected static List<CloudPoint> getPointsCluster(List<CloudPoint> representPts, List<CloudPoint> allPts, double neightbors, ProgressMonitor monitor) {
        List<CloudPoint> ret = new ArrayList<>();
        if(representPts == null || representPts.isEmpty())
            return ret;

        List<CloudPoint> avaliablePoints = new ArrayList<>(allPts);
        for(CloudPoint pt : representPts) {
            if(monitor != null && (monitor.shouldStop() || monitor.shouldCancel()))
                break;

            SpatialBounds bounds = SpatialBounds.fromCoordinate(pt.getCoordinate(),neightbors,neightbors,neightbors);
            List<CloudPoint> fromClusterPts = new ArrayList<>();
            for(CloudPoint ptToEval : avaliablePoints) {
                if(monitor != null && (monitor.shouldStop() || monitor.shouldCancel()))
                    break;

                if(bounds.contains3D(ptToEval.getCoordinate()))
                    if (CoordinateUtils.distance3D(ptToEval.getCoordinate(), pt.getCoordinate()) <= neightbors)
                        fromClusterPts.add(ptToEval);
            }
            ret.addAll(fromClusterPts);
            // Claimed points leave the pool, so no point is added twice even when representatives
            // lie close together.
            avaliablePoints.removeAll(fromClusterPts);
        }
        // If fewer points were gathered than there are representatives, for instance after an
        // early stop, the representatives themselves are returned instead.
        if(ret.size() < representPts.size()) {
            return representPts;
        }
        return ret;
    }


    protected static List<CloudPoint> toList(CloudPoint[] cloudPoints) {
        List<CloudPoint> list = new ArrayList<>();
        for (CloudPoint cloudPoint : cloudPoints) {
            list.add(cloudPoint);
        }
        return list;

    }


    protected static List<Point2D> toList(Point2D[] points) {
        List<Point2D> tempList = new ArrayList<>();
        for (Point2D p : points) {
            tempList.add(p);

        }
        return tempList;
    }

    /**
     * Vector from p0 to p1 in X and Y: p0 (1, 2) and p1 (4, 6) give (3, 4).
     */
    protected static OPoint2D getVector(Coord2dDouble p0, Coord2dDouble p1) {
        return new OPoint2D(p1.getX() - p0.getX(), p1.getY() - p0.getY(), true);
    }

    /**
     * Any exception from writing is caught and not rethrown, so the call returns normally whether
     * or not the file was written.
     */
    protected static void printImage(BufferedImage image, String destFileName, Properties properties) {
        try {
            ImageWriteManager.write(destFileName, image, properties, null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns null for a null list and 0 for an empty one. getMaxIntensity below returns 0 in both
     * cases.
     */
    protected static Integer getMinIntensity(List<CloudPoint> cloudPoints) {
        Integer minIntensity = null;
        if (cloudPoints == null)
            return null;
        for(CloudPoint cloudPoint : cloudPoints) {
            if(minIntensity == null || cloudPoint.getIntensity() < minIntensity)
                minIntensity = cloudPoint.getIntensity();
        }
        if(minIntensity == null) {
            minIntensity = 0;
        }
        return minIntensity;
    }

    protected static int getMaxIntensity(List<CloudPoint> cloudPoints) {
        Integer maxIntensity = null;
        if (cloudPoints != null)
            for(CloudPoint cloudPoint : cloudPoints) {
                if(maxIntensity == null || cloudPoint.getIntensity() > maxIntensity)
                    maxIntensity = cloudPoint.getIntensity();
            }
        if(maxIntensity == null) {
            maxIntensity = 0;
        }
        return maxIntensity;
    }

    /**
     * The target size is width and height divided by multiplier and rounded, so 200 by 100 with
     * multiplier 2 gives 100 by 50. getScaledInstance returns a plain Image, so it is drawn into a
     * new ARGB BufferedImage, and a size that rounds to 0 makes these calls throw.
     */
    protected static  BufferedImage resizeImage(BufferedImage before, double width, double height,double multiplier) {
        int w = (int) Math.round(width / multiplier);
        int h = (int) Math.round(height / (multiplier * 1));
        Image tmp = before.getScaledInstance(w, h, Image.SCALE_SMOOTH);
        BufferedImage tmp2 = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = tmp2.createGraphics();
        g2d.drawImage(tmp, 0, 0, null);
        g2d.dispose();
        return tmp2;
    }

    /**
     * Works in the XY plane only. It builds a line through vertex along clockwiseRef's X and Y,
     * projects midPoint onto it, and passes midPoint, vertex and that projection to
     * Points2D.calculateAngle, converting the radian result to degrees.
     */
    protected static double calculateAngle(Coord3dDouble midPoint, Coord3dDouble vertex, OPoint3D clockwiseRef) {
        OLine2D rightSide = new OLine2D(OPoint2D.fromCoordinate(vertex, true), new OPoint2D(vertex.getX() + clockwiseRef.getX(), vertex.getY() + clockwiseRef.getY(), true), true);
        OPoint2D midPointP2d = OPoint2D.fromCoordinate(midPoint, true);
        OPoint2D vertexP2d = OPoint2D.fromCoordinate(vertex, true);
        OPoint2D projection = rightSide.getProjectionPoint(midPointP2d);

        double angle = Math.toDegrees(Points2D.calculateAngle(midPointP2d, vertexP2d, projection));

        return angle;
    }

    /**
     * Tiles the area's bounding box with squares of side squareDiameter from the minimum corner,
     * and the last row and column may reach past the maximum. X from 0 to 10 with side 4 gives
     * columns at 0, 4 and 8, the last covering 8 to 12. squareDiameter must be positive, or the
     * loops never advance.
     */
    protected static SpatialBounds[] divideArea(SpatialArea area, double squareDiameter) {
        List<SpatialBounds> table = new ArrayList<>();
        SpatialBounds bounds = area.getBounds();
        for(double x = bounds.getMinX(); x <= bounds.getMaxX(); x +=squareDiameter) {
            for(double y = bounds.getMinY(); y <= bounds.getMaxY(); y += squareDiameter) {
                SpatialBounds b = SpatialBounds.fromXY(x, y, x + squareDiameter, y + squareDiameter);
                table.add(b);
            }
        }
        return table.toArray(new SpatialBounds[table.size()]);
    }

    /**
     * Sums the 2D distances between consecutive coordinates, with Z ignored. Fewer than two
     * coordinates give 0.
     */
    protected static double getLineLength(Coordinate[] coordinates) {
        double total = 0;
        for(int i = 0; i < coordinates.length-1;i++)
            total += CoordinateUtils.distance2D(coordinates[i],coordinates[i+1]);
        return total;
    }

    /**
     * Fits a plane with PlaneFinder, then rebuilds it from three points: the centroid, the
     * centroid shifted by one in X and Y, and the centroid shifted by one in Z. Each point is
     * converted to the plane's local coordinates, its third coordinate is set to 0, and it is
     * converted back before the new plane is built and normalized. Returns null when no plane is
     * fitted.
     */
    protected static OPlane3D getVerticalPlane(ArrayList<OPoint3D> _points){
        OPlane3D plane = PlaneFinder.getPlane(_points);
        if(plane == null){
            return null;
        }

        //Get centroid of points
        OPoint3D centroid = new OPoint3D(0,0,0,true);
        for(OPoint3D pt : _points){
            centroid.setX(centroid.getX() + pt.getX());
            centroid.setY(centroid.getY() + pt.getY());
            centroid.setZ(centroid.getZ() + pt.getZ());
        }
        centroid.setX(centroid.getX()/(1d*_points.size()));
        centroid.setY(centroid.getY()/(1d*_points.size()));
        centroid.setZ(centroid.getZ()/(1d*_points.size()));

        OPoint3D cenPoint = new OPoint3D(centroid.getX(),centroid.getY(),centroid.getZ(),true);
        OPoint3D p2 = new OPoint3D(centroid.getX() + 1,centroid.getY() + 1,centroid.getZ(),true);
        OPoint3D p3 = new OPoint3D(centroid.getX(),centroid.getY(),centroid.getZ() + 1,true);

        OPoint3D _p0 = PlaneUtils.convertToPlanePoint(plane,cenPoint);
        OPoint3D _p1 = PlaneUtils.convertToPlanePoint(plane,p2);
        OPoint3D _p2 = PlaneUtils.convertToPlanePoint(plane,p3);

        OPoint3D __p0 = PlaneUtils.convertFromPlanePoint(plane,new OPoint3D(_p0.getX(),_p0.getY(),0,true));
        OPoint3D __p1 = PlaneUtils.convertFromPlanePoint(plane,new OPoint3D(_p1.getX(),_p1.getY(),0,true));
        OPoint3D __p2 = PlaneUtils.convertFromPlanePoint(plane,new OPoint3D(_p2.getX(),_p2.getY(),0,true));

        OPlane3D processed = new OPlane3D(__p0,__p1,__p2);
        processed = PlaneUtils.normalizePlane(processed);

        return processed;
    }

    protected static OPlane3D getVerticalPlaneCloudPoints(List<CloudPoint> points){
        ArrayList<OPoint3D> opoints = new ArrayList<>();
        for(CloudPoint pt : points)
            opoints.add(pt.getOPoint3D());
        return getVerticalPlane(opoints);
    }
    protected static OPlane3D getVerticalPlaneCoordinates(List<Coord3dDouble> points){
        ArrayList<OPoint3D> opoints = new ArrayList<>();
        for(Coord3dDouble pt : points)
            opoints.add(OPoint3D.fromCoordinate(pt,true));
        return getVerticalPlane(opoints);
    }


    protected static List<OPoint3D> getOpoints(List<CloudPoint> points){
        List<OPoint3D> opoints = new ArrayList<>();
        for(CloudPoint pt : points)
            opoints.add(pt.getOPoint3D());
        return opoints;
    }

    /**
     * Starts from Double.MIN_VALUE, the smallest positive double, so an empty list returns that
     * value rather than 0. VerticalPlane.getMaxDist returns 0 in that case.
     */
    protected static double getMaxDistancePlane(OPlane3D plane,List<CloudPoint> points){

        double greater = Double.MIN_VALUE;
        for(CloudPoint pt : points){
            double dist = plane.getDistance(pt.getOPoint3D());
            if(dist > greater) greater = dist;
        }

        return greater;
    }




}
