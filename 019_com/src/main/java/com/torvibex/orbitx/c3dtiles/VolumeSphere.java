/*
 * Reads a 3D Tiles sphere bounding volume, given as a center and a radius. It turns the sphere
 * into the axis-aligned cube that encloses it, then applies the model matrix to that cube.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.datakey.DataKey;

/**
 * 3D Tile Bounding Volume (sphere)
 */
public class VolumeSphere extends Volume {

	//////////////////////////////////////////////////////////////////////////
	// MEMBERS
	//////////////////////////////////////////////////////////////////////////

	private OPoint3D
		center;

	private double
		radius;

	//////////////////////////////////////////////////////////////////////////
	// FACTORY
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Checks if the key is a sphere volume definition
	 */
	public static VolumeSphere checkVolume(DataKey key) {

		// The array is center x, y, z followed by the radius. Only exactly four values make a
		// sphere; any other length returns null.
		double[] sphere = key.getChildDoubleValues("sphere");
		if (sphere.length == 4)
			return new VolumeSphere(sphere);
		return null;

	}

	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////////

	private VolumeSphere(double[] sphere) {
		center = new OPoint3D(sphere[0], sphere[1], sphere[2], false);
		// A zero radius becomes 1.0, so the cube is two units wide instead of collapsing to the
		// single center point.
		radius = sphere[3];

		// avoid zero-sized bounds
		if (radius == 0.0)
			radius = 1.0;

	}

	//////////////////////////////////////////////////////////////////////////
	// SPATIAL BOUNDS
	//////////////////////////////////////////////////////////////////////////

	@Override
	public SpatialBounds getSpatialBounds(Transform3D matrixTransform,
			String crs) {
		SpatialBounds bounds = new SpatialBounds();
		// Two opposite corners are enough for an axis-aligned cube. For example, center (5,5,5)
		// with radius 2 gives bounds from (3,3,3) to (7,7,7).
		bounds.addXYZ(
			center.getX() - radius,
			center.getY() - radius,
			center.getZ() - radius);
		bounds.addXYZ(
			center.getX() + radius,
			center.getY() + radius,
			center.getZ() + radius);
		return bounds.transform3D(matrixTransform);
	}

}
