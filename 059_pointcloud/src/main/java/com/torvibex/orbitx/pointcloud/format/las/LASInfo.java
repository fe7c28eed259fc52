/*
 * Diagnostic tool that prints per-point details and running bounds for a point cloud file. main
 * first asks StandardReaders for a tile-based reader; if none is found, it falls back to a
 * sequential provider and prints at most 100 points. With a reader it lists the tiles and reads at
 * most 10 points in total, tile by tile. Both paths feed one LASInfo instance, whose processPoint
 * prints each point with its attributes and grows the shared bounds.
 */
package com.torvibex.orbitx.pointcloud.format.las;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.las.file.HeaderRecord;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

/** Display information, details and statistics about a file in LAS format. */
public final class LASInfo implements PointCloudProcessor {
  /**
   * Counts the calls to processPoint; it is used only to time the bounds progress message.
   */
  private long pointsProcessed;
  /**
   * Starts empty and grows with every processed point; main prints it after the tile reads.
   */
  private SpatialBounds bounds;

  private LASInfo() {
    pointsProcessed = 0;
    bounds = new SpatialBounds();
  }

  @Override
  public final void processPoint(CloudPoint point) {
    double gpsTime = 0.0;
    AttributeValue value;
    // The GPS time stays 0.0 when the point has no attribute under the standard GPS time name.
    if ((value = point.getNamedAttributeValue(StandardAttributes.GPS_TIME.getName())) != null) gpsTime = value.getFloat8();
    Message.print(
        "LASInfo",
        "Point "
            + point.getIndex()
            + " ("
            + point.getX()
            + ","
            + point.getY()
            + ","
            + point.getZ()
            + "), int "
            + point.getIntensity()
            + ",rgb 0x"
            + Integer.toHexString(point.getColor())
            + ", gpsTime "
            + gpsTime);
    for (int i = 0; i < point.getAttributeCount(); i++) {
      Message.print("LASInfo", " > attribute '" + point.getAttribute(i).getName() + "' = " + point.getAttributeValue(i));
    }
    pointsProcessed++;
    // This is printed before the current point is added, so the bounds shown at 100000 cover only
    // the first 99999 points.
    if (pointsProcessed % 100000 == 0) Message.print("LASInfo", "Bounds at " + pointsProcessed + " are " + bounds);
    bounds.addXYZ(point.getX(), point.getY(), point.getZ());
  }

  public static void main(String[] args) throws Exception {
    Message.print("LASInfo", "LAS Info");
    Start.init(args);

    if (args.length == 0) System.exit(1);
    String fileName = args[args.length - 1];
    Message.print("LASInfo", "File is '" + fileName + "'");

    HeaderRecord.LOG = true;
    LASInfo lasInfo = new LASInfo();

    // Try the StandardReaders
    PointCloudReader reader = StandardReaders.findReader(fileName);
    if (reader == null) {
      Message.print("LASInfo", "Unable to open file reader '" + fileName + "'");
      // Try one of the PointCloudProviders
      PointCloudProvider provider = StandardReaders.findProvider(fileName, ReadRequest.READ_ALL);
      if (provider == null) {
        Message.print("LASInfo", "Unable to open file provider '" + fileName + "'");
        // When neither a reader nor a provider accepts the file, main returns here after the
        // message instead of calling System.exit.
        return;
      }

      // Process up to 100 points
      CloudPoint point;
      // The provider is read sequentially and stops after 100 points or at the first null,
      // whichever comes first.
      for (int i = 0; i < 100; i++) {
        // Get the next point
        if ((point = provider.nextPoint()) == null) break;
        // Now process it
        lasInfo.processPoint(point);
      }
      provider.close();

      // Done
      Message.print("LASInfo", "Done");
      // Exiting here means the tile-based code below runs only when a reader was found.
      System.exit(0);
    }

    // Point count, tiles and index stuff
    Message.print("LASInfo", "Total point count is " + reader.getPointCount());
    TileIndex[] tileIndexes = reader.getAllTileIndexes(true);
    Message.print("LASInfo", "Found " + tileIndexes.length + " tiles");

    // Read some points
    int readPoints = 0;
    for (TileIndex tileIndex : tileIndexes) {
      int tileCount = tileIndex.getPointCount();
      // This clamps the last tile so the total never passes 10; e.g. with readPoints 4 and a tile
      // of 50 points, only 6 are read.
      if ((readPoints + tileCount) > 10) tileCount = 10 - readPoints;
      reader.readSomeTilePoints(tileIndex, 0, tileCount, ReadRequest.getGeometryAndAttributes(), lasInfo);
      readPoints += tileCount;
      // A tile with zero points adds nothing, and the loop moves on to the next one.
      if (readPoints >= 10) break;
    }
    Message.print("LASInfo", "Read " + readPoints + " points");
    Message.print("LASInfo", "Read bounds " + lasInfo.bounds);
    reader.close();

    // Done
    Message.print("LASInfo", "Done");
    System.exit(0);
  }
}
