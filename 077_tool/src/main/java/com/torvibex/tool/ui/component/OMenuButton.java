/*
 * Pairs a JButton with a JPopupMenu that the button shows under itself on every click. Before the
 * menu shows, each registered listener is called so it can rebuild or update the items. Items are
 * added either as ready-made menu items or from ToolActions, using the text, icon and tooltip
 * defaults in force when they are added.
 */
package com.torvibex.tool.ui.component;

import com.torvibex.tool.action.ToolAction;

import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button opening a popup menu below itself.
 */
public class OMenuButton {

	/**
	 * Informed just before the menu opens, so its items can be updated.
	 */
	public interface MenuButtonListener {
		void openMenu(OMenuButton button);
	}

	private JButton button;
	private JPopupMenu popupMenu;
	private ArrayList<MenuButtonListener> listeners = new ArrayList<MenuButtonListener>();
	/** How menu items are created from actions: with text, icon and tooltip */
	private boolean withText = true, withIcon = true, withToolTip = true;

	public OMenuButton(Icon icon) {
		button = new JButton(icon);
		button.setFocusPainted(false);
		popupMenu = new JPopupMenu();
		button.addActionListener(e -> {
			// Listeners run on a copy of the list, so one may add or remove listeners while being
			// called; all of them finish before the menu appears.
			for (MenuButtonListener l : new ArrayList<MenuButtonListener>(listeners)) l.openMenu(this);
			// The menu opens at x 0 and y equal to the button height, just under the button's left
			// edge.
			popupMenu.show(button, 0, button.getHeight());
		});
	}

	public JComponent getComponent() {
		return button;
	}

	public JButton getButton() {
		return button;
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void addListener(MenuButtonListener listener) {
		listeners.add(listener);
	}

	/**
	 * Set how add(ToolAction) creates its menu items.
	 */
	public void setMenuItemDefaults(boolean withText, boolean withIcon, boolean withToolTip) {
		this.withText = withText;
		this.withIcon = withIcon;
		this.withToolTip = withToolTip;
	}

	public JMenuItem add(JMenuItem item) {
		return popupMenu.add(item);
	}

	/** Add a menu item for an action */
	public JMenuItem add(ToolAction action) {
		// The current defaults are read here, so setMenuItemDefaults only affects items added
		// after it.
		return popupMenu.add(action.createMenuItem(null, withText, withIcon, withToolTip));
	}

	public void addSeparator() {
		popupMenu.addSeparator();
	}
}
