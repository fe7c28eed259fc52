/*
 * Turns the mouse position on the 3D map into a line thickness while a line is being drawn. A
 * straight base line is taken from the first to the last point of the drawn line and projected to
 * screen pixels. The mouse distance from that base line is doubled and scaled from pixels into the
 * units of the line's CRS. The result is handed to the drawing through a DoubleConsumer, and a
 * rectangle of that width is drawn around the base line with the value written beside the cursor.
 * The static renderThickness is shared with the length profile overlay.
 */
package com.torvibex.orbitx.interactive.path3D.overlay;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.path.DrawPathOn3DMapOnlyLines;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawGraphicsUtil;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.TreeMap;
import java.util.function.DoubleConsumer;

/**
 * Dynamic overlay of the 3D map that lets the user size the thickness of a drawn line: the mouse
 * distance from the line is half the thickness. The band is drawn around the line and its width
 * is handed to the drawing function.
 */
public final class Thickness3DMapOverlay implements I_ViewportOverlay {
    private DrawPathOn3DMapOnlyLines drawPath;
    private MeasureManager measureManager;

    public Thickness3DMapOverlay(DrawPathOn3DMapOnlyLines drawPath, MeasureManager measureManager) {
        this.drawPath = drawPath;
        this.measureManager = measureManager;
    }

    @Override
    public void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap<String, Object> parameters) {
        if (drawPath.isDrawing()) {
            renderThickness(g, view, measureManager, drawPath.getMeasureObject(), drawPath.getMeasureCRS(), drawPath::setThickness);
        }
    }

    /**
     * Draws the band of the line (from its first to its last point) that reaches the mouse, and
     * hands its width, in the units of the measure CRS, to setThickness. Nothing is drawn without
     * a line, a mouse position on the 3D map or a visible line.
     */
    static void renderThickness(Graphics2D g, ViewDefinition view, MeasureManager measureManager, SpatialObject line, String crs,
                                DoubleConsumer setThickness) {
        // The mouse position comes from the 3D viewer of the measure manager, not from the view
        // being rendered, so that viewer must exist.
        MapViewer viewer = measureManager.getMap3DViewer();
        // Any missing link in the chain from line to mouse controller ends the call quietly. A
        // line needs two coordinates so that its first and last points can differ.
        if (line == null || line.getPath() == null || line.getPath().getCoordinateCount() < 2 || viewer == null
                || viewer.getViewComponent() == null || viewer.getViewComponent().getMouseController() == null) {
            return;
        }
        Point mouse = viewer.getViewComponent().getMouseController().getPosition();
        SPath path = line.getPath();
        // Only the end points are used, so a polyline with bends is treated as the straight chord
        // between its ends.
        Coordinate c0 = path.getCoordinate(0);
        Coordinate c1 = path.getCoordinate(path.getCoordinateCount() - 1);
        OPoint3D p0 = OPoint3D.create();
        OPoint3D p1 = OPoint3D.create();
        // Both ends are moved from the line's CRS into the view CRS before projection. If either
        // end cannot be placed on screen (worldToPixel gives false), no band is drawn and no
        // thickness is set.
        if (mouse == null
                || !view.worldToPixel(OPoint3D.fromCoordinate(ControlManager.transformCoordinateTo(c0, crs, view.getCRS()), true), p0)
                || !view.worldToPixel(OPoint3D.fromCoordinate(ControlManager.transformCoordinateTo(c1, crs, view.getCRS()), true), p1)) {
            return;
        }
        OLine2D base = new OLine2D(new OPoint2D(p0.getX(), p0.getY(), false), new OPoint2D(p1.getX(), p1.getY(), false), false);
        double pixelLength = base.getLength();
        // Ends that project onto the same pixel would make the scale below a division by zero, so
        // the call stops there.
        if (pixelLength == 0) {
            return;
        }
        // Pixels are turned into line units by the scale of the line on screen.
        double pixelDistance = base.getDistance(new OPoint2D(mouse.getX(), mouse.getY(), false));
        // The world length is measured between the untransformed coordinates, so it is in the
        // units of the line's own CRS rather than the view CRS.
        double worldLength = OPoint3D.fromCoordinate(c0, true).getCoordinateDistance(c1);
        // The distance is doubled because the mouse marks half the band. For example, with the
        // mouse 10 px from the base line, a world length of 100 and a screen length of 200 px, the
        // thickness is 2 * 10 * 100 / 200 = 10.
        double thickness = 2 * pixelDistance * worldLength / pixelLength;
        setThickness.accept(thickness);
        // The corners go around the rectangle in order: start side, end side, then the same two
        // points on the opposite side of the base line.
        OPoint2D[] corners = new OPoint2D[4];
        corners[0] = base.getPerpendicular(base.getPoint0()).getPointAtDistance(pixelDistance);
        corners[1] = base.getPerpendicular(base.getPoint1()).getPointAtDistance(pixelDistance);
        corners[2] = base.getPerpendicular(base.getPoint1()).getPointAtDistance(-pixelDistance);
        corners[3] = base.getPerpendicular(base.getPoint0()).getPointAtDistance(-pixelDistance);
        for (int i = 0; i < 4; i++) {
            OPoint2D a = corners[i];
            // The index wraps with % 4, so the last edge runs from corner 3 back to corner 0 and
            // closes the outline.
            OPoint2D b = corners[(i + 1) % 4];
            DrawGraphicsUtil.drawConnectionLineXY(g, a.getX(), a.getY(), b.getX(), b.getY(), ControlManager.getColor(), ControlManager.getComposite(), ControlManager.getStroke());
        }
        // The value is written 12 pixels right of and above the cursor, so it does not sit under
        // the pointer.
        DrawGraphicsUtil.drawText(g, mouse.getX() + 12, mouse.getY() - 12, UnitManager.getUnitValue1(thickness, 1, true, false, null, null), ControlManager.getColor());
    }
}
