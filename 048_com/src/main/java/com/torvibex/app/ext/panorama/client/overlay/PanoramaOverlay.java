/*
 * Shared drawing code for the 2D, 3D and GL overlays; each subclass supplies only the mapping to
 * pixels and whether a cone is drawn. The constructor reads colour and size once, and
 * resetConfiguration reads them again when the configuration changes. renderViewportOverlay walks
 * every photo viewer and transforms its position into the view CRS. It then asks the subclass for
 * a pixel and draws a dot, the viewer id and, if wanted, the cone. The colour, composite and
 * antialiasing hint of the graphics are saved first and restored in finally, so the host's later
 * drawing is unchanged even after an error.
 */
package com.torvibex.app.ext.panorama.client.overlay;

import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.publics.IPhotoViewer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Colors;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Draws where the photo viewers of a panorama viewer stand in a map: a marker with the number of
 * the viewer, and in a 2D map the cone it looks along. The colour and size come from the viewer
 * configuration: VIEWER.MARKER.COLOR and VIEWER.MARKER.SIZE (pixels).
 */
abstract class PanoramaOverlay implements I_ViewportOverlay {

	protected final PanoramaViewer panoramaViewer;
	private Color color;
	private int size;

	PanoramaOverlay(PanoramaViewer panoramaViewer) {
		this.panoramaViewer = panoramaViewer;
		// This must run in the constructor, because color and size have no other initial value
		// before the first render.
		resetConfiguration();
	}

	/** Read the colour and size again from the viewer configuration. */
	public final void resetConfiguration() {
		Properties configuration = panoramaViewer.getConfiguration();
		if (configuration == null) {
			// A missing configuration is replaced by empty properties, so the defaults apply: red,
			// and a size of 40 pixels.
			configuration = new Properties();
		}
		color = Colors.parseColor(configuration.getProperty("VIEWER.MARKER.COLOR"), Color.RED);
		size = Numbers.getInteger(configuration.getProperty("VIEWER.MARKER.SIZE"), 40);
	}

	/**
	 * @param view The view drawn
	 * @param position A position, in the view CRS
	 * @return The pixel of the position in the view, or null when it is not in view
	 */
	abstract Point2D.Double toPixel(ViewDefinition view, CRSCoordinate position);

	/** @return Whether the viewing cone is drawn (a map seen from above) */
	abstract boolean drawsCone();

	@Override
	public final void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap<String, Object> parameters) {
		if (!view.hasSystemArea()) {
			return;
		}
		Composite composite = g.getComposite();
		Color graphicsColor = g.getColor();
		Object antialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		try {
			for (int i = 0; i < panoramaViewer.getPhotoViewerCount(); i++) {
				IPhotoViewer photoViewer = panoramaViewer.getPhotoViewer(i);
				Viewer viewer = photoViewer.getSpatialViewer();
				OPoint3D position = viewer.getViewPosition();
				if (position == null) {
					continue;
				}
				CRSCoordinate coordinate = new CRSCoordinate(viewer.getViewCRS(), position.getCoordinate()).transformTo(view.getCRS());
				Point2D.Double pixel = coordinate == null ? null : toPixel(view, coordinate);
				if (pixel == null) {
					continue;
				}
				g.setColor(color);
				if (drawsCone()) {
					// The pan is clockwise from north, the arc angles counter-clockwise from east
					double fov = viewer.getViewFOV();
					// The box is 2*size across, so size is the cone radius. Worked example: pan 0
					// (north) with fov 60 starts the arc at 90 - 0 - 30 = 60 degrees and sweeps 60
					// degrees, which centres it on straight up.
					Arc2D cone = new Arc2D.Double(pixel.x - size, pixel.y - size, 2 * size, 2 * size, 90 - viewer.getViewPan() - fov / 2,
							fov, Arc2D.PIE);
					// The fill is 40% opaque. The saved composite is put back before the outline,
					// so the outline, dot and label are drawn with the host's own composite.
					g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
					g.fill(cone);
					g.setComposite(composite);
					g.draw(cone);
				}
				// The dot is always 10 pixels wide, whatever size is set. The id label sits 7
				// pixels right of and 7 pixels above its centre.
				g.fill(new Ellipse2D.Double(pixel.x - 5, pixel.y - 5, 10, 10));
				g.drawString(String.valueOf(photoViewer.getViewerId()), (float) pixel.x + 7, (float) pixel.y - 7);
			}
		} catch (Exception e) {
			Message.printError(getClass().getSimpleName(), e, "Error while drawing the photo viewers");
		} finally {
			g.setComposite(composite);
			g.setColor(graphicsColor);
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing);
		}
	}
}
