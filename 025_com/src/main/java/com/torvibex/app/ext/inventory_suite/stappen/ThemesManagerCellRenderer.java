/*
 * Draws each cell of a sorted table from the underlying unsorted model, so what is shown does not
 * depend on the value the table passes in. Column 0 is drawn as a centred check box and every
 * other column as a centred, borderless text field showing the value's text. A cell takes the
 * table's selection colours when its row is among the selected rows, and a new component is
 * created on each call.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

final class ThemesManagerCellRenderer implements TableCellRenderer
{
	private SortedTableModel tableModel;

	public ThemesManagerCellRenderer(SortedTableModel tableModel)
	{
		this.tableModel = tableModel;
	}

	/**
	 * Scans the table's selected view rows for the given row; this works because row here is the
	 * view index, not the model index.
	 */
	private static boolean isRowSelected(JTable table, int row)
	{
		int[] selectedRows = table.getSelectedRows();
		for (int i = 0; i < selectedRows.length; i++)
		{
			int tempRow = selectedRows[i];
			if (tempRow == row)
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public final Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row,
			int column)
	{
		// translate the sorted row index to the row of the underlying model
		int modelRow = tableModel.getUnsortedRowIndex(row);
		// Reading from the underlying model with the converted index keeps the correct cell when
		// the view is sorted.
		value = tableModel.getUnderlyingTableModel().getValueAt(modelRow,
				column);

		if (column == 0)
		{
			JCheckBox checkBox = OrbitComponents.createCheckBox();
			boolean selection = false;
			// The box is ticked only when the value's text is exactly "1"; any other text leaves
			// it unticked.
			if (value.toString().equals("1"))
			{
				selection = true;
			}
			checkBox.setSelected(selection);
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);

			// for cell selection
			if (ThemesManagerCellRenderer.isRowSelected(table, row))
			{
				// Opaque only when selected, so that the selection background is painted;
				// otherwise the table's own background shows through.
				checkBox.setOpaque(true);
				checkBox.setBackground(table.getSelectionBackground());
				checkBox.setForeground(table.getSelectionForeground());
			}
			else
			{
				checkBox.setOpaque(false);
				checkBox.setBackground(table.getBackground());
				checkBox.setForeground(table.getForeground());
			}

			return checkBox;
		}

		JTextField field = OrbitComponents.createTextField();
		field.setHorizontalAlignment(SwingConstants.CENTER);
		field.setBorder(new EmptyBorder(0, 0, 0, 0));
		field.setText(value.toString());

		// for cell selection
		if (ThemesManagerCellRenderer.isRowSelected(table, row))
		{
			field.setOpaque(true);
			field.setBackground(table.getSelectionBackground());
			field.setForeground(table.getSelectionForeground());
		}
		else
		{
			field.setOpaque(false);
			field.setBackground(table.getBackground());
			field.setForeground(table.getForeground());
		}

		return field;
	}

}
