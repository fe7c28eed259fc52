/*
 * Checks that the post-collection calibration extension is registered and created, and that its
 * lever arm calculation removes a known pixel offset. The test starts the tool in a temporary
 * system directory and fakes the application and workspace with proxies. It writes a one-photo
 * camera positions file and projects four world points into that photo. It stores each point 10
 * pixels to the right of where it projects. It runs the lever arm calculation and polls the result
 * log until it is complete. It then checks that the corrected shifts are below one pixel and that
 * the pan is close to one degree.
 */
package com.torvibex.app.ext.post_collection_calibration;

import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.leverarm.CalculateLeverarm;
import com.torvibex.app.ext.post_collection_calibration.manager.CalibrationManager;
import com.torvibex.app.ext.post_collection_calibration.model.CalibrationPoint;
import com.torvibex.app.ext.post_collection_calibration.model.CameraDefinition;
import com.torvibex.app.ext.post_collection_calibration.model.LeverResult;
import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.app.framework.Application;
import com.torvibex.app.framework.workspace.DefaultSideBarArea;
import com.torvibex.app.framework.workspace.Workspace;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The post-collection calibration extension registered from the module's extensions.ini and
 * created in an application (its desktop parts handed in by proxies); the calibration points of a
 * camera kept in its points data set, each with its photo and pixel, and the lever arm calculated
 * from them: the pixels that are all 10 pixels off are corrected (run under a display: xvfb-run).
 */
class PostCollectionCalibrationExtensionTest {

	/**
	 * One temporary directory shared by the whole class; it serves as the tool's system path and
	 * as the parent of the camera directory, and JUnit deletes it after the tests.
	 */
	@TempDir
	static File directory;

	@Test
	void calculatesTheLeverArmFromCalibrationPoints() throws Exception {
		// The tool is started in automated mode with the temporary directory as its system path,
		// so its files go there.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		// The extension manager must list the extension's class name after initialization, because
		// the extension is created below from that name.
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(PostCollectionCalibrationExtension.class.getName()));
		// A one-element array lets the proxy's handler return a side bar area that can only be
		// built once the workspace proxy exists, since the area's constructor takes the workspace.
		DefaultSideBarArea[] sideBar = new DefaultSideBarArea[1];
		// Only getSidebarArea answers with a real object; methods returning a primitive boolean
		// get false, because a proxy handler that returns null for a primitive return type makes
		// the call throw, and all other methods get null.
		Workspace workspace = (Workspace) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Workspace.class },
			(proxy, method, args) -> method.getName().equals("getSidebarArea") ? sideBar[0] : (method.getReturnType() == boolean.class ? false : null));
		sideBar[0] = new DefaultSideBarArea(workspace);
		UIFDesktop desktop = new UIFDesktop();
		// Only getWorkspace and getDesktop answer; every other Application method returns null.
		Application application = (Application) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Application.class },
			(proxy, method, args) -> method.getName().equals("getWorkspace") ? workspace : method.getName().equals("getDesktop") ? desktop : null);
		// The extension is made by its class name through its no-argument constructor, then
		// created with no service, no data key and empty properties.
		PostCollectionCalibrationExtension extension = (PostCollectionCalibrationExtension) Class.forName(PostCollectionCalibrationExtension.class.getName())
			.getDeclaredConstructor().newInstance();
		((AppExtension) extension).createExtension(application, null, "post_collection_calibration", "", 0, null, new Properties());

		// A camera with one panorama photo (its positions file) of 3600 x 1800 pixels
		File camera = new File(directory, "cam1");
		// The positions file is saved inside the camera directory, so the directory is made first.
		File positions = new File(camera, "locations.ovf");
		camera.mkdirs();
		// The photo model uses the photo project's definition; its first attribute set describes
		// photo P1 as a sphere panorama with focal values of 0.5.
		Model model = Model.create(PhotoProject.createModelDefinition());
		AttributeSetDefinition attributes = model.getDefinition().getAttributeSet(0);
		AttributeSet set = AttributeSet.createDefault(attributes, 0L);
		set.setObject(attributes, attributes.indexOf("OrbitPhotoId"), "P1");
		set.setObject(attributes, attributes.indexOf("OrbitCameraType"), "Panorama");
		set.setObject(attributes, attributes.indexOf("OrbitCameraSubtype"), "Sphere");
		set.setObject(attributes, attributes.indexOf("OrbitCameraFocalX"), 0.5);
		set.setObject(attributes, attributes.indexOf("OrbitCameraFocalY"), 0.5);
		// The single photo object has id 1 and is placed at x 4.0, y 52.0 and height 2.0.
		model.addObject(new SpatialInformationObject(1, SpatialPoint.create(CoordinateModel.CM_3D, CoordinateModel.CM_3D.createXYZ(4.0, 52.0, 2.0)),
			new AttributeSet[] { set }), true);
		DataSetDescription description = new DataSetDescription("locations");
		description.setCRS("4326");
		// The positions are written to disk in CRS 4326 so that the camera definition and the
		// photo project both read the same file.
		new MemoryDataSet(description, DataSetPermissions.FULL_EDITING, new Model[] { model }, null).saveFile(positions.getPath(), true, false);
		Dimension size = new Dimension(3600, 1800);
		CameraDefinition cd = new CameraDefinition("cam1", camera, positions, "4326", size, "cam1");
		// The photo is taken from the saved file as reloaded, so the test projects exactly what
		// the calibration code will read.
		DataSetObject photo = new PhotoProject(positions.getPath(), "4326", MemoryDataSet.loadFile(positions.getPath()).getModels()[0]).getPhoto(0);
		OPoint3D at = PhotoProject.getPosition(photo, "4326");
		// The local plane is centred on the photo position, with degrees turned into radians: 4.0
		// × π / 180 ≈ 0.0698 and 52.0 × π / 180 ≈ 0.9076.
		CRS local = LocalGeoGraphicPlane.createLocalCRS("LocalPhotoCRS:P1", CRS.getCRS("4326"), at.getX() * Math.PI / 180.0, at.getY() * Math.PI / 180.0, true);

		// Four calibration points around the photo, each measured 10 pixels right of where the photo shows it
		CalibrationManager manager = new CalibrationManager();
		// The calibration directory and the points file are checked before any point is added to
		// the points data set.
		manager.checkCalibrationDirectory(cd);
		manager.checkPointsFile(cd);
		// The points lie about 0.0001 degree around the photo and at heights from 0.0 to 1.0, all
		// below the camera's height of 2.0.
		double[][] world = { { 4.0001, 52.0, 0.5 }, { 4.0, 52.0001, 0.0 }, { 3.9999, 52.00003, 1.0 }, { 4.00004, 51.9999, 0.2 } };
		for (double[] w : world) {
			CRSCoordinate coordinate = new CRSCoordinate("4326", new Coord3dDouble(w[0], w[1], w[2]));
			// Each world point is projected into the 3600 × 1800 photo through the local CRS,
			// giving a whole-pixel position.
			Point pixel = CalibrationManager.getPhotoPixel(PhotoProject.createPhotoProjection(photo, size, "" + local.getCode()), coordinate);
			// The id returned by adding the object is what the geometry and attribute updates that
			// follow refer to.
			long id = manager.addNewObjectToPointsDataSet(cd);
			manager.updateObjectToPointsDataSet(cd, id, coordinate);
			// Every stored pixel is moved 10 to the right, so all four points carry the same known
			// error.
			manager.updateAttributesInPointsDataSet(cd, id, "P1", new Point(pixel.x + 10, pixel.y));
		}
		// The points are copied into a list because the same objects are passed to getLeverResult
		// and then corrected one by one.
		ArrayList<CalibrationPoint> points = new ArrayList<>(Arrays.asList(manager.getCalibrationPoints(cd)));
		assertEquals(4, points.size());
		for (CalibrationPoint point : points) {
			assertTrue(point.validPoint());
			assertEquals("P1", point.getPhotoId());
			// The tolerance of 0.6 allows for the projected pixel having been rounded to whole
			// pixels before the 10-pixel shift was added.
			assertEquals(10.0, point.getPixelError(), 0.6);
		}

		// The lever arm calculated as the Calculate button starts it; its corrections bring the points on the photo
		ControlPanel controlPanel = new ControlPanel(extension);
		CalculateLeverarm calculation = new CalculateLeverarm(controlPanel, new ToolProgressBar());
		calculation.startCalculate(manager, new CameraDefinition[] { cd });
		File results = new File(CalibrationManager.getResultLogFileName(cd));
		// The poll waits at most 120000 ms, or 2 minutes, in 100 ms steps. It stops once the
		// result log exists, contains "Roll = " and the calculation has finished. A timeout does
		// not fail the test by itself; the assertions below do.
		long end = System.currentTimeMillis() + 120000;
		while ((!results.exists() || !Files.readString(results.toPath()).contains("Roll = ") || calculation.calculating()) && System.currentTimeMillis() < end) {
			Thread.sleep(100);
		}
		// The lever result is read back for this camera and these points after the log is
		// complete.
		LeverResult result = CalibrationManager.getLeverResult(cd, points);
		assertTrue(result.hasResults());
		for (CalibrationPoint point : points) {
			point.calculateShiftCorrection(result);
			// Each point's shift must fall below one pixel once the correction is applied; the
			// correction text is the failure message.
			assertTrue(point.getShiftCorrected() < 1.0, point.getShiftCorrection());
		}
		// If the 3600-pixel width spans a full turn, 10 pixels are 10 × 360 / 3600 = 1 degree, so
		// the pan's size must be near 1, in either direction.
		assertEquals(1.0, Math.abs(Double.parseDouble(result.get_Pan())), 0.1);
		manager.closeOrbitClient();
	}
}
