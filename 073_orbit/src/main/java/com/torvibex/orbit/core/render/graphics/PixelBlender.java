package com.torvibex.orbit.core.render.graphics;

import com.torvibex.orbit.core.render.ViewProjection;

/**
 * PixelBlender : pixel blend and finds opacity of pixels.
 */

public final class PixelBlender {

	/**
	 * Blend a foreground color into the color buffer at index C if it passes the
	 * Z-buffer test. An opaque foreground replaces the stored color, a translucent
	 * one is blended with it according to its alpha.
	 * @param projection View projection
	 * @param X Pixel X
	 * @param Y Pixel Y
	 * @param C Pixel C ((Y*width)+X)
	 * @param pixelDepth Depth buffer
	 * @param current Color buffer
	 * @param pixelZ Foreground depth
	 * @param foreground Foreground ARGB color to blend
	 */

	public final void blend(ViewProjection projection, int X, int Y, int C, float[] pixelDepth, int[] current, float pixelZ, int foreground) {

		// === Check foreground ===

		double foreAlpha = ((foreground & 0xFF000000)) >>> 24;
		// A fully transparent foreground changes neither color nor depth.
		if (foreAlpha == 0.0) return;

		// === Check Z-buffer ====

		double backZ = pixelDepth[C];

		// A stored depth of 0.0 means empty. A farther foreground is dropped, and an equal depth
		// overwrites.
		if (backZ != 0.0 && backZ < pixelZ) {
			return;
		}

		// === Final pixel ===

		int colour = foreground;

		if (foreAlpha != 255f) {

			int backColour = current[C];

			// For example, alpha 128 gives about 0.502, so foreground 200 over background 0 gives
			// 100.
			foreAlpha = foreAlpha / 255.0;
			double backAlpha2 = 1.0 - foreAlpha;

			int B = (int) (backAlpha2 * ((backColour >> 16) & 0x000000FF) + foreAlpha * ((foreground >> 16) & 0x000000FF)) & 0x000000FF;
			int G = (int) (backAlpha2 * ((backColour >>  8) & 0x000000FF) + foreAlpha * ((foreground >>  8) & 0x000000FF)) & 0x000000FF;
			int R = (int) (backAlpha2 * ((backColour >>  0) & 0x000000FF) + foreAlpha * ((foreground >>  0) & 0x000000FF)) & 0x000000FF;

			// The result is always stored with full alpha.
			colour = 0xFF000000 | (B << 16) | (G << 8) | R;

		}

		// Translucent pixels also write their depth, so anything farther drawn later is rejected.
		pixelDepth[C] = pixelZ;
		current[C] = colour;

	}

}
