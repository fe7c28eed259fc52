/*
 * Read-only Swing table model that shows a list of TabelAttribute rows in four columns, with
 * headers from a default AttributenModel. setTabelAttributenList stores the list by reference, so
 * removals here also change the caller's list. Each method here that changes the rows fires a
 * whole-table change event so attached tables redraw; setValueAt does so only when asked.
 */
package com.torvibex.app.ext.inventory_suite.stappen;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;



@SuppressWarnings("serial")
public class AttributenTableModel extends DefaultTableModel
{
	
	private List<TabelAttribute> tabelAttributen;
	
	private AttributenModel attributenModel = new AttributenModel();


	public AttributenTableModel()
	{
        tabelAttributen = new ArrayList<TabelAttribute>();
	}

    @Override
    public int getRowCount()
    {
        // A null list set through setTabelAttributenList reads as an empty table.
        if(tabelAttributen != null)
        {
            return tabelAttributen.size();
        }
        return 0;
    }

    @Override
    public int getColumnCount()
    {
		return AttributenModel.FIELD_COUNT;
    }

    @Override
    public String getColumnName(int col)
    {

        // col must be 0 to 3, because the default AttributenModel holds exactly FIELD_COUNT
        // titles.
        return attributenModel.getAttribuutTitel(col);
      }

    @Override
    public Object getValueAt(int row, int col)
    {
        if(tabelAttributen == null)
        {
            return null;
        }
        if(row >= 0 && row < tabelAttributen.size())
        {
            if(col >= 0 && col < AttributenModel.FIELD_COUNT)
            {
                TabelAttribute tabelAttribuut = tabelAttributen.get(row);
                Object Value = tabelAttribuut.getField(col);
                return Value;
            }
        }
        return null;
    }




    /**
     * An overload, not an override of DefaultTableModel.setValueAt, that writes into the
     * TabelAttribute. With firetable false, callers can update several cells and fire one event at
     * the end. row must be a valid index.
     */
    public void setValueAt(Object value, int row, int col, boolean firetable)
    {

        TabelAttribute tabelAttribuut = tabelAttributen.get(row);

        tabelAttribuut.setField(col, value, false);
      

        if(firetable)
        {
            TableModelEvent event = new TableModelEvent(this);
            fireTableChanged(event);
        }

    }

   


    @Override
    public boolean isCellEditable(int row, int col)
    {
        // Users can never edit cells, so values change only through the setValueAt overload.
        return false;
    }

    public void setTabelAttributenList(List<TabelAttribute> list)
    {
        tabelAttributen = list;
        TableModelEvent event = new TableModelEvent(this);
        fireTableChanged(event);
    }



    public void removeTabelAttribuut(int rowIndex)
    {
        if(tabelAttributen == null)
        {
            return;
        }
        tabelAttributen.remove(rowIndex);
        TableModelEvent event = new TableModelEvent(this);
        fireTableChanged(event);
    }


    /**
     * Returns the rows at the given list positions in the order of indices; an out-of-range index
     * throws from List.get.
     */
    public TabelAttribute[] getSelectedTabelAttributen(int[] indices)
    {
        ArrayList<TabelAttribute> list = new ArrayList<TabelAttribute>();
        for(int n = 0; n < indices.length; n++)
        {
            TabelAttribute tabelAttribuut = tabelAttributen.get(indices[n]);
            list.add(tabelAttribuut);
        }
        return list.toArray(new TabelAttribute[0]);
    }
  


}
