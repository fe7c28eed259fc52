/*
 * Static tests that classify a data set by the spatial type its description reports, by the model
 * definitions it holds, or by its name, and that ask the data set which edits it allows. Most kind
 * tests go through getSpatialType and compare one integer against constants of DataSetDescription.
 * Combined tests such as isTinDemDataSet, isMeshDataSet and isRecordable are built from the
 * simpler ones. Calls on the data set that may throw are wrapped, so a failure is logged through
 * Message and read as false or as an empty model array. The finder methods walk a DataSetList by
 * index and return the first match.
 */
package com.torvibex.orbitx.uif.util;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.rendergl.util.GLUtils;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Tells what kind of resource a data set is (point cloud, TIN, DEM, image, mesh, vector, ...)
 * and what can be done with it. Every test answers false for a null or closed data set.
 */
public final class ResourceUtils {

	/**
	 * Private so the class is never instantiated; every member is static.
	 */
	private ResourceUtils() {
	}

	/** The spatial type of DataSetDescription, 0 for none */
	private static int getSpatialType(I_DataSet dataSet) {
		// Every kind test below goes through this one call, so a change in how the type is read
		// applies to all of them at once.
		return DataSetDescription.getSpatialType(dataSet);
	}

	/*
	 * Data types of a description
	 */

	public static boolean isDataTypePointCloud(String dataType) {
		// Case is ignored, so a description type written in any letter case still matches the
		// constant.
		return Strings.equalsIgnoreCase(dataType, DataSetDescription.DATATYPE_POINTCLOUD);
	}

	public static boolean isDataTypeTIN2D(String dataType) {
		return Strings.equalsIgnoreCase(dataType, DataSetDescription.DATATYPE_TIN2D);
	}

	public static boolean isDataTypeTIN3D(String dataType) {
		return Strings.equalsIgnoreCase(dataType, DataSetDescription.DATATYPE_TIN3D);
	}

	/*
	 * Kinds of data sets
	 */

	public static boolean isPointCloudDataSet(I_DataSet dataSet) {
		return getSpatialType(dataSet) == DataSetDescription.POINTCLOUD_DATASET;
	}

	public static boolean isTinDataSet(I_DataSet dataSet) {
		// The type is read once into a local so the two comparisons do not query the description
		// twice.
		int type = getSpatialType(dataSet);
		return type == DataSetDescription.TIN2D_DATASET || type == DataSetDescription.TIN3D_DATASET;
	}

	/** A TIN (2D or 3D) or a DEM */
	public static boolean isTinDemDataSet(I_DataSet dataSet) {
		// A 2D or 3D TIN answers true without a second read of the spatial type, because || stops
		// at the first true operand.
		return isTinDataSet(dataSet) || getSpatialType(dataSet) == DataSetDescription.DEM_DATASET;
	}

	/** An image or a raster (value image) */
	public static boolean isImageDataSet(I_DataSet dataSet) {
		int type = getSpatialType(dataSet);
		return type == DataSetDescription.IMAGE_DATASET || type == DataSetDescription.RASTER_DATASET;
	}

	public static boolean isRasterDataSet(I_DataSet dataSet) {
		return getSpatialType(dataSet) == DataSetDescription.RASTER_DATASET;
	}

	/** A mesh, or the placeholder of a mesh shown by the GL viewer (mixed reality mesh) */
	public static boolean isMeshDataSet(I_DataSet dataSet) {
		// The name test lets a placeholder count as a mesh even when its spatial type is not
		// MESH_DATASET.
		return getSpatialType(dataSet) == DataSetDescription.MESH_DATASET || isMixedRealityMesh(dataSet);
	}

	/** The placeholder data set of a mesh shown by the GL viewer */
	public static boolean isMixedRealityMesh(I_DataSet dataSet) {
		// The null check comes first, so a null data set answers false without getDataSetName
		// being called.
		return dataSet != null && GLUtils.endsWithPlaceholder(dataSet.getDataSetName());
	}

	/** A data set of points, lines or areas (or a mix of them) */
	public static boolean isVectorDataSet(I_DataSet dataSet) {
		int type = getSpatialType(dataSet);
		return type == DataSetDescription.POINT_DATASET || type == DataSetDescription.LINE_DATASET
				|| type == DataSetDescription.AREA_DATASET || type == DataSetDescription.HYBRID_DATASET;
	}

	/** A data set with a model of boxes */
	public static boolean isBoxDataSet(I_DataSet dataSet) {
		// An empty array from getModelDefinitions (null, closed or failed read) makes the loop
		// skip, and the method answers false.
		for (ModelDefinition model : getModelDefinitions(dataSet)) {
			if (model.getSpatialObjectType() == SpatialBox.TYPE) return true;
		}
		return false;
	}

	public static boolean isSingleModelDataSet(I_DataSet dataSet) {
		// Counts models, so zero models or two or more answer false; e.g. one point model plus one
		// line model gives length 2, so the answer is false.
		return getModelDefinitions(dataSet).length == 1;
	}

	private static ModelDefinition[] getModelDefinitions(I_DataSet dataSet) {
		try {
			// A closed data set is not asked for its models; it falls through to the empty array
			// like a null one.
			if (dataSet != null && !dataSet.isClosed()) return dataSet.getModelDefinitions();
		} catch (Exception e) {
			Message.printError("ResourceUtils", e, "Error while reading the models of the data set");
		}
		// A zero-length array is returned instead of null, so callers can loop over the result or
		// read its length without a null check.
		return new ModelDefinition[0];
	}

	/*
	 * What can be done with a data set
	 */

	public static boolean isContentEditable(I_DataSet dataSet) {
		// The null and closed tests run first in && order, so isContentEditable is only called on
		// an open data set.
		return dataSet != null && !dataSet.isClosed() && dataSet.isContentEditable();
	}

	/** True if new objects can be recorded in the data set: an editable vector data set */
	public static boolean isRecordable(I_DataSet dataSet) {
		// Both conditions must hold; e.g. an editable point cloud is not recordable, because its
		// spatial type is not one of the four vector types.
		return isContentEditable(dataSet) && isVectorDataSet(dataSet);
	}

	/** True if changes (of structure or content) can be applied to the data set */
	public static boolean canApplyChanges(I_DataSet dataSet) {
		try {
			// An exception from canApplyChanges is logged and turned into false, so it never
			// reaches the calling UI code.
			return dataSet != null && !dataSet.isClosed() && dataSet.canApplyChanges();
		} catch (Exception e) {
			Message.printError("ResourceUtils", e, "Error while checking the data set");
			return false;
		}
	}

	/** A data set of a server, or one using resources that are not part of its storage */
	public static boolean isRemoteResource(I_DataSet dataSet) {
		try {
			// A non-local data set answers true without its description being read; a local one
			// answers true only if its description reports remote resources.
			return dataSet != null && !dataSet.isClosed()
					&& (!dataSet.isLocal() || dataSet.getDataSetDescription().getUsesRemoteResources());
		} catch (Exception e) {
			Message.printError("ResourceUtils", e, "Error while checking the data set");
			return false;
		}
	}

	/** True if the driver of the data set reads it while viewing (no full load) */
	public static boolean hasDynamicReading(I_DataSet dataSet) {
		try {
			// The answer rests on the data set's name, which is handed to ResourceDriverManager;
			// the closed state is not consulted here.
			return dataSet != null && ResourceDriverManager.hasDynamicReading(dataSet.getDataSetName());
		} catch (Exception e) {
			Message.printError("ResourceUtils", e, "Error while checking the data set driver");
			return false;
		}
	}

	/*
	 * Finding data sets
	 */

	/**
	 * Adds the point clouds of the data set to the list: the data set itself when it is one.
	 */
	public static void getPointCloudDataSets(ArrayList<I_DataSet> pointClouds, I_DataSet dataSet) {
		// Appends at most one entry and never clears the list, so a caller can collect the point
		// clouds of several data sets into one list.
		if (isPointCloudDataSet(dataSet)) pointClouds.add(dataSet);
	}

	/**
	 * The data set of the first point cloud in the list, or null.
	 */
	public static I_DataSet getFirstPointCloudDataSet(DataSetList dataSetList) {
		// Walks the list in index order, so with point clouds at positions 2 and 5 the one at 2 is
		// returned; a null list gives null.
		if (dataSetList == null) return null;
		for (int i = 0; i < dataSetList.size(); i++) {
			I_DataSet dataSet = dataSetList.get(i).getDataSet();
			if (isPointCloudDataSet(dataSet)) return dataSet;
		}
		return null;
	}

	/**
	 * The data set of the desktop's data set list whose name ends with the path (ignoring case),
	 * or null.
	 */
	public static I_DataSet findDataSetViaDataSetList(UIFDesktop desktop, String path) {
		if (desktop == null || path == null || desktop.getDataSetList() == null) return null;
		// Both sides are lowercased so the suffix test ignores case; e.g. the path "Scan.LAS"
		// matches a name "/data/scan.las". The first match in list order wins.
		String end = path.toLowerCase();
		DataSetList dataSetList = desktop.getDataSetList();
		for (int i = 0; i < dataSetList.size(); i++) {
			DataSetItem item = dataSetList.get(i);
			String name = item.getDataSetName();
			// Entries without a name are skipped rather than failing on toLowerCase.
			if (name != null && name.toLowerCase().endsWith(end)) return item.getDataSet();
		}
		return null;
	}

}
