package com.torvibex.orbitx.driver.csv;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeValueList;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.InsertOrderObjectList;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class is able to read a CSV or XML file and generate a model from its content
 */
final class ModelReader implements ModelIterator {

    /**
     * nextBlock, rewind and close hold lock while they use the reader state and counters below, so
     * they never interleave.
     */
    private String                  format;
    private boolean                 hasCoordinates;
    private boolean                 hasAttributes;
    private ModelDefinition         modelDefinition;
    private String                  coordinateColumns[];
    private Coord3dDouble           offset;
    private AttributeSetDefinition  attributeSetDefinition;
    private AttributeValueList      valueLists[];
    private String                  attributeColumns[];
    private CRSTransform            transform;
    private String                  fileName;
    private int                     separator;
    private Charset                 charset;
    private boolean                 ignoreFirstLine;
    private boolean                 firstLineHasColumnNames;
    private boolean                 trimValues;
    private boolean                 unquoteValues;
    private String                  ignorePrefix;
    private String                  rowPath;
    private String                  rowFilter;
    private Properties              filterProperties;
    private int                     startLine;
    private int                     linesPerBlock;
    /**
     * Next line number to keep when linesPerBlock is set; it stays -1 until the first line past
     * startLine computes it.
     */
    private int                     nextLine;
    private Object                  readerState[];  // Opaque state object
    private ArrayList<String>         columnNames;    // Names of all the columns
    /**
     * Counts every line or element read, including the header, skipped lines and empty lines, and
     * is used as the object id. rewind resets it to 0.
     */
    private int                     lineNumber;     // Current line number
    private boolean                 endOfFile;
    private Object                  lock; // Access synchronization lock



    /**
     * Default value constructor. Store is use to create an attribute set
     * per input row.
     *
     * @param modelDefinition        Definition who with attribute sets will
     *                               be added.
     * @param attributeSetDefinition Attribute set that will be used to read
     *                               attribute's values.
     * @param valueLists             Values list for each attribute, or null.
     * @param separator              Character separator's ASCII code, i.e '\t'.
     * @param charset                Character set to use to read the file,
     *                               or null to map each byte to one
     *                               character.
     * @param ignoreFirstLine        To specify if the first line must be
     *                               skipped.
     * @param firstLineHasColumnNames
     *                               To specify if the first line has the names
     *                               of the columns. This option is ignored if
     *                               'ignoreFirstLine' is false.
     * @param trimValues             To specify if the text values must be
     *                               trimmed.
     * @param unquoteValues          To specify if the text values must be
     *                               unquoted.
     * @param ignorePrefix           The prefix that make a line ignored, or
     *                               an empty string to not ignore any line.
     * @param rowPath                The path of the row elements (for XML
     *                               format only), or null.
     * @param rowFilter              A properties list to only read the rows
     *                               that match all the criteria, or an empty
     *                               string.
     * @param startLine              The first line number to read, or -1 to
     *                               read from start.
     * @param linesPerBlock          The step between two read lines,
     *                               or -1 to read all the lines.
     */
    ModelReader( String                  format                 ,
    			 ModelDefinition         modelDefinition        ,
                 String                  coordinateColumns[]    ,
                 Coord3dDouble           offset                 ,
                 AttributeSetDefinition  attributeSetDefinition ,
                 AttributeValueList      valueLists[]           ,
                 String                  attributeColumns[]     ,
                 String                  fileName               ,
                 int                     separator              ,
                 Charset                 charset                ,
                 boolean                 ignoreFirstLine        ,
                 boolean                 firstLineHasColumnNames,
                 boolean                 trimValues             ,
                 boolean                 unquoteValues          ,
                 String                  ignorePrefix           ,
                 String                  rowPath                ,
                 String                  rowFilter              ,
                 int                     startLine              ,
                 int                     linesPerBlock          ,
                 CRSTransform            transform              ,
                 boolean                 hasCoordinates         ,
                 boolean                 hasAttributes          ) {
        // The lock is created first, since rewind below synchronizes on it.
        this.lock      = new Object();
        this.format    = format;
        this.hasCoordinates = hasCoordinates;
        this.hasAttributes  = hasAttributes;
        this.modelDefinition   = modelDefinition;
        this.attributeSetDefinition = attributeSetDefinition;
        this.valueLists             = valueLists;
        this.attributeColumns       = attributeColumns;
        this.coordinateColumns = coordinateColumns;
        this.offset = offset;
        this.fileName = fileName;
        this.separator = separator;
        this.charset = charset;
        this.ignoreFirstLine = ignoreFirstLine;
        this.firstLineHasColumnNames = firstLineHasColumnNames;
        this.trimValues      = trimValues;
        this.unquoteValues   = unquoteValues;
        this.ignorePrefix    = ignorePrefix;
        this.rowPath         = rowPath;
        this.rowFilter       = rowFilter;
        this.startLine       = startLine;
        this.linesPerBlock   = linesPerBlock;
        this.transform       = transform;
        this.nextLine        = -1;

        this.filterProperties = null;
        // Parsed with the separators ";" and ":". Only the CSV path uses filterProperties; XML
        // rows are filtered by XMLReader from rowFilter.
        if (this.rowFilter != null && this.rowFilter.length() > 0) {
            filterProperties = Arguments.getProperties( rowFilter, ";", ":" );
        }

        // Get readly to start:
        rewind();
        
        // If no attribute set definition is defined, 
        // create one with all the columns
        if( modelDefinition.getAttributeSetCount() == 0 
        		&& columnNames.size() > 0 ) {
            // Only reached when the definition has no attribute set and column names are known,
            // which is why rewind() must run first to fill columnNames. One attribute is added per
            // column, in column order.
            AttributeSetDefinition atSetDef;
            atSetDef = new AttributeSetDefinition(
            		AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                    "Attributes" );
	    	Message.print( "ModelReader",
	    			"Adding " + columnNames.size() + " attributes to CSV model:" );
            for( String name : columnNames ) {
            	// XML column names are nested paths like "a/b", and '/' becomes '_' in the
            	// attribute name only; columnNames keeps the '/' form.
            	name = name.replace( "/", "_" );
            	Message.print( "ModelReader",
            			"Added attribute [" + atSetDef.size()
            			+ "] '" + name + "' type 'string'" );
            	atSetDef.add(
            			new AttributeDefinition( name, "",
            					8, null ) );
            }
            
            this.modelDefinition.addAttributeSet( atSetDef );
        }
        
        // Defaults to the model's first attribute set, so the definition must hold at least one by
        // this point.
        if( this.attributeSetDefinition == null ) {
        	this.attributeSetDefinition
        		= this.modelDefinition.getAttributeSet( 0 );
        }
        // The default mapping is positional: attribute i reads column i, because columnIndex
        // parses "0", "1", ... as indexes.
        if( this.attributeColumns == null ) {
        	this.attributeColumns = new String[ this.attributeSetDefinition.size() ];
        	for( int i = 0; i < this.attributeColumns.length; i++ ) {
        		this.attributeColumns[ i ] = "" + i;
        	}
        }
        
    }


    public final ModelDefinition getModelDefinition()  {
        return modelDefinition;
    }


    /**
     * -1 means the count is unknown; callers loop on nextBlock until it returns null.
     */
    public final int getBlockCount()  {
        // We don't know how many blocks there is in the file
        return -1;
    }


    /**
     * Get the index of a column.
     */
    private static int columnIndex(ArrayList<String>    columnNames,
    			                   String    columns[],
    			                   int       column         ) {
    	// With no column specs, the spec index is itself the column index.
    	if( columns == null ) return column;
        String value = columns[ column ];
        if( value == null ) return -1;
    	
    	// A numeric spec is a column index even if some column has that name. Otherwise it is a
    	// name with any "#n" suffix removed, matched ignoring case, with the first match winning.
    	// For example, "Name#1" looks up column "name".
    	try {
    		return Integer.parseInt( value );
    	} catch( NumberFormatException exc ) {
    		String name = value;

	        // Cut off the text after the '#' if any:
	        int index;
	        index = value.indexOf( "#" );
	        if( index >= 0 ) name = name.substring( 0, index );
	
	        // Compare the name to the column names:
	        for( int i = 0; i < columnNames.size(); i++ ) {
	            if( columnNames.get( i ).equalsIgnoreCase( name ) ) return i;
	        }
	        return -1;  // Column name not found
    	}
    }


    /**
     * Get the value at a given location. An expression with a '#'
     * selects one of the space separated words of the value.
     */
    private static String valueAt( ArrayList<String>    _row,
                                   int index, String expression ) {
        int splitIndex;
        splitIndex = expression != null ? expression.indexOf( "#" ) : -1;
        // "#n" picks word n (from 0) of the value split on single spaces: "12 Main St" with "#2"
        // gives "St", while "#5" gives null. Consecutive spaces produce empty words. A non-numeric
        // n throws NumberFormatException.
        if( splitIndex >= 0 ) {
        	int wordIndex = Integer.parseInt(
        			expression.substring( splitIndex + 1 ) );
        	String value = _row.get( index );
        	if( value == null ) return null;
        	String words[] = value.split( " " );
        	if( wordIndex < words.length ) return words[ wordIndex ];
        	return null;
        }
        return _row.get( index );
    }


    /**
     * Return the next part of the model, null is returned if there is no more
     * block.
     */
    @Override
    public final Model nextBlock() throws Exception {
        // Each call reads at most 1000 lines, counting skipped ones, so a block may hold fewer
        // objects, even none, before the end of file. The call that reaches the end still returns
        // a model; the next call returns null.
        synchronized( lock ) {
            if( endOfFile ) return null;  // We are at the end of the file

            // 100 Elements at the start
            InsertOrderObjectList objectList = InsertOrderObjectList.create( 100 );

            // Read a block of data:
            for( int iteration = 0; iteration < 1000; iteration++ ) {
            	ArrayList<String> row;
            	if( format.equalsIgnoreCase( "XML" )) {
            		row  =  XMLReader.readLine( readerState );
            	} else {
                	row  =  CSVReader.readLine( readerState );
            	}
                lineNumber++;

                if( row == null ) {
                    // EOF exit loop
                    endOfFile = true;
                    break;
                }
                if( ignoreFirstLine && lineNumber==1 ) continue;
                if( row.size() == 0 ) continue;  // Ignore empty lines

                // Verify line limits
                if( startLine >= 0 ) {
                    // With ignoreFirstLine the header is not counted, so startLine counts data
                    // lines from 1.
                    int l = lineNumber;
                    if( ignoreFirstLine )  l--;
                    if( startLine > l )  continue;  // Ignore this start line
                }
                // Worked example: startLine 10 with linesPerBlock 5 keeps lines 10, 15, 20, ...;
                // startLine -1 with linesPerBlock 5 keeps lines 5, 10, 15, .... Line startLine
                // itself is kept without the step check.
                if( linesPerBlock >= 0 ) {
                    int l = lineNumber;
                    if( ignoreFirstLine )  l--;
                    if( l > startLine ) {
                        if( nextLine < 0 ) {
                            nextLine = linesPerBlock;
                            if( startLine >= 0 ) {
                                nextLine = startLine + nextLine;
                            }
                        }
                        if( l < nextLine )  continue;  // Ignore this line
                        // 'nextLine' forward for the next time:
                        nextLine = nextLine + linesPerBlock;
                    }
                }

                // Check if this row is rejected by a filter:
                if( ( format.equalsIgnoreCase( "XML" ) )
                		|| ( CSVReader.isFiltered( row, columnNames,
                                 filterProperties ) ) ) {
                	// XML rows were already filtered by XMLReader, so only CSV rows go through
                	// isFiltered above. ignorePrefix must not be null, and an empty prefix keeps
                	// every line. row.get(0) exists because empty rows were skipped.
                	if( ignorePrefix.length() <= 0
                			|| !row.get( 0 ).startsWith( ignorePrefix )) {

                		// An exception on one line is logged and only that line is dropped; the
                		// block continues.
                		try {
                			// Trim and unquote
                			for( int i=0; i<row.size(); i++ ) {
                				String value = row.get( i );
                				// Values are trimmed before unquoting, so ' "abc" ' becomes abc.
                				// Only one outer pair of quotes is removed. The length >= 2 check
                				// keeps a lone '"' from counting as both ends.
                				if( trimValues ) value = value.trim();
                				if( unquoteValues
                						&& value.length() >= 2
                						&& value.startsWith( "\"" )
                						&& value.endsWith( "\"" ) ) {
                					value = value.substring(
                							1, value.length()-1 );
                				}
                				// Values are written back into the reader's own list, which the
                				// next readLine overwrites.
                				row.set( i, value );
                			}

                			// Create location object
                			SpatialInformationObject object;
                			// The object id is lineNumber, the physical line or element number.
                			object = createObject(
                					columnNames, lineNumber, modelDefinition,
                					coordinateColumns, offset, transform, hasCoordinates,
                					hasAttributes, attributeSetDefinition,
                					valueLists, attributeColumns, row );

                			// Add the object to the list
                			if( object != null ) {
                				objectList.addNewObject( object );
                			}
                		} catch( Exception exc ) {
                			Message.printError( "ModelReader",
                					exc, "Failed to create object from CSV file '" +
                							fileName + "' line " + lineNumber );
                		}
                	}
                }
            }
            return new Model( modelDefinition, objectList, null );
        }
    }



    // Create and return an object with its point and attributes from a row.
    // Return null if failed

    private static SpatialInformationObject createObject(
    		ArrayList<String>              columnNames,
    		int                            lineNumber,
    		ModelDefinition                modelDefinition,
    		String                         coordinateColumns[],
    		Coord3dDouble                  offset,
    		CRSTransform                   transform,
    		boolean                        pointColsUsed,
    		boolean                        attributesUsed,
    		AttributeSetDefinition         attributeSetDefinition,
    		AttributeValueList             valueLists[],
    		String                         attsetColumns[],
            ArrayList<String>              row
    		) throws Exception {

    	double pointX, pointY, pointZ, pointM;
		int    columnX, columnY, columnZ, columnM, columnIndex;

        int columnCount = row.size();

        if( columnCount == 0 ) return null;  // Do not read point

        SpatialPoint point = null;

        // Read point values if specified
        if( pointColsUsed ) {
            // A non-null coordinateColumns needs four entries, with null for an unused Z or M.
            // When it is null, columns 0-3 are X, Y, Z, M, and a row with fewer than four columns
            // is dropped.
            columnX = columnIndex( columnNames, coordinateColumns, 0 );
            // This message is printed for every row read, not once.
            if( columnX < 0 )
                Message.print( "ModelReader",
                        "Column X '" + coordinateColumns[ 0 ]
                        + "' not found in column names '"
                        + Strings.join( columnNames, "," )
                        + "'" );

            columnY = columnIndex( columnNames, coordinateColumns, 1 );
            if( columnY < 0 )
                Message.print( "ModelReader",
                        "Column Y '" + coordinateColumns[ 1 ]
                        + "' not found in column names '"
                        + Strings.join( columnNames, "," )
                        + "'" );

            // Not found, skip the row
            if( columnX < 0 || columnY < 0 )
                return null;

            columnZ = columnIndex( columnNames, coordinateColumns, 2 );
            columnM = columnIndex( columnNames, coordinateColumns, 3 );
            if( coordinateColumns == null )  coordinateColumns = new String[ 4 ];

            // Short rows are dropped silently rather than raising an error.
            if( columnX >= columnCount )  return null;  // Out of size
            if( columnY >= columnCount )  return null;  // Out of size
            if( columnZ >= 0  &&  columnZ >= columnCount )  return null;
            if( columnM >= 0  &&  columnM >= columnCount )  return null;

            String value;

            // Get the X coordinate
            value = valueAt( row, columnX, coordinateColumns[ 0 ] ).trim();
            // An empty X or Y drops the row. An empty Z or M reaches parseDouble and throws, which
            // nextBlock logs.
            if( value.length() == 0 )  return null;  // Invalid X coordinate
            pointX  =  Double.parseDouble( value );

            // Get the Y coordinate
            value = valueAt( row, columnY, coordinateColumns[ 1 ] ).trim();
            if( value.length() == 0 )  return null;  // Invalid Y coordinate
            pointY  =  Double.parseDouble( value );

            // Get the Z coordinate
            if( columnZ < 0 )
                pointZ  =  0.0;
            else  pointZ  =  Double.parseDouble(
                    valueAt( row, columnZ, coordinateColumns[ 2 ]
                    ).trim() );

            // Get the M coordinate
            if( columnM < 0 )
                pointM  =  0.0;
            else  pointM  =  Double.parseDouble(
                    valueAt( row, columnM, coordinateColumns[ 3 ]
                    ).trim() );

            // Apply offset to the point coordinates if offset is defined:
            if( offset != null ) {
                // The offset is added before the transform, so it is expressed in the file's
                // coordinates. M is neither offset nor transformed.
                pointX += offset.getX();
                pointY += offset.getY();
                pointZ += offset.getZ();
            }

            // Apply tansform function to the point coordinates
            // if a function is defined:
            if( transform != null ) {
                Coord3dDouble result;
                result  =  transform.transform(
                        new Coord3dDouble( pointX, pointY, pointZ ) );
                pointX  =  result.getX();
                pointY  =  result.getY();
                pointZ  =  result.getZ();
            }

            point = SpatialPoint.create(
                    modelDefinition.getCoordinateModel(),
                    modelDefinition.getCoordinateModel().createXYZM(
                    pointX, pointY, pointZ, pointM ) );
        }


        // Read attributes values if specified
        AttributeSet attributeSets[] = null;
        // Attributes start from the definition's defaults; positions whose column is not found
        // keep the default value.
        if( attributesUsed && attributeSetDefinition != null ) {
            AttributeSet atSet = AttributeSet.createDefault(
            		attributeSetDefinition, 0L );
            Object objects[] = atSet.getRawObjects();

            // For each attribute, compute the position
            for( int attributePosition = 0; attributePosition < objects.length;
            		attributePosition++ ) {
                columnIndex = columnIndex( columnNames, attsetColumns,
                		attributePosition);
                if( columnIndex >= 0 ) {
                    // A row too short for a mapped attribute drops the whole object, including its
                    // point.
                    if( columnIndex >= columnCount ) return null;  // Error

                    // Convert file's value string into an attribute value:
                    Object value = attributeSetDefinition.get(
                    		attributePosition ).valueFromString(
                    				valueAt( row, columnIndex,
                    				attsetColumns[ attributePosition ] ) );

                    // Check if the value is authorized:
                    if( valueLists != null ) {
                        AttributeValueList valueList;
                        valueList = valueLists[ attributePosition ];
                        if( valueList != null ) {
                            // A value outside its list drops the whole object.
                            if( !valueList.contains( value ) ) {
                                // Not authorized, skip the entire point
                                return null;
                            }
                        }
                    }

                    // Store the corrected value
                    objects[ attributePosition ] = value;
                }
            }

            attributeSets = new AttributeSet[]{
            		AttributeSet.create( attributeSetDefinition, 0L,
            				objects, false ) };
        }



        // Return the created object
        return new SpatialInformationObject( lineNumber, point, attributeSets );
    }
    

    /**
     * Allow a reader to reinitialise its position.
     */
    public final void rewind() {
        // Closes any previous reader and reopens the file from the start. On failure the error is
        // rethrown unchecked and the counters below are left unchanged.
        synchronized( lock ) {
            try {
                if( readerState != null ) {
                    if( format.equalsIgnoreCase( "XML" ) ) {
                        XMLReader.stopReadingLines( readerState );
                    }
                    else  CSVReader.stopReadingLines( readerState );
                }

                Message.print( "ModelReader", "Reading " + format
                        + " file '" + fileName + "'" );

                if( format.equalsIgnoreCase( "XML" ) ) {
                    readerState = XMLReader.startReadingLines(
                            fileName, rowPath, rowFilter );
                }
                else {
                    readerState = CSVReader.startReadingLines(
                        fileName, separator, charset );
                }
                if( format.equalsIgnoreCase( "XML" ) ) {
                    columnNames = XMLReader.getColumnNames( readerState );
                }
                else {
                	columnNames = new ArrayList<String>();
                	// CSV column names come from the header only when it is both skipped and
                	// declared as names. Otherwise the list stays empty, name-based specs resolve
                	// to -1, and the constructor adds no default attribute set.
                	if( !ignoreFirstLine || !firstLineHasColumnNames ) {
                		Message.print( "ModelReader",
                				"Unable to get the column names, " +
                				"ignoreFirstLine=" + ignoreFirstLine
                        		+ ", firstLineHasColumnNames"
                        		+ "=" + firstLineHasColumnNames );
                    } else {
                		Message.print( "ModelReader",
                				"Getting the column names from the first line" );
                        String line;
                        // Read through a separate stream, so readerState still starts at the
                        // header, which nextBlock skips as line 1. Header names are not trimmed or
                        // unquoted, unlike data values.
                        line   =  CSVReader.readFirstLine( fileName, charset );
                		Message.print( "ModelReader", 
                        		"The first line is '" + line + "'" );
                        columnNames = Strings.splitAsList( line, ""+(char)(separator) );
                		Message.print( "ModelReader",
                				"Found " + columnNames.size()
                				+ " column names" );
                    }
                }
            } catch( Exception exc ) {
                throw new RuntimeException(
                		"ModelReader : Error while rewinding", exc );
            }

            lineNumber = 0;
            endOfFile  = false;
            nextLine   = -1;
        }
    }
    
    

    /**
     * Stop reading the file and release the resources.
     */
    @Override
    public final void close() {
        // Errors are logged, not thrown; readerState is null afterwards.
        synchronized( lock ) {
            try {
                if( format.equalsIgnoreCase( "XML" ) ) {
                    XMLReader.stopReadingLines( readerState );
                } else {
                    CSVReader.stopReadingLines( readerState );
                }
                readerState = null;
            } catch( Exception ex ) {
                Message.printError("ModelReader", ex, "Error while closing");
            }
        }
    }
    
}
