package com.torvibex.orbitx.driver.csv;

import com.torvibex.tool.Strings;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.pattern.Pattern;

import java.util.ArrayList;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class defines methods to read an XML file in its 
 * list of XML elements selected by a configurable path.
 */
public final class XMLReader {

    private XMLReader() {
    }


    /**
     * Collect the name of all the columns.
     */
    private static void collectColumns( Element   parent,
                                        String    prefix,
                                        ArrayList<String> columnNames ) {
        // Only leaf elements become columns. An element with children contributes its leaves under
        // a "tag/" prefix: <pos><x/></pos> gives "pos/x". A repeated tag yields the same name
        // twice.
        Element children[];
        children  =  XMLDocuments.getChildren2( parent, null );
        for( Element child : children ) {
        	Element grandChildren[];
        	grandChildren = XMLDocuments.getChildren2( child, null );

        	if( grandChildren.length > 0 ) {
                collectColumns( child, prefix+XMLDocuments.getTagName(child)+"/",
                		columnNames );
            } else {
                columnNames.add( prefix+XMLDocuments.getTagName(child) );
            }
        }
    }


    /**
     * Test if an element is filtered by a filter. Tells if a rows
     * matches a filter properties list, and returns true if it is
     * accepted.
     */
    private static boolean matchesFilter( Element parent,
    									  Properties filterProperties )	{
        // Every filter entry must match, and a missing child is matched as an empty string.
        for( String name : filterProperties.stringPropertyNames() ) {
            String filterValue  =  filterProperties.getProperty( name );
            String elementValue;

            // Test if the file value match the filter value
            elementValue  =  XMLDocuments.getChildValue( parent, name, null );
            if( elementValue == null ) elementValue = "";

            if( !Pattern.matches( elementValue, filterValue )  ) {
                // Not match, reject the element
                return false;
            }
        }
        // No filter rejects this line, it is accepted
        return true;
    }
    
    
    /**
     * Start parsing the XML file.
     *
     * @param filename File to open
     *
     * @return the reader state to give to readLine().
     *
     * @throw  Exception  If an error occured.
     */
    public static Object[] startReadingLines( String filename,
    		String rowPath, String rowFilter ) throws Exception {
        Message.print( "XMLReader", "Reading XML file '" + filename + "'" );

        Document     doc;
        Element      rootElement;
        ArrayList<Element> rows;

        // Bring the whole file to memory
        doc = XMLDocuments.readDocument( filename );

        // Get the document element
        rootElement = XMLDocuments.getDocumentElement( doc );

        // Apply the row path
        rows  =  new ArrayList<Element>();
        rows.add( rootElement );
        Message.print( "XMLReader", "Finding rows with path '" + rowPath + "'" );
        // Each '/'-separated segment steps one level down from every current match: "layer/item"
        // takes the root's "layer" children, then their "item" children. The root's own tag is not
        // part of the path.
        String parts[] = Strings.split( rowPath, "/" );

        for( int position = 0; position < parts.length; position++ ) {
        	Element segmentParents[] = rows.toArray( new Element[ 0 ] );
        	rows.clear();
        	String segment = parts[ position ];

        	for( Element segmentParent: segmentParents ) {
        		Element segments[];
        		segments = XMLDocuments.getChildren2( segmentParent, segment );

        		for( Element selectedElement : segments ) {
        			rows.add( selectedElement );
        		}
        	}
        }
        Message.print( "XMLReader", "Found " + rows.size() + " rows" );


        // Collect the columns of all rows
        ArrayList<String> columnNames;
        columnNames  =  new ArrayList<String>();
        Message.print( "XMLReader", "Finding columns of '" + rows.size()
        		+ "' elements" );
        // Columns are the union over all rows, in first-seen order, gathered before filtering, so
        // rejected rows still add columns. A column's position here is its numeric index for
        // ModelReader.
        for( int i=0; i<rows.size(); i++ ) {
            ArrayList<String> elementColumns  =  new ArrayList<String>();
            collectColumns( rows.get( i ), "", elementColumns );

            for( int j=0; j<elementColumns.size(); j++ ) {
            	String col = elementColumns.get( j );
                if( !columnNames.contains( col ) ) {
                    columnNames.add( col );
                }
            }
        }
        Message.print( "XMLReader", "Found " + columnNames.size() + " columns:" );
        for( int i=0; i<columnNames.size(); i++ ) {
            Message.print( "XMLReader", "Column[" + i + "] is '" +
                    columnNames.get( i ) + "'" );
        }

        // Apply the row filter
        if (rowFilter.length() > 0) {
            // rowFilter must not be null; an empty string disables filtering.
            Message.print("XMLReader", "Applying row filter '" + rowFilter + "'");
            Properties filterProperties;
            
            filterProperties = Arguments.getProperties( rowFilter, ";", ":" );
            
            ArrayList<Element> filteredRows;
            filteredRows  =  new ArrayList<Element>( rows.size() );
            for( int i=0; i<rows.size(); i++ ) {
            	Element element;
            	element  =  rows.get( i );
            	if( matchesFilter( element, filterProperties ) )
            		filteredRows.add( element );
            }
            
            Message.print( "XMLReader", "Filtered " + filteredRows.size()
            		+ " rows out of " + rows.size() );
            rows = filteredRows;
        }


        // Create reader state
        MInteger elementIndex;
        elementIndex  =  new MInteger( 0 );
        ArrayList<String> row = new ArrayList<String>( 20 );
        // Read by position: 0 document, 1 column names, 2 rows, 3 next row index, 4 reused row
        // list. The index is a mutable MInteger, so advancing it updates the shared array.
        Object state[] = { doc, columnNames, rows, elementIndex, row };

        return state;
    }
    

    /**
     * Get the names of all the columns.
     *
     * @return the array with all the column names
     */
    public static ArrayList<String> getColumnNames( Object[] state ) {
    	return (ArrayList<String>)state[ 1 ];
    }

    
    /**
     * Close this reader.
     *
     * @param  state  The array from the startReadingLines() method.
     *
     * @throw  Exception  If an error occured.
     */
    public static void stopReadingLines( Object state[] ) throws Exception {
        ArrayList rows = (ArrayList) state[ 2 ];
        // Clearing rows makes later readLine calls return null; the column list is kept.
        state[ 0 ] = null;
        rows.clear();
    }


    /**
     * Read the next line from the file.
     *
     * @param  state  The array from the startReadingLines() method.
     *
     * @return the row fields.
     *
     * @throw  Exception  If an error occured.
     */
    public static ArrayList<String> readLine( Object[] state ) throws Exception {
        // Extract input parameters:
    	ArrayList<String>         columns;
        ArrayList<Element>      rows;
        MInteger                elementIndex;
        ArrayList<String>         row;

        columns      = (ArrayList<String>)    state[ 1 ];
        rows         = (ArrayList<Element>)   state[ 2 ];
        elementIndex = (MInteger)             state[ 3 ];
        row          = (ArrayList<String>)    state[ 4 ];

        // Read the next element
        if( elementIndex.get() >= rows.size() ) return null;  // EOF
        Element element  =  rows.get( elementIndex.get() );
        elementIndex.add( 1 );

        // Compute a row with all the columns
        row.clear();
        // Every row has one value per column, in getColumnNames order, with "" for a missing
        // child, so its size equals the column count. The same list is returned and overwritten on
        // each call.
        for( String column : columns ) {
        	String value  =  XMLDocuments.getChildValue(
        			element, column, null );
        	if( value == null ) value = "";
        	row.add( value );
        }

        // Return the new row
        return row;
    }
    
    
}
