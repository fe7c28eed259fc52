package com.torvibex.orbitx.uif.crschooser;

import com.torvibex.orbit.core.coordinate.system.CRSFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Defines a set of interrogations needed for the table to be started and
 * interact with the <code>CRSRow</code>s. It thus integrates the table and the
 * model for the display of the CRS list.
 * <p/>
 * Set/Get field values, return Attribute field informations.
 * 
 * {@link AbstractTableModel#addTableModelListener} and
 * {@link AbstractTableModel#fireTableChanged}
 */
public class CRSTableModel extends AbstractTableModel {

	private List<CRSRow> rows;
	private CRSModel model;

	/**
	 * Build this list. Init all elements.
	 */
	public CRSTableModel() {
		model = new CRSModel();
		rows = new ArrayList<CRSRow>();
	}

	@Override
	public int getRowCount() {
		if (rows != null) {
			return rows.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getColumnCount() {
		// The column count is fixed by the model, not by the row data.
		return CRSModel.FIELD_COUNT;
	}

	/**
	 * Return the title of a column.
	 * 
	 * @param column
	 *            Index of the column
	 * @return The title of the column
	 */
	public String getColumnTitle(int column) {
		return model.getAttributeTitle(column);
	}

	@Override
	public String getColumnName(int column) {
		// Returns the localized title. getColumn returns the key name used for field lookup.
		return model.getAttributeTitle(column);
	}

	/**
	 * Return the name of a column.
	 * 
	 * @param column
	 *            Index of the column
	 * @return The name of the column
	 */
	public String getColumn(int column) {
		return model.getAttributeName(column);
	}

	/**
	 * Get data at cell (row, column)
	 * 
	 * @see <code>javax.swing.table.AbstractTableModel#getValueAt()</code>
	 * @param row
	 *            Number of the row to access
	 * @param column
	 *            Number of the column to be consulted
	 * @return Data at cell (row, column)
	 */
	@Override
	public Object getValueAt(int row, int column) {
		if (this.rows == null) {
			return null;
		}
		if ((row < 0) || (row >= this.rows.size())) {
			return null;
		}
		if ((column < 0) || column >= CRSModel.FIELD_COUNT) {
			return null;
		}

		// Index-based getField does not hide codes, so hiding is done here.
		Object field = rows.get(row).getField(column);

		// Do not display dynamic or negative CRS codes
		if (getColumn(column).equals(CRSModel.CODE[0])) {
			String string = (String) field;
			// Non-numeric code Strings are shown unchanged instead of throwing.
			if (isNumeric(string)) {
				int code = Integer.parseInt(string);
				if (CRSFactory.isDynamicCRS(code) || code<0) {
					return "";
				}
			}

		}

		return field;
	}

	/**
	 * Check if a string can be parsed as an integer.
	 * 
	 * @param strNum
	 *            numeric string.
	 * @return <code>true</code> if its an integer.
	 */
	private static boolean isNumeric(String strNum) {
		try {
			Integer.parseInt(strNum);
		} catch (Exception nfe) {
			return false;
		}
		return true;
	}

	/**
	 * Notify data changed.
	 * 
	 * @see <code>javax.swing.table.AbstractTableModel#setValueAt()</code>
	 * @param value
	 *            Value to set to (row, column)
	 * @param row
	 *            Row number
	 * @param column
	 *            Column number
	 * @param fire
	 *            True if event notifier activated
	 */
	public void setValueAt(Object value, int row, int column, boolean fire) {
		// Row listeners are never notified here. Table listeners are notified only when fire is
		// true.
		rows.get(row).setField(column, value, false);
		if (fire) {
			// Signals that every row may have changed, so views redraw the whole table.
			fireTableChanged(new TableModelEvent(this));
		}
	}

	/**
	 * Indicate if a field is editable/changeable.
	 * 
	 * @param row
	 *            Row number
	 * @param column
	 *            Column number
	 * @return False as no field is editable
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Set CRS list.
	 * 
	 * @param list
	 *            List of CRS row
	 */
	public void setCRSList(List<CRSRow> list) {
		// Keeps the caller's list rather than a copy. A null list reads as zero rows.
		this.rows = list;
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Enumerates available CRS rows.
	 * 
	 * @return All existing rows of the crs model
	 */
	public List<CRSRow> getCRSList() {
		return rows;
	}

	/**
	 * Give the position index (number of the line) of the CRS Row <code>r</code>.
	 * 
	 * @param row
	 *            crs row to locate
	 * @return the index of the <code>CRSRow</code> r. -1 is returned if no line
	 *         contains <code>r</code>.
	 */
	public int getCRSRow(CRSRow row) {
		if (rows == null) {
			return -1;
		}

		// Matches on the raw code, so rows whose code is hidden from display still match. The
		// given row must have data, or this throws.
		String strCode = (String) row.getFieldCode(CRSModel.CODE[0]);
		for (int i = 0; i < rows.size(); i++) {
			CRSRow crsRow = rows.get(i);
			if (strCode.equals((String) crsRow.getFieldCode(CRSModel.CODE[0]))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Remove the crs line of index <code>indice</code>
	 * 
	 * @param indice
	 *            Index of the CRS to remove
	 */
	public void removeCRS(int indice) {
		if (rows == null) {
			return;
		}
		// An out-of-range index throws from List.remove, and no event is fired.
		rows.remove(indice);
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Get the crs row at the given index.
	 * 
	 * @param selectedRow
	 *            Index of the row to retrieve
	 * @return <code>CRSRow</code> situated at the row <code>selectedRow</code>
	 */
	public CRSRow getSelectedCRS(int selectedRow) {
		return rows.get(selectedRow);
	}
}
