/*
 * Round-trips a planar and a spherical panorama projection through DataKeyWriter properties and
 * DataKeyReader. It then projects the same world point, 20 forward and 3 right of the camera, with
 * the original and the rebuilt projection, and requires both pixel coordinates to agree within
 * 1e-6.
 */
package com.torvibex.orbitx.photo.photo;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A photo projection written as a data object and read back projects a world point to the same
 * pixel, with a planar or a panorama camera.
 */
class PhotoProjectionTest {

	@Test
	void projectionReadBackAsDataObjectProjectsAlike() throws Exception {
		PhotoCamera[] cameras = {
			new PlanarCamera("planar", 4000, 3000, 0.5, 0.5, 0.035, 0.00001),
			new PanoramaCamera("panorama", PanoramaCamera.TYPE_SPHERIC, 8000, 4000, 0.5, 0.5)};
		for (PhotoCamera camera : cameras) {
			PhotoProjection stored = new PhotoProjection(camera, "32631", new OPoint3D(500000.0, 5700000.0, 50.0, false), 30.0, -10.0, 2.0);
			// The property map is the only link between stored and the rebuilt projection, so any
			// field it does not carry shows up as a different pixel.
			PhotoProjection projection = (PhotoProjection) DataKeyReader.create(DataKeyWriter.getProperties(stored), null);

			OPoint3D point = stored.getForwardVector().scale(20.0).add(stored.getRightVector().scale(3.0)).add(stored.getPosition());
			BufferPixelPosition expected = BufferPixelPosition.create();
			// Each call gets its own copy of the point, so neither projection sees the other's
			// input.
			stored.getPixelPositionWorld(point.copy(true), expected, true);
			BufferPixelPosition pixel = BufferPixelPosition.create();
			projection.getPixelPositionWorld(point.copy(true), pixel, true);
			// The camera name labels the failure, telling which camera differed.
			assertEquals(expected.fx, pixel.fx, 1e-6, camera.getName());
			assertEquals(expected.fy, pixel.fy, 1e-6, camera.getName());
		}
	}
}
