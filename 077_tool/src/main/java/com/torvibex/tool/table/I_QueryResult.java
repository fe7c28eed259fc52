/*
 * Cursor over the rows of a query result. Call next before reading, because the column getters act
 * on the current row, and close the result when done.
 */
package com.torvibex.tool.table;

/**
 * The rows a table query returns, read one at a time.
 */
public interface I_QueryResult {

	/* The returned columns */
	ColumnDefinition[] getColumnDefinitions() throws Exception;

	/* Go to the next row, false when there is none */
	boolean next() throws Exception;

	/* Value of a column of the current row */
	Object getObject(int column) throws Exception;

	/* Values of the current row */
	Object[] getObjects() throws Exception;

	int getInt(int column) throws Exception;

	double getDouble(int column) throws Exception;

	void close() throws Exception;

}
