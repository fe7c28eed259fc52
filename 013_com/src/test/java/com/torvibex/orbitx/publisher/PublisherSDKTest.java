/*
 * Builds photo runs, models, workspaces and measurements in memory or under a JUnit temporary
 * folder, then checks what the publisher SDK classes return for them. The static init runs once
 * before any test and points the start environment's system path at that same folder, which the
 * first test also uses for its run files. The other tests make their own workspace, measure
 * manager, path or orbit client, so they share nothing but the started environment. Private
 * MeasureGenerator code is reached by reflection rather than through a public entry point.
 */
package com.torvibex.orbitx.publisher;

import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.MapObjectReference;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.driver.ovt.DataSetWriter;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.publisher.mapobject.MapObjectResource;
import com.torvibex.orbitx.publisher.mapobject.MapObjectResourceView;
import com.torvibex.orbitx.publisher.mapobject.MeasureGenerator;
import com.torvibex.orbitx.publisher.mobile.FindPhotosInAreaParameters;
import com.torvibex.orbitx.publisher.mobile.MobileProjectRun;
import com.torvibex.orbitx.publisher.mobile.PhotoObject;
import com.torvibex.orbitx.publisher.publics.M3DView;
import com.torvibex.orbitx.publisher.publics.M3DWorkspace;
import com.torvibex.orbitx.publisher.publics.PhotoIdentifier;
import com.torvibex.orbitx.publisher.publics.SDKUtil;
import com.torvibex.orbitx.publisher.publics.SessionManager;
import com.torvibex.orbitx.publisher.publics.model.SelectionResult;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.BasicViewerPreferences;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.PointMeasurement;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import dalratra.mapping3d.sdk.viewer.Coordinate;
import dalratra.mapping3d.sdk.viewer.CoordinatePart;
import dalratra.mapping3d.sdk.viewer.CoordinatePath;
import dalratra.mapping3d.sdk.viewer.MapObject;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The publisher SDK (E013) on data the test makes: a mobile run answering photo queries as the
 * desktop's Softcopy asks them, and map objects shown in a workspace view.
 */
class PublisherSDKTest {

	/**
	 * Static so that JUnit creates it before the BeforeAll method runs and all tests in the class
	 * share one folder.
	 */
	@TempDir
	static File directory;

	@BeforeAll
	static void init() {
		// Must come before every test, because it sets up the environment the SDK classes use; the
		// automated flag and system path are passed as command line style arguments.
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
	}

	@Test
	void mobileRunAnswersPhotoQueries() throws Exception {
		// The CODE prefix looks the file up in the same resources_ext_ind_publisher2 folder that
		// the module's image lookup reads from.
		assertTrue(Resources.exists("CODE:/resources_ext_ind_publisher2/file_list.txt"));
		// A run with one planar camera and three photo positions (UTM 31N)
		File run = new File(directory, "run");
		// The camera folder name is what getCameras reports back.
		new File(run, "planar1").mkdirs();
		// The project type in this file is what getContentType returns.
		Files.write(new File(run, "orbit_mm_run.omr").toPath(), "project.type=mobile\n".getBytes());
		AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
		set.add(new AttributeDefinition(PhotoAttributes.PHOTO_ID.getName(), null, 8, null));
		set.add(new AttributeDefinition(PhotoAttributes.FILE_NAME.getName(), null, 8, null));
		ModelDefinition definition = new ModelDefinition(1, "Photos", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		Model model = Model.create(definition);
		CoordinateModel cm = CoordinateModel.CM_3D;
		// The photos sit at x = 500100, 500200 and 500300 on one line, with ids p1 to p3 and file
		// names img1 to img3.
		for (int i = 1; i <= 3; i++) {
			model.addObject(SpatialInformationObject.create(i, new SpatialPoint(cm, new com.torvibex.orbit.core.coordinate.Coordinate[] { cm.createXYZ(500000 + i * 100, 5700000, 10) }),
				new AttributeSet(1, 0, new Object[] { "p" + i, "img" + i })), true);
		}
		// The model is written beside the ord file that gives its CRS, both inside the camera
		// folder.
		DataSetWriter.writeFile(new File(run, "planar1/locations.ovt").getPath(), 0,
			new MemoryDataSet(new DataSetDescription("photos"), null, new Model[] { model }, null), new Properties(), null);
		Files.write(new File(run, "planar1/locations.ord").toPath(), "DataSetCRS = 32631\n".getBytes());

		Resource resource = new Resource();
		// The resource id becomes the first part of each photo identifier.
		resource.id = 7L;
		MobileProjectRun mobileRun = new MobileProjectRun(resource, new File(run, "orbit_mm_run.omr").getPath(), new Properties());
		assertTrue(mobileRun.isReady().isResolved());
		assertArrayEquals(new String[] { "planar1" }, mobileRun.getCameras());
		assertEquals("mobile", mobileRun.getContentType());

		// All three photos come back, and the checks below rely on them being ordered by index, so
		// index 1 is p2.
		ArrayList<PhotoObject> photos = mobileRun.findAllPhotos(new CRSCoordinate("32631", cm.createXYZ(500200, 5700000, 10)));
		assertEquals(3, photos.size());
		PhotoObject second = photos.get(1);
		assertEquals("p2", second.photoId);
		// The image path is made from the camera folder, an original subfolder and the file name
		// attribute with a jpg extension.
		assertEquals(new File(run, "planar1/original/img2.jpg").getPath(), new File(mobileRun.getPhotoImageFileName(second, false)).getPath());

		// The identifier of a photo finds it again
		String identifier = PhotoIdentifier.createFromObject(second).toString();
		// The identifier joins resource id, camera and photo id with colons.
		assertEquals("7:planar1:p2", identifier);
		assertEquals("p2", mobileRun.findPhotoById(identifier).photoId);

		// Photos around a position
		FindPhotosInAreaParameters parameters = new FindPhotosInAreaParameters();
		parameters.returnPlanars = true;
		parameters.returnObjectsInCircle = true;
		// The box spans x 500270 to 500330, so only p3 at 500300 lies inside; p2 at 500200 is 70
		// short of the lower edge.
		parameters.bounds = new CRSSpatialBounds("32631", SpatialBounds.fromXYZ(500270, 5699970, 0, 500330, 5700030, 20));
		ArrayList<PhotoObject> found = mobileRun.findPhotosInArea(null, parameters, "32631");
		assertEquals(1, found.size());
		assertEquals("p3", found.get(0).photoId);

		// As the SDK returns it
		assertEquals("planar", SDKUtil.createSDKPhotoPositionMobile(found.get(0), null).type);
		// The SDK position keeps the photo's x of 500300.
		assertEquals(500300, SDKUtil.createSDKPhotoPositionMobile(found.get(0), null).position.x, 1e-6);
	}

	@Test
	void mapObjectsAreShownAndFoundInAView() throws Exception {
		// A session manager without an argument is enough to make the workspace and its viewer
		// group.
		M3DWorkspace workspace = new M3DWorkspace(new SessionManager(null));
		Viewer viewer = new Viewer(workspace.getViewerGroup(), new BasicViewerPreferences());
		// The view is added before the map object resource, and findView below then returns a view
		// for that resource.
		M3DView view = workspace.addView(viewer);
		MapObjectResource mapObjects = new MapObjectResource(workspace);
		workspace.addResource(mapObjects);

		MapObject marker = new MapObject();
		marker.objectId = "m1";
		// With a single point, the layer's data bounds collapse to it, so their max Y is the
		// latitude 51.2.
		marker.spatialPoint = Coordinate.fromXY("4326", 4.4, 51.2);
		mapObjects.addMapObject(marker);

		MapObjectResourceView resourceView = (MapObjectResourceView) mapObjects.findView(view);
		// The resource's layer is the first layer the viewer lists.
		assertSame(resourceView.getLayer(), viewer.getViewLayerList().listLayers()[0]);
		MapObjectReference reference = new MapObjectReference(resourceView.getLayer(), "m1");
		// Resolving by layer and object id gives back the same instance that was added, not a
		// copy.
		assertSame(marker, SDKUtil.getMapObject(reference));
		assertEquals(51.2, resourceView.getLayer().getDataBounds().getBounds().getMaxY(), 1e-9);

		mapObjects.deleteMapObject(marker);
		// After deletion the same reference no longer resolves.
		assertNull(SDKUtil.getMapObject(reference));
	}

	@Test
	void pointMeasurementsAreDrawnBeforeTheMeasureObjectIsMade() throws Exception {
		// Three clicked points, without the desktop
		MeasureManager measure = new MeasureManager(new M3DWorkspace(new SessionManager(null)).getViewerGroup(), null, null, null);
		for (int i = 0; i < 3; i++) {
			// A per-iteration copy is needed because the anonymous class may only capture
			// effectively final locals; the points are (0,0), (1,1) and (2,4).
			double x = i;
			measure.getPointMeasurementsList().add(new PointMeasurement() {
				@Override
				public boolean getPosition(String crs, OPoint3D position, OPoint3D error) {
					position.setXYZ(x, x * x, 0);
					return true;
				}
			});
		}
		ArrayList<MapObject> drawn = new ArrayList<>();
		// The method is private and static, so it is made accessible and invoked with a null
		// receiver.
		Method addMeasureObjects = MeasureGenerator.class.getDeclaredMethod("addMeasureObjects", MeasureManager.class, List.class, String.class);
		addMeasureObjects.setAccessible(true);
		addMeasureObjects.invoke(null, measure, drawn, null);
		// The three measured points make one area object whose first part holds all three points.
		assertEquals(1, drawn.size());
		assertEquals(3, drawn.get(0).spatialArea.parts.get(0).points.size());
	}

	@Test
	void aPathGetsASquareFrame() throws Exception {
		CoordinatePath line = new CoordinatePath();
		// The line runs from (-3,-2) to (5,1); 5 is the largest absolute coordinate of its ends.
		line.parts.add(CoordinatePart.createLine(Coordinate.fromXY(null, -3, -2), Coordinate.fromXY(null, 5, 1)));
		// The second listed part is the frame added around the path.
		SPart frame = SDKUtil.getPath(line, null, null, true, false).listParts()[1];
		// Corners (-5,-5), (5,-5), (5,5) and (-5,5), joined by lines
		assertEquals(30, frame.calculateLength(), 1e-9);
	}

	@Test
	void aSelectionListsEachAttributeSetOnce() throws Exception {
		// Two selected objects of one model share its attribute set
		AttributeSetDefinition set = new AttributeSetDefinition(1, "Attributes");
		set.add(new AttributeDefinition("name", null, 8, null));
		ModelDefinition definition = new ModelDefinition(1, "Signs", CoordinateModel.CM_3D, SpatialPoint.TYPE, 0);
		definition.addAttributeSet(set);
		Model model = Model.create(definition);
		I_OrbitClient client = OrbitClientFactory.create();
		// The client is opened before a data set is added to it.
		client.open();
		I_DataSet dataSet = client.addDataSet(client.getLocalDataSetServer(),
			new MemoryDataSet(new DataSetDescription("signs"), null, new Model[] { model }, null));
		ObjectList list = ObjectList.forView("Selection", null, null, null);
		for (int i = 1; i <= 2; i++) {
			SpatialInformationObject object = SpatialInformationObject.create(i, new SpatialPoint(CoordinateModel.CM_3D,
				new com.torvibex.orbit.core.coordinate.Coordinate[] { CoordinateModel.CM_3D.createXYZ(500000 + i, 5700000, 10) }),
				new AttributeSet(1, 0, new Object[] { "s" + i }));
			// Each object goes into the model and into the selection list, merged with what is
			// already there.
			model.addObject(object, true);
			list.addObjects(ObjectList.MERGE, new ObjectWrapper[] { new ObjectWrapper(dataSet, definition, object) });
		}

		SelectionResult selection = SDKUtil.createSDKSelectionResult(list);
		assertEquals(2, selection.objects.size());
		// Both objects use the one attribute set definition, so it is listed once rather than per
		// object.
		assertEquals(1, selection.attributeSetDefinitions.size());
		assertNotNull(selection.findDefinitionForAttributeSet(selection.objects.get(1).attributeSets.get(0)));
		// The second object's first attribute value is the name it was given, s2.
		assertEquals("s2", selection.objects.get(1).attributeSets.get(0).values[0]);
	}
}
