/*
 * Keeps a list of footprint colour sets in memory and mirrors it to an XML properties file. The
 * constructor loads the file once. addSettingsItem appends an item and saves at once, while a
 * change to an item already returned by getSettingsItems reaches the file only when
 * saveSettingsItems is called. Each save rebuilds the whole file from the list, so after a save
 * the file holds exactly the items in memory, numbered from 0.
 */
package com.torvibex.app.ext.oblique.client.manager;

import com.torvibex.app.ext.oblique.model.SettingsItem;
import com.torvibex.tool.Colors;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Keeps the settings items of the user in an XML file: for each item the footprint colour of
 * each view direction, as "item.[index].[direction]" properties.
 */
public final class SettingsManager {

	/**
	 * Directions read and written per item; each is handled by name, so the order here only sets
	 * the order of the keys.
	 */
	private static final String[] DIRECTIONS = { "N", "S", "E", "W" };

	/** The settings file; null keeps the items in memory only */
	private final File settingsFile;

	private final ArrayList<SettingsItem> settingsItems = new ArrayList<SettingsItem>();

	/**
	 * Reads the items of the settings file when it exists.
	 *
	 * @param settingsFile The settings file, or null.
	 */
	public SettingsManager(File settingsFile) {
		this.settingsFile = settingsFile;
		if (settingsFile == null || !settingsFile.exists()) {
			return;
		}
		try (InputStream in = new FileInputStream(settingsFile)) {
			Properties properties = new Properties();
			properties.loadFromXML(in);
			// Items are read from index 0 upwards, and reading stops at the first index without an
			// "N" key, so a gap ends the list: with keys for items 0, 1 and 3, only two items are
			// loaded.
			for (int index = 0; properties.getProperty("item." + index + ".N") != null; index++) {
				SettingsItem item = new SettingsItem();
				for (String direction : DIRECTIONS) {
					// The item's current colour for the direction, its default from SettingsItem,
					// is handed to parseColor along with the stored text.
					item.setFootprintColor(direction, Colors.parseColor(
							properties.getProperty("item." + index + "." + direction), item.getFootprintColor(direction)));
				}
				settingsItems.add(item);
			}
		}
		catch (Exception ex) {
			// Errors are only logged, so the manager stays usable with whatever items were added
			// before the failure.
			Message.printError("SettingsManager", ex, "Error while reading the settings file '" + settingsFile + "'");
		}
	}

	/**
	 * @return The settings items.
	 */
	public SettingsItem[] getSettingsItems() {
		// The array is new on every call, but it holds the same item objects as the list, so
		// changes to them are changes to the stored items.
		return settingsItems.toArray(new SettingsItem[0]);
	}

	/**
	 * Add an item and save all items.
	 */
	public void addSettingsItem(SettingsItem settingsItem) {
		settingsItems.add(settingsItem);
		saveSettingsItems();
	}

	/**
	 * Save all items to the settings file.
	 */
	public void saveSettingsItems() {
		// With no file, items live only as long as this manager.
		if (settingsFile == null) {
			return;
		}
		// A fresh Properties object, so keys of items no longer in the list are not carried into
		// the file.
		Properties properties = new Properties();
		for (int index = 0; index < settingsItems.size(); index++) {
			for (String direction : DIRECTIONS) {
				properties.setProperty("item." + index + "." + direction,
						Colors.toString(settingsItems.get(index).getFootprintColor(direction)));
			}
		}
		try (OutputStream out = new FileOutputStream(settingsFile)) {
			properties.storeToXML(out, "Oblique settings");
		}
		catch (Exception ex) {
			Message.printError("SettingsManager", ex, "Error while saving the settings file '" + settingsFile + "'");
		}
	}
}
