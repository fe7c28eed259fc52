package com.torvibex.orbitx.uif.symbolpicker;

import com.torvibex.orbit.core.render.graphics.ViewGraphics;
import com.torvibex.orbit.core.render.symbol.Symbol;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.ui.OrbitColor;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * Draws one Symbol centred in the area inside the insets, with the y axis pointing up and one
 * symbol unit scaled to the fitted width.
 */
public class SymbolView extends JComponent {

	/** Symbol whose graphic we display */
	private Symbol symbol;

	/** Whether the symbol should be drawn to fill the whole window */
	private boolean drawFullExtent;

	/** The line color used to draw the symbol */
	private Color lineColor = Color.black;
	private Color fillColor = OrbitColor.GRAY_7;
	private boolean enabled = true;
	private DisableComposite disableComposite;


	public SymbolView() {
		this(null, null, null, null);
	}

	/**
	 * A null size becomes 0 by 0, and null colours keep the defaults because both setters ignore
	 * null.
	 */
	public SymbolView(Symbol symbol, Dimension size, Color lineColor, Color fillColor) {
		if (size == null) {
			size = new Dimension(0,0);
		}
		this.setOpaque(false);
		this.setPreferredSize(size);
		this.setSize(size);
		this.setSymbol(symbol);
		this.setLineColor(lineColor);
		this.setFillColor(fillColor);
		this.disableComposite = new DisableComposite();
	}

	/**
	 * Returns true if the symbol should be scaled to fill the component
	 */
	public boolean getDrawFullExtent() {
		return drawFullExtent;
	}

	/**
	 * Set to true to have the component scale the symbol to fill the available space
	 *
	 * @param drawFullExtent new parameter value
	 */
	public void setDrawFullExtent(boolean drawFullExtent) {
		this.drawFullExtent = drawFullExtent;
	}

	/**
	 * Enable or disable the component
	 */
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.enabled = enabled;
		repaint();
	}

	/**
	 * Set the symbol whose graphic to display
	 *
	 * @param symbol the graphic symbol to display
	 */
	public void setSymbol(Symbol symbol) {
		this.symbol = symbol;
		if (this.symbol != null) {
			// The tooltip is only set for a non-null symbol; setting null leaves the previous
			// tooltip.
			this.setToolTipText(symbol.getName() + " (" + symbol.getType().toLowerCase() + ")");
		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Get the component's displayed symbol
	 */
	public Symbol getSymbol() {
		return symbol;
	}

	/**
	 * Set the drawing color to use when displaying the symbol's graphic
	 *
	 * @param lineColor the new line color parameter
	 */
	public void setLineColor(Color lineColor) {
		if (lineColor == null) {
			return;
		}
		this.lineColor = lineColor;
		this.repaint();
	}

	/**
	 * Set the fill color to use when displaying the symbol's graphic
	 *
	 * @param fillColor the new fill color parameter
	 */
	public void setFillColor(Color fillColor) {
		if (fillColor == null) {
			return;
		}
		this.fillColor = fillColor;
		this.repaint();
	}

	/**
	 * Paint the component
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D)g;
		super.paintComponent(g);

		Insets ins = this.getInsets();
		Dimension size = this.getSize();

		int w = size.width - ins.left - ins.right;
		int h = size.height - ins.top - ins.bottom;
		// The constructor makes the view non-opaque, so this clear runs only if setOpaque(true) is
		// called later.
		if (this.isOpaque()) {
			g2d.clearRect(ins.left, ins.top, w, h);
		}

		if (this.symbol == null) {
			return;
		}

		// Setup automatic size of the symbol
		AffineTransform defTrans = g2d.getTransform();
		Composite defComp = g2d.getComposite();
		try {
			// A disabled view draws its symbol in grey.
			if (!this.enabled) {
				g2d.setComposite(disableComposite);
			}

			int symWidth = 0;
			int symHeight = 0;

			// If the symbol is an image and fits within the component, draw the image
			// at its natural width and height.
			if (this.symbol.getType().equals("IMAGE")) {
				Rectangle2D bounds = new Rectangle2D.Float(0, 0,
						Numbers.getFloat(this.symbol.getProperty("image_width"), 0),
						Numbers.getFloat(this.symbol.getProperty("image_height"), 0));
				// An image keeps its own size only if strictly smaller than the inner area, for
				// example 40 × 20 inside 64 × 64. Otherwise, or if its size properties are
				// missing, symWidth stays 0.
				if (bounds.getWidth() < w && bounds.getHeight() < h) {
					symWidth = (int)bounds.getWidth();
					symHeight = (int)bounds.getHeight();
				}
			}

			// If the symbol is not an image, or is too large, treat its size like an object.
			// Find the largest size that would fit in the extent.
			if (symWidth == 0) {
				// Fits a square to the shorter side: a 64 × 48 area gives 48 × 48.
				symWidth = Math.min(w,h);
				symHeight = symWidth;
			}

			// Setup symbol scale
			g2d.translate(ins.left+w/2, ins.top+h/2);

			// Invert the vertical axis
			g2d.scale(symWidth, -symHeight);

			if (this.drawFullExtent) {
				Rectangle2D bounds = this.symbol.getBounds();
				double bCenterX = bounds.getCenterX();
				double bCenterY = bounds.getCenterY();
				double maxSymbolSizeX = Math.abs(bounds.getMinX()-bCenterX);
				maxSymbolSizeX = Math.max(maxSymbolSizeX, Math.abs(bounds.getMaxX()-bCenterX));
				double maxSymbolSizeY = Math.abs(bounds.getMaxY()-bCenterY);
				maxSymbolSizeY = Math.max(maxSymbolSizeY, Math.abs(bounds.getMinY()-bCenterY));


				// Scales the larger half-extent to 90% of the half-unit reaching the edge.
				// Example: bounds from -2 to 2 give 0.9 × 0.5 / 2 = 0.225, so the symbol reaches
				// ±0.45 units.
				double scale = 0.9 * (0.5 / Math.max(maxSymbolSizeX, maxSymbolSizeY));
				g2d.scale(scale, scale);
				// Applied after the scale, so this moves the bounds centre to the origin in symbol
				// units.
				g2d.translate(-bCenterX, -bCenterY);
			}

			// Get the ViewGraphics to draw the symbol with
			ViewGraphics vg = new ViewGraphics(g2d);

			// Define drawing attributes to be passed to the symbol
			HashMap<String, Object> attributes = new HashMap<String, Object>();

			// Render the symbol
			this.symbol.render(vg, this.lineColor, this.fillColor, attributes);
		}
		finally {
			g2d.setTransform(defTrans);
			g2d.setComposite(defComp);
		}
	}

}
