/*
 * Runs the backdrop extension end to end after an automated start on a temporary system path. A
 * photo written into the backdrops folder appears as a thumbnail in the side-bar panel, and a
 * mouse press on it makes it the backdrop. The test then checks the layer added before a render,
 * the key written to the workspace and the clearing button. The desktop is built by hand, while
 * the application and workspace are dynamic proxies that answer only the calls the extension
 * makes. The steps must run in this order, since every later assertion depends on the backdrop
 * chosen by the click.
 */
package com.torvibex.app.ext.backdrop;

import com.torvibex.app.ext.backdrop.layer.LayerPhotoImage;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.layer.LayerList;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * E001: the 3D backdrop extension, registered from the module's extensions.ini, shows the photos of
 * the backdrops folder in its side-bar panel. A photo clicked there becomes the backdrop of the 3D
 * map (a photo layer before each render) and is saved with the workspace; "Clear Backdrop" drops it.
 */
class BackdropExtensionTest {

	/**
	 * Shared temporary folder used as the system path, so the backdrops folder the extension reads
	 * is created under it.
	 */
	@TempDir
	static File directory;

	@Test
	void setsTheClickedPhotoAsBackdropOfThe3DMap() throws Exception {
		// The automated start must come before ExtensionManager.initialize, which registers the
		// module's extensions; the assertion proves the backdrop extension is among them.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(BackdropExtension.class.getName()));
		File backdrops = new File(directory, "symbols/backdrops");
		backdrops.mkdirs();
		// A plain black 400 by 200 JPEG is enough, since the test checks only which file becomes
		// the backdrop, not its pixels.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpg", new File(backdrops, "sky.jpg"));

		// The desktop's 3D map, its map functions and the side bar
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		Viewer viewer = new Viewer(new BasicViewerGroup(), new BasicViewerPreferences());
		viewer.setOrbitClient(client);
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		ViewportFunctionManager manager = new ViewportFunctionManager(viewer.getViewComponent());
		manager.add(new StandardFunctionGroup(manager, new DataSetList(client, true)));
		UIFDesktop desktop = new UIFDesktop();
		desktop.setViewerComponent3D(viewer.getViewComponent());
		desktop.setViewportFunctionManager2D(manager);
		// Held in a one-element array so the workspace proxy's handler can return a side bar that
		// is only built after the proxy, because DefaultSideBarArea needs the workspace.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// Boolean methods answer false because a proxy handler that returns null for a primitive
		// return type makes the call throw NullPointerException; every other method answers null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(p, m, a) -> m.getName().equals("getSidebarArea") ? sideBar[0] : (m.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(p, m, a) -> m.getName().equals("getWorkspace") ? workspace : m.getName().equals("getDesktop") ? desktop : null);

		// Built by class name through reflection and created with the id 3d_backdrop, the child
		// key under which it later saves to the workspace.
		BackdropExtension extension = (BackdropExtension) Class.forName(BackdropExtension.class.getName()).getDeclaredConstructor().newInstance();
		((AppExtension) extension).createExtension(application, null, "3d_backdrop", "", 0, null, new Properties());
		// Opening the extension and clicking the first side-bar popup entry shows its panel; the
		// empty invokeAndWait then waits until events queued on the Swing thread have run, so the
		// panel exists before it is read.
		extension.openExtension();
		((AbstractButton) sideBar[0].getPopupMenu().getComponent(0)).doClick();
		SwingUtilities.invokeAndWait(() -> { });
		Container panel = (Container) sideBar[0].getVisiblePanel().getComponent();

		// A click on the thumbnail of the photo
		Component thumbnail = find(panel, "sky.jpg");
		// A left-button press at 5,5 inside the thumbnail is the gesture that selects the photo.
		thumbnail.dispatchEvent(new MouseEvent(thumbnail, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
		// Compared as a canonical path, so the assertion does not depend on how the temporary path
		// is spelled.
		String sky = new File(backdrops, "sky.jpg").getCanonicalPath();
		assertEquals(sky, extension.getBackdropFile());
		I_Viewport viewport = desktop.getViewerComponent3D().getViewport();
		ViewDefinition view = new ViewDefinition(200, 100, 0, 1000);
		view.setCRS("31370");
		view.setBoxSystemArea(150000, 170000, 150200, 170100, 0.0);
		viewport.setViewDefinition(view);
		viewport.setLayerList(new LayerList());
		// The pre-render event is where the extension adds its layer, so a photo layer is expected
		// at the end of the fresh, empty layer list.
		viewport.firePreRenderEvent();
		assertTrue(viewport.getLayerList().get(viewport.getLayerList().size() - 1) instanceof LayerPhotoImage);
		DataKey key = new DataKey("workspace", "");
		extension.saveToWorkspace("w.wsp", key);
		// The path is stored under a child named after the extension id given to createExtension.
		assertEquals(sky, key.getChild("3d_backdrop").getChild("BackdropFile").getValue());

		((AbstractButton) find(panel, "Clear Backdrop")).doClick();
		assertNull(extension.getBackdropFile());
	}

	/** The component with the given tool tip or button text */
	private static Component find(Container container, String text) {
		// Searches depth-first; a match on tool tip or on button text returns at once, and null
		// means nothing below matched.
		for (Component c : container.getComponents()) {
			if (c instanceof JComponent && text.equals(((JComponent) c).getToolTipText())
				|| c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return c;
			}
			Component found = c instanceof Container ? find((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

}
