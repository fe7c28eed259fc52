/*
 * Formats a decimal text to the field's scale and writes it right-aligned into the record.
 */
package com.torvibex.toolx.dbf;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A numeric ('N' or 'F') field: a right-aligned number with the decimal count of the field.
 */
public final class DBFFieldNumeric extends DBFField
{
	DBFFieldNumeric(DBFRecord record, DBFFieldDescriptor descriptor)
	{
		super(record, descriptor);
	}

	/**
	 * Sets the number of the field from its text, rounded to the decimal count of the field. A
	 * number that does not fit the field length is written as asterisks, as dBASE does.
	 */
	public final void setValue(String value)
	{
		// HALF_UP rounding to the decimal count makes "2.345" with 2 decimals "2.35";
		// toPlainString avoids exponent form, and a non-numeric text throws NumberFormatException.
		String text = new BigDecimal(value.trim()).setScale(descriptor.getDecimalCount(), RoundingMode.HALF_UP).toPlainString();
		// The sign and the dot count toward the length: "-123.45" is 7 bytes, so in a 6-byte field
		// it becomes "******".
		if (text.length() > descriptor.getLength())
			text = "*".repeat(descriptor.getLength());
		record.setText(descriptor, text, true);
	}
}
