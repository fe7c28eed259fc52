/*
 * Shows a license state as one of two panels built once in the constructor: a green dot with valid
 * text, or a red dot with invalid text. Each render call clears this panel and puts in the panel
 * that matches the cell's integer state. It then lays the panel out again before the table paints
 * it.
 */
package com.torvibex.toolx.license.ui;

import com.torvibex.tool.dialog.ImagePanel;
import com.torvibex.tool.layout.HorizontalLayout;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the license state of a product as a valid or invalid indicator.
 * 
 * @see ProductLicenseTableModel
 */
public class ProductLicenseIndicatorRenderer extends JPanel implements TableCellRenderer {
	
	private JPanel validPanel;
	private JPanel invalidPanel;
	
	public ProductLicenseIndicatorRenderer () {
		super ();
		validPanel = OrbitComponents.createPanel (new HorizontalLayout (0, 0.5f));
		validPanel.add (new ImagePanel (Resources.getImage ("ogx_dot8_green.png")));
		// Both labels are looked up in the language settings, with English defaults, so the text
		// follows the configured language.
		validPanel.add (OrbitComponents.createLabel (Settings.getLanguage ("license.detail.valid", "Valid")));
		invalidPanel = OrbitComponents.createPanel (new HorizontalLayout (0, 0.5f));
		invalidPanel.add (new ImagePanel (Resources.getImage ("ogx_dot8_red.png")));
		invalidPanel.add (OrbitComponents.createLabel (Settings.getLanguage ("license.detail.invalid", "Invalid")));
		setLayout (new BorderLayout ());
		setOpaque (true);
		setBorder (new EmptyBorder (3, 3, 3, 3));
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		// Only a selected row paints its selection colour; other rows stay transparent.
		setOpaque (isSelected);
		setBackground (isSelected
				? table.getSelectionBackground ()
						: table.getBackground ());
		setForeground (isSelected
				? table.getSelectionForeground ()
						: table.getForeground ());
		
		// The same renderer is reused for every row, so clearing first keeps exactly one state
		// panel inside.
		removeAll ();
		// State 1 is a valid license; every other state is shown as invalid
		switch ((Integer)value) {
		case 1 :
			add (validPanel, BorderLayout.CENTER);
			break;
		default:
			add (invalidPanel, BorderLayout.CENTER);
			break;
		}
		
		// The child changed since the last layout, and revalidating sizes the newly added panel
		// before it is painted.
		revalidate ();
		repaint ();
		
		return this;
	}

}
