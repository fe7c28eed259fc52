/*
 * Stand-in for oracle.spatial.geometry.JGeometry of the Oracle Spatial Java API (sdoapi.jar),
 * which no registry serves. It holds an MDSYS.SDO_GEOMETRY value and converts it to and from the
 * STRUCT of the Oracle JDBC driver. Only the members that the Oracle 10 and 11 spatial plugins
 * (007_com, 015_com) call are here.
 */
package oracle.spatial.geometry;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;

import oracle.jdbc.OracleConnection;
import oracle.sql.STRUCT;

/**
 * An SDO_GEOMETRY: SDO_GTYPE in the form DLTT (D dimensions, L measure dimension, TT geometry
 * type), SRID, an optional SDO_POINT, and the element info triplets (1-based ordinate offset,
 * element type, interpretation) that divide the ordinates into elements. Elements are read as
 * straight segments; a rectangle (interpretation 3) is given by its two corners.
 */
public class JGeometry {

	public static final int GTYPE_POINT = 1;
	public static final int GTYPE_CURVE = 2;
	public static final int GTYPE_POLYGON = 3;
	public static final int GTYPE_COLLECTION = 4;
	public static final int GTYPE_MULTIPOINT = 5;
	public static final int GTYPE_MULTICURVE = 6;
	public static final int GTYPE_MULTIPOLYGON = 7;

	private static final String TYPE_GEOMETRY = "MDSYS.SDO_GEOMETRY";
	private static final String TYPE_POINT = "MDSYS.SDO_POINT_TYPE";
	private static final String TYPE_ELEM_INFO = "MDSYS.SDO_ELEM_INFO_ARRAY";
	private static final String TYPE_ORDINATES = "MDSYS.SDO_ORDINATE_ARRAY";

	private final int gtype;
	private final int srid;
	private final double[] point;
	private final int[] elemInfo;
	private final double[] ordinates;

	/**
	 * A geometry of elements. A gtype without dimension digit (a GTYPE_ constant) is taken as 2D.
	 */
	public JGeometry(int gtype, int srid, int[] elemInfo, double[] ordinates) {
		this(gtype < 1000 ? 2000 + gtype : gtype, srid, null, elemInfo, ordinates);
	}

	private JGeometry(int gtype, int srid, double[] point, int[] elemInfo, double[] ordinates) {
		this.gtype = gtype;
		this.srid = srid;
		this.point = point;
		this.elemInfo = elemInfo;
		this.ordinates = ordinates;
	}

	public static JGeometry createPoint(double[] coordinates, int dimensions, int srid) {
		return new JGeometry(dimensions * 1000 + GTYPE_POINT, srid, coordinates.clone(), null, null);
	}

	/** Points given as double[] of the dimensions each */
	public static JGeometry createMultiPoint(Object[] points, int dimensions, int srid) {
		return new JGeometry(dimensions * 1000 + GTYPE_MULTIPOINT, srid, null, new int[] { 1, 1, points.length }, concat(points));
	}

	public static JGeometry createLinearLineString(double[] ordinates, int dimensions, int srid) {
		return new JGeometry(dimensions * 1000 + GTYPE_CURVE, srid, null, new int[] { 1, 2, 1 }, ordinates.clone());
	}

	/** Lines given as double[] ordinates each */
	public static JGeometry createLinearMultiLineString(Object[] lines, int dimensions, int srid) {
		int[] elemInfo = new int[lines.length * 3];
		int offset = 1;
		for (int i = 0; i < lines.length; i++) {
			elemInfo[i * 3] = offset;
			elemInfo[i * 3 + 1] = 2;
			elemInfo[i * 3 + 2] = 1;
			offset += ((double[]) lines[i]).length;
		}
		return new JGeometry(dimensions * 1000 + GTYPE_MULTICURVE, srid, null, elemInfo, concat(lines));
	}

	/** A polygon of one exterior ring */
	public static JGeometry createLinearPolygon(double[] ordinates, int dimensions, int srid) {
		return new JGeometry(dimensions * 1000 + GTYPE_POLYGON, srid, null, new int[] { 1, 1003, 1 }, ordinates.clone());
	}

	private static double[] concat(Object[] arrays) {
		int length = 0;
		for (Object array : arrays)
			length += ((double[]) array).length;
		double[] result = new double[length];
		int offset = 0;
		for (Object array : arrays) {
			double[] values = (double[]) array;
			System.arraycopy(values, 0, result, offset, values.length);
			offset += values.length;
		}
		return result;
	}

	/** The geometry type TT, a GTYPE_ constant */
	public int getType() {
		return this.gtype % 100;
	}

	public int getDimensions() {
		return this.gtype / 1000;
	}

	/** The SDO_POINT, or else the first point of a point geometry; null if there is none */
	public double[] getPoint() {
		if (this.point != null)
			return this.point.clone();
		if (getType() != GTYPE_POINT || this.ordinates == null || this.ordinates.length < getDimensions())
			return null;
		double[] first = new double[getDimensions()];
		System.arraycopy(this.ordinates, 0, first, 0, first.length);
		return first;
	}

	public Point2D getJavaPoint() {
		double[] p = getPoint();
		return p == null ? null : new Point2D.Double(p[0], p[1]);
	}

	/** All points of the ordinates, or the single point */
	public Point2D[] getJavaPoints() {
		if (this.ordinates == null) {
			Point2D p = getJavaPoint();
			return p == null ? null : new Point2D[] { p };
		}
		int dimensions = getDimensions();
		Point2D[] points = new Point2D[this.ordinates.length / dimensions];
		for (int i = 0; i < points.length; i++)
			points[i] = new Point2D.Double(this.ordinates[i * dimensions], this.ordinates[i * dimensions + 1]);
		return points;
	}

	public int getNumPoints() {
		if (this.ordinates == null)
			return this.point == null ? 0 : 1;
		return this.ordinates.length / getDimensions();
	}

	public double[] getOrdinatesArray() {
		return this.ordinates;
	}

	/**
	 * The ordinates of each element, as double[]; a compound element's header has none of its own
	 * and gives no array. Null if the geometry has no elements.
	 */
	public Object[] getOrdinatesOfElements() {
		if (this.elemInfo == null || this.ordinates == null)
			return null;
		ArrayList<double[]> elements = new ArrayList<double[]>();
		for (int i = 0; i + 2 < this.elemInfo.length; i += 3) {
			int start = this.elemInfo[i] - 1;
			int end = i + 5 < this.elemInfo.length ? this.elemInfo[i + 3] - 1 : this.ordinates.length;
			if (end > start)
				elements.add(Arrays.copyOfRange(this.ordinates, start, end));
		}
		return elements.toArray();
	}

	/** Minimum bounding rectangle: min x, min y, max x, max y; null without coordinates */
	public double[] getMBR() {
		double[] values = this.point != null ? this.point : this.ordinates;
		int dimensions = this.point != null ? this.point.length : getDimensions();
		if (values == null || dimensions < 2 || values.length < dimensions)
			return null;
		double[] mbr = { Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE };
		for (int i = 0; i + 1 < values.length; i += dimensions) {
			mbr[0] = Math.min(mbr[0], values[i]);
			mbr[1] = Math.min(mbr[1], values[i + 1]);
			mbr[2] = Math.max(mbr[2], values[i]);
			mbr[3] = Math.max(mbr[3], values[i + 1]);
		}
		return mbr;
	}

	/**
	 * The lines and rings of the geometry in x and y, rings closed; points are left out. Null if
	 * the geometry has no elements.
	 */
	public Shape createShape() {
		if (this.elemInfo == null || this.ordinates == null)
			return null;
		int dimensions = getDimensions();
		Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
		for (int i = 0; i + 2 < this.elemInfo.length; i += 3) {
			int start = this.elemInfo[i] - 1;
			int end = i + 5 < this.elemInfo.length ? this.elemInfo[i + 3] - 1 : this.ordinates.length;
			// Compound headers (etype 4 or 5) are skipped, and their parts, of etype 2, are drawn
			// as separate open lines that are never closed, whereas Oracle's JGeometry draws a
			// compound ring closed.
			int etype = this.elemInfo[i + 1] % 1000;
			if ((etype != 2 && etype != 3) || end - start < 2 * dimensions)
				continue;
			double[] o = this.ordinates;
			if (etype == 3 && this.elemInfo[i + 2] == 3) {
				// rectangle by its lower-left and upper-right corners
				double x0 = o[start], y0 = o[start + 1], x1 = o[start + dimensions], y1 = o[start + dimensions + 1];
				path.moveTo(x0, y0);
				path.lineTo(x1, y0);
				path.lineTo(x1, y1);
				path.lineTo(x0, y1);
			} else {
				path.moveTo(o[start], o[start + 1]);
				// Arcs (interpretation 2) and circles (interpretation 4) become straight segments
				// through their given points, so a three-point circle comes out as a closed
				// triangle, whereas Oracle's JGeometry builds curves for them.
				for (int j = start + dimensions; j + 1 < end; j += dimensions)
					path.lineTo(o[j], o[j + 1]);
			}
			if (etype == 3)
				path.closePath();
		}
		return path;
	}

	/**
	 * Read an SDO_GEOMETRY as the JDBC driver returns it: NUMBER attributes as numbers, SDO_POINT
	 * as a Struct and the two VARRAYs as java.sql.Array.
	 */
	public static JGeometry load(STRUCT struct) throws SQLException {
		Object[] attributes = struct.getAttributes();
		int gtype = ((Number) attributes[0]).intValue();
		int srid = attributes[1] == null ? 0 : ((Number) attributes[1]).intValue();
		double[] point = null;
		if (attributes[2] != null) {
			Object[] xyz = ((Struct) attributes[2]).getAttributes();
			int dimensions = xyz.length > 2 && xyz[2] != null ? 3 : 2;
			point = new double[dimensions];
			for (int i = 0; i < dimensions; i++)
				point[i] = ((Number) xyz[i]).doubleValue();
		}
		double[] elemInfo = toDoubles(attributes[3]);
		int[] elemInfo2 = null;
		if (elemInfo != null) {
			elemInfo2 = new int[elemInfo.length];
			for (int i = 0; i < elemInfo.length; i++)
				elemInfo2[i] = (int) elemInfo[i];
		}
		return new JGeometry(gtype, srid, point, elemInfo2, toDoubles(attributes[4]));
	}

	private static double[] toDoubles(Object array) throws SQLException {
		if (array == null)
			return null;
		Object values = ((java.sql.Array) array).getArray();
		double[] result = new double[java.lang.reflect.Array.getLength(values)];
		for (int i = 0; i < result.length; i++)
			result[i] = ((Number) java.lang.reflect.Array.get(values, i)).doubleValue();
		return result;
	}

	/**
	 * Make the SDO_GEOMETRY value of a geometry on an Oracle connection; null for null. An SRID of
	 * 0 is stored as NULL.
	 */
	public static STRUCT store(JGeometry geometry, Connection connection) throws SQLException {
		if (geometry == null)
			return null;
		OracleConnection oracle = connection.unwrap(OracleConnection.class);
		Object point = null;
		if (geometry.point != null) {
			double[] p = geometry.point;
			point = connection.createStruct(TYPE_POINT, new Object[] { BigDecimal.valueOf(p[0]), BigDecimal.valueOf(p[1]),
				p.length > 2 ? BigDecimal.valueOf(p[2]) : null });
		}
		Object elemInfo = geometry.elemInfo == null ? null : oracle.createOracleArray(TYPE_ELEM_INFO, geometry.elemInfo);
		Object ordinates = geometry.ordinates == null ? null : oracle.createOracleArray(TYPE_ORDINATES, geometry.ordinates);
		return (STRUCT) connection.createStruct(TYPE_GEOMETRY, new Object[] { BigDecimal.valueOf(geometry.gtype),
			geometry.srid == 0 ? null : BigDecimal.valueOf(geometry.srid), point, elemInfo, ordinates });
	}

}
