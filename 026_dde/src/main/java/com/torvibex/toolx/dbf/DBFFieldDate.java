/*
 * Stores a date as text through DBFRecord.setText, left-aligned and unchecked, so a longer value
 * is cut to the field length and a shorter one is padded with spaces on the right.
 */
package com.torvibex.toolx.dbf;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * A date ('D') field: eight characters in the form yyyyMMdd.
 */
public final class DBFFieldDate extends DBFField
{
	/**
	 * The format of the date text stored in the field.
	 */
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");

	DBFFieldDate(DBFRecord record, DBFFieldDescriptor descriptor)
	{
		super(record, descriptor);
	}

	/**
	 * Sets the date of the field, as text in the form yyyyMMdd.
	 */
	public final void setValue(String value)
	{
		record.setText(descriptor, value, false);
	}
}
