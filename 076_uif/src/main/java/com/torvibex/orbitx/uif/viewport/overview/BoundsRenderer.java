/*
 * Draws, on the main viewport, the region that the overview viewport covers. It maps the
 * overview's system bounds through the main view's system-to-render transform. The result is
 * outlined in blue, or marked by a full-size crosshair when it is too small to see.
 */
package com.torvibex.orbitx.uif.viewport.overview;

import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

final class BoundsRenderer implements I_ViewportOverlay
{
	private I_ViewportComponent mainViewport;
	private I_ViewportComponent overviewViewport;

	BoundsRenderer(I_ViewportComponent mainViewport,
				   I_ViewportComponent overviewViewport)
	{
		this.mainViewport = mainViewport;
		this.overviewViewport = overviewViewport;
	}

	@Override
	public final void renderViewportOverlay(Graphics2D g, ViewDefinition vd,
			TreeMap map)
	{
		Coord2dDouble minCoord;
		Coord2dDouble maxCoord;
		// Assign the OverviewViewport values to minCoord / maxCoord
		{
			ViewDefinition ovvd = overviewViewport.getViewport().getViewDefinition();
			if (ovvd.hasSystemArea() == false)
				return; // Nothing to do if the workset is not defined
			// The vd argument is replaced with the main viewport's own definition, so the main
			// viewport's transform and size are used whichever view is passed in.
			vd = mainViewport.getViewport().getViewDefinition();
			if (vd.hasSystemArea() == false)
				return;
			minCoord = ovvd.getWorkSet().getMinSystemBound();
			maxCoord = ovvd.getWorkSet().getMaxSystemBound();
		}
		// Get the system bounds
		Point2D.Double minPoint = new Point2D.Double(minCoord.getX(), minCoord
				.getY());
		Point2D.Double maxPoint = new Point2D.Double(maxCoord.getX(), maxCoord
				.getY());
		// Transform points to the MainViewport view-space
		{
			// Each point is transformed in place, since source and destination are the same
			// object.
			AffineTransform at = vd.getWorkSet().getSystemToRenderTransform();
			at.transform(minPoint, minPoint);
			at.transform(maxPoint, maxPoint);
		}
		// The corners are rounded to whole pixels before the size test and drawing. For example,
		// 12.5 becomes 13.
		int minx = (int) Math.round(minPoint.getX());
		int miny = (int) Math.round(minPoint.getY());
		int maxx = (int) Math.round(maxPoint.getX());
		int maxy = (int) Math.round(maxPoint.getY());
		// If the rectangle is too small on the screen
		if (Math.abs(maxx - minx) <= 5 && Math.abs(maxy - miny) <= 5)
		{
			// A region spanning 5 pixels or less on both axes is marked by its centre. For
			// example, minx 100 and maxx 103 give cx 101, because integer division rounds down.
			int cx = (minx + maxx) / 2;
			int cy = (miny + maxy) / 2;
			g.setColor(Color.blue);
			g.setStroke(new BasicStroke(2f));
			// The crosshair lines span the whole main view, so a tiny region is still easy to
			// find.
			g.drawLine(cx, 0, cx, vd.getViewHeight());
			g.drawLine(0, cy, vd.getViewWidth(), cy);
		}
		else
		{
			// The transform can flip an axis, so the corners are reordered before drawing. For
			// example, min (10,80) and max (110,20) give rx 10, ry 20, rw 100 and rh 60, which
			// keeps the width and height passed to drawRect non-negative.
			int rx = Math.min(minx, maxx);
			int ry = Math.min(miny, maxy);
			int rw = Math.max(minx, maxx) - rx;
			int rh = Math.max(miny, maxy) - ry;
			g.setColor(Color.blue);
			g.setStroke(new BasicStroke(2f));
			g.drawRect(rx, ry, rw, rh);
		}
	}
}
