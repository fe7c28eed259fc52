package com.torvibex.orbitx.pointcloud.format.opc;

import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.util.ArrayList;

/**
 * Interface to cell- and attribute- files compression and writing process.
 * 
 */

public interface AttributeFileWriter
{

  /**
   * Prepare an attribute file.
   * 
   * @throws Exception on error
   */
  public abstract void prepareFile() throws Exception;

  /**
   * Prepare an attribute level.
   * 
   * @param levelReader The level reader
   * @param level The level index
   * @throws Exception on error
   */
  public abstract void prepareLevel(PointCloudReaderMR levelReader, int level) throws Exception;

  /**
   * Prepare an attribute block.
   * 
   * @param level The level index
   * @param block The block index
   * @throws Exception on error
   */
  public abstract void prepareBlock(int level, BlockIndex block) throws Exception;

  /**
   * Write an attribute tile.
   * 
   * @param level The level index
   * @param block The block index
   * @param tile The tile index
   * @param cellPoints The point of each cell
   * @param pointCount The expected number of points
   * @param writeIndex Indicator whether to write each cell's point count
   * @throws Exception on error
   */
  public abstract void writeTile(int level, BlockIndex block, TileIndex tile, ArrayList<CloudPoint> cellPoints, int pointCount, boolean[] writeIndex) throws Exception;

  /**
   * Write a default attribute tile.
   * 
   * @param level The level index
   * @param block The block index
   * @param tile The tile index
   * @param cellCount The number of cell in the tile.
   * @throws Exception on error
   */
  public abstract void writeDefaultTile(int level, BlockIndex block, TileIndex tile, int cellCount) throws Exception;

  /**
   * Write a default attribute block.
   * 
   * @param level The level index
   * @param block The block index
   * @param pointCount The expected number of point in the block
   * @param tileDataId The tile data id
   * @throws Exception on error
   */
  public abstract void writeDefaultBlock(int level, BlockIndex block, int pointCount, long tileDataId) throws Exception;

  /**
   * Finish an attribute block.
   * 
   * @param level The level index
   * @param block The block index
   * @throws Exception on error
   */
  public abstract void finishBlock(int level, BlockIndex block) throws Exception;

  /**
   * Finish an attribute level.
   * 
   * @param level The level index
   * @throws Exception on error
   */
  public abstract void finishLevel(int level) throws Exception;

  /**
   * Finish an attribute file.
   * 
   * @param levelCount Number of levels in the file
   * @throws Exception on error
   */
  public abstract void finishFile(int levelCount) throws Exception;

}
