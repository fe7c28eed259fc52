/*
 * Draws a centred check box for boolean cells. One panel and one check box are reused for every
 * cell, so each call resets the colours, tooltip, enabled state and check mark before returning.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders a product license column with a check box. This happens
 * for those columns that contain a boolean, True or False value.
 */
public class ProductLicenseCheckBoxRenderer extends DefaultTableCellRenderer {
	
	private JPanel panel;
	private JCheckBox checkBox;

	public ProductLicenseCheckBoxRenderer () {
		super ();
		checkBox = OrbitComponents.createCheckBox ();
		panel = Components.assembleContainer (checkBox, 0.5f, true, 0.5f, true);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Only a selected cell is opaque, so unselected cells let the table's own background show
		// through.
		panel.setOpaque (isSelected);
		panel.setBackground (isSelected
				? table.getSelectionBackground ()
						: table.getBackground ());
		panel.setForeground (isSelected
				? table.getSelectionForeground ()
						: table.getForeground ());
		panel.setToolTipText ("Mark to flag for license request.");
		boolean editable = table.getModel ().isCellEditable (row, column);
		checkBox.setEnabled (editable);
		// A null value shows as unchecked; any other value must be a Boolean.
		checkBox.setSelected (value == null ? false : (Boolean)value);
		return panel;
	}
}
