/*
 * Drives the cloud upload extension without the desktop program. Start.init and
 * ExtensionManager.initialize load its registration. Then Proxy-made Workspace and Application
 * objects give the extension a side bar, a tab area and a UIFDesktop with task and cloud upload
 * managers. After the UI checks, a com.sun HttpServer on loopback answers the cloud API paths, and
 * CloudUploadControl's static calls run in order: user, permissions, Mapping3D user, resources,
 * registration, login file and job file. The job is finally handed to the task manager's
 * listeners.
 */
package com.torvibex.app.ext.cloud3dm.control;

import com.torvibex.app.ext.cloud3dm.Cloud3DMExtension;
import com.torvibex.app.ext.cloud3dm.model.LocalResource;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DRequest;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DResource;
import com.torvibex.app.ext.cloud3dm.model.Mapping3DUser;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.mapping3d.account.CloudLogin;
import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.session.upload.tool.UploadTool;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.orbitx.uif.task.manager.ImportTask;
import com.torvibex.orbitx.uif.task.manager.ProcessTask;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.task.manager.TaskSeriesManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.component.OTabPanel;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The cloud upload extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's part is handed in by proxies): its side bar and resources
 * tab, sign-in refused without credentials; then its cloud calls on a loopback stand-in of the
 * 3D-mapping cloud API (user, storage spaces, resources) with a token login, the registration of
 * a local resource and its upload job, which the task manager runs up to the login decoding
 * (StringEncoder, not available here). Run under a display: xvfb-run.
 */
class CloudUploadTest {

	/**
	 * Canned JSON answers of the loopback server: USER for /userinfo, SPACES for the storage
	 * spaces, RESOURCES for GET /resource and CREATED for POST /resource. Their ids tie them
	 * together: user 5, organisation 1 and storage space 7.
	 */
	private static final String USER = "{\"user\":{\"id\":5,\"first_name\":\"Anna\",\"last_name\":\"Peeters\",\"usergroup\":[{\"type\":\"resource_uploader\"}],"
		+ "\"organisation\":{\"id\":1,\"storage_amount\":1000000,\"default_storage_space\":{\"id\":7}}}}";
	private static final String SPACES = "[{\"id\":7,\"code\":\"loc1\",\"name\":\"Local,EU\",\"type\":\"cloud\"}]";
	private static final String RESOURCES = "[{\"id\":42,\"name\":\"run\",\"file\":\"org-1/res-42/data/run.omr\",\"type\":\"omr\",\"status\":\"ready\","
		+ "\"storage_space\":{\"id\":7},\"user\":{\"id\":5}}]";
	private static final String CREATED = "{\"id\":43,\"name\":\"roads\",\"type\":\"ovf\",\"status\":\"new\",\"storage_space\":{\"id\":7},\"user\":{\"id\":5}}";

	@TempDir
	static File directory;

	/**
	 * Depth-first search of the component tree for the first component of the given type. When
	 * text is given, only an AbstractButton whose text equals it matches, and null means nothing
	 * was found.
	 */
	private static <T> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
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
	void registersAndPreparesUploadsOnTheCloud() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		// The registration must have put Cloud3DMExtension's class name into AppExtensionManager.
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(Cloud3DMExtension.class.getName()));

		// A one-element array breaks a cycle: the side bar area needs the workspace, and the
		// workspace proxy must return that area, so the proxy reads the slot that is filled after
		// the proxy is made.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		DefaultTabArea tabArea = new DefaultTabArea(false);
		// Only getSidebarArea and getTabArea get real answers. Other methods get false when they
		// return boolean and null otherwise, because a proxy returning null for a primitive result
		// throws.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0]
				: method.getName().equals("getTabArea") ? tabArea : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setTaskManager(new TaskManager());
		desktop.setCloudUploadManager(new CloudUploadManager());
		// Answers getWorkspace and getDesktop and returns null for every other method.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop : null);
		// Made from the registered class name through its no-argument constructor, then created
		// and opened; the side bar panel is looked up only after both calls.
		AppExtension extension = (AppExtension) Class.forName(Cloud3DMExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "cloud_upload", "", 0, null, new Properties());
		extension.openExtension();

		// The side bar panel, its resources tab, and a sign-in without password refused
		PluginPanel sidebar = sideBar[0].findPluginPanelByInternName("upload_cloud_3dm");
		assertEquals("3D Mapping Cloud Upload", sidebar.getShortLabel());
		sideBar[0].showPanel(sidebar);
		// An empty invokeAndWait returns only after the event queue has handled what showPanel
		// posted, so the tab title can be read.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("3D Mapping Cloud Upload", ((OTabPanel) tabArea.getComponent()).getTitleAt(0));
		find((Container) sidebar.getComponent(), AbstractButton.class, "Sign In").doClick();
		// Clicking Sign In with no credentials entered puts the refusal into the panel's first
		// JTextArea.
		assertEquals("Invalid user or password.", find((Container) sidebar.getComponent(), JTextArea.class, null).getText());

		// The cloud API stand-in on loopback
		List<String> posted = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/2/", exchange -> {
			// The context path /api/2 is six characters long, so /api/2/userinfo becomes
			// /userinfo.
			String path = exchange.getRequestURI().getPath().substring(6);
			boolean post = exchange.getRequestMethod().equals("POST");
			if (post) {
				posted.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			}
			// A request without access_token=token-5 in its query, or one for an unknown path,
			// gets a null answer, which becomes a 401 with an error body.
			String answer = !exchange.getRequestURI().getQuery().contains("access_token=token-5") ? null : path.equals("/userinfo") ? USER
				: path.equals("/organisation/1/storage_space") ? SPACES : path.equals("/resource") ? (post ? CREATED : RESOURCES) : null;
			byte[] bytes = (answer == null ? "{\"error\":\"unauthorized\"}" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 401 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		try {
			Mapping3D.setPublisher("127.0.0.1", server.getAddress().getPort(), null, false, 2);
			// token-5 is the token the handler demands, so every call below gets a 200 answer.
			Login login = CloudLogin.create("client", "secret", "anna", "token-5", false);
			User user = CloudUploadControl.getUser(login);
			assertTrue(CloudUploadControl.checkPermissions(user));
			Mapping3DUser mapping3dUser = CloudUploadControl.getMapping3DUser(login, user);
			// The user name joins first_name and last_name from USER.
			assertEquals("Anna Peeters", mapping3dUser.getUserName());
			Mapping3DRequest request = CloudUploadControl.getMapping3DResources(directory, mapping3dUser, login);
			// The response stays null after the 200 answers for spaces and resources.
			assertNull(request.getResponse());
			assertEquals("run", request.getMapping3DResources("Mapping Run", "update")[0].getResourceName());

			// A local vector file with its legend, registered in the storage space "Local"
			File data = new File(directory, "data");
			data.mkdirs();
			Files.writeString(new File(data, "roads.ovf").toPath(), "ovf");
			Files.writeString(new File(data, "roads.olg").toPath(), "legend");
			Files.writeString(new File(data, "other.txt").toPath(), "other");
			String file = new File(data, "roads.ovf").getPath();
			LocalResource local = new LocalResource("Reference", "roads", file, "reference", false);
			ArrayList<String> files = new ArrayList<>();
			// getFilterFiles keeps the files that go with roads.ovf, here roads.ovf and roads.olg,
			// while other.txt stays out, as the file count of 2 below shows.
			CloudUploadControl.getFilterFiles(data.getPath(), file).forEach(name -> files.add(data.getPath() + "/" + name));
			local.setResourceInfo(files, new Properties());
			// Registering into storage space 7 posts the resource. The posted body counts 2 files
			// and 9 bytes (3 for "ovf" plus 6 for "legend"), and the name Local,EU of space 7
			// comes back as Local.
			Mapping3DResource registered = CloudUploadControl.registerResource(request, 7L, local, "roads", false);
			assertEquals(43L, registered.getResourceId());
			assertEquals("Local", registered.getStorageSpaceName());
			assertTrue(posted.get(0).contains("\"num_files\":2,\"num_bytes\":9"), posted.get(0));

			// Its upload job: the login is kept encoded (refused here), an empty login is kept,
			// and the task manager runs the job up to decoding that login
			CloudUploadControl.writeLoginFile(directory, "anna", "secret");
			// In this run the written login can't be read back, so readLoginFile gives null.
			assertNull(CloudUploadControl.readLoginFile(directory));
			CloudUploadControl.clearLoginFile(directory);
			// After clearing, the login file reads back as two empty strings.
			assertEquals(Arrays.asList("", ""), Arrays.asList(CloudUploadControl.readLoginFile(directory)));
			File job = CloudUploadControl.writeNewResourceConfiguration(directory, registered);
			ArrayList<String> commands = new ArrayList<>();
			ArrayList<Properties> jobs = new ArrayList<>();
			// readFromFile fills the command list and one Properties object per job from the job
			// file written just before.
			UploadTool.readFromFile(job.getPath(), commands, new Properties(), jobs);
			assertEquals(Arrays.asList("new"), commands);
			assertEquals(file, jobs.get(0).getProperty("UploadFile"));
			ImportTask importTask = new ImportTask("t1", "cloud_upload", "CloudJob", job.getPath(), "");
			importTask.setAction("new");
			ProcessTask task = new ProcessTask(importTask);
			// The task hands itself to the listeners and ends as PROGRESS_FAILED, while the job
			// file is left in place.
			desktop.getTaskManager().processTaskListeners(task);
			assertEquals(TaskSeriesManager.PROGRESS_FAILED, task.getProgress());
			assertTrue(job.exists());
		} finally {
			// stop(0) shuts the loopback server down with no delay, also when an assertion failed.
			server.stop(0);
		}
	}
}
