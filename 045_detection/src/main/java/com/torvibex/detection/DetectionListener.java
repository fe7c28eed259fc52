package com.torvibex.detection;

/**
 * Callbacks keyed by source name, for feature changes and for showing one group.
 */
public interface DetectionListener {

	/**
	 * Changes detected features.
	 * 
	 * @param sourceName Source name.
	 */
	void changeDetectedFeatures(String sourceName);

	/**
	 * Shows the specified detected group.
	 * 
	 * @param sourceName Source name.
	 * @param groupId Group ID.
	 */
	void showDetectedGroup(String sourceName,int groupId);
}
