/*
 * Defines the object annotation tool as a subclass of AnnotationControl, with a fixed mode, a
 * measure mode, a localized title and the visible names "text" and "object". Drawing and cursor
 * tests for the projected viewer and the 2D map go to static methods of MeasureModelBox. Among the
 * controls in this package, this is the only one whose screen drawing also forwards the
 * ViewerComponent, so the delegate gets the component being painted as well as the projection.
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
import com.torvibex.orbitx.uif.viewer.measure2.draw.MeasureModelBox;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Draw an annotation object
 */
public class AnnotationObject extends AnnotationControl {

	/*************************************/
	/**		Descriptor (start)			**/
	/*************************************/
	@Override
	public int getMode() { return 8; }

	/**
	 * Uses the same localized text as the static getTitle.
	 */
	@Override
	public String getDescription() {
		return getTitle();
	}

	public static String getTitle()
	{
		// The key picks the object title from settings, and the second argument gives its English
		// wording.
		return Settings.getLanguage("core_uif.annotation.control.panel.title.object", "Draw an annotation object");
	}

	/*************************************/
	/**		Descriptor (end)			**/
	/*************************************/


	// --- Overridable methods (start) --- //

	@Override
	public int getMeasureMode() { return 51; }

	/**
	 * Builds a new array on each call; "object" is shown only by this control.
	 */
	@Override
	public String[] getVisibleNames() { return new String[]{"text", "object"}; }

	/**
	 * Angle, radius and circumference components are all hidden for the object control.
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
		// Unlike the other annotation controls here, this passes viewerComponent through, right
		// after the graphics context.
		MeasureModelBox.drawSpatialObject(mgr, g, viewerComponent, vp, overlay, allowedBounds, att, hightlightItem, hdl, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObject(MeasureManager mgr, ViewProjection vp, OPoint3D mouseClick, SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// The click test forwards only projection, click point, overlay and hotspot, and returns
		// the delegate's boolean as is.
		return MeasureModelBox.cursorSpatialObject(vp, mouseClick, overlay, hotspot);
	}

	@Override
	public void drawSpatialObjectOnMap2D(MeasureManager mgr, Graphics2D g, AffineTransform at, String crs, SpatialObject overlay, SpatialBounds allowedBounds,
			GraphicAttributes att, boolean hightlightItem, String actionName, DisplayHotspotList list, Point highlightedHotspot) {
		// 2D map drawing: the transform and CRS string replace the projection, and no viewer
		// component is involved on this path.
		MeasureModelBox.drawSpatialObjectOnMap2D(mgr, g, at, crs, overlay, allowedBounds, att, hightlightItem, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObjectOnMap2D(MeasureManager mgr, AffineTransform at, OPoint3D mouseClick,
			SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// The map-side hit test likewise ignores mgr and att.
		return MeasureModelBox.cursorSpatialObjectOnMap2D(at, mouseClick, overlay, hotspot);
	}

	// --- Overridable methods (end) --- //
}
