/*
 * Rebuilds data objects from DataKey trees. create settles the class name and passes an
 * Initializer to DataObjectFactory. The new object calls back setPropertyValues, which gathers
 * each property's child keys and converts them through getValue, recursing into create for nested
 * objects. It then hands the values, with type-0 PropertyDefinition entries in matching order, to
 * the binary DataObjectInitializer. A property that fails to convert is logged and skipped, and
 * the rest of the object is still built.
 */
package com.torvibex.tool.dataobject.datakey;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.PrimitiveTypes;
import com.torvibex.tool.dataobject.binary.DataObjectInitializer;
import com.torvibex.tool.dataobject.binary.PropertyDefinition;
import com.torvibex.tool.dataobject.util.DataObjectFactory;
import com.torvibex.tool.message.Message;

import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * Creates data objects from DataKeys (see DataKeyWriter): the children of a key named like a
 * property give its value, one child a single value, every child an element of a list. The value
 * of a key of a nested object may name its class; without one the declared class of the property
 * is used. A property without child takes the key's own value if it is the value property of the
 * object. Children of other names are ignored.
 */
public final class DataKeyReader {

	private DataKeyReader() {
	}

	/**
	 * Create a data object from a key.
	 *
	 * @param key the key holding the property values
	 * @param className class of the object, or null to take the key's value
	 * @return the new object
	 * @throws Exception if the object cannot be created
	 */
	public static I_DataObject create(DataKey key, String className) throws Exception {
		// A null or empty class name means the key's value names the class. The Initializer gets
		// the inverted flag, so the key's value can only count as a property value when the class
		// came from the caller.
		boolean valueIsClass = className == null || className.length() == 0;
		if (valueIsClass)
			className = key.getValue();
		if (className == null || className.length() == 0)
			throw new IllegalArgumentException("DataKeyReader : No class name for key '" + key.getName() + "'");
		return DataObjectFactory.create(className, new Initializer(key, !valueIsClass));
	}

	/* Class of a nested object: the key's value if it names a data object class, else the declared one */
	private static String getClassName(DataKey key, DataPropertyDefinition definition) {
		String v = key.getValue();
		// A value equal to the declared type is skipped at once. Any other value is tried as a
		// class name, and anything that does not load or is not a data object, such as a plain
		// text value, falls back to the declared type.
		if (v != null && v.length() > 0 && !v.equals(definition.getType())) {
			try {
				if (I_DataObject.class.isAssignableFrom(Class.forName(v)))
					return v;
			} catch (Throwable e) {
				// No class name
			}
		}
		return definition.getType();
	}

	private static Object getValue(DataPropertyDefinition d, DataKey[] keys) throws Exception {
		// Several children make a list even where the definition has a single value
		boolean list = d.isList() || keys.length > 1;
		if (d.isObject()) {
			if (!list)
				return create(keys[0], getClassName(keys[0], d));
			I_DataObject[] r = new I_DataObject[keys.length];
			for (int i = 0; i < keys.length; i++)
				r[i] = create(keys[i], getClassName(keys[i], d));
			return r;
		}
		if (!list)
			return PrimitiveTypes.fromString(d.getType(), keys[0].getValue());
		// Indexed by type id, so id 4 gives an int[] and id 9 gives a String[]. Index 0 is never
		// reached here, because data object properties have already returned above.
		Class<?>[] types = {null, boolean.class, byte.class, short.class, int.class, long.class,
				float.class, double.class, char.class, String.class, Object.class};
		Object r = Array.newInstance(types[d.getTypeId()], keys.length);
		for (int i = 0; i < keys.length; i++) {
			Object v = PrimitiveTypes.fromString(d.getType(), keys[i].getValue());
			// PrimitiveTypes.fromString may give null, and a null is stored only into object
			// arrays, so a primitive slot keeps its default such as 0 or false.
			if (v != null || !types[d.getTypeId()].isPrimitive())
				Array.set(r, i, v);
		}
		return r;
	}

	/**
	 * Initializer reading the property values of an object from its key.
	 */
	private static final class Initializer implements I_DataObjectInitializer {

		private final DataKey key;
		private final boolean valueIsFree;

		Initializer(DataKey key, boolean valueIsFree) {
			this.key = key;
			this.valueIsFree = valueIsFree;
		}

		public I_DataObject setPropertyValues(I_DataObject object) {
			ArrayList<PropertyDefinition> properties = new ArrayList<PropertyDefinition>();
			ArrayList<Object> values = new ArrayList<Object>();
			DataPropertyDefinitionList list = object.getPropertyDefinitions();
			if (list != null)
				for (DataPropertyDefinition d : list.getDefinitions()) {
					DataKey[] keys = key.getChildren(d.getName());
					// Falls back to the key's own value only for the value property, and only when
					// that value did not already serve as the class name. It never does so when
					// the value equals the object's class name.
					if (keys.length == 0 && d == list.getValueDefinition() && key.getValue() != null &&
							key.getValue().length() > 0 && valueIsFree && !key.getValue().equals(object.getClass().getName()))
						keys = new DataKey[]{new DataKey(d.getName(), key.getValue())};
					// A list without keys is an empty list (the writer leaves nothing for it)
					if (keys.length == 0 && !d.isList())
						continue;
					try {
						values.add(getValue(d, keys));
						properties.add(new PropertyDefinition(d.getShortName(), 0));
					} catch (Exception e) {
						Message.printWarning("DataKeyReader", "Skipped property " + d + " of key '" +
								key.getName() + "' (" + e + ")");
					}
				}
			return new DataObjectInitializer(null, properties, values).setPropertyValues(object);
		}

	}

}
