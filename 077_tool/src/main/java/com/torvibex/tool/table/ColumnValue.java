/*
 * Converts the text of a column value into the Java object for a ColumnDefinition type code.
 */
package com.torvibex.tool.table;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Column values from text.
 */
public final class ColumnValue {

	private ColumnValue() {
	}

	/*
	 * The value of a column type (see ColumnDefinition) given as text: dates as "yyyy-mm-dd",
	 * timestamps as "yyyy-mm-dd hh:mm:ss". Null text gives null.
	 */
	public static Object getValue(String text, int type) {
		if (text == null)
			return null;
		// The trimmed text is parsed. Bad numbers throw NumberFormatException and bad dates or
		// timestamps throw IllegalArgumentException.
		String t = text.trim();
		switch (type) {
			case 1:
				// Any other text gives false, for example "yes" or "0".
				return Boolean.valueOf(t.equalsIgnoreCase("true") || t.equals("1"));
			case 2:
				return Byte.valueOf(t);
			case 3:
				return Short.valueOf(t);
			case 4:
				return Integer.valueOf(t);
			case 5:
				return Long.valueOf(t);
			case 6:
				return Float.valueOf(t);
			case 7:
				return Double.valueOf(t);
			case 9:
				return Date.valueOf(t);
			case 10:
				return Timestamp.valueOf(t);
			default:
				// Strings (type 8) and unknown codes return the original text, untrimmed.
				return text;
		}
	}

}
