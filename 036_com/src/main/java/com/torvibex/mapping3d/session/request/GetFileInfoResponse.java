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
 * The length and modified date of a file
 *
 * Parent=
 * <ul>
 * <li>{@link I_DataObject}</li>
 * </ul>
 *
 * Consists of =
 * <ul>
 * <li>Exists (boolean {@link #getExists}</li>=
 * Whether the file exists
 * <li>Length (long {@link #getLength}</li>=
 * The size of the file in bytes (only if {@link #getExists} is <code>true</code>
 * <li>LastModified (long {@link #getLastModified}</li>=
 * Date and time of last modification in milliseconds since January 1, 1970, 00:00:00 GMT (only if {@link #getExists} is <code>true</code>
 *  
 * </ul>
 *
 */

public final class GetFileInfoResponse
	implements I_DataObject
{
	/**
	 * Matched by identity in getPropertyValue and setPropertyValue; any other instance raises
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition existsDefinition  =
		new DataPropertyDefinition("Exists", "e", "1", false);
	private static final DataPropertyDefinition lengthDefinition  =
		new DataPropertyDefinition("Length", "l", "5", false);
	private static final DataPropertyDefinition lastModifiedDefinition  =
		new DataPropertyDefinition("LastModified", "m", "5", false);
	/**
	 * The order here is the order getPropertyDefinitions reports.
	 */
	private static final DataPropertyDefinition propertyDefinitions[] = { existsDefinition,
																		  lengthDefinition,
																		  lastModifiedDefinition };
	/**
	 * length and lastModified carry meaning only when exists is true. Nothing here forces them to
	 * zero otherwise.
	 */
	private boolean exists;
	private long length;
	private long lastModified;	
	
	/**
	 * Constructor
	 *
	 * @param exists if <code>true</code> the file exists
	 * @param length the size of the file in bytes
	 * @param lastModified the date and time of last modification in milliseconds since January 1, 1970, 00:00:00 GMT
	 */
	public GetFileInfoResponse(boolean exists, long length, long lastModified)
	{
		// Values are stored unchecked, so a negative length or time passes through unchanged.
		this.exists = exists;
		this.length = length;
		this.lastModified = lastModified;
	}
	/**
	 * Initializing constructor
	 *
	 * @param	dataObjectInitializer	The object initializer to be used
	 * @return	A new object with initial values
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
	{
		// The defaults describe a missing file: exists is false, and length and time are 0.
		return dataObjectInitializer.setPropertyValues(new GetFileInfoResponse(false, 0, 0));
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
		// Each branch must use the setter matching the field's type: setBoolean for exists and
		// setLong for the two numbers.
		if (dataPropertyDefinition == existsDefinition)
			setter.setBoolean(exists);
		else if (dataPropertyDefinition == lengthDefinition)
			setter.setLong(length);
		else if (dataPropertyDefinition == lastModifiedDefinition)
			setter.setLong(lastModified);
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Each branch reads with the getter matching the field's type, mirroring getPropertyValue.
		if (dataPropertyDefinition == existsDefinition)
			exists = getter.getBoolean();
		else if (dataPropertyDefinition == lengthDefinition)
			length = getter.getLong();
		else if (dataPropertyDefinition == lastModifiedDefinition)
			lastModified = getter.getLong();
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/*}}}*/

	/*{{{	Public interface*/
	/**
	 * Get whether the file exists
	 *
	 * @return	Get whether the file exists
	 */
	public final boolean getExists()
	{
		return exists;
	}
	/**
	 * Get the length of the file
	 *
	 * @return	the length of the file as listed in the constructor
	 */
	public final long getLength()
	{
		// This is meaningful only when getExists returns true.
		return length;
	}
	/**
	 * Get the date and time of last modification in milliseconds since January 1, 1970, 00:00:00 GMT
	 *
	 * @return the date and time of last modification in milliseconds since January 1, 1970, 00:00:00 GMT as listed in the constructor 
	 */
	public final long getLastModified()
	{
		return lastModified;
	}
	/*}}}*/
}
