/*
 * Drives the extension end to end in one test, using a static temporary directory as system path,
 * detector store and job target. Start.init and ExtensionManager.initialize run first so
 * registration can be checked, and the detectors directory is written and stored in the desktop's
 * preferences before the extension is opened. The desktop parts the extension needs are JDK
 * dynamic proxies that answer only the few calls named in their handlers. The job is then written
 * on disk, opened through the side bar ControlPanel as a user would, and checked before analysis
 * is tried.
 */
package com.torvibex.app.ext.cc_insight;

import com.torvibex.app.ext.cc_insight.analyze.AnalyzeCCInsight;
import com.torvibex.app.ext.cc_insight.control.ControlPanel;
import com.torvibex.app.ext.cc_insight.datatype.CCInsightDataType;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.PreferencePanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.detection.insight.detector.model.ContextInsightsDetector;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.task.manager.TaskManager;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The context insights extension registered from the module's extensions.ini and opened in an
 * application (the desktop program's parts handed in by proxies): it reads the detectors of the
 * detectors directory set in its preferences, opens a job written as an analysis leaves it, finds
 * its result, and refuses to analyse while no Context Insights engine runs (run under a display:
 * xvfb-run).
 */
class CCInsightExtensionTest {

	/**
	 * Static so the single shared directory is created once for the class; every path in the test
	 * lives under it.
	 */
	@TempDir
	static File directory;

	/**
	 * Writes one detector folder: a model file, a metadata.xml with the given task and subtask
	 * types and version 1.2, and an orbit.ini only when ini is non-null, so 'cars' gets a
	 * DisplayName and 'roads' has none.
	 */
	private static void detector(File dir, String task, String subTask, String ini) throws Exception {
		dir.mkdirs();
		Files.writeString(new File(dir, "model.pb").toPath(), "model");
		Files.writeString(new File(dir, "metadata.xml").toPath(),
			"<Metadata><TaskType>" + task + "</TaskType><SubTaskType>" + subTask + "</SubTaskType><Version>1.2</Version></Metadata>");
		if (ini != null) {
			Files.writeString(new File(dir, "orbit.ini").toPath(), ini);
		}
	}

	/**
	 * Depth-first walk of the component tree in getComponents order; matching components are still
	 * descended into, and the index lookup below relies on this order.
	 */
	private static void collect(Container container, Class<?> type, List<Component> found) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				found.add(c);
			}
			if (c instanceof Container) {
				collect((Container) c, type, found);
			}
		}
	}

	@Test
	void readsDetectorsAndOpensAJob() throws Exception {
		// Start.init must precede ExtensionManager.initialize; the assertion after them checks
		// that initialization registered CCInsightExtension by class name.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(CCInsightExtension.class.getName()));

		// The detectors directory: two detectors (a model each) and a folder without a model
		File detectors = new File(directory, "detectors");
		detector(new File(detectors, "cars"), "ObjectDetection2D", "Image", "DisplayName=Cars\n");
		detector(new File(detectors, "roads"), "SemanticSegmentation3D", "PointCloud", null);
		// A folder without model.pb, which the two-detector count below expects to be skipped.
		new File(detectors, "notes").mkdirs();

		UIFDesktop desktop = new UIFDesktop();
		desktop.setPreferenceManager(new PreferenceManager());
		// Stored before the extension is opened, so the detectors are read from this directory
		// without any user choice.
		desktop.getPreferenceManager().getPackage("context_insights").put("DetectorsDirectory", detectors.getPath());
		desktop.setTaskManager(new TaskManager());
		desktop.setDataSetList(new DataSetList(null, false));
		// One-element array so the workspace proxy's handler can return a side bar area built only
		// after the proxy itself, since DefaultSideBarArea needs the workspace.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		PreferencePanel preferences = (PreferencePanel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreferencePanel.class },
			(proxy, method, args) -> null);
		// Boolean-returning methods get false because a proxy handler returning null for a
		// primitive return type throws NullPointerException; other unnamed methods get null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : method.getName().equals("getPreferencePanel") ? preferences
				: (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		// Array-returning methods get an empty array of the right component type, so callers can
		// loop over them without null checks.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop
				: (method.getReturnType().isArray() ? Array.newInstance(method.getReturnType().getComponentType(), 0) : null));
		// Created reflectively by class name, the same name the extension manager holds.
		CCInsightExtension extension = (CCInsightExtension) Class.forName(CCInsightExtension.class.getName()).getDeclaredConstructor().newInstance();
		((AppExtension) extension).createExtension(application, null, "cc_insight", new File(directory, "extension").getPath(), 0, null, new Properties());
		extension.openExtension();

		// The two detectors read, with their names and task types
		ArrayList<ContextInsightsDetector> read = extension.getContextInsightsDetectors();
		// Only cars and roads; notes has no model.
		assertEquals(2, read.size());
		ContextInsightsDetector cars = read.stream().filter(d -> d.getDirectory().getName().equals("cars")).findFirst().get();
		// Display name taken from the DisplayName line of orbit.ini.
		assertEquals("Cars", cars.getDisplayName());
		assertEquals("ObjectDetection2D", cars.getMetadata().getTaskType());

		// A job of the cars detector as an analysis leaves it: its job file and its result
		new File(directory, "target").mkdirs();
		File job = CCInsightDataType.createJobDirectory(new File(directory, "target").getPath());
		assertTrue(CCInsightDataType.createOciFile(job, InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT, cars.getLocation(), null, null));
		Files.writeString(new File(job, "Objects2D.xml").toPath(), "<Objects2D/>");
		// The first .oci file that createOciFile wrote into the job directory.
		File oci = job.listFiles((d, name) -> name.endsWith(".oci"))[0];

		// ... opened in the side bar panel: an image object job of the cars detector with its result
		ControlPanel panel = new ControlPanel(extension);
		List<Component> buttons = new ArrayList<>();
		collect((Container) panel.getComponent(), AbstractButton.class, buttons);
		// Clicks every button labelled "Open existing job" before the job path is entered.
		buttons.stream().filter(b -> "Open existing job".equals(((AbstractButton) b).getText())).forEach(b -> ((AbstractButton) b).doClick());
		List<Component> fields = new ArrayList<>();
		collect((Container) panel.getComponent(), JTextField.class, fields);
		// Index 1 relies on the job path field being the second text field in the depth-first
		// order of collect.
		JTextField jobField = (JTextField) fields.get(1);
		jobField.setText(oci.getPath());
		// True for this job file; afterwards the panel holds the data type checked below.
		assertTrue(panel.dropText(jobField));
		CCInsightDataType dataType = panel.getDataType();
		assertTrue(dataType.isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT));
		assertEquals(cars.getLocation(), dataType.getDetectorLocation());
		assertTrue(dataType.canUseThisDetectorForJobType(cars));
		assertEquals(new File(job, "Objects2D.xml"), dataType.getResultFile());
		assertTrue(dataType.hasResult());

		// No analysis without the Context Insights engine, and no job directory left behind
		int jobs = new File(directory, "target").list().length;
		assertEquals("Failed: No CC Engine", AnalyzeCCInsight.analyze(panel, dataType, null));
		assertEquals(jobs, new File(directory, "target").list().length);
		extension.closeExtension();
	}
}
