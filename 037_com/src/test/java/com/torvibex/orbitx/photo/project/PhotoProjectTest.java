/*
 * Stores a projection for each of a planar, a spherical panorama and an equidistant fisheye camera
 * in a new PhotoProject, then reads it back by photo id. It checks the stored file name, that a
 * nearby world point projects inside the camera to the same pixel as the original projection, and
 * that the pixel maps back to the point's direction.
 */
package com.torvibex.orbitx.photo.project;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.photo.BufferPixelPosition;
import com.torvibex.orbitx.photo.photo.FisheyeCamera;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.photo.PlanarCamera;

import org.junit.jupiter.api.Test;

import java.awt.Dimension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A photo stored in a photo project and read back projects a world point to a pixel, and the
 * pixel back to the direction of the point.
 */
class PhotoProjectTest {

	private static void projectAndBack(PhotoCamera camera) {
		// The project and the photo share CRS 32631, so the read-back projection needs no
		// transform.
		PhotoProject project = new PhotoProject("photos.ovf", "32631", PhotoProject.createModelDefinition());
		PhotoProjection stored = new PhotoProjection(camera, "32631", new OPoint3D(500000.0, 5700000.0, 50.0, false), 30.0, -10.0, 2.0);
		DataSetObject photo = project.addPhoto("P1", "G1", "p1", "", stored);
		// The photo is found again by its id P1, and the projection is rebuilt from the record
		// alone.
		PhotoProjection projection = PhotoProject.createPhotoProjection(project.findByPhotoId("P1"), (Dimension) null, null);
		// The fourth argument of addPhoto comes back as the first file name.
		assertEquals("p1", PhotoProject.getFileNames(photo)[0]);

		// A point 20 m ahead, 3 m right and 2 m up of the camera
		OPoint3D position = projection.getPosition();
		OPoint3D point = projection.getForwardVector().scale(20.0)
			.add(projection.getRightVector().scale(3.0)).add(projection.getUpVector().scale(2.0)).add(position);
		BufferPixelPosition pixel = BufferPixelPosition.create();
		// getPixelPositionWorld must succeed, and the pixel must lie inside the camera image, for
		// the inverse check below to mean anything.
		assertTrue(projection.getPixelPositionWorld(point.copy(true), pixel, true));
		assertTrue(projection.getCamera().isInside(pixel));
		BufferPixelPosition storedPixel = BufferPixelPosition.create();
		stored.getPixelPositionWorld(point.copy(true), storedPixel, true);
		// The rebuilt projection must agree with the original within 1e-6 pixel.
		assertEquals(storedPixel.fx, pixel.fx, 1e-6);
		assertEquals(storedPixel.fy, pixel.fy, 1e-6);

		OPoint3D direction = OPoint3D.create();
		// The direction is compared only after both vectors are set to unit length, since a pixel
		// fixes a direction, not a distance.
		projection.getDirectionWorld(0, pixel.fx, pixel.fy, direction);
		OPoint3D expected = point.subtract(position).setLength(1.0);
		direction = direction.setLength(1.0);
		assertEquals(expected.getX(), direction.getX(), 1e-6);
		assertEquals(expected.getY(), direction.getY(), 1e-6);
		assertEquals(expected.getZ(), direction.getZ(), 1e-6);
	}

	@Test
	void planarCameraProjectsAndBack() {
		projectAndBack(new PlanarCamera("planar", 4000, 3000, 0.5, 0.5, 0.035, 0.00001));
	}

	@Test
	void panoramaCameraProjectsAndBack() {
		projectAndBack(new PanoramaCamera("panorama", PanoramaCamera.TYPE_SPHERIC, 8000, 4000, 0.5, 0.5));
	}

	@Test
	void fisheyeCameraProjectsAndBack() {
		projectAndBack(new FisheyeCamera("fisheye", FisheyeCamera.TYPE_EQUIDISTANT, 180.0, 4000, 3000, 0.5, 0.5, 0.008, 0.000002));
	}
}
