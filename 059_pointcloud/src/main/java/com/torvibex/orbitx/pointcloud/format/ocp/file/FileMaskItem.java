package com.torvibex.orbitx.pointcloud.format.ocp.file;

import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Representation of the FileMaskItem entry in an OCP file.
 * 
 */

public final class FileMaskItem extends OCPItem
{

  /** The text that identifies this item type in an OCP file. */
  public final static String TYPE = "FileMask";
  
  /**
   * Absolute file name mask after the DataKey constructor. It is kept exactly as given by the
   * path-only constructor.
   */
  private String fileMask;
  
  /**
   * Stays null with the path-only constructor, for which createReaders lists the matching files.
   */
  private String[] groupFileNames;

  /**
   * Constructor for the file mask item.
   * 
   * @param fileMask The full file name mask
   */
  public FileMaskItem(String fileMask)
  {
    this.fileMask = fileMask;
  }

  /**
   * Construct a file mask item from an OCP properties file.
   * 
   * @param propertiesFile The full OCP properties file path
   * @param item The properties data of this item
   */
  public FileMaskItem(String propertiesFile, DataKey item)
  {
    super(item);
    // The mask is the item key's own value, not a child key as in FileItem.
    String fileMask = item.getValue();
    this.fileMask = OCPReader.getFileName(propertiesFile, fileMask);
    // Matching files are listed once, at construction. Files added later appear only when the OCP
    // file is read again.
    groupFileNames = Files.listFiles(this.fileMask, true);
    Message.print("FileMaskItem", "Found " + groupFileNames.length + " pointcloud files");
  }

  /**
   * Return the file names found for this item.
   * 
   * @return The file names found for this item.
   */
  public String[] getGroupFileNames()
  {
    return groupFileNames;
  }
  
  /**
   * Get the type of this item.
   * 
   * @return The type of this pointcloud item
   */
  public final String getType()
  {
    return TYPE;
  }
  
  /**
   * Create the composite point cloud entry for this item.
   * 
   * @param propertiesFile The properties file in which the data key is stored (ignored)
   * @return The data key
   */
  public final DataKey createDataKey(String propertiesFile)
  {
    // The mask is stored as held, not made relative to the properties file.
    DataKey item = new DataKey(getType(), fileMask);
    return item;
  }

  /**
   * Create the point clouds readers for this item.
   * 
   * @param readers The list of readers in which the readers will be added
   * @throws Exception on error
   */
  public final void createReaders(ArrayList<PointCloudReader> readers) throws Exception
  {
    // One reader per matching file. An empty match adds nothing and raises no error.
    String[] fileNames = (groupFileNames != null) ? groupFileNames : Files.listFiles(fileMask, true);
    for (String fileName : fileNames)
    {
      PointCloudReader reader = StandardReaders.getReader(fileName);
      readers.add(reader);
    }
  }
  
}
