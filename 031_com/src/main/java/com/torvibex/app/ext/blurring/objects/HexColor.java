package com.torvibex.app.ext.blurring.objects;

import java.awt.Color;

/**
 * Converts a java.awt.Color to a hex color value.
 * 
 * Colors are in the form "0xRRGGBB", where "RR" is a two-digit hexadecimal 
 * value indicating color intensity for red.  "GG" for the green intensity, 
 * and "BB" for the blue.
 * 
 */

public class HexColor {
	
	/**
	 * The alpha channel is dropped, so normal results lie in 0 to 0xFFFFFF. Example: Color(204,
	 * 204, 204) becomes "0xCCCCCC", which decodes to 13421772. The fallback has its top byte set,
	 * unlike any normal result.
	 */
	public int getHex(Color c) {
		try {
			int hex = Integer.decode(toHex(c.getRed(), c.getGreen(), c.getBlue()));
			return hex;
		} catch (Exception e) {
			/* return an opaque green color as a default */
			return 0xFF00FF00;
		}
	}
	
	/**
	 * Convert color intensities to a 6-digit hex value.
	 *
	 * @param  r  Intensity of red (0-255).
	 * @param  g  Intensity of green (0-255).
	 * @param  b  Intensity of blue (0-255).
	 * @return 	  String value of the color.
	 */
	public static String toHex(int r, int g, int b) {
		return "0x" + toHexPair(r) + toHexPair(g) + toHexPair(b);
	}
	
	/**
	 * Convert a single int value to a two-digit hexadecimal number
	 * 
	 * @param  value  The int value to convert.
	 * @return		  A two-character hex string.
	 */
	private static String toHexPair(int value) {
		// Only the low 8 bits are kept and the result is padded to two digits. Examples: 10 gives
		// "0A", 256 gives "00", -1 gives "FF".
		StringBuilder str = new StringBuilder(Integer.toHexString(value & 0xFF));
		while (str.length() < 2) str.insert(0, "0");
		return str.toString().toUpperCase();
	}
}
