package com.torvibex.detection;

import java.util.ArrayList;

/**
 * Receives detected groups to put into a named theme: either a new theme or an existing one.
 */
public interface DetectionInventoryListener {

	/**
	 * Creates a new theme with the specified detected groups.
	 * 
	 * @param themeName Theme name.
	 * @param detectedGroups Detected groups.
	 */
	void createNewTheme(String themeName,ArrayList<DetectedGroup> detectedGroups);

	/**
	 * Adds the specified detected groups to a theme.
	 * 
	 * @param themeName Theme name.
	 * @param detectedGroups Detected groups.
	 */
	void addToTheme(String themeName,ArrayList<DetectedGroup> detectedGroups);
}
