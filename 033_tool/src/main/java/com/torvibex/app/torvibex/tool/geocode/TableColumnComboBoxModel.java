/*
 * Combo-box model that lists a table's columns behind one leading label entry, so list index =
 * table index + 1. The two converters translate between the positions, and getTableIndex finds a
 * column by title. clear() swaps in a "no columns" label, while setColumnDefinitions puts the
 * "choose column" label back in front of the columns.
 */
package com.torvibex.app.torvibex.tool.geocode;

import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.ColumnDefinition;

import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

public class TableColumnComboBoxModel extends DefaultComboBoxModel {
	/**
	 * Index 0 always holds a label string; the remaining entries are ItemHolders, one per column,
	 * in definition order.
	 */
	private ArrayList<Object> items;

	private String chooseColumnLabel = Settings.getLanguage(
			"uif.importgeocodewizard.columns.combo.choosecolumn",
			" -choose column- ");

	private String noColumnsLabel = Settings.getLanguage(
			"uif.importgeocodewizard.columns.combo.nocolumns",
			" -no columns- ");

	public TableColumnComboBoxModel() {
		items = new ArrayList<Object>();
		items.add(chooseColumnLabel);
	}

	public TableColumnComboBoxModel(ColumnDefinition[] columns) {
		this();
		setColumnDefinitions(columns);
	}

	public void setColumnDefinitions(ColumnDefinition[] columns) {

		this.fireIntervalRemoved(this, 0, items.size());
		items.clear();
		items.add(chooseColumnLabel);
		for (int i = 0; i < columns.length; i++) {
			// The column name becomes the holder's title, which getTableIndex matches against.
			items.add(new ItemHolder(columns[i], columns[i].getName()));
		}
		this.fireIntervalAdded(this, 0, items.size());
	}

	public int toTableIndex(int listIndex) {
		return listIndex - 1;
	}

	/**
	 * For example, table index -1 from a failed lookup becomes list index 0, the label entry.
	 */
	public int toListIndex(int tableIndex) {
		return tableIndex + 1;
	}

	// case-insensitive lookup of a column by its title
	public int getTableIndex(String name) {
		// Returns the first matching title, skipping the label entry through the instanceof check,
		// and gives -1 when nothing matches.
		for (int i = 0; i < items.size(); i++) {
			Object o = items.get(i);
			if (o instanceof ItemHolder) {
				String t = ((ItemHolder) o).getTitle();
				if (t.toUpperCase().equals(name.toUpperCase())) {
					return toTableIndex(i);
				}
			}
		}
		return -1;
	}

	/**
	 * Leaves exactly one entry, so toTableIndex(0) yields -1 and no real column can be selected.
	 */
	public void clear() {
		this.fireIntervalRemoved(this, 0, items.size());
		items.clear();
		items.add(noColumnsLabel);
		this.fireIntervalAdded(this, 0, 1);
	}

	@Override
	public int getSize() {
		return items.size();
	}

	@Override
	public Object getElementAt(int index) {
		return items.get(index);
	}
}
