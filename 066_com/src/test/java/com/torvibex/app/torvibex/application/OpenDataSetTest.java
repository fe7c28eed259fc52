/*
 * Builds a small data set file of three points in the temporary system folder and hands its path
 * to the view module as a dropped file, in a program started in automated mode. After the drop has
 * run on the event thread, the program must hold exactly that one data set, and its data set list
 * must have an entry for it.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

/**
 * A data set file is opened the way a file dropped on the map is opened (the drag-and-drop path,
 * no file dialog) and shows up in the data set list of the running program.
 */
class OpenDataSetTest {

	@TempDir
	static File directory;

	@Test
	void droppedFileIsInTheDataSetList() throws Exception {
		// Starts the whole program on the temporary folder as system path; the view module gives
		// access to both the drop entry point and the client.
		MainModule mainModule = MainModule.start(new String[] { "-automated", "-systempath", directory.getPath() });
		ViewModule viewModule = mainModule.getViewModule();

		// One 3D point model; each object gets id i + 1 and one coordinate, so the three points
		// differ by 1 in x and in y.
		Model model = Model.create(new ModelDefinition(1, "Points", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0));
		for (int i = 0; i < 3; i++) {
			model.addObject(SpatialInformationObject.create(i + 1, new SpatialPoint(CoordinateModel.CM_3D,
				new Coordinate[] { CoordinateModel.CM_3D.createXYZ(150000 + i, 170000 + i, 20) }), null), true);
		}
		File file = new File(directory, "points.oxf");
		DataSetDescription description = new DataSetDescription(file.getName());
		description.setCRS("31370");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file.getPath(), true, false);

		viewModule.dropFile(file.getPath());
		// The drop is handled later on the event thread; this waits until it has run.
		SwingUtilities.invokeAndWait(() -> { });

		// Exactly one data set: the drop opened the file once.
		assertEquals(1, viewModule.getOrbitClient().getDataSetCount());
		assertNotNull(viewModule.getDataSetList().find(viewModule.getOrbitClient().getDataSet(0)));
	}
}
