/*
 * Flag-gated console printing and helpers that derive temporary file names.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

public class Utils {

	protected static void print(boolean active, String message) {
		if (active)
			System.out.println(message);
	}

	/**
	 * Swaps the text after the last dot, so "a/b.las" becomes "a/b.ops"; a name without a dot
	 * makes substring throw.
	 */
	protected static String getOPSTempFilename(String outputFilename) {
		return outputFilename.substring(0, outputFilename.lastIndexOf("."))+".ops";
	}
	
	protected static String getOVFTempFilename(String outputFilename) {
			return outputFilename.substring(0, outputFilename.lastIndexOf("."))+".ovf";
		}
	
}
