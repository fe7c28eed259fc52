package com.torvibex.app.edl.util;

/**
 * A record of values by index, as sent to and returned by a module server: field 0 of a request
 * holds its type.
 */
public class DataObject {

	private final Object[] values;

	/**
	 * A record of size fields, all null.
	 */
	public DataObject(int size) {
		values = new Object[size];
	}

	public int size() {
		return values.length;
	}

	public Object[] toArray() {
		return values.clone();
	}

	public int getInt(int index) {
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
		return (DataObject) values[index];
	}

	public void setDataObject(int index, DataObject value) {
		values[index] = value;
	}
}
