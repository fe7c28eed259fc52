/*
 * Builds area geometries from paths and passes them, with the model, attribute set and id values,
 * to ObjectOperations, which makes the data set changes. Adding and updating first wrap each SPath
 * in a SpatialArea, while finding and removing go straight through. Objects are reached by the
 * values of their id attributes, so an object added with id values is found, updated or removed
 * later with the same names and values.
 */
package com.torvibex.app.ext.orbit.objects;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;

/**
 * Add, find, update and remove area objects of a data set, known by the values of their id
 * attributes (see ObjectOperations).
 */
public final class AreaOperations {

	private AreaOperations() {
	}

	/**
	 * Adds one area object per path, with the row of values of the same index; returns their object
	 * ids.
	 */
	public static long[] addObjects(I_DataSet dataSet, long modelId, String attributeSetName, String[] attributeNames,
			Object[][] idValues, String[] idAttributeNames, SPath[] paths, Object[][] values) throws Exception {
		// There is one area per path, so values, and idValues when not null, need a row for each
		// path index; ObjectOperations reads values[i] for every geometry.
		SpatialObject[] areas = new SpatialObject[paths.length];
		for (int i = 0; i < areas.length; i++) {
			areas[i] = new SpatialArea(paths[i]);
		}
		return ObjectOperations.addObjects(dataSet, modelId, attributeSetName, attributeNames, idValues, idAttributeNames,
				areas, values);
	}

	public static SpatialInformationObject findObject(I_DataSet dataSet, long modelId, String attributeSetName,
			String[] idAttributeNames, Object[] idValues) throws Exception {
		return ObjectOperations.findObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
	}

	/**
	 * Gives the object the path.
	 */
	public static void updateSpatialObject(I_DataSet dataSet, long modelId, String attributeSetName,
			String[] idAttributeNames, Object[] idValues, SPath path) throws Exception {
		ObjectOperations.updateSpatialObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues,
				new SpatialArea(path));
	}

	public static void removeObject(I_DataSet dataSet, long modelId, String attributeSetName, String[] idAttributeNames,
			Object[] idValues) throws Exception {
		ObjectOperations.removeObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
	}
}
