/*
 * Carries a request to read one byte range of a named file, identified by a user token, a
 * workspace id, a resource id, the file name, a start offset and a length. The generic data-object
 * layer reads and writes the six values through getPropertyValue and setPropertyValue, keyed by
 * the static definitions. The typed getters expose the same fields to the code that serves the
 * request. Decoding goes through newDataObject, which starts from null and zero defaults and lets
 * the initializer fill them in.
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

public final class ReadFilePartRequest implements I_DataObject {

	/**
	 * Each property has one shared definition instance, and both dispatch methods compare against
	 * these by reference, so a definition is recognised only if it comes from this class.
	 */
	private static final DataPropertyDefinition userTokenDefinition = new DataPropertyDefinition("UserToken", "u", "9", false);
	private static final DataPropertyDefinition workspaceIdDefinition = new DataPropertyDefinition("WorkspaceId", "w", "5", false);
	private static final DataPropertyDefinition resourceIdDefinition = new DataPropertyDefinition("ResourceId", "r", "5", false);
	private static final DataPropertyDefinition fileNameDefinition = new DataPropertyDefinition("FileName", "f", "9", false);
	private static final DataPropertyDefinition offsetDefinition = new DataPropertyDefinition("Offset", "o", "5", false);
	private static final DataPropertyDefinition lengthDefinition = new DataPropertyDefinition("Length", "l", "4", false);
	/**
	 * Every definition listed here is handed to the definition list, so each one needs a branch in
	 * both dispatch methods or reading or writing it throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition[] definitions = { userTokenDefinition, workspaceIdDefinition, resourceIdDefinition, fileNameDefinition, offsetDefinition, lengthDefinition };

	private String userToken;
	private long workspaceId;
	private long resourceId;
	private String fileName;
	private long offset;
	/**
	 * Length is an int while offset is a long, so a request can start past Integer.MAX_VALUE but
	 * can ask for at most Integer.MAX_VALUE bytes.
	 */
	private int length;

	public ReadFilePartRequest(String userToken, long workspaceId, long resourceId, String fileName, long offset, int length) {
		this.userToken = userToken;
		this.workspaceId = workspaceId;
		this.resourceId = resourceId;
		this.fileName = fileName;
		this.offset = offset;
		this.length = length;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		// A property the initializer never sets through setPropertyValue keeps these defaults, so
		// a missing file name stays null and a missing length stays 0.
		return initializer.setPropertyValues(new ReadFilePartRequest(null, 0, 0, null, 0, 0));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list object is built on every call, but it always wraps the same static
		// definitions array.
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Matching is by identity, not by name, and each branch calls the setter method that fits
		// the field's Java type; an unknown definition throws rather than being skipped.
		if (dataDefinition == userTokenDefinition)
			setter.setString(userToken);
		else if (dataDefinition == workspaceIdDefinition)
			setter.setLong(workspaceId);
		else if (dataDefinition == resourceIdDefinition)
			setter.setLong(resourceId);
		else if (dataDefinition == fileNameDefinition)
			setter.setString(fileName);
		else if (dataDefinition == offsetDefinition)
			setter.setLong(offset);
		else if (dataDefinition == lengthDefinition)
			setter.setInt(length);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// Each branch overwrites one field with the getter of the matching type, so setting the
		// same property twice keeps the last value, and an unknown definition throws before any
		// field changes.
		if (dataDefinition == userTokenDefinition)
			userToken = getter.getString();
		else if (dataDefinition == workspaceIdDefinition)
			workspaceId = getter.getLong();
		else if (dataDefinition == resourceIdDefinition)
			resourceId = getter.getLong();
		else if (dataDefinition == fileNameDefinition)
			fileName = getter.getString();
		else if (dataDefinition == offsetDefinition)
			offset = getter.getLong();
		else if (dataDefinition == lengthDefinition)
			length = getter.getInt();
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

	public final String getFileName() {
		return fileName;
	}

	public final long getOffset() {
		return offset;
	}

	public final int getLength() {
		return length;
	}
}
