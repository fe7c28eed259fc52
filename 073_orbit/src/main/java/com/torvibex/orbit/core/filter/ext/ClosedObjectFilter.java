package com.torvibex.orbit.core.filter.ext;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.orbit.core.filter.ObjectFilter;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.message.Message;

/**
 * This filter only accepts points, images and objects with a closed,
 * well-formed path.
 */
public final class ClosedObjectFilter
implements ObjectFilter
{
	/**
	 * No properties, so getPropertyValue and setPropertyValue always throw
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition propertyDefinitions[];

	static
	{propertyDefinitions = new DataPropertyDefinition[0];}


	/** Create a new closed object filter. */
	public ClosedObjectFilter()
		{}

	/** Create a new closed object filter. */
	public ClosedObjectFilter(I_DataObjectInitializer initializer)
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
		{throw new PropertyNotFoundException(definition);}

	/** Set the value of a property. */
	public final void setPropertyValue(DataPropertyDefinition definition,
		I_PropertyValueGetter getter)
		throws PropertyNotFoundException,InvalidPropertyValueException
		{throw new PropertyNotFoundException(definition);}


	/** Initialize the filter. */
	@Override
	public final void initialize(DataSetGroup group)
		{}

	/** Close the filter. */
	@Override
	public final void close()
		{}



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
		{return null;}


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
		{return null;}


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
		SpatialInformationObject object)
	{
		SPath path;
		boolean closed;
		SpatialObject spatialObject;

		// An object without spatial content cannot be checked for closure and is rejected.
		if((spatialObject = object.getSpatialObject()) == null)
			return Boolean.FALSE;
		// Points and images have no path to close and are always accepted.
		if(spatialObject instanceof SpatialPoint)
			return Boolean.TRUE;
		if(spatialObject instanceof SpatialImage)
			return Boolean.TRUE;
		// A non-point, non-image object without a path is rejected with a warning instead of an
		// error.
		if((path = spatialObject.getPath()) == null)
		{
			Message.printWarning("ClosedObjectFilter",
				"Unable to get the target path");
			return Boolean.FALSE;
		}
		// An open path is rejected and reported with the object and model ids, so the rejection
		// can be traced in the output.
		closed = path.isClosed();
		if(!closed)
		{
			Message.print("ClosedObjectFilter",
				"Object "+object.getObjectId()+
				" of model "+model.getId()+
				" is not closed");
			return Boolean.FALSE;
		}
		// A RuntimeException from Areas.forceOrientation is taken as the sign of an ill-formed
		// area. It rejects only this object and does not stop the whole filtering run.
		try
		{
			// The call is made for its effect on the path and its exceptions; it returns nothing
			// that is used.
			Areas.forceOrientation(path,true);
			return Boolean.TRUE;
		}
		catch(RuntimeException exception)
		{
			Message.printError("ClosedObjectFilter",exception,
				"Area path "+path+" of object "+object.getObjectId()+
				" of model "+model.getId()+" is not well-formed");
			return Boolean.FALSE;
		}
	}


	/**
	 * Check if the spatial content of the spatial information objects need
	 * to be used by this filter.
	 * @param dataSet Data-set that is filtered.
	 * @param definition Model definition.
	 */
	@Override
	public final boolean isSpatialObjectUsed
		(DataSet dataSet, ModelDefinition definition)
		{return true;}


	/**
	 * Add all the attributes that are used by this filter.
	 * @param dataSet Data-set that is filtered.
	 * @param model Model definition.
	 * @param usedAttributes List where the used attributes must be added.
	 */
	@Override
	public final void addUsedAttributes(DataSet dataSet, ModelDefinition model,
		AttributeNameList usedAttributes)
		{}
}
