package com.torvibex.orbitx.pointcloud.format.opc;

import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.pointcloud.util.StandardWriters;
import com.torvibex.orbitx.pointcloud.util.TransformationProvider;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.Properties;

/**
 * Convert a pointcloud source to an Orbit point cloud target (to an OPC file).
 * 
 */

public final class LAS2OPC
{

  /**
   * Do not construct objects of this class.
   */
  private LAS2OPC()
  {
    // do not construct objects of this class
  }

  /**
   * Convert a pointcloud file to an OPC file.
   * 
   * @param sourceFile The source cloud file path
   * @param targetFile The target OPC file path
   * @param targetCRS The target CRS
   * @param transform Coordinate transform from source cloud to target cloud
   * @param cellSize The cell size to use
   * @param printOnly Indicator whether to only print point cloud information
   * @throws Exception on error
   */
  public static void las2opc(String sourceFile, String targetFile, String targetCRS,
      CoordinateTransform transform, double cellSize, boolean printOnly) throws Exception
  {
    // In info mode the source is opened and closed without creating a target file.
    if (printOnly)
    {
      ReadRequest readRequest = new ReadRequest();
      PointCloudProvider sourceProvider = StandardReaders.getProvider(sourceFile, readRequest);
      sourceProvider.close();
    }
    else
    {
      ReadRequest readRequest = new ReadRequest();
      PointCloudProvider sourceProvider = StandardReaders.getProvider(sourceFile, readRequest);

      // Points are transformed as they are read from the provider, before they reach the writer.
      if (transform != null)
        sourceProvider = new TransformationProvider(sourceProvider, transform);

      Properties properties = new Properties();

      // A cell size of 0.0 means none was given. Block and cell size are then left to the writer's
      // defaults.
      if (cellSize != 0.0)
        properties.setProperty("block.size", "" + cellSize);
      
      // The same value is used for both the block size and the cell size.
      if (cellSize != 0.0)
        properties.setProperty("cell.size", "" + cellSize);

      StandardWriters.writeFile(targetFile, targetCRS, sourceProvider, properties, null);

      sourceProvider.close();
    }
  }

  /**
   * Run the conversion from the command line.
   * 
   * @param args The command line arguments:
   *          <ul>
   *          <li>-source: The LAS or OPC file name</li>
   *          <li>-target: The OPC file shall be created by the command</li>
   *          <li>-sourceCRS: The coordinate reference system of the source pointcloud</li>
   *          <li>-targetCRS: The coordinate reference system to convert coordinates into</li>
   *          <li>-cellSize: The size of the side of a block</li>
   *          <li>-command: Can be set to "Info" to print point cloud information</li>
   *          </ul>
   * @throws Exception on error
   */
  public static void main(String[] args) throws Exception
  {
    final String VERSION = "08/04/2013";
    Message.print("LAS2OPC", "Starting las2opc (version " + VERSION + ")");

    Arguments arguments = new Arguments(args);
    Start.init(arguments);

    // A missing source argument gives an empty path, which is reported as not found.
    File sourceFile = new File(arguments.getValue("source", ""));
    if (!sourceFile.exists())
    {
      Message.print("LAS2OPC", "Source '" + sourceFile + "' not found");
      Start.exit(2);
    }

    File targetFile = new File(arguments.getValue("target", ""));
    // An existing target is never overwritten.
    if (targetFile.exists())
    {
      Message.print("LAS2OPC", "Target '" + targetFile + "' already exists");
      Start.exit(2);
    }

    // A missing or unknown CRS argument gives null and stops the run.
    CRS sourceCRS = CRSFactory.findCRS(arguments.getValue("sourceCRS", ""));
    if (sourceCRS == null)
    {
      Message.print("LAS2OPC", "Source CRS '" + arguments.getValue("sourceCRS", "") + "' not found");
      Start.exit(2);
    }

    CRS targetCRS = CRSFactory.findCRS(arguments.getValue("targetCRS", ""));
    if (targetCRS == null)
    {
      Message.print("LAS2OPC", "Target CRS '" + arguments.getValue("targetCRS", "") + "' not found");
      Start.exit(2);
    }

    // The 0.0 fallback is the "not set" value that las2opc checks for.
    double cellSize = Numbers.getDouble(arguments.getValue("cellSize"), 0.0);
    Message.print("LAS2OPC", "The cell size is " + cellSize);

    String command = arguments.getValue("command", "");
    Message.print("LAS2OPC", "The command is '" + command + "'");

    // Any case of "info" selects print-only mode.
    boolean printOnly = command.equalsIgnoreCase("info");
    Message.print("LAS2OPC", "Information print only? " + printOnly);

    CRSTransform transform = null;
    // A transform is built only when the CRS codes differ. With equal codes points are written
    // unchanged.
    if (targetCRS.getCode() != sourceCRS.getCode())
    {
      Message.print("LAS2OPC", "Transforming from source CRS " + sourceCRS.getCode() + " ("
          + sourceCRS.getName() + ") to target " + targetCRS.getCode() + " (" + targetCRS.getName() + ")");
      // The CRS codes are turned into strings for CRSTransform.
      String sourceCode = sourceCRS.getCode() + "";
      String targetCode = targetCRS.getCode() + "";
      transform = new CRSTransform(sourceCode, targetCode);
    }

    // The target CRS is passed on as its code in text form.
    las2opc(sourceFile.getPath(), targetFile.getPath(), (targetCRS.getCode() + ""), transform, cellSize, printOnly);

    Message.print("LAS2OPC", "Done");
    Start.exit(0);
  }

}
