/*
 * Builds a one-parcel left model and a two-zone right model in memory, saves them as files, and
 * opens both through a client. It then runs SpatialJoinWorker.doInBackground directly on the test
 * thread, so the join finishes before the output is read. The reloaded output must hold the single
 * parcel with two rows in its Parcels set, one per zone.
 */
package com.torvibex.app.torvibex.tool.join;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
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
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The spatial join of the processing tools side bar, merged into the left set without one object
 * per intersection: a parcel over two zones stays one object, with one joined row per zone whose
 * values follow the joined definition (a right name that clashes is renamed Name_1).
 */
class SpatialJoinWorkerTest {

	@TempDir
	static File directory;

	@Test
	void mergesEveryMatchIntoTheOneLeftObjectInDefinitionOrder() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// The left set holds only Name, with id 1.
		AttributeSetDefinition parcels = new AttributeSetDefinition(1, "Parcels");
		parcels.add(new AttributeDefinition("Name", null, AttributeTypes.STRING, null));
		// The right set also has id 1 and its own Name attribute, which clashes with the left
		// Name.
		AttributeSetDefinition zones = new AttributeSetDefinition(1, "Zones");
		AttributeDefinition name = new AttributeDefinition("Name", null, AttributeTypes.STRING, null);
		AttributeDefinition code = new AttributeDefinition("Code", null, AttributeTypes.STRING, null);
		zones.add(name);
		zones.add(code);
		// The parcel is the 10 by 10 square from (0, 0).
		Model left = Model.create(ModelDefinition.create(1, "Parcels", CoordinateModel.CM_2D, SpatialArea.TYPE, 2, parcels));
		left.addObject(square(1, 0, 10, AttributeSet.create(parcels, 1, new Object[] { "p" }, true)), true);
		Model right = Model.create(ModelDefinition.create(1, "Zones", CoordinateModel.CM_2D, SpatialArea.TYPE, 2, zones));
		// Zone 1 covers x 0 to 5 and zone 2 covers x 5 to 10, both with y 0 to 5, so each lies
		// within the parcel.
		right.addObject(square(1, 0, 5, AttributeSet.create(zones, 1, new Object[] { "z1", "c1" }, true)), true);
		right.addObject(square(2, 5, 5, AttributeSet.create(zones, 1, new Object[] { "z2", "c2" }, true)), true);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet leftDataSet = client.openDataSet(write("parcels.ovf", left));
		I_DataSet rightDataSet = client.openDataSet(write("zones.ovf", right));
		String output = new File(directory, "joined.ovf").getPath();

		Model leftModel = leftDataSet.getModel(1);
		// Attributes are chosen as Code then Name, the reverse of the zones definition, and
		// results go into the left Parcels set; a no-op Runnable is the last argument.
		new SpatialJoinWorker(output, leftDataSet, leftModel, rightDataSet, rightDataSet.getModel(1), zones, Arrays.asList(code, name),
			leftModel.getDefinition().findAttributeSet("Parcels"), true, false, false, false, new ToolProgressBar(), () -> {}).doInBackground();

		Model joined = MemoryDataSet.loadFile(output).getFirstModel();
		assertEquals(1, joined.getObjectCount());
		SpatialInformationObject parcel = joined.listObjects().get(0);
		AttributeSetDefinition definition = joined.getDefinition().findAttributeSet("Parcels");
		// Returns the parcel's rows of the Parcels set, one per matched zone.
		AttributeSet[] rows = parcel.filterAttributeSetId(definition.getId());
		assertEquals(2, rows.length);
		// Each row holds the parcel name, then the chosen zone values in the chosen order: Code
		// before Name, so c1 precedes z1.
		assertArrayEquals(new Object[] { "p", "c1", "z1" }, rows[0].getObjects(parcel, definition));
		assertArrayEquals(new Object[] { "p", "c2", "z2" }, rows[1].getObjects(parcel, definition));
	}

	/**
	 * A closed square path starting at (x, 0) with the given side, going right, up, left and back.
	 */
	private static SpatialInformationObject square(long id, double x, double size, AttributeSet attributes) {
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(new Coord2dDouble(x, 0));
		path.lineTo(new Coord2dDouble(x + size, 0));
		path.lineTo(new Coord2dDouble(x + size, size));
		path.lineTo(new Coord2dDouble(x, size));
		path.close();
		return SpatialInformationObject.create(id, new SpatialArea(path), attributes);
	}

	/**
	 * Saves the model alone in a new data set and returns the path for openDataSet.
	 */
	private static String write(String name, Model model) throws Exception {
		String file = new File(directory, name).getPath();
		new MemoryDataSet(new DataSetDescription(name), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file, true, false);
		return file;
	}
}
