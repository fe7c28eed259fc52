package com.torvibex.orbitx.uif.util.chooser;

import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

/**
 * Color display is a component showing a color, which opens a color chooser when clicked
 */
public final class ColorDisplay extends JComponent implements MouseListener {
	/** Color */
	private Color	color;


	/** Create a color display */
	public ColorDisplay () {
		// Reuses a text field border so the swatch looks like an input field.
		setBorder ( OrbitComponents.createTextField(1).getBorder() );
		addMouseListener (this);
	}

	
	/**
	 * Returns preferred size
	 */
	@Override
	public final Dimension getPreferredSize () {
		Insets insets = getInsets();
		// Example: with 2-pixel insets on every side, the preferred size is 54 by 22.
		int width = insets.left+50+insets.right;
		int height = insets.top+18+insets.bottom;

		return new Dimension (width, height);
	}
	
	
	/**
	 * Set the color of the component
	 * @param c	Color
	 */
	public final void set (Color c) {
		this.color=c;
		repaint();
	}


	/**
	 * Return the color
	 * @return	Color
	 */
	public final Color get () {
		return color;
	}

	
	/**
	 * Paint the component
	 */
	@Override
	protected final void paintComponent(Graphics g) {
		// With no color nothing is painted, and the interior is left unfilled.
		if (color==null) return;
		
		Insets insets = getInsets();

		g.setColor(color);
		int width = getWidth()-insets.left-insets.right;
		int height = getHeight()-insets.top-insets.bottom;

		g.fillRect (insets.left, insets.top, width, height);
	}

	
	/**
	 * Open the color chooser on click
	 */
	@Override
	public final void mouseClicked(MouseEvent e) {
		// Clicks are ignored until a color is set, so set(null) disables the chooser.
		if (color==null) return;

		Color newColor = ColorChooser.chooseColor (this, color);
		// Cancel returns null and keeps the current color.
		if (newColor!=null) {
			color = newColor;
			repaint();
		}

		// The component must be inside a root pane when it is clicked.
		getRootPane().repaint();
	}

	
	/**
	 * NOT USED
	 */
	@Override
	public final void mousePressed(MouseEvent e) {}


	/**
	 * NOT USED
	 */
	@Override
	public final void mouseReleased(MouseEvent e) {}


	/**
	 * NOT USED
	 */
	@Override
	public final void mouseEntered(MouseEvent e) {}


	/**
	 * NOT USED
	 */
	@Override
	public final void mouseExited(MouseEvent e) {}


}
