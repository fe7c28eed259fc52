/*
 * Fetches the objects of one named data set that satisfy an attribute restriction. It returns each
 * object wrapped with the data set name and model id. The restriction supplies the model id as
 * well as the filter, so dataSetName and attributeRestriction together describe the whole query.
 * Both are read and written through the property methods, which also lets an
 * I_DataObjectInitializer build the operation.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class FindObjectsOperation
		implements DataSetOperation
{

	private static final DataPropertyDefinition dataSetNameProperty =
		new DataPropertyDefinition("DataSetName", "d", "9", false);
	
	/**
	 * Property holding the AttributeRestriction, which is read and written as a single object.
	 */
	private static final DataPropertyDefinition restrictionProperty =
		new DataPropertyDefinition("Restriction", "r", AttributeRestriction.class.getName(), false);
	
	private static final DataPropertyDefinition[] propertyDefinitions =
		new DataPropertyDefinition[]
		{
			dataSetNameProperty,
			restrictionProperty,
		};

	/**
	 * The one data set queried. getDataSetNames reports it as a one-element array.
	 */
	private String dataSetName;
	private AttributeRestriction attributeRestriction;

	public FindObjectsOperation(String dataSetName, AttributeRestriction attributeRestriction)
	{
		this.dataSetName = dataSetName;
		this.attributeRestriction = attributeRestriction;
	}

	public FindObjectsOperation(I_DataObjectInitializer initializer) throws Exception
	{
		initializer.setPropertyValues(this);
	}

	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	public final void getPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		// Definitions match by identity, so only the two static instances above are recognised.
		if (definition == dataSetNameProperty)
		{
			setter.setString(this.dataSetName);
		}
		else if (definition == restrictionProperty)
		{
			setter.setObject(this.attributeRestriction);
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	public final void setPropertyValue(
		DataPropertyDefinition definition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (definition == dataSetNameProperty)
		{
			this.dataSetName = getter.getString();
		}
		else if (definition == restrictionProperty)
		{
			// The cast needs the getter to deliver an AttributeRestriction or null.
			this.attributeRestriction = (AttributeRestriction) getter.getObject();
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	public final AttributeRestriction getAttributeRestriction()
	{
		return this.attributeRestriction;
	}

	/**
	 * Builds a new one-element array on each call. A null name gives an array holding one null.
	 */
	public final String[] getDataSetNames()
	{
		return new String[] { dataSetName };
	}

	/**
	 * attributeRestriction must be non-null, since its model id is read before anything else. The
	 * same id both selects the model in getObjects and is stored in every holder.
	 */
	public final DataSetOperationResult runOperation(DataSetGroup group) throws Exception
	{
		DataSet dataSet = group.getDataSet(dataSetName);
		
		long modelId = this.attributeRestriction.getModelId();
		// The two null arguments are passed as is, and the restriction does the filtering.
		SpatialInformationObject[] objects = dataSet.getObjects(
			modelId, null, null, this.attributeRestriction);
		
		// Each holder records the data set name and model id alongside its object, keeping the
		// order getObjects returned. A zero-length objects array gives an empty result rather than
		// null.
		ObjectHolder[] holders = new ObjectHolder[objects.length];
		for (int i = 0; i < holders.length; i++)
		{
			holders[i] = new ObjectHolder(this.dataSetName, modelId, objects[i]);
		}
		
		return new FindObjectsResult(holders);
	}

}
