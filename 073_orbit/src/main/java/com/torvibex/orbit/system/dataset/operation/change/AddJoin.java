/*
 * Records the addition of a join definition to a model as a dataset change, with the model id and
 * the join definition as its two properties. change requires the model to exist and requires that
 * the join's target attribute set name is not already used by an attribute set of the model. It
 * throws DataSetChangeException otherwise. The join is then added to the model's definition
 * through addJoinToModel; no objects are visited.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

public final class AddJoin implements DataSetChange {
	private static final DataPropertyDefinition modelIdDefinition = 
		new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition joinDefinitionDefinition = 
		new DataPropertyDefinition("JoinDefinition", "jd", JoinDefinition.class.getName(), false);
	
	private static final DataPropertyDefinition[] propertyDefinitions = {
		modelIdDefinition,
		joinDefinitionDefinition,
	};
	
	private long modelId;
	/**
	 * Its target attribute set name identifies the join in messages and must not match an existing
	 * attribute set name of the model.
	 */
	private JoinDefinition joinDefinition;
	
	public AddJoin(long modelId_, JoinDefinition joinDefinition_) {
		super();
		
		modelId = modelId_;
		joinDefinition = joinDefinition_;
	}
	
	public AddJoin(final I_DataObjectInitializer initializer_)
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
		if(propDef_ == joinDefinitionDefinition) {
			target_.setObject(joinDefinition);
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
		if(propDef_ == joinDefinitionDefinition) {
			// The cast throws ClassCastException if the supplied object is not a JoinDefinition.
			joinDefinition = (JoinDefinition)source_.getObject();
			return;
		}
		throw new PropertyNotFoundException(propDef_);
	}

	@Override
	public final String getDescription() {
		return "Adding attribute join definition '" + joinDefinition.getTargetAttributeSetName() + "' to model " + modelId;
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
	
	/**
	 * Package-level helper that only registers the join on the model's definition. It makes no
	 * name checks of its own, so callers must run them first, as change does.
	 */
	static void addJoinToModel(Model model_, JoinDefinition jd_) throws Exception {
		ModelDefinition mDef;
	
		(mDef = model_.getDefinition()).addJoinDefinition(jd_);
	}

	@Override
	public final DataSetChange change(final DataSetUnit dataSetUnit_, final DataSet owner_, final DataSetGroup ownerGroup_) 
		throws Exception {
		Message.print("AddJoin", "Adding attributeset join '" + joinDefinition.getTargetAttributeSetName() + "' to model " + modelId);

		Model model;
		if((model = dataSetUnit_.findModel(modelId)) == null)
			throw new DataSetChangeException("AddJoin : Model " + modelId + " not found in dataset '" + owner_.getDataSetName() + "'");
			
		ModelDefinition mDef;
		AttributeSetDefinition asDef;
		
		// A name clash with an existing attribute set aborts the change before the model
		// definition is modified.
		if((asDef = (mDef = model.getDefinition()).findAttributeSet(joinDefinition.getTargetAttributeSetName())) != null)
			throw new DataSetChangeException("AddJoin : AttributeSet '" + joinDefinition.getTargetAttributeSetName() 
					+ "' already in model " + modelId + " of dataset '" + owner_.getDataSetName() + "'");
			
		owner_.getResourceName();
		addJoinToModel(model, joinDefinition);
		
		return null;
	}
}
