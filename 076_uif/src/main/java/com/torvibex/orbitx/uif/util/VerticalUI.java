/*
 * Paints a button turned a quarter turn for a vertical bar. The preferred size is the horizontal
 * one with width and height swapped, and the minimum and maximum sizes equal it. Painting rotates
 * a copy of the graphics and then lays out and draws the icon and text as a horizontal button
 * would.
 */
package com.torvibex.orbitx.uif.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * A button look that shows the button turned on its side, for buttons on a vertical bar: 90
 * degrees reads from top to bottom, 270 from bottom to top.
 */
public class VerticalUI extends BasicButtonUI {

	/**
	 * Only 90 is tested; every other value, 270 included, takes the counter-clockwise branch in
	 * paint.
	 */
	private final int angle;

	public VerticalUI(int angle) {
		this.angle = angle;
	}

	@Override
	public Dimension getPreferredSize(JComponent c) {
		Dimension size = super.getPreferredSize(c);
		// A button that would be 80 wide and 20 high lying flat asks for 20 wide and 80 high.
		return new Dimension(size.height, size.width);
	}

	@Override
	public Dimension getMinimumSize(JComponent c) {
		// Minimum and maximum both return the swapped preferred size, so the button reports one
		// fixed size.
		return getPreferredSize(c);
	}

	@Override
	public Dimension getMaximumSize(JComponent c) {
		return getPreferredSize(c);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		AbstractButton button = (AbstractButton) c;
		ButtonModel model = button.getModel();
		// The pressed background is painted before the rotation, in the button's own coordinates.
		if (model.isArmed() && model.isPressed()) paintButtonPressed(g, button);
		// The rotation goes onto a copy, so the caller's graphics keep their transform; the copy
		// is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		int w = c.getWidth();
		int h = c.getHeight();
		if (angle == 90) {
			// A point (x, y) in the rotated space lands at (w - y, x), so rotated x runs down the
			// button and text reads top to bottom.
			g2.translate(w, 0);
			g2.rotate(Math.PI / 2);
		} else {
			// A point (x, y) lands at (y, h - x), so rotated x runs up from the bottom edge and
			// text reads bottom to top.
			g2.translate(0, h);
			g2.rotate(-Math.PI / 2);
		}
		// Lay out icon and text as on a horizontal button of the swapped size
		Insets insets = c.getInsets();
		// The view is the button's height by its width, less the insets, so a 20 by 80 button with
		// no insets lays out in an 80 by 20 view.
		Rectangle view = new Rectangle(insets.top, insets.left, h - insets.top - insets.bottom, w - insets.left - insets.right);
		Rectangle iconRect = new Rectangle();
		Rectangle textRect = new Rectangle();
		g2.setFont(c.getFont());
		FontMetrics metrics = g2.getFontMetrics();
		String text = SwingUtilities.layoutCompoundLabel(c, metrics, button.getText(), button.getIcon(),
				button.getVerticalAlignment(), button.getHorizontalAlignment(), button.getVerticalTextPosition(),
				button.getHorizontalTextPosition(), view, iconRect, textRect, button.getText() == null ? 0 : button.getIconTextGap());
		Icon icon = model.isEnabled() ? button.getIcon() : button.getDisabledIcon();
		if (icon != null) icon.paintIcon(c, g2, iconRect.x, iconRect.y);
		// The text is drawn by the inherited paintText into the rotated graphics.
		if (text != null && text.length() > 0) paintText(g2, button, textRect, text);
		g2.dispose();
	}

}
