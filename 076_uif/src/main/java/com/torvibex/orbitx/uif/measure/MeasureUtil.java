package com.torvibex.orbitx.uif.measure;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.Transform;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionGroup;
import com.torvibex.orbitx.uif.viewport.snap.Lines;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

/**
 * Static helpers for the measure tools: mapping mouse positions into system coordinates, snapping,
 * and measuring lengths, areas and distances in a metric space.
 */
public final class MeasureUtil {
    public static final float STROKE_WIDTH = 0.85f;

    /*Extend line l so that it covers the edges of the viewdefinition*/
    public static OLine2D extendLineToView(OLine2D l, ViewDefinition vd) {
        //Find the projection of the view's origin to the line
        double proj = l.getProjection(new OPoint2D(vd.getOriginX(), vd.getOriginY(), false));
        //Compute the view's diagonal length...
        SpatialBounds b = vd.getWorkSet().getSpatialBounds();
        double w = b.getSizeX();
        double h = b.getSizeY();
        // The view diagonal reaches past every edge from any point inside the view. For example,
        // bounds of 300 by 400 give d = 500.
        double d = Math.sqrt(w * w + h * h);
        //...In line's space
        d /= l.getLength();
        //Calculate the extended line's points
        OPoint2D p0 = l.getPoint(proj - d);
        OPoint2D p1 = l.getPoint(proj + d);
        //And return a line starting on one of its sides and ending on the other
        return new OLine2D(p0, p1, false);
    }

    /**
     * Returns null when no segment lies under the mouse. Any exception from the lookup is logged
     * and also yields null rather than propagating.
     */
    public static OLine2D determineLine(ViewportFunctionGroup vfg, MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        LineSegment l = null;
        try {
            l = Lines.findLine(vfg.getManager(), x, y);
            if (l == null) {
                return null;
            }
            return OLine2D.fromCoordinates(l.getPoint0(), l.getPoint1());
        } catch (Exception ex) {
            Message.printError("MeasureUtil", ex, "Error while finding " +
                    "line segment to snap to..");
            return null;
        }
    }

    /**
     * A null event yields null. With snapping on, the point is replaced by whatever the snap
     * manager returns for its system coordinate.
     */
    public static OPoint2D determinePoint(ViewportFunctionGroup vfg, MouseEvent e, boolean snapping) {
        if(e==null) {
            return null;
        }
        int x = e.getX();
        int y = e.getY();
        OPoint2D p = OPoint2D.fromCoordinate(componentToSystem(vfg.getManager().getViewportComponent(), x, y), false);
        if (snapping) {
            p = OPoint2D.fromCoordinate(vfg.getManager().getSnapManager().findSnap(p.getCoordinate(), null), false);
        }
        return p;
    }

    /**
     * Same as the MouseEvent overload, for a component-space Point.
     */
    public static OPoint2D determinePoint(ViewportFunctionGroup vfg, Point e, boolean snapping) {
        if (e == null) {
            return null;
        }
        int x = e.x;
        int y = e.y;
        OPoint2D p = OPoint2D.fromCoordinate(componentToSystem(vfg.getManager().getViewportComponent(), x, y), false);
        if (snapping) {
            p = OPoint2D.fromCoordinate(vfg.getManager().getSnapManager().findSnap(p.getCoordinate(), null), false);
        }
        return p;
    }

    public static Coordinate componentToSystem(I_ViewportComponent vp, double x, double y) {
        //The viewport will project coordinates to system

        //component to viewport
        Point2D p = new Point2D.Double(x, y);
        // The order matters: component to viewport first, then render to system. systemToComponent
        // applies the inverse steps in reverse.
        p = vp.getComponentToViewportTransform().transform(p, null);

        //viewport to system
        p = vp.getViewport().getViewDefinition().getWorkSet().getRenderToSystemTransform().transform(p, null);

        return new Coord2dDouble(p.getX(), p.getY());
    }

    public static Coordinate systemToComponent(I_ViewportComponent vp, double x, double y) {

        //system to viewport
        Point2D p = new Point2D.Double(x, y);
        p = vp.getViewport().getViewDefinition().getWorkSet().getSystemToRenderTransform().transform(p, null);

        //viewport to component
        p = vp.getViewportToComponentTransform().transform(p, null);

        return new Coord2dDouble(p.getX(), p.getY());
    }

    public static Coordinate systemToComponent(ViewDefinition vd, double x, double y) {

        //system to viewport
        Point2D p = new Point2D.Double(x, y);
        // Only the system-to-render step is applied, so the result is in viewport (render)
        // coordinates, not component coordinates.
        p = vd.getWorkSet().getSystemToRenderTransform().transform(p, null);
        return new Coord2dDouble(p.getX(), p.getY());
    }

    //Transform a copy of the given path from source crs to dest crs
    private static SPath transformPath(SPath path, String source, String dest) {
        // The copy keeps the caller's path unchanged. If no transform exists, the copy is returned
        // still in the source CRS.
        path = path.copy(true);
        if (Transform.canTransform(source, dest)) {
            path.transform(new CRSTransform(source, dest), false);
        }
        return path;
    }

    private static OPoint2D transformPoint(OPoint2D point, String source, String dest) {
        // When the CRSs cannot be transformed, the same instance is returned untransformed.
        if (Transform.canTransform(source, dest)) {
            Coord2dDouble c = point.getCoordinate();
            return OPoint2D.fromCoordinate(new CRSTransform(source, dest).transform(c), true);
        }
        return point;
    }

    /**
     * Retrieves the length or area of the part.
     *
     * @param mfg    Function group to access the viewport's crs.
     * @param length true for the length, false for the area.
     */
    public static double getValue(MeasureFunctionGroup mfg, SPart part, boolean length) {
        return getValue(mfg, SPath.fromPart(part), length);
    }

    /**
     * Retrieves the path's length or area. If the crs is not metric, a temporary local metric
     * crs is created.
     */
    public static double getValue(MeasureFunctionGroup mfg, SPath path, boolean length) {
        String source = mfg.getManager().getViewport().getViewDefinition().getCRS();
        double val = 0;
        // A non-metric view CRS is measured in a temporary local metric plane anchored at the
        // path's first coordinate. That plane is dropped again once the value is computed.
        if (!CRS.isMetricCRS(source)) {
            String local = LocalGeoGraphicPlane.createMetricCRS(source, path.getCoordinate(0));
            SPath dp = transformPath(path, source, local);
            if (length) {
                val = com.torvibex.orbit.tool.spatial.line.Lines.getPathLength(dp);
            } else {
                val = Areas.calculateSurfaceArea(dp);
            }
            if (!Strings.equals(local, source)) {
                LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(local), true);
            }
        } else {
            if (length) {
                val = com.torvibex.orbit.tool.spatial.line.Lines.getPathLength(path);
            } else {
                val = Areas.calculateSurfaceArea(path);
            }
        }
        return val;
    }

    /**
     * Retrieves the distance from the point to the line. If the crs is not metric, a temporary
     * local metric crs is created to calculate the operation.
     */
    public static double getValue(MeasureFunctionGroup mfg, OLine2D line, OPoint2D point) {
        String source = mfg.getManager().getViewport().getViewDefinition().getCRS();
        double val = 0;
        if (!CRS.isMetricCRS(source)) {
            String local = LocalGeoGraphicPlane.createMetricCRS(source, point.getCoordinate());
            // Both endpoints go into the plane anchored at the measured point, keeping the line
            // and the point in one space.
            OLine2D l = Transform.canTransform(source, local) ? new OLine2D(transformPoint(line.getPoint0(),
                    source, local),
                    transformPoint(line.getPoint1(), source, local), true) : line;
            OPoint2D p = transformPoint(point, source, local);
            // The foot of the perpendicular from p on l, so the distance is taken from p to that
            // foot.
            OPoint2D snap = l.getPoint(l.getProjection(p));
            val = snap.getDistance(p);
            if (!Strings.equals(local, source)) {
                LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(local), true);
            }
        } else {
            OPoint2D snap = line.getPoint(line.getProjection(point));
            val = snap.getDistance(point);
        }
        return val;
    }

    /**
     * Retrieves the length of the part.
     *
     * @param mfg Function group to access the viewport's crs.
     */
    public static double getValue(MeasureFunctionGroup mfg, SPart part) {
        String source = mfg.getManager().getViewport().getViewDefinition().getCRS();
        double val = 0;
        if (!CRS.isMetricCRS(source)) {
            String local = LocalGeoGraphicPlane.createMetricCRS(source, part.getStartCoordinate());
            SPath path = SPath.fromPart(part);
            SPath newPath = transformPath(path, source, local);
            // The path was built from this single part, so part 0 is that part after
            // transformation.
            val = newPath.getPart(0).calculateLength();
            if (!Strings.equals(local, source)) {
                LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(local), true);
            }
        } else {
            val = part.calculateLength();
        }
        return val;
    }
}
