package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbit.core.legend.display.DisplayComponent;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Wraps a {@link com.torvibex.orbit.core.legend.display.DisplayComponent}
 * into a print block.
 *
 */
public class LegendDisplayPrintBlock extends ItemPrintBlock {
	
//	Fields
	//=================================
	
	
	/**
	 * The original display component.
	 */
	private DisplayComponent component ;
	
	/**
	 * The size of the display component.
	 */
	private double[] size ;
	
	/**
	 * Creates a new legend display print block.
	 * @param component Display component to wrap
	 */
	public LegendDisplayPrintBlock (DisplayComponent component) {
		this.component = component ;
		// The size is read once here and refreshed only by adjustToItem. Later size changes of the
		// component are not picked up by layout or scaling.
		size = component.getSize() ;
	}

	
	
	@Override protected double getPreferredWidth () {
		return margins.left()+margins.right()+size[0] ;
	}

	@Override protected double getPreferredHeight () {
		return margins.top()+margins.bottom()+size[1] ;
	}

	@Override public void invalidate () {
	}

	@Override public void validate () {
	}

	@Override public void adjustToItem (Object item) {
		if (item instanceof DisplayComponent) {
			component = (DisplayComponent)item ;
			size = component.getSize() ;
		}
	}

	@Override public void render (RenderManager manager, Graphics2D g, double destX, double destY) {
		// Render backgrounds
		if (background!=null) background.render(this, manager, g, destX, destY);
		// Unlike the other blocks, the border is painted before the content rather than after it.
		if (border!=null) border.render(this, manager, g, destX, destY);

		// Compute bounds and don't render if not possible
		double startX = destX+margins.left() ;
		double startY = destY+margins.top() ;
		
		double availableWidth = getAvailableWidth()-margins.left()-margins.right() ;
		if (availableWidth <= 0.0) return ;
		double availableHeight = getAvailableHeight()-margins.top()-margins.bottom() ;
		if (availableHeight <= 0.0) return ;

		// Clip
		Shape oldClip = g.getClip() ;
		// The clip is intersected with any existing clip and restored at the end.
		g.clip(new Rectangle2D.Double(startX, startY, availableWidth, availableHeight)) ;
		
		// Transform
		AffineTransform oldTx = g.getTransform() ;
		g.translate(startX, startY) ;
		
		// Scale down if needed
		double ratio = Math.min(availableWidth/size[0], availableHeight/size[1]) ;
		// The component is only shrunk, keeping its aspect ratio. A 200x50 component in a 100x50
		// area gets ratio 0.5; one smaller than the area is drawn at its own size, never enlarged.
		if (ratio>=1.0) g.scale(1.0, 1.0) ;
		else {
			double scale = ratio ;
			g.scale(scale, scale) ;
		}
		
		// Render display component
		component.render(
			new ViewGraphics(g), new Point2D.Double(0.0, 0.0), 
			Color.BLACK) ;

		// Restore transform and clip
		g.setTransform(oldTx) ;
		// Restoring both the transform and the clip leaves g as the caller passed it.
		g.setClip(oldClip) ;
	}

	@Override protected void adjustChildTransformations () {
		// Nothing to adjust
	}

	@Override public void addToList (PrintBlockList list) {
		list.add (this) ;
	}

	@Override public void close () {
		// Nothing to dispose
	}
}
