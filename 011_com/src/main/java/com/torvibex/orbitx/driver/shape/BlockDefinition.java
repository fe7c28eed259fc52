package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

/**
 * One block of a shapefile: a byte range in the .shp file and the matching row range in the .shx
 * and .dbf tables.
 */
final class BlockDefinition
{
  //
  //  Members
  //
  
  private int           index;               // Block index (0-based)
  private long          startOffset;         // Block start offset in the .shp file
  private long          endOffset;           // Block end offset in the .shp file
  private long          dataSize;            // Data size
  /**
   * Rows covered are firstRow..firstRow+rowCount-1; firstRow 101 with rowCount 50 covers rows 101
   * to 150.
   */
  private int           firstRow;            // First row in the .shx and .dbf table for the block (1-based).
  private int           rowCount;            // Number of rows in the .shx and .dbf table for the block
  private SpatialBounds bounds;              // Bounds for the objects in the block
  
  /**
   * Initialize the block definition. 
   * @param startOffset Start offset in the shape file (.shp).
   * @param endOffset End offset in the shape file (.shp).
   * @param firstRow The first row number (1-based) in the .shx and .dbf tables for the block.
   * @param rowCount The number of rows in the .shx and .dbf table for the block.
   * @param bounds The spatial bounds for the objects in the block.
   */
  BlockDefinition(int blockIndex, long startOffset, long endOffset, long totalSize, int firstRow, int rowCount, SpatialBounds bounds)
  {
    index = blockIndex;
    this.startOffset = startOffset;
    this.endOffset   = endOffset;
    // Stored as given, not computed from the two offsets.
    this.dataSize    = totalSize;
    this.firstRow    = firstRow;
    this.rowCount    = rowCount;
    this.bounds      = bounds;
  }

  /**
   * Returns the block index (0-based).
   */
  final int getIndex() 
  {
    return index;
  }
  
  /** Returns the block start offset in the SHP file. */
  final long getStartOffset()
  {
    return startOffset;
  }
  
  /** Returns the block end offset in the SHP file. */
  final long getEndOffset()
  {
    return endOffset;
  }
  
  /** Returns the total size of the block data. */
  final long getDataSize()
  {
    return dataSize;
  }
  
  /** Returns the first row number (1-based) in the .shx and .dbf tables for the block. */
  final int getFirstRow()
  {
    return firstRow;
  }
  
  /** Returns the number of rows in the .shx and .dbf table for the block. */
  final int getRowCount()
  {
    return rowCount;
  }
  
  /** Returns bounds for the objects in the block. */
  final SpatialBounds getBounds()
  {
    return bounds;
  }
  
}
