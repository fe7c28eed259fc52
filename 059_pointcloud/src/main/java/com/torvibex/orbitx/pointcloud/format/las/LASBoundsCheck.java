/*
 * Command-line tool that reads every point of the file named by the last argument and counts the
 * points whose XYZ lie outside the bounds stored in the header. The header bounds are fetched once
 * and captured by an anonymous processor. readPoints calls that processor for each point, and it
 * updates a shared mutable counter. The final tally is printed after reading completes, and then
 * the reader is closed.
 */
package com.torvibex.orbitx.pointcloud.format.las;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.las.file.HeaderRecord;
import com.torvibex.orbitx.pointcloud.format.las.file.LASReader;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MLong;

/**
 * Simple point cloud check of point extents against the header extents.
 */
public final class LASBoundsCheck {

  private LASBoundsCheck() {
  }

  public static void main(String[] args) throws Exception {
    Message.print("LASBoundsCheck", "LAS Bounds Check");

    // With no arguments the program exits with status 1 and prints no reason; otherwise only the
    // last argument is used, so any earlier arguments are ignored.
    if (args.length == 0) System.exit(1);
    String fileName = args[args.length - 1];
    Message.print("LASBoundsCheck", "File is '" + fileName + "'");

    // Get the point cloud header
    LASReader reader = new LASReader(fileName);
    HeaderRecord header = reader.getHeaderRecord();

    // Setup bounds check
    reader.setCheckSpatialBounds(false);
    SpatialBounds bounds = header.getBounds();
    Message.print("LASBoundsCheck", "LAS bounds: " + bounds);

    // Run the check
    long pointCount = reader.getPointCount();
    Message.print("LASBoundsCheck", "LAS point count: " + pointCount);

    // A local captured by the anonymous class must be effectively final, so the running count
    // lives in a mutable holder instead of a plain long.
    final MLong outsideCount = new MLong(0);
    reader.readPoints(
        0,
        pointCount,
        new PointCloudProcessor() {
          @Override
          public void processPoint(CloudPoint point) {
            if (!bounds.containsXYZ(point.getX(), point.getY(), point.getZ())) {
              outsideCount.increase();
              // The counter is increased before this test, so only the first 99 outside points get
              // per-axis detail; counting still goes on for every point.
              if (outsideCount.get() < 100) {
                // A point may fail on several axes, and each failing axis prints its own line; a
                // value equal to the min or max passes these tests.
                if ((point.getX() < bounds.getMinX()) || (point.getX() > bounds.getMaxX()))
                  Message.print("LASBoundsCheck", "P" + point.getIndex() + " outside x " + point.getX());
                if ((point.getY() < bounds.getMinY()) || (point.getY() > bounds.getMaxY()))
                  Message.print("LASBoundsCheck", "P" + point.getIndex() + " outside y " + point.getY());
                if ((point.getZ() < bounds.getMinZ()) || (point.getZ() > bounds.getMaxZ()))
                  Message.print("LASBoundsCheck", "P" + point.getIndex() + " outside z " + point.getZ());
              }
            }
            // Progress is keyed on the point index, not on the number processed, so it prints at
            // index 0, 1000000, 2000000 and so on.
            if (point.getIndex() % 1000000 == 0)
              Message.print("LASBoundsCheck", "Processed " + point.getIndex() + " (" + outsideCount.get() + " outside)");
          }
        });
    // The inside count is derived, e.g. 5000000 points with 12 outside prints 4999988 inside.
    Message.print(
        "LASBoundsCheck",
        "Processed all, "
            + outsideCount.get()
            + "/"
            + pointCount
            + " outside, "
            + (pointCount - outsideCount.get())
            + " inside");

    // Done
    reader.close();
    Message.print("LASBoundsCheck", "Done");
    System.exit(0);
  }
}
