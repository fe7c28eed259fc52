/*
 * Holds a requested response size and a byte payload, and both travel through the generic dispatch
 * methods. createResponse builds a SpeedTestResponse whose content length equals that size,
 * without looking at the payload.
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

public final class SpeedTestRequest implements I_DataObject {

	private static final DataPropertyDefinition responseSizeDefinition = new DataPropertyDefinition("ResponseSize", "s", "4", false);
	private static final DataPropertyDefinition contentDefinition = new DataPropertyDefinition("Content", "c", "2", true);
	private static final DataPropertyDefinition[] definitions = { responseSizeDefinition, contentDefinition };

	/**
	 * This is the number of bytes createResponse allocates; it stays 0 if the initializer never
	 * sets it, which gives an empty response.
	 */
	private int responseSize;
	private byte[] content;

	public SpeedTestRequest(int responseSize, byte[] content) {
		this.responseSize = responseSize;
		this.content = content;
	}

	public static I_DataObject newDataObject(I_DataObjectInitializer initializer) {
		return initializer.setPropertyValues(new SpeedTestRequest(0, null));
	}

	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, definitions, null, null);
	}

	public final void getPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (dataDefinition == responseSizeDefinition)
			setter.setInt(responseSize);
		else if (dataDefinition == contentDefinition)
			setter.setBytes(content);
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final void setPropertyValue(DataPropertyDefinition dataDefinition, I_PropertyValueGetter getter) throws PropertyNotFoundException, InvalidPropertyValueException {
		// Each branch overwrites only its own field, so the two properties can be set in either
		// order.
		if (dataDefinition == responseSizeDefinition)
			responseSize = getter.getInt();
		else if (dataDefinition == contentDefinition)
			content = getter.getBytes();
		else
			throw new PropertyNotFoundException(dataDefinition);
	}

	public final int getResponseSize() {
		return responseSize;
	}

	public final byte[] getContent() {
		return content;
	}

	public final SpeedTestResponse createResponse() {
		// The new array is all zeros, so only its length matters: responseSize 65536 gives 65536
		// zero bytes, and a negative size makes the allocation throw NegativeArraySizeException.
		return new SpeedTestResponse(new byte[responseSize]);
	}
}
