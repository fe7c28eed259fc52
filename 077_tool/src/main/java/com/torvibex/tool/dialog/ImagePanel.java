/*
 * Draws one image centered at its natural size on a non-opaque panel, and reports the image size
 * as the preferred size unless one was set explicitly.
 */
package com.torvibex.tool.dialog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel showing an image, centered, at its own size.
 */
public class ImagePanel extends JPanel {

	private Image image;

	public ImagePanel() {
		setOpaque(false);
	}

	public ImagePanel(Image image) {
		this();
		setImage(image);
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
		// Revalidate lets the layout pick up the new preferred size; repaint redraws with the new
		// image.
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		// An explicitly set preferred size wins; without an image the normal JPanel size applies.
		if (isPreferredSizeSet() || image == null) return super.getPreferredSize();
		return new Dimension(image.getWidth(null), image.getHeight(null));
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// Each offset is half the spare space: a 200 pixel wide panel with a 100 pixel image draws
		// at x 50, and a larger image gets a negative offset and is clipped evenly.
		if (image != null) g.drawImage(image, (getWidth() - image.getWidth(null)) / 2, (getHeight() - image.getHeight(null)) / 2, this);
	}
}
