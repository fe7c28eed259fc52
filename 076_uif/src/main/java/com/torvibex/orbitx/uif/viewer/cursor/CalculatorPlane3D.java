/*
 * Places the cursor where the mouse ray meets a fixed, settable plane. The ray comes from the
 * projection's pixelToWorld, and the plane gives the ray parameter of the crossing. The cursor
 * gets a plane through the hit point with the target plane's normal, and a radius of pixelRadius
 * pixels measured at the hit's camera distance.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;

/**
 * Class used to compute 3D cursor positions. This classes uses a single plane
 * as target.
 */
public final class CalculatorPlane3D implements CursorPositionCalculator {

    /**
     * Target plane; setPlane replaces it, and it is read anew on each call.
     */
    private OPlane3D plane;
    private double pixelRadius;


    public CalculatorPlane3D(OPlane3D plane) {
        this.plane = plane;
        pixelRadius = 10.0;
    }

    public final OPlane3D getPlane() {
        return plane;
    }

    public final void setPlane(OPlane3D plane) {
        this.plane = plane;
    }

    public final double getPixelRadius() {
        return pixelRadius;
    }

    public final void setPixelRadius(double pixelRadius) {
        this.pixelRadius = pixelRadius;
    }

    @Override
    public final ViewCursorPosition calculatePosition(ViewSurface vs, double screenX, double screenY, boolean showParallelDirection,double screenDPI) {

        ViewProjection vp;
        if ((vp = vs.getProjection()) == null) {
            return null;
        }
        OLine3D mouseLine;
        mouseLine = OLine3D.create();
        vp.pixelToWorld(screenX, screenY, mouseLine);

        double t;
        t = plane.getLineIntersectionParameter(mouseLine);
        OPoint3D intersection;
        intersection = mouseLine.getPoint(t);
        double dmin;
        dmin = vp.getOrigin().getDistance(intersection);
        double realRadius;
        realRadius = pixelRadius * vp.getRaster().getPixelSizeAtDistance(dmin);

        // The cursor plane is the target plane moved to pass through the hit point, keeping its
        // normal.
        return ViewCursor.createCursorPosition(vp, intersection, OPlane3D.create(intersection, plane.getNormal()), realRadius);

    }


}
