/*
 * Edits the request column with a centred check box: checked means a trial request, unchecked
 * means no request. A click ends the edit at once, and the table then writes getCellEditorValue
 * back to the model.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Manages checkbox editing
 */
public class ProductRequestTypeCheckBoxEditor 
extends AbstractCellEditor
implements ActionListener, TableCellEditor {

	private JPanel panel;
	private JCheckBox checkBox;
	/**
	 * Set while the cell value is loaded, so that any action event raised then cannot end the
	 * edit.
	 */
	private boolean updating;
	
	public ProductRequestTypeCheckBoxEditor () {
		super ();
		checkBox = OrbitComponents.createCheckBox ();
		checkBox.addActionListener (this);
		panel = Components.assembleContainer (checkBox, 0.5f, true, 0.5f, true);
		panel.setOpaque (true);
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		panel.setBackground (table.getSelectionBackground ());
		panel.setForeground (table.getSelectionForeground ());

		updating = true;
		// The value must not be null; the model gives every loaded product NO_REQUEST, so this
		// holds for loaded rows.
		if (value.equals (LicenseRequestType.NO_REQUEST)) {
			checkBox.setSelected (false);
		} else {
			checkBox.setSelected (true);
		}
		updating = false;
		
		return panel;
	}

	@Override
	public Object getCellEditorValue() {
		// Every marked state is written back as REQUEST_TRIAL, so a row holding any other request
		// type becomes a trial request once it is edited.
		if (checkBox.isSelected ()) {
			return LicenseRequestType.REQUEST_TRIAL;
		} else {
			return LicenseRequestType.NO_REQUEST;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating) {
			return;
		}
		fireEditingStopped ();
	}
}
