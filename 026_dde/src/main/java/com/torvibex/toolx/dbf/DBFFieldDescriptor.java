/*
 * Holds one field's name, type byte, length, decimal count and record offset, all fixed at
 * construction since the class has no setters. DBFHeader builds the descriptors, computing each
 * offset as 1 plus the lengths of the earlier fields, and DBFRecord uses getOffset and getLength
 * to find a field's bytes in a record buffer.
 */
package com.torvibex.toolx.dbf;

/**
 * The description of one field of a DBF file: name, type, length and decimal count, and the
 * position of the field within a record.
 */
public final class DBFFieldDescriptor
{
	private String name;
	private byte   type;
	private int    length;
	private int    decimalCount;
	/**
	 * Offset of the field in a record; 0 is the deletion flag, so the first field is at 1.
	 */
	private int    offset;

	/**
	 * Creates a field descriptor.
	 */
	DBFFieldDescriptor(String name, byte type, int length, int decimalCount, int offset)
	{
		this.name         = name;
		this.type         = type;
		this.length       = length;
		this.decimalCount = decimalCount;
		this.offset       = offset;
	}

	/** Returns the field name. */
	public final String getName()
	{
		return name;
	}

	/** Returns the field type ('C', 'N', 'F', 'D', 'L', ...). */
	public final byte getType()
	{
		return type;
	}

	/** Returns the field length in bytes. */
	public final int getLength()
	{
		return length;
	}

	/** Returns the number of decimals of a numeric field. */
	public final int getDecimalCount()
	{
		return decimalCount;
	}

	/** Returns the offset of the field in a record. */
	final int getOffset()
	{
		return offset;
	}
}
