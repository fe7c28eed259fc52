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
 * I_Request Get the length and modified date of a file
 *
 * Parent=
 * <ul>
 * <li>{@link I_DataObject}</li>
 * </ul>
 *
 * Consists of =
 * <ul>
 * <li>UserToken (String {@link #getUserToken}</li>=
 * The user token for the current session
 * <li>WorkspaceId (long {@link #getWorkspaceId}</li>
 * <li>ResourceId (long {@link #getResourceId}</li>
 * <li>FileName (String {@link #getFileName}</li>
 * </ul>
 */

public final class GetFileInfoRequest
	implements I_DataObject
{
	/**
	 * Matched by identity in getPropertyValue and setPropertyValue; only these exact instances are
	 * accepted. The last argument is false for every single-valued property here.
	 */
	private static final DataPropertyDefinition userTokenDefinition  =
		new DataPropertyDefinition("UserToken", "u", "9", false);
	private static final DataPropertyDefinition workspaceIdDefinition  =
		new DataPropertyDefinition("WorkspaceId", "w", "5", false);
	private static final DataPropertyDefinition resourceIdDefinition  =
		new DataPropertyDefinition("ResourceId", "r", "5", false);
	private static final DataPropertyDefinition fileNameDefinition  =
		new DataPropertyDefinition("FileName", "f", "9", false);
	/**
	 * The order here is the order reported by getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition propertyDefinitions[] = { userTokenDefinition,
																		 workspaceIdDefinition,
																		 resourceIdDefinition,
																		 fileNameDefinition };
	/**
	 * The fields are set only by the constructor or setPropertyValue, and none is checked for null
	 * or range.
	 */
	private String userToken;
	private long workspaceId;
	private long resourceId;
	private String fileName;	
	
	/**
	 * Constructor
	 *
	 * @param userToken	the user token as {@link #getUserToken}
	 * @param workspaceId	the workspace id as {@link #getWorkspaceId}
	 * @param resourceId	the resource id as {@link #getResourceId}
	 * @param fileName	the file name as {@link #getFileName}
	 */
	public GetFileInfoRequest(String userToken, long workspaceId, long resourceId, String fileName)
	{
		this.userToken = userToken;
		this.workspaceId = workspaceId;
		this.resourceId = resourceId;
		this.fileName = fileName;
	}
	/**
	 * Initializing constructor
	 *
	 * @param	dataObjectInitializer	The object initializer to be used
	 * @return	A new object with initial values
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
	{
		// The object starts with null strings and zero ids before the initializer applies its
		// values.
		return dataObjectInitializer.setPropertyValues(new GetFileInfoRequest(null, 0, 0, null));
	}
	
	/*{{{	Implementation of I_DataObject*/
	/**
	 * @see I_DataObject#getPropertyDefinitions
	 */
	public final DataPropertyDefinitionList getPropertyDefinitions()
	{
		// A new list is built on every call from the shared static array.
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	/**
	 * @see I_DataObject#getPropertyValue
	 */
	public final void getPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueSetter setter)
		throws PropertyNotFoundException
	{
		// Each branch must use the setter method that matches the field's type: setString for the
		// two strings and setLong for the two ids.
		if (dataPropertyDefinition == userTokenDefinition)
			setter.setString(userToken);
		else if (dataPropertyDefinition == workspaceIdDefinition)
			setter.setLong(workspaceId);
		else if (dataPropertyDefinition == resourceIdDefinition)
			setter.setLong(resourceId);
		else if (dataPropertyDefinition == fileNameDefinition)
			setter.setString(fileName);
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// This mirrors getPropertyValue. A new property needs a definition, an entry in
		// propertyDefinitions, and a branch in both methods.
		if (dataPropertyDefinition == userTokenDefinition)
			userToken = getter.getString();
		else if (dataPropertyDefinition == workspaceIdDefinition)
			workspaceId = getter.getLong();
		else if (dataPropertyDefinition == resourceIdDefinition)
			resourceId = getter.getLong();
		else if (dataPropertyDefinition == fileNameDefinition)
			fileName = getter.getString();
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/*}}}*/

	/*{{{	Public interface*/
	/**
	 * Get the user token for the current session
	 *
	 * @return	the user token
	 */
	public final String getUserToken()
	{
		return userToken;
	}
	/**
	 * Get the workspace id
	 *
	 * @return	the workspace id
	 */
	public final long getWorkspaceId()
	{
		return workspaceId;
	}
	/**
	 * Get the resource id
	 *
	 * @return	the resource id
	 */
	public final long getResourceId()
	{
		return resourceId;
	}
	/**
	 * Get the file name
	 *
	 * @return the fileName
	 */
	public final String getFileName()
	{
		return fileName;
	}
	/*}}}*/
}
