/*
 * Checks three behaviours of the inventory suite client in a headless setting. The first test
 * starts the tool framework on a temporary system path and confirms the client is among the
 * registered extensions. It then creates the client in an application built from dynamic proxies
 * and checks that refreshing its tab panel calls nothing on the workspace. The second runs the
 * file-format manager against a temporary folder and checks that two differently named themes are
 * both kept. The third checks that a plan document still must be shown after a viewer for it was
 * added.
 */
package com.torvibex.app.ext.inventory_suite;

import com.torvibex.app.ext.inventory_suite.file_formats.OVFManager;
import com.torvibex.app.ext.inventory_suite.project.ContainerDocumentViewer;
import com.torvibex.app.ext.inventory_suite.project.Document;
import com.torvibex.app.ext.inventory_suite.project.DocumentModel;
import com.torvibex.app.ext.inventory_suite.project.DocumentViewer;
import com.torvibex.app.ext.inventory_suite.thema.ThemaAttribuut;
import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The inventory suite registered from the module's extensions.ini and created in an application
 * (handed in by a proxy): without a licence for it, it shows no tab.
 */
class InventorySuiteClientTest {

	/**
	 * Static, so all tests share one temporary directory; each test initialises the framework on
	 * it again.
	 */
	@TempDir
	static File directory;

	@Test
	void isRegisteredAndShowsNoTabWithoutLicence() throws Exception {
		// The automated flag and the temporary system path make the start independent of any
		// installed setup.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(InventorySuiteClient.class.getName()));

		List<String> calls = new ArrayList<String>();
		// Every workspace call is recorded by name and answers null, so an empty list afterwards
		// shows that no workspace method was reached.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> { calls.add(method.getName()); return null; });
		// The application proxy answers only getWorkspace, and returns null for every other
		// method.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : null);

		// The client is created by reflection from its class name, the same way a registered
		// extension would be loaded.
		InventorySuiteClient client = (InventorySuiteClient) Class.forName(InventorySuiteClient.class.getName()).getDeclaredConstructor().newInstance();
		((AppExtension) client).createExtension(application, null, "InventorySuite", new File(directory, "extensions/InventorySuite").getPath(), 0, null, new Properties());
		assertTrue(MappingExtension.ASSETS_AVAILABLE);
		client.refreshTabPanel();
		assertTrue(calls.isEmpty());
	}

	@Test
	void keepsEveryThemeAddedInFileFormatMode() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		File folder = new File(directory, "odb");
		folder.mkdirs();
		// The anonymous subclass redirects only the ODB file location, so the themes are written
		// into the temporary folder.
		OVFManager manager = new OVFManager(new InventorySuiteClient() {
			@Override
			public String getPathODBFilesLocation() {
				return folder.getPath();
			}
		});
		for (String theme : new String[] { "Roads", "Rivers" }) {
			assertTrue(manager.addTheme("user", theme, theme, "user", theme.toLowerCase(), "POINT", null, "EPSG:4326", null, "32_cir_blue_circle",
					InventorySuiteClient.AIM_LIBRARY, "255.204.204.0", "255.204.204.0", null, new ArrayList<ThemaAttribuut>(), null, null, null, null));
		}
		assertEquals(2, manager.getAllThemes().size());
		// isUniqueTheme is false for a name already added, which confirms that the first theme
		// survived the second add.
		assertFalse(manager.isUniqueTheme("Roads"));
	}

	@Test
	void showsAPlanAgainAfterItsViewFailedToOpen() throws Exception {
		Document plan = new Document(new DocumentModel(), new Object[] { "roads", 1, 1, "", "plan", (int) DocumentModel.TYPE_GEOREF, "/plan.tif", "" });
		ContainerDocumentViewer viewers = new ContainerDocumentViewer();
		viewers.addDocumentViewer(new DocumentViewer(new InventorySuiteClient(), plan), null);
		assertTrue(viewers.mustDocumentShown(plan));
	}
}
