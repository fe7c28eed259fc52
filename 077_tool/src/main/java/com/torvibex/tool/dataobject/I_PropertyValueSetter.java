/*
 * A data object's getPropertyValue reports a property's value by calling the method that fits its
 * type. In BinaryWriter the last call wins, a call with null writes a null value, and a property
 * with no call at all counts as not given and is left out of the stream.
 */
package com.torvibex.tool.dataobject;

/**
 * Receives the value of one property of a data object (see I_DataObject.getPropertyValue).
 */
public interface I_PropertyValueSetter {

	void setBoolean(boolean value);

	void setByte(byte value);

	void setInt(int value);

	void setLong(long value);

	void setFloat(float value);

	void setDouble(double value);

	void setString(String value);

	/* A value of one of the primitive types, a String or null */
	void setVariant(Object value);

	void setObject(I_DataObject value);

	void setBooleans(boolean[] values);

	void setBytes(byte[] values);

	void setInts(int[] values);

	void setLongs(long[] values);

	void setDoubles(double[] values);

	void setStrings(String[] values);

	void setVariants(Object[] values);

	/* The elements must be data objects (or null) */
	void setObjects(Object[] values);

	/* Only count elements of values, from offset */
	void setObjectsRange(Object[] values, int offset, int count);

}
