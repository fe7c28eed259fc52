/*
 * Recenters 2D maps and 3D viewers on a world position or a set of bounds, and makes one view
 * follow another viewer's camera. Each move first brings the target into the CRS of the view being
 * moved. 2D moves rewrite the center of the ViewDefinition, keep its scale and orientation, hand
 * it back to the viewport and repaint. 3D moves either turn the camera toward the target, shift
 * the camera by the offset between the current and desired centers, or pass bounds to
 * NavigationActions.doTop. updateMapToActiveViewerPosition checks the GL view, then the 3D view,
 * then falls back to 2D, and routes to the matching move.
 */
package com.torvibex.orbitx.uif.viewer.viewing;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.action.NavigationActions;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.util.ArrayList;

/**
 * Some utils functions used in this package
 * <p/>
 */
public final class ViewUtils {

    /**
     * Move the map so that the mapPosition is centered in the view
     *
     * @param viewport     Viewport Component
     * @param mapPosition Position to center onto
     */
    public static void moveMap2D(I_ViewportComponent viewport, CRSCoordinate mapPosition) {
        ViewDefinition viewDefinition = viewport.getViewDefinition();
        // setPointSystemArea takes coordinates in the view's CRS, so the target is transformed
        // first; using X/Y from another CRS would put the center in the wrong place.
        Coordinate pos = mapPosition.transformTo(viewDefinition.getCRS()).getCoordinate();
        viewDefinition.setPointSystemArea(pos.getX(), pos.getY(),
                viewDefinition.getScale(), viewDefinition.getOrientation());
        // The edited definition is given back to the viewport and the component repainted so the
        // new center shows on screen.
        viewport.getViewport().setViewDefinition(viewDefinition);
        viewport.getComponent().repaint();
    }

    /**
     * Translate the map so that the given Bounds.getCenter are centered
     * (keep the zoom level)
     *
     * @param viewport     Viewport Component
     * @param mapBounds Bounds to center onto
     */
    public static void panMap2D(I_ViewportComponent viewport, SpatialBounds mapBounds) {
        ViewDefinition viewDefinition = viewport.getViewport().getViewDefinition();
        Coord2dDouble min = mapBounds.getMin2D();
        Coord2dDouble max = mapBounds.getMax2D();
        // The center is the midpoint of the 2D extent, e.g. min (10,20) and max (30,60) give
        // (20,40). The bounds carry no CRS here and are used directly, so they are taken to be in
        // the viewport's CRS.
        viewDefinition.setPointSystemArea((min.getX() + max.getX()) * .5, (min.getY() + max.getY()) * .5,
                viewDefinition.getScale(), viewDefinition.getOrientation());
        viewport.getViewport().setViewDefinition(viewDefinition);
        viewport.getComponent().repaint();
    }

    public static void pan3DView(ViewingManager manager, ViewerComponent component, CRSCoordinate mapPosition) {
        CRSCoordinate cCenterPosition = manager.getCenterPosition(component.getComponent());
        // With no known center the camera stays put and only turns. The pan and tilt angles come
        // from the direction of the line from the camera to the target.
        if (cCenterPosition == null) {
            // no center known: only turn the view towards the position
            Viewer viewer = component.getViewer();
            String viewCRS = viewer.getViewCRS();
            Coordinate crsPos = mapPosition.transformTo(viewCRS).getCoordinate();
            OLine3D viewLine = OLine3D.fromPoints(viewer.getViewPosition(),
                    OPoint3D.fromCoordinate(crsPos, true));
            OPoint3D dir = viewLine.getDirection();
            double panAngle = ViewProjection.getPanAngle(dir);
            double tiltAngle = ViewProjection.getTiltAngle(dir);
            viewer.setViewAngles(panAngle, tiltAngle);
        } else {
            Viewer viewer = component.getViewer();
            OPoint3D viewCenter = OPoint3D.fromCoordinate(cCenterPosition.getCoordinate(), true);
            String viewCRS = viewer.getViewCRS();
            Coordinate crsPos = mapPosition.transformTo(viewCRS).getCoordinate();
            OPoint3D desiredCenter = OPoint3D.fromCoordinate(crsPos, true);
            // The camera is translated by the same offset that moves the old center onto the
            // target, so view direction and relative placement are kept. For example, center
            // (0,0,0), target (10,5,0) and camera (0,-50,30) give a new camera at (10,-45,30).
            OPoint3D delta = desiredCenter.subtract(viewCenter);
            double dx = delta.getX();
            double dy = delta.getY();
            double dz = delta.getZ();
            OPoint3D viewPosition;
            OPoint3D oldViewPosition = viewer.getViewPosition();
            viewPosition = new OPoint3D(oldViewPosition.getX() + dx,
                    oldViewPosition.getY() + dy, oldViewPosition.getZ() + dz, false);
            OLine3D viewLine = OLine3D.fromPoints(viewPosition, desiredCenter);
            double distance = viewLine.getLength();
            // Limit, in view CRS units, on how far the shifted camera may be from the new center.
            final double maxDistance = 100.;
            if (distance > maxDistance) {
                // too far away: place the view behind the center along the forward direction
                ViewProjection vp = viewer.getRenderViewProjection(100, 100);
                viewLine = OLine3D.fromPoints(desiredCenter, desiredCenter.add(vp.getForwardVector().normalize()));
                // The line runs from the center toward center plus the unit forward vector, so
                // distance -100 sets the camera 100 units behind the center, looking at it along
                // the current direction.
                viewPosition = viewLine.getPointAtDistance(-maxDistance);
            }
            viewer.setViewPosition(viewCRS, viewPosition);
        }
    }

    /**
     * Move the 3D view enclosing the given  bounds or position
     *
     * @param component    Viewer component
     * @param mapPosition Position to center onto
     */
    public static void move3DView(ViewingManager manager, ViewerComponent component, CRSCoordinate mapPosition, CRSSpatialBounds bounds) {
        // When bounds are given they take priority and mapPosition is ignored.
        if (bounds != null) {
            Viewer viewer = component.getViewer();
            String viewCRS = viewer.getViewCRS();
            SpatialBounds localBounds = bounds.transformTo(viewCRS).getBounds();
            ArrayList<CRSSpatialBounds> boundsList = new ArrayList<CRSSpatialBounds>();
            // The transformed bounds are wrapped as one entry in the view CRS, and the current pan
            // angle is passed on to doTop.
            boundsList.add(new CRSSpatialBounds(viewCRS, localBounds));
            NavigationActions.doTop(viewer, boundsList, viewer.getViewPan());
            return;
        }
        pan3DView(manager, component, mapPosition);
    }


    public static void updateMapToActiveViewerPosition(UIFDesktop desktop, Viewer viewerFrom) {

        // The GL view is checked before the 3D view; the 2D map is used only when neither is
        // active.
        if (desktop.isViewGL())
        {
            ViewerComponent viewerComponent = desktop.getViewerComponentGL();

            Viewer viewerTo = viewerComponent.getViewer();
            String toViewCRS = viewerTo.getViewCRS();
            // The source viewer's camera position is read directly in the target viewer's CRS.
            // Null bounds route move3DView to pan3DView.
            Coordinate position = viewerFrom.getViewPosition(toViewCRS);
            CRSCoordinate cPosition = new CRSCoordinate(toViewCRS, position );
            move3DView( desktop.getViewingManager(), viewerComponent, cPosition, null );
        }
        else if (desktop.isView3D())
        {
            ViewerComponent viewerComponent = desktop.getViewerComponent3D();

            Viewer viewerTo = viewerComponent.getViewer();
            String toViewCRS = viewerTo.getViewCRS();
            Coordinate position = viewerFrom.getViewPosition(toViewCRS);
            CRSCoordinate cPosition = new CRSCoordinate(toViewCRS, position );
            move3DView( desktop.getViewingManager(), viewerComponent, cPosition, null );
        }
        else
        {
            // Moving 2D view

            I_ViewportComponent c2dView = desktop.getViewportComponent2D();

            ViewDefinition viewDefinition = c2dView.getViewport().getViewDefinition();
            // A definition without a system area has no center to move, so the 2D map is left
            // unchanged.
            if( !viewDefinition.hasSystemArea()) {
                // cannot move this view
                return;
            }
            String toViewCRS = viewDefinition.getCRS();
            Coordinate position = viewerFrom.getViewPosition(viewDefinition.getCRS());
            CRSCoordinate cPosition = new CRSCoordinate(toViewCRS, position );
            moveMap2D( c2dView, cPosition );
        }


    }

}
