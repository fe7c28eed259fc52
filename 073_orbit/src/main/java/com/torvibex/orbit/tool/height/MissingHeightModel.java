package com.torvibex.orbit.tool.height;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;

/**
 * A height model that supports any coordinates. For coordinates not supported
 * by an other model a height can be returned based on a specified default
 * height. Otherwise the model forwards the requests. This can be used to assign
 * a height to objects outside the original model area.
 * 
 */
public final class MissingHeightModel implements HeightModel {

	/* The model for locations with a height */
	private HeightModel heightModel;

	/* The default height */
	private double defaultHeight;

	/**
	 * Creates a new missing height model with the specified default height.
	 */
	public MissingHeightModel(HeightModel model, double defaultHeight) {
		this.heightModel = model;
		this.defaultHeight = defaultHeight;
	}

	/**
	 * Returns the height model of this model.
	 */
	public final HeightModel getHeightModel() {
		return this.heightModel;
	}

	/**
	 * Returns the default height of this model.
	 */
	public final double getDefaultHeight() {
		return this.defaultHeight;
	}

	/**
	 * Returns <code>true</code> as this model supports any coordinate.
	 */
	@Override
	public final boolean hasHeight(double x, double y) {
		// Always true, so callers never see the wrapped model's no-height exception through
		// getHeight.
		return true;
	}

	/**
	 * Returns for the specified coordinates the height of the height model. If no
	 * height exists for the model, the default height is returned.
	 */
	@Override
	public final double getHeight(double x, double y) {
		// hasHeight is checked first because the wrapped model's getHeight may throw where it has
		// no height.
		if (this.heightModel.hasHeight(x, y)) {
			return this.heightModel.getHeight(x, y);
		}

		return this.defaultHeight;
	}

	/**
	 * Returns the intersection of the specified ray with the model. A ray always
	 * intersects this model, either with the height model, or with a plane at the
	 * defined default height, unless the ray is level and misses the height model.
	 * 
	 * @param c0 The start position of the ray
	 * @param c1 The end position of the ray
	 * @return The intersection of the ray with the model, <code>null</code> if no
	 *         intersections exists.
	 */
	@Override
	public final Coord3dDouble getRayIntersection2(Coord3dDouble c0, Coord3dDouble c1) {
		// A hit on the wrapped model is always preferred, even if the ray crosses the default
		// plane first.
		Coord3dDouble cInter = this.heightModel.getRayIntersection2(c0, c1);

		if (cInter == null) {
			/*
			 * Intersect with plane z=height
			 */
			double h = this.defaultHeight;
			// z is the ray parameter, not a height. Example: c0 at Z 100, c1 at Z 0 and default 20
			// give 0.8. Values outside 0..1 extend the line beyond the two points, and equal Z at
			// c0 and c1 gives no intersection.
			if (c1.getZ() == c0.getZ()) {
				return null;
			}
			double z = (h - c0.getZ()) / (c1.getZ() - c0.getZ());
			double x = c0.getX() + z * (c1.getX() - c0.getX());
			double y = c0.getY() + z * (c1.getY() - c0.getY());
			cInter = new Coord3dDouble(x, y, h);
		}

		return cInter;
	}

	/**
	 * Returns the intersection of the specified ray with the model. A ray always
	 * intersects this model, either with the height model, or with a plane at the
	 * defined default height, unless the ray is level and misses the height model.
	 * 
	 * @param sourceCrs System of the ray
	 * @param ray       The ray to intersect
	 * @return The intersection of the ray with the model, <code>null</code> if no
	 *         intersections exists.
	 */
	@Override
	public final OPoint3D getRayIntersection(String sourceCrs, OLine3D ray) {
		Coord3dDouble c0 = ray.getPoint0().getCoordinate();
		Coord3dDouble c1 = ray.getPoint1().getCoordinate();
		Coord3dDouble cInter = getRayIntersection2(c0, c1);

		if (cInter == null) {
			return null;
		}

		return OPoint3D.fromCoordinate(cInter, false);
	}

}
