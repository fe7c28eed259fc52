/*
 * Starts the tool framework on a temporary system path, saves a one-point data set to a file and
 * opens it with a new client. It then assembles a desktop by hand: a map view with its function
 * manager, a data set list and a selection manager. The extension is made by reflection and opened
 * against an Application proxy that returns that desktop and a workspace with a real tab area.
 * Three checks follow: a map panel lands in the tab area, the data set is found by name, and a
 * selection module's item heads the map's popup menu.
 */
package com.torvibex.app.ext.orbit;

import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunction;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The "orbit" extension, registered from the module's extensions.ini, over a desktop with a map
 * and a data set: a module's panel goes beside the map, a data set is found by name, and the
 * selection modules fill the popup menu of the map for the selected objects.
 */
class OrbitModuleClientTest {

	/**
	 * JUnit fills this shared temporary directory; it serves as the system path and holds the
	 * saved data set file.
	 */
	@TempDir
	static File directory;

	/**
	 * Returns a dynamic proxy that answers by method name: answers alternate name and value, the
	 * first matching name wins, arguments are ignored, and any other method returns null. For
	 * example, proxy(Workspace.class, "getTabArea", tabArea) gives tabArea for getTabArea. A
	 * method returning a primitive type would fail on that null, so only methods returning objects
	 * may be left unanswered.
	 */
	private static Object proxy(Class<?> type, Object... answers) {
		return Proxy.newProxyInstance(OrbitModuleClientTest.class.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			for (int i = 0; i < answers.length; i += 2) {
				if (answers[i].equals(method.getName())) {
					return answers[i + 1];
				}
			}
			return null;
		});
	}

	@Test
	void givesTheModulesTheMapClientOfTheDesktop() throws Exception {
		// Start.init runs before ExtensionManager.initialize, whose registered extensions must
		// then include OrbitModuleClient.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(OrbitModuleClient.class.getName()));
		ModelDefinition definition = new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		Model model = Model.create(definition);
		// One object with a single 2D point at x 5, y 50 and null attributes goes into model 1.
		model.addObject(SpatialInformationObject.create(1, new SpatialPoint(CoordinateModel.CM_2D, new Coordinate[] {
			CoordinateModel.CM_2D.createXY(5, 50) }), null), true);
		String file = new File(directory, "points.oxf").getPath();
		// The data set is saved to file and reopened through the client, so the I_DataSet compared
		// later is the client's instance.
		new MemoryDataSet(new DataSetDescription("points"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file, true, false);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		DataSetList dataSetList = new DataSetList(client, true);
		I_DataSet dataSet = client.openDataSet(file);

		// The desktop with its map, data set list and selection
		ViewportComponent map = new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 100, 0, 1000)), true, true);
		ViewportFunctionManager manager = new ViewportFunctionManager(map);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setViewportFunctionManager2D(manager);
		ObjectList selection = ObjectList.forView("Selection", map, null, null);
		// The selection manager's context proxy answers null to every call.
		desktop.setSelectionManager(new SelectionManager((SelectionManager.Context) proxy(SelectionManager.Context.class), dataSetList, selection));
		DefaultTabArea tabArea = new DefaultTabArea(false);
		Workspace workspace = (Workspace) proxy(Workspace.class, "getTabArea", tabArea);
		Application application = (Application) proxy(Application.class, "getDesktop", desktop, "getWorkspace", workspace);

		// The extension is made through Class.forName and its no-argument constructor, then
		// created and opened before the cast to I_OrbitModuleClient.
		AppExtension extension = (AppExtension) Class.forName(OrbitModuleClient.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "OrbitModuleClient", "", 0, new DataKey("OrbitModuleClient", ""), new Properties());
		extension.openExtension();
		assertEquals("orbit", extension.getExtensionName());
		I_OrbitModuleClient orbit = (I_OrbitModuleClient) extension;

		JLabel panel = new JLabel("attributes");
		orbit.addMapPanel("GIS", panel);
		assertEquals("GIS", tabArea.findPanelByComponent(panel).getLabel());
		assertSame(dataSet, orbit.getClientManager().findDataSet(dataSet.getDataSetName()).getDataSet());

		orbit.getClientManager().addSelectionModule((menu, list) -> menu.add(new JMenuItem(list.size() + " selected")));
		// Selecting the data set's object at index 0 of model 1 gives a list of one, so the
		// module's item reads 1 selected.
		selection.replace(new ObjectWrapper(dataSet, dataSet.getModelDefinition(1), dataSet.getModel(1).getObject(0)));
		JPopupMenu menu = new JPopupMenu();
		// Every function of the first function group adds to the menu, and the module's item is
		// expected first, at component 0.
		for (ViewportFunction function : manager.list()[0].getFunctions()) {
			function.addToPopup(menu);
		}
		assertEquals("1 selected", ((JMenuItem) menu.getComponent(0)).getText());
	}
}
