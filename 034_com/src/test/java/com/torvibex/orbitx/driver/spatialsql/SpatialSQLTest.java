/*
 * Builds point tables in a shared in-memory H2 database, saves their configurations as .odb files,
 * edits them through SpatialSQLDataSet and reads them back through a generic ResourceDataSet. The
 * once-per-class init registers the "odbtest" data source before any test opens it. Every test
 * opens that same named database, so tables created in one test stay visible to the others while
 * the JVM runs. A separate test checks the Well-Known Binary reader and writer on multipoint blobs
 * directly.
 */
package com.torvibex.orbitx.driver.spatialsql;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.dataset.operation.change.AddObjects;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObject;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObjects;
import com.torvibex.orbit.system.dataset.operation.change.UpdateAttributeRowValue;
import com.torvibex.orbit.system.dataset.operation.change.UpdateSpatialObject;
import com.torvibex.orbit.tool.ogc.WellKnownBinary;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.connection.ConnectionManager;
import com.torvibex.tool.connection.DataSource;
import com.torvibex.tool.connection.DataSourceDriver;
import com.torvibex.tool.connection.JDBCConnectionFactory;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.itemio.ByteArrayOutput;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * A point table created in an in-memory SQL database and saved as an .odb data set, edited
 * through the data set's changes and read back through the driver that the module's
 * extensions.ini registers for .odb files.
 */
class SpatialSQLTest {

	/**
	 * Static because JUnit fills it before the static init method runs; it serves both as system
	 * path and as the folder for the saved .odb files.
	 */
	@TempDir
	static File directory;

	@BeforeAll
	static void init() throws Exception {
		// Runtime start-up comes first, with the temporary folder as system path, before any
		// connection setting is saved.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection closes,
		// so a table written through one SpatialDatabase is still there when a later data set or
		// test opens "odbtest" again.
		new JDBCConnectionFactory().save(new DataSource[] { new DataSource("odbtest", "h2", "jdbc:h2:mem:odbtest;DB_CLOSE_DELAY=-1", "sa", "") },
			new DataSourceDriver[] { new DataSourceDriver("h2", "org.h2.Driver") });
		// Registers the JDBC factory with the connection manager so that
		// SpatialDatabase.openDatabase can resolve the name "odbtest" to the data source saved
		// above.
		ConnectionManager.addFactory(JDBCConnectionFactory.class.getName());
	}

	@Test
	void storesObjectsInSQLTables() throws Exception {
		AttributeSetDefinition set = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
		set.add(new AttributeDefinition("NAME", null, 8, null));
		set.add(new AttributeDefinition("COUNT", null, 4, null));
		// Model 1 holds one 2D point per object, with the NAME and COUNT attributes of the set
		// above.
		ModelDefinition definition = new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		SpatialDatabase database = SpatialDatabase.openDatabase("odbtest");
		// Creates the POINTS table for model 1 with FULL_CONTROL edits and OG_OBJ_ID as its id
		// column; the configuration is then written to points.odb, so both data set classes below
		// reach the table through that file.
		SpatialTable.createTable(database, true, definition, new int[] { 20, 0 }, "POINTS", null, "OG_OBJ_ID", null, null, "FULL_CONTROL");
		String path = new File(directory, "points.odb").getPath();
		SpatialDatabase.saveDatabaseConfiguration(database, path);

		SpatialSQLDataSet dataSet = new SpatialSQLDataSet(path);
		SpatialInformationObject[] objects = new SpatialInformationObject[3];
		// Object i sits at (10i, 20i) with NAME "ni" and COUNT i: n0 at (0,0), n1 at (10,20), n2
		// at (20,40).
		for (int i = 0; i < 3; i++) {
			objects[i] = new SpatialInformationObject(0, SpatialPoint.create(CoordinateModel.CM_2D, CoordinateModel.CM_2D.createXY(i * 10, i * 20)),
				new AttributeSet[] { new AttributeSet(1, 0, new Object[] { "n" + i, Integer.valueOf(i) }) });
		}
		// applyChanges returns the inverse of what it applied; for an AddObjects its first entry
		// is a RemoveObjects holding the ids the table assigned, which is how the test learns
		// them.
		DataSetChangeList inverse = dataSet.applyChanges(new DataSetChangeList(null, null, null, new DataSetChange[] { new AddObjects(1, objects) }), false, new StatusList());
		long[] ids = ((RemoveObjects) inverse.get(0)).getObjectIds();
		// Removes the first added object, n0 at (0,0), leaving n1 and n2.
		dataSet.applyChanges(new DataSetChangeList(null, null, null, new DataSetChange[] { new RemoveObject(1, ids[0]) }), false, new StatusList());
		dataSet.close();

		// Reopening through ResourceDataSet goes through the driver registered for .odb files, so
		// the saved file alone must be enough to find the table and its two rows.
		DataSet read = new ResourceDataSet(new DataSetDescription(path), null, null, path, null, null, null);
		assertEquals(2, read.getObjectCount());
		AttributeRestriction restriction = new AttributeRestriction(1);
		restriction.add(new AttributeRestrictionItem("Attributes", "NAME", new Object[] { "n2" }));
		SpatialInformationObject[] found = read.getObjects(1, restriction, null);
		assertEquals(1, found.length);
		// n2 was placed at (20, 40), so its Y is 40.
		assertEquals(40, ((SpatialPoint) found[0].getSpatialObject()).getCoordinate(0).getY(), 1e-9);
		AttributeRestriction either = new AttributeRestriction(1);
		// Several values in one item act as alternatives; the % patterns "n1%" and "n2%" match
		// both remaining names.
		either.add(new AttributeRestrictionItem("Attributes", "NAME", new Object[] { "n1%", "n2%" }));
		assertEquals(2, read.getObjects(1, either, null).length);
		assertEquals(2, read.getObjects(1, (ObjectIdRestriction) null, null, null).length);
		// With n0 removed, the remaining X values are 10 and 20, so the bounds end at 20.
		assertEquals(20, read.getBounds().getMaxX(), 1e-9);
		read.close();

		// In ONLY_SPATIAL_UPDATES an attribute change refuses the whole list, before its geometry change is applied.
		SpatialDatabase spatialOnly = SpatialDatabase.openDatabase("odbtest");
		// Same table and definition, but false as the second argument and ONLY_SPATIAL_UPDATES as
		// edit mode; the data set still sees the two rows left by the first part.
		SpatialTable.createTable(spatialOnly, false, definition, new int[] { 20, 0 }, "POINTS", null, "OG_OBJ_ID", null, null, "ONLY_SPATIAL_UPDATES");
		String spatialPath = new File(directory, "spatial.odb").getPath();
		SpatialDatabase.saveDatabaseConfiguration(spatialOnly, spatialPath);
		SpatialSQLDataSet spatialSet = new SpatialSQLDataSet(spatialPath);
		// Whichever row comes first, both remaining rows have an X of at least 10.
		long id = spatialSet.getObjects(1, (ObjectIdRestriction) null, null, null)[0].getObjectId();
		DataSetChangeList moveAndRename = new DataSetChangeList(null, null, null, new DataSetChange[] {
			new UpdateSpatialObject(1, id, SpatialPoint.create(CoordinateModel.CM_2D, CoordinateModel.CM_2D.createXY(5, 5))),
			new UpdateAttributeRowValue(1, id, "Attributes", "NAME", 0, "moved") });
		assertThrows(RuntimeException.class, () -> spatialSet.applyChanges(moveAndRename, false, new StatusList()));
		// Bounds still start at 10: had the move to (5, 5) gone through, the minimum X would be 5.
		assertEquals(10, spatialSet.getBounds().getMinX(), 1e-9);
		spatialSet.close();
	}

	@Test
	void limitsAModelByAFixedTextField() throws Exception {
		AttributeSetDefinition set = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
		set.add(new AttributeDefinition("KIND", null, 8, null));
		ModelDefinition definition = new ModelDefinition(1, "Kinds", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		SpatialDatabase database = SpatialDatabase.openDatabase("odbtest");
		// Three rows are inserted straight into the KINDS table, two of them "tree", without going
		// through a data set.
		SpatialTable table = SpatialTable.createTable(database, true, definition, new int[] { 20 }, "KINDS", null, "OG_OBJ_ID", null, null, "FULL_CONTROL");
		for (String kind : new String[] { "tree", "lamp", "tree" })
			table.executeInsert(new ArrayList<String>(List.of("KIND")), new ArrayList<Object>(List.of(kind)));
		DataKey configuration = table.getConfiguration();
		// FIXED_FIELDS "KIND:tree" restricts a table opened with this configuration to rows whose
		// KIND is tree, so the new SpatialTable counts 2 of the 3 rows.
		configuration.addChild(new DataKey("FIXED_FIELDS", "KIND:tree"));
		assertEquals(2, new SpatialTable(database, configuration).getObjectCount());
	}

	/** MULTIPOINT(1 2, 3 4) in a geometry blob, which the driver reads and writes as Well-Known Binary. */
	@Test
	void readsMultiPointBlobs() throws Exception {
		// As any conforming encoder writes it: little-endian, each point with its own header.
		SpatialPoint standard = (SpatialPoint) WellKnownBinary.readObject(new ByteArrayInputStream(HexFormat.of().parseHex(
			"010400000002000000" + "0101000000000000000000F03F0000000000000040" + "010100000000000000000008400000000000001040")));
		// The second point of MULTIPOINT(1 2, 3 4) is (3, 4).
		assertEquals(3, standard.getCoordinate(1).getX(), 1e-9);
		assertEquals(4, standard.getCoordinate(1).getY(), 1e-9);
		// Blobs written before the points had headers still read.
		SpatialPoint bare = (SpatialPoint) WellKnownBinary.readObject(new ByteArrayInputStream(HexFormat.of().parseHex(
			"000000000400000002" + "3FF00000000000004000000000000000" + "40080000000000004010000000000000")));
		assertEquals(4, bare.getCoordinate(1).getY(), 1e-9);
		ByteArrayOutput written = new ByteArrayOutput(new byte[64], "multipoint");
		WellKnownBinary.writeObject(written, SpatialPoint.TYPE, standard, false, false);
		// 51 bytes is the standard two-point multipoint layout: 9 bytes of byte order, type and
		// count, plus 21 per point (its own 1-byte order, 4-byte type and two 8-byte coordinates).
		assertEquals(51, written.copyBuffer().length);
		// Reading the written bytes back gives the second point's X of 3 again.
		assertEquals(3, ((SpatialPoint) WellKnownBinary.readObject(new ByteArrayInputStream(written.copyBuffer()))).getCoordinate(1).getX(), 1e-9);
	}
}
