/*
 * Holds one measured row of a label. A row is either a string laid out through TextLayout with a
 * Font, or an image attachment scaled by render DPI, a base scale and optionally the view's zoom.
 * create turns an attachment into rows, splitting text attachments on line breaks. The row's size
 * feeds the list's width and height, and draw paints the row at a baseline origin chosen by the
 * caller, reusing the stored TextLayout for text.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.support.Blur;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

final class TextLayoutLine
{
	private String text;
	private Font font;
	private FontRenderContext fontContext;
	private TextValueAttachment attachment;
	private double targetWidth;
	private double targetHeight;
	private double baseScale;
	private TextLayout layout;
	private Rectangle2D bounds;
	private Point2D.Double size;
	
	/**
	 * getWidth and getHeight read size, so a row built with null text needs size assigned
	 * afterwards, as create does. An empty string gets no layout but a zero-width box as tall as
	 * the font size, so blank rows still take up vertical room.
	 */
	TextLayoutLine(String text, Font font, FontRenderContext fontContext)
	{
		this.text = text;
		this.font = font;
		this.fontContext = fontContext;

		this.attachment = null;
		this.targetWidth = 0.0;
		this.targetHeight = 0.0;
		this.baseScale = 0.0;
		this.layout = null;
		this.bounds = null;
		this.size = null;
		
		if (text!=null)
		{
			if (Strings.getLength(text)==0)
				bounds = new Rectangle2D.Double(0.0,0.0,0.0,this.font.getSize2D());
			else
			{
				layout = new TextLayout(this.text,this.font,this.fontContext);
				bounds = layout.getBounds();
			}
			
			size = new Point2D.Double(bounds.getWidth(),bounds.getHeight());
		}
	}
	
	final boolean hasLayout() 
	{
		return (layout!=null);
	}
	
	final double getWidth() 
	{
		return size.getX();
	}

	final double getHeight()
	{
		return size.getY();
	}

	/**
	 * Image rows report 5 units, which the line list adds below the row when stacking; all other
	 * rows report 0.
	 */
	final double getImagePadding()
	{
		if (attachment==null)
			return 0.0;
		
		if (attachment.isType("image") || attachment.isType("online_image"))
			return 5.0;
		else
			return 0.0;
	}

	final void draw(ViewGraphics graphics, double x, double y, ViewDefinition view,
		boolean noVaryWithZoom, Color glowColor, boolean needsBlurGlow, int mapRenderQuality, 
		HashMap<String,Object> cacheHints)
	{
		// Draw text
		
		if (attachment==null)
		{
			if (layout!=null)
			{
				// The glow is painted first so the text drawn afterwards lies on top of it. With
				// blur glow, the blurred text replaces the normal drawing.
				if (glowColor!=null)
					TextGlow.draw(layout,font,graphics,(float)x,(float)y,glowColor,view);
				
				if (needsBlurGlow)
				{
					Blur.renderBlur(layout,graphics,x,y,view,mapRenderQuality,cacheHints);
					
				}
				if (!needsBlurGlow)
					graphics.drawText(null,x,y,0.0,layout);
			}
		}
		
		// Draw image
		
		else if (attachment.isType("image") || attachment.isType("online_image"))
		{
			BufferedImage image = attachment.getImage();
			
			if (image==null)
				return;
			
			// Render DPI is measured against 96, so 192 DPI with base scale 1 gives a factor of 2.
			double currentScale = (view.getRenderResolutionDPI()/96.0)*baseScale;
			
			if (noVaryWithZoom)
			{
				// The line list passes its x and y scaling as the target sizes and scales the
				// graphics transform by them before each row. Dividing by them cancels that
				// scaling for images. The translation puts the image's top-left corner one row
				// height above the baseline y.
				double sx = currentScale/targetWidth;
				double sy = currentScale/targetHeight;

				AffineTransform view2ObjectTransform = new AffineTransform(sx,0.0,0.0,sy,x,y-size.getY());
				
				if (needsBlurGlow)
					Blur.renderBlur(graphics,view,image,view2ObjectTransform,mapRenderQuality,cacheHints);
				
				if (!needsBlurGlow)
					graphics.drawImage(null,view2ObjectTransform,0.0,image);
			}
			else
			{
				// Adapt scale to view scale
				
				String restext = attachment.getProperties().getProperty("reference_scale",null);
				double refscale = Numbers.getDouble(restext,0.0);
				double zoomScale = view.getScale();
				
				// A reference_scale property makes the image grow with zoom: refscale 1000 at view
				// scale 2000 doubles it. When the property parses to 0, the scale stays unchanged.
				if (refscale==0.0)
					currentScale *= 1.0;
				else
					currentScale *= zoomScale/refscale;
					
				double sx = currentScale/targetWidth;
				double sy = currentScale/targetHeight;
				

				AffineTransform view2ObjectTransform = new AffineTransform(sx,0.0,0.0,sy,x,y-size.getY());
				
				if (needsBlurGlow)
					Blur.renderBlur(graphics,view,image,view2ObjectTransform,mapRenderQuality,cacheHints);
				
				if (!needsBlurGlow)
					graphics.drawImage(null,view2ObjectTransform,0.0,image);
			}
		}
	}
	
	/**
	 * Keeps the first occurrence of each string in its original order, so A, B, A becomes A, B; a
	 * repeated row in a label appears once.
	 */
	private static String[] removeDuplicates(String[] source)
	{
		ArrayList<String> temp = new ArrayList<String>();
		
		for (int i=0;i<source.length;i++)
		{
			if (!temp.contains(source[i]))
				temp.add(source[i]);
		}
		
		return temp.toArray(new String[0]);
	}

	static String[] splitLines(String text)
	{
		if (text==null || Strings.getLength(text)==0)
			return null;
		
		// A real newline character takes precedence; only text without one is split on the
		// two-character sequence backslash-n.
		if (Strings.contains(text,"\n"))
			return removeDuplicates(Strings.split(text,"\n"));
		
		if (Strings.contains(text,"\\n"))
			return removeDuplicates(Strings.split(text,"\\n"));
		
		return new String[]{text};
	}
	
	/**
	 * Image and online_image attachments give exactly one row, text attachments give one row per
	 * distinct line, and any other type gives none.
	 */
	public static TextLayoutLine[] create(TextValueAttachment attachment,
	    double desiredWidth, double desiredHeight, Font font,
	    FontRenderContext fontRenderContext, ViewDefinition view,
	    boolean noVaryWithZoom, double baseScale)
	{
		// Image
		
		if (attachment.isType("image") || attachment.isType("online_image"))
		{
			// Create
			
			TextLayoutLine line = new TextLayoutLine(null,null,null);
			line.attachment = attachment;
			line.targetWidth = desiredWidth;
			line.targetHeight = desiredHeight;
			line.baseScale = baseScale;
			line.size = new Point2D.Double(0,0);
				
			// Compute size
			
			if (line.attachment.isType("image") || line.attachment.isType("online_image"))
			{
				BufferedImage image = line.attachment.getImage();
				
				// Without a loaded image the row keeps a size of 0 by 0.
				if (image==null)
					return new TextLayoutLine[]{line};
				
				double currentScale = (view.getRenderResolutionDPI()/96.0)*line.baseScale;
				
				// The size mirrors the scale used in draw. With scale factor 2 and target width 2,
				// a 100-pixel-wide image measures 100; the list then multiplies by the same
				// scaling of 2, giving 200 units, which is the width it is drawn at.
				if (noVaryWithZoom)
					line.size = new Point2D.Double(currentScale*image.getWidth()/line.targetWidth,currentScale*image.getHeight()/line.targetHeight);
				else
				{
					// Adapt scale to view scale
					
					String restext = line.attachment.getProperties().getProperty("reference_scale",null);
					double refscale = Numbers.getDouble(restext,0.0);
					double zoomScale = view.getScale();
					
					double zoomFactor;
					
					if (refscale==0.0)
						zoomFactor = 1.0;
					else
						zoomFactor = zoomScale/refscale;
					
					line.size = new Point2D.Double(currentScale*image.getWidth()*zoomFactor/line.targetWidth,currentScale*image.getHeight()*zoomFactor/line.targetHeight);
				}
			}
			
			return new TextLayoutLine[]{line};
		}
		
		// Text
			
		if (attachment.isType("text"))
		{
			String text = attachment.getText();
			
			String[] lines = splitLines(text);
			
			// splitLines returns null for null or empty text, which becomes zero rows.
			if (lines==null)
				lines = new String[0];
			
			TextLayoutLine[] list = new TextLayoutLine[lines.length];
			
			for (int l=0;l<list.length;l++)
				list[l] = new TextLayoutLine(lines[l],font,fontRenderContext);
			
			return list;
		}
			
		return new TextLayoutLine[0];
	}
}
