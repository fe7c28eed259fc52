/*
 * Loads coordinate reference system definitions and their parts from tab-separated tables and
 * turns them into objects. Each table comes back from openTable as a list of rows whose first
 * entry is a header, and each reader scans the remaining rows, splitting on tabs and picking
 * fields by the column constants declared next to it. getCRS combines the readers: it resolves
 * datum, base CRS, projection conversion, transformations to WGS84 and axes, then caches the
 * result. Two pieces of static state are shared: the lazily filled unit array and the CRS cache,
 * plus a table of preferred transformations that callers can set before CRSs are read.
 */
package com.torvibex.orbit.core.coordinate.system;

import com.torvibex.orbit.core.coordinate.system.conversion.GeoGraphic3Dto2D;
import com.torvibex.orbit.core.coordinate.system.conversion.GeoGraphicGeoCentric;
import com.torvibex.orbit.core.coordinate.system.projection.CassiniSoldner;
import com.torvibex.orbit.core.coordinate.system.projection.HotineObliqueMercator;
import com.torvibex.orbit.core.coordinate.system.projection.KrovakObliqueConformalConic;
import com.torvibex.orbit.core.coordinate.system.projection.KrovakObliqueConformalConicEN;
import com.torvibex.orbit.core.coordinate.system.projection.LambertConical1SP;
import com.torvibex.orbit.core.coordinate.system.projection.LambertConical2SP;
import com.torvibex.orbit.core.coordinate.system.projection.LambertConical2SPBelgium;
import com.torvibex.orbit.core.coordinate.system.projection.Mercator1SP;
import com.torvibex.orbit.core.coordinate.system.projection.Mercator1SPSpherical;
import com.torvibex.orbit.core.coordinate.system.projection.ObliqueMercator;
import com.torvibex.orbit.core.coordinate.system.projection.ObliqueStereographic;
import com.torvibex.orbit.core.coordinate.system.projection.PseudoMercator;
import com.torvibex.orbit.core.coordinate.system.projection.TransverseMercator2;
import com.torvibex.orbit.core.coordinate.system.projection.TransverseMercatorSouth;
import com.torvibex.orbit.core.coordinate.system.transformation.CoordinateFrameRotation;
import com.torvibex.orbit.core.coordinate.system.transformation.GeoCentricTranslation;
import com.torvibex.orbit.core.coordinate.system.transformation.LongitudeRotation;
import com.torvibex.orbit.core.coordinate.system.transformation.MolodenskyBadekas;
import com.torvibex.orbit.core.coordinate.system.transformation.PositionVector;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

public final class Registry {

	private Registry() {
	}

	/**
	 * Maps a CRS code, written as a decimal string, to the operation getCRS uses instead of
	 * reading transformations from the tables; a CRS already held in crsCache keeps the
	 * transformations it was built with, so entries must be set before that CRS is first read.
	 */
	private static TreeMap<String, Operation> preferredTransformations = new TreeMap<String, Operation>();

	public static Operation getPreferredTransformation(String crsCode) {
		return preferredTransformations.get(crsCode);
	}

	public static boolean containsPreferredTransformation(String crsCode) {
		return preferredTransformations.containsKey(crsCode);
	}

	/**
	 * Replaces any earlier entry for the same code; storing null makes getPreferredTransformation
	 * return null, so getCRS falls back to the tables for that code.
	 */
	public static void setPreferredTransformation(String crsCode, Operation transformation) {
		preferredTransformations.put(crsCode, transformation);
	}

	/**
	 * Affects only CRSs read afterwards, because crsCache is left as it is.
	 */
	public static void clearPreferredTransformations() {
		preferredTransformations.clear();
	}

	/**
	 * The number of transformations set in the preferred transformations table.
	 */
	public static int sizePreferredTransformations() {
		return preferredTransformations.size();
	}

	/**
	 * Table names accepted by openTable; any other name yields an empty list.
	 */
	public static final String TABLE_AREA = "area";
	public static final String TABLE_AXIS = "axis";
	public static final String TABLE_CONCATENATED_OPERATION = "concatenatedoperation";
	public static final String TABLE_CONVERSION = "conversion";
	public static final String TABLE_CRS = "crs";
	public static final String TABLE_DATUM = "datum";
	public static final String TABLE_ELLIPSOID = "ellipsoid";
	public static final String TABLE_OPERATION_PATH = "operationpath";
	public static final String TABLE_PARAMETERVALUE = "parametervalue";
	public static final String TABLE_PRIME_MERIDIAN = "primemeridian";
	public static final String TABLE_TRANSFORMATION = "transformation";
	public static final String TABLE_UNIT = "unit";

	/**
	 * Dispatches on exact string equality of the name; for an unknown name the returned list is
	 * empty, and the readers below then throw IndexOutOfBoundsException at their header read of
	 * index 0.
	 */
	public static ArrayList<String> openTable(String tablename) {
		if (Strings.equals(tablename, TABLE_AREA))
			return DataFileArea.getAreas();
		else if (Strings.equals(tablename, TABLE_AXIS))
			return DataFileAxis.getAxisRows();
		else if (Strings.equals(tablename, TABLE_CONCATENATED_OPERATION))
			return DataFileConcatenatedOperation.getOperations();
		else if (Strings.equals(tablename, TABLE_CONVERSION))
			return DataFileConversion.getEntries();
		else if (Strings.equals(tablename, TABLE_CRS))
			return DataFileCRS.getEntries();
		else if (Strings.equals(tablename, TABLE_DATUM))
			return DataFileDatum.getDatums();
		else if (Strings.equals(tablename, TABLE_ELLIPSOID))
			return DataFileEllipsoid.getEllipsoids();
		else if (Strings.equals(tablename, TABLE_OPERATION_PATH))
			return DataFileOperationPath.getOperationPaths();
		else if (Strings.equals(tablename, TABLE_PARAMETERVALUE))
			return DataFileParameterValue.getRows();
		else if (Strings.equals(tablename, TABLE_PRIME_MERIDIAN))
			return DataFilePrimeMeridian.getPrimeMeridianRows();
		else if (Strings.equals(tablename, TABLE_TRANSFORMATION))
			return DataFileTransformation.getRecords();
		else if (Strings.equals(tablename, TABLE_UNIT))
			return DataFileUnit.getUnitRows();
		else
			return new ArrayList<String>();
	}

	/**
	 * A unit row must split into exactly this many tab-separated fields, in the order given by the
	 * indexes that follow.
	 */
	public static final int COL_COUNT_UNIT = 7;
	public static final int COL_UNIT_CODE = 0;
	public static final int COL_UNIT_NAME = 1;
	public static final int COL_UNIT_TYPE = 2;
	public static final int COL_UNIT_TARGET_CODE = 3;
	public static final int COL_UNIT_FACTOR_B = 4;
	public static final int COL_UNIT_FACTOR_C = 5;
	public static final int COL_UNIT_ABBREVIATION = 6;

	/**
	 * Filled on the first call to listUnits and returned unchanged by every later call.
	 */
	private static Unit[] units = null;

	/**
	 * Parses the unit table only while the cache is null; rows with a different field count are
	 * skipped, and numeric fields that fail to parse become 0 or 0.0 instead of raising an error.
	 */
	public static Unit[] listUnits() {
		if (units == null) {
			ArrayList<Unit> arl = new ArrayList<Unit>();
			int pos;
			ArrayList<String> rows;

			rows = Registry.openTable(TABLE_UNIT);
			/*
			 * First line contains the headers
			 */
			rows.get(0);

			for (pos = 1; pos < rows.size(); pos++) {
				String row;
				ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
				if (arr.size() == COL_COUNT_UNIT) {
					int code;
					String name, type, abbreviation;
					int target_code;
					double b, c;
					code = Numbers.getInteger(arr.get(COL_UNIT_CODE), 0);
					name = arr.get(COL_UNIT_NAME);
					type = arr.get(COL_UNIT_TYPE);
					target_code = Numbers.getInteger(arr.get(COL_UNIT_TARGET_CODE), 0);
					b = Numbers.getDouble(arr.get(COL_UNIT_FACTOR_B), 0.0);
					c = Numbers.getDouble(arr.get(COL_UNIT_FACTOR_C), 0.0);
					abbreviation = arr.get(COL_UNIT_ABBREVIATION);
					arl.add(new Unit(code, name, abbreviation, type, target_code, b, c));
				}
			}
			// Stored before returning, so the parse happens once per run even when the table
			// yields no units at all.
			units = arl.toArray(new Unit[0]);
		}
		return units;
	}

	/**
	 * Linear scan in table order; with duplicate codes the first row wins, and null signals no
	 * match.
	 */
	public static Unit findUnit(int code) {
		for (Unit u : listUnits())
			if (u.getCode() == code)
				return u;
		return null;
	}

	/**
	 * Same lookup as findUnit but turns a miss into a RuntimeException, so callers can use the
	 * result without a null check.
	 */
	public static Unit getUnit(int code) {
		Unit u = findUnit(code);
		if (u == null)
			throw new RuntimeException("Registry : Unit '" + code + "' not found");
		else
			return u;
	}

	/**
	 * Tries three passes in a fixed order: case-insensitive name, then case-insensitive
	 * abbreviation, then exact match of the code as a decimal string. A name match on any unit
	 * beats an abbreviation match on an earlier one, and "123" finds unit 123 only if no unit has
	 * that name or abbreviation.
	 */
	public static Unit findUnitName(String name) {
		if (name == null)
			return null;

		for (Unit u : listUnits())
			if (Strings.equalsIgnoreCase(name, u.getName()))
				return u;
		for (Unit u : listUnits())
			if (Strings.equalsIgnoreCase(name, u.getAbbreviation()))
				return u;
		for (Unit u : listUnits())
			if (Strings.equals(name, u.getCode() + ""))
				return u;
		return null;
	}

	public static final int COL_COUNT_AREA = 5;
	public static final int COL_AREA_CODE = 0;
	public static final int COL_AREA_NAME = 1;
	public static final int COL_AREA_ISO_A2 = 2;
	public static final int COL_AREA_ISO_A3 = 3;
	public static final int COL_AREA_ISO_N = 4;

	/**
	 * Rescans the area table on every call and returns the first row with the code; a miss throws
	 * rather than returning null.
	 */
	public static Area readArea(int code) {
		int pos;
		ArrayList<String> rows;

		rows = Registry.openTable(TABLE_AREA);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			if (arr.size() == COL_COUNT_AREA) {
				int c;
				// A code field that does not parse counts as 0, so readArea(0) can match such a
				// row.
				if ((c = Numbers.getInteger(arr.get(COL_AREA_CODE), 0)) == code) {
					String name, iso_a2, iso_a3;
					int iso_n;

					name = arr.get(COL_AREA_NAME);
					iso_a2 = arr.get(COL_AREA_ISO_A2);
					iso_a3 = arr.get(COL_AREA_ISO_A3);
					iso_n = Numbers.getInteger(arr.get(COL_AREA_ISO_N), 0);

					return new Area(code, name, iso_a2, iso_a3, iso_n);
				}
			}
		}
		throw new RuntimeException("Registry : Area '" + code + "' not found");
	}

	public static final int COL_COUNT_AXIS = 8;
	public static final int COL_AXIS_CODE = 0;
	public static final int COL_AXIS_COORD_SYS_CODE = 1;
	public static final int COL_AXIS_AXIS_NAME_CODE = 2;
	public static final int COL_AXIS_AXIS_NAME = 3;
	public static final int COL_AXIS_AXIS_ORIENTATION = 4;
	public static final int COL_AXIS_AXIS_ABBREVIATION = 5;
	public static final int COL_AXIS_UOM_CODE = 6;
	public static final int COL_AXIS_ORDER = 7;

	/**
	 * Collects every axis row whose coordinate system code matches, in table order rather than by
	 * the order field, and returns an empty array when none match.
	 */
	private static Axis[] loadAxes(int coord_sys_code) {
		ArrayList<Axis> arl = new ArrayList<Axis>();

		int pos;
		ArrayList<String> rows;

		rows = Registry.openTable(TABLE_AXIS);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			if (arr.size() == COL_COUNT_AXIS) {
				int code;
				int c_sys_code;
				int uom_code;
				int order;
				String axis_abbreviation;
				String axis_name, axis_orientation;

				c_sys_code = Numbers.getInteger(arr.get(COL_AXIS_COORD_SYS_CODE), 0);
				if (c_sys_code == coord_sys_code) {
					code = Numbers.getInteger(arr.get(COL_AXIS_CODE), 0);
					axis_abbreviation = arr.get(COL_AXIS_AXIS_ABBREVIATION);
					uom_code = Numbers.getInteger(arr.get(COL_AXIS_UOM_CODE), 0);
					order = Numbers.getInteger(arr.get(COL_AXIS_ORDER), 0);
					axis_name = arr.get(COL_AXIS_AXIS_NAME);
					axis_orientation = arr.get(COL_AXIS_AXIS_ORIENTATION);

					arl.add(new Axis(code, axis_name, axis_orientation, axis_abbreviation, uom_code, order));
				}
			}
		}
		return arl.toArray(new Axis[0]);
	}

	public static final int COL_COUNT_ELLIPSOID = 6;
	public static final int COL_ELLIPSOID_CODE = 0;
	public static final int COL_ELLIPSOID_NAME = 1;
	public static final int COL_ELLIPSOID_UOM_CODE = 2;
	public static final int COL_ELLIPSOID_SEMI_MAJOR_AXIS = 3;
	public static final int COL_ELLIPSOID_INV_FLATTENING = 4;
	public static final int COL_ELLIPSOID_SEMI_MINOR_AXIS = 5;

	/**
	 * First matching row wins; inverse flattening and semi-minor axis are read as given, and any
	 * that fail to parse become 0.0.
	 */
	public static Ellipsoid readEllipsoid(int code) {
		int pos;
		ArrayList<String> rows;

		rows = Registry.openTable(TABLE_ELLIPSOID);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			if (arr.size() == COL_COUNT_ELLIPSOID) {
				int c;
				if ((c = Numbers.getInteger(arr.get(COL_ELLIPSOID_CODE), 0)) == code) {

					String name;
					int uom_code;
					double semi_major_axis, semi_minor_axis, inv_flattening;

					name = arr.get(COL_ELLIPSOID_NAME);
					uom_code = Numbers.getInteger(arr.get(COL_ELLIPSOID_UOM_CODE), 0);
					semi_major_axis = Numbers.getDouble(arr.get(COL_ELLIPSOID_SEMI_MAJOR_AXIS), 0.0);
					inv_flattening = Numbers.getDouble(arr.get(COL_ELLIPSOID_INV_FLATTENING), 0.0);
					semi_minor_axis = Numbers.getDouble(arr.get(COL_ELLIPSOID_SEMI_MINOR_AXIS), 0.0);

					return new Ellipsoid(code, name, uom_code, semi_major_axis, inv_flattening, semi_minor_axis);
				}
			}
		}
		throw new RuntimeException("Registry : Ellipsoid '" + code + "' not found");
	}

	public static final int COL_COUNT_PRIME_MERIDIAN = 4;
	public static final int COL_PRIME_MERIDIAN_CODE = 0;
	public static final int COL_PRIME_MERIDIAN_NAME = 1;
	public static final int COL_PRIME_MERIDIAN_LONGITUDE = 2;
	public static final int COL_PRIME_MERIDIAN_UOM_CODE = 3;

	/**
	 * The longitude is kept in the unit named by the row's unit code; no conversion is done here.
	 */
	public static PrimeMeridian readPrimeMeridian(int code) {
		int pos;
		ArrayList<String> rows;

		rows = Registry.openTable(TABLE_PRIME_MERIDIAN);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");

			if (arr.size() == COL_COUNT_PRIME_MERIDIAN) {
				int c;
				if ((c = Numbers.getInteger(arr.get(COL_PRIME_MERIDIAN_CODE), 0)) == code) {

					String name;
					double longitude;
					int uom_code;

					name = arr.get(COL_PRIME_MERIDIAN_NAME);
					longitude = Numbers.getDouble(arr.get(COL_PRIME_MERIDIAN_LONGITUDE), 0.0);
					uom_code = Numbers.getInteger(arr.get(COL_PRIME_MERIDIAN_UOM_CODE), 0);

					return new PrimeMeridian(code, name, longitude, uom_code);
				}
			}
		}
		throw new RuntimeException("Registry : Prime meridian '" + code + "' not found");
	}

	public static final int COL_COUNT_DATUM = 5;
	public static final int COL_DATUM_CODE = 0;
	public static final int COL_DATUM_NAME = 1;
	public static final int COL_DATUM_TYPE = 2;
	public static final int COL_DATUM_ELLIPSOID_CODE = 3;
	public static final int COL_DATUM_PRIME_MERIDIAN_CODE = 4;

	/**
	 * Also resolves the ellipsoid and prime meridian through their own readers, so each datum read
	 * rescans three tables.
	 */
	public static Datum readDatum(int code) {
		int pos;
		ArrayList<String> rows;

		rows = Registry.openTable(TABLE_DATUM);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			if (arr.size() == COL_COUNT_DATUM) {
				int c;
				if ((c = Numbers.getInteger(arr.get(COL_DATUM_CODE), 0)) == code) {
					String name, type;
					int ellipsoid_code, prime_meridian_code;

					name = arr.get(COL_DATUM_NAME);
					type = arr.get(COL_DATUM_TYPE);
					ellipsoid_code = Numbers.getInteger(arr.get(COL_DATUM_ELLIPSOID_CODE), 0);
					prime_meridian_code = Numbers.getInteger(arr.get(COL_DATUM_PRIME_MERIDIAN_CODE), 0);

					// A code of 0, including one that failed to parse, gives null, while a nonzero
					// code missing from its table makes the nested reader throw and aborts this
					// read.
					Ellipsoid e = ellipsoid_code == 0 ? null : Registry.readEllipsoid(ellipsoid_code);
					PrimeMeridian pm = prime_meridian_code == 0 ? null : Registry.readPrimeMeridian(prime_meridian_code);

					return new Datum(code, name, type, e, pm);
				}
			}
		}
		throw new RuntimeException("Registry : Datum '" + code + "' not found");
	}

	public static final int COL_COUNT_PARAMETER_VALUE = 5;
	public static final int COL_PARAMETER_VALUE_COORD_OP_CODE = 0;
	public static final int COL_PARAMETER_VALUE_COORD_OP_METHOD_CODE = 1;
	public static final int COL_PARAMETER_VALUE_PARAMETER_CODE = 2;
	public static final int COL_PARAMETER_VALUE_PARAMETER_VALUE = 3;
	public static final int COL_PARAMETER_VALUE_UOM_CODE = 4;

	/**
	 * Column positions shared by the transformation, conversion and concatenated operation tables,
	 * which addOperations reads with the same indexes.
	 */
	public static final int COL_OPERATION_CODE = 0;
	public static final int COL_OPERATION_NAME = 1;
	public static final int COL_OPERATION_METHOD_CODE = 2;
	public static final int COL_OPERATION_SOURCE_CRS_CODE = 3;
	public static final int COL_OPERATION_TARGET_CRS_CODE = 4;
	public static final int COL_OPERATION_AREA_OF_USE_CODE = 5;

	/**
	 * Test whether a row (string array) contains ptnum in pos
	 *
	 * @param arr
	 * @param pos
	 *            position expected to contain ptnum - if -1, ignore
	 * @param ptnum
	 *            the value expected to be in pos
	 * @return true if pos is negative, or if ptnum is found in pos in the row
	 */
	private static boolean isIncluded(ArrayList<String> arr, int pos, String ptnum) {
		// Rows reaching here have not had their field count checked, so a row with pos or fewer
		// fields makes arr.get throw.
		if (pos < 0)
			return true;
		else {
			String n = arr.get(pos);
			return Strings.equals(n, ptnum);
		}
	}

	/*
	 * operation_type: 1 concatenated operation, 2 conversion, 3 transformation
	 */
	private static void addOperations(String TABLE, int x1, String n1, int x2, String n2, int operation_type, ArrayList<Operation> alco, int source_crs_code, int target_crs_code) {
		// Appends to alco one Operation for each row of TABLE whose field x1 equals n1 and field
		// x2 equals n2, compared as exact strings, so a value such as "0123" does not match n1
		// "123". For non-concatenated types it also gathers the row's parameters and builds the
		// matching method object.
		int pos;
		ArrayList<String> rows;

		rows = Registry.openTable(TABLE);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			if (isIncluded(arr, x1, n1) && isIncluded(arr, x2, n2)) {
				int coord_op_code;
				String coord_op_name;
				int coord_op_method_code;
				int source_crs_code_from_entry, target_crs_code_from_entry;
				int area_of_use_code;

				coord_op_code = Numbers.getInteger(arr.get(COL_OPERATION_CODE), 0);
				coord_op_name = arr.get(COL_OPERATION_NAME);
				coord_op_method_code = Numbers.getInteger(arr.get(COL_OPERATION_METHOD_CODE), 0);
				// Conversion rows are not asked for CRS codes; the caller's source and target
				// codes are used, which is how getCRS gives a projection its base CRS and
				// projected CRS.
				if (operation_type == 2) {
					source_crs_code_from_entry = source_crs_code;
				}
				else {
					source_crs_code_from_entry = Numbers.getInteger(arr.get(COL_OPERATION_SOURCE_CRS_CODE), 0);
				}
				if (operation_type == 2) {
					target_crs_code_from_entry = target_crs_code;
				}
				else {
					target_crs_code_from_entry = Numbers.getInteger(arr.get(COL_OPERATION_TARGET_CRS_CODE), 0);
				}
				// Only transformation rows supply an area of use; the other types record 0.
				if (operation_type == 3) {
					area_of_use_code = Numbers.getInteger(arr.get(COL_OPERATION_AREA_OF_USE_CODE), 0);
				}
				else {
					area_of_use_code = 0;
				}

				OperationMethod op = null;
				// Concatenated operations carry no method and no parameters.
				if (operation_type == 1) {
					op = null;
				}
				else {
					ParameterValueList pvl = new ParameterValueList();

					int pos1;
					ArrayList<String> rows1;

					rows1 = Registry.openTable(TABLE_PARAMETERVALUE);
					/*
					 * First line contains the headers
					 */
					rows1.get(0);

					// The parameter table is rescanned for every matched operation row; a
					// parameter belongs to the operation only when both its operation code and its
					// method code agree, and parameters are added in table order.
					for (pos1 = 1; pos1 < rows1.size(); pos1++) {
						String row1;
						ArrayList<String> arr1 = Strings.splitAsList(row1 = rows1.get(pos1), "\t");
						if (arr1.size() == COL_COUNT_PARAMETER_VALUE) {

							int coord_op_code_1;
							int coord_op_method_code_1;
							int param_code, uom_code;
							double param_val;

							coord_op_code_1 = Numbers.getInteger(arr1.get(COL_PARAMETER_VALUE_COORD_OP_CODE), 0);
							coord_op_method_code_1 = Numbers.getInteger(arr1.get(COL_PARAMETER_VALUE_COORD_OP_METHOD_CODE), 0);
							if (coord_op_code_1 == coord_op_code && coord_op_method_code_1 == coord_op_method_code) {
								param_code = Numbers.getInteger(arr1.get(COL_PARAMETER_VALUE_PARAMETER_CODE), 0);
								param_val = Numbers.getDouble(arr1.get(COL_PARAMETER_VALUE_PARAMETER_VALUE), 0.0);
								uom_code = Numbers.getInteger(arr1.get(COL_PARAMETER_VALUE_UOM_CODE), 0);
								// getUnit throws when the unit code is unknown, including 0 from
								// an unparsable field, which aborts the whole addOperations call.
								pvl.add(new ParameterValue(param_code, param_val, getUnit(uom_code)));
							}
						}
					}

					/*
					 * Select the implementation by its EPSG operation method code
					 */
					if (coord_op_method_code == 9606)
						op = new PositionVector(pvl);

					else if (coord_op_method_code == 9607)
						op = new CoordinateFrameRotation(pvl);

					else if (coord_op_method_code == 9636)
						op = new MolodenskyBadekas(pvl);

					else if (coord_op_method_code == 9603)
						op = new GeoCentricTranslation(pvl);

					else if (coord_op_method_code == 9601)
						op = new LongitudeRotation(pvl);

					else if (coord_op_method_code == 9602)
						op = new GeoGraphicGeoCentric(pvl);

					else if (coord_op_method_code == 9659)
						op = new GeoGraphic3Dto2D(pvl);

					else if (coord_op_method_code == 9806)
						op = new CassiniSoldner(pvl);

					else if (coord_op_method_code == 9807)
						op = new TransverseMercator2(pvl);

					else if (coord_op_method_code == 9808)
						op = new TransverseMercatorSouth(pvl);

					else if (coord_op_method_code == 9809)
						op = new ObliqueStereographic(pvl);

					else if (coord_op_method_code == 9815)
						op = new ObliqueMercator(pvl);

					else if (coord_op_method_code == 1024)
						op = new PseudoMercator(pvl);

					else if (coord_op_method_code == 9804)
						op = new Mercator1SP(pvl);

					else if (coord_op_method_code == 9841)
						op = new Mercator1SPSpherical(pvl);

					else if (coord_op_method_code == 9801)
						op = new LambertConical1SP(pvl);

					else if (coord_op_method_code == 9802)
						op = new LambertConical2SP(pvl);

					else if (coord_op_method_code == 9803)
						op = new LambertConical2SPBelgium(pvl);

					else if (coord_op_method_code == 9819)
						op = new KrovakObliqueConformalConic(pvl);

					else if (coord_op_method_code == 1041)
						op = new KrovakObliqueConformalConicEN(pvl);

					else if (coord_op_method_code == 9812)
						op = new HotineObliqueMercator(pvl);

					else
						throw new RuntimeException("Registry : Coordinate operation method '" + coord_op_method_code + "' not supported");
				}

				// Operations are appended in table order, which is why callers that take element 0
				// get the first matching row.
				alco.add(new Operation(coord_op_code, coord_op_name, operation_type, source_crs_code_from_entry, target_crs_code_from_entry, area_of_use_code, op));
			}
		}
	}

	/**
	 * Looks a transformation up by its own code; duplicates resolve to the first row, and null
	 * means the code is not in the transformation table.
	 */
	private static Operation findTransformation(int transformation_code) {
		ArrayList<Operation> alco = new ArrayList<Operation>();
		addOperations(
			TABLE_TRANSFORMATION,
			COL_OPERATION_CODE, transformation_code + "",
			-1, null,
			3,
			alco,
			0, 0);
		if (alco.size() == 0)
			return null;

		/*
		 * Just take first
		 */
		return alco.get(0);
	}

	/**
	 * Direct transformations come first in the result, followed by concatenated operations with
	 * the same source and target; the CRS codes are matched as strings against the row fields.
	 */
	public static Operation[] readTransformations(int source_crs_code, int target_crs_code) {
		ArrayList<Operation> alco = new ArrayList<Operation>();
		addOperations(
			TABLE_TRANSFORMATION,
			COL_OPERATION_SOURCE_CRS_CODE, source_crs_code + "",
			COL_OPERATION_TARGET_CRS_CODE, target_crs_code + "",
			3,
			alco,
			0, 0);

		addOperations(
			TABLE_CONCATENATED_OPERATION,
			COL_OPERATION_SOURCE_CRS_CODE, source_crs_code + "",
			COL_OPERATION_TARGET_CRS_CODE, target_crs_code + "",
			1,
			alco,
			0, 0);

		return alco.toArray(new Operation[0]);
	}

	public static final int COL_COUNT_OPERATION_PATH = 3;
	public static final int COL_OPERATION_PATH_CODE = 0;
	public static final int COL_OPERATION_PATH_SINGLE_OPERATION_CODE = 1;
	public static final int COL_OPERATION_PATH_OP_PATH_STEP = 2;

	/**
	 * Returns the steps of the concatenated operation in path order. Its rows must appear in the
	 * table with steps numbered 1, 2, 3 and so on consecutively, or the call throws.
	 */
	public static Operation[] readConcatenatedOperations(int code) {
		int pos;
		ArrayList<String> rows;
		ArrayList<Operation> arl = new ArrayList<Operation>();

		rows = Registry.openTable(TABLE_OPERATION_PATH);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			// The literal 3 equals COL_COUNT_OPERATION_PATH, so rows with any other field count
			// are skipped.
			if (arr.size() == 3) {
				int concatenated_Operation_code, single_operation_code, op_path_step;

				concatenated_Operation_code = Numbers.getInteger(arr.get(COL_OPERATION_PATH_CODE), 0);
				if (concatenated_Operation_code == code) {
					single_operation_code = Numbers.getInteger(arr.get(COL_OPERATION_PATH_SINGLE_OPERATION_CODE), 0);
					op_path_step = Numbers.getInteger(arr.get(COL_OPERATION_PATH_OP_PATH_STEP), 0);

					// Each step must equal the count collected so far plus one: for rows with
					// steps 1 then 3, the second row expects 2 and throws.
					if (op_path_step != arl.size() + 1)
						throw new RuntimeException("Registry : Unexpected step " + op_path_step + " for concatenated operation " + concatenated_Operation_code);

					int code1 = single_operation_code;
					/*
					 * First try transformation
					 */
					Operation o;
					// A step code is looked up in the transformation table first and only then in
					// the concatenated operation table; a code in both resolves to the
					// transformation.
					if ((o = findTransformation(code1)) == null) {
						int operation_type = 1;
						ArrayList<Operation> alco = new ArrayList<Operation>();
						addOperations(
							TABLE_CONCATENATED_OPERATION,
							COL_OPERATION_CODE, code1 + "",
							-1, null,
							operation_type,
							alco,
							0, 0);
						if (alco.size() == 0)
							o = null;
						else
							o = alco.get(0);
					}
					if (o == null)
						throw new RuntimeException("Registry : Single operation " + single_operation_code + " not found for concatenated operation " + concatenated_Operation_code);
					else {
						arl.add(o);
					}
				}
			}
		}
		return arl.toArray(new Operation[0]);
	}

	/**
	 * Find the transformations in table transformation whose source is the CRS of the link,
	 * add their target CRS to the link's targets and keep the corresponding operation
	 */
	private static void loadTargets(CRSLink from) {
		int pos;
		ArrayList<String> rows;

		rows = Registry.openTable(TABLE_TRANSFORMATION);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			int source_crs_code;

			source_crs_code = Numbers.getInteger(arr.get(COL_OPERATION_SOURCE_CRS_CODE), 0);
			if (source_crs_code != from.getCRSCode())
				continue;

			int op_code;
			op_code = Numbers.getInteger(arr.get(COL_OPERATION_CODE), 0);
			int target_crs_code;
			target_crs_code = Numbers.getInteger(arr.get(COL_OPERATION_TARGET_CRS_CODE), 0);

			from.addTarget(target_crs_code, op_code);
		}
	}

	/**
	 * Depth-first search through links for a link that already lists target_crs_code, returning
	 * that link's chain. The target test runs before the depth check, so with levels starting at 1
	 * and max_levels 3 a link at depth 4 is still tested but not expanded. Already visited CRS
	 * codes are not skipped, so cycles are only bounded by the depth limit. The first chain found
	 * in target order is returned, not necessarily the shortest.
	 */
	private static ArrayList<Integer> findOperationChain(CRSLink from, int target_crs_code, int levels, int max_levels) {
		if (from.hasTarget(target_crs_code)) {
			return from.getOperationChain(target_crs_code);
		}
		if(levels > max_levels){
			return null;
		}

		for (int t = 0; t < from.getTargetCount(); t++) {
			int tt = from.getTargetCRSCode(t);
			// Each child link records its parent, and its targets are only loaded just before it
			// is searched, so the transformation table is rescanned once per explored link.
			CRSLink c1 = new CRSLink(from, tt);

			ArrayList<Integer> operation_chain;

			// find all targets for this crs
			loadTargets(c1);
			if((operation_chain = findOperationChain(c1, target_crs_code, levels + 1, max_levels)) != null)
				return operation_chain;
		}
		return null;
	}


    /**
     * Searches from crs for a chain of transformations to code 4326 with depth limit 3; the target
     * argument only fills the name and target code of the result. Each chain element is looked up
     * again by code with findTransformation, and the wrapper has code 0, type 1 and no method.
     */
    private static Operation buildConcatenatedOperation(int crs, int target) {
    	CRSLink crs_start = new CRSLink(null, crs);

    	// find all targets for this crs (source)
    	loadTargets(crs_start);

    	ArrayList<Integer> operation_chain;
    	/*
    	 * The chain always leads to WGS84
    	 */
    	int WGS84_epsg = 4326;
    	/*
    	 * Search in chain from source CRS
    	 */
    	if ((operation_chain = findOperationChain(crs_start, WGS84_epsg, 1, 3)) == null)
    	    return null;

        Operation[] ops = new Operation[operation_chain.size()];
        for (int i = 0; i < ops.length; i++) {
            ops[i] = findTransformation(operation_chain.get(i));
        }
        String name = "ConcatenatedOperation:" + crs + "->" + target;
        Operation concatenated = new Operation(
            0,
            name,
            1,
            crs,
            target,
            0,
            null
        );
        concatenated.setConcatenatedOperations(ops);
        return concatenated;
    }

	public static final int COL_CRS_COORD_REF_SYS_CODE = 0;
	public static final int COL_CRS_COORD_REF_SYS_NAME = 1;
	public static final int COL_CRS_AREA_OF_USE_CODE = 2;
	public static final int COL_CRS_COORD_REF_SYS_KIND = 3;
	public static final int COL_CRS_COORD_SYS_CODE = 4;
	public static final int COL_CRS_DATUM_CODE = 5;
	public static final int COL_CRS_SOURCE_GEOGCRS_CODE = 6;
	public static final int COL_CRS_PROJECTION_CONV_CODE = 7;
	public static final int COL_CRS_CMPD_HORIZCRS_CODE = 8;
	public static final int COL_CRS_CMPD_VERTCRS_CODE = 9;

	public static final int COL_COUNT_CRS = 10;

	/**
	 * Returns the code fields as strings without parsing them, in table order, for every row with
	 * the full CRS field count.
	 */
	public static ArrayList<String> listAllCRSCodes() {
		int pos;
		ArrayList<String> rows;
		ArrayList<String> arl = new ArrayList<String>(6000);

		rows = Registry.openTable(TABLE_CRS);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			String row;
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			if (arr.size() == COL_COUNT_CRS) {
				String code;

				code = arr.get(COL_CRS_COORD_REF_SYS_CODE);
				arl.add(code);
			}
		}
		return arl;
	}


	/**
	 * Holds only CRSs that were fully built; codes not found are not stored, so each repeated miss
	 * rescans the CRS table and prints another warning.
	 */
	private static TreeMap<Integer, CRS> crsCache = new TreeMap<Integer, CRS>();

	/**
	 * Builds a CRS in a fixed order: cache check, row scan, datum, base CRS, projection,
	 * transformations to WGS84, axes, then caching. The cache is written last, so any exception on
	 * the way leaves nothing cached for the code.
	 */
	public static CRS getCRS(int code) {

		// Check cache first
		Integer codeKey = code;
		CRS cachedResult = crsCache.get(codeKey);
		if (cachedResult != null) {
			return cachedResult;
		}

		int pos;
		ArrayList<String> rows;

		int srcgeoc = 0;
		int projection_conv_code = 0;
		String crs_name = null;
		Datum datum;
		CRS sourceCRS;
		Operation projection = null;
		int area_of_use_code = 0;
		int coord_ref_sys_kind = 0;

		String row;
		int coord_sys_code = 0;
		int datum_code = 0;
		boolean found = false;

		rows = Registry.openTable(TABLE_CRS);
		/*
		 * First line contains the headers
		 */
		rows.get(0);

		for (pos = 1; pos < rows.size(); pos++) {
			ArrayList<String> arr = Strings.splitAsList(row = rows.get(pos), "\t");
			if (arr.size() == COL_COUNT_CRS) {
				int c;
				// The first row with the code wins and the scan stops; the compound-CRS columns
				// are not read.
				if ((c = Numbers.getInteger(arr.get(COL_CRS_COORD_REF_SYS_CODE), 0)) == code) {
					crs_name = arr.get(COL_CRS_COORD_REF_SYS_NAME);
					area_of_use_code = Numbers.getInteger(arr.get(COL_CRS_AREA_OF_USE_CODE), 0);
					coord_ref_sys_kind = CRS.parseCRSType(arr.get(COL_CRS_COORD_REF_SYS_KIND));
					datum_code = Numbers.getInteger(arr.get(COL_CRS_DATUM_CODE), 0);
					srcgeoc = Numbers.getInteger(arr.get(COL_CRS_SOURCE_GEOGCRS_CODE), 0);
					projection_conv_code = Numbers.getInteger(arr.get(COL_CRS_PROJECTION_CONV_CODE), 0);
					coord_sys_code = Numbers.getInteger(arr.get(COL_CRS_COORD_SYS_CODE), 0);

					found = true;
					break;
				}
			}
		}
		// A missing CRS gives null with a warning, whereas a missing base CRS further down throws.
		if (!found) {
			Message.printWarning(Registry.class.getSimpleName(), "CRS '" + code + "' not found (read)");
			return null;
		}
		datum = null;
		if (datum_code != 0)
			datum = readDatum(datum_code);

		sourceCRS = null;
		if (srcgeoc != 0) {
			// The base CRS goes through getCRS itself, so it is taken from or added to the cache
			// before this CRS is built.
			sourceCRS = getCRS(srcgeoc);
			if (sourceCRS == null)
				throw new RuntimeException("Registry : Base CRS '" + srcgeoc + "' not found");
		}

		// The conversion is looked up by its code, with srcgeoc as source and this CRS as target;
		// a code missing from the conversion table throws.
		if (projection_conv_code != 0) {
			int target_crs_code = code;
			int source_crs_code = srcgeoc;
			int operation_type = 2;
			ArrayList<Operation> alco = new ArrayList<Operation>();
			addOperations(
				TABLE_CONVERSION,
				COL_OPERATION_CODE, projection_conv_code + "",
				-1, null,
				operation_type,
				alco,
				source_crs_code,
				target_crs_code);
			if (alco.size() == 0)
				projection = null;
			else
				projection = alco.get(0);
			if (projection == null)
				throw new RuntimeException("Registry : Projection '" + projection_conv_code + "' not found for CRS '" + code + "'");
		}

		// Stays empty for 4326 itself, for CRSs without a datum and for kinds other than 3, 4 and
		// 5 as returned by CRS.parseCRSType.
		Operation[] wgs84_trs = new Operation[0];
		// Find transformations to WGS84 (EPSG 4326) for CRS types 3, 4 and 5
		boolean setWGSTRS = coord_ref_sys_kind == 3 ||
			coord_ref_sys_kind == 4 ||
			coord_ref_sys_kind == 5;
		if (setWGSTRS && datum != null) {
			if (code != 4326) {
				String crsCode = "" + code;
				// A preferred transformation replaces the table lookup completely; the key is the
				// code as a decimal string, so code 1234 is looked up as "1234".
				Operation preferred = Registry.getPreferredTransformation(crsCode);
				if (preferred != null) {
					Message.print(Registry.class.getSimpleName(), "Using preferred toWGS84 transformation '" + preferred.getName() + "' for CRS " + code);
					wgs84_trs = new Operation[] { preferred };
				}
				else {
					// Read transformations (Operation objects)
					wgs84_trs = readTransformations(code, 4326);
					if (wgs84_trs.length == 0) {
						// Try to build a concatenated operation through the chain
						Operation concatenated = buildConcatenatedOperation(code, 4326);
						if (concatenated != null) {
							wgs84_trs = new Operation[] { concatenated };
						}
					}
				}
			}
		}
		CRS crs = new CRS(code, crs_name, area_of_use_code, coord_ref_sys_kind, coord_sys_code, datum, sourceCRS, projection, wgs84_trs);
		Message.print(Registry.class.getSimpleName(), "Read CRS " + code + ", '" + crs_name + "' (" + CRS.labelCRSType(crs.getType()) + "), baseCRS " + srcgeoc + ", " + wgs84_trs.length + " wgs-transforms");
		for (int i = 0; i < wgs84_trs.length; i++) {
			Operation o = wgs84_trs[i];
			Message.print(Registry.class.getSimpleName(), "WGS-transform[" + i + "] is " + o);
		}

		// Axes are attached after construction and before caching, so a cached CRS always has its
		// axes, possibly an empty array when none match its coordinate system code.
		Axis[] axes = Registry.loadAxes(coord_sys_code);
		crs.setAxes(axes);
		crsCache.put(codeKey, crs);
		return crs;
	}
}
