package com.torvibex.app.ext.inventory_suite.panels;

import com.torvibex.app.ext.inventory_suite.stappen.Attribuut;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * InventarisatieTableModel
 * 
 * 
 */
public class InventarisatieTableModel extends AbstractTableModel {

	/** De inventarisatie-model */
	private InventarisatieModel model;

	/** De inventarisaties. */
	private List<Inventarisatie> inventarisaties;

	/** De kolommen die zichtbaar moeten zijn. (null=Alles) */
	private int[] visibleColumns;

	/** De kolommen die beperkt mogen worden. (null=Alles) */
	private int[] restrictableColumns;

	/** De kolom-breedtes */
	private int[] lengthColumns;

	/**
	 * InventarisatieTableModel
	 * 
	 * @param model
	 *            InventarisatieModel
	 */
	public InventarisatieTableModel(InventarisatieModel model) {
		super();

		// Column count, titles and attributes are all read from the model, so a null model is
		// rejected up front.
		if (model == null)
			throw new IllegalArgumentException(
					"InventarisatieTableModel : Model is null");

		this.model = model;
		inventarisaties = new ArrayList<Inventarisatie>();

		Integer[] widths = this.model.getWidths();

		// Null means all columns, both for visibility and for widths. They stay null when the
		// model gives no widths.
		visibleColumns = null;
		lengthColumns = null;
		restrictableColumns = null;

		if (widths != null) {

			// Both arrays are sized to the attribute count. The configured widths fill the first
			// columns and every remaining column gets 125. For example, 5 attributes with widths
			// {80, 60} give lengths {80, 60, 125, 125, 125} and visible columns {0, 1, 2, 3, 4}.
			// Widths must not outnumber the attributes and must hold no null entries.
			int numberOfColumns = model.getAttribuutCount();

			visibleColumns = new int[numberOfColumns];
			lengthColumns = new int[numberOfColumns];
			// Zichtbare kolommen
			for (int i = 0; i < widths.length; i++) {
				Integer wIntegerLength = widths[i];

				visibleColumns[i] = i;
				lengthColumns[i] = wIntegerLength;
			}
			// Verborgen kolommen
			int wHiddenLength = 125;
			for (int i = widths.length; i < numberOfColumns; i++) {
				visibleColumns[i] = i;
				lengthColumns[i] = wHiddenLength;
			}
		}
	}

	/**
	 * getColumnCount
	 * 
	 * @return int
	 */
	public int getColumnCount() {
		return (model.getAttribuutCount());
	}

	/**
	 * getRowCount
	 * 
	 * @return int
	 */
	public int getRowCount() {
		// A null list, as set by setInventarisaties(null), shows as an empty table.
		return ((inventarisaties == null) ? 0 : inventarisaties.size());
	}

	/**
	 * getColumnName
	 * 
	 * @param column
	 *            int
	 * @return String
	 */
	public String getColumnName(int column) {
		return (model.getAttribuutTitel(column));
	}

	/**
	 * getValueAt
	 * 
	 * @param row
	 *            int
	 * @param column
	 *            int
	 * @return Object
	 */
	public Object getValueAt(int row, int column) {
		Inventarisatie inventarisatie = inventarisaties.get(row);
		return (inventarisatie.getField(column));
	}

	/**
	 * setValueAt
	 * 
	 * @param value
	 *            Object
	 * @param row
	 *            int
	 * @param column
	 *            int
	 */
	public void setValueAt(Object value, int row, int column) {
		Inventarisatie inventarisatie = inventarisaties.get(row);
		inventarisatie.setField(column, value, false);

		// Update de table en de ingevoerde waarde.
		TableModelEvent event = new TableModelEvent(this);
		// A whole-table change event is fired, not just a single-cell update.
		fireTableChanged(event);
	}

	/**
	 * getRestrictableColumns
	 * 
	 * @return int[]
	 */
	public int[] getRestrictableColumns() {
		return null;
	}

	/**
	 * getInventarisatieModel
	 * 
	 * @return InventarisatieModel
	 */
	public InventarisatieModel getInventarisatieModel() {
		return model;
	}

	/**
	 * getAttributeForColumn
	 * 
	 * @param columnIndex
	 *            int
	 * @return Attribuut
	 */
	public Attribuut getAttributeForColumn(int columnIndex) {
		return model.getAttribuut(columnIndex);
	}

	/**
	 * getLengthColumns
	 * 
	 * @return int[]
	 */
	public int[] getLengthColumns() {
		return lengthColumns;
	}

	/**
	 * getVisibleColumns
	 * 
	 * @return int[]
	 */
	public int[] getVisibleColumns() {
		return visibleColumns;
	}

	/**
	 * setInventarisaties
	 * 
	 * @param inventarisaties
	 *            List<Inventarisatie>
	 */
	public void setInventarisaties(List<Inventarisatie> inventarisaties) {
		// The list is kept as given, so later removals change the caller's list too. Null is
		// allowed and shows as zero rows.
		this.inventarisaties = inventarisaties;
		fireTableDataChanged();
	}

	/**
	 * verwijderInventarisatie
	 * 
	 * @param inventarisatie
	 *            Inventarisatie
	 */
	public void verwijderInventarisatie(Inventarisatie inventarisatie) {
		// Removal goes by equals. If the item is absent nothing is removed, but the refresh still
		// fires.
		inventarisaties.remove(inventarisatie);
		fireTableDataChanged();
	}

	/**
	 * getSelectedInventarisatie
	 * 
	 * @param selectedRow
	 *            int
	 * @return Inventarisatie
	 */
	public Inventarisatie getSelectedInventarisatie(int selectedRow) {
		return (inventarisaties.get(selectedRow));
	}
}
