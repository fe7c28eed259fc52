/*
 * Keeps a most-recent-first list of strings, capped at maxItems and loaded on construction from a
 * text file named after the manager in the user's settings folder. Every change through touchItem
 * or removeItem rewrites that file, rebuilds every managed popup and tells the listeners. Choosing
 * a popup entry reaches actionPerformed, which passes the entry's full string to the listeners.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Keeps a list of recently used items (files or directories), most recent first, stored per name
 * in the user's settings folder. The managed popup menus show the items; choosing one tells the
 * listeners.
 */
public class RecentItemsManager implements ActionListener {

	/**
	 * Told when an item is chosen from a managed popup and when the list changes.
	 */
	public interface Listener {
		public void recentItemSelected(RecentItemsManager manager, String item);
		public void recentItemsChanged(RecentItemsManager manager);
	}

	private String name;
	private int maxItems;
	private boolean showFullPath;
	/**
	 * touchItem keeps each string at most once and the list at no more than maxItems entries.
	 */
	private List<String> items = new ArrayList<String>();
	private List<JPopupMenu> popups = new ArrayList<JPopupMenu>();
	private List<Listener> listeners = new ArrayList<Listener>();

	/**
	 * Creates a manager showing the full paths.
	 * @param name The name under which the list is stored.
	 * @param maxItems The number of items kept.
	 */
	public RecentItemsManager(String name, int maxItems) {
		this(name, maxItems, true);
	}

	/**
	 * Creates a manager.
	 * @param name The name under which the list is stored.
	 * @param maxItems The number of items kept.
	 * @param showFullPath True to show the full paths, false to show the file or directory names
	 * (the full path is the tooltip).
	 */
	public RecentItemsManager(String name, int maxItems, boolean showFullPath) {
		this.name = name;
		this.maxItems = maxItems;
		this.showFullPath = showFullPath;
		load();
	}

	/** A manager of recent directories, shown by their names */
	public static RecentItemsManager createDirectoryManager(String name, int maxItems) {
		return new RecentItemsManager(name, maxItems, false);
	}

	/** A manager of recent files, shown by their names */
	public static RecentItemsManager createFilesNameManager(String name, int maxItems) {
		// This is built the same way as createDirectoryManager: names are shown, with the full
		// path as the tooltip.
		return new RecentItemsManager(name, maxItems, false);
	}

	public void addListener(Listener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Lets this manager fill the popup with the items.
	 */
	public void addManagedPopup(JPopupMenu popup) {
		if (popup == null || popups.contains(popup)) return;
		popups.add(popup);
		// The popup is filled at once, so it shows the current items before the next change.
		updatePopup(popup);
	}

	public void removeManagedPopup(JPopupMenu popup) {
		popups.remove(popup);
	}

	/** The items, most recent first */
	public String[] getRecentItems() {
		return items.toArray(new String[0]);
	}

	/**
	 * Puts the item at the top of the list.
	 */
	public void touchItem(String item) {
		if (item == null) return;
		// Removing first moves an existing item to the top instead of adding a duplicate; e.g. [a,
		// b, c] touched with c gives [c, a, b].
		items.remove(item);
		items.add(0, item);
		while (items.size() > maxItems) items.remove(items.size() - 1);
		changed();
	}

	public void removeItem(String item) {
		if (items.remove(item)) changed();
	}

	private void changed() {
		save();
		for (JPopupMenu popup : popups) updatePopup(popup);
		// The listeners are copied to an array, so a listener can add or remove listeners during
		// the callback.
		for (Listener listener : listeners.toArray(new Listener[0])) listener.recentItemsChanged(this);
	}

	private void updatePopup(JPopupMenu popup) {
		// The popup is emptied first, so a rebuild replaces its entries instead of appending to
		// them.
		popup.removeAll();
		for (String item : items) {
			// The label is either the full string or only its last path element; the action
			// command always keeps the full string for actionPerformed.
			JMenuItem menuItem = OrbitComponents.createMenuItem(showFullPath ? item : new File(item).getName());
			menuItem.setToolTipText(item);
			menuItem.setActionCommand(item);
			menuItem.addActionListener(this);
			popup.add(menuItem);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String item = e.getActionCommand();
		for (Listener listener : listeners.toArray(new Listener[0])) listener.recentItemSelected(this, item);
	}

	private File getFile() {
		// The name is part of the file name, so each name has its own stored list; Settings
		// resolves the USERDATAPATH meta mapping.
		return new File(Settings.replaceMetaMappings("<USERDATAPATH>/settings/recent_" + name + ".txt"));
	}

	private void load() {
		File file = getFile();
		// A missing file leaves the list empty.
		if (!file.isFile()) return;
		try {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				// Lines are trimmed, blank ones are skipped, and nothing is added once maxItems
				// are held, so a lower maxItems trims a longer stored list.
				if (line.trim().length() > 0 && items.size() < maxItems) items.add(line.trim());
			}
		} catch (IOException e) {
			Message.printError("RecentItemsManager", e, "Error while reading recent items of '" + name + "'");
		}
	}

	private void save() {
		File file = getFile();
		try {
			// The settings folder is created when missing; if that fails, the write below reports
			// the IOException.
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), items, StandardCharsets.UTF_8);
		} catch (IOException e) {
			Message.printError("RecentItemsManager", e, "Error while writing recent items of '" + name + "'");
		}
	}

}
