package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeComparator;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.mutable.MLong;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Counts how often each distinct value of one attribute occurs across the objects of a model,
 * optionally only for chosen object ids. The values are returned sorted, with their counts.
 */
public final class GetCountedAttributesOperation
	implements DataSetOperation
	{
	/**	The data set name property definition.
	*/
	private static final DataPropertyDefinition dataSetNameProperty =
		new DataPropertyDefinition("DataSetName","d","9",
			false);
	
	/**	The model id property definition.
	*/
	private static final DataPropertyDefinition modelIdProperty =
		new DataPropertyDefinition("ModelId","m","5",false);
	
	/**	The object id property definition.
	*/
	private static final DataPropertyDefinition objectIdProperty =
		new DataPropertyDefinition("ObjectId","o","5",true);
	
	/**	The attribute set name property definition.
	*/
	private static final DataPropertyDefinition attributeSetNameProperty =
		new DataPropertyDefinition("AttributeSetName","s","9",
			false);
	
	/**	The attribute name property definition.
	*/
	private static final DataPropertyDefinition attributeNameProperty =
		new DataPropertyDefinition("AttributeName","a","9",
			false);

	/**	The property definitions.
	*/
	private static final DataPropertyDefinition[] propertyDefinitions =
		{ GetCountedAttributesOperation.dataSetNameProperty,
			GetCountedAttributesOperation.modelIdProperty,
			GetCountedAttributesOperation.objectIdProperty,
			GetCountedAttributesOperation.attributeSetNameProperty,
			GetCountedAttributesOperation.attributeNameProperty };
	
	/**	The name of the data set to query.
	*/
	private String dataSetName;
	
	/**	The model id.
	*/
	private long modelId;
	
	/**	The optional array of selected object identifiers.
	*/
	private long[] objectIds;
	
	/**	The attribute set name.
	*/
	private String attributeSetName;
	
	/**	The attribute name.
	*/
	private String attributeName;
	
	/**	Initializes an instance of <code>GetCountedAttributesOperation
	*	</code>.
	*	@param	dataSetName			The name of the data set to query.
	*	@param	modelId				The model id.
	*	@param	objectIds			The optional sorted array of object identifiers.
	*	@param	attributeSetName	The attribute set name.
	*	@param	attributeName		The attribute name.
	*/
	public GetCountedAttributesOperation(String dataSetName, long modelId,
		long[] objectIds, String attributeSetName, String attributeName)
		{
		// Make sure the array is sorted if supplied.
		if(objectIds != null)
			{
			// Ids must be in ascending order because runOperation looks them up with
			// Arrays.binarySearch. Equal neighbours pass this check, so duplicates are allowed,
			// and arrays of length 0 or 1 are always accepted.
			for(int i = 0; i < objectIds.length - 1; i++)
				{
				if(objectIds[i] > objectIds[i+1])
					{
					throw new IllegalArgumentException("GetCountedAttributesOperation : "
						+ "The object identifier array is not sorted");
					}
				}
			}
		
		this.dataSetName = dataSetName;
		this.modelId = modelId;
		this.objectIds = objectIds;
		this.attributeSetName = attributeSetName;
		this.attributeName = attributeName;
		}
	
	/**	Initializes an instance of <code>GetCountedAttributesOperation</code>.
	*	@param	initializer			Contains the property values that specify the
	*								parameters.
	*	@throws	Exception			Thrown if parameter initialization failed.
	*/
	public GetCountedAttributesOperation(I_DataObjectInitializer initializer)
		throws Exception
		{
		// Fields start at their Java defaults; any property the initializer does not set keeps
		// that default, and a null objectIds means no id filter.
		initializer.setPropertyValues(this);
		}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,
			GetCountedAttributesOperation.propertyDefinitions,null,null);
		}
	
	public final void getPropertyValue(DataPropertyDefinition property,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
		{
		if(property == GetCountedAttributesOperation.dataSetNameProperty)
			{
			setter.setString(this.dataSetName);
			}
		else
		if(property == GetCountedAttributesOperation.modelIdProperty)
			{
			setter.setLong(this.modelId);
			}
		else
		if(property == GetCountedAttributesOperation.objectIdProperty)
			{
			setter.setLongs(this.objectIds);
			}
		else
		if(property == GetCountedAttributesOperation.attributeSetNameProperty)
			{
			setter.setString(this.attributeSetName);
			}
		else
		if(property == GetCountedAttributesOperation.attributeNameProperty)
			{
			setter.setString(this.attributeName);
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
	
	public final void setPropertyValue(DataPropertyDefinition property,
		I_PropertyValueGetter getter) throws PropertyNotFoundException,
			InvalidPropertyValueException
		{
		if(property == GetCountedAttributesOperation.dataSetNameProperty)
			{
			this.dataSetName = getter.getString();
			}
		else
		if(property == GetCountedAttributesOperation.modelIdProperty)
			{
			this.modelId = getter.getLong();
			}
		else
		if(property == GetCountedAttributesOperation.objectIdProperty)
			{
			this.objectIds = getter.getLongs();
			}
		else
		if(property == GetCountedAttributesOperation.attributeSetNameProperty)
			{
			this.attributeSetName = getter.getString();
			}
		else
		if(property == GetCountedAttributesOperation.attributeNameProperty)
			{
			this.attributeName = getter.getString();
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
		
	@Override
	public final String[] getDataSetNames()
		{
		String[] dataSetNames = { this.dataSetName };
		return dataSetNames;
		}
	
	@Override
	public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
		throws Exception
		{
		DataSet dataSet = dataSetGroup.getDataSet(this.dataSetName);
		
		// Keys rely on the values' equals and hashCode. Capacity 1024 with load factor 0.75 holds
		// 768 distinct values before the table grows.
		HashMap<Object,MLong> instanceMap = new HashMap<Object,MLong>(1024,0.75f);
		
		// Get the model definition.
		ModelDefinition modelDefinition = dataSet.getModelDefinition(this.modelId);
		
		// Resolve the attribute set.
		AttributeSetDefinition attributeSet = modelDefinition.findAttributeSet(this.attributeSetName);
		
		// A missing attribute set or attribute fails the whole operation instead of returning an
		// empty result.
		if(attributeSet == null)
			{
			throw new RuntimeException("GetCountedAttributesOperation : Unable to find attribute set '"
				+ this.attributeSetName + "' in model " + this.modelId + " of dataset '"
				+ this.dataSetName + "'");
			}
		
		attributeSet.getId();
		
		// Resolve the attribute.
		AttributeDefinition attribute = attributeSet.find(this.attributeName);
		
		// The index of the attribute.
		int attributeIndex = attributeSet.indexOf(this.attributeName);
		
		if(attribute == null)
			{
			throw new RuntimeException("GetCountedAttributesOperation : Unable to find attribute '"
				+ this.attributeName + " in attribute set '" + this.attributeSetName + "' of model "
				+ this.modelId + " of dataset '" + this.dataSetName + "'");
			}
		
		// Create an attribute name list.
		AttributeNameList attributeNameList = new AttributeNameList();
		// Only this one attribute is requested from the model.
		attributeNameList.add(this.attributeSetName,this.attributeName);
		
		// Query the model.
		ModelIterator modelIterator = dataSet.getModel(this.modelId,null,false,true,attributeNameList);
		
		Model currentModel = null;
		
		while((currentModel = modelIterator.nextBlock()) != null)
			{
			int objectCount = currentModel.getObjectCount();
			
			for(int i = 0; i < objectCount; i++)
				{
				SpatialInformationObject object = currentModel.getObject(i);
				
				// Get the object id.
				long objectId = object.getObjectId();
				
				boolean includeObject = true;
				
				// A null or empty id array means no filter, so every object is counted.
				if(this.objectIds != null && this.objectIds.length > 0)
					{
					includeObject = (Arrays.binarySearch(this.objectIds,objectId) >= 0);
					}
				
				if(includeObject)
					{
					// Get the associated attribute instances.
					Object[] instances = object.getAttributeValuesAt(dataSet,modelDefinition,
						attributeSet,attribute,attributeIndex);
					
					// Each non-null instance counts once. An object with several values adds to
					// each, and a value repeated within one object is counted each time. Example:
					// instances A, B, A give A a count of 2 and B a count of 1.
					for(int j = 0; j < instances.length; j++)
						{
						Object instance = instances[j];
						
						if(instance != null)
							{
							// Look up the instance in the table.
							MLong count = instanceMap.get(instance);
							
							// The MLong is updated in place, so the map is written only for a
							// value's first occurrence.
							if(count == null)
								{
								// Add as first instance.
								instanceMap.put(instance,new MLong(1L));
								}
							else
								{
								// Increment count.
								count.set(count.get() + 1L);
								}
							}
						}
					}
				}
			}
		
		// Close the model iterator.
		modelIterator.close();
		
		// Get the unique values.
		Object[] attributes = instanceMap.keySet().toArray();
		
		// Sort the instances.
		Arrays.sort(attributes,new AttributeComparator());
		
		// The array of instance counts.
		long[] instanceCounts = new long[attributes.length];
		
		// attributes and instanceCounts are parallel: instanceCounts[i] is the count for
		// attributes[i], in AttributeComparator order. The lookup never returns null because every
		// key came from this map.
		for(int i = 0; i < attributes.length; i++)
			{
			Object attributeValue = attributes[i];
			MLong instanceCount = instanceMap.get(attributeValue);
			
			instanceCounts[i] = instanceCount.get();
			}
		
		GetCountedAttributesResult result = new GetCountedAttributesResult(attributes,instanceCounts);
		return result;
		}
		
	}
/* end of class GetCountedAttributesOperation */
