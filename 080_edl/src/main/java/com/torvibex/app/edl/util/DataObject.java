/*
 * A positional record of untyped values with typed accessors, passed between module clients and
 * servers. The whole array is exposed to the data object framework as one list property, so
 * writing or reading it moves every field at once. Reading replaces the array. Typed getters cast
 * the stored object, so a field must hold a value of the matching class.
 */
package com.torvibex.app.edl.util;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

/**
 * A record of values by index, as sent to and returned by a module server: field 0 of a request
 * holds its type.
 */
public class DataObject implements I_DataObject {

	/** The fields, as one list property. */
	private static final DataPropertyDefinition VALUES_PROPERTY = new DataPropertyDefinition("Value", "v", "10", true);

	private Object[] values;

	/**
	 * A record of size fields, all null.
	 */
	public DataObject(int size) {
		// All fields start null, so a primitive getter on an unset field throws
		// NullPointerException when it unboxes.
		values = new Object[size];
	}

	/**
	 * A record holding the given values, in order.
	 */
	public DataObject(Object... values) {
		// The array is kept, not copied, so a caller that passes an array shares it with the
		// record.
		this.values = values;
	}

	public int size() {
		return values.length;
	}

	public Object[] toArray() {
		// A shallow copy: replacing its entries leaves the record unchanged, but objects inside
		// are shared.
		return values.clone();
	}

	public int getInt(int index) {
		// Any Number is accepted and narrowed, so a stored Double 2.9 reads as 2.
		return ((Number) values[index]).intValue();
	}

	public void setInt(int index, int value) {
		values[index] = Integer.valueOf(value);
	}

	public double getDouble(int index) {
		return ((Number) values[index]).doubleValue();
	}

	public void setDouble(int index, double value) {
		values[index] = Double.valueOf(value);
	}

	public boolean getBoolean(int index) {
		return ((Boolean) values[index]).booleanValue();
	}

	public void setBoolean(int index, boolean value) {
		values[index] = Boolean.valueOf(value);
	}

	public String getString(int index) {
		return (String) values[index];
	}

	public void setString(int index, String value) {
		values[index] = value;
	}

	public DataObject getDataObject(int index) {
		// A field holding another class makes this and the other casting getters throw
		// ClassCastException.
		return (DataObject) values[index];
	}

	public void setDataObject(int index, DataObject value) {
		values[index] = value;
	}

	public Object getObject(int index) {
		return values[index];
	}

	public void setObject(int index, Object value) {
		values[index] = value;
	}

	/**
	 * Returns the stored object as it is, typed as Object, so callers cast it to the array type
	 * they stored.
	 */
	public Object getArray(int index) {
		return values[index];
	}

	public void setArray(int index, Object[] value) {
		values[index] = value;
	}

	public I_DataObject getIDataObject(int index) {
		return (I_DataObject) values[index];
	}

	public void setIDataObject(int index, I_DataObject value) {
		values[index] = value;
	}

	public DataObjectMap getDataObjectMap(int index) {
		return (DataObjectMap) values[index];
	}

	@Override
	public DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, new DataPropertyDefinition[] { VALUES_PROPERTY }, null, null);
	}

	@Override
	public void getPropertyValue(DataPropertyDefinition definition, I_PropertyValueSetter setter) throws PropertyNotFoundException {
		// Only the single shared definition is accepted, matched by identity.
		if (definition != VALUES_PROPERTY) {
			throw new PropertyNotFoundException(definition);
		}
		setter.setVariants(values);
	}

	@Override
	public void setPropertyValue(DataPropertyDefinition definition, I_PropertyValueGetter getter) throws PropertyNotFoundException {
		if (definition != VALUES_PROPERTY) {
			throw new PropertyNotFoundException(definition);
		}
		// The received array replaces the record, so after reading, size() is whatever the sender
		// had.
		values = getter.getVariants();
	}
}
