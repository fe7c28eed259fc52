/*
 * Names the detection methods as string constants and builds language-setting keys for the
 * parameter descriptions and tooltips of automated feature extraction.
 */
package com.torvibex.detection;

import com.torvibex.tool.setting.Settings;

public final class DetectionMethod {
	public static final String SEMI_AUTOMATED="semi_automated";
	public static final String AUTOMATED="automated";
	public static final String CLEARANCE="clearance";
	public static final String RUTTING="rutting";
	public static final String PROFILE_MOVEMENT="ProfileMovement";
	
	public static String getAutomatedDescription(String name) {
		// For name "rutting" the key is
		// automated_feature_extraction.parameter.description.rutting, and the name itself is
		// passed as the second argument.
		return Settings.getLanguage("automated_feature_extraction.parameter.description."+name,name);
	}
	
	public static String getAutomatedTooltip(String name) {
		return Settings.getLanguage("automated_feature_extraction.parameter.tooltip."+name,name);
	}
	
	private DetectionMethod() {
	}
}
