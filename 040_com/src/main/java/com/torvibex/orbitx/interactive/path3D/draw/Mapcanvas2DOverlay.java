/*
 * Draws the overlay items held by a shared draw context onto the 2D viewport. The constructor
 * registers the instance as an overlay of the context's 2D viewport component, and
 * renderViewportOverlay then draws with the Graphics2D and view definition it receives. Each
 * render pulls paths, shapes, bands, fences, points of interest, the ground plane and results from
 * the context. It hands each non-null category to the matching 2D helper of OverlayDrawUtils in
 * that order, so later categories paint over earlier ones. The parameters map is not read.
 */
package com.torvibex.orbitx.interactive.path3D.draw;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.TrajectoryTrimManager;
import com.torvibex.orbitx.interactive.path3D.publics.IOverlayDrawContext;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draws the items for mapcanvas 2D
 */
public final class Mapcanvas2DOverlay implements I_ViewportOverlay {
	
	private IOverlayDrawContext drawContext;
	
	/**
	 * Constructor
	 */	
	public Mapcanvas2DOverlay(IOverlayDrawContext drawContext) {
		this.drawContext = drawContext;
		I_ViewportComponent mapcanvas = drawContext.getViewportComponent2D();
		// Without a 2D viewport component the overlay is not registered anywhere, though it still
		// keeps the context.
		if(mapcanvas != null) {
			mapcanvas.addOverlay(this);
		}
	}
	/**
	 * Draw the selected items in mapcanvas 2D
	 * @param draw2D Graphics to draw on
	 * @param mapDef View settings
	 * @param parameters Render properties
	 */	
	public final void renderViewportOverlay(Graphics2D draw2D, ViewDefinition mapDef, TreeMap<String, Object> parameters) {
		// Nothing is drawn when the view has no system area, and this check runs before the
		// context is queried at all.
		if(!mapDef.hasSystemArea()) {
			return;
		}
		// Draw only if the overlay can be rendered
		if(!drawContext.canRenderOverlay()) {
			return;
		}
		ArrayList<OverlayDrawObject> arrayList;

		// The has methods return the items themselves rather than a boolean, and a null return
		// skips that category.
		arrayList = drawContext.hasPaths();
		if(arrayList != null) {
			OverlayDrawUtils.drawPaths2D(draw2D, mapDef, arrayList);
		}
		arrayList = drawContext.hasShapes();
		if(arrayList != null) {
			OverlayDrawUtils.drawShapes2D(draw2D, mapDef, arrayList);
		}
		TrajectoryTrimManager arrayList2 = drawContext.hasBands();
		if(arrayList2 != null) {
			OverlayDrawUtils.drawBands2D(arrayList2, draw2D, mapDef);
		}
		arrayList = drawContext.hasFences();
		if(arrayList != null) {
			OverlayDrawUtils.drawFences2D(draw2D, mapDef, arrayList);
		}
		arrayList = drawContext.hasPointsOfInterest();
		if(arrayList != null) {
			OverlayDrawUtils.drawPoints2D(draw2D, mapDef, arrayList);
		}
		OverlayDrawObject drawObject = drawContext.hasGroundPlane();
		if(drawObject != null) {
			OverlayDrawUtils.drawGroundPlane2D(draw2D, mapDef, drawObject);
		}
		arrayList = drawContext.hasResults();
		if(arrayList != null) {
			OverlayDrawUtils.drawResults2D(draw2D, mapDef, arrayList);
		}
	}
	
}
