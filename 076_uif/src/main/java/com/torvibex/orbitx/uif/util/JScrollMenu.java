/*
 * Limits a menu's popup to as many items as fit in the screen height, and lets the mouse wheel
 * slide that window of items up and down. Each time the popup opens, the window returns to the
 * first item. Each wheel step shifts the start index, and refresh clamps that index and hides
 * every item outside the window.
 */
package com.torvibex.orbitx.uif.util;

import java.awt.Component;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A menu whose popup shows no more items than fit on the screen; the mouse wheel scrolls through
 * the others.
 */
public class JScrollMenu extends JMenu {

	/** Index of the first item shown */
	private int first;

	public JScrollMenu(String text) {
		super(text);
		final JPopupMenu popup = getPopupMenu();
		popup.addMouseWheelListener(e -> {
			// The wheel rotation is signed, so turning the wheel one way or the other moves the
			// window by one item per notch, and refresh clamps any overshoot.
			first += e.getWheelRotation();
			refresh();
		});
		popup.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				first = 0;
				refresh();
			}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
			}
			@Override
			public void popupMenuCanceled(PopupMenuEvent e) {
			}
		});
	}

	/**
	 * The number of items that fit in the usable height of the screen.
	 */
	private int getVisibleCount(Component[] items) {
		int itemHeight = 1;
		// The tallest preferred height is used for every item, and it starts at 1 so that an empty
		// popup never divides by zero.
		for (Component item : items) itemHeight = Math.max(itemHeight, item.getPreferredSize().height);
		GraphicsConfiguration configuration = getGraphicsConfiguration();
		int height;
		if (configuration != null) {
			Rectangle bounds = configuration.getBounds();
			java.awt.Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(configuration);
			height = bounds.height - insets.top - insets.bottom;
		} else {
			height = Toolkit.getDefaultToolkit().getScreenSize().height;
		}
		// One item's height is kept back as a margin, and at least one item is always shown; e.g.
		// a usable height of 1040 pixels with 20-pixel items gives 52 - 1 = 51.
		return Math.max(1, height / itemHeight - 1);
	}

	private void refresh() {
		JPopupMenu popup = getPopupMenu();
		Component[] items = popup.getComponents();
		int count = getVisibleCount(items);
		// This clamps first to the range 0 to items.length - count; when there are fewer items
		// than count, the upper bound is negative, so first becomes 0 and all items are shown.
		first = Math.max(0, Math.min(first, items.length - count));
		for (int i = 0; i < items.length; i++) {
			items[i].setVisible(i >= first && i < first + count);
		}
		popup.revalidate();
		// Only a popup that is on screen is packed, which resizes it to the items that are now
		// visible.
		if (popup.isVisible()) popup.pack();
	}

}
