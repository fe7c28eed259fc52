/*
 * Wraps a JButton whose icon is a swatch of the current color, and opens a color chooser when it
 * is clicked. The chosen color is stored and the swatch repainted, and then the edit listener is
 * told. Cancelling the dialog changes nothing. setColor changes the swatch without a callback, so
 * other code can update the button without being called back.
 */
package com.torvibex.tool.ui.component;

import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * A button showing a color; a click lets the user choose another color, which is reported to the
 * edit listener.
 */
public class OColorButton {

	/**
	 * Receives the colors chosen with the button.
	 */
	public interface EditListener {
		void colorChanged(OColorButton button, Color color);
	}

	private EditListener listener;
	private Color color;
	/** The title of the color chooser */
	private String title;
	private JButton button;

	/**
	 * Titles the chooser with the text that Settings.getLanguage gives for this key and fallback.
	 */
	public OColorButton(EditListener listener, Color color) {
		this(listener, color, Settings.getLanguage("tool.colorbutton.choose", "Choose Color"));
	}

	public OColorButton(EditListener listener, Color color, String title) {
		this.listener = listener;
		this.color = color;
		this.title = title;
		button = new JButton(new Icon() {
			@Override
			public void paintIcon(Component c, Graphics g, int x, int y) {
				// The swatch reads the field on every paint, so setColor only has to repaint; a
				// disabled button shows light gray instead.
				g.setColor(c.isEnabled() ? OColorButton.this.color : Color.LIGHT_GRAY);
				g.fillRect(x, y, getIconWidth(), getIconHeight());
				g.setColor(Color.DARK_GRAY);
				// The outline is one pixel smaller, so it stays inside the 24 by 14 swatch.
				g.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			}

			@Override
			public int getIconWidth() {
				return 24;
			}

			@Override
			public int getIconHeight() {
				return 14;
			}
		});
		button.addActionListener(e -> {
			Color chosen = JColorChooser.showDialog(button, this.title, this.color);
			// showDialog returns null on cancel. setColor runs before the listener, so getColor
			// already returns the new color inside colorChanged.
			if (chosen != null) {
				setColor(chosen);
				this.listener.colorChanged(this, chosen);
			}
		});
	}

	public JComponent getComponent() {
		return button;
	}

	public Color getColor() {
		return color;
	}

	/** Show a color, without informing the listener */
	public void setColor(Color color) {
		this.color = color;
		button.repaint();
	}

	/** Enable or disable the button */
	public void enabled(boolean enabled) {
		button.setEnabled(enabled);
	}
}
