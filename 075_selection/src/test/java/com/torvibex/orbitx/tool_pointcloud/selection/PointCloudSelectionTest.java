package com.torvibex.orbitx.tool_pointcloud.selection;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.LAS2OPC;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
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

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The selection panel over a point cloud written through driver.pointcloud, in a 3D viewer looking
 * straight down (run under a display: xvfb-run).
 */
class PointCloudSelectionTest {

	@TempDir
	static File directory;

	private static String path(String name) {
		return new File(directory, name).getPath();
	}

	/** 20 x 20 points 1 m apart, at the centres of the cells from (150000, 170000) */
	private static String writePointCloud() throws Exception {
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		for (int i = 0; i < 400; i++) {
			points.add(CloudPoint.create(i, 150000.5 + i % 20, 170000.5 + i / 20, 20.0, 0x808080, 100));
		}
		PointCloudProvider source = new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points);
		LASWriter.writeFile(path("scan.las"), "31370", source, null, null);
		LAS2OPC.las2opc(path("scan.las"), path("scan.opc"), "31370", null, 4.0, false);
		return path("scan.opc");
	}

	private static void mouse(Component component, int id, int x, int y) {
		component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void boxSelectsThePointsInsideAndExportsThem() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		String opc = writePointCloud();
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();

		// The desktop parts the panel uses, as the program's view module makes them
		UIFDesktop desktop = new UIFDesktop();
		DataSetList dataSetList = new DataSetList(client, false);
		desktop.setDataSetList(dataSetList);
		desktop.setMappingManager(new MappingManager());
		desktop.setSliceViewManager(new SliceViewManager());
		desktop.setViewportComponent2D(new ViewportComponent(client.openViewport("viewport", new ViewDefinition(200, 200, 0, 3779.5275590551178)), true, true));
		BasicViewerGroup viewerGroup = new BasicViewerGroup();
		Viewer viewer = new Viewer(viewerGroup, new BasicViewerPreferences());
		viewer.setViewerId("mapCanvas3D");
		viewer.setOrbitClient(client);
		viewer.setViewComponent(new DefaultViewComponent(viewer));
		viewer.setViewFunctionManager(new ViewportFunctionManager(viewer.getViewComponent()));
		desktop.setViewerComponent3D(viewer.getViewComponent());
		desktop.setViewportFunctionManager3D(viewer.getViewFunctionManager());
		desktop.setViewingManager(new ViewingManager(desktop, viewerGroup));

		// The 20 m of the point cloud fill the 200 pixels of the view, seen from above
		viewer.setParallelProjection();
		viewer.setViewPosition("31370", new OPoint3D(150010.0, 170010.0, 100.0, false), 0.0, -90.0, 0.1, false);
		Component component = viewer.getViewComponent().getComponent();
		component.setSize(200, 200);
		component.paint(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB).createGraphics());

		I_DataSet dataSet = client.openDataSet(opc);
		PointCloudSelectionPanel[] panel = new PointCloudSelectionPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			dataSetList.setSelected(dataSetList.find(dataSet));
			panel[0] = new PointCloudSelectionPanel(desktop);
			// The rectangle mode of the select function, dragged over the left half of the view
			new SelectFunction(panel[0], viewer).getAction().doAction();
			mouse(component, MouseEvent.MOUSE_PRESSED, 0, 0);
			mouse(component, MouseEvent.MOUSE_DRAGGED, 50, 100);
			mouse(component, MouseEvent.MOUSE_DRAGGED, 100, 200);
			mouse(component, MouseEvent.MOUSE_RELEASED, 100, 200);
		});

		String exported = path("selected.opc");
		assertTrue(panel[0].exportToLocation(exported));
		PointCloudReader reader = OPCFile.createReader(exported);
		PointCloudProvider provider = StandardProvider.create(reader, true, ReadRequest.getGeometry());
		int count = 0;
		CloudPoint point;
		while ((point = provider.nextPoint()) != null) {
			count++;
			assertTrue(point.getX() < 150010.0, "x " + point.getX());
		}
		provider.close();
		assertEquals(200, count);
	}
}
