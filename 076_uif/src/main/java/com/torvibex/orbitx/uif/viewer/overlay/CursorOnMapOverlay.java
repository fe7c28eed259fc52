/*
 * Draws a small red cross on the view being rendered at the current cursor position of each viewer
 * in the group, so the cursors of linked viewers show on one map. Each position is moved from its
 * own CRS into the view's CRS, then into pixels through the view's system-to-render transform.
 */
package com.torvibex.orbitx.uif.viewer.overlay;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_ViewportOverlay;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.cursor.ViewCursorPosition;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.TreeMap;

/**
 * Paint the cursor positions on the viewer map.
 * 
 */
public final class CursorOnMapOverlay implements I_ViewportOverlay
{
	private ViewerGroup viewerGroup;
	
	public CursorOnMapOverlay(ViewerGroup viewerGroup)
	{
		this.viewerGroup = viewerGroup;
	}

	@Override
	public final void renderViewportOverlay(Graphics2D g2, ViewDefinition view, TreeMap<String,Object> renderAttributes)
	{
		g2.setColor(Color.RED);
		g2.setStroke(new BasicStroke(1.0F));
		
		for (MapViewer viewer : viewerGroup.getViewers())
		{
			ViewCursorPosition position = viewer.getViewCursor().getCurrentPosition();
			// Viewers with no current cursor position are skipped and get no cross.
			if (position == null) continue;
			
			CRSCoordinate coordinate = new CRSCoordinate(position.getCRS(), position.getPosition().getCoordinate());
			CRSCoordinate coordinate2 = coordinate.transformTo(view.getCRS());
	
			Point2D.Double pixel = new Point2D.Double();
			pixel.x = coordinate2.getCoordinate().getX();
			pixel.y = coordinate2.getCoordinate().getY();
			AffineTransform worldToPixel = view.getWorkSet().getSystemToRenderTransform();
			// Source and destination are the same point, which AffineTransform allows, so world
			// coordinates become pixel coordinates in place.
			worldToPixel.transform(pixel, pixel);

			int x = (int)Math.round(pixel.x);
			int y = (int)Math.round(pixel.y);
			// Each arm reaches size pixels to either side of the centre, so size 2 gives strokes 5
			// pixels long; rounding first puts a pixel x of 10.6 on column 11.
			int size = 2;
			g2.drawLine(x-size, y, x+size, y);
			g2.drawLine(x, y-size, x, y+size);
		}
	}

}
