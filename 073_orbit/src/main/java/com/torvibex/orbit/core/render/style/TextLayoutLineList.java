/*
 * Stacks the rows of a label: rows from the given strings come first, then rows created from each
 * attachment of the TextValue, in order. The constructor computes width and height once from the
 * rows' sizes and the x and y scaling. draw walks the rows with the same vertical advance, so a
 * box sized from getWidth and getHeight matches what draw paints.
 */
package com.torvibex.orbit.core.render.style;

import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.tool.Transforms;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;

final class TextLayoutLineList
{
	/**
	 * Base line spacing, multiplied by each list's own linespaceFactor for laid-out text rows.
	 */
	private static double lineSpacingFactor = 1.5;

	private TextLayoutLine[] lines;
	private double linespaceFactor;
	private double xScaling;
	private double yScaling;
	private String hAlign;
	private double computedWidth;
	private double computedHeight;
	
	TextLayoutLineList(String[] text, TextValue textValue, Font font, 
		FontRenderContext fontRenderContext, double linespaceFactor,
		double xScaling, double yScaling, String hAlign,ViewDefinition view,
	    boolean noVaryWithZoom, double baseScale)
	{
		// Text
		
		int count = (text==null) ? 0 : text.length;
	
		ArrayList<TextLayoutLine> list = new ArrayList<TextLayoutLine>(count);
		
		for (int n=0;n<count;n++)
		{
			list.add(new TextLayoutLine(text[n],font,fontRenderContext));
		}
		
		// Attachments
		
		if (textValue!=null)
		{
			for (int a=0;a<textValue.getAttachmentCount();a++)
			{
				TextValueAttachment attachment = textValue.getAttachment(a);
				
				TextLayoutLine[] aLines = TextLayoutLine.create(attachment , 
					xScaling,yScaling,font,fontRenderContext,view,noVaryWithZoom,baseScale);
				
				for (int i=0;i<aLines.length;i++)
					list.add(aLines[i]);
			}
		}
		
		// Create
		
		this.lines = list.toArray(new TextLayoutLine[0]);
		this.linespaceFactor = linespaceFactor;
		this.xScaling = xScaling;
		this.yScaling = yScaling;
		this.hAlign = hAlign;
		
		// Compute some values
		
		this.computedWidth = computeWidth();
		this.computedHeight = computeHeight();
	}
	
	private double computeWidth()
	{
		double width = 0.0;
		
		for (int l=0;l<lines.length;l++)
			width = Math.max(width,lines[l].getWidth());

		return xScaling*width;
	}
	
	private double computeHeight()
	{
		double height = 0.0;
		
		// Every row except the last advances by its scaled height times the spacing, plus its
		// image padding. The spacing is 1.5 times linespaceFactor for laid-out text and 1.0 for
		// images and empty rows. The last row adds only its height, so two text rows 10 high at
		// factor 1 give 15 + 10 = 25.
		int last = lines.length-1;
		
		for (int l=0;l<lines.length;l++)
		{
			TextLayoutLine line = lines[l];
			
			double lheight = yScaling*line.getHeight();

			if (l<last)
			{
				double factor = (line.hasLayout()) ? 
						lineSpacingFactor*linespaceFactor : 1.0;
				
				height += (lheight*factor)+line.getImagePadding();
			}
			else 
				height += lheight;
		}

		return height;
	}
	
	final double getWidth()
	{
		return computedWidth;
	}
	
	final double getHeight()
	{
		return computedHeight;
	}
	
	final void draw(ViewGraphics g, double x, double y, ViewDefinition view,
		boolean noVaryWithZoom, Color glowColor, boolean needsBlurGlow, int mapRenderQuality, 
		HashMap<String,Object> cacheHints)
	{
		// Setup
		
		AffineTransform oldTransform = g.getTransform();
			
		// Render
		
		for (int l=0;l<lines.length;l++)
		{
			TextLayoutLine line = lines[l];
			
			double height = line.getHeight()*yScaling;
			
			double originx = x;
			// TextLayout draws from the baseline, so the origin sits one scaled row height below
			// the top of the row.
			double originy = y+height;
			
			double lineXScaling = xScaling;
			// This is the row's spare width compared with the widest row. Right shifts the row by
			// all of it, Center by half, and any other value keeps it at x.
			double width = computedWidth-lineXScaling*line.getWidth();
			
			// Horizontal alignment
			
			if (hAlign.equalsIgnoreCase("Right"))
				originx += width;
			else if (hAlign.equalsIgnoreCase("Center"))
				originx += 0.5*width;
			
			// Compute scaling
				
        	AffineTransform scaledTextTransform = Transforms.create();
        	
        	// Scaling about the origin keeps the row's anchor point where alignment put it while
        	// the glyphs are stretched.
        	scaledTextTransform.translate(originx,originy);
        	scaledTextTransform.scale(lineXScaling,yScaling);
        	scaledTextTransform.translate(-originx,-originy);
				
			// Each row starts from a copy of the saved transform, so one row's scaling is not
			// carried into the next; the saved transform is restored after the loop.
			AffineTransform transform = Transforms.copy(oldTransform);
			transform.concatenate(scaledTextTransform);
			g.setTransform(transform);
			
			// Render
			
			line.draw(g,originx,originy,view,noVaryWithZoom,glowColor,needsBlurGlow, mapRenderQuality, cacheHints);
		
			double factor = (line.hasLayout()) ? lineSpacingFactor*linespaceFactor : 1.0;
			
			y += (height*factor)+line.getImagePadding();
		}
		
		// Cleanup
		
		g.setTransform(oldTransform);
	}
}
