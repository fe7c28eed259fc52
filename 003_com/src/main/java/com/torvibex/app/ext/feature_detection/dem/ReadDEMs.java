/*
 * Matches file names to an extension without case, as used to pick DEM files from a folder.
 */
package com.torvibex.app.ext.feature_detection.dem;

/**
 * Helpers to find DEM files.
 */
public final class ReadDEMs {

	private ReadDEMs() {
		// private constructor - utility class
	}

	/**
	 * True when the file name ends with the extension (".omi"), ignoring case.
	 */
	public static boolean fileExtensionEquals(String fileName, String extension) {
		// A null name never matches; a null extension would throw.
		return fileName != null && fileName.toLowerCase().endsWith(extension.toLowerCase());
	}
}
