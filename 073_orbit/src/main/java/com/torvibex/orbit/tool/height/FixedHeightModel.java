package com.torvibex.orbit.tool.height;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * Creates a height model that represents a fixed height for the
 * specified coordinates. This is useful if objects are located in areas
 * without any ground information (but they are in the dataset) or to map
 * features with no height to a predefine height.
 * 
 */
public final class FixedHeightModel implements HeightModel {

	/* The predefined height */
	private double height;

	/**
	 * Creates a fixed height model with the specified height.
	 */
	public FixedHeightModel(double height) {
		this.height = height;
	}

	/**
	 * Returns <code>true</code>, as this model supports any coordinates.
	 */
	@Override
	public final boolean hasHeight(double x, double y) {
		// Always true, so getHeight never throws for this model.
		return true;
	}

	/**
	 * Supports all coordinates with the fixed height.
	 */
	@Override
	public final double getHeight(double x, double y) {
		return this.height;
	}

	/**
	 * Returns the intersection of the specified ray with the model. This
	 * calculates the intersection with the fixed height.
	 * 
	 * @param c0 The start position of the ray
	 * @param c1 The end position of the ray
	 * @return The intersection of the ray with the model
	 */
	@Override
	public final Coord3dDouble getRayIntersection2(Coord3dDouble c0,
			Coord3dDouble c1) {
		// getRayIntersection ignores sourceCrs, so passing null is harmless here.
		return getRayIntersection(null, OLine3D.fromCoordinates(c0, c1))
				.getCoordinate();
	}

	/**
	 * Returns the intersection of the specified ray with the model. This
	 * calculates the intersection with the fixed height.
	 * 
	 * @param sourceCrs System of the ray
	 * @param ray The ray to intersect
	 * @return The intersection of the ray with the model
	 */
	@Override
	public final OPoint3D getRayIntersection(String sourceCrs, OLine3D ray) {
		double z = height;
		// No footprint check is needed: every X,Y has the fixed height, so only the ray's Z
		// matters.
		return ray.getPoint(ray.getPointAtZ(z));
	}

}
