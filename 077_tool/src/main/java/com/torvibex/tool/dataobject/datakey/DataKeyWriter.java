/*
 * Walks a data object's property definitions and turns each value into child keys of the object's
 * key. For every definition the object reports its value through one reused Setter, and
 * addProperties reads it back. It then calls add once per value, or once per array element. add
 * recurses into addProperties for nested objects and converts other values to text with
 * PrimitiveTypes.toString.
 */
package com.torvibex.tool.dataobject.datakey;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.PrimitiveTypes;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * Writes data objects as DataKeys, the form DataKeyReader reads: the key of an object holds the
 * object's class name as value and one child per property value, named by the property; a list
 * gives one child per element, a data object a child key of its own. Null values are left out.
 */
public final class DataKeyWriter {

	private DataKeyWriter() {
	}

	/* A new key holding the object */
	public static DataKey getProperties(I_DataObject object) {
		DataKey key = new DataKey("", "");
		addProperties(object, key);
		return key;
	}

	/* Set the class name of the object as the key's value and add its property values as children */
	public static void addProperties(I_DataObject object, DataKey key) {
		// The class name is set as the value before anything else, so DataKeyReader.create can
		// take it as the class when it is given no class name.
		key.setValue(object.getClass().getName());
		DataPropertyDefinitionList list = object.getPropertyDefinitions();
		if (list == null)
			return;
		Setter setter = new Setter();
		for (DataPropertyDefinition d : list.getDefinitions()) {
			// The setter is shared by all definitions, so it is cleared first. A getter that sets
			// nothing then reads as null, and the property is skipped.
			setter.value = null;
			object.getPropertyValue(d, setter);
			Object v = setter.value;
			if (v == null)
				continue;
			// An array is split into one child per element even when the definition is single,
			// which matches the reader, since it treats several children as a list. For example,
			// int[]{1, 2} gives two children with the same name.
			if (d.isList() || v.getClass().isArray()) {
				int n = Array.getLength(v);
				for (int i = 0; i < n; i++)
					add(key, d, Array.get(v, i));
			} else
				add(key, d, v);
		}
	}

	private static void add(DataKey key, DataPropertyDefinition d, Object v) {
		DataKey child = key.addChild(new DataKey(d.getName(), ""));
		if (d.isObject()) {
			// A null element of a data object list still leaves a child key, with an empty value.
			if (v != null)
				addProperties((I_DataObject) v, child);
		} else
			child.setValue(PrimitiveTypes.toString(d.getType(), v));
	}

	/**
	 * Setter that keeps the value given for one property.
	 */
	private static final class Setter implements I_PropertyValueSetter {

		private Object value;

		public void setBoolean(boolean v) {
			value = Boolean.valueOf(v);
		}

		public void setByte(byte v) {
			value = Byte.valueOf(v);
		}

		public void setInt(int v) {
			value = Integer.valueOf(v);
		}

		public void setLong(long v) {
			value = Long.valueOf(v);
		}

		public void setFloat(float v) {
			value = Float.valueOf(v);
		}

		public void setDouble(double v) {
			value = Double.valueOf(v);
		}

		public void setString(String v) {
			value = v;
		}

		public void setVariant(Object v) {
			value = v;
		}

		public void setObject(I_DataObject v) {
			value = v;
		}

		public void setBooleans(boolean[] v) {
			value = v;
		}

		public void setBytes(byte[] v) {
			value = v;
		}

		public void setInts(int[] v) {
			value = v;
		}

		public void setLongs(long[] v) {
			value = v;
		}

		public void setDoubles(double[] v) {
			value = v;
		}

		public void setStrings(String[] v) {
			value = v;
		}

		public void setVariants(Object[] v) {
			value = v;
		}

		public void setObjects(Object[] v) {
			value = v;
		}

		public void setObjectsRange(Object[] v, int offset, int count) {
			// Keeps only count elements starting at offset, as a new array.
			value = v == null ? null : Arrays.copyOfRange(v, offset, offset + count);
		}

	}

}
