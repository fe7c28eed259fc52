/*
 * Places the cursor where the mouse ray meets the horizontal plane at a settable height planeZ.
 * The cursor gets a plane with normal UNIT_Z and a radius of pixelRadius pixels, turned into a
 * world size at the hit's distance from the camera.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.tool.Numbers;

public final class CalculatorHorizontalPlane implements CursorPositionCalculator {

    /**
     * Z value the mouse ray is intersected at; setPlaneZ changes it between calls.
     */
    private double planeZ;
    private double pixelRadius;


    public CalculatorHorizontalPlane(double planeZ) {
        this.planeZ = planeZ;
        pixelRadius = 10.0;
    }

    public final double getPlaneZ() {
        return planeZ;
    }

    public final void setPlaneZ(double planeZ) {
        this.planeZ = planeZ;
    }

    public final double getPixelRadius() {
        return pixelRadius;
    }

    public final void setPixelRadius(double pixelRadius) {
        this.pixelRadius = pixelRadius;
    }

    @Override
    public final ViewCursorPosition calculatePosition(ViewSurface vs, double screenX, double screenY, boolean showParallelDirection,double dist) {

        ViewProjection vp;
        if ((vp = vs.getProjection()) == null) {
            return null;
        }
        OLine3D mouseLine;
        mouseLine = OLine3D.create();
        vp.pixelToWorld(screenX, screenY, mouseLine);

        double t;
        t = mouseLine.getPointAtZ(planeZ);
        // A NaN or infinite parameter gives no usable point, so null is returned instead of
        // building one.
        if (!Numbers.isFiniteDouble(t)) {
            return null;
        }
        OPoint3D intersection;
        intersection = mouseLine.getPoint(t);
        double dmin;
        dmin = vp.getOrigin().getDistance(intersection);

        double realRadius;
        // The default of 10 pixels becomes 10 times the world size of one pixel at distance dmin.
        realRadius = pixelRadius * vp.getRaster().getPixelSizeAtDistance(dmin);

        return ViewCursor.createCursorPosition(vp, intersection, OPlane3D.create(intersection, OPoint3D.UNIT_Z), realRadius);

    }


}
