/*
 * Shows the platform name and version above a read-only table of the loaded modules. The table
 * uses ModuleDescriptionsTableModel wrapped in a SortedTableModel and sits inside a titled scroll
 * pane.
 */
package com.torvibex.orbitx.uif.about;

import com.torvibex.tool.Platform;
import com.torvibex.tool.Versions;
import com.torvibex.tool.layout.VerticalLayout;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitBorders;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class ModuleDescriptionsPanel extends JPanel {
	
	private JTable table;
	private SortedTableModel tableModel;
	

	/** 
	 * Creates the panel
	 */
	public ModuleDescriptionsPanel() {
		JPanel infoPanel = OrbitComponents.createPanel(new VerticalLayout(2, 0.0f));
		infoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.runtimeproperties.info.platform", "Platform") + " : " + Platform.getPlatformName()));
		infoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.runtimeproperties.info.version", "Version") + " : " + Versions.CURRENT_VERSION));
		infoPanel.add(OrbitComponents.createLabel(Settings.getLanguage("uif.about.modules.info","This panel displays versions and build-dates of all loaded modules.")), VerticalLayout.place(3));		
		
		tableModel = new SortedTableModel(new ModuleDescriptionsTableModel());
		// Sorting by column 0 orders the rows by module name.
		tableModel.sortByColumn(0);

		table = OrbitComponents.createTable();
		table.setModel(tableModel);
		// The sorted model is given the table after the table is given the model, which links them
		// in both directions.
		tableModel.setTable(table);	

		table.doLayout();
		// Each width goes to the column at the same index, so the width array must not be longer
		// than the table's column count; the four widths match the four model columns.
		setColumnWidths(ModuleDescriptionsTableModel.PREFERRED_WIDTHS);

		JScrollPane scrollPane = OrbitComponents.createScrollPane(table);
		scrollPane.setBorder(OrbitBorders.createTitledBorder(Settings.getLanguage("uif.about.modules.title","Application Modules")));
		
		/* Graphical part */
		setLayout(new BorderLayout());
		setOpaque(false);
		add(scrollPane, BorderLayout.CENTER);
		add(infoPanel, BorderLayout.NORTH);
		setBorder(new EmptyBorder(8, 8, 8, 8));
	}
	

	private void setColumnWidths(int[] preferredWidths) {
		for (int i = 0; i < preferredWidths.length; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(preferredWidths[i]);
		}
	}
	
	@Override
	public Dimension getPreferredSize(){
		// A fixed 200 by 200 preferred size, independent of how many rows the table has.
		return new Dimension(200,200);
	}

}
