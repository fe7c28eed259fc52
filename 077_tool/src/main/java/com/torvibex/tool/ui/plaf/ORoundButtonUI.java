package com.torvibex.tool.ui.plaf;

import com.torvibex.tool.ui.OrbitColor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI painting a rounded background behind the icon and text of a button (or toggle
 * button): light when the mouse is over it, darker when pressed or selected.
 */
public class ORoundButtonUI extends BasicButtonUI {

	/** Look-and-feel entry point */
	public static ComponentUI createUI(JComponent c) {
		return new ORoundButtonUI();
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton b = (AbstractButton) c;
		b.setRolloverEnabled(true);
		b.setOpaque(false);
		if (b.getBorder() == null || b.getBorder() instanceof javax.swing.plaf.UIResource) b.setBorder(new EmptyBorder(4, 8, 4, 8));
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel m = b.getModel();
		if (b.isContentAreaFilled() || m.isRollover() || m.isPressed() || m.isSelected()) {
			Graphics2D g2 = (Graphics2D) g.create();
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			if (m.isPressed() || m.isSelected()) g2.setColor(OrbitColor.GRAY_3);
			else if (m.isRollover()) g2.setColor(OrbitColor.GRAY_1);
			else g2.setColor(OrbitColor.GRAY_2);
			int arc = Math.min(c.getHeight(), 12);
			g2.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() - 1, arc, arc);
			g2.dispose();
		}
		super.paint(g, c);
	}
}
