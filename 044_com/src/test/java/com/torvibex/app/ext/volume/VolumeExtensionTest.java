/*
 * Starts the framework and checks that the volumes extension is registered. It then builds a real
 * client and a desktop holding a data set list and a 2D map with its function manager. Proxies for
 * Workspace and Application answer only the methods the extension needs. The extension is created
 * and opened, its side bar entry is clicked, and the shown panel must have New and Open enabled
 * while Close and Ground height are disabled, since no project is open.
 */
package com.torvibex.app.ext.volume;

import com.torvibex.app.ext.volume.control.ControlPanel;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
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
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The volumes extension registered from the module's extensions.ini and opened in an application
 * (the desktop program's part is handed in here by a proxy): its panel in the side bar, where a
 * project can be started while nothing else can be used yet (run under a display: xvfb-run).
 */
class VolumeExtensionTest {

	/**
	 * Static, so one temporary folder serves as both the system path and the parent of the
	 * extension directory.
	 */
	@TempDir
	static File directory;

	/**
	 * Searches depth-first and returns the first button whose text matches exactly, or null, in
	 * which case the calling assertion throws a NullPointerException.
	 */
	private static AbstractButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			AbstractButton found = (c instanceof Container) ? find((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void showsItsPanelInTheSideBar() throws Exception {
		// The same startup order as the catalog test: framework first, then extension
		// registration.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(VolumeExtension.class.getName()));

		// The client is opened before a viewport is opened on it.
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(new DataSetList(client, true));
		// The 2D map with its standard functions and the fence functions of its editor, as the
		// program's view module and action center add them
		ViewportComponent map = new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 200, 0, 3779.5275590551178)), true, true);
		ViewportFunctionManager functionManager = new ViewportFunctionManager(map);
		functionManager.add(new StandardFunctionGroup(functionManager, null));
		functionManager.add(new FenceFunctionGroup(new DataSetEditor(functionManager), 0));
		desktop.setViewportComponent2D(map);
		desktop.setViewportFunctionManager2D(functionManager);
		// A one-element array lets the workspace proxy return a side bar that is created after the
		// proxy, since the side bar needs the workspace in its constructor.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		// Only the workspace, desktop and client are answered; every other Application method
		// returns null.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop
				: method.getName().equals("getOrbitClient") ? client : null);

		AppExtension extension = (AppExtension) Class.forName(VolumeExtension.class.getName()).getDeclaredConstructor().newInstance();
		// The extension directory is a subfolder of the temporary folder.
		extension.createExtension(application, null, "VolumeExtension", new File(directory, "extensions/VolumeExtension").getPath(), 0, null, new Properties());
		extension.openExtension();
		// Assumes the volumes entry is the first item of the side bar's popup menu.
		JMenuItem item = (JMenuItem) sideBar[0].getPopupMenu().getComponent(0);
		assertEquals(ControlPanel.VOLUMES_NAME, item.getText());
		item.doClick();
		// Waiting on an empty runnable lets the events queued by the click run first.
		SwingUtilities.invokeAndWait(() -> { });
		Container panel = (Container) sideBar[0].getVisiblePanel().getComponent();
		// Buttons are looked up by the default texts passed to Settings.getLanguage. With no
		// project, refreshProject leaves only New and Open enabled.
		assertTrue(find(panel, "New").isEnabled());
		assertTrue(find(panel, "Open").isEnabled());
		assertFalse(find(panel, "Close").isEnabled());
		assertFalse(find(panel, "Ground height").isEnabled());
		// Closes the extension once the checks have passed.
		extension.closeExtension();
	}
}
