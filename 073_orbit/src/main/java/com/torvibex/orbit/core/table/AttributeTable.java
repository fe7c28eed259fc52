package com.torvibex.orbit.core.table;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;

/**
 * The AttributeTable interface defines a set of attribute rows associated to
 * spatial features. Each attribute row contains several values: one value for
 * each column.
 */
public interface AttributeTable
{
	/**
	 * Gets the storage location of this table.
	 *
	 * @return the table storage location.
	 */
	String getLocation();

	/**
	 * Determines if the attribute table is editable. "read only" tables
	 * return false.
	 *
	 * @return true if the table is editable, false if it is read only.
	 */
	boolean isEditable();

	/**
	 * Gets the list of the columns of the attribute table.
	 *
	 * @return the column list.
	 *
	 * @throws Exception when an error occurs while reading the column list.
	 */
	AttributeDefinition[] getColumns()
	    throws Exception;

	/**
	 * Looks for a column in the attribute table.
	 *
	 * @param columnName the name of the data column.
	 * @return the column info or null when it does not exists.
	 *
	 * @throws Exception when a problem occurs while reading the column
	 *         definition.
	 */
	AttributeDefinition findColumn(String columnName)
	    throws Exception;

	/**
	 * Gets the definition of a column of the table.
	 *
	 * @param columnName the name of the data column.
	 * @return the column info.
	 *
	 * @throws Exception when an error occurs while retrieving the column
	 *         information.
	 */
	AttributeDefinition getColumn(String columnName)
	    throws Exception;

	/**
	 * Gets the row count for this table.
	 *
	 * @return the row count.
	 *
	 * @throws Exception when an error occurs while retrieving the rowcount.
	 */
	int getRowCount()
	    throws Exception;

	/**
	 * Gets an iterator over rows of specified columns. The row list is
	 * restricted to provided filter.
	 *
	 * @param targetSet is the wished set of columns of the resulting
	 *        rows.
	 * @param filter is a set of attribute values that should be fitted.
	 * @param outputNames provides the names of the output attributes.
	 * @return the row iterator over the filtered and selected rows.
	 * @throws Exception when an error occurs while reading the rows.
	 */
	AttributeRowIterator getRows(
	    AttributeSetDefinition targetSet, AttributeRowFilter filter,
	    AttributeNameList outputNames)
	    throws Exception;

	/**
	 * Adds a new row to the attribute table with a set of column names and
	 * a set of values.
	 *
	 * @param inputNames are the names of the input columns.
	 * @param inputValues are the column values to set for the new row.
	 * @param returnColumnNames are the names of the output columns.
	 * @return the values of the output columns, for the new row.
	 *
	 * @throws Exception when an error occurs while adding the new row.
	 */
	Object[] addRow(
	    String[] inputNames, Object[] inputValues, String[] returnColumnNames)
	    throws Exception;

	/**
	 * Removes all rows fitting a filter.
	 *
	 * @param filter is the filter of the rows to remove.
	 *
	 * @throws Exception when an error occurs while removing the rows.
	 */
	void removeRows(AttributeRowFilter filter)
	    throws Exception;

	/**
	 * Updates all selected rows. A filter references the rows
	 * which are updated. An array of couple (name, value) describes the
	 * values to set for the selected rows.
	 *
	 * @param filter is the attribute filter.
	 * @param name are the names of the attribute to update for the selected
	 *        rows.
	 * @param value are the new attribute values for the selected rows.
	 *
	 * @throws Exception when an error occurs while updating the rows.
	 */
	void updateRows(AttributeRowFilter filter, String[] name, Object[] value)
	    throws Exception;

}
