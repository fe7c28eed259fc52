package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * A Coordinate system based frame of reference for metric measurements, and for coordinates in that system.
 *
 * This is a local metric frame of reference. The horizontal axis is usually a local geoGraphic projected system centred
 * in the geographic area of interest. The vertical axis is usually a metric vertical axis.
 *
 * Metric units are always used.
 *
 * A metric frame of reference has arbitrary reference axis such as North, East, South, West, Up, Down, Cross-Product,
 * Out of screen, etc. This 'arbitrary' nature is useful for visual representations, and for consistent calculations.
 *
 * Instances are immutable.
 *
 * Conversions between use of metric calculations and actual input should be done using methods here for simplicity.
 */
public final class MetricFrame
{
	/**
	 * The coordinate reference system that defines the horizontal axis.
	 */
	private String horizontalCRS;

	/**
	 * The coordinate reference system that defines the vertical axis.
	 */
	private String verticalCRS;

	/**
	 * Local plane used when the horizontal CRS is geographic. Note that geocentric or geographic
	 * systems are NOT suitable for use as a metric base; values are scaled into an appropriate local geoGraphic system.
	 */
	private LocalGeoGraphicPlane localPlane;

	/**
	 * Create a local metric frame of reference with specified reference axis. Horizontal and vertical CRS may be the
	 * same if a 3D CRS is used.
	 *
	 * Note that geocentric or geographic systems are NOT suitable for use as a metric base in Euclidean geometry; values
	 * are scaled into an appropriate local cartesian system. The metric conversion point is provided to facilitate
	 * creating a local projection.
	 *
	 * @param horizontalCRS
	 * 		Horizontal coordinate Reference System; may be geoGraphic, projected.
	 * @param verticalCRS
	 * 		Vertical coordinate Reference System; must be vertical. May be <code>null</code> if a 3D projected CRS is
	 * 		used as the horizontal.
	 * @param mc
	 * 		Metric conversion centre - the point within horizontalCRS that is at (in the case of a local metric
	 * 		system) the origin. In other words, perform all Euclidean geometric calculations (distance, direction,
	 * 		area, etc etc calculations) by transforming into the horizontalCRS at the point indicated by metric
	 * 		conversion point. Towards the poles in the case of geographic, and using a cylindrical projection at lower
	 * 		latitudes - this implies that a different local metric frame should be used for metric calculations.
	 */
	public MetricFrame(String horizontalCRS, String verticalCRS, Coordinate mc)
	{
		//	record the CRS
		this.horizontalCRS = horizontalCRS;
		// The vertical CRS is only stored. Z passes through every conversion in this class
		// unchanged.
		this.verticalCRS = verticalCRS;

		//	only need a local plane if the CRS is geographical
		CRS crs = CRS.getCRS(horizontalCRS);
		// Only a geographic horizontal CRS gets a local plane. For every other kind, localPlane
		// stays null and all conversions are identities, so mc is never read and may be null.
		if (crs.isGeoGraphic())
		{
			// The centre's X and Y, in horizontalCRS units, fix the local plane. Z is ignored.
			double x = mc.getX();
			double y = mc.getY();
			localPlane = new LocalGeoGraphicPlane(horizontalCRS, x, y);
		}
	}

	/**
	 * Create a local metric frame of reference with specified reference axis.
	 *
	 * Note that geocentric or geographic systems are NOT suitable for use as a metric base in Euclidean geometry; values
	 * are scaled into an appropriate local cartesian system. The metric conversion point is provided to facilitate
	 * creating a local projection. No vertical CRS is set.
	 *
	 * This constructor is meant for a horizontal CRS that is a 3D system.
	 *
	 * @param horizontalCRS
	 * 		Horizontal coordinate Reference System; may be geoGraphic, projected.
	 * @param mc
	 * 		Metric conversion centre - the point within horizontalCRS that is at (in the case of a local metric
	 * 		system) the origin. In other words, perform all Euclidean geometric calculations (distance, direction,
	 * 		area, etc etc calculations) by transforming into the horizontalCRS at the point indicated by metric
	 * 		conversion point. Towards the poles in the case of geographic, and using a cylindrical projection at lower
	 * 		latitudes - this implies that a different local metric frame should be used for metric calculations.
	 */
	public MetricFrame(String horizontalCRS, Coordinate mc)
	{
		// A 3D horizontal CRS needs no vertical CRS, so null is passed.
		this(horizontalCRS, null, mc);
	}

	/**
	 * Get the horizontal coordinate reference system.
	 *
	 * @return Horizontal axis; may be geoGraphic, projected or 3D.
	 */
	public final String getHorizontalCRS()
	{
		return horizontalCRS;
	}

	/**
	 * Get the vertical coordinate reference system.
	 *
	 * @return Vertical axis; must be vertical. May be <code>null</code>.
	 */
	public final String getVerticalCRS()
	{
		return verticalCRS;
	}

	/**
	 * Get the local GeoGraphic plane; this is required for geographic CRS systems since local euclidean mathematics
	 * (Pythagoras) are not appropriate. A local projection is required. Non-geographic CRS systems will have this as
	 * <code>null</code>.
	 *
	 * Although we colloquially use the term 'local', this centres on the location of the input CRS.
	 *
	 * @return Local GeoGraphic plane; <code>null</code> if the horizontal axis is not geographic.
	 */
	public final LocalGeoGraphicPlane getLocalPlane()
	{
		return localPlane;
	}

	/**
	 * Convert an X value into a metric X value within this frame of reference.
	 *
	 * @param value
	 * 		X value.
	 *
	 * @return Value in metric frame of reference (CRS base).
	 */
	public final double toMetricX(double value)
	{
		// Without a local plane the CRS units are taken as already metric.
		if (localPlane!=null)
			return localPlane.toMetricX(value);
		else
			return value;
	}

	/**
	 * Convert a Y value into a metric Y value within this frame of reference.
	 *
	 * @param value
	 * 		Y value.
	 *
	 * @return Value in metric frame of reference (CRS base).
	 */
	public final double toMetricY(double value)
	{
		if (localPlane!=null)
			return localPlane.toMetricY(value);
		else
			return value;
	}

	/**
	 * Convert a Z value into a metric Z value within this frame of reference.
	 *
	 * @param value
	 * 		Z value.
	 *
	 * @return Value in metric frame of reference (CRS base).
	 */
	public final double toMetricZ(double value)
	{
		// Z is never scaled, even when a local plane exists.
		return value;
	}

	/**
	 * Convert a point into a metric coordinate within this frame of reference.
 	 *
	 * @param position
	 * 		Position.
	 *
	 * @return Position in metric frame of reference.
	 */
	public final Coord3dDouble toMetric(Coordinate position)
	{
		// The result is always a Coord3dDouble, whatever model the input uses.
		if (localPlane!=null)
			return localPlane.toMetric(position);
		else
			return Coord3dDouble.fromCoordinate(position);
	}

	/**
	 * Convert a point into a metric coordinate within this frame of reference.
 	 *
	 * @param x
	 *		X coordinate (CRS base)
	 * @param y
	 *		Y coordinate (CRS base)
	 * @param z
	 *		Z coordinate (CRS base)
	 *
	 * @return Point in metric frame of reference.
	 */
	public final Coord3dDouble toMetric(double x, double y, double z)
	{
		// Wrapped first because the local plane converts whole coordinates.
		if (localPlane!=null)
			return localPlane.toMetric(new Coord3dDouble(x, y, z));
		else
			return new Coord3dDouble(x, y, z);
	}

	/**
	 * Convert a point into a metric coordinate within this frame of reference.
 	 *
	 * @param p
	 * 		Point, using CRS base. Must not include a different metric frame
	 *
	 * @return Point in metric frame of reference.
	 */
	public final OPoint3D toMetric(OPoint3D p)
	{
		if (localPlane!=null)
			return OPoint3D.fromCoordinate(localPlane.toMetric(p.getCoordinate()), true);
		else
			return OPoint3D.fromPoint(p, true);
	}

	/**
	 * Convert a X value into a CRS base X value within this frame of reference.
	 *
	 * @param value
	 * 		X value within metric frame of reference (CRS base).
	 *
	 * @return value in CRS base.
	 */
	public final double fromMetricX(double value)
	{
		if (localPlane!=null)
			return localPlane.fromMetricX(value);
		else
			return value;
	}

	/**
	 * Convert a Y value into a CRS base Y value within this frame of reference.
	 *
	 * @param value
	 * 		Y value within metric frame of reference (CRS base).
	 *
	 * @return value in CRS base.
	 */
	public final double fromMetricY(double value)
	{
		if (localPlane!=null)
			return localPlane.fromMetricY(value);
		else
			return value;
	}

	/**
	 * Convert a Z value into a CRS base Z value within this frame of reference.
	 *
	 * @param value
	 * 		Z value within metric frame of reference (CRS base).
	 *
	 * @return value in CRS base.
	 */
	public final double fromMetricZ(double value)
	{
		return value;
	}

	/**
	 * Convert a point out of a metric coordinate within this frame of reference.
	 *
	 * @param position
	 * 		Position in metric frame of reference.
	 *
	 * @return Point into CRS base.
	 */
	public final Coord3dDouble fromMetric(Coordinate position)
	{
		if (localPlane!=null)
			return localPlane.fromMetric(position);
		else
			return Coord3dDouble.fromCoordinate(position);
	}

	/**
	 * Convert a point out of a metric coordinate within this frame of reference.
	 *
	 * @param position
	 * 		Position in metric frame of reference.
	 * @param co
	 * 		Coordinate model used to build the result.
	 *
	 * @return Point into CRS base.
	 */
	public final Coordinate fromMetric(Coordinate position, CoordinateModel co)
	{
		// Converted through fromMetric first, then rebuilt in the caller's coordinate model.
		return co.convert(fromMetric(position));
	}

	/**
	 * Convert a point out of a metric coordinate within this frame of reference.
	 *
	 * @param p
	 * 		Point in metric frame of reference.
	 *
	 * @return Point into CRS base.
	 */
	public final OPoint3D fromMetric(OPoint3D p)
	{
		//	move into general 3D space
		if (localPlane!=null)
			return OPoint3D.fromCoordinate(localPlane.fromMetric(p.getCoordinate()), true);
		else
			return OPoint3D.fromPoint(p, true);
	}

	/**
	 * Get a metric represented spatial boundary.
	 *
	 * @param b
	 * 		Spatial bounds to convert (CRS base).
	 *
	 * @return Metric represented spatial boundary.
	 */
	public final SpatialBounds toMetric(SpatialBounds b)
	{
		// The non-geographic branch hands back b.copy() rather than b itself.
		if (localPlane!=null)
			return localPlane.toMetric(b);
		else
			return b.copy();
	}

	/**
	 * Get a CRS base represented spatial boundary.
	 *
	 * @param b
	 * 		Spatial bounds to convert (metric).
	 *
	 * @return CRS base represented spatial boundary.
	 */
	public final SpatialBounds fromMetric(SpatialBounds b)
	{
		if (localPlane!=null)
			return localPlane.fromMetric(b);
		else
			return b.copy();
	}

	/**
	 * Modify a location using offsets, where offsets are in metres within this frame of reference.
	 *
	 * @param store
	 * 		Coordinate to modify. Coordinate system must be the same as this frame or reference.
	 * @param offsetX
	 * 		Offset for x axis, metres.
	 * @param offsetY
	 * 		Offset for y axis, metres.
	 * @param offsetZ
	 * 		Offset for z axis, metres.
	 */
	public final void addMetric(Coordinate store, double offsetX, double offsetY, double offsetZ)
	{
		// With a local plane, each axis goes to metric, gets its offset, and comes back on its
		// own. The X result depends only on X and offsetX.
		if (localPlane!=null)
		{
			//	get position in metric
			double x = fromMetricX(toMetricX(store.getX()) + offsetX);
			double y = fromMetricY(toMetricY(store.getY()) + offsetY);
			double z = fromMetricZ(toMetricZ(store.getZ()) + offsetZ);
			// Store is written only after all three axes are computed, so the Y and Z conversions
			// read the unchanged values.
			store.setX(x);
			store.setY(y);
			store.setZ(z);
		}
		else
		{
			// Without a local plane, the offsets are added directly in CRS units, which this class
			// treats as metres.
			store.setX(store.getX()+offsetX);
			store.setY(store.getY()+offsetY);
			store.setZ(store.getZ()+offsetZ);
		}
	}
}
