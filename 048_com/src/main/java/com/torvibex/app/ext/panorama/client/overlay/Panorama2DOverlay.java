/*
 * Draws each photo viewer's marker and its viewing cone on the 2D map, and registers itself with
 * the 2D viewport component as soon as it is built.
 */
package com.torvibex.app.ext.panorama.client.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.render.ViewDefinition;

import java.awt.geom.Point2D;

/**
 * Shows the photo viewers in the 2D map: where they stand and where they look.
 */
public final class Panorama2DOverlay extends PanoramaOverlay {

	public Panorama2DOverlay(PanoramaViewer panoramaViewer) {
		super(panoramaViewer);
		panoramaViewer.getViewportComponent2D().addOverlay(this);
	}

	@Override
	Point2D.Double toPixel(ViewDefinition view, CRSCoordinate position) {
		Point2D.Double pixel = new Point2D.Double();
		// Only X and Y of the position are mapped and the height is dropped; a pixel is always
		// returned, never null, so the base class never skips a viewer here as being out of view.
		view.getWorkSet().getSystemToRenderTransform().transform(
				new Point2D.Double(position.getCoordinate().getX(), position.getCoordinate().getY()), pixel);
		return pixel;
	}

	@Override
	boolean drawsCone() {
		return true;
	}
}
