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
 * The response after closing the current session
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

public final class CloseResponse
	implements I_DataObject
{
	/**
	 * This is empty, so the response carries no data and its definition list has no entries.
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
		// No arguments are needed because the class has no fields.
		return dataObjectInitializer.setPropertyValues(new CloseResponse());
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
		// There are no properties, so every call throws.
		throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Every call throws, as no definition can match.
		throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/*}}}*/
}
