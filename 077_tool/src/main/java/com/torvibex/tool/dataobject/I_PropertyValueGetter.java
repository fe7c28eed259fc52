/*
 * A data object's setPropertyValue reads a property's value through the accessor that fits its
 * definition: a single-value accessor for a plain property, an array or list accessor for a list
 * property. isNull and getCount let it inspect the value before choosing.
 */
package com.torvibex.tool.dataobject;

import java.util.ArrayList;

/**
 * Hands the value of one property to a data object (see I_DataObject.setPropertyValue).
 */
public interface I_PropertyValueGetter {

	/* True if the value is null */
	boolean isNull();

	/* Number of elements of a list value, 0 for null */
	int getCount();

	boolean getBoolean();

	byte getByte();

	int getInt();

	long getLong();

	float getFloat();

	double getDouble();

	String getString();

	Object getVariant();

	I_DataObject getObject();

	boolean[] getBooleans();

	byte[] getBytes();

	int[] getInts();

	long[] getLongs();

	double[] getDoubles();

	String[] getStrings();

	ArrayList<String> getStringList();

	Object[] getVariants();

	ArrayList<Object> getVariantList();

	/* The array has the element class of the property definition where it can be loaded */
	I_DataObject[] getObjects();

}
