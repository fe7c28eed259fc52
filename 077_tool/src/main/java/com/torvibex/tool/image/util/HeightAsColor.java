/*
 * Maps a height linearly onto the 24-bit value range and clamps it, then splits the result into
 * red, green and blue bytes.
 */
package com.torvibex.tool.image.util;

import com.torvibex.tool.buffers.Int8Buffer;

/**
 * Encodes heights as 24 bit RGB colors, as the height textures of the 3D views read them: the
 * 24 bit value v = R * 65536 + G * 256 + B gives the height -15000 + 30000 * v / 6000001, so
 * heights from -15000 to 15000 are kept at 5 mm.
 */
public final class HeightAsColor {

	/**
	 * Return the RGB color (0x00RRGGBB) of a height.
	 *
	 * @param height height to encode
	 * @param base height subtracted from the height before it is encoded
	 */
	public static int toColor(double height, double base) {
		// Example: height 0 with base 0 gives 3000000.5, which rounds to 3000001 (0x2DC6C1);
		// results below 0 or above 0xFFFFFF clamp to those ends.
		long v = Math.round((height - base + 15000.0) / 30000.0 * 6000001.0);
		if (v < 0) {
			v = 0;
		}
		else if (v > 0xFFFFFF) {
			v = 0xFFFFFF;
		}
		return (int) v;
	}

	/**
	 * Write the red, green and blue bytes of a height at the buffer position.
	 */
	public static void encodeHeightAsTextureRGB(double height, Int8Buffer buffer, int position) {
		int rgb = toColor(height, 0.0);
		buffer.set(position, (rgb >> 16) & 0xFF);
		buffer.set(position + 1, (rgb >> 8) & 0xFF);
		buffer.set(position + 2, rgb & 0xFF);
	}

	private HeightAsColor() {
	}
}
