package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.model.ThemeRow;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Theme manager
 * <p/>
 * MODEL
 * Model of the table of themes.
 */
public final class ThemesManagerTableModel extends AbstractTableModel
{

	/**
	 * Headers are looked up once, when the class loads. A later language change is not reflected.
	 */
	private static final String availableHeader = Settings.getLanguage("inventory_suite.themes.manager.wizard.model.column1", "Available");
	private static final String nameHeader = Settings.getLanguage("inventory_suite.themes.manager.wizard.model.column2", "Name");
	private static final String spatialTypeHeader = Settings.getLanguage("inventory_suite.themes.manager.wizard.model.column3", "Spatial type");
	private static final String objectCountHeader = Settings.getLanguage("inventory_suite.themes.manager.wizard.model.column4", "# objects");
	private static final String lastModifiedHeader = Settings.getLanguage("inventory_suite.themes.manager.wizard.model.column5", "Last modified");
	private static final String crsHeader = Settings.getLanguage("inventory_suite.themes.manager.wizard.model.column6", "CRS");

	/**
	 * The order must match the column1 to column6 indexes and getColumnName.
	 */
	private static final String[] columnHeaders =
		{
				availableHeader, nameHeader, spatialTypeHeader,
				objectCountHeader, lastModifiedHeader, crsHeader
		};

	/**
	 * Column.
	 */
	public static final int column1 = 0;
	/**
	 * Column.
	 */
	public static final int column2 = 1;
	/**
	 * Column.
	 */
	public static final int column3 = 2;
	/**
	 * Column.
	 */
	public static final int column4 = 3;
	/**
	 * Column.
	 */
	public static final int column5 = 4;
	/**
	 * Column.
	 */
	public static final int column6 = 5;

	/**
	 * Rows of table.
	 */
	private ArrayList<ThemeRow> rows = new ArrayList<ThemeRow>();

	/**
	 * Constructor THEMES-MANAGER: THEME TABLE MODEL.
	 */
	public ThemesManagerTableModel()
	{
		super();
	}

	/**
	 * Clear the rows.
	 */
	public final void clearTable()
	{
		// These methods fire no table-model events. A view only refreshes when the caller fires
		// one.
		this.rows.clear();
	}

	/**
	 * Add row.
	 *
	 * @param row THemeRow
	 */
	public final void addThemeRow(final ThemeRow row)
	{
		this.rows.add(row);
	}

	/**
	 * Get Datasetname.
	 *
	 * @param rowIndex Row
	 * @return String
	 */
	public final String getDataSetName(final int rowIndex)
	{
		// rowIndex is a model index, not a sorted view index. An out-of-range index throws.
		return this.rows.get(rowIndex).getDataSetName();
	}

	/**
	 * Get Available.
	 *
	 * @param rowIndex Row
	 * @return String
	 */
	public final String getAvailable(final int rowIndex)
	{
		return this.rows.get(rowIndex).getAvailable();
	}

	/**
	 * Set Available.
	 *
	 * @param rowIndex  Row
	 * @param available String
	 */
	public final void setAvailable(final int rowIndex, final String available)
	{
		this.rows.get(rowIndex).setAvailable(available);
	}

	/**
	 * Get DataSetUsername.
	 *
	 * @param rowIndex Row
	 * @return String
	 */
	public final String getDataSetUserName(final int rowIndex)
	{
		return this.rows.get(rowIndex).getDataSetUserName();
	}

	/**
	 * Get SpatialType.
	 *
	 * @param rowIndex Row
	 * @return String
	 */
	public final String getSpatialType(final int rowIndex)
	{
		return this.rows.get(rowIndex).getSpatialType();
	}

	/**
	 * Get the CRS.
	 *
	 * @param rowIndex Row
	 * @return String
	 */
	public final String getCRS(final int rowIndex)
	{
		return this.rows.get(rowIndex).getCRS();
	}

	/**
	 * Returns the number of rows in the model.
	 *
	 * @return an <code>int</code> containing the number of rows in the model
	 */
	public final int getRowCount()
	{
		return this.rows.size();
	}

	/**
	 * Returns the number of columns in the model.
	 *
	 * @return an <code>int</code> containing the number of columns in the
	 *         model
	 */
	public final int getColumnCount()
	{
		// Fixed at 6. This must agree with the header count and with the length of
		// ThemeRow.getRow.
		return 6;
	}

	/**
	 * Get the name of the column.
	 *
	 * @param columnIndex Column
	 * @return String
	 */
	public final String getColumnName(final int columnIndex)
	{
		if (columnIndex == 0)
		{
			return availableHeader;
		}
		if (columnIndex == 1)
		{
			return nameHeader;
		}
		else if (columnIndex == 2)
		{
			return spatialTypeHeader;
		}
		else if (columnIndex == 3)
		{
			return objectCountHeader;
		}
		else if (columnIndex == 4)
		{
			return lastModifiedHeader;
		}
		else if (columnIndex == 5)
		{
			return crsHeader;
		}

		// A column outside 0 to 5 gets its number as its name, for example "7".
		return "" + columnIndex;
	}

	/**
	 * Returns the value of the cell at <code>columnIndex</code> and
	 * <code>rowIndex</code>.
	 *
	 * @param rowIndex    the row whose value to be queried
	 * @param columnIndex the column whose value to be queried
	 * @return the value Object at the specified cell
	 */
	public final Object getValueAt(final int rowIndex, final int columnIndex)
	{
		// A negative row, or an empty table, gives null. A row at or past the size still throws.
		if (rowIndex < 0 || this.rows.size() == 0)
		{
			return null;
		}

		ThemeRow row = this.rows.get(rowIndex);
		// getRow must hold at least six entries in column order. Entry 0 is the available flag,
		// which the renderer checks against "1".
		Object[] values = row.getRow();

		if (columnIndex == 0)
		{
			return values[0];
		}
		if (columnIndex == 1)
		{
			return values[1];
		}
		else if (columnIndex == 2)
		{
			return values[2];
		}
		else if (columnIndex == 3)
		{
			return values[3];
		}
		else if (columnIndex == 4)
		{
			return values[4];
		}
		else if (columnIndex == 5)
		{
			return values[5];
		}

		// An unknown column yields an empty string.
		return "";
	}

	/**
	 * Returns false: no cell is editable.
	 *
	 * @param rowIndex    the row being queried
	 * @param columnIndex the column being queried
	 * @return false
	 */
	public final boolean isCellEditable(final int rowIndex,
			final int columnIndex)
	{
		// Cells are read-only in the table. setAvailable changes row data directly.
		return false;
	}

}
