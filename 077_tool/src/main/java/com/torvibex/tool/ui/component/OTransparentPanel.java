/*
 * Paints a non-opaque panel and all of its children through an alpha composite, fading the whole
 * subtree over what lies behind it.
 */
package com.torvibex.tool.ui.component;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A non-opaque panel painting itself and its children with a given opacity, so (semi-)transparent
 * contents are composed over whatever lies below the panel.
 */
public class OTransparentPanel extends JPanel {

	/** The opacity, from 0 (invisible) to 1 (opaque) */
	private float alpha = 1f;

	public OTransparentPanel(LayoutManager layout) {
		super(layout);
		setOpaque(false);
	}

	public void setAlpha(float alpha) {
		// Clamped to 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
		this.alpha = Math.max(0f, Math.min(1f, alpha));
		repaint();
	}

	@Override
	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		// Overriding paint instead of paintComponent applies the alpha to the children and the
		// border as well.
		g2.setComposite(AlphaComposite.SrcOver.derive(alpha));
		super.paint(g2);
		g2.dispose();
	}
}
