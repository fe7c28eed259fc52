/*
 * Holds one stateless conversion from an EXIF compass direction to the orbit angle; the class
 * cannot be instantiated.
 */
package com.torvibex.app.ext.photolocator.photo;

import com.torvibex.tool.Angles;

/**
 * Conversion of photo directions between EXIF and orbit: EXIF gives degrees clockwise from north,
 * orbit keeps degrees counter-clockwise from east (the KMZ export turns it back into a heading).
 */
public final class PhotoOrientation {

	/**
	 * The orbit angle of an EXIF direction, in [0, 360): north 0 gives 90, east 90 gives 0.
	 */
	public static double exifToOrbit(double exifDirection) {
		// Angles.deg wraps the result into [0, 360): EXIF 180 gives 90 − 180 = −90, which becomes
		// 270.
		return Angles.deg(90.0 - exifDirection);
	}

	private PhotoOrientation() {
	}

}
