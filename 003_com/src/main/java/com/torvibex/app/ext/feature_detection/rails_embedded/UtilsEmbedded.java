/*
 * Numeric helpers for embedded rails that work on scan-window samples given as parallel arrays: t
 * along the window, u across it and z as height. getGrooveDepth scores a candidate position across
 * the window. fitGroove then fits lines to the groove and the ground around a chosen position and
 * returns their values at both ends of the window. Points are sorted by their distance from c into
 * a central band and a ground context beside it, and points farther out are ignored.
 */
package com.torvibex.app.ext.feature_detection.rails_embedded;

import com.torvibex.app.ext.feature_detection.rails.Params;
import com.torvibex.app.ext.feature_detection.rails.Utils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalDouble;

/**
 * Helpers of the embedded rail detection. An embedded (grooved) rail lies level with the ground
 * around it; what shows in the point cloud is the groove beside its head.
 */
public class UtilsEmbedded {

    /**
     * Points along the polyline, dist apart, keeping its first and last point
     */
    public static List<Coord3dDouble> generatePointsLine(List<Coord3dDouble> points, double dist) {
        // Delegates to Utils so that both rail packages resample lines the same way.
        return Utils.generatePointsLine(points, dist);
    }

    /**
     * Depth of a groove in the band of width 2 * half centred at c, from heights relative to the
     * trend of the scan window: the median of the context bands beside it (the ground) minus the
     * mean of the band points more than thickness below it. -Infinity if a band has no point or
     * no point lies that low.
     */
    public static double getGrooveDepth(double[] u, double[] z, double c, double half, double context, double thickness) {
        List<Double> band = new ArrayList<>();
        List<Double> ground = new ArrayList<>();
        for (int i = 0; i < u.length; i++) {
            // Distance across the window from the candidate centre; u and z must be the same
            // length.
            double d = Math.abs(u[i] - c);
            // The band takes priority, so each point is either in the band, in the ground or
            // ignored.
            if (d <= half)
                band.add(z[i]);
            else if (d <= half + context)
                ground.add(z[i]);
        }
        // -Infinity ranks below every real depth when candidates are compared.
        if (band.isEmpty() || ground.isEmpty())
            return Double.NEGATIVE_INFINITY;
        // The median keeps a few stray ground heights from moving the reference.
        double groundZ = Utils.median(ground);
        // Example with c = 0, half = 0.02, context = 0.05 and thickness = 0.01: u = {0, 0.01,
        // 0.04, 0.05, 0.06} and z = {-0.04, -0.005, 0, 0.001, 0.002} put the first two points in
        // the band and the rest in the ground. The ground median is 0.001, only -0.04 lies below
        // -0.009, and the depth is 0.041.
        OptionalDouble groove = band.stream().mapToDouble(Double::doubleValue).filter(v -> v < groundZ - thickness).average();
        if (!groove.isPresent())
            return Double.NEGATIVE_INFINITY;
        return groundZ - groove.getAsDouble();
    }

    /**
     * Fits an embedded rail found at c: the groove points (more than _trackThickness below the ground)
     * give the across line, the ground beside it (within _repos_ground_margin_embedded of the ground
     * line) the height line of the rail top.
     * Returns {u0, u1, z0, z1, halfWidth} at t = 0 and t = length.
     */
    public static double[] fitGroove(double[] t, double[] u, double[] z, double c, double length, Params params) {
        // The band is one rail-track width wide in total, centred on c.
        double half = params._railTrackWidth / 2;
        double margin = params._repos_ground_margin_embedded;
        List<Integer> band = new ArrayList<>();
        List<Integer> ground = new ArrayList<>();
        for (int i = 0; i < u.length; i++) {
            double d = Math.abs(u[i] - c);
            if (d <= half)
                band.add(i);
            else if (d <= half + params._railTrackContext)
                ground.add(i);
        }
        // fitLine gives {offset, slope}, read as value = [0] + [1] * t. The first ground fit still
        // contains the outliers that the next loop removes.
        double[] zl = Utils.fitLine(t, z, ground);
        // the ground points far from the ground line (curbs, objects) are left out
        List<Integer> kept = new ArrayList<>();
        for (int i : ground)
            if (Math.abs(z[i] - (zl[0] + zl[1] * t[i])) <= margin)
                kept.add(i);
        // The fit is redone only when at least two ground points remain; otherwise the first fit
        // is kept.
        if (kept.size() > 1)
            zl = Utils.fitLine(t, z, kept);
        List<Integer> groove = new ArrayList<>();
        // The groove is measured against the ground line at each point's own t, not against one
        // height, so a sloping window is handled.
        for (int i : band)
            if (z[i] < zl[0] + zl[1] * t[i] - params._trackThickness)
                groove.add(i);
        // With fewer than two groove points the across line is constant at c.
        double[] ul = groove.size() > 1 ? Utils.fitLine(t, u, groove) : new double[]{c, 0};
        // Starting at 0 keeps the fitted line inside the range, and with no groove points the half
        // width becomes 0.
        double min = 0, max = 0;
        for (int i : groove) {
            double r = u[i] - (ul[0] + ul[1] * t[i]);
            min = Math.min(min, r);
            max = Math.max(max, r);
        }
        // Half the residual spread, capped at half the band. Residuals from -0.01 to 0.02 give
        // 0.015, which stays unless half is smaller.
        double halfWidth = Math.min(half, (max - min) / 2);
        // Both lines are evaluated at t = 0 and t = length, the two ends of the window.
        return new double[]{ul[0], ul[0] + ul[1] * length, zl[0], zl[0] + zl[1] * length, halfWidth};
    }
}
