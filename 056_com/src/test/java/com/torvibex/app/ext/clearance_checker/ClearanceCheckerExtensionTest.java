/*
 * Checks that extension registration lists the clearance checker. It then creates, opens and
 * closes the extension inside a proxied application and checks that the side bar menu afterwards
 * holds only its placeholder item.
 */
package com.torvibex.app.ext.clearance_checker;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JMenuItem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The clearance checker registered from the module's extensions.ini and created in an
 * application (the desktop program's part is handed in here by a proxy): it asks for the licence
 * of product 289, which is refused here, so opening it adds no panel or tab.
 */
class ClearanceCheckerExtensionTest {

	@TempDir
	static File directory;

	@Test
	void refusesWithoutTheLicence() throws Exception {
		// The temporary directory serves as the system path, and initialising the extension
		// manager afterwards fills the application extension list that is checked next.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ClearanceCheckerExtension.class.getName()));

		// A one-element array lets the workspace proxy return the side bar, which can only be
		// built once the workspace exists.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// Every other method returns false when its result type is boolean, since a proxy
		// returning null for a primitive result throws, and null otherwise.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : null);
		// The extension is built by class name through reflection, starting from the same name
		// that registration stores.
		AppExtension extension = (AppExtension) Class.forName(ClearanceCheckerExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "clearance_checker", directory.getPath(), 0, null, new Properties());
		extension.openExtension();
		extension.closeExtension();

		// Rebuilding the menu and finding only the placeholder item shows that the extension added
		// no panel.
		sideBar[0].refreshPopupItems();
		assertEquals(1, sideBar[0].getPopupMenu().getComponentCount());
		assertEquals("No extensions installed", ((JMenuItem) sideBar[0].getPopupMenu().getComponent(0)).getText());
	}
}
