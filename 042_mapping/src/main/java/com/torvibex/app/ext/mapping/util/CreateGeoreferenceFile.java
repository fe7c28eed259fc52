/*
 * Stores the control points of a run's georeferencing in a file beside its project file and
 * rebuilds from them the transform for data in any CRS. Callers convert picked points with
 * transformCoordinates and save them with writeGeoreferenceFile. Later they load them with
 * readGeoreferenceFile, get a data set's CRS with getSourceCRS, fit a transform with
 * getCoordinateTransform and apply it with transformDataSet. A static listener list, shared by all
 * callers, is told which project file is to be georeferenced.
 */
package com.torvibex.app.ext.mapping.util;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.AffineTransform2D;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform3D;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.Transforms;
import com.torvibex.orbit.core.geom.Transforms3D;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.TransformDataSet;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.dataobject.datakey.DataKeyReader;
import com.torvibex.tool.dataobject.datakey.DataKeyWriter;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.mapping.ObliqueNames;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Georeference file of a mapping run ("georeference.xml" next to its project file): the control
 * points of a georeferencing, from which the transform of the run's data is made in the CRS of
 * each data set.
 */
public final class CreateGeoreferenceFile {

	public static final String GEOREFERENCE_FILENAME = "georeference.xml";

	/** CRS the control points are stored in: WGS 84 with ellipsoidal height */
	public static final String GEOREFERENCE_CRS = "4979";

	/**
	 * Shared by all threads; every access locks on the list itself.
	 */
	private static final ArrayList<GeoreferenceMappingListener> listeners = new ArrayList<GeoreferenceMappingListener>();

	private CreateGeoreferenceFile() {
	}

	//MARK: Listeners

	public static void addGeoreferenceMappingListener(GeoreferenceMappingListener listener) {
		synchronized (listeners) {
			// A listener already present (by equals) is not added twice, so it is called only once
			// per fire.
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeGeoreferenceMappingListener(GeoreferenceMappingListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Hand a run to georeference to the listeners.
	 * @param projectFile Project file of the run.
	 */
	public static void fireGeoreferenceMappingListeners(File projectFile) {
		GeoreferenceMappingListener[] current;
		synchronized (listeners) {
			// The snapshot is taken under the lock and the listeners are called outside it. A
			// listener may therefore add or remove listeners during its call without a
			// ConcurrentModificationException and without blocking other threads.
			current = listeners.toArray(new GeoreferenceMappingListener[0]);
		}
		for (GeoreferenceMappingListener listener : current) {
			listener.setGeoreferenceProjectFile(projectFile);
		}
	}

	//MARK: Files

	/**
	 * @param projectFile Project (omr or oop) file of a run.
	 * @return Its georeference file.
	 */
	public static File getGeoreferenceFile(File projectFile) {
		// The absolute form gives a parent even for a bare name such as "run.omr", whose
		// getParentFile would otherwise be null.
		return new File(projectFile.getAbsoluteFile().getParentFile(), GEOREFERENCE_FILENAME);
	}

	public static boolean hasGeoreferenceFileFromResourceFile(File projectFile) {
		return projectFile != null && getGeoreferenceFile(projectFile).isFile();
	}

	/**
	 * @param projectFile Project file of a run.
	 * @return The point cloud of the run, or null if the file is no mapping (omr) or oblique (oop)
	 *         project file.
	 */
	public static String getOpcFileNameFromProjectFile(File projectFile) {
		if (projectFile == null) {
			return null;
		}
		String path = projectFile.getPath();
		File directory = projectFile.getAbsoluteFile().getParentFile();
		// An omr project maps to the OPC file in the mapping point-cloud directory beside it, and
		// an oop project to the one in the oblique point-cloud directory; the names come from
		// MoMaNames and ObliqueNames.
		if (MoMaNames.endsWithOmrFile(path)) {
			return new File(new File(directory, MoMaNames.DIRECTORY_POINTCLOUD), MoMaNames.POINTCLOUD_OPC_FILENAME).getPath();
		}
		if (path.endsWith(ObliqueNames.OOP_FILENAME)) {
			return new File(new File(directory, ObliqueNames.DIRECTORY_POINTCLOUD), ObliqueNames.POINTCLOUD_OPC_FILENAME).getPath();
		}
		return null;
	}

	/**
	 * Write a georeference file.
	 * @param file File to write.
	 * @param transform Fitted transform: a CoordinateTransform3D for a 3D georeferencing.
	 * @param transformType Method of the fit (Transforms or Transforms3D).
	 * @param sourceCoordinates Points on the data, in GEOREFERENCE_CRS (see transformCoordinates).
	 * @param targetCoordinates Matching points on the reference, in GEOREFERENCE_CRS.
	 * @return True if written.
	 */
	public static boolean writeGeoreferenceFile(File file, CoordinateTransform transform, String transformType,
			List<Coordinate> sourceCoordinates, List<Coordinate> targetCoordinates) {
		// Two empty lists pass this check, since only null lists and unequal sizes are refused.
		if (sourceCoordinates == null || targetCoordinates == null || sourceCoordinates.size() != targetCoordinates.size()) {
			Message.printError("CreateGeoreferenceFile", "No matching control points to write in '" + file + "'");
			return false;
		}
		try {
			// Only a CoordinateTransform3D is stored as 3 dimensions; getCoordinateTransform reads
			// this number to choose between a 3D fit and a 2D affine fit.
			int dimensions = (transform instanceof CoordinateTransform3D) ? 3 : 2;
			GeoreferenceObject georeference = new GeoreferenceObject(GEOREFERENCE_CRS, transformType, dimensions,
					sourceCoordinates, targetCoordinates);
			DataKey key = DataKeyWriter.getProperties(georeference);
			key.setName("georeference");
			// The store is looked up with the file name, and the single key is written under the
			// "Georeference" root that readGeoreferenceFile asks for.
			DataKeyStore.getWriteInstance(file.getName()).writeToFile(file.getPath(), "Georeference", new DataKey[] { key });
			Message.print("CreateGeoreferenceFile", "Georeference file written : " + file.getPath());
			return true;
		} catch (Exception e) {
			Message.printError("CreateGeoreferenceFile", e, "Error while writing georeference file '" + file + "'");
			return false;
		}
	}

	/**
	 * @param projectFile Project file of a run.
	 * @return The georeference of the run, or null if it has none or it cannot be read.
	 */
	public static GeoreferenceObject readGeoreferenceFile(File projectFile) {
		// Takes the project file, not the georeference file itself, and finds the latter through
		// getGeoreferenceFile.
		File file = getGeoreferenceFile(projectFile);
		if (!file.isFile()) {
			return null;
		}
		try {
			// Only the first key under "Georeference" is used; an empty result fails at index 0
			// and, like any other read error, ends as a logged error and null.
			DataKey key = DataKeyStore.getReadInstance(file.getName()).readFromFile(file.getPath(), "Georeference")[0];
			return (GeoreferenceObject) DataKeyReader.create(key, GeoreferenceObject.class.getCanonicalName());
		} catch (Exception e) {
			Message.printError("CreateGeoreferenceFile", e, "Error while reading georeference file '" + file + "'");
			return null;
		}
	}

	//MARK: Transforms

	/**
	 * @param dataFile Data set or point cloud file.
	 * @return Its CRS (from its descriptor), or null.
	 */
	public static String getSourceCRS(String dataFile) {
		try {
			// Errors are logged and turned into null, so callers must handle null as an unknown
			// CRS.
			return DataSetCRS.getResourceCRS(dataFile);
		} catch (Exception e) {
			Message.printError("CreateGeoreferenceFile", e, "Error while reading the CRS of '" + dataFile + "'");
			return null;
		}
	}

	/**
	 * Transform coordinates between CRSs.
	 * @param coordinates Coordinates.
	 * @param crs Their CRS (null: they are returned as they are).
	 * @param targetCrs Requested CRS, null for GEOREFERENCE_CRS.
	 * @return New coordinates, or null if they cannot be transformed.
	 */
	public static List<Coordinate> transformCoordinates(List<Coordinate> coordinates, String crs, String targetCrs) {
		String target = (targetCrs == null) ? GEOREFERENCE_CRS : targetCrs;
		ArrayList<Coordinate> result = new ArrayList<Coordinate>(coordinates.size());
		try {
			// When createIfNeeded gives null, each coordinate is copied unchanged into a new
			// Coord3dDouble, so the result never holds the caller's coordinate objects.
			CRSTransform transform = CRSTransform.createIfNeeded(crs, target);
			for (Coordinate coordinate : coordinates) {
				if (transform == null) {
					result.add(new Coord3dDouble(coordinate.getX(), coordinate.getY(), coordinate.getZ()));
				} else {
					result.add(transform.transform(coordinate));
				}
			}
			// The result is all or nothing: one coordinate that fails to transform makes the whole
			// call return null.
			return result;
		} catch (Exception e) {
			Message.printError("CreateGeoreferenceFile", e, "Error while transforming coordinates from '" + crs + "' to '" + target + "'");
			return null;
		}
	}

	/**
	 * Make the transform of a georeference for data in a given CRS: the control points are taken
	 * to that CRS and the transform of the georeference's type is fitted on them.
	 * @param georeference Georeference.
	 * @param sourceCRS CRS of the data to transform.
	 * @return The transform, or null if it cannot be made.
	 */
	public static CoordinateTransform getCoordinateTransform(GeoreferenceObject georeference, String sourceCRS) {
		// Both point lists are moved from the stored CRS into the data's CRS before fitting, so
		// the fitted transform works in the data's own coordinates; a null sourceCRS moves them to
		// GEOREFERENCE_CRS instead.
		List<Coordinate> source = transformCoordinates(georeference.getSourceList(), georeference.getCRS(), sourceCRS);
		List<Coordinate> target = transformCoordinates(georeference.getTargetList(), georeference.getCRS(), sourceCRS);
		// No transform is fitted from zero points or from lists that failed to transform.
		if (source == null || target == null || source.isEmpty() || source.size() != target.size()) {
			return null;
		}
		// Any stored dimension other than 3 is fitted as 2D, with the stored transform type passed
		// to Transforms.find.
		if (georeference.getDimensions() == 3) {
			return new CoordinateTransform3D(Transforms3D.find(georeference.getTransformType(), source, target));
		}
		return AffineTransform2D.fromAffineTransform(Transforms.find(georeference.getTransformType(), source, target), null);
	}

	/**
	 * Write a transformed copy of a data set (with its descriptor and legend).
	 * @param transform Transform.
	 * @param source Data set file.
	 * @param target File to write.
	 */
	public static void transformDataSet(CoordinateTransform transform, String source, String target) throws Exception {
		Message.print("CreateGeoreferenceFile", "Transform '" + source + "' to '" + target + "'");
		MemoryDataSet dataSet = MemoryDataSet.loadFile(source);
		// The data set is closed in finally whether the change or the save throws; the exception
		// still reaches the caller.
		try {
			dataSet.applyChanges(new DataSetChangeList(new TransformDataSet(transform)), false, null);
			dataSet.saveFile(target, true, true);
		} finally {
			dataSet.close();
		}
	}
}
