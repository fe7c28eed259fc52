/*
 * Deletes, from one object of one model, every attribute set that belongs to a named set
 * definition and carries a given row id. The four fields come from the constructor or from the
 * property get/set pair keyed by the static definitions. change() checks the model, the object and
 * the set definition in that order, throwing DataSetChangeException at the first that is missing.
 * Only the object's sets change; the model definition is left as it is, which matches
 * isStructureChange returning false.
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

/** Removes the attribute sets with the given row id and attributeSet-definition from a spatial-object in the given model
  */
public final class RemoveAttributeRow implements DataSetChange
{
	private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition objectIdProperty = new DataPropertyDefinition("ObjectId", "o", "5", false);
	private static final DataPropertyDefinition attributeSetNameProperty = new DataPropertyDefinition("AttributeSetName", "asn", "9", false);
	private static final DataPropertyDefinition attributeRowIdProperty = new DataPropertyDefinition("AttributeRowId", "ari", "5", false);
	
	private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
		modelIdProperty, objectIdProperty, attributeSetNameProperty, attributeRowIdProperty
	};
	
	private long modelId, objectId, attributeRowId;
	private String attributeSetName;
	
	public RemoveAttributeRow(long modelId, long objectId, String attributeSetName, long attributeRowId)
	{
		this.modelId = modelId; this.objectId = objectId; this.attributeSetName = attributeSetName; this.attributeRowId = attributeRowId;
	}
	
	/**
	 * Fields keep their Java defaults (0 and null) for any property the initializer does not
	 * supply.
	 */
	public RemoveAttributeRow(I_DataObjectInitializer s_propertySetter) throws Exception
	{
		s_propertySetter.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, allProperties, null, null);
	}
	/**
	 * Compares by reference, so only the four static definition instances are found; anything else
	 * raises PropertyNotFoundException.
	 */
	public final void getPropertyValue(DataPropertyDefinition s_property, I_PropertyValueSetter s_valueSetter) throws PropertyNotFoundException
	{
		if(s_property == modelIdProperty)
			s_valueSetter.setLong(modelId);
		else if(s_property == objectIdProperty)
			s_valueSetter.setLong(objectId);
		else if(s_property == attributeSetNameProperty)
			s_valueSetter.setString(attributeSetName);
		else if(s_property == attributeRowIdProperty)
			s_valueSetter.setLong(attributeRowId);
		else
			throw new PropertyNotFoundException(s_property);
	}
	public final void setPropertyValue(DataPropertyDefinition s_property, I_PropertyValueGetter s_valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(s_property == modelIdProperty)
			modelId = s_valueGetter.getLong();
		else if(s_property == objectIdProperty)
			objectId = s_valueGetter.getLong();
		else if(s_property == attributeSetNameProperty)
			attributeSetName = s_valueGetter.getString();
		else if(s_property == attributeRowIdProperty)
			attributeRowId = s_valueGetter.getLong();
		else
			throw new PropertyNotFoundException(s_property);
	}
	
	public final String getDescription()
	{
		return "Removing attribute-row from object " + objectId + " in model " + modelId;
	}
	public final boolean isStructureChange() {return false;}
	public final boolean isContentChange() {return true;}
	public final boolean isDisplayChange()  {return false;}

	public final boolean readModels()  {return true;}
	
	public final DataSetChange change(DataSetUnit s_dataSetUnit, DataSet s_dataSet, DataSetGroup s_dataSetGroup) throws Exception
	{
		Model s_model = s_dataSetUnit.findModel(modelId);
		if(s_model == null) throw new DataSetChangeException("RemoveAttributeRow : Model " + modelId + " not found in dataset '" + s_dataSet.getDataSetName() + "'");
		
		// A negative index means the object id does not occur in this model.
		final int i_objectIndex = s_model.findObjectIndex(objectId);
		if(i_objectIndex < 0) throw new DataSetChangeException("RemoveAttributeRow : Unable to find object " + objectId + " in model " + modelId + " of dataset '" + s_dataSet.getDataSetName() + "'");
		
		final AttributeSetDefinition s_setDefinition = s_model.getDefinition().findAttributeSet(attributeSetName);
		// The message embeds the model definition object itself rather than the model id, so its
		// text depends on that object's string form.
		if(s_setDefinition == null) throw new DataSetChangeException("RemoveAttributeRow : Attributeset '" + attributeSetName + "' not found in model " + s_model.getDefinition());
		
		SpatialInformationObject s_object = s_model.getObject(i_objectIndex);
		
		int i_setCount = s_object.getAttributeSetCount();
		// Walks from the last set to the first so that removing index i shifts only sets already
		// checked; with three sets and matches at 0 and 2, index 2 goes first, then index 0, and
		// nothing is skipped.
		for(int i=i_setCount-1;i>=0;i--)
		{
			AttributeSet s_set = s_object.getAttributeSetAt(i);
			// A set must match both the definition id and the row id; every matching set is
			// removed, and when none matches the method ends without error.
			if(s_set.getSetDefinitionId() == s_setDefinition.getId() && s_set.getSetId() == attributeRowId) s_object.removeAttributeSet(i);
		}
		
		return null;
	}
	
	/**
	 * Read-only accessors for the stored fields, in the same order as the property definitions.
	 */
	public final long getModelId() {return modelId;}
	public final long getObjectId() {return objectId;}
	public final String getAttributeSetName() {return attributeSetName;}
	public final long getAttributeRowId() {return attributeRowId;}
}
