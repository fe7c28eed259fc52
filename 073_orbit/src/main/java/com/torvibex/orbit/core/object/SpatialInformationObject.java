/*
 * Holds one model object as an id, an optional spatial object and a list of attribute rows stored
 * with it, and exposes these three as data-object properties for generic reading and writing.
 * Accessors change the stored rows directly. The model-aware lookups go through an attribute table
 * manager, which also sees rows not kept in the list. Copy methods always duplicate the spatial
 * object but share the rows unless asked otherwise. Callers that change the geometry in place, as
 * transform does, should work on a copy if the original must stay unchanged.
 */
package com.torvibex.orbit.core.object;

import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.table.AttributeTableManager;
import com.torvibex.orbit.core.table.LocalAttributeTableManager;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

/**
 * An object of a model: an object id, a spatial object (may be null) and the attribute rows
 * stored with the object.
 * 
 * Rows of joined or meta attribute-sets are not stored here; getAttributeSets gets them through
 * the attribute table manager of the dataset.
 */
public final class SpatialInformationObject implements I_DataObject
{
	/**
	 * Only the AttributeSet property is created with true as its last argument; it is also the
	 * only one exchanged as an array through setObjects and getObjects.
	 */
	private static final DataPropertyDefinition idProperty = new DataPropertyDefinition("Id", "i", "5", false);
	private static final DataPropertyDefinition spatialProperty = new DataPropertyDefinition("SpatialObject", "s", SpatialObject.class.getName(), false);
	private static final DataPropertyDefinition attributeSetProperty = new DataPropertyDefinition("AttributeSet", "a", AttributeSet.class.getName(), true);
	/**
	 * getPropertyDefinitions reports the properties in this order: id, spatial object, attribute
	 * rows.
	 */
	private static final DataPropertyDefinition[] propertyDefinitions = { idProperty, spatialProperty, attributeSetProperty };

	private long objectId;
	private SpatialObject spatialObject;
	/**
	 * Order is the order of insertion; filterAttributeSetId and getAttribute take the first
	 * matching row, so order decides which row wins.
	 */
	private ArrayList<AttributeSet> attributeSets;

	/**
	 * @param objectId Object id.
	 * @param spatialObject Spatial object or null.
	 * @param attributeSets Attribute rows or null for none.
	 */
	public SpatialInformationObject(long objectId, SpatialObject spatialObject, AttributeSet[] attributeSets)
	{
		this.objectId = objectId;
		this.spatialObject = spatialObject;
		// Elements are copied into a new list so that later changes to the caller's array do not
		// reach this object; the rows themselves are shared, not copied.
		this.attributeSets = new ArrayList<AttributeSet>();
		if (attributeSets != null)
			for (AttributeSet set : attributeSets) this.attributeSets.add(set);
	}

	/**
	 * Creates an object with one attribute row (none if attributeSet is null).
	 */
	public static SpatialInformationObject create(long objectId, SpatialObject spatialObject, AttributeSet attributeSet)
	{
		// A null row gives a null array, which the constructor turns into an empty list rather
		// than a list holding null.
		return new SpatialInformationObject(objectId, spatialObject, (attributeSet == null) ? null : new AttributeSet[] { attributeSet });
	}

	/* I_DataObject */

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
	{
		// Starts from id 0, no spatial object and no rows, then lets the initializer overwrite
		// whatever properties it carries.
		return initializer.setPropertyValues(new SpatialInformationObject(0L, null, null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter value) throws PropertyNotFoundException
	{
		// Definitions are matched by reference to the static instances, so an equal but distinct
		// definition object ends in PropertyNotFoundException.
		if (property == idProperty) value.setLong(objectId);
		else if (property == spatialProperty) value.setObject(spatialObject);
		else if (property == attributeSetProperty) value.setObjects(attributeSets.toArray());
		else throw new PropertyNotFoundException(property);
	}

	public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter value) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (property == idProperty) objectId = value.getLong();
		else if (property == spatialProperty) spatialObject = (SpatialObject) value.getObject();
		else if (property == attributeSetProperty) attributeSets = Types.getTypedList(value.getObjects(), new AttributeSet[0]);
		else throw new PropertyNotFoundException(property);
	}

	/* Id and spatial object */

	public final long getObjectId()
	{
		return objectId;
	}

	public final void setObjectId(long objectId)
	{
		this.objectId = objectId;
	}

	public final SpatialObject getSpatialObject()
	{
		return spatialObject;
	}

	public final void setSpatialObject(SpatialObject spatialObject)
	{
		this.spatialObject = spatialObject;
	}

	/**
	 * Bounds of the spatial object, null without spatial object.
	 */
	public final SpatialBounds getSpatialObjectBounds()
	{
		// Bounds come from the spatial object on every call; nothing is cached here.
		return (spatialObject == null) ? null : spatialObject.getBounds();
	}

	/**
	 * Transforms the spatial object in place.
	 */
	public final void transform(CoordinateTransform transform, boolean inverse)
	{
		// Without a spatial object this does nothing; the attribute rows are never transformed.
		if (spatialObject != null) spatialObject.transform(transform, inverse);
	}

	/* Stored attribute rows */

	public final int getAttributeSetCount()
	{
		return attributeSets.size();
	}

	public final AttributeSet getAttributeSetAt(int index)
	{
		return attributeSets.get(index);
	}

	public final AttributeSet[] listAttributeSets()
	{
		// Returns a new array each time, so resizing it does not affect this object, but the row
		// objects are the stored ones.
		return attributeSets.toArray(new AttributeSet[0]);
	}

	public final void setAttributeSets(AttributeSet[] sets)
	{
		// The list is cleared first, so a null array leaves the object with no rows.
		attributeSets.clear();
		if (sets != null)
			for (AttributeSet set : sets) attributeSets.add(set);
	}

	public final void addAttributeSet(AttributeSet set)
	{
		attributeSets.add(set);
	}

	public final void setAttributeSet(int index, AttributeSet set)
	{
		// An index outside 0 to count minus one makes the ArrayList throw
		// IndexOutOfBoundsException, as in getAttributeSetAt and removeAttributeSet.
		attributeSets.set(index, set);
	}

	public final void removeAttributeSet(int index)
	{
		attributeSets.remove(index);
	}

	public final void clearAttributeSets()
	{
		attributeSets.clear();
	}

	/**
	 * Stored rows of one attribute-set definition.
	 */
	public final AttributeSet[] filterAttributeSetId(long setDefinitionId)
	{
		// Keeps the stored order and returns an empty array, never null, when no row has the id.
		ArrayList<AttributeSet> list = new ArrayList<AttributeSet>();
		for (AttributeSet set : attributeSets)
			if (set.getSetDefinitionId() == setDefinitionId) list.add(set);
		return list.toArray(new AttributeSet[0]);
	}

	/* Rows and values as seen through the model (stored, joined and meta sets) */

	/**
	 * Rows of a set, restricted to the needed attribute names when given. Joined sets are read
	 * through the attribute table manager of the dataset (the local one without dataset).
	 */
	public final AttributeSet[] getMaskedAttributeSets(DataSet dataSet, ModelDefinition model, AttributeSetDefinition setDefinition, AttributeNameList neededNames) throws Exception
	{
		// Falls back to the local manager both when there is no dataset and when the dataset
		// returns no manager.
		AttributeTableManager manager = (dataSet == null) ? null : dataSet.getAttributeTableManager();
		if (manager == null) manager = LocalAttributeTableManager.getInstance();
		// The manager receives this object, so it can combine the stored rows with joined or meta
		// rows; a null name list means no masking.
		return manager.getAttributeSets(this, model, setDefinition, neededNames);
	}

	public final AttributeSet[] getAttributeSets(DataSet dataSet, ModelDefinition model, AttributeSetDefinition setDefinition) throws Exception
	{
		return getMaskedAttributeSets(dataSet, model, setDefinition, null);
	}

	/**
	 * First row of a set, null if the object has none.
	 */
	public final AttributeSet getAttributeSet(DataSet dataSet, ModelDefinition model, AttributeSetDefinition setDefinition) throws Exception
	{
		AttributeSet[] sets = getAttributeSets(dataSet, model, setDefinition);
		// The manager's result is used as is; a null array from it would fail here on length.
		return (sets.length == 0) ? null : sets[0];
	}

	/**
	 * Rows of the set with the given name, null if the model has no such set.
	 */
	public final AttributeSet[] getNamedAttributeSets(DataSet dataSet, ModelDefinition model, String setName) throws Exception
	{
		// A null result means an unknown set name; an empty array means a known set with no rows
		// for this object.
		AttributeSetDefinition setDefinition = model.findAttributeSet(setName);
		if (setDefinition == null) return null;
		return getAttributeSets(dataSet, model, setDefinition);
	}

	/**
	 * Values of one attribute in every row of a set.
	 */
	public final Object[] getAttributeValuesAt(DataSet dataSet, ModelDefinition model, AttributeSetDefinition setDefinition, AttributeDefinition attribute, int index) throws Exception
	{
		// The name list holds just this one attribute, so the manager needs to supply only the
		// values read below.
		AttributeSet[] sets = getMaskedAttributeSets(dataSet, model, setDefinition, AttributeNameList.create(setDefinition.getName(), attribute.getName()));
		Object[] values = new Object[sets.length];
		for (int i = 0; i < sets.length; i++)
			values[i] = sets[i].getObjectAt(this, setDefinition, attribute, index, null);
		return values;
	}

	/**
	 * Values of a named attribute in every row of a named set (meta-attributes included), null
	 * if the set or the attribute is unknown.
	 */
	public final Object[] getNamedAttributeValues(DataSet dataSet, ModelDefinition model, String setName, String attributeName) throws Exception
	{
		AttributeSetDefinition setDefinition = model.findAttributeSet(setName);
		if (setDefinition == null) return null;
		AttributeDefinition attribute = setDefinition.find(attributeName);
		if (attribute == null) return null;
		return getAttributeValues(dataSet, model, setDefinition, attribute);
	}

	/**
	 * Values of one attribute (meta-attributes included) in every row of a set.
	 */
	public final Object[] getAttributeValues(DataSet dataSet, ModelDefinition model, AttributeSetDefinition setDefinition, AttributeDefinition attribute) throws Exception
	{
		// Name lookup by find may succeed where indexOf fails; in that case the index becomes the
		// column count, for example 3 for a set with three attributes, one past the last stored
		// column, and getObjectAt receives that position.
		int index = setDefinition.indexOf(attribute.getName());
		if (index < 0) index = setDefinition.size();
		return getAttributeValuesAt(dataSet, model, setDefinition, attribute, index);
	}

	/**
	 * First value of a named attribute, null if there is none.
	 */
	public final Object getNamedAttributeValue(DataSet dataSet, ModelDefinition model, String setName, String attributeName) throws Exception
	{
		Object[] values = getNamedAttributeValues(dataSet, model, setName, attributeName);
		// Treats an unknown set or attribute the same as a set with no rows.
		if (values == null || values.length == 0) return null;
		return values[0];
	}

	/**
	 * First value of a named attribute in the rows stored with the object or its meta row, null
	 * if there is none.
	 */
	public final Object getAttribute(ModelDefinition model, String setName, String attributeName)
	{
		AttributeSetDefinition setDefinition = model.findAttributeSet(setName);
		if (setDefinition == null) return null;
		AttributeDefinition attribute = setDefinition.find(attributeName);
		if (attribute == null) return null;
		int index = setDefinition.indexOf(attributeName);
		if (index < 0) index = setDefinition.size();
		// Uses no dataset or table manager: meta sets come from the model, other sets only from
		// the stored rows, so joined rows are not seen here.
		AttributeSet[] sets = ModelDefinition.isMetaAttributeSetId(setDefinition.getId())
			? model.getObjectMetaAttributeSets(this, null) : filterAttributeSetId(setDefinition.getId());
		if (sets.length == 0) return null;
		// Only the first row is read, in the same way as getNamedAttributeValue.
		return sets[0].getObjectAt(this, setDefinition, attribute, index, null);
	}

	/* Copies */

	/**
	 * Copies the object and its spatial object.
	 * 
	 * @param copyAttributes True to copy the attribute rows too, false to share them.
	 */
	public final SpatialInformationObject copy(boolean copyAttributes)
	{
		// copySpatial already gives the copy its own list, so replacing its entries below leaves
		// this object's list and rows untouched.
		SpatialInformationObject copy = copySpatial();
		if (copyAttributes)
			for (int i = 0; i < copy.attributeSets.size(); i++) copy.attributeSets.set(i, copy.attributeSets.get(i).copy());
		return copy;
	}

	/**
	 * Copies the object and its spatial object; the attribute rows are shared.
	 */
	public final SpatialInformationObject copySpatial()
	{
		// A null spatial object stays null; otherwise its copy becomes the copy's geometry.
		return replaceSpatial((spatialObject == null) ? null : spatialObject.copy());
	}

	/**
	 * Returns an object with the same id and attribute rows and another spatial object.
	 */
	public final SpatialInformationObject replaceSpatial(SpatialObject spatialObject)
	{
		// Goes through the constructor with a fresh array, so the new object gets its own list
		// holding the same row objects.
		return new SpatialInformationObject(objectId, spatialObject, listAttributeSets());
	}

	/**
	 * Approximate memory size.
	 */
	public final long getByteSize()
	{
		// Estimate: 32 for the object, plus the spatial size, plus 24 per row and 16 per value;
		// two rows of three values with no spatial object give 32 + 2 × (24 + 48) = 176.
		long size = 32;
		if (spatialObject != null) size = Numbers.addLong(size, spatialObject.getByteSize());
		for (AttributeSet set : attributeSets)
			size = Numbers.addLong(size, 24 + 16L * set.size());
		return size;
	}

	@Override
	public final String toString()
	{
		// Only the number of rows is printed, not their contents; the spatial object appears
		// through its own toString.
		return "[SpatialInformationObject:id=" + objectId + ",spatial=" + spatialObject + ",attributeSets=" + attributeSets.size() + "]";
	}
}
