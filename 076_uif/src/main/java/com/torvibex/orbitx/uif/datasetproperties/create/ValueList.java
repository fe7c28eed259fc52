/*
 * Edits the list of allowed (value, label) pairs of one attribute definition in a two-column table
 * with Import, Remove and OK buttons. updateTable loads the definition's allowed values into
 * ValueListTableModel. ValueListEditor edits the cells, and updateFromTable writes the rows back
 * to the definition as an AttributeValueList, or as null when no rows remain. Import and Remove
 * write back straight away. OK commits any pending edit and then passes the definition to
 * AttributeEditor2.updateAttribute. The definition held in def is shared with the cell editor
 * through getAttributeDefinition.
 */
package com.torvibex.orbitx.uif.datasetproperties.create;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbitx.uif.util.FileSelection;
import com.torvibex.tool.Components;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.table.TableManager;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

/**
 * Working with a table of (value,label) pairs.
 *
 */
public class ValueList implements ToolAction.Listener {

	/** Reference to main panel */
	private JPanel panel;

	/** This is the table component */
	private JTable table;

	/** This is our table model */
	private ValueListTableModel tableModel;

	/** Column titles for the table */
	private String[] columnTitles = {
			Settings.getLanguage("datasetproperties.valuelist.value", "Value"),
			Settings.getLanguage("datasetproperties.valuelist.label", "Label")
			};

	/** This is the cell editor for setting values */
	private ValueListEditor cellEditor;
	
	/** Reference to attribute editor */
	private AttributeEditor2 attributeEditor;

	/** The actions (defined in constructor) */
	private ToolAction removeAction;
	/**
	 * Each action calls back into actionPerformed, which tells them apart by reference.
	 */
	private ToolAction importAction;
	private ToolAction okAction;

	/** The selected AttributeDefinition */
	private AttributeDefinition def;
	
	public ValueList(AttributeEditor2 attEdit) {
		attributeEditor = attEdit;
		table = OrbitComponents.createTable();
		// The model and editor both need this object, so they are built before the table is wired
		// up. The editor is registered for Object.class so it handles both columns.
		tableModel = new ValueListTableModel(columnTitles, this);
		cellEditor = new ValueListEditor(this, table);
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setModel(tableModel);
		table.setDefaultEditor(Object.class, cellEditor);
		TableColumn column = table.getColumnModel().getColumn(0);
		column.setPreferredWidth(100);
		column = table.getColumnModel().getColumn(1);
		column.setPreferredWidth(100);
		removeAction = ToolActionFactory.create("", "datasetproperties.contents.model.rules.valuelist.remove", 
				"Remove row", "Remove the selected row.", this);
		importAction = ToolActionFactory.create("", "datasetproperties.contents.model.rules.valuelist.import", 
				"Import", "Open table from file.", this);
		okAction = ToolActionFactory.create("", "datasetproperties.contents.model.rules.valuelist.ok", 
				"OK", "We have a valuelist.", this);
		panel = OrbitComponents.createPanel(new BorderLayout());
		JScrollPane scroll = OrbitComponents.createScrollPane(table);
		Components.setPreferredWidth(scroll, 180);
		Components.setPreferredHeight(scroll, 120);
		panel.add(scroll, BorderLayout.CENTER);
		JPanel southPanel = OrbitComponents.createPanel(new FlowLayout());
		southPanel.add(importAction.createButton());
		southPanel.add(removeAction.createButton());
		southPanel.add(okAction.createButton());
		panel.add(southPanel, BorderLayout.SOUTH);
	}

	public JComponent getComponent() {
		return panel;
	}

	/**
	 * Listen to button commands.
	 */
	public void actionPerformed(ToolAction event) {
		if (event == importAction) {
			// Ends any pending cell edit first so the edit is not written into a model that is
			// about to be cleared.
			cellEditor.stopCellEditing();
			String[] ext = {"dbf", "txt"};
			String[] desc = {"Shape attribute format", "Ascii Text format"};
			String fileName = FileSelection.selectReadFile(null, panel, null, ext, desc);
			if (fileName != null) {
			    try {
			    	I_Table t = TableManager.openReadTable(fileName);
			    	// are there at least two columns ?
			    	ColumnDefinition[] columns = t.getColumnDefinitions();
			    	// This check runs before tableModel.clear(). With fewer than two columns the
			    	// existing rows survive, and updateFromTable below writes them back unchanged.
			    	if (columns.length < 2) {
				    	throw new Exception("Table must have at least 2 columns!");
			    	}
			    	tableModel.clear();
			    	I_QueryResult result = t.query(0, null, null, null);
			    	while (result.next()) {
			    		// Column 1 is converted to the attribute's own type and column 2 to type
			    		// code 8 and cast to String. A row is dropped and logged when either
			    		// conversion gives null.
			    		Object value = AttributeValue.convert(result.getObject(1), this.def.getType(), null);
			    		String label = (String) AttributeValue.convert(result.getObject(2), 8, null);
			    		if (value != null && label != null) {
			    			tableModel.addRow(value, label);
			    		} else {
				    		Message.printError(MODULE, "Dropped row : " + result.getObject(1) + " - " + result.getObject(2));
			    		}
			    	}
			    	
			    } catch (Exception e) {
			    	MessageDialog.showErrorDialog(panel,
			    			"Error while loading table : " + e.getMessage());
			    }
			    // Runs after the catch as well, so rows read before a failure stay in the
			    // definition.
			    updateFromTable();
			    tableModel.fireUpdate();
			} else {
				Message.printError(MODULE, "No valid file specified.");

			}
		} else if (event == removeAction) {
			removeRow();
		} else if (event == okAction) {
			Message.print(MODULE, "Set ValueList");
			// Commits any pending cell edit first; the table model writes it to the definition.
			cellEditor.stopCellEditing();
			attributeEditor.updateAttribute(def);
		} 
	}

	public void updateTable(AttributeDefinition def) {
	    this.def = def;

	    // The table is always cleared first, so a null definition leaves an empty table.
	    clearTable();
	    if (this.def == null) {
	    	tableModel.fireUpdate();
	    	return;	
	    }
	    AttributeValueList values = def.getAllowedValues();
	    if (values != null) {
	    	Message.print(MODULE, "Adding " + values.size() + " values..");
	    }
	    if (values != null) {
	    	for (int i = 0; i < values.size(); i++) {
	    		Object value = values.get(i);
	    		String label = values.getLabel(i);
	    		// A missing label is shown as "?", and that text becomes the real label if the
	    		// rows are later written back.
	    		if (label == null) {
	    			label = "?";
	    		}
	    		tableModel.addRow(value, label);
	    	}
	    }
	    tableModel.fireUpdate();
	}
	
	public void updateFromTable() {
		Message.print(MODULE, "Updating from table..");
		if (def == null) {
			return;
		}
		Object[] values = tableModel.getValues();
		String[] labels = tableModel.getNames();
		// An empty table removes the allowed-value list entirely rather than storing an empty
		// list.
		if (values.length == 0) {
			// cleared..
			def.setAllowedValues(null);
			return;
		}
		AttributeValueList list = AttributeValueList.create(values, labels);
		def.setAllowedValues(list);
	}
	
	public void setEnabled(boolean enabled) {
		Components.setEnabled(panel, enabled);
	}

	protected void removeRow() {
		Message.print(MODULE, "removeRow()");
		// Selected rows are read before the edit is stopped.
		int[] rows = table.getSelectedRows();
		cellEditor.stopCellEditing();
		// If every row is selected the whole table is cleared. This also holds when the table is
		// empty and nothing is selected, since 0 equals 0.
		if (rows.length == tableModel.getRowCount()) {
			clearTable();
		} else {
			// Rows are removed from the highest index down so earlier indices stay valid. With
			// rows {1, 3}, row 3 is removed first, then row 1.
			for (int i = rows.length - 1; i >= 0; i--) {
				tableModel.removeRow(rows[i]);
			}
			tableModel.fireUpdate();
		}
		updateFromTable();
	}
	
	protected ValueListTableModel getTableModel() {
		return tableModel;
	}

	protected AttributeDefinition getAttributeDefinition() {
		return def;
	}

	private void clearTable() {
		tableModel.clear();
		tableModel.fireUpdate();
	}

	private static final String MODULE = "ValueList";
}
