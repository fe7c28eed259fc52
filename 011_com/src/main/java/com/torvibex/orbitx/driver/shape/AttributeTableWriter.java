package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.toolx.dbf.DBFField;
import com.torvibex.toolx.dbf.DBFFieldCharacter;
import com.torvibex.toolx.dbf.DBFFieldDate;
import com.torvibex.toolx.dbf.DBFFieldFormat;
import com.torvibex.toolx.dbf.DBFFieldLogical;
import com.torvibex.toolx.dbf.DBFFieldNumeric;
import com.torvibex.toolx.dbf.DBFFile;
import com.torvibex.toolx.dbf.DBFRecord;

import java.util.Properties;

/**
 * The AttributeTableWriter class is used to create DBF files directly.
 */
final class AttributeTableWriter
{
  //  Members

  private ModelDefinition        modelDefinition;
  private AttributeSetDefinition definition;
  /**
   * Written for objects that have no matching attribute set.
   */
  private AttributeSet defaultSet;
  private DBFFile                file;
  private int                    recordSize;

  /**
   * Create the attribute writer for the specified DBF file with the specified model definition, attribute set
   * definition, attribute lengths, attribute decimal places and field format properties.
   *
   * @param fileName The DBF file name.
   * @param modelDefn Model definition.
   * @param attrSetDefn Attribute set definition.
   * @param fieldLengths The attribute length array.
   * @param fieldDecPlaces The attribute decimal places array.
   * @param properties Properties containing optional "format_" entries for the fields.
   * @throws Exception
   */
  AttributeTableWriter(String fileName, ModelDefinition modelDefn, AttributeSetDefinition attrSetDefn,
    int[] fieldLengths, int[] fieldDecPlaces, Properties properties) throws Exception
  {
    // Initialize the object

    modelDefinition = modelDefn;
    definition      = attrSetDefn;

    // Create the field format array

    DBFFieldFormat[] formats = new DBFFieldFormat[definition.size()];

    for (int i = 0; i < formats.length; i++)
    {
      // Initialize the data for the field descriptor

      String fname = definition.get(i).getName();
      // The key uses the full attribute name, before any truncation to 11 characters.
      String fmt = Strings.getProperty(properties, "format_" + fname);

      if (fmt != null)
        Message.print("AttributeTableWriter", "DBF field '" + fname + "' has format '" + fmt + "'");

      // A format replaces the type, length and decimal count derived from the attribute type for
      // that field.
      formats[i] = (fmt == null) ? null : DBFFieldFormat.fromFormatString(fmt);
    }

    // Create the file and write the DBF header

    String[] fieldNames    = createFieldNames(definition);
    // Must run before the length and decimal calculations: for date fields it overwrites the
    // caller's fieldLengths and fieldDecPlaces entries with 8 and 0.
    byte[]   fieldTypes     = createFieldTypes(definition, formats, fieldLengths, fieldDecPlaces);
    int[]    finalLens      = createFieldLengths(definition, fieldLengths, fieldDecPlaces, formats);
    int[]    decPlaces      = createDecimalCounts(definition, fieldLengths, fieldDecPlaces, formats);

    // The header is written here, so every field property must be final before this call.
    file = new DBFFile(fileName, 3, fieldNames, fieldTypes, finalLens, decPlaces);

    // Set the member variables

    recordSize = file.getHeader().getRecordSize();
    
    // Create the default attribute set
    
    defaultSet = AttributeSet.createDefault(definition, 0);
  }

  /** Close the writer. */
  final void close()
    throws Exception
  {
    file.close();
  }
  
  //
  //  Convert attribute set definition to DBF header field format
  //
  
  /**
   * Returns true if the specified String array contains the specified String (case insensitive).
   *
   * @param ar The String array.
   * @param n The number of elements to check.
   * @param str The String.
   */
  private static boolean containsName(String[] ar, int n, String str)
  {
    // Only the first n entries are compared, so a name is checked against earlier names only.
    for (int i = 0; i < n; i++)
      if (ar[i].equalsIgnoreCase(str))
        return true;

    return false;
  }

  /**
   * Creates the DBF field names. The field names are based on the attribute names in the attribute set definition.
   * If the attribute names are longer than 11 characters, they are shortened to 11 characters.
   *
   * @param definition The attribute set definition.
   * @return The DBF field names.
   */
  private static String[] createFieldNames(AttributeSetDefinition definition)
  {
    String[] fieldNames = new String[definition.size()];
    for (int i = 0; i < fieldNames.length; i++)
    {
      // Convert the attribute name to a field name
      String fname = definition.get(i).getName();

      // If the attribute name is longer than 11 chars, truncate it

      if (fname.length() > 11)
      {
        // Names longer than 11 characters are cut; two names that share their first 11 characters
        // then collide and are renumbered below.
        Message.print("AttributeTableWriter", "Truncating attribute name '" + fname + "' to 11 characters '" + fname.substring(0, 11) +
          "' for DBF compatibility");
        fname = fname.substring(0, 11);
      }

      fieldNames[i] = fname;
    }

    // Make sure each field name is unique. If a field name appears more than once in the list,
    // replace the end of the field name with numbers (starting with number 1) until the field name is unique.

    for (int i = 1; i < fieldNames.length; i++)
    {
      // Starts at 1 because field 0 is always kept; each later duplicate is renamed until it
      // differs, case-insensitively, from all earlier names.
      String fname = fieldNames[i];
      if (containsName(fieldNames, i, fname))
      {
        // Replace the end of the field name with numbers starting with number 1 until we get a unique field name

        int n = 1;
        do
        {
          String nstr = "" + n;
          // The name keeps its length: "HEIGHT" becomes "HEIGH1", and at n = 10 becomes "HEIG10".
          fname = fname.substring(0, fname.length() - nstr.length()) + nstr;
          n++;
        }
        while(containsName(fieldNames, i, fname));

        Message.print("AttributeTableWriter", "Replacing field " + i + " name '" + fieldNames[i] + "' with '" + fname + "'");
        fieldNames[i] = fname;
      }
    }

    return fieldNames;
  }

  /**
   * Creates the DBF field types. The field types are based on the attribute types in the attribute set definition.
   *
   * @param definition The attribute set definition.
   * @param formats The field formats. If the field format is specified, the field type is based on this.
   * @param fieldLengths The attribute length array. The array is updated if the data field format is DATE format.
   * @param fieldDecPlaces The attribute decimal places array. The array is updated if the data field format is
   * DATE format.
   * @return The DBF field types.
   */
  private static byte[] createFieldTypes(AttributeSetDefinition definition, DBFFieldFormat[] formats,
    int[] fieldLengths, int[] fieldDecPlaces)
  {
    byte[] fieldTypes = new byte[definition.size()];
    String contentType;
    boolean dateFormat;
    for (int i = 0; i < fieldTypes.length; i++)
    {
      // If the format for the field is specified, use the field type for the format

      if (formats[i] != null)
        fieldTypes[i] = formats[i].getType();

      // Otherwise, select the field type based on the attribute type

      else
      {
        // The date content type only matters for type 8; it is ignored for every other type.
        dateFormat = (contentType = definition.get(i).getContentType()) != null &&
          contentType.equalsIgnoreCase("date");

        switch(definition.get(i).getType())
        {
          case 1:
            fieldTypes[i] = 'L';
            break;

          case 2:
            fieldTypes[i] = 'N';
            break;

          case 3:
            fieldTypes[i] = 'N';
            break;

          case 4:
            fieldTypes[i] = 'N';
            break;

          case 5:
            fieldTypes[i] = 'N';
            break;

          case 6:
            fieldTypes[i] = 'N';
            break;

          case 7:
            fieldTypes[i] = 'N';
            break;

          case 8:
            if (!dateFormat)
              fieldTypes[i] = 'C';
            else
            {
              fieldTypes[i] = 'D';
              // Date fields always get length 8 with no decimals, whatever length was requested.
              fieldLengths[i] = 8;
              fieldDecPlaces[i] = 0;
            }
            break;

          default:
            throw new IllegalArgumentException("AttributeTableWriter : Unsupported attribute definition type " +
              definition.get(i).getType());
        }
      }
    }

    return fieldTypes;
  }

  /**
   * Creates the DBF field lengths. The lengths are based on the attribute types and lengths.
   *
   * @param definition The attribute set definition.
   * @param fieldLengths The attribute length array.
   * @param fieldDecPlaces The attribute decimal places array.
   * @param formats The field formats. If the field format is specified, the field length is based on this.
   * @return The DBF field lengths.
   */
  private static int[] createFieldLengths(AttributeSetDefinition definition, int[] fieldLengths, int[] fieldDecPlaces,
    DBFFieldFormat[] formats)
  {
    int[] finalLens = new int[definition.size()];
    for (int i = 0; i < finalLens.length; i++)
    {
      // If the format for the field is specified, use the field length for the format

      if (formats[i] != null)
        finalLens[i] = formats[i].getLength();

      // Otherwise, select the field length based on the attribute type and length

      else
      {
        switch(definition.get(i).getType())
        {
          case 1:
            finalLens[i] = 1;
            break;

          case 2:
            // Each length is clamped to at least 1 and to a per-type maximum, e.g. type 4 asks for
            // 15 and gets 11.
            finalLens[i] = Math.max(1, Math.min(fieldLengths[i], 4));
            break;

          case 3:
            finalLens[i] = Math.max(1, Math.min(fieldLengths[i], 6));
            break;

          case 4:
            finalLens[i] = Math.max(1, Math.min(fieldLengths[i], 11));
            break;

          case 5:
            finalLens[i] = Math.max(1, Math.min(fieldLengths[i], 20));
            break;

          case 6:
            // For decimal types the width includes the decimals: length 12 with 10 decimals gives
            // min(22, 20) = 20.
            finalLens[i] = Math.max(1, Math.min(fieldLengths[i] + fieldDecPlaces[i], 20));
            break;

          case 7:
            finalLens[i] = Math.max(1, Math.min(fieldLengths[i] + fieldDecPlaces[i], 20));
            break;

          case 8:
            finalLens[i] = Math.max(1, Math.min(fieldLengths[i], 255));
            break;

          default:
            throw new IllegalArgumentException("AttributeTableWriter : Unsupported attribute definition type " +
              definition.get(i).getType());
        }
      }
    }

    return finalLens;
  }

  /**
   * Creates the number of decimal places in the DBF field. The values are based on the attribute types, attribute
   * lengths, and attribute decimal precisions.
   *
   * @param definition The attribute set definition.
   * @param fieldLengths The attribute length array.
   * @param fieldDecPlaces The attribute decimal places array.
   * @return The DBF field decimal counts.
   */
  private static int[] createDecimalCounts(AttributeSetDefinition definition, int[] fieldLengths, int[] fieldDecPlaces,
    DBFFieldFormat[] formats)
  {
    int[] decPlaces = new int[definition.size()];
    for (int i = 0; i < decPlaces.length; i++)
    {
      // If the format for the field is specified, use the decimal count for the format

      if (formats[i] != null)
        decPlaces[i] = formats[i].getDecimalCount();

      // Otherwise, select the field decimal count based on the attribute type and length

      else
      {
        switch(definition.get(i).getType())
        {
          case 1:
            decPlaces[i] = 0;
            break;

          case 2:
            decPlaces[i] = 0;
            break;

          case 3:
            decPlaces[i] = 0;
            break;

          case 4:
            decPlaces[i] = 0;
            break;

          case 5:
            decPlaces[i] = 0;
            break;

          case 6:
            // Decimals are cut so length plus decimals stays within 20: length 12 with 10 decimals
            // keeps 8.
            decPlaces[i] = Math.max(0, Math.min(fieldDecPlaces[i], 20 - fieldLengths[i]));
            break;

          case 7:
            decPlaces[i] = Math.max(0, Math.min(fieldDecPlaces[i], 20 - fieldLengths[i]));
            break;

          case 8:
            decPlaces[i] = 0;
            break;

          default:
            throw new IllegalArgumentException("AttributeTableWriter : Unsupported attribute definition type " +
              definition.get(i).getType());
        }
      }
    }

    return decPlaces;
  }

  // Replaces "nan" and "-nan" values (case insensitive) with "0.0".
  public static String checkNaN(String value)
  {
      // replace nan
      if (value.equalsIgnoreCase("nan"))
      {
          // Case-insensitive, so "NaN" and "-NAN" both become "0.0"; any other text is returned
          // unchanged.
          value = "0.0";
      }

      // replace -nan
      if ( value.equalsIgnoreCase("-nan"))
      {
          value = "0.0";
      }

      return value;
  }
  /**
   * Sets a field value by the DBF type of the field, which a format may have made differ from the
   * attribute type. A logical field is 'T' for "true", in any case, and 'F' for any other text.
   */
  private static void setValue(DBFField field, String str)
  {
    if (field instanceof DBFFieldNumeric)
      ((DBFFieldNumeric) field).setValue(str);
    else if (field instanceof DBFFieldDate)
      ((DBFFieldDate) field).setValue(str);
    else if (field instanceof DBFFieldLogical)
      ((DBFFieldLogical) field).setValue(str.equalsIgnoreCase("true") ? 'T' : 'F');
    else
      ((DBFFieldCharacter) field).setValue(str);
  }

  //
  //  Write records to the DBF file
  //

  /**
   * Write a collection of attribute records from the specified Model. If an object does not have an attribute set
   * associated with it, the default attribute set will be written. The attribute set is not changed.
   *
   * @param stream The stream to write the records to.
   * @param model The model to read the objects from.
   * @param startIndex The index of the first object in the model to write.
   * @param numberOfObjects The number of objects from the model to write.
   * @throws Exception
   */
  final void writeRecords(BufferOutputStream stream, Model model, int startIndex, int numberOfObjects)
    throws Exception
  {
    // Initialize the record buffer and size

    DBFRecord record = file.createEmptyRecord();
    // One record is reused for all objects; every field is overwritten for each object, so no
    // value carries over.
    AttributeSet attrs;
    AttributeSet[] attrSets;
    SpatialInformationObject obj;
    DBFField field;
    String str, contentType;
    boolean dateFormat;

    // For each record

    for (int i = 0; i < numberOfObjects; i++)
    {
      try
      {
        // Write the record to the buffer. Objects which do not contain the required attribute set
        // are written with the default attribute set.

        obj   = model.getObject(startIndex + i);
        // Only the first matching attribute set is written; objects without one get the default
        // set.
        attrs = (attrSets = obj.getAttributeSets(null, modelDefinition, definition)).length == 0 ? defaultSet : attrSets[0];
        for (int elem = 0, numElem = definition.size(); elem < numElem; elem++)
        {
          // Get the DBF record field
          
          field = record.getField(elem);

          // Get the field value from the attribute set

          if ((str = attrs.getStringAt(obj, definition, definition.get(elem), elem, null)) == null)
            str = "";
          
          dateFormat = (contentType = definition.get(elem).getContentType()) != null &&
            contentType.equalsIgnoreCase("date");

          // Write the attribute value to the buffer

          switch(definition.get(elem).getType())
          {
            case 1:
              // Only "true", in any case, writes 'T'; empty or any other text writes 'F'.
              if (str.length() == 0) str = "false";
              setValue(field, str);
              break;

            case 2:
              if (str.length() == 0) str = "0";
              setValue(field, str);
              break;

            case 3:
              if (str.length() == 0) str = "0";
              setValue(field, str);
              break;

            case 4:
              if (str.length() == 0) str = "0";
              setValue(field, str);
              break;

            case 5:
              if (str.length() == 0) str = "0";
              setValue(field, str);
              break;

            case 6:
              if (str.length() == 0) str = "0.0";
              setValue(field, str);
              break;

            case 7:
              // Only type 7 values go through checkNaN before being stored.
              if (str.length() == 0) str = "0.0";

              setValue(field, checkNaN(str));
              break;

            case 8:
              if (dateFormat)
              {
                // Dates that cannot be converted to 8 characters are written as "00000000", which
                // AttributeRowReader reads back as null.
                str = AttributeValue.fromOrbitDate(str, DBFFieldDate.DATE_FORMAT);
                if ((str == null) || (str.length() != 8))
                  str = "00000000";
                setValue(field, str);
              }
              else
                setValue(field, str);
              break;

            default:
              throw new IllegalArgumentException("AttributeTableWriter : Unsupported attribute type " + definition.get(elem).getType());
          }
        }

        // Write the DBF record to the buffer

        stream.write(record.getDataBytes(), record.getDataOffset(), recordSize);
      }
      catch(Exception e)
      {
        // An object that fails before its record reaches the stream adds no bytes, so the size
        // check in appendRecords then fails for this batch.
        Message.printError("AttributeTableWriter", e, "Error while buffering DBF record");
      }
    }
  }

  /**
   * Appends the specified number of attribute records already encoded in the buffer to the DBF file.
   *
   * @param numberOfRecords Number of records to append.
   * @param stream Buffer containing the records to write to the file.
   * @throws Exception
   */
  final void appendRecords(int numberOfRecords, BufferOutputStream stream)
    throws Exception
  {
    // Check the number of records

    int expectedSize = numberOfRecords * recordSize;
    // The buffer must hold exactly whole records: 50 records of 120 bytes must be 6000 bytes.
    if (stream.getSize() != expectedSize)
      throw new RuntimeException("AttributeTableWriter : The record buffer size " + stream.getSize() +
        " does not match the expected size " + expectedSize);

    // Write the records to the file

    file.append(numberOfRecords, stream.getBuffer(), 0);
  }
}
