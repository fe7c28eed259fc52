/*
 * Defines the annotation mode that draws a circular area, identified by mode 4, which
 * MemoryAnnotationItems files into its circle-area list. Every drawing and cursor call is handed
 * straight to the static methods of MeasureCircle2PointsHorizontal. This class adds only the mode
 * numbers, the title and which panel components are shown. The 3D view path works with a
 * ViewProjection and the 2D map path with an AffineTransform and a CRS name, and each path has one
 * drawing method and one cursor method.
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
import com.torvibex.orbitx.uif.viewer.measure2.draw.MeasureCircle2PointsHorizontal;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Mode for drawing a circular graphic area
 */
public class AnnotationCircleArea extends AnnotationControl {
    /**
     * Mode 4 must match the branch in MemoryAnnotationItems add, remove and getItems; any other
     * value would file circle items into a different list or into none.
     */
    @Override
    public int getMode() {
        return 4;
    }

    @Override
    public String getDescription() {
        return AnnotationCircleArea.getTitle();
    }

    /**
     * Title of the mode
     *
     * @return Title of the mode
     */
    public static String getTitle() {
        return Settings.getLanguage("core_uif.annotation.control.panel.title.circle_area", "Draw a circular annotation area");
    }

    /**
     * Returns 4 + 30, which is 34, a value distinct from the annotation mode returned by getMode.
     */
    @Override
    public int getMeasureMode() {
        return 4 + 30;
    }

    /**
     * A new array is built on every call, so a caller that changes it does not affect later calls.
     */
    @Override
    public String[] getVisibleNames() {
        return new String[]{"text", "area"};
    }

    @Override
    public boolean showAngleComponent() {
        return false;
    }

    /**
     * Radius and circumference are both shown for this mode, while the angle component stays
     * hidden.
     */
    @Override
    public boolean showRadiusComponent() {
        return true;
    }

    @Override
    public boolean showCircumferenceComponent() {
        return true;
    }

    /**
     * The viewer argument is not passed on; all other arguments go through unchanged and in the
     * same order.
     */
    @Override
    public void drawSpatialObject(MeasureManager measureManager, Graphics2D g2, ViewerComponent viewer, ViewProjection viewProjection, SpatialObject so, Rectangle clip,
                                  GraphicAttributes graphicAttributes, boolean highlight, DisplayHotspotHandler hotSpot, String status, DisplayHotspotList displayHotspotList, Point screenLoc) {
        MeasureCircle2PointsHorizontal.drawSpatialObject(measureManager, g2, viewProjection, so, clip, graphicAttributes, highlight, hotSpot, status, displayHotspotList, screenLoc);
    }

    /**
     * Only the projection, current location, spatial object and screen location are forwarded, so
     * the manager and graphic attributes play no part in this hit test.
     */
    @Override
    public boolean cursorSpatialObject(MeasureManager measureManager, ViewProjection viewProjection, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        return MeasureCircle2PointsHorizontal.cursorSpatialObject(viewProjection, currentLocation, so, screenLoc);
    }

    @Override
    public void drawSpatialObjectOnMap2D(MeasureManager measureManager, Graphics2D g2, AffineTransform transform, String crs, SpatialObject so, SpatialBounds clip,
                                         GraphicAttributes graphicAttributes, boolean highlight, String hotSpot, DisplayHotspotList hotSpotList, Point screenLoc) {
        MeasureCircle2PointsHorizontal.drawSpatialObjectOnMap2D(measureManager, g2, transform, crs, so, clip, graphicAttributes, highlight, hotSpot, hotSpotList, screenLoc);
    }

    @Override
    public boolean cursorSpatialObjectOnMap2D(MeasureManager measureManager, AffineTransform transform, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        return MeasureCircle2PointsHorizontal.cursorSpatialObjectOnMap2D(transform, currentLocation, so, screenLoc);
    }
}
