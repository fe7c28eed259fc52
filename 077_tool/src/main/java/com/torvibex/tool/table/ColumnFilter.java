/*
 * Keeps column names in the order they were added, duplicates included. getColumnNames returns a
 * new array on each call, so changing that array does not change the filter.
 */
package com.torvibex.tool.table;

import java.util.ArrayList;

/**
 * The columns a query returns, by name.
 */
public final class ColumnFilter {

	private final ArrayList<String> names = new ArrayList<String>();

	public ColumnFilter() {
	}

	public ColumnFilter(String[] names) {
		for (String n : names)
			this.names.add(n);
	}

	public void addColumnName(String name) {
		names.add(name);
	}

	public String[] getColumnNames() {
		return names.toArray(new String[0]);
	}

}
