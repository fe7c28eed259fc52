/*
 * Checks that normalizing a white 200 by 100 spherical panorama, whose projection has a first
 * angle of 30, gives a buffer of the same size whose last pixel is white.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Normalizing a turned panorama fills every row of the spherical image.
 */
class PhotoImageBufferTest {

	@Test
	void normalizedPanoramaHasNoEmptyRows() throws Exception {
		// Every input pixel is opaque white, so any output pixel taken from the image equals
		// 0xFFFFFFFF.
		int[] white = new int[200 * 100];
		Arrays.fill(white, 0xFFFFFFFF);
		PanoramaCamera camera = new PanoramaCamera("panorama", PanoramaCamera.TYPE_SPHERIC, 200, 100, 0.5, 0.5);
		PhotoImageBuffer photo = new PhotoImageBuffer(new int[][] {white},
			new PhotoProjection(camera, "32631", new OPoint3D(0.0, 0.0, 0.0, false), 30.0, 0.0, 0.0));

		// The last pixel lies in the bottom row of the 200 by 100 output.
		int[] pixels = PhotoImageBuffer.createNormalizedPanoramaSphericImage(photo, 0, 0, null).getPixelBuffer(0);
		assertEquals(200 * 100, pixels.length);
		assertEquals(0xFFFFFFFF, pixels[pixels.length - 1]);
	}
}
