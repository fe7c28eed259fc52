package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.functions.AttributeFunctionManager;
import com.torvibex.orbit.core.legend.LegendSetup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.core.render.modifier.AttributeQuery;
import com.torvibex.orbit.core.render.modifier.AttributeSelection;
import com.torvibex.orbit.core.render.modifier.Modifier;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * Change that updates the definition of an attribute of an attribute set,
 * converting the values of all objects in the model.
 *
 */
public final class UpdateAttribute implements DataSetChange {


	/**
	 * getPropertyValue and setPropertyValue match these definitions by identity, so these static
	 * instances must be the ones listed in propertyDefinitions.
	 */
	private static final DataPropertyDefinition modelIdDefinition = new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition attributeSetNameDefinition = new DataPropertyDefinition("AttributeSetName", "s", "9", false);
	private static final DataPropertyDefinition attributeNameDefinition = new DataPropertyDefinition("AttributeName", "a", "9", false);
	private static final DataPropertyDefinition attributeDefinitionDefinition = new DataPropertyDefinition("AttributeDefinition", "ad", AttributeDefinition.class.getName(), false);


	private static final DataPropertyDefinition[] propertyDefinitions = new DataPropertyDefinition[] {
		modelIdDefinition,
		attributeSetNameDefinition,
		attributeNameDefinition,
		attributeDefinitionDefinition
	};


	private long modelId;
	private String attributeSetName;
	private String attributeName;
	private AttributeDefinition attributeDefinition;


	/**
	 * Creates a change that updates an attribute definition
	 * of an attribute set.
	 * @param modelId The id of the model containing the attribute set to modify.
	 * @param attributeSetName The name of the attribute set to modify.
	 * @param attributeName The name of the attribute within the set that is modified.
	 * @param attributeDefinition The attribute definition the attribute should have.
	 */
	public UpdateAttribute(long modelId, String attributeSetName, String attributeName, AttributeDefinition attributeDefinition) {
		this.modelId = modelId;
		this.attributeSetName = attributeSetName;
		this.attributeName = attributeName;
		this.attributeDefinition = attributeDefinition;
	}


	/**
	 * Creates a change from an initializer.
	 * @param initializer The initializer providing the property values.
	 * @throws Exception On error.
	 */
	public UpdateAttribute(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}


	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}


	public final void getPropertyValue(DataPropertyDefinition property, I_PropertyValueSetter value) throws PropertyNotFoundException {
		if (property == modelIdDefinition) value.setLong(modelId);
		else if (property == attributeSetNameDefinition) value.setString(attributeSetName);
		else if (property == attributeNameDefinition) value.setString(attributeName);
		else if (property == attributeDefinitionDefinition) value.setObject(attributeDefinition);
		else throw new PropertyNotFoundException(property);
	}


	public final void setPropertyValue(DataPropertyDefinition property, I_PropertyValueGetter value) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (property == modelIdDefinition) modelId = value.getLong();
		else if (property == attributeSetNameDefinition) attributeSetName = value.getString();
		else if (property == attributeNameDefinition) attributeName = value.getString();
		else if (property == attributeDefinitionDefinition) attributeDefinition = (AttributeDefinition)value.getObject();
		else throw new PropertyNotFoundException(property);
	}


	@Override
	public final String getDescription() {
		return "Updating attribute definition '" + attributeSetName + ":" + attributeName + "' in model " + modelId;
	}


	@Override
	public final boolean isStructureChange() {
		// The change counts as structural because the attribute set definition itself is replaced,
		// as well as the values of every object.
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
	 * Tries to convert the given value to a new type. If an error occurs,
	 * returns the default value.
	 * @param value The value to convert.
	 * @param newType The new type for the value.
	 * @param defaultValue The default value if conversion is not possible.
	 * @return The converted value, or the default value on error.
	 */
	private static Object convertAttributeValue(Object value, int newType, Object defaultValue) {
		// null values stay null rather than being replaced by the default.
		if (value == null) return value;
		// Values already compatible with the new type are kept as they are, with no string round
		// trip.
		if (AttributeTypes.isTypeCompatible(newType, value))
			return value;
		String messageValue = value.toString();
		try {
			// Other values are parsed from their toString form. If parsing throws a
			// RuntimeException, an error is logged and defaultValue is used, so no object aborts
			// the change.
			return AttributeValue.fromString(newType, messageValue);
		} catch (RuntimeException e) {
			Message.printError("UpdateAttribute", "Error while trying to convert '" + messageValue + "' to " + AttributeTypes.getTypeDescription(newType));
			return defaultValue;
		}
	}


	@Override
	public final DataSetChange change(DataSetUnit dataSetUnit, DataSet dataset, DataSetGroup group) throws Exception {

		Message.print("UpdateAttribute", "Updating attribute '" + attributeName + "' from set '" + attributeSetName + "' of model " + modelId + " to " + attributeDefinition);

		String dataSetName = dataset.getDataSetName();

		// Finds the model.
		Model model = dataSetUnit.findModel(modelId);
		// The model, set and attribute are all checked before anything is modified. A failure here
		// leaves the definition and the legend unchanged.
		if (model == null) throw new DataSetChangeException("UpdateAttribute : Model " + modelId + " not found in dataset '" + dataSetName + "'");

		// Checks the definition.
		ModelDefinition definition = model.getDefinition();
		AttributeSetDefinition setDefinition = definition.findAttributeSet(attributeSetName);
		if (setDefinition == null) throw new DataSetChangeException("UpdateAttribute : AttributeSet '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + dataSetName + "'");
		int attributeIndex = setDefinition.indexOf(attributeName);
		if (attributeIndex < 0) throw new DataSetChangeException("UpdateAttribute : Attribute '" + attributeName + " of set '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + dataSetName + "'");

		// Creates a copy of the old set definition, and replaces the attribute definition.
		AttributeSetDefinition oldSetDefinition = setDefinition.copy();
		// The live set definition is changed in place, so the model shows the new attribute from
		// here on, even if a later step throws.
		setDefinition.set(attributeIndex, attributeDefinition);

		// Updates the attribute selections of the legend modifiers for this model when the attribute is renamed.
		String oldAttributeName = oldSetDefinition.get(attributeIndex).getName();
		String newAttributeName = setDefinition.get(attributeIndex).getName();

		LegendSetup legend = dataSetUnit.getLegend().getForModel(modelId);

		// The rename check ignores case, so a rename that only changes case leaves legend
		// selections as they are. Set names below are also compared ignoring case, but selection
		// names are compared exactly.
		if(!newAttributeName.equalsIgnoreCase(oldAttributeName)){

			ModifierSet modifiers = legend.getModifierSet();
			Modifier modifier;

			for(int i=0; i<modifiers.size(); i++){

				modifier = modifiers.get(i);

				AttributeQuery query = modifier.getAttributeQuery();

				if(query != null){

					if(query.getAttributeSetName().equalsIgnoreCase(this.attributeSetName)){

						for(int j=0; j<query.getSelectionCount(); j++){

							AttributeSelection as = query.getSelection(j);

							if(as.getName().equals(oldAttributeName)){

								as.setName(newAttributeName);

							}

						}
					}
				}
			}
		}

		// Gets the default value for the new attribute.
		Object defaultValue = AttributeTypes.getDefaultValue(attributeDefinition.getType());

		// For all objects in the model, update the attribute set.
		int objectCount = model.getObjectCount();
		for(int objectIndex = 0; objectIndex < objectCount; objectIndex++) {

			SpatialInformationObject object = model.getObject(objectIndex);

			// The types are read from the old copy and the updated live definition. For example,
			// when an attribute changes from text to integer, newType is the integer type.
			int oldType = oldSetDefinition.get(attributeIndex).getType();
			int newType = setDefinition.get(attributeIndex).getType();

			// For all attributesets corresponding to the definition, update the content.
			int attributeSetCount = object.getAttributeSetCount();
			for (int attributeSetIndex = 0; attributeSetIndex < attributeSetCount; attributeSetIndex++) {
				AttributeSet set = object.getAttributeSetAt(attributeSetIndex);
				// Only attribute sets built from this set definition are rebuilt. An object
				// holding several such sets has each one rebuilt at its own index.
				if (set.getSetDefinitionId() == oldSetDefinition.getId()) {
					// Creates the new object values (copying them from the old set, if possible).
					Object[] objectValues = new Object[setDefinition.size()];
					for (int i = 0; i < objectValues.length; i++) {
						// Every value is read through the old definition, so it keeps its old
						// meaning. Only the value at attributeIndex is converted to the new type.
						Object currentValue = set.getObjectAt(object, oldSetDefinition, oldSetDefinition.get(i), i, null);
						if (i == attributeIndex) {
							objectValues[i] = convertAttributeValue(currentValue, newType, defaultValue);
						} else {
							objectValues[i] = currentValue;
						}
					}
					// The old set is replaced by a new one bound to the updated definition. The
					// new set keeps the old set id, so row ids stay stable.
					object.setAttributeSet(attributeSetIndex, AttributeSet.create(setDefinition, set.getSetId(), objectValues, true));
				}
			}
			// Reexecutes all function attributes calculated once.
			if(attributeDefinition.getExpression() != null){
				// Runs only when the new definition has an expression; one-time function
				// attributes are then recomputed for every object.
				AttributeFunctionManager.checkOneTimeFunctions(dataset, model.getDefinition(), model, object);
			}
		}

		return null;
	}


}
