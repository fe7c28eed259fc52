/*
 * Defines the image-placement annotation tool as a subclass of AnnotationControl. It returns fixed
 * mode numbers, a localized title and the property names to show, then hands every drawing and hit
 * test to static methods of MeasurePixel3Points. Drawing comes in pairs: one path draws through a
 * ViewProjection in a viewer, the other through an AffineTransform and CRS string on the 2D map,
 * and each has a cursor test on the same overlay. A static helper checks whether the image viewer
 * that the manager holds for the attributes' photo id sits in a given viewer component.
 */
package com.torvibex.orbitx.uif.viewer.annotation.draw;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.annotation.AnnotationControl;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.MeasurePixel3Points;
import com.torvibex.orbitx.uif.viewer.measure2.graphics.GraphicAttributes;
import com.torvibex.tool.setting.Settings;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;

/**
 * Place an image
 */
public class AnnotationImage extends AnnotationControl {

	/*************************************/
	/**		Descriptor (start)			**/
	/*************************************/
	@Override
	public int getMode() {
		// Fixed mode constant for this control; each annotation control in this package returns a
		// different value here.
		return 10;
	}

	@Override
	public String getDescription() {
		// The description is the title, and getTitle is static, so the same text is available
		// without an instance.
		return getTitle();
	}

	public static String getTitle()
	{
		// Looks up the title under its settings key; the second argument carries the English
		// wording of the same title.
		return Settings.getLanguage("core_uif.annotation.control.panel.title.image", "Place an annotation image");
	}

	/*************************************/
	/**		Descriptor (end)			**/
	/*************************************/

	// --- Overridable methods (start) --- //

	@Override
	public int getMeasureMode() { return 56; }

	/**
	 * Builds a new array on every call, so a caller can change it without affecting later calls.
	 * "text" is listed first, as in every annotation control here.
	 */
	@Override
	public String[] getVisibleNames() { return new String[]{"text", "image"}; }

	/**
	 * Angle, radius and circumference components are all switched off for image placement.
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
		// viewerComponent is not forwarded; MeasurePixel3Points draws from the projection,
		// overlay, attributes and hotspot data alone.
		MeasurePixel3Points.drawSpatialObject(mgr, g, vp, overlay, allowedBounds, att, hightlightItem, hdl, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObject(MeasureManager mgr, ViewProjection vp, OPoint3D mouseClick, SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// Only the projection, click point, overlay and hotspot reach the delegate, and its
		// boolean is returned unchanged; mgr and att go unused.
		return MeasurePixel3Points.cursorSpatialObject(vp, mouseClick, overlay, hotspot);
	}

	/**
	 * Returns true only when the manager has a viewer for att's photo id and that viewer's
	 * component is the very object vc, compared by reference rather than equals. A null viewer
	 * gives false, and a null att throws before any lookup.
	 */
	public static boolean hasImageViewer(MeasureManager mgr, ViewerComponent vc, GraphicAttributes att)
	{
		// check also if it is the same viewer
		MapViewer mv = mgr.getImageViewer(att.getImagePhotoId());
		if (mv == null) {
			return false;
		} else {
			if (mv.getViewComponent() == vc) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void drawSpatialObjectOnMap2D(MeasureManager mgr, Graphics2D g, AffineTransform at, String crs, SpatialObject overlay, SpatialBounds allowedBounds,
			GraphicAttributes att, boolean hightlightItem, String actionName, DisplayHotspotList list, Point highlightedHotspot) {
		// This is the 2D map form of the same drawing, where the AffineTransform and CRS string
		// take the place of the ViewProjection.
		MeasurePixel3Points.drawSpatialObjectOnMap2D(mgr, g, at, crs, overlay, allowedBounds, att, hightlightItem, actionName, list, highlightedHotspot);
	}

	@Override
	public boolean cursorSpatialObjectOnMap2D(MeasureManager mgr, AffineTransform at, OPoint3D mouseClick,
			SpatialObject overlay, Point hotspot, GraphicAttributes att) {
		// Map-side hit test; as on screen, mgr and att are dropped and the delegate's result is
		// passed back.
		return MeasurePixel3Points.cursorSpatialObjectOnMap2D(at, mouseClick, overlay, hotspot);
	}

	// --- Overridable methods (end) --- //
}
