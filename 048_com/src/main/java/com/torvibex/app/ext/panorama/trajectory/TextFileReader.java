/*
 * Reads trajectory points from a delimited text file, one point per line. The constructor reads
 * the separator, comment characters and column indices from the properties, then opens the file.
 * Each readPoint call pulls lines until one yields every configured field and fills the caller's
 * TPoint. close releases the file and sets reader to null.
 */
package com.torvibex.app.ext.panorama.trajectory;

import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Properties;

/**
 * Class for reading trajectorys in text file.
 */
public final class TextFileReader implements TrajectoryReader {
	private String filePath;
    private Properties properties;
    private BufferedReader reader;
    
    private String commentCharacters; 
    
    // separator between columns
    private String separator;
    private int positionXIndex;
    private int positionYIndex;
    private int positionZIndex;

    // type of error, e.g. ErrorVector3D
    private String errorType;
    private int errorXIndex;
    private int errorYIndex;
    private int errorZIndex;

    /**
     * Create new TextFileReader with properties.
     * @param filePath String
     * @param properties Properties
     * @throws Exception
     */
    public TextFileReader(
			      String filePath,
			      Properties properties) throws Exception {
    	this.filePath = filePath;
        this.properties = properties;
        
        commentCharacters
            = properties.getProperty("CommentCharacters", "");
        // The separator is given as a character code, so the default 9 means tab.
        separator =
            "" + (char) Integer.parseInt(
               properties.getProperty("SeparatorCharacter", "9"));
        // A missing position property makes Integer.parseInt throw, so the constructor fails.
        positionXIndex
            = Integer.parseInt(properties.getProperty("PositionX"));
        positionYIndex
            = Integer.parseInt(properties.getProperty("PositionY"));
        positionZIndex
            = Integer.parseInt(properties.getProperty("PositionZ"));

        errorType = properties.getProperty("ErrorType", "");
        // Error columns are read only when ErrorType is exactly ErrorVector3D; otherwise the error
        // indices stay 0 and are never used.
        if (errorType.equals("ErrorVector3D")) {
            errorXIndex
                = Integer.parseInt(properties.getProperty("ErrorX"));
            errorYIndex
                = Integer.parseInt(properties.getProperty("ErrorY"));
            errorZIndex
                = Integer.parseInt(properties.getProperty("ErrorZ"));
        }
        
        Message.print("TextFileReader", 
        		"Opening text trajectory '" + filePath + "' with properties " + 
        		properties);
        // The file is opened last, so a bad property throws before any file is open.
        reader = new BufferedReader(new FileReader(filePath));
    }
    
    /**
     * Close reader.
     */
    @Override
    public final void close() {
        if (reader != null) {
        	try {
        		reader.close();
            } catch (Exception e) {
                Message.printError("TextFileReader", e, "Error while closing text reader"); 
            }       
        }
        // Clearing reader makes a second close do nothing.
        reader = null;
    }
    
    /** Parse the field at a column index; absent, empty or "?" fields are flagged as missing. */
    private static double parseField(String[] fields,
				     int index, MBoolean missing) {
		String  string;

		// The field is read only when the index is in range, because the second test runs only
		// after the first passes.
		if (index >= fields.length || (string = fields[index]).length() == 0) {
			missing.set(true);
		    return 0d;
		}
		
		// Commas become dots, so "1,5" parses as 1.5; other non-numeric text throws
		// NumberFormatException.
		if (string.equals("?")) {
			missing.set(true);
			return 0d;
	    } else
	    	return Double.parseDouble(string.replace(",", "."));
    }

	/**
	 * Read trajectory point.
	 * @param point TPoint
	 * @return boolean True when reading is ok.
	 * @throws Exception
	 */
	@Override
	public final boolean readPoint(TPoint point) throws Exception {
		MBoolean missing = new MBoolean(false);
		String   line, fields[];

		while ((line = reader.readLine()) != null) {
			// Skips empty lines and lines whose first character is in commentCharacters; an empty
			// set skips none.
			if ((line.length() == 0) || 
					(commentCharacters.indexOf(line.charAt(0)) >= 0)) {
				continue;
			}
		    fields = Strings.split(line, separator);
		    // Lines with fewer than three fields are skipped, whatever the configured indices.
		    if (fields.length < 3)
		    	continue;

		    // Reset for each line, so a missing field on a skipped line does not carry over.
		    missing.set(false);
		    point.x = parseField(fields, positionXIndex, missing);
		    point.y = parseField(fields, positionYIndex, missing);
		    point.z = parseField(fields, positionZIndex, missing);

		    if (errorType.equals("ErrorVector3D")) {
		    	double x, y, z;

		    	x = parseField(fields, this.errorXIndex, missing);
		    	y = parseField(fields, this.errorYIndex, missing);
		    	z = parseField(fields, this.errorZIndex, missing);
		    	// The error is the vector length, e.g. components 3, 4, 0 give 5.
		    	point.e = Math.sqrt(x*x + y*y + z*z);
		    } else
		    	point.e = 0d;

		    // A line with any missing field is skipped, though point already holds its values;
		    // false means end of file.
		    if (!missing.get()) return true;
		}
		return false;
	}
}
