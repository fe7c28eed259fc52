/*
 * Attaches one given attribute row to one object of a model as a dataset change; its three
 * properties are the model id, the object id and the row itself. change looks up the model, then
 * the object's index, then checks that the model's definition knows the row's set definition id.
 * It throws DataSetChangeException at the first missing piece. The row is added only after all
 * three checks pass, so a failed change leaves the object untouched. The getters expose the same
 * fields to callers that inspect the change.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class AddAttributeRow implements DataSetChange {
	private static final DataPropertyDefinition modelIdDefinition = 
		new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition objectIdDefinition = 
		new DataPropertyDefinition("ObjectId", "o", "5", false);
	private static final DataPropertyDefinition attributeRowDefinition = 
		new DataPropertyDefinition("AttributeRow", "r", AttributeSet.class.getName(), false);
	
	private static final DataPropertyDefinition[] propertyDefinitions = {
		modelIdDefinition,
		objectIdDefinition,
		attributeRowDefinition,
	};
	
	private long modelId;
	private long objectId;
	/**
	 * Its set definition id decides which attribute set definition of the target model it must
	 * match.
	 */
	private AttributeSet attributeRow;

	public AddAttributeRow(long modelId_, long objectId_, AttributeSet attributeRow_) {
		super();
		
		modelId = modelId_;
		objectId = objectId_;
		attributeRow = attributeRow_;
	}
	
	public AddAttributeRow(final I_DataObjectInitializer initializer_)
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
		if(propDef_ == objectIdDefinition) {
			target_.setLong(objectId);
			return;
		}
		if(propDef_ == attributeRowDefinition) {
			target_.setObject(attributeRow);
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
		if(propDef_ == objectIdDefinition) {
			objectId = source_.getLong();
			return;
		}
		if(propDef_ == attributeRowDefinition) {
			// The cast throws ClassCastException if the supplied object is not an AttributeSet.
			attributeRow = (AttributeSet)source_.getObject();
			return;
		}
		throw new PropertyNotFoundException(propDef_);
	}

	@Override
	public final String getDescription() {
		return "Adding attribute-row to object " + objectId + " in model " + modelId;
	}

	@Override
	public final boolean isStructureChange() {
		// Only object content is touched in change; the model definition stays as it is.
		return false;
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
		
		Model model;
		int index;
		AttributeSetDefinition attSetDef;
		SpatialInformationObject object;
		
		if((model = dataSetUnit_.findModel(modelId)) == null)
			throw new DataSetChangeException("AddAttributeRow : Model " + modelId + " not found in dataset '" + owner_.getDataSetName() + "'");
		
		// findObjectIndex signals a missing object with a negative index, which is why the test is
		// against zero.
		if((index = model.findObjectIndex(objectId)) < 0)
			throw new DataSetChangeException("AddAttributeRow : Unable to find object " + objectId + " in model " + modelId +
					" of dataset '" + owner_.getDataSetName() + "'");
		
		// The lookup uses the row's set definition id, not a name; the check only confirms that
		// the model defines that set.
		if((attSetDef = model.getDefinition().findAttributeSetId(attributeRow.getSetDefinitionId())) == null)
			throw new DataSetChangeException("AddAttributeRow : Attributeset '" + attributeRow.getSetDefinitionId()
					+ "' not found in model " + model.getDefinition());
		
		(object = model.getObject(index)).addAttributeSet(attributeRow);
		return null;
	}

	public final long getModelId() {
		return modelId;
	}

	public final long getObjectId() {
		return objectId;
	}

	public final AttributeSet getAttributeRow() {
		return attributeRow;
	}
}
