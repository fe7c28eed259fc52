/*
 * Exercises saving and loading a memory data set through a file driver added at start-up,
 * DataObjectFileDriver, which keeps a data set as one file in the object-transport encoding. The
 * first test builds a model of three attributed triangles, saves it with descriptor and legend,
 * loads it back and compares names, attributes and geometry. The second opens a data set through
 * the client, replaces its models and checks the change flag before and after saving. Both depend
 * on init having started the runtime and registered the driver.
 */
package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.legend.LegendFactory;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.driver.ResourceDriver;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverInfo;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.orbit.system.dataset.driver.ResourcePool;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.dataobject.binary.ObjectTransportProtocol;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A memory data set saved to a file and loaded back through the client, the resource data set
 * and a resource driver, with its resource descriptor (.ord) and legend (.olg).
 */
class MemoryDataSetFileTest {

	@TempDir
	static File directory;

	/**
	 * Stands in for the file drivers of driver.standard (which depends on this part): stores the
	 * data set in the data-object form the servers transport it in.
	 */
	public static final class DataObjectFileDriver implements ResourceDriver {
		/**
		 * Only set and returned through the context methods; reading and writing never use it.
		 */
		private DataSet context;
		/**
		 * Set by openResource and used as the file path by readResource and writeResource, so
		 * openResource must be called first.
		 */
		private String resourceName;

		public ResourceDriverInfo getDriverInfo() {
			// The single format claims files matching *.odo, the extension both tests use.
			return new ResourceDriverInfo(getClass().getName(), "Data object files", "test", "1.0",
				new ResourceFormat[] { new ResourceFormat("ODO", "Data object file", "1.0", "*.odo", 1.0F, 1.0F, true, false, new Properties()) });
		}
		public DataSet getContext() { return context; }
		public void setContext(DataSet context) { this.context = context; }
		/**
		 * Opening only records the name; the file is touched only when reading or writing.
		 */
		public void openResource(ResourcePool pool, String name, Properties properties) { resourceName = name; }
		public void closeResource() {}
		public void resetResource() {}
		public boolean hasDynamicReading() { return false; }
		public boolean canReadResource() { return true; }
		public boolean canWriteResource() { return true; }

		public DataSet readResource(boolean connect) throws Exception {
			File file = new File(resourceName);
			// A missing file reads as an empty, fully editable data set named after the file.
			if (!file.exists()) return new MemoryDataSet(new DataSetDescription(file.getName()), DataSetPermissions.FULL_EDITING, new Model[0], null);
			// The whole file is decoded in one go and the result is cast to DataSet.
			return (DataSet)new ObjectTransportProtocol(ObjectTransportProtocol.MAGIC, null).decodeFromBuffer(
				ByteBuffer.wrap(Files.readAllBytes(file.toPath())), new MBoolean(false), new MBoolean(false), new MInteger(0), new MInteger(0));
		}

		public void writeResource(DataSet data, boolean connect, StatusList statusList) throws Exception {
			// Whatever DataSet type is passed, the models from ModelMerger.createModels are
			// re-wrapped with its description in a MemoryDataSet, so the file always holds a
			// memory data set.
			MemoryDataSet memory = new MemoryDataSet(data.getDataSetDescription(), DataSetPermissions.FULL_EDITING, ModelMerger.createModels(data), null);
			// Every write replaces the file with the full encoding.
			Files.write(new File(resourceName).toPath(), new ObjectTransportProtocol(ObjectTransportProtocol.MAGIC, null).encodeToArray(0, memory, null, true));
		}
	}

	@BeforeAll
	static void init() {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// Registered by class name, so the manager can choose this driver for .odo names.
		ResourceDriverManager.addDriver(DataObjectFileDriver.class.getName());
	}

	@Test
	void savesAndLoadsModelsObjectsAndLegend() throws Exception {
		AttributeSetDefinition attributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
			AttributeSetDefinition.DEFAULT_ATTRIBUTESET_NAME);
		attributes.add(new AttributeDefinition("Name", null, AttributeTypes.STRING, null));
		attributes.add(new AttributeDefinition("Height", null, AttributeTypes.FLOAT8, null));
		// One attribute set holding Name as a string and Height as FLOAT8.
		ModelDefinition definition = ModelDefinition.create(1, "Buildings", CoordinateModel.CM_2D, SpatialArea.TYPE, 2, attributes);
		Model model = Model.create(definition);
		// Object i is the triangle (10i, 0), (10i + 5, 0), (10i + 5, 5) with name "bi" and height
		// 3.5 * i.
		for (int i = 1; i <= 3; i++) {
			SPath path = new SPath(CoordinateModel.CM_2D);
			path.moveTo(new Coord2dDouble(10 * i, 0));
			path.lineTo(new Coord2dDouble(10 * i + 5, 0));
			path.lineTo(new Coord2dDouble(10 * i + 5, 5));
			path.close();
			model.addObject(SpatialInformationObject.create(i, new SpatialArea(path),
				AttributeSet.create(attributes, i, new Object[] { "b" + i, 3.5 * i }, true)), true);
		}
		DataSetDescription description = new DataSetDescription("buildings");
		MemoryDataSet dataSet = new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model },
			LegendFactory.createDefaultModelsLegend(description, new Model[] { model }));
		String fileName = new File(directory, "buildings.odo").getPath();
		// Besides the data file this save writes the .ord descriptor and .olg legend checked next.
		dataSet.saveFile(fileName, true, true);
		assertTrue(new File(directory, "buildings.ord").exists());
		assertTrue(new File(directory, "buildings.olg").exists());

		MemoryDataSet loaded = MemoryDataSet.loadFile(fileName);
		assertEquals(1, loaded.getModelCount());
		Model loadedModel = loaded.getFirstModel();
		assertEquals("Buildings", loadedModel.getDefinition().getName());
		// One legend entry, from the default legend built for the single model.
		assertEquals(1, loaded.getLegend().size());
		List<SpatialInformationObject> objects = loadedModel.listObjects();
		assertEquals(3, objects.size());
		// Taken by list position, so the test relies on objects coming back in insertion order.
		SpatialInformationObject object = objects.get(1);
		assertEquals(2, object.getObjectId());
		// Object 2 has height 3.5 * 2 = 7.0, read back as a Double.
		assertEquals(7.0, object.getAttribute(loadedModel.getDefinition(), "Attributes", "Height"));
		assertEquals("b2", object.getAttribute(loadedModel.getDefinition(), "Attributes", "Name"));
		// Object 2 spans x from 20 to 25, so its bounds must end exactly at 25.
		assertEquals(25.0, object.getSpatialObject().getBounds().getMaxX(), 0.0);
	}

	/** Models set through the client, undoable as by default, are unsaved changes until saved. */
	@Test
	void modelsSetThroughTheClientAreChangesUntilSaved() throws Exception {
		String fileName = new File(directory, "edited.odo").getPath();
		// An empty data set is saved first so the client has an existing file to open.
		new MemoryDataSet(new DataSetDescription("edited"), DataSetPermissions.FULL_EDITING, new Model[0], null).saveFile(fileName, true, false);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet dataSet = client.openDataSet(fileName);
		// Replacing the models counts as an unsaved change until save clears it.
		dataSet.setModels(new Model[] { Model.create(new ModelDefinition(1, "Edits", CoordinateModel.CM_2D, SpatialArea.TYPE, 0)) });
		assertTrue(dataSet.hasChanged());
		dataSet.save();
		assertFalse(dataSet.hasChanged());
		client.close();
	}
}
