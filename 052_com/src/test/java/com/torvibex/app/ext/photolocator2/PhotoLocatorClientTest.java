/*
 * Runs PhotoLocatorClient end to end without a real application. It starts the tool framework in a
 * temporary system directory, writes the photo folders and a one-object photo data set, and opens
 * that set with an orbit client. Proxies take the place of the application, workspace, tab area
 * and orbit module, and they hand out the real desktop, data set and map. The recording proxies
 * log their calls, so the test can read what the extension added; selecting the object then drives
 * the photo list.
 */
package com.torvibex.app.ext.photolocator2;

import com.torvibex.app.ext.orbit.publics.I_ClientManager;
import com.torvibex.app.ext.orbit.publics.I_DataSetHolder;
import com.torvibex.app.ext.orbit.publics.I_OrbitModuleClient;
import com.torvibex.app.ext.photolocator.photo.Photo;
import com.torvibex.app.ext.photolocator2.mapping.AttributeMapping;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.TabArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.app.gps_photography.photolist.PhotoList;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.selection.SelectionManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * E052: photo locator B, registered from the module's extensions.ini, opens in the orbit module
 * (handed in here by proxies) with its photo data set: its tab holds the photo locator and the
 * "All photos" tab of the photo folders. A photo object selected on the map opens its folder there
 * and selects the photo, and the selection popup offers "Show photo".
 */
class PhotoLocatorClientTest {

	/**
	 * It is static so that Start.init and the test share one directory: the system path, which
	 * also holds the photo folders and the data set file.
	 */
	@TempDir
	static File directory;

	@Test
	void selectsThePhotoOfTheObjectSelectedOnTheMap() throws Exception {
		// Start.init runs before ExtensionManager.initialize; the assertion checks that
		// initializing registered the client's class name.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(PhotoLocatorClient.class.getName()));

		// The photo folders (one per day) and the photo data set, with today's photo b.jpg
		File photos = new File(directory, "photos");
		// The day folder is named with the yyyy.MM.dd pattern for today, and at the end the combo
		// box must select exactly this name.
		File today = new File(photos, new SimpleDateFormat("yyyy.MM.dd").format(new Date()));
		today.mkdirs();
		new File(photos, "2020.01.01").mkdir();
		// A real 300 by 150 JPEG, because a thumbnail with the tool tip b.jpg is looked up later.
		ImageIO.write(new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB), "jpg", new File(today, "b.jpg"));
		AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
		// The attribute set takes its definitions from AttributeMapping, so the object's values
		// below follow the order of these definitions.
		for (AttributeDefinition definition : new AttributeMapping("", "").getAttributes()) {
			set.add(definition);
		}
		ModelDefinition definition = new ModelDefinition(1, "Photos", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		Model model = Model.create(definition);
		// Object 1 is a 2D point at (5, 50). Its values include the file name and path of b.jpg,
		// the user edl that the Application proxy also returns as login name, and 45.0, which is
		// read back later as the photo direction.
		model.addObject(SpatialInformationObject.create(1, new SpatialPoint(CoordinateModel.CM_2D, new com.torvibex.orbit.core.coordinate.Coordinate[] {
			CoordinateModel.CM_2D.createXY(5, 50) }), new AttributeSet(1, 0, new Object[] { "b.jpg", new File(today, "b.jpg").getPath(),
			"edl", "os", 45.0, true, "", "", "", "", "", "" })), true);
		String file = new File(directory, "photolocator.oxf").getPath();
		new MemoryDataSet(new DataSetDescription("photolocator"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file, true, false);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet dataSet = client.openDataSet(file);

		// The map of the desktop, and the orbit module with the data set
		DataSetList dataSetList = new DataSetList(client, true);
		ViewportComponent map = new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 100, 0, 1000)), true, true);
		ViewportFunctionManager manager = new ViewportFunctionManager(map);
		manager.add(new StandardFunctionGroup(manager, dataSetList));
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(dataSetList);
		desktop.setViewportComponent2D(map);
		desktop.setViewportFunctionManager2D(manager);
		// This list is the map selection; replacing its content later acts as a selection made on
		// the map.
		ObjectList selection = ObjectList.forView("Selection", map, null, null);
		desktop.setSelectionManager(new SelectionManager((SelectionManager.Context) proxy(SelectionManager.Context.class, null), dataSetList, selection));
		// Receives the calls of the client manager and the tab area as pairs of method name and
		// first argument, so a call's argument is at indexOf(name) + 1.
		List<Object> added = new ArrayList<>();
		I_DataSetHolder holder = (I_DataSetHolder) proxy(I_DataSetHolder.class, null, "getDataSet", dataSet);
		// findDataSet returns the holder, which always yields the opened data set, whatever the
		// argument; getDesktop returns the desktop built above.
		I_ClientManager clientManager = (I_ClientManager) proxy(I_ClientManager.class, added, "getDesktop", desktop, "findDataSet", holder);
		I_OrbitModuleClient orbit = (I_OrbitModuleClient) proxy(I_OrbitModuleClient.class, null, "getClientManager", clientManager);
		TabArea tabArea = (TabArea) proxy(TabArea.class, added);
		Workspace workspace = (Workspace) proxy(Workspace.class, null, "getTabArea", tabArea);
		// findExtension returns the orbit module for any name, and getWorkspace leads through the
		// workspace to the recording tab area.
		Application application = (Application) proxy(Application.class, null, "findExtension", orbit, "getWorkspace", workspace, "getUserLoginName", "edl");

		// The key tells the extension which data set holds the photos and where the day folders
		// are.
		DataKey key = new DataKey("photolocator", "");
		key.setChildValue("PHOTOLOCATOR_DATASETNAME", dataSet.getDataSetName());
		key.setChildValue("PHOTOLOCATOR_CUSTOMLOCATION", photos.getPath());
		AppExtension extension = (AppExtension) Class.forName(PhotoLocatorClient.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "photolocator", "", 0, key, new Properties());
		extension.openExtension();
		assertSame(extension, added.get(added.indexOf("addSelectionModule") + 1));
		// The panel that was added to the tab area wraps a JTabbedPane, and its first two tab
		// titles are checked.
		JTabbedPane tab = (JTabbedPane) ((PluginPanel) added.get(added.indexOf("addPanel") + 1)).getComponent();
		assertEquals("Photolocator, All photos", tab.getTitleAt(0) + ", " + tab.getTitleAt(1));

		// The photo object selected on the map
		selection.replace(new ObjectWrapper(dataSet, dataSet.getModelDefinition(1), dataSet.getModel(1).getObject(0)));
		Container allPhotos = (Container) tab.getComponentAt(1);
		assertEquals(today.getName(), ((JComboBox<?>) find(allPhotos, JComboBox.class, null)).getSelectedItem());
		Component thumbnail = find(allPhotos, JComponent.class, "b.jpg");
		// The PhotoList is found among the thumbnail's mouse listeners; get fails the test if none
		// is registered.
		PhotoList<?> list = (PhotoList<?>) Arrays.stream(thumbnail.getMouseListeners()).filter(l -> l instanceof PhotoList).findFirst().get();
		Photo photo = (Photo) list.getSelectedPhoto();
		assertEquals("b.jpg", photo.getName());
		assertTrue(photo.hasObjectId());
		assertEquals(45.0, photo.getDirection(), 1e-9);
		JPopupMenu menu = new JPopupMenu();
		((PhotoLocatorClient) extension).addToPopup(menu, selection);
		assertEquals("Show photo", ((JMenuItem) menu.getComponent(0)).getText());
	}

	/** A proxy that records its calls (name, first argument) in calls and answers by method name */
	private static Object proxy(Class<?> type, List<Object> calls, Object... answers) {
		return Proxy.newProxyInstance(PhotoLocatorClientTest.class.getClassLoader(), new Class<?>[] { type }, (p, method, args) -> {
			if (calls != null) {
				calls.add(method.getName());
				calls.add(args == null ? null : args[0]);
			}
			// answers alternate method name and value, so the loop steps by two and the first
			// matching name wins; arguments play no part in the match.
			for (int i = 0; i < answers.length; i += 2) {
				if (answers[i].equals(method.getName())) {
					return answers[i + 1];
				}
			}
			// A proxy cannot return null for a primitive result, so boolean methods answer false;
			// every other unanswered call returns null.
			return method.getReturnType() == boolean.class ? false : null;
		});
	}

	/** The first component of the type, with the tool tip if given */
	private static Component find(Container container, Class<?> type, String toolTip) {
		// Searches depth first: a component is tested before its children, and the first hit in
		// that order is returned, or null when nothing matches.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) && (toolTip == null || toolTip.equals(((JComponent) c).getToolTipText()))) {
				return c;
			}
			Component found = c instanceof Container ? find((Container) c, type, toolTip) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

}
