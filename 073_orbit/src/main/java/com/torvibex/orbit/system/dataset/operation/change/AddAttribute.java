/*
 * Inserts one new attribute into a named attribute set of a model as a dataset change, which can
 * be built directly or filled and read back through the property protocol. change first checks
 * that the model exists, that the attribute set exists and that no attribute of the same name is
 * in it, throwing DataSetChangeException before anything is modified. It then inserts the
 * definition into the model's own set definition. Next it rewrites each matching attribute row of
 * each object, so existing values keep their order around the new slot and the slot gets the
 * type's default value.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

public final class AddAttribute implements DataSetChange {
	private static final DataPropertyDefinition modelIdDefinition = 
		new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition attributeSetNameDefinition = 
		new DataPropertyDefinition("AttributeSetName", "s", "9", false);
	private static final DataPropertyDefinition attributeIndexDefinition = 
		new DataPropertyDefinition("AttributeIndex", "i", "4", false);
	private static final DataPropertyDefinition attributeDefinitionDefinition = 
		new DataPropertyDefinition("AttributeDefinition", "ad", AttributeDefinition.class.getName(), false);
	
	private static final DataPropertyDefinition[] propertyDefinitions = {
		modelIdDefinition,
		attributeSetNameDefinition,
		attributeIndexDefinition,
		attributeDefinitionDefinition,
	};
	
	/**
	 * Target model, attribute set name, zero-based insert position within that set, and the
	 * definition to insert; change reads all four.
	 */
	private long modelId;
	private String attributeSetName;
	private int attributeIndex;
	private AttributeDefinition attributeDefinition;

	public AddAttribute(long modelId_, String attributeSetName_, int attributeIndex_, AttributeDefinition attributeDefinition_) {
		super();
		
		modelId = modelId_;
		attributeSetName = attributeSetName_;
		attributeIndex = attributeIndex_;
		attributeDefinition = attributeDefinition_;
	}
	
	/**
	 * Fields start at Java defaults; values supplied by the initializer arrive through
	 * setPropertyValue.
	 */
	public AddAttribute(final I_DataObjectInitializer initializer_)
		throws Exception {
		super();
		
		initializer_.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	public final void getPropertyValue(final DataPropertyDefinition propDef_, final I_PropertyValueSetter target_) 
		throws PropertyNotFoundException {
		
		// Each branch compares by identity with the static definitions, so only those exact
		// instances are recognised; anything else throws PropertyNotFoundException.
		if(propDef_ == modelIdDefinition) {
			target_.setLong(modelId);
			return;
		}
		if(propDef_ == attributeSetNameDefinition) {
			target_.setString(attributeSetName);
			return;
		}
		if(propDef_ == attributeIndexDefinition) {
			target_.setInt(attributeIndex);
			return;
		}
		if(propDef_ == attributeDefinitionDefinition) {
			target_.setObject(attributeDefinition);
			return;
		}
		throw new PropertyNotFoundException(propDef_);
	}

	public final void setPropertyValue(final DataPropertyDefinition propDef_, final I_PropertyValueGetter source_) 
		throws PropertyNotFoundException, InvalidPropertyValueException {
		
		if(propDef_ == modelIdDefinition) {
			modelId = source_.getLong();
			return;
		}
		if(propDef_ == attributeSetNameDefinition) {
			attributeSetName = source_.getString();
			return;
		}
		if(propDef_ == attributeIndexDefinition) {
			attributeIndex = source_.getInt();
			return;
		}
		if(propDef_ == attributeDefinitionDefinition) {
			// The cast throws ClassCastException if the supplied object is not an
			// AttributeDefinition.
			attributeDefinition = (AttributeDefinition)source_.getObject();
			return;
		}
		throw new PropertyNotFoundException(propDef_);
	}

	@Override
	public final String getDescription() {
		return "Adding attribute definition '" + attributeDefinition.getName() + "' to model " + modelId;
	}

	@Override
	public final boolean isStructureChange() {
		return true;
	}

	@Override
	public final boolean isContentChange() {
		return true;
	}
	
	@Override
	public final boolean isDisplayChange() {
		return false;
	}
	
	@Override
	public final boolean readModels() {
		return true;
	}

	@Override
	public final DataSetChange change(
			final DataSetUnit dataSetUnit_,
			final DataSet owner_,
			final DataSetGroup ownerGroup_) throws Exception {
		String dataSetName;
		Model model;
		ModelDefinition modelDefinition;
		
		Message.print("AddAttribute", "Adding attribute '" + attributeDefinition 
				+ " to set '" + attributeSetName + "' (at index " + attributeIndex + ") of model " + modelId);
		dataSetName = owner_.getDataSetName();
		if((model = dataSetUnit_.findModel(modelId)) == null)
			throw new DataSetChangeException("AddAttribute : Model " + modelId + " not found in dataset '" + dataSetName + "'");
			
		
		AttributeSetDefinition oldDef, newDef;
		
		if((oldDef = (modelDefinition = model.getDefinition()).findAttributeSet(attributeSetName)) == null)
			throw new DataSetChangeException("AddAttribute : AttributeSet '" + attributeSetName
					+ "' not found in model " + modelId + " of dataset '" + dataSetName + "'");
		
		// The duplicate check is by attribute name only, and only within this one attribute set.
		if(oldDef.find(attributeDefinition.getName()) != null)
			throw new DataSetChangeException("AddAttribute : Model " + modelId + " of dataset '" + dataSetName 
					+ "' already contains attribute '" + attributeDefinition.getName() + " of attribute set '" + attributeSetName + "'");
		
		// The model's definition gets the new attribute; a copy keeps the old layout for reading existing rows
		newDef = oldDef;
		oldDef = newDef.copy();
		newDef.addAt(attributeIndex, attributeDefinition);

		dataSetUnit_.getLegend().getForModel(modelId);
		
		// Computed once; the same default value is placed into every rewritten row.
		Object defValue = AttributeTypes.getDefaultValue(attributeDefinition.getType());
		int count = model.getObjectCount();
		SpatialInformationObject object;
		AttributeSet attSet;
		
		Message.print("AddAttribute", "Changing " + count + " objects");
		
		// Every object is scanned. An object may hold several rows, and only rows whose set
		// definition id equals the old definition's id are rebuilt; other rows are left as they
		// are.
		for(int objectIndex = 0; objectIndex < count; ++objectIndex) {
			object = model.getObject(objectIndex);
			int setCount = object.getAttributeSetCount();

			for(int setIndex = 0; setIndex < setCount; ++setIndex) {
				if((attSet = object.getAttributeSetAt(setIndex)).getSetDefinitionId() != oldDef.getId())
					continue;
				Object[] newAttr = new Object[newDef.size()];
				
				// Builds the row in the new layout. Example with attributeIndex 1 and old
				// attributes [a, b, c]: the new length is 4; i=0 reads old 0 (a), i=1 gets the
				// default, i=2 reads old 1 (b), i=3 reads old 2 (c).
				for(int i = 0; i < newAttr.length; ++i) {
					if(i == attributeIndex) {
						newAttr[i] = defValue;
					} else {
						int oldPos = i > attributeIndex ? i - 1 : i;
						// Old values are read through the copied definition, whose positions still
						// match how the existing row is laid out.
						newAttr[i] = attSet.getObjectAt(object, oldDef, oldDef.get(oldPos), oldPos, null);
					}
				}
				// The rebuilt row replaces the old one at the same position and carries over its
				// set id.
				object.setAttributeSet(setIndex, AttributeSet.create(newDef, attSet.getSetId(), newAttr, true));
			}
		}
		return null;
	}
}
