/*
 * Removes the join definition tied to a named attribute set from a model, together with every join
 * that depends on it. It then deletes from every object the attribute sets whose definition id is
 * a target of any removed join. change() requires the model, the attribute set definition and a
 * join definition found under the same name, and each missing one raises DataSetChangeException.
 * Dependent joins are gathered before anything is removed, and their target ids are merged into
 * one set that drives the per-object cleanup.
 */
package com.torvibex.orbit.system.dataset.operation.change;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.model.definition.join.JoinDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

import java.util.TreeSet;

public final class RemoveJoin implements DataSetChange
{
	private static final DataPropertyDefinition modelIdProperty = new DataPropertyDefinition("ModelId", "m", "5", false);
	private static final DataPropertyDefinition attributeSetNameProperty = new DataPropertyDefinition("AttributeSetName", "s", "9", false);
	
	private static final DataPropertyDefinition[] allProperties = new DataPropertyDefinition[] {
		modelIdProperty, attributeSetNameProperty
	};
	
	private long modelId;
	private String attributeSetName;
	
	public RemoveJoin(long modelId, String attributeSetName)
	{
		this.modelId = modelId; this.attributeSetName = attributeSetName;
	}
	
	/**
	 * Fields keep their Java defaults (0 and null) for any property the initializer does not
	 * supply.
	 */
	public RemoveJoin(I_DataObjectInitializer s_propertySetter) throws Exception
	{
		s_propertySetter.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, allProperties, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition s_property, I_PropertyValueSetter s_valueSetter) throws PropertyNotFoundException
	{
		// Reference comparison: only the two static definition instances match, and all others
		// throw PropertyNotFoundException.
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
		return "Removing join definition '" + attributeSetName + "' from model " + modelId;
	}
	public final boolean isStructureChange() {return true;}
	public final boolean isContentChange() {return true;}
	public final boolean isDisplayChange()  {return false;}

	public final boolean readModels()  {return true;}
	
	public final DataSetChange change(DataSetUnit s_dataSetUnit, DataSet s_dataSet, DataSetGroup s_dataSetGroup) throws Exception
	{
		Message.print("RemoveJoin", "Removing attributeset join '" + attributeSetName + "' of model " + modelId);
		
		final String s_dataSetName = s_dataSet.getDataSetName();
		
		// 1. Find model
		Model s_model = s_dataSetUnit.findModel(modelId);
		if(s_model == null) throw new DataSetChangeException("RemoveJoin : Model " + modelId + " not found in dataset '" + s_dataSetName + "'");
		
		// 2. Find attributeset
		ModelDefinition s_modelDefinition = s_model.getDefinition();
		
		AttributeSetDefinition s_setDefinition = s_modelDefinition.findAttributeSet(attributeSetName);
		if(s_setDefinition == null)
			throw new DataSetChangeException("RemoveJoin : AttributeSet '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + s_dataSetName + "'");
		
		// 3. Find join definition
		final JoinDefinition s_joinDefinition = s_modelDefinition.findJoinDefinition(attributeSetName);
		if(s_joinDefinition == null)
			throw new DataSetChangeException("RemoveJoin : Join definition for attributeset '" + attributeSetName + "' not found in model " + modelId + " of dataset '" + s_dataSetName + "'");
		
		final ModelDefinition s_currentDefinition = s_model.getDefinition();
		// Dependents are computed while the root join is still part of the definition, before any
		// of the removals below.
		final JoinDefinition[] a_joinsToRemove = JoinDefinition.getAllDependentJoins(s_currentDefinition, s_joinDefinition);
		
		s_currentDefinition.removeJoinDefinition(s_joinDefinition);
		
		for(int i=0;i<a_joinsToRemove.length;i++)
			s_currentDefinition.removeJoinDefinition(a_joinsToRemove[i]);

		// Collect all target attributesets for joins
		TreeSet s_collectTargetAttributeSets = new TreeSet();
		s_collectTargetAttributeSets.add(s_joinDefinition.getTargetAttributeSetId());
		for(int i=0;i<a_joinsToRemove.length;i++) s_collectTargetAttributeSets.add(a_joinsToRemove[i].getTargetAttributeSetId());
		
		// Now we need to remove all attributesets referring to one of the definitions
		
		// 7. Change the objects
		final int i_objectCount = s_model.getObjectCount();
		Message.print("RemoveJoin", "Changing " + i_objectCount + " objects");
		
		for(int i=0;i<i_objectCount;i++)
		{
			final SpatialInformationObject s_object = s_model.getObject(i);
			final int i_attributeSetCount = s_object.getAttributeSetCount();
			
			// Backward scan so that removing index j leaves the lower, still unvisited indices in
			// place.
			for(int j=i_attributeSetCount - 1;j>=0;j--)
			{
				// Any set whose definition id is one of the collected targets is removed,
				// whichever of the removed joins produced it.
				if(s_collectTargetAttributeSets.contains(s_object.getAttributeSetAt(j).getSetDefinitionId()))
					s_object.removeAttributeSet(j);
			}
		}
		
		return null;
	}

}
