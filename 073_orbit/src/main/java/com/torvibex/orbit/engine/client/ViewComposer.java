/*
 * Paints a view's background and then draws its layers on top, either onto a ViewGraphics surface
 * or into a DisplayBuffer. Each render overload builds a ViewCompositeLayerList from the current
 * layers on every call, handles the background first, and then passes the caller's view definition
 * to the list. The background has to come first because the list turns background filling off on
 * its own view definitions, so nothing after this step clears the view.
 */
package com.torvibex.orbit.engine.client;

import com.torvibex.orbit.core.render.RenderController;
import com.torvibex.orbit.core.render.RenderManager;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.display.DisplayBuffer;
import com.torvibex.orbit.core.render.display.DisplayBufferMono;
import com.torvibex.orbit.core.render.display.DisplayBufferStereo;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.layer.LayerList;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.TreeMap;

final class ViewComposer {
	private ViewComposer() {
	}

	/**
	 * The device transform, or identity when none is set, is applied even when no fill is
	 * requested. The rectangle is therefore given in the view's pixel size, width by height from
	 * the origin, under that transform.
	 */
	static void drawBackground(ViewDefinition viewDefinition,
			ViewGraphics viewGraphics) throws Exception {
		AffineTransform deviceTransform=viewDefinition.getDeviceTransform();
		if (deviceTransform==null) {
			deviceTransform=new AffineTransform();
		}
		viewGraphics.setTransform(deviceTransform);
		if (viewDefinition.getFillBackground()) {
			Color color=viewDefinition.getBackground();
			// A null background falls back to white, both here and in fillBackground.
			if (color==null) {
				color=Color.WHITE;
			}
			viewGraphics.setPaint(color);
			viewGraphics.fillShape(new Rectangle(0,0,viewDefinition.getViewWidth(),viewDefinition.getViewHeight()));
		}
	}
	
	/**
	 * Writes the packed colour straight into the colour buffers instead of drawing a shape. Any
	 * buffer that is not a DisplayBufferMono is cast to DisplayBufferStereo, so another subtype
	 * would throw ClassCastException.
	 */
	static void fillBackground(ViewDefinition viewDefinition,
			DisplayBuffer displayBuffer) throws Exception {
		if (viewDefinition.getFillBackground()) {
			Color color=viewDefinition.getBackground();
			if (color==null) {
				color=Color.WHITE;
			}
			// getRGB packs alpha and RGB into one int; opaque white becomes 0xFFFFFFFF.
			int value=color.getRGB();
			if (displayBuffer instanceof DisplayBufferMono) {
				DisplayBufferMono displayBufferMono=(DisplayBufferMono)displayBuffer;
				displayBufferMono.getViewBuffer().getColorBuffer().fill(value);
			} else {
				DisplayBufferStereo displayBufferStereo=(DisplayBufferStereo)displayBuffer;
				// Both eye buffers of a stereo display get the same value.
				displayBufferStereo.getLeftViewBuffer().getColorBuffer().fill(value);
				displayBufferStereo.getRightViewBuffer().getColorBuffer().fill(value);
			}
		}
	}
	
	static void render(String viewName,
			ViewDefinition viewDefinition,
			DataSetManager dataSetManager,
			LayerList layers,
			ViewGraphics viewGraphics,
			RenderController renderController) throws Exception {
		ViewCompositeLayerList viewCompositeLayerList=new ViewCompositeLayerList(dataSetManager,layers);
		drawBackground(viewDefinition,viewGraphics);
		viewCompositeLayerList.render(viewName,viewDefinition,viewGraphics,renderController);
	}
	
	static void render(String viewName,
			RenderManager renderManager,
			ViewDefinition viewDefinition,
			DataSetManager dataSetManager,
			LayerList layers,
			DisplayBuffer displayBuffer,
			TreeMap<String,Object> parameters,
			RenderController renderController) throws Exception {
		ViewCompositeLayerList viewCompositeLayerList=new ViewCompositeLayerList(dataSetManager,layers);
		// The buffer is filled before any group renders, because the list renders with filling
		// turned off.
		fillBackground(viewDefinition,displayBuffer);
		viewCompositeLayerList.renderDisplay(viewName,renderManager,viewDefinition,displayBuffer,parameters,renderController);
	}
}
