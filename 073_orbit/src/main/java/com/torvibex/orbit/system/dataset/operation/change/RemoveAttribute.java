/*
 * Removes one attribute from a named attribute set of a model, both from the set definition and
 * from the stored values of every object's sets of that definition. The three fields (model id,
 * set name, attribute name) are filled by the constructor or through the property get/set pair
 * keyed by the static property definitions. change() then checks the model, the set and the
 * attribute in that order and throws DataSetChangeException at the first one that is missing.
 * Values are rebuilt against a copy of the definition taken before the removal, so the old
 * positions stay readable while the definition itself shrinks.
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

public final class RemoveAttribute implements DataSetChange
{
	private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition attributeSetNameProperty = new DataPropertyDefinition("AttributeSetName", "s", "9", false);
	private static final DataPropertyDefinition attributeNameProperty = new DataPropertyDefinition("AttributeName", "a", "9", false);
	
	/**
	 * Shared by every instance and wrapped into a new DataPropertyDefinitionList on each
	 * getPropertyDefinitions call; the order is model id, set name, attribute name.
	 */
	private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
		modelIdProperty, attributeSetNameProperty, attributeNameProperty
	};
	
	private long modelId;
	private String attributeSetName, attributeName;
	
	public RemoveAttribute(long modelId, String attributeSetName, String attributeName)
	{
		this.modelId = modelId; this.attributeSetName = attributeSetName; this.attributeName = attributeName;
	}
	
	/**
	 * Fields start at their Java defaults (0 and null) and take whatever values the initializer
	 * supplies; any property it does not set keeps that default.
	 */
	public RemoveAttribute(I_DataObjectInitializer s_propertySetter) throws Exception
	{
		s_propertySetter.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, allProperties, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition s_property, I_PropertyValueSetter s_valueSetter) throws PropertyNotFoundException
	{
		// Matches by reference, so only the three static definition instances are recognised; any
		// other definition, even one built with the same arguments, ends in
		// PropertyNotFoundException.
		if(s_property == modelIdProperty)
			s_valueSetter.setLong(modelId);
		else if(s_property == attributeSetNameProperty)
			s_valueSetter.setString(attributeSetName);
		else if(s_property == attributeNameProperty)
			s_valueSetter.setString(attributeName);
		else
			throw new PropertyNotFoundException(s_property);
	}
	public final void setPropertyValue(DataPropertyDefinition s_property, I_PropertyValueGetter s_valueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(s_property == modelIdProperty)
			modelId = s_valueGetter.getLong();
		else if(s_property == attributeSetNameProperty)
			attributeSetName = s_valueGetter.getString();
		else if(s_property == attributeNameProperty)
			attributeName = s_valueGetter.getString();
		else
			throw new PropertyNotFoundException(s_property);
	}
	
	public final String getDescription()
	{
		return "Removing attribute definition '" + attributeSetName + ":" + attributeName + "' from model " + modelId;
	}
	/**
	 * Both structure and content report true because change() edits the set definition and also
	 * rewrites the objects' attribute values.
	 */
	public final boolean isStructureChange() {return true;}
	public final boolean isContentChange() {return true;}
	public final boolean isDisplayChange()  {return false;}
	public final boolean readModels()  {return true;}
	
	public final DataSetChange change(DataSetUnit s_dataSetUnit, DataSet s_dataSet, DataSetGroup s_dataSetGroup) throws Exception
	{
		Message.print("RemoveAttribute", "Removing attribute '" + attributeName + "' from set '" + attributeSetName + "' of model " + modelId);
		
		final String s_dataSetName = s_dataSet.getDataSetName();
		
		// 1. Find model
		Model s_model = s_dataSetUnit.findModel(modelId);
		if(s_model == null) throw new DataSetChangeException("RemoveAttribute : Model " + modelId + " not found in dataset '" + s_dataSetName + "'");
		
		// 2. Find attributesets
		ModelDefinition s_modelDefinition = s_model.getDefinition();
		
		AttributeSetDefinition s_setDefinition = s_modelDefinition.findAttributeSet(attributeSetName);
		if(s_setDefinition == null)
			throw new DataSetChangeException("RemoveAttribute : AttributeSet '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + s_dataSetName + "'");
		
		int i_index = s_setDefinition.indexOf(attributeName);
		if(i_index < 0) throw new DataSetChangeException("RemoveAttribute : Attribute '" + attributeName + " of set '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + s_dataSetName + "'");
		
		// Keep the old layout to read the existing values
		final AttributeSetDefinition s_modifiedDefinition = s_setDefinition.copy();
		// The removal must come after the copy: the copy keeps the old positions that the loop
		// below reads from, while s_setDefinition becomes the shorter layout used for the rebuilt
		// sets.
		s_setDefinition.removeAt(i_index);

		// 6. Look up the legend for the model
		s_dataSetUnit.getLegend().getForModel(modelId);
		
		// 7. Change the objects
		final int i_objectCount = s_model.getObjectCount();
		Message.print("RemoveAttribute", "Changing " + i_objectCount + " objects");
		
		// Forward iteration is fine here because each matching set is replaced in place at index
		// j, so the set counts and indices never change during the loop.
		for(int i=0;i<i_objectCount;i++)
		{
			final SpatialInformationObject s_object = s_model.getObject(i);
			final int i_attributeSetCount = s_object.getAttributeSetCount();
			
			for(int j=0;j<i_attributeSetCount;j++)
			{
				final AttributeSet s_attributeSet = s_object.getAttributeSetAt(j);
				// Only sets whose definition id equals the copy's id are rebuilt; sets belonging
				// to other definitions are left untouched.
				if(s_attributeSet.getSetDefinitionId() != s_modifiedDefinition.getId()) continue;
				
				final Object[] a_values = new Object[s_setDefinition.size()];
				for(int k=0;k<a_values.length;k++)
				{
					// Skips the removed slot by shifting later positions up by one: removing index
					// 1 from a four-attribute set gives k = 0, 1, 2 reading old positions 0, 2, 3.
					final int i_getAt = (k < i_index) ? k : k + 1;
					a_values[k] = s_attributeSet.getObjectAt(s_object, s_modifiedDefinition, s_modifiedDefinition.get(i_getAt), i_getAt, null);
				}
				
				// The replacement keeps the old set id, so the row keeps its identity and only its
				// list of values gets shorter.
				s_object.setAttributeSet(j, AttributeSet.create(s_setDefinition, s_attributeSet.getSetId(), a_values, true));
			}
		}
		
		return null;
	}
}
