package com.torvibex.orbitx.uif.viewer.action;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.viewing.ViewUtils;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Actions that scales the view with boundaries.
 */
public final class ZoomBoundsAction {

    /**
     * Indicate if this real value is finite.
     * @param a Real value.
     * @return True if the value is finite, false otherwise.
     */
    private static boolean isFinite(double a) {
        // NaN is rejected along with both infinities, so a transform that yields no usable size is
        // caught as well.
        if (a == Double.NEGATIVE_INFINITY) {
            return false;
        } else if (a == Double.POSITIVE_INFINITY) {
            return false;
        } else if (Double.isNaN(a)) {
            return false;
        }
        return true;
    }


    /**
     * Sets the top view on the map with bounds.
     * 
     * @param vc2D the 2D viewport component.
     * @param bounds the bounds to show.
     */
    public static void doTopWithBoundsMap2D(I_ViewportComponent vc2D, CRSSpatialBounds bounds) {
       
        // Missing or invalid bounds leave the 2D view unchanged, without any message.
        if (bounds == null || !bounds.getBounds().isValid()) {
            return;
        }
        ViewDefinition vdef = vc2D.getViewport().getViewDefinition();
        
        // A view without a CRS takes the CRS of the bounds, so the transform below keeps the same
        // system.
        if (vdef.getCRS() == null) {
            vdef.setCRS(bounds.getCRS());
        }
        // Get a transformed spatial bounds.
        CRSSpatialBounds newBounds = bounds.transformTo(vdef.getCRS());
        // Verify that the bounds size is finite.
        double height = newBounds.getBounds().getSizeY();
        double width = newBounds.getBounds().getSizeX();
        // Non-finite sizes are logged and abort before the view definition is touched.
        if (!isFinite(height) || !isFinite(width)) {
            Message.printError("ZoomBoundsAction", "Invalid bounds " + "with height '" + height + "' and width '" + width + "'");
            return;
        }
        // Test if it's a projected coordinate system.
        SpatialBounds viewSystemBounds = newBounds.getBounds();
        CRS crs = CRSFactory.findCRS(vdef.getCRS());
        // The margin goes on a copy, so the transformed bounds stay as they were.
        SpatialBounds sysBounds = viewSystemBounds.copy();
        // Only projected systems get a margin; geographic bounds are shown as they are.
        if (crs.isProjected()) {
            // Compute the extension for a projected system.
            double dm = Math.max(sysBounds.getSizeY(), sysBounds.getSizeX());
            if (dm == 0) {
                dm = 10;
            }
            dm *= 0.1;
            sysBounds.extendMargin(dm, false);
        }
        // Set the view definition and refresh the viewer.
        vdef.setBoundsSystemArea(sysBounds);
        // The edited definition is set back before rendering so the viewport uses the new area.
        vc2D.getViewport().setViewDefinition(vdef);
        vc2D.render();
    }


    /**
     * Sets the top view on the viewer with bounds.
     * 
     * @param vc3D the viewer component.
     * @param bounds the bounds to show.
     */
    public static void doTopWithBounds(ViewerComponent vc3D, CRSSpatialBounds bounds) {
        if (vc3D == null) {
            return;
        }
        ArrayList<CRSSpatialBounds> boundsList;
        // Without usable bounds the viewer still gets a plain top view rather than nothing.
        if (bounds == null || !bounds.getBounds().isValid()) {
            Message.print("ZoomBoundsAction", "Do Top View");
            Viewer viewer = vc3D.getViewer();
            NavigationActions.doTop(viewer, false);
            return;
        }
        Message.print("ZoomBoundsAction", "Do Top View with bounds");
        boundsList = new ArrayList<CRSSpatialBounds>();
        Viewer viewer = vc3D.getViewer();
        ViewDefinition view = vc3D.getViewDefinition();
        if (view == null) {
            return;
        }
        // Get the crs of the view definition.
        String crs = view.getCRS();
        // Get a transformed spatial bounds.
        CRSSpatialBounds newBounds = bounds.transformTo(crs);
        // Verify that the bounds size is finite.
        double height = newBounds.getBounds().getSizeY();
        double width = newBounds.getBounds().getSizeX();
        // Non-finite bounds are passed on without a margin instead of being rejected, unlike the
        // 2D path.
        if (!isFinite(height) || !isFinite(width)) {
            boundsList.add(newBounds);
        }
        // Test if it's a projected coordinate system.
        else {
            CRS crsObject = CRSFactory.findCRS(crs);
            if (crsObject.isProjected()) {
                // Compute the extension for a projected system.
                SpatialBounds sysBounds = newBounds.getBounds().copy();
                // Same margin rule as the 2D map: 10% of the larger side, or 1 when both sides are
                // zero.
                double dm = Math.max(sysBounds.getSizeY(), sysBounds.getSizeX());
                if (dm == 0) {
                    dm = 10;
                }
                dm *= 0.1;
                sysBounds.extendMargin(dm, false);
                newBounds = new CRSSpatialBounds(crs, sysBounds);
                boundsList.add(newBounds);
            } else {
                boundsList.add(newBounds);
            }
        }
        NavigationActions.doTop(viewer, boundsList);
    }


    /**
     * Zoom to the bounds.
     * 
     * @param desktop the desktop.
     * @param bounds the bounds to show.
     */
    public static void zoomToBounds(UIFDesktop desktop, CRSSpatialBounds bounds) {
        if (bounds == null) {
            return;
        }
        if (desktop != null) {
            // 3D and GL views skip the popup-menu check that follows; it only gates the 2D
            // viewport.
            if (desktop.isViewGL()) {
                ViewerComponent vc3D = desktop.getViewerComponentGL();
                doTopWithBounds(vc3D, bounds);
                return;
            } else if (desktop.isView3D()) {
                ViewerComponent vc3D = desktop.getViewerComponent3D();
                doTopWithBounds(vc3D, bounds);
                return;
            }
            ViewportFunctionManager vfm2D = desktop.getViewportFunctionManager2D();
            if (!vfm2D.isPopupMenuEnabled()) {
                return;
            }
            if (bounds == null || !bounds.getBounds().isValid()) {
                Message.printError("ZoomBoundsAction", "Invalid project bounds");
                return;
            }
            Message.print("ZoomBoundsAction", "Set system area with bounds");
            // Get the viewport component associated with this view.
            I_ViewportComponent vc2D = desktop.getViewportComponent();
            ViewDefinition vdef = vc2D.getViewport().getViewDefinition();
            if (vdef.getCRS() == null) {
                vdef.setCRS(bounds.getCRS());
            }
            // Get a transformed spatial bounds.
            CRSSpatialBounds newBounds = bounds.transformTo(vdef.getCRS());
            SpatialBounds spatialBounds = newBounds.getBounds();
            // Test if the two points are equals
            if (spatialBounds.getMin3D().isEqual3D(spatialBounds.getMax3D())) {
                double scale = vdef.getScale();
                if (scale > 0.002) {
                    Message.print("ZoomBoundsAction", "Min and max are equals, use existing scale");
                } else {
                    Message.print("ZoomBoundsAction", "Min and max are equals, use scale 1/500");
                    scale = 1 / 500.0;
                }
                vdef.setPointSystemArea(spatialBounds.getMinX(), spatialBounds.getMinY(), scale, 0);
                vc2D.getViewport().setViewDefinition(vdef);
                vc2D.render();
                return;
            }
            // Verify that the bounds size is finite.
            double height = spatialBounds.getSizeY();
            double width = spatialBounds.getSizeX();
            if (!isFinite(height) || !isFinite(width)) {
                Message.printError("ZoomBoundsAction", "Invalid bounds " + "with height '" + height + "' and width '" + width + "'");
                return;
            }
            // Reached when min and max differ only in Z: the flat footprint is shown as a point at
            // scale 1/100.
            if (height == 0 && width == 0) {
                vdef.setPointSystemArea(spatialBounds.getMinX(), spatialBounds.getMinY(), 1.0 / 100, 0);
            } else {
                vdef.setBoundsSystemArea(spatialBounds);
            }
            vc2D.getViewport().setViewDefinition(vdef);
            vc2D.render();
        }
    }


    /**
     * Pan the 3D viewer so that the bounds is at the center.
     * 
     * @param vc3D the viewer component.
     * @param bounds the bounds to show.
     */
    public static void doPanWithBounds(ViewerComponent vc3D, CRSSpatialBounds bounds) {
        if (vc3D == null) {
            return;
        } else if (bounds == null || !bounds.getBounds().isValid()) {
            return;
        }
        Message.print("ZoomBoundsAction", "Do Pan with bounds");
        Viewer viewer = vc3D.getViewer();
        // Panning is skipped unless the viewer is free moving.
        if (!viewer.isFreeMoving()) {
            return;
        }
        OPoint3D point3D = viewer.getViewCursor().getCenterPositionPoint();
        if (point3D == null) {
            return;
        }
        OPoint3D viewPoint3D = viewer.getViewPosition();
        if (viewPoint3D == null) {
            return;
        }
        String vcrs = viewer.getViewCRS();
        // Get a transformed spatial bounds.
        CRSSpatialBounds newBounds = bounds.transformTo(vcrs);
        OPoint3D boundsCP3D = newBounds.getBounds().getCenterPoint3D();
        // Test the viewer distance from the bounds.
        double diffDist = viewPoint3D.getDistance(boundsCP3D);
        // A view more than 100 units away from the bounds centre is moved onto the line between
        // that centre and the current view position instead of being shifted.
        if (diffDist > 100) {
            OLine3D viewLine = OLine3D.fromPoints(boundsCP3D, viewPoint3D);
            // The distance is 10 for geographic systems. Projected systems use the larger side of
            // the bounds, or 5 when that is zero.
            double dist = 10;
            CRS crsObject = CRSFactory.findCRS(vcrs);
            if (crsObject.isProjected()) {
                // Compute the extension for a projected system.
                SpatialBounds sysBounds = newBounds.getBounds().copy();
                dist = Math.max(sysBounds.getSizeY(), sysBounds.getSizeX());
                if (dist == 0) {
                    dist = 5;
                }
            }
            // Compute a point 'near' the view line.
            OPoint3D nearBoundPoint = viewLine.getPointAtDistance(dist);
            OLine3D newViewLine = OLine3D.fromPoints(nearBoundPoint, boundsCP3D);
            OPoint3D newDirection = newViewLine.getDirection();
            double angle = ViewProjection.getPanAngle(newDirection);
            viewer.setViewPositionAndAngles(vcrs, nearBoundPoint, angle, ViewProjection.getTiltAngle(newDirection), viewer.getViewRoll(), viewer.getViewFOV(), true);
        } else {
            // Compute the new position of the center point.
            OPoint3D diffPoint = boundsCP3D.subtract(point3D);
            OPoint3D viewPosition = viewPoint3D.add(diffPoint);
            OLine3D newViewLine = OLine3D.fromPoints(viewPosition, boundsCP3D);
            OPoint3D newDirection = newViewLine.getDirection();
            double angle = ViewProjection.getPanAngle(newDirection);
            viewer.setViewPositionAndAngles(vcrs, viewPosition, angle, ViewProjection.getTiltAngle(newDirection), viewer.getViewRoll(), viewer.getViewFOV(), true);
        }
    }


    /**
     * Sets the origin on the bounds center.
     * 
     * @param desktop the desktop.
     * @param bounds the bounds to show.
     */
    public static void panToBounds(UIFDesktop desktop, CRSSpatialBounds bounds) {
        if (desktop != null) {
            if (desktop.isViewGL()) {
                ViewerComponent vc3D = desktop.getViewerComponentGL();
                doPanWithBounds(vc3D, bounds);
                return;
            } else if (desktop.isView3D()) {
                ViewerComponent vc3D = desktop.getViewerComponent3D();
                doPanWithBounds(vc3D, bounds);
                return;
            }
            if (bounds == null || !bounds.getBounds().isValid()) {
                return;
            }
            Message.print("ZoomBoundsAction", "Set system area with new origin");
            // Get the viewport component associated with this view.
            I_ViewportComponent vc2D = desktop.getViewportComponent();
            ViewDefinition vdef = vc2D.getViewport().getViewDefinition();
            if (vdef.getCRS() == null) {
                vdef.setCRS(bounds.getCRS());
            }
            // Get a transformed spatial bounds.
            CRSSpatialBounds newBounds = bounds.transformTo(vdef.getCRS());
            Coord2dDouble cc2D = newBounds.getBounds().getCenter2D();
            // The scale is read before the origin moves and written back afterwards, so the pan
            // keeps the current zoom.
            double scale = vdef.getScale();
            vdef.setOrigin(cc2D.getX(), cc2D.getY());
            vdef.setScale(scale);
            vc2D.getViewport().setViewDefinition(vdef);
            vc2D.render();
        }
    }


    /**
     * Center the bounds on the viewer.
     * 
     * @param application the desktop.
     * @param component the 2D viewport component.
     * @param component3D the viewer component.
     * @param bounds the bounds to center.
     */
    public static void centerToBounds(UIFDesktop application, I_ViewportComponent component, ViewerComponent component3D, CRSSpatialBounds bounds) {
        if (bounds == null) {
            return;
        }
        // Test if the bounds is valid.
        SpatialBounds b = bounds.getBounds();
        if (!b.isValid()) {
            return;
        }
        // When both components are given, the 2D one is used and the 3D viewer is left alone.
        if (component != null) {
            ViewUtils.panMap2D(component, b);
            return;
        } else if (component3D != null) {
            // The 3D pan needs the desktop for its viewing manager, a free-moving viewer and a
            // view CRS; otherwise nothing happens.
            if (application == null) {
                return;
            }
            Viewer viewer = component3D.getViewer();
            if (!viewer.isFreeMoving()) {
                return;
            }
            String vcrs = viewer.getViewCRS();
            if (vcrs == null) {
                return;
            }
            CRSSpatialBounds sb = bounds.transformTo(vcrs);
            CRSCoordinate cc = new CRSCoordinate(vcrs, sb.getBounds().getCenter3D());
            ViewUtils.pan3DView(application.getViewingManager(), component3D, cc);
        }
    }
}
