/*
 * Describes the fields of a document record, either as a fixed list of eight named attributes with
 * titles fetched through Settings.getLanguage or as a list rebuilt from a DataObject. Document and
 * DocumentTableModel use it to turn field names into indexes and indexes into titles.
 * getDataObject writes the attribute list in the layout that the DataObject constructor reads
 * back. The byte constants and the TYPES labels describe the values of the FILETYPE field.
 */
package com.torvibex.app.ext.inventory_suite.project;

import com.torvibex.app.edl.util.DataObject;
import com.torvibex.app.ext.inventory_suite.stappen.Attribuut;
import com.torvibex.tool.setting.Settings;

public final class DocumentModel 
{
    public static final byte TYPE_DOCUMENT = 0;
    public static final byte TYPE_NONE_GEOREF = 1;
    public static final byte TYPE_GEOREF = 2;
    /**
     * Slot 0 is a placeholder; the three labels after it are the entries that typeIndexOf
     * searches.
     */
    public static final String[] TYPES = { "-type-", Settings.getLanguage( "inventarisatie_suite.step.doc.combobox.type3", "Plan in Lambert" ), Settings.getLanguage( "inventarisatie_suite.step.doc.combobox.type2", "Ander plan" ), Settings.getLanguage( "inventarisatie_suite.step.doc.combobox.type1", "Overige documenten" ) };

    //data,titel
    public static final String[] THEME = {"THEME",Settings.getLanguage( "inventarisatie_suite.step.doc.model.type", "theme" )};
    public static final String[] ID = {"OBJ_ID",Settings.getLanguage( "inventarisatie_suite.step.doc.model.obj.id", "obj id" )};
    public static final String[] DOCUMENTID = {"DOCUMENT_ID",Settings.getLanguage( "inventarisatie_suite.step.doc.model.document.id", "documentid" )};
    public static final String[] STATE = {"STATE",Settings.getLanguage( "inventarisatie_suite.step.doc.model.state", "state" )};
    public static final String[] DESCRIPTION = {"DESCRIPTION",Settings.getLanguage( "inventarisatie_suite.step.doc.model.description", "description" )};
    public static final String[] FILETYPE = {"FILETYPE",Settings.getLanguage( "inventarisatie_suite.step.doc.model.filetype", "filetype" )};
    public static final String[] FILEPOINTER = {"FILEPOINTER",Settings.getLanguage( "inventarisatie_suite.step.doc.model.filepointer", "filepointer" )};
    public static final String[] INFO = {"INFO",Settings.getLanguage( "inventarisatie_suite.step.doc.model.info", "info" )};
    
    /**
     * Matches the eight attributes built by the no-argument constructor; a model read from a
     * DataObject may hold a different count.
     */
    public static final int FIELD_COUNT = 8;
    private Attribuut[] attributes;
    
    public DocumentModel( )
    {
        // Attribute order fixes the field indexes used by Document and the table model: THEME 0,
        // OBJ_ID 1, DOCUMENT_ID 2, STATE 3, DESCRIPTION 4, FILETYPE 5, FILEPOINTER 6, INFO 7.
        attributes = new Attribuut[FIELD_COUNT];
        
        //data opbouwen
        this.attributes[0]=new Attribuut(""+THEME[0],""+THEME[1],8);
        this.attributes[1]=new Attribuut(""+ID[0],""+ID[1],4);
        this.attributes[2]=new Attribuut(""+DOCUMENTID[0],""+DOCUMENTID[1],4);
        this.attributes[3]=new Attribuut(""+STATE[0],""+STATE[1],8);
        this.attributes[4]=new Attribuut(""+DESCRIPTION[0],""+DESCRIPTION[1],8);
        this.attributes[5]=new Attribuut(""+FILETYPE[0],""+FILETYPE[1],2);
        this.attributes[6]=new Attribuut(""+FILEPOINTER[0],""+FILEPOINTER[1],8);
        this.attributes[7]=new Attribuut(""+INFO[0],""+INFO[1],8);
    }

    public DocumentModel( DataObject dataObject )
    {
        // Expects the layout that getDataObject writes, with slot 0 holding one nested DataObject
        // per attribute, so a model survives a round trip through getDataObject.
        DataObject dataAttr = dataObject.getDataObject(0);
        int attributeCount = dataAttr.size();
        
        this.attributes = new Attribuut[ attributeCount ];
        for( int i=0; i< attributeCount; i++ )
        {
            this.attributes[i] = new Attribuut( dataAttr.getDataObject( i ) );
        }
    }

    // ------------------------------------------------------------------------------------------------------------ //
    /**
     * Get the data model of the document.
     * @return A DataObject
     */
    public final DataObject getDataObject()
    {
        /*
         * Output <br/>
         * - I_Model Object <br/>
         *      - Fields <br/>
         */
        DataObject model = new DataObject( 1 );
        
        // Fields
        int nr = this.attributes.length;
        // Each attribute serialises itself into one slot, in the same order as the array.
        DataObject allAttributes = new DataObject( nr );
        for( int i=0; i<nr; i++ )
        {
            allAttributes.setDataObject(i, this.attributes[ i ].getDataObject() );
        }
        model.setDataObject(0, allAttributes );
        
        return model;
    }


    public final int getAttribuutCount()
    {
        return this.attributes.length;
    }

    public final Attribuut[] getAttributen()
    {
        // The internal array is returned, so changes made to it alter this model.
        return this.attributes;
    }
    
    public final String getAttribuutTitel( int i )
    {
        // There is no range check, so an index outside 0 to count-1 throws
        // ArrayIndexOutOfBoundsException.
        return this.attributes[ i ].getTitel();
    }
    
    public final int indexOf( String naam )
    {
        String match = naam;
        for( int i=0; i<this.attributes.length;	i++	)
        {
            // Matching is case-insensitive and the first match wins; a null name never matches, so
            // the result is -1.
            if( this.attributes[ i ].getNaam().equalsIgnoreCase( match ) )
                return i;
        }
        return -1;
    }
    
    public final byte typeIndexOf( String naam )
    {
        String match = naam;
        // The loop starts at 1 to skip the placeholder and returns the position minus one, so
        // TYPES[2] yields 1. Matching is exact and case-sensitive. The placeholder or any unknown
        // label yields -1, and a null name throws NullPointerException.
        for( byte i=1; i<TYPES.length; i++	)
        {
            if( match.equals( TYPES[ i ] ) )
                return (byte)(i-1);
        }
        return -1;
    }
}
