/*
 * Starts the desktop program once in automated mode with a temporary system path. It checks the
 * main frame, saving and reopening a workspace, closing edited data, the creation wizards,
 * distance measuring on the map and the licence dialog. Most Swing work runs through
 * invokeAndWait. A call that opens a modal dialog is started with invokeLater, and the test thread
 * polls Window.getWindows until the dialog shows, either to inspect it or, through answering, to
 * set the answer of a JOptionPane. writeDataSet writes a one-area data set file that a test can
 * open, and find and visibleIn look up and check components.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.orbit.core.coordinate.Coordinate;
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
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObject;
import com.torvibex.orbitx.uif.measure.MeasureUtil;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureMode;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.action.ToolAction;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
			// At least one menu is expected on the frame's menu bar.
			assertTrue(frame.getJMenuBar().getMenuCount() > 0);
			assertTrue(mainModule.getViewModule().getDataSetListViewContainer().getComponent().isShowing());
			assertTrue(mainModule.getViewModule().getViewportComponent2D().getComponent().isShowing());
		});
	}

	@Test
	void workspaceSavedAndOpenedAgainHoldsDataSet() throws Exception {
		String dataSet = writeDataSet("areas");
		String workspace = new File(directory, "work.ogw").getPath();
		// Opened in its own event-thread call, so the events it queues run before the next block
		// looks the data set up.
		SwingUtilities.invokeAndWait(() -> mainModule.getViewModule().openFiles(new String[] { dataSet }, false, true));
		SwingUtilities.invokeAndWait(() -> {
			assertNotNull(mainModule.getViewModule().getDataSetList().find(dataSet));
			// Saved while the data set is open, so the workspace file should refer to it.
			mainModule.saveWorkspace(workspace);
		});
		// A new workspace asks before it closes the data sets
		answeringYes(() -> mainModule.newWorkspace());
		SwingUtilities.invokeAndWait(() -> {
			// A count of zero confirms the new workspace closed the opened data set before the
			// workspace is reopened.
			assertEquals(0, mainModule.getViewModule().getDataSetList().size());
			mainModule.openWorkspace(workspace);
			assertNotNull(mainModule.getViewModule().getDataSetList().find(dataSet));
		});
	}

	@Test
	void newWorkspaceClosesEditedDataSetNotSaved() throws Exception {
		String dataSet = writeDataSet("edited");
		// An array of one lets the lambda hand the data set back to the test thread.
		I_DataSet[] set = new I_DataSet[1];
		SwingUtilities.invokeAndWait(() -> {
			mainModule.getViewModule().openFiles(new String[] { dataSet }, false, true);
			set[0] = mainModule.getViewModule().getDataSetList().find(dataSet).getDataSet();
		});
		// Built from ids 1 and 1, the model and object ids that writeDataSet uses. It is applied
		// off the event thread, so the data set has an edit when the new workspace asks.
		set[0].change(new DataSetChangeList(null, null, null, new DataSetChange[] { new RemoveObject(1, 1) }), false);
		// Answering no: the edits are not saved, and the data set is closed all the same
		answering(JOptionPane.NO_OPTION, () -> mainModule.newWorkspace());
		assertTrue(set[0].isClosed());
	}

	@Test
	void wizardsOpenAtTheirFirstStep() throws Exception {
		// Started behind the licence check, which keeps their actions disabled for the unlicensed product
		ActionCenter actions = mainModule.getActionCenter();
		SwingUtilities.invokeAndWait(() -> {
			for (ToolAction action : new ToolAction[] { actions.getShowNewDataSet(), actions.getShowNewWebConnection(),
					actions.getShowNewDatabaseResource(), actions.getShowNewDatabaseConnection() }) {
				// Each action opens a wizard dialog whose title begins with "Create new".
				actions.actionPerformed(action);
			}
			int shown = 0;
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getTitle().startsWith("Create new")) {
					shown++;
					// Hidden once counted, so that later tests polling the windows do not find
					// these dialogs showing.
					window.setVisible(false);
				}
			}
			// One dialog for each of the four actions.
			assertEquals(4, shown);
		});
	}

	@Test
	void measuresTheDistanceBetweenTwoClickedPointsOnTheMap() throws Exception {
		measureOnTheMap("31370");
	}

	/* A map without CRS (a data set without one, no default CRS) measures in its own units */
	@Test
	void measuresOnAMapWithoutCRS() throws Exception {
		measureOnTheMap(null);
	}

	/**
	 * Clicks two points with the multi-vertex line tool and reads the measured length. (1000,
	 * 1000) and (1030, 1040) are 30 and 40 apart, so the length is sqrt(900 + 1600) = 50. The
	 * tolerance of 0.5 allows for rounding the clicks to whole pixels.
	 */
	private static void measureOnTheMap(String crs) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Container panel = mainModule.getViewModule().getMeasureControlPanel().getComponent();
			// The refused copy option hides the first button panel, not the measurement buttons
			mainModule.getViewModule().getDesktop().getMeasureManager().setFirstButtonPanel(false);
			// The point mode button is matched by its action command, the mode number as text. It
			// must be visible up to the panel.
			assertTrue(visibleIn(panel, find(panel, AbstractButton.class, "" + MeasureMode.MODE_POINT)));
			I_ViewportComponent map = mainModule.getViewModule().getViewportComponent2D();
			ViewDefinition view = map.getViewport().getViewDefinition();
			view.setCRS(crs);
			view.setPointSystemArea(1000, 1000, 0.001, 0);
			// The changed definition is set back on the viewport, so the clicks below convert
			// through it.
			map.getViewport().setViewDefinition(view);
			find(panel, AbstractButton.class, "Measure multi-vertex line").doClick();
			for (double[] xy : new double[][] { { 1000, 1000 }, { 1030, 1040 } }) {
				// Converts each system point to a component pixel, which is then rounded to int
				// for the mouse event.
				Coordinate c = MeasureUtil.systemToComponent(map, xy[0], xy[1]);
				// A button 1 release with click count 1 is sent for each point, with no press
				// before it.
				map.getComponent().dispatchEvent(new MouseEvent(map.getComponent(), MouseEvent.MOUSE_RELEASED, 0, 0,
						(int) Math.round(c.getX()), (int) Math.round(c.getY()), 1, false, MouseEvent.BUTTON1));
			}
			JLabel length = find(panel, JLabel.class, "Length");
			Container row = length.getParent();
			// The length value is the label that follows "Length" in the same parent.
			String value = ((JLabel) row.getComponent(Arrays.asList(row.getComponents()).indexOf(length) + 1)).getText();
			// Parses the text before the first space; the unit comes after it.
			assertEquals(50, Double.parseDouble(value.substring(0, value.indexOf(' '))), 0.5);
		});
	}

	@Test
	void licenceManagerShowsThatNoLicenceIsInstalled() throws Exception {
		// Checked first: with no licence installed, the program does not allow content editing.
		assertFalse(mainModule.productAllowsContentEditing());
		SwingUtilities.invokeLater(() -> mainModule.openSystemPanel());
		JDialog dialog = null;
		// Polls every 100 ms for at most 100 rounds, about 10 seconds, for a showing dialog titled
		// "License".
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog && "License".equals(((JDialog) window).getTitle())) {
					dialog = (JDialog) window;
				}
			}
		}
		assertNotNull(dialog);
		JDialog licenceDialog = dialog;
		SwingUtilities.invokeAndWait(() -> {
			// A null text matches the first JTable, which has no rows when no licence is
			// installed.
			assertEquals(0, find(licenceDialog.getContentPane(), JTable.class, null).getRowCount());
			licenceDialog.dispose();
		});
	}

	/* The first component of a type whose text (or action command of a button) is the given one, any for null */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		// Depth-first, returning the first match in component order. Labels match by text and
		// buttons by action command; other types match only when text is null.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof JLabel && text.equals(((JLabel) c).getText()))
					|| (c instanceof AbstractButton && text.equals(((AbstractButton) c).getActionCommand())))) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/* True if the component and its parents up to the container are visible */
	private static boolean visibleIn(Container container, Component component) {
		// Stops at the container, so the container's own visibility is not checked. A null
		// component returns false.
		for (Component c = component; c != null && c != container; c = c.getParent()) {
			if (!c.isVisible()) {
				return false;
			}
		}
		return component != null;
	}

	/* Run on the event thread, answering yes to the questions it asks */
	private static void answeringYes(Runnable runnable) throws Exception {
		answering(JOptionPane.YES_OPTION, runnable);
	}

	/* Run on the event thread, giving the answer to the questions it asks */
	private static void answering(int answer, Runnable runnable) throws Exception {
		// Counted down in finally, so the wait also ends when the runnable throws.
		CountDownLatch done = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			try {
				runnable.run();
			} finally {
				done.countDown();
			}
		});
		// Every 100 ms while the runnable runs, sets the answer on each option pane found in a
		// showing dialog.
		while (!done.await(100, TimeUnit.MILLISECONDS)) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					for (Component component : ((JDialog) window).getContentPane().getComponents()) {
						if (component instanceof JOptionPane) {
							// setValue is queued on the event thread, where the pane's modal wait
							// reads it and closes the dialog.
							SwingUtilities.invokeLater(() -> ((JOptionPane) component).setValue(answer));
						}
					}
				}
			}
		}
	}

	/* A data set file holding one area */
	private static String writeDataSet(String name) throws Exception {
		// A closed triangle through (0, 0), (20, 0) and (20, 10).
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(CoordinateModel.CM_2D.createXY(0, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(20, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(20, 10));
		path.close();
		Model model = Model.create(new ModelDefinition(1, "Areas", CoordinateModel.CM_2D, SpatialArea.TYPE, 2));
		model.addObject(new SpatialInformationObject(1, new SpatialArea(path), null), true);
		// A default legend drawing model 1's paths, saved together with the data set.
		Legend legend = new Legend(Legend.DEFAULT_LEGEND_NAME, false, new LegendSetup[] { new LegendSetup(1, new PathRenderer(), new ModifierSet()) });
		String file = new File(directory, name + ".oxf").getPath();
		new MemoryDataSet(new DataSetDescription(name), DataSetPermissions.FULL_EDITING, new Model[] { model }, legend).saveFile(file, true, true);
		return file;
	}
}
