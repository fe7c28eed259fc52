/*
 * Holds one branding's palette as public static Color fields: five neutral background shades and
 * four accent or status backgrounds for each of the light and dark themes, foreground colors for
 * body, accessory and status text, and two workspace defaults. Each value is built once, at class
 * initialization, by Colors.fromRGB from red, green and blue components in the 0 to 255 range. The
 * fields are not final, so any code can swap a color at runtime, and readers see the new value on
 * their next access.
 */
package com.torvibex.tool.ui;

import com.torvibex.tool.Colors;

import java.awt.Color;

/**
 * This class contains colors used by the Bentley branding
 */
public class BentleyColor {
	
	/** Name of the Bentley branding */
	public static final String BRANDING_NAME = "bentley";

	// Neutral Background Colors for light branding
    public static Color LIGHT_BACKGROUND_1 = Colors.fromRGB(255, 255, 255);
    /**
     * Neutral light backgrounds darken step by step from pure white at level 1, e.g. 248,249,251
     * at level 2 down to 199,204,209 at level 5.
     */
    public static Color LIGHT_BACKGROUND_2 = Colors.fromRGB(248, 249, 251);
    public static Color LIGHT_BACKGROUND_3 = Colors.fromRGB(238, 240, 243);
    public static Color LIGHT_BACKGROUND_4 = Colors.fromRGB(220, 224, 227);
    public static Color LIGHT_BACKGROUND_5 = Colors.fromRGB(199, 204, 209);    
    
    // Accent/Status Colors, for background
    public static Color LIGHT_BACKGROUND_PRIMARY = Colors.fromRGB(0, 139, 225);
    public static Color LIGHT_BACKGROUND_POSITIVE = Colors.fromRGB(83, 162, 22);
    public static Color LIGHT_BACKGROUND_WARNING = Colors.fromRGB(241, 139, 18);
    public static Color LIGHT_BACKGROUND_NEGATIVE = Colors.fromRGB(211, 10, 10);
    
    // Foreground Collors
    public static Color LIGHT_FOREGROUND_BODY = Colors.fromRGB(0, 0, 0);
    public static Color LIGHT_FOREGROUND_ACCESSORY = Colors.fromRGB(255, 255, 255);
    public static Color LIGHT_FOREGROUND_PRIMARY = Colors.fromRGB(0, 139, 225);
    public static Color LIGHT_FOREGROUND_POSITIVE = Colors.fromRGB(83, 162, 26);
    public static Color LIGHT_FOREGROUND_WARNING = Colors.fromRGB(241, 139, 18);
    public static Color LIGHT_FOREGROUND_NEGATIVE = Colors.fromRGB(211, 10, 10);
    
    // Neutral Background Colors for dark branding
    public static Color DARK_BACKGROUND_1 = Colors.fromRGB(90, 105, 115);
    public static Color DARK_BACKGROUND_2 = Colors.fromRGB(79, 93, 101);
    public static Color DARK_BACKGROUND_3 = Colors.fromRGB(68, 80, 88);
    public static Color DARK_BACKGROUND_4 = Colors.fromRGB(56, 68, 74);
    public static Color DARK_BACKGROUND_5 = Colors.fromRGB(45, 55, 60);

    // Accent/Status Colors, for background
    public static Color DARK_BACKGROUND_PRIMARY = Colors.fromRGB(0, 139, 225);
    public static Color DARK_BACKGROUND_POSITIVE = Colors.fromRGB(83, 162, 22);
    public static Color DARK_BACKGROUND_WARNING = Colors.fromRGB(241, 139, 18);
    public static Color DARK_BACKGROUND_NEGATIVE = Colors.fromRGB(211, 8, 10);

    
    // Foreground Collors
    public static Color DARK_FOREGROUND_BODY = Colors.fromRGB(255, 255, 255);
    public static Color DARK_FOREGROUND_ACCESSORY = Colors.fromRGB(255, 255, 255);
    /**
     * Every component of each dark-theme status foreground is at or above the matching dark
     * background accent, e.g. primary 165,215,245 against 0,139,225.
     */
    public static Color DARK_FOREGROUND_PRIMARY = Colors.fromRGB(165, 215, 245);
    public static Color DARK_FOREGROUND_POSITIVE = Colors.fromRGB(195, 255, 175);
    public static Color DARK_FOREGROUND_WARNING = Colors.fromRGB(249, 215, 171);
    public static Color DARK_FOREGROUND_NEGATIVE = Colors.fromRGB(239, 169, 169);
    
    // default color for the workspace background
    public static Color WORKSPACE_BACKGROUND = DARK_BACKGROUND_5;
    /**
     * Both workspace defaults copy the reference held by the dark field at class initialization,
     * so reassigning DARK_BACKGROUND_5 or DARK_BACKGROUND_1 later leaves these two unchanged.
     */
    public static Color WORKSPACE_BACKGROUND_PANEL = DARK_BACKGROUND_1;

    
    

}
