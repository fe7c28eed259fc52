/*
 * Checks that the consolidation extension is registered once the extension manager is initialized.
 * It then builds the extension against proxied workspace and application objects. Creating the
 * extension is expected to throw a RuntimeException whose message names the missing licence
 * assignment. The side bar's popup menu must still be empty afterwards.
 */
package com.torvibex.app.ext.consolidation;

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

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The consolidation extension registered from the module's extensions.ini and created in an
 * application (the desktop program's part is handed in here by a proxy): it needs the licence of
 * module 264, which is not here, so creating it is refused before its side bar is made (run under
 * a display: xvfb-run).
 */
class ConsolidationExtensionTest {

	/**
	 * Static, so one temporary directory serves as the system path for Start.init.
	 */
	@TempDir
	static File directory;

	@Test
	void isRefusedWithoutItsLicence() throws Exception {
		// Start.init runs first with the temporary directory as the system path, and the extension
		// manager is initialized after it.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ConsolidationExtension.class.getName()));

		UIFDesktop desktop = new UIFDesktop();
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// The handler reads sideBar[0] at call time, so the side bar can be built after the
		// workspace; boolean methods answer false, every other method null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		// Unlike the blurring test, methods returning arrays also get null here.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop : null);

		AppExtension extension = (AppExtension) Class.forName(ConsolidationExtension.class.getName()).getDeclaredConstructor().newInstance();
		// The description argument is an empty string here, where the blurring test passes null.
		RuntimeException refusal = assertThrows(RuntimeException.class,
			() -> extension.createExtension(application, null, "ConsolidationExtension", "", 0, null, new Properties()));
		// The message is also passed as the failure text, so a different refusal shows what was
		// actually thrown.
		assertTrue(refusal.getMessage().contains("'264' has not been assigned to a license"), refusal.getMessage());
		// No menu item exists, which shows that the refusal came before any side-bar entry was
		// added.
		assertEquals(0, sideBar[0].getPopupMenu().getComponentCount());
	}
}
