/*
 * Starts the desktop program once for the class in automated mode with a temporary system path. It
 * then writes a data set of three 3D points and opens it, and checks several screens against that
 * shared program. Swing work runs on the event thread through invokeAndWait, or through
 * invokeLater where the test thread must poll for a dialog. The find helper walks a container's
 * component tree and a window's owned windows to collect components of one type for the checks.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.torvibex.tool.vector_data.ConvertVectorData;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.uif.about.InfoPanel;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.LookAndFeel;
import com.torvibex.tool.Numbers;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Screens of the running desktop program: file dialogs, menu labels, data set properties, About,
 * the cursor coordinate and the conversion to CSV (run under a display: xvfb-run).
 */
class DesktopScreensTest {

	@TempDir
	static File directory;

	private static MainModule mainModule;

	/**
	 * Path of the points file. The CSV conversion test also reads it as its input.
	 */
	private static String dataSet;

	@BeforeAll
	static void start() throws Exception {
		// -systempath points the program at the temporary folder; the returned module is shared by
		// every test.
		mainModule = MainModule.start(new String[] { "-automated", "-systempath", directory.getPath() });
		Model model = Model.create(new ModelDefinition(1, "Points", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0));
		// Adds ids 1 to 3 at (150000, 170000, 20), (150001, 170001, 20) and (150002, 170002, 20).
		for (int i = 0; i < 3; i++) {
			model.addObject(SpatialInformationObject.create(i + 1, new SpatialPoint(CoordinateModel.CM_3D,
				new Coordinate[] { CoordinateModel.CM_3D.createXYZ(150000 + i, 170000 + i, 20) }), null), true);
		}
		dataSet = new File(directory, "points.oxf").getPath();
		new MemoryDataSet(new DataSetDescription("points.oxf"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null)
			.saveFile(dataSet, true, false);
		// Runs on the event thread and returns before any test starts, so every test sees the data
		// set already open.
		SwingUtilities.invokeAndWait(() -> mainModule.getViewModule().openFiles(new String[] { dataSet }, false, true));
	}

	@Test
	void openWorkspaceShowsFileDialog() throws Exception {
		// The look and feel of a run that is not automated
		LookAndFeel.setLookAndFeel("com.torvibex.app.torvibex.theme.OrbitLookAndFeel");
		// invokeLater rather than invokeAndWait, because the dialog can hold the call until it
		// closes; the test thread polls for it instead.
		SwingUtilities.invokeLater(() -> mainModule.openWorkspace());
		JFileChooser chooser = null;
		// Polls every 100 ms for at most 200 rounds, about 20 seconds, and takes a file chooser
		// from any showing dialog.
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && window instanceof JDialog) {
					chooser = find(window, JFileChooser.class).stream().findFirst().orElse(null);
				}
			}
		}
		assertNotNull(chooser);
		JFileChooser shown = chooser;
		// Cancelling closes the dialog so that the event thread is free again for the later tests.
		SwingUtilities.invokeAndWait(() -> shown.cancelSelection());
	}

	@Test
	void fileAndToolsMenuItemsHaveLabels() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Copies into an ArrayList because the list from List.of cannot take the tools items
			// added next.
			List<MenuElement> items = new ArrayList<>(List.of(mainModule.getActionCenter().getMainMenu().getFileMenu().getPopupMenu().getSubElements()));
			items.addAll(List.of(mainModule.getActionCenter().getToolsPopupMenu().getSubElements()));
			for (MenuElement item : items) {
				// Each element is cast to JMenuItem, so an element of another kind fails the test
				// with a ClassCastException.
				assertFalse(((JMenuItem) item).getText().isBlank(), "A menu item without a label");
			}
		});
	}

	@Test
	void dataSetPropertiesShowLabelsAndAttributes() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			var view = mainModule.getActionCenter().getDataSetPropertiesView();
			// No assertion follows: the test passes as long as switching to both tabs throws
			// nothing on the event thread.
			view.setToLabelsTab();
			view.setToAttributeTableTab();
		});
	}

	@Test
	void aboutShowsBuildOfTheProgram() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			List<String> texts = find(new InfoPanel(), JLabel.class).stream().map(JLabel::getText).toList();
			// Expects "Build Date : ", then eight digits, " - " and any text. The failure message
			// lists every label text.
			assertTrue(texts.stream().anyMatch(text -> text.matches("Build Date : \\d{8} - .+")), texts.toString());
		});
	}

	@Test
	void mapShowsCoordinateOfTheCursor() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			I_ViewportComponent map = mainModule.getViewModule().getViewportComponent2D();
			Component component = map.getComponent();
			// A mouse move at component pixel (40, 30) is expected to update the coordinate fields
			// of the main frame.
			component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_MOVED, 0, 0, 40, 30, 0, false));
			// The map converts the same pixel itself, so the expected numbers follow the current
			// view and not a fixed zoom.
			Point2D.Double system = map.componentToSystem(new Point2D.Double(40, 30));
			List<String> texts = find(mainModule.getFrame(), JTextField.class).stream().map(JTextField::getText).toList();
			// Compares with the two-decimal text from Numbers.doubleToString, which must match the
			// field text exactly.
			assertTrue(texts.contains(Numbers.doubleToString(system.x, 2)), texts.toString());
			assertTrue(texts.contains(Numbers.doubleToString(system.y, 2)), texts.toString());
		});
	}

	@Test
	void vectorDataConvertedToCsv() throws Exception {
		String target = new File(directory, "points.csv").getPath();
		ConvertVectorData convert = new ConvertVectorData(mainModule.getApplication().getDesktop(), new String[] { dataSet },
			"", "", "csv", target, null, true, false, true, false, new DefaultProgressMonitor(new JProgressBar()));
		// A null result counts as success here.
		assertNull(convert.processFiles());
		// Four lines for the three points written at start, so there is one more line than there
		// are points.
		assertEquals(4, java.nio.file.Files.readAllLines(new File(target).toPath()).size());
	}

	/* The components of a type below a container */
	private static <T> List<T> find(Container container, Class<T> type) {
		// Depth-first. A match is added before its own children are searched, and a window's owned
		// windows, such as its dialogs, are searched after its components.
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		if (container instanceof Window) {
			for (Window owned : ((Window) container).getOwnedWindows()) {
				found.addAll(find(owned, type));
			}
		}
		return found;
	}
}
