package com.torvibex.tool.ui.border;

import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.Border;

/**
 * This is an implementation of a fancy border for JComponents. This class
 * create a line border with rounder corner and offers a mean to add
 * spaces inside, outside the border and on top of it for title aesthetics. 
 */
public class RoundLineBorder implements HasTitle, Border {
	/**
	 * Line width surrounding the block. Default width is 1.
	 */
	private float lineWidth = 1f;
	
	/**
	 * Rounded corner radius. No corner by default.
	 */
	private double radius;
	
	/**
	 * Title to be rendered above the enclosed area, at the
	 * left inner spacing.
	 */
	private String title;
	
	/**
	 * Color of the surrounding rectangle within which contained
	 * widgets reside (beware, not the surrounding window).
	 */
	private Color borderColor;
	
	
	/**
	 * Background color of the surrounding rectangle within which contained
	 * widgets reside.  
	 */
	private Color backgroundColor;
	
	/**
	 * Title color
	 */
	private Color titleColor;
	
	/**
	 * Space inside and on top of the surrounding area in where
	 * the title and embedded widgets reside.
	 */
	private Insets innerSpacing;
	
	/**
	 * Space of the surrounding area in where
	 * the title and embedded widgets reside.
	 */
	private Insets outerSpacing;
	
	/**
	 * Should the border be rendered?
	 * Default is true;
	 */
	private boolean renderBorder;
	
	/**
	 * Pixels above and below the title line. getBorderInsets and paintBorder both add them, and
	 * they must agree or the title overlaps the contents.
	 */
	private static int titlePaddingTop=3;
	private static int titlePaddingBottom=3;

	/**
	 * Initialize and create a rounded line border for used
	 * with JComponents
	 * @param radius Round corner radius.
	 * @param borderColor Border color. 
	 * @param backgroundColor Background color of the surrounding area within which enclosed 
	 * 		  widgets reside.
	 * @param innerSpacing Space inside and on top of the surrounding area in where
	 * the title and embedded widgets reside.
	 * @param outerSpacing Space outside and on top of the surrounding area in where
	 * the title and embedded widgets reside.
	 */
	public RoundLineBorder(float radius, 
						   Color borderColor, 
						   Color backgroundColor,
						   Insets innerSpacing, 
						   Insets outerSpacing) {
		this.borderColor = borderColor;
		this.backgroundColor = backgroundColor ;
		this.radius = radius;
		// The border is rendered by default.
		setRenderBorder(true);
		setInnerSpacing(innerSpacing);
		setOuterSpacing(outerSpacing);
	}
	
	/**
	 * 
	 * @param radius Round corner radius.
	 * @param borderColor Border color. 
	 * @param backgroundColor Background color of the surrounding area within which enclosed 
	 * 		  widgets reside. 
	 */
	public RoundLineBorder(float radius, Color borderColor, Color backgroundColor) {
		this(radius, borderColor, backgroundColor, null, null);
	}
	
	/**
	 * Returns the title rendered above the enclosed area
	 * delimited by the border.
	 * @return String Title within the border
	 */
	@Override
	public String getTitle() {
		return title;
	}
	
	/**
	 * Set the title rendered above the enclosed area
	 * delimited by the border.
	 * @param title Title
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * If true, render the surrounding border. Title are always rendered.
	 * @param renderBorder Should the border be painted?
	 */
	public void setRenderBorder(boolean renderBorder) {
		this.renderBorder = renderBorder;
	}
	
	/**
	 * Get the spaces serounding the border inside for inner widgets spacing.
	 * @return Inner space that exists between the border and contained widgets.
	 * This space is part of the border. 
	 * 
	 */
	public Insets getInnerSpacing() {
		return innerSpacing;
	}

	/**
	 * Set the inside/on top spaces serounding the border, mostly
	 * be used for the title areas.
	 * @param insets
	 */
	public void setInnerSpacing(Insets insets) {
		innerSpacing = insets;
		if(innerSpacing==null) {
			// A null inner spacing falls back to 5 on every side, so painting never sees null.
			innerSpacing = new Insets(5, 5, 5, 5);
		}
	}
	
	/**
	 * @return the outerSpacing
	 */
	public Insets getOuterSpacing() {
		return outerSpacing;
	}

	/**
	 * Set the outside spaces serounding the border, mostly
	 * be used for the contained area away from the title line.
	 * @param outerSpacing the outerSpacing to set
	 */
	public void setOuterSpacing(Insets outerSpacing) {
		this.outerSpacing = outerSpacing;
		if(this.outerSpacing==null) {
			// A null outer spacing falls back to zero on every side.
			this.outerSpacing = new Insets(0, 0, 0, 0);
		}
	}
	
	/**
	 * Set the title color
	 * @param titleColor Title color
	 */
	public void setTitleColor(Color titleColor) {
		this.titleColor = titleColor;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.border.Border#getBorderInsets(java.awt.Component)
	 */
	@Override
	public Insets getBorderInsets(Component c) {
		int top = (int) (innerSpacing.top + outerSpacing.top + 0.5);
		int left = (int) (innerSpacing.left + outerSpacing.left + 0.5);
		int bottom = (int) (innerSpacing.bottom + outerSpacing.bottom + 0.5);
		int right = (int) (innerSpacing.right + outerSpacing.right + 0.5);
		// With a title, the top inset grows by one title line of the sub header font, e.g. 3 +
		// ascent 12 + descent 3 + 3 = 21 pixels. Without a title nothing is added.
		if(title!=null) {
			FontMetrics fm = c.getFontMetrics(OrbitFont.getSubHeaderFont());
			top+=titlePaddingTop;
			top+=fm.getAscent();
			top+=fm.getDescent();
			top+=titlePaddingBottom;
		}
		
		return new Insets(top, left, bottom, right);
	}
	
	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.border.Border#isBorderOpaque()
	 */
	@Override
	public boolean isBorderOpaque() {
		// Not opaque: with no background color, the area around the shape is left unpainted.
		return false;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.border.Border#paintBorder(java.awt.Component,
	 *      java.awt.Graphics, int, int, int, int)
	 */
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		// Saves the stroke, hints and font so they can be restored for later painting on the same
		// Graphics.
		Graphics2D g2d = (Graphics2D)g;
		Stroke oldStroke = g2d.getStroke();
		RenderingHints oldHints = g2d.getRenderingHints();
		Font oldFont = g2d.getFont();
		
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				 RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setFont(OrbitFont.getSubHeaderFont());
		// Stay zero without a title, so the shape then starts at the outer spacing.
		float ph = 0;
		float ash = 0;
		float dsh = 0;
		float pb = 0;
		if(title!=null) {
			FontMetrics fm = c.getFontMetrics(OrbitFont.getSubHeaderFont());
			ph = titlePaddingTop;
			ash = fm.getAscent();
			dsh = fm.getDescent();
			pb = titlePaddingBottom;
		}
		
		double titleX = x + outerSpacing.left;
		// The shape starts below the title band, so the title is drawn over the background and not
		// inside the shape.
		double titleY = y + outerSpacing.top+ph+ash+dsh+pb;
		double titleWidth = width - outerSpacing.left - outerSpacing.right;
		// Shrinks by the outer spacing and the same title band added to the top inset.
		double titleHeight = height - outerSpacing.top - outerSpacing.bottom- ph
														- ash - dsh - pb;

		RectangularShape bgRect;
		// A zero radius uses a plain rectangle. Otherwise the radius is both arc width and arc
		// height.
		if (radius == 0.0f)
			bgRect = new Rectangle2D.Double(titleX, titleY, titleWidth, titleHeight);
		else
			bgRect = new RoundRectangle2D.Double(titleX, titleY,
					titleWidth, titleHeight, radius, radius);
		if (backgroundColor != null) {
			g2d.setPaint(backgroundColor);
			// The background covers the whole border area, including the outer spacing and the
			// title band, before the shape is drawn over it.
			g2d.fillRect(x, y, width, height);
		}
		// The border color fills the whole shape instead of stroking its outline. Contained
		// components paint over it inside the insets.
		if (renderBorder && borderColor != null) {
			g2d.setPaint(borderColor);
			g2d.fill(bgRect);
		}
		
		if(title!=null){
			if(titleColor==null){
				// Falls back to black when no title color is set.
				g2d.setColor(OrbitColor.BLACK);
			}else{
				g2d.setColor(titleColor);
			}
			// The baseline is top padding plus ascent below the outer top, so descent and bottom
			// padding stay inside the band. x is indented by both left spacings.
			g2d.drawString(title, x+outerSpacing.left+
					innerSpacing.left, y+ outerSpacing.top+ph+ash);
		}
		
		// Paint and color are left as set here; only stroke, hints and font are restored.
		g2d.setStroke(oldStroke);
		g2d.setRenderingHints(oldHints);
		g2d.setFont(oldFont);
	}
}
