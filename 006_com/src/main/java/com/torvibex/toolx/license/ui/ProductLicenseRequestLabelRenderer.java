/*
 * Shows a request type as centred descriptive text from LicenseRequestType.describeType. Unlike
 * the other renderers, it is always opaque and painted in LicenseUIDescription.COLOR whatever the
 * selection state. The text uses the table's selection foreground.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.Components;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a product license column with a simple label.
 */
@SuppressWarnings("serial")
public class ProductLicenseRequestLabelRenderer extends JPanel implements TableCellRenderer {

	private JLabel label;
	
	public ProductLicenseRequestLabelRenderer () {
		super ();
		label = OrbitComponents.createLabel ();
		setLayout (new BorderLayout ());
		setOpaque (true);
		add (Components.assembleContainer (label, 0.5f, true, 0.5f, true), BorderLayout.CENTER);
	}
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setOpaque (true);
		setBackground (LicenseUIDescription.COLOR);
		setForeground (table.getSelectionForeground ());
		boolean editable = table.getModel ().isCellEditable (row, column);
		// Only the panel's own enabled flag changes; Swing does not pass it on to the contained
		// label.
		setEnabled (editable);
		label.setText (LicenseRequestType.describeType ((String)value));
		return this;
	}
	
}
