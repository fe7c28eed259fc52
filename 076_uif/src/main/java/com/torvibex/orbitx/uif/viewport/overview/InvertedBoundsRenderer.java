package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.Colors;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * Overlay on the main viewport that dims everything outside the overview viewport's workset bounds
 * and outlines them. Bounds only a few pixels across dim the whole view and draw a crosshair
 * instead.
 */
public class InvertedBoundsRenderer implements I_ViewportOverlay
{
	private I_ViewportComponent mainViewport;
	private I_ViewportComponent overviewViewport;

	private Color topLeftEdgeColor = Colors.parseColor("#333333", Color.black);
	private Color bottomRightEdgeColor = Colors.parseColor("#EEEEEE ", Color.white);

	private Color shadeColor = Colors.parseColor("#000000", Color.black);
	private float shadeAlpha = 0.2f;

	private Color crosshairColor = Colors.parseColor("#FFFFFF", Color.white);

	InvertedBoundsRenderer(I_ViewportComponent mainViewport,
						   I_ViewportComponent overviewViewport)
	{
		this.mainViewport = mainViewport;
		this.overviewViewport = overviewViewport;
		// Registers itself on construction, so creating an instance is enough to start drawing on
		// the main viewport.
		this.mainViewport.addOverlay(this);

	}

	private void fillShade(Graphics2D graphics, ViewDefinition vd)
	{
				/*
				 * Fill the entire main viewport with the shade colour
				 * at the defined alpha.
				 */
		graphics.setColor(shadeColor);
		// Leaves the translucent composite set on graphics. Callers restore it.
		graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, shadeAlpha));
		graphics.fillRect(0, 0, vd.getViewWidth(), vd.getViewHeight());
	}

	@Override
	public void renderViewportOverlay(Graphics2D g, ViewDefinition vd, TreeMap map)
	{

		// Colour, clip and composite are saved here and restored at the end of the method.
		Color c = g.getColor();
		Shape clip = g.getClip();
		Composite composite = g.getComposite();

		Coord2dDouble minCoord;
		Coord2dDouble maxCoord;
		// Assign the OverviewViewport values to minCoord / maxCoord
		ViewDefinition ovvd = overviewViewport.getViewport().getViewDefinition();
		// Both early returns happen before g is changed, so nothing needs restoring on those
		// paths.
		if (ovvd.hasSystemArea() == false)
			return; // Nothing to do if the workset is not defined
		// The vd parameter is replaced by the main viewport's own definition, which drives the
		// transform and the view size.
		vd = mainViewport.getViewport().getViewDefinition();
		if (vd.hasSystemArea() == false)
			return;
		minCoord = ovvd.getWorkSet().getMinSystemBound();
		maxCoord = ovvd.getWorkSet().getMaxSystemBound();

		// Get the system bounds
		Point2D.Double minPoint = new Point2D.Double( minCoord.getX(),  minCoord.getY());
		Point2D.Double maxPoint = new Point2D.Double( maxCoord.getX(),  maxCoord.getY());

		// Transform points to the MainViewport view-space
		{
			AffineTransform at = vd.getWorkSet().getSystemToRenderTransform();
			at.transform(minPoint, minPoint);
			at.transform(maxPoint, maxPoint);
		}
		int minx = (int) Math.round( minPoint.getX());
		int miny = (int) Math.round( minPoint.getY());
		int maxx = (int) Math.round( maxPoint.getX());
		int maxy = (int) Math.round( maxPoint.getY());

		// If the rectangle is large enough on the screen
		if(Math.abs(maxx - minx) > 5 || Math.abs(maxy - miny) > 5)
		{
			// Corners are sorted because the transform can flip an axis. For example, min (10,300)
			// and max (200,40) give left 10, top 40, right 200, bottom 300.
			int left = Math.min(minx, maxx);
			int top = Math.min(miny, maxy);
			int right = Math.max(minx, maxx);
			int bottom = Math.max(miny, maxy);
			g.setColor(Color.blue);
			g.setStroke(new BasicStroke(1f));
					/*
					 * If the rectangle lies entirely outside of the main
					 * viewport then fill the entire main viewport with the
					 * shade colour.
					 */
			if( left > vd.getViewWidth() || top > vd.getViewHeight() || right < 0 || bottom < 0)
				fillShade(g, vd);
			else
			{
						/*
						 * Shade everything outside of the rectangle in the
						 * main viewport.
						 */
				g.setColor(shadeColor);
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, shadeAlpha));
				// Four bands: full-width above and below, plus left and right strips between top
				// and bottom. They never overlap, so no pixel gets the alpha twice.
				g.fillRect(0, 0, vd.getViewWidth(), top);
				g.fillRect(0, top, left, bottom - top);
				g.fillRect(0, bottom, vd.getViewWidth(), vd.getViewHeight() - bottom);
				g.fillRect(right, top, vd.getViewWidth() - right, bottom - top);
				/*
				 * Draw the edges of the rectangle.
				 */
				g.setColor(topLeftEdgeColor);
				// Edges are drawn fully opaque, with the two edge colours giving the frame a
				// bevel.
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
				g.drawLine(left, top, right, top); // top-left
				g.drawLine(left, top, left, bottom); // top-left
				g.setColor(bottomRightEdgeColor);
				g.drawLine(right, bottom, left, bottom); // bottom-right
				g.drawLine(right, bottom, right, top); // bottom-right
			}
		}
		else
		{
				/*
				 * If the rectangle is too small then shade the whole main view.
				 */
			fillShade(g, vd);
			// fillShade left the translucent composite set. Restore it so the crosshair is opaque.
			g.setComposite(composite); // Back to normal.
					/*
					 * Center the cross-hair.
					 */
			int cx = (minx + maxx) / 2;
			// The crosshair passes through the midpoint. For example, corners (50,80) and (53,83)
			// give (51,81).
			int cy = (miny + maxy)/ 2;
			g.setColor(crosshairColor);
			g.setStroke(new BasicStroke(2f));
			g.drawLine(cx, 0, cx, vd.getViewHeight());
			g.drawLine(0, cy, vd.getViewWidth(), cy);
		}

				/*
				 * Put stuff back the way it was.
				 */
		g.setComposite(composite);
		// The clip is restored even though this method never changes it.
		g.setClip(clip);
		g.setColor(c);
	}
}
