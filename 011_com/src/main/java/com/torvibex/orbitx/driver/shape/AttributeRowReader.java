package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.attribute.AttributeNameList;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.attribute.AttributeValue;
import com.torvibex.tool.buffer.ByteBuffer;
import com.torvibex.tool.message.Message;
import com.torvibex.toolx.dbf.DBFFieldDate;
import com.torvibex.toolx.dbf.DBFFieldDescriptor;
import com.torvibex.toolx.dbf.DBFFieldValue;
import com.torvibex.toolx.dbf.DBFFile;
import com.torvibex.toolx.dbf.DBFRecord;

import java.util.ArrayList;

/**
 * The AttributeRowReader class is used to read attribute rows from the DBF file.
 *
 */
final class AttributeRowReader
{
  //
  //  Members
  //

  private DBFFile dbfFile;
  /**
   * Byte size of one DBF record, used as the stride between rows in every buffer read below.
   */
  private int     recordSize;

  private AttributeSetDefinition definition;
  /**
   * Attribute type per index, cached so the per-field conversion does not query the definition for
   * every row.
   */
  private int[]                  types;

  private DBFFieldDescriptor[] fieldDescriptors;
  private DBFFieldValue        fieldValue;
  private boolean[]            selected;

  /**
   * Block state set by startBlock; while blockRows is 0, each read fetches a single row into the
   * caller's buffer.
   */
  private boolean      blockLoaded;
  private ByteBuffer   buffer;
  /**
   * 1-based, like the row numbers passed to readAttributeSet.
   */
  private int          firstRow;
  private int          blockRows;

  /**
   * Initialize the AttributeRowReader with the specified DBF file, attribute set definition and attribute name list.
   * The attribute name list specifies which attributes will b read from the shape file.
   *
   * @param dbfFile The DBF file object. The file is closed by close().
   * @param definition The attribute set definition.
   * @param list The attribute name list which contains the list of attributes to be read. If null, all
   * attributes are read.
   */
  AttributeRowReader(DBFFile dbfFile, AttributeSetDefinition definition, AttributeNameList list)
  {
    // Initialize the members

    this.dbfFile    = dbfFile;
    this.definition = definition;

    // Create the 'types' array

    types = new int[definition.size()];
    for (int i = 0; i < types.length; i++)
      types[i] = definition.get(i).getType();

    // Create the field descriptors and initialize the 'selected' flags

    recordSize       = this.dbfFile.getHeader().getRecordSize();
    // Descriptors are taken by attribute index, so attribute i must describe DBF field i, in the
    // same order and count.
    fieldDescriptors = new DBFFieldDescriptor[definition.size()];

    for (int i = 0; i < fieldDescriptors.length; i++)
      fieldDescriptors[i] = this.dbfFile.getHeader().getFieldDescriptor(i);

    // A false flag leaves that slot null in every attribute set this reader builds.
    selected = new boolean[definition.size()];
    for (int i = 0; i < selected.length; i++)
      selected[i] = (list == null) ? true : list.containsAttribute(definition, definition.get(i));

    // Create the DBF field value object

    fieldValue = new DBFFieldValue(dbfFile.getHeader());
    // Starts empty and grows on the first block load, then is reused for later blocks of equal or
    // smaller size.
    buffer     = new ByteBuffer(0);
  }

  /**
   * Close the reader, if not previously closed.
   */
  final void close()
  {
    if (dbfFile == null)
      return;

    // The field is cleared before closing, so a second call returns early even if the first close
    // threw.
    DBFFile file = dbfFile;
    dbfFile = null;

    try
    {
      file.close();
    }
    catch(Exception e)
    {
      // Close failures are only logged, never rethrown.
      Message.printError("AttributeRowReader", e, "Error while closing DBF file");
    }
  }

  /**
   * Start the specified block. When starting a block, the loaded block is discarded and the first read will load
   * a new buffer with data from the file.
   *
   * @param firstRow The first row to load for the block.
   * @param blockRows The number of rows to load for the block.
   */
  final void startBlock(int firstRow, int blockRows)
  {
    this.firstRow   = firstRow;
    this.blockRows  = blockRows;
    // The next read reloads the block; data from an earlier block is not reused even if the row
    // ranges overlap.
    this.blockLoaded = false;
  }

  /**
   * Creates an attribute set from the specified DBF record.
   *
   * @param record The DBF record.
   * @return The attribute set.
   */
  private AttributeSet createAttributeSet(DBFRecord record) throws Exception
  {
    // Create the attribute array

    Object[] values = new Object[definition.size()];

    // For each field in the DBF record

    String   elemStr;
    int      elemType;
    byte     fieldType;

    for (int i = 0; i < values.length; i++)
    {
      if (selected[i])
      {
        try
        {
          // Get the field value

          fieldValue.set(record, fieldDescriptors[i]);

          // Convert the element value to an Java object

          elemType  = types[i];
          fieldType = fieldValue.getType();

          // 'N' fields become Integer, Long or Double according to the attribute type (4, 5 or
          // other). A 'D' value of "00000000" becomes null, and an unknown field type becomes "".
          values[i] = (fieldType == 'C') ?
            fieldValue.getString() :
            (fieldType == 'N') ?
              ((elemType == 4) ? new Integer(fieldValue.getInt()) :
                (elemType == 5) ? (Object) new Long(fieldValue.getLong()) :
                  new Double(fieldValue.getDouble())) :
              (fieldType == 'D') ?
                (((elemStr = fieldValue.getString()).equals("00000000")) ? null :
                  AttributeValue.toOrbitDate(DBFFieldDate.DATE_FORMAT, elemStr)) :
              (fieldType == 'F') ?
                new Double(fieldValue.getDouble()) :
                (fieldType == 'L') ?
                  ((fieldValue.getBoolean()) ? Boolean.TRUE : Boolean.FALSE) :
                    "";
        }
        catch(Exception e)
        {
          // A field that fails to convert is logged and left null; the rest of the row is still
          // returned.
          Message.printError("AttributeRowReader", e, "Error while reading field");
        }
      }
    }

    return new AttributeSet(definition.getId(), 0, values);
  }

  /**
   * Reads the attribute row from the DBF file at the specified DBF row.
   *
   * @param row The row to be read (1-based).
   * @param buffer The buffer used for loading the data.
   * @return The attribute set.
   */
  final AttributeSet readAttributeSet(int row, ByteBuffer buffer) throws Exception
  {
    // If a block is set but not loaded yet, load it
    byte[] buf;
    // On the first read after startBlock, all blockRows records are loaded at once. readRecords
    // takes a 0-based row, hence firstRow - 1. Example: 50 rows of 120 bytes need a 6000-byte
    // buffer.
    if ((blockRows > 0) && !blockLoaded)
    {
      // Load the block into the buffer
      int bufferSize = blockRows * recordSize;
      // The internal buffer grows only when too small, never shrinks.
      if ((buf = this.buffer.getBuffer()).length < bufferSize)
      {
        buf = new byte[bufferSize];
        this.buffer.setBuffer(buf);
      }

      // Update the record buffer
      dbfFile.readRecords(firstRow - 1, blockRows, buf, 0);

      // Indicate the the block is now loaded
      blockLoaded = true;
    }

    // If the block is loaded, read the data from the buffer

    if ((blockRows > 0) && blockLoaded)
        return createAttributeSet(dbfFile.createRecord(this.buffer.getBuffer(),(row - firstRow) * recordSize));

    // Ensure that there's enough space in the buffer for one row

    if ((buf = buffer.getBuffer()).length < recordSize)
    {
      // Without a block, only the caller's buffer is used, and it must hold at least one record.
      buf = new byte[recordSize];
      buffer.setBuffer(buf);
    }

    // Read the single attribute set

    dbfFile.readRecords(row - 1, 1, buf, 0);
    // Once a block is loaded, the row must lie in firstRow..firstRow+blockRows-1; this is not
    // checked. Example: firstRow 101, row 103, record size 120 gives offset 240.
    return createAttributeSet(dbfFile.createRecord(buf, 0));
  }

  /**
   * Reads the attribute rows from the DBF file at the specified DBF row.
   *
   * @param row The row to be read (1-based).
   * @param rowCount The number of rows to be read.
   * @param buffer The buffer used for loading the data.
   * @return The attribute sets.
   */
  private AttributeSet[] readAttributeSets(int row, int rowCount, ByteBuffer buffer) throws Exception
  {
    // Ensure that there's enough space in the buffer for all rows

    int bufferSize = rowCount * recordSize;
    byte[] buf;
    // rowCount * recordSize bytes are needed; a larger buffer from an earlier call is reused as
    // is.
    if ((buf = buffer.getBuffer()).length < bufferSize)
    {
      buf = new byte[bufferSize];
      buffer.setBuffer(buf);
    }

    // Read the attribute sets

    dbfFile.readRecords(row - 1, rowCount, buf, 0);
    // One record object is repositioned over the buffer for each row instead of being created per
    // row.
    DBFRecord record = dbfFile.createRecord(buf, 0);

    AttributeSet[] attrSets = new AttributeSet[rowCount];
    for (int dbfRow = 0, pos = 0; dbfRow < rowCount; dbfRow++)
    {
      // The record moves to the next row only after the previous attribute set has been built.
      record.setDataBytes(buf, pos);
      pos        += recordSize;
      attrSets[dbfRow] = createAttributeSet(record);
    }

    return attrSets;
  }

  /**
   * Returns the rows in the DBF file which match the attribute restriction.
   *
   * @param definition Model definition.
   * @param restriction The attribute restriction.
   * @return The DBF rows (1-based).
   */
  final ArrayList<Integer> findMatchingRows(ModelDefinition definition, AttributeRestriction restriction) throws Exception
  {
    int rowCount = dbfFile.getHeader().getRecordCount();
    Message.print("AttributeRowReader", "Checking attribute restriction for " + rowCount + " rows");
    restriction.printInfo();

    // Retrieve the rows which match the restriction

    ArrayList<Integer> dbfRows = new ArrayList<>(50);
    int          readBlockSize   = 50;
    // Rounds up: 120 rows give 3 blocks. With 0 rows the integer division still gives 1 block,
    // which reads 0 rows.
    int          blockCount      = ((rowCount - 1) / readBlockSize) + 1;
    int          readRow;
    ByteBuffer   readBuffer     = new ByteBuffer(0);
    AttributeSet attrSetList[];

    for (int blockNdx = 0; blockNdx < blockCount; blockNdx++)
    {
      // Progress is logged every 1000 blocks, that is every 50,000 rows.
      if ((blockNdx % 1000) == 0)
        Message.print("AttributeRowReader", "Checked " + blockNdx + " blocks");
      readRow = 1 + (blockNdx * readBlockSize);
      // The last block is shorter: with 120 rows, block 2 starts at row 101 and reads min(50, 20)
      // = 20 rows.
      attrSetList = readAttributeSets(readRow, Math.min(readBlockSize, rowCount - (readRow - 1)), readBuffer);
      for (int i = 0; i < attrSetList.length; i++)
        if (restriction.checkAttributeSets(definition, new AttributeSet[]{attrSetList[i]}))
          dbfRows.add(new Integer(readRow + i));
    }

    Message.print("AttributeRowReader", "Found " + dbfRows.size() + " rows");
    return dbfRows;
  }
}
