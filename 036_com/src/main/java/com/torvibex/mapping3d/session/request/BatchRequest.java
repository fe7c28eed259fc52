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
 * I_Request the execution of a given {@link I_DataObject}
 *
 * Parent=
 * <ul>
 * <li>{@link I_DataObject}</li>
 * </ul>
 *
 * Consists of =
 * <ul>
 * <li>RequestId (int[] {@link #getRequestIds}</li>=
 * indexes of the request objects that have been requested
 * <li>RequestObject (I_DataObject[] {@link #getRequestObjects}</li>=
 * a number of request objects
 * </ul>
 */

public final class BatchRequest
	implements I_DataObject
{
	/**
	 * Properties are matched by identity against these static instances, so only these exact
	 * objects are accepted below. The last argument is true here and for every other array-valued
	 * property in these files.
	 */
	private static final DataPropertyDefinition requestIdDefinition  =
		new DataPropertyDefinition("RequestId", "i", "4", true);
	private static final DataPropertyDefinition requestObjectDefinition  =
		new DataPropertyDefinition("RequestObject", "o", I_DataObject.class.getName(), true);
	/**
	 * The order of this array is the order of properties that getPropertyDefinitions reports.
	 */
	private static final DataPropertyDefinition propertyDefinitions[] = { requestIdDefinition,
																		 requestObjectDefinition };
	/**
	 * Nothing here checks that the two arrays have the same length or that either is non-null.
	 */
	private int requestIds[];
	private I_DataObject requestObjects[];	
	
	/**
	 * Constructor
	 *
	 * @param requestIds	the ids that have been requested as {@link #getRequestIds}
	 * @param requestObjects	the request objects as {@link #getRequestObjects}
	 */
	public BatchRequest(int requestIds[], I_DataObject requestObjects[])
	{
		// Both arrays are stored as given, not copied, so later changes by the caller show through
		// the getters.
		this.requestIds = requestIds;
		this.requestObjects = requestObjects;
	}
	/**
	 * Initializing constructor
	 *
	 * @param	dataObjectInitializer	The object initializer to be used
	 * @return	A new object with initial values
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
	{
		// The new object starts with both arrays null before the initializer applies its values.
		return dataObjectInitializer.setPropertyValues(new BatchRequest(null, null));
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
		// An equal but separate definition instance is not matched and ends in
		// PropertyNotFoundException.
		if (dataPropertyDefinition == requestIdDefinition)
			setter.setInts(requestIds);
		else if (dataPropertyDefinition == requestObjectDefinition)
			setter.setObjects(requestObjects);
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (dataPropertyDefinition == requestIdDefinition)
			requestIds = getter.getInts();
		else if (dataPropertyDefinition == requestObjectDefinition)
			requestObjects = getter.getObjects();
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/*}}}*/

	/*{{{	Public interface*/
	/**
	 * Get the request ids that have been requested
	 *
	 * @return		the request ids that have been requested
	 */
	public final int[] getRequestIds()
	{
		return requestIds;
	}
	/**
	 * Get the request objects
	 *
	 * @return	the request objects as listed in the constructor
	 */
	public final I_DataObject[] getRequestObjects()
	{
		return requestObjects;
	}
	/*}}}*/
}
