/*
 * Immutable description of one table column, used when a table is opened for writing and when
 * query results report their columns. Type codes are plain ints whose names come from TYPES by
 * index. indexOf finds a column by name without regard to case.
 */
package com.torvibex.tool.table;

/**
 * Definition of a table column: its name, its type and, for a string column, its maximum length
 * (0 if not given). Types: 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 float, 7 double,
 * 8 string, 9 date, 10 timestamp.
 */
public final class ColumnDefinition {

	/**
	 * Index 0 is never returned, since getTypeDescription accepts only codes from 1 upward.
	 */
	private static final String[] TYPES = {"unknown", "boolean", "byte", "short", "int", "long", "float",
			"double", "string", "date", "timestamp"};

	private final String name;
	private final int type;
	private final int length;

	public ColumnDefinition(String name, int type) {
		this(name, type, 0);
	}

	public ColumnDefinition(String name, int type, int length) {
		this.name = name;
		this.type = type;
		this.length = length;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	/* Maximum length of a string column, 0 if not given */
	public int getLength() {
		return length;
	}

	/* Name of the type */
	public String getTypeDescription() {
		// A code outside 1 to 10 gives text such as "type 12".
		return type >= 1 && type < TYPES.length ? TYPES[type] : "type " + type;
	}

	/* Index of the column with the name (any case), or -1 */
	public static int indexOf(ColumnDefinition[] columns, String name) {
		// Returns the first match, so with duplicate names the earlier column wins.
		for (int i = 0; i < columns.length; i++)
			if (columns[i].name.equalsIgnoreCase(name))
				return i;
		return -1;
	}

	public String toString() {
		// Example: a string column "name" with length 40 prints as "name (string 40)"; a length of
		// 0 is left out.
		return name + " (" + getTypeDescription() + (length > 0 ? " " + length : "") + ")";
	}

}
