/*
 * Draws annotation items over a 3D viewport with Graphics2D. renderViewportOverlay reads the
 * viewer, print flag, static flag, size and hotspot list from args. It drops hotspots when 3D
 * selection or ground-height rulers are active, then calls drawAnnotations unless the view is
 * static. drawAnnotations combines a render depth from the manager and the render mode. When that
 * depth is positive, it builds a temporary local cartesian CRS at the camera, filters each kind's
 * list by 3D distance to the camera, and releases the CRS in finally. Kinds are drawn in a fixed
 * order, images first and icons last, and the rendering hints are restored afterwards.
 */
package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.core.rendergl.RenderModes;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Overlay manager for annotation items.
 */
public final class AnnotationOverlay
    implements I_ViewportOverlay {

    // Manager
    private AnnotationManager manager;

    /**
     * Constructor.
     */
    public AnnotationOverlay(AnnotationManager manager) {

        // Supplies the item lists, settings and the per-kind draw routines.
        this.manager = manager;
    }

    /**
     * Filter list of annotation items by maximum distance to camera position.
     */
    private static ArrayList<AnnotationItem> filterItemsByDistance(String crs,
            Coordinate cameraCoord, double maxDistance,
            ArrayList<AnnotationItem> items) {

        // Filter by distance
        int size = items.size();
        // Walks from the last index to the first, so removing an entry never shifts entries still
        // to be visited. With size 3, it visits 2, 1, then 0.
        for(int i = 0; i < size; i++) {
            int index = size - 1 - i;
            AnnotationItem item = items.get(index);
            // Each item is moved into the camera's local CRS, and the centre of its bounding box
            // is the point measured.
            SpatialObject obj = item.getSpatialObject(crs);
            Coordinate itemCoord = obj.getBoundingBox().getCenter3D();
            double distance = CoordinateUtils.distance3D(itemCoord, cameraCoord);
            // A maxDistance of zero or less removes nothing. With maxDistance 500, an item 620
            // away is dropped and one 480 away is kept.
            if(maxDistance > 0 && distance > maxDistance) {
                items.remove(index);
            }
        }

        // Returns the same list it was given. The callers ignore the return value and rely on the
        // in-place removals.
        return items;
    }

    /**
     * Renders the annotations in the 3D view.
     */
    private void drawAnnotations(ViewerComponent viewer, Graphics2D g,
            ViewProjection viewProjection, Dimension dimension, DisplayHotspotList hotspotList) {

        // Save render config
        RenderingHints saveHints = g.getRenderingHints();
        // The caller's hints are saved just before this and restored in finally, so the
        // antialiasing stays local to this overlay.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Camera coordinate
        String cameraCrs = null;
        // Both camera values stay null when no distance filter applies. finally then has no local
        // CRS to release.
        Coord3dDouble cameraCoord = null;

        try {

            // Window bounds
            Rectangle bounds = new Rectangle(0, 0, dimension.width, dimension.height);

            // Create camera tools
            double renderDepth = RenderModes.combineViewDepths(
                    manager.getViewDepth(), RenderModes.getRenderModeViewDepth(
                    viewer.getMapViewer().getRenderMode()));
            // A reference viewer forces depth 0, which turns off distance filtering and the local
            // CRS.
            if(viewer.getMapViewer().isReference()) {
                renderDepth = 0;
            }

            // Filter by maximum distance from camera
            if (renderDepth > 0) {

                // Create temporary local cartesian CRS (degrees converted to radians)
                CRS geoCRS = CRS.getCRS("4326");
                // A copy of the view position is converted to "4326" to get its longitude and
                // latitude in degrees.
                OPoint3D pos = CRSTransform.transformPoint(viewer.getMapViewer().getViewPosition().copy(true), viewer.getMapViewer().getViewCRS(),
                		"4326");
            	// Multiplying by pi/180 turns degrees into radians, so 90 degrees becomes about
            	// 1.5708. The local plane is centred on the camera's longitude and latitude.
            	CRS localCRS = LocalGeoGraphicPlane.createLocalCRS(null, geoCRS,
            			pos.getX() * 0.017453292519943295, pos.getY() * 0.017453292519943295 , true);
                // This string code is used to transform every item while filtering, and later to
                // find the CRS again so it can be dropped.
                cameraCrs = localCRS.getStringCode();
                // The camera position is expressed in the same local CRS as the items, so
                // distance3D compares like with like.
                cameraCoord = CRSTransform.transformPoint(viewer.getMapViewer().getViewPosition().copy(true), viewer.getMapViewer().getViewCRS(),
                		cameraCrs).getCoordinate();
            }

            // Draw images
            ArrayList<AnnotationItem> items = manager.getAnnotationItems(AnnotationMode.MODE_IMAGE);
            // Each kind is filtered only when the depth is positive. The same check repeats before
            // every following kind.
            if (renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            // Images are drawn first, so every later kind is drawn after them.
            for (int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawImage(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw objects
            items = manager.getAnnotationItems(AnnotationMode.MODE_OBJECT);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawObject(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw free areas
            items = manager.getAnnotationItems(AnnotationMode.MODE_FREE_AREA);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawFreeArea(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw circle areas
            items = manager.getAnnotationItems(AnnotationMode.MODE_CIRCLE_AREA);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawCircleArea(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw free lines
            items = manager.getAnnotationItems(AnnotationMode.MODE_FREE_LINE);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawFreeLine(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw polylines
            items = manager.getAnnotationItems(AnnotationMode.MODE_POLYLINE);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawPolyline(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw lines
            items = manager.getAnnotationItems(AnnotationMode.MODE_LINE);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawLine(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw tags
            items = manager.getAnnotationItems(AnnotationMode.MODE_TAG);
            // Tags, texts and icons come after the lines and areas, and icons are drawn last of
            // all.
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawTag(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw texts
            items = manager.getAnnotationItems(AnnotationMode.MODE_TEXT);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawText(item, g, viewer, viewProjection, bounds, hotspotList);
            }

            // Draw icons
            items = manager.getAnnotationItems(AnnotationMode.MODE_ICON);
            if(renderDepth > 0) {
                filterItemsByDistance(cameraCrs, cameraCoord, renderDepth, items);
            }
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                // Icons are the final kind drawn in each pass.
                manager.drawIcon(item, g, viewer, viewProjection, bounds, hotspotList);
            }
        }catch(Exception e) {
            // Any exception stops the kinds not yet drawn and is logged. finally still restores
            // the hints and releases the local CRS.
            Message.printError("AnnotationOverlay", e, "Error rendering annotation overlay 3D.");
        }finally {

            // Reset render config
            g.setRenderingHints(saveHints);

            // Drop camera coordinate
            if (cameraCrs != null) {
            	// Releases the temporary local CRS made for this pass, even when drawing failed.
            	LocalGeoGraphicPlane.dropLocalCRS(CRSFactory.findCRS(cameraCrs), true);
            }
        }
    }

    /**
     * Renders the viewport overlay.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g, ViewDefinition viewDefinition,
    		TreeMap<String,Object> args) {

        // A 2D view is drawn only when the manager allows display on reference. 3D views always
        // pass this check.
        if (!manager.getDisplayOnReference() && viewDefinition.is2D())
       	 return;

        // No projection
        if(viewDefinition.getProjection().getCRS() == null) {
            return;
        }

        // Get viewer component
        if(args.get("VIEWER") == null) {
            // Without a viewer in args there is nothing to draw into.
            return;
        }
        // The "VIEWER" entry must hold a ViewerComponent.
        ViewerComponent viewer = (ViewerComponent)args.get("VIEWER");

        // Check visibility on snapshot
        Boolean forPrint = Boolean.FALSE;
        // The print flag defaults to false when "ForPrint" is absent.
        if(args.get("ForPrint") != null) {
            forPrint = (Boolean)args.get("ForPrint");
        }
        // When printing, the manager decides by the viewer's name whether annotations appear on
        // the snapshot.
        if(forPrint == Boolean.TRUE && !manager.isVisibleOnSnapshotWithViewerName(args, viewer.getViewer())) {
            return;
        }

        // Static configuration
    	Boolean isStatic = Boolean.FALSE;
        if(args.get("STATIC") != null) {
            // A static configuration skips drawing entirely. "STATIC" defaults to false.
            isStatic = (Boolean)args.get("STATIC");
        }

        // Get viewport dimension
        Dimension dimension = new Dimension(viewer.getDisplayViewProjection().getWidth(),
        		viewer.getDisplayViewProjection().getHeight());
        // A "DIMENSION" entry overrides the size taken from the viewer's display projection.
        if(args.get("DIMENSION") != null) {
            dimension = (Dimension)args.get("DIMENSION");
        }

        // Get the hotspot list
        DisplayHotspotList hotspotList = (DisplayHotspotList)args.get("HotspotList");

        // No hotspots if selection function is activated
        if(manager.isSelectFunction3DActivated(viewer.getMapViewer())) {
        	// While 3D selection is active, the draw routines get a null hotspot list.
        	hotspotList = null;
        }

        // No hotspots if rulers on ground
        if(manager.getMeasureManager().getUseGroundHeightAsDefault()) {
        	// Ground-height rulers also pass a null hotspot list to the draw routines.
        	hotspotList = null;
        }

        // Draw annonations
        if(isStatic == Boolean.FALSE) {
        	// Draws with the view definition's projection, not the viewer's display projection
        	// used for the size above.
        	drawAnnotations(viewer, g, viewDefinition.getProjection(), dimension, hotspotList);
        }
    }
}
