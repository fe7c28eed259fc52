/*
 * Builds line geometries from paths and passes them to ObjectOperations, which looks up objects by
 * their id attribute values and makes the data set changes. Adding and updating wrap each SPath in
 * a SpatialLine. Finding and removing pass straight through, so they work on any object of the
 * attribute set, whatever its geometry.
 */
package com.torvibex.app.ext.orbit.objects;

import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;

/**
 * Add, find, update and remove line objects of a data set, known by the values of their id
 * attributes (see ObjectOperations).
 */
public final class LineOperations {

	private LineOperations() {
	}

	/**
	 * Adds one line object per path, with the row of values of the same index; returns their object
	 * ids.
	 */
	public static long[] addObjects(I_DataSet dataSet, long modelId, String attributeSetName, String[] attributeNames,
			Object[][] idValues, String[] idAttributeNames, SPath[] paths, Object[][] values) throws Exception {
		// There is one line per path: values, and idValues when not null, need a row for each path
		// index, since each geometry takes the row of its own index.
		SpatialObject[] lines = new SpatialObject[paths.length];
		for (int i = 0; i < lines.length; i++) {
			lines[i] = new SpatialLine(paths[i]);
		}
		return ObjectOperations.addObjects(dataSet, modelId, attributeSetName, attributeNames, idValues, idAttributeNames,
				lines, values);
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
		// When no object has the id values, ObjectOperations throws before the line is applied, so
		// the data set is left unchanged.
		ObjectOperations.updateSpatialObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues,
				new SpatialLine(path));
	}

	public static void removeObject(I_DataSet dataSet, long modelId, String attributeSetName, String[] idAttributeNames,
			Object[] idValues) throws Exception {
		ObjectOperations.removeObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
	}
}
