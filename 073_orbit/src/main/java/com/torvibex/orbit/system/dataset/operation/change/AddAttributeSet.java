/*
 * Adds a whole new attribute set definition to a model as a dataset change, and can also give each
 * existing object a default row for it. change rejects a missing model, or a set name already
 * present in the model, with DataSetChangeException. Only then does it register the definition on
 * the model definition and visit objects. Whether rows are created depends only on the
 * definition's getShouldHaveAttributeSets flag.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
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

public final class AddAttributeSet implements DataSetChange {
	private static final DataPropertyDefinition modelIdDefinition = 
		new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition attributeSetDefinitionDefinition = 
		new DataPropertyDefinition("AttributeSetDefinition", "sd", AttributeSetDefinition.class.getName(), false);
	
	private static final DataPropertyDefinition[] propertyDefinitions = {
		modelIdDefinition,
		attributeSetDefinitionDefinition,
	};
	
	private long modelId;
	/**
	 * Registered in the model definition as given; its name must be new within the target model.
	 */
	private AttributeSetDefinition attributeSetDefinition;

	public AddAttributeSet(long modelId_, AttributeSetDefinition attributeSetDefinition_) {
		super();
		
		modelId = modelId_;
		attributeSetDefinition = attributeSetDefinition_;
	}
	
	public AddAttributeSet(final I_DataObjectInitializer initializer_)
		throws Exception {
		super();
		
		initializer_.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	public final void getPropertyValue(final DataPropertyDefinition propDef_, final I_PropertyValueSetter target_) 
		throws PropertyNotFoundException {
		
		// Matching is by identity with the static definitions; any other definition object throws
		// PropertyNotFoundException.
		if(propDef_ == modelIdDefinition) {
			target_.setLong(modelId);
			return;
		}
		if(propDef_ == attributeSetDefinitionDefinition) {
			target_.setObject(attributeSetDefinition);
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
		if(propDef_ == attributeSetDefinitionDefinition) {
			// The cast throws ClassCastException if the supplied object is not an
			// AttributeSetDefinition.
			attributeSetDefinition = (AttributeSetDefinition)source_.getObject();
			return;
		}
		throw new PropertyNotFoundException(propDef_);
	}

	@Override
	public final String getDescription() {
		return "Adding attribute set definition '" + attributeSetDefinition.getName() + "' to model " + modelId;
	}

	@Override
	public final boolean isStructureChange() {
		return true;
	}

	@Override
	public final boolean isContentChange() {
		return false;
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
		
		Message.print("AddAttributeSet", "Adding attribute set " + attributeSetDefinition + " to model " + modelId);
		String dataSetName = owner_.getDataSetName();
		Model model;
		ModelDefinition modelDefinition;
		
		if((model = dataSetUnit_.findModel(modelId)) == null)
			throw new DataSetChangeException("AddAttributeSet : Model " + modelId + " not found in dataset '" + dataSetName + "'");
			
		modelDefinition = model.getDefinition();
		
		// Uniqueness is checked by set name, before anything is added, so a duplicate leaves the
		// model unchanged.
		if(modelDefinition.findAttributeSet(attributeSetDefinition.getName()) != null)
			throw new DataSetChangeException("AddAttributeSet : Model " + modelId + " of dataset '" + dataSetName 
					+ "' already contains attribute set '" + attributeSetDefinition.getName() + "'");
	
		// Added before any rows are created, so the definition is already in the model once
		// objects carry rows of this set.
		modelDefinition.addAttributeSet(attributeSetDefinition);
		
		dataSetUnit_.getLegend().getForModel(modelId);
		
		int count = model.getObjectCount();
		SpatialInformationObject object;
		Message.print("AddAttributeSet", "Changing " + count + " objects");
		// Example: a model with 3 objects and the flag set gets 3 default rows, one per object,
		// each created with set id 0; with the flag clear, the loop changes nothing.
		for(int objectIndex = 0; objectIndex < count; ++objectIndex) {
			object = model.getObject(objectIndex);
			if(attributeSetDefinition.getShouldHaveAttributeSets())
				object.addAttributeSet(AttributeSet.createDefault(attributeSetDefinition, 0L));
		}
		return null;
	}
}
