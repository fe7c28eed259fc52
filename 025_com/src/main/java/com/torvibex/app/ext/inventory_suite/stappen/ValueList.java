/*
 * Edits the allowed values of one attribute definition in a two-column table of value and label.
 * The caller first passes the definition to updateTable, which fills the rows. Add appends a blank
 * row, Remove drops the selected row, and OK writes the rows back as a new allowed value list on
 * that same definition, then hands the definition to the step that built this editor. The two
 * constructors differ only in which step's updateAttribute becomes the owner callback.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.app.ext.inventory_suite.thema.AttribuutStap;
import com.torvibex.app.ext.inventory_suite.thema.EditeerThemaStap;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.tool.ui.OrbitComponents;
import com.torvibex.tool.setting.Settings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Editor of the allowed values (value and label) of an attribute. OK hands the attribute with
 * the edited list back to the step through its updateAttribute.
 */
public class ValueList implements ActionListener {

	/**
	 * Callback to the owning step's updateAttribute, called only from OK.
	 */
	private Consumer<AttributeDefinition> owner;
	private AttributeDefinition attributeDefinition;
	private DefaultTableModel model;
	private JTable table;
	private JPanel panel;
	private JButton addButton;
	private JButton removeButton;
	private JButton okButton;

	public ValueList(AttribuutStap step) {
		this.owner = step::updateAttribute;
		init();
	}

	public ValueList(EditeerThemaStap step) {
		this.owner = step::updateAttribute;
		init();
	}

	private void init() {
		this.model = new DefaultTableModel(new Object[] {
				Settings.getLanguage("inventarisatie_suite.valuelist.value", "Value"),
				Settings.getLanguage("inventarisatie_suite.valuelist.label", "Label") }, 0);
		this.table = new JTable(this.model);
		this.addButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.valuelist.add", "Add"));
		this.removeButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.valuelist.remove", "Remove"));
		this.okButton = OrbitComponents.createButton(Settings.getLanguage("inventarisatie_suite.valuelist.ok", "OK"));
		this.addButton.addActionListener(this);
		this.removeButton.addActionListener(this);
		this.okButton.addActionListener(this);
		JPanel buttons = OrbitComponents.createPanel();
		buttons.add(this.addButton);
		buttons.add(this.removeButton);
		buttons.add(this.okButton);
		this.panel = OrbitComponents.createPanel(new BorderLayout());
		this.panel.add(BorderLayout.CENTER, new JScrollPane(this.table));
		this.panel.add(BorderLayout.SOUTH, buttons);
	}

	public JComponent getComponent() {
		return this.panel;
	}

	/**
	 * Shows the allowed values of the given attribute.
	 */
	public void updateTable(AttributeDefinition attributeDefinition) {
		this.attributeDefinition = attributeDefinition;
		this.model.setRowCount(0);
		// An attribute without allowed values shows an empty table.
		AttributeValueList list = attributeDefinition.getAllowedValues();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				this.model.addRow(new Object[] { list.get(i), list.getLabel(i) });
			}
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.addButton) {
			this.model.addRow(new Object[] { "", "" });
		} else if (e.getSource() == this.removeButton) {
			int row = this.table.getSelectedRow();
			// Remove without a selected row does nothing.
			if (row >= 0) {
				this.model.removeRow(row);
			}
		} else if (e.getSource() == this.okButton) {
			// A cell still being edited is committed first, so its text becomes part of the list.
			if (this.table.isEditing()) {
				this.table.getCellEditor().stopCellEditing();
			}
			Object[] values = new Object[this.model.getRowCount()];
			String[] labels = new String[values.length];
			for (int i = 0; i < values.length; i++) {
				values[i] = this.model.getValueAt(i, 0);
				Object label = this.model.getValueAt(i, 1);
				// An empty label falls back to the value's text: value "A" with label "" gets
				// label "A", and a null value gives the text "null".
				labels[i] = (label == null || label.toString().length() == 0) ? String.valueOf(values[i]) : label.toString();
			}
			// With no rows the allowed values are set to null rather than to an empty list;
			// updateTable must have run first, since attributeDefinition is otherwise null.
			this.attributeDefinition.setAllowedValues(values.length == 0 ? null : AttributeValueList.create(values, labels));
			this.owner.accept(this.attributeDefinition);
		}
	}
}
