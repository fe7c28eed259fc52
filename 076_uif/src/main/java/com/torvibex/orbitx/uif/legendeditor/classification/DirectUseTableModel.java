package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.DirectUse;
import com.torvibex.orbit.core.legend.model.DirectUseLabel;
import com.torvibex.tool.setting.Settings;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * The table model for displaying direct uses. It consists of two columns,
 * one with the parameter value and one with the label to be used.
 *
  */
final class DirectUseTableModel extends AbstractTableModel {
	//Numbers of columns which should be displayed
	private static int columnCount =  2;

	//Names of the columns
	private String valueTitle;
	private String labelTitle;

	//the panel which displays the table
	private DirectUsePanel panel;

	/**
	 * Constructor
	 *
	 * @param panel The direct use panel which will use this table model.
	 */
	DirectUseTableModel(DirectUsePanel panel) {
		this.panel = panel;

		//get the labels used for representing the column titles
		//in the current language
		valueTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.direct.table.value",
				"Value");
		labelTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.direct.table.label",
				"Label");
	}

	/**
	 * Get the numbers of rows in the table. Corresponds to the number
	 * of labels in the direct use.
	 *
	 * @return The row count.
	 */
    public final int getRowCount() {
		// The cast is unchecked, so the panel's attribute node must hold a DirectUse. Each label
		// is one row.
		DirectUse directUse = (DirectUse)
			panel.getAttributeNode().getAttributeUse();
		return directUse.getLabelCount();
    }

	/**
	 * Returns the column count.
	 */
	public final int getColumnCount() {
		return columnCount;
	}

	public final String getColumnName(int column) {
		switch (column) {
		case 0:
			return valueTitle;
		case 1:
			return labelTitle;
		default:
			return "?:" + column;
		}
	}

    /**
    * Get the class of the value contained by the cell.
	 *
    * @param column the column index.
    */
    public final Class getColumnClass(int column) {
		switch (column) {
		case 0:
			return Object.class;
		case 1:
			return String.class;
		default:
			return Object.class;
		}
    }

    public final Object getValueAt(int row,
                                   int column) {
		DirectUse directUse =
			(DirectUse) panel.getAttributeNode().getAttributeUse();
		DirectUseLabel label = directUse.getLabel(row);
		switch (column) {
		case 0:
			return label.getValue();
		case 1:
			return label.getLabel();
		}
		return null;
    }

    public final void setValueAt(Object value,
                                 int row,
                                 int column) {
		DirectUse directUse =
			(DirectUse) panel.getAttributeNode().getAttributeUse();
		DirectUseLabel label = directUse.getLabel(row);
		switch (column) {
		// The value column is read-only; isCellEditable refuses it, and any value sent here is
		// dropped.
		case 0:
			break;
		case 1:
			// The label column is declared as String, so the default editor gives a String and
			// this cast holds.
			label.setLabel((String) value);
			break;
		}
    }

    public final boolean isCellEditable(int row,
                                        int column) {
        // Only the label column can be edited.
        if (column == 1) {
			return true;
		} else {
			return false;
		}
    }

	public final void fireTableChangedEvent() {
		// An event carrying only its source makes JTable reload the whole table, which is needed
		// when the row count changes.
		fireTableChanged(new TableModelEvent(this));
	}
}
