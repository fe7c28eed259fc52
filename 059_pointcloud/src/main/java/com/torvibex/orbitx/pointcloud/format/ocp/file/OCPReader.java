package com.torvibex.orbitx.pointcloud.format.ocp.file;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.GroupReader;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.datakey.DataKeyStore;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Read data from an OCP properties format.
 * 
 */

public final class OCPReader implements PointCloudReader
{

  /**
   * Path of the OCP properties file. Item paths inside it are resolved against it.
   */
  private String filePath;

  private DataKey rootKey;
  
  /**
   * One entry per child of the root key, in file order.
   */
  private ArrayList<OCPItem> items;
  
  /**
   * Every PointCloudReader query on this class is answered by this reader.
   */
  private GroupReader groupReader;

  /**
   * Constructor for the reader.
   * 
   * @param filePath The full composite point cloud properties file path
   * @throws Exception on error
   */
  public OCPReader(String filePath) throws Exception
  {
    this.filePath = filePath;
    Message.print("OCPReader", "Opening OCP file '" + filePath + "'");

    // The root key's children are the items. The root's own name is not checked.
    rootKey = DataKeyStore.readFile2(filePath);
    rootKey.print();

    items = new ArrayList<OCPItem>();
    // Items are all built before any reader is opened. A bad item type therefore fails before any
    // point cloud file is touched.
    for (DataKey itemKey : rootKey.listChildren())
    {
      OCPItem item = OCPItem.createItem(filePath, itemKey);
      items.add(item);
    }
    
    // Readers are appended in item order, and a FileMask item may add several. The group's reader
    // order therefore follows the OCP file.
    ArrayList<PointCloudReader> readers = new ArrayList<PointCloudReader>();
    for (OCPItem item : items)
    {
      item.createReaders(readers);
    }
    
    // With no items the group gets an empty reader array.
    groupReader = new GroupReader(readers.toArray(new PointCloudReader[0]));
  }

  /**
   * Write an OCP properties file from an array of OCP items.
   * 
   * @param filePath The file to write
   * @param items The array of items
   * @throws Exception on error
   */
  public static void writeFile(String filePath, OCPItem[] items) throws Exception
  {
    // Each item writes its own key under this root. The reader accepts the root under any name,
    // since only its children are used.
    DataKey rootKey = new DataKey("Properties", "");
    for (OCPItem item : items)
    {
      // Items make their paths relative to filePath, so the file must be written where the items
      // expect it to live.
      DataKey itemKey = item.createDataKey(filePath);
      rootKey.addChild(itemKey);
    }
    
    // The XML writer is chosen whatever extension filePath has.
    DataKeyStore writer = DataKeyStore.getWriteInstance(".xml");
    String comment = "Orbit Composite Point Cloud";
    DataKey[] rootKeys = { rootKey };
    writer.writeToFile(filePath, comment, rootKeys);
  }
  
  /**
   * Add the path to an OCP property file to a file name, if its path is not
   * already absolute.
   * 
   * @param propertiesFile The composite pointcloud properties file path
   * @param fileName The file name from a properties key entry
   * @return The full file name path
   */
  public static String getFileName(String propertiesFile, String fileName)
  {
    // Absolute file names are returned as given. Relative ones are taken relative to the
    // properties file's location.
    String fullFileName = Files.getAbsolute(propertiesFile, fileName);
    return fullFileName;
  }

  /**
   * Get the group reader that this reader uses.
   * 
   * @return The group reader that this reader uses
   */
  public final GroupReader getGroupReader()
  {
    return groupReader;
  }

  /**
   * Get the CRS of the point cloud. A composite point cloud does not report
   * a CRS.
   * 
   * @return Always <code>null</code>
   */
  public final String getCRS()
  {
    return null;
  }

  /**
   * Return <code>true</code> if this type of point cloud supports
   * multi-resolution. If yes, the read methods that take a level-of-detail
   * argument will operate correctly. Individual point clouds may not however
   * be setup multi-resolution structures, even if the type supports them.
   * 
   * @return <code>true</code> if this type of point cloud supports multi-resolution
   */
  public final boolean supportsMultiResolution()
  {
    // A composite supports multi-resolution only as far as the group reader reports for its member
    // readers.
    return groupReader.supportsMultiResolution();
  }

  /**
   * Return <code>true</code> if this point cloud has multi-resolution structures.
   * 
   * @return <code>true</code> if this point cloud has multi-resolution.
   */
  public final boolean hasMultiResolution()
  {
    return groupReader.hasMultiResolution();
  }

  /**
   * If this point cloud supports multi-resolution, but does not contain
   * multi-resolution structures, calling this method will create them. This
   * method has no effect if the point cloud file type does not support
   * multi-resolution.
   * 
   * @param pm The progress monitor
   * @throws Exception on error
   */
  public final void makeMultiResolution(ProgressMonitor pm) throws Exception
  {
    // Multi-resolution structures are built through the group reader for the member clouds, not
    // for the OCP file itself.
    groupReader.makeMultiResolution(pm);
  }

  /**
   * Close the point cloud.
   */
  public final void close()
  {
    // Closing the group reader closes the readers created by the items.
    groupReader.close();
  }

  /**
   * Get all of the attributes that are stored in this point cloud.
   * 
   * @return All of the attributes that are stored in this point cloud.
   * @throws Exception on error
   */
  public final PointAttribute[] getPointAttributes() throws Exception
  {
    return groupReader.getPointAttributes();
  }

  /**
   * Get the minimum value of an attribute that is stored in this point cloud.
   * 
   * @param pointAttribute The attribute of interest
   * @return The minimum value of the point attribute
   * @throws Exception on error
   */
  public final AttributeValue getMinAttributeValue(PointAttribute pointAttribute) throws Exception
  {
    return groupReader.getMinAttributeValue(pointAttribute);
  }

  /**
   * Get the maximum value of an attribute that is stored in this point cloud.
   * 
   * @param pointAttribute The attribute of interest
   * @return The maximum value of the point attribute
   * @throws Exception on error
   */
  public final AttributeValue getMaxAttributeValue(PointAttribute pointAttribute) throws Exception
  {
    return groupReader.getMaxAttributeValue(pointAttribute);
  }

  /**
   * Return <code>true</code> if this point cloud stores attribute data. You
   * can use this to determine which optional point cloud attributes are
   * actually stored in the point cloud.
   * 
   * @param attributeName The name of the attribute
   * @return <code>true</code> if this point cloud stores attribute data
   * @throws Exception on error
   */
  public final boolean hasPointData(String attributeName) throws Exception
  {
    return groupReader.hasPointData(attributeName);
  }

  /**
   * Get the number of points in this point cloud.
   * 
   * @return The number of points in this point cloud
   * @throws Exception on error
   */
  public final long getPointCount() throws Exception
  {
    return groupReader.getPointCount();
  }

  /**
   * Get the 2D or 3D bounds that enclose all of the point data in the point
   * cloud.
   * 
   * @return The 2D or 3D bounds that enclose all of the point data in the point cloud file
   * @throws Exception on error
   */
  public final SpatialBounds getPointBounds() throws Exception
  {
    return groupReader.getPointBounds();
  }

  /**
   * Get all of the tile indexes in this point cloud.
   * 
   * @param getPointCounts <code>true</code> to get point counts
   * @return An array of all of the tile indexes in the point cloud
   * @throws Exception on error
   */
  public final TileIndex[] getAllTileIndexes(boolean getPointCounts) throws Exception
  {
    return groupReader.getAllTileIndexes(getPointCounts);
  }

  /**
   * Get an iterator over all of the tile indexes in this point cloud.
   * 
   * @param getPointCounts <code>true</code> to get point counts
   * @return An iterator over all of the tile indexes in the point cloud
   * @throws Exception on error
   */
  public final Iterator<TileIndex> getTileIndexIterator(boolean getPointCounts) throws Exception
  {
    return groupReader.getTileIndexIterator(getPointCounts);
  }

  /**
   * Get the leaf tile indexes in a 2D bounding box.
   * 
   * @param attributeName The name of the attribute to select
   * @param selectMethod The selection method
   * @param bbox The region of interest
   * @param levelOfDetail Requested level of detail
   * @return Leaf tile indexes in the 2D bounding box
   * @throws Exception on error
   */
  public final TileIndex[] getTileIndexesBox2D(String attributeName, String selectMethod,
      SpatialBounds bbox, double levelOfDetail) throws Exception
  {
    return groupReader.getTileIndexesBox2D(attributeName, selectMethod, bbox, levelOfDetail);
  }

  /**
   * Get the leaf tile indexes in a 3D bounding box.
   * 
   * @param attributeName The name of the attribute to select
   * @param selectMethod The selection method
   * @param bbox The region of interest
   * @param levelOfDetail Requested level of detail
   * @return Leaf tile indexes in the 3D bounding box
   * @throws Exception on error
   */
  public final TileIndex[] getTileIndexesBox3D(String attributeName, String selectMethod,
      SpatialBounds bbox, double levelOfDetail) throws Exception
  {
    return groupReader.getTileIndexesBox3D(attributeName, selectMethod, bbox, levelOfDetail);
  }

  /**
   * Get the leaf tile indexes in a 3D view frustum.
   * 
   * @param attributeName The name of the attribute to select
   * @param view The view definition
   * @param depth The minimum and maximum visible depth
   * @param options Options
   * @return Tile indexes in the 3D view frustum
   * @throws Exception on error
   */
  public final TileIndex[] getTileIndexesView3D(String attributeName, ViewDefinition view, DistanceRange depth,
      Object[] options) throws Exception
  {
    return groupReader.getTileIndexesView3D(attributeName, view, depth, options);
  }

  /**
   * Get the number of points in the tile data of this tile.
   * 
   * @param tile Tile index
   * @return Number of point in the tile
   * @throws Exception on error
   */
  public final int getTilePointCount(TileIndex tile) throws Exception
  {
    return groupReader.getTilePointCount(tile);
  }

  /**
   * Read the points in a tile.
   * 
   * @param tile Tile index
   * @param readRequest Point read request
   * @param process Point data processor
   * @throws Exception on error
   */
  public final void readTilePoints(TileIndex tile, ReadRequest readRequest, PointCloudProcessor process) throws Exception
  {
    groupReader.readTilePoints(tile, readRequest, process);
  }

  /**
   * Read some of the points in a tile.
   * 
   * @param tile Tile index
   * @param offset Offset of the first point to read
   * @param count Number of points to read
   * @param readRequest Point read request
   * @param process Point processor
   * @throws Exception on error
   */
  public final void readSomeTilePoints(TileIndex tile, int offset, int count, ReadRequest readRequest,
      PointCloudProcessor process) throws Exception
  {
    groupReader.readSomeTilePoints(tile, offset, count, readRequest, process);
  }

  /**
   * Read the points with the given ids.
   * 
   * @param ids An array of the indexes of the points to read
   * @param readRequest Point read request
   * @return The points read
   * @throws Exception on error
   */
  public final CloudPoint[] getTilePoints(long[] ids, ReadRequest readRequest) throws Exception
  {
    return groupReader.getTilePoints(ids, readRequest);
  }

}
