/*
 * Exercises the blur registration extension from registration to closing. After an automated start
 * on a temporary system path, the extension is created by class name with proxy application and
 * workspace objects. Its side bar opens a folder of two blank PNGs, and a simulated click on the
 * photo view adds a zone. Moving to the next photo must write that zone file beside the first
 * photo, and reopening the folder must then choose the first photo without a zone file.
 */
package com.torvibex.app.ext.blur_registration;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The blur registration extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's part is handed in here by a proxy): its side bar walks the
 * photos of a folder, a click on the photo adds a zone, and the zones are written beside each
 * photo (run under a display: xvfb-run).
 */
class BlurExtensionTest {

	@TempDir
	static File directory;

	/**
	 * Searches depth-first for the first ViewportComponent inside the tab panel, returning null
	 * when there is none.
	 */
	private static ViewportComponent find(Container container) {
		for (Component c : container.getComponents()) {
			if (c instanceof ViewportComponent) {
				return (ViewportComponent) c;
			}
			ViewportComponent found = (c instanceof Container) ? find((Container) c) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void registersZonesOfThePhotos() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(BlurExtension.class.getName()));

		File photos = new File(directory, "run1");
		photos.mkdirs();
		for (String name : new String[] { "p1.png", "p2.png" }) {
			ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", new File(photos, name));
		}

		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		DefaultTabArea tabArea = new DefaultTabArea(false);
		// The workspace proxy hands back the side bar and the tab area; boolean methods answer
		// false because a handler cannot return null for a primitive result.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0]
				: method.getName().equals("getTabArea") ? tabArea : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		JPanel container = new JPanel();
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getContainer") ? container : null);
		// Built by name through reflection and created under the key BlurRegistration; opening it
		// must show its tab panel.
		BlurExtension extension = (BlurExtension) Class.forName(BlurExtension.class.getName()).getDeclaredConstructor().newInstance();
		((AppExtension) extension).createExtension(application, null, "blur", "blur", 0, new DataKey("BlurRegistration", ""), new Properties());
		extension.openExtension();
		assertTrue(extension.isTabPanelShowing());

		BlurSideBar bar = extension.getSideBar();
		// The project name comes from the folder name, and p1 is shown first because it has no
		// zone file yet.
		bar.openFolder(photos.getPath());
		assertEquals("run1", bar.getProjectName());
		assertEquals("p1", bar.getPhotoId());
		assertEquals(2, bar.getPhotoCount());

		// A click on the photo adds a small rectangle there
		JPanel tab = extension.getTab().getPanel();
		// The tab and the view get an explicit size and one paint into an offscreen image because
		// the panel is not in a window. The events then land at 200,100, the centre of the 400 by
		// 200 view.
		tab.setSize(400, 200);
		ViewportComponent view = find(tab);
		view.setSize(400, 200);
		view.paint(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB).createGraphics());
		// Moving, pressing and releasing with the left button, in that order, make up the click.
		for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
			view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 200, 100, 1, false, MouseEvent.BUTTON1));
		}
		// Going to the second photo saves the zones of the first into
		// p1.png.blur.registration.xml, which must name the box, the project and the blur method.
		bar.showPhoto(1);
		assertEquals("p2", bar.getPhotoId());
		String zones = Files.readString(new File(photos, "p1.png.blur.registration.xml").toPath());
		assertTrue(zones.contains("<Box") && zones.contains("run1") && zones.contains("blur"), zones);

		// Opening the folder again shows the first photo without zones
		bar.openFolder(photos.getPath());
		// p1 now has a zone file, so index 1 (p2) is the photo shown.
		assertEquals(1, bar.getPhotoIndex());
		extension.closeExtension();
	}
}
