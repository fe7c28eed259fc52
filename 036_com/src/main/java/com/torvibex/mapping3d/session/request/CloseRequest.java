package com.torvibex.mapping3d.session.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * I_Request Closing the current session
 *
 * Parent=
 * <ul>
 * <li>{@link I_DataObject}</li>
 * </ul>
 *
 * Consists of =
 * <ul>
 * <li>nothing</li> 
 * </ul>
 *
 */

public final class CloseRequest
	implements I_DataObject
{
	/**
	 * This is empty, so the definition list has no entries and the request carries no data.
	 */
	private static final DataPropertyDefinition propertyDefinitions[] = { };
	
	/**
	 * Initializing constructor
	 *
	 * @param	dataObjectInitializer	The object initializer to be used
	 * @return	A new object with initial values
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
	{
		// No constructor arguments are needed because the class has no fields.
		return dataObjectInitializer.setPropertyValues(new CloseRequest());
	}
	
	/*{{{	Implementation of I_DataObject*/
	/**
	 * @see I_DataObject#getPropertyDefinitions
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	/**
	 * @see I_DataObject#getPropertyValue
	 */
	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		// With no properties, every definition passed in is unknown, so this always throws.
		throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// As in getPropertyValue, no definition is ever accepted.
		throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/*}}}*/
}
