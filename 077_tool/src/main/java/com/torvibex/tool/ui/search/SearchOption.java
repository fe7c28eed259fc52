package com.torvibex.tool.ui.search;

import com.torvibex.tool.setting.Settings;

import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;

/**
 * The options of the location search: what is searched (vector data, an online geocoder, a linear
 * reference dataset or a photo mapping type) and the menu items to choose it. The chosen option is
 * an action string; the menu items carry it as their action command.
 */
public class SearchOption {

	public static final String ACTION_VECTOR = "vector";
	public static final String ACTION_BING = "bing";
	public static final String ACTION_GOOGLE = "google";
	public static final String ACTION_GEOPUNT = "geopunt";
	/** Prefix of the actions searching a linear reference dataset, followed by its name */
	private static final String ACTION_LINEAR_REFERENCE = "linearref:";
	private static final String ACTION_MOBILE = "mobile";
	private static final String ACTION_UAS = "uas";
	private static final String ACTION_INDOOR = "indoor";
	private static final String ACTION_OBLIQUE = "oblique";
	private static final String ACTION_TERRESTRIAL = "terrestrial";

	/** The settings holding the keys of the online geocoders */
	private static final String KEY_BING = "geocode.bing.key";
	private static final String KEY_GOOGLE = "geocode.google.key";
	private static final String KEY_GEOPUNT = "geocode.geopunt.key";
	/** The setting listing the linear reference datasets, separated by ';' */
	private static final String LINEAR_REFERENCE_FILES = "geocode.linear_reference.files";

	/** The current action */
	private String action = ACTION_VECTOR;
	/** The placeholder of the search field for the current action */
	private String placeHolder;

	/* The configured key, or null */
	private static String key(String setting) {
		String key = Settings.get(setting, null);
		return key == null || key.trim().isEmpty() ? null : key.trim();
	}

	/** @return the Bing key, or null if none is configured */
	public static String hasBingKey() {
		return key(KEY_BING);
	}

	/** @return the Google key, or null if none is configured */
	public static String hasGoogleKey() {
		return key(KEY_GOOGLE);
	}

	/** @return the Geopunt key, or null if none is configured */
	public static String hasGeopuntKey() {
		return key(KEY_GEOPUNT);
	}

	/** @return the configured linear reference datasets */
	public static ArrayList<String> getLinearReferenceFiles() {
		ArrayList<String> files = new ArrayList<String>();
		String list = Settings.get(LINEAR_REFERENCE_FILES, "");
		for (String f : list.split(";")) if (!f.trim().isEmpty()) files.add(f.trim());
		return files;
	}

	/** @return the action searching a linear reference dataset */
	public static String getLinearReferenceAction(String dataSetName) {
		return ACTION_LINEAR_REFERENCE + dataSetName;
	}

	/** @return the dataset of a linear reference action, or null for another action */
	public static String getLinearReferenceFile(String action) {
		if (action == null || !action.startsWith(ACTION_LINEAR_REFERENCE)) return null;
		return action.substring(ACTION_LINEAR_REFERENCE.length());
	}

	/* A menu item choosing an action */
	private static JMenuItem item(String text, String action, ActionListener listener) {
		JMenuItem item = new JMenuItem(text);
		item.setActionCommand(action);
		item.addActionListener(listener);
		return item;
	}

	/**
	 * @return the items for vector search and the online geocoders that are available
	 */
	public static ArrayList<JMenuItem> getGenericMenuItems(ActionListener listener, boolean bing, boolean google, boolean geopunt) {
		ArrayList<JMenuItem> items = new ArrayList<JMenuItem>();
		items.add(item(Settings.getLanguage("tool.search.vector", "Vector data"), ACTION_VECTOR, listener));
		if (bing) items.add(item(Settings.getLanguage("tool.search.bing", "Bing"), ACTION_BING, listener));
		if (google) items.add(item(Settings.getLanguage("tool.search.google", "Google"), ACTION_GOOGLE, listener));
		if (geopunt) items.add(item(Settings.getLanguage("tool.search.geopunt", "Geopunt"), ACTION_GEOPUNT, listener));
		return items;
	}

	public static JMenuItem getLinearReferenceMenuItem(String action, String text, ActionListener listener) {
		return item(text, action, listener);
	}

	public static JMenuItem getMobileMenuItem(ActionListener listener) {
		return item(Settings.getLanguage("tool.search.mobile", "Mobile mapping"), ACTION_MOBILE, listener);
	}

	public static JMenuItem getUasMenuItem(ActionListener listener) {
		return item(Settings.getLanguage("tool.search.uas", "UAS mapping"), ACTION_UAS, listener);
	}

	public static JMenuItem getIndoorMenuItem(ActionListener listener) {
		return item(Settings.getLanguage("tool.search.indoor", "Indoor mapping"), ACTION_INDOOR, listener);
	}

	public static JMenuItem getObliqueMenuItem(ActionListener listener) {
		return item(Settings.getLanguage("tool.search.oblique", "Oblique mapping"), ACTION_OBLIQUE, listener);
	}

	public static JMenuItem getTerrestrialMenuItem(ActionListener listener) {
		return item(Settings.getLanguage("tool.search.terrestrial", "Terrestrial mapping"), ACTION_TERRESTRIAL, listener);
	}

	/**
	 * @return the action to use for a stored action: the action itself, or vector search if it
	 * needs an online geocoder that is not available
	 */
	public static String canGeocodeSearchOptionBeUpdated(String action, boolean bing, boolean google, boolean geopunt) {
		if (action == null) return ACTION_VECTOR;
		if ((action.equals(ACTION_BING) && !bing) || (action.equals(ACTION_GOOGLE) && !google)
				|| (action.equals(ACTION_GEOPUNT) && !geopunt)) return ACTION_VECTOR;
		return action;
	}

	/** Choose the current action */
	public void setAction(String action, String placeHolder) {
		this.action = action;
		this.placeHolder = placeHolder;
	}

	public String getPlaceHolder() {
		return placeHolder;
	}

	public boolean isVector() {
		return ACTION_VECTOR.equals(action);
	}

	public boolean isBing() {
		return ACTION_BING.equals(action);
	}

	public boolean isGoogle() {
		return ACTION_GOOGLE.equals(action);
	}

	public boolean isGeopunt() {
		return ACTION_GEOPUNT.equals(action);
	}

	public boolean isLinearRef() {
		return getLinearReferenceFile(action) != null;
	}

	public boolean isMobile() {
		return ACTION_MOBILE.equals(action);
	}

	public boolean isUas() {
		return ACTION_UAS.equals(action);
	}

	public boolean isIndoor() {
		return ACTION_INDOOR.equals(action);
	}

	public boolean isOblique() {
		return ACTION_OBLIQUE.equals(action);
	}

	public boolean isTerrestrial() {
		return ACTION_TERRESTRIAL.equals(action);
	}
}
