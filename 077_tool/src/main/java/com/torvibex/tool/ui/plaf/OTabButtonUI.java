package com.torvibex.tool.ui.plaf;

import com.torvibex.tool.ui.OrbitColor;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Button UI painting a button as a tab: the selected button gets a filled background with rounded
 * top corners and a line below, the others only a light background under the mouse.
 */
public class OTabButtonUI extends BasicButtonUI {

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);
		AbstractButton b = (AbstractButton) c;
		b.setRolloverEnabled(true);
		b.setOpaque(false);
		b.setBorder(new EmptyBorder(4, 10, 4, 10));
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		AbstractButton b = (AbstractButton) c;
		ButtonModel m = b.getModel();
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int w = c.getWidth(), h = c.getHeight();
		if (m.isSelected() || m.isPressed()) {
			g2.setColor(OrbitColor.GRAY_2);
			g2.fillRoundRect(0, 0, w - 1, h + 8, 8, 8);
			g2.setColor(OrbitColor.ORBIT_BLUE);
			g2.fillRect(0, h - 2, w, 2);
		}
		else if (m.isRollover()) {
			g2.setColor(OrbitColor.GRAY_1);
			g2.fillRoundRect(0, 0, w - 1, h + 8, 8, 8);
		}
		g2.dispose();
		super.paint(g, c);
	}
}
