package com.torvibex.orbit.core.dataset;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * data set properties is a data object holding the name, the object count
 * and the optional bounds of a data set.
 */
public final class DataSetProperties 
	implements I_DataObject
	{
	/**
	 * These definitions are matched by identity in getPropertyValue and setPropertyValue, so
	 * callers must pass these same instances.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition = 
		new DataPropertyDefinition
		(
		"DataSetName",
		"d",
		"9",
		false
		);
	private static final DataPropertyDefinition objectCountDefinition = 
		new DataPropertyDefinition
		(
		"ObjectCount",
		"o",
		"5",
		false
		);
	/**
	 * The last argument marks the bounds as optional, which matches the null bounds the
	 * constructor accepts.
	 */
	private static final DataPropertyDefinition boundsDefinition = 
		new DataPropertyDefinition
		(
		"Bounds",
		"b",
		"7",
		true /* optional */
		);
	private static final DataPropertyDefinition[] propertyDefinitions=
		{
		dataSetNameDefinition,
		objectCountDefinition,
		boundsDefinition
		};
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
		{
		// Placeholder values, a null name, a zero count and null bounds, for the initializer to
		// overwrite; the object the initializer returns is the result.
		DataSetProperties result=new DataSetProperties(null,0,null);
		return initializer.setPropertyValues(result);
		}
	/**
	 * the name of the data set.
	 */
	private String dataSetName;
	/**
	 * the number of objects in the collection.
	 */
	private long objectCount;
	/**
	 * the bounds of the collection.
	 */
	private double[] bounds;
	/**
	 * constructor.
	 * @param dataSetName the name of the collection.
	 * @param objectCount the count of objects in the collection.
	 * @param bounds      the bounds or null if bounds is not computed.
	 */
	public DataSetProperties(
		String dataSetName,
		long objectCount,
		double[] bounds
		)
		{
		this.dataSetName=dataSetName;
		this.objectCount=objectCount;
		this.bounds=bounds;
		}
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(
			0,
			propertyDefinitions,
			null, /* parent property definition list */
			null  /* structure filter */
			);
		}
	public final void getPropertyValue
		(
		DataPropertyDefinition propertyDefinition,
		I_PropertyValueSetter propertyValueSetter
		)
			throws PropertyNotFoundException
		{
		if (propertyDefinition==dataSetNameDefinition)
			{
			propertyValueSetter.setString(dataSetName);
			}
		else
		if (propertyDefinition==objectCountDefinition)
			{
			propertyValueSetter.setLong(objectCount);
			}
		else
		if (propertyDefinition==boundsDefinition)
			{
			// Bounds may be null, as when not computed, and are handed to the setter unchanged.
			propertyValueSetter.setDoubles(bounds);
			}
		else
			{
			throw new PropertyNotFoundException(propertyDefinition);
			}
		}
	public final void setPropertyValue
		(
		DataPropertyDefinition propertyDefinition,
		I_PropertyValueGetter propertyValueGetter
		)
			throws PropertyNotFoundException,
				InvalidPropertyValueException
		{
		if (propertyDefinition==dataSetNameDefinition)
			{
			dataSetName=propertyValueGetter.getString();
			}
		else
		if (propertyDefinition==objectCountDefinition)
			{
			objectCount=propertyValueGetter.getLong();
			}
		else
		if (propertyDefinition==boundsDefinition)
			{
			// The array is stored as returned by the getter, with no check on its length.
			bounds=propertyValueGetter.getDoubles();
			}
		else
			{
			throw new PropertyNotFoundException(propertyDefinition);
			}
		}
	/**
	 * @return the dataSetName.
	 */
	public final String getDataSetName() {
		return dataSetName;
	}
	/**
	 * @return the objectCount.
	 */
	public final long getObjectCount() {
		return objectCount;
	}
	/**
	 * @return the bounds.
	 */
	public final double[] getBounds() {
		// Returns the stored array itself, so changes made by the caller alter this object.
		return bounds;
	}
	@Override
	public final String toString()
		{
		String boundsString=null;
		if (bounds!=null)
			{
			// Reads four entries, the first pair after min and the second after max; bounds
			// {1.0,2.0,3.0,4.0} give "min:1.0,2.0,max:3.0,4.0". A shorter array throws
			// ArrayIndexOutOfBoundsException.
			boundsString=
				"min:"+bounds[0]+","+bounds[1]+
				",max:"+bounds[2]+","+bounds[3];
			}
		return "[DataSetProperties:"+
			"datasetname='"+dataSetName+"',"+
			"bounds="+boundsString+
			"]";
		}
	}
