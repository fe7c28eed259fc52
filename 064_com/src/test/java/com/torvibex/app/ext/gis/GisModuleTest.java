/*
 * Writes a three-point data set file, opens it in a real orbit client with a data set list, and
 * builds proxies for the orbit module, its client manager, the workspace and the application. Each
 * proxy records calls and answers named methods. The GisModuleClient is then created with a data
 * key holding LIMIT 2 and two queries, and opened. The panel, the query list and the data set
 * listener it hands to the orbit module are read back out of the recorded calls. A simulated
 * selection, event 101 and an unsupported server request are then checked against that panel, the
 * search panel and the exception message.
 */
package com.torvibex.app.ext.gis;

import com.torvibex.app.edl.module.ModuleRequest;
import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.app.edl.util.EventManager;
import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSearchPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JLabel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The GIS module client registered from the module's extensions.ini, opened in an application
 * (the desktop program and its "orbit" module extension are handed in here by proxies): its attribute panel
 * beside the map shows the selected data set, and joins the search panel on event 101. The
 * server side answers no request type.
 */
class GisModuleTest {

	@TempDir
	static File directory;

	/**
	 * Every call appends its method name and then its argument array (null for no arguments), so a
	 * call's arguments sit at indexOf(name) + 1. answers holds name/value pairs checked in order;
	 * any unmatched method returns null.
	 */
	private static Object proxy(Class<?>[] types, List<Object> calls, Object... answers) {
		return Proxy.newProxyInstance(GisModuleTest.class.getClassLoader(), types, (p, method, args) -> {
			calls.add(method.getName());
			calls.add(args);
			for (int i = 0; i < answers.length; i += 2) {
				if (answers[i].equals(method.getName())) {
					return answers[i + 1];
				}
			}
			return null;
		});
	}

	/**
	 * Concatenates label texts depth-first in component order. Non-label containers are descended
	 * into, and other components add nothing.
	 */
	private static String labels(Container container) {
		String text = "";
		for (Component c : container.getComponents()) {
			text += (c instanceof JLabel) ? ((JLabel) c).getText() : (c instanceof Container) ? labels((Container) c) : "";
		}
		return text;
	}

	@Test
	void showsTheAttributesOfTheSelectedDataSet() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(GisModuleClient.class.getName()));

		AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
		set.add(new AttributeDefinition("NAME", null, 8, null));
		ModelDefinition definition = new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		Model model = Model.create(definition);
		// Three points at (1,1), (2,2) and (3,3) named n1 to n3. With LIMIT 2 this gives the "2 /
		// 3" expected in the panel's labels.
		for (int i = 1; i <= 3; i++) {
			model.addObject(SpatialInformationObject.create(i, new SpatialPoint(CoordinateModel.CM_2D,
				new com.torvibex.orbit.core.coordinate.Coordinate[] { CoordinateModel.CM_2D.createXY(i, i) }),
				new AttributeSet(1, 0, new Object[] { "n" + i })), true);
		}
		String file = new File(directory, "points.oxf").getPath();
		// Saved into the temporary directory, so the client opens it from a file like any other
		// data set.
		new MemoryDataSet(new DataSetDescription("points"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file, true, false);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		// The list is what dataSetList.get(0) reads below to simulate selecting the opened data
		// set.
		DataSetList dataSetList = new DataSetList(client, true);
		client.openDataSet(file);

		// Shared by the client manager and orbit proxies, so both record into one list in call
		// order.
		List<Object> orbitCalls = new ArrayList<>();
		DefaultSearchPanel searchPanel = new DefaultSearchPanel("Search");
		I_ClientManager clientManager = (I_ClientManager) proxy(new Class<?>[] { I_ClientManager.class }, orbitCalls);
		// Also implements AppExtension, so the object the application returns from getExtension is
		// usable as an extension.
		I_OrbitModuleClient orbit = (I_OrbitModuleClient) proxy(new Class<?>[] { I_OrbitModuleClient.class, AppExtension.class }, orbitCalls, "getClientManager", clientManager);
		Workspace workspace = (Workspace) proxy(new Class<?>[] { Workspace.class }, new ArrayList<>(), "getSearchPanel", searchPanel);
		Application application = (Application) proxy(new Class<?>[] { Application.class }, new ArrayList<>(), "getExtension", orbit, "getWorkspace", workspace);

		// The two QUERY children become the two DataObjectMaps asserted below, and LIMIT caps what
		// the panel reports.
		DataKey key = new DataKey("gis", "");
		key.setChildValue("LIMIT", "2");
		DataKey queries = key.addChild(new DataKey("QUERIES", ""));
		queries.addChild(new DataKey("QUERY", "a"));
		queries.addChild(new DataKey("QUERY", "b"));
		AppExtension extension = (AppExtension) Class.forName(GisModuleClient.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "gis", "", 30, key, new Properties());
		extension.openExtension();

		// The panel beside the map, the queries and the data set listener went to the orbit module
		Container panel = (Container) ((Object[]) orbitCalls.get(orbitCalls.indexOf("addMapPanel") + 1))[1];
		// The first argument of the first addToQueryList call holds one map per QUERY key.
		assertEquals(2, ((DataObjectMap[]) ((Object[]) orbitCalls.get(orbitCalls.indexOf("addToQueryList") + 1))[0]).length);
		DataSetList.Listener listener = (DataSetList.Listener) ((Object[]) orbitCalls.get(orbitCalls.indexOf("addDataSetListener") + 1))[0];
		// Drives the listener directly, as a selection change in the list would.
		listener.changedSelectedItem(dataSetList, dataSetList.get(0));
		// The actual label text is the failure message, so a mismatch shows what the panel said.
		assertTrue(labels(panel).startsWith("2 / 3"), labels(panel));

		// Fired under the module's name; on event 101 the panel moves into the search panel, as
		// the next two assertions check.
		EventManager.fireEvent(GisModuleClient.MODULE_NAME, 101);
		assertEquals(1, searchPanel.getItemCount());
		assertEquals(panel, searchPanel.getComponent(0));

		// The server side is opened on its own with the same key; a request with 7 in its first
		// int field is an unknown type.
		GisModuleServer server = new GisModuleServer();
		server.openModule(null, new DataObjectMap(key));
		DataObject request = new DataObject(1);
		request.setInt(0, 7);
		assertEquals("GisModuleServer : Unsupported request type 7",
			assertThrows(RuntimeException.class, () -> server.processRequest(new ModuleRequest("gis", request))).getMessage());
	}
}
