package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetGroup;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Fetches the description of one named data set from a data set group and wraps it in a
 * GetDataSetDescriptionResult.
 */
public final class GetDataSetDescriptionOperation
	implements DataSetOperation
	{
	/**	The data set name property definition.
	*/
	private static final DataPropertyDefinition dataSetNameProperty =
		new DataPropertyDefinition("DataSetName","d","9",
			false);

	/**	The property definitions.
	*/
	private static final DataPropertyDefinition[] propertyDefinitions
		= { GetDataSetDescriptionOperation.dataSetNameProperty };
	
	/**	The name of the data set to query.
	*/
	private String dataSetName;
	
	/**	Initializes an instance of <code>GetDataSetDescriptionOperation</code>.
	*	@param	dataSetName			The name of the data set to query.
	*/
	public GetDataSetDescriptionOperation(String dataSetName)
		{
		this.dataSetName = dataSetName;
		}
	
	/**	Initializes an instance of <code>GetDataSetDescriptionOperation</code>.
	*	@param	initializer			Contains the property values that specify
	*								the parameters.
	*	@throws	Exception			Thrown if parameter initialization failed.
	*/
	public GetDataSetDescriptionOperation(I_DataObjectInitializer initializer)
		throws Exception
		{
		// dataSetName stays null unless the initializer sets it.
		initializer.setPropertyValues(this);
		}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,
			GetDataSetDescriptionOperation.propertyDefinitions,null,null);
		}
	
	public final void getPropertyValue(DataPropertyDefinition property,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
		{
		// Matched by identity, so only this exact definition instance is accepted; anything else
		// throws PropertyNotFoundException.
		if(property == GetDataSetDescriptionOperation.dataSetNameProperty)
			{
			setter.setString(this.dataSetName);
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
		if(property == GetDataSetDescriptionOperation.dataSetNameProperty)
			{
			this.dataSetName = getter.getString();
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
		
	@Override
	public final String[] getDataSetNames()
		{
		// A new one-element array on each call. Callers may change it without affecting this
		// operation.
		String[] dataSetNames = { this.dataSetName };
		return dataSetNames;
		}
	
	@Override
	public final DataSetOperationResult runOperation(DataSetGroup dataSetGroup)
		throws Exception
		{
		DataSet dataSet = dataSetGroup.getDataSet(this.dataSetName);
		
		// Get the data set description.
		DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
		
		// Return the result.
		GetDataSetDescriptionResult result = new
			GetDataSetDescriptionResult(dataSetDescription);
		// The description is passed on as the data set returned it, not copied here.
		return result;
		}
		
	}
/* end of class GetDataSetDescriptionOperation */
