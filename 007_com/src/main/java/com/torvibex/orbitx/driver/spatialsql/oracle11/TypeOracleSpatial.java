/*
 * Converts Oracle Spatial SDO_GEOMETRY values, read and written through JGeometry and STRUCT, into
 * the point, line and area objects of a spatial table's model, and back again. It also builds the
 * SQL needed for bounds, for bounding-box filters and for reading the geometry column. initialize
 * must run before anything else, because it resolves the spatial column first, then the Oracle
 * SRID, then the EPSG code, and the other methods read these fields. On reading, readSpatialObject
 * loads a STRUCT and toSpatialObject picks a conversion by the model's object type, using toSPath
 * and toSPart for lines and areas. On writing, writeSpatialObject builds a JGeometry for each
 * object type and stores it as a STRUCT.
 */
package com.torvibex.orbitx.driver.spatialsql.oracle11;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.object.spatial.restriction.SpatialRestriction;
import com.torvibex.orbit.core.object.spatial.restriction.ViewRestriction;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbit.tool.spatial.area.NestedArea;
import com.torvibex.orbitx.driver.spatialsql.SpatialPlugin;
import com.torvibex.orbitx.driver.spatialsql.SpatialTable;
import com.torvibex.tool.connection.Column;
import com.torvibex.tool.connection.DatabaseConnection;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;

import oracle.spatial.geometry.JGeometry;
import oracle.sql.STRUCT;

/**
 * Implementation for Oracle Spatial.
 *
 */
public final class TypeOracleSpatial extends SpatialPlugin {
	/**
	 * Name of the geometry column, resolved in initialize and used in every query this class
	 * builds; isSpatialColumn compares against it without regard to case.
	 */
	private String spatialColumn;
	/**
	 * Oracle SRID from the configuration or from the metadata view; it stays 0 when neither gives
	 * one, and addSpatialRestriction then writes NULL instead.
	 */
	private int srid;
	/**
	 * EPSG code mapped from srid by getEPSGSRID; 0 means none, and getCRS then returns null.
	 */
	private int epsgSrid;
	

	/**
	 * Gives a readable name for a JGeometry type code, used only in warnings; a code n not listed
	 * here yields "TYPE" followed by n.
	 */
	private static String geometryTypeName(int geometryType) {
		switch (geometryType) {
		case JGeometry.GTYPE_COLLECTION:
			return "COLLECTION";
		case JGeometry.GTYPE_CURVE:
			return "CURVE";
		case JGeometry.GTYPE_MULTICURVE:
			return "MULTICURVE";
		case JGeometry.GTYPE_MULTIPOINT:
			return "MULTIPOINT";
		case JGeometry.GTYPE_MULTIPOLYGON:
			return "MULTIPOLYGON";
		case JGeometry.GTYPE_POINT:
			return "POINT";
		case JGeometry.GTYPE_POLYGON:
			return "POLYGON";
		default:
			return "TYPE" + geometryType;
		}
	}

	/**
	 * Builds one part from a flat ordinate array holding dimension values per point, reading X, Y
	 * and, if isXYZ, the third value; any further values per point are skipped by the stride. For
	 * example, dimension 3 with 9 ordinates gives 3 points, and point j reads indexes 3j, 3j+1 and
	 * 3j+2.
	 */
	private static SPart toSPart(double[] ordinates, int dimension,
			boolean isXYZ, CoordinateModel coordinateModel) {
		if (ordinates == null)
			return null;
		// Integer division drops a trailing incomplete point, so 7 ordinates at dimension 2 give 3
		// points; fewer than 2 points cannot form a segment, so null tells toSPath to skip the
		// element.
		int pointCount = ordinates.length / dimension;
		if (pointCount < 2)
			return null;
		SPart part = new SPart(coordinateModel);
		for (int j = 0; j < pointCount; ++j)
			part.lineTo(coordinateModel.createXYZ(ordinates[j * dimension],
					ordinates[j * dimension + 1],
					isXYZ ? ordinates[j * dimension + 2] : 0.0));
		return part;
	}

	/**
	 * Turns every element of the geometry into one part of a single path, so exterior and interior
	 * rings both become plain parts. Elements that are not double arrays, or that have fewer than
	 * two points, are dropped, and a path with no parts left gives null.
	 */
	private static SPath toSPath(JGeometry g, CoordinateModel coordinateModel) {
		if (g == null)
			return null;
		final int dimension = g.getDimensions();
		if (dimension < 2)
			return null;
		// For dimension 4 the third value is still used as Z and the fourth is skipped by the
		// stride in toSPart.
		boolean isXYZ = dimension > 2 ? true : false;
		Object[] elementOrdinateArrays = g.getOrdinatesOfElements();
		// When JGeometry returns no per-element arrays, the whole ordinate array is treated as one
		// element.
		if ((elementOrdinateArrays == null)
				|| (elementOrdinateArrays.length == 0)) {
			double[] ordinates = g.getOrdinatesArray();
			if (ordinates == null)
				return null;
			elementOrdinateArrays = new Object[] { ordinates };
		}
		if (elementOrdinateArrays.length <= 0)
			return null;
		SPath path = new SPath(coordinateModel);
		for (int i = 0; i < elementOrdinateArrays.length; i++) {
			Object elementI = elementOrdinateArrays[i];
			if (!(elementI instanceof double[]))
				continue;
			SPart part = toSPart((double[]) elementI, dimension, isXYZ,
					coordinateModel);
			if (part != null)
				path.addPart(part);
		}
		if (path.getPartCount() <= 0)
			return null;
		return path;
	}

	/**
	 * Transforms a geometry read by JGeometry into a SpatialObject
	 * 
	 * @param geometry
	 * @return null if creating the SpatialObject failed
	 */
	private SpatialObject toSpatialObject(JGeometry geometry) {
		if (geometry == null)
			return null;
		// Looks up the model definition on each call; its object type decides which geometry types
		// are accepted, and a mismatch logs a warning and returns null instead of throwing.
		final ModelDefinition modelDefinition = getSpatialTable()
				.getModelDefinition();
		final CoordinateModel coordinateModel = modelDefinition
				.getCoordinateModel();
		final int objectType = modelDefinition.getSpatialObjectType();
		double[] point;
		double[] ordinates;
		final int type = geometry.getType();
		if (objectType == SpatialPoint.TYPE) {
			if ((type != JGeometry.GTYPE_POINT)
					&& (type != JGeometry.GTYPE_MULTIPOINT)
					&& (type != JGeometry.GTYPE_COLLECTION)) {
				Message
						.printWarning("TypeOracleSpatial",
								"Expected type POINT, but found geometry type "
										+ geometryTypeName(type));
				return null;
			}
			// Fewer than two dimensions cannot give X and Y, so no object is built.
			final int dimensions = geometry.getDimensions();
			if (dimensions < 2)
				return null;
			final boolean isXYZ = dimensions > 2 ? true : false;
			Coordinate[] c;
			// A plain point is read from getPoint and must have at least as many values as the
			// geometry has dimensions.
			if (type == JGeometry.GTYPE_POINT) {
				point = geometry.getPoint();
				if (point == null)
					return null;
				if (point.length < dimensions)
					return null;
				double x = point[0];
				double y = point[1];
				double z = isXYZ ? point[2] : 0.0;
				c = new Coordinate[] { coordinateModel.createXYZ(x, y, z) };
			} else {
				// Multipoints and collections are read from the flat ordinate array, which must
				// hold pointCount times dimensions values; with 4 points in 2D at least 8 are
				// needed, and point j reads indexes 2j and 2j+1.
				final int pointCount = geometry.getNumPoints();
				if (pointCount <= 0)
					return null;
				ordinates = geometry.getOrdinatesArray();
				if (ordinates == null)
					return null;
				if (ordinates.length < pointCount * dimensions)
					return null;
				c = new Coordinate[pointCount];
				for (int j = 0; j < pointCount; ++j)
					c[j] = coordinateModel.createXYZ(ordinates[j * dimensions],
							ordinates[j * dimensions + 1],
							isXYZ ? ordinates[j * dimensions + 2] : 0.0);
			}
			// All coordinates, one or many, go into a single SpatialPoint.
			return new SpatialPoint(coordinateModel, c);
		} else if (objectType == SpatialArea.TYPE) {
			if ((type != JGeometry.GTYPE_POLYGON)
					&& (type != JGeometry.GTYPE_MULTIPOLYGON)
					&& (type != JGeometry.GTYPE_COLLECTION)) {
				Message.printWarning("TypeOracleSpatial",
						"Expected type POLYGON, but found geometry type "
								+ geometryTypeName(type));
				return null;
			}
			// Areas and lines share toSPath, so holes come back as ordinary parts of the path.
			SPath path = toSPath(geometry, modelDefinition.getCoordinateModel());
			if (path == null)
				return null;
			return new SpatialArea(path);
		} else if (objectType == SpatialLine.TYPE) {
			if ((type != JGeometry.GTYPE_CURVE)
					&& (type != JGeometry.GTYPE_MULTICURVE)
					&& (type != JGeometry.GTYPE_COLLECTION)) {
				Message.printWarning("TypeOracleSpatial",
						"Expected type CURVE, but found geometry type "
								+ geometryTypeName(type));
				return null;
			}
			SPath path = toSPath(geometry, modelDefinition.getCoordinateModel());
			if (path == null)
				return null;
			return new SpatialLine(path);
		}
		// Reached only when the model's object type is not point, area or line.
		Message.printError("TypeOracleSpatial", "Invalid spatial object type "
				+ objectType);
		return null;
	}

	/**
	 * Flattens a part into X, Y and, when dimensions is 3, Z for each coordinate; 4 coordinates in
	 * 3D give an array of 12 values.
	 */
	private static double[] toOrdinates(SPart part, int dimensions) {
		final int numPoints = part.getCoordinateCount();
		double[] ordinates = new double[numPoints * dimensions];
		int ordinatesIndex = 0;
		for (int ix = 0; ix < numPoints; ++ix) {
			Coordinate coordinate = part.getCoordinate(ix);
			ordinates[ordinatesIndex++] = coordinate.getX();
			ordinates[ordinatesIndex++] = coordinate.getY();
			if (dimensions == 3)
				ordinates[ordinatesIndex++] = coordinate.getZ();
		}
		return ordinates;
	}

	/**
	 * Converts the line into a linear (multi) line string geometry
	 * 
	 * @param line
	 *            The line to convert
	 * @param dimensions
	 *            2 or 3
	 * @param srid
	 *            The spatial reference id
	 */
	private static JGeometry lineToJGeometry(SpatialLine line, int dimensions,
			int srid) {
		// Single part line string
		final SPath path = line.getPath();
		// One part becomes a single linear line string; several parts become a multi line string
		// with one ordinate array per part. Each part first goes through toLinePart(0.0), and its
		// ordinates are taken from that result.
		final int partCount = path.getPartCount();
		if (partCount == 1) {
			final SPart part = path.getPart(0);
			final double ordinates[] = toOrdinates(part
					.toLinePart(0.0), dimensions);
			return JGeometry.createLinearLineString(ordinates, dimensions, srid);
		}
		// Multiple part line string
		Object[] coordinates = new Object[partCount];
		for (int ixPart = 0; ixPart < partCount; ++ixPart) {
			final SPart part = path.getPart(ixPart);
			double[] ordinates = toOrdinates(part.toLinePart(0.0), dimensions);
			coordinates[ixPart] = ordinates;
		}
		return JGeometry.createLinearMultiLineString(coordinates, dimensions,
				srid);
	}
	
	/**
	 * Closes the part if necessary, converts it to clockwise orientation 
	 * and returns the corresponding line part.  
	 */
	private static SPart toClockwisePart(SPart part) {
		// An open part is closed on the result of copy(false) rather than on the argument itself.
		if (!part.isClosed()) {
			part = part.copy(false);
			part.close();
		}
		SPart cwPart = part.toLinePart(0.0);
		// Orientation is tested on the line part that will be written, and that part is reversed
		// with inverseCopy when it is not clockwise.
		if (!Areas.isPartClockwise(cwPart))
			cwPart = cwPart.inverseCopy();
		return cwPart;
	}

	/**
	 * For each child of the given area, appends an element info triplet
	 * (ordinate offset, element type, interpretation) to elemInfo and its
	 * coordinates to ordinates, followed by those of the child's own children.
	 * 
	 * @param area
	 *            only its children are appended, not the area itself
	 * @param dimensions
	 *            number of ordinate values per coordinate, either 2 or 3
	 * @param elemInfo
	 *            element info triplets are appended here
	 * @param ordinates
	 *            ordinates of all children are appended here
	 */
	private static void appendRings(NestedArea area, int dimensions,
			ArrayList<Integer> elemInfo, ArrayList<Double> ordinates) {
		// SDO_ETYPE 1003 marks exterior rings, 2003 interior rings.
		boolean isExt = area.isInterior();
		// Every child gets the same element type: 1003 when this area is the root or a hole, so
		// an island inside a hole is exterior again. Each child's own children follow it.
		for (int i = 0; i < area.getChildCount(); i++) {
			// Each child ring is made closed and clockwise before its ordinates are added.
			final SPart part = toClockwisePart(area.getChild(i).getPart());
			// SDO offsets are 1-based positions in the ordinate list. For example, a first 2D ring
			// of 5 points starts at 1 and the next ring starts at 11.
			elemInfo.add(1 + ordinates.size());
			elemInfo.add(isExt ? 1003 : 2003);
			// straight line segments
			elemInfo.add(1);
			final int numPoints = part.getCoordinateCount();
			for (int ix = 0; ix < numPoints; ++ix) {
				Coordinate coordinate = part.getCoordinate(ix);
				ordinates.add(coordinate.getX());
				ordinates.add(coordinate.getY());
				if (dimensions == 3)
					ordinates.add(coordinate.getZ());
			}
			// Recursing right after each ring writes the rings depth first, so a ring is followed
			// by its nested rings before the next sibling.
			appendRings(area.getChild(i), dimensions, elemInfo, ordinates);
		}
	}

	@Override
	public void initialize() throws Exception {
		// Reads the SPATIAL_COLUMN and SPATIAL_SRID keys from the table's configuration; a missing
		// value falls back to the given default.
		final DataKey config = getSpatialTable().getConfiguration();
		spatialColumn = config.getChildValue("SPATIAL_COLUMN", "");
		// With no configured column, the table's columns are searched, and the first one whose SQL
		// type name is exactly SDO_GEOMETRY is used.
		if (spatialColumn.length() == 0) {
			// Spatial column was not defined in plugin configuration
			// Find an SDO_GEOMETRY column
			Column[] columns = getSpatialTable().getDatabase().getConnection()
					.getColumns(null, null, getSpatialTable().getTableName(),
							null);
			String foundColumn = null;
			for (Column column : columns)
				if (column.getSQLTypeName().equals("SDO_GEOMETRY")) {
					foundColumn = column.getName();
					break;
				}
			// Finding no such column makes initialize fail with a RuntimeException.
			spatialColumn = foundColumn;
			if (spatialColumn == null)
				throw new RuntimeException(
						"TypeOracleSpatial : No 'SDO_GEOMETRY' column found in table '"
								+ getSpatialTable().getTableName() + "'");
			Message.print("TypeOracleSpatial", "Using spatial column '"
					+ spatialColumn + "'");

		}
		// Prefer the SRID specified in the configuration.
		// Throws NumberFormatException if the SPATIAL_SRID is not an integer
		final int configSRID = Integer.parseInt(config.getChildValue(
				"SPATIAL_SRID", "0"));
		// A nonzero configured SRID replaces the metadata lookup; the default "0" means the SRID
		// is looked up.
		if (configSRID != 0) {
			Message.print("TypeOracleSpatial", "Using spatial SRID '"
					+ configSRID + "'");
			srid = configSRID;
		} else {
			getOracleSRID();
		}
		// The EPSG code is derived from whichever SRID is now in srid, which is 0 if none was
		// found, so this call must come after the SRID steps.
		getEPSGSRID();
	}

	@Override
	public boolean isSpatialColumn(String name) throws Exception {
		// Check if 'name' is the column name
		if (name.equalsIgnoreCase(spatialColumn))
			return true;
		return false;
	}

	@Override
	public String getCRS() throws Exception {
		// Returns the EPSG code as text, e.g. 4326 becomes "4326", or null when no code is known.
		if (epsgSrid <= 0)
			return null;
		return "" + epsgSrid;
	}

	/**
	 * Reads the Oracle SRID of the spatial column from ALL_SDO_GEOM_METADATA
	 * and stores it if found.
	 */
	private void getOracleSRID() throws Exception {
		Message.print("TypeOracleSpatial",
				"Finding SRID of spatial table '"
						+ getSpatialTable().getTableName() + "'");
		// Table and column names are put into the query text exactly as the table and
		// configuration give them.
		StringBuilder query = new StringBuilder(
				"SELECT SRID FROM ALL_SDO_GEOM_METADATA WHERE TABLE_NAME='"
						+ getSpatialTable().getTableName()
						+ "' AND COLUMN_NAME='" + spatialColumn + "'");
		ResultSet result = getSpatialTable().executeQuery(query.toString(),
				0);
	
		// Only the first row is read; with no row, srid keeps its current value.
		if (result.next()) {
			srid = result.getInt(1);
			Message.print("TypeOracleSpatial", "Found Oracle SRID " + srid);
		} else
			Message.print("TypeOracleSpatial", "No SRID found");
		getSpatialTable().closeQuery(result);
	}

	/**
	 * Maps the Oracle SRID to an EPSG code and stores it.
	 * 
	 * @return the EPSG code, or null if there is none
	 */
	private Integer getEPSGSRID() throws Exception {
		// Get from Oracle Spatial
		SpatialTable table = getSpatialTable();
		// Reads the srid field, which initialize sets before calling this method.
		final int oracleSrid = srid;
		StringBuilder query = new StringBuilder(
				"SELECT SDO_CS.MAP_ORACLE_SRID_TO_EPSG(" + oracleSrid
						+ ") FROM DUAL");
		ResultSet result = table.executeQuery(query.toString(),
				0);
		// This local value shadows the field, and the field is only assigned at the end.
		int epsgSrid = 0;
		if (result.next()) {
			epsgSrid = result.getInt(1);
			Message.print("TypeOracleSpatial", "Oracle SRID " + oracleSrid
					+ " maps to EPSG " + epsgSrid);
		} else
			Message.print("TypeOracleSpatial",
					"No mapping from Oracle SRID " + oracleSrid + " to EPSG");
		table.closeQuery(result);
		// When the database gives no mapping for this one Oracle SRID, a fixed EPSG code is used
		// instead.
		if ((epsgSrid == 0) && (oracleSrid == 327680))
			epsgSrid = 31370;
		// A code of 0 becomes null in the return value and 0 in the field, so getCRS treats it as
		// absent.
		Integer integer = epsgSrid == 0 ? null : epsgSrid;
		this.epsgSrid = integer == null ? 0 : integer.intValue();
		Message.print("TypeOracleSpatial", "Using EPSG SRID " + this.epsgSrid);
		return integer;
	}

	
	/**
	 * Computes the bounds by reading the geometries of all rows that match
	 * the fixed restrictions.
	 */
	private SpatialBounds readBoundsFromRows(SpatialTable table, String column) throws Exception {
		// Scans every row allowed by the table's fixed restrictions and merges the bounds of each
		// converted object. Rows that fail conversion, or are of the wrong type, are logged or
		// skipped, and the scan continues.
		final SpatialBounds result = new SpatialBounds();
		StringBuilder query = new StringBuilder("SELECT " + column + " FROM " + table.getTableName());
		ArrayList<String> restrictions = new ArrayList<String>();
		table.addFixedRestrictions(restrictions);
		SpatialTable.addWhere(query, restrictions);
		ResultSet rows = table.executeQuery(query.toString(), 0);
		while (rows.next()) {
			STRUCT struct = (STRUCT) rows.getObject(1);
			// wasNull is checked after getObject, as JDBC requires.
			if ((struct == null) || rows.wasNull())
				continue;
			try {
				JGeometry geometry = JGeometry.load(struct);
				final SpatialObject spatialObject = toSpatialObject(geometry);
				if (spatialObject == null)
					continue;
				result.add(spatialObject.getBounds());
			} catch (Exception e) {
				Message.printError("TypeOracleSpatial", e, "Error while creating spatial object");
			}
		}
		table.closeQuery(rows);
		return result;
	}

	/**
	 * Asks SDO_TUNE.EXTENT_OF for the column's extent and adds two corners built from the first
	 * four values of each result's MBR. Any exception is logged, and the bounds gathered so far
	 * are returned, possibly empty, so that the caller can fall back.
	 */
	private static SpatialBounds readExtentBounds(SpatialTable table, String spatialColumn) throws Exception {
		final SpatialBounds bounds = new SpatialBounds();
		try {
			StringBuilder query = new StringBuilder("SELECT");
			query.append(" SDO_TUNE.EXTENT_OF('" + table.getTableName() 
						+ "','" + spatialColumn + "')");
			query.append(" FROM DUAL");
			ResultSet rows = table.executeQuery(query.toString(), 0);
			while (rows.next()) {
				STRUCT struct = (STRUCT) rows.getObject(1);
				if ((struct == null) || rows.wasNull())
					continue;
				JGeometry geometry = JGeometry.load(struct);
				SpatialBounds bounds2 = new SpatialBounds();
				double[] mbr = (geometry != null) ? geometry.getMBR() : null;
				if (mbr != null) {
					bounds2.addXY(mbr[0], mbr[1]);
					bounds2.addXY(mbr[2], mbr[3]);
				}
				bounds.add(bounds2);
			}
			table.closeQuery(rows);
		} catch (Exception e) {
			Message.printError("TypeOracleSpatial", e, "Error while getting "
					+ "spatial extent of '" + table.getTableName() + "','" + spatialColumn + "'");
		}
		return bounds;
	}
	

	@Override
	public SpatialBounds getSpatialBounds() throws Exception {
		Message.print("TypeOracleSpatial", "Finding spatial bounds of model "
				+ getSpatialTable().getModelId());
		// Try extent computation in SDO_TUNE package
		SpatialBounds bounds = readExtentBounds(getSpatialTable(), spatialColumn);
		// Invalid bounds mean the extent query gave nothing usable, so every row is scanned
		// instead; that is slower but does not depend on SDO_TUNE.
		if (bounds.isInvalid())
			// SDO_TUNE got no extent
			bounds = readBoundsFromRows(getSpatialTable(), spatialColumn);
		Message.print("TypeOracleSpatial", "Got bounds " + bounds);
		return bounds;
	}

	@Override
	public void addSpatialRestriction(SpatialBounds bounds,
			ArrayList<String> restrictions) throws Exception {
		// Null or invalid bounds add no filter, so the query is not limited spatially.
		if (bounds == null)
			return;
		if (!bounds.isValid())
			return;
		final double xMin = bounds.getMinX() ;
		final double yMin = bounds.getMinY() ;
		final double xMax = bounds.getMaxX() ;
		final double yMax = bounds.getMaxY() ;
		final String oracleSRID = srid == 0 ? "NULL" : "" + srid;
		// Uses an optimized rectangle (element info 1,1003,3, given by its lower-left and
		// upper-right corners). For bounds (0,0)-(10,5) with srid 0, the filter compares
		// SDO_FILTER(column,
		// SDO_GEOMETRY(2003,NULL,NULL,SDO_ELEM_INFO_ARRAY(1,1003,3),SDO_ORDINATE_ARRAY(0.0,0.0,10.0,5.0)))
		// with 'TRUE'.
		String restriction = "(SDO_FILTER(" 
								+ spatialColumn 
								+ ",SDO_GEOMETRY(2003,"
								+ oracleSRID
								+ ",NULL,SDO_ELEM_INFO_ARRAY(1,1003,3),"
								+ "SDO_ORDINATE_ARRAY(" + xMin 
								+ "," + yMin
								+ "," + xMax
								+ "," + yMax
								+ ")"  // ordinate array
								+ ")"  // geometry
								+ ")"  // filter
								+ "='TRUE'" // filter result 
								+ ")";
		restrictions.add(restriction);
	}

	@Override
	public boolean addSpatialRestriction(SpatialRestriction restriction,
			ArrayList<String> restrictions) throws Exception {
		// Returns true for a null restriction and for any view restriction, even one that adds no
		// filter, and false for every other kind of restriction.
		if (restriction == null)
			return true;
		if ((Object) restriction instanceof ViewRestriction) {
			final ViewDefinition view = ((ViewRestriction) (Object) restriction).getView();
			if ((view == null) || !view.hasSystemArea())
				return true;
			// User's area of interest
			SpatialBounds bounds = view.getClip();
			if (bounds == null)
				bounds = view.getWorkSet().getSpatialBounds();
			addSpatialRestriction(bounds, restrictions);
			return true;
		}
		return false;
	}

	@Override
	public void addFieldsToObjectQuery(ArrayList<String> fields)
			throws Exception {
		// Adds the geometry column to the selected fields; readSpatialObject later reads it at the
		// position given by its index.
		fields.add(spatialColumn);
	}

	@Override
	public SpatialObject readSpatialObject(ResultSet result, MInteger index)
			throws Exception {
		STRUCT struct = (STRUCT) result.getObject(index.get());
		// The index moves on before the null check, so the fields after this one stay aligned even
		// when the geometry is NULL.
		index.increase();
		if ((struct == null) || result.wasNull())
			return null;

		// A failure in load propagates to the caller, while a failure in conversion is logged and
		// gives null.
		JGeometry geometry = JGeometry.load(struct);

		try {
			return toSpatialObject(geometry);
		} catch (Exception e) {
			Message.printError("TypeOracleSpatial", e, "Error while creating spatial object");
			return null;
		}
	}

	@Override
	public void writeSpatialObject(SpatialObject so,
			ArrayList<String> columnNames, ArrayList<Object> values)
			throws Exception {
		JGeometry jgeom = null;
		if (so != null) {
			SpatialObject spatialObject = so;
			TypeOracleSpatial instance = this;
			if (spatialObject == null)
				jgeom = null;
			else {
					final ModelDefinition modelDefinition = instance
							.getSpatialTable().getModelDefinition();
					final CoordinateModel coordinateModel = modelDefinition
							.getCoordinateModel();
					// Writes 3 ordinates per coordinate when the coordinate model has a Z
					// component, otherwise 2.
					final int dimensions = coordinateModel.hasComponent("Z") ? 3
							: 2;
					final int objectType = modelDefinition
							.getSpatialObjectType();
					if (objectType == SpatialPoint.TYPE) {
						SpatialPoint spatial = (SpatialPoint) spatialObject;
						SpatialPoint spatialPoint = spatial;
						final int srid = instance.srid;
						final int dimension = dimensions;
						final SpatialPoint spatialPoint2 = spatial;
						final int pointCount = spatial.getCoordinateCount();
						// A single coordinate becomes a point geometry; otherwise each coordinate
						// gets its own array in a multipoint, e.g. 3 coordinates in 2D give three
						// arrays of 2 values.
						if (spatialPoint2.getCoordinateCount() == 1) {
							Coordinate c = spatialPoint2.getCoordinate(0);
							double[] vector;
							if (dimension == 3) {
								double[] arrd = new double[3];
								arrd[0] = c.getX();
								arrd[1] = c.getY();
								arrd[2] = c.getZ();
								vector = arrd;
							} else {
								double[] arrd = new double[2];
								arrd[0] = c.getX();
								arrd[1] = c.getY();
								vector = arrd;
							}
							jgeom = JGeometry.createPoint(vector, dimension, srid);
						} else {
							Object[] coordinates = new Object[pointCount];
							for (int ixPoint = 0; ixPoint < pointCount; ++ixPoint) {
								Coordinate c = spatialPoint2
										.getCoordinate(ixPoint);
								if (dimension == 3) {
									double[] arrd = new double[3];
									arrd[0] = c.getX();
									arrd[1] = c.getY();
									arrd[2] = c.getZ();
									coordinates[ixPoint] = arrd;
								} else {
									double[] arrd = new double[2];
									arrd[0] = c.getX();
									arrd[1] = c.getY();
									coordinates[ixPoint] = arrd;
								}
							}
							jgeom = JGeometry.createMultiPoint(coordinates, dimension,
									srid);
						}
					} else if (objectType == SpatialArea.TYPE) {
						SpatialArea spatialArea = (SpatialArea) spatialObject;
						SpatialArea spatialArea2 = spatialArea;
						final int srid = instance.srid;
						final int dimension = dimensions;
						SpatialArea spatialArea3 = spatialArea;
						SPath path = spatialArea3.getPath();
						int partCount = path.getPartCount();
						// A single part becomes one linear polygon. With several parts, the rings
						// are built from the nested area, each exterior ring followed by its holes.
						if (partCount == 1) {
							// The single ring is closed and made clockwise before it is written as
							// a linear polygon.
							SPart part = path.getPart(0);
							part = toClockwisePart(part);
							final double[] ordinates = toOrdinates(part, dimension);
							jgeom = JGeometry.createLinearPolygon(ordinates, dimension, srid);
						} else {
							// Several parts: build element info and ordinates of the rings
							NestedArea organizer = NestedArea.create(path);
							// An area whose parts cannot be nested makes the write fail instead of
							// storing a partial geometry.
							if (organizer == null)
								throw new RuntimeException("TypeOracleSpatial : Invalid area " + path);
							// Each ring adds 3 element info entries, so partCount times 3 is the
							// expected size.
							ArrayList<Integer> elemInfo = new ArrayList<Integer>(partCount * 3);
							ArrayList<Double> ordinates = new ArrayList<Double>(100);
							appendRings(organizer, dimension, elemInfo, ordinates);
							int[] elemInfoAsIntArray = new int[elemInfo.size()];
							for (int ix = 0; ix < elemInfoAsIntArray.length; ix++)
								elemInfoAsIntArray[ix] = elemInfo.get(ix);
							double[] ordinatesAsArrayDouble = new double[ordinates
									.size()];
							for (int ix = 0; ix < ordinatesAsArrayDouble.length; ix++)
								ordinatesAsArrayDouble[ix] = ordinates.get(ix);
							// The geometry type combines the dimension and the multipolygon code,
							// so a 2D area is written as 2007.
							jgeom = new JGeometry(dimension * 1000 + JGeometry.GTYPE_MULTIPOLYGON, srid,
									elemInfoAsIntArray, ordinatesAsArrayDouble);
						}
					} else if (objectType == SpatialLine.TYPE) {
						SpatialLine spatialLine = (SpatialLine) spatialObject;
						final SpatialLine spatialLine2 = spatialLine;
						jgeom = lineToJGeometry(spatialLine2, dimensions, instance.srid);
					} else {
						Message.printError("TypeOracleSpatial",
								"Invalid spatial object type " + objectType);
						jgeom = null;
					}
				}
		}
		final DatabaseConnection databaseConnection = getSpatialTable()
				.getDatabase().getConnection();
		// A connection is taken only to build the STRUCT and is released right after the store.
		final Connection connection = databaseConnection.requestConnection();
		STRUCT struct = JGeometry.store(jgeom, connection);
		databaseConnection.releaseConnection(connection, false);
		// The column name and its value are appended at matching positions of the two lists.
		columnNames.add(spatialColumn);
		values.add(struct);
	}
}
