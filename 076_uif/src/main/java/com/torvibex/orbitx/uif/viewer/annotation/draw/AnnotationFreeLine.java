/*
 * Defines the annotation mode that draws a free line, identified by mode 6, which
 * MemoryAnnotationItems keeps in its free-line list. Its four drawing and cursor methods forward
 * to MeasureFreeLine, once for the 3D view with a ViewProjection and once for the 2D map with an
 * AffineTransform and a CRS name. Besides that, it only supplies the mode numbers, the title, the
 * visible attribute names and flags that hide the angle, radius and circumference components.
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
import com.torvibex.orbitx.uif.viewer.measure2.draw.MeasureFreeLine;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Mode for drawing a free line
 */
public class AnnotationFreeLine extends AnnotationControl {
    /**
     * MemoryAnnotationItems files mode 6 under its free-line list, so this value and that mapping
     * must be changed together.
     */
    @Override
    public int getMode() {
        return 6;
    }

    @Override
    public String getDescription() {
        return AnnotationFreeLine.getTitle();
    }

    /**
     * Title of the mode
     *
     * @return Title of the mode
     */
    public static String getTitle() {
        return Settings.getLanguage("core_uif.annotation.control.panel.title.free_line", "Draw a free annotation line");
    }

    @Override
    public int getMeasureMode() {
        // Returns 6 + 30, which is 36, the same pattern the circle-area mode uses with 4 + 30.
        return 6 + 30;
    }

    @Override
    public String[] getVisibleNames() {
        // Lists "line" rather than "area" next to "text"; each call builds a new array.
        return new String[]{"text", "line"};
    }

    /**
     * All three measure components stay hidden for a line.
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
     * Everything except the viewer is handed to MeasureFreeLine in the same order.
     */
    @Override
    public void drawSpatialObject(MeasureManager measureManager, Graphics2D g2, ViewerComponent viewer, ViewProjection viewProjection, SpatialObject so, Rectangle clip, GraphicAttributes graphicAttributes, boolean highlight, DisplayHotspotHandler hotSpot, String status, DisplayHotspotList displayHotspotList, Point screenLoc) {
        MeasureFreeLine.drawSpatialObject(measureManager, g2, viewProjection, so, clip, graphicAttributes, highlight, hotSpot, status, displayHotspotList, screenLoc);
    }

    @Override
    public boolean cursorSpatialObject(MeasureManager measureManager, ViewProjection viewProjection, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        // Only geometry and screen position are forwarded; the manager and graphic attributes are
        // left out of the hit test.
        return MeasureFreeLine.cursorSpatialObject(viewProjection, currentLocation, so, screenLoc);
    }

    @Override
    public void drawSpatialObjectOnMap2D(MeasureManager measureManager, Graphics2D g2, AffineTransform transform, String crs, SpatialObject so, SpatialBounds clip, GraphicAttributes graphicAttributes, boolean highlight, String hotSpot, DisplayHotspotList hotSpotList, Point screenLoc) {
        MeasureFreeLine.drawSpatialObjectOnMap2D(measureManager, g2, transform, crs, so, clip, graphicAttributes, highlight, hotSpot, hotSpotList, screenLoc);
    }

    @Override
    public boolean cursorSpatialObjectOnMap2D(MeasureManager measureManager, AffineTransform transform, OPoint3D currentLocation, SpatialObject so, Point screenLoc, GraphicAttributes graphicAttributes) {
        return MeasureFreeLine.cursorSpatialObjectOnMap2D(transform, currentLocation, so, screenLoc);
    }
}
