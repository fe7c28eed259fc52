/*
 * Exercises the volume extension from point data to PDF in one test: it writes a sloping grid of
 * points to LAS, converts it to OPC, wires a desktop with a 2D map around a real client, and
 * stands in proxy objects for the application and workspace. It then drives the control panel only
 * through its Swing components, found by walking the component tree depth first, and reads numbers
 * back from labels of the form "Name : value". Start.init and ExtensionManager.initialize come
 * before anything else, the data set is opened before New is clicked, and the report is read only
 * after the analysis has finished and the chooser has been approved.
 */
package com.torvibex.app.ext.volume;

import com.torvibex.app.ext.volume.control.ControlPanel;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.interactive.fence.function.FenceFunctionGroup;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.opc.LAS2OPC;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.util.CloudPointListProvider;
import com.torvibex.orbitx.uif.dataseteditor.DataSetEditor;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.viewer.BasicViewerGroup;
import com.torvibex.orbitx.uif.viewer.viewing.ViewingManager;
import com.torvibex.orbitx.uif.viewport.ViewportFunctionManager;
import com.torvibex.orbitx.uif.viewport.standard.StandardFunctionGroup;
import com.torvibex.orbitx.uif.viewport.standard.ViewportComponent;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.component.ONumericTextField;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * A volumes project on a point cloud sloping from 0 to 10 m over 20 x 20 m, against a ground at
 * 5 m: the panel shows about 500 m³ of cut and of fill, their sum as net and the whole as total,
 * and its report button writes them in a PDF (run under a display: xvfb-run).
 */
class VolumeReportTest {

	/**
	 * Static, so the one class-level temporary directory serves as the system path, the place of
	 * the LAS and OPC files and the extension directory.
	 */
	@TempDir
	static File directory;

	/**
	 * Adds every descendant in depth-first pre-order: a component is listed before its own
	 * children, and every Container is descended into, which covers all Swing components since
	 * JComponent extends Container.
	 */
	private static void components(Container container, List<Component> found) {
		for (Component c : container.getComponents()) {
			found.add(c);
			if (c instanceof Container) {
				components((Container) c, found);
			}
		}
	}

	private static List<Component> components(Container container) {
		List<Component> found = new ArrayList<>();
		components(container, found);
		return found;
	}

	/**
	 * Picks the last button in that depth-first order whose text is exactly the given one, so when
	 * two buttons share a label the later one wins; with no match, get() throws
	 * NoSuchElementException and the test fails there.
	 */
	private static AbstractButton button(Container container, String text) {
		return (AbstractButton) components(container).stream().filter(c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
			.reduce((first, last) -> last).get();
	}

	/**
	 * Takes the first label whose text begins with the name and " : ", then parses the rest: for
	 * "Cut : -498.750", label.length() is 3, the separator adds 3, and substring(6) leaves
	 * "-498.750".
	 */
	private static double value(Container container, String label) {
		String text = components(container).stream().filter(c -> c instanceof JLabel && ((JLabel) c).getText().startsWith(label + " : "))
			.map(c -> ((JLabel) c).getText()).findFirst().get();
		return Double.parseDouble(text.substring(label.length() + 3));
	}

	@Test
	void showsAndReportsCutFillNetAndTotal() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		ArrayList<CloudPoint> points = new ArrayList<CloudPoint>();
		// An 81 by 81 grid, 6561 points 0.25 m apart: x spans 20 m as i runs 0 to 80, y spans 20 m
		// with j, and z = 0.125 i rises from 0 to 10 m along x only. Against a 5 m ground, the
		// half with i below 40 lies under it and the half above 40 over it; each half is a 10 x 20
		// m wedge with a mean depth of 2.5 m, hence 500 m³ on each side.
		for (int i = 0; i <= 80; i++) {
			for (int j = 0; j <= 80; j++) {
				points.add(CloudPoint.create(points.size(), 150000 + 0.25 * i, 170000 + 0.25 * j, 0.125 * i, 0x808080, 100));
			}
		}
		String las = new File(directory, "slope.las").getPath();
		String opc = new File(directory, "slope.opc").getPath();
		// The same CRS code goes to the LAS writer, the conversion and the OPC resource, so file,
		// converted file and data set carry one CRS.
		LASWriter.writeFile(las, "31370", new CloudPointListProvider(new PointAttribute[] { StandardAttributes.COLOR, StandardAttributes.INTENSITY }, points), null, null);
		LAS2OPC.las2opc(las, opc, "31370", null, 4.0, false);
		DataSetCRS.setResourceCRS(opc, "31370");

		// The desktop's data set list and 2D map, handed in by proxies
		I_OrbitClient client = OrbitClientFactory.create();
		client.open();
		UIFDesktop desktop = new UIFDesktop();
		desktop.setDataSetList(new DataSetList(client, true));
		desktop.setPreferenceManager(new PreferenceManager());
		ViewportComponent map = new ViewportComponent(client.openViewport("map", new ViewDefinition(200, 200, 0, 1000)), true, true);
		desktop.setViewportComponent2D(map);
		ViewportFunctionManager functionManager = new ViewportFunctionManager(map);
		functionManager.add(new StandardFunctionGroup(functionManager, null));
		functionManager.add(new FenceFunctionGroup(new DataSetEditor(functionManager), 0));
		desktop.setViewportFunctionManager2D(functionManager);
		desktop.setViewportFunctionManager3D(new ViewportFunctionManager(map));
		desktop.setViewingManager(new ViewingManager(desktop, new BasicViewerGroup()));
		// Every boolean method answers false and every other one null, so the code under test may
		// only call methods returning boolean or a reference type; a null for another primitive
		// would fail when unboxed.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		// Only getWorkspace, getDesktop and getOrbitClient are answered, with the objects built
		// above; any other Application method returns null.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop
				: method.getName().equals("getOrbitClient") ? client : null);
		VolumeExtension extension = new VolumeExtension();
		extension.createExtension(application, null, "VolumeExtension", new File(directory, "extensions/VolumeExtension").getPath(), 0,
			new DataKey("VolumeExtension", ""), new Properties());
		ControlPanel panel = new ControlPanel(extension);
		Container component = panel.getComponent();

		// A new project on the active point cloud, over all of it, against a ground at 5 m
		client.openDataSet(opc);
		// Runs the clicks and field changes on the event dispatch thread and waits for them, so
		// Start has been clicked before polling begins.
		SwingUtilities.invokeAndWait(() -> {
			button(component, "New").doClick();
			panel.getRangeOfInterestComponent().setInputOption(RangeOfInterest.INPUT_PATH);
			// The first numeric field in depth-first order is taken as the ground height; a
			// numeric field placed before it in the panel would receive the 5.0 instead.
			ONumericTextField height = (ONumericTextField) components(component).stream().filter(c -> c instanceof ONumericTextField).findFirst().get();
			height.setValue(5.0);
			// Fires the field's action listeners as pressing Enter would, so listeners acting on
			// that event see 5.0 before Start is clicked.
			height.postActionEvent();
			button(component, "Start").doClick();
		});
		// Until the analysis ends (New is enabled again) and shows its totals, so that the volumes read below are its own
		for (int i = 0; i < 600 && (!button(component, "New").isEnabled()
			|| !components(component).stream().anyMatch(c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("Total : "))); i++) {
			// At most 600 waits of 100 ms, about 60 s; when that runs out, the reads below work on
			// whatever the panel shows.
			Thread.sleep(100);
		}
		double cut = value(component, "Cut");
		double fill = value(component, "Fill");
		// A tolerance of 25 m³, 5 % of 500, leaves room for the grid sampling; cut is expected
		// negative and fill positive.
		assertEquals(-500, cut, 25);
		assertEquals(500, fill, 25);
		// Net adds the signed values, about 0 here, and Total subtracts them, about 1000 here;
		// 0.002 allows for the labels rounding each value on its own.
		assertEquals(fill + cut, value(component, "Net"), 0.002);
		assertEquals(fill - cut, value(component, "Total"), 0.002);

		// The report, saved where the chooser proposes
		SwingUtilities.invokeLater(() -> button(component, "Report").doClick());
		JFileChooser chooser = null;
		// Waits up to 100 times 100 ms, about 10 s, for a showing window holding a JFileChooser.
		for (int i = 0; i < 100 && chooser == null; i++) {
			Thread.sleep(100);
			for (Window window : Window.getWindows()) {
				if (window.isShowing()) {
					chooser = (JFileChooser) components(window).stream().filter(c -> c instanceof JFileChooser).findFirst().orElse(null);
				}
			}
		}
		// The proposed file is taken before approving, so the PDF read below is the file the
		// report was written to.
		File pdf = chooser.getSelectedFile();
		SwingUtilities.invokeAndWait(chooser::approveSelection);
		// An empty task: once it has run, every event queued before it on the event dispatch
		// thread has run too, including work the approval set off.
		SwingUtilities.invokeAndWait(() -> { });
		try (PDDocument document = PDDocument.load(pdf)) {
			String text = new PDFTextStripper().getText(document);
			// %.3f gives three decimals, so a cut of -498.75 must appear as "Cut -498.750 m3"; the
			// report has to carry exactly the values the panel showed.
			assertTrue(text.contains(String.format("Cut %.3f m3", cut)) && text.contains(String.format("Fill %.3f m3", fill)), text);
			assertTrue(text.contains(String.format("Net %.3f m3", fill + cut)) && text.contains(String.format("Total %.3f m3", fill - cut)), text);
			assertTrue(text.contains("Ground height 5.0 m"), text);
		}
	}
}
