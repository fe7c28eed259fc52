/*
 * Defines the line annotation tool as a subclass of AnnotationControl. It gives a fixed mode, a
 * measure mode, a localized title and the property names "text" and "line". All drawing and click
 * testing, both in the projected viewer and on the 2D map, is forwarded to static methods of
 * MeasureDistanceLine. The overlay, graphics context and hotspot list pass through unchanged, so
 * this class keeps no state of its own.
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
import com.torvibex.orbitx.uif.viewer.measure2.draw.MeasureDistanceLine;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Draw an "annotation", a simple line
 */
public class AnnotationLine extends AnnotationControl {

	/*************************************/
	/**		Descriptor (start)			**/
	/*************************************/
	@Override
	public int getMode() {
		// Mode constant for the line control; it differs from the values used by the other
		// annotation controls in this package.
		return 2;
	}

	@Override
	public String getDescription() {
		// Description and static title return the same localized text.
		return getTitle();
	}

	public static String getTitle()
	{
		// The settings key selects the line title; the second argument holds its English wording.
		return Settings.getLanguage("core_uif.annotation.control.panel.title.line", "Draw an annotation line");
	}

	/*************************************/
	/**		Descriptor (end)			**/
	/*************************************/

	// --- Overridable methods (start) --- //

	@Override
	public int getMeasureMode() { return 7; }

	/**
	 * Returns a new array per call; "line" is also the name the polyline control shows.
	 */
	@Override
	public String[] getVisibleNames() { return new String[]{"text", "line"}; }

	/**
	 * Unlike the polyline control, the line control turns off the angle component, along with
	 * radius and circumference.
	 */
	@Override
	public boolean showAngleComponent() { return false; }

	@Override
	public boolean showRadiusComponent() { return false; }

	@Override
	public boolean showCircumferenceComponent() { return false; }

	@Override
	public void drawSpatialObject(MeasureManager mgr, Graphics2D g, ViewerComponent viewerComponent,
								  ViewProjection vp, SpatialObject overlay, Rectangle allowedBounds,
								  GraphicAttributes att, boolean hightlightItem,
								  DisplayHotspotHandler hdl, String actionName, DisplayHotspotList list,
								  Point highlightedHotspot) {
		// viewerComponent is dropped here; the remaining arguments go to MeasureDistanceLine in
		// the same order.
		MeasureDistanceLine.drawSpatialObject(mgr, g, vp, overlay, allowedBounds, att, hightlightItem, hdl, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObject(MeasureManager mgr, ViewProjection vp, OPoint3D mouseClick, SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// The hit test uses only projection, click, overlay and hotspot; mgr and att are accepted
		// for the override but not passed on.
		return MeasureDistanceLine.cursorSpatialObject(vp, mouseClick, overlay, hotspot);
	}

	@Override
	public void drawSpatialObjectOnMap2D(MeasureManager mgr, Graphics2D g, AffineTransform at, String crs, SpatialObject overlay, SpatialBounds allowedBounds,
			GraphicAttributes att, boolean hightlightItem, String actionName, DisplayHotspotList list, Point highlightedHotspot) {
		// On the 2D map the AffineTransform and CRS string replace the projection, and the other
		// arguments are forwarded as received.
		MeasureDistanceLine.drawSpatialObjectOnMap2D(mgr, g, at, crs, overlay, allowedBounds, att, hightlightItem, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObjectOnMap2D(MeasureManager mgr, AffineTransform at, OPoint3D mouseClick,
			SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// Returns the delegate's verdict for a click on the map form of the line.
		return MeasureDistanceLine.cursorSpatialObjectOnMap2D(at, mouseClick, overlay, hotspot);
	}

	// --- Overridable methods (end) --- //
}
