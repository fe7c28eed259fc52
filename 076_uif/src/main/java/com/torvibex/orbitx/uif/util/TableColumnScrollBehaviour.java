/*
 * Switches a JTable's auto-resize mode by column count. Up to maxFittedColumns columns are fitted
 * to the viewport width; with more, resizing is off, so the table grows wider and scrolls. It
 * follows added and removed columns and a replaced column model, and every such event ends in
 * update.
 */
package com.torvibex.orbitx.uif.util;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

/**
 * Lets a table fit its columns in its width while it has few columns, and scroll them
 * horizontally (each at its preferred width) once it has more than a given number.
 */
public class TableColumnScrollBehaviour implements TableColumnModelListener {

	private final JTable table;
	private final int maxFittedColumns;

	/**
	 * @param table The table, inside a scroll pane.
	 * @param maxFittedColumns The number of columns up to which they are fitted in the width.
	 */
	public TableColumnScrollBehaviour(JTable table, int maxFittedColumns) {
		this.table = table;
		this.maxFittedColumns = maxFittedColumns;
		table.getColumnModel().addColumnModelListener(this);
		table.addPropertyChangeListener("columnModel", e -> {
			if (e.getOldValue() != null) table.getColumnModel().removeColumnModelListener(this);
			table.getColumnModel().addColumnModelListener(this);
			update();
		});
		update();
	}

	private void update() {
		// E.g. with maxFittedColumns 6, six columns fit the width and a seventh turns resizing
		// off; the mode is set only when it differs.
		int mode = table.getColumnCount() > maxFittedColumns ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS;
		if (table.getAutoResizeMode() != mode) table.setAutoResizeMode(mode);
	}

	@Override
	public void columnAdded(TableColumnModelEvent e) {
		update();
	}

	@Override
	public void columnRemoved(TableColumnModelEvent e) {
		update();
	}

	@Override
	public void columnMoved(TableColumnModelEvent e) {
	}

	@Override
	public void columnMarginChanged(ChangeEvent e) {
	}

	@Override
	public void columnSelectionChanged(ListSelectionEvent e) {
	}

}
