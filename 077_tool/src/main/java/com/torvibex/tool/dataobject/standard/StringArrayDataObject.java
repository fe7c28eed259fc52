/*
 * Wraps a string array as a data object with one list property, so the data object code can write
 * and read it. The array constructor keeps the given array itself. The initializer constructor
 * lets a reader fill it through setPropertyValue.
 */
package com.torvibex.tool.dataobject.standard;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Data object holding an array of strings.
 */
public final class StringArrayDataObject implements I_DataObject {

	/**
	 * Declared as a list. getPropertyValue and setPropertyValue compare definitions by identity,
	 * so only this instance is found, and any other throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition ARRAY = new DataPropertyDefinition("Array", "a", "9", true);
	private static final DataPropertyDefinition[] PROPERTIES = {ARRAY};

	private String[] array;

	public StringArrayDataObject(String[] array) {
		this.array = array;
	}

	public StringArrayDataObject(I_DataObjectInitializer initializer) {
		initializer.setPropertyValues(this);
	}

	public String[] getArray() {
		// Returns the held array itself, so changing its elements changes this object.
		return array;
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == ARRAY)
			setter.setStrings(array);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		if (definition == ARRAY)
			array = getter.getStrings();
		else
			throw new PropertyNotFoundException(definition);
	}

}
