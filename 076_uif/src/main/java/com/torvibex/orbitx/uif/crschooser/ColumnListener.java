package com.torvibex.orbitx.uif.crschooser;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * This class helps the Table to sort all columns.
 */
public class ColumnListener extends MouseAdapter {
    /**
     * The table whose model must be a CRSTableModel; getColumnName and mouseClicked cast to it.
     */
    protected JTable table;
    /**
     * Holds a model index, not a view index, so it still names the same column after the user
     * drags columns around.
     */
    protected int sortCol = 0;
    protected boolean isSortAsc = true;
    private int clickedColumn;

    /**
     * Constructs a ColumnListener.
     * @param table the table containing the data
     */
    public ColumnListener(JTable table) {
        this.table = table;
    }
    
    /**
     * Retrieves the name of a column.
     * @return the name of the column that was clicked
     */
    public String getColumnName() {
   	    CRSTableModel model = (CRSTableModel) table.getModel();
   	    return model.getColumnName(sortCol);
    }
    
    /**
     * Indicates if the order is ascending (i.e. increasing, from min to max)
     * @return true if the order is ascending, false otherwise
     */
    public boolean isSortAsc() {
    	return isSortAsc;
    }

    /**
     * When a column was clicked this method changes the order of the table and sorts all columns.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
		TableColumnModel colModel = table.getColumnModel();
		clickedColumn = colModel.getColumnIndexAtX(e.getX());
		int modelIndex;
		// if there is no such column then quit
		if ((modelIndex = colModel.getColumn(clickedColumn).getModelIndex()) < 0)
		    return;
			
		// change the order
		if (sortCol == modelIndex)
		    isSortAsc = !isSortAsc;
		else
		    sortCol = modelIndex;
		
		int nbCol = table.getColumnCount();
		for (int i = 0; i < nbCol; i++)
		{
		    TableColumn column = colModel.getColumn(i);
		    column.setHeaderValue(table.getModel().getColumnName(column.getModelIndex()));
		}
		table.getTableHeader().repaint();
		
		// The sort column and direction are updated above before this sort, and the comparator is
		// handed this listener, whose getters expose them.
		Collections.sort(((CRSTableModel) table.getModel()).getCRSList(), new CRSComparator(this));
		// The list is sorted in place, so the model fires nothing itself; this event tells the
		// table that all rows may have changed.
		table.tableChanged(new TableModelEvent(table.getModel()));
		table.repaint();
    }
}
