/*
 * Draws the overlay items held by a shared draw context onto the GL viewer component, reusing the
 * 3D helpers of OverlayDrawUtils. The constructor registers the instance with that viewer when the
 * context provides one. Each render checks the system area, the context's renderability and the GL
 * viewer, then saves the stroke, rendering hints, color and composite of the Graphics2D. It draws
 * each non-null item category with the GL viewer in a fixed order and restores the saved state in
 * a finally block.
 */
package com.torvibex.orbitx.interactive.path3D.draw;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.interactive.path3D.TrajectoryTrimManager;
import com.torvibex.orbitx.interactive.path3D.publics.IOverlayDrawContext;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Draws the items for mapcanvas gl
 */
public final class MapcanvasGLOverlay implements I_ViewportOverlay {
	
	private IOverlayDrawContext drawContext;
	
	/**
	 * Constructor
	 */
	public MapcanvasGLOverlay(IOverlayDrawContext drawContext) {
		this.drawContext = drawContext;
		ViewerComponent viewerGL = drawContext.getViewerComponentGL();
		// If the context has no GL viewer, the overlay is not registered anywhere.
		if(viewerGL != null) {
			viewerGL.addOverlay(this);
		}
	}
	/**
	 * Draw the selected items in mapcanvas gl
	 * @param draw3D Graphics to draw on
	 * @param mapDef View settings
	 * @param parameters Render properties
	 */
	public final void renderViewportOverlay(Graphics2D draw3D, ViewDefinition mapDef, TreeMap<String, Object> parameters) {
		if(!mapDef.hasSystemArea()) {
			return;
		}
		// Draw only if the overlay can be rendered
		if(!drawContext.canRenderOverlay()) {
			return;
		}

		// The GL viewer is fetched on every render and passed to each helper, so those helpers
		// work against it instead of a 3D viewer.
		ViewerComponent viewerGL = drawContext.getViewerComponentGL();
		if(viewerGL == null) {
			return;
		}
		// Save the graphics state
		Stroke nativeStroke = draw3D.getStroke();
		RenderingHints nativeHint = draw3D.getRenderingHints();
		Color nativeColor = draw3D.getColor();
		Composite nativeComposite = draw3D.getComposite();
		// The graphics state is restored even if the rendering fails
		try {
			ArrayList<OverlayDrawObject> arrayList;

			// Paths are drawn first and results last, so later categories paint over earlier ones;
			// a null from the context skips that category.
			arrayList = drawContext.hasPaths();
			if(arrayList != null) {
				OverlayDrawUtils.drawPaths3D(draw3D, viewerGL, mapDef, arrayList);
			}
			arrayList = drawContext.hasShapes();
			if(arrayList != null) {
				OverlayDrawUtils.drawShapes3D(draw3D, viewerGL, mapDef, arrayList);
			}
			// Bands arrive as a TrajectoryTrimManager rather than a list and are handed to the
			// band helper as its first argument.
			TrajectoryTrimManager arrayList2 = drawContext.hasBands();
			if(arrayList2 != null) {
				OverlayDrawUtils.drawBands3D(arrayList2, draw3D, viewerGL, mapDef);
			}
			arrayList = drawContext.hasFences();
			if(arrayList != null) {
				OverlayDrawUtils.drawFences3D(draw3D, viewerGL, mapDef, arrayList);
			}
			arrayList = drawContext.hasPointsOfInterest();
			if(arrayList != null) {
				OverlayDrawUtils.drawPoints3D(draw3D, viewerGL, mapDef, arrayList);
			}
			// The ground plane is a single object rather than a list.
			OverlayDrawObject drawObject = drawContext.hasGroundPlane();
			if(drawObject != null) {
				OverlayDrawUtils.drawGroundPlane3D(draw3D, viewerGL, mapDef, drawObject);
			}			
			arrayList = drawContext.hasResults();
			if(arrayList != null) {
				OverlayDrawUtils.drawResults3D(draw3D, viewerGL, mapDef, arrayList);
			}
		} finally {
			// Restore the graphics state
			draw3D.setStroke(nativeStroke);
			draw3D.setRenderingHints(nativeHint);
			draw3D.setColor(nativeColor);
			draw3D.setComposite(nativeComposite);
		}
	}
}
