package com.torvibex.orbitx.uif.task.manager;

import com.torvibex.tool.Components;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Renderer for the cells.
 */
final class TaskSeriesCellRenderer implements TableCellRenderer {
    /**
     * Import state, the pressed row and the dragged row are read from the tab on every call, so
     * each repaint shows the tab's state at paint time.
     */
    private TaskManagerTab taskManager;

    /**
     * Constructor
     *
     * @param taskManager
     */
    public TaskSeriesCellRenderer(final TaskManagerTab taskManager) {
        this.taskManager = taskManager;
    }

    /**
     * Create a text to place on a cell
     *
     * @param table table the JTable that is asking the renderer to draw
     * @param str   string to display
     * @param row   current row of the table
     * @param hAlign horizontal alignment
     * @return text to place on a cell
     */
    private JTextField createTextCell(final JTable table, final String str, final int row, final int hAlign) {
        // A new text field is built on every call. It is disabled while an import runs, so text
        // cells look greyed for the duration.
        final JTextField t = OrbitComponents.createTextField();
        t.setEnabled(!taskManager.isImporting());
        t.setHorizontalAlignment(hAlign);
        // A zero border keeps the field from drawing a frame inside the table cell.
        t.setBorder(new EmptyBorder(0, 0, 0, 0));
        // A null string leaves the field empty instead of showing "null".
        if (str != null) {
            t.setText(str);
        }
        // Highlighting comes only from the tab's pressed and dragged rows, never from the table's
        // isSelected flag. A pressed row wins over a dragged row.
        if (taskManager.isSelectedPressedRow(row)) {
            t.setOpaque(true);
            t.setBackground(table.getSelectionBackground());
            t.setForeground(table.getSelectionForeground());
        } else if ((taskManager.getSelectedDraggedRow() == row)) {
            t.setOpaque(true);
            // The dragged row uses a brighter selection colour so it stays distinct from the
            // pressed row.
            t.setBackground(table.getSelectionBackground().brighter());
            t.setForeground(table.getSelectionForeground());
        } else {
            // Non-opaque, so the table's own background shows through.
            t.setOpaque(false);
            t.setBackground(table.getBackground());
            t.setForeground(table.getForeground());
        }
        return t;
    }

    /**
     * gets the cell renderer component to replace value
     *
     * @param table     table the JTable that is asking the renderer to draw
     * @param value     the value of the cell to be rendered. It is up to the specific renderer to interpret and draw the value. For example, if value is the string "true",
     *                  it could be rendered as a string or it could be rendered as a check box that is checked. null is a valid value
     * @param isSelected true if the cell is to be rendered with the selection highlighted; otherwise false
     * @param hasFocus if true, render cell appropriately. For example, put a special border on the cell, if the cell can be edited,
     *                  render in the color used to indicate editing
     * @param row       the row index of the cell being drawn. When drawing the header, the value of row is -1
     * @param column   the column index of the cell being drawn
     * @return the cell renderer component to replace value
     */
    @Override
    public final Component getTableCellRendererComponent(final JTable table, final Object value,
                                                         final boolean isSelected, final boolean hasFocus, final int row,
                                                         final int column) {
        // Column is compared with the model index constants, so these branches line up only while
        // the view column order matches the model order.
        if (column == TaskSeriesTableModel.INDEX_REMOVE) {
            final JLabel l = new JLabel();
            l.setEnabled(!taskManager.isImporting());
            l.setHorizontalAlignment(SwingConstants.CENTER);
            l.setIcon(Resources.getImageIcon("wiz_cancel.png"));

            // Same pressed, then dragged, precedence as in createTextCell. Only the background
            // changes because the label shows just an icon.
            if (taskManager.isSelectedPressedRow(row)) {
                l.setOpaque(true);
                l.setBackground(table.getSelectionBackground());
            } else if (taskManager.getSelectedDraggedRow() == row) {
                l.setOpaque(true);
                l.setBackground(table.getSelectionBackground().brighter());
            } else {
                l.setOpaque(false);
                l.setBackground(table.getBackground());
            }
            return l;
        } else if (column == TaskSeriesTableModel.INDEX_EXECUTE) {
            // the check box is ticked when the cell value is "1"
            final String val = value.toString();
            final JCheckBox c = new JCheckBox();
            // Any value other than exactly "1", including "true", leaves the box unticked. A null
            // value fails on toString above.
            if (val.equals("1")) {
                c.setSelected(true);
            } else {
                c.setSelected(false);
            }
            // While importing, every box is disabled. Otherwise the same row's progress text
            // decides, so the progress column must hold Strings for the cast.
            if (taskManager.isImporting()) {
                c.setEnabled(false);
            } else {
                final String progress = (String) table.getValueAt(row, TaskSeriesTableModel.INDEX_PROGRESS);
                if (taskManager.isRowDisabled(progress)) {
                    c.setEnabled(false);
                } else {
                    c.setEnabled(true);
                }
            }

            // The check box is wrapped in a panel, and the panel is the component returned.
            final JPanel panel = Components.assembleContainer(c, 0.5f, true, 0.5f, true);

            // Panel and check box get the same colours, so no mismatched patch shows around the
            // box in a highlighted row.
            if (taskManager.isSelectedPressedRow(row)) {
                panel.setOpaque(true);
                panel.setBackground(table.getSelectionBackground());
                panel.setForeground(table.getSelectionForeground());
                c.setOpaque(true);
                c.setBackground(table.getSelectionBackground());
                c.setForeground(table.getSelectionForeground());
            } else if ((taskManager.getSelectedDraggedRow() == row)) {
                panel.setOpaque(true);
                panel.setBackground(table.getSelectionBackground().brighter());
                panel.setForeground(table.getSelectionForeground());
                c.setOpaque(true);
                c.setBackground(table.getSelectionBackground().brighter());
                c.setForeground(table.getSelectionForeground());
            } else {
                panel.setOpaque(false);
                panel.setBackground(table.getBackground());
                panel.setForeground(table.getForeground());
                c.setOpaque(false);
                c.setBackground(table.getBackground());
                c.setForeground(table.getForeground());
            }

            return panel;
        } else if (column == TaskSeriesTableModel.INDEX_PROGRESS) {
            // The progress value must be a non-null String. Any other type fails on the cast, and
            // null fails on equals.
            final String progress = (String) value;
            if (progress.equals(TaskSeriesManager.PROGRESS_IMPORTING)) {
                // A row being imported shows the tab's live progress component. If the tab has
                // none for that row, the cell reads "error".
                final Component progressBar = taskManager.getProgressBar(row);
                if (progressBar == null) {
                    return createTextCell(table, "error", row, SwingConstants.CENTER);
                } else {
                    return progressBar;
                }
            } else if (progress.equals(TaskSeriesManager.PROGRESS_DONE) 
                    || progress.equals(TaskSeriesManager.PROGRESS_WAITING) 
                    || progress.equals(TaskSeriesManager.PROGRESS_CANCELLED) 
                    || progress.equals(TaskSeriesManager.PROGRESS_ERROR) 
                    || progress.equals(TaskSeriesManager.PROGRESS_FAILED) 
                    || progress.equals(TaskSeriesManager.PROGRESS_READY)) {
                return createTextCell(table, progress, row, SwingConstants.CENTER);
            } else {
                // Any other progress value is not shown itself; the tab's task label for the row
                // replaces it.
                final String descr = taskManager.getTaskLabel(row);
                return createTextCell(table, descr, row, SwingConstants.CENTER);
            }
        } else if (column == TaskSeriesTableModel.INDEX_DESCRIPTION) {
            // Descriptions are left-aligned, and every other column is centred.
            return createTextCell(table, value.toString(), row, SwingConstants.LEFT);
        } else {
            return createTextCell(table, value.toString(), row, SwingConstants.CENTER);
        }
    }
}
