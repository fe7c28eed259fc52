package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.Operation;
import com.torvibex.orbit.core.coordinate.system.OperationMethod;

/**
 * Implement the transformation between Dutch RD projected coordinates and
 * geocentric ETRS89 coordinates<br>
 * 
 */
public final class NLRdTrans2008 extends OperationMethod {

	/**
	 * Coordinate reference system codes handled by this method<br>
	 */
	public static final int CRS_AMERSFOORT_RDNEW = 28992;
	/**
	 * forward and reverse compare these against CRS.getCode(), and any other pair throws.
	 */
	public static final int CRS_WGS84_GEOCENTRIC = 4978;

	/**
	 * Construct RD method<br>
	 */
	public NLRdTrans2008() {
		super(0, "NLRdTrans2008", null);
	}

	/**
	 * Return true to indicate that the grid model data is available<br>
	 * 
	 * @return <code>true</code> if available<br>
	 */
	public static boolean isAvailable() {
		// This shares the availability cache and the loaded grids with NLRdNapTrans2008.
		return NLRdNapTrans2008.isAvailable();
	}

	/**
	 * Initialize method for operation<br>
	 * 
	 * @param operation
	 *            = operation to initialize
	 * 
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	@Override
	public final void initialize(final Operation operation) throws Exception {
	}

	/**
	 * Forward transform<br>
	 * 
	 * @param crs1
	 *            = source CRS<br>
	 * @param xyz1
	 *            = source coordinate<br>
	 * @param crs2
	 *            = target CRS<br>
	 * @param xyz2
	 *            = target coordinate<br>
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	@Override
	public final void forward(final CRS crs1, final Coordinate xyz1,
			final CRS crs2, final Coordinate xyz2) throws Exception {

		// Check CRS codes
		if (crs1.getCode() != CRS_AMERSFOORT_RDNEW)
			throw new RuntimeException("NLRdTrans2008 : Expected source CRS "
					+ CRS_AMERSFOORT_RDNEW + ", not " + crs1);
		if (crs2.getCode() != CRS_WGS84_GEOCENTRIC)
			throw new RuntimeException("NLRdTrans2008 : Expected target CRS "
					+ CRS_WGS84_GEOCENTRIC + ", not " + crs2);

		// Generate ETRS geograph
		NLRdNapTrans2008.rd2etrs(xyz1, xyz2);

		// Convert degrees to radians
		xyz2.setX(xyz2.getX() * 0.017453292519943295);
		// rd2etrs returns degrees, but toGeoCentric takes radians. The input Z passes through
		// rd2etrs unchanged and is used here as the ellipsoidal height.
		xyz2.setY(xyz2.getY() * 0.017453292519943295);

		// Compute geocentric
		NLRdNapTrans2008.grs80Ellipsoid.toGeoCentric(xyz2, xyz2);

	}

	/**
	 * Reverse transform<br>
	 * 
	 * @param crs1
	 *            = source CRS<br>
	 * @param xyz1
	 *            = source coordinate<br>
	 * @param crs2
	 *            = target CRS<br>
	 * @param xyz2
	 *            = target coordinate<br>
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	@Override
	public final void reverse(final CRS crs1, final Coordinate xyz1,
			final CRS crs2, final Coordinate xyz2) throws Exception {

		// Check CRS codes
		if (crs1.getCode() != CRS_AMERSFOORT_RDNEW)
			throw new RuntimeException("NLRdTrans2008 : Expected source CRS "
					+ CRS_AMERSFOORT_RDNEW + ", not " + crs1);
		if (crs2.getCode() != CRS_WGS84_GEOCENTRIC)
			throw new RuntimeException("NLRdTrans2008 : Expected target CRS "
					+ CRS_WGS84_GEOCENTRIC + ", not " + crs2);

		// Convert to geographic ETRS
		NLRdNapTrans2008.grs80Ellipsoid.toGeoGraphic(xyz2, xyz1);

		// Convert radians to degrees
		xyz1.setX(xyz1.getX() * 57.29577951308232);
		// etrs2rd takes degrees. It reads each input value before writing it and saves Z first, so
		// converting in place in xyz1 works.
		xyz1.setY(xyz1.getY() * 57.29577951308232);

		// Convert to RD coordinates in place
		NLRdNapTrans2008.etrs2rd(xyz1, xyz1);
	}
}
