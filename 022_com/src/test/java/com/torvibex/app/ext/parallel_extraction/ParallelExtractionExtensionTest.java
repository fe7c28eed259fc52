/*
 * Starts the framework on a temporary system path, checks that the extension is registered, and
 * then opens it in an Application built from dynamic proxies so that its "Start slice" button can
 * be found in the tab area. The first test then drives ParallelExtractionDataType directly: a
 * start slice between two coordinates, two feature lines, the step coordinates, one normal step,
 * and finally deleting that new slice. The second test checks that FeatureLine.copy keeps the
 * group id while the copy gets its own point list.
 */
package com.torvibex.app.ext.parallel_extraction;

import com.torvibex.app.ext.parallel_extraction.control.ControlPanel;
import com.torvibex.app.ext.parallel_extraction.datatype.ParallelExtractionDataType;
import com.torvibex.app.ext.parallel_extraction.model.FeatureLine;
import com.torvibex.app.ext.parallel_extraction.model.FeaturePoint;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.framework.workspace.PreferencePanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.AbstractButton;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The parallel extraction extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's part is handed in by a proxy): its tab joins the tab area,
 * and its slices step along two feature lines (run under a display: xvfb-run).
 */
class ParallelExtractionExtensionTest {

	/**
	 * JUnit creates this shared directory once for the class, and it serves as the framework's
	 * system path.
	 */
	@TempDir
	static File directory;

	/**
	 * Searches the nested containers depth first and returns the first button whose text equals
	 * the given text, or null when no button matches. It tests each component itself before it
	 * looks inside it.
	 */
	private static AbstractButton find(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				return (AbstractButton) c;
			}
			// AbstractButton is itself a Container, so the search also goes inside buttons.
			AbstractButton found = (c instanceof Container) ? find((Container) c, text) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	void opensItsTabAndStepsTheSlices() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// Extensions are registered only after Start.init has set the system path, and the
		// assertion checks for the extension's class name among the registered names.
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(ParallelExtractionExtension.class.getName()));

		UIFDesktop desktop = new UIFDesktop();
		DefaultTabArea tabArea = new DefaultTabArea(false);
		PreferencePanel preferencePanel = (PreferencePanel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreferencePanel.class },
			(proxy, method, args) -> null);
		// getTabArea returns a real DefaultTabArea so the extension's tab ends up where the test
		// can search it. Methods returning boolean answer false because a proxy that returns null
		// for a primitive return type throws NullPointerException. All other methods answer null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getTabArea") ? tabArea : method.getName().equals("getPreferencePanel") ? preferencePanel
				: (method.getReturnType() == boolean.class ? false : null));
		// Methods that return arrays get an empty array of the right component type, so a caller
		// looping over the result finds nothing instead of failing on null. getWorkspace and
		// getDesktop return the real objects.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop
				: (method.getReturnType().isArray() ? Array.newInstance(method.getReturnType().getComponentType(), 0) : null));

		// The extension is built by class name through its no-argument constructor and then
		// created with the proxy application, its name and empty Properties.
		ParallelExtractionExtension extension = (ParallelExtractionExtension) Class.forName(ParallelExtractionExtension.class.getName()).getDeclaredConstructor().newInstance();
		((AppExtension) extension).createExtension(application, null, "ParallelExtraction", null, 0, null, new Properties());
		extension.openExtension();
		// Without a 3D view no slice can be started yet
		AbstractButton start = find((Container) tabArea.getComponent(), "Start slice");
		assertNotNull(start);
		// The button exists but starts disabled.
		assertFalse(start.isEnabled());

		// The start slice across two feature lines, then a normal step (2 m) along them
		ControlPanel controlPanel = new ControlPanel(extension);
		// Both endpoints use the same CRS code and latitude and differ only in longitude. The
		// feature-line points added below at 4.00002 and 4.00008 lie between them.
		ParallelExtractionDataType dataType = new ParallelExtractionDataType(controlPanel, new CRSCoordinate[] {
			new CRSCoordinate("4326", new Coord3dDouble(4.0, 52.0, 0.0)), new CRSCoordinate("4326", new Coord3dDouble(4.0001, 52.0, 0.0)) });
		// Step 0 yields the start slice.
		OLine3D first = dataType.getNewSlice("4326", 0);
		assertNotNull(first);
		dataType.createLine();
		// Each createLine is followed by an addCoordinate that puts a point on the line just
		// created.
		dataType.addCoordinate(new CRSCoordinate("4326", new Coord3dDouble(4.00002, 52.0, 0.0)), true, true);
		dataType.createLine();
		dataType.addCoordinate(new CRSCoordinate("4326", new Coord3dDouble(4.00008, 52.0, 0.0)), true, false);
		// The step coordinates are computed before checkNextSliceStep and goNextSliceStep use
		// them.
		dataType.calculateStepCoordinates();
		assertTrue(dataType.checkNextSliceStep());
		// The start slice's metric line is kept so that the step distance can be measured against
		// it.
		OLine3D start0 = dataType.getCurrentMetricLine();
		dataType.goNextSliceStep();
		assertNotNull(dataType.getNewSlice("4326", extension.getNormalStep()));
		OLine3D next = dataType.getCurrentMetricLine();
		// The first points of the two slices are compared in 2D and must be 2.0 apart within 0.01,
		// which pins getNormalStep to a 2 m move here.
		assertEquals(2.0, next.getPoint0().to2D().getDistance(start0.getPoint0().to2D()), 0.01);
		// One new slice gives a maximum id of 1, and the two feature lines remain.
		assertEquals(1, dataType.getMaximumSliceId());
		assertEquals(2, dataType.getFeatureLines().size());
		// The new slice is deleted again: back on the start slice
		assertNotNull(dataType.deleteSlice());
		assertEquals(0, dataType.getMaximumSliceId());
		assertEquals(0, dataType.getSliceCounter());
		extension.closeExtension();
	}

	@Test
	void copiedLineKeepsItsGroupAndItsOwnPoints() {
		FeatureLine line = new FeatureLine(1, new ArrayList<FeaturePoint>(), false, true);
		line.setGroupId(2);
		// After the copy, a point added to the copy leaves the original's list empty, which shows
		// the two lists are separate.
		FeatureLine copy = line.copy();
		copy.addPoint(new FeaturePoint(1, 0, 0, new Coord3dDouble(0.0, 0.0, 0.0), false));
		assertEquals(2, copy.getGroupId());
		assertEquals(0, line.getFeaturePoints().size());
	}
}
