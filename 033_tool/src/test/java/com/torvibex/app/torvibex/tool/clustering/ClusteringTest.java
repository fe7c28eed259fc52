/*
 * Builds a point model with two attribute sets in memory, saves it as poles.ovf in a temporary
 * directory, runs Clustering.clusteringData through an opened client, and reloads both the cluster
 * file and the children file written beside it. Start.init must run first so that the models and
 * files are created under the temporary system path.
 */
package com.torvibex.app.torvibex.tool.clustering;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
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
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.TreeMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The clustering tool of the processing tools side bar: three poles, each with a name and a height
 * set, two of them 10 cm apart, give two clusters and three children.
 */
class ClusteringTest {

	/**
	 * Static, so the same directory serves Start.init and every file of the test.
	 */
	@TempDir
	static File directory;

	@Test
	void writesEachClusterAndChildOnceWithAllItsAttributeSets() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		AttributeSetDefinition names = new AttributeSetDefinition(1, "Names");
		names.add(new AttributeDefinition("Name", null, AttributeTypes.STRING, null));
		AttributeSetDefinition sizes = new AttributeSetDefinition(2, "Sizes");
		sizes.add(new AttributeDefinition("Height", null, AttributeTypes.FLOAT8, null));
		Model model = Model.create(ModelDefinition.create(1, "Poles", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0, names, sizes));
		// The first two x values are 0.1 apart and the third lies 100 further on, all at the same
		// y, so only the first pair can share a cluster.
		double[] xs = { 150000, 150000.1, 150100 };
		for (int i = 0; i < xs.length; i++) {
			// Object ids run 1 to 3, with names p0 to p2 and heights 5.0 to 7.0, one row in each
			// attribute set.
			model.addObject(new SpatialInformationObject(i + 1, new SpatialPoint(CoordinateModel.CM_2D,
				new Coordinate[] { CoordinateModel.CM_2D.createXY(xs[i], 170000) }), new AttributeSet[] {
				AttributeSet.create(names, 1, new Object[] { "p" + i }, true), AttributeSet.create(sizes, 1, new Object[] { 5.0 + i }, true) }), true);
		}
		DataSetDescription description = new DataSetDescription("poles.ovf");
		description.setCRS("31370");
		File input = new File(directory, "poles.ovf");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(input.getPath(), true, false);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		File output = new File(directory, "clusters.ovf");
		// Runs with empty options and a null last argument; the call must report true.
		assertTrue(Clustering.clusteringData(client, input, output, new TreeMap<String, Object>(), null));
		client.close();

		Model clusters = MemoryDataSet.loadFile(output.getPath()).getFirstModel();
		// Two clusters: the close pair and the lone far point.
		assertEquals(2, clusters.getObjectCount());
		// The children file takes the output name followed by _children.
		Model children = MemoryDataSet.loadFile(new File(directory, "clusters_children.ovf").getPath()).getFirstModel();
		assertEquals(3, children.getObjectCount());
		for (SpatialInformationObject child : children.listObjects()) {
			// Each child keeps both its Names row and its Sizes row.
			assertEquals(2, child.getAttributeSetCount());
		}
	}
}
