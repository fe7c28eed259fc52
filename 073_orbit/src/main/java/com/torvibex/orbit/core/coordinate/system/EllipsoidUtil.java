package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.ReferenceFrame3D;

/**
 * Utility methods for working with an Ellipsoid.
 */
public final class EllipsoidUtil
{
	/**
	 * In geocentric coordinates, get a local reference frame with origin at a specified point on the surface of the
	 * ellipsoid. The Z axis is the unit normal to the surface, found by raising the point 100m along the ellipsoidal
	 * height. The second axis is the direction towards the point [0,0,10000] (relative Z), projected onto the tangent
	 * plane and flipped so that its Z component is not negative. The first axis is the cross product of the two.
	 *
	 * @param pos
	 * 		Geocentric position on the surface of the ellipsoid [X,Y,Z].
	 *
	 * @return local reference plane.
	 */
	public static ReferenceFrame3D getSurfaceReferenceFrameGeoCentric(Ellipsoid ellipsoid, Coord3dDouble pos)
	{
		//	find the normal vector
		Coord3dDouble pl = new Coord3dDouble(0.0, 0.0, 0.0);
		// Convert to geographic so the height can be raised; the difference between the raised
		// point and pos then points along the surface normal.
		ellipsoid.toGeoGraphic(pos, pl);
		// Lift by 100 m along the ellipsoidal height. nl below is then about 100, and dividing by
		// it gives the unit normal.
		pl.setZ(pl.getZ() + 100.0);
		ellipsoid.toGeoCentric(pl, pl);
		double nx = pl.getX() - pos.getX();
		double ny = pl.getY() - pos.getY();
		double nz = pl.getZ() - pos.getZ();
		double nl = Math.sqrt(nx * nx + ny * ny + nz * nz);
		OPoint3D nv = new OPoint3D(nx / nl, ny / nl, nz / nl, false);

		//	find a vector towards the axis, 10000m up, and remove its component along the normal
		double nx0 = 0.0 - pos.getX();
		double ny0 = 0.0 - pos.getY();
		double nz0 = 10000.0;
		// The dot product with the unit normal is the part of the vector along the normal.
		// Subtracting it leaves the part in the tangent plane.
		double d = nx0 * nv.getX() + ny0 * nv.getY() + nz0 * nv.getZ();
		double nx1 = nx0 - d * nv.getX();
		double ny1 = ny0 - d * nv.getY();
		double nz1 = nz0 - d * nv.getZ();
		// Flip so the second axis has a non-negative Z component.
		if (nz1 < 0.0)
		{
			nx1 = -nx1;
			ny1 = -ny1;
			nz1 = -nz1;
		}

		//	find a unit vector along the center axis of the local reference frame
		double nl1 = Math.sqrt(nx1 * nx1 + ny1 * ny1 + nz1 * nz1);
		OPoint3D z = new OPoint3D(nx1 / nl1, ny1 / nl1, nz1 / nl1, false);

		//	find a unit vector perpendicular to z an up
		double nx2 = z.getY() * nv.getZ() - z.getZ() * nv.getY();
		double ny2 = z.getZ() * nv.getX() - z.getX() * nv.getZ();
		double nz2 = z.getX() * nv.getY() - z.getY() * nv.getX();
		double nl2 = Math.sqrt(nx2 * nx2 + ny2 * ny2 + nz2 * nz2);
		OPoint3D x = new OPoint3D(nx2 / nl2, ny2 / nl2, nz2 / nl2, false);

		//	get link to the plane
		return new ReferenceFrame3D(OPoint3D.fromCoordinate(pos, false), x, z, nv);
	}

	/**
	 * Get surface distances between two points on a specified ellipsoid. The first point is the reference, and the
	 * returned values are the distances along each axis of a reference plane created by
	 * <code>getSurfaceReferenceFrameGeoCentric</code>
	 *
	 * @param p0
	 * 		First point.
	 * @param p1
	 * 		Second point.
	 *
	 * @return Coordinate containing the x, y and z distance between the points.
	 */
	public static Coord3dDouble getSurfaceDistancesGeoCentric(Ellipsoid ellipsoid, Coord3dDouble p0, Coord3dDouble p1)
	{
		//	direct distance
		double dx = p1.getX() - p0.getX();
		double dy = p1.getY() - p0.getY();
		double dz = p1.getZ() - p0.getZ();

		//	project onto the axes of the local frame at the first point
		ReferenceFrame3D rp = getSurfaceReferenceFrameGeoCentric(ellipsoid, p0);
		OPoint3D x = rp.getUnitX();
		OPoint3D y = rp.getUnitY();
		OPoint3D z = rp.getUnitZ();
		// Dot products project the straight-line difference onto each unit axis of the frame.
		double vx = dx * x.getX() + dy * x.getY() + dz * x.getZ();
		double vy = dx * y.getX() + dy * y.getY() + dz * y.getZ();
		double vz = dx * z.getX() + dy * z.getY() + dz * z.getZ();

		//	return the approximate distance between the points on each axis of the simplified local frame of reference
		return new Coord3dDouble(Math.abs(vx), Math.abs(vy), Math.abs(vz));
	}
}
