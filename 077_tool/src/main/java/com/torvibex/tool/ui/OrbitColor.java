package com.torvibex.tool.ui;

import com.torvibex.tool.Colors;

import java.awt.Color;

/**
 * This class reference the colors to use in the main TORVIBEX interface.
 *
 */
public final class OrbitColor {

	/** Orbit green color definition */
	public static Color ORBIT_GREEN = new Color(138, 180, 60);
	/** Orbit blue color definition */
	public static Color ORBIT_BLUE = new Color( 49, 121, 195);
	/** Orbit blue alternate color definition */
	public static Color ORBIT_BLUE_ALT = new Color( 131, 197, 242);  
	/** Orbit orange color definition */
	public static Color ORBIT_ORANGE = new Color(237, 146, 34);
	/** Orbit orange alternate color definition */
	public static Color ORBIT_ORANGE_ALT = new Color(255, 211, 108);
	/** Default color for not editable text field (AKA disabled) */
	public static Color TEXTFIELD_NOT_EDITABLE = new Color(160,160,160);

	/** Alternate color equivalent to the WHITE color */
	public static Color BLACK = new Color(255, 255, 255);
	/** Alternate color equivalent to the BLACK color */
	public static Color WHITE = new Color(0, 0, 0);
	
	// Grays are ordered in relation to white, not black.	
	/** Default gray color 7, values range 0-255 */
	public static Color GRAY_7 = new Color(78, 78, 78);
	/** Default gray color 6, values range 0-255 */
	public static Color GRAY_6 = new Color(100, 100, 100);
	/** Default gray color 5, values range 0-255 */
	public static Color GRAY_5 = new Color(120, 120, 120);
	/** Default gray color 4, values range 0-255 */
	public static Color GRAY_4 = new Color(150, 150, 150);
	/** Default gray color 3, values range 0-255 */
	public static Color GRAY_3 = new Color(192, 192, 192);
	/** Default gray color 2, values range 0-255 */
	public static Color GRAY_2 = new Color(220, 220, 220);
	/** Default gray color 1, values range 0-255 */
	public static Color GRAY_1 = new Color(230, 230, 230);
	/** Default alpha shading */
	public static Color GRAY_SHADE1 = Colors.adjustAlpha(GRAY_1, 20);
	/**
	 * The shades must stay below GRAY_1, which is read when the class initializes.
	 */
	public static Color GRAY_SHADE2 = Colors.adjustAlpha(GRAY_1, 40);
	public static Color GRAY_SHADE3 = Colors.adjustAlpha(GRAY_1, 60);
	public static Color GRAY_SHADE4 = Colors.adjustAlpha(GRAY_1, 80);
			
	/**
	 * Shades scale linearly with opacity. 20 gives 20, 40, 60, 80, the same as the initial values.
	 * Shade 4 takes four times opacity, so 64 already gives 256.
	 */
	public static void setupShades(int opacity) {
		// New Color objects replace the fields, so anything holding an earlier shade keeps the old
		// alpha.
		GRAY_SHADE1 = Colors.adjustAlpha(GRAY_1, opacity);
		GRAY_SHADE2 = Colors.adjustAlpha(GRAY_1, opacity<<1);
		GRAY_SHADE3 = Colors.adjustAlpha(GRAY_1, opacity*3);
		GRAY_SHADE4 = Colors.adjustAlpha(GRAY_1, opacity<<2);
	}
}
