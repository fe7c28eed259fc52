package com.torvibex.orbit.core.dataset;

import com.torvibex.tool.Strings;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * the name of a data set.
 * A data set reference designates a data set by its name.
 */
public final class DataSetReference 
	implements I_DataObject
	{

	/**
	 * Name of the data set identified by the reference.
	 */
	private static final DataPropertyDefinition dataSetNameDefinition =
		new DataPropertyDefinition("DataSetName","d","9",false);

	// I_DataObject contract implementation.

	private static final DataPropertyDefinition[] propertyDefinitions=
		{
		dataSetNameDefinition
		};
	public static I_DataObject newDataObject(I_DataObjectInitializer initializer)
		{
		// A non-null placeholder is needed because the constructor rejects null; the initializer
		// then sets the real name.
		DataSetReference result=new DataSetReference("");
		return initializer.setPropertyValues(result);
		}
	/**
	 * name of the data set.
	 */
	private String dataSetName;

	/**
	 * constructor.
	 */
	public DataSetReference(
		String dataSetName
		)
		{
		// Only the constructor checks for null; setPropertyValue stores whatever string the getter
		// returns.
		if (dataSetName==null)
			{
			throw new IllegalArgumentException("DataSetReference : DataSetName is null when creating reference");
			}
		this.dataSetName=dataSetName;
		}
	// I_DataObject interface implementation.
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		// A new list is built on each call around the shared definitions array.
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
		// Matched by identity, so only the shared definition instance is found; any other instance
		// throws PropertyNotFoundException.
		if (propertyDefinition==dataSetNameDefinition)
			{
			propertyValueSetter.setString(dataSetName);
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
			{
			throw new PropertyNotFoundException(propertyDefinition);
			}
		}
	/**
	 * @return the dataSetName.
	 */
	public final String getDataSetName() 
		{
		return dataSetName;
		}
	/**
	 * true when both references name the same data set.
	 */
	public final boolean same(DataSetReference dataSetReference)
		{
		// Compares names only; a null argument throws NullPointerException because its field is
		// read directly.
		return
			Strings.equals(dataSetReference.dataSetName,dataSetName);
		}
	@Override
	public final String toString()
		{
		return
			"[DataSetReference:"+
			"dataset='"+dataSetName+"']";
		}
	}
