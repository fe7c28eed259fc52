/*
 * Builds the control point table: a JTable backed by a GeoreferenceTableModel whose row vectors
 * are shared by reference with the button renderer and editor, so both read each row's point name
 * from column 0. Columns 1 and 3 show focus buttons, enabled only when the window's point manager
 * holds a reference or new point of that name; columns 2 and 4 show Measure buttons. A click on an
 * edited button stops editing and reaches actionPerformed, which hands the clicked column to the
 * point manager's doAction.
 */
package com.torvibex.app.torvibex.tool.georeferencing.core;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * @brief This class builds the control points table.
 */
 
public class GeoreferenceTable implements ActionListener{

    private JTable table;
    private GeoreferenceTableModel tableModel;
    private GeoreferenceWindow window;
    
    /**
     * @brief Build a GeoreferenceTable
     */
    public GeoreferenceTable(GeoreferenceWindow window) {
        this.window = window;
        initialize();
    }

    /**
     * @brief Init the geoTable
     */
    private void initialize() {
        // initiateDataTable fills the model with three rows named "Point 1" to "Point 3".
        tableModel=new GeoreferenceTableModel();
        tableModel.initiateDataTable();
        Object[][] data=new Object[tableModel.getData().size()][];
        for(int i=0;i < data.length;i++){
            data[i]=((Vector)tableModel.getData().get(i)).toArray();
        }
        Object[] columns = tableModel.getColumnNames().toArray();
        // The table is first built from array copies of the model's rows and column names, then
        // setModel swaps in the live model, so later model changes show in the table.
        table = new JTable(data, columns);
  
        table.setModel(tableModel);
     
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        // Table properties
        
        table.setPreferredScrollableViewportSize(new Dimension(395, 138));
        table.getTableHeader().setReorderingAllowed(false);
        
        // Columns 1 and 3 hold the narrow focus buttons and columns 2 and 4 the Measure buttons,
        // matching the column tests in the renderer and editor.
        TableColumn refLabelColumn = table.getColumnModel().getColumn(1);
        refLabelColumn.setPreferredWidth(25);
        refLabelColumn.setResizable(false);
        
        TableColumn refButtonColumn = table.getColumnModel().getColumn(2);
        refButtonColumn.setPreferredWidth(80);
        refButtonColumn.setResizable(false);

        TableColumn newImageLabelColumn = table.getColumnModel().getColumn(3);
        newImageLabelColumn.setPreferredWidth(25);
        newImageLabelColumn.setResizable(false);

        TableColumn newImageButtonColumn = table.getColumnModel().getColumn(4);
        newImageButtonColumn.setPreferredWidth(80);
        newImageButtonColumn.setResizable(false);
        table.setRowHeight(23);

        // getColumnClass reports the class of row 0's value, so these JButton defaults apply to
        // columns 1 to 4, whose cells hold JButtons.
        table.setDefaultEditor(JButton.class,new ButtonEditor(new JButton(""),tableModel.getData(), window));
        ((JButton)table.getDefaultEditor(JButton.class).getCellEditorValue()).addActionListener(this);
        table.setDefaultRenderer(JButton.class, new ButtonRenderer(tableModel.getData(), window));
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Gives null when no row is selected, otherwise the name in column 0 of the selected row.
     */
    public String getPointName() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow == -1) {
            return null;
        }

      return tableModel.getPointName(selectedRow);

    }

    /**
     * A single JButton paints every button cell, so each call resets icon, text and enabled state;
     * otherwise one cell's state would carry over into the next.
     */
    class ButtonRenderer extends JButton implements TableCellRenderer {
        private GeoreferenceWindow window;
        private List rows;

        public ButtonRenderer(List rows, GeoreferenceWindow window) {
            super();
            this.window=window;
            this.rows=rows;
        }
        public Component getTableCellRendererComponent(JTable table, Object value,boolean isSelected, boolean hasFocus, int row, int column) {
            if (column == 1 || column==3) {
                String name = Settings.getLanguage("torvibex_tools.georeference.geotable.button.focus.icon",
                        "zoom_focus.gif");
                setIcon(new ImageIcon(Resources.getImage(name)));
                setText("");
                String pointName=(String) ((List)rows.get(row)).get(0);
                boolean enabled;
                if(column==1){
                    // Column 1 is tied to reference points and column 3 to new points; a button is
                    // disabled while the point manager has no such point under the row's name.
                    enabled=window.getPointMgr().hasReferencePoint(pointName);
                }else{
                    enabled=window.getPointMgr().hasNewPoint(pointName);
                }
                setEnabled(enabled);
            }else{
                setText(Settings.getLanguage("torvibex_tools.georeference.geotable.button.measure", "Measure"));
                setIcon(null);
                setEnabled(true);
            }

            setMargin(new Insets(0, 0, 0, 0));
            return this;
        }
    }

    class ButtonEditor extends DefaultCellEditor {
        private GeoreferenceWindow window;
        private List rows;

        public ButtonEditor(JButton button,List rows, GeoreferenceWindow window) {
            // DefaultCellEditor needs a component at construction, so a JCheckBox is passed and
            // editorComponent is then replaced by the button.
            super(new JCheckBox());
            this.editorComponent = button;
            this.rows=rows;
            this.window=window;
            // One click starts editing, so a single click both activates and fires the button.
            setClickCountToStart(1); //This is the number of click to start cell editing
            button.addActionListener(new ActionListener() {
                // Ending the edit on each click lets the renderer draw the cell again in place of
                // the editor.
                public void actionPerformed(ActionEvent e) {fireEditingStopped(); //Make the renderer reappear.
                }
            });
        }

        protected void fireEditingStopped() {
            super.fireEditingStopped();
        }
        public Object getCellEditorValue() {
            return editorComponent;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,int row, int column) {
            if (column == 1 || column==3) {
                String name = Settings.getLanguage("torvibex_tools.georeference.geotable.button.focus.icon",
                        "zoom_focus.gif");
                ImageIcon icon = new ImageIcon(Resources.getImage(name));
                ((JButton) editorComponent).setIcon(icon);
                ((JButton) editorComponent).setText("");

                String pointName=(String) ((List)rows.get(row)).get(0);
                boolean enabled;
                if(column==1){
                    enabled=window.getPointMgr().hasReferencePoint(pointName);
                }else{
                    enabled=window.getPointMgr().hasNewPoint(pointName);
                }
                (editorComponent).setEnabled(enabled);

            }else{
                ((JButton) editorComponent).setText(Settings.getLanguage("torvibex_tools.georeference.geotable.button.measure", "Measure"));
                ((JButton) editorComponent).setIcon(null);
                editorComponent.setEnabled(true);
            }
            ((JButton) editorComponent).setActionCommand(""+column);
            return editorComponent;
        }
    }

    /**
     * @brief Remove the selected row
     */
    public void removeRow() {
        int selectedRow = table.getSelectedRow();
        if (selectedRow != -1) {
            String pointName = tableModel.getPointName(selectedRow);
            // The point manager entry is removed by name before the model row, since the name is
            // read from the row that is about to go.
            window.getPointMgr().removePoint(pointName);
            tableModel.removeRow(selectedRow);
            ((AbstractTableModel)table.getModel()).fireTableChanged(new TableModelEvent(tableModel));
        }
    }

    /**
     * @brief Add a row to the table
     */
    public void addRow() {
        // The model derives the next name from the last row, e.g. after "Point 3" comes "Point 4",
        // and fires a table change.
        tableModel.addRow();
    }

    public void doRowSelection() {
        // Selects the last row, such as one just added by addRow, then lets the window update
        // which components are enabled.
        int row = table.getRowCount()-1;
        table.setRowSelectionInterval(row, row);
        window.enabledComponents();
    }

    /*
     * @brief Remove all data from the table
     */
    public void clearTable() {
        tableModel.removeRows();
    }

    public void refreshTable() {
        tableModel.refreshTable();
    }

    /**
     * Reset the table to its default data
     */
    public void reinitiateDataTable(){
        tableModel.reinitiateDataTable();
    }

    /**
     * Reset mean faults values
     */
    public void resetMeanfaults(){
        tableModel.resetMeanfaults();
    }
    /**
     * Set mean faults values
     */
    public void setMeanfaults(int method,GeoreferenceCalculator calculator){
        tableModel.setMeanfaults(method,calculator);
    }

    public void actionPerformed(ActionEvent e){
        // The action command is the column set by the editor, so this value is a column index
        // despite its name; it alone is passed to doAction, while the selected row only appears in
        // the log line.
        int row = Integer.parseInt(e.getActionCommand());
        int selectedRow = table.getSelectedRow();
        Message.print("GeoreferenceTable","PointNr : "+tableModel.getPointName(selectedRow) +", Col : "+row+", Row : "+selectedRow);
        window.getPointMgr().doAction(row);

    }
}
