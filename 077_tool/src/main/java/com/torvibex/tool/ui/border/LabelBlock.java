/*
 * A label that draws its own stored text in black, antialiased, with the sub header font, and adds
 * a little padding to its preferred size. The overridden getText hands the stored text to the base
 * size calculation; paint saves and restores the graphics state around the drawing.
 */
package com.torvibex.tool.ui.border;

import com.torvibex.tool.ui.OrbitColor;
import com.torvibex.tool.ui.OrbitFont;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;

import javax.swing.JLabel;

/**
 * This is a label that paints its text with the sub header font,
 * used for the aesthetic display of titles.
 */
public class LabelBlock extends JLabel {
	private String labelText;
	
	public LabelBlock(String labelText) {
		this.labelText = labelText;
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		// Adds 5 px of width and 2 px of height; for example, 80x16 becomes 85x18.
		return new Dimension(d.width+5, d.height+2);
	}
	
	@Override
	public String getText() {
		return labelText;
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		Stroke oldStroke = g2d.getStroke();
		RenderingHints oldHints = g2d.getRenderingHints();
		Font oldFont = g2d.getFont();
		
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, 
				 RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2d.setFont(OrbitFont.getSubHeaderFont());
		g2d.setColor(OrbitColor.BLACK);
		
		Dimension size = getSize();
		int x = 0, y = 0;
		// Puts the text baseline 4 px above the bottom edge; for example, a height of 20 draws at
		// y=16.
		y += size.height-4;
		
		g2d.drawString(labelText, x, y);
		
		// Restores the saved stroke, hints and font so later painting on the same Graphics is not
		// affected.
		g2d.setStroke(oldStroke);
		g2d.setRenderingHints(oldHints);
		g2d.setFont(oldFont);
		
	}
}
