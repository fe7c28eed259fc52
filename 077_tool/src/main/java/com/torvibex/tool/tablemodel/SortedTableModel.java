package com.torvibex.tool.tablemodel;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.message.Message;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A model to sort a table.
 */
public class SortedTableModel extends AbstractTableModel implements MouseListener,
	Comparator<Integer>, TableModelListener {
	/**
	 * The listener for sorting and clicks on a column header.
	 * 
	 */
	public interface SortListener {
		/**
		 * Called before the table is sorted.
		 * 
		 * @param column
		 *            the column on which the click occured
		 */
		public void beforeSort(int column);

		/**
		 * Called after the table is sorted.
		 * 
		 * @param column
		 *            the sorted column
		 */
		public void afterSort(int column);

		/**
		 * Called after one click on a column header.
		 * 
		 * @param column
		 *            the clicked column index
		 */
		public void afterOneClickOnHeaderColumn(int column);
	}

	private TableModel underlyingTableModel;
	/**
	 * Sort columns, primary key first. A negative entry -c - 1 marks column c as sorted in
	 * reverse; see decodeColumn.
	 */
	private ArrayList<Integer> sortKeys;
	private boolean editableOverridden;
	private boolean editableOverride;
	/**
	 * Maps each displayed row to its row in the underlying model. It is kept as a permutation of
	 * 0..n-1, where n is the underlying row count.
	 */
	private int sortedRows[];
	private JTable table = null;
	private ArrayList<SortListener> sortListeners;

	/**
	 * Construct a sorted model wrapping a table model.
	 * 
	 * @param dataModel
	 *            The underlying table model.
	 */
	public SortedTableModel(TableModel dataModel) {
		underlyingTableModel = dataModel;
		underlyingTableModel.addTableModelListener(this);
		sortKeys = new ArrayList<Integer>();
		sortedRows = new int[0];
		resetRowMapping();
		sortListeners = new ArrayList<SortListener>();
	}

	/**
	 * Get the underlying data model.
	 * 
	 * @return the object
	 */
	public TableModel getUnderlyingTableModel() {
		return underlyingTableModel;
	}

	/**
	 * Get the table.
	 * 
	 * @return the object
	 */
	public JTable getTable() {
		return table;
	}

	/**
	 * Set the table.
	 * 
	 * @param object
	 *            the object
	 */
	public void setTable(JTable object) {
		table = object;
		// Header clicks on this table reach mouseClicked, which sorts on a double click; only
		// whole rows can be selected.
		table.setColumnSelectionAllowed(false);
		table.getTableHeader().addMouseListener(this);
	}

	/**
	 * Remove links to the table for this object.
	 * 
	 * @param object
	 *            the object
	 */
	public void removeTable(JTable object) {
		object.getTableHeader().removeMouseListener(this);
	}

	/**
	 * Configure for a table.
	 * 
	 * @param object
	 *            the object
	 */
	public void configure(JTable object) {
		setTable(object);
	}

	/**
	 * Set whether all table cells should be editable.
	 * 
	 * @param editable
	 *            Indicates whether editable.
	 */
	public void setEditable(boolean editable) {
		setEditable(true, editable);
	}

	/**
	 * Set whether all table cells should be editable.
	 * 
	 * @param editableOverridden
	 *            Indicates whether the following parameter should override the
	 *            actual value.
	 * @param editableOverride
	 *            Indicates whether editable.
	 */
	public void setEditable(boolean editableOverridden, boolean editableOverride) {
		// Set the override and settings...
		this.editableOverridden = editableOverridden;
		this.editableOverride = editableOverride;
	}

	/**
	 * Return the actual row index in the underlying table for the displayed row
	 * index. This is needed when querying information from the original table
	 * based on the index corresponding to the displayed table.
	 * 
	 * @param displayedRowIndex
	 *            The displayed row index.
	 * @return the unsorted row index or -1 if the original row cannot be
	 *         determined
	 */
	public int getUnsortedRowIndex(int displayedRowIndex) {

		if (displayedRowIndex < 0) {
			// Negative index, return as is
			return displayedRowIndex;
		}

		// Check to make sure dimension of sorted matches underlying table
		if (sortedRows.length != underlyingTableModel.getRowCount()) {
			resetRowMapping();
			sortKeys.clear();
		}

		// Indexes at or past the row count are logged and mapped to -1 rather than throwing.
		if (displayedRowIndex >= sortedRows.length) {
			// A bad index...
			Message.printError("SortedTableModel", "Illegal row index " + displayedRowIndex + " for "
				+ sortedRows.length + " rows");
			return -1;
		} else {
			// Return the sorted row index...
			return sortedRows[displayedRowIndex];
		}
	}

	/**
	 * Return the index of a row in the sorted table given the row in the
	 * unsorted data. This is used, for example, to determine the position of
	 * the row in the table that corresponds to a row that was selected in a
	 * graph.
	 * 
	 * @param originalRowIndex
	 *            Index of row in the original (unsorted) table.
	 * @return the sorted row or -1 if not found in the sorted data
	 */
	public int getSortedRowIndex(int originalRowIndex) {
		if (originalRowIndex < 0) {
			// Negative index, return as is
			return originalRowIndex;
		}

		// Loop through the underlying rows and then get the displayed index
		for (int i = 0; i < sortedRows.length; i++) {
			if (sortedRows[i] == originalRowIndex) {
				return i;
			}
		}

		return -1;
	}

	/* Overrides */

	public Object getValueAt(int aRow, int aColumn) {
		// With no rows there is nothing to map. Otherwise aRow is a displayed row and is
		// translated before it reaches the underlying model.
		if (sortedRows == null || sortedRows.length == 0) {
			return null;
		} else {
			return underlyingTableModel.getValueAt(sortedRows[aRow], aColumn);
		}
	}

	public void setValueAt(Object aValue, int aRow, int aColumn) {
		if (sortedRows == null || sortedRows.length == 0) {
			return;
		} else {
			// Note: use the row mapping.
			underlyingTableModel.setValueAt(aValue, sortedRows[aRow], aColumn);
		}
	}

	public int getRowCount() {
		return underlyingTableModel.getRowCount();
	}

	public int getColumnCount() {
		return underlyingTableModel.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return underlyingTableModel.getColumnName(columnIndex);
	}

	public Class getColumnClass(int columnIndex) {
		return underlyingTableModel.getColumnClass(columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (editableOverridden) {
			// Forcing all cells to be a certain value.
			return editableOverride;
		} else {
			// Normal... use the row mapping.
			return underlyingTableModel.isCellEditable(sortedRows[rowIndex], columnIndex);
		}
	}

	/**
	 * Sets the mapping to identity, reusing the array when the row count is unchanged.
	 */
	private void resetRowMapping() {
		int size;
		if ((size = underlyingTableModel.getRowCount()) != sortedRows.length) {
			// Only need to redimension the arrays...
			sortedRows = new int[size];
		}
		// Reinitialize on sort order... index of row in underlying table is the
		// same as the row in this table
		for (int i = 0; i < size; i++) {
			sortedRows[i] = i;
		}
	}

	/**
	 * Listen for TableModelEvents fired by the underlying table model: we pass
	 * along all events to objects listening to this model, adjusting the row
	 * mapping as necessary.
	 */
	public void tableChanged(TableModelEvent e) {
		// -1 is TableModelEvent.HEADER_ROW, sent for structure changes. Columns may no longer
		// match, so the sort keys are dropped along with the order.
		if (e.getFirstRow() == -1) {
			// Completely new data so get a new row mapping and new sort keys.
			resetRowMapping();
			sortKeys.clear();
		} else {
			// Need to resort the list... Check to make sure dimension of sorted
			// matches
			// underlying table
			if (sortedRows.length != underlyingTableModel.getRowCount()) {
				// Rows were added or removed, so the old permutation no longer fits. Sorting again
				// from identity restores the order with the current keys.
				resetRowMapping();
			}
			sortRows();
		}
		// Forwarded after the mapping is updated, so listeners that read back through this model
		// see the new order. While sorted, the rows of e are underlying rows and the sort may have
		// moved any row, so listeners are told that all rows changed.
		if (sortKeys.isEmpty()) {
			fireTableChanged(e);
		} else {
			fireTableDataChanged();
		}
	}

	/**
	 * Orders two underlying row indexes by each sort key in turn; the first nonzero result
	 * decides. Nulls come first, numbers compare as doubles, dates by time, false before true, and
	 * anything else by upper-cased toString, so text order ignores case.
	 */
	public int compare(Integer row1, Integer row2) {
		int result = 0;
		int decodedColumn, temp_c;
		boolean reverseOrder = false;
		for (int c = 0; c < sortKeys.size(); c++) {
			reverseOrder = false;
			temp_c = sortKeys.get(c).intValue();
			if (temp_c < 0) {
				reverseOrder = true;
			}
			decodedColumn = decodeColumn(temp_c);
			Object first = underlyingTableModel.getValueAt(row1, decodedColumn);
			Object second = underlyingTableModel
				.getValueAt(row2, decodedColumn);

			// Cells wrapped in an ItemHolder are compared by the object they hold.
			if (first instanceof ItemHolder) {
				first = ((ItemHolder) first).getObject();
			}
			if (second instanceof ItemHolder) {
				second = ((ItemHolder) second).getObject();
			}

			if (first == null && second == null) {
				// Both are null so sort order is same
				result = 0;
			} else if (first == null) {
				// First is null so must be first
				result = -1;
			} else if (second == null) {
				// Second is null
				result = 1;
			} else if (first instanceof Number && second instanceof Number) {
				// First and second are Number.
				double d1 = ((Number) first).doubleValue();
				double d2 = ((Number) second).doubleValue();
				result = (d1 < d2 ? -1 : (d1 > d2 ? 1 : 0));
			} else if (first instanceof Date && second instanceof Date) {
				// First and second are dates of some sort.
				long d1 = ((Date) first).getTime();
				long d2 = ((Date) second).getTime();
				result = (d1 < d2 ? -1 : (d1 > d2 ? 1 : 0));
			} else if (first instanceof Boolean && second instanceof Boolean) {
				boolean d1 = ((Boolean) first).booleanValue();
				boolean d2 = ((Boolean) second).booleanValue();
				if (d1 != d2) {
					result = (d1 ? 1 : -1);
				} else {
					result = 0;
				}
			} else {
				// Try string compare...
				String string1 = first.toString();
				String string2 = second.toString();
				int stringCompare = string1.toUpperCase().compareTo(
					string2.toUpperCase());
				if (stringCompare < 0) {
					result = -1;
				} else if (stringCompare == 0) {
					result = 0;
				} else {
					result = 1;
				}
			}

			if (result != 0) {
				break;
			}
		}
		// reverseOrder belongs to the key that decided the result, so each key's direction applies
		// only when that key breaks the tie. When all keys are equal the result stays 0.
		if (!reverseOrder) {
			return result;
		} else {
			return -result;
		}
	}

	/**
	 * Re-sort the row mappings to the underlying table using the rules in the
	 * sortKeys. This performs the logic for a single "sort" operation.
	 */
	private void sortRows() {
		// First replicate the row mapping into an Integer array for easy
		// sorting using an existing technique.
		int i, size;
		// Arrays.sort with a Comparator needs objects, so the mapping is boxed.
		Integer rows[] = new Integer[size = sortedRows.length];
		for (i = 0; i < size; i++) {
			rows[i] = new Integer(sortedRows[i]);
		}
		// The object sort is stable, so rows that compare equal keep their previous display order.
		Arrays.sort(rows, this);
		// Sort array... The resulting array contains the correct mapping
		for (i = 0; i < size; i++)
			sortedRows[i] = rows[i].intValue();
	}

	/**
	 * Decode a column value from the table where -c - 1 is used to identify a
	 * column that should be sorted in reverse direction (generally this is used
	 * when toggling the sort order).
	 * 
	 * @param column
	 *            the column
	 * @return The column index encoded in -c - 1.
	 */
	private static int decodeColumn(int column) {
		if (column < 0) {
			// Example: column 2 reversed is stored as -3 and decodes to 2. The extra -1 lets
			// column 0 be reversed as -1, since -0 would equal 0.
			return -1 - column;
		} else {
			return column;
		}
	}

	/**
	 * Sort the rows of the table by a column. If sorting by a new column, the
	 * order will be ascending (first sort). If sorting by the same column,
	 * reverse the sort order. This method should be called when responding
	 * to a user request to sort the table.
	 */
	public void sortByColumn(int column) {
		// Only the primary key toggles. Example: a first double click on column 0 stores 0, a
		// second stores -1 (reverse), and a third stores 0 again.
		if (sortKeys.size() > 0) {
			// See if this column is already used for sorting...
			if (decodeColumn((sortKeys.get(0)).intValue()) == column) {
				// Toggle the first sort column...
				int sortKeyValue = sortKeys.get(0).intValue();
				sortKeys.set(0, new Integer(-1 - sortKeyValue));
				sortRows();
				fireTableDataChanged();
				return;
			}
		}
		// If here, a new column to sort...
		sortKeys.add(0, new Integer(column)); // Add at the front...
		// Always sort ascending first.
		sortRows();
		fireTableDataChanged();
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (table == null) {
			return;
		}

		TableColumnModel columnModel = table.getColumnModel();
		// Outside any column getColumnIndexAtX gives -1, which convertColumnIndexToModel passes
		// through, so the check below ignores it.
		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
		int column = table.convertColumnIndexToModel(viewColumn);

		if (column < 0) {
			return;
		}

		// AWT reports a double click as a click with count 1 followed by one with count 2, so
		// single-click listeners also run before every header sort.
		if (e.getClickCount() == 2) {
			// User has double-clicked on the header.
			notifySortListeners(true, column);
			this.sortByColumn(column);
			notifySortListeners(false, column);
		} else {
			// User has one-clicked.
			SortListener[] listeners = this.sortListeners
				.toArray(new SortListener[0]);

			for (int i = 0; i < listeners.length; i++) {
				listeners[i].afterOneClickOnHeaderColumn(column);
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Add a sort listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void addSortListener(SortListener listener) {
		this.sortListeners.add(listener);
	}

	/**
	 * Remove a sort listener.
	 * 
	 * @param listener
	 *            the listener
	 */
	public void removeSortListener(SortListener listener) {
		this.sortListeners.remove(listener);
	}

	/**
	 * Notify the sort listeners.
	 * 
	 * @param before
	 *            true if before the sort occurs, false if after
	 * @param column
	 *            the column being sorted
	 */
	private void notifySortListeners(boolean before, int column) {
		// Same snapshot as in mouseClicked, taken once for the whole notification.
		SortListener[] listeners = this.sortListeners
			.toArray(new SortListener[0]);

		for (int i = 0; i < listeners.length; i++) {
			if (before) {
				listeners[i].beforeSort(column);
			} else {
				listeners[i].afterSort(column);
			}
		}
	}
}
