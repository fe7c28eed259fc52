/*
 * Writes the given character as a one-byte string through DBFRecord.setText; any character is
 * accepted, not only 'T', 'F' or '?'.
 */
package com.torvibex.toolx.dbf;

/**
 * A logical ('L') field: one character, 'T' or 'F' ('?' when unknown).
 */
public final class DBFFieldLogical extends DBFField
{
	DBFFieldLogical(DBFRecord record, DBFFieldDescriptor descriptor)
	{
		super(record, descriptor);
	}

	/**
	 * Sets the character of the field.
	 */
	public final void setValue(char value)
	{
		record.setText(descriptor, String.valueOf(value), false);
	}
}
