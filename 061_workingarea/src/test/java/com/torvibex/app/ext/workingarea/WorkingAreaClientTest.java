/*
 * Checks that the working area extension is registered, and that it moves the map from a blue
 * square to the red focus square. It does this once when the extensions are opened and again when
 * its tool bar button is pressed. The application is a dynamic proxy that returns the real desktop
 * and data set list and keeps the listener and button the extension adds. Colour checks read the
 * centre pixel of the painted map.
 */
package com.torvibex.app.ext.workingarea;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.render.renderer.PathRenderer;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.application.ToolApplicationListener;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The working area extension registered from the module's extensions.ini, created and opened in
 * an application (the desktop program's part is handed in here by a proxy): once the extensions
 * are opened, and from its map tool bar button, the map shows the focus data set (run under a
 * display: xvfb-run).
 */
class WorkingAreaClientTest {

	@TempDir
	static File directory;

	/**
	 * Saves a 20 x 10 square starting at x, filled in one colour with no outline, as an .oxf file
	 * in CRS 32631, and returns its path.
	 */
	private static String square(String name, Color color, double x) throws Exception {
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(CoordinateModel.CM_2D.createXY(x, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(x + 20, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(x + 20, 10));
		path.lineTo(CoordinateModel.CM_2D.createXY(x, 10));
		path.close();
		Model model = Model.create(new ModelDefinition(1, "Areas", CoordinateModel.CM_2D, SpatialArea.TYPE, 2));
		model.addObject(new SpatialInformationObject(1, new SpatialArea(path), null), true);
		PathRenderer renderer = new PathRenderer();
		ModifierSet modifiers = new ModifierSet();
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Outline.Visibility", 0));
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Fill.Visibility", 1));
		modifiers.add(Modifier.createColorModifier(renderer.getParameterManager(), "Fill.Color", color));
		Legend legend = new Legend(Legend.DEFAULT_LEGEND_NAME, false, new LegendSetup[] { new LegendSetup(1, renderer, modifiers) });
		String file = new File(directory, name + ".oxf").getPath();
		DataSetDescription description = new DataSetDescription(name);
		description.setCRS("32631");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, legend).saveFile(file, true, true);
		return file;
	}

	/**
	 * Paints the map into a 200 x 100 image and returns the centre pixel (100, 50), so the check
	 * sees whichever square fills the view.
	 */
	private static int centerOf(ViewportComponent map) {
		BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		map.paint(graphics);
		graphics.dispose();
		return image.getRGB(100, 50);
	}

	@Test
	void zoomsToTheFocusDataSet() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// The registration is read here, so WorkingAreaClient must be in the manager's list
		// afterward.
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(WorkingAreaClient.class.getName()));

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		DataSetList dataSetList = new DataSetList(client, true);
		String red = client.openDataSet(square("red", Color.RED, 0)).getDataSetName();
		client.openDataSet(square("blue", Color.BLUE, 1000));
		// The map shows the blue square
		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		view.setCRS("32631");
		view.setBoxSystemArea(1000, 0, 1020, 10, 0.0);
		ViewportComponent map = new ViewportComponent(client.openViewport("map", view), true, true);
		map.setSize(200, 100);
		map.getViewport().setLayerList(dataSetList.createLayerList(view));
		UIFDesktop desktop = new UIFDesktop();
		desktop.setViewportComponent2D(map);
		ViewportFunctionManager manager = new ViewportFunctionManager(map);
		manager.add(new StandardFunctionGroup(manager, dataSetList));
		desktop.setViewportFunctionManager2D(manager);
		assertEquals(Color.BLUE.getRGB(), centerOf(map));

		Object[] added = new Object[2];
		// Methods not in the switch return null, so only the desktop, the list and the two
		// captured arguments matter to the extension.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
					case "getDesktop": return desktop;
					case "getDataSetList": return dataSetList;
					case "addListener": added[0] = args[0]; return null;
					case "addCenterMapToolBar": added[1] = args[0]; return null;
					default: return null;
				}
			});
		// Made from the class name with its no-argument constructor.
		AppExtension extension = (AppExtension) Class.forName(WorkingAreaClient.class.getName()).getDeclaredConstructor().newInstance();
		DataKey key = new DataKey("WorkingArea", "");
		// The name is padded with spaces and a trailing comma, and the zoom must still end on the
		// red square.
		key.setChildValue("FOCUSDATASETS", " " + red + " ,");
		extension.createExtension(application, null, directory.getPath(), "workingarea", 0, key, new Properties());
		extension.openExtension();
		((ToolApplicationListener) added[0]).applicationExtensionsOpened(application);
		assertEquals(Color.RED.getRGB(), centerOf(map));

		// Puts the view back on the blue square, so the button click that follows has to move the
		// map again.
		view.setBoxSystemArea(1000, 0, 1020, 10, 0.0);
		map.getViewport().setViewDefinition(view);
		assertEquals(Color.BLUE.getRGB(), centerOf(map));
		((JButton) added[1]).doClick();
		assertEquals(Color.RED.getRGB(), centerOf(map));
	}
}
