/*
 * Defines the text annotation tool as a subclass of AnnotationControl, with fixed modes, a
 * localized title and "text" as its only visible name. Drawing and cursor tests are forwarded to
 * the text-specific static methods of MeasurePoint, for both the projected viewer and the 2D map.
 * Both hit tests also receive the GraphicAttributes, while the MeasureManager reaches only the
 * drawing calls.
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
 * Place a text
 */
public class AnnotationText extends AnnotationControl {

	/*************************************/
	/**		Descriptor (start)			**/
	/*************************************/
	@Override
	public int getMode() {
		// Mode constant for the text control, distinct from the other annotation controls in this
		// package.
		return 9;
	}

	@Override
	public String getDescription() {
		// Description and static title return the same localized string.
		return getTitle();
	}

	public static String getTitle()
	{
		// The key picks the text title, and the second argument gives its English wording.
		return Settings.getLanguage("core_uif.annotation.control.panel.title.text", "Click an annotation text");
	}

	/*************************************/
	/**		Descriptor (end)			**/
	/*************************************/

	// --- Overridable methods (start) --- //

	@Override
	public int getMeasureMode() { return 1; }

	/**
	 * The only control here with a single visible name, returned as a new one-element array on
	 * each call.
	 */
	@Override
	public String[] getVisibleNames() { return new String[]{"text"}; }

	/**
	 * Angle, radius and circumference components are all hidden for text placement.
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
		// Calls MeasurePoint's text variant rather than a generic drawSpatialObject;
		// viewerComponent is not forwarded.
		MeasurePoint.drawSpatialObjectText(mgr, g, vp, overlay, allowedBounds, att, hightlightItem, hdl, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObject(MeasureManager mgr, ViewProjection vp, OPoint3D mouseClick, SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// The text hit test also receives att, while mgr is left out.
		return MeasurePoint.cursorSpatialObjectText(vp, mouseClick, overlay, hotspot, att);
	}

	@Override
	public void drawSpatialObjectOnMap2D(MeasureManager mgr, Graphics2D g, AffineTransform at, String crs, SpatialObject overlay, SpatialBounds allowedBounds,
			GraphicAttributes att, boolean hightlightItem, String actionName, DisplayHotspotList list, Point highlightedHotspot) {
		// 2D map text drawing, with the transform and CRS string replacing the projection.
		MeasurePoint.drawSpatialObjectTextOnMap2D(mgr, g, at, crs, overlay, allowedBounds, att, hightlightItem, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObjectOnMap2D(MeasureManager mgr, AffineTransform at, OPoint3D mouseClick,
			SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// The map-side text hit test forwards att as well and returns the delegate's boolean
		// unchanged.
		return MeasurePoint.cursorSpatialObjectTextOnMap2D(at, mouseClick, overlay, hotspot, att);
	}

	// --- Overridable methods (end) --- //
}
