/*
 * Holds one document record as an array of field values laid out by a DocumentModel, which maps
 * field names to indexes. Fields are read and written by index or by name, and each write through
 * setField can notify registered listeners with the changed index. getDataObject wraps the array
 * for serialisation, and toString pairs each value with its attribute title.
 */
package com.torvibex.app.ext.inventory_suite.project;

import com.torvibex.app.edl.util.DataObject;

import java.util.ArrayList;
import java.util.List;

public class Document 
{
    public interface Listener
    {
        void changedDocument( Document document, int index );
    }
    
    /**
     * Null for a document built without data; every field accessor then throws.
     */
    private Object[] data;
    private DocumentModel model;
    private List<Document.Listener> listeners;
    
    public Document( DocumentModel model )
    {
        this.model = model;
        this.listeners = new ArrayList<Document.Listener>();
    }
    
    public Document( DocumentModel model, Object[] data )
    {
        this( model );

        if( data != null )
        {
            // A non-null array must have exactly one slot per model attribute. The array itself is
            // kept, not copied, so later writes by the caller show up here.
            if( data.length != model.getAttribuutCount() )
                throw new IllegalArgumentException("Document : Het aantal data velden " + data.length + " verschilt van het model " + model.getAttribuutCount() );
        }
        
        this.data = data;
    }
    
    public boolean isEmpty()
    {
        if( data == null || data.length == 0)
        {
            return true;
        }
        return false;
    }
    
    // ------------------------------------------------------------------------------------------------------------ //
    
    public DataObject getDataObject()
    {
        //The Document Data Object
        DataObject doc = new DataObject( 1 );
        // The field array is wrapped in slot 0 of a one-slot DataObject.
        doc.setDataObject(0, new DataObject( data ) );
        
        return doc;
    }
    
    // ------------------------------------------------------------------------------------------------------------ //
    /**
     * Returns the object that is the value of the associated data model.
     * @return An Object[]
     */
    public Object[] getObject()
    {
        // Returns the live array; writes to it bypass setField and so notify no listener.
        return data;
    }
    
    public DocumentModel getDocumentModel()
    {
        return model;
    }
    
    public Object getField( int index )
    {
        if( this.data == null )
            throw new RuntimeException("Document : Er is geen document data");
        // Valid indexes run from 0 to length-1; for a 3-field array, index 3 throws.
        if( index < 0 || index > data.length-1)
            throw new RuntimeException("Document : Verkeerde veld index " + index + " (" + data.length + " velden)");
        return this.data[index];
    }
    
    public Object getField( String fieldName )
    {
        if( this.data == null )
            throw new RuntimeException("Document : Er is geen document data");
        // The model's name lookup is case-insensitive.
        int index = this.model.indexOf( fieldName );
        if( index >= 0 )
            return data[index];
        else
            throw new RuntimeException("Document : Er is geen veld '" + fieldName + "'");
    }
    
    public void setField( int index, Object value )
    {
        setField( index, value, true );
    }
    
    public void setField( String fieldName, Object value )
    {
        int index = this.model.indexOf( fieldName );
        if( index < 0 )
            throw new RuntimeException("Document : Er is geen veld '" + fieldName + "'");
        setField( index, value, true );
    }
    
    public void setField( int index, Object value, boolean fire )
    {
        if( this.data == null )
            throw new RuntimeException("Document : Er is geen document data");
        if( index < 0 || index > data.length-1)
            throw new RuntimeException("Document : Verkeerde veld index " + index + " (" + data.length + " velden)");
        // With fire set to false, callers such as the table model can update a field without
        // notifying listeners.
        this.data[index] = value;
        if( fire )
        {
            fireChangedDocumentListener(index);
        }
    }
    
    public void addListener( Document.Listener listener )
    {
        // Duplicates, as judged by equals, are ignored, so each listener is called once per
        // change.
        if( this.listeners.contains( listener ) )
            return;
        
        listeners.add( listener );
    }
    
    public void removeListener( Document.Listener listener )
    {
        listeners.remove( listener );
    }
    
    public void fireChangedDocumentListener( int index )
    {
        // Listeners are called in registration order and receive the index of the changed field.
        for( int i=0; i<listeners.size(); i++ )
        {
            listeners.get( i ).changedDocument(this, index );
        }
    }
    
    public String toString()
    {
        if( this.isEmpty() )
            return "De document data is NULL or EMPTY";
        
        int i;
        String text = "";
        DocumentModel dm = this.getDocumentModel();
        for( i=0; i<this.data.length; i++ )
        {
            // Builds one [title=value] pair per field; for example, two fields titled t1 and t2
            // give [t1=a][t2=null].
            text += "[" + dm.getAttribuutTitel(i) + "=" + this.data[i] + "]";
        }
        return text;
    }
}
