/*
 * Shows the rows of an I_Table in a sortable, single-selection JTable inside a child window,
 * optionally with Select and Cancel buttons, and reports the chosen row to registered listeners.
 * Construction resolves the column names, queries the rows, wraps them in a TableModel and builds
 * the panel, optionally adds the buttons, and last calls showWindow, which makes the window
 * visible. The panel must exist before showWindow, because TableWindow puts getComponent() into
 * its content pane. On Select, the view row is mapped back through the SortedTableModel to the
 * TableModel row, and the column names and row values go to every listener before the window is
 * hidden.
 */
package com.torvibex.orbitx.uif.tablejoin.tableview;

import com.torvibex.tool.action.ToolAction;
import com.torvibex.tool.action.ToolActionFactory;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.table.ColumnDefinition;
import com.torvibex.tool.table.ColumnFilter;
import com.torvibex.tool.table.I_QueryResult;
import com.torvibex.tool.table.I_Table;
import com.torvibex.tool.tablemodel.SortedTableModel;
import com.torvibex.tool.ui.OrbitComponents;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

public class TableViewerOld implements ToolAction.Listener {

    private JPanel panel;    
    private JTable table;
    private ToolAction selectAction;
    private ToolAction cancelAction;
    private TableWindow window;    
    private I_Table table2;
    private List<ActionListener> listeners;
    
    /**
     * Uses all of the table's own columns, since the names are null, and opens the window at once
     * without buttons.
     */
    public TableViewerOld( Component parent, I_Table table2 ) {
        this.table2 = table2;
        
        TableModel model = createTableModel(null); 
        
        buildLayout( model );
        
        showWindow( parent );
    }
    
    /**
     * The window is already visible when the buttons are added to the panel, so it is packed again
     * to make room for the button row.
     */
    public TableViewerOld( Component parent, I_Table table2, boolean withButtons ) {
        this( parent, table2 );

        if (withButtons) {
            addButtons();
        }
        
        // Repack the window
        window.getWindow().pack();
    }
        
    /**
     * Builds the panel and its buttons before showWindow, so no repack is needed; null columnNames
     * falls back to all table columns.
     */
    public TableViewerOld( Component parent, I_Table table2, boolean withButtons, String[] columnNames ) {
        
        this.table2 = table2;
        
        TableModel model = createTableModel(columnNames); 
        
        buildLayout( model );
        
        if (withButtons) {
            addButtons();
        }
        
        showWindow( parent );     
    }
    
    /**
     * The listeners list stays null until this runs at the end of construction, so
     * addActionListener only works on a fully built viewer.
     */
    private void showWindow( Component parent ) {     
        window = new TableWindow(parent, this);
        window.getWindow().setVisible(true);
        listeners = new ArrayList<ActionListener>();
    }
    
    /**
     * Create the TableModel
     * @param columnNames
     * @return 
     */
    private TableModel createTableModel(String[] columnNames) {
        // If reading the column definitions failed, this is null: queryRows then applies no
        // filter, and the model shows zero columns.
        columnNames = resolveColumnNames( columnNames );
        
        List rows = queryRows( columnNames );               
        
        return new TableModel( columnNames, rows ); 
    }
    
     /**
     * Build the layout
     *  
     * @param model the table model to show
     */
    private void buildLayout( TableModel model ) {        
        
        table = OrbitComponents.createTable();
          
        // Sortable TableModel
        SortedTableModel stm = new SortedTableModel(model);
        // The sorting model knows its JTable and the JTable shows the sorting model, so once
        // sorted, view row indexes can differ from TableModel indexes.
        stm.setTable(table);
        table.setModel(stm);
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        JScrollPane scrollPane = OrbitComponents.createScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        // The row count is read once, when the label text is built, so the label does not follow
        // later changes to the model.
        JLabel title = OrbitComponents.createLabel("  "+
                Settings.getLanguage("label.table.description", "Rows of the table ")+
                " ("+table.getRowCount()+" rows) :");
        JPanel tablePanel = OrbitComponents.createPanel(new BorderLayout(0,3));
        tablePanel.add( title, BorderLayout.NORTH );
        tablePanel.add( scrollPane, BorderLayout.CENTER );
        
        // Main panel
        panel = OrbitComponents.createPanel( new BorderLayout(0,5));
        panel.setPreferredSize( new Dimension( 400, 300 ) );        
        panel.setBorder( new EmptyBorder( 5, 15, 5, 15 ) );
        panel.add( tablePanel, BorderLayout.CENTER );
     }
    
    // Add the buttons
     private void addButtons() {
        
        // Both actions name this object as their listener, so their buttons reach actionPerformed,
        // which tells them apart by comparing identity with these fields.
        selectAction = ToolActionFactory.create("select_action", "tableviewer.select.button", "Select", "Accept Selection and Close the window", this);
        JButton accept = selectAction.createButton(true, false, true);
        accept.setMargin(new Insets(0, 0, 0, 0));

        cancelAction = ToolActionFactory.create("cancel_action", "tableviewer.cancel.button", "Cancel","Cancel and Close the window",this);
        JButton cancel = cancelAction.createButton(true, false, true);
        cancel.setMargin(new Insets(0, 0, 0, 0));

        JPanel tmpP = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));                   
        tmpP.add(accept);
        tmpP.add(cancel);
        // SOUTH places the button row under the table panel, which sits in CENTER.
        panel.add( tmpP, BorderLayout.SOUTH );
    }
    
    public JComponent getComponent() {
        return panel;
    }
    
    /**
     * Resolve the Column Names in order to arrive at a possible String array containing
     * the names of the columns (table.getColumnDefinitions will be called as default behavior) <br/>
     * @param columnNames the column names or null of a table columns are requested.<br/>
     * @return the column names to include in table content (filtering)
     */
    private String[] resolveColumnNames(String[] columnNames){
    	String[] result = null;
    	
    	// With no names given, each column definition's name is taken in table order; if reading
    	// the definitions throws, the error is reported and null is returned.
    	if (columnNames == null){
    		ColumnDefinition[] defs;
    		try {
				defs = table2.getColumnDefinitions();
				result = new String[defs.length];
				for (int i = 0; i < defs.length; i++) {
					result[i] = defs[i].getName();
				}
			} catch (Exception error) {
				Message.printError("TableViewer", error, "Can't get column definitions !!!");
			}
    		
    	} else {
    		result = columnNames;
    	}
    	return result;
    }
    
    
    /**
     * This little method makes a query on the table in order to retrieve the List of corresponding rows. <br/>
     * @param columnNames the names of the columns to request
     */
    private List<Object[]> queryRows(String[] columnNames){        
        
        List rows = new ArrayList();
        ColumnFilter filter = null;
        if( columnNames != null ) {
            // Only the named columns are requested; with null names, no filter is passed to the
            // query.
            filter = new ColumnFilter( columnNames ); 
        }
        
        try {
        
	        I_QueryResult result = table2.query(0, filter, null, null );
        
	        // just scroll the results to build the rows        
	        while( result.next() ) {
	            // Each row is stored as the Object[] from getObjects, which is the row shape
	            // TableModel casts to.
	            rows.add( result.getObjects() );
	        }
	    
	        result.close();
	        
	        return rows;
	    
        } catch (Exception error) {
			// On an exception, the error is reported and null is returned, which TableModel shows
			// as zero rows.
			Message.printError("TableViewer", error, "Can't execute query !!!");
			return null;
		}
    }
    
    public void addActionListener(ActionListener listener){
        listeners.add(listener);
    }

    public void removeActionListener(ActionListener listener){
        listeners.remove(listener);
    }

    /**
     * Listener notified when a row is selected
     *
     */
    public interface ActionListener {
        /**
         * Action when user select an element
         *
         * @param columns the columns
         * @param row the selected row
         */
        public void selectAction(String[] columns, Object[] row);
    }

    /**
     * Actions
     *
     * @param action Action
     */
    @Override
    public void actionPerformed(ToolAction action) {
        // You have choosen to read from the selected table ?
        if( action == selectAction ) {
            // Find the selected row
            int selectedRow = table.getSelectedRow();
            SortedTableModel sourceModel = (SortedTableModel)table.getModel();
            // The view index is mapped back to the unsorted index, so it matches the row order
            // held in TableModel; after sorting, view row 0 may be model row 3.
            selectedRow = sourceModel.getUnsortedRowIndex(selectedRow);
            
            TableModel model = (TableModel) ((SortedTableModel)table.getModel()).getUnderlyingTableModel();
            String[] columnNames = model.getColumnNames();
            Object[] rowValues = null;
            // When the index is -1, listeners receive the column names together with a null row.
            if (selectedRow != -1) {                
                rowValues = model.getSelectedRow(selectedRow);
            }
            
            //Action
            for (int i = 0; i < listeners.size(); i++) {
                ActionListener listener = listeners.get(i);
                listener.selectAction(columnNames, rowValues);
            }
            // The window is hidden, not disposed, and only after all listeners have run.
            window.getWindow().setVisible(false);
        }
        
        // Or cancel it ?
        if( action == cancelAction ) {
            // Cancel hides the window without notifying any listener.
            window.getWindow().setVisible(false);
        }
    }
}
