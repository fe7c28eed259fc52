package com.torvibex.orbitx.driver.csv;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.pattern.Pattern;
import com.torvibex.tool.stream.BufferOutputStream;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Properties;

/**
 * This class provides methods to read delimited files.
 */
public final class CSVReader {

    /**
     * Only static helpers; instances are never created.
     */
    private CSVReader() {
    }

    /**
     * Copy the next line of input in the output buffer.
     *
     * @param  input   Where to read data.
     * @param  output  Where to write data.
     *
     * @return True for last line, false otherwise.
     *
     * @throw  Exception  If an error occured.
     */
    private static boolean copyLine( InputStream  input, OutputStream  output )
            throws Exception {
        // Reads one byte per call, so the stream should be buffered; the callers here wrap the
        // file in a BufferedInputStream.
        while(true) {
            int b  =  input.read();

            // End of stream returns true even when bytes were already copied, so a last line
            // without a terminator is still delivered to the caller.
            if( b < 0 )  return true;
            // CR LF and a lone LF both end a line; the terminator bytes are not copied.
            if( b == 13 ) {
                b  =  input.read();
                if( b < 0 )  return true;
                if( b == 10 ) return false;
                // A CR not followed by LF is kept as data, and the byte read after it is handled
                // below.
                output.write( 13 );
            }
            if( b == 10 )  return false;
            output.write( b );
        }
    }


    /**
     * Convert raw data in string. The character set is only used when
     * the bytes are not all ASCII, otherwise each byte is one character.
     *
     * @param  line     Array of bytes to convert into a string.
     * @param  start    First index to convert into a string.
     * @param  size     Number of bytes to convert into a string.
     * @param  charset  Character set to use.
     *
     * @return The string from the specified byte buffer.
     */
    private static String decode( byte[]  line, int  start, int  size,
                		  Charset charset ) {
    	// With a null charset, or when every byte is below 128, each byte becomes the char of the
    	// same value 0-255. For example, byte 0xE9 gives U+00E9 when the charset is null.
    	if( charset != null ) {
            boolean ascii     = true;
            int     remaining = size;
            int     index     = start;
            for( int i = 0; i < remaining; i++ ) {
                if( ( line[ index++ ] & 128 ) != 0 ) {
                    ascii  =  false;
                    break;
                }
            }
            if( !ascii )  return new String( line, start, size, charset );
        }
        char     buffer[]  =  new char[ size ];
        for( int i = 0; i < size; i++ )
            buffer[ i ]  =  (char) ( line[ start++ ] & 255 );
        return new String( buffer );
    }


    /**
     * Extract fields form a line.
     *
     * @param line      Data bytes to split.
     * @param size      Number of bytes.
     * @param separator Separator character's ASCII code.
     * @param charset   Character encoding to use.
     * @param fields    The resulting array.
     */
    private static void splitFields( byte[]         line, int  size,
            			     int            separator ,
            			     Charset        charset   ,
            			     ArrayList<String> fields    ) {
        // N separators give N+1 fields: "a,,b" gives "a", "", "b", and a trailing separator adds
        // an empty last field. Quotes are not interpreted, so a separator inside quotes still
        // splits.
        int start  =  0;
        int value;
        for( int i = 0; i < size; i++ ) {
            // Compared as an unsigned byte, so the separator must be a single byte value 0-255.
            if( ( value  =  line[ i ] & 255 ) == separator ) {
                fields.add( decode( line, start, i - start, charset ) );
                start  =  i + 1;
            }
        }
        fields.add( decode( line, start, size - start, charset ) );
    }


    /**
     * Parse a delimited file and calls a processor with each line.
     * Each time, a line is read, the given <i>separator</i> is
     * used to split the line, and then the given <i>processor</i>
     * is called. If the <i>processor</i> returns <i>true</i>,
     * reading stops and the method returns <i>true</i>.
     *
     * @param  input      The input stream to process.
     * @param  separator  The separator character's ASCII code.
     * @param  charset    The character encoding.
     * @param  processor  The processor to call.
     *
     * @return True if the processor stopped reading, false otherwise.
     *
     * @throw  Exception  If an error occured.
     */
    public static boolean read( InputStream  input, int separator,
    			    Charset  charset, CSVProcessor processor )
    			    throws Exception {
    	// The buffer and the field list are reused for every line. The processor gets the same
    	// list each time and must copy anything it keeps.
    	BufferOutputStream output  =  new BufferOutputStream( 100 );
    	ArrayList<String>     fields  =  new ArrayList<String>( 20  );
    	boolean     last;
    	do {
    		output.clear();
    		last  =  copyLine( input, output );
    		byte     buffer[]  =  output.getBuffer();
    		int      size      =  output.getSize();
    		// Empty lines are skipped without calling the processor.
    		if( size > 0 ) {
    			fields.clear();
                splitFields( buffer, size, separator, charset, fields );
                if( processor.process( fields ) )
                    return true;
            }
        } while( !last );
        return false;
    }

    
    /**
     * Parse a delimited file and calls a processor with each line.<br>
     * Each time, a line is read, the given <i>separator</i> is
     * used to split the line, and then the given <i>processor</i>
     * is called. If the <i>processor</i> returns <i>true</i>,
     * reading stops and the method returns <i>true</i>.
     *
     * @param  filename   The file to process.
     * @param  separator  The separator character's ASCII code.
     * @param  charset    The character encoding.
     * @param  processor  The processor to call.
     *
     * @return True if the processor stopped reading, false otherwise.
     *
     * @throw  Exception  If an error occured.
     */
    public static boolean read( String filename   , int separator ,
    							Charset charset   ,
    							CSVProcessor processor   ) throws Exception {
    	BufferedInputStream input;
    	boolean ok;

        // The 4096-byte buffer matters because copyLine reads byte by byte.
        ok = read( input = new BufferedInputStream(
                FileSystem.openInputStream( filename ), 4096 ),
                separator, charset, processor );
        input.close();
        return ok;
    }


    /**
     * Start reading a delimited file. The lines are then read one
     * by one with readLine(), each line being split with the given
     * <i>separator</i>.
     *
     * @param  filename   The file to process.
     * @param  separator  The separator character's ASCII code.
     * @param  charset    The character encoding.
     *
     * @return The reader state to give to readLine().
     *
     * @throw  Exception  If an error occured.
     */
    public static Object[] startReadingLines(  String filename, int    separator,
    						   					  Charset charset  
    						    ) throws Exception {
        BufferedInputStream input  =  new BufferedInputStream(
                FileSystem.openInputStream( filename ), 4096 );

        BufferOutputStream  output  =  new BufferOutputStream( 100 );
        ArrayList<String>         fields  =  new ArrayList<String>( 20  );

        // readLine and stopReadingLines read this array by position: 0 stream, 1 buffer, 2 field
        // list, 3 separator (boxed Integer), 4 charset. Keep the order in step with them.
        Object result[] = { input, output, fields, separator, charset };
        return result;
    }


    /**
     * Stop reading the file.
     *
     *
     * @throw  Exception  If an error occured.
     */
    public static void stopReadingLines( Object _input[] ) throws Exception {
        InputStream input;

        // The null check makes a second call do nothing.
        if( ( input = (InputStream) _input[ 0 ] ) != null ) {
            input.close();
        }
        _input[ 0 ]  =  null;  // Deallocate some memory
    }
    
    

    /**
     * Read the next line from the file.
     *
     * @param input Input array from the startReadingLines() method.
     *
     * @return the row fields.
     *         It may return null if the end of file has been reached.
     *
     * @throw  Exception  If an error occured.
     */
    public static ArrayList<String> readLine( Object input[] )
            						  throws Exception {
        // Extract input parameters:
        InputStream         file       = (InputStream)        input[ 0 ];
        BufferOutputStream  output     = (BufferOutputStream) input[ 1 ];
        ArrayList<String>         fields     = (ArrayList<String>)                input[ 2 ];
        int                 separator  = (Integer)            input[ 3 ];
        Charset             charset    = (Charset)            input[ 4 ];

        // Read a line from the file:
        boolean last;

        // Null is returned only when the stream is exhausted and nothing was read. An empty line
        // returns an empty list, not null. The same list instance is returned each time and is
        // overwritten by the next call.
        output.clear();
        last  =  copyLine( file, output );
        if( last && output.getSize() == 0 ) {
            // We are at the end of the file:
            file.close();
            return null;
        }

        // Split the line into fields (replace previous values in 'fields'):
        byte buffer[]  =  output.getBuffer();
        int  size      =  output.getSize();
        fields.clear();
        if( size > 0 ) splitFields( buffer, size, separator, charset, fields );

        // Return the new row:
        return fields;
    }
    

    /**
     * Read the first line of the file.
     *
     * @param filename File to read.
     * @param charset  Charset to use, or null to map each byte
     *                 to one character.
     *
     * @return the first line.
     *
     * @throw  Exception  If an error occured.
     */
    public static String readFirstLine( String   filename,
                                        Charset  charset )
            							throws Exception {
        // Open the file:
    	BufferOutputStream  output  =  new BufferOutputStream( 100 );
    	// Opens its own stream, so a reader state from startReadingLines is not advanced, and its
    	// readLine still returns this first line.
    	BufferedInputStream input   =  new BufferedInputStream(
    			                          FileSystem.openInputStream(
    			                              filename ), 512 );

        // Read the first line:
    	copyLine( input, output );
        input.close();

        // Return the text stored in the internal stream:
        return decode( output.getBuffer(), 0, output.getSize(), charset );
    }
    

    /**
     * Tells if the given values make a line valid by filtering against a
     * properties list.
     */
    public static boolean isFiltered( ArrayList<String>    values    ,
    			                      ArrayList<String>    names     ,
    			                      Properties     properties) {
    	// With no filter, every line is accepted. With a filter but no row or no column names, the
    	// line is rejected.
    	if( properties == null ) return true;
    	if( values     == null ) return false;
    	if( names      == null ) return false;

        // All properties must match. A property naming a column that is not in names rejects the
        // line, and a null value is matched as an empty string.
        for( String name : properties.stringPropertyNames() ) {
        	String value    =  properties.getProperty( name );
        	int    position =  names.indexOf( name );
        	if( position < 0 ) return false;

        	String fileValue;
        	fileValue  =  position < values.size() ? values.get( position ) : null;
            if( fileValue == null ) fileValue = "";
            if( !Pattern.matches( fileValue, value ) ) return false;  // Reject the line.
        }
        return true; // This line was not rejected, return true.
    }
    
    

}
