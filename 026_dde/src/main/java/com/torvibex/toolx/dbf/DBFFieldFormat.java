/*
 * Parses a short text such as "N12.3" into a field type, length and decimal count. Unknown type
 * letters and out-of-range sizes are rejected with IllegalArgumentException.
 */
package com.torvibex.toolx.dbf;

/**
 * The format of a DBF field: type, length and decimal count. Written as text, the format is the
 * type letter followed by the length and, for numbers, a dot and the decimal count: "C50",
 * "N10", "N12.3", "F19.11", "D" or "L" (dates are 8 long and logicals 1 long).
 */
public final class DBFFieldFormat
{
	private byte type;
	private int  length;
	private int  decimalCount;

	/**
	 * Creates a field format.
	 */
	private DBFFieldFormat(byte type, int length, int decimalCount)
	{
		this.type         = type;
		this.length       = length;
		this.decimalCount = decimalCount;
	}

	/**
	 * Parses a format text such as "N12.3".
	 *
	 * @param format The format text.
	 * @return The field format.
	 */
	public static DBFFieldFormat fromFormatString(String format)
	{
		// Trimming and upper-casing make " n12.3 " parse like "N12.3"; a null format fails here
		// with a NullPointerException.
		String text = format.trim().toUpperCase();
		if (text.length() == 0 || "CNFDL".indexOf(text.charAt(0)) < 0)
			throw new IllegalArgumentException("DBFFieldFormat : Invalid field format '" + format + "'");
		byte type = (byte) text.charAt(0);
		// Date and logical sizes are fixed, so anything after 'D' or 'L' is ignored: "D20" still
		// gives length 8.
		if (type == 'D')
			return new DBFFieldFormat(type, 8, 0);
		if (type == 'L')
			return new DBFFieldFormat(type, 1, 0);
		int dot = text.indexOf('.');
		// A non-numeric length such as "Nx" throws NumberFormatException, which is a subclass of
		// IllegalArgumentException.
		int length = Integer.parseInt((dot < 0) ? text.substring(1) : text.substring(1, dot));
		// Character fields ignore any decimal part, so "C50.2" gives 0 decimals; "N12.3" has the
		// dot at 3, giving length 12 and 3 decimals.
		int decimalCount = (dot < 0 || type == 'C') ? 0 : Integer.parseInt(text.substring(dot + 1));
		// The decimals must leave room in the length: "N5.5" is rejected and "N5.4" is accepted.
		if (length < 1 || length > 255 || decimalCount < 0 || decimalCount >= length)
			throw new IllegalArgumentException("DBFFieldFormat : Invalid field format '" + format + "'");
		return new DBFFieldFormat(type, length, decimalCount);
	}

	/** Returns the field type. */
	public final byte getType()
	{
		return type;
	}

	/** Returns the field length. */
	public final int getLength()
	{
		return length;
	}

	/** Returns the number of decimals. */
	public final int getDecimalCount()
	{
		return decimalCount;
	}
}
