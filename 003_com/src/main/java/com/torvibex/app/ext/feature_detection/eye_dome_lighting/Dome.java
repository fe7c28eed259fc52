package com.torvibex.app.ext.feature_detection.eye_dome_lighting;

import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Utility class to calculate shading factor.</p>
 *
 */
public class Dome {

    /**
     * Calculate shading factor between pov and point.
     *
     * @param pov          Point of view.
     * @param point        Measurement point.
     * @param calculator   Calculator from which a context can be retrieved.
     * @param domeRadius   Dome radius.
     * @param kernelRadius Kernel radius.
     * @return Shading factor.
     */
    protected static double calculateShading(Coord3dDouble pov, Coord3dDouble point, EDLCalculator calculator, double domeRadius, double kernelRadius) {
        // Get the line between pov and point and its perpendicular.
        OLine2D line2D = OLine2D.fromCoordinates(point, pov);
        // The perpendicular is taken at the line's first point, which was built from point, so the
        // vertical plane passes through the measurement point across the view direction.
        OLine2D perpendicular = line2D.getPerpendicular(line2D.getPoint0());
        // Create the vertical plane between pov and point and its normalized/rotated equivalent (i.e. z=0)
        OPlane3D verticalPlane = OPlane3D.createVertical(
                perpendicular.getPoint0().to3D(point.getZ()), perpendicular.getPoint1().to3D(point.getZ()));
        OPlane3D plane = PlaneUtils.normalizePlane(verticalPlane);
        // Dome offsets are added to the point expressed in plane coordinates, and each result is
        // mapped back, so the dome is centred on the point.
        Coord3dDouble planeCenter = PlaneUtils.convertToPlaneCoordinate(plane, point);
        // Calculate the angular step between dome points.
        double gap = angularStep(domeRadius, kernelRadius);
        // Points of the dome.
        List<Coord3dDouble> pointList = new ArrayList<>();
        // Ring 0 coordinate.
        for (double step = 0; step < Math.PI * 2; step += gap) {
            double cx = domeRadius * Math.sin(step);
            double cy = domeRadius * Math.cos(step);
            pointList.add(PlaneUtils.convertFromPlaneCoordinate(plane, new Coord3dDouble(planeCenter.getX() + cx, planeCenter.getY() + cy, 0)));
        }
        // Upper rings coordinate, one ring per elevation step j.
        for (double j = gap; j <= Math.PI / 2; j += gap) {
            double layerDomeRadius = domeRadius * Math.cos(j);
            // deltaZ is the offset along the plane's third axis, so the upper rings stack away
            // from the plane up to j = π/2.
            double deltaZ = domeRadius * Math.sin(j);
            // Rings shrink towards the top. Once layerDomeRadius drops below half the kernel
            // radius this is NaN, so the inner loop adds only its step-0 point. With the defaults,
            // the sixth ring (j ≈ 1.504, radius ≈ 0.013) is such a single point.
            double layerGap = angularStep(layerDomeRadius, kernelRadius);
            for (double step = 0; step < Math.PI * 2; step += layerGap) {
                double cx = layerDomeRadius * Math.sin(step);
                double cy = layerDomeRadius * Math.cos(step);
                pointList.add(PlaneUtils.convertFromPlaneCoordinate(plane, new Coord3dDouble(planeCenter.getX() + cx, planeCenter.getY() + cy, deltaZ)));
            }
        }
        // For each point in dome, check if it is seen from (or hided to) pov.
        int count = 0;
        // The context is fetched once and reused for every dome point.
        List<Coord3dDouble> contextList = calculator.getContext(point);
        // Ring 0 always holds its step-0 point, so the list is never empty and the returned ratio
        // lies in [0, 1] without dividing by zero.
        for (Coord3dDouble cd : pointList) {
            OLine3D line = OLine3D.fromCoordinates(cd, pov);
            boolean shaded = false;
            for (Coord3dDouble ce : contextList) {
                OPoint3D pce = OPoint3D.fromCoordinate(ce, true);
                // If the context point is within the kernel around the line and projects
                // onto its positive side, the dome point is counted as shaded.
                if (line.getDistance(pce) <= kernelRadius && line.getProjection(pce) >= 0) {
                    shaded = true;
                    // A dome point counts once, however many context points block it.
                    break;
                }
            }
            if (shaded) {
                count += 1;
            }
        }
        // Return ratio of shaded/total dome point.
        return 1.0 * count / (1.0 * pointList.size());
    }

    /**
     * Angular step
     *
     * @param domeRadius   dome radius.
     * @param kernelRadius kernel radius.
     * @return Angular step.
     */
    private static double angularStep(double domeRadius, double kernelRadius) {
        // This is the angle of a chord of length kernelRadius on a circle of radius domeRadius, so
        // neighbouring dome points sit about one kernel apart. Example: 0.05 and 0.2 give
        // 2*asin(0.125) ≈ 0.2507 rad, which is 26 points on ring 0. Needs kernelRadius <=
        // 2*domeRadius; above that asin gets an argument over 1 and returns NaN.
        return 2 * Math.asin(0.5 * kernelRadius / domeRadius);
    }
}
