/*
 * Two JUnit tests of the contour lines module. The first boots the tool framework in automated
 * mode on a temporary system path and writes a TIN data set to disk. It then builds the desktop
 * pieces directly (data set list, 2D viewport with its function groups, 3D viewer) and hands them
 * to the extension through proxies for Workspace and Application. Next it drives the Swing panel
 * by clicking, waits for the run to end, and checks the written vector and legend files. The
 * second test checks that a closing point equal to the first is counted once by the default
 * triangulator.
 */
package com.torvibex.app.ext.contour_lines;

import com.torvibex.app.ext.contour_lines.model.Triangulator;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.tool.tin.TIN;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.geom.AffineTransform;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The contour lines extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's part is handed in here by a proxy): a project on a TIN of a
 * slope rising 1 m a metre eastwards over 10 m, whose contour lines 2 m apart are computed and
 * written with their legend (run under a display: xvfb-run).
 */
class ContourLinesTest {

	/**
	 * JUnit shares one static directory across both tests; it serves as the system path, the TIN
	 * file location and the extension home.
	 */
	@TempDir
	static File directory;

	/**
	 * Depth-first search of the Swing tree for the first component of the given type. A non-null
	 * text restricts matches to JButtons with exactly that label, so for any other type the text
	 * must be null or nothing matches.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof JButton && text.equals(((JButton) c).getText())))) {
				return type.cast(c);
			}
			// Children are searched before the next sibling, so the earliest match in tree order
			// wins.
			T found = (c instanceof Container) ? find((Container) c, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void computesTheContourLinesOfATin() throws Exception {
		// Start.init comes first so that ExtensionManager.initialize runs against this temporary
		// system path; the assert then confirms the extension was registered.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ContourLinesExtension.class.getName()));

		// The TIN of an 11 x 11 grid 1 m apart from (150000, 170000), its height the metres east
		Model tin = Model.create(TIN.createModelDefinition());
		// The index i is row-major with 11 columns, so i % 11 is the column. For example, i = 15
		// lies in row 1, column 4 and gets height 4.
		double[] heights = new double[11 * 11];
		for (int i = 0; i < heights.length; i++) {
			heights[i] = i % 11;
		}
		// The half-metre offset puts column c at x = 150000 + c, which is why the 4 m contour is
		// expected at x = 150004.
		TIN.addTrianglesFromRaster(tin, heights, 11, 11, -9999, AffineTransform.getTranslateInstance(149999.5, 169999.5));
		DataSetDescription description = new DataSetDescription("slope");
		description.setCRS("31370");
		description.setDataType(DataSetDescription.DATATYPE_TIN3D);
		String tinFile = new File(directory, "slope.oxf").getPath();
		// The TIN is saved to a file so the client opens it from disk; the next assert checks the
		// data type survived the round trip.
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { tin }, null).saveFile(tinFile, true, false);

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet slope = client.openDataSet(tinFile);
		assertEquals(DataSetDescription.DATATYPE_TIN3D, slope.getDataSetDescription().getDataType());
		UIFDesktop desktop = new UIFDesktop();
		DataSetList dataSetList = new DataSetList(client, true);
		desktop.setDataSetList(dataSetList);
		// The 2D map with its standard functions and the fence functions of its editor, and the 3D
		// map, as the program's view module and action center make them
		ViewportComponent map = new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 200, 0, 3779.5275590551178)), true, true);
		ViewportFunctionManager functionManager = new ViewportFunctionManager(map);
		functionManager.add(new StandardFunctionGroup(functionManager, null));
		functionManager.add(new FenceFunctionGroup(new DataSetEditor(functionManager), 0));
		desktop.setViewportComponent2D(map);
		desktop.setViewportFunctionManager2D(functionManager);
		Viewer viewer = new Viewer(new BasicViewerGroup(), new BasicViewerPreferences());
		viewer.setOrbitClient(client);
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		viewer.setViewFunctionManager(new ViewportFunctionManager(viewer.getViewComponent()));
		desktop.setViewerComponent3D(viewer.getViewComponent());
		desktop.setViewportFunctionManager3D(viewer.getViewFunctionManager());
		dataSetList.setSelected(dataSetList.find(slope));

		// A one-element array lets the Workspace proxy's lambda return a side bar that can only be
		// built after the proxy exists, since DefaultSideBarArea takes the workspace.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// Every Workspace method other than getSidebarArea returns false if it returns a primitive
		// boolean and null otherwise; returning null for a primitive result would throw.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		// Only getWorkspace, getDesktop, getOrbitClient and getDataSetList are answered. Any other
		// call returns null, and a method with a primitive return type would throw.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop
				: method.getName().equals("getOrbitClient") ? client : method.getName().equals("getDataSetList") ? dataSetList : null);

		// The extension is made through its no-argument constructor, then created, opened and its
		// side-bar menu entry clicked, in that order.
		AppExtension extension = (AppExtension) Class.forName(ContourLinesExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "ContourLinesExtension", new File(directory, "extensions/ContourLinesExtension").getPath(), 0, null, new Properties());
		extension.openExtension();
		((JMenuItem) sideBar[0].getPopupMenu().getComponent(0)).doClick();
		// An empty invokeAndWait returns only after events queued earlier have run, such as those
		// from the menu click, so the visible panel can be read next.
		SwingUtilities.invokeAndWait(() -> { });
		Container panel = (Container) sideBar[0].getVisiblePanel().getComponent();

		// A new project on the TIN, contour lines every 2 m
		find(panel, JButton.class, "New").doClick();
		File project = new File(directory, "contourlines/Project_1");
		// find with null text returns the first JTextField in tree order, so this relies on the
		// interval field coming first.
		find(panel, JTextField.class, null).setText("2");
		JButton start = find(panel, JButton.class, "Start");
		assertTrue(start.isEnabled());
		start.doClick();
		JButton stop = find(panel, JButton.class, "Stop");
		// Polls every 100 ms, draining the event queue each time, until Stop is disabled or 60 s
		// pass. A timeout does not fail here; the missing result then fails the asserts below.
		long deadline = System.currentTimeMillis() + 60000;
		do {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> { });
		} while (stop.isEnabled() && System.currentTimeMillis() < deadline);

		I_DataSet result = null;
		// The result is recognised by a name ending in results/slope.ovf; if several match, the
		// last one listed is kept.
		for (I_DataSet dataSet : client.listDataSets()) {
			if (dataSet.getDataSetName().endsWith(File.separator + "results" + File.separator + "slope.ovf")) {
				result = dataSet;
			}
		}
		// When nothing matched, the failure message lists every data set the client has open.
		assertNotNull(result, Arrays.toString(client.listDataSets()));
		// The legend is expected beside the vector file, with the same name and the .olg
		// extension.
		assertTrue(new File(result.getDataSetName().replace(".ovf", ".olg")).isFile());
		Model lines = result.getModels()[0];
		// The heights 2, 4, 6, 8 (and 10 at the edge); at 4 m the line runs north along x = 4
		boolean found4 = false;
		for (int i = 0; i < lines.getObjectCount(); i++) {
			SpatialInformationObject line = lines.getObject(i);
			// The contour height is the first raw value of the first attribute set; casting to
			// Number accepts both integer and floating storage.
			double height = ((Number) line.getAttributeSetAt(0).getRawObject(0)).doubleValue();
			if (height == 4.0) {
				found4 = true;
				// On a plane rising 1 m per metre east, the 4 m level is the line x = 150004, so
				// every coordinate must lie there at z = 4.
				for (Coordinate c : line.getSpatialObject().listCoordinates()) {
					assertEquals(150004.0, c.getX(), 1e-6);
					assertEquals(4.0, c.getZ(), 1e-6);
				}
			}
		}
		// Needed because the loop alone passes on an empty model.
		assertTrue(found4);
		extension.closeExtension();
	}

	@Test
	void triangulatesAPointRepeatingTheFirstOnce() {
		// The corners of a 10 m square, the first corner again at the end
		ArrayList<OPoint3D> points = new ArrayList<OPoint3D>();
		// Five input points, the last equal to the first.
		for (double[] p : new double[][] { { 0, 0 }, { 10, 0 }, { 10, 10 }, { 0, 10 }, { 0, 0 } }) {
			points.add(new OPoint3D(p[0], p[1], 1, false));
		}
		// Expects 4 vertices, so the repeated corner counts once; get(null) supplies the default
		// triangulator.
		assertEquals(4, Triangulator.get(null).triangulate(points, true, null).getVertexCount());
	}
}
