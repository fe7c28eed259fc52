package com.torvibex.orbit.core.coordinate.system.projection;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.coordinate.system.Unit;
import com.torvibex.orbit.core.coordinate.system.transformation.PositionVector;
import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.EndianReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Implement the Dutch coordinate transforms from ETRS89 to the national
 * Dutch projections RD and NAP<br>
 * 
 */
public final class NLRdNapTrans2008 {
	/**
	 * GRS80 ellipsoid used with this transform
	 */
	final static Ellipsoid grs80Ellipsoid = new Ellipsoid(0,
			"GRS80", 9001, 6378137.0, 298.257222101, 0.0);

	/**
	 * Bessel ellipsoid
	 */
	private static final Ellipsoid besselEllipsoid = new Ellipsoid(
			0, "Bessel", 9001, 6377397.155, 299.1528128,
			0.0);

	/**
	 * Helmert transform parameters in seven-parameter form<br>
	 */
	private static final PositionVector helmertTransform = PositionVector
			.create(-565.4136, -50.3360, -465.5516,
			1.9342e-6, -1.6677e-6, 9.1019e-6, -4.0725e-6);

	/**
	 * Dutch RD projection<br>
	 */
	private static final ObliqueStereographic rdProjection = ObliqueStereographic
			.create(Unit.dmsToRad(52.0922178), Unit.dmsToRad(5.23155),
					0.9999079, 155000.0, 463000.0).initializeProjection(
					besselEllipsoid);

	/**
	 * Cache to memorize if the grid data is available
	 */
	private static Boolean availableCache = null;

	/**
	 * XGrid correction grid<br>
	 */
	private static Grid xGrid = null;

	/**
	 * YGrid correction grid<br>
	 */
	private static Grid yGrid = null;

	/**
	 * Geoid grid<br>
	 */
	private static Grid geoidGrid = null;

	/**
	 * Hidden constructor<br>
	 */
	private NLRdNapTrans2008() {
	}

	/**
	 * Return true to indicate that the grid model data is available<br>
	 * 
	 * @return <code>true</code> if available<br>
	 */
	public static boolean isAvailable() {

		// Check for memoized value
		if (availableCache != null)
			return availableCache;

		// Set default
		availableCache = Boolean.FALSE;

		// Try to get the X grid
		try {
			// availableCache is already FALSE here, so a failed load is remembered and later calls
			// return false without trying the files again.
			getXGrid();
		} catch (final Exception E) {
			return false;
		}

		// Try to get the Y grid
		try {
			getYGrid();
		} catch (final Exception E) {
			return false;
		}

		// Try to get the geoid grid
		try {
			getGeoidGrid();
		} catch (final Exception E) {
			return false;
		}

		// All grids available
		availableCache = Boolean.TRUE;
		return true;
	}

	/**
	 * Return the x delta grid<br>
	 * 
	 * @return grid
	 * 
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	private static Grid getXGrid() throws Exception {

		// Check for cached grid
		if (xGrid != null)
			return xGrid;

		// Open sys file
		final File sysFile = new File(Settings
				.replaceMetaMappings("<SYSTEMPATH>/system/crs/NL_x2c.grd"));

		// Read grid
		xGrid = new Grid(sysFile.getPath());
		// xGrid is assigned only after the constructor returns, so a failed read leaves it null
		// and the next call reads the file again.
		return xGrid;
	}

	/**
	 * Return the y delta grid<br>
	 * 
	 * @return grid
	 * 
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	private static Grid getYGrid() throws Exception {

		// Check for cached grid
		if (yGrid != null)
			return yGrid;

		// Open sys file
		final File sysFile = new File(Settings
				.replaceMetaMappings("<SYSTEMPATH>/system/crs/NL_y2c.grd"));

		// Read grid
		yGrid = new Grid(sysFile.getPath());
		return yGrid;
	}

	/**
	 * Return the geoid grid<br>
	 * 
	 * @return grid
	 * 
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	private static Grid getGeoidGrid() throws Exception {

		// Check for cached grid
		if (geoidGrid != null)
			return geoidGrid;

		// Open sys file
		final File sysFile = new File(Settings
				.replaceMetaMappings("<SYSTEMPATH>/system/crs/NL_nlgeo04.grd"));

		// Read grid
		geoidGrid = new Grid(sysFile.getPath());
		return geoidGrid;
	}

	/**
	 * Interpolate a grid value
	 * 
	 * @param x
	 *            = X coordinate
	 * @param y
	 *            = Y coordinate
	 * @param grid
	 *            = grid
	 * 
	 * @return = interpolated value
	 */
	private static double interpolate(final double x, final double y,
			final Grid grid) {

		// Check if point is in range
		if (x <= grid.minX + grid.cellWidth
				|| x >= grid.maxX - grid.cellWidth
				|| y <= grid.minY + grid.cellHeight
				|| y >= grid.maxY - grid.cellHeight) {
			// The 4x4 stencil needs one node before and two after the cell, so points within one
			// cell of any edge get the sentinel -1.0E10. Callers compare against it exactly and
			// skip the correction.
			return -1.0E10;
		}

		// Find starting cell
		final double gridX = (x - grid.minX) / grid.cellWidth;
		// These are fractional node indices counted from minX and minY. For example, minX 0,
		// cellWidth 10 and x 37 give gridX 3.7, col 3 and dx 0.7.
		final double gridY = (y - grid.minY) / grid.cellHeight;
		final int col = (int) gridX;
		final int row = (int) gridY;

		// Compute delta fractions
		final double dx = gridX - col;
		// dy runs from row+1 back toward row, so a fraction of 0.25 gives 0.75. The K table below
		// reverses the row order to match.
		final double dy = 1 - (gridY - row);

		// Compute indices for 16 values
		int[] ix = new int[16];
		// Values are row-major with columns values per row. ix[0..3] is row-1, ix[4..7] is row,
		// ix[8..11] is row+1 and ix[12..15] is row+2, each spanning col-1 to col+2.
		ix[5] = col + row * grid.columns;
		ix[0] = ix[5] - grid.columns - 1;
		ix[1] = ix[5] - grid.columns;
		ix[2] = ix[5] - grid.columns + 1;
		ix[3] = ix[5] - grid.columns + 2;
		ix[4] = ix[5] - 1;
		ix[6] = ix[5] + 1;
		ix[7] = ix[5] + 2;
		ix[8] = ix[5] + grid.columns - 1;
		ix[9] = ix[5] + grid.columns;
		ix[10] = ix[5] + grid.columns + 1;
		ix[11] = ix[5] + grid.columns + 2;
		ix[12] = ix[5] + 2 * grid.columns - 1;
		ix[13] = ix[5] + 2 * grid.columns;
		ix[14] = ix[5] + 2 * grid.columns + 1;
		ix[15] = ix[5] + 2 * grid.columns + 2;

		// Check values
		float[] z = new float[16];
		for (int i = 0; i < 16; i++) {

			// Get the value
			z[i] = grid.values[ix[i]];

			// Check value
			if (z[i] > grid.maxValue || z[i] < grid.minValue) {
				// If any one of the 16 neighbours is outside the file's minValue..maxValue range,
				// the whole point is rejected with a warning and the sentinel.
				Message.printWarning("NLRdNapTrans2008",
						"Outside value " + z[i] + " range of grid '"
								+ grid.path + "'");
				return -1E10;
			}
		}

		// Bicubic interpolation
		double[] c = new double[4];
		// These are Catmull-Rom cubic weights for columns col-1..col+2. They sum to 1 and reduce
		// to 0, 1, 0, 0 at dx 0. For dx 0.5 they are -0.0625, 0.5625, 0.5625, -0.0625.
		c[0] = dx * -0.5 + dx * dx - dx * 0.5 * dx * dx;
		c[1] = 1.0 - dx * 2.5 * dx + dx * 1.5 * dx * dx;
		c[2] = dx * 0.5 + dx * 2.0 * dx - dx * 1.5 * dx * dx;
		c[3] = dx * -0.5 * dx + dx * 0.5 * dx * dx;
		double[] r = new double[4];
		r[0] = dy * -0.5 + dy * dy - dy * 0.5 * dy * dy;
		r[1] = 1.0 - dy * 2.5 * dy + dy * 1.5 * dy * dy;
		r[2] = dy * 0.5 + dy * 2.0 * dy - dy * 1.5 * dy * dy;
		r[3] = dy * -0.5 * dy + dy * 0.5 * dy * dy;

		// Matrix of interpolation constants
		double[] K = new double[16];
		// K[i] pairs with z[i]. The column weight follows i mod 4, while r[3] weights row-1 and
		// r[0] weights row+2, mirroring the reversed dy.
		K[12] = c[0] * r[0];
		K[8] = c[0] * r[1];
		K[4] = c[0] * r[2];
		K[0] = c[0] * r[3];

		K[13] = c[1] * r[0];
		K[9] = c[1] * r[1];
		K[5] = c[1] * r[2];
		K[1] = c[1] * r[3];

		K[14] = c[2] * r[0];
		K[10] = c[2] * r[1];
		K[6] = c[2] * r[2];
		K[2] = c[2] * r[3];

		K[15] = c[3] * r[0];
		K[11] = c[3] * r[1];
		K[7] = c[3] * r[2];
		K[3] = c[3] * r[3];

		// Bicubic interpolation
		double v = 0.0;
		for (int ii = 0; ii < 16; ii++) {
			v += K[ii] * z[ii];
		}

		// Return interpolated value
		return v;
	}

	/**
	 * Transform from ETRS to rd coordinates<br>
	 * 
	 * @param etrs
	 *            = ETRS coordinate (GRS80 ellipsoid)
	 * @param xyz
	 *            = RD coordinate
	 * 
	 * @throws Exception
	 *             if any error occurs
	 */
	public static void etrs2rd(final Coordinate etrs, final Coordinate xyz)
			throws Exception {

		// Save Z value
		double savedZ = etrs.getZ();

		// Convert degrees to radians
		xyz.setX(etrs.getX() * 0.017453292519943295);
		// Input X and Y are taken as degrees, and the ellipsoid, Helmert and projection steps work
		// in radians. Each input value is read before it is overwritten, so etrs and xyz may be
		// the same object.
		xyz.setY(etrs.getY() * 0.017453292519943295);
		xyz.setZ(etrs.getZ());

		// GRS80 ellipsoid (CRS1) geocentric
		grs80Ellipsoid.toGeoCentric(xyz, xyz);

		// Direct Helmert transform
		helmertTransform.transformForward(xyz, xyz);

		// Bessel ellipsoid (CRS2) geographic
		besselEllipsoid.toGeoGraphic(xyz, xyz);

		// Oblique stereographic
		rdProjection.forward(null, xyz, null, xyz);

		// Interpolate dx and dy
		final double dx = interpolate(xyz.getX(), xyz.getY(), getXGrid());
		// The correction grids are indexed by the projected RD position in metres, before
		// correction. The deltas are subtracted here and added in rd2etrs.
		final double dy = interpolate(xyz.getX(), xyz.getY(), getYGrid());

		// Apply dx and dy
		if (dx != -1.0E10)
			xyz.setX(xyz.getX() - dx);
		// Outside the grid the uncorrected projection is returned.
		if (dy != -1.0E10)
			xyz.setY(xyz.getY() - dy);

		// Restore Z value
		xyz.setZ(savedZ);
	}

	/**
	 * Transform from ETRS to rdnap coordinates<br>
	 * 
	 * @param etrs
	 *            = ETRS coordinate
	 * @param xyz
	 *            = RDNAP coordinate
	 * 
	 * @throws Exception
	 *             if any error occurs
	 */
	public static void etrs2rdnap(final Coordinate etrs, final Coordinate xyz)
			throws Exception {

		// Save Z value
		double savedZ = etrs.getZ();

		// Extract RD coordinates
		etrs2rd(etrs, xyz);

		// Interpolate geoid correction
		final double geoidCorrection = interpolate(etrs.getX(), etrs.getY(),
				getGeoidGrid());

		// Set NAP coordinates
		if (geoidCorrection != -1E10)
			xyz.setZ(savedZ - geoidCorrection + 0.0088);
	}

	/**
	 * Transform from rd to ETRS coordinates<br>
	 * 
	 * @param xyz
	 *            = RD coordinate
	 * @param etrs
	 *            = ETRS coordinate (GRS80 ellipsoid)
	 * 
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	public static void rd2etrs(final Coordinate xyz, final Coordinate etrs)
			throws Exception {

		// Save Z value
		final double savedZ = xyz.getZ();

		// RDNAP coordinate
		etrs.setX(xyz.getX());
		etrs.setY(xyz.getY());
		// The input Z is restored at the end, so the Helmert and ellipsoid steps do not change the
		// output height.
		etrs.setZ(xyz.getZ());

		// Interpolate x and y shift
		final double dx = interpolate(xyz.getX(), xyz.getY(), getXGrid());
		// The shift is looked up at the given RD position and added, undoing the subtraction in
		// etrs2rd, which looked it up at the uncorrected projected position.
		final double dy = interpolate(xyz.getX(), xyz.getY(), getYGrid());

		// Apply shift
		if (dx != -1E10)
			etrs.setX(etrs.getX() + dx);
		// Outside the grid the coordinate goes into the reverse projection unshifted.
		if (dy != -1E10)
			etrs.setY(etrs.getY() + dy);

		// Reverse oblique projection
		rdProjection.reverse(null, etrs, null, etrs);

		// Bessel ellipsoid geocentric
		besselEllipsoid.toGeoCentric(etrs, etrs);

		// Reverse helmert transform
		helmertTransform.transformReverse(etrs, etrs);

		// GRS80 ellipsoid geographic (CRS1)
		grs80Ellipsoid.toGeoGraphic(etrs, etrs);

		// Convert radians back to degrees
		etrs.setX(etrs.getX() * 57.29577951308232);
		// Output X and Y are degrees, the same units etrs2rd takes as input.
		etrs.setY(etrs.getY() * 57.29577951308232);

		// Restore Z value
		etrs.setZ(savedZ);
	}

	/**
	 * Transform from RDNAP to ETRS coordinates<br>
	 * 
	 * @param xyz
	 *            = RDNAP coordinate
	 * @param etrs
	 *            = ETRS coordinate
	 * 
	 * @throws Exception
	 *             if any error occurs
	 */
	public static void rdnap2etrs(final Coordinate xyz, final Coordinate etrs)
			throws Exception {

		// Save Z value
		final double savedZ = xyz.getZ();

		// Do RD transformation
		rd2etrs(xyz, etrs);

		// Interpolate geoid correction
		final double geoidCorrection = interpolate(etrs.getX(), etrs.getY(),
				getGeoidGrid());

		// Set ETRS height
		if (geoidCorrection != -1E10)
			etrs.setZ(savedZ + geoidCorrection - 0.0088);
	}

	/**
	 * Return the NAP height for the ETRS coordinate<br>
	 * 
	 * @param phi
	 *            = latitude
	 * @param lambda
	 *            = longitude
	 * 
	 * @return = height
	 * 
	 * @throws Exception
	 *             if any error occurs<br>
	 */
	public static double nap(final double phi, final double lambda)
			throws Exception {

		// Interpolate geoid correction
		final double geoidCorrection = interpolate(phi, lambda, getGeoidGrid());

		// Return NAP height
		if (geoidCorrection != -1E10)
			return geoidCorrection - 0.0088;
		else
			return 0.0;
	}

	/**
	 * A grid of values used with this transformation<br>
	 */
	private static final class Grid {
		private String path;
		private int columns, rows;
		private double minX, maxX, minY, maxY, minValue, maxValue, cellWidth,
				cellHeight;
		/**
		 * Node values are row-major, with row 0 at minY and column 0 at minX, and length columns *
		 * rows.
		 */
		private float values[];

		/**
		 * Construct from a file<br>
		 * 
		 * @param path
		 *            = path to grd file
		 * @throws Exception
		 *             if any error occurs<br>
		 */
		private Grid(final String path) throws Exception {

			// Save path
			this.path = path;

			// Open input stream
			final BufferedInputStream bis = new BufferedInputStream(
					FileSystem.openInputStream(path), 1024);

			// Check grid file signature
			final int C = EndianReader.LITTLE.readStreamInt(bis);
			// The header is a little-endian int signature, then two shorts for columns and rows,
			// then six doubles for the extents and the valid value range.
			if (C != 0x42425344) {
				// The stream is closed before throwing, so a rejected file is not left open.
				bis.close();
				throw new RuntimeException(
						"NLRdNapTrans2008 : Invalid grid file '" + path + "'");
			}

			// Get grid parameters
			columns = EndianReader.LITTLE.readStreamShort(bis);
			rows = EndianReader.LITTLE.readStreamShort(bis);
			minX = EndianReader.LITTLE.readStreamDouble(bis);
			maxX = EndianReader.LITTLE.readStreamDouble(bis);
			minY = EndianReader.LITTLE.readStreamDouble(bis);
			maxY = EndianReader.LITTLE.readStreamDouble(bis);
			minValue = EndianReader.LITTLE.readStreamDouble(bis);
			maxValue = EndianReader.LITTLE.readStreamDouble(bis);

			// Read values
			values = new float[columns * rows];
			for (int i = 0; i < values.length; i++) {
				values[i] = EndianReader.LITTLE.readStreamFloat(bis);
			}

			// Close input stream
			bis.close();

			// Compute cell parameters
			cellWidth = (maxX - minX) / (columns - 1);
			// Nodes lie on both edges, so the extent spans n - 1 cells. For example, minX 0, maxX
			// 100 and 11 columns give cellWidth 10.
			cellHeight = (maxY - minY) / (rows - 1);
		}
	}

	/**
	 * Main program used to test with the RD transform test data<br>
	 * 
	 * @param args
	 *            = command line arguments<br>
	 */
	public static void main(final String args[]) throws Exception {

		// Init
		Start.init(args);

		// Test file
		final String testFile = "Q:/dev/doc/rdnaptrans2008/orbit/test_etrs_to_rdnap.txt";

		// Open the test file
		Message.print("NLRdNapTrans2008", "Testing RD-NAP Transform 2008");
		Message.print("NLRdNapTrans2008", "Test file '" + testFile + "'");
		final BufferedReader br = new BufferedReader(new InputStreamReader(
				FileSystem.openInputStream(testFile)));

		// Test each line
		int nLine = 0;
		String line;
		while ((line = br.readLine()) != null) {

			// Next line
			nLine++;

			// Parse the line
			final String F[] = Strings.split(line, "\t");
			// Each line needs exactly 8 tab-separated fields, and the first bad line ends the run.
			if (F.length != 8) {
				Message.printError("NLRdNapTrans2008", "Line " + nLine
						+ " has invalid field count (" + F.length + "): '"
						+ line + "'");
				break;
			}

			// Get the fields
			final String si = F[0];
			final String st = F[1];
			// Field 2 is read as Y and field 3 as X.
			final double etrsY = Double.parseDouble(F[2]);
			final double etrsX = Double.parseDouble(F[3]);
			final double etrsZ = Double.parseDouble(F[4]);
			final double rdnapX = Double.parseDouble(F[5]);
			final double rdnapY = Double.parseDouble(F[6]);
			final double rdnapZ = Double.parseDouble(F[7]);

			// Test forward
			Message.print("NLRdNapTrans2008", "Point " + si + " '" + st + "':");
			final Coord3dDouble etrsIn = new Coord3dDouble(etrsX, etrsY, etrsZ);
			final Coord3dDouble rdnapOut = new Coord3dDouble(0.0, 0.0, 0.0);
			etrs2rdnap(etrsIn, rdnapOut);
			// These print the absolute per-axis error of the forward transform; the R-E lines
			// below do the same for the reverse.
			Message.print("NLRdNapTrans2008", " F-EX = "
					+ Math.abs(rdnapX - rdnapOut.getX()));
			Message.print("NLRdNapTrans2008", " F-EY = "
					+ Math.abs(rdnapY - rdnapOut.getY()));
			Message.print("NLRdNapTrans2008", " F-EZ = "
					+ Math.abs(rdnapZ - rdnapOut.getZ()));

			// Test reverse
			final Coord3dDouble rdnapIn = new Coord3dDouble(rdnapX, rdnapY, rdnapZ);
			final Coord3dDouble etrsOut = new Coord3dDouble(0.0, 0.0, 0.0);
			rdnap2etrs(rdnapIn, etrsOut);
			Message.print("NLRdNapTrans2008", " R-EX = "
					+ Math.abs(etrsX - etrsOut.getX()));
			Message.print("NLRdNapTrans2008", " R-EY = "
					+ Math.abs(etrsY - etrsOut.getY()));
			Message.print("NLRdNapTrans2008", " R-EZ = "
					+ Math.abs(etrsZ - etrsOut.getZ()));
		}

		br.close();
		Message.print("NLRdNapTrans2008", "Done");
		Start.exit(0);
	}
}
