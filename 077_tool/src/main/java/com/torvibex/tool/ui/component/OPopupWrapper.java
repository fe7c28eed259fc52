/*
 * Lays out a given button and a small borderless arrow button side by side in a transparent panel,
 * and opens a popup menu from the arrow. showPopup first calls every listener, so the menu can be
 * filled just before it appears. It then shows the menu at a point set by the alignment fractions
 * of the panel size. The menu may be given at construction or set later; without one the arrow
 * does nothing.
 */
package com.torvibex.tool.ui.component;

import com.torvibex.tool.layout.HorizontalLayout;

import java.awt.Color;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Puts a small arrow button beside a button; the arrow (or showPopup) opens a popup menu at the
 * button.
 *
 * @param <T> the type of the button
 */
public class OPopupWrapper<T extends AbstractButton> {

	/**
	 * Informed just before the popup menu opens.
	 */
	public interface Listener {
		void preOpeningPopupMenu(OPopupWrapper wrapper, JPopupMenu popupMenu);
	}

	private T button;
	private JButton arrow;
	private JPanel panel;
	private JPopupMenu popupMenu;
	private ArrayList<Listener> listeners = new ArrayList<Listener>();
	/** Where the popup opens, as fractions of the width and height of the component */
	private float alignmentX = 0f, alignmentY = 1f;

	public OPopupWrapper(T button) {
		this(button, null);
	}

	public OPopupWrapper(T button, JPopupMenu popupMenu) {
		this.button = button;
		this.popupMenu = popupMenu;
		// With a thin margin and no border, fill or focus ring, the arrow looks like part of the
		// button.
		arrow = new JButton("\u25BE");
		arrow.setMargin(new Insets(0, 1, 0, 1));
		arrow.setBorderPainted(false);
		arrow.setContentAreaFilled(false);
		arrow.setFocusPainted(false);
		arrow.addActionListener(e -> showPopup());
		panel = new JPanel(new HorizontalLayout(0, 0.5f));
		panel.setOpaque(false);
		panel.add(button, HorizontalLayout.place(0));
		panel.add(arrow, HorizontalLayout.place(0));
	}

	public JComponent getComponent() {
		return panel;
	}

	public void setPopupMenu(JPopupMenu popupMenu) {
		this.popupMenu = popupMenu;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	/**
	 * Set where the popup opens relative to the component.
	 * @param x fraction of the width (0 left, 1 right)
	 * @param y fraction of the height (0 top, 1 bottom)
	 */
	public void setAlignment(float x, float y) {
		this.alignmentX = x;
		this.alignmentY = y;
	}

	/** Move the arrow a little further away from the button */
	public void setArrowButtonMoreRight(boolean moreRight) {
		arrow.setMargin(new Insets(0, moreRight ? 6 : 1, 0, 1));
	}

	/** Mark the arrow to notify the user of something new in the menu */
	public void setNotification(boolean notification) {
		// Null lets the arrow inherit its foreground again.
		arrow.setForeground(notification ? Color.RED : null);
	}

	public void setEnabled(boolean enabled) {
		button.setEnabled(enabled);
		arrow.setEnabled(enabled);
	}

	/** Open the popup menu, if any */
	public void showPopup() {
		// Nothing opens without a menu, or while the panel is not on screen, because a popup needs
		// a showing invoker.
		if (popupMenu == null || !panel.isShowing()) return;
		for (Listener l : new ArrayList<Listener>(listeners)) l.preOpeningPopupMenu(this, popupMenu);
		// With the default alignment 0, 1 and a panel of 40 by 20 pixels, the menu opens at 0, 20,
		// under the left edge; 0.5, 0.5 would open it at 20, 10.
		popupMenu.show(panel, Math.round(panel.getWidth() * alignmentX), Math.round(panel.getHeight() * alignmentY));
	}
}
