/*
 * Runs the whole login path of MobileMappingAgivExtension in one test method. A local HTTP server
 * gives a saved photo data set only to requests carrying the bearer token tok1, and a run file
 * points the publication at it. The desktop is built from real viewport, selection and manager
 * objects, while Application and ViewerGroup are proxies whose one handler answers desktop, client
 * and extension-list calls and returns empty defaults elsewhere. The steps depend on their order:
 * start-up and registration, service, desktop, creating and opening the extensions, opening the
 * run, then handing over the token.
 */
package com.torvibex.app.ext.mobile_mapping_agiv;

import com.torvibex.app.ext.panorama.project.online.orbit.OrbitPublicationProject;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.browser.OBrowser;
import com.torvibex.orbitx.uif.viewer.ViewerGroup;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.KeyboardManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.application.ToolAppExtension;
import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mobile mapping AGIV extension registered from the module's extensions.ini and opened beside
 * the mobile mapping extension (the desktop program's part is handed in by proxies): when a run
 * published for the AGIV user is opened, it shows the login browser; the access token of the
 * login's redirect connects the publication, whose photos a service on this machine gives only
 * with that token (run under a display: xvfb-run).
 */
class AgivLoginTest {

	/**
	 * JUnit creates this directory once for the class and deletes it afterwards. It is the system
	 * path, holds the photo and run files, and is the directory of both extensions.
	 */
	@TempDir
	static File directory;

	@Test
	void logsInToAnAgivPublication() throws Exception {
		// Start-up is initialised first, with the temporary directory as system path, before the
		// extension manager is initialised and queried.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		// The name checked here is the one ExtensionRegistration.register adds through
		// AppExtensionManager.addExtension, so this confirms the registration took effect during
		// initialisation.
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(MobileMappingAgivExtension.class.getName()));

		// The publication service: its photo positions for the bearer of the token "tok1" only
		Model model = Model.create(PhotoProject.createModelDefinition());
		// One point object, id 1 at x 100, y 200, z 5 with default attributes, is the single photo
		// that getPhotoCount must report after connecting.
		model.addObject(new SpatialInformationObject(1, SpatialPoint.create(CoordinateModel.CM_3D, CoordinateModel.CM_3D.createXYZ(100, 200, 5)),
			new AttributeSet[] { AttributeSet.createDefault(model.getDefinition().getAttributeSet(0), 0L) }), true);
		File photos = new File(directory, "photos.ovf");
		new MemoryDataSet(new DataSetDescription("photos"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(photos.getPath(), true, false);
		// Port 0 lets the system pick a free port on localhost; the real port is read back from
		// the bound address when the service address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			// Only the exact header value "Bearer tok1" passes; a missing header or any other
			// token gets status 401.
			boolean allowed = "Bearer tok1".equals(exchange.getRequestHeaders().getFirst("Authorization"));
			byte[] body = allowed ? Files.readAllBytes(photos.toPath()) : new byte[0];
			// A length of -1 tells the server there is no response body, so a denied request gets
			// headers only and the empty write adds nothing.
			exchange.sendResponseHeaders(allowed ? 200 : 401, allowed ? body.length : -1);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		String service = "http://localhost:" + server.getAddress().getPort() + "/";
		File run = new File(directory, "publication.ini");
		// The run file names the publication type, the local service address, the AGIV user and
		// the photo file name.
		Files.writeString(run.toPath(), "project.type=orbitpublication\nServiceURL=" + service + "\nUsername=AGIV\nServicePhotos=photos.ovf\n");

		// The application: the mobile mapping extension and this one
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		DataSetList dataSetList = new DataSetList(client, true);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		ViewportComponent map = new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 100, 0, 1000)), true, true);
		desktop.setViewportComponent2D(map);
		desktop.setViewportFunctionManager2D(new ViewportFunctionManager(map));
		desktop.setPreferenceManager(new PreferenceManager());
		desktop.setMappingManager(new MappingManager());
		desktop.setKeyboardManager(new KeyboardManager(desktop));
		desktop.setSelectionManager(new SelectionManager((SelectionManager.Context) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SelectionManager.Context.class }, (p, m, a) -> null), dataSetList, ObjectList.forView("Selection", map, null, null)));
		com.torvibex.app.ext.panorama.ExtensionManager mobile = new com.torvibex.app.ext.panorama.ExtensionManager();
		AppExtension agiv = (AppExtension) Class.forName(MobileMappingAgivExtension.class.getName()).getDeclaredConstructor().newInstance();
		// One handler serves the Application and ViewerGroup proxies and every interface they
		// return, because it hands out new proxies backed by itself.
		InvocationHandler parts = new InvocationHandler() {
			public Object invoke(Object proxy, java.lang.reflect.Method method, Object[] args) {
				switch (method.getName()) {
				case "getDesktop": return desktop;
				case "getOrbitClient": return client;
				// The application lists exactly these two extensions, mobile mapping first.
				case "listExtensions": return new ToolAppExtension[] { mobile, agiv };
				}
				Class<?> type = method.getReturnType();
				// Any other call returns a nested proxy for an interface type, an empty array for
				// an array type, false for boolean and null otherwise, so the extensions can walk
				// the application with no real object behind it.
				return type.isInterface() ? Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type }, this)
					: (type.isArray() ? java.lang.reflect.Array.newInstance(type.getComponentType(), 0) : (type == boolean.class ? false : null));
			}
		};
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class }, parts);
		ViewerGroup viewers = (ViewerGroup) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ViewerGroup.class }, parts);
		desktop.setMeasureManager(new MeasureManager(viewers, null, desktop, null));
		desktop.setViewingManager(new ViewingManager(desktop, viewers));
		// The mobile mapping extension is created and opened before this one, in the order
		// listExtensions reports.
		mobile.createExtension(application, null, "mobile", directory.getPath(), 0, null, new Properties());
		mobile.openExtension();
		agiv.createExtension(application, null, "mobile_mapping_agiv", directory.getPath(), 0, null, new Properties());
		agiv.openExtension();

		// Opening the run: not connected yet, the login browser is shown
		try {
			mobile.openProjectDataType(run.getPath(), client);
		} catch (NullPointerException e) {
			// Without a licence the mobile mapping extension has no underground tab to show the run
			// in; the viewer's project listeners have been told before that step
		}
		OrbitPublicationProject publication = (OrbitPublicationProject) mobile.getProject().getType();
		assertFalse(publication.isConnected());
		// The login browser is the first visible OBrowser among all open frames; if none is
		// visible, get throws and the test fails.
		OBrowser browser = (OBrowser) Arrays.stream(java.awt.Frame.getFrames()).filter(f -> f instanceof OBrowser && f.isVisible()).findFirst().get();

		assertTrue(browser.isVisible());

		// The login hands on the access token of its redirect: the publication connects and the browser hides
		((OBrowser.IBrowserListener) agiv).setAccessToken("tok1");
		// Handing the token to the extension must connect the publication and load the one photo,
		// which the server gives out only for tok1.
		assertTrue(publication.isConnected());
		assertEquals(1, publication.getPhotoCount("Panorama"));
		assertFalse(browser.isVisible());
		server.stop(0);
	}
}
