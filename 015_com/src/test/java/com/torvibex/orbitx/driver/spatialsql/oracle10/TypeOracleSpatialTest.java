/*
 * Builds an area table on an in-memory H2 database reached through SDODriver, whose connections
 * look like Oracle connections, then checks what the plugin writes for an area with a hole and
 * that reading the same STRUCT back restores the rings. The wrapped connections turn createStruct
 * and createOracleArray into Struct objects and array proxies that only keep what they were given,
 * so the assertions inspect exactly the attributes the plugin passed. A second table repeats the
 * write for a 3D area with three rings. The steps must run in this order: Start.init, the H2
 * schema, the saved data source, the factory, then the tables.
 */
package com.torvibex.orbitx.driver.spatialsql.oracle10;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.driver.spatialsql.SpatialDatabase;
import com.torvibex.orbitx.driver.spatialsql.SpatialTable;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.connection.JDBCConnectionFactory;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;
import oracle.sql.STRUCT;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * R9: an area with a hole is written as an SDO_GEOMETRY and read back through the plugin. The
 * database is H2 in place of an Oracle server: it holds the table, ALL_SDO_GEOM_METADATA and the
 * SRID to EPSG function, and its connections make SDO_GEOMETRY values as an Oracle connection does.
 */
class TypeOracleSpatialTest {

	@TempDir
	static File directory;

	@Test
	void convertsAreasToAndFromSDOGeometry() throws Exception {
		// Start.init runs before anything else, so the data source saving and spatial code below
		// run in automated mode against the temporary system path.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this setup connection closes,
		// so the tables and metadata made here still exist when the plugin opens its own
		// connections through jdbc:sdo:.
		String url = "mem:oracle10;DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection("jdbc:h2:" + url, "sa", "")) {
			// The metadata row gives GEOM of AREAS the SRID 31370, and the alias makes
			// SDO_CS.MAP_ORACLE_SRID_TO_EPSG a call to Math.abs(int), so a positive SRID maps to
			// itself; that is why getCRS below answers "31370".
			c.createStatement().execute("CREATE TABLE AREAS (OG_OBJ_ID BIGINT, GEOM VARCHAR(10));"
				+ "CREATE TABLE ALL_SDO_GEOM_METADATA (TABLE_NAME VARCHAR(30), COLUMN_NAME VARCHAR(30), SRID INT);"
				+ "INSERT INTO ALL_SDO_GEOM_METADATA VALUES ('AREAS', 'GEOM', 31370);"
				+ "CREATE SCHEMA SDO_CS; CREATE ALIAS SDO_CS.MAP_ORACLE_SRID_TO_EPSG FOR 'java.lang.Math.abs(int)'");
		}
		// The data source "oracle10" uses driver key "sdo", bound to SDODriver, and its URL is the
		// H2 URL above behind the jdbc:sdo: prefix, so openDatabase("oracle10") reaches the same
		// in-memory database.
		new JDBCConnectionFactory().save(new DataSource[] { new DataSource("oracle10", "sdo", "jdbc:sdo:" + url, "sa", "") },
			new DataSourceDriver[] { new DataSourceDriver("sdo", SDODriver.class.getName()) });
		ConnectionManager.addFactory(JDBCConnectionFactory.class.getName());
		ModelDefinition definition = new ModelDefinition(1, "Areas", CoordinateModel.CM_2D, SpatialArea.TYPE, 2);
		SpatialTable table = SpatialTable.createTable(SpatialDatabase.openDatabase("oracle10"), false, definition, null, "AREAS", null, null,
			TypeOracleSpatial.class.getName(), new String[] { "GEOM" }, "FULL_CONTROL");
		TypeOracleSpatial plugin = (TypeOracleSpatial) table.getSpatialPlugin();
		assertEquals("31370", plugin.getCRS());
		// the pool now holds the H2 connections behind the queries' statements: start afresh
		table.getDatabase().getConnection().close();

		// Two closed squares: the outer ring from (0,0) to (10,10) and a hole from (2,2) to (4,4).
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.addPart(ring(0, 0, 10, 10));
		path.addPart(ring(2, 2, 4, 4));
		ArrayList<String> columns = new ArrayList<String>();
		ArrayList<Object> values = new ArrayList<Object>();
		// The column name and its value are appended to the two lists; the value is the Struct
		// made by the connection's createStruct, so its attributes are exactly what the plugin
		// passed.
		plugin.writeSpatialObject(new SpatialArea(path), columns, values);
		STRUCT struct = (STRUCT) values.get(0);
		Object[] sdo = struct.getAttributes();
		assertEquals("[GEOM]", columns.toString());
		// Attribute 0 is the geometry type, 2007 for this 2D area, and attribute 1 the SRID from
		// the metadata. Attribute 3 is the element info: one triple per ring of starting ordinate
		// offset, element type and interpretation. Each ring holds five points of two ordinates,
		// so the hole starts at offset 1 + 10 = 11.
		assertEquals(BigDecimal.valueOf(2007), sdo[0]);
		assertEquals(BigDecimal.valueOf(31370), sdo[1]);
		// The array proxy answers every call with the int[] handed to createOracleArray, so
		// getArray returns the plugin's own element info.
		assertArrayEquals(new int[] { 1, 1003, 1, 11, 2003, 1 }, (int[]) ((java.sql.Array) sdo[3]).getArray());

		// The result set answers getObject with the written STRUCT and every other call with
		// false, so a wasNull call reports a value; the read path sees exactly the attributes the
		// write produced.
		ResultSet row = (ResultSet) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ResultSet.class },
			(p, m, a) -> m.getName().equals("getObject") ? struct : Boolean.FALSE);
		// The column index starts at 1; reading one geometry column moves it on to 2.
		MInteger index = new MInteger(1);
		SpatialObject read = plugin.readSpatialObject(row, index);
		SPath readPath = ((SpatialArea) read).getPath();
		assertEquals(2, index.get());
		assertEquals(2, readPath.getPartCount());
		// Each ring comes back with five coordinates, the four corners plus the repeated first
		// one. In the hole, coordinate 2 is the corner (4,4), hence the Y of 4.
		assertEquals(5, readPath.getPart(1).getCoordinateCount());
		assertEquals(10, read.getBounds().getMaxX(), 1e-9);
		assertEquals(4, readPath.getPart(1).getCoordinate(2).getY(), 1e-9);

		// A 3D area whose hole holds an island: the type keeps its dimension, the island is exterior
		table = SpatialTable.createTable(SpatialDatabase.openDatabase("oracle10"), false,
			new ModelDefinition(1, "Areas", CoordinateModel.CM_3D, SpatialArea.TYPE, 2), null, "AREAS", null, null,
			TypeOracleSpatial.class.getName(), new String[] { "GEOM" }, "FULL_CONTROL");
		table.getDatabase().getConnection().close();
		path = new SPath(CoordinateModel.CM_3D);
		// Three nested squares at Z 1: the outer ring, a hole from 2 to 8 and an island from 4 to
		// 6 inside the hole.
		path.addPart(ring(0, 0, 10, 10, 1));
		path.addPart(ring(2, 2, 8, 8, 1));
		path.addPart(ring(4, 4, 6, 6, 1));
		values.clear();
		((TypeOracleSpatial) table.getSpatialPlugin()).writeSpatialObject(new SpatialArea(path), columns, values);
		sdo = ((STRUCT) values.get(0)).getAttributes();
		assertEquals(BigDecimal.valueOf(3007), sdo[0]);
		// With three ordinates per point, each ring takes 15 values, so the rings start at offsets
		// 1, 16 and 31. The type 3007 carries the dimension 3, the hole is 2003, and the island
		// gets 1003 again like the outer ring.
		assertArrayEquals(new int[] { 1, 1003, 1, 16, 2003, 1, 31, 1003, 1 }, (int[]) ((java.sql.Array) sdo[3]).getArray());
	}

	/**
	 * Builds a closed square ring: move to (x0,y0), lines through (x1,y0), (x1,y1) and (x0,y1),
	 * then close, which runs counter-clockwise when x1 > x0 and y1 > y0.
	 */
	private static SPart ring(double x0, double y0, double x1, double y1) {
		SPart part = new SPart(CoordinateModel.CM_2D);
		part.moveTo(CoordinateModel.CM_2D.createXY(x0, y0));
		part.lineTo(CoordinateModel.CM_2D.createXY(x1, y0));
		part.lineTo(CoordinateModel.CM_2D.createXY(x1, y1));
		part.lineTo(CoordinateModel.CM_2D.createXY(x0, y1));
		part.close();
		return part;
	}

	/**
	 * The 3D twin of the ring above, with every corner at the same height z.
	 */
	private static SPart ring(double x0, double y0, double x1, double y1, double z) {
		SPart part = new SPart(CoordinateModel.CM_3D);
		part.moveTo(CoordinateModel.CM_3D.createXYZ(x0, y0, z));
		part.lineTo(CoordinateModel.CM_3D.createXYZ(x1, y0, z));
		part.lineTo(CoordinateModel.CM_3D.createXYZ(x1, y1, z));
		part.lineTo(CoordinateModel.CM_3D.createXYZ(x0, y1, z));
		part.close();
		return part;
	}

	/**
	 * Driver of "jdbc:sdo:" URLs: H2 connections that also make Oracle object values (STRUCT and
	 * VARRAY values holding the attributes given).
	 */
	public static final class SDODriver implements Driver {

		static {
			// Loading the class registers one instance with DriverManager, so later getConnection
			// calls with jdbc:sdo: URLs reach connect below; a failure here surfaces as a class
			// initialisation error.
			try {
				DriverManager.registerDriver(new SDODriver());
			} catch (SQLException e) {
				throw new ExceptionInInitializerError(e);
			}
		}

		@Override
		public Connection connect(String url, Properties info) throws SQLException {
			// Returning null for any other URL lets DriverManager try the other registered
			// drivers, such as H2's for the jdbc:h2: URL built below.
			if (!acceptsURL(url))
				return null;
			// substring(9) drops the nine characters of "jdbc:sdo:", so jdbc:sdo:mem:oracle10;...
			// becomes jdbc:h2:mem:oracle10;... with the same properties.
			Connection h2 = DriverManager.getConnection("jdbc:h2:" + url.substring(9), info);
			return (Connection) Proxy.newProxyInstance(SDODriver.class.getClassLoader(), new Class<?>[] { OracleConnection.class }, (p, m, a) -> {
				// unwrap returns the proxy itself, so code that unwraps to OracleConnection keeps
				// the struct and array hooks instead of reaching the bare H2 connection.
				if (m.getName().equals("unwrap"))
					return p;
				if (m.getName().equals("createStruct"))
					return Struct.create((String) a[0], (Object[]) a[1]);
				// The array proxy returns the element array a[1] from every one of its methods,
				// getArray included.
				if (m.getName().equals("createOracleArray"))
					return Proxy.newProxyInstance(SDODriver.class.getClassLoader(), new Class<?>[] { java.sql.Array.class }, (p2, m2, a2) -> a[1]);
				// Every other call goes to the H2 connection; unwrapping InvocationTargetException
				// lets callers see H2's own SQLException rather than the reflection wrapper.
				try {
					return m.invoke(h2, a);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			});
		}

		@Override
		public boolean acceptsURL(String url) {
			return url.startsWith("jdbc:sdo:");
		}

		@Override
		public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
			return new DriverPropertyInfo[0];
		}

		@Override
		public int getMajorVersion() {
			return 1;
		}

		@Override
		public int getMinorVersion() {
			return 0;
		}

		@Override
		public boolean jdbcCompliant() {
			return false;
		}

		@Override
		public Logger getParentLogger() {
			return Logger.getGlobal();
		}
	}

	/** A STRUCT holding its attributes; made without the constructors, which need a server */
	static final class Struct extends STRUCT {

		private Object[] attributes;

		/**
		 * create never runs this: allocateInstance makes the object without calling any
		 * constructor, so no STRUCT constructor code runs and only attributes is set afterwards.
		 */
		private Struct() throws SQLException {
			super(null, null, (Object[]) null);
		}

		/**
		 * The type name is ignored, and the Struct keeps the caller's array itself rather than a
		 * copy, so later changes to that array show through getAttributes.
		 */
		static Struct create(String type, Object[] attributes) throws Exception {
			Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
			field.setAccessible(true);
			Struct struct = (Struct) ((sun.misc.Unsafe) field.get(null)).allocateInstance(Struct.class);
			struct.attributes = attributes;
			return struct;
		}

		@Override
		public Object[] getAttributes() {
			return this.attributes;
		}
	}

}
