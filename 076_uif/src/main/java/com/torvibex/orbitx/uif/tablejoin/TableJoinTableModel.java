/*
 * Keeps the pending attribute-to-column joins in a list and shows them as two columns, the data
 * set attribute name then the table column name, under localized headers. TableJoinData adds rows
 * after validateJoin accepts them and reads every row back with getData to build a JoinDefinition.
 */
package com.torvibex.orbitx.uif.tablejoin;

import com.torvibex.orbit.core.model.definition.join.JoinedAttributeDefinition;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the join table that shows the existing joins.
 * 
 */
public class TableJoinTableModel extends AbstractTableModel {
	private ArrayList<JoinedAttributeDefinition> joins = new ArrayList<JoinedAttributeDefinition>();

	public TableJoinTableModel() {

	}

	public int getRowCount() {		
		return joins.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int columnIndex) {
		if (columnIndex == 0) {
			return Settings.getLanguage("tablejoin.joinwith.dataset.tableheader",
					"Dataset Attribute");
		} else {
			return Settings.getLanguage("tablejoin.joinwith.table.tableheader",
					"Table Attribute");
		}
	}

	public void addJoin(JoinedAttributeDefinition joinDef) {
		joins.add(joinDef);
		// A whole-table event makes the view redraw every row.
		fireTableChanged(new TableModelEvent(this));
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
               JoinedAttributeDefinition join=joins.get(rowIndex);
               if (columnIndex==0)
                   return join.getAttributeName();
               else
                   return join.getColumnName();
	}

	public JoinedAttributeDefinition getData(int rowIndex) {
		return joins.get(rowIndex);
	}

	/**
	 * Rejects only a second join on the same data set attribute, compared case-sensitively; the
	 * column argument is ignored. With a row ID to CODE, ("ID", "X") gives false but ("NAME",
	 * "CODE") gives true.
	 */
	public boolean validateJoin(String attribute, String table) {
		int i = 0;

		while (i < joins.size()) {
			if (attribute
					.equals(joins.get(i)
							.getAttributeName())) {
				return false;
			}
			i++;
		}
		return true;
	}

	/**
	 * The index must be a current row, or the list throws IndexOutOfBoundsException; -1 is not
	 * filtered here.
	 */
	public void removeJoin(int rowIndex) {
		joins.remove(rowIndex);
		fireTableChanged(new TableModelEvent(this));

	}
}
