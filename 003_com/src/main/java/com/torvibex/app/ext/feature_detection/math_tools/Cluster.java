/*
 * Holds cloud points as one cluster, with null-skipping single adds, membership checks by object
 * identity, and a center recomputed as the per-axis mean.
 */
package com.torvibex.app.ext.feature_detection.math_tools;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A cluster of cloud points.
 *
 */
public class Cluster {
    private List<CloudPoint> points;

    private CloudPoint clusterCenter;

    public Cluster() {

        points = new ArrayList<>();
    }

    public Cluster(List<CloudPoint> points) {
        // Keeps the caller's list itself, so later additions here also change that list.
        this.points = points;
    }

    public Cluster(CloudPoint[] points) {

        this.points = new ArrayList<>();

        for (CloudPoint point : points) {

            this.points.add(point);
        }

    }

    public void addPoint(CloudPoint point) {

        try {

            // Reading each coordinate throws on a null point before the add, so nulls are skipped
            // here.
            point.getX();
            point.getY();
            point.getZ();

            points.add(point);

        } catch (NullPointerException e) {
            // null points are ignored
        }

    }

    public boolean isInCluster(CloudPoint point) {

        for (CloudPoint point_0 : points) {

            // Compares references, so an equal but distinct point object is not found.
            if(point_0 == point) {

                return true;
            }

        }

        return false;
    }

    public CloudPoint getClusterCenter() {

        double x = 0;
        double y = 0;
        double z = 0;

        // With no points, each 0/0 division yields NaN coordinates; every call recomputes and
        // overwrites the stored center.
        for (CloudPoint point : points) {

            x += point.getX();
            y += point.getY();
            z += point.getZ();

        }

        CloudPoint clusterCenter = new CloudPoint();
        clusterCenter.setX(x / points.size());
        clusterCenter.setY(y / points.size());
        clusterCenter.setZ(z / points.size());

        this.clusterCenter = clusterCenter;

        return this.clusterCenter;
    }

    public int getNumPoints() {

        return points.size();
    }

    public List<CloudPoint> getPoints() {

        // Returns the live list, so caller changes affect the cluster.
        return this.points;
    }


    public void addPoints(List<CloudPoint> points) {


        this.points.addAll(points);
    }
}
