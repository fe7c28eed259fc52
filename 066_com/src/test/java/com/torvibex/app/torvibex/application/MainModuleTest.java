package com.torvibex.app.torvibex.application;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.spath.SPath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The desktop program started through MainModule (run under a display: xvfb-run).
 */
class MainModuleTest {

	@TempDir
	static File directory;

	private static MainModule mainModule;

	@BeforeAll
	static void start() throws Exception {
		mainModule = MainModule.start(new String[] { "-automated", "-systempath", directory.getPath() });
	}

	@Test
	void showsMainFrameWithMenuBarDataSetListAndMap() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = mainModule.getFrame();
			assertTrue(frame.isShowing());
			assertTrue(frame.getJMenuBar().getMenuCount() > 0);
			assertTrue(mainModule.getViewModule().getDataSetListViewContainer().getComponent().isShowing());
			assertTrue(mainModule.getViewModule().getViewportComponent2D().getComponent().isShowing());
		});
	}

	@Test
	void workspaceSavedAndOpenedAgainHoldsDataSet() throws Exception {
		String dataSet = writeDataSet("areas");
		String workspace = new File(directory, "work.ogw").getPath();
		SwingUtilities.invokeAndWait(() -> mainModule.getViewModule().openFiles(new String[] { dataSet }, false, true));
		SwingUtilities.invokeAndWait(() -> {
			assertNotNull(mainModule.getViewModule().getDataSetList().find(dataSet));
			mainModule.saveWorkspace(workspace);
		});
		// A new workspace asks before it closes the data sets
		answeringYes(() -> mainModule.newWorkspace());
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(0, mainModule.getViewModule().getDataSetList().size());
			mainModule.openWorkspace(workspace);
			assertNotNull(mainModule.getViewModule().getDataSetList().find(dataSet));
		});
	}

	/* Run on the event thread, answering yes to the questions it asks */
	private static void answeringYes(Runnable runnable) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				runnable.run();
			} finally {
				done.countDown();
			}
		});
		while (!done.await(100, TimeUnit.MILLISECONDS)) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					for (Component component : ((JDialog) window).getContentPane().getComponents()) {
						if (component instanceof JOptionPane) {
							SwingUtilities.invokeLater(() -> ((JOptionPane) component).setValue(JOptionPane.YES_OPTION));
						}
					}
				}
			}
		}
	}

	/* A data set file holding one area */
	private static String writeDataSet(String name) throws Exception {
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(CoordinateModel.CM_2D.createXY(0, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(20, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(20, 10));
		path.close();
		Model model = Model.create(new ModelDefinition(1, "Areas", CoordinateModel.CM_2D, SpatialArea.TYPE, 2));
		model.addObject(new SpatialInformationObject(1, new SpatialArea(path), null), true);
		Legend legend = new Legend(Legend.DEFAULT_LEGEND_NAME, false, new LegendSetup[] { new LegendSetup(1, new PathRenderer(), new ModifierSet()) });
		String file = new File(directory, name + ".oxf").getPath();
		new MemoryDataSet(new DataSetDescription(name), DataSetPermissions.FULL_EDITING, new Model[] { model }, legend).saveFile(file, true, true);
		return file;
	}
}
