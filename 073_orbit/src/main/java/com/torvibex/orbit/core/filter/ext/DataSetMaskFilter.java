/*
 * Keeps exactly the objects that a dataset mask marks, looked up by model identifier and object
 * identifier. The mask comes from the constructor, which refuses null, or from the single mask
 * property. Dataset and model levels give no decision, and neither spatial data nor attributes are
 * read, so all the work happens in filterObject.
 */
package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.mask.DataSetMask;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * <code>DataSetMaskFilter</code> class.<BR><BR>
 * <code>Keywords :</code> Filter, Tool, Mask, Dataset
 */
public final class DataSetMaskFilter implements ObjectFilter
{
	/**
	 * Single property carrying the whole mask object, which getPropertyValue hands back unchanged.
	 */
	private static final DataPropertyDefinition maskProperty = new DataPropertyDefinition("DataSetMask", "m", DataSetMask.class.getName(), false);

	private static final DataPropertyDefinition[] propertyDefinitions =
	{
		maskProperty
	};

	/**
	 * Constructor
	 * @param dataSetMask Dataset mask
	 */
	public DataSetMaskFilter(DataSetMask dataSetMask)
	{
		if (dataSetMask == null)
		{
			throw new IllegalArgumentException("DataSetMaskFilter : Dataset mask cannot be null");
		}

		this.mask = dataSetMask;
	}

	/**
	 * Constructor
	 * @param initializer Initializer
	 */
	public DataSetMaskFilter(I_DataObjectInitializer initializer) throws Exception
	{
		// The mask is assigned only if the initializer sets the mask property; the null check of
		// the other constructor does not run on this path.
		initializer.setPropertyValues(this);
	}
		
	/**
	 * Return the data property definition list
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	
	/**
	 * Get the value of a given data property.
	 * @param propertyDefinition Property definition
	 * @param propertyValue Property value setter
	 */
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue) throws PropertyNotFoundException
	{
		if (propertyDefinition == maskProperty)
		{
			propertyValue.setObject(mask);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Set the value of a given data property.
	 * @param propertyDefinition Property definition
	 * @param propertyValue Property value getter
	 */
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == maskProperty)
		{
			// Casts the stored object; a value of another type raises ClassCastException.
			mask = (DataSetMask) propertyValue.getObject();
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void initialize(DataSetGroup dataSetGroup)
	{
	}

	@Override
	public final void close()
	{
	}
	
	@Override
	public final Boolean filterDataSet(DataSet dataSet)
	{
		// null means no decision, so a combined filter judges the dataset by its other members.
		return null;
	}

	@Override
	public final Boolean filterModel(DataSet dataSet, ModelDefinition modelDefinition)
	{
		return null;
	}

	@Override
	public final Boolean filterObject(DataSet dataSet, ModelDefinition modelDefinition, SpatialInformationObject spatialInformationObject)
	{
		Boolean result;

		// A masked object passes, so the mask lists the objects to keep. If the mask holds object
		// 42 of this model, that object gets TRUE and every other object gets FALSE.
		if (mask.isMasked(modelDefinition.getId(), spatialInformationObject.getObjectId()))
		{
			result = Boolean.TRUE;
		}
		else
		{
			result = Boolean.FALSE;
		}

		return result;
	}

	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet, ModelDefinition modelDefinition)
	{
		// The mask is keyed by identifiers only, so no spatial object is needed.
		return false;
	}

	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition modelDefinition, AttributeNameList attributeNameList)
	{
	}

	private DataSetMask mask;
}
