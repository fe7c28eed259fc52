/*
 * Runs the upload extension end to end without the desktop program. It initializes the tool on a
 * temporary system path, builds the extension by class name into an application made of dynamic
 * proxies, and checks the side bar, the tab and the refused connect. A local HTTP server then
 * answers the reality data and blob requests while the reality data are listed and a two-file
 * resource is uploaded. The blob map and the list of posted bodies are filled by the server's
 * handler and read by the assertions after each call returns.
 */
package com.torvibex.app.ext.contextshare;

import com.torvibex.app.ext.contextshare.control.ContextShareUploadControl;
import com.torvibex.app.ext.contextshare.model.LocalResource;
import com.torvibex.app.ext.contextshare.model.RealityDataRequest;
import com.torvibex.app.ext.contextshare.model.RealityDataResource;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.mapping3d.account.ContextShareLogin;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.platform.bentley.contextshare.RealityDataService;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.component.OTabPanel;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The ContextShare upload extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's part is handed in by proxies): its side bar and reality data
 * tab, and the connection refused (the connection client is a Windows component). Then, with a
 * login to project "p1" of a loopback stand-in of the reality data service (token "abc") and of
 * the blob containers, the reality data are listed and a local resource is uploaded as a new
 * reality data. Run under a display: xvfb-run.
 */
class ContextShareUploadTest {

	/**
	 * Path of the project's reality data collection on the local server; the listing, create and
	 * write key requests all build on it.
	 */
	private static final String RDS = "/rds/v2.5/Repositories/S3MXECPlugin--p1/S3MX/RealityData";
	private static final String ROAD_SCAN = "{\"instanceId\":\"rd1\",\"className\":\"RealityData\",\"properties\":{\"Name\":\"Road scan\","
		+ "\"RootDocument\":\"tileset.json\",\"Type\":\"Cesium3DTiles\",\"ContentType\":\"Mesh\",\"Size\":2048,\"OwnedBy\":\"anna\","
		+ "\"CreatedTimestamp\":\"2021-03-04T10:20:30.0000000\",\"ModifiedTimestamp\":\"2021-03-05T08:00:00.0000000\"}}";

	@TempDir
	static File directory;

	/**
	 * Depth-first search in component order for the first component of the type whose text fits:
	 * null text accepts any instance, a button needs equal text and a label only has to start with
	 * it.
	 */
	private static <T> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				|| (c instanceof JLabel && ((JLabel) c).getText().startsWith(text)))) {
				return type.cast(c);
			}
			T found = (c instanceof Container) ? find((Container) c, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void listsAndUploadsRealityData() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ContextShareExtension.class.getName()));

		// A one-element array, because the workspace proxy has to hand out the side bar, yet the
		// side bar can only be built from that very proxy afterwards.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		DefaultTabArea tabArea = new DefaultTabArea(false);
		// Answers only the side bar and tab area; other boolean methods return false, since null
		// for a primitive return type would fail on unboxing, and everything else returns null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0]
				: method.getName().equals("getTabArea") ? tabArea : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setCloudUploadManager(new CloudUploadManager());
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop : null);
		AppExtension extension = (AppExtension) Class.forName(ContextShareExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "contextshare_upload", "", 0, null, new Properties());
		extension.openExtension();

		// The side bar panel, its reality data tab, and the connection refused here
		PluginPanel sidebar = sideBar[0].findPluginPanelByInternName("contextshare_upload");
		assertEquals("ContextShare Upload", sidebar.getShortLabel());
		sideBar[0].showPanel(sidebar);
		// An empty task run on the event thread and waited for, so the events queued by showPanel
		// are handled before the tab area is read.
		SwingUtilities.invokeAndWait(() -> { });
		OTabPanel tabs = (OTabPanel) tabArea.getComponent();
		assertEquals("ContextShare Reality Data", tabArea.findPanelByComponent(tabs.getTabComponent(0)).getShortLabel());
		// Connect fails here, and the side bar's text area and the tab's label must then both show
		// the not-connected state.
		find((Container) sidebar.getComponent(), AbstractButton.class, "Connect").doClick();
		assertEquals("Can't connect to ContextShare.", find((Container) sidebar.getComponent(), JTextArea.class, null).getText());
		assertTrue(find(tabs.getTabComponent(0), JLabel.class, "You are not yet connected") != null);

		// The stand-in of the reality data service and of the blob containers
		Map<String, byte[]> blobs = new TreeMap<>();
		List<String> created = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The write key URL points back at this server, so the client's blob writes reach the
		// first branch of the handler.
		String sas = base + "/account1/rd9?sv=2019-02-02&se=2030-01-01T00%3A00%3A00Z&sr=c&sp=rwl&sig=c2ln";
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().toString();
			byte[] body = exchange.getRequestBody().readAllBytes();
			String answer = null;
			int status = 200;
			// Blob paths are checked before the token, so blob writes pass without an
			// Authorization header, while every other path gets 401 without Token abc.
			if (uri.startsWith("/account1/rd9/")) {
				// 14 is the length of /account1/rd9/, so name is the bare blob name, such as
				// roads.ovf.
				String name = exchange.getRequestURI().getPath().substring(14);
				String query = String.valueOf(exchange.getRequestURI().getQuery());
				// A single block is kept under name#blockid until its list arrives; the trailing &
				// keeps comp=blocklist out of this branch.
				if (query.contains("comp=block&")) {
					blobs.put(name + "#" + query.replaceAll(".*blockid=([^&]*).*", "$1"), body);
				} else if (query.contains("comp=blocklist")) {
					ByteArrayOutputStream content = new ByteArrayOutputStream();
					// The list loses its BlockList tags and XML declaration and is split at each
					// closing Latest tag; every piece holding an opening Latest tag gives a block
					// id, whose bytes are appended in list order and then removed.
					for (String id : new String(body, StandardCharsets.UTF_8).replaceAll("</?BlockList>|<\\?[^>]*>", "").split("</Latest>"))
						if (id.contains("<Latest>")) content.writeBytes(blobs.remove(name + "#" + id.replaceAll(".*<Latest>", "")));
					blobs.put(name, content.toByteArray());
				} else {
					blobs.put(name, body);
				}
				status = 201;
				answer = "";
				exchange.getResponseHeaders().set("ETag", "\"1\"");
				exchange.getResponseHeaders().set("Last-Modified", "Tue, 15 Nov 1994 08:12:31 GMT");
			} else if (!"Token abc".equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
			} else if (uri.equals(RDS + "?project=p1&action=all&$top=1000")) {
				answer = "{\"instances\":[" + ROAD_SCAN + "]}";
			} else if (uri.equals(RDS) && exchange.getRequestMethod().equals("POST")) {
				created.add(new String(body, StandardCharsets.UTF_8));
				// Echoes the first posted instance as the created one: {"instance":{X}} becomes
				// {"instanceId":"rd9",X}, wrapped in a changedInstance answer.
				answer = "{\"changedInstance\":{\"change\":\"Created\",\"instanceAfterChange\":" + created.get(0).replaceAll("^\\{\"instance\":\\{", "{\"instanceId\":\"rd9\",").replaceAll("}$", "") + "}}";
			} else if (uri.equals(RDS + "/rd9/FileAccess.FileAccessKey?$filter=Permissions+eq+'Write'")) {
				answer = "{\"instances\":[{\"instanceId\":\"k1\",\"properties\":{\"Url\":\"" + sas + "\",\"Permissions\":\"Write\"}}]}";
			}
			byte[] bytes = (answer == null ? "{\"error\":\"refused\"}" : answer).getBytes(StandardCharsets.UTF_8);
			// With no answer, the error body goes out with 404 when no status was set, or with the
			// chosen status such as 401; an empty answer is sent with length -1, meaning no
			// response body.
			exchange.sendResponseHeaders(answer == null ? (status == 200 ? 404 : status) : status, bytes.length == 0 ? -1 : bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			ContextShareLogin login = new ContextShareLogin(new RealityDataService(base + "/rds/", "abc"), "p1");
			RealityDataRequest request = ContextShareUploadControl.getRealityDataRequest(login);
			RealityDataResource scan = new RealityDataResource(request.getResources()[0]);
			// The listed Size 2048 shows as 2.00 MB and the root document tileset.json as tileset;
			// the type and both timestamps are reformatted too.
			assertEquals(Arrays.asList("Road scan", "3D Tiles", "Mesh", "2.00 MB", "tileset", "anna", "2021.03.04 10:20:30", "2021.03.05 08:00:00"),
				Arrays.asList(scan.getObjects()));

			// A local vector file with its legend, uploaded as a new reality data of the project
			File data = new File(directory, "data");
			data.mkdirs();
			Files.writeString(new File(data, "roads.ovf").toPath(), "ovf");
			Files.writeString(new File(data, "roads.olg").toPath(), "legend");
			Files.writeString(new File(data, "other.txt").toPath(), "other");
			LocalResource local = new LocalResource("Reference", "roads", new File(data, "roads.ovf").getPath(), "Vector", false);
			local.setResourceInfo(ContextShareUploadControl.ACTION_UPLOAD);
			// 2 files and 9 bytes: roads.ovf holds 3 bytes and roads.olg 6, while other.txt, with
			// another base name, is not counted.
			assertEquals(Arrays.asList(2L, 9L, "OVF", "Model"),
				Arrays.asList(local.getNumberOfFiles(), local.getNumberOfBytes(), local.getDataType(), local.getClassification()));
			Resource uploaded = ContextShareUploadControl.uploadResource(login, local, new ToolProgressBar().getMonitor());
			assertEquals("rd9", uploaded.id2);
			assertTrue(created.get(0).contains("\"Name\":\"roads\",\"RootDocument\":\"roads.ovf\",\"Type\":\"OVF\""), created.get(0));
			assertEquals("ovf", new String(blobs.get("roads.ovf"), StandardCharsets.UTF_8));
			assertEquals("legend", new String(blobs.get("roads.olg"), StandardCharsets.UTF_8));
			// Only the two committed blobs remain, so no block entry was left uncommitted and
			// other.txt was never sent.
			assertEquals(2, blobs.size());
			assertTrue(local.sameFile(new RealityDataResource(uploaded)));
		} finally {
			server.stop(0);
		}
	}
}
