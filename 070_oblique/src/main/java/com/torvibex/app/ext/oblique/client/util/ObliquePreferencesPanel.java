/*
 * Shows three preferences of the obliques extension and keeps them in the preference package
 * "oblique": tabs on or off, one of three tab modes, and north kept upwards. The constructor
 * restores the controls from the package. Every user change then writes all three values back,
 * signals the package change and asks the oblique view interface to lay out its viewers again. The
 * getters read the controls directly, so they give the state on screen, which matches the stored
 * one after each change.
 */
package com.torvibex.app.ext.oblique.client.util;

import com.torvibex.app.ext.oblique.ObliqueExtension;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.preference.PreferencePackage;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Preferences of the obliques extension, kept in the "oblique" preference package: the obliques in
 * tabs or side by side (in a row, a column or tiled), and north kept upwards.
 */
public final class ObliquePreferencesPanel {

	/**
	 * Name of the preference package that holds the keys InTabs, TabMode and KeepNorthUpwards.
	 */
	private static final String PACKAGE = "oblique";

	private final ObliqueExtension extension;
	private final JPanel component = OrbitComponents.createPanel(new VerticalLayout());
	private final JCheckBox inTabsCheckBox = OrbitComponents.createCheckBox(
			Settings.getLanguage("oblique.preferences.checkbox.in_tabs", "Show the obliques in tabs"));
	/**
	 * The index of a radio is the stored TabMode value: 0 horizontal, 1 vertical, 2 tiled.
	 */
	private final JRadioButton[] tabModeRadios = {
			OrbitComponents.createRadioButton(Settings.getLanguage("oblique.preferences.radio.horizontal", "Horizontal")),
			OrbitComponents.createRadioButton(Settings.getLanguage("oblique.preferences.radio.vertical", "Vertical")),
			OrbitComponents.createRadioButton(Settings.getLanguage("oblique.preferences.radio.tiled", "Tiled")) };
	private final JCheckBox northUpwardsCheckBox = OrbitComponents.createCheckBox(
			Settings.getLanguage("oblique.preferences.checkbox.north_upwards", "Keep north upwards"));

	/**
	 * Builds the controls and restores their state from the preference package.
	 */
	public ObliquePreferencesPanel(ObliqueExtension extension) {
		this.extension = extension;
		PreferenceManager preferenceManager = extension.getPreferenceManager();
		// Without a preference manager or package, every control falls back to its default: tabs
		// off, mode 0, north not kept upwards.
		PreferencePackage preferences = (preferenceManager == null) ? null : preferenceManager.getPackage(PACKAGE);
		inTabsCheckBox.setSelected(preferences != null && preferences.getBoolean("InTabs", false));
		int tabMode = (preferences == null) ? 0 : preferences.getInt("TabMode", 0);
		northUpwardsCheckBox.setSelected(preferences != null && preferences.getBoolean("KeepNorthUpwards", false));
		// The group makes the three radios exclusive, so at most one mode is selected.
		ButtonGroup group = new ButtonGroup();
		component.add(inTabsCheckBox);
		for (int mode = 0; mode < tabModeRadios.length; mode++) {
			group.add(tabModeRadios[mode]);
			// A stored mode outside 0..2, such as 5, selects no radio. getTabMode then gives 0,
			// and the next change stores 0.
			tabModeRadios[mode].setSelected(mode == tabMode);
			tabModeRadios[mode].addActionListener(e -> changed());
			component.add(tabModeRadios[mode]);
		}
		component.add(northUpwardsCheckBox);
		// setSelected fires no action events, so restoring the controls above writes nothing back;
		// only user clicks reach changed.
		inTabsCheckBox.addActionListener(e -> changed());
		northUpwardsCheckBox.addActionListener(e -> changed());
	}

	public JComponent getComponent() {
		return component;
	}

	public boolean isInTabs() {
		return inTabsCheckBox.isSelected();
	}

	/**
	 * @return 0 for the obliques in a row, 1 in a column, 2 tiled.
	 */
	public int getTabMode() {
		// Gives the index of the first selected radio, and 0 when none is selected.
		for (int mode = 0; mode < tabModeRadios.length; mode++) {
			if (tabModeRadios[mode].isSelected()) {
				return mode;
			}
		}
		return 0;
	}

	public boolean isKeepNorthUpwards() {
		return northUpwardsCheckBox.isSelected();
	}

	// Store the preferences and place the obliques again
	private void changed() {
		// Without a preference manager the change only reaches the layout, not storage.
		PreferenceManager preferenceManager = extension.getPreferenceManager();
		if (preferenceManager != null) {
			PreferencePackage preferences = preferenceManager.getPackage(PACKAGE);
			preferences.put("InTabs", isInTabs());
			preferences.put("TabMode", getTabMode());
			preferences.put("KeepNorthUpwards", isKeepNorthUpwards());
			// The package is signalled once, after all three values are stored, so listeners see a
			// consistent set.
			preferenceManager.signalPackageChanged(PACKAGE);
		}
		// The view interface may not exist yet, and then the layout step is skipped.
		if (extension.getObliqueViewInterface() != null) {
			extension.getObliqueViewInterface().layoutViewers();
		}
	}
}
