/*
 * Starts the desktop program with the extension declaration copied from the working directory's
 * system folder into a temporary system path. It also opens a workspace at start that the setup
 * writes itself, then checks that the declared extensions come up and work with it. The setup
 * builds two data set files under data and a workspace under work that names them by relative
 * paths, both as a resource list and as a saved list state under the key STATES. Tests drive the
 * shared program on the event thread. They reach extension methods by reflection where only the
 * AppExtension type is at hand, and read tab titles through tabTitles.
 */
package com.torvibex.app.torvibex.application;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.workspace.DefaultTabArea;
import com.torvibex.app.torvibex.script.ScriptExtension;
import com.torvibex.app.torvibex.util.DataFile;
import com.torvibex.app.torvibex.util.DataStore;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetLocation;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetItemState;
import com.torvibex.orbitx.uif.datasetlist.state.DataSetListState;
import com.torvibex.orbitx.uif.resourcebrowser.resource.Resource;
import com.torvibex.orbitx.uif.resourcebrowser.resource.ResourceList;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.ui.component.OTabPanel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The extensions of the desktop program, started with the shipped declaration of the extensions
 * and a workspace given at start (run under a display: xvfb-run).
 */
class ExtensionsAtStartTest {

	@TempDir
	static File directory;

	private static MainModule mainModule;

	/**
	 * Everything is written before MainModule.start, so the program finds the declaration and the
	 * workspace when it starts.
	 */
	@BeforeAll
	static void start() throws Exception {
		String[] arguments = { "-automated", "-systempath", directory.getPath() };
		// Initialises start-up with the same arguments that MainModule.start gets at the end of
		// this method.
		Start.init(new Arguments(arguments));
		// The source path is relative to the working directory of the test run. Files.copy throws
		// if the file is missing, so every test then fails at setup.
		Files.copy(new File("system/extensions.ini").toPath(), new File(directory, "extensions.ini").toPath());
		// The photo data set of photo locator B and another data set, and a workspace in another
		// folder that holds them
		new File(directory, "data").mkdirs();
		// One 2D point at (5, 5). This same model is saved into both data set files below.
		Model model = Model.create(new ModelDefinition(1, "Photos", CoordinateModel.CM_2D, SpatialPoint.TYPE, 0));
		model.addObject(SpatialInformationObject.create(1, new SpatialPoint(CoordinateModel.CM_2D,
			new Coordinate[] { CoordinateModel.CM_2D.createXY(5, 5) }), null), true);
		// The workspace lives in work/ and the data in data/, so the names stored below must step
		// up one folder.
		DataFile workspace = new DataFile(new File(directory, "work/photos.ogw").getPath());
		new File(workspace.getFileName()).getParentFile().mkdirs();
		ResourceList resources = new ResourceList();
		DataSetListState view = new DataSetListState("List");
		for (String name : new String[] { "photolocator", "roads" }) {
			File file = new File(directory, "data/" + name + ".oxf");
			new MemoryDataSet(new DataSetDescription(name), DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(file.getPath(), true, false);
			Resource resource = new Resource(file.getPath());
			// Relative to the workspace folder: from work/, ../data/name.oxf reaches the file just
			// saved.
			resource.setDataSetName("../data/" + name + ".oxf");
			resources.add(resource);
			DataSetItemState item = new DataSetItemState();
			// Each list item names the same relative file at a local location and is marked
			// visible, so it should be shown in the list.
			item.setDataSetLocation(new DataSetLocation("LOCAL", "local", "local"));
			item.setDataSetName("../data/" + name + ".oxf");
			item.setVisible(true);
			view.addItem(item);
		}
		// The resource list is stored first; then the list state is added as a child key named
		// STATES, and the file is written once with its header text.
		DataStore.saveResourceList(workspace, resources);
		DataKey key = DataKeyWriter.getProperties(view);
		key.setName("STATES");
		workspace.getDataKey().addChild(key);
		workspace.write("Orbit Workspace");
		// The same first three arguments as Start.init, plus the workspace to open at start.
		mainModule = MainModule.start(new String[] { arguments[0], arguments[1], arguments[2], "-workspace", workspace.getFileName() });
	}

	@Test
	void declaredExtensionsOpenWithTheirKeysOnTheWorkspaceGivenAtStart() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// GIS with its row limit, and photo locator B on the photo data set of the workspace
			// The data sets of the workspace are listed, under their own files (not through "work/..")
			for (String name : new String[] { "photolocator", "roads" }) {
				// find takes the absolute path, so a match shows the relative names were resolved
				// against the workspace folder.
				assertTrue(mainModule.getViewModule().getDataSetList().find(new File(directory, "data/" + name + ".oxf").getPath()).isVisibleInList());
			}
			// The tab area is cast down to its OTabPanel, so a different tab area type fails here
			// with ClassCastException.
			List<String> tabs = tabTitles((OTabPanel) ((DefaultTabArea) mainModule.getWorkspace().getTabArea()).getComponent());
			assertTrue(tabs.contains("Gis") && tabs.contains("Photolocator"), tabs.toString());
			// The mobile and the aerial mapping viewers
			assertNotNull(mainModule.getApplication().findExtension("panorama"));
			assertNotNull(mainModule.getApplication().findExtension("uas"));
		});
	}

	@Test
	void extensionsFindTheResourceBrowserAndAViewer() throws Exception {
		// A data set file with no models. Only its file path matters to the resource browser
		// below.
		File raster = new File(directory, "data/density.oxf");
		new MemoryDataSet(new DataSetDescription("density"), DataSetPermissions.FULL_EDITING, new Model[0], null).saveFile(raster.getPath(), true, false);
		SwingUtilities.invokeAndWait(() -> {
			// The kernel density wizard opens its raster through the resource browser
			TorviBexApplication application = mainModule.getApplication();
			// Adding to the resource browser's workspace list alone is expected to put the file
			// into the data set list.
			application.getResourceBrowser().getWorkspaceList().add(new Resource(raster.getPath()));
			assertNotNull(mainModule.getViewModule().getDataSetList().find(raster.getPath()));
			// The movie maker's viewer with the default settings: Map 3D, once it has a position
			try {
				AppExtension movieMaker = application.findExtension("FlyThrough");
				Viewer viewer = mainModule.getViewModule().getViewer3D();
				// With no position the movie maker reports no spatial viewer. After a position in
				// CRS 31370 it reports this very 3D viewer instance.
				viewer.setViewPosition(null, null, false);
				// The method is reached by reflection because findExtension gives only
				// AppExtension. A missing method becomes an AssertionError.
				assertNull(movieMaker.getClass().getMethod("getSpatialViewer").invoke(movieMaker));
				viewer.setViewPosition("31370", new OPoint3D(150000, 170000, 100, false), false);
				assertSame(viewer, movieMaker.getClass().getMethod("getSpatialViewer").invoke(movieMaker));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	void obliqueProjectDroppedOnTheDataSetListOpensWithoutServer() throws Exception {
		File project = new File(directory, "city");
		// The project folder gets planar, original and envelope subfolders, and the files below
		// fill them.
		new File(project, "planar").mkdirs();
		new File(project, "original").mkdirs();
		new File(project, "envelope").mkdirs();
		Model model = Model.create(PhotoProject.createModelDefinition());
		// Four photos, p0 to p3, at x 500000 to 500030 in steps of 10, y 5600000, height 800, with
		// pan 0, 90, 180 and 270.
		for (int i = 0; i < 4; i++) {
			// Sized to all photo attributes. Only the id, file name and pan are set, and the other
			// values stay null.
			Object[] values = new Object[PhotoAttributes.ALL_ATTRIBUTES.length];
			values[PhotoAttributes.indexOf(PhotoAttributes.ALL_ATTRIBUTES, PhotoAttributes.PHOTO_ID)] = "p" + i;
			values[PhotoAttributes.indexOf(PhotoAttributes.ALL_ATTRIBUTES, PhotoAttributes.FILE_NAME)] = "p" + i;
			values[PhotoAttributes.indexOf(PhotoAttributes.ALL_ATTRIBUTES, PhotoAttributes.ORIENTATION_PAN)] = 90.0 * i;
			model.addObject(SpatialInformationObject.create(i + 1, new SpatialPoint(CoordinateModel.CM_3D,
				new Coordinate[] { CoordinateModel.CM_3D.createXYZ(500000 + 10 * i, 5600000, 800) }),
				new AttributeSet(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, 0, values)), true);
			// A black 40 by 30 PNG per photo under original, named after its file name attribute.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(project, "original/p" + i + ".png"));
		}
		DataSetDescription description = new DataSetDescription("locations");
		// One description with this CRS is used for both the planar and the envelope file.
		description.setCRS("32631");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(new File(project, "planar/locations.ovf").getPath(), true, false);
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(new File(project, "envelope/envelope.ovf").getPath(), true, false);
		File projectFile = new File(project, "orbit_oblique.oop");
		try (FileOutputStream out = new FileOutputStream(projectFile)) {
			// The project file is an empty properties file; the folders next to it carry the data.
			new Properties().store(out, null);
		}
		// The drop is handled once the events queued by it are
		SwingUtilities.invokeAndWait(() -> mainModule.getViewModule().dropFile(projectFile.getPath()));
		// A second invokeAndWait runs only after the events queued during the drop, so the project
		// has been opened by now.
		SwingUtilities.invokeAndWait(() -> {
			try {
				AppExtension oblique = mainModule.getApplication().findExtension("ObliqueExtension");
				// A non-null project shows the oblique extension took the dropped file without any
				// server.
				assertNotNull(oblique.getClass().getMethod("getProject").invoke(oblique));
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// The envelope file of the project is expected in the data set list, looked up by its
			// absolute path.
			assertNotNull(mainModule.getViewModule().getDataSetList().find(new File(project, "envelope/envelope.ovf").getPath()));
		});
	}

	@Test
	void scriptTabOpensOnlyWithItsScriptIni() throws Exception {
		// A folder with no script.ini yet, under the temporary system path.
		File folder = new File(directory, "extensions/Reports");
		folder.mkdirs();
		SwingUtilities.invokeAndWait(() -> {
			OTabPanel tabs = (OTabPanel) ((DefaultTabArea) mainModule.getWorkspace().getTabArea()).getComponent();
			try {
				ScriptExtension script = new ScriptExtension();
				// Created directly, not from the declaration, with Reports as its name, the folder
				// as its path and empty properties.
				script.createExtension(mainModule.getApplication(), null, "Reports", folder.getPath(), 0, new DataKey("Reports", ""), new Properties());
				script.openExtension();
				// Without script.ini, opening adds no tab.
				assertFalse(tabTitles(tabs).contains("Reports"));
				// Writing script.ini with a tab name lets the same instance add its tab when
				// opened again.
				Files.write(new File(folder, "script.ini").toPath(), "TabName=Reports\nClassName=Report\n".getBytes());
				script.openExtension();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			assertTrue(tabTitles(tabs).contains("Reports"), tabTitles(tabs).toString());
		});
	}

	private static List<String> tabTitles(OTabPanel tabs) {
		// Titles in tab order, from index 0 to getTabCount minus 1.
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		return titles;
	}
}
