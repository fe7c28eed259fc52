/*
 * Wraps a DataKey tree as a data object with three properties, the name, the value and the child
 * list, so the tree can pass through the data object writers and readers. The DataKey constructor
 * copies the tree recursively into nested objects. The initializer constructor lets a reader fill
 * the fields through setPropertyValue, and getADataKey rebuilds a DataKey tree from them.
 */
package com.torvibex.tool.dataobject.standard;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * Data object holding a DataKey tree: the name and value of the key and its children.
 */
public final class DataKeyDataObject implements I_DataObject {

	/**
	 * The getter and setter compare definitions by identity, so only these exact instances are
	 * found; any other definition throws PropertyNotFoundException.
	 */
	private static final DataPropertyDefinition NAME = new DataPropertyDefinition("Name", "n", "9", false);
	private static final DataPropertyDefinition VALUE = new DataPropertyDefinition("Value", "v", "9", false);
	private static final DataPropertyDefinition CHILDREN = new DataPropertyDefinition("Children", "c", DataKeyDataObject.class.getName(), true);
	private static final DataPropertyDefinition[] PROPERTIES = {NAME, VALUE, CHILDREN};

	private String name;
	private String value;
	private DataKeyDataObject[] children;

	public DataKeyDataObject(DataKey key) {
		name = key.getName();
		value = key.getValue();
		DataKey[] c = key.listChildren();
		children = new DataKeyDataObject[c.length];
		for (int i = 0; i < c.length; i++)
			children[i] = new DataKeyDataObject(c[i]);
	}

	public DataKeyDataObject(I_DataObjectInitializer initializer) {
		initializer.setPropertyValues(this);
	}

	/* The key held by an object, null for a null object */
	public static DataKey getADataKey(DataKeyDataObject object) {
		if (object == null)
			return null;
		DataKey key = new DataKey(object.name, object.value);
		// An object filled by an initializer may hold no child array or null entries; both are
		// passed over.
		if (object.children != null)
			for (DataKeyDataObject c : object.children)
				if (c != null)
					key.addChild(getADataKey(c));
		return key;
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		// A new list is built on every call from the shared PROPERTIES array.
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == NAME)
			setter.setString(name);
		else if (definition == VALUE)
			setter.setString(value);
		else if (definition == CHILDREN)
			setter.setObjects(children);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		if (definition == NAME)
			name = getter.getString();
		else if (definition == VALUE)
			value = getter.getString();
		else if (definition == CHILDREN)
			children = (DataKeyDataObject[]) getter.getObjects();
		else
			throw new PropertyNotFoundException(definition);
	}

}
