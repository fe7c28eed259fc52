/*
 * Carries a request to read several file parts in one call, identified by a user token, a
 * workspace id and a resource id, plus an array of FilePart descriptors. The generic data-object
 * layer reaches the four properties through the dispatch methods. On the way out, the parts go as
 * one object list. On the way in, they are placed into a typed FilePart array. newDataObject
 * starts with null and zero values and lets the initializer supply them.
 */
package com.torvibex.mapping3d.session.request;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;
import com.torvibex.tool.io.FilePart;

public final class ReadFilePartsRequest implements I_DataObject {

	private static final DataPropertyDefinition userTokenDefinition = new DataPropertyDefinition("UserToken", "u", "9", false);
	private static final DataPropertyDefinition workspaceIdDefinition = new DataPropertyDefinition("WorkspaceId", "w", "5", false);
	private static final DataPropertyDefinition resourceIdDefinition = new DataPropertyDefinition("ResourceId", "r", "5", false);
	/**
	 * The type text here is the FilePart class name, and the last argument is true, as on every
	 * array-valued definition in these classes.
	 */
	private static final DataPropertyDefinition partDefinition = new DataPropertyDefinition("Part", "p", FilePart.class.getName(), true);
	private static final DataPropertyDefinition[] definitions = { userTokenDefinition, workspaceIdDefinition, resourceIdDefinition, partDefinition };

	private String userToken;
	private long workspaceId;
	private long resourceId;
	/**
	 * Holds the array given to the constructor or the one rebuilt in setPropertyValue; it is null
	 * until one of them sets it.
	 */
	private FilePart[] parts;

	public ReadFilePartsRequest(String userToken, long workspaceId, long resourceId, FilePart[] parts) {
		this.userToken = userToken;
		this.workspaceId = workspaceId;
		this.resourceId = resourceId;
		this.parts = parts;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new ReadFilePartsRequest(null, 0, 0, null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Identity comparison against the static definitions selects the branch, and the parts
		// array is handed to setObjects as a whole, not element by element.
		if (dataDefinition == userTokenDefinition)
			setter.setString(userToken);
		else if (dataDefinition == workspaceIdDefinition)
			setter.setLong(workspaceId);
		else if (dataDefinition == resourceIdDefinition)
			setter.setLong(resourceId);
		else if (dataDefinition == partDefinition)
			setter.setObjects(parts);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// For parts, the getter's count sizes a fresh FilePart array, which Types.getTypedArray
		// receives along with the untyped objects; a count of 3, for example, gives a target array
		// of length 3.
		if (dataDefinition == userTokenDefinition)
			userToken = getter.getString();
		else if (dataDefinition == workspaceIdDefinition)
			workspaceId = getter.getLong();
		else if (dataDefinition == resourceIdDefinition)
			resourceId = getter.getLong();
		else if (dataDefinition == partDefinition)
			parts = Types.getTypedArray(getter.getObjects(), new FilePart[getter.getCount()]);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final String getUserToken() {
		return userToken;
	}

	public final long getWorkspaceId() {
		return workspaceId;
	}

	public final long getResourceId() {
		return resourceId;
	}

	public final FilePart[] getParts() {
		// Returns the array held by this request, not a copy.
		return parts;
	}
}
