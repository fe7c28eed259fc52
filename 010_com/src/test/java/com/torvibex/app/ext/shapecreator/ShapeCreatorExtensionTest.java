/*
 * Starts the program in automated mode on a temporary system path and builds a real 2D map with an
 * editor around it. It hands the shape creator an Application whose workspace, tab area and
 * selection context are dynamic proxies. The test then opens the extension from its side bar menu,
 * names a new shape, draws a triangle with synthetic mouse events and saves it. Assertions check
 * that the extension is registered and that the drawn area lands in model 1 of the open shape
 * dataset. They also check that after saving the dataset is closed and the shape appears selected
 * in the panel list.
 */
package com.torvibex.app.ext.shapecreator;

import com.torvibex.app.ext.shapecreator.control.ControlPanel;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.I_Viewport;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.construction.function.ConstructionFunctionGroup;
import com.torvibex.orbitx.interactive.edit.function.EditFunctionGroup;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The shape creator registered from the module's extensions.ini and opened in an application
 * (the desktop program's part is handed in here by proxies, its 2D map and editor as the program
 * sets them up): a new shape is drawn on the 2D map in a shape location and saved there (run under
 * a display: xvfb-run).
 */
class ShapeCreatorExtensionTest {

	/**
	 * JUnit creates one temporary folder for the class, and Start.init receives it as the system
	 * path.
	 */
	@TempDir
	static File directory;

	/**
	 * Depth-first search for the first component of the type; when text is given, only an
	 * AbstractButton with exactly that text matches.
	 */
	private static <T extends Component> T find(Container container, Class<T> type, String text) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())))) {
				return type.cast(c);
			}
			T found = c instanceof Container ? find((Container) c, type, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void mouse(Component view, int id, int x, int y, int clicks) {
		// Events are dispatched straight to the component as left-button events with the given
		// click count, so the handlers run synchronously without a real mouse.
		view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1));
	}

	@Test
	void drawsAndSavesANewShape() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		// Registration is checked by class name, before the extension is created by hand below.
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ShapeCreatorExtension.class.getName()));
		// An installed extension with shapes: its directory becomes a shape location of the user
		File shapes = new File(Settings.replaceMetaMappings("<SYSTEMPATH>/ext/profiles/shapes"));
		shapes.mkdirs();
		ShapeParameters.saveSettings(shapes, "Profiles", false, false);

		// The 2D map with the standard functions and the editor's construction and edit functions
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		DataSetList dataSetList = new DataSetList(client, true);
		ViewDefinition view = new ViewDefinition(200, 200, 0, 3779.5275590551178);
		view.setBoxSystemArea(-10, -10, 10, 10, 0.0);
		I_Viewport viewport = client.openViewport("map", view);
		viewport.setLayerList(dataSetList.createLayerList(view));
		ViewportComponent map = new ViewportComponent(viewport, true, true);
		map.setSize(200, 200);
		ViewportFunctionManager manager = new ViewportFunctionManager(map);
		manager.add(new StandardFunctionGroup(manager, dataSetList));
		ObjectList selection = ObjectList.forView("Selection", map, null, null);
		DataSetEditor editor = new DataSetEditor(manager, client, selection);
		editor.getUIManager().setParentWindow(new JFrame(), (JComponent) map.getComponent());
		editor.getUIManager().setDataSetList(dataSetList);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setPreferenceManager(new PreferenceManager());
		desktop.setViewportComponent2D(map);
		desktop.setViewportFunctionManager2D(manager);
		desktop.setDataSetEditor(editor);
		desktop.setSelectionManager(new SelectionManager((SelectionManager.Context) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { SelectionManager.Context.class }, (proxy, method, args) -> null), dataSetList, selection));
		manager.add(new ConstructionFunctionGroup(desktop, editor));
		manager.add(new EditFunctionGroup(editor));

		// A one-element array lets the workspace proxy return the side bar that is only created
		// after the workspace, since DefaultSideBarArea itself needs the workspace.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// Boolean methods return false because a proxy handler returning null for a primitive
		// return type throws a NullPointerException; every other method gets null.
		TabArea tabs = (TabArea) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { TabArea.class },
			(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : method.getName().equals("getTabArea") ? tabs
				: (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		// The Application proxy answers only getWorkspace, getDesktop and getOrbitClient; every
		// other method returns null.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop
				: method.getName().equals("getOrbitClient") ? client : null);

		// The extension is created from its class name through the no-argument constructor.
		AppExtension extension = (AppExtension) Class.forName(ShapeCreatorExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "ShapeCreatorExtension", "1.0", 0, null, new Properties());
		extension.openExtension();
		// Opening the extension adds its entry as the first item of the side bar popup menu;
		// clicking it shows the control panel as the visible side bar panel.
		JMenuItem item = (JMenuItem) sideBar[0].getPopupMenu().getComponent(0);
		assertEquals(ControlPanel.SHAPE_CREATOR_NAME, item.getText());
		item.doClick();
		Container panel = (Container) sideBar[0].getVisiblePanel().getComponent();

		// A new shape 'gate' in the location 'Profiles', drawn as a triangle and saved
		find(panel, JTextField.class, null).setText("gate");
		find(panel, AbstractButton.class, "New").doClick();
		Component mapView = map.getComponent();
		// Three presses at pixels 50,150, 150,150 and 100,50 place the triangle's vertices, and
		// the double click on the last one ends the area.
		mouse(mapView, MouseEvent.MOUSE_PRESSED, 50, 150, 1);
		mouse(mapView, MouseEvent.MOUSE_PRESSED, 150, 150, 1);
		mouse(mapView, MouseEvent.MOUSE_PRESSED, 100, 50, 1);
		mouse(mapView, MouseEvent.MOUSE_CLICKED, 100, 50, 2);
		// The location folder is shapes_profiles under shape_creator in the user data, the form
		// refreshShapeLocations scans.
		File shapeFile = new File(Settings.replaceMetaMappings("<USERDATAPATH>/shape_creator/shapes_profiles/gate.ovf"));
		// Before saving, the drawing lives in the open dataset of gate.ovf as one object of model
		// 1.
		Model model = client.findDataSet(shapeFile.getPath()).getModel(1L);
		assertEquals(1, model.getObjectCount());
		find(panel, AbstractButton.class, "Save").doClick();

		// Saving closes the shape dataset in the client, and ShapeParameters.correctShape returns
		// null for the written file.
		assertNull(client.findDataSet(shapeFile.getPath()));
		assertNull(ShapeParameters.correctShape(shapeFile));
		JList<?> list = find(panel, JList.class, null);
		// The panel list then holds exactly the saved shape, selected.
		assertEquals(1, list.getModel().getSize());
		assertEquals("gate", list.getSelectedValue().toString());
		extension.closeExtension();
	}
}
