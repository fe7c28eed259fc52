/*
 * Reads one field at a time through a reusable cursor: set chooses the record and descriptor, then
 * the getters parse the text that DBFRecord.getText returns.
 */
package com.torvibex.toolx.dbf;

/**
 * Reads the value of one field of a DBF record. The object is set to a record and field, then
 * read with the getter that fits the field type.
 */
public final class DBFFieldValue
{
	private DBFRecord          record;
	private DBFFieldDescriptor descriptor;

	/**
	 * Creates a field value reader for the records of a file.
	 *
	 * @param header The header of the file whose records are read.
	 */
	public DBFFieldValue(DBFHeader header)
	{
	}

	/**
	 * Sets the record and the field to read.
	 */
	public final void set(DBFRecord record, DBFFieldDescriptor descriptor)
	{
		// set must be called before any getter, since both references start as null.
		this.record     = record;
		this.descriptor = descriptor;
	}

	/** Returns the field type. */
	public final byte getType()
	{
		return descriptor.getType();
	}

	/** Returns the field text, without trailing spaces. */
	public final String getString()
	{
		return record.getText(descriptor);
	}

	/** Returns the field number as an int; an empty field gives 0. */
	public final int getInt()
	{
		String text = getString().trim();
		// trim removes the leading spaces of right-aligned numbers, so "   42" gives 42; text with
		// a dot, such as "12.50", throws NumberFormatException.
		return (text.length() == 0) ? 0 : Integer.parseInt(text);
	}

	/** Returns the field number as a long; an empty field gives 0. */
	public final long getLong()
	{
		String text = getString().trim();
		return (text.length() == 0) ? 0L : Long.parseLong(text);
	}

	/** Returns the field number as a double; an empty field gives 0. */
	public final double getDouble()
	{
		String text = getString().trim();
		return (text.length() == 0) ? 0.0 : Double.parseDouble(text);
	}

	/** Returns true if the logical field holds 'T' or 'Y' (in any case). */
	public final boolean getBoolean()
	{
		String text = getString().trim();
		// 'F', '?' and an empty field all give false.
		return text.equalsIgnoreCase("T") || text.equalsIgnoreCase("Y");
	}
}
