/*
 * Draws the request column as a centred check box, reusing one panel for every cell. The box is
 * checked when the value is anything but NO_REQUEST.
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
 * Renders the request type column with a check box that is marked
 * when any request other than no request is set.
 */
public class ProductRequestTypeCheckBoxRenderer extends DefaultTableCellRenderer {
	
	private JPanel panel;
	private JCheckBox checkBox;

	public ProductRequestTypeCheckBoxRenderer () {
		super ();
		checkBox = OrbitComponents.createCheckBox ();
		panel = Components.assembleContainer (checkBox, 0.5f, true, 0.5f, true);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Only a selected row is opaque, so other rows show the table background.
		panel.setOpaque (isSelected);
		panel.setBackground (isSelected
				? table.getSelectionBackground ()
						: table.getBackground ());
		panel.setForeground (isSelected
				? table.getSelectionForeground ()
						: table.getForeground ());
		panel.setToolTipText ("Mark to flag for request type trial.");
		// The model makes only this column editable, so here the box is drawn enabled.
		boolean editable = table.getModel ().isCellEditable (row, column);
		checkBox.setEnabled (editable);
		// The value must not be null; the model's NO_REQUEST seeding ensures this for loaded
		// products.
		if (value.equals (LicenseRequestType.NO_REQUEST)) {
			checkBox.setSelected (false);
		} else {
			checkBox.setSelected (true);
		}
		return panel;
	}
	
}
