/*
 * Builds the ContextScene document as a DOM tree and writes it to the given path, returning false
 * instead of throwing when anything fails. Sections are added in a fixed order: photo collection,
 * then point clouds, then meshes. Every place that refers to a spatial reference system gets an
 * index from getSrsId, which records each distinct definition in one shared list. The list becomes
 * the SpatialReferenceSystems section, written last because only then are all ids known. Devices
 * and photos are numbered by list position, and a photo without a device id is linked to a device
 * by camera name.
 */
package com.torvibex.detection.insight.scene;

import com.torvibex.detection.insight.scene.model.ContextScene;
import com.torvibex.detection.insight.scene.model.SceneDevice;
import com.torvibex.detection.insight.scene.model.SceneMesh;
import com.torvibex.detection.insight.scene.model.ScenePhoto;
import com.torvibex.detection.insight.scene.model.ScenePointCloud;
import com.torvibex.detection.insight.service.InsightSRSUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a context scene, the input of a Context Insights job, as a ContextScene xml file (version
 * 4): the photo collection (devices, photos with their pose), the point clouds and meshes, and the
 * spatial reference systems they refer to by id.
 */
public final class ContextSceneUtils {

	/** Name of the scene file in a job directory */
	private static final String SCENE_FILE_NAME = "ContextScene.xml";

	/**
	 * Returns the scene file of a job (results) directory.
	 * 
	 * @param resultsDirectory Job directory.
	 * @return Scene file.
	 */
	public static File getSceneFile(File resultsDirectory) {
		// With a null directory, java.io.File treats the name as a relative path of its own.
		return new File(resultsDirectory, SCENE_FILE_NAME);
	}

	/**
	 * Writes the scene to a file.
	 * 
	 * @param name Path of the scene file.
	 * @param scene Scene.
	 * @return True when written.
	 */
	public static boolean createSceneFile(String name, ContextScene scene) {
		// Nothing is written and no message is printed for null input.
		if (name == null || scene == null) {
			return false;
		}
		try {
			Document document = XMLDocuments.newDocument();
			Element root = XMLDocuments.appendElement(document, "ContextScene", null);
			root.setAttribute("version", "4.0");
			// Shared SRS registry: an SRS's id is its index here, so entries are only ever
			// appended and never reordered.
			ArrayList<String> srsList = new ArrayList<String>();

			if (scene.hasPhotoCollection()) {
				Element collection = XMLDocuments.appendElement(root, "PhotoCollection", null);
				if (scene.getPhotoCollectionCRS() != null) {
					// Registered first, the collection CRS takes id 0 whenever it is present.
					InsightSRSUtils.appendSrsIdElement(collection, getSrsId(srsList, scene.getPhotoCollectionCRS().getCRS()));
				}
				if (scene.getPositioningLevel() != null) {
					XMLDocuments.appendElement(collection, "PositioningLevel", scene.getPositioningLevel());
				}
				// Read outside the hasDevices check because the photo loop below also searches
				// this list by camera name.
				ArrayList<SceneDevice> devices = scene.getDevices();
				if (scene.hasDevices()) {
					Element devicesElement = XMLDocuments.appendElement(collection, "Devices", null);
					// A device's id is its list index, the same value the camera-name match
					// assigns to a photo.
					for (int i = 0; i < devices.size(); i++) {
						appendDevice(devicesElement, i, devices.get(i));
					}
				}
				Element photos = XMLDocuments.appendElement(collection, "Photos", null);
				ArrayList<ScenePhoto> photoList = scene.getPhotoCollection();
				for (int i = 0; i < photoList.size(); i++) {
					ScenePhoto photo = photoList.get(i);
					Element photoElement = XMLDocuments.appendElement(photos, "Photo", null);
					// A photo's id is its position in the list, e.g. the third photo gets "2".
					photoElement.setAttribute("id", "" + i);
					XMLDocuments.appendElement(photoElement, "ImagePath", photo.getImagePath());
					String deviceId = photo.getDeviceId();
					// Without a device id, the photo refers to the device of its camera
					for (int j = 0; deviceId == null && j < devices.size(); j++) {
						// The search stops at the first match, since deviceId is then non-null.
						// With camera names [A, B, B], a photo of camera B gets "1".
						if (devices.get(j).getCameraName() != null && devices.get(j).getCameraName().equals(photo.getCameraName())) {
							deviceId = "" + j;
						}
					}
					// A photo with no id and no matching camera is written without a DeviceId.
					if (deviceId != null) {
						XMLDocuments.appendElement(photoElement, "DeviceId", deviceId);
					}
					if (photo.getPoseId() != null) {
						XMLDocuments.appendElement(photoElement, "PoseId", photo.getPoseId());
					}
					// The pose SRS id comes from the CRS of the center, so photos sharing a CRS
					// string share one id.
					if (photo.hasPose()) {
						Element pose = XMLDocuments.appendElement(photoElement, "Pose", null);
						Coordinate center = photo.getCenter().getCoordinate();
						appendValues(XMLDocuments.appendElement(pose, "Center", null), new String[] {"x", "y", "z"},
								new double[] {center.getX(), center.getY(), center.getZ()});
						appendValues(XMLDocuments.appendElement(pose, "Rotation", null), new String[] {"omega", "phi", "kappa"},
								new double[] {photo.getRotation().getX(), photo.getRotation().getY(), photo.getRotation().getZ()});
						InsightSRSUtils.appendSrsIdElement(pose, getSrsId(srsList, photo.getCenter().getCRS()));
					}
				}
			}

			if (scene.hasPointCloudCollection()) {
				// The collection element wraps a PointClouds list; only the inner element is kept.
				Element pointClouds = XMLDocuments.appendElement(XMLDocuments.appendElement(root, "PointCloudCollection", null), "PointClouds", null);
				ArrayList<ScenePointCloud> list = scene.getPointCloudCollection();
				for (int i = 0; i < list.size(); i++) {
					ScenePointCloud pointCloud = list.get(i);
					Element element = XMLDocuments.appendElement(pointClouds, "PointCloud", null);
					element.setAttribute("id", "" + i);
					if (pointCloud.getName() != null) {
						XMLDocuments.appendElement(element, "Name", pointCloud.getName());
					}
					XMLDocuments.appendElement(element, "Path", pointCloud.getPath());
					// The SRS id and bounding box are written only when a bounding box is present.
					if (pointCloud.getBoundingBoxCRS() != null) {
						InsightSRSUtils.appendSrsIdElement(element, getSrsId(srsList, pointCloud.getCRS()));
						SpatialBounds bounds = pointCloud.getBoundingBoxCRS().getBounds();
						appendValues(XMLDocuments.appendElement(element, "BoundingBox", null),
								new String[] {"xmin", "ymin", "zmin", "xmax", "ymax", "zmax"},
								new double[] {bounds.getMinX(), bounds.getMinY(), bounds.getMinZ(), bounds.getMaxX(), bounds.getMaxY(), bounds.getMaxZ()});
					}
				}
			}

			if (scene.hasMeshCollection()) {
				Element meshes = XMLDocuments.appendElement(XMLDocuments.appendElement(root, "MeshCollection", null), "Meshes", null);
				ArrayList<SceneMesh> list = scene.getMeshCollection();
				for (int i = 0; i < list.size(); i++) {
					Element element = XMLDocuments.appendElement(meshes, "Mesh", null);
					element.setAttribute("id", "" + i);
					XMLDocuments.appendElement(element, "Path", list.get(i).getPath());
				}
			}

			// Entry i is written with id i, matching every id handed out above.
			if (srsList.size() > 0) {
				Element srss = InsightSRSUtils.appendSpatialReferenceSystemsElement(root);
				for (int i = 0; i < srsList.size(); i++) {
					InsightSRSUtils.appendSrsElement(srss, "" + i, srsList.get(i));
				}
			}

			XMLDocuments.writeDocument(document, name, true);
			Message.print("ContextSceneUtils", "Scene file written '" + name + "'");
			return true;
		} catch (Exception e) {
			// Any failure in building or writing is reported with the file name and turned into
			// false.
			Message.printError("ContextSceneUtils", e, "Error while create scene file '" + name + "'");
			return false;
		}
	}

	/**
	 * Returns the id of the SRS of a CRS code (EPSG:code), added to the list when new.
	 */
	private static String getSrsId(ArrayList<String> srsList, String crs) {
		// A bare code (no ':' and no '[') gets the EPSG prefix, e.g. "1234" becomes "EPSG:1234",
		// while "EPSG:1234" and bracketed definitions are kept. So "1234" and "EPSG:1234" share
		// one id. A null CRS stays null and is stored like any other entry.
		String definition = (crs != null && crs.indexOf(':') < 0 && crs.indexOf('[') < 0) ? "EPSG:" + crs : crs;
		// Existing definitions reuse their index. With list ["EPSG:1234"], "1234" returns "0", and
		// a new definition is appended and returns "1".
		int index = srsList.indexOf(definition);
		if (index < 0) {
			srsList.add(definition);
			index = srsList.size() - 1;
		}
		return "" + index;
	}

	/**
	 * Names and values are parallel arrays of equal length, and each value is written with Java's
	 * default double formatting.
	 */
	private static void appendValues(Element parent, String[] names, double[] values) {
		for (int i = 0; i < names.length; i++) {
			XMLDocuments.appendElement(parent, names[i], "" + values[i]);
		}
	}

	/**
	 * Child elements are written in a fixed order. Each single value is skipped when null, and
	 * each grouped value (dimensions, principal point, distortions) is written only when the
	 * device reports it.
	 */
	private static void appendDevice(Element devicesElement, int id, SceneDevice device) {
		Element element = XMLDocuments.appendElement(devicesElement, "Device", null);
		element.setAttribute("id", "" + id);
		appendValue(element, "Name", device.getCameraName());
		appendValue(element, "Type", device.getType());
		if (device.hasDimensions()) {
			Element dimensions = XMLDocuments.appendElement(element, "Dimensions", null);
			appendValue(dimensions, "width", device.getDimensionsWidth());
			appendValue(dimensions, "height", device.getDimensionsHeight());
		}
		appendValue(element, "Band", device.getBand());
		if (device.hasPrincipalPoint()) {
			Element point = XMLDocuments.appendElement(element, "PrincipalPoint", null);
			appendValue(point, "x", device.getPrincipalPointX());
			appendValue(point, "y", device.getPrincipalPointY());
		}
		appendValue(element, "FocalLength", device.getFocalLength());
		if (device.hasRadialDistortion()) {
			Element distortion = XMLDocuments.appendElement(element, "RadialDistortion", null);
			appendValue(distortion, "k1", device.getRadialDistortionK1());
			appendValue(distortion, "k2", device.getRadialDistortionK2());
			appendValue(distortion, "k3", device.getRadialDistortionK3());
		}
		if (device.hasTangentialDistortion()) {
			Element distortion = XMLDocuments.appendElement(element, "TangentialDistortion", null);
			appendValue(distortion, "p1", device.getTangentialDistortionP1());
			appendValue(distortion, "p2", device.getTangentialDistortionP2());
		}
		appendValue(element, "AspectRatio", device.getAspectRatio());
		appendValue(element, "Skew", device.getSkew());
	}

	/**
	 * Leaves out the element entirely for a null value rather than writing it empty.
	 */
	private static void appendValue(Element parent, String name, String value) {
		if (value != null) {
			XMLDocuments.appendElement(parent, name, value);
		}
	}

	/**
	 * Static helpers only; no instances.
	 */
	private ContextSceneUtils() {
	}
}
