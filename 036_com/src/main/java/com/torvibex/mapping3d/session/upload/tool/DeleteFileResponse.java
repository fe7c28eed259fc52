/*
 * Carries the single integer status returned for a file-delete request. The data-object framework
 * sees it through one property definition, and callers read it through getStatus and
 * getStatusDescription. The framework builds instances through newDataObject and moves the value
 * with getPropertyValue and setPropertyValue, which match only the static statusProperty by
 * reference.
 */
package com.torvibex.mapping3d.session.upload.tool;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class DeleteFileResponse implements I_DataObject
{
	/**
	 * Status codes run from 0 to 3. getStatusDescription gives each a fixed label and prints any
	 * other value as its number.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALID_FILENAME = 1;
	public static final int STATUS_NO_PERMISSION = 2;
	public static final int STATUS_FAIL = 3;
	private static final DataPropertyDefinition statusProperty = new DataPropertyDefinition("Status", "s", "4", false);
	private static final DataPropertyDefinition[] properties = {statusProperty};
	private int status;
    public DeleteFileResponse(int status)
    {
    	this.status = status;
    }

    public final static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
    {
    	// A blank instance starts at 0, which equals STATUS_OK, so a status the initializer never
    	// sets reads as OK.
    	return dataObjectInitializer.setPropertyValues(new DeleteFileResponse(0));
    }
    
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, properties, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		if (propertyDefinition == statusProperty)
		{
			propertyValueSetter.setInt(status);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Reads the value as an int with no range check, so codes outside 0 to 3 are stored as given.
	 */
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == statusProperty)
		{
			status = propertyValueGetter.getInt();
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final int getStatus()
	{
		return status;
	}

	/**
	 * For example, status 2 gives "No Permission". Status 7 matches no constant and falls through
	 * to the last branch, giving "7".
	 */
	public final String getStatusDescription()
	{
		String statusDescription;
		if (status == STATUS_OK)
		{
			statusDescription = "OK";
		}
		else if (status == STATUS_INVALID_FILENAME)
		{
			statusDescription = "Invalid Filename";
		}
		else if (status == STATUS_NO_PERMISSION)
		{
			statusDescription = "No Permission";
		}
		else if (status == STATUS_FAIL)
		{
			statusDescription = "Fail";
		}
		else
		{
			statusDescription = "" + status;
		}
		return statusDescription;
	}
}
