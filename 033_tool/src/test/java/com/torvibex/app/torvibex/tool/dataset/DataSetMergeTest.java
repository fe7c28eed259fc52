/*
 * Starts the application once under a temporary system path and opens one shared client for all
 * tests. Two tests write small point files with write, open them through the client and call
 * DataSetMerge.merge directly. The third fills the source fields of a MergeDataSetsSidePanel, runs
 * go on its own thread, answers the save dialog found among the open windows, and reopens the
 * result with a fresh client.
 */
package com.torvibex.app.torvibex.tool.dataset;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The merge of the processing tools side bar: two point files opened through the orbit client,
 * the models of one added to the other; an exact merge of models that differ is refused; the
 * side panel merges two files into a new target chosen in its save dialog (run under a display:
 * xvfb-run).
 */
class DataSetMergeTest {

	@TempDir
	static File directory;

	/**
	 * Opened in start and shared by every test.
	 */
	static I_OrbitClient client;

	@BeforeAll
	static void start() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		client = OrbitClientFactory.create();
		client.open();
	}

	@Test
	void addsTheModelsOfOneDataSetToTheOther() throws Exception {
		I_DataSet input = client.openDataSet(write("a.oxf", "Trees", 2));
		I_DataSet output = client.openDataSet(write("b.oxf", "Poles", 3));
		// Both files hold a model with id 1, so the added Trees model must come out as id 2, after
		// the existing Poles model.
		DataSetMerge.merge(DataSetMerge.MODELS_ADD, input, output);
		ModelDefinition[] models = output.getModelDefinitions();
		assertEquals(2, models.length);
		assertEquals("Trees", models[1].getUserName());
		assertEquals(2, models[1].getId());
		// Both Trees points are copied into the new model.
		assertEquals(2, output.getModel(2).getObjectCount());
	}

	@Test
	void refusesAnExactMergeOfModelsThatDiffer() throws Exception {
		I_DataSet input = client.openDataSet(write("c.oxf", "Trees", 1));
		I_DataSet output = client.openDataSet(write("d.oxf", "Poles", 1));
		// The Trees and Poles definitions differ only in their names, yet the exact mode throws
		// with this fixed message.
		Exception e = assertThrows(Exception.class, () -> DataSetMerge.merge(DataSetMerge.MODELS_MERGE_EXACT, input, output));
		assertEquals("DataSetMerge : Models don't match exactly.", e.getMessage());
	}

	@Test
	void panelMergesTwoFilesIntoTheChosenTarget() throws Exception {
		// Shapefiles as users have them, without a resource descriptor (.ord)
		String source1 = write("e.shp", "Trees", 3);
		String source2 = write("f.shp", "Poles", 2);
		new File(directory, "e.ord").delete();
		new File(directory, "f.ord").delete();
		File target = new File(directory, "merged.ovf");
		MergeDataSetsSidePanel panel = new MergeDataSetsSidePanel();
		// Text is set on the event thread; the first two text fields in component order are taken
		// as the two sources, so a layout change can shift them.
		SwingUtilities.invokeAndWait(() -> {
			List<Component> fields = components(panel.getPanel()).stream().filter(c -> c instanceof JTextField).toList();
			((JTextField) fields.get(0)).setText(source1);
			((JTextField) fields.get(1)).setText(source2);
		});
		// go blocks while its save dialog is open, so it runs apart from the test thread, which
		// then looks for that dialog.
		Thread merge = new Thread(panel::go);
		merge.start();
		JFileChooser chooser = null;
		// Polls every 100 ms for up to 100 rounds, about 10 seconds, for a showing window that
		// holds a JFileChooser; if none appears, dialog stays null and the next step fails.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					chooser = (JFileChooser) components(window).stream().filter(c -> c instanceof JFileChooser).findFirst().orElse(null);
				}
			}
		}
		// An effectively final copy for the lambda below.
		JFileChooser dialog = chooser;
		SwingUtilities.invokeAndWait(() -> {
			dialog.setSelectedFile(target);
			// Approving on the event thread closes the dialog with merged.ovf as the target,
			// letting go continue.
			dialog.approveSelection();
		});
		// Waits at most 30 seconds for the merge to finish.
		merge.join(30000);
		// A separate client reads the written file.
		I_OrbitClient reader = OrbitClientFactory.create();
		reader.open();
		I_DataSet merged = reader.openDataSet(target.getPath());
		ModelDefinition[] models = merged.getModelDefinitions();
		assertEquals(2, models.length);
		// 3 Trees plus 2 Poles give 5, summed so the test does not depend on which model comes
		// first.
		assertEquals(5, merged.getModel(models[0].getId()).getObjectCount() + merged.getModel(models[1].getId()).getObjectCount());
	}

	/**
	 * Depth-first walk that lists every descendant, each container before its children.
	 */
	private static List<Component> components(Container container) {
		List<Component> found = new ArrayList<>();
		for (Component c : container.getComponents()) {
			found.add(c);
			if (c instanceof Container) {
				found.addAll(components((Container) c));
			}
		}
		return found;
	}

	/** A point file with one model of the given name and count of points. */
	private static String write(String name, String modelName, int count) throws Exception {
		// The model id is always 1; the points sit at (i, i), with ids from 1 and no attribute
		// sets.
		Model model = Model.create(new ModelDefinition(1, modelName, CoordinateModel.CM_2D, SpatialPoint.TYPE, 0));
		for (int i = 0; i < count; i++) {
			model.addObject(SpatialInformationObject.create(i + 1, new SpatialPoint(CoordinateModel.CM_2D,
				new Coordinate[] { CoordinateModel.CM_2D.createXY(i, i) }), null), true);
		}
		String file = new File(directory, name).getPath();
		new MemoryDataSet(new DataSetDescription(name), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file, true, false);
		return file;
	}
}
