/*
 * Carries a request to delete one named file under a resource, identified by a user token, as a
 * data object whose three fields are read and written through property definitions. A framework
 * fills a blank instance through newDataObject, which leads to calls of setPropertyValue, and
 * reads fields back through getPropertyValue. getPropertyDefinitions lists the definitions it may
 * ask about. Dispatch compares definitions by reference, so only the static instances declared
 * here match.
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

public final class DeleteFileRequest implements I_DataObject
{
	private static final DataPropertyDefinition userTokenProperty = new DataPropertyDefinition("UserToken", "u", "9", false);
	private static final DataPropertyDefinition resourceIdProperty = new DataPropertyDefinition("ResourceId", "r", "5", false);
	private static final DataPropertyDefinition fileNameProperty = new DataPropertyDefinition("FileName", "n", "9", false);
	/**
	 * Holds the same three static definitions that getPropertyValue and setPropertyValue compare
	 * against, so a definition added here needs a branch in both methods.
	 */
	private static final DataPropertyDefinition[] properties = {userTokenProperty, resourceIdProperty, fileNameProperty};
	private String userToken;
    private long resourceId;
    private String fileName;
    public DeleteFileRequest(String userToken, long resourceId, String fileName)
    {
    	this.userToken = userToken;
    	this.resourceId = resourceId;
    	this.fileName = fileName;
    }

    public final static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
    {
    	// Starts from a null token, a zero id and a null name. A field keeps that default unless
    	// setPropertyValue is called for its definition. The initializer's result is returned.
    	return dataObjectInitializer.setPropertyValues(new DeleteFileRequest(null, 0, null));
    }
    
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		return new DataPropertyDefinitionList(0, properties, null, null);
	}

	/**
	 * Passes the matching field to the setter in its own type: a string for the token and the
	 * name, and a long for the id. A definition that is equal but not the same object throws
	 * PropertyNotFoundException, because the test is ==.
	 */
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException
	{
		if (propertyDefinition == userTokenProperty)
		{
			propertyValueSetter.setString(userToken);
		}
		else if (propertyDefinition == resourceIdProperty)
		{
			propertyValueSetter.setLong(resourceId);
		}
		else if (propertyDefinition == fileNameProperty)
		{
			propertyValueSetter.setString(fileName);
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	/**
	 * Reads each field with the getter method for its type. An unknown definition throws and
	 * leaves every field unchanged.
	 */
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException
	{
		if (propertyDefinition == userTokenProperty)
		{
			userToken = propertyValueGetter.getString();
		}
		else if (propertyDefinition == resourceIdProperty)
		{
			resourceId = propertyValueGetter.getLong();
		}
		else if (propertyDefinition == fileNameProperty)
		{
			fileName = propertyValueGetter.getString();
		}
		else
		{
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final String getUserToken()
	{
		return userToken;
	}

	public final long getResourceId()
	{
		return resourceId;
	}

	public final String getFileName()
	{
		return fileName;
	}
}
