package com.torvibex.orbitx.uif.task.manager;

import com.torvibex.tool.setting.Settings;

import javax.swing.table.DefaultTableModel;

/**
 * Table model of the list of series used in the task manager.
 */
public final class TaskSeriesTableModel extends DefaultTableModel {
    /**
     * Header texts are resolved once, when the class loads, falling back to the English text when
     * no translation is found.
     */
    private static final String executeHeader = Settings.getLanguage("task_manager.series.model.execute", "Execute");
    private static final String descriptionHeader = Settings.getLanguage("task_manager.series.model.description", "Description");
    private static final String progressHeader = Settings.getLanguage("task_manager.series.model.progress", "Progress");
    private static final String dateHeader = Settings.getLanguage("task_manager.series.model.date", "Date");
    private static final String removeHeader = Settings.getLanguage("task_manager.series.model.remove", "Remove");

    /** Array of headers for the table. */
    private static final String[] headers = new String[]{executeHeader,
        descriptionHeader, progressHeader, dateHeader, removeHeader};

    /** Index of the execute column. */
    public static final int INDEX_EXECUTE = 0;

    /** Index of the description column. */
    public static final int INDEX_DESCRIPTION = 1;

    /** Index of the progress column. */
    public static final int INDEX_PROGRESS = 2;

    /** Index of the date column. */
    public static final int INDEX_DATE = 3;

    /** Index of the remove column. */
    public static final int INDEX_REMOVE = 4;

    /**
     * Constructor.
     */
    public TaskSeriesTableModel() {
        // The model starts with no rows. The order of the headers array must match the INDEX_
        // constants 0 to 4, which the renderer relies on.
        super(headers, 0);
    }

    /**
     * All cells are not editable.
     * @param rowIndex current row index checked
     * @param columnIndex current column index checked
     * @return false as no cells are editable
     */
    @Override
    public final boolean isCellEditable(final int rowIndex, final int columnIndex) {
        // No cell ever opens an editor, not even the execute check box. Changes reach the model
        // only through setValueAt.
        return false;
    }

    /**
     * Set the value for the specified cell.
     * @param aValue Value to assign to cell.
     * @param rowIndex Row of cell.
     * @param columnIndex Column of cell.
     */
    @Override
    public final void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        // The value is stored unchanged, and DefaultTableModel notifies listeners of the updated
        // cell.
        super.setValueAt(aValue, rowIndex, columnIndex);
    }
}
