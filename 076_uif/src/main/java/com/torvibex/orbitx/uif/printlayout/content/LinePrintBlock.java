package com.torvibex.orbitx.uif.printlayout.content;

import com.torvibex.orbitx.uif.printlayout.Margins;
import com.torvibex.orbitx.uif.printlayout.PrintBlock;
import com.torvibex.orbitx.uif.printlayout.PrintBlockList;
import com.torvibex.orbitx.uif.printlayout.RenderManager;
import com.torvibex.tool.message.Message;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Implements a print block that renders line in the printed version.
 * This class can be used to create horizontal and vertical lines in the
 * layout.
 *
 */
public final class LinePrintBlock extends PrintBlock {
	
	
//	Constants
	//=================================
	
	
	
	/**
	 * Vertical orientation.
	 */
	public static final int VERTICAL = 10 ;
	
	/**
	 * Horizontal orientation.
	 */
	public static final int HORIZONTAL = 20 ;
	
	/**
	 * Solid line.
	 */
	public static final int LINE_SOLID = 10 ;
	
	/**
	 * Dashed line.
	 */
	public static final int LINE_DASHED = 20 ;
	
	/**
	 * Dots and dashes line.
	 */
	public static final int LINE_DOT_DASH = 30 ;
	
	
	/**
	 * Simple dash pattern.
	 */
	private static final float DASH_PATTERN[] = {
			10.0F, 2.0F } ;
	
	/**
	 * Simple Dots and dashes pattern.
	 */
	private static final float DOT_DASH_PATTERN[] = {
			10.0F, 2.0F,		// Dash and empty
			2.0F, 2.0F} ;		// Dot and empty
	
	
	
//	Fields
	//=================================
	
	
	
	/**
	 * The orientation of the block.
	 */
	private int orientation ;
	
	/**
	 * The color of the line.
	 */
	private Color color ;
	
	/**
	 * The width of the line.
	 */
	private float width ;
	
	/**
	 * Line style for the line.
	 */
	private int style ;
	
	/**
	 * Creates a new line block.
	 * @param orientation Orientation of the line
	 * @param color Color of the line
	 * @param width Width of the line
	 * @param style Style of the line
	 */
	public LinePrintBlock (int orientation, Color color, float width, int style) {
		// Values are stored unchecked. Render treats any orientation other than HORIZONTAL as
		// vertical, and any style other than LINE_SOLID and LINE_DASHED as dot-dash.
		this.orientation = orientation ;
		this.color = color ;
		this.width = width ;
		this.style = style ;
	}
	
	
	/**
	 * Gets the orientation of this line block.
	 * @return Orientation
	 */
	public final int getOrientation () {
		return orientation ; 
	}
	
	/**
	 * Sets the orientation of this line block.
	 * @param orientation The new orientation
	 */
	public final void setOrientation (int orientation) {
		this.orientation = orientation ;
	}
	
	/**
	 * Gets the color of the line.
	 * @return Line color
	 */
	public final Color getColor () {
		return color ;
	}
	
	/**
	 * Sets the color of the line
	 * @param color Line color
	 */
	public final void setColor (Color color) {
		this.color = color ;
	}
	
	/**
	 * Gets the line width
	 * @return Line width
	 */
	public final float getWidth () {
		return width ;
	}
	
	/**
	 * Sets the line width
	 * @param width Line width
	 */
	public final void setWidth (float width) {
		this.width =width ;
	}
	
	/**
	 * Gets the line style
	 * @return Line style
	 */
	public final int getStyle () {
		return style ;
	}
	
	/**
	 * Sets the line style
	 * @param style Line style
	 */
	public final void setStyle (int style) {
		this.style = style ;
	}
	

	@Override protected final double getPreferredWidth() {
		return 50.0 ;
	}
	
	@Override protected final double getPreferredHeight() {
		return 50.0 ;
	}	
	
	@Override public final void invalidate () {
		// Nothing to invalidate
	}
	
	@Override public final void validate () {
		// Nothing to validate
	}

	/**
	 * Draws no background or border. The line is centred across the content area inside the
	 * margins.
	 */
	@Override public final void render (RenderManager manager, Graphics2D g, double x, double y) {
		try {
			Margins margins = getMargins() ;
			double availableWidth = getAvailableWidth()-margins.left()-margins.right() ;
			double availableHeight = getAvailableHeight()-margins.top()-margins.bottom() ;
			// Nothing is drawn when either axis has no room left after the margins.
			if ((availableWidth<=0) || (availableHeight<=0)) return ;
			
			x+=margins.left() ;
			y+=margins.top() ;
			
			// Backup stroke
			Stroke oldStroke = g.getStroke() ;
			
			// Set stroke
			if (style==LINE_SOLID) {
				// Solid lines use the BasicStroke defaults for caps, joins and miter limit.
				g.setStroke( 
					new BasicStroke(width));
			}
			else {
				float pattern[] = (style==LINE_DASHED)
					? DASH_PATTERN
					: DOT_DASH_PATTERN ;
					
				// Dash lengths are in user space: the dashed pattern repeats every 12 units and
				// the dot-dash pattern every 16. Phase 0 starts each line with a dash, and 10 is
				// the miter limit.
				g.setStroke(new BasicStroke(
					width, 
					BasicStroke.CAP_BUTT, 
					BasicStroke.JOIN_MITER, 
					10.0f, 
					pattern, 
					0.0f));
			}
					
			// Paint the line
			g.setColor(color) ;
			
			if (orientation==HORIZONTAL) {
				// For example, y 10 and an available height of 30 after margins put the line at
				// 25.
				double middleY = y+availableHeight*0.5 ;
				g.draw(new Line2D.Double(
					x, middleY, 
					x+availableWidth, middleY)) ;
			} else {
				double middleX= x+availableWidth*0.5 ;
				g.draw(new Line2D.Double(
					middleX, y, 
					middleX, y+availableHeight)) ;
			}
			
			// Restore stroke
			g.setStroke(oldStroke) ;
			
		} catch (Exception e) {
			// Exceptions from drawing are logged here and not passed on to the caller.
			Message.printError("LinePrintBlock", e, "Error while rendering line") ;
		}
	}

	@Override protected final void adjustChildTransformations () {
		// Does nothing
	}
	
	@Override public final void addToList (PrintBlockList list) {
		list.add (this) ;
	}

	@Override public final void close () {
		// Nothing to dispose
	}
}
