/*
 * Places the cursor on whichever reference plane the measurement helper finds under the mouse,
 * using the data set list and map viewer given at construction. The helper returns a world
 * position and a plane, and the plane can be snapped to fixed angular steps. The cursor then gets
 * four symbol points around the hit. Their spread is fixed in screen pixels, turned back into
 * world units, and enlarged when the hit is close to the camera.
 */
package com.torvibex.orbitx.uif.viewer.cursor;

import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Rotation3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.buffer.ViewSurface;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.UseExtraMeasureOptions;
import com.torvibex.orbitx.uif.viewer.measure2.ViewerMeasurement;

public final class CalculatorReferencePlanes implements CursorPositionCalculator {

    private DataSetList dataSetList;
    private MapViewer mapViewer;

    public CalculatorReferencePlanes(DataSetList dataSetList, MapViewer mapViewer) {
        this.dataSetList = dataSetList;
        this.mapViewer = mapViewer;
    }

    /**
     * Creates the 4 extrem points of the symbol cursor.
     */
    private static OPoint3D[] createSymbolPoints(OPlane3D cursorPlane, OPoint3D cursorPosition, double size) {
        OPoint3D[] p;
        p = new OPoint3D[4];
        for (int i = 0; i < 4; i++) {
            p[i] = OPoint3D.create();
        }
        OPoint3D axisX;
        // axisX lies along the plane's first direction with length size; axisY is its cross
        // product with the normal, so it lies in the plane at right angles to axisX.
        axisX = cursorPlane.getDirection1().setLength(size);
        OPoint3D axisY;
        axisY = axisX.crossProduct(cursorPlane.getNormal());

        double a;
        a = 0.0;
        // Angles 0, 90, 180 and 270 degrees give centre plus axisX, plus axisY, minus axisX and
        // minus axisY, up to rounding in cos and sin.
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
        // Casting truncates toward zero, so 12.7 becomes 12; these whole pixels go to the helper
        // and to getScale.
        mouseX = (int) screenX;
        mouseY = (int) screenY;
        ViewerMeasurement vm;
        vm = UseExtraMeasureOptions.useReferencePlanesIntersection(dataSetList, mapViewer, mouseX,
                mouseY, "CalculatorReferencePlanes", false);
        // When no reference plane is found under the mouse, no cursor is returned.
        if (vm == null) {
            return null;
        }

        OPoint3D intersection;
        intersection = vm.getWorldPosition();
        OPlane3D plane;
        plane = vm.getPlane();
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
            // Example: yaw 44 gives 44 / 30 = 1.47, rounded to 1, so 30; pitch 46 gives 1.53,
            // rounded to 2, so 60. A unit Y vector is then turned by the rounded pitch about X and
            // by the negated yaw about Z to form the new normal.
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
        gsd = vp.getRaster().getPixelSizeAtDistance(1.0);

        // The symbol size is divided by the ratio of the viewer scale
        // to the pixel size at distance 1.

        symbolSize /= (1.0 * scale / gsd);

        // If we are near the surface, we have to enlarge the symbol
        if (distToCamera < 15) {
            double coef;
            // The factor falls linearly: distance 1 gives 3, 8 gives 2, and 14 gives about 1.14;
            // distances below 1 would exceed 3 and are capped.
            coef = 3.0 - (distToCamera - 1.0) / 7.0;
            if (coef > 3.0) {
                coef = 3.0;
            }
            if (coef < 1.0) {
                coef = 1.0;
            }
            symbolSize *= coef;
        }

        // Half the size is passed so that opposite symbol points lie symbolSize apart.
        pos.setSymbolPoints(createSymbolPoints(plane, intersection, symbolSize * 0.5));
        return pos;

    }



}
