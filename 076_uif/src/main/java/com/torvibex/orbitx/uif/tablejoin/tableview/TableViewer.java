package com.torvibex.orbitx.uif.tablejoin.tableview;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.table.AttributeRowIterator;
import com.torvibex.orbit.core.table.AttributeTable;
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

/**
 * Allow to view the content of a table.
 * 
 */
public class TableViewer implements ToolAction.Listener {

    private JPanel panel;    
    private JTable table;
    private ToolAction selectAction;
    private ToolAction cancelAction;
    private TableWindow window;    
    private AttributeTable table2;
    private AttributeSetDefinition attributeSetDefinition;
    private List<ActionListener> listeners;
    
    /**
     * Uses all table columns and no buttons. The window opens during construction.
     */
    public TableViewer( Component parent, AttributeTable table2 ) throws Exception {
        this( parent, table2, false );
    }
    
    public TableViewer( Component parent, AttributeTable table2, boolean withButtons ) throws Exception {
    	this( parent, table2, withButtons, null);
    }
    
    /**
     * Every column of table2 goes into one attribute set definition under the default id, and the
     * row query below reads through that definition.
     */
    public TableViewer( Component parent, AttributeTable table2, boolean withButtons, String[] columnNames ) throws Exception {
    	this.table2 = table2;

    	// Attributeset definition on the table
    	attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
    	for(AttributeDefinition def : this.table2.getColumns()){
    		attributeSetDefinition.add(def);
    	}
    	
        columnNames = resolveColumnNames( columnNames );
        
        List rows = queryRows( columnNames );               
        
        TableModel model = new TableModel( columnNames, rows ); 
        
        buildLayout( model );
        
        // The buttons must be in the panel before TableWindow is built, because that constructor
        // adds getComponent() to its content pane and packs to that size.
        if (withButtons) {
            addButtons();
        }  
        
        // show the window with the table rows :        
        window = new TableWindow(parent, this);
        window.getWindow().setVisible(true);
        // The listener list exists only from here on, so listeners can only be added once the
        // constructor has returned.
        listeners = new ArrayList<ActionListener>();
    }
    
    
    public JComponent getComponent() {
        return panel;
    }
    
    /**
     * Resolve the Column Names in order to arrive at a possible String array containing
     * the names of the columns (table.getColumns will be called as default behavior) <br/>
     * @param columnNames the column names or null of a table columns are requested.<br/>
     * @return the column names to include in table content (filtering)
     */
    private String[] resolveColumnNames(String[] columnNames){
    	// Stays null when getColumns throws. The error is only logged, and the model then shows no
    	// columns.
    	String[] result = null;
    	
    	// A null argument means all columns of table2, in the order getColumns returns them.
    	if (columnNames == null){
    		AttributeDefinition[] defs;
    		try {
				defs = table2.getColumns();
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
        AttributeNameList filter = null;
        // With no names, a null filter is passed to getRows.
        if( columnNames != null ) {
        	filter = new AttributeNameList();
        	for (String elem: columnNames) {
            	// Each name is qualified with the attribute set name.
            	filter.add(attributeSetDefinition.getName(), elem);
            }
        }
        
        try {
        	AttributeRowIterator result = table2.getRows(attributeSetDefinition, null, filter);
        
	        // just scroll the results to build the rows        
	        AttributeSet as;
	        // next() returns null once the iterator is exhausted.
	        while( (as=result.next()) != null) {
	            // One raw object array per AttributeSet, which TableModel indexes by column.
	            rows.add( as.getRawObjects() );
	        }        
	        result.close();
	        
	        return rows;
	    
        } catch (Exception error) {
			Message.printError("TableViewer", error, "Can't execute query !!!");
			// A null list makes TableModel report zero rows.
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
     * Build the layout
     *  
     * @param model the table model to show
     */
    private void buildLayout( TableModel model ) {        
        
        table = OrbitComponents.createTable();
          
        // Sortable TableModel
        SortedTableModel stm = new SortedTableModel(model);
        stm.setTable(table);
        table.setModel(stm);
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        
        JScrollPane scrollPane = OrbitComponents.createScrollPane(table,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        
        // The row count is read once, at layout time, and the label does not change afterwards.
        JLabel title = OrbitComponents.createLabel("  "+
                Settings.getLanguage("label.table.description", "Rows of the table ")+
                " ("+table.getRowCount()+" rows) :");
        JPanel tablePanel = OrbitComponents.createPanel(new BorderLayout(0,3));
        tablePanel.add( title, BorderLayout.NORTH );
        tablePanel.add( scrollPane, BorderLayout.CENTER );
        
        // Main panel
        panel = OrbitComponents.createPanel( new BorderLayout(0,5));
        // Preferred size is 400x300, with 5 px padding at top and bottom and 15 px at left and
        // right.
        panel.setPreferredSize( new Dimension( 400, 300 ) );        
        panel.setBorder( new EmptyBorder( 5, 15, 5, 15 ) );
        panel.add( tablePanel, BorderLayout.CENTER );
     }
    
    
     private void addButtons() {
        
        // Both actions report back to this viewer through actionPerformed.
        selectAction = ToolActionFactory.create("select_action", "tableviewer.select.button", "Select", "Accept Selection and Close the window", this);
        JButton accept = selectAction.createButton(true, false, true);
        accept.setMargin(new Insets(0, 0, 0, 0));

        cancelAction = ToolActionFactory.create("cancel_action", "tableviewer.cancel.button", "Cancel","Cancel and Close the window",this);
        JButton cancel = cancelAction.createButton(true, false, true);
        cancel.setMargin(new Insets(0, 0, 0, 0));

        JPanel tmpP = OrbitComponents.createPanel(new FlowLayout(FlowLayout.CENTER));                   
        tmpP.add(accept);
        tmpP.add(cancel);
        panel.add( tmpP, BorderLayout.SOUTH );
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
            // The view index follows the current sort order. It is mapped back to the query order,
            // which is how the rows list is indexed.
            selectedRow = sourceModel.getUnsortedRowIndex(selectedRow);
            
            TableModel model = (TableModel) ((SortedTableModel)table.getModel()).getUnderlyingTableModel();
            String[] columnNames = model.getColumnNames();
            Object[] rowValues = null;
            // With -1, listeners still get the column names, with a null row.
            if (selectedRow != -1) {                
                rowValues = model.getSelectedRow(selectedRow);
            }
            
            //Action
            for (int i = 0; i < listeners.size(); i++) {
                // Every listener gets the same array instance that the model stores, not a copy.
                ActionListener listener = listeners.get(i);
                listener.selectAction(columnNames, rowValues);
            }
            // The window is hidden only after all listeners have returned.
            window.getWindow().setVisible(false);
        }
        
        // Or cancel it ?
        if( action == cancelAction ) {
            // Cancel hides the window without notifying any listener.
            window.getWindow().setVisible(false);
        }
    }
}
