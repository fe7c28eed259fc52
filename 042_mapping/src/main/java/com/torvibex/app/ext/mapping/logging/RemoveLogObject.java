/*
 * Represents one removal log entry that carries only an info part, exposed as a single data-object
 * property; its table headers and row are exactly those of the info part, with no extra columns.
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

public final class RemoveLogObject implements I_DataObject {
	private InfoLogObject info;

	/**
	 * Shallow copy: both entries refer to the same InfoLogObject.
	 */
	public RemoveLogObject(RemoveLogObject removeObject) {
		this.info = removeObject.info;
	}

	public RemoveLogObject(String info) {
		this.info = new InfoLogObject(info);
	}

	/**
	 * info stays null unless the initializer sets it, in which case getHeaders and getObjects
	 * throw NullPointerException.
	 */
	public RemoveLogObject(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}

	@Override
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitionArray, null, null);
	}

	@Override
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValueSetter) throws PropertyNotFoundException {
		if (propertyDefinition == infoDefinition) {
			propertyValueSetter.setObject(this.info);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	@Override
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValueGetter) throws PropertyNotFoundException, InvalidPropertyValueException {
		if (propertyDefinition == infoDefinition) {
			// Throws ClassCastException if the getter yields a value that is not an InfoLogObject.
			this.info = (InfoLogObject) propertyValueGetter.getObject();
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}

	public final InfoLogObject getInfo(){
		return this.info;
	}

	public final String[] getHeaders(){
		// Delegates unchanged, so the columns are the info part's own, in the same order
		// getObjects returns the values.
		return this.info.getHeaders();
	}

	public final String[] getObjects(){
		return this.info.getObjects();
	}

	private final static DataPropertyDefinition infoDefinition = new DataPropertyDefinition("info", "inf", InfoLogObject.class.getCanonicalName(), false);

	private final static DataPropertyDefinition[] propertyDefinitionArray = new DataPropertyDefinition[] {
		infoDefinition
	};
}
