/*
 * Wraps one plane fitted to a set of cloud points, plus a separately added point list. The
 * constructor fits the plane through findPlane and leaves the point list null until addPoints
 * creates it. findPlane accepts a Hover3Dridges result only when it holds a single plane.
 */
package com.torvibex.app.ext.feature_detection.surface;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;

public class Surface {

    private OPlane3D plane;
    private List<CloudPoint> points;

    public Surface(List<CloudPoint> pts) {

        if (pts == null || pts.size() == 0) {
            return;
        }

        this.plane = findPlane(pts);
    }

    public List<CloudPoint> getPoints() {
        return this.points;
    }

    public OPlane3D getPlane() {
        return this.plane;
    }

    /**
     * Needs a non-null plane; thres is compared with the angle from angle(), which lies between 0
     * and PI, and a NaN angle gives false.
     */
    public boolean normalIsSimilar(OPoint3D point, double thres) {
        double angle = angle(this.plane.getNormal(), point);
        if (angle <= thres) {
            return true;
        }
        return false;
    }

    public void addPoints(List<CloudPoint> pts) {
        if (this.points == null) {
            this.points = new ArrayList<CloudPoint>();
        }
        this.points.addAll(pts);
    }

    public static OPlane3D findPlane(List<CloudPoint> pts) {
        if (pts == null || pts.size() == 0) {
            return null;
        }

        Hover3Dridges rsc = new Hover3Dridges(null);
        OPlane3D[] planes = rsc.getPlanes(pts);

        if (planes == null) {
            return null;
        }

        // A two-plane result is treated as no fit and gives null.
        if (planes.length == 1) {
            return planes[0];
        }

        return null;
    }

    public static double angle(OPoint3D p1, OPoint3D p2) {
        // Clamping the cosine to [-1, 1] keeps rounding from producing NaN in acos; for (1,0,0)
        // and (0,1,0) the dot product is 0 and the result is PI/2, while a zero-length vector
        // divides by zero and yields NaN.
        return Math.acos(Math.max(-1.0, Math.min(1.0, (p1.getX() * p2.getX() + p1.getY() * p2.getY() + p1.getZ() * p2.getZ()) / (Math.sqrt(Math.pow(p1.getX(), 2) + Math.pow(p1.getY(), 2) + Math.pow(p1.getZ(), 2)) * Math.sqrt(Math.pow(p2.getX(), 2) + Math.pow(p2.getY(), 2) + Math.pow(p2.getZ(), 2))))));
    }
}
