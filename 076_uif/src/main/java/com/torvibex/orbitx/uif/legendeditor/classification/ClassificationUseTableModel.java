/*
 * Table model that shows and edits the range mappings of the ClassificationUse held by a
 * ClassificationUsePanel's attribute node, one mapping per row. It keeps no rows of its own: every
 * call fetches the node's current attribute use from the panel, so the table follows the legend
 * model as soon as an event is fired. Columns hold the min and max attribute values, the min and
 * max parameter lists and the label, and attribute text is converted through the parent's
 * attribute definition on write. swapRow reorders rows by rebuilding the mapping list and then
 * notifies listeners.
 */
package com.torvibex.orbitx.uif.legendeditor.classification;

import com.torvibex.orbit.core.legend.model.ClassificationUse;
import com.torvibex.orbit.core.legend.model.ClassificationUseMapping;
import com.torvibex.orbit.core.legend.model.MappingParameterValueList;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.tool.setting.Settings;

import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * The table model for displaying classification uses.
 *
 */
final class ClassificationUseTableModel extends AbstractTableModel {
	//Numbers of columns which should be displayed
	private static int columnCount =  5;

	//Names of the columns
	private String minAttributeTitle;
	private String maxAttributeTitle;
	private String minParametersTitle;
	private String maxParametersTitle;
	private String parametersTitle;
	private String attributesTitle;
	private String labelTitle;
	private String amountTitle;

	//the panel which displays the table
	private ClassificationUsePanel panel;

	/**
	 * Constructor
	 *
	 * @param panel The classification panel which will use this table model.
	 */
	ClassificationUseTableModel(ClassificationUsePanel panel) {
		// The panel is the only link to the data; the attribute node is looked up through it on
		// each call.
		this.panel = panel;

		//get the labels used for representing the column titles
		//in the current language
		minAttributeTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.minattribute",
				"Min Attribute");
		maxAttributeTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.maxattribute",
				"Max Attribute");
		minParametersTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.minparameters",
				"Min Parameters");
		maxParametersTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.maxparameters",
				"Max Parameters");
		parametersTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.parameters",
				"Parameters");
		attributesTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.attributes",
				"Attributes");
		labelTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.label",
				"Label");
		amountTitle = Settings.getLanguage(
				"datasetproperties.legend.classification.table.amount",
				"Amount");
	}

	/**
	 * Get the numbers of rows in the table. Depends on the numbers
	 * of mappings in the attribute node.
	 *
	 * @return The row count.
	 */
    public final int getRowCount() {
		// Requires the node's attribute use to be a ClassificationUse; any other use type throws
		// ClassCastException here and in every accessor below.
		ClassificationUse classificationUse =
			(ClassificationUse) panel.getAttributeNode().getAttributeUse();
		return classificationUse.getMappingCount();
    }

	/**
	 * Returns the column count.
	 */
	public final int getColumnCount() {
		return columnCount;
	}

	/**
	 * Maps a column index to its localized title; an index with no case gets a placeholder, for
	 * example column 6 gives "?:6".
	 */
	public final String getColumnName(int column) {
		switch (column) {
		case 0:
			return minAttributeTitle;
		case 1:
			return maxAttributeTitle;
		case 2:
			return minParametersTitle;
		case 3:
			return maxParametersTitle;
		case 4:
			return labelTitle;
		case 5:
			return amountTitle;
		case 7:
			return attributesTitle;
		case 8:
			return parametersTitle;
		default:
			return "?:"+column;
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
		case 7:
			return Object.class;
		case 1:
			return Object.class;
		case 2:
		case 8:
			return MappingParameterValueList.class;
		case 3:
			return MappingParameterValueList.class;
		case 4:
			return String.class;
		default:
			return Object.class;
		}
    }

    public final Object getValueAt(int row,
                                   int column) {
		ClassificationUse classificationUse =
			(ClassificationUse) panel.getAttributeNode().getAttributeUse();
		// The row index is passed straight to getMapping, so rows follow the order of the use's
		// mappings.
		ClassificationUseMapping mapping = classificationUse.getMapping(row);
		switch (column) {
		case 0:
		// Indexes 7 and 8 are read and written exactly like 0 and 2.
		case 7:
			return mapping.getMinAttribute();
		case 1:
			return mapping.getMaxAttribute();
		case 2:
		case 8:
			return mapping.getMinParameters();
		case 3:
			return mapping.getMaxParameters();
		case 4:
			return mapping.getLabel();
		case 5:
			// The amount is not stored in the mapping; the panel derives it from the use and the
			// mapping on every read.
			return panel.getAmountLabel(classificationUse, mapping);
		}
		// Columns with no case show an empty cell.
		return null;
    }


    /**
     * Turns an edited cell value into an attribute value by passing its string form to the
     * attribute definition; a null value, or a parent with no attribute definition, gives null.
     */
    private Object toAttributeValue(Object value) {
        if (value == null) return null;
        AttributeDefinition attributeDefinition = panel.getParent().getAttributeDefinition();
        if (attributeDefinition==null) return null;
        return attributeDefinition.valueFromString(value.toString());
    }

    public final void setValueAt(Object value,
                                 int row,
                                 int column) {
		ClassificationUse classificationUse =
			(ClassificationUse) panel.getAttributeNode().getAttributeUse();
		ClassificationUseMapping mapping = classificationUse.getMapping(row);
		switch (column) {
		case 0:
		case 7:
			mapping.setMinAttribute(toAttributeValue(value));
			break;
		case 1:
			mapping.setMaxAttribute(toAttributeValue(value));
			break;
		case 2:
		case 8:
			// The editor for these columns has to supply a MappingParameterValueList; any other
			// type throws ClassCastException.
			mapping.setMinParameters((MappingParameterValueList) value);
			break;
		case 3:
			mapping.setMaxParameters((MappingParameterValueList) value);
			break;
		case 4:
			// A null value clears the label instead of being stored as text.
			mapping.setLabel(value == null ? null : value.toString());
			break;
		}
    }

    public final boolean isCellEditable(int row,
                                        int column) {
        // Every cell is reported editable, but setValueAt has no case for column 5, so a value
        // written there is not stored.
        return true;
    }

	public final void fireTableChangedEvent() {
		// A whole-table event makes listeners re-read the row count and every cell.
		fireTableChanged(new TableModelEvent(this));
	}

	/**
	 * Swap two rows. Useful for changing the order of the attribute uses.
	 *
	 * @param rowA First row
	 * @param rowB Second row
	 */
	public final void swapRow(int rowA, int rowB) {
		// Builds the new order in a separate list, for example mappings [m0, m1, m2] with rowA 0
		// and rowB 2 become [m2, m1, m0]; equal rows leave the order unchanged.
		ArrayList list = new ArrayList();
		ClassificationUse classificationUse =
			(ClassificationUse) panel.getAttributeNode().getAttributeUse();
		for (int i=0; i < classificationUse.getMappingCount(); i++) {
			if (i == rowA) {
				list.add(classificationUse.getMapping(rowB));
			} else if (i == rowB) {
				list.add(classificationUse.getMapping(rowA));
			} else {
				list.add(classificationUse.getMapping(i));
			}
		}
		// Clearing and re-adding is how the order is changed, because the use is only reached
		// through getMapping, clearMappings and addMapping.
		classificationUse.clearMappings();
		for (int i = 0; i < list.size(); i++) {
			classificationUse.addMapping((ClassificationUseMapping) list.get(i));
		}
		// Rows between the two swapped indexes are repainted too, since the update event covers
		// the whole range.
		fireTableRowsUpdated(rowA, rowB);
	}
}
