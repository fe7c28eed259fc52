/*
 * Defines the annotation mode that draws a free area, identified by mode 3, which
 * MemoryAnnotationItems stores in its free-area list. Drawing and cursor hit tests are all
 * delegated to the static methods of MeasureAreaFree. In the 3D view they go through a
 * ViewProjection, and on the 2D map through an AffineTransform and a CRS name. The class itself
 * only supplies the mode numbers, the title text, the visible attribute names and the flags for
 * the panel components.
 */
package com.torvibex.orbitx.uif.viewer.annotation.draw;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.MeasureAreaFree;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Mode for drawing a free graphic area
 */
public class AnnotationFreeArea extends AnnotationControl {
    /**
     * Mode 3 is the value MemoryAnnotationItems routes to its free-area list; any other value
     * would send these items elsewhere.
     */
    @Override
    public int getMode() {
        return 3;
    }

    @Override
    public String getDescription() {
        return AnnotationFreeArea.getTitle();
    }

    /**
     * Title of the mode
     *
     * @return Title of the mode
     */
    public static String getTitle() {
        // The key is looked up through Settings, with the English sentence passed as the default
        // text.
        return Settings.getLanguage("core_uif.annotation.control.panel.title.free_area", "Draw a free annotation area");
    }

    /**
     * Returns 11 directly, unlike the circle-area and free-line modes, which add 30 to their
     * annotation mode.
     */
    @Override
    public int getMeasureMode() {
        return 11;
    }

    @Override
    public String[] getVisibleNames() {
        return new String[]{"text", "area"};
    }

    /**
     * Among these four modes this is the only one that shows the angle component; radius and
     * circumference stay hidden.
     */
    @Override
    public boolean showAngleComponent() {
        return true;
    }

    @Override
    public boolean showRadiusComponent() {
        return false;
    }

    @Override
    public boolean showCircumferenceComponent() {
        return false;
    }

    /**
     * Forwards every argument except the viewer to MeasureAreaFree, in the same order.
     */
    @Override
    public void drawSpatialObject(MeasureManager measureManager, Graphics2D g2, ViewerComponent viewer, ViewProjection viewProjection, SpatialObject so, Rectangle clip,
                                  GraphicAttributes graphicAttributes, boolean highlight, DisplayHotspotHandler hotSpot, String status, DisplayHotspotList displayHotspotList, Point screenLoc) {
        MeasureAreaFree.drawSpatialObject(measureManager, g2, viewProjection, so, clip, graphicAttributes, highlight, hotSpot, status, displayHotspotList, screenLoc);
    }

    /**
     * The manager and graphic attributes are not forwarded, so the hit test uses only geometry and
     * screen position.
     */
    @Override
    public boolean cursorSpatialObject(MeasureManager measureManager, ViewProjection viewProjection, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        return MeasureAreaFree.cursorSpatialObject(viewProjection, currentLocation, so, screenLoc);
    }

    @Override
    public void drawSpatialObjectOnMap2D(MeasureManager measureManager, Graphics2D g2, AffineTransform transform, String crs, SpatialObject so, SpatialBounds clip, GraphicAttributes graphicAttributes, boolean highlight, String hotSpot, DisplayHotspotList hotSpotList, Point screenLoc) {
        MeasureAreaFree.drawSpatialObjectOnMap2D(measureManager, g2, transform, crs, so, clip, graphicAttributes, highlight, hotSpot, hotSpotList, screenLoc);
    }

    @Override
    public boolean cursorSpatialObjectOnMap2D(MeasureManager measureManager, AffineTransform transform, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        return MeasureAreaFree.cursorSpatialObjectOnMap2D(transform, currentLocation, so, screenLoc);
    }
}
