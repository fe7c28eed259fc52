/*
 * Checks that the blurring extension is registered once the extension manager is initialized, then
 * builds it against a proxied application and opens it. Two dynamic proxies stand in for the
 * workspace and the application. The test clicks the extension's side-bar menu item and waits for
 * the Swing event queue to drain. It then looks up the panel's buttons by their text to check that
 * they are disabled.
 */
package com.torvibex.app.ext.blurring;

import com.torvibex.app.ext.blurring.control.ControlCenter;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Array;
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
 * The blur and erase extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's part is handed in by a proxy): its panel in the side bar,
 * where nothing can be drawn while no project is open (run under a display: xvfb-run).
 */
class BlurringExtensionTest {

	/**
	 * Static, so one temporary directory serves as the system path that Start.init receives in the
	 * test.
	 */
	@TempDir
	static File directory;

	/**
	 * Depth-first search of the component tree, returning the first button whose text equals the
	 * given text, or null when none matches.
	 */
	private static AbstractButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			// A match inside a nested container ends the search at once; otherwise the loop goes
			// on to the next sibling.
			AbstractButton found = (c instanceof Container) ? find((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void showsItsPanelInTheSideBar() throws Exception {
		// The extension manager is initialized only after Start.init, which takes the temporary
		// directory as the system path.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(BlurringExtension.class.getName()));

		UIFDesktop desktop = new UIFDesktop();
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// The handler reads sideBar[0] at call time, so the side bar can be built after the
		// workspace that it needs. Boolean methods answer false, since a primitive return cannot
		// take null; every other method answers null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		// Besides the workspace and the desktop, any method returning an array gets an empty array
		// of its component type, and any other method gets null.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop
				: (method.getReturnType().isArray() ? Array.newInstance(method.getReturnType().getComponentType(), 0) : null));

		// Created by class name through reflection, in the same way as the names the extension
		// manager lists.
		AppExtension extension = (AppExtension) Class.forName(BlurringExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "BlurringExtension", null, 0, null, new Properties());
		extension.openExtension();
		// The menu item is expected to be the first entry of the side bar's popup menu once the
		// extension is open.
		JMenuItem item = (JMenuItem) sideBar[0].getPopupMenu().getComponent(0);
		assertEquals(ControlCenter.BLURRING_NAME, item.getText());
		item.doClick();
		// The empty task runs after any events that the click queued, so the panel is shown before
		// the assertions.
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(((BlurringExtension) extension).isVisiblePanel());
		Container panel = (Container) sideBar[0].getVisiblePanel().getComponent();
		// Both buttons must be disabled; find returns null when a label is missing, which fails
		// the test with an exception.
		assertFalse(find(panel, "Blur").isEnabled());
		assertFalse(find(panel, "Erase").isEnabled());
		extension.closeExtension();
	}
}
