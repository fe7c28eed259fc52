/*
 * Checks the kernel density extension in two steps. First it is registered through the tool's
 * extension manager, created by name on a proxy application whose workspace proxy returns a real
 * side bar, and opened and closed while its side bar menu entry is watched. Then density rasters
 * are computed from small point files saved to disk and reopened through an Orbit client. Samples
 * are read back at system locations through the view's transform and compared with the expected
 * kernel peak.
 */
package com.torvibex.app.ext.kerneldensity;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.image.images.RasterImage;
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
 * The kernel density extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's part is handed in here by a proxy), where it adds its
 * action to the side bar; and a density raster computed from a point data set.
 */
class KernelDensityTest {

	/**
	 * Both tests share this directory; they write different file names, points.oxf and
	 * weighted.oxf, so they do not clash.
	 */
	@TempDir
	static File directory;

	@Test
	void opensAndComputesTheDensity() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// The tool's ExtensionManager is named in full because this package has its own
		// ExtensionManager, which is the one registered.
		com.torvibex.tool.extension.ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(
			com.torvibex.app.ext.kerneldensity.ExtensionManager.class.getName()));

		// A one-element array lets the workspace proxy's handler reach a side bar that can only be
		// built after the workspace proxy exists.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// Methods returning boolean get false, because a proxy handler that returns null for a
		// primitive return type throws NullPointerException; all other methods get null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : null);
		AppExtension extension = (AppExtension) Class.forName(com.torvibex.app.ext.kerneldensity.ExtensionManager.class.getName())
			.getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "kerneldensity", "", 0, null, new Properties());
		extension.openExtension();
		// After openExtension, the first popup item is the extension's own entry.
		assertEquals("Open Kernel Density", ((JMenuItem) sideBar[0].getPopupMenu().getComponent(0)).getText());
		extension.closeExtension();
		// After closeExtension, the side bar is back to its placeholder item, so closing removed
		// the entry that opening added.
		assertEquals("No extensions installed", ((JMenuItem) sideBar[0].getPopupMenu().getComponent(0)).getText());

		// Points at (20,20), (80,80) and (80,82)
		Model model = Model.create(new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0));
		// The points at (80,80) and (80,82) lie 2 apart and overlap within the bandwidth, while
		// (20,20) stands alone more than 80 away from them.
		double[][] points = { { 20, 20 }, { 80, 80 }, { 80, 82 } };
		for (int i = 0; i < points.length; i++) {
			model.addObject(SpatialInformationObject.create(i + 1, new SpatialPoint(CoordinateModel.CM_2D,
				new Coordinate[] { CoordinateModel.CM_2D.createXY(points[i][0], points[i][1]) }), null), true);
		}
		String file = new File(directory, "points.oxf").getPath();
		// KernelDensity reads an I_DataSet, so the model is saved to a file and reopened through
		// the client.
		new MemoryDataSet(new DataSetDescription("points"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file, true, false);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		I_DataSet dataSet = client.openDataSet(file);

		double bandwidth = 10;
		// With no attribute set and no attribute named, every point counts alike; the second test
		// passes 'Attributes' and 'WEIGHT' in these two slots.
		KernelDensity density = new KernelDensity(dataSet, 1, null, null, bandwidth, 1.0);
		// A 100 by 100 pixel view over the system box 0..100 in both axes, so one pixel covers
		// about one unit.
		ViewDefinition view = new ViewDefinition(100, 100, 0, 1.0);
		view.setBoxSystemArea(0, 0, 100, 100, 0.0);
		StandardImage image = density.calculateAsRaster(view, null);
		double[] samples = RasterImage.readDoubleImage(image, 0);
		// Expected value at a lone point's own position: 3 / (π × 10²) ≈ 0.00955.
		double peak = 3.0 / Math.PI / (bandwidth * bandwidth);
		// One point alone, two points close together, nothing far from them
		assertEquals(peak, sampleAt(view, samples, 20, 20), peak * 0.05);
		// At (80,81) both close points lie 1 away, each adding nearly a full peak, so the sum
		// exceeds 1.5 peaks.
		assertTrue(sampleAt(view, samples, 80, 81) > 1.5 * peak);
		// (50,50) is about 42.4 from every point, more than four times the bandwidth, and exactly
		// zero is expected there.
		assertEquals(0.0, sampleAt(view, samples, 50, 50));
	}

	/** Points weighted by an attribute; a point whose weight is left empty weighs nothing. */
	@Test
	void weighsThePointsByAnAttribute() throws Exception {
		// Start.init runs again so this test does not depend on the first one having run; the
		// extension registry is not needed here.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
		// The weight is a string attribute, so the expected 2 × peak below relies on the text '2'
		// being read as the number 2.
		set.add(new AttributeDefinition("WEIGHT", null, AttributeTypes.STRING, null));
		ModelDefinition definition = new ModelDefinition(1, "Points", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		Model model = Model.create(definition);
		// Point 1 at (20,20) weighs '2'; point 2 at (80,80) has an empty weight, which the
		// assertions expect to count as zero.
		String[] weights = { "2", "" };
		for (int i = 0; i < weights.length; i++) {
			model.addObject(SpatialInformationObject.create(i + 1, new SpatialPoint(CoordinateModel.CM_2D,
				new Coordinate[] { CoordinateModel.CM_2D.createXY(20 + 60 * i, 20 + 60 * i) }), new AttributeSet(1, 0, new Object[] { weights[i] })), true);
		}
		String file = new File(directory, "weighted.oxf").getPath();
		new MemoryDataSet(new DataSetDescription("weighted"), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file, true, false);
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		KernelDensity density = new KernelDensity(client.openDataSet(file), 1, "Attributes", "WEIGHT", 10, 1.0);
		ViewDefinition view = new ViewDefinition(100, 100, 0, 1.0);
		view.setBoxSystemArea(0, 0, 100, 100, 0.0);
		double[] samples = RasterImage.readDoubleImage(density.calculateAsRaster(view, null), 0);
		// Same lone-point peak as in the first test for bandwidth 10: 3 / (π × 100).
		double peak = 3.0 / Math.PI / 100;
		// Weight 2 doubles the lone peak; the 10% tolerance covers the nearest-pixel sampling.
		assertEquals(2 * peak, sampleAt(view, samples, 20, 20), peak * 0.1);
		// The empty-weight point adds nothing, and the weighted point is about 84.9 away, so this
		// sample must be exactly zero.
		assertEquals(0.0, sampleAt(view, samples, 80, 80));
	}

	/** The sample of the pixel nearest to a system location. */
	private static double sampleAt(ViewDefinition view, double[] samples, double x, double y) throws Exception {
		// Inverts the render-to-system transform to turn a system location into fractional pixel
		// coordinates.
		java.awt.geom.Point2D pixel = view.getWorkSet().getRenderToSystemTransform().inverseTransform(new java.awt.geom.Point2D.Double(x, y), null);
		// Rounds to the nearest pixel and indexes the row-major sample array as row times view
		// width plus column.
		return samples[(int) Math.round(pixel.getY()) * view.getViewWidth() + (int) Math.round(pixel.getX())];
	}
}
