/*
 * Checks the mapping extension against a started framework. The class-level setup starts the tool
 * in automated mode and initializes the extension manager once, before any test runs. All tests
 * then share one temporary directory, each writing under its own subdirectory. The panel test
 * drives the extension through dynamic proxies that answer for the application, workspace and
 * preference panel. The run test writes an access log, metadata and a georeference file next to a
 * new omr file and reads each back. The photo test builds a locations data set of six photos and
 * thins it twice.
 */
package com.torvibex.app.ext.mapping;

import com.torvibex.app.ext.mapping.logging.AccessLog;
import com.torvibex.app.ext.mapping.logging.LogObject;
import com.torvibex.app.ext.mapping.model.MissingFile;
import com.torvibex.app.ext.mapping.util.CreateGeoreferenceFile;
import com.torvibex.app.ext.mapping.util.GeoreferenceObject;
import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.mapping.util.StatusUtil;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.PluginPanel;
import com.torvibex.app.framework.workspace.PreferencePanel;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.Transforms;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.preference.PreferenceManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mapping extension registered from the module's extensions.ini and opened in an application
 * (the desktop program's part is handed in by a proxy), and the run records it keeps: access log
 * and status, metadata, georeference (run under a display: xvfb-run).
 */
class MappingExtensionTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Runs before ExtensionManager.initialize, with the -systempath argument pointing the
		// start at the shared temporary directory.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
	}

	@Test
	void opensItsPreferencePanels() throws Exception {
		// Passes only if initialize registered the mapping extension, which the manager lists by
		// class name.
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(MappingExtension.class.getName()));

		List<PluginPanel> panels = new ArrayList<PluginPanel>();
		// Every call whose name starts with "add" records its first argument as a panel, in call
		// order. Every call, recording or not, returns null, so a method of this interface with a
		// primitive result would throw NullPointerException through the proxy.
		PreferencePanel preferences = (PreferencePanel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { PreferencePanel.class },
			(proxy, method, args) -> { if (method.getName().startsWith("add")) panels.add((PluginPanel) args[0]); return null; });
		// Hands back the preference proxy for getPreferencePanel, false for any boolean method and
		// null for everything else.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getPreferencePanel") ? preferences : (method.getReturnType() == boolean.class ? false : null));
		// Returned by the application proxy from getDesktop; it is given a preference manager
		// before the extension is created.
		UIFDesktop desktop = new UIFDesktop();
		desktop.setPreferenceManager(new PreferenceManager());
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : (method.getName().equals("getDesktop") ? desktop : null));

		// Created from the class name by reflection with the no-argument constructor, so the class
		// must keep an accessible one.
		AppExtension extension = (AppExtension) Class.forName(MappingExtension.class.getName()).getDeclaredConstructor().newInstance();
		extension.createExtension(application, null, "mapping", "", 0, null, new Properties());
		extension.openExtension();
		assertEquals(Arrays.asList("Mapping", "Image Annotations"), Arrays.asList(panels.get(0).getLabel(), panels.get(1).getLabel()));
		assertTrue(panels.get(0).getComponent() instanceof JComponent);
		// The default extension must be set once the extension has been opened.
		assertNotNull(((MappingExtension) extension).getDefaultExtension());
	}

	@Test
	void keepsTheRecordsOfARun() throws Exception {
		File run = new File(directory, "run1");
		run.mkdirs();
		// A fresh omr file in the run directory; the metadata and georeference calls below locate
		// their files from its path.
		File omr = MoMaNames.getNewOmrFile(run);
		omr.createNewFile();

		// Access log and the status the catalog shows
		MappingUtil.writeImportLogObject(run, "anna", "mobile template", "31370", "");
		MappingUtil.writeOpenLogObject(run, "anna");
		MappingUtil.writeAddLogObject(run, "bert");
		// The log is read back from its file, so the assertions check what was saved rather than
		// anything held in memory.
		LogObject log = AccessLog.readLogConfiguration(AccessLog.getLogFile(run));
		assertEquals(1, log.getOpenLogList().size());
		assertEquals("mobile template", StatusUtil.getImportLogObject(log).getTemplate());
		assertEquals("bert", StatusUtil.getAddLogObject(log).getInfo().getUserOrbit());
		// With no processing entry, StatusUtil gives null, not an empty array.
		assertEquals(null, StatusUtil.getProcessedLogObjects(log));

		// Metadata of the run
		Properties metadata = new Properties();
		metadata.setProperty("metadata_type_comment", "first drive");
		// Saved and read by the omr path, so the property makes a round trip through the file.
		MappingUtil.saveMetadataProperties(omr.getPath(), metadata);
		assertEquals("first drive", MappingUtil.getMetadataProperties(omr.getPath()).getProperty("metadata_type_comment"));

		// Georeference: control points picked in UTM 31N, stored in WGS 84, made into a
		// translation again in UTM 31N
		List<Coordinate> source = new ArrayList<Coordinate>();
		List<Coordinate> target = new ArrayList<Coordinate>();
		// Three control points, each target 12 higher in x and 5 lower in y than its source, e.g.
		// (500000, 5600000) goes to (500012, 5599995), with later points stepping by 100 and 50.
		for (int i = 0; i < 3; i++) {
			source.add(new Coord3dDouble(500000 + 100 * i, 5600000 + 50 * i, 10));
			target.add(new Coord3dDouble(500012 + 100 * i, 5599995 + 50 * i, 10));
		}
		// Transforms.find fits a translation of +12 in x and -5 in y from source to target; both
		// point lists are converted from CRS 32631 before writing, and the test needs true back
		// from the write.
		assertTrue(CreateGeoreferenceFile.writeGeoreferenceFile(CreateGeoreferenceFile.getGeoreferenceFile(omr),
			AffineTransform2D.fromAffineTransform(Transforms.find(Transforms.METHOD_TRANSLATE, source, target), null), Transforms.METHOD_TRANSLATE,
			CreateGeoreferenceFile.transformCoordinates(source, "32631", null), CreateGeoreferenceFile.transformCoordinates(target, "32631", null)));
		assertTrue(CreateGeoreferenceFile.hasGeoreferenceFileFromResourceFile(omr));
		GeoreferenceObject georeference = CreateGeoreferenceFile.readGeoreferenceFile(omr);
		assertEquals(3, georeference.getTargetList().size());
		// The transform is rebuilt in CRS 32631 from the stored georeference, so (500300, 5600200)
		// moves by the same +12, -5 to (500312, 5600195) within 0.01.
		CoordinateTransform transform = CreateGeoreferenceFile.getCoordinateTransform(georeference, "32631");
		Coordinate moved = transform.transform(new Coord3dDouble(500300, 5600200, 0));
		assertEquals(500312, moved.getX(), 0.01);
		assertEquals(5600195, moved.getY(), 0.01);
	}

	@Test
	void thinsOutPhotoPositions() throws Exception {
		// Six panoramas a metre apart in a camera directory of a run
		File camera = new File(directory, "run2/panorama1");
		camera.mkdirs();
		Model model = Model.create(PhotoProject.createModelDefinition());
		// Position of the photo id among all photo attributes; only that value is set, and every
		// other attribute stays null.
		int idIndex = PhotoAttributes.indexOf(PhotoAttributes.ALL_ATTRIBUTES, PhotoAttributes.PHOTO_ID);
		for (int i = 1; i <= 6; i++) {
			Object[] values = new Object[PhotoAttributes.ALL_ATTRIBUTES.length];
			values[idIndex] = "p" + i;
			// Object ids 1 to 6 lie at x = 500001 to 500006 with the same y and height, so
			// consecutive photos are exactly 1 m apart.
			model.addObject(SpatialInformationObject.create(i, new SpatialPoint(CoordinateModel.CM_3D,
				new Coordinate[] { CoordinateModel.CM_3D.createXYZ(500000 + i, 5600000, 10) }),
				new AttributeSet(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, 0, values)), true);
		}
		DataSetDescription description = new DataSetDescription("locations");
		description.setCRS("32631");
		// Written under the camera directory with the MoMaNames file name, because the later calls
		// receive only the camera directory.
		File locations = new File(camera, MoMaNames.LOCATIONS_OVF_FILENAME);
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(locations.getPath(), true, false);

		// Keep a photo 2.5 m or more from the previous kept one: p1 and p4
		MappingUtil.deletePhotoPositionsInDataSetByFiltering(camera, MappingUtil.FILTER_SEQUENCE_DISTANCE, 0, 2.5, null);
		PhotoProject photos = PhotoProject.readFromFile(locations.getPath());
		assertEquals(Arrays.asList("p1", "p4"), Arrays.asList(PhotoProject.getPhotoId(photos.getPhoto(0)), PhotoProject.getPhotoId(photos.getPhoto(1))));
		// Closed before the next call rewrites the same file.
		photos.close();

		// A photo position listed as missing its image goes
		MissingFile missing = new MissingFile("missing_original_panorama_image_files.txt");
		missing.addFiles(new ArrayList<String>(Arrays.asList("p4")));
		// Removes p4, leaving p1 alone of the two photos kept above.
		MappingUtil.deletePhotoPositionsInDataSet(missing, camera);
		photos = PhotoProject.readFromFile(locations.getPath());
		assertEquals(1, photos.getPhotoCount());
		photos.close();
	}
}
