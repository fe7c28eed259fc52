/*
 * Backs a three-column Swing table (attribute, color, label) with a list of pie chart slices and
 * edits those slice objects in place. The table reads rows through getValueAt and writes them
 * through setValueAt. addRow, removeRow, moveRowUp and moveRowDown reshape the list and fire the
 * matching table events so the view stays in step. The batch helpers relabel or recolor every row,
 * then fire one update for that whole column. getSlices returns only slices that name an
 * attribute, so blank rows are dropped when the list is read out.
 */
package com.torvibex.orbitx.uif.legendeditor.layout.piechart;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.render.style.PieChartSlice;
import com.torvibex.orbit.core.render.style.PieChartStyle;
import com.torvibex.orbitx.uif.legendeditor.classification.range.ColorRangeEditorPanel;
import com.torvibex.orbitx.uif.legendeditor.classification.range.Interpolation;
import com.torvibex.tool.layout.ItemHolder;
import com.torvibex.tool.setting.Settings;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

public class PiechartRecordsTableModel extends AbstractTableModel
{
    /**
     * Owning panel; autoLabel goes through its manager to reach the current model definition.
     */
    private PiechartPanel piechartPanel;
    
    /**
     * Rows in table order: row i is slices.get(i).
     */
    private ArrayList<PieChartSlice> slices;
    
    /**
     * Header texts come from Settings, with English fallbacks; the array length fixes the column
     * count at three.
     */
    private String [] columnNames =
    {
        Settings.getLanguage("datasetproperties.legend.piechart.records.attribute","Attribute"),
        Settings.getLanguage("datasetproperties.legend.piechart.records.color","Color"),
        Settings.getLanguage("datasetproperties.legend.piechart.records.label","Label")
    };

    //--  Constructor ---------------
    
    public PiechartRecordsTableModel(int recordNumber_, PiechartPanel piechartPanel_)
    {
        piechartPanel = piechartPanel_;

        // The model starts with an empty list, so getRowCount and the other table calls work
        // before any slices are loaded.
        reset();
    }

    //-- Get/Set ----------------------------
    
    public ArrayList getSlices()
    {
        // Rows whose attribute name is null, such as fresh rows from addRow, are left out; the
        // remaining slices keep their order.
        ArrayList ret = new ArrayList();
        
        for(int i=0; i<slices.size(); i++)
        {
            PieChartSlice slice = slices.get(i);
            if(slice.getAttributeName() != null)
                ret.add(slice);            
        }
        
        return ret;
    }
    
    public void setSlices(ArrayList<PieChartSlice> slices_)
    {
        // The given list is kept as is, not copied, so later edits change the caller's list and
        // slice objects; the structure event makes the table rebuild completely.
        slices = slices_;
        fireTableStructureChanged();
    }


    public void setValueAt(Object valueObject_, int rowNumber_, int columnNumber_)
    {
        PieChartSlice slice = slices.get(rowNumber_);

        // Column 0 takes either null or an ItemHolder whose object is an Object[] of
        // {AttributeSetDefinition, AttributeDefinition}; only their names are stored. A null
        // holder or a null set entry clears both names, which also drops the row from getSlices.
        if(columnNumber_ == 0)
        {
            if(valueObject_ == null)
            {
                slice.setAttributeName(null);
                slice.setAttributeSetName(null);
            }
            else
            {
                ItemHolder itemHolder = (ItemHolder)valueObject_;
                Object[] value = (Object[])itemHolder.getObject();
                
                if(value[0] == null)
                {
                    slice.setAttributeName(null);
                    slice.setAttributeSetName(null);
                }
                else
                {
                    slice.setAttributeSetName(((AttributeSetDefinition)value[0]).getName());
                    slice.setAttributeName(((AttributeDefinition)value[1]).getName());
                }
            }
        }
        else if(columnNumber_ == 1)
        {
            slice.setColor((Color)valueObject_);
        }
        else if(columnNumber_ == 2)
        {
            slice.setLabel((String)valueObject_);
        }
    }

    public void clear() 
    {
        reset();
    }


    //-- Private methods --------------------

    private void reset()
    {
        slices = new ArrayList(); 
        fireTableStructureChanged();
    }

    public void removeRow()
    {
        // Always removes the last row, so at least one row must exist. After the removal the size
        // equals the old last index: with 3 rows, index 2 is removed, the size becomes 2, and rows
        // 2..2 are reported deleted.
        slices.remove(slices.size()-1);
        fireTableRowsDeleted(slices.size(),slices.size());
    }

    public void addRow()
    {
        // A new row has no attribute, is gray and has an empty label, so getSlices skips it until
        // an attribute is chosen.
        slices.add(new PieChartSlice(null, null, Color.gray, ""));
        fireTableRowsInserted(slices.size()-1,slices.size()-1);
    }
    
    public void moveRowUp(int rowNumber_)
    {
        // The first row cannot move up. Moving row 2 removes it and reinserts it at index 1, so
        // rows 1..2 are reported updated.
        if(rowNumber_ == 0)
            return;
        
        PieChartSlice slice = slices.get(rowNumber_);

        slices.remove(rowNumber_);
        slices.add(rowNumber_-1,slice);
        
        fireTableRowsUpdated(rowNumber_-1,rowNumber_);
    }

    public void moveRowDown(int rowNumber_)
    {
        // The last row cannot move down. Moving row 1 of 4 puts it at index 2 and updates rows
        // 1..2.
        if(rowNumber_ == slices.size()-1)
            return;
        
        PieChartSlice slice = slices.get(rowNumber_);

        slices.remove(rowNumber_);
        slices.add(rowNumber_+1,slice);
       
        fireTableRowsUpdated(rowNumber_,rowNumber_+1);
    }
    
    //-- Mandatory TableModel implementation --------------
    
    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int c)
    {
        return columnNames[c];
    }
    
    public boolean isCellEditable(int rowNumber_, int columnNumber_)
    {
        return true;
    }

    public int getRowCount()
    {
        return slices.size();
    }

    public Object getValueAt(int rowNumber_, int columnNumber_)
    {
        PieChartSlice slice = slices.get(rowNumber_);

        if(columnNumber_ == 0)
        {
            if(slice.getAttributeName() == null)
                return null;

            // The holder carries {set name, attribute name} as strings and shows the attribute
            // name; a row without an attribute shows null.
            return new ItemHolder(new Object[]{ slice.getAttributeSetName(), slice.getAttributeName()} , slice.getAttributeName());
        }
        else if(columnNumber_ == 1)
        {
            return slice.getColor();
        }
        else if(columnNumber_ == 2)
        {
            return slice.getLabel();
        }
        else
            return null;
    }

    //-- Bonus ----------
    
    public void autoLabel()
    {
        ModelDefinition md = piechartPanel.getManager().getModelDefinition();
        
        for(int i=0; i<slices.size(); i++)
        {
            PieChartSlice slice = slices.get(i);
            
            // The label is the user-facing attribute name looked up in the current model
            // definition; when none is found the row gets "/".
            String autoLabel = PieChartStyle.getUserAttributeName(md, slice.getAttributeSetName(), slice.getAttributeName());
            
            if(autoLabel == null)
                autoLabel = "/";
    
            slice.setLabel(autoLabel);
        }
        
        // One event covers rows 0..size-1 of column 2 (labels) only.
        fireTableChanged(new TableModelEvent(this,0,slices.size()-1,2,TableModelEvent.UPDATE));
    }

    public void clearLabel()
    {
        for(int i=0; i<slices.size(); i++)
        {
            PieChartSlice slice = slices.get(i);
            
            slice.setLabel("");
        }
        
        fireTableChanged(new TableModelEvent(this,0,slices.size()-1,2,TableModelEvent.UPDATE));
    }

    public void autoColor(ColorRangeEditorPanel colorRangePanel)
    {
        for(int i=0; i<slices.size(); i++)
        {
            // r spreads the rows evenly from 0 up to, but not including, 1. With 4 rows r is 0,
            // 0.25, 0.5 and 0.75, so no row takes the color at the very end of the range.
            double r = (double)i / (double)slices.size();
            
            Color color = colorRangePanel.getColor(null,r);
            
            PieChartSlice slice = slices.get(i);
            
            slice.setColor(color);
        }
        
        fireTableChanged(new TableModelEvent(this,0,slices.size()-1,1,TableModelEvent.UPDATE));
    }
    
    public void autoColor()
    {
        for(int i=0; i<slices.size(); i++)
        {
            // Each row draws its own color, independent of any range panel; the event then covers
            // column 1 only.
            Color color = Interpolation.randomRestrictedColor();
            
            PieChartSlice slice = slices.get(i);
            
            slice.setColor(color);
        }
    
        fireTableChanged(new TableModelEvent(this,0,slices.size()-1,1,TableModelEvent.UPDATE));
    }
}
