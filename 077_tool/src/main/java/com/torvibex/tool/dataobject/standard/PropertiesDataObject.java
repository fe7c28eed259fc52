/*
 * Carries a java.util.Properties set as two parallel string lists, keys and values, in which the
 * same index pairs a key with its value. The Properties constructor fills both lists in sorted key
 * order. getProperties rebuilds a Properties object from them, and the initializer constructor
 * lets a reader set the two lists one at a time.
 */
package com.torvibex.tool.dataobject.standard;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.Properties;
import java.util.TreeSet;

/**
 * Data object holding a set of properties, as a list of keys and a list of values.
 */
public final class PropertiesDataObject implements I_DataObject {

	private static final DataPropertyDefinition KEYS = new DataPropertyDefinition("Keys", "k", "9", true);
	private static final DataPropertyDefinition VALUES = new DataPropertyDefinition("Values", "v", "9", true);
	private static final DataPropertyDefinition[] PROPERTIES = {KEYS, VALUES};

	private String[] keys;
	private String[] values;

	public PropertiesDataObject(Properties properties) {
		// A null set leaves both lists null, which getProperties then returns as null rather than
		// as an empty set.
		if (properties == null)
			return;
		// Sorted, so the same properties always give the same data
		TreeSet<String> names = new TreeSet<String>(properties.stringPropertyNames());
		// For example, properties b=2 and a=1 give keys {a, b} and values {1, 2}.
		keys = names.toArray(new String[0]);
		values = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			values[i] = properties.getProperty(keys[i]);
	}

	public PropertiesDataObject(I_DataObjectInitializer initializer) {
		initializer.setPropertyValues(this);
	}

	/* The properties, null if none were given */
	public Properties getProperties() {
		// Only a null key list counts as no properties; keys with a null value list give an empty
		// set.
		if (keys == null)
			return null;
		Properties p = new Properties();
		// Stops at the shorter list, so lists of unequal length set by an initializer still pair
		// by index. Pairs with a null key or a null value are dropped.
		for (int i = 0; i < keys.length && values != null && i < values.length; i++)
			if (keys[i] != null && values[i] != null)
				p.setProperty(keys[i], values[i]);
		return p;
	}

	/* The properties of an object, null for a null object */
	public static Properties getPropertiesOf(PropertiesDataObject object) {
		return object == null ? null : object.getProperties();
	}

	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, PROPERTIES, null, null);
	}

	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		if (definition == KEYS)
			setter.setStrings(keys);
		else if (definition == VALUES)
			setter.setStrings(values);
		else
			throw new PropertyNotFoundException(definition);
	}

	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		if (definition == KEYS)
			keys = getter.getStrings();
		else if (definition == VALUES)
			values = getter.getStrings();
		else
			throw new PropertyNotFoundException(definition);
	}

}
