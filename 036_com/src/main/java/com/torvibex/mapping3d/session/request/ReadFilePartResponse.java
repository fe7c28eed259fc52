/*
 * Carries the answer to a single file-part read: whether the file exists and the bytes that were
 * read. Both properties are written and read through the generic data-object dispatch methods.
 * newDataObject starts from exists false and no content before the initializer fills them in.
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

public final class ReadFilePartResponse implements I_DataObject {

	private static final DataPropertyDefinition existsDefinition = new DataPropertyDefinition("Exists", "e", "1", false);
	/**
	 * This is the only definition here whose last argument is true, and it belongs to the one
	 * array-valued field.
	 */
	private static final DataPropertyDefinition contentDefinition = new DataPropertyDefinition("Content", "c", "2", true);
	private static final DataPropertyDefinition[] definitions = { existsDefinition, contentDefinition };

	private boolean exists;
	/**
	 * May be null, both as the newDataObject default and when a caller passes null;
	 * getContentLength treats that as empty.
	 */
	private byte[] content;

	public ReadFilePartResponse(boolean exists, byte[] content) {
		this.exists = exists;
		this.content = content;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new ReadFilePartResponse(false, null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (dataDefinition == existsDefinition)
			setter.setBoolean(exists);
		else if (dataDefinition == contentDefinition)
			setter.setBytes(content);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (dataDefinition == existsDefinition)
			exists = getter.getBoolean();
		else if (dataDefinition == contentDefinition)
			content = getter.getBytes();
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final boolean getExists() {
		return exists;
	}

	/**
	 * Returns the stored array itself, so changes the caller makes to it show up in this response.
	 */
	public final byte[] getContent() {
		return content;
	}

	public final int getContentLength() {
		// For example, 4096 bytes of content gives 4096, and null content gives 0 instead of a
		// NullPointerException.
		return content == null ? 0 : content.length;
	}
}
