/*
 * Reads a 3D Tiles region bounding volume and converts it to bounds in the tile set's CRS. The
 * volume is a longitude/latitude rectangle in radians with a height range. The constructor stores
 * the rectangle as min and max corners in degrees. getSpatialBounds projects all eight corners
 * from geographic coordinates into the target CRS one at a time and grows the bounds around each
 * result.
 */
package com.torvibex.orbitx.c3dtiles;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.Transform3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.datakey.DataKey;

/**
 * 3D Tile Bounding Volume (region)
 */
public class VolumeRegion extends Volume {

	/**
	 * Degrees per radian
	 */
	private static final double RADIAN_DEGREE = 57.29577951308232;

	//////////////////////////////////////////////////////////////////////////
	// MEMBERS
	//////////////////////////////////////////////////////////////////////////

	private OPoint3D
		min,
		max;

	//////////////////////////////////////////////////////////////////////////
	// FACTORY
	//////////////////////////////////////////////////////////////////////////

	/**
	 * Checks if the key is a region volume definition
	 */
	public static VolumeRegion checkVolume(DataKey key) {

		// The expected order is west, south, east, north, minimum height, maximum height.
		double[] region = key.getChildDoubleValues("region");
		// Only an array of exactly six values is taken as a region; any other length returns null.
		if (region.length == 6)
			return new VolumeRegion(region);
		return null;

	}

	//////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	//////////////////////////////////////////////////////////////////////////

	private VolumeRegion(double[] region) {

		// region coordinates are declared in radians, not in degrees
		min = new OPoint3D(
			RADIAN_DEGREE * region[0],
			RADIAN_DEGREE * region[1],
			region[4], false);
		// Longitude goes to x, latitude to y and height to z. For example, a west value of 0.1
		// radians becomes about 5.7296 degrees of x, while the heights pass through unscaled.
		max = new OPoint3D(
			RADIAN_DEGREE * region[2],
			RADIAN_DEGREE * region[3],
			region[5], false);

	}

	//////////////////////////////////////////////////////////////////////////
	// SPATIAL BOUNDS
	//////////////////////////////////////////////////////////////////////////

	@Override
	public SpatialBounds getSpatialBounds(Transform3D matrixTransform,
			String crs) {

		// transform the corners from geographic WGS 84 coordinates
		final String CRS = "4326";

		// Each corner is converted on its own before it is added, so the bounds enclose the
		// projected corner points rather than a box built in degrees.
		SpatialBounds bounds = new SpatialBounds();

		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(min.getX(), min.getY(), min.getZ(), false),
				CRS, crs));
		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(max.getX(), min.getY(), min.getZ(), false),
				CRS, crs));
		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(min.getX(), max.getY(), min.getZ(), false),
				CRS, crs));
		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(max.getX(), max.getY(), min.getZ(), false),
				CRS, crs));

		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(min.getX(), min.getY(), max.getZ(), false),
				CRS, crs));
		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(max.getX(), min.getY(), max.getZ(), false),
				CRS, crs));
		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(min.getX(), max.getY(), max.getZ(), false),
				CRS, crs));
		bounds.addPoint(
			CRSTransform.transformPoint(
				new OPoint3D(max.getX(), max.getY(), max.getZ(), false),
				CRS, crs));

		// No model matrix step follows, so the result is expressed directly in the CRS passed in.
		return bounds;

	}

}
