/*
 * Counts distinct ARGB values in a set and stops as soon as the 257th appears; alpha is part of
 * each value, so colors that differ only in alpha count separately.
 */
package com.torvibex.tool.image.util;

import java.util.HashSet;

/**
 * Color statistics of ARGB images.
 */
public final class ColorMap {

	/**
	 * Test if an image is a true color image: one with more than 256 different colors, which a
	 * color table (GIF) cannot hold.
	 */
	public static boolean isTrueColor(int[] argb, int width, int height) {
		HashSet<Integer> colors = new HashSet<Integer>();
		int n = width * height;
		for (int i = 0; i < n; i++) {
			if (colors.add(argb[i]) && colors.size() > 256) {
				return true;
			}
		}
		return false;
	}

	private ColorMap() {
	}
}
