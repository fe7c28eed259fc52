/*
 * Draws the georeference control points of a GeoreferenceObject over both the 2D viewport and the
 * 3D viewer. The constructor loads two handler images and registers the same instance as an
 * overlay with both views, and removeThisOverlay unregisters it from both. On each render the
 * source list is drawn with the red handler and labels S1, S2 and so on, and the target list with
 * the green handler and labels T1, T2 and so on. Every point is first transformed from the
 * georeference CRS into the view's CRS.
 */
package com.torvibex.app.ext.consolidation.control;

import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Overlay drawing the georeference source and target points in the 2D viewport and the 3D viewer.
 */
public final class Georeference3DOverlay implements I_ViewportOverlay {

	private I_ViewportComponent viewport;
	private ViewerComponent viewer;
	private GeoreferenceObject georeference;
	
	private Image greenHandlerImage;
	private Image redHandlerImage;

	/**
	 * Registration happens here, so a new instance shows at once; the owner must call
	 * removeThisOverlay to take it off both views.
	 */
	public Georeference3DOverlay(I_ViewportComponent viewport, ViewerComponent viewer,
		GeoreferenceObject georeference) {
		this.viewport = viewport;
		this.viewer = viewer;
		this.georeference = georeference;

		greenHandlerImage = Resources.getImage("vertex_handler_green.png");
		redHandlerImage = Resources.getImage("vertex_handler_red.png");

		this.viewport.addOverlay(this);
		this.viewer.addOverlay(this);
	}
	
	/**
	 * Remove this overlay.
	 */
	public final void removeThisOverlay() {
		viewport.removeOverlay(this);
		viewer.removeOverlay(this);
	}
	
	/**
	 * Draw points.
	 */
	private static void drawPoints(Graphics2D graphics, ViewDefinition view, ArrayList<Coordinate> points, String sourceCrs,
		String targetCrs, Image handler, String name) {
		// The negative half-size offsets centre the image on the projected point: a 16 by 16
		// handler is drawn starting 8 pixels left of and above it.
		int imgWidth = handler.getWidth(null);
		int imgHeight = handler.getHeight(null);

		int dx = -imgWidth / 2;
		int dy = -imgHeight / 2;

		// 3D views project each point through the view projection and skip points that do not
		// project. 2D views map every point through the work set's affine system-to-render
		// transform.
		if (view.is3D()) {
			ViewProjection viewProjection = view.getProjection();
			for (int i = 0; i < points.size(); i++) {
				Coordinate coordinate = points.get(i);
				// The CRS transform is repeated for every point on every repaint, because the
				// target CRS comes from the view being drawn.
				Coordinate cc = new CRSCoordinate(sourceCrs, coordinate).transformTo(targetCrs).getCoordinate();
				
				OPoint3D p3d = OPoint3D.create();
				boolean projected = viewProjection.worldCoordinateToPixel(cc, p3d);
				if (projected) {
					int cx = (int) p3d.getX();
					int cy = (int) p3d.getY();
					/* draw image */
					graphics.drawImage(handler, cx + dx, cy + dy, imgWidth, imgHeight, null);
					/* draw string */
					RenderingHints hints = graphics.getRenderingHints();
					Composite composite = graphics.getComposite();
					Color color = graphics.getColor();
					Font font = graphics.getFont();

					graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
					graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
					graphics.setColor(Color.BLACK);
					graphics.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
					graphics.drawString(name + (i + 1), cx + 3, cy - 3);

					graphics.setRenderingHints(hints);
					graphics.setComposite(composite);
					graphics.setColor(color);
					graphics.setFont(font);
				}
			}
		} else {
			AffineTransform worldToPixel = view.getWorkSet().getSystemToRenderTransform();
			for (int i = 0; i < points.size(); i++) {
				Coordinate coordinate = points.get(i);
				Coordinate cc = new CRSCoordinate(sourceCrs, coordinate).transformTo(targetCrs).getCoordinate();
				
				Point2D.Double worldCoord = new Point2D.Double(cc.getX(), cc.getY());
				Point2D.Double imgCoord = new Point2D.Double();
				worldToPixel.transform(worldCoord, imgCoord);
				int cx = (int) imgCoord.getX();
				int cy = (int) imgCoord.getY();
				/* draw image */
				graphics.drawImage(handler, cx + dx, cy + dy, imgWidth, imgHeight, null);
				/* draw string */
				RenderingHints hints = graphics.getRenderingHints();
				Composite composite = graphics.getComposite();
				Color color = graphics.getColor();
				Font font = graphics.getFont();

				graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				graphics.setColor(Color.BLACK);
				graphics.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
				graphics.drawString(name + (i + 1), cx + 3, cy - 3);

				graphics.setRenderingHints(hints);
				graphics.setComposite(composite);
				graphics.setColor(color);
				graphics.setFont(font);
			}
		}
	}

	@Override
	public final void renderViewportOverlay(Graphics2D graphics2D, ViewDefinition view, TreeMap<String, Object> parameters) {
		/* has system area? */
		if (!view.hasSystemArea()) {
			return;
		}
		if (georeference == null) {
			return;
		}

		/* draw handler */
		drawPoints(graphics2D, view, georeference.getSourceList(), georeference.getCRS(), view.getCRS(),
			redHandlerImage, "S");
		drawPoints(graphics2D, view, georeference.getTargetList(), georeference.getCRS(), view.getCRS(),
			greenHandlerImage, "T");
	}
}
