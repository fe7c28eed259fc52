/*
 * Hands the values read for one object to that object. setPropertyValues walks the parallel
 * properties and values lists, finds the matching definition by short name, and calls the object's
 * setPropertyValue with this same instance as the getter. The value and definition fields hold the
 * current pair only during that callback. The getters convert the value to whatever form the
 * object asks for, boxing, unboxing or wrapping single values as needed.
 */
package com.torvibex.tool.dataobject.binary;

import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.message.Message;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Initializer of a data object from the property values read for it: each value is matched by
 * the short name of its property to a definition of the object, and handed to the object with
 * this initializer as the value getter. Values of properties the object does not define are
 * skipped with a warning.
 */
public final class DataObjectInitializer implements I_DataObjectInitializer, I_PropertyValueGetter {

	private final ClassDefinition classDefinition;
	private final List<PropertyDefinition> properties;
	private final List<Object> values;
	/**
	 * Set by setPropertyValues and read through a(), so a caller can tell whether the object used
	 * this initializer.
	 */
	private boolean called;
	/** Value and definition of the property being set. */
	private Object value;
	private DataPropertyDefinition definition;

	/**
	 * Constructor.
	 *
	 * @param classDefinition class definition of the stream, or null
	 * @param properties properties of the values, by short name
	 * @param values the values, in the order of the properties
	 */
	public DataObjectInitializer(ClassDefinition classDefinition, List properties, List values) {
		this.classDefinition = classDefinition;
		this.properties = properties;
		this.values = values;
	}

	/* True once setPropertyValues has been called */
	final boolean a() {
		return called;
	}

	public I_DataObject setPropertyValues(I_DataObject object) {
		called = true;
		DataPropertyDefinitionList list = object.getPropertyDefinitions();
		for (int i = 0; i < properties.size(); i++) {
			// Properties and values are matched by index, so both lists must have the same length
			// and order.
			String name = properties.get(i).a();
			DataPropertyDefinition d = list == null ? null : list.findByShortName(name);
			if (d == null) {
				Message.printWarning("DataObjectInitializer", "Class '" + object.getClass().getName() +
						"' has no property '" + name + "'" +
						(classDefinition == null ? "" : " of stream class " + classDefinition));
				continue;
			}
			definition = d;
			value = values.get(i);
			try {
				object.setPropertyValue(d, this);
			} finally {
				// Cleared even when setPropertyValue throws, so a getter called outside the
				// callback sees a null value.
				definition = null;
				value = null;
			}
		}
		return object;
	}

	// I_PropertyValueGetter

	public boolean isNull() {
		return value == null;
	}

	public int getCount() {
		// Null gives 0, an array its length, and any single value 1: int[3] gives 3 and "x" gives
		// 1.
		return value == null ? 0 : value.getClass().isArray() ? Array.getLength(value) : 1;
	}

	/**
	 * A String is parsed as a double, so "3.7" read through getInt gives 3.
	 */
	private Number number() {
		if (value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return Integer.valueOf(((Boolean) value).booleanValue() ? 1 : 0);
		if (value instanceof Character)
			return Integer.valueOf(((Character) value).charValue());
		if (value instanceof String)
			return Double.valueOf((String) value);
		throw new ClassCastException("DataObjectInitializer : Property " + definition +
				" value " + value + " is not a number");
	}

	public boolean getBoolean() {
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		// A String is true only for "true" in any case, so "1" gives false, while a nonzero Number
		// or char gives true through number().
		if (value instanceof String)
			return Boolean.parseBoolean((String) value);
		return number().intValue() != 0;
	}

	public byte getByte() {
		// Narrows like a Java cast: 300 gives 44.
		return number().byteValue();
	}

	public int getInt() {
		return number().intValue();
	}

	public long getLong() {
		return number().longValue();
	}

	public float getFloat() {
		return number().floatValue();
	}

	public double getDouble() {
		return number().doubleValue();
	}

	public String getString() {
		return value == null ? null : value.toString();
	}

	public Object getVariant() {
		return value;
	}

	public I_DataObject getObject() {
		return (I_DataObject) value;
	}

	public boolean[] getBooleans() {
		// An array of exactly the requested type is returned as is, not copied. Anything else is
		// boxed element by element, and a single value becomes a one-element array.
		if (value == null || value instanceof boolean[])
			return (boolean[]) value;
		Object[] a = elements();
		boolean[] r = new boolean[a.length];
		// Elements must be Booleans or Numbers; here and in the other numeric array getters, any
		// other element, null included, throws.
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] instanceof Boolean ? ((Boolean) a[i]).booleanValue() : ((Number) a[i]).intValue() != 0;
		return r;
	}

	public byte[] getBytes() {
		if (value == null || value instanceof byte[])
			return (byte[]) value;
		Object[] a = elements();
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = ((Number) a[i]).byteValue();
		return r;
	}

	public int[] getInts() {
		if (value == null || value instanceof int[])
			return (int[]) value;
		Object[] a = elements();
		int[] r = new int[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = ((Number) a[i]).intValue();
		return r;
	}

	public long[] getLongs() {
		if (value == null || value instanceof long[])
			return (long[]) value;
		Object[] a = elements();
		long[] r = new long[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = ((Number) a[i]).longValue();
		return r;
	}

	public double[] getDoubles() {
		if (value == null || value instanceof double[])
			return (double[]) value;
		Object[] a = elements();
		double[] r = new double[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = ((Number) a[i]).doubleValue();
		return r;
	}

	public String[] getStrings() {
		if (value == null || value instanceof String[])
			return (String[]) value;
		Object[] a = elements();
		String[] r = new String[a.length];
		for (int i = 0; i < a.length; i++)
			r[i] = a[i] == null ? null : a[i].toString();
		return r;
	}

	public ArrayList<String> getStringList() {
		String[] s = getStrings();
		// A fresh ArrayList, so changing it leaves the held value unchanged.
		return s == null ? null : new ArrayList<String>(Arrays.asList(s));
	}

	public Object[] getVariants() {
		return value == null ? null : elements();
	}

	public ArrayList<Object> getVariantList() {
		return value == null ? null : new ArrayList<Object>(Arrays.asList(elements()));
	}

	public I_DataObject[] getObjects() {
		if (value == null)
			return null;
		Object[] a = elements();
		Class<?> c = I_DataObject.class;
		try {
			// With type com.x.Foo and only Foo or null elements, a Foo[] is returned that the
			// object can cast. A primitive type code such as "9" is not found as a class and gives
			// I_DataObject[].
			Class<?> d = Class.forName(definition.getType());
			if (I_DataObject.class.isAssignableFrom(d)) {
				c = d;
				// A single element of another class makes the result fall back to I_DataObject[],
				// because a Foo[] could not hold it.
				for (Object o : a)
					if (o != null && !d.isInstance(o))
						c = I_DataObject.class;
			}
		} catch (ClassNotFoundException e) {
			// An unknown declared class gives a plain data object array
		}
		I_DataObject[] r = (I_DataObject[]) Array.newInstance(c, a.length);
		for (int i = 0; i < a.length; i++)
			r[i] = (I_DataObject) a[i];
		return r;
	}

	/* Elements of an array value as objects; a single value becomes one element */
	private Object[] elements() {
		// Expects a non-null value; every caller checks for null first.
		if (value instanceof Object[])
			return (Object[]) value;
		if (!value.getClass().isArray())
			return new Object[]{value};
		// Primitive arrays are boxed through Array.get, so int[]{1, 2} becomes {Integer 1, Integer
		// 2}.
		Object[] r = new Object[Array.getLength(value)];
		for (int i = 0; i < r.length; i++)
			r[i] = Array.get(value, i);
		return r;
	}

}
