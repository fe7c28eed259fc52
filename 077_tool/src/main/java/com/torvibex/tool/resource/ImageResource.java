/*
 * Builds image resource file names by inserting a parameter between fixed prefixes and suffixes.
 * Nothing checks that the file exists, and a null parameter puts the text "null" into the name.
 */
package com.torvibex.tool.resource;

/**
 * Names of the image resources that are chosen by a parameter.
 */
public final class ImageResource {

	/* Image for the lower bound of a legend parameter ("fill_opacity" gives "legend_fill_opacity_less.png"). */
	public static String getLegendLess(String parameter) {
		return "legend_" + parameter + "_less.png";
	}

	/* Image for the upper bound of a legend parameter. */
	public static String getLegendMore(String parameter) {
		return "legend_" + parameter + "_more.png";
	}

	/* Oblique direction image on a white background ("north" gives "oblique_north.png"). */
	public static String getOblique(String direction) {
		return "oblique_" + direction + ".png";
	}

	/* Oblique direction image for other backgrounds. */
	public static String getObliqueWhite(String direction) {
		return "oblique_" + direction + "_white.png";
	}

	/* Image of a digit or number. */
	public static String getOgxGeneralNumber(int number) {
		// The number is written in decimal, so 12 gives "ogx_general_number_12.png".
		return "ogx_general_number_" + number + ".png";
	}

	/* Preference icon of a mapping type. */
	public static String getPrefsMapping(String mappingType) {
		return "prefs_" + mappingType + ".png";
	}

	/* Frame of the data-set list progress animation. */
	public static String getDataSetListProgress(int frame) {
		// Example: frame 3 gives "datasetlist_progress_3.png".
		return "datasetlist_progress_" + frame + ".png";
	}

	private ImageResource() {
	}
}
