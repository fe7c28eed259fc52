/*
 * Checks that a construction data set loaded from an OVF file with only an empty point model and
 * an empty line model starts without objects and can still create a new point object.
 */
package com.torvibex.orbitx.interactive.construction;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.driver.ovf.OVFFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConstructionDataSetTest {

	@TempDir
	File directory;

	@Test
	void aFileWithoutCirclesLoadsAndTakesNewObjects() throws Exception {
		String fileName = new File(directory, "constructions.ovf").getPath();
		OVFFile.writeFile(fileName, 1, false, false, false, new Model[] {
			Model.create(Points.createModelDefinition()), Model.create(Lines.createModelDefinition()) });

		ConstructionDataSet dataSet = new ConstructionDataSet();
		dataSet.setFileName(fileName);
		dataSet.load();
		assertFalse(dataSet.hasObjects());
		CoordinateModel model = Constructions.COORDINATE_MODEL;
		// A point at (1,2) in the constructions coordinate model must yield an object, after which
		// the data set reports that it has objects.
		assertNotNull(dataSet.createObject(Points.TYPE_POINT, SpatialPoint.create(model, model.createXY(1, 2))));
		assertTrue(dataSet.hasObjects());
	}
}
