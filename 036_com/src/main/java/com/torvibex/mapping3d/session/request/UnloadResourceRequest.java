/*
 * Carries a request to unload a resource, identified by a user token, an organisation id, a
 * resource id and a path. The four values travel through the generic dispatch methods keyed by the
 * static definitions. The typed getters hand them to the code that serves the request.
 * newDataObject starts from null and zero values and lets the initializer fill in what was
 * received.
 */
package com.torvibex.mapping3d.session.request;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

public final class UnloadResourceRequest implements I_DataObject {

	private static final DataPropertyDefinition userTokenDefinition = new DataPropertyDefinition("UserToken", "u", "9", false);
	/**
	 * The short name o is also used for Offset in ReadFilePartRequest, but each class holds its
	 * own definition instances, so the two never match each other.
	 */
	private static final DataPropertyDefinition organisationIdDefinition = new DataPropertyDefinition("OrganisationId", "o", "5", false);
	private static final DataPropertyDefinition resourceIdDefinition = new DataPropertyDefinition("ResourceId", "r", "5", false);
	private static final DataPropertyDefinition pathDefinition = new DataPropertyDefinition("Path", "p", "9", false);
	/**
	 * A new property needs an entry here and a branch in both dispatch methods, or it throws
	 * PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] definitions = { userTokenDefinition, organisationIdDefinition, resourceIdDefinition, pathDefinition };

	private String userToken;
	private long organisationId;
	private long resourceId;
	private String path;

	public UnloadResourceRequest(String userToken, long organisationId, long resourceId, String path) {
		this.userToken = userToken;
		this.organisationId = organisationId;
		this.resourceId = resourceId;
		this.path = path;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		// Ids left unset stay 0, and the token and path stay null.
		return initializer.setPropertyValues(new UnloadResourceRequest(null, 0, 0, null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// The branch is chosen by reference to the static definitions; the two long ids use
		// setLong and the two strings use setString.
		if (dataDefinition == userTokenDefinition)
			setter.setString(userToken);
		else if (dataDefinition == organisationIdDefinition)
			setter.setLong(organisationId);
		else if (dataDefinition == resourceIdDefinition)
			setter.setLong(resourceId);
		else if (dataDefinition == pathDefinition)
			setter.setString(path);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// Each branch overwrites its field with the getter of the matching type, and an
		// unrecognised definition throws before any field changes.
		if (dataDefinition == userTokenDefinition)
			userToken = getter.getString();
		else if (dataDefinition == organisationIdDefinition)
			organisationId = getter.getLong();
		else if (dataDefinition == resourceIdDefinition)
			resourceId = getter.getLong();
		else if (dataDefinition == pathDefinition)
			path = getter.getString();
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final String getUserToken() {
		return userToken;
	}

	public final long getOrganisationId() {
		return organisationId;
	}

	public final long getResourceId() {
		return resourceId;
	}

	public final String getPath() {
		return path;
	}
}
