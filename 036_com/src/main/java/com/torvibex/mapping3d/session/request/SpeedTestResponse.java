/*
 * Carries the byte block returned by a speed test as its only property.
 * SpeedTestRequest.createResponse builds one with a zero-filled array of the requested size. The
 * generic data-object layer reads and writes the bytes through the two dispatch methods.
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

public final class SpeedTestResponse implements I_DataObject {

	private static final DataPropertyDefinition contentDefinition = new DataPropertyDefinition("Content", "c", "2", true);
	private static final DataPropertyDefinition[] definitions = { contentDefinition };

	/**
	 * This is null after newDataObject until the initializer sets it; the constructor stores the
	 * array it is given as is.
	 */
	private byte[] content;

	public SpeedTestResponse(byte[] content) {
		this.content = content;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new SpeedTestResponse(null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Only this class's content definition instance is recognised, so any other definition,
		// even one named Content from another class, throws PropertyNotFoundException.
		if (dataDefinition == contentDefinition)
			setter.setBytes(content);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (dataDefinition == contentDefinition)
			content = getter.getBytes();
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final byte[] getContent() {
		// Returns the same array reference the object holds.
		return content;
	}
}
