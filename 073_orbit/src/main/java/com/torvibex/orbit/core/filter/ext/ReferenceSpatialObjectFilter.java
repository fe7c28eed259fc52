/*
 * Builds a filter from one stored object. It looks the object up by data set name, model id and
 * object id, can widen the object's path into an area at a parallel offset, and wraps the
 * resulting shape in a SpatialObjectFilter. The lookup runs lazily in initialize and the wrapped
 * filter is kept, so every later filter call, and close, is forwarded to it and needs initialize
 * to have run first. The four settings come either from a constructor or, by name, through the
 * property getter and setter pair.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectIdRestriction;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

public final class ReferenceSpatialObjectFilter
	implements ObjectFilter
{
	/**
	 * The getter and setter compare property descriptors by identity, so these shared static
	 * instances are the keys. The array below lists the same four in the order
	 * getPropertyDefinitions reports them.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition =
		new DataPropertyDefinition("DataSetName", "d", "9", false);
	
	private static final DataPropertyDefinition modelIdDefinition =
		new DataPropertyDefinition("ModelId", "m", "5", false);
	
	private static final DataPropertyDefinition objectIdDefinition =
		new DataPropertyDefinition("ObjectId", "o", "5", false);
	
	private static final DataPropertyDefinition parallelOffsetDefinition =
		new DataPropertyDefinition("ParallelOffset", "p", "7", false);
	
	private static final DataPropertyDefinition propertyDefinitions[] =
	{
		dataSetNameDefinition, modelIdDefinition, objectIdDefinition, 
		parallelOffsetDefinition
	};
	
	private String dataSetName;
	private long modelId;
	private long objectId;
	private double parallelOffset;
	/**
	 * Null until the first initialize call, then built once and reused. Changing the properties
	 * after that has no effect on it.
	 */
	private SpatialObjectFilter spatialObjectFilter;
	
	public ReferenceSpatialObjectFilter(String dataSetName, long modelId, long objectId, double parallelOffset)
	{
		this.dataSetName = dataSetName;
		this.modelId = modelId;
		this.objectId = objectId;
		this.parallelOffset = parallelOffset;
	}
	
	public ReferenceSpatialObjectFilter(String dataSetName, long modelId, long objectId)
	{
		// With an offset of 0, initialize uses the found object's own shape and makes no parallel.
		this(dataSetName, modelId, objectId, 0);
	}
	
	public ReferenceSpatialObjectFilter(I_DataObjectInitializer dataObjectInitializer)
		throws Exception
	{
		// The initializer fills the four fields through setPropertyValue; no value is checked
		// here.
		dataObjectInitializer.setPropertyValues(this);
	}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter propertyValueSetter)
		throws PropertyNotFoundException
	{
		if(dataPropertyDefinition == dataSetNameDefinition)
		{
			propertyValueSetter.setString(dataSetName);
		}
		else
		if(dataPropertyDefinition == modelIdDefinition)
		{
			propertyValueSetter.setLong(modelId);
		}
		else
		if(dataPropertyDefinition == objectIdDefinition)
		{
			propertyValueSetter.setLong(objectId);
		}
		else
		if(dataPropertyDefinition == parallelOffsetDefinition)
		{
			propertyValueSetter.setDouble(parallelOffset);
		}
		else
		{
			throw new PropertyNotFoundException(dataPropertyDefinition);
		}
	}

	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter propertyValueGetter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if(dataPropertyDefinition == dataSetNameDefinition)
		{
			dataSetName = propertyValueGetter.getString();
		}
		else
		if(dataPropertyDefinition == modelIdDefinition)
		{
			modelId = propertyValueGetter.getLong();
		}
		else
		if(dataPropertyDefinition == objectIdDefinition)
		{
			objectId = propertyValueGetter.getLong();
		}
		else
		if(dataPropertyDefinition == parallelOffsetDefinition)
		{
			parallelOffset = propertyValueGetter.getDouble();
		}
		else
		{
			throw new PropertyNotFoundException(dataPropertyDefinition);
		}
	}
	
	@Override
	public final void initialize(DataSetGroup dataSetGroup)
	{
		// Only the first initialize does the lookup; later calls go straight to forwarding
		// initialize to the cached filter.
		if(spatialObjectFilter == null)
		{
			SpatialInformationObject spatialInformationObject = null;
			
			try
			{
				Message.print("ReferenceSpatialObjectFilter", "Finding filter object "+objectId+" in model");
				DataSet dataSet = dataSetGroup.getDataSet(dataSetName);
				// The query is restricted to the single wanted id, and only the first returned
				// object is kept if several come back.
				ObjectIdRestriction objectIdRestriction = new ObjectIdRestriction(new long[]{objectId});
				SpatialInformationObject spatialInformationObjects[] =
					dataSet.getObjects(modelId, objectIdRestriction, null, null);
				spatialInformationObject = (spatialInformationObjects.length == 0 ? null :
					spatialInformationObjects[0]);
			}
			catch(Exception exception)
			{
				// A failed lookup is only logged here; spatialInformationObject stays null, so the
				// check below turns it into the "Unable to find" runtime exception.
				Message.printError("ReferenceSpatialObjectFilter",  exception,
					"Error while getting filter object");
			}
			
			if(spatialInformationObject == null)
			{
				throw new RuntimeException("ReferenceSpatialObjectFilter : Unable to find object "+
					objectId+" in model "+modelId+" of dataset '"+dataSetName+"' for overlap filter");
			}
			
			SpatialObject spatialObject = spatialInformationObject.getSpatialObject();
			
			if(spatialObject == null)
			{
				throw new RuntimeException("ReferenceSpatialObjectFilter : No spatial data in object "+
					objectId+" in model "+modelId+" of dataset '"+dataSetName+"' for overlap filter");
			}
			
			// For example, an offset of 2.5 replaces the object with a SpatialArea built from
			// Parallel.createOuterMiter(path, 2.5), while a zero offset keeps the object's own
			// shape.
			if(parallelOffset != 0)
			{
				SPath path = spatialObject.getPath();
				
				// No parallel can be made without a path, so the original shape is used unchanged
				// and only a warning is logged.
				if(path == null)
				{
					Message.printWarning("ReferenceSpatialObjectFilter", "Unable to get path to create a parallel");
				}
				else
				{
					SPath parallel = Parallel.createOuterMiter(path, parallelOffset);
					spatialObject = new SpatialArea(parallel);
					Message.print("ReferenceSpatialObjectFilter", "Created a parallel path at offset "+parallelOffset);
				}
			}
			
			spatialObjectFilter = new SpatialObjectFilter(spatialObject);
		}
		
		// Runs on every call, including the first, so the wrapped filter is initialized against
		// the group passed in each time.
		spatialObjectFilter.initialize(dataSetGroup);
	}
	
	@Override
	public final void close()
	{
		// Delegates like the methods below, and relies on spatialObjectFilter having been set by
		// an earlier initialize.
		spatialObjectFilter.close();
	}

	@Override
	public final Boolean filterDataSet(DataSet dataSet)
	{
		return spatialObjectFilter.filterDataSet(dataSet);
	}

	@Override
	public final Boolean filterModel(DataSet dataSet, ModelDefinition modelDefinition)
	{
		return spatialObjectFilter.filterModel(dataSet, modelDefinition);
	}

	@Override
	public final Boolean filterObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject)
		throws Exception
	{
		return spatialObjectFilter.filterObject(dataSet, modelDefinition, spatialInformationObject);
	}

	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet, ModelDefinition modelDefinition)
	{
		return spatialObjectFilter.isSpatialObjectUsed(dataSet, modelDefinition);
	}

	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition modelDefinition, AttributeNameList attributeNameList)
	{
		spatialObjectFilter.addUsedAttributes(dataSet, modelDefinition, attributeNameList);
	}
}
