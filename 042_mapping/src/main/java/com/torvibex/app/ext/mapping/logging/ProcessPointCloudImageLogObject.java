/*
 * Represents one point-cloud image processing log entry: a pixel size, a colour type and an info
 * part. These are exposed as three data-object properties and flattened into one table row.
 * getHeaders and getObjects build their arrays in the same order: pixel size, colour type, then
 * whatever the info part contributes, so header i names value i. Both need info to be non-null.
 */
package com.torvibex.app.ext.mapping.logging;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

public final class ProcessPointCloudImageLogObject implements I_DataObject {
	private InfoLogObject info;
	private String pixelSize;
	private String colorType;

	/**
	 * Shallow copy: the two strings are immutable anyway, and the new entry refers to the same
	 * InfoLogObject as the source.
	 */
	public ProcessPointCloudImageLogObject(ProcessPointCloudImageLogObject processPointCloudImageObject) {
		this.info = processPointCloudImageObject.info;
		this.pixelSize = processPointCloudImageObject.pixelSize;
		this.colorType = processPointCloudImageObject.colorType;
	}

	/**
	 * Wraps the raw info string in a new InfoLogObject; pixelSize and colorType are stored as
	 * given, null included.
	 */
	public ProcessPointCloudImageLogObject(String info, String pixelSize, String colorType) {
		this.info = new InfoLogObject(info);
		this.pixelSize = pixelSize;
		this.colorType = colorType;
	}

	/**
	 * Fields stay null unless the initializer sets them, and while info is null, getHeaders and
	 * getObjects throw NullPointerException.
	 */
	public ProcessPointCloudImageLogObject(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitionArray, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		// Matching is by identity against the three static definitions below; any other definition
		// throws PropertyNotFoundException.
		if (propertyDefinition == infoDefinition) {
			propertyValueSetter.setObject(this.info);
		} else if (propertyDefinition == pixelSizeDefinition) {
			propertyValueSetter.setString(this.pixelSize);
		} else if (propertyDefinition == colorTypeDefinition) {
			propertyValueSetter.setString(this.colorType);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == infoDefinition) {
			// The cast throws ClassCastException if the getter returns an object of another type.
			this.info = (InfoLogObject) propertyValueGetter.getObject();
		} else if (propertyDefinition == pixelSizeDefinition) {
			this.pixelSize = propertyValueGetter.getString();
		} else if (propertyDefinition == colorTypeDefinition) {
			this.colorType = propertyValueGetter.getString();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final InfoLogObject getInfo(){
		return this.info;
	}

	public final String getPixelSize(){
		return this.pixelSize;
	}

	public final String getColorType(){
		return this.colorType;
	}

	public final String[] getHeaders(){
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("Pixel Size");
		headers.add("Color Type");
		// The info part's headers are appended after the two fixed ones; getObjects uses the same
		// order for the values.
		String[] aux = this.info.getHeaders();
		for (int i=0; i<aux.length; i++){
			headers.add(aux[i]);
		}
		return headers.toArray(new String[0]);
	}

	public final String[] getObjects(){
		ArrayList<String> objects = new ArrayList<String>();
		// Order must match getHeaders: pixel size, colour type, then the info values.
		objects.add(this.pixelSize);
		objects.add(this.colorType);
		String[] aux = this.info.getObjects();
		for (int i=0; i<aux.length; i++){
			objects.add(aux[i]);
		}
		return objects.toArray(new String[0]);
	}

	private final static DataPropertyDefinition infoDefinition = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);
	private final static DataPropertyDefinition pixelSizeDefinition = new DataPropertyDefinition("pixel_size", "pi_si", "9", false);
	private final static DataPropertyDefinition colorTypeDefinition = new DataPropertyDefinition("color_type", "co_ty", "9", false);

	/**
	 * Must stay below the three definitions it lists, because static fields are initialised in
	 * textual order.
	 */
	private final static DataPropertyDefinition[] propertyDefinitionArray = new DataPropertyDefinition[] { 
		infoDefinition,
		pixelSizeDefinition,
                colorTypeDefinition
	};

}
