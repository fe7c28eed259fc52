package com.torvibex.orbit.core.table;

/**
 * The AttributeTableFactory interface is a simple extension point for adding
 * support for a given attribute table format.
 *
 */
public interface AttributeTableFactory
{
	/**
	 * Determines if the factory can open the generic table resource.
	 *
	 * @param tableResource the table resource, usually the file path for the
	 *        factory.
	 * @return true when the table can be opened, false else.
	 *
	 * @throws Exception if an error occurs while checking the table resource.
	 */
	boolean canOpenTable(String tableResource)
	    throws Exception;

	/**
	 * Opens a new attribute table given a generic table resource.
	 *
	 * @param tableResource the table resource, usually the file path.
	 * @return the opened table.
	 *
	 * @throws Exception when an error occurs while opening the table.
	 */
	AttributeTable openTable(String tableResource)
	    throws Exception;

	/**
	 * Closes the table.
	 *
	 * @param openedTable the opened table to close.
	 * @throws Exception when an error occurs while closing the table.
	 */
	void closeTable(AttributeTable openedTable)
	    throws Exception;

}
