/*
 * Records a model id and an ascending array of object ids, and answers whether an object id is
 * present with a binary search over that array. The main constructor enforces the ordering. The
 * initializer path fills both fields through setPropertyValue and stores whatever getLongs
 * returns. same and toString both walk the array in order, and the copy constructor and
 * getObjectIds share the array rather than copying it.
 */
package com.torvibex.orbit.core.object.mask;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.Arrays;

public final class ModelMask implements I_DataObject {
	private static final DataPropertyDefinition modelIdDefinition;
	private static final DataPropertyDefinition objectIdsDefinition;
	private static final DataPropertyDefinition[] propertyDefinitions;
	private long modelId;
	private long[] objectIds;

	public ModelMask(long modelId, long[] objectIds) {
		if (objectIds == null)
			throw new IllegalArgumentException("ModelMask : Object identifiers are null");
		// Each id must be strictly greater than the one before, so {3, 7, 9} passes while {3, 3}
		// or {7, 3} throw; duplicates are rejected along with descending pairs. Empty and
		// one-element arrays pass because the loop body never runs.
		for (int index = 1; index < objectIds.length; index++) 
			if (objectIds[index] <= objectIds[index - 1])
				throw new IllegalArgumentException("ModelMask : Object identifiers are not sorted");
		this.modelId = modelId;
		// The caller's array is kept, not copied.
		this.objectIds = objectIds;
	}
	/**
	 * Shares the object id array with the source.
	 */
	public ModelMask(ModelMask anotherModelMask) {
		this.modelId = anotherModelMask.modelId;
		this.objectIds = anotherModelMask.objectIds;
	}	
	public ModelMask(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}	
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) 
			throws PropertyNotFoundException {
		if (propertyDefinition == modelIdDefinition) {
			propertyValue.setLong(this.modelId);
		} else if (propertyDefinition == objectIdsDefinition) {
			propertyValue.setLongs(this.objectIds);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) 
		throws PropertyNotFoundException, InvalidPropertyValueException {
		if(propertyDefinition == modelIdDefinition) {
			this.modelId = propertyValue.getLong();
		} else if (propertyDefinition == objectIdsDefinition) {
			this.objectIds = propertyValue.getLongs();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final long getModelId() {
		return this.modelId;
	}
	/**
	 * Returns the internal array itself, so writes by the caller change what isMasked searches.
	 */
	public final long[] getObjectIds() {
		return this.objectIds;
	}
	public final boolean isMasked(long objectId) {
		// Arrays.binarySearch gives a reliable answer only on an ascending array, which is why the
		// constructor checks the order. A non-negative result means an exact match: 7 in {3, 7, 9}
		// returns index 1.
		if (Arrays.binarySearch(this.objectIds, objectId) >= 0)
			return true;
		return false;
	}	
	public final boolean same(ModelMask anotherModelMask) {
		if (anotherModelMask.modelId != this.modelId)
			return false;
		if (anotherModelMask.objectIds.length != this.objectIds.length)
			return false;
		// Element-wise comparison in order; for arrays built by the constructor, which are
		// ascending and free of duplicates, this is the same as comparing the sets of ids.
		for (int index = 0; index < this.objectIds.length; index++) 
			if (anotherModelMask.objectIds[index] != this.objectIds[index])
				return false;
		return true;		
	}
	/**
	 * Joins the ids with commas and no spaces: {3, 7, 9} gives "3,7,9", and an empty array gives
	 * an empty string.
	 */
	public static String listObjectIds(long[] objectIds) {
		StringBuffer buffer = new StringBuffer(100);
		for (int index = 0; index < objectIds.length; index++) {
			if (index > 0)
				buffer.append(",");
			buffer.append(objectIds[index]);
		}
		return buffer.toString();
	}
	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[ModelMask:");
		buffer.append("model=");
		buffer.append(this.modelId);
		buffer.append(",objects=");
		buffer.append(listObjectIds(this.objectIds));
		buffer.append("]");
		return buffer.toString();
	}
	static {
		// Both definitions use the same type-code string; the last flag is true only for the
		// array-valued object ids.
		modelIdDefinition = new DataPropertyDefinition("ModelId", "m", "5", false);
		objectIdsDefinition = new DataPropertyDefinition("ObjectIds", "o", "5", true);
		propertyDefinitions = new DataPropertyDefinition[] {
			modelIdDefinition,
			objectIdsDefinition,
		};
	}
}
