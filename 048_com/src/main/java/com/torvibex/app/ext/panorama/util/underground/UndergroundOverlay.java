/*
 * Draws the state of the manager's underground viewers on top of each map viewer. It shows a green
 * handle at the shared open-views point, a lightly filled, labelled rectangle per viewer, a more
 * opaque view path, and a red cross at each viewer's move point. World points come from the
 * viewers in the view projection's CRS and are converted with that projection's worldToPixel.
 * Nothing is drawn when the properties lack a viewer or mark the render as static. Graphics state
 * is saved before drawing and restored in finally, so a logged failure does not carry colour,
 * composite, stroke, hints or font over to later painters.
 */
package com.torvibex.app.ext.panorama.util.underground;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.TreeMap;

public final class UndergroundOverlay implements I_ViewportOverlay {

	private UndergroundManager manager;
	
	public UndergroundOverlay(UndergroundManager manager) {
		this.manager = manager;
	}

	/**
	 * For each viewer that returns rectangle points, builds a closed pixel path, fills it at 10%
	 * opacity, outlines it at full opacity, and writes the viewer's letter at the pixel position
	 * of the points' world bounding-box centre.
	 */
	private static void drawRectangles(UndergroundManager manager, Graphics2D g, ViewProjection vp) {
		ArrayList<UndergroundViewer> viewers = manager.getUndergroundViewers();
		for (int i = 0; i < viewers.size(); i++) {
			UndergroundViewer viewer = viewers.get(i);
			String proj = vp.getCRS();
			ArrayList<OPoint3D> points = viewer.getRectanglePoints(proj, manager.getOpenViewsPoint(proj));
			if (points != null) {
				
				SPath sp = new SPath(CoordinateModel.CM_3D);
				
				for (int j = 0; j < points.size(); j++) {
					// world point to pixel point
					OPoint3D wp = points.get(j);
					OPoint3D pp = OPoint3D.create();
					
					vp.worldToPixel(wp, pp);
					
					// The first point starts the path, later points add segments, and close joins
					// the last point back to the first.
					if (sp.isEmpty())
						sp.moveTo(pp.getCoordinate());
					else
						sp.lineTo(pp.getCoordinate());
				}
				sp.close();
				
				g.setColor(viewer.getColor());
				
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f));
				g.fill(sp);

				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				g.draw(sp);
				
				SpatialBounds bounds = new SpatialBounds();
				
				for (int j = 0; j < points.size(); j++)
					bounds.addPoint(points.get(j));
				
				// The label anchor is the centre of the world-space bounds, projected to pixels;
				// drawString treats it as the text's baseline start.
				OPoint3D po3 = bounds.getCenterPoint3D();
				
				OPoint3D ppp = OPoint3D.create();
				vp.worldToPixel(po3, ppp);
				
				int x = (int)ppp.getX();
				int y = (int)ppp.getY();
				
				String indication = viewer.getIndication();
				g.setFont(new Font("Dialog", Font.BOLD, 14));
				g.drawString(indication, x, y);
			}
		}
	}
	
	/**
	 * Same path building as drawRectangles, but from the viewer's view points, with a 40% fill and
	 * no label.
	 */
	private static void drawViewPaths(UndergroundManager manager, Graphics2D g, ViewProjection vp) {
		ArrayList<UndergroundViewer> viewers = manager.getUndergroundViewers();
		for (int i = 0; i < viewers.size(); i++) {
			UndergroundViewer viewer = viewers.get(i);
			String proj = vp.getCRS();
			ArrayList<OPoint3D> points = viewer.getViewPoints(proj, manager.getOpenViewsPoint(proj));
			if (points != null) {
				
				SPath sp = new SPath(CoordinateModel.CM_3D);
				
				for (int j = 0; j < points.size(); j++) {
					// world point to pixel point
					OPoint3D wp = points.get(j);
					OPoint3D pp = OPoint3D.create();
					
					vp.worldToPixel(wp, pp);
					
					if (sp.isEmpty())
						sp.moveTo(pp.getCoordinate());
					else
						sp.lineTo(pp.getCoordinate());
				}
				sp.close();
				
				g.setColor(viewer.getColor());
				
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
				g.fill(sp);

				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
				g.draw(sp);
			}
		}
	}

	/**
	 * Move points are already in pixels, so no projection is done; the cross spans 3 pixels each
	 * way, so a point at (100,50) gives lines from (97,50) to (103,50) and from (100,47) to
	 * (100,53).
	 */
	private static void drawMovePoints(UndergroundManager manager, Graphics2D g) {
		ArrayList<UndergroundViewer> viewers = manager.getUndergroundViewers();
		for (int i = 0; i < viewers.size(); i++) {
			UndergroundViewer viewer = viewers.get(i);
			Point movePoint = viewer.getMovePoint();
			if (movePoint != null) {
				g.setColor(Color.RED);
				
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));

				g.drawLine(movePoint.x - 3, movePoint.y, movePoint.x + 3, movePoint.y);
				g.drawLine(movePoint.x, movePoint.y - 3, movePoint.x, movePoint.y + 3);
			}
		}
	}
	
	@Override
	public final void renderViewportOverlay(Graphics2D g, ViewDefinition view, TreeMap<String, Object> prop) {
		
		// The viewer component, static flag and dimension come from the property map under
		// "VIEWER", "STATIC" and "DIMENSION"; a missing static flag counts as false.
		ViewerComponent viewer = (ViewerComponent)prop.get("VIEWER");
		if (viewer == null)
			return;
		
		Boolean static_ = (Boolean)prop.get("STATIC");
		if (static_ == null)
			static_ = false;
		
		Component viewComponent = viewer.getComponent();

		Dimension ss = (Dimension)prop.get("DIMENSION");
		if (ss == null)
			ss = new Dimension(viewComponent.getWidth(), viewComponent.getHeight());

		// Static renders get no underground drawing.
		if (static_)
			return;
		
		ViewProjection vp = view.getProjection();

		// Each state saved here is put back in finally, including after an exception.
		Composite oldComposite = g.getComposite();
		RenderingHints oldRenderingHints = g.getRenderingHints();
		Stroke oldStroke = g.getStroke();
		Color oldColor = g.getColor();
		Font oldFont = g.getFont();
		
		try {
			Image image;

			g.setStroke(new BasicStroke(1f));
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f));
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			
			{
				// The handle image is centred on the projected point by offsetting half its size,
				// so a 16x16 image at pixel (200,120) is drawn from (192,112); it is skipped when
				// the point is not visible or the image cannot be loaded.
				OPoint3D popil = manager.getOpenViewsPoint(vp.getCRS());
				if (popil != null) {
					OPoint3D ppil = OPoint3D.create();
					boolean visible = vp.worldToPixel(popil, ppil);
					if (visible &&
						(image = Resources.getImage("vertex_handler_green.png")) != null) {
					
						int dx = -image.getWidth(null) / 2;
						int dy = -image.getHeight(null) / 2;
						g.drawImage(image, (int)ppil.getX() + dx, (int)ppil.getY() + dy, null);
					}
				}
			}
			
			// The drawing order layers view paths over rectangles, with move crosses on top.
			drawRectangles(manager, g, vp);
			drawViewPaths(manager, g, vp);
			drawMovePoints(manager, g);
		}
		catch (Exception e) {
			Message.printError("UndergroundOverlay", e, "Error while render underground overlay");
		}
		finally {
			g.setComposite(oldComposite);
			g.setRenderingHints(oldRenderingHints);
			g.setStroke(oldStroke);
			g.setColor(oldColor);
			g.setFont(oldFont);
		}
	}
}
