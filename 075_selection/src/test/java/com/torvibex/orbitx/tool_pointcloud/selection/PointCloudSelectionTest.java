/*
 * Tests the point cloud selection panel end to end against a real client, desktop and 3D viewer.
 * init starts the program in automated mode in the shared temporary directory, builds the desktop
 * parts the panel needs and points a parallel-projection viewer straight down at the centre of a
 * 20 m square of points. Each test writes its own 400-point cloud, opens it in the client, drives
 * the panel on the Swing event thread and checks the exported selection by counting points and
 * their x range. Both tests share the static client, viewer and data set list, so the second
 * closes its data set when done.
 */
package com.torvibex.orbitx.tool_pointcloud.selection;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.classification.ClassificationClass;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.tool.classification.ListClassifications;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.LAS2OPC;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.mapping.MappingManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.clip.SliceViewManager;
import com.torvibex.orbitx.uif.viewer.display.DefaultViewComponent;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The selection panel over a point cloud written through driver.pointcloud, in a 3D viewer looking
 * straight down (run under a display: xvfb-run).
 */
class PointCloudSelectionTest {

	/**
	 * Static so that init, which runs before any test, can use it as the system path; both tests
	 * write into this one directory under their own file names.
	 */
	@TempDir
	static File directory;

	private static String path(String name) {
		return new File(directory, name).getPath();
	}

	/** 20 x 20 points 1 m apart, at the centres of the cells from (150000, 170000) */
	private static String writePointCloud() throws Exception {
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i < 400; i++) {
			// Point i sits in column i % 20 and row i / 20, so x runs from 150000.5 to 150019.5
			// and y from 170000.5 to 170019.5; e.g. i = 21 gives (150001.5, 170001.5).
			points.add(CloudPoint.create(i, 150000.5 + i % 20, 170000.5 + i / 20, 20.0, 0x808080, 100));
		}
		PointCloudProvider source = new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points);
		// Written first as LAS with the two attributes, then converted to OPC, the format the test
		// opens.
		LASWriter.writeFile(path("scan.las"), "31370", source, null, null);
		LAS2OPC.las2opc(path("scan.las"), path("scan.opc"), "31370", null, 4.0, false);
		return path("scan.opc");
	}

	private static void mouse(Component component, int id, int x, int y) {
		// Dispatched straight to the component with button 1 held and a click count of 1, so no
		// real mouse or window focus is involved.
		component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	private static I_OrbitClient client;
	private static UIFDesktop desktop;
	private static DataSetList dataSetList;
	private static Viewer viewer;
	private static Component component;

	@BeforeAll
	static void init() throws Exception {
		// Starts the program in automated mode with the temporary directory as system path, before
		// any client or desktop part is made.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		client = OrbitClientFactory.create();
		client.open();

		// The desktop parts the panel uses, as the program's view module makes them
		desktop = new UIFDesktop();
		dataSetList = new DataSetList(client, false);
		desktop.setDataSetList(dataSetList);
		desktop.setMappingManager(new MappingManager());
		desktop.setSliceViewManager(new SliceViewManager());
		desktop.setViewportComponent2D(new ViewportComponent(client.openViewport("viewport", new ViewDefinition(200, 200, 0, 3779.5275590551178)), true, true));
		BasicViewerGroup viewerGroup = new BasicViewerGroup();
		viewer = new Viewer(viewerGroup, new BasicViewerPreferences());
		viewer.setViewerId("mapCanvas3D");
		viewer.setOrbitClient(client);
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		viewer.setViewFunctionManager(new ViewportFunctionManager(viewer.getViewComponent()));
		viewer.setViewportLayerListFactory(dataSetList);
		desktop.setViewerComponent3D(viewer.getViewComponent());
		desktop.setViewportFunctionManager3D(viewer.getViewFunctionManager());
		desktop.setViewingManager(new ViewingManager(desktop, viewerGroup));

		// The 20 m of the point cloud fill the 200 pixels of the view, seen from above
		viewer.setParallelProjection();
		viewer.setViewPosition("31370", new OPoint3D(150010.0, 170010.0, 100.0, false), 0.0, -90.0, 0.1, false);
		component = viewer.getViewComponent().getComponent();
		// The size must match the 200 x 200 images painted later, since the pixel counts assume
		// the 20 m square spans those 200 pixels, i.e. 10 pixels per metre.
		component.setSize(200, 200);
		component.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	/** The pixels of a color in the columns from fromX up to toX. */
	private static int countPixels(BufferedImage image, int rgb, int fromX, int toX) {
		int count = 0;
		// Columns from fromX inclusive to toX exclusive over the full height; e.g. 0 and 100 scan
		// the left half of a 200-pixel image.
		for (int x = fromX; x < toX; x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				count += (image.getRGB(x, y) == rgb) ? 1 : 0;
			}
		}
		return count;
	}

	/** The points of an exported point cloud; asserts their x is below maxX. */
	private static int countPoints(String opc, double maxX) throws Exception {
		// Reads only the geometry of the exported file, which is enough to count points and check
		// their x.
		PointCloudProvider provider = StandardProvider.create(OPCFile.createReader(opc), true, ReadRequest.getGeometry());
		int count = 0;
		CloudPoint point;
		while ((point = provider.nextPoint()) != null) {
			count++;
			assertTrue(point.getX() < maxX, "x " + point.getX());
		}
		provider.close();
		return count;
	}

	@Test
	void boxSelectsThePointsInsideAndExportsThem() throws Exception {
		String opc = writePointCloud();

		I_DataSet dataSet = client.openDataSet(opc);
		PointCloudSelectionPanel[] panel = new PointCloudSelectionPanel[1];
		// Selection, panel creation and mouse events run on the Swing event thread, and
		// invokeAndWait returns only after they are done, before the image is painted.
		SwingUtilities.invokeAndWait(() -> {
			dataSetList.setSelected(dataSetList.find(dataSet));
			panel[0] = new PointCloudSelectionPanel(desktop);
			// The rectangle mode of the select function, dragged over the left half of the view
			new SelectFunction(panel[0], viewer).getAction().doAction();
			// The drag goes from pixel (0, 0) to (100, 200), the left half of the view, which at
			// 10 pixels per metre covers x from 150000 to 150010: the ten columns 150000.5 to
			// 150009.5 of 20 points each.
			mouse(component, MouseEvent.MOUSE_PRESSED, 0, 0);
			mouse(component, MouseEvent.MOUSE_DRAGGED, 50, 100);
			mouse(component, MouseEvent.MOUSE_DRAGGED, 100, 200);
			mouse(component, MouseEvent.MOUSE_RELEASED, 100, 200);
		});
		// Map 3D shows the selected points in the highlight color, the others in their own
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> component.paint(image.createGraphics()));
		// The expected highlight color comes from the same parameters class; 0xff808080 is the
		// points' gray with full alpha, as getRGB returns it for this image type.
		int highlight = new PointCloudSelectionParameters(null, PointCloudSelectionParameters.SELECT_HIGHLIGHT, null, null, null).getColorRGB(true, 0xff808080);
		// Each of the 400 points is expected to cover one pixel: 200 highlighted in the left half,
		// none highlighted and 200 gray in the right half.
		assertEquals(200, countPixels(image, highlight, 0, 100));
		assertEquals(0, countPixels(image, highlight, 100, 200));
		assertEquals(200, countPixels(image, 0xff808080, 100, 200));

		String exported = path("selected.opc");
		// The export must hold just the 200 selected points, all with x below 150010, the right
		// edge of the box.
		assertTrue(panel[0].exportToLocation(exported));
		assertEquals(200, countPoints(exported, 150010.0));
	}

	/**
	 * The classes read as the legend editor reads them give one selection file per class (Start of
	 * "Generate Selection from Classification"); a class file read back is exported.
	 */
	@Test
	void classSelectionsAreWrittenReadAndExported() throws Exception {
		// 20 x 20 points, class 6 for the 5 m with x below 150005, class 2 for the others
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		PointAttribute[] classification = { StandardAttributes.CLASSIFICATION };
		for (int i = 0; i < 400; i++) {
			CloudPoint point = CloudPoint.create(i, 150000.5 + i % 20, 170000.5 + i / 20, 20.0, 0x808080, 100);
			// Columns 0 to 4 (i % 20 < 5) get class 6, so 5 x 20 = 100 points with x up to
			// 150004.5; the other 300 get class 2.
			point.setAttributes(classification, new AttributeValue[] { AttributeValue.createInt1(i % 20 < 5 ? 6 : 2) });
			points.add(point);
		}
		// Options for the general writer: a block size and a flag asking for the Classification
		// attribute to be written, which the class counts below read back.
		Properties options = new Properties();
		options.setProperty("block.size", "4.0");
		options.setProperty("write.attribute.Classification", "true");
		String opc = path("classes.opc");
		StandardWriters.writeFile(opc, "31370", new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY, StandardAttributes.CLASSIFICATION }, points), options, null);

		I_DataSet dataSet = client.openDataSet(opc);
		PointCloudSelectionPanel[] panel = new PointCloudSelectionPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				ArrayList<ClassificationClass> classes = new ArrayList<ClassificationClass>();
				// Class codes come back as strings keyed to their counts and are parsed to
				// integers, e.g. "6" for the 100 points of class 6.
				ListClassifications.readClassCounts(opc, null).forEach((code, count) -> classes.add(new ClassificationClass(Integer.parseInt(code), count)));
				dataSet.getDataSetDescription().getClassificationClasses().setClassificationClasses(classes.toArray(new ClassificationClass[0]));
				// The list item's classification entries are invalidated so that the panel created
				// next works from the classes just set.
				dataSetList.find(dataSet).invalidateClassificationItems();
				dataSetList.setSelected(dataSetList.find(dataSet));
				panel[0] = new PointCloudSelectionPanel(desktop);
				// Clicks the first button labelled Start anywhere in the panel; the files it
				// writes appear later, so the test polls for them below.
				findButton(panel[0].getComponent(), "Start").doClick();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		File class6 = new File(directory, "classes.class6.ops");
		// Waits up to 100 x 100 ms = 10 s for both class files; the loop itself does not fail on
		// timeout.
		for (int i = 0; i < 100 && !(class6.exists() && new File(directory, "classes.class2.ops").exists()); i++) {
			Thread.sleep(100);
		}
		// A further half second after both files exist, before one of them is read back.
		Thread.sleep(500);
		// Loads the class 6 selection file for the data set on the event thread and asserts that
		// the change succeeded.
		SwingUtilities.invokeAndWait(() -> assertTrue(panel[0].changeSelection(dataSet, class6.getPath(), true)));
		String exported = path("class6.opc");
		assertTrue(panel[0].exportToLocation(exported));
		// Only the 100 class 6 points, all with x below 150005, may be exported.
		assertEquals(100, countPoints(exported, 150005.0));
		// The shared Map 3D shows the other test's point cloud alone
		client.closeDataSet(opc);
	}

	private static AbstractButton findButton(Container container, String text) {
		// Depth-first over the component tree, returning the first button whose text equals the
		// given one exactly, or null; a null result makes the doClick above throw.
		for (Component child : container.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			AbstractButton button = (child instanceof Container) ? findButton((Container) child, text) : null;
			if (button != null) {
				return button;
			}
		}
		return null;
	}
}
