/*
 * Builds point geometries in the coordinate model of the given model and passes them to
 * ObjectOperations, which finds objects by their id attribute values and makes the data set
 * changes. addObject puts all coordinates into one SpatialPoint, while addObjects makes one point
 * per coordinate; both return the ids from ObjectOperations.addObjects. Finding and removing pass
 * straight through.
 */
package com.torvibex.app.ext.orbit.objects;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;

/**
 * Add, find, update and remove point objects of a data set, known by the values of their id
 * attributes (see ObjectOperations).
 */
public final class PointOperations {

	private PointOperations() {
	}

	/**
	 * Adds one point object holding all the coordinates, with the first row of values; returns its
	 * object id.
	 */
	public static long[] addObject(I_DataSet dataSet, long modelId, String attributeSetName, String[] attributeNames,
			Object[][] idValues, String[] idAttributeNames, Coordinate[] coordinates, Object[][] values) throws Exception {
		// Only one geometry is passed, so only values[0] and idValues[0] are read: three
		// coordinates with two rows of values give one object with the first row, and an array of
		// one id.
		SpatialObject point = new SpatialPoint(dataSet.getModelDefinition(modelId).getCoordinateModel(), coordinates);
		return ObjectOperations.addObjects(dataSet, modelId, attributeSetName, attributeNames, idValues, idAttributeNames,
				new SpatialObject[] { point }, values);
	}

	/**
	 * Adds one point object per coordinate, with the row of values of the same index; returns their
	 * object ids.
	 */
	public static long[] addObjects(I_DataSet dataSet, long modelId, String attributeSetName, String[] attributeNames,
			Object[][] idValues, String[] idAttributeNames, Coordinate[] coordinates, Object[][] values) throws Exception {
		// The coordinate model is fetched once and used for every point.
		CoordinateModel coordinateModel = dataSet.getModelDefinition(modelId).getCoordinateModel();
		SpatialObject[] points = new SpatialObject[coordinates.length];
		for (int i = 0; i < points.length; i++) {
			points[i] = SpatialPoint.create(coordinateModel, coordinates[i]);
		}
		return ObjectOperations.addObjects(dataSet, modelId, attributeSetName, attributeNames, idValues, idAttributeNames,
				points, values);
	}

	public static SpatialInformationObject findObject(I_DataSet dataSet, long modelId, String attributeSetName,
			String[] idAttributeNames, Object[] idValues) throws Exception {
		return ObjectOperations.findObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
	}

	/**
	 * Gives the object the coordinates.
	 */
	public static void updateSpatialObject(I_DataSet dataSet, long modelId, String attributeSetName,
			String[] idAttributeNames, Object[] idValues, Coordinate[] coordinates) throws Exception {
		// The new point uses the coordinate model of the model definition, as addObject does, and
		// the object must exist or ObjectOperations throws.
		ObjectOperations.updateSpatialObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues,
				new SpatialPoint(dataSet.getModelDefinition(modelId).getCoordinateModel(), coordinates));
	}

	public static void removeObject(I_DataSet dataSet, long modelId, String attributeSetName, String[] idAttributeNames,
			Object[] idValues) throws Exception {
		ObjectOperations.removeObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
	}
}
