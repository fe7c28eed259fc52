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
 * The results from the execution of a {@link BatchRequest}
 *
 * Parent=
 * <ul>
 * <li>{@link I_DataObject}</li>
 * </ul>
 *
 * Consists of =
 * <ul>
 * <li>ResponseId (int[] {@link #getResponseIds}</li>=
 * indexes of the response objects<br>
 * <li>ResponseObject (I_DataObject[] {@link #getResponseObjects}</li>=
 * a number of response objects
 * </ul>
 */

public final class BatchResponse
	implements I_DataObject
{
	/**
	 * Matched by identity in getPropertyValue and setPropertyValue; a different instance with the
	 * same name is rejected. The last argument is true, as for the other array-valued properties.
	 */
	private static final DataPropertyDefinition responseIdDefinition  =
		new DataPropertyDefinition("ResponseId", "i", "4", true);
	private static final DataPropertyDefinition responseObjectDefinition  =
		new DataPropertyDefinition("ResponseObject", "o", I_DataObject.class.getName(), true);
	/**
	 * The order of this array is the order getPropertyDefinitions reports.
	 */
	private static final DataPropertyDefinition propertyDefinitions[] = { responseIdDefinition,
																		  responseObjectDefinition };
	/**
	 * Nothing here checks that the two arrays have the same length or are non-null.
	 */
	private int responseIds[];
	private I_DataObject responseObjects[];	
	
	/**
	 * Constructor
	 *
	 * @param responseIds	the response ids as {@link #getResponseIds}
	 * @param responseObjects	the response objects as {@link #getResponseObjects}
	 */
	public BatchResponse(int responseIds[], I_DataObject responseObjects[])
	{
		// The arrays are kept by reference, so the caller's later edits are visible through the
		// getters.
		this.responseIds = responseIds;
		this.responseObjects = responseObjects;
	}
	/**
	 * Initializing constructor
	 *
	 * @param	dataObjectInitializer	The object initializer to be used
	 * @return	A new object with initial values
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
	{
		// Both arrays are null until the initializer applies its values.
		return dataObjectInitializer.setPropertyValues(new BatchResponse(null, null));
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
		if (dataPropertyDefinition == responseIdDefinition)
			setter.setInts(responseIds);
		else if (dataPropertyDefinition == responseObjectDefinition)
			setter.setObjects(responseObjects);
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// This mirrors getPropertyValue. A new property needs a branch in both methods and an
		// entry in propertyDefinitions.
		if (dataPropertyDefinition == responseIdDefinition)
			responseIds = getter.getInts();
		else if (dataPropertyDefinition == responseObjectDefinition)
			responseObjects = getter.getObjects();
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/*}}}*/

	/*{{{	Public interface*/
	/**
	 * Get the response ids
	 *
	 * @return		the response ids
	 */
	public final int[] getResponseIds()
	{
		return responseIds;
	}
	/**
	 * Get the response objects
	 *
	 * @return	the response objects as listed in the constructor
	 */
	public final I_DataObject[] getResponseObjects()
	{
		return responseObjects;
	}
	/*}}}*/
}
