package com.torvibex.orbitx.pointcloud.format.opc;

import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.message.Message;

import java.util.Properties;

/**
 * Convert an external pointcloud file to an Orbit point cloud file. 
 * 
 */

public final class ConvertToOPC
{
  
  /**
   * Convert a pointcloud file to an OPC file. 
   * 
   * @param sourceFile The full pointcloud source file path
   * @param targetFile The full OPC target file path
   * @throws Exception on error 
   */
  public static void convertFile(String sourceFile, String targetFile) throws Exception
  {
    Message.print("ConvertToOPC", "Opening pointcloud '" + sourceFile + "'");
    PointCloudReader reader = StandardReaders.getReader(sourceFile);
    
    // A CRS recorded for the source resource wins. The file's own CRS is used only when none is
    // recorded and the reader is multi-resolution.
    String sourceCRS = DataSetCRS.getResourceCRS(sourceFile);
    if (sourceCRS == null)
    {
      if (reader instanceof PointCloudReaderMR)
      {
        PointCloudReaderMR multiResolutionReader = (PointCloudReaderMR)reader;
        sourceCRS = multiResolutionReader.getFileCRS();
      }
    }
    // The CRS may still be null here, and it is passed on as null.
    Message.print("ConvertToOPC", "Pointcloud CRS is '" + sourceCRS + "'");
    
    // Empty properties leave all OPC writer settings at their defaults.
    Properties properties = new Properties();
    
    Message.print("ConvertToOPC", "Writing OPC file '" + targetFile + "'");
    OPCFile.writeFile(targetFile, sourceCRS, reader, properties, null);

    // The CRS is recorded for the target only after the OPC file has been written.
    DataSetCRS.setResourceCRS(targetFile, sourceCRS);
    
    reader.close();
    
    Message.print("ConvertToOPC", "Written OPC file '" + targetFile + "'");
  }
  
}
