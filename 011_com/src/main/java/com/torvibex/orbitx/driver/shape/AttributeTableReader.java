package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.toolx.dbf.DBFFieldDescriptor;
import com.torvibex.toolx.dbf.DBFFile;
import com.torvibex.toolx.dbf.DBFHeader;

import java.util.ArrayList;

/**
 * The AttributeTableReader class is used to directly read DBF files.
 *
 */
public final class AttributeTableReader
{
  //  Members

  private String                 fileName;
  private int                    version;
  private DBFHeader              header;
  private AttributeSetDefinition attributeSetDefinition;

  /**
   * Open the specified attribute table file.
   * 
   * @param fileName The DBF file name.
   */
  public AttributeTableReader(String fileName)
    throws Exception
{
   // Open the DBF file

    this.fileName = fileName;
    // The file is opened only to read its version and header; createRowReader reopens it with
    // these cached values.
    DBFFile dbfFile = new DBFFile(fileName);

    // Retrieve the DBF file version and header info

    version               = dbfFile.getVersion();
    header                = dbfFile.getHeader();
    // Closed before the definition is built, so a failure there leaves no open file.
    dbfFile.close();
    attributeSetDefinition = createAttributeSetDefinition(header);
  }

  /** Returns the file name associated with the table. */
  public final String getFileName()
  {
    return fileName;
  }

  /** Returns the attribute set definition for the table. */
  public final AttributeSetDefinition getAttributeSetDefinition()
  {
    return attributeSetDefinition;
  }

  /** Returns the number of records in the table. */
  public final int getRecordCount()
  {
    return header.getRecordCount();
  }
  
  //
  //	Create the AttributeSetDefinition from the DBF field descriptors
  //
  
  // Returns true if the specified name is in the array of attribute definitions
  
  private static boolean containsName(ArrayList<AttributeDefinition> attrs, String fieldName)
  {
    // Case-insensitive, so "NAME" and "name" count as the same field.
    for (AttributeDefinition a : attrs)
      if (a.getName().equalsIgnoreCase(fieldName))
        return true;
        
    return false;
  }
    
  // Returns the AttributeSetDefinition for the specified DBF header
  
  private static AttributeSetDefinition createAttributeSetDefinition(DBFHeader dbfHeader)
      throws Exception
  {
    // Create the array of attribute definitions
        
    ArrayList<AttributeDefinition> attrs = new ArrayList<AttributeDefinition>();
      
    int numFields = dbfHeader.getFieldCount();
    for (int i = 0; i < numFields; i++)
    {
      // Initialize the data for the field descriptor

      DBFFieldDescriptor fd    = dbfHeader.getFieldDescriptor(i);
      String             fname = fd.getName();
      int                flen;
      String             contentType = null;
      
      // The value stored in flen follows the attribute type codes that AttributeTableWriter maps
      // to DBF types: 1 'L', 4 and 5 'N' without decimals, 7 'N' with decimals, 8 'C' or 'D'.
      switch(fd.getType())
      {
        case 'L':
          flen = 1;
          break;
          
        case 'N':
          // Up to 9 digits always fit an int (999999999 < 2147483647), so those fields get 4
          // (Integer when read); wider ones get 5 (Long), and any decimals give 7 (Double).
          flen =
            (fd.getDecimalCount() > 0) ? 7 :
              (fd.getLength() <= 9) ? 4 : 5;
          break;
      
        case 'F':
          flen = 7;
          break;

        case 'C':
          flen = 8;
          break;
          
        case 'D':
          flen = 8;
          // Marks the field so the writer maps it back to a 'D' field.
          contentType = "date";
          break;

        // Unknown DBF types are defined like character fields, but AttributeRowReader reads their
        // values as "".
        default:
          flen = 8;
          break;
      }
          
      // Make sure the field name is unique. If a field name appears more than once in the list, append numbers to
      // the field name (starting with number 2) until the field name is unique.

      if (containsName(attrs, fname))
      {
        // Numbering starts at 2 and is appended: a second "Name" becomes "Name2", or "Name3" if
        // "Name2" already exists.
        int n = 2;
        while(containsName(attrs, fname + n))
          n++;
        fname += n;
      }

      // Create the attribute definition

      AttributeDefinition a = new AttributeDefinition(fname, "", flen, null);
      if (contentType != null)
        a.setContentType(contentType);

      attrs.add(a);
    }

    // Create the default AttributeSetDefinition from the array of attribute definitions
    
    return AttributeSetDefinition.create(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes", "", attrs);
  }
    
  /**
   * Returns a new attribute row reader for reading the rows in the table.
   *
   * @param list List of attribute names to be read or null to read everything. 
   *
   * @return The attribute row reader.
   */
  final AttributeRowReader createRowReader(AttributeNameList list)
    throws Exception
  {
    // Open the DBF file. The attribute row reader will close the file when not needed anymore.

    DBFFile dbfFile = new DBFFile(fileName, version, header, true);

    // Create the attribute row reader

    return new AttributeRowReader(dbfFile, attributeSetDefinition, list);
  }
  
  /**
   * Open the DBF attribute table for the spatial shape file with the specified name.
   * 
   * @param tableName The shape file name (.shp extension).
   * @return The attribute table reader or null if the table does not exist.
   */
  public static AttributeTableReader openTable(String tableName)
    throws Exception
{
   // If the DBF file does not exist, return null

    String fileName = Files.replaceExtension(tableName, "dbf");
    // A missing DBF file is not an error; the caller gets null instead of an exception.
    if (!FileSystem.fileExists(fileName))
      return null;

    // Open the table for reading

    return new AttributeTableReader(fileName);
  }
}
