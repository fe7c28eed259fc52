package com.torvibex.orbit.core.model;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * The properties of a model.
*/
public final class ModelProperties implements I_DataObject
{
	/* I_DataObject support */

	//The DataSetName property
	private static final DataPropertyDefinition dataSetNameProperty=new DataPropertyDefinition("DataSetName","d","9",false);

	//The ModelId property
	private static final DataPropertyDefinition modelIdProperty=new DataPropertyDefinition("ModelId","m","5",false);

	//The ObjectCount property
	private static final DataPropertyDefinition objectCountProperty=new DataPropertyDefinition("ObjectCount","o","5",false);

	//The Bounds property
	private static final DataPropertyDefinition boundsProperty=new DataPropertyDefinition("Bounds","b","7",true);

	//The property definition array
	private static final DataPropertyDefinition[] propertyDefinitionArray={
		dataSetNameProperty,modelIdProperty,objectCountProperty,boundsProperty
	};

	/* I_DataObject methods */

	/**
	 * Gets the definitions of the properties for the data object.
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0,propertyDefinitionArray,null,null);
	}

	/**
	 * Gets the value of a property.
	 * @param property The property definition
	 * @param value The value setter
	 */
	public final void getPropertyValue(DataPropertyDefinition property,I_PropertyValueSetter value) throws PropertyNotFoundException
	{
		// Properties are matched by identity against the static definitions; any other instance
		// throws PropertyNotFoundException.
		if (property==dataSetNameProperty)
		{
			value.setString(dataSetName);
			return;
		}
		else if (property==modelIdProperty)
		{
			value.setLong(modelId);
			return;
		}
		else if (property==objectCountProperty)
		{
			// The object count is held as a long and is written and read through the long
			// accessors.
			value.setLong(objectCount);
			return;
		}
		else if (property==boundsProperty)
		{
			value.setDoubles(bounds);
			return;
		}

		throw new PropertyNotFoundException(property);
	}

	/**
	 * Sets the value of a property.
	 * @param property The property definition
	 * @param value The value getter
	 */
	public final void setPropertyValue(DataPropertyDefinition property,I_PropertyValueGetter value) throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if (property==dataSetNameProperty)
		{
			dataSetName=value.getString();
			return;
		}
		else if (property==modelIdProperty)
		{
			modelId=value.getLong();
			return;
		}
		else if (property==objectCountProperty)
		{
			objectCount=value.getLong();
			return;
		}
		else if (property==boundsProperty)
		{
			bounds=value.getDoubles();
			return;
		}

		throw new PropertyNotFoundException(property);
	}

	/* Members */

	//The data set name
	private String dataSetName;

	//The model id
	private long modelId;

	//The object count
	private long objectCount;

	//The model bounds
	private double[] bounds;

	public ModelProperties(String dataSetName,long modelId,long objectCount,double[] bounds)
	{
		this.dataSetName=dataSetName;
		this.modelId=modelId;
		this.objectCount=objectCount;
		this.bounds=bounds;
	}
	/**
	 * Fields the initializer does not set keep their defaults: null for the name and bounds, 0 for
	 * the counts.
	 */
	public ModelProperties(I_DataObjectInitializer init) throws Exception
	{
		init.setPropertyValues(this);
	}

	/**
	 * Gets the data set name.
	 */
	public final String getDataSetName()
	{
		return dataSetName;
	}

	/**
	 * Gets the model id.
	 */
	public final long getModelId()
	{
		return modelId;
	}

	/**
	 * Gets the object count.
	 */
	public final long getObjectCount()
	{
		return objectCount;
	}

	/**
	 * Gets the bounds.
	 */
	public final double[] getBounds()
	{
		// Returns the internal array, so changes made by the caller affect this instance.
		return bounds;
	}

	/**
	 * Gets the string representation.
	 */
	@Override
	public final String toString()
	{
		// Null bounds are printed as "bounds=null".
		String sbounds=null;

		if (bounds!=null)
		{
			// Entries 0 and 1 are printed as min and entries 2 and 3 as max, so bounds must hold
			// at least four values. For example, {0,1,10,20} gives "min:0.0,1.0,max:10.0,20.0".
			sbounds="min:"+bounds[0]+","+bounds[1]+",max:"+bounds[2]+","+bounds[3];
		}

		return "[ModelProperties:datasetname='"+dataSetName+"'"+",modelid="+modelId+",objectcount="+objectCount+",bounds="+sbounds+"]";
	}
}
