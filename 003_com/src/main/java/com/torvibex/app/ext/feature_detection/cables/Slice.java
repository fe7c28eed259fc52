/*
 * Finds neighbouring cables in a thin cross-section through a reference cable. The constructor
 * keeps the unit horizontal axis of the cable. getNewAnchors2 gathers the detector's points in a
 * cube around a position, keeps those inside the slab and clusters them with DBSCAN. It returns
 * the centres of the clusters that lie away from the position.
 */
package com.torvibex.app.ext.feature_detection.cables;

import com.torvibex.app.ext.feature_detection.math_tools.Cluster;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical slice across a cable: a thin slab perpendicular (2D) to the cable axis, used to find
 * anchor points of neighbouring cables.
 */
public class Slice {

    /** Unit horizontal direction of the cable axis. */
    private final double dx, dy;
    /** Distance of the anchor points to the slice position (radius of the slice). */
    private final double radius;
    /** Thickness of the slice along the cable axis. */
    private final double width;
    /** Minimum number of points of a cluster to become an anchor. */
    private final int minPts;

    /**
     * @param ends   the two ends of the reference cable (they give the axis direction)
     * @param center position of the slice
     * @param radius radius around the slice position where anchors are searched
     * @param width  thickness of the slice
     * @param minPts minimum number of points of a cluster
     */
    public Slice(Coord3dDouble[] ends, Coord3dDouble center, double radius, double width, int minPts) {
        // A horizontal axis of zero length, with the ends stacked vertically, falls back to the X
        // axis, which avoids a division by zero.
        double ax = ends[1].getX() - ends[0].getX(), ay = ends[1].getY() - ends[0].getY();
        double n = Math.hypot(ax, ay);
        if (n == 0) {
            ax = 1;
            n = 1;
        }
        this.dx = ax / n;
        this.dy = ay / n;
        this.radius = radius;
        this.width = width;
        this.minPts = minPts;
    }

    /**
     * Clusters the points of the slice placed at the given position and returns the centre of
     * each cluster (the cluster holding the position itself excluded).
     *
     * @param detector the cable detector giving the points
     * @param position position of the slice
     * @return the anchor points found
     */
    protected Coord3dDouble[] getNewAnchors2(CableDetector detector, Coord3dDouble position) {
        // The cube query only gathers candidates; the slab test below picks the points of the
        // slice.
        List<CloudPoint> points = detector.getPoints(SpatialBounds.fromCoordinate(position, radius, radius, radius));
        List<CloudPoint> slice = new ArrayList<>();
        for (CloudPoint p : points) {
            double vx = p.getX() - position.getX(), vy = p.getY() - position.getY(), vz = p.getZ() - position.getZ();
            // along is the offset on the cable axis and across is the horizontal offset
            // perpendicular to it. With the axis on X, width 0.2 and radius 1, a point offset by
            // 0.05, 0.6, 0.3 has along 0.05, within 0.1. Its cross-section distance is hypot(0.6,
            // 0.3) ≈ 0.67, so it is kept.
            double along = vx * dx + vy * dy;
            double across = -vx * dy + vy * dx;
            if (Math.abs(along) <= 0.5 * width && Math.hypot(across, vz) <= radius) {
                slice.add(p);
            }
        }
        List<Coord3dDouble> anchors = new ArrayList<>();
        if (slice.isEmpty()) {
            return new Coord3dDouble[0];
        }
        DBSCAN dbscan = new DBSCAN();
        // The neighbourhood distance is the slice width but never below 0.1, so a width of 0.02
        // gives 0.1. The same distance later marks the cluster of the reference cable.
        dbscan.cluster(slice, minPts, Math.max(width, 0.1));
        for (Cluster c : dbscan.getClusters()) {
            // Clusters below minPts are dropped even when DBSCAN returned them.
            if (c.getNumPoints() < minPts) {
                continue;
            }
            CloudPoint cc = c.getClusterCenter();
            double dist = Math.sqrt(Math.pow(cc.getX() - position.getX(), 2) + Math.pow(cc.getY() - position.getY(), 2)
                    + Math.pow(cc.getZ() - position.getZ(), 2));
            // the cluster at the slice position is the reference cable itself
            if (dist <= Math.max(width, 0.1)) {
                continue;
            }
            anchors.add(new Coord3dDouble(cc.getX(), cc.getY(), cc.getZ()));
        }
        return anchors.toArray(new Coord3dDouble[0]);
    }
}
