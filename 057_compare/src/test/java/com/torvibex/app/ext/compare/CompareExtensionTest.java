/*
 * Opens two data sets, each a square filled with one color, in a real Orbit client and sets up a
 * 2D map over them. The extension gets an application proxy that answers with that map, client and
 * data set list, and that records what the extension passes to doAction. After the side bar item
 * is chosen, the test picks red on the left and blue on the right. It then paints the view panel
 * into an image and checks the center pixel of each half.
 */
package com.torvibex.app.ext.compare;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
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
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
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

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The compare extension registered from the module's extensions.ini, created in an application
 * (the desktop program's part is handed in here by a proxy), showing two data sets side by side
 * (run under a display: xvfb-run).
 */
class CompareExtensionTest {

	@TempDir
	static File directory;

	/**
	 * Writes a 20 by 10 rectangle as the only area of a one-model data set, filled in the given
	 * color with no outline. It saves the data set as an .oxf file in the temporary directory and
	 * returns that file's path.
	 */
	private static String square(String name, Color color) throws Exception {
		SPath path = new SPath(CoordinateModel.CM_2D);
		path.moveTo(CoordinateModel.CM_2D.createXY(0, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(20, 0));
		path.lineTo(CoordinateModel.CM_2D.createXY(20, 10));
		path.lineTo(CoordinateModel.CM_2D.createXY(0, 10));
		path.close();
		Model model = Model.create(new ModelDefinition(1, "Areas", CoordinateModel.CM_2D, SpatialArea.TYPE, 2));
		model.addObject(new SpatialInformationObject(1, new SpatialArea(path), null), true);
		PathRenderer renderer = new PathRenderer();
		ModifierSet modifiers = new ModifierSet();
		// Outline off and fill on, so the square's inside is exactly the given color and a sampled
		// pixel can be compared with it.
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Outline.Visibility", 0));
		modifiers.add(Modifier.createIntModifier(renderer.getParameterManager(), "Fill.Visibility", 1));
		modifiers.add(Modifier.createColorModifier(renderer.getParameterManager(), "Fill.Color", color));
		Legend legend = new Legend(Legend.DEFAULT_LEGEND_NAME, false, new LegendSetup[] { new LegendSetup(1, renderer, modifiers) });
		String file = new File(directory, name + ".oxf").getPath();
		new MemoryDataSet(new DataSetDescription(name), DataSetPermissions.FULL_EDITING, new Model[] { model }, legend).saveFile(file, true, true);
		return file;
	}

	@Test
	void showsTwoDataSetsSideBySide() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(CompareExtension.class.getName()));

		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		DataSetList dataSetList = new DataSetList(client, true);
		String red = client.openDataSet(square("red", Color.RED)).getDataSetName();
		String blue = client.openDataSet(square("blue", Color.BLUE)).getDataSetName();
		ViewDefinition view = new ViewDefinition(200, 100, 0, 3779.5275590551178);
		// The map covers the square's box, from 0,0 to 20,10, and the compare views start from
		// this area, so each view is covered by its square.
		view.setBoxSystemArea(0, 0, 20, 10, 0.0);
		UIFDesktop desktop = new UIFDesktop();
		desktop.setViewportComponent2D(new ViewportComponent(client.openViewport("map", view), true, true));
		// Receives the first two arguments the extension passes to doAction: a flag expected to be
		// false and the panel put in place of the map.
		Object[] shown = new Object[2];
		Workspace[] workspace = new Workspace[1];
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// Same proxy scheme as the clearance checker test: the array lets the workspace return a
		// side bar built after it, and boolean methods answer false instead of null.
		workspace[0] = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace[0]);
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> {
				switch (method.getName()) {
					case "getWorkspace": return workspace[0];
					case "getDesktop": return desktop;
					case "getOrbitClient": return client;
					case "getDataSetList": return dataSetList;
					case "doAction": System.arraycopy((Object[]) args[1], 0, shown, 0, 2); return null;
					default: return null;
				}
			});

		AppExtension extension = (AppExtension) Class.forName(CompareExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "compare", "", 0, null, new Properties());
		extension.openExtension();
		// Choosing its panel in the side bar menu puts the compare views in place of the map
		((JMenuItem) sideBar[0].getPopupMenu().getComponent(0)).doClick();
		// Running and awaiting an empty task on the event thread makes sure everything the click
		// queued there has already run.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(Boolean.FALSE, shown[0]);
		// The visible panel's component holds the two boxes, which are found in the order they
		// were added: left, then right.
		JComponent controls = (JComponent) sideBar[0].getVisiblePanel().getComponent();
		JComboBox<?>[] boxes = new JComboBox<?>[2];
		collectBoxes(controls, boxes);
		// Each selection fires that box's listener, which puts the chosen data set into its view.
		boxes[0].setSelectedItem(red);
		boxes[1].setSelectedItem(blue);
		JPanel views = (JPanel) shown[1];
		// 402 pixels is two 200 pixel views plus the 2 pixel gap; the panel is never shown on
		// screen, so it is sized and laid out by hand before painting.
		views.setSize(402, 100);
		views.doLayout();
		BufferedImage image = new BufferedImage(402, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		views.paint(graphics);
		graphics.dispose();
		// (100, 50) is the middle of the left view, and (300, 50) lies in the right view, which
		// starts at x 202.
		assertEquals(Color.RED.getRGB(), image.getRGB(100, 50));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(300, 50));
	}

	/**
	 * Searches depth first; the first box found fills slot 0 and every later one fills slot 1.
	 */
	private static void collectBoxes(java.awt.Container container, JComboBox<?>[] boxes) {
		for (java.awt.Component c : container.getComponents()) {
			if (c instanceof JComboBox) {
				boxes[boxes[0] == null ? 0 : 1] = (JComboBox<?>) c;
			} else if (c instanceof java.awt.Container) {
				collectBoxes((java.awt.Container) c, boxes);
			}
		}
	}
}
