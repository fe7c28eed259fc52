/*
 * Declares an empty class with no fields or methods.
 */
package com.torvibex.app.ext.feature_detection.contour_lines;

public class Utils {}
