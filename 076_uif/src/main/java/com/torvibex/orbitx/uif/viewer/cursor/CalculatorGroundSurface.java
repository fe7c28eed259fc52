package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.UseExtraMeasureOptions;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;

/**
 * Class used to compute 3D cursor positions. This classes uses a single ground
 * surface as target.
 */
public final class CalculatorGroundSurface implements CursorPositionCalculator {

    private MapViewer mapViewer;


    public CalculatorGroundSurface(MapViewer mapViewer) {
        this.mapViewer = mapViewer;
    }

    /**
     * Creates the 4 extreme points of the symbol cursor.
     */
    private static OPoint3D[] createSymbolPoints(OPlane3D cursorPlane, OPoint3D cursorPosition, double size) {
        OPoint3D[] p;
        p = new OPoint3D[4];
        for (int i = 0; i < 4; i++) {
            p[i] = OPoint3D.create();
        }
        OPoint3D axisX;
        axisX = cursorPlane.getDirection1().setLength(size);
        OPoint3D axisY;
        axisY = axisX.crossProduct(cursorPlane.getNormal());

        double a;
        a = 0.0;
        for (int i = 0; i < 4; i++) {
            double vx;
            double vy;
            vx = Math.cos(a);
            vy = Math.sin(a);
            p[i].setX(cursorPosition.getX() + vx * axisX.getX() + vy * axisY.getX());
            p[i].setY(cursorPosition.getY() + vx * axisX.getY() + vy * axisY.getY());
            p[i].setZ(cursorPosition.getZ() + vx * axisX.getZ() + vy * axisY.getZ());
            a += Math.PI / 2.0;
        }

        return p;
    }

    @Override
    public final ViewCursorPosition calculatePosition(ViewSurface vs, double screenX, double screenY, boolean showParallelDirection,double dist) {
        // Matrix of projection
        ViewProjection vp;
        if ((vp = vs.getProjection()) == null) {
            return null;
        }
        int mouseX;
        int mouseY;
        // Casting truncates toward zero, so the ground lookup and the scale use whole pixel
        // positions.
        mouseX = (int) screenX;
        mouseY = (int) screenY;
        ViewerMeasurement vm;
        vm = UseExtraMeasureOptions.useGroundSurfaceIntersection(
                mapViewer, mouseX, mouseY, "CalculatorGroundSurface", false);
        // No ground surface under the mouse gives no cursor position.
        if (vm == null) {
            return null;
        }

        OPoint3D intersection;
        intersection = vm.getWorldPosition();

        OPlane3D plane;
        plane = vm.getPlane();
        // The normal's pan and tilt are rounded to the nearest multiple of 30, e.g. 44 becomes 30
        // and 45 becomes 60. A new normal is built from +Y, tilted about X first and then panned
        // about Z; swapping the two rotations would give another direction.
        if (showParallelDirection) {
            // Snap the plane orientation to 30 degree steps
            OPoint3D n;
            n = plane.getNormal();
            double yaw;
            double pitch;
            yaw = ViewProjection.getPanAngle(n);
            pitch = ViewProjection.getTiltAngle(n);
            double valueStepDegree;
            valueStepDegree = 30;

            double a;
            double b;
            a = valueStepDegree * Math.round(yaw / valueStepDegree);
            b = valueStepDegree * Math.round(pitch / valueStepDegree);
            n = new OPoint3D(0.0, 1.0, 0.0, true);
            Rotation3D.rotateX(n, b);
            Rotation3D.rotateZ(n, -a);
            plane = OPlane3D.create(intersection, n);
        }


        ViewCursorPosition pos = new ViewCursorPosition();
        pos.setCRS(vp.getCRS());
        pos.setProjection(vp);
        pos.setObjectPlane(plane);
        pos.setPosition(intersection);

        // Adapt size of symbol cursor to scale viewer.
        double symbolSize = 30; // Symbol size is 30.0 pixels in screen.
        double distToCamera = intersection.getDistance(vp.getOrigin());

        double scale; // Scale of viewer at the cursor distance
        double gsd; // Pixel size at distance 1.
        scale = vp.getScale(mouseX, mouseY, distToCamera);
        // Dividing the 30 pixels by scale / gsd keeps the symbol the same size on screen at any
        // distance.
        gsd = vp.getRaster().getPixelSizeAtDistance(1.0);

        // The symbol size is divided by the ratio of the viewer scale
        // to the pixel size at distance 1.

        symbolSize /= (1.0 * scale / gsd);

        // If we are near the surface, we have to enlarge the symbol
        if (distToCamera < 15) {
            double coef;
            // The symbol grows as the camera comes closer: 1 gives 3, 8 gives 2, 14 gives about
            // 1.14. Below 1 the formula passes 3, so it is capped.
            coef = 3.0 - (distToCamera - 1.0) / 7.0;
            if (coef > 3.0) {
                coef = 3.0;
            }
            if (coef < 1.0) {
                coef = 1.0;
            }
            symbolSize *= coef;
        }

        // Half the size is passed, since the points are offsets from the centre and span the full
        // size end to end.
        pos.setSymbolPoints(createSymbolPoints(plane, intersection, symbolSize * 0.5));
        return pos;

    }

}
