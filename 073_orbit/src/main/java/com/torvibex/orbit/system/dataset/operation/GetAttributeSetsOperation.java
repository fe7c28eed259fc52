/*
 * Collects the attribute sets of one named attribute set definition for objects in one model of
 * one data set. Each set is returned paired with its object id, optionally only for a sorted list
 * of ids. runOperation resolves the model and attribute set definition, then streams the model
 * block by block. It validates each set against its definition and stops early with a null result
 * once more than maximumSets have been gathered. Settings go through the property methods, so an
 * I_DataObjectInitializer can also build the operation.
 */
package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeSetHolder;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;

public final class GetAttributeSetsOperation
		implements DataSetOperation
{

	private static final DataPropertyDefinition dataSetNameProperty =
		new DataPropertyDefinition("DataSetName", "d", "9", false);

	private static final DataPropertyDefinition modelIdProperty =
		new DataPropertyDefinition("ModelId", "m", "5", false);
	
	private static final DataPropertyDefinition objectIdProperty =
		new DataPropertyDefinition("ObjectId", "o", "5", true);
	
	private static final DataPropertyDefinition attributeSetNameProperty =
		new DataPropertyDefinition("AttributeSetName", "s", "9", false);

	private static final DataPropertyDefinition maximumSetsProperty =
		new DataPropertyDefinition("MaximumSets", "x", "4", false);

	private static final DataPropertyDefinition[] propertyDefinitions =
		new DataPropertyDefinition[]
		{
			dataSetNameProperty,
			modelIdProperty,
			objectIdProperty,
			attributeSetNameProperty,
			maximumSetsProperty,
		};

	private String dataSetName;
	private long modelId;
	/**
	 * Must be ascending, because runOperation looks ids up with Arrays.binarySearch. Null or empty
	 * selects every object in the model.
	 */
	private long[] objectIds;
	private String attributeSetName;
	/**
	 * Zero or negative means no limit on the number of sets.
	 */
	private int maximumSets;

	/**
	 * Checks only that no id is greater than the next, so duplicates pass: {3, 7, 7, 9} is
	 * accepted while {5, 2} throws IllegalArgumentException. The initializer constructor and
	 * setPropertyValue skip this check, so ids arriving that way must already be sorted.
	 */
	public GetAttributeSetsOperation(String dataSetName, long modelId,
		long[] objectIds, String attributeSetName, int maximumSets)
	{
		if (objectIds != null)
		{
			for (int i = 0; i < objectIds.length - 1; i++)
			{
				if (objectIds[i] > objectIds[i + 1])
				{
					throw new IllegalArgumentException(
						"GetAttributeSetsOperation : The object identifier array is not sorted");
				}
			}
		}
		this.dataSetName = dataSetName;
		this.modelId = modelId;
		this.objectIds = objectIds;
		this.attributeSetName = attributeSetName;
		this.maximumSets = maximumSets;
	}

	public GetAttributeSetsOperation(I_DataObjectInitializer initializer) throws Exception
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
		if (definition == dataSetNameProperty)
		{
			setter.setString(this.dataSetName);
		}
		else if (definition == modelIdProperty)
		{
			setter.setLong(this.modelId);
		}
		else if (definition == objectIdProperty)
		{
			setter.setLongs(this.objectIds);
		}
		else if (definition == attributeSetNameProperty)
		{
			setter.setString(this.attributeSetName);
		}
		else if (definition == maximumSetsProperty)
		{
			setter.setInt(this.maximumSets);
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
		else if (definition == modelIdProperty)
		{
			this.modelId = getter.getLong();
		}
		else if (definition == objectIdProperty)
		{
			// Stored as given, with no sort or order check.
			this.objectIds = getter.getLongs();
		}
		else if (definition == attributeSetNameProperty)
		{
			this.attributeSetName = getter.getString();
		}
		else if (definition == maximumSetsProperty)
		{
			this.maximumSets = getter.getInt();
		}
		else
		{
			throw new PropertyNotFoundException(definition);
		}
	}

	public final String[] getDataSetNames()
	{
		return new String[] { dataSetName };
	}

	/**
	 * Resolves the data set, model definition and attribute set definition first, then visits
	 * every object and gathers matching sets into a list of holders.
	 */
	public final DataSetOperationResult runOperation(DataSetGroup group) throws Exception
	{
		DataSet dataSet = group.getDataSet(dataSetName);

		ArrayList list = new ArrayList(100);

		ModelDefinition modelDefinition = dataSet.getModelDefinition(this.modelId);
		AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet(
			this.attributeSetName);
		// An unknown attribute set name fails at once with a message naming the set, model and
		// data set, before any iterator is opened.
		if (attributeSetDefinition == null)
		{
			throw new RuntimeException("GetAttributeSetsOperation : Unable to find attribute set '"
				+ this.attributeSetName + "' in model " + this.modelId + " of dataset '" + this.dataSetName + "'");
		}
		attributeSetDefinition.getId();

		// No view is given, so every object of the model is visited regardless of location.
		ModelIterator it = dataSet.getModel(this.modelId, null, false, true, null);
		Model block;
		while ((block = it.nextBlock()) != null)
		{
			int count = block.getObjectCount();
			for (int i = 0; i < count; i++)
			{
				SpatialInformationObject information = block.getObject(i);
				long objectId = information.getObjectId();
				boolean add = false;
				if ((this.objectIds == null) || (this.objectIds.length <= 0))
				{
					add = true;
				}
				else
				{
					// A non-negative index from binarySearch means the id is present.
					add = (Arrays.binarySearch(this.objectIds, objectId) >= 0);
				}
				if (add)
				{
					// An object may supply several sets. Each one is validated and then kept as
					// its own holder carrying the same object id.
					AttributeSet[] sets = information.getAttributeSets(
						dataSet, modelDefinition, attributeSetDefinition);
					for (int j = 0; j < sets.length; j++)
					{
						AttributeSet set = sets[j];
						set.validate(information, attributeSetDefinition);
						list.add(new AttributeSetHolder(objectId, set));
						// Too many sets: a null result signals the overflow
						if ((maximumSets > 0) && (list.size() > maximumSets))
						{
							// With maximumSets 2, adding a third set makes the size 3, which
							// exceeds 2. The iterator is closed and the caller gets a result whose
							// holders are null, not a truncated list.
							it.close();
							return new GetAttributeSetsResult((AttributeSetHolder[]) null);
						}
					}
				}
			}
		}
		it.close();
		// The empty typed array only fixes the element type, and toArray allocates one of the
		// list's size. No matches give a zero-length array, not null.
		AttributeSetHolder[] holders = (AttributeSetHolder[]) list.toArray(new AttributeSetHolder[] {});

		return new GetAttributeSetsResult(holders);
	}

}
