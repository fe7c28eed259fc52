package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.object.attribute.AttributeSet;

/**
 * The AttributeRowIterator iterates over rows of an attribute table.
 *
 */
public interface AttributeRowIterator
{
	/**
	 * Gets the next row of the list as an attribute set.
	 *
	 * @return the next row.
	 *
	 * @throws Exception when an error occurs while reading the table data.
	 */
	AttributeSet next()
	    throws Exception;

	/**
	 * Closes the iterator.
	 *
	 * @throws Exception when an error occurs while closing the iterator.
	 */
	void close()
	    throws Exception;
}
