package com.torvibex.orbit.system.dataset.operation;

import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Carries one data set description, exposed as the single property Description.
 */
public final class GetDataSetDescriptionResult
	implements DataSetOperationResult
	{
	/**	The description property definition.
	*/
	private static final DataPropertyDefinition descriptionProperty =
		new DataPropertyDefinition("Description","d",
			DataSetDescription.class.getName(),false);

	/**	The property definitions.
	*/
	private static final DataPropertyDefinition[] propertyDefinitions =
		{ GetDataSetDescriptionResult.descriptionProperty };
	
	/**	The data set description.
	*/
	private DataSetDescription description;
	
	/**	Initializes an instance of <code>GetDataSetDescriptionResult</code>.
	*	@param	description		The data set description.
	*/
	public GetDataSetDescriptionResult(DataSetDescription description)
		{
		// Stored as given; getDescription returns this same object.
		this.description = description;
		}
	
	/**	Initializes an instance of <code>GetDataSetDescriptionResult</code>.
	*	@param	initializer			Contains the property values that specify
	*								the parameters.
	*	@throws	Exception			Thrown if parameter initialization failed.
	*/
	public GetDataSetDescriptionResult(I_DataObjectInitializer initializer)
		throws Exception
		{
		initializer.setPropertyValues(this);
		}
	
	public final DataPropertyDefinitionList getPropertyDefinitions()
		{
		return new DataPropertyDefinitionList(0,
			GetDataSetDescriptionResult.propertyDefinitions,null,null);
		}
	
	public final void getPropertyValue(DataPropertyDefinition property,
		I_PropertyValueSetter setter) throws PropertyNotFoundException
		{
		if(property == GetDataSetDescriptionResult.descriptionProperty)
			{
			setter.setObject(this.description);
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
		if(property == GetDataSetDescriptionResult.descriptionProperty)
			{
			// The cast throws ClassCastException if the getter supplies anything other than a
			// DataSetDescription. A null value is stored as null.
			this.description = (DataSetDescription)(getter.getObject());
			}
		else
			{
			throw new PropertyNotFoundException(property);
			}
		}
		
	/**	Gets the data set description.
	*	@return				The data set description.
	*/
	public final DataSetDescription getDescription()
		{
		return this.description;
		}
	
	}
/* end of class GetDataSetDescriptionResult */
