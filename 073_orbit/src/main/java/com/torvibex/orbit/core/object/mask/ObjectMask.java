/*
 * Holds the per-dataset masks of a whole object mask. It answers whether an object is masked by
 * walking three levels: the dataset by name ignoring case, then the model by id, then the object
 * id by binary search. A missing dataset or model answers false. The array is shared, not copied,
 * by the copy constructor and getDataSetMasks, and same matches datasets by name rather than by
 * position.
 */
package com.torvibex.orbit.core.object.mask;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class ObjectMask implements I_DataObject {
	private static final DataPropertyDefinition dataSetMaskDefinition;
	private static final DataPropertyDefinition[] propertyDefinitions;
	private DataSetMask[] dataSetMasks;

	public ObjectMask(DataSetMask[] dataSetMasks) {
		if (dataSetMasks == null)
			throw new IllegalArgumentException("ObjectMask : Dataset masks are null");
		this.dataSetMasks = dataSetMasks;
	}
	public ObjectMask(ObjectMask anotherObjectMask) {
		// Shallow copy sharing the DataSetMask array with the source.
		this.dataSetMasks = anotherObjectMask.dataSetMasks;
	}	
	public ObjectMask(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}	
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) 
			throws PropertyNotFoundException {
		if (propertyDefinition == dataSetMaskDefinition) {
			propertyValue.setObjects(this.dataSetMasks);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) 
		throws PropertyNotFoundException, InvalidPropertyValueException {
		if(propertyDefinition == dataSetMaskDefinition) {
			// Replaces the whole array; its size comes from getCount and Types.getTypedArray is
			// given the incoming objects to fill it.
			this.dataSetMasks = Types.getTypedArray(propertyValue.getObjects(), new DataSetMask[propertyValue.getCount()]);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final DataSetMask[] getDataSetMasks() {
		return this.dataSetMasks;
	}
	public final DataSetMask findDataSet(String dataSetName) {
		// First match wins, ignoring case, so "Sales" finds a mask stored as "SALES". A null
		// argument never matches, since equalsIgnoreCase returns false for null.
		for (int index = 0; index < this.dataSetMasks.length; index++) 
			if (this.dataSetMasks[index].getDataSetName().equalsIgnoreCase(dataSetName))
				return this.dataSetMasks[index];
		return null;		
	}
	/**
	 * For example, isMasked("a", 1, 7) returns true only if a dataset named "a" holds a mask for
	 * model 1 whose ids contain 7.
	 */
	public final boolean isMasked(String dataSetName, long modelId, long objectId) {
		DataSetMask mask = findDataSet(dataSetName);
		if (mask == null)
			return false;
		return mask.isMasked(modelId, objectId);
	}
	public final boolean same(ObjectMask anotherObjectMask) {
		if (anotherObjectMask.dataSetMasks.length != this.dataSetMasks.length)
			return false;
		// The lookup by name ignores case, but DataSetMask.same then compares names
		// case-sensitively, so "Sales" against "SALES" is found yet judged different.
		for (int index = 0; index < this.dataSetMasks.length; index++) {
			DataSetMask mask = anotherObjectMask.findDataSet(this.dataSetMasks[index].getDataSetName());
			if (mask == null)
				return false;
			if (!mask.same(this.dataSetMasks[index]))
				return false;
		}
		return true;
	}
	@Override
	public final String toString() {
		// Reports only the number of dataset masks, not their contents.
		return "[ObjectMask:dataset count=" + this.dataSetMasks.length + "]";
	}
	static {
		dataSetMaskDefinition = new DataPropertyDefinition("DataSetMask", "d", DataSetMask.class.getName(), true);
		propertyDefinitions = new DataPropertyDefinition[] {
			dataSetMaskDefinition,
		};
	}
}
