/*
 * Renders the maintenance expiry column by placing the cell value into this bordered panel. The
 * value must be a JPanel supplied by the table model.
 */
package com.torvibex.toolx.license.ui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

public class ProductLicenseMtnExpiryIndicatorRenderer extends JPanel implements TableCellRenderer {

	public ProductLicenseMtnExpiryIndicatorRenderer () {
		super ();
		setLayout (new BorderLayout ());
		setOpaque (true);
		setBorder (new EmptyBorder (3, 3, 3, 3));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		setOpaque (isSelected);
		setBackground (isSelected
				? table.getSelectionBackground ()
						: table.getBackground ());
		setForeground (isSelected
				? table.getSelectionForeground ()
						: table.getForeground ());
		
		removeAll ();
		// Adding the panel here takes it out of any earlier parent, and removeAll first keeps a
		// single child.
		add ((JPanel)value, BorderLayout.CENTER);
		
		revalidate ();
		repaint ();
		
		return this;
	}

}
