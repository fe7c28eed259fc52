/*
 * Presents a list of Document records as a read-only Swing table, with one row per document and
 * one column per model field from index 2 onward. Values are read straight from each Document,
 * except in the FILETYPE column, where the number is shown as one of the DocumentModel.TYPES
 * labels. Replacing the list or removing a row fires a whole-table change event, and the
 * four-argument setValueAt fires one when asked to.
 */
package com.torvibex.app.ext.inventory_suite.project;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableModel;

public class DocumentTableModel extends DefaultTableModel  
{
    private List<Document> documents;
    private DocumentModel documentModel;
    
    public DocumentTableModel( )
    {
        this.documentModel = new DocumentModel();
        this.documents = new ArrayList<Document>();
    }

    @Override
    public int getRowCount() 
    {
        // documents may be null after setDocumentList(null); the table then shows no rows.
        if( this.documents != null )
            return this.documents.size();
        else
            return 0;
    }

    @Override
    public int getColumnCount() 
    {
        // The first two model fields are not shown, so the six columns map to field indexes 2
        // through 7.
        return DocumentModel.FIELD_COUNT - 2;
    }

    @Override
    public String getColumnName(int column) 
    {
        return documentModel.getAttribuutTitel( column + 2 );
    }

    @Override
    public Object getValueAt( int row, int column )
    {
        if (this.documents == null)
            return null;
        if (row < 0 || row >= this.documents.size())
            return null;
        if (column < 0 || column >= (DocumentModel.FIELD_COUNT - 2))
            return null;

        Document document = this.documents.get(row);
        Object obj = document.getField(column + 2); // Included THEME field

        //Filetype
        if( column == (documentModel.indexOf( DocumentModel.FILETYPE[0] ) - 2 ) ) //- THEME kolom
        {
            // Only the FILETYPE column, which is field 5 and so column 3, is converted. A value of
            // 0 shows TYPES[3], 2 shows TYPES[1], 1 shows TYPES[2], and any other number keeps the
            // raw value. A non-numeric value throws NumberFormatException.
            int ft = (Integer.parseInt( obj.toString() ) );
            if( ft == DocumentModel.TYPE_DOCUMENT  )
                obj = DocumentModel.TYPES[3];
            if( ft == DocumentModel.TYPE_GEOREF )
                obj = DocumentModel.TYPES[1];
            if( ft == DocumentModel.TYPE_NONE_GEOREF )
                obj = DocumentModel.TYPES[2];
        }

        return obj;
    }

    public void setValueAt(Object value, int row, int column, boolean fireEvent ) 
    {
        Document document = this.documents.get( row );
        // Writes without firing Document listeners; only a table event is sent, and only when
        // fireEvent is true. Row and column are not range-checked.
        document.setField( column + 2, value, false );
        
        if ( fireEvent )
            this.fireTableChanged(new TableModelEvent( this ) );
    }
    
    @Override
    public boolean isCellEditable( int row, int column)
    {
        return false;
    }

    public void setDocumentList( List<Document> documents )
    {
        // The list is kept by reference, so removeDocument also removes the entry from the
        // caller's list.
        this.documents = documents;
        this.fireTableChanged(new TableModelEvent( this ) );
    }

    public void removeDocument( int row )
    {
        if( this.documents == null )
            return;

        this.documents.remove( row );
        this.fireTableChanged(new TableModelEvent( this ) );
    }

    public Document getSelectedDocument( int index )
    {
        // The index is a model row, and no bounds check is done.
        return this.documents.get( index );
    }
}
