/*
 * Edits a request type cell with a combo box whose entries are ItemHolder wrappers from
 * LicenseRequestTypeComboBoxModel. Choosing an entry ends the edit at once. The table then reads
 * the wrapped object back as the new cell value.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a license request type with a combo box.
 */
public class ProductLicenseRequestEditor 
extends AbstractCellEditor
implements ActionListener, TableCellEditor {

	private JPanel panel;
	private JComboBox<ItemHolder> comboBox;
	
	/**
	 * True while the cell value is being loaded into the combo box. JComboBox fires an action
	 * event on setSelectedItem, and that event must not end the edit.
	 */
	private boolean updating;
	
	private ComboBoxModel<ItemHolder> model = new LicenseRequestTypeComboBoxModel ();
	
	public ProductLicenseRequestEditor () {
		super ();
		comboBox = OrbitComponents.createComboBox (new ItemHolder[0]);
		comboBox.addActionListener (this);
		comboBox.setModel (model);
		panel = OrbitComponents.createPanel (new BorderLayout ());
		panel.setOpaque (true);
		panel.add (comboBox, BorderLayout.CENTER);
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		panel.setBackground (table.getSelectionBackground ());
		panel.setForeground (table.getSelectionForeground ());

		updating = true;
		// Selects the model entry that Components.findItemHolder returns for the current cell
		// value.
		comboBox.setSelectedItem (Components.findItemHolder (model, false, value));
		updating = false;
		
		return panel;
	}

	@Override
	public Object getCellEditorValue() {
		// There must be a selected entry; the method returns the object the holder wraps, not the
		// holder itself.
		return ((ItemHolder)comboBox.getSelectedItem ()).getObject ();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (updating) {
			return;
		}
		fireEditingStopped ();
	}

}
