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
 * I_Request the enumeration of files in a directory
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
 * <li>DirectoryName (String {@link #getDirectoryName}</li>
 * <li>Children (boolean {@link #getChildren}</li> 
 * </ul>
 */

public final class ListFilesRequest
	implements I_DataObject
{
	/**
	 * Matched by identity in getPropertyValue and setPropertyValue; only these exact instances are
	 * accepted.
	 */
	private static final DataPropertyDefinition userTokenDefinition  =
		new DataPropertyDefinition("UserToken", "u", "9", false);
	private static final DataPropertyDefinition workspaceIdDefinition  =
		new DataPropertyDefinition("WorkspaceId", "w", "5", false);
	private static final DataPropertyDefinition resourceIdDefinition  =
		new DataPropertyDefinition("ResourceId", "r", "5", false);
	private static final DataPropertyDefinition directoryNameDefinition  =
		new DataPropertyDefinition("DirectoryName", "d", "9", false);
	/**
	 * The last argument is false, as for every single-valued property in this request.
	 */
	private static final DataPropertyDefinition childrenDefinition  =
		new DataPropertyDefinition("Children", "c", "1", false);
	/**
	 * The order here is the order getPropertyDefinitions reports.
	 */
	private static final DataPropertyDefinition propertyDefinitions[] = { userTokenDefinition,
																		 workspaceIdDefinition,
																		 resourceIdDefinition,
																		 directoryNameDefinition,
																		 childrenDefinition };
	private String userToken;
	private long workspaceId;
	private long resourceId;
	private String directoryName;
	private boolean children;
	
	/**
	 * Constructor
	 *
	 * @param userToken	the user token as {@link #getUserToken}
	 * @param workspaceId	the workspace id as {@link #getWorkspaceId}
	 * @param resourceId	the resource id as {@link #getResourceId}
	 * @param directoryName	the directory name as {@link #getDirectoryName}
	 * @param children whether child files should be enumerated as well
	 */
	public ListFilesRequest(String userToken, long workspaceId, long resourceId, String directoryName,
							boolean children)
	{
		// Values are stored unchecked, so a null userToken or directoryName is kept as null.
		this.userToken = userToken;
		this.workspaceId = workspaceId;
		this.resourceId = resourceId;
		this.directoryName = directoryName;
		this.children = children;
	}
	/**
	 * Initializing constructor
	 *
	 * @param	dataObjectInitializer	The object initializer to be used
	 * @return	A new object with initial values
	 */
	public static I_DataObject newDataObject(I_DataObjectInitializer dataObjectInitializer)
	{
		// The object starts with null strings, zero ids and children false until the initializer
		// applies its values.
		return dataObjectInitializer.setPropertyValues(new ListFilesRequest(null, 0, 0, null, false));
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
		// Adding a property means a new definition, a new entry in propertyDefinitions, and a
		// branch here and in setPropertyValue.
		if (dataPropertyDefinition == userTokenDefinition)
			setter.setString(userToken);
		else if (dataPropertyDefinition == workspaceIdDefinition)
			setter.setLong(workspaceId);
		else if (dataPropertyDefinition == resourceIdDefinition)
			setter.setLong(resourceId);
		else if (dataPropertyDefinition == directoryNameDefinition)
			setter.setString(directoryName);
		else if (dataPropertyDefinition == childrenDefinition)
			setter.setBoolean(children);
		else
			throw new PropertyNotFoundException(dataPropertyDefinition);
	}
	/**
	 * @see I_DataObject#setPropertyValue
	 */
	public final void setPropertyValue(DataPropertyDefinition dataPropertyDefinition, I_PropertyValueGetter getter)
		throws PropertyNotFoundException, InvalidPropertyValueException
	{
		// Each branch reads with the getter matching the field's type, with getBoolean for
		// children.
		if (dataPropertyDefinition == userTokenDefinition)
			userToken = getter.getString();
		else if (dataPropertyDefinition == workspaceIdDefinition)
			workspaceId = getter.getLong();
		else if (dataPropertyDefinition == resourceIdDefinition)
			resourceId = getter.getLong();
		else if (dataPropertyDefinition == directoryNameDefinition)
			directoryName = getter.getString();
		else if (dataPropertyDefinition == childrenDefinition)
			children = getter.getBoolean();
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
	 * Get the directory name
	 *
	 * @return the directoryName
	 */
	public final String getDirectoryName()
	{
		return directoryName;
	}
	/**
	 * Get whether child files should be enumerated as well 
	 *
	 * @return children
	 */
	public final boolean getChildren()
	{
		// This returns the stored flag, which is false on a fresh instance unless the initializer
		// sets it.
		return children;
	}
	/*}}}*/
}
