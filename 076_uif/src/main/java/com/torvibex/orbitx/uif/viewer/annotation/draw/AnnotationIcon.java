/*
 * Defines the annotation mode that places a point icon, identified by mode 1, which
 * MemoryAnnotationItems stores in its icon list. Drawing and cursor hit tests for both the 3D view
 * and the 2D map are delegated to the static methods of MeasurePoint. Unlike the area and line
 * modes, the cursor tests here also pass the measure manager and the graphic attributes, so
 * MeasurePoint receives the item's graphic settings for the hit test.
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
import com.torvibex.orbitx.uif.viewer.measure2.draw.MeasurePoint;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Mode for drawing a point icon
 */
public class AnnotationIcon extends AnnotationControl {
    /**
     * Mode 1 is routed by MemoryAnnotationItems to its icon list; a changed value would break that
     * routing.
     */
    @Override
    public int getMode() {
        return 1;
    }

    @Override
    public String getDescription() {
        return AnnotationIcon.getTitle();
    }

    /**
     * Title of the mode
     *
     * @return Title of the mode
     */
    public static String getTitle() {
        return Settings.getLanguage("core_uif.annotation.control.panel.title.icon", "Click an annotation icon");
    }

    /**
     * The measure mode equals the annotation mode here, 1, with no 30 added.
     */
    @Override
    public int getMeasureMode() {
        return 1;
    }

    /**
     * Lists "text" and "icon"; the name "icon" is also the one
     * MemoryAnnotationItems.changedGlobalGraphicAttribute matches for icon transparency.
     */
    @Override
    public String[] getVisibleNames() {
        return new String[]{"text", "icon"};
    }

    /**
     * No angle, radius or circumference component is shown for a single point.
     */
    @Override
    public boolean showAngleComponent() {
        return false;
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
     * The viewer argument is not forwarded; the rest go to MeasurePoint unchanged.
     */
    @Override
    public void drawSpatialObject(MeasureManager measureManager, Graphics2D g2, ViewerComponent viewer, ViewProjection viewProjection, SpatialObject so, Rectangle clip,
                                  GraphicAttributes graphicAttributes, boolean highlight, DisplayHotspotHandler hotSpot, String status, DisplayHotspotList displayHotspotList, Point screenLoc) {
        MeasurePoint.drawSpatialObject(measureManager, g2, viewProjection, so, clip, graphicAttributes, highlight, hotSpot, status, displayHotspotList, screenLoc);
    }

    /**
     * Passes the manager and graphic attributes along with the geometry, unlike the cursor methods
     * of the other three modes.
     */
    @Override
    public boolean cursorSpatialObject(MeasureManager measureManager, ViewProjection viewProjection, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        return MeasurePoint.cursorSpatialObject(measureManager, viewProjection, currentLocation, so, screenLoc, graphicAttributes);
    }

    @Override
    public void drawSpatialObjectOnMap2D(MeasureManager measureManager, Graphics2D g2, AffineTransform transform, String crs, SpatialObject so, SpatialBounds clip, GraphicAttributes graphicAttributes, boolean highlight, String hotSpot, DisplayHotspotList hotSpotList, Point screenLoc) {
        MeasurePoint.drawSpatialObjectOnMap2D(measureManager, g2, transform, crs, so, clip, graphicAttributes, highlight, hotSpot, hotSpotList, screenLoc);
    }

    /**
     * The 2D map hit test likewise receives the manager and graphic attributes besides the
     * transform and locations.
     */
    @Override
    public boolean cursorSpatialObjectOnMap2D(MeasureManager measureManager, AffineTransform transform, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        return MeasurePoint.cursorSpatialObjectOnMap2D(measureManager, transform, currentLocation, so, screenLoc, graphicAttributes);
    }
}
