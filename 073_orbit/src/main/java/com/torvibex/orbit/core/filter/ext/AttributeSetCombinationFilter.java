package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.AttributeSetFilter;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * This filter checks the combinations of attribute sets of the objects of one
 * model of one data-set with an inner attribute set filter.
 */
public final class AttributeSetCombinationFilter
implements ObjectFilter
{
	/**
	 * Compared by identity in getPropertyValue and setPropertyValue; callers must use these
	 * instances.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition;
	private static final DataPropertyDefinition modelIdDefinition;
	private static final DataPropertyDefinition attributeSetFilterDefinition;
	private static final DataPropertyDefinition propertyDefinitions[];

	static
	{
		dataSetNameDefinition = new DataPropertyDefinition
			("DataSetName","d","9",false);
		modelIdDefinition = new DataPropertyDefinition
			("ModelId","m","5",false);
		attributeSetFilterDefinition = new DataPropertyDefinition
			("AttributeSetFilter","f",
				AttributeSetFilter.class.getName(),false);
		propertyDefinitions = new DataPropertyDefinition[]
			{dataSetNameDefinition,modelIdDefinition,
				attributeSetFilterDefinition};
	}

	/** Data-set that is filtered by this filter. */
	private String dataSetName;

	/** Model that is filtered by this filter. */
	private long modelId;

	/** Inner filter that is used on sets of attribute values. */
	private AttributeSetFilter attributeSetFilter;

	/**
	 * Attribute set definitions that are checked by this filter
	 * (expressed as a temporary value that is used while the model is filtered).
	 */
	private AttributeSetDefinition cachedDefinitions[];

	/**
	 * List of used attributes (expressed as a temporary value that is used
	 * while the model is filtered).
	 */
	private AttributeNameList usedAttributes;


	/** Create a new attribute set combination filter. */
	public AttributeSetCombinationFilter(String dataSetName, long modelId,
		AttributeSetFilter attributeSetFilter)
	{
		this.dataSetName = dataSetName;
		this.modelId = modelId;
		this.attributeSetFilter = attributeSetFilter;
	}

	/** Create a new attribute set combination filter. */
	public AttributeSetCombinationFilter(I_DataObjectInitializer initializer)
		throws Exception
	{
		initializer.setPropertyValues(this);
	}


	/** Get the list of defined properties. */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList
			(0,propertyDefinitions,null,null);
	}

	/** Get the value of a property. */
	public final void getPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
	{
		if(definition == dataSetNameDefinition)
			setter.setString(dataSetName);
		else if(definition == modelIdDefinition)
			setter.setLong(modelId);
		else if(definition == attributeSetFilterDefinition)
			setter.setObject(attributeSetFilter);
		else
			throw new PropertyNotFoundException(definition);
	}

	/** Set the value of a property. */
	public final void setPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueGetter getter)
		throws PropertyNotFoundException,InvalidPropertyValueException
	{
		if(definition == dataSetNameDefinition)
			dataSetName = getter.getString();
		else if(definition == modelIdDefinition)
			modelId = getter.getLong();
		else if(definition == attributeSetFilterDefinition)
			attributeSetFilter = (AttributeSetFilter)getter.getObject();
		else
			throw new PropertyNotFoundException(definition);
	}


	/** Get the name of the filtered data-set. */
	public final String getDataSetName()
		{return dataSetName;}

	/** Get the identifier of the filtered model. */
	public final long getModelId()
		{return modelId;}

	/** Get the inner attribute set filter. */
	public final AttributeSetFilter getAttributeSetFilter()
		{return attributeSetFilter;}


	/** Initialize the filter. */
	@Override
	public final void initialize(DataSetGroup group)
	{
		// Clearing the cached definitions makes the next filterObject resolve the set names again
		// and rebuild usedAttributes. A new model or data-set group therefore never reuses stale
		// definitions.
		cachedDefinitions = null;
	}

	/** Close the filter. */
	@Override
	public final void close()
	{
		cachedDefinitions = null;
	}



	/**
	 * Filter a data-set.
	 * @param dataSet Data-set to filter.
	 * @return
	 *   <b>true</b> if the filter has accepted the data-set,
	 *   <b>false</b> if the filter has rejected the data-set,
	 *   and <b>null</b> if the filter couldn't determine if the data-set
	 *   must be accepted or rejected.
	 */
	@Override
	public final Boolean filterDataSet(DataSet dataSet)
	{
		// The name comparison is exact and case-sensitive. A matching data-set is left undecided
		// (null), not accepted, so the decision moves down to models and objects.
		if(!dataSet.getDataSetName().equals(dataSetName))
			return Boolean.FALSE;
		return null;
	}


	/**
	 * Filter a model.
	 * @param dataSet Data-set of the model.
	 * @param model Model to filter.
	 * @return
	 *   <b>true</b> if the filter has accepted the model,
	 *   <b>false</b> if the filter has rejected the model,
	 *   and <b>null</b> if the filter couldn't determine if the model must be
	 *   accepted or rejected.
	 */
	@Override
	public final Boolean filterModel(DataSet dataSet, ModelDefinition model)
	{
		// Only the configured model id can reach a decision. Every other model is rejected here.
		if(model.getId() != modelId)
			return Boolean.FALSE;
		return null;
	}


	/**
	 * Filter an object.
	 * @param dataSet Data-set of the object.
	 * @param model Model of the object.
	 * @param object Object to filter.
	 * @return
	 *   <b>true</b> if the filter has accepted the object,
	 *   <b>false</b> if the filter has rejected the object,
	 *   and <b>null</b> if the filter couldn't determine if the object must be
	 *   accepted or rejected.
	 */
	@Override
	public final Boolean filterObject(DataSet dataSet, ModelDefinition model,
		SpatialInformationObject object) throws Exception
	{
		int i,combinationCount;
		AttributeSetCombination attributeSetCombination;
		AttributeSet attributeSets[];

		// The first object after initialize resolves the set names against its model. Later
		// objects reuse those definitions and usedAttributes, which holds only while every object
		// comes from that same model.
		if(cachedDefinitions == null)
		{
			String setNames[];

			setNames = attributeSetFilter.getAttributeSetNames();
			usedAttributes = new AttributeNameList();
			attributeSetFilter.addUsedAttributes(dataSet,model,usedAttributes);
			attributeSetCombination = AttributeSetCombination.create
				(dataSet,model,object,setNames,usedAttributes);
			// An unknown set name rejects the object and leaves the cache empty, so the lookup is
			// retried for the next object.
			if(attributeSetCombination == null)
				return Boolean.FALSE;
			cachedDefinitions = attributeSetCombination.getDefinitions();
		}
		else if((attributeSetCombination = AttributeSetCombination.create
			(dataSet,model,object,cachedDefinitions,usedAttributes)) == null)
			return Boolean.FALSE;
		combinationCount = attributeSetCombination.getCombinationCount();
		// Any single combination accepted by the inner filter accepts the object. When a set has
		// no values for this object the count is 0 and nothing is tested.
		for(i=0;i<combinationCount;i++)
		{
			attributeSets = attributeSetCombination.getCombination(i);
			if(attributeSetFilter.filter(dataSet,model,object,
				cachedDefinitions,attributeSets))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}


	/**
	 * Check if the spatial content of the spatial information objects need
	 * to be used by this filter.
	 * @param dataSet Data-set that is filtered.
	 * @param model Model definition.
	 */
	@Override
	public final boolean isSpatialObjectUsed(DataSet dataSet,
		ModelDefinition model)
	{
		// Only the configured data-set and model can need spatial content. For them the inner
		// filter decides.
		if(!dataSet.getDataSetName().equals(dataSetName))
			return false;
		if(model.getId() != modelId)
			return false;
		return attributeSetFilter.isSpatialObjectUsed(dataSet,model);
	}


	/**
	 * Add all the attributes that are used by this filter.
	 * @param dataSet Data-set that is filtered.
	 * @param model Model definition.
	 * @param usedAttributes List where the used attributes must be added.
	 */
	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition model,
		AttributeNameList usedAttributes)
	{
		// Attributes are added only for the configured data-set and model, matching what
		// filterObject reads.
		if(!dataSet.getDataSetName().equals(dataSetName))
			return;
		if(model.getId() != modelId)
			return;
		attributeSetFilter.addUsedAttributes(dataSet,model,usedAttributes);
	}
}
