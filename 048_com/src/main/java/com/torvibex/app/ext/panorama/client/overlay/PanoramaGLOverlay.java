/*
 * Draws each photo viewer's marker, without a cone, in the GL view, and registers itself with the
 * GL viewer component as soon as it is built.
 */
package com.torvibex.app.ext.panorama.client.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;

import java.awt.geom.Point2D;

/**
 * Shows where the photo viewers stand in the GL view.
 */
public final class PanoramaGLOverlay extends PanoramaOverlay {

	public PanoramaGLOverlay(PanoramaViewer panoramaViewer) {
		super(panoramaViewer);
		panoramaViewer.getViewerComponentGL().addOverlay(this);
	}

	@Override
	Point2D.Double toPixel(ViewDefinition view, CRSCoordinate position) {
		OPoint3D pixel = OPoint3D.create();
		// The projection fills the pixel and says whether the point is in view; a false answer
		// becomes null, and the base class then draws nothing for that viewer. The projected depth
		// is dropped.
		return view.getProjection().worldCoordinateToPixel(position.getCoordinate(), pixel)
				? new Point2D.Double(pixel.getX(), pixel.getY()) : null;
	}

	@Override
	boolean drawsCone() {
		return false;
	}
}
