/*
 * Writes text left-aligned: DBFRecord.setText pads it with spaces on the right and drops bytes
 * past the field length.
 */
package com.torvibex.toolx.dbf;

/**
 * A character ('C') field: left-aligned text, cut to the field length.
 */
public final class DBFFieldCharacter extends DBFField
{
	DBFFieldCharacter(DBFRecord record, DBFFieldDescriptor descriptor)
	{
		super(record, descriptor);
	}

	/**
	 * Sets the text of the field.
	 */
	public final void setValue(String value)
	{
		record.setText(descriptor, value, false);
	}
}
