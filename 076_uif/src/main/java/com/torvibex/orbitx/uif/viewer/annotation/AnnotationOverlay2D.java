/*
 * Draws annotation items on a 2D map viewport. It needs a system area and a CRS, and takes the
 * system-to-render transform and spatial bounds from the view's work set. The hotspot list comes
 * from args and is set to null while 2D selection or ground-height rulers are active. Each kind is
 * drawn through its own drawXOnMap2D routine in the same order as the 3D overlay, from images to
 * icons, with no distance filtering. Antialiasing is switched on for the pass, and the saved hints
 * are restored in finally.
 */
package com.torvibex.orbitx.uif.viewer.annotation;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.tool.message.Message;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Overlay manager for annotation items.
 */
public final class AnnotationOverlay2D
    implements I_ViewportOverlay {

    // Manager
    private AnnotationManager manager;

    /**
     * Constructor.
     */
    public AnnotationOverlay2D(AnnotationManager manager) {
        // Supplies the item lists, settings and the 2D draw routines.
        this.manager = manager;
    }

    /**
     * Renders the viewport overlay.
     */
    @Override
    public final void renderViewportOverlay(Graphics2D g2d, ViewDefinition viewDefinition,
    		TreeMap<String,Object> args) {

        // No system area
        if(!viewDefinition.hasSystemArea()) {
            // A view with no system area draws nothing.
            return;
        }

        // No CRS
        String crs = viewDefinition.getCRS();
        // A missing CRS also ends rendering here, before any hints are changed.
        if(crs == null)
            return;

        // Render transform
        AffineTransform systemToRenderTransform = viewDefinition.getWorkSet().getSystemToRenderTransform();

        // Spatial bounds
        SpatialBounds renderBounds = null;
        // renderBounds stays null when there is no work set, and is passed on as null.
        if(viewDefinition.getWorkSet() != null) {
            renderBounds = viewDefinition.getWorkSet().getSpatialBounds();
        }

        // Get the hotspot list
        DisplayHotspotList hotspotList = (DisplayHotspotList)args.get("HotspotList");

        // No hotspots if selection function is activated
        if(manager.isSelectFunction2DActivated()) {
        	// While 2D selection is active, the draw routines get a null hotspot list.
        	hotspotList = null;
        }

        // No hotspots if rulers on ground
        if(manager.getMeasureManager().getUseGroundHeightAsDefault()) {
        	// Ground-height rulers also pass a null hotspot list.
        	hotspotList = null;
        }

        // Save render config
        RenderingHints saveHints = g2d.getRenderingHints();
        // The hints saved just before this are restored in finally.
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // An exception stops any remaining kinds, and the hints are still restored.
        try {

            // Draw images
            ArrayList<AnnotationItem> items = manager.getAnnotationItems(AnnotationMode.MODE_IMAGE);
            // Images are drawn first. Every kind gets the same transform, CRS, bounds and hotspot
            // list.
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawImageOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw objects
            items = manager.getAnnotationItems(AnnotationMode.MODE_OBJECT);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawObjectOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw free areas
            items = manager.getAnnotationItems(AnnotationMode.MODE_FREE_AREA);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawFreeAreaOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw circle areas
            items = manager.getAnnotationItems(AnnotationMode.MODE_CIRCLE_AREA);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawCircleAreaOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw free lines
            items = manager.getAnnotationItems(AnnotationMode.MODE_FREE_LINE);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawFreeLineOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw polylines
            items = manager.getAnnotationItems(AnnotationMode.MODE_POLYLINE);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawPolylineOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw lines
            items = manager.getAnnotationItems(AnnotationMode.MODE_LINE);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawLineOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw tags
            items = manager.getAnnotationItems(AnnotationMode.MODE_TAG);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawTagOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw texts
            items = manager.getAnnotationItems(AnnotationMode.MODE_TEXT);
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawTextOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }

            // Draw icons
            items = manager.getAnnotationItems(AnnotationMode.MODE_ICON);
            // Icons are the last kind drawn in each pass.
            for(int i = 0; i < items.size(); i++) {
                AnnotationItem item = items.get(i);
                manager.drawIconOnMap2D(item, g2d, systemToRenderTransform, crs, renderBounds, hotspotList);
            }
        }catch(Exception e) {
            // Failures are logged, not thrown, so the caller's rendering continues.
            Message.printError("AnnotationOverlay2D", e, "Error rendering annotation overlay 2D.");
        }finally {

            // Reset render config
            g2d.setRenderingHints(saveHints);
        }
    }
}
