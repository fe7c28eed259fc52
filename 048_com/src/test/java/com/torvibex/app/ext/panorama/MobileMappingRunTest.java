/*
 * Integration tests for the mobile mapping extension. Each test builds a run on disk (a run file,
 * camera folders and photo location datasets), opens it through MoMaDataType.openProject and
 * checks the Project it yields, then releases it with closeGroup. The tool and its extensions are
 * started once for the class, with the shared temporary directory as system path. Each test works
 * in its own subfolder (run, run2, run3, run4, camera), so the tests do not collide. One test
 * derives photo headings from positions, and another calls a non-public overlay method by
 * reflection.
 */
package com.torvibex.app.ext.panorama;

import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.overlay.NavigationPlanarOptionsOverlay;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.project.local.wizard.ImportPhotoPositions2;
import com.torvibex.app.ext.panorama.util.orientation.PanTiltFromPositions;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.display.DisplayHotspotHandler;
import com.torvibex.orbit.core.render.display.DisplayHotspotList;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.photo.photo.PanoramaCamera;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.image.cache.ThumbnailCache;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.status.StatusList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * E048: the mobile mapping extension registered from the module's extensions.ini; a run written
 * from an oblique project (its run file), opened through the project code, whose camera folder's
 * photo positions are imported; its photos are found, with their positions and images, and
 * stepped along in the order they were taken. And the envelope a run is shown in, made around
 * its photos (run under a display: xvfb-run).
 */
class MobileMappingRunTest {

	@TempDir
	static File directory;

	@BeforeAll
	static void start() throws Exception {
		// Runs once for the class and points the system path into the temporary directory.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
	}

	@Test
	void opensARunAndStepsAlongItsPhotos() throws Exception {
		// The panorama ExtensionManager appearing by class name shows that the module's extensions
		// were registered during initialize.
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(com.torvibex.app.ext.panorama.ExtensionManager.class.getName()));

		// The run: its run file made from an oblique project
		File run = new File(directory, "run");
		// The oop file holds only ReferencePan=90, which later comes back as the project's
		// reference pan of 90.0.
		File oop = new File(run, "orbit_oblique.oop");
		run.mkdirs();
		Files.writeString(oop.toPath(), "ReferencePan=90\n");
		// The run file made from the oop must be the one MoMaNames finds in the run directory.
		File omr = PanoramaExtensionUtils.createOmrFromOop(oop);
		assertEquals(MoMaNames.getOmrFileInDirectory(run), omr);

		// The camera folder: its photo positions (not in the order taken) and their model
		File imports = new File(new File(run, "panorama1"), MoMaNames.DIRECTORY_IMPORT);
		imports.mkdirs();
		// The rows are out of timestamp order (P2 at 101, P1 at 100, P3 at 102), so stepping
		// through the sequence must follow OrbitTimestamp rather than row order.
		Files.writeString(new File(imports, MoMaNames.IMPORT_LOCATIONS_CSV_FILENAME).toPath(),
			"x,y,z,OrbitPhotoId,OrbitFileName,OrbitTimestamp\n"
			+ "110,200,5,P2,img_2,101\n"
			+ "100,200,5,P1,img_1,100\n"
			+ "120,200,5,P3,img_3,102\n");
		// Separator=44 is the ASCII code of the comma used in the CSV, and SkipFirstLine drops its
		// header row.
		Files.writeString(new File(imports, MoMaNames.IMPORT_LOCATIONS_MODEL_INI_FILENAME).toPath(),
			"ColumnNames=x;y;z;OrbitPhotoId;OrbitFileName;OrbitTimestamp\nSeparator=44\nSkipFirstLine=true\n");
		// An empty dataset with the photo model definition, saved as the import model file next to
		// the CSV.
		new MemoryDataSet(new DataSetDescription("import_locations"), DataSetPermissions.FULL_EDITING,
			new Model[] { Model.create(PhotoProject.createModelDefinition()) }, null)
			.saveFile(new File(imports, MoMaNames.IMPORT_LOCATIONS_MODEL_OVF_FILENAME).getPath(), true, false);

		// Opened through the oop path, and the resulting project is expected to be local.
		MoMaDataType dataType = MoMaDataType.openProject(oop.getPath(), null, null, "mobile", null, null);
		Project project = dataType.getProject();
		assertTrue(project.getType() instanceof LocalProject);
		assertEquals(90.0, project.getReferencePan());
		// No panorama photo dataset exists before the import below.
		assertNull(project.getPhotoDataSet("Panorama"));

		// Three photos are imported, one per CSV row.
		assertEquals(3, ImportPhotoPositions2.importPhotos("panorama1", project, new Properties(), new StatusList(), null));
		I_DataSet photos = project.getPhotoDataSet("Panorama");
		ObjectWrapper[] all = Project.getPhotosFromDataSet(photos, null, null);
		assertEquals(3, all.length);
		ObjectWrapper p1 = Project.findPhotoInDataSet(photos, "P1");
		Coordinate position = project.getPhotoPosition(p1);
		// P1 keeps its CSV position: 100, 200, 5.
		assertEquals("100.0,200.0,5.0", position.getX() + "," + position.getY() + "," + position.getZ());
		assertEquals("Panorama", project.getPhotoType(p1));
		assertEquals(new File(run, "panorama1").getAbsolutePath(), project.getCameraDir(p1));
		// The image path is OrbitFileName img_1 with .jpg appended, inside the camera folder's
		// original-images directory.
		assertEquals(new File(new File(new File(run, "panorama1"), MoMaNames.DIRECTORY_ORIGINAL), "img_1.jpg").getAbsolutePath(),
			project.getType().getPhotoImageFileNames(p1)[0]);

		// Stepping along the photos in the order they were taken
		assertEquals("P2", project.getPhotoId(project.getSequencePhoto(p1, all, 1)));
		ObjectWrapper p3 = project.getSequencePhoto(p1, all, 2);
		assertEquals("P3", project.getPhotoId(p3));
		assertEquals("P1", project.getPhotoId(project.getSequencePhoto(p3, all, -2)));
		// ... and no photo past the ends of the sequence
		assertNull(project.getSequencePhoto(p1, all, 3));
		assertNull(project.getSequencePhoto(p1, all, -1));
		dataType.closeGroup();
	}

	/** The envelope of a run, made around its photos, gives the bounds the run is shown in. */
	@Test
	void boundsARunByTheEnvelopeOfItsPhotos() throws Exception {
		// The second run gets a run file and a locations dataset, but no camera import.
		File run = new File(directory, "run2");
		File photos = new File(new File(run, "panorama1"), MoMaNames.LOCATIONS_OVF_FILENAME);
		photos.getParentFile().mkdirs();
		// near.margin=10 widens the photo extent. Points at x 100 and 120, both at y 200, become
		// bounds 90 to 130 by 190 to 210.
		Files.writeString(MoMaNames.getNewOmrFile(run).toPath(), "project.type=mobile\nproject.file=configuration.ini\nnear.margin=10\n");
		Model model = Model.create(PhotoProject.createModelDefinition());
		AttributeSetDefinition attributes = model.getDefinition().getAttributeSet(0);
		for (int i = 0; i < 2; i++) {
			// Two photo points, at x = 100 and x = 120, both at y = 200 and z = 5, each with
			// default attributes.
			model.addObject(new SpatialInformationObject(i + 1, SpatialPoint.create(CoordinateModel.CM_3D, CoordinateModel.CM_3D.createXYZ(100 + 20 * i, 200, 5)),
				new AttributeSet[] { AttributeSet.createDefault(attributes, 0L) }), true);
		}
		DataSetDescription description = new DataSetDescription("locations");
		// The CRS set on the dataset description is the one the data bounds report.
		description.setCRS("EPSG:32631");
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(photos.getPath(), true, false);

		// The path given is the project.file named in the run file, resolved in the run directory.
		MoMaDataType dataType = MoMaDataType.openProject(new File(run, "configuration.ini").getPath(), null, null, "mobile", null, null);
		// The envelope is checked before getDataBounds is read.
		assertTrue(dataType.getProject().checkEnvelope(false));
		CRSSpatialBounds bounds = dataType.getDataBounds();
		assertEquals("EPSG:32631", bounds.getCRS());
		assertEquals("90.0,190.0,130.0,210.0", bounds.getBounds().getMinX() + "," + bounds.getBounds().getMinY() + ","
			+ bounds.getBounds().getMaxX() + "," + bounds.getBounds().getMaxY());
		dataType.closeGroup();
	}

	/** The display envelope of a run, read back after it was saved again, is the one saved last. */
	@Test
	void readsBackTheDisplayEnvelopeSavedLast() throws Exception {
		// The third run has only a run file and no photos.
		File run = new File(directory, "run3");
		run.mkdirs();
		Files.writeString(MoMaNames.getNewOmrFile(run).toPath(), "project.type=mobile\nproject.file=configuration.ini\n");
		MoMaDataType dataType = MoMaDataType.openProject(new File(run, "configuration.ini").getPath(), null, null, "mobile", null, null);
		Project project = dataType.getProject();
		// A 10 by 10 envelope is written first, so reading DisplayEnvelope gives a maxX of 10.
		project.writeDisplayEnvelope(new CRSSpatialObject("EPSG:32631", new SpatialArea(SpatialBounds.fromXYZ(0, 0, 0, 10, 10, 0).getPath2D())));
		assertEquals(10.0, project.getDataSet("DisplayEnvelope").getBounds().getMaxX());
		// After a second, 20 wide envelope is written, reading DisplayEnvelope gives a maxX of 20.
		project.writeDisplayEnvelope(new CRSSpatialObject("EPSG:32631", new SpatialArea(SpatialBounds.fromXYZ(0, 0, 0, 20, 10, 0).getPath2D())));
		assertEquals(20.0, project.getDataSet("DisplayEnvelope").getBounds().getMaxX());
		dataType.closeGroup();
	}

	/** The heading of a photo between two legs of a track running south is south. */
	@Test
	void headsAPhotoBetweenTwoLegsRunningSouthSouth() throws Exception {
		// Here the photo project is written directly into a camera folder, with no run file.
		File camera = new File(directory, "camera");
		camera.mkdirs();
		String file = new File(camera, "locations.ovt").getPath();
		PhotoProject photos = new PhotoProject(file, "EPSG:32631", PhotoProject.createModelDefinition());
		// x zigzags by one metre while y falls 100 per photo (5000300, 5000200, 5000100), so both
		// legs around P1 run almost due south.
		double[] x = { 500000, 500001, 500000 };
		for (int i = 0; i < 3; i++) {
			photos.addPhoto("P" + i, "", "img_" + i, "" + i, new PhotoProjection(new PanoramaCamera("camera", 0, 100, 50, 0.5, 0.5),
				"EPSG:32631", new OPoint3D(x[i], 5000300 - 100 * i, 5, false), 0, 0, 0));
		}
		photos.writeToFile(file);
		photos.close();
		// Registers the CRS for the written file under the bare code 32631.
		DataSetCRS.setResourceCRS(file, "32631");
		// Computes pan and tilt for the camera folder from the photo positions.
		assertTrue(PanTiltFromPositions.calculate(camera, true, true, null));
		// Math.abs accepts a heading of either +180 or -180, within one degree.
		assertEquals(180.0, Math.abs(PhotoProject.getVehiclePan(PhotoProject.readFromFile(file).findByPhotoId("P1"))), 1.0);
	}

	/** A nearby photo marker of a planar photo shows the nearby photo's own thumbnail. */
	@Test
	void marksANearbyPhotoWithItsOwnThumbnail() throws Exception {
		// The fourth run has one camera folder whose processed directory holds an image for each
		// photo.
		File run = new File(directory, "run4");
		File camera = new File(run, "panorama1");
		new File(camera, MoMaNames.DIRECTORY_PROCESSED).mkdirs();
		Files.writeString(MoMaNames.getNewOmrFile(run).toPath(), "project.type=mobile\nproject.file=configuration.ini\n");
		PhotoProject photos = new PhotoProject(new File(camera, MoMaNames.LOCATIONS_OVF_FILENAME).getPath(), "EPSG:32631", PhotoProject.createModelDefinition());
		// P0 is filled red and P1 blue, so the marker's colour shows whose thumbnail was drawn.
		Color[] colors = { Color.RED, Color.BLUE };
		for (int i = 0; i < 2; i++) {
			photos.addPhoto("P" + i, "", "img_" + i, "" + i, new PhotoProjection(new PanoramaCamera("camera", 0, 100, 50, 0.5, 0.5),
				"EPSG:32631", new OPoint3D(500000 + 10 * i, 5000000, 5, false), 0, 0, 0));
			BufferedImage image = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(colors[i]);
			g.fillRect(0, 0, 100, 50);
			g.dispose();
			// Each processed image is named after its photo's file name with .omi, and error code
			// 0 means the write succeeded.
			assertEquals(0, ImageWriteManager.write(new File(new File(camera, MoMaNames.DIRECTORY_PROCESSED), "img_" + i + ".omi").getPath(), image).getErrorCode());
		}
		photos.writeToFile(new File(camera, MoMaNames.LOCATIONS_OVF_FILENAME).getPath());
		photos.close();

		MoMaDataType dataType = MoMaDataType.openProject(new File(run, "configuration.ini").getPath(), null, null, "mobile", null, null);
		Project project = dataType.getProject();
		I_DataSet dataSet = project.getPhotoDataSet("Panorama");
		// The current photo is P0, and P1, 10 m east, is drawn as the nearby photo.
		PanoramaPhotoData current = PanoramaPhotoData.create(dataType, project, Project.findPhotoInDataSet(dataSet, "P0"), null, null, null, null, null, null);
		ObjectWrapper nearby = Project.findPhotoInDataSet(dataSet, "P1");
		HashMap<String, BufferedImage> cache = new HashMap<>();
		// The method is looked up with getDeclaredMethod and made accessible. Because the invoke
		// target is null, the method is static, and the hotspot list and handler are passed as
		// null.
		Method draw = NavigationPlanarOptionsOverlay.class.getDeclaredMethod("drawNearbyPhoto", DisplayHotspotList.class, DisplayHotspotHandler.class,
			PanoramaPhotoData.class, ThumbnailCache.class, HashMap.class, ObjectWrapper.class, OPoint3D.class, Graphics2D.class, Project.class);
		draw.setAccessible(true);
		draw.invoke(null, null, null, current, new ThumbnailCache(), cache, nearby, new OPoint3D(50, 50, 0, false),
			new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB).createGraphics(), project);
		// The marker image is cached under the nearby photo's id.
		BufferedImage marker = cache.get("P1");
		Color shown = new Color(marker.getRGB(marker.getWidth() / 2, marker.getHeight() / 2));
		// A mostly blue centre pixel with little red means P1's own thumbnail was used rather than
		// the current photo's red one.
		assertTrue(shown.getBlue() > 200 && shown.getRed() < 50, shown.toString());
		dataType.closeGroup();
	}
}
