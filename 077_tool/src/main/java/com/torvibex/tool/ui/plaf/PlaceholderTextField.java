package com.torvibex.tool.ui.plaf;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.JTextField;

/**
 * A text field showing a greyed placeholder text while it is empty.
 */
public class PlaceholderTextField extends JTextField {

	/** The text shown while the field is empty */
	private String placeholder;

	public PlaceholderTextField(int columns) {
		super(columns);
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (placeholder == null || getText().length() > 0) return;
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setColor(getDisabledTextColor());
		Insets in = getInsets();
		g2.drawString(placeholder, in.left, in.top + g2.getFontMetrics().getAscent());
		g2.dispose();
	}
}
