/*
 * Keeps the document viewers currently on screen and decides whether a document still needs a
 * viewer. Viewers are shown as they are added and hidden as they are removed, and failures are
 * reported as messages. Lookups match viewers to documents through isDocumentViewer, and
 * mustDocumentShown combines that lookup with the document's FILETYPE field.
 */
package com.torvibex.app.ext.inventory_suite.project;

import com.torvibex.app.ext.inventory_suite.InventorySuiteClient;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class ContainerDocumentViewer 
{
    private List<DocumentViewer> viewers;
    
    public ContainerDocumentViewer( )
    {
        viewers = new ArrayList<DocumentViewer>();
    }
    
    public void addDocumentViewer( DocumentViewer dc, InventorySuiteClient suiteClient )
    {
        // The viewer is registered before show is tried, so it stays in the list even when showing
        // throws.
        this.viewers.add( dc );
        
        try 
        {
            dc.show( suiteClient, 100, 100 );
        }
        catch( Exception ex )
        {
            Message.printError( "ContainerDocumentViewer", ex, "Error : Tonen van de viewer" );
        }
    }
    
    public void removeDocumentViewer( Document document, InventorySuiteClient suiteClient )
    {
        DocumentViewer dv = getDocumentViewer( document );
        if( dv != null )
        {
            try 
            {
                dv.hide(suiteClient );
                // The viewer is removed only after hide succeeds; if hide throws, it remains
                // registered.
                viewers.remove( dv );
            } 
            catch( Exception ex )
            {
                Message.printError( "ContainerDocumentViewer", ex, "Error : Kan de viewer niet verbergen" );
            }
        }

    }
    
    public DocumentViewer getDocumentViewer( Document document )
    {
        int nr = viewers.size();
        for( int i=0; i<nr; i++ )
        {
            DocumentViewer dc = viewers.get( i );
            // Returns the first viewer, in insertion order, whose isDocumentViewer accepts the
            // document, or null if none does.
            if( dc.isDocumentViewer( document ) )
            {
                return dc;
            }
        }
        return null;
    }
    
    public boolean mustDocumentShown( Document document )
    {
        //<option value="0">Overige document</option>
        //<option value="1">Ander plan</option>
        //<option value="2">Plan en Lambert</option>
        byte filetype = Byte.parseByte(document.getField( DocumentModel.FILETYPE[0] ).toString() );
        // FILETYPE is read as text and parsed as a byte, so a non-numeric value or one above 127
        // such as "300" throws NumberFormatException. Type 0 is always shown, types 1 and 2 are
        // shown only while no viewer is registered for the document, and any other value yields
        // false. Example: filetype "2" with a viewer already present returns false.
        if( filetype == DocumentModel.TYPE_DOCUMENT )
        {
            return true;
        }
        if( filetype == DocumentModel.TYPE_GEOREF  ) // plan en lambert
        {
            DocumentViewer viewer = this.getDocumentViewer(document);
            if( viewer == null )
                return true;
            else
                return false;
        }
        if( filetype == DocumentModel.TYPE_NONE_GEOREF ) // ander plan
        {
            DocumentViewer viewer = this.getDocumentViewer(document);
            if( viewer == null )
                return true;
            else
                return false;
        }
        return false;
    }
}
