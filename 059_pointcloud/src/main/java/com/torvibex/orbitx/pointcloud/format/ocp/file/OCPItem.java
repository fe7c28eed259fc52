package com.torvibex.orbitx.pointcloud.format.ocp.file;

import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.tool.datakey.DataKey;

import java.util.ArrayList;

/**
 * Representation of the Item entry in an OCP file.
 * 
 */

public abstract class OCPItem
{

  /**
   * Constructor for an OCP item
   */
  public OCPItem()
  {
    // do nothing
  }

  /**
   * Constructor for an OCP item from a data key
   * 
   * @param key Data key read from an OCP file
   */
  public OCPItem(DataKey key)
  {
    // do nothing
  }

  /**
   * Get the type of this item.
   * 
   * @return A text that identifies this file item's type
   */
  public abstract String getType();
 
  /**
   * Create the composite point cloud entry for this item.
   * 
   * @param propertiesFile The properties file in which the data key is stored
   * @return The data key
   */
  public abstract DataKey createDataKey(String propertiesFile);
  
  /**
   * Create the point cloud readers for this item.
   * 
   * @param readers The list of readers in which the readers will be added
   * @throws Exception on error
   */
  public abstract void createReaders(ArrayList<PointCloudReader> readers) throws Exception;
  
  /**
   * Create a new item from a data key.
   * 
   * @param propertiesFile The properties file in which the data key was stored
   * @param key The properties data
   * @return The composite point cloud item
   */
  public static OCPItem createItem(String propertiesFile, DataKey key)
  {
    String type = key.getName();

    // Type names match case-insensitively, so "file" or "FILE" also give a FileItem.
    if (type.equalsIgnoreCase(FileItem.TYPE))
      return new FileItem(propertiesFile, key);
    
    if (type.equalsIgnoreCase(FileMaskItem.TYPE))
      return new FileMaskItem(propertiesFile, key);
    
    // Any other item name aborts the whole OCP load, because OCPReader calls this for every root
    // child.
    throw new RuntimeException("OCPItem : Invalid composite pointcloud item " + key);
  }
  
}
