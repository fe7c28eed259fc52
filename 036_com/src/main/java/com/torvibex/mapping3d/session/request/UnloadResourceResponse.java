/*
 * Holds the reply to an unload request as one text property, message. The generic data-object
 * layer writes and reads it through the two dispatch methods. newDataObject starts it as null
 * before the initializer sets it.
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

public final class UnloadResourceResponse implements I_DataObject {

	private static final DataPropertyDefinition messageDefinition = new DataPropertyDefinition("Message", "m", "9", false);
	private static final DataPropertyDefinition[] definitions = { messageDefinition };

	/**
	 * This is null unless the constructor or setPropertyValue sets it, and this class gives the
	 * text no further meaning.
	 */
	private String message;

	public UnloadResourceResponse(String message) {
		this.message = message;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new UnloadResourceResponse(null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (dataDefinition == messageDefinition)
			setter.setString(message);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// Any definition other than the static message instance throws PropertyNotFoundException
		// and leaves message unchanged.
		if (dataDefinition == messageDefinition)
			message = getter.getString();
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final String getMessage() {
		// Returns whatever was last stored, which may be null.
		return message;
	}
}
