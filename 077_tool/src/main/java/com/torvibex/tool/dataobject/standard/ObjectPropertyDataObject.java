/*
 * Pairs a name with any data object as its value, and exposes both as properties so a reader can
 * fill them and a writer can read them. The value's definition declares the I_DataObject interface
 * as its type. A reader therefore has to find the concrete class elsewhere, as DataKeyReader does
 * when the key's value names a data object class.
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
 * Data object holding a name and a data object value.
 */
public final class ObjectPropertyDataObject implements I_DataObject {

	private static final DataPropertyDefinition NAME = new DataPropertyDefinition("Name", "n", "9", false);
	/**
	 * Any data object class fits this property, because the definition names only the interface.
	 */
	private static final DataPropertyDefinition VALUE = new DataPropertyDefinition("Value", "v", I_DataObject.class.getName(), false);
	private static final DataPropertyDefinition[] PROPERTIES = {NAME, VALUE};

	private String name;
	private I_DataObject value;

	public ObjectPropertyDataObject(String name, I_DataObject value) {
		this.name = name;
		this.value = value;
	}

	public ObjectPropertyDataObject(I_DataObjectInitializer initializer) {
		initializer.setPropertyValues(this);
	}

	public String getName() {
		return name;
	}

	public I_DataObject getValue() {
		return value;
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	/**
	 * Definitions are matched by identity, so only NAME and VALUE are found, and any other
	 * definition throws PropertyNotFoundException.
	 */
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == NAME)
			setter.setString(name);
		else if (definition == VALUE)
			setter.setObject(value);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		if (definition == NAME)
			name = getter.getString();
		else if (definition == VALUE)
			value = getter.getObject();
		else
			throw new PropertyNotFoundException(definition);
	}

}
