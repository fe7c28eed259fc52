/*
 * Groups the ModelMask entries for one named dataset. It answers whether an object of a given
 * model is masked by finding that model's mask and delegating to it. The constructor requires a
 * non-null name and array, while the initializer path fills the same fields through
 * setPropertyValue. same compares masks by model id rather than by position. The masks array is
 * shared, not copied, by both the copy constructor and getModelMasks.
 */
package com.torvibex.orbit.core.object.mask;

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

public final class DataSetMask implements I_DataObject {
	private static final DataPropertyDefinition dataSetNameDefinition;
	private static final DataPropertyDefinition modelMaskDefinition;
	private static final DataPropertyDefinition[] propertyDefinitions;
	private String dataSetName;
	private ModelMask[] modelMasks;

	public DataSetMask(String dataSetName, ModelMask[] modelMasks) {
		if (dataSetName == null)
			throw new IllegalArgumentException("DataSetMask : DataSetName is null");
		if (modelMasks == null)
			throw new IllegalArgumentException("DataSetMask : Model masks are null");
		this.dataSetName = dataSetName;
		this.modelMasks = modelMasks;
	}
	/**
	 * Shallow copy: the ModelMask array itself is shared, so replacing an element in one object is
	 * seen by the other.
	 */
	public DataSetMask(DataSetMask anotherDataSetMask) {
		this.dataSetName = anotherDataSetMask.dataSetName;
		this.modelMasks = anotherDataSetMask.modelMasks;
	}
	public DataSetMask(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) 
			throws PropertyNotFoundException {
		if (propertyDefinition == dataSetNameDefinition) {
			propertyValue.setString(this.dataSetName);
		} else if (propertyDefinition == modelMaskDefinition) {
			// Passes the internal array itself, not a copy.
			propertyValue.setObjects(this.modelMasks);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) 
			throws PropertyNotFoundException,InvalidPropertyValueException {
		if(propertyDefinition == dataSetNameDefinition) {
			this.dataSetName = propertyValue.getString();
		} else if (propertyDefinition == modelMaskDefinition) {
			// The target array is sized from getCount, and Types.getTypedArray is given the
			// incoming objects to fill it.
			this.modelMasks = Types.getTypedArray(propertyValue.getObjects(), new ModelMask[propertyValue.getCount()]);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final String getDataSetName() {
		return this.dataSetName;
	}
	public final ModelMask[] getModelMasks() {
		return this.modelMasks;
	}
	/**
	 * Linear scan returning the first mask whose model id matches, so with duplicate model ids the
	 * later ones are never reached; returns null when none match.
	 */
	public final ModelMask findModel(long modelId) {
		for (int index = 0; index < this.modelMasks.length; index++) 
			if (Numbers.equalsLong(this.modelMasks[index].getModelId(), modelId))
				return this.modelMasks[index];
		return null;		
	}
	public final boolean isMasked(long modelId, long objectId) {
		ModelMask mask = findModel(modelId);
		// An unknown model yields false rather than an error.
		if (mask == null)
			return false;
		return mask.isMasked(objectId);
	}
	public final boolean same(DataSetMask anotherDataSetMask) {
		// Dataset names are compared case-sensitively here, unlike ObjectMask.findDataSet, which
		// ignores case.
		if (!anotherDataSetMask.dataSetName.equals(this.dataSetName))
			return false;
		if (anotherDataSetMask.modelMasks.length != this.modelMasks.length)
			return false;
		// Order-independent: each of this object's masks is looked up by model id in the other.
		// With equal lengths, masks for [model 1, model 2] and [model 2, model 1] compare as the
		// same when each pair matches.
		for (int index = 0; index < this.modelMasks.length; index++) {
			ModelMask mask = anotherDataSetMask.findModel(this.modelMasks[index].getModelId());
			if (mask == null)
				return false;
			if (!mask.same(this.modelMasks[index]))
				return false;
		}
		return true;
	}
	@Override
	public final String toString() {
		StringBuffer buffer = new StringBuffer(100);
		buffer.append("[DataSetMask:");
		buffer.append("dataset='");
		buffer.append(this.dataSetName);
		for (int index = 0; index < this.modelMasks.length; index++) {
			buffer.append(",model-mask:");
			buffer.append(this.modelMasks[index]);
		}
		buffer.append("]");
		return buffer.toString();
	}
	static {
		// Type-code strings are passed as they stand; the last flag is true only for the model
		// mask list.
		dataSetNameDefinition = new DataPropertyDefinition("DataSetName", "d", "9", false);
		modelMaskDefinition = new DataPropertyDefinition("ModelMask", "m", ModelMask.class.getName(), true);
		propertyDefinitions = new DataPropertyDefinition[] {
				dataSetNameDefinition,
				modelMaskDefinition,
		};
	}
}
