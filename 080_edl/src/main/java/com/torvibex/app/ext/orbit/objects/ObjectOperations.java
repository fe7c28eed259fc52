/*
 * Turns geometries and attribute values into data set changes, each run as a single change list
 * through I_DataSet.change. Adding builds new objects with attribute sets filled by name. Updating
 * and removing first find the object through getObject, which wraps findObject and throws when
 * nothing matches, so no change is made for a missing object. Name arrays and value arrays are
 * paired by index throughout.
 */
package com.torvibex.app.ext.orbit.objects;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.dataset.operation.change.AddObjects;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChange;
import com.torvibex.orbit.system.dataset.operation.change.DataSetChangeList;
import com.torvibex.orbit.system.dataset.operation.change.RemoveObjects;
import com.torvibex.orbit.system.dataset.operation.change.UpdateSpatialObject;

/**
 * The object changes of the point, line and area operations on a data set of the desktop: objects
 * are known by the values of their id attributes in an attribute set of a model.
 */
final class ObjectOperations {

	private ObjectOperations() {
	}

	/**
	 * Adds one object per geometry, with the attribute values of its row (and the id values of its
	 * row, when given) in the named attribute set; returns the object ids the data set gave them.
	 */
	static long[] addObjects(I_DataSet dataSet, long modelId, String attributeSetName, String[] attributeNames,
			Object[][] idValues, String[] idAttributeNames, SpatialObject[] geometries, Object[][] values) throws Exception {
		AttributeSetDefinition definition = dataSet.getModelDefinition(modelId).findAttributeSet(attributeSetName);
		SpatialInformationObject[] objects = new SpatialInformationObject[geometries.length];
		for (int i = 0; i < objects.length; i++) {
			// A new attribute set per object, so no value carries over from one row to the next.
			AttributeSet attributes = AttributeSet.createDefault(definition, 0L);
			setValues(definition, attributes, attributeNames, values[i]);
			// Id values are set after the other values, so an attribute named in both arrays ends
			// with its id value; with idValues null only the row of values is set.
			if (idValues != null) {
				setValues(definition, attributes, idAttributeNames, idValues[i]);
			}
			objects[i] = SpatialInformationObject.create(0L, geometries[i], attributes);
		}
		// change returns a change list, and the ids of the new objects are read from the first
		// RemoveObjects change in it.
		DataSetChangeList undo = dataSet.change(new DataSetChangeList(new AddObjects(modelId, objects)), false);
		for (DataSetChange change : undo.list()) {
			if (change instanceof RemoveObjects) {
				return ((RemoveObjects) change).getObjectIds();
			}
		}
		// A returned list without a RemoveObjects change gives an empty array, not null.
		return new long[0];
	}

	private static void setValues(AttributeSetDefinition definition, AttributeSet attributes, String[] names, Object[] values) {
		for (int i = 0; i < names.length; i++) {
			// A name missing from the attribute set stops the whole call with
			// IllegalArgumentException before change is reached; values must be at least as long
			// as names.
			int index = definition.indexOf(names[i]);
			if (index < 0) {
				throw new IllegalArgumentException("Attribute '" + names[i] + "' not found in attribute set '" + definition.getName() + "'");
			}
			attributes.setObject(definition, index, values[i]);
		}
	}

	/**
	 * The object whose id attributes have the values, or null.
	 */
	static SpatialInformationObject findObject(I_DataSet dataSet, long modelId, String attributeSetName,
			String[] idAttributeNames, Object[] idValues) throws Exception {
		AttributeRestriction restriction = new AttributeRestriction(modelId);
		for (int i = 0; i < idAttributeNames.length; i++) {
			// There is one item per id attribute, each holding the single value of the same index,
			// so idValues must be at least as long as idAttributeNames.
			restriction.add(new AttributeRestrictionItem(attributeSetName, idAttributeNames[i], new Object[] { idValues[i] }, false));
		}
		ObjectHolder[] holders = dataSet.findObjects(restriction);
		// A null or empty result gives null; when several objects match, only the first holder's
		// object is returned.
		return (holders == null || holders.length == 0) ? null : holders[0].getObject();
	}

	static void updateSpatialObject(I_DataSet dataSet, long modelId, String attributeSetName, String[] idAttributeNames,
			Object[] idValues, SpatialObject geometry) throws Exception {
		SpatialInformationObject object = getObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
		dataSet.change(new DataSetChangeList(new UpdateSpatialObject(modelId, object.getObjectId(), geometry)), false);
	}

	static void removeObject(I_DataSet dataSet, long modelId, String attributeSetName, String[] idAttributeNames,
			Object[] idValues) throws Exception {
		SpatialInformationObject object = getObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
		dataSet.change(new DataSetChangeList(new RemoveObjects(modelId, new long[] { object.getObjectId() })), false);
	}

	private static SpatialInformationObject getObject(I_DataSet dataSet, long modelId, String attributeSetName,
			String[] idAttributeNames, Object[] idValues) throws Exception {
		SpatialInformationObject object = findObject(dataSet, modelId, attributeSetName, idAttributeNames, idValues);
		if (object == null) {
			// For names {code, nr} and values {A, 3} the message reads No object with code,nr =
			// [A, 3] in dataset, then the quoted data set name.
			throw new RuntimeException("No object with " + String.join(",", idAttributeNames) + " = "
					+ java.util.Arrays.toString(idValues) + " in dataset '" + dataSet.getDataSetName() + "'");
		}
		return object;
	}
}
