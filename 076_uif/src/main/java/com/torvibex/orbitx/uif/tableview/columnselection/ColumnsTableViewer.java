package com.torvibex.orbitx.uif.tableview.columnselection;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeSetHolder;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

/**
 * Table Viewer.
 *
 */
public class ColumnsTableViewer implements ToolAction.Listener,
        Comparator<Object> {

    /** Viewer panel. */
    private JPanel panel;

    /** Viewer table. */
    private JTable table;

    /** Action Button for Viewer. */
    private ToolAction selectAction;
    /** Action Button for Viewer. */
    private ToolAction cancelAction;

    /** Viewer window. */
    private ColumnsTableWindow window;
    /** List of action listeners. */
    private List<ActionListener> actionListeners;

    /** Current Client. */
    private I_DataSet dataSet;
    /** Selected model definition. */
    private ModelDefinition modelDefinition;
    /** Selected attribute set definition. */
    private AttributeSetDefinition attributeSetDefinition;
    /** Are rows sorted ?. */
    private boolean sorted;

    /**
     * Creates a new ColumnsTableViewer with the given default dataset and the
     * given default sets.
     *
     * @param parentComponent Viewer parent component.
     * @param dataSet Default Client.
     * @param modelDef Default Model.
     * @param attDef Default Attribute Set.
     * @param displayedColumns column indices to display.
     * @param displayButtons true to display select and cancel buttons.
     * @param sorted True if attribute rows are sorted.
     */
    public ColumnsTableViewer(Component parentComponent, I_DataSet dataSet,
            ModelDefinition modelDef, AttributeSetDefinition attDef,
            int[] displayedColumns, boolean displayButtons, boolean sorted) {

        // These fields must be set before loadRows, which reads all four.
        this.dataSet = dataSet;
        this.modelDefinition = modelDef;
        this.attributeSetDefinition = attDef;
        this.sorted = sorted;

        // Load table.
        Object[] rows = loadRows(displayedColumns);
        // loadRows never returns null. When inputs are missing or loading fails, the table is
        // simply empty.
        ColumnsTableModel attModel = new ColumnsTableModel(attributeSetDefinition,
                rows, displayedColumns);
        table = OrbitComponents.createTable();

        // With DragSort
        SortedTableModel sortedTable = new SortedTableModel(attModel);
        sortedTable.setTable(table);
        // The JTable sees the sorting wrapper, so its row indices are view indices.
        // actionPerformed maps them back to the model.
        table.setModel(sortedTable);

        // Single selection matches actionPerformed, which hands exactly one row, or null, to
        // listeners.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Add table scrollbars.
        JScrollPane scrollPane = OrbitComponents.createScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // Create description label.
        JLabel description = OrbitComponents.createLabel("  "
                + Settings.getLanguage("label.table.description",
                "Rows of the table ") + " (" + table.getRowCount()
                + " rows) :");

        // Create joined panel : description + scrollbars displaying table.
        JPanel jPanel = OrbitComponents.createPanel(new BorderLayout(0, 3));
        jPanel.add(description, BorderLayout.NORTH);
        jPanel.add(scrollPane, BorderLayout.CENTER);

        // Create main panel.
        panel = OrbitComponents.createPanel(new BorderLayout(0, 5));
        panel.setPreferredSize(new Dimension(400, 300));
        panel.setBorder(new EmptyBorder(5, 15, 5, 15));
        panel.add(jPanel, BorderLayout.CENTER);

        // Add Select and Cancel Buttons and associated Listeners.
        if (displayButtons) {
            // Create SELECT ACTION (pressed on Select Button).
            selectAction = ToolActionFactory.create("select_action",
                    "tableviewer.select.button", "Select",
                    "Accept Selection and Close the window", this);

            // Create Select Button.
            JButton selectButton = selectAction.createButton(true, false, true);
            OrbitComponents.createButton(
                    Settings.getLanguage("tableviewer.select.button", "Select"));
            selectButton.setMargin(new Insets(0, 0, 0, 0));

            // Create CANCEL ACTION (pressed on Cancel Button).
            cancelAction = ToolActionFactory.create("cancel_action",
                    "tableviewer.cancel.button", "Cancel",
                    "Cancel and Close the window", this);

            // Create Cancel Button.
            JButton cancelButton = cancelAction.createButton(true, false, true);
            OrbitComponents.createButton(
                    Settings.getLanguage("tableviewer.cancel.button", "Cancel"));
            cancelButton.setMargin(new Insets(0, 0, 0, 0));

            // Add Buttons panel to Main Panel.
            JPanel buttonsPanel = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));
            buttonsPanel.add(selectButton);
            buttonsPanel.add(cancelButton);
            panel.add(buttonsPanel, BorderLayout.SOUTH);
        }

        // Create Window.
        window = new ColumnsTableWindow(parentComponent, this);
        // ColumnsTableWindow reads the panel through getComponent, so it can only be created once
        // the panel is complete.
        window.getWindow().setVisible(true);
        actionListeners = new ArrayList<ActionListener>();
    }

    /**
     * Gets main frame Component.
     *
     * @return the main component.
     */
    public JComponent getComponent() {
        return panel;
    }

    /**
     * Loads attribute rows.
     *
     * @return a list of attribute rows.
     * @param displayedColumns Indices of columns to display.
     */
    private Object[] loadRows(int[] displayedColumns) {
        // If any of the three inputs is missing, the table is cleared instead of queried.
        if ((dataSet == null) || (modelDefinition == null)
                || (attributeSetDefinition == null)) {
            // Clear table.
            Message.print("ColumnsTableViewer",
                    "Clearing attribute set records");
            return new Object[0];
        }
        try {
            // A single sorted column is fetched as plain attribute values rather than whole
            // attribute sets. These rows keep the order that getAttributes returns.
            if ((displayedColumns.length == 1) && sorted) {
                Object[] atts = dataSet.getAttributes(modelDefinition.getId(),
                        null, attributeSetDefinition.getName(),
                        attributeSetDefinition.get(displayedColumns[0]).getName());

                // Convert the attribute list to a list with one element for each row.
                Object[][] rows = new Object[atts.length][];
                // Each value is wrapped in a one-element row so the model can treat every row as
                // Object[].
                for (int i = 0; i < atts.length; i++) {
                    rows[i] = new Object[]{atts[i]};
                }
                return rows;
            } else {
                AttributeSetHolder[] holders = dataSet.getAttributeSets(
                        modelDefinition.getId(), null,
                        attributeSetDefinition.getName(), 0);
                Collection<Object[]> rowsCol;
                // A TreeSet ordered by compare keeps one row per distinct combination of values.
                // Two holders with equal values in every displayed column give a single row.
                if (sorted) {
                    rowsCol = new TreeSet<Object[]>(this);
                } else {
                    rowsCol = new ArrayList<Object[]>(holders.length);
                }
                for (int j = 0; j < holders.length; j++) {
                    // Entry k holds the value of attribute displayedColumns[k], which is the order
                    // ColumnsTableModel expects.
                    Object[] row = new Object[displayedColumns.length];
                    for (int k = 0; k < displayedColumns.length; k++) {
                        AttributeDefinition attDef =
                                attributeSetDefinition.get(displayedColumns[k]);
                        row[k] =
                                holders[j].getAttributeSet().getObjectAt(null,
                                attributeSetDefinition, attDef, displayedColumns[k], null);
                    }
                    rowsCol.add(row);
                }
                Object[] rows = rowsCol.toArray();
                if (!sorted) {
                    // Both paths end up ordered by compare, but this one keeps duplicate rows.
                    // Arrays.sort on objects is stable, so equal rows keep their load order.
                    Arrays.sort(rows, this);
                }
                Message.print("ColumnsTableViewer",
                        "Adding " + rows.length + " attribute set records");
                return rows;
            }
        } catch (Exception e) {
            // Any failure, including a bad column index, is logged and gives an empty table.
            Message.printError("ColumnsTableViewer", e,
                    "Error while filling table");
            return new Object[0];
        }
    }

    /**
     * Add an ActionListener.
     *
     * @param actionListener to add.
     */
    public void addActionListener(ActionListener actionListener) {
        actionListeners.add(actionListener);
    }

    /**
     * Remove an ActionListener.
     *
     * @param actionListener to remove.
     */
    public void removeActionListener(ActionListener actionListener) {
        actionListeners.remove(actionListener);
    }

    /**
     * ActionListener ToolAction.
     *
     * @param actionSource ToolAction that calls this.
     */
    @Override
    public void actionPerformed(ToolAction actionSource) {
        // SELECT ACTION (pressed on Select Button).
        if (actionSource == selectAction) {
            // Get selected row in JTable.

            // With DragSort
            int row = table.getSelectedRow();
            // The selected index refers to the sorted view and must be mapped back to the model
            // before the row is read. A -1 result reaches listeners as null.
            int modelRow = ((SortedTableModel) table.getModel()).getUnsortedRowIndex(row);
            ColumnsTableModel model = (ColumnsTableModel) ((SortedTableModel) table.getModel()).getUnderlyingTableModel();
            Object[] selectedRow = modelRow != -1 ? model.getSelectedRow(modelRow) : null;

            // Send selected record to registred listeners.
            for (int i = 0; i < actionListeners.size(); i++) {
                ActionListener actionListener = actionListeners.get(i);
                // Listeners are called in registration order. When nothing is selected they
                // receive null, and the window closes anyway.
                actionListener.selectAction(selectedRow);
            }

            // Close Viewer Window.
            window.getWindow().setVisible(false);
        }
        // CANCEL ACTION (pressed on Cancel Button).
        if (actionSource == cancelAction) {
            // Close Viewer Window.
            window.getWindow().setVisible(false);
        }
    }

    /**
     * This class represents a listener of an attribute set viewer. This
     * listener detects when a record is selected in the viewer.
     */
    public interface ActionListener {

        /**
         * This method is called when a record is selected in the viewer.
         *
         * @param selectedRow Row data of selected Record.
         */
        public void selectAction(Object[] selectedRow);
    }

    /**
     * Compare rows.
     *
     * @param o1 row1.
     * @param o2 row2.
     * @return a negative integer, zero, or a positive integer as this object is
     * less than, equal to, or greater than the specified object.
     */
    @Override
    public int compare(Object o1, Object o2) {
        // Both rows are assumed to have the same length. loadRows builds every row with
        // displayedColumns.length entries.
        Object[] oo1 = (Object[]) o1;
        Object[] oo2 = (Object[]) o2;
        int n = oo1.length;
        for (int i = 0; i < n; i++) {
            // Columns are compared left to right in display order, and the first difference
            // decides. For example, {"A", 2} sorts after {"A", 1}.
            int c = AttributeValue.compare(oo1[i], oo2[i]);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
