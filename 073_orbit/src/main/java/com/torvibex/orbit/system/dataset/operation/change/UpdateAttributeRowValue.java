package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Change that updates the value of an attribute row.
 *
 */
public final class UpdateAttributeRowValue implements DataSetChange {


	/**
	 * getPropertyValue and setPropertyValue match these definitions by identity, so these static
	 * instances must be the ones listed in propertyDefinitions.
	 */
	private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition objectIdDefinition = new DataPropertyDefinition("ObjectId", "o", "5", false);
	private static final DataPropertyDefinition attributeSetNameDefinition = new DataPropertyDefinition("AttributeSetName", "asn", "9", false);
	private static final DataPropertyDefinition attributeNameDefinition = new DataPropertyDefinition("AttributeName", "an", "9", false);
	private static final DataPropertyDefinition attributeRowIdDefinition = new DataPropertyDefinition("AttributeRowId", "ari", "5", false);
	private static final DataPropertyDefinition attributeValueDefinition = new DataPropertyDefinition("AttributeValue", "av", "10", false);


	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		modelIdDefinition,
		objectIdDefinition,
		attributeSetNameDefinition,
		attributeNameDefinition,
		attributeRowIdDefinition,
		attributeValueDefinition
	};


	private long modelId;
	private long objectId;
	private String attributeSetName;
	private String attributeName;
	private long attributeRowId;
	private Object attributeValue;


	/**
	 * Creates a change that updates the value of an attribute in an
	 * AttributeSet in an AttributeRow.
	 * @param modelId The id of the model containing the attribute set to modify.
	 * @param objectId The id of the object to modify.
	 * @param attributeSetName The name of the attribute set to modifiy.
	 * @param attributeName The name of the attribute to modify.
	 * @param attributeRowId The id of the attribute row to modify.
	 * @param attributeValue The value of the attribute to set.
	 */
	public UpdateAttributeRowValue(long modelId, long objectId, String attributeSetName, String attributeName, long attributeRowId, Object attributeValue) {
		this.modelId = modelId;
		this.objectId = objectId;
		this.attributeSetName = attributeSetName;
		this.attributeName = attributeName;
		this.attributeRowId = attributeRowId;
		this.attributeValue = attributeValue;
	}


	/**
	 * Creates a change from an initializer.
	 * @param initializer The initializer providing the property values.
	 * @throws Exception On error.
	 */
	public UpdateAttributeRowValue(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}


	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}


	public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter value) throws PropertyNotFoundException {
		if (property == modelIdDefinition) value.setLong(modelId);
		else if (property == objectIdDefinition) value.setLong(objectId);
		else if (property == attributeSetNameDefinition) value.setString(attributeSetName);
		else if (property == attributeNameDefinition) value.setString(attributeName);
		else if (property == attributeRowIdDefinition) value.setLong(attributeRowId);
		else if (property == attributeValueDefinition) value.setVariant(attributeValue);
		else throw new PropertyNotFoundException(property);
	}


	public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter value) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (property == modelIdDefinition) modelId = value.getLong();
		else if (property == objectIdDefinition) objectId = value.getLong();
		else if (property == attributeSetNameDefinition) attributeSetName = value.getString();
		else if (property == attributeNameDefinition) attributeName = value.getString();
		else if (property == attributeRowIdDefinition) attributeRowId = value.getLong();
		else if (property == attributeValueDefinition) attributeValue = value.getVariant();
		else throw new PropertyNotFoundException(property);
	}


	/**
	 * Returns the id of the model in which the attribute is modified.
	 * @return The id of the model in which the attribute is modified.
	 */
	public final long getModelId() {
		return modelId;
	}


	/**
	 * Returns the id of the object which is modified.
	 * @return The id of the object which is modified.
	 */
	public final long getObjectId() {
		return objectId;
	}


	/**
	 * Returns the name of the attribute set which is modified.
	 * @return The name of the attribute set which is modified.
	 */
	public final String getAttributeSetName() {
		return attributeSetName;
	}


	/**
	 * Returns the name of the attribute which is modified.
	 * @return The name of the attribute which is modified.
	 */
	public final String getAttributeName() {
		return attributeName;
	}


	/**
	 * Returns the id of the attribute row which is modified.
	 * @return The id of the attribute row which is modified.
	 */
	public final long getAttributeRowId() {
		return attributeRowId;
	}


	/**
	 * Returns the value to set the attribute in the given attribute row.
	 * @return The new value of the attribute of the row.
	 */
	public final Object getAttributeValue() {
		return attributeValue;
	}


	@Override
	public final String getDescription() {
		return "Updating attribute '" + attributeSetName + ":" + attributeName + " (" + attributeValue + ") in row " + attributeRowId + " of object " + objectId + " in model " + modelId;
	}


	@Override
	public final boolean isStructureChange() {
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


	/**
	 * Returns true.
	 * @return True.
	 */
	@Override
	public final boolean readModels() {
		return true;
	}


	@Override
	public final DataSetChange change(DataSetUnit dataSetUnit, DataSet dataset, DataSetGroup group) throws Exception {

		// Searching for the model.
		Model model = dataSetUnit.findModel(modelId);
		if (model == null) throw new DataSetChangeException("UpdateAttributeRowValue : Model " + modelId + " not found in dataset '" + dataset.getDataSetName() + "'");

		// Searching for the object reference.
		int objectIndex = model.findObjectIndex(objectId);
		// The object is looked up by id and then fetched by its index in the model.
		if (objectIndex < 0) throw new DataSetChangeException("UpdateAttributeRowValue : Unable to find object " + objectId + " in model " + modelId + " of dataset '" + dataset.getDataSetName() + "'");

		// Searching for the attribute set definition.
		AttributeSetDefinition setDefinition = model.getDefinition().findAttributeSet(attributeSetName);
		if (setDefinition == null) throw new DataSetChangeException("UpdateAttributeRowValue : Attributeset '" + attributeSetName + "' not found in model " + model.getDefinition());

		// Searching for the attribute definition.
		int propertyIndex = setDefinition.indexOf(attributeName);
		if (propertyIndex < 0) throw new DataSetChangeException("UpdateAttributeRowValue : Attribute '" + attributeName + "' not found in attributeset " + setDefinition);
		AttributeDefinition propertyDefinition = setDefinition.get(propertyIndex);

		// Searching for the correct object table.
		SpatialInformationObject object = model.getObject(objectIndex);
		// Every set that matches both the definition id and the row id is updated. If none
		// matches, the change does nothing and raises no error.
		for (int setIndex = 0; setIndex < object.getAttributeSetCount(); setIndex++) {
			AttributeSet attributeSet = object.getAttributeSetAt(setIndex);
			if (attributeSet.getSetDefinitionId() == setDefinition.getId() &&
				attributeSet.getSetId() == attributeRowId) {

				// Setting the attribute value.
				attributeSet.setObject(setDefinition, propertyIndex, AttributeValue.convert(attributeValue, propertyDefinition.getType(), propertyDefinition.getDefaultValue()));
			}
		}

		return null;
	}


	/**
	 * Detects the changes between two attribute sets. If an attribute has been
	 * modified, returns a change representing that modification. If other changes
	 * have been made, returns null.
	 * @param definition The model definition containing the attribute sets.
	 * @param objectId The id of the object containing the attribute sets.
	 * @param oldSets The old attribute sets.
	 * @param newSets The new attribute sets.
	 * @return The change, or null if one cannot be created.
	 */
	public static UpdateAttributeRowValue detectAttributeChange(ModelDefinition definition, long objectId, AttributeSet[] oldSets, AttributeSet[] newSets) {
		// Without both arrays there is nothing to compare, so no change is built.
		if (oldSets == null || newSets == null) return null;
		// A different set count means sets were added or removed, which one value change cannot
		// express.
		if (oldSets.length != newSets.length) return null;

		// Identify the changed AttributeSet.
		AttributeSet oldChangedSet = null;
		AttributeSet newChangedSet = null;
		for (int i = 0; i < oldSets.length; i++) {
			// Sets are compared by position. A second differing set returns null, because this
			// change can describe only one row.
			if (!oldSets[i].same(newSets[i])) {
				if (oldChangedSet != null) return null;
				oldChangedSet = oldSets[i];
				newChangedSet = newSets[i];
			}
		}

		// Checking if the AttributeSet has changed.
		if (oldChangedSet == null) return null;
		// A size difference means attributes were added or removed rather than one value edited.
		if (oldChangedSet.size() != newChangedSet.size()) return null;

		// Identifiying the changed attribute.
		int attributeIndex = -1;
		for (int i = 0; i < oldChangedSet.size(); i++) {
			// Raw values are compared with sameValue. For example, old [A, 1, x] against new [A,
			// 2, x] gives attributeIndex 1 and a change carrying the value 2.
			if (!AttributeValue.sameValue(oldChangedSet.getRawObject(i), newChangedSet.getRawObject(i))) {
				// A second differing attribute returns null, since only one attribute value can be
				// carried.
				if (attributeIndex >= 0) return null;
				attributeIndex = i;
			}
		}

		// Checking if an attribute has been changed.
		if (attributeIndex < 0) return null;

		// Creating and returning the change.
		AttributeSetDefinition setDefinition = definition.findAttributeSetId(oldChangedSet.getSetDefinitionId());
		AttributeDefinition propertyDefinition = setDefinition.get(attributeIndex);
		Object newValue = newChangedSet.getRawObject(attributeIndex);
		// The row id is taken from the old set.
		return new UpdateAttributeRowValue(definition.getId(), objectId, setDefinition.getName(), propertyDefinition.getName(), oldChangedSet.getRowId(), newValue);
	}


}
