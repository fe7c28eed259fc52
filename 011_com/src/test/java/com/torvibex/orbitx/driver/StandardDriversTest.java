/*
 * Round-trip tests for the standard drivers: createModels builds one or two small models with
 * known ids, attributes and coordinates, each test writes them through a driver, a saveFile call
 * or a hand-written file, and reads the result back. check then compares every object against the
 * values createModels put in. Start.init runs once for the class and all tests share one temporary
 * directory, so each test uses its own file names.
 */
package com.torvibex.orbitx.driver;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.dataset.ResourceDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.tool.spatial.ExplodeParts;
import com.torvibex.orbitx.driver.gpx.GPXDriver;
import com.torvibex.orbitx.driver.ovf.OVFFile;
import com.torvibex.orbitx.driver.oxf.OXFDriver;
import com.torvibex.orbitx.driver.shape.ShapeDriver;
import com.torvibex.orbitx.driver.ovt.DataSetWriter;
import com.torvibex.orbitx.driver.ovt.OVTDataSet;
import com.torvibex.orbitx.driver.ply.PLYReader;
import com.torvibex.tool.Classes;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.license.Resources;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Data sets written and read back through the drivers of the module, registered from its
 * extensions.ini as the program registers them.
 */
class StandardDriversTest {

	/**
	 * Static, so one directory serves every test of the class, and a file written by one test
	 * stays visible to the others.
	 */
	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Runs once before any test, so the driver registry and settings exist when the tests look
		// up drivers.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	/** Model 1: three points; model 2: three unit squares; attributes NAME and COUNT. */
	private static Model[] createModels(boolean withAreas) throws Exception {
		// With withAreas false only the points model, id 1, is built; the shapefile cases use that
		// form.
		Model[] models = new Model[withAreas ? 2 : 1];
		for (int m = 0; m < models.length; m++) {
			AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
			set.add(new AttributeDefinition("NAME", null, 8, null));
			set.add(new AttributeDefinition("COUNT", null, 4, null));
			// The model ids 1 and 2 are the ones check iterates over.
			ModelDefinition definition = (m == 0) ?
				new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0) :
				new ModelDefinition(2, "Areas", CoordinateModel.CM_2D, SpatialArea.TYPE, 2);
			definition.addAttributeSet(set);
			models[m] = Model.create(definition);
			// Object ids run from 1 to 3 and carry NAME "n" + i and COUNT i, which check reads
			// back by object id.
			for (int i = 1; i <= 3; i++) {
				CoordinateModel cm = CoordinateModel.CM_2D;
				AttributeSet attributes = new AttributeSet(1, 0, new Object[] { "n" + i, Integer.valueOf(i) });
				if (m == 0) {
					// Point i lies at (10i, 20i), so object 2 is at (20, 40); check tests y = 20i.
					models[m].addObject(SpatialInformationObject.create(i,
						new SpatialPoint(cm, new com.torvibex.orbit.core.coordinate.Coordinate[] { cm.createXY(i * 10, i * 20) }),
						attributes), true);
				} else {
					// Closed path through (i, i), (i + 1, i) and (i + 1, i + 1), so its maximum x
					// is i + 1, which check tests.
					SPath path = new SPath(cm);
					path.moveTo(cm.createXY(i, i));
					path.lineTo(cm.createXY(i + 1, i));
					path.lineTo(cm.createXY(i + 1, i + 1));
					path.close();
					models[m].addObject(SpatialInformationObject.create(i, new SpatialArea(path), attributes), true);
				}
			}
		}
		return models;
	}

	private static MemoryDataSet createDataSet(boolean withAreas) throws Exception {
		return new MemoryDataSet(new DataSetDescription("source"), null, createModels(withAreas), null);
	}

	/** Checks the objects of the models that createModels makes. */
	private static void check(DataSet dataSet, boolean withAreas) throws Exception {
		for (long modelId = 1; modelId <= (withAreas ? 2 : 1); modelId++) {
			// The cast picks the ObjectIdRestriction overload of getObjects for the null argument;
			// null asks for every object of the model.
			SpatialInformationObject[] objects = dataSet.getObjects(modelId, (ObjectIdRestriction) null, null, null);
			assertEquals(3, objects.length);
			AttributeSetDefinition set = dataSet.getModelDefinition(modelId).getAttributeSet(0);
			for (SpatialInformationObject object : objects) {
				long i = object.getObjectId();
				AttributeSet attributes = object.getAttributeSetAt(0);
				// The name is trimmed before comparing, so spaces a format adds around a field
				// value do not fail the check.
				assertEquals("n" + i, String.valueOf(attributes.getObjectAt(object, set, set.get(0), 0, null)).trim());
				// COUNT is compared through Number.longValue, so any numeric type a driver returns
				// passes.
				assertEquals(i, ((Number) attributes.getObjectAt(object, set, set.get(1), 1, null)).longValue());
				if (modelId == 1) {
					assertEquals(i * 20, ((SpatialPoint) object.getSpatialObject()).getCoordinate(0).getY(), 1e-9);
				} else {
					assertTrue(object.getSpatialObject() instanceof SpatialArea);
					assertEquals(i + 1, object.getSpatialObject().getBounds().getMaxX(), 1e-9);
				}
			}
		}
	}

	private static String path(String name) {
		return new File(directory, name).getPath();
	}

	private static DataSet read(String path) {
		return read(path, null);
	}

	/**
	 * The one-argument read passes no driver class name; this form names one, as the shp2 case
	 * needs.
	 */
	private static DataSet read(String path, String driverClassName) {
		return new ResourceDataSet(new DataSetDescription(path), null, null, path, driverClassName, null, null);
	}

	@Test
	void roundTripsThroughTheDrivers() throws Exception {
		// withAreas is false for both a.shp2 and b.shp, since both names contain ".shp".
		for (String name : new String[] { "a.ovf", "a.oxf", "a.shp2", "b.shp" }) {
			boolean withAreas = !name.contains(".shp");
			String path = path(name);
			// The write driver is found by the file name among the registered driver infos, then
			// instantiated by reflection through its no-argument constructor.
			ResourceDriverInfo info = ResourceDriverManager.findWriteDriver(ResourceDriverManager.getResourceDriverInfo(), path);
			ResourceDriver driver = (ResourceDriver) Class.forName(Classes.checkClassName(info.getClassName()))
				.getDeclaredConstructor().newInstance();
			// A null pool makes the driver work on the local file at path.
			driver.openResource(null, path, new Properties());
			driver.writeResource(createDataSet(withAreas), false, new StatusList());
			driver.closeResource();
			// The shapefile writer always names its files .shp, .shx and .dbf; the block-based
			// (shp2) driver reads them back under the .shp name.
			DataSet dataSet = name.endsWith(".shp2") ? read(path("a.shp"), info.getClassName()) : read(path);
			check(dataSet, withAreas);
			dataSet.close();
		}
		// Checks that the OVF written by the first round has a valid license type.
		assertTrue(OVFFile.hasValidLicenseType(path("a.ovf")));
	}

	@Test
	void writesBackTheDataSetTheOXFDriverRead() throws Exception {
		String path = path("back.oxf");
		OXFDriver driver = new OXFDriver();
		driver.openResource(null, path, new Properties());
		driver.writeResource(createDataSet(true), false, new StatusList());
		// The data set passed to writeResource is the one the same driver returned from
		// readResource, so the write must not lose it when the driver drops its read buffer.
		driver.writeResource(driver.readResource(false), false, new StatusList());
		driver.closeResource();
		DataSet dataSet = read(path);
		check(dataSet, true);
		dataSet.close();
	}

	@Test
	void writesAShapefileFieldInTheTypeOfItsFormat() throws Exception {
		String path = path("format.shp");
		Properties properties = new Properties();
		// The property named after the COUNT field sets the format that field is written in.
		properties.setProperty("format_COUNT", "C10");
		ShapeDriver driver = new ShapeDriver();
		driver.openResource(null, path, properties);
		driver.writeResource(createDataSet(false), false, new StatusList());
		driver.closeResource();
		DataSet dataSet = read(path);
		// Index 1 is the second object, whose COUNT is 2; it is compared as trimmed text since its
		// type follows the format.
		SpatialInformationObject object = dataSet.getObjects(1, (ObjectIdRestriction) null, null, null)[1];
		assertEquals("2", String.valueOf(object.getAttributeSetAt(0).getRawObject(1)).trim());
		dataSet.close();
	}

	@Test
	void savesNewFilesThroughTheClient() throws Exception {
		String shp = path("new.shp");
		createDataSet(false).saveFile(shp, false, false);
		DataSet dataSet = read(shp);
		check(dataSet, false);
		dataSet.close();
		// The DXF driver writes but cannot read
		String dxf = path("new.dxf");
		createDataSet(true).saveFile(dxf, false, false);
		String text = new String(Files.readAllBytes(new File(dxf).toPath()), StandardCharsets.US_ASCII);
		// Splitting on each line that is just POINT, with an optional carriage return, gives one
		// more piece than there are such lines: 3 lines, one per point of model 1.
		assertEquals(3, text.split("\nPOINT\r?\n").length - 1);
		assertTrue(text.contains("Areas"));
		// Reopened (as Save As does), it describes itself without reading
		assertEquals(dxf, read(dxf).getDataSetDescription().getDataSetName());
	}

	@Test
	void explodesThePartsOfAShapefile() throws Exception {
		// A fresh model with the areas definition, filled below with two-part areas instead of the
		// ones createModels makes.
		Model model = Model.create(createModels(true)[1].getDefinition());
		CoordinateModel cm = CoordinateModel.CM_2D;
		for (int i = 1; i <= 3; i++) {
			SPath path = new SPath(cm);
			// Each area gets two closed parts, one at x 0 and one at x 10, in the same path.
			for (int part = 0; part < 2; part++) {
				path.moveTo(cm.createXY(10 * part, i));
				path.lineTo(cm.createXY(10 * part + 1, i));
				path.lineTo(cm.createXY(10 * part + 1, i + 1));
				path.close();
			}
			model.addObject(SpatialInformationObject.create(i, new SpatialArea(path),
				new AttributeSet(1, 0, new Object[] { "n" + i, Integer.valueOf(i) })), true);
		}
		String polys = path("polys.shp");
		new MemoryDataSet(new DataSetDescription("polys"), null, new Model[] { model }, null).saveFile(polys, false, false);
		ExplodeParts.explodePartsFile(polys, path("polys.parts.shp"), null);
		DataSet parts = read(path("polys.parts.shp"));
		// Three areas of two parts each give six single-part objects, read back under model id 1.
		assertEquals(6, parts.getObjects(1, (ObjectIdRestriction) null, null, null).length);
		parts.close();
	}

	@Test
	void opensAShapefileInTheCRSOfItsDescriptor() throws Exception {
		String shp = path("crs.shp");
		createDataSet(false).saveFile(shp, false, false);
		// The .ord file shares the shapefile's base name; reading picks its DataSetCRS up as the
		// data set's CRS.
		Files.write(new File(path("crs.ord")).toPath(), "DataSetCRS=31370\n".getBytes(StandardCharsets.UTF_8));
		DataSet dataSet = read(shp);
		assertEquals("31370", dataSet.getDataSetDescription().getCRS());
		check(dataSet, false);
		dataSet.close();
	}

	@Test
	void roundTripsGPX() throws Exception {
		String path = path("e.gpx");
		ResourceDriverInfo info = ResourceDriverManager.findWriteDriver(ResourceDriverManager.getResourceDriverInfo(), path);
		assertEquals(GPXDriver.class.getName(), info.getClassName());
		Model[] models = GPXDriver.getModels();
		CoordinateModel cm = CoordinateModel.CM_3D;
		// The waypoint sits at longitude 4.5, latitude 51.2 and elevation 12; its name holds angle
		// brackets that must survive XML escaping, its description is null and the time is kept as
		// text.
		models[0].addObject(SpatialInformationObject.create(1, new SpatialPoint(cm,
			new com.torvibex.orbit.core.coordinate.Coordinate[] { cm.createXYZ(4.5, 51.2, 12) }),
			new AttributeSet(1, 0, new Object[] { "w<1>", null, "2024-05-01T10:00:00Z" })), true);
		// m runs over the routes and tracks models, each getting one three-vertex line named
		// "line" + model id, that is line2 and line3.
		for (int m = 1; m <= 2; m++) {
			SPath path2 = new SPath(cm);
			path2.moveTo(cm.createXYZ(4, 51, 1));
			path2.lineTo(cm.createXYZ(4.1, 51.1, 2));
			path2.lineTo(cm.createXYZ(4.2, 51.3, 3));
			models[m].addObject(SpatialInformationObject.create(1, new SpatialLine(path2),
				new AttributeSet(1, 0, new Object[] { "line" + models[m].getId(), "d" })), true);
		}
		GPXDriver driver = new GPXDriver();
		driver.openResource(null, path, new Properties());
		driver.writeResource(new MemoryDataSet(new DataSetDescription("source"), null, models, null), false, new StatusList());
		// Writing back the data set it read keeps the content
		driver.writeResource(driver.readResource(false), false, new StatusList());
		driver.closeResource();
		DataSet dataSet = read(path);
		// The CRS comes back as 4326 even though the source description set none.
		assertEquals("4326", dataSet.getDataSetDescription().getCRS());
		SpatialInformationObject waypoint = dataSet.getObjects(GPXDriver.WAYPOINTS, (ObjectIdRestriction) null, null, null)[0];
		assertEquals(51.2, ((SpatialPoint) waypoint.getSpatialObject()).getCoordinate(0).getY(), 1e-9);
		assertEquals(12, ((SpatialPoint) waypoint.getSpatialObject()).getCoordinate(0).getZ(), 1e-9);
		assertEquals("w<1>", waypoint.getAttributeSetAt(0).getRawObject(0));
		assertEquals("2024-05-01T10:00:00Z", waypoint.getAttributeSetAt(0).getRawObject(2));
		for (long modelId : new long[] { GPXDriver.ROUTES, GPXDriver.TRACKS }) {
			SpatialInformationObject line = dataSet.getObjects(modelId, (ObjectIdRestriction) null, null, null)[0];
			// Each line keeps its three vertices, and the highest of them lies at latitude 51.3.
			assertEquals(3, line.getSpatialObject().getPath().listCoordinates().length);
			assertEquals(51.3, line.getSpatialObject().getBounds().getMaxY(), 1e-9);
			assertEquals("line" + modelId, line.getAttributeSetAt(0).getRawObject(0));
		}
		dataSet.close();
	}

	@Test
	void roundTripsOVT() throws Exception {
		String path = path("a.ovt");
		Properties parameters = new Properties();
		// BlockSize 2 splits the objects into blocks, which the attribute query below relies on.
		parameters.setProperty("BlockSize", "2");
		DataSetWriter.writeFile(path, 0, createDataSet(true), parameters, null);
		// The license type is unknown yet still counts as valid.
		assertEquals(Resources.TYPE_UNKNOWN_LICENSE, OVTDataSet.getLicenseType(path));
		assertTrue(OVTDataSet.hasValidLicenseType(path));
		OVTDataSet dataSet = new OVTDataSet(path);
		// Three points plus three areas make six objects.
		assertEquals(6, dataSet.getObjectCount());
		check(dataSet, true);
		// The attribute index of the file selects the block of object 3
		AttributeRestriction restriction = new AttributeRestriction(1);
		// The restriction asks for NAME equal to n3 in the Attributes set; only object 3 of model
		// 1 matches.
		restriction.add(new AttributeRestrictionItem("Attributes", "NAME", new Object[] { "n3" }));
		SpatialInformationObject[] found = dataSet.getObjects(1, restriction, null);
		assertEquals(1, found.length);
		assertEquals(3, found[0].getObjectId());
		dataSet.close();
	}

	@Test
	void writesAndOpensOVTThroughTheDriver() throws Exception {
		String path = path("b.ovt");
		new MemoryDataSet(new DataSetDescription("source"), null, createModels(false), null).saveFile(path, false, false);
		// The file written by saveFile with the .ovt extension is loaded back through
		// MemoryDataSet.loadFile.
		DataSet dataSet = MemoryDataSet.loadFile(path);
		check(dataSet, false);
		dataSet.close();
	}

	@Test
	void readsCSV() throws Exception {
		String path = path("b.csv");
		// Each row holds x, y, name and count separated by semicolons, matching the points
		// createModels makes, so check applies unchanged.
		Files.write(new File(path).toPath(), "10;20;n1;1\n20;40;n2;2\n30;60;n3;3\n".getBytes(StandardCharsets.UTF_8));
		Model points = createModels(false)[0];
		// The .model.ovf written next to the CSV gives the reader the model definition of the
		// points, with no objects.
		OVFFile.writeFile(path + ".model.ovf", 4, false, false, false,
			new Model[] { Model.create(points.getDefinition()) });
		DataKey config = new DataKey("CSV", "");
		config.addChild(new DataKey("Separator", ";"));
		DataKey spatial = config.addChild(new DataKey("SpatialColumns", ""));
		DataKey attributes = config.addChild(new DataKey("AttributeColumns", ""));
		String[] columns = { "X", "Y", "NAME", "COUNT" };
		// Columns 0 and 1 become the X and Y spatial columns, and columns 2 and 3 the NAME and
		// COUNT attribute columns, each selected by its index.
		for (int i = 0; i < columns.length; i++) {
			DataKey column = (i < 2) ?
				spatial.addChild(new DataKey("SpatialColumn", "")) :
				attributes.addChild(new DataKey("AttributeColumn", ""));
			column.addChild(new DataKey((i < 2) ? "ComponentName" : "AttributeName", columns[i]));
			column.addChild(new DataKey("ColumnIndex", "" + i));
		}
		// The reader finds the import configuration as the CSV path plus .import.ini.
		DataKeyStore.writeFile2(path + ".import.ini", "CSV import", config);
		DataSet dataSet = read(path);
		check(dataSet, false);
		dataSet.close();
	}

	@Test
	void readsOBJ() throws Exception {
		String path = path("c.obj");
		// Four vertices and two triangular faces; the fourth vertex at z 1 sets the maximum z.
		Files.write(new File(path).toPath(),
			"v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 1\nf 1 2 3\nf 1 3 4\n".getBytes(StandardCharsets.UTF_8));
		DataSet dataSet = read(path);
		ModelDefinition definition = dataSet.getModelDefinitions()[0];
		SpatialInformationObject[] objects = dataSet.getObjects(definition.getId(), (ObjectIdRestriction) null, null, null);
		assertTrue(objects.length > 0);
		assertEquals(1.0, dataSet.getBounds().getMaxZ(), 1e-9);
		dataSet.close();
	}

	@Test
	void readsCSVRowsShorterThanTheFilteredColumn() throws Exception {
		String path = path("f.csv");
		// A header line, two full rows and a row with only x and y.
		Files.write(new File(path).toPath(), "X;Y;NAME;COUNT\n10;20;n1;1\n20;40;n2;2\n40;80\n".getBytes(StandardCharsets.UTF_8));
		OVFFile.writeFile(path + ".model.ovf", 4, false, false, false,
			new Model[] { Model.create(createModels(false)[0].getDefinition()) });
		DataKey config = new DataKey("CSV", "");
		config.addChild(new DataKey("Separator", ";"));
		// The first line is skipped as data and gives the column names, so the spatial columns
		// below are selected by name rather than index.
		config.addChild(new DataKey("IgnoreFirstLine", "true"));
		config.addChild(new DataKey("FirstLineHasColumnNames", "true"));
		// Only rows whose COUNT equals 2 are kept.
		config.addChild(new DataKey("RowElementFilter", "COUNT:2"));
		config.addChild(new DataKey("AttributeColumns", ""));
		DataKey spatial = config.addChild(new DataKey("SpatialColumns", ""));
		for (String name : new String[] { "X", "Y" }) {
			DataKey column = spatial.addChild(new DataKey("SpatialColumn", ""));
			column.addChild(new DataKey("ComponentName", name));
			column.addChild(new DataKey("ColumnIndex", name));
		}
		DataKeyStore.writeFile2(path + ".import.ini", "CSV import", config);
		DataSet dataSet = read(path);
		// Only the row with COUNT 2 passes the filter; the row without a COUNT is rejected, not failed
		SpatialInformationObject[] objects = dataSet.getObjects(1, (ObjectIdRestriction) null, null, null);
		assertEquals(1, objects.length);
		// The surviving point is the row 20;40, so its y is 40.
		assertEquals(40, ((SpatialPoint) objects[0].getSpatialObject()).getCoordinate(0).getY(), 1e-9);
		dataSet.close();
	}

	@Test
	void readsOBJWithRelativeIndices() throws Exception {
		// Each face counts back from the vertices read before it, so it takes those of its own object
		String path = path("r.obj");
		// Negative indices count back three vertices and texture coordinates, and the string
		// follows each object's own vertices.
		String object = "vt 0 0\nvt 1 0\nvt 1 1\nf -3/-3 -2/-2 -1/-1\n";
		Files.write(new File(path).toPath(), ("o a\nv 0 0 0\nv 1 0 0\nv 1 1 0\n" + object +
			"o b\nv 0 0 5\nv 1 0 5\nv 1 1 5\n" + object).getBytes(StandardCharsets.UTF_8));
		DataSet dataSet = read(path);
		// Object a's face lies at z 0 and object b's at z 5, so the bounds span 0 to 5.
		assertEquals(0.0, dataSet.getBounds().getMinZ(), 1e-9);
		assertEquals(5.0, dataSet.getBounds().getMaxZ(), 1e-9);
		dataSet.close();
		// Corners without a slash have no texture index, also in a file without texture coordinates
		Files.write(new File(path).toPath(), "v 0 0 0\nv 1 0 0\nv 1 1 2\nf -3 -2 -1\n".getBytes(StandardCharsets.UTF_8));
		dataSet = read(path);
		// The face reaches the vertex at z 2 through index -1.
		assertEquals(2.0, dataSet.getBounds().getMaxZ(), 1e-9);
		dataSet.close();
	}

	@Test
	void readsPLY() throws Exception {
		String path = path("d.ply");
		// The header declares two vertices in binary little-endian, each with float x, y and z and
		// an unsigned byte red.
		byte[] header = ("ply\nformat binary_little_endian 1.0\nelement vertex 2\nproperty float x\n" +
			"property float y\nproperty float z\nproperty uchar red\nend_header\n").getBytes(StandardCharsets.US_ASCII);
		// Each vertex takes 3 x 4 + 1 = 13 bytes, 26 bytes for both.
		ByteBuffer body = ByteBuffer.allocate(2 * 13).order(ByteOrder.LITTLE_ENDIAN);
		// Vertex one is (1, 2, 3) with red 7; vertex two is (4, 5, 6) with red 9.
		body.putFloat(1).putFloat(2).putFloat(3).put((byte) 7).putFloat(4).putFloat(5).putFloat(6).put((byte) 9);
		// The file is the header bytes followed directly by the body bytes.
		byte[] file = new byte[header.length + body.capacity()];
		System.arraycopy(header, 0, file, 0, header.length);
		System.arraycopy(body.array(), 0, file, header.length, body.capacity());
		Files.write(new File(path).toPath(), file);
		PLYReader reader = new PLYReader(path);
		reader.openFile();
		Model model = reader.getVertexModel();
		reader.closeFile();
		assertEquals(2, model.getObjectCount());
		// The test expects object id 1 to be the second vertex, the one at z 6 with red 9.
		SpatialInformationObject vertex = model.findObject(1);
		assertEquals(6.0, ((SpatialPoint) vertex.getSpatialObject()).getCoordinate(0).getZ(), 1e-9);
		// The red value comes back as a byte in the first attribute.
		assertEquals((byte) 9, vertex.getAttributeSetAt(0).getRawObject(0));
	}
}
