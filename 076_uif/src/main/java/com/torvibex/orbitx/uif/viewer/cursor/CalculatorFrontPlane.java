/*
 * Places the cursor where the mouse ray crosses a plane through a settable anchor point, with a
 * normal taken from the view projection, so the plane follows the camera while the anchor stays
 * put. The ray comes from pixelToWorld and the plane gives the ray parameter of the crossing. The
 * cursor radius is a fixed pixel count turned into a world size at the crossing's distance from
 * the camera.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;

/**
 * Class used to compute 3D cursor positions. This class uses a front plane
 * passing by a 3D point.
 */
public final class CalculatorFrontPlane implements CursorPositionCalculator {

    /**
     * Point the front plane passes through; setAnchorPoint replaces it, and it is read anew on
     * each call.
     */
    private OPoint3D anchorPoint;
    private double pixelRadius;


    public CalculatorFrontPlane(OPoint3D anchorPoint) {
        this.anchorPoint = anchorPoint;
        pixelRadius = 10.0;
    }

    public final OPoint3D getAnchorPoint() {
        return anchorPoint;
    }

    public final void setAnchorPoint(OPoint3D anchorPoint) {
        this.anchorPoint = anchorPoint;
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
        // Without a projection no mouse ray can be built, so no cursor is returned.
        if ((vp = vs.getProjection()) == null) {
            return null;
        }
        OLine3D mouseLine;
        mouseLine = OLine3D.create();
        vp.pixelToWorld(screenX, screenY, mouseLine);

        OPoint3D objectionPoint;
        OPlane3D f;
        // The normal is the offset from the projection origin to the point moveOriginPoint(1, 0,
        // 0) returns, so it is rebuilt from the current camera on every call.
        objectionPoint = vp.moveOriginPoint(1.0, 0.0, 0.0);
        objectionPoint = objectionPoint.subtract(vp.getOrigin());
        f = OPlane3D.create(anchorPoint, objectionPoint);

        double t;
        t = f.getLineIntersectionParameter(mouseLine);
        OPoint3D intersection;
        intersection = mouseLine.getPoint(t);
        double dmin;
        dmin = vp.getOrigin().getDistance(intersection);

        double realRadius;
        // Example: 10 pixels times a pixel size of 0.02 at distance dmin gives a radius of 0.2
        // world units.
        realRadius = pixelRadius * vp.getRaster().getPixelSizeAtDistance(dmin);

        return ViewCursor.createCursorPosition(vp, intersection, OPlane3D.create(intersection, f.getNormal()), realRadius);

    }



}
