/*
 * Keeps a layout setup id and an ordered list of LayoutObjectItem name-value pairs whose names are
 * unique ignoring case. Callers add, set, remove and read parameters by name. The typed getters
 * fall back to zero or a given default when a name is absent. Every lookup by name goes through
 * findItem while holding the monitor of the item list. The same two fields are also exposed
 * through the I_DataObject property interface, which reads the items as an array and replaces the
 * whole list on write, while copy and same walk the items by position.
 */
package com.torvibex.orbit.core.object.layout;

import com.torvibex.tool.Types;
import com.torvibex.tool.dataobject.DataPropertyDefinition;
import com.torvibex.tool.dataobject.DataPropertyDefinitionList;
import com.torvibex.tool.dataobject.I_DataObject;
import com.torvibex.tool.dataobject.I_DataObjectInitializer;
import com.torvibex.tool.dataobject.I_PropertyValueGetter;
import com.torvibex.tool.dataobject.I_PropertyValueSetter;
import com.torvibex.tool.dataobject.InvalidPropertyValueException;
import com.torvibex.tool.dataobject.PropertyNotFoundException;

import java.util.ArrayList;

public final class LayoutObject implements I_DataObject {
	/**
	 * Definitions are compared by identity in getPropertyValue and setPropertyValue, so a caller
	 * must pass these exact instances, which it gets through getPropertyDefinitions.
	 */
	private static final DataPropertyDefinition setupIdDefinition;
	private static final DataPropertyDefinition itemDefinition;
	private static final DataPropertyDefinition[] propertyDefinitions;
	private long layoutSetupId;
	/**
	 * Raw list of LayoutObjectItem in insertion order; the same list object is also the lock for
	 * every synchronized block in this class.
	 */
	private ArrayList items;

	public LayoutObject(long setupId) {
		this.layoutSetupId = setupId;		
		this.items = new ArrayList();
	}
	/**
	 * Each item is copied through LayoutObjectItem.copy, so renaming an item or resetting its
	 * value in the copy leaves the source untouched. The value objects themselves are the same
	 * references in both.
	 */
	public LayoutObject(LayoutObject anotherLayoutObject) {
		this.layoutSetupId = anotherLayoutObject.layoutSetupId;		
		int count = anotherLayoutObject.items.size();
		this.items = new ArrayList(count);
		for (int index = 0; index < count; index++) 
			this.items.add(((LayoutObjectItem) anotherLayoutObject.items.get(index)).copy());
	}
	/**
	 * Fields start at their defaults (id 0, items null) and are filled only by the initializer's
	 * calls back into setPropertyValue.
	 */
	public LayoutObject(I_DataObjectInitializer initializer) throws Exception {
		initializer.setPropertyValues(this);
	}
	public final DataPropertyDefinitionList getPropertyDefinitions() {
		return new DataPropertyDefinitionList(0, propertyDefinitions, null, null);
	}
	public final void getPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueSetter propertyValue)
			throws PropertyNotFoundException {
		if (propertyDefinition == setupIdDefinition) {
			propertyValue.setLong(this.layoutSetupId);
		} else if (propertyDefinition == itemDefinition) {
			// Hands out a fresh array from toArray, so the receiver cannot change this list
			// through it.
			propertyValue.setObjects(this.items.toArray());
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final void setPropertyValue(DataPropertyDefinition propertyDefinition, I_PropertyValueGetter propertyValue)
			throws PropertyNotFoundException,InvalidPropertyValueException {
		if (propertyDefinition == setupIdDefinition) {
			this.layoutSetupId = propertyValue.getLong();
		} else if (propertyDefinition == itemDefinition) {
			// Replaces the whole list with the result of Types.getTypedList rather than merging,
			// so any earlier items are dropped.
			this.items = Types.getTypedList(propertyValue.getObjects(), new LayoutObjectItem[0]);
		} else {
			throw new PropertyNotFoundException(propertyDefinition);
		}
	}
	public final long getLayoutSetupId() {
		return this.layoutSetupId;
	}
	/**
	 * Linear scan using equalsIgnoreCase, so "Width" finds an item stored as "width"; callers must
	 * already hold the items lock. A null name throws NullPointerException from the
	 * equalsIgnoreCase call.
	 */
	private LayoutObjectItem findItem(String parameterName) {
		int itemCount = this.items.size();
		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
			LayoutObjectItem item = (LayoutObjectItem) this.items.get(itemIndex);
			if (parameterName.equalsIgnoreCase(item.getName())) 
				return item;
		}
		return null;		
	}
	public final boolean has(String parameterName) {
		synchronized (this.items) {
			return (findItem(parameterName) != null);
		}
	}
	public final void add(String parameterName, Object parameterValue) {
		if (parameterName == null)
			throw new IllegalArgumentException("LayoutObject : Layout parameter name should not be null");
		if (parameterValue == null)
			throw new IllegalArgumentException("LayoutObject : Layout parameter value should not be null");
		synchronized (this.items) {
			// The duplicate check ignores case: after add("Color", x), a call to add("COLOR", y)
			// throws.
			if (findItem(parameterName) != null) 
				throw new RuntimeException("LayoutObject : Parameter '" + parameterName + "' has already been added to " + this); 
			this.items.add(new LayoutObjectItem(parameterName, parameterValue));
		}
	}
	public final boolean remove(String parameterName) {
		if (parameterName == null)
			throw new IllegalArgumentException("LayoutObject : Layout parameter name should not be null");
		synchronized (this.items) {
			LayoutObjectItem item = findItem(parameterName);
			// ArrayList.remove(Object) matches with equals, and LayoutObjectItem does not override
			// it, so this removes exactly the instance that was found.
			return (item == null ? false : this.items.remove(item));
		}
	}
	public final void set(String parameterName, Object parameterValue) {
		if (parameterName == null)
			throw new IllegalArgumentException("LayoutObject : Layout parameter name is null when setting value");
		if (parameterValue == null)
			throw new IllegalArgumentException("LayoutObject : Layout parameter value is null when setting value");
		LayoutObjectItem item;
		synchronized (this.items) {
			// An existing item keeps its stored name spelling and only its value changes.
			// Otherwise add runs, which takes the same monitor again; Java monitors are reentrant,
			// so this is allowed. add then repeats the null and duplicate checks.
			item = findItem(parameterName);
			if (item != null)
				item.setValue(parameterValue);
			else
				this.add(parameterName, parameterValue);
		}
	}
	public final Object get(String parameterName) {
		LayoutObjectItem item;
		synchronized (this.items) {
			item = findItem(parameterName);
		}
		// The value is read after the lock is released. A null result means either no item or an
		// item whose value is null, since values arriving through setPropertyValue are not
		// checked.
		return (item == null ? null : item.getValue());
	}
	public final Object get(String parameterName, Object defaultValue) {
		Object value = get(parameterName);
		// Only a null value falls back, so an absent name and a stored value equal to the default
		// look the same to the caller.
		return (value == null ? defaultValue : value);
	}
	public final boolean getBoolean(String parameterName) {
		// A stored value that is not a Boolean throws ClassCastException here; the Number getters
		// below do the same for values that are not Numbers.
		Boolean value = (Boolean) get(parameterName);
		return (value == null ? false : value.booleanValue());
	}
	public final boolean getBoolean(String parameterName, boolean defaultValue) {
		Boolean value = (Boolean) get(parameterName);
		return (value == null ? defaultValue : value.booleanValue());
	}
	public final byte getByte(String parameterName) {
		Number value = (Number) get(parameterName);
		// Narrowing follows Number.byteValue: an Integer 300 becomes 44, because 300 - 256 = 44.
		return (value == null ? (byte) 0 : value.byteValue());
	}
	public final byte getByte(String parameterName, byte defaultValue) {
		Number value = (Number) get(parameterName);
		return (value == null ? defaultValue : value.byteValue());
	}
	public final short getShort(String parameterName) {
		Number value = (Number) get(parameterName);
		return (value == null ? (short) 0 : value.shortValue());
	}
	public final short getShort(String parameterName, short defaultValue) {
		Number value = (Number) get(parameterName);
		return (value == null ? defaultValue : value.shortValue());
	}
	public final int getInt(String parameterName) {
		Number value = (Number) get(parameterName);
		return (value == null ? 0 : value.intValue());
	}
	public final int getInt(String parameterName, int defaultValue) {
		Number value = (Number) get(parameterName);
		return (value == null ? defaultValue : value.intValue());
	}
	public final long getLong(String parameterName) {
		Number value = (Number) get(parameterName);
		return (value == null ? 0 : value.longValue());
	}
	public final long getLong(String parameterName, long defaultValue) {
		Number value = (Number) get(parameterName);
		return (value == null ? defaultValue : value.longValue());
	}
	public final float getFloat(String parameterName) {
		Number value = (Number) get(parameterName);
		return (value == null ? 0 : value.floatValue());
	}
	public final float getFloat(String parameterName, float defaultValue) {
		Number value = (Number) get(parameterName);
		return (value == null ? defaultValue : value.floatValue());
	}
	public final double getDouble(String parameterName) {
		Number value = (Number) get(parameterName);
		return (value == null ? 0 : value.doubleValue());
	}
	public final double getDouble(String parameterName, double defaultValue) {
		Number value = (Number) get(parameterName);
		return (value == null ? defaultValue : value.doubleValue());
	}
	public final String getString(String parameterName) {
		// No conversion is done: a value that is not a String throws ClassCastException, and an
		// absent name returns null.
		return (String) get(parameterName);
	}
	public final String getString(String parameterName, String defaultValue) {
		String value = (String) get(parameterName);
		return (value == null ? defaultValue : value);
	}
	public final int getParameterCount() {
		synchronized (this.items) {
			return this.items.size();
		}
	}
	public final String getParameterName(int parameterIndex) {
		synchronized (this.items) {
			// The index runs from 0 to getParameterCount() - 1; outside that range ArrayList
			// throws IndexOutOfBoundsException.
			return ((LayoutObjectItem) this.items.get(parameterIndex)).getName();
		}
	}
	public final Object getParameterValue(int parameterIndex) {
		synchronized (this.items) {
			return ((LayoutObjectItem) this.items.get(parameterIndex)).getValue();
		}
	}
	public final LayoutObject copy() {
		return new LayoutObject(this);
	}
	/**
	 * A null array throws NullPointerException at length, and a null element throws when copy is
	 * called on it.
	 */
	public static LayoutObject[] copy(LayoutObject[] layoutObjects) {
		int count = layoutObjects.length;
		LayoutObject[] copy = new LayoutObject[count];
		for (int index = 0; index < count; index++) 
			copy[index] = layoutObjects[index].copy();
		return copy;
	}
	/**
	 * Order-sensitive: two objects holding the same items in a different order are not the same,
	 * because items are compared at matching positions.
	 */
	public final boolean same(LayoutObject anotherLayoutObject) {
		if (anotherLayoutObject.layoutSetupId != this.layoutSetupId)
			return false;
		else if (anotherLayoutObject.items.size() != this.items.size())
			return false;
		for (int index = 0; index < this.items.size(); index++) {
			boolean itemExist = ((LayoutObjectItem) this.items.get(index)).same((LayoutObjectItem) anotherLayoutObject.items.get(index)); 
			if (!itemExist)
				return false;
		}
		return true;
	}
	public static boolean same(LayoutObject[] objects1, LayoutObject[] objects2) {
		// Two null arrays count as the same; one null and one non-null do not. Elements are
		// compared pairwise by position, and a null element throws.
		if (objects1 == null)
			return (objects2 == null);
		if (objects2 == null)
			return false;
		if (objects1.length != objects2.length)
			return false;
		for (int index = 0; index < objects1.length; index++) 
			if (!objects1[index].same(objects2[index]))
				return false;
		return true;
	}
	@Override
	public final String toString() {
		// Builds, for example,
		// [LayoutObject:layoutsetupid=7,parametercount=1,parameter(0)='w','10'] for one item named
		// w holding 10.
		StringBuffer buffer = new StringBuffer();
		buffer.append("[LayoutObject:layoutsetupid=");
		buffer.append(this.layoutSetupId);
		buffer.append(",parametercount=");
		synchronized (this.items) {
			int itemCount = this.items.size();
			buffer.append(itemCount);
			for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
				LayoutObjectItem item = (LayoutObjectItem) this.items.get(itemIndex);
				buffer.append(",parameter(");
				buffer.append(itemIndex);
				buffer.append(")='");
				buffer.append(item.getName());
				buffer.append("','");
				buffer.append(item.getValue());
				buffer.append("'");
			}
		}
		buffer.append("]");
		return buffer.toString();
	}
	static {
		// The type-code strings are passed to DataPropertyDefinition as they stand. The last flag
		// is true only for the item list, which is read and written as an object array.
		setupIdDefinition = new DataPropertyDefinition("LayoutSetupId", "l", "5", false);
		itemDefinition = new DataPropertyDefinition("Item", "i", LayoutObjectItem.class.getName(), true);
		propertyDefinitions = new DataPropertyDefinition[] {
				setupIdDefinition,
				itemDefinition,
		};
	}
}
