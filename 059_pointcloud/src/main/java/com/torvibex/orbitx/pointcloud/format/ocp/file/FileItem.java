package com.torvibex.orbitx.pointcloud.format.ocp.file;

import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * Representation of the FileItem entry in an OCP file.
 * 
 */

public final class FileItem extends OCPItem
{

  /** The text that identifies this item type in an OCP file. */
  public final static String TYPE = "File";

  /**
   * Absolute path of the point cloud. It is written back relative to the properties file by
   * createDataKey.
   */
  private String filePath;

  /**
   * Null means the whole cloud is read without clipping.
   */
  private PointCloudSelectionParameters selection;

  /**
   * Constructor for the file item.
   * 
   * @param filePath The full file name
   */
  public FileItem(String filePath)
  {
    this.filePath = filePath;
  }

  /**
   * Constructor for the file item.
   * 
   * @param filePath The full file name
   * @param selection The selection parameters or <code>null</code> for no selection
   */
  public FileItem(String filePath, PointCloudSelectionParameters selection)
  {
    // The selection is optional. This form only adds it to the path-only constructor.
    this(filePath);
    this.selection = selection;
  }

  /**
   * Construct a file item from an OCP properties file.
   * 
   * @param propertiesFile The full OCP properties file path
   * @param item The properties data of this item
   */
  public FileItem(String propertiesFile, DataKey item)
  {
    super(item);
    String fileName = item.getChild("FileName").getValue();
    // A relative FileName is resolved against the properties file's location. This mirrors the
    // relative path written in createDataKey.
    this.filePath = OCPReader.getFileName(propertiesFile, fileName);
    // SelectionMethod alone decides whether a selection exists. SelectionAttribute is then read as
    // required, while the other keys fall back to "".
    if (item.getChild("SelectionMethod") != null)
    {
      String attributeNameValue = item.getChild("SelectionAttribute").getValue();
      // The selection attribute is handled as a file path, relative to the properties file like
      // FileName.
      String attributeName = OCPReader.getFileName(propertiesFile, attributeNameValue);
      String selectionMethod = item.getChildValue("SelectionMethod", "");
      String outsideMethod = item.getChildValue("OutsideMethod", "");
      String selectionColor = item.getChildValue("SelectionColor", "");
      String outsideColor = item.getChildValue("OutsideColor", "");
      selection = new PointCloudSelectionParameters(attributeName, selectionMethod, outsideMethod,
          selectionColor, outsideColor);
    }
  }

  /**
   * Get the type of this file item.
   * 
   * @return A text that identifies this file item's type
   */
  public final String getType()
  {
    return TYPE;
  }
  
  /**
   * Create the composite point cloud entry for this file item.
   * 
   * @param propertiesFile The properties file in which the data key is stored
   * @return The data key
   */
  public final DataKey createDataKey(String propertiesFile)
  {
    DataKey item = new DataKey(getType(), "");
    
    // Stored relative to the properties file, so the OCP file and its clouds can move together.
    DataKey child = new DataKey("FileName", Files.getRelative(propertiesFile, filePath));
    item.addChild(child);
    
    if (selection != null)
    {
      // Written relative, matching how the constructor resolves SelectionAttribute on read.
      child = new DataKey("SelectionAttribute", Files.getRelative(propertiesFile, selection.getAttributeName()));
      item.addChild(child);

      // Key names must match those read by the DataKey constructor, or the selection is lost on
      // reload.
      child = new DataKey("SelectionMethod", selection.getSelectionMethod());
      item.addChild(child);
      
      child = new DataKey("OutsideMethod", selection.getOutsideMethod());
      item.addChild(child);
      
      child = new DataKey("SelectionColor", selection.getSelectionColor());
      item.addChild(child);
      
      child = new DataKey("OutsideColor", selection.getOutsideColor());
      item.addChild(child);
    }
    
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
    Message.print("FileItem", "Opening pointcloud '" + filePath + "'");
    PointCloudReader reader = StandardReaders.getReader(filePath);

    if (selection != null)
    {
      Message.print("FileItem", "Clipping to selection " + selection);
      // Clipping needs a PointCloudReaderMR. Any other reader type from StandardReaders ends in a
      // ClassCastException here.
      PointCloudReaderMR selectionReader = (PointCloudReaderMR)reader;
      // The clipped reader replaces the original, so only the selection is added to the list.
      reader = selectionReader.clipToSelection(selection);
    }
    else
    {
      Message.print("FileItem", "No selection");
    }

    // Exactly one reader is appended per file item.
    readers.add(reader);
  }
  
}
