/*
 * Removes a named attribute set definition from a model and deletes every object's attribute sets
 * built from it. The two fields are filled by the constructor or by the property get/set pair
 * keyed by the static definitions. change() checks the model and then the set name, throwing
 * DataSetChangeException when either is missing. It then drops the definition from the model
 * definition and scans all objects of the model.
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

public final class RemoveAttributeSet implements DataSetChange
{
	private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition attributeSetNameProperty = new DataPropertyDefinition("AttributeSetName", "s", "9", false);
	
	private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
		modelIdProperty, attributeSetNameProperty
	};
	
	private long modelId;
	private String attributeSetName;
	
	public RemoveAttributeSet(long modelId, String attributeSetName)
	{
		this.modelId = modelId; this.attributeSetName = attributeSetName;
	}
	
	/**
	 * Fields keep their Java defaults (0 and null) for any property the initializer does not
	 * supply.
	 */
	public RemoveAttributeSet(I_DataObjectInitializer s_propertySetter) throws Exception
	{
		s_propertySetter.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, allProperties, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition s_property, I_PropertyValueSetter s_valueSetter) throws PropertyNotFoundException
	{
		// Reference comparison: only the two static definition instances match, and every other
		// definition throws PropertyNotFoundException.
		if(s_property == modelIdProperty)
			s_valueSetter.setLong(modelId);
		else if(s_property == attributeSetNameProperty)
			s_valueSetter.setString(attributeSetName);
		else
			throw new PropertyNotFoundException(s_property);
	}
	public final void setPropertyValue(DataPropertyDefinition s_property, I_PropertyValueGetter s_valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(s_property == modelIdProperty)
			modelId = s_valueGetter.getLong();
		else if(s_property == attributeSetNameProperty)
			attributeSetName = s_valueGetter.getString();
		else
			throw new PropertyNotFoundException(s_property);
	}
	
	public final String getDescription()
	{
		return "Removing attribute set definition '" + attributeSetName + "' from model " + modelId;
	}
	/**
	 * Both structure and content report true because the model definition and the objects' sets
	 * are both edited in change().
	 */
	public final boolean isStructureChange() {return true;}
	public final boolean isContentChange() {return true;}
	public final boolean isDisplayChange()  {return false;}

	public final boolean readModels()  {return true;}
	
	public final DataSetChange change(DataSetUnit s_dataSetUnit, DataSet s_dataSet, DataSetGroup s_dataSetGroup) throws Exception
	{
		Message.print("RemoveAttributeSet", "Removing attribute set '" + attributeSetName + "' of model " + modelId);
		
		final String s_dataSetName = s_dataSet.getDataSetName();
		
		// 1. Find model
		Model s_model = s_dataSetUnit.findModel(modelId);
		if(s_model == null) throw new DataSetChangeException("RemoveAttributeSet : Model " + modelId + " not found in dataset '" + s_dataSetName + "'");
		
		// 2. Find attributeset
		ModelDefinition s_modelDefinition = s_model.getDefinition();
		
		AttributeSetDefinition s_setDefinition = s_modelDefinition.findAttributeSet(attributeSetName);
		if(s_setDefinition == null)
			throw new DataSetChangeException("RemoveAttributeSet : AttributeSet '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + s_dataSetName + "'");
		
		// After this call the local s_setDefinition still holds the removed definition, and its id
		// is what the object loop below matches against.
		s_modelDefinition.removeAttributeSet(s_setDefinition);

		// 6. Look up the legend for the model
		s_dataSetUnit.getLegend().getForModel(modelId);
		
		// 7. Change the objects
		final int i_objectCount = s_model.getObjectCount();
		Message.print("RemoveAttributeSet", "Changing " + i_objectCount + " objects");
		
		for(int i=0;i<i_objectCount;i++)
		{
			final SpatialInformationObject s_object = s_model.getObject(i);
			final int i_attributeSetCount = s_object.getAttributeSetCount();
			
			// Counting down keeps a removal from shifting sets not yet visited; counting up would
			// skip the set that slides into a just-removed slot.
			for(int j=i_attributeSetCount - 1;j>=0;j--)
			{
				final AttributeSet s_attributeSet = s_object.getAttributeSetAt(j);
				// An object may hold several sets of this definition, and all of them are removed;
				// objects with none are left unchanged.
				if(s_attributeSet.getSetDefinitionId() != s_setDefinition.getId()) continue;
				s_object.removeAttributeSet(j);	
			}
		}
		
		return null;
	}
}
