/*
 * Converts the point cloud named by the "file" argument into a tab-separated text file named by
 * "printFile". It writes one header row, then one row per point with x, y, z, red, green, blue and
 * intensity. main chooses a provider by trying the text provider, then the Vortex provider, then
 * the standard one. It pulls points until nextPoint returns null and hands each to processPoint,
 * which writes through the writer field. The writer must be assigned before the first processPoint
 * call, and the run only proceeds past the in-house license check.
 */
package com.torvibex.orbitx.pointcloud.format.las;

import com.torvibex.orbitx.pointcloud.format.vortex.VortexProvider;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.StandardProvider;
import com.torvibex.orbitx.pointcloud.util.TextFileProvider;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.toolx.license.LicenseManager;

import java.io.BufferedWriter;
import java.io.File;

/**
 * Print point cloud coordinates, colour and intensity into a tab separated file.
 */
public final class LASPrint {

  /**
   * Assigned once in main before any point is written; processPoint relies on it being non-null.
   */
  private BufferedWriter writer;

  private LASPrint() {
  }

  public final void processPoint(CloudPoint point) throws Exception {
    writer.write("" + point.getX());
    writer.write("\t");
    writer.write("" + point.getY());
    writer.write("\t");
    writer.write("" + point.getZ());
    writer.write("\t");
    int color = point.getColor();
    // The colour is unpacked as 0xRRGGBB from the low 24 bits; e.g. 0x336699 gives red 51, green
    // 102, blue 153, and higher bits are masked off.
    int red = (color >> 16) & 0xff;
    int green = (color >> 8) & 0xff;
    int blue = color & 0xff;
    writer.write("" + red);
    writer.write("\t");
    writer.write("" + green);
    writer.write("\t");
    writer.write("" + blue);
    writer.write("\t");
    int intensity = point.getIntensity();
    writer.write("" + intensity);
    writer.newLine();
  }

  public static void main(String[] args) throws Exception {
    Message.print("LASPrint", "LAS Print");
    Arguments arguments = new Arguments(args);
    Start.init(arguments);

    LicenseManager.assertInhouse();

    String fileName = arguments.getValue("file", "");
    // A missing file, including the empty default when "file" is absent, exits with status 1
    // before the output file is created.
    if (!new File(fileName).exists()) {
      Message.print("LASPrint", "File '" + fileName + "' not found");
      Start.exit(1);
    }

    LASPrint lasPrint = new LASPrint();
    String printFileName = arguments.getValue("printFile", "");
    // The output writer uses a 16777216-byte (16 MiB) buffer.
    lasPrint.writer = new BufferedWriter(new TrackedFileWriter(printFileName), 16777216);
    // The header column order must match the order in which processPoint writes the fields.
    lasPrint.writer.write("x");
    lasPrint.writer.write("\t");
    lasPrint.writer.write("y");
    lasPrint.writer.write("\t");
    lasPrint.writer.write("z");
    lasPrint.writer.write("\t");
    lasPrint.writer.write("red");
    lasPrint.writer.write("\t");
    lasPrint.writer.write("green");
    lasPrint.writer.write("\t");
    lasPrint.writer.write("blue");
    lasPrint.writer.write("\t");
    lasPrint.writer.write("intensity");
    lasPrint.writer.newLine();

    PointCloudProvider provider;
    CloudPoint point;

    // Get the source
    if (TextFileProvider.canOpen(fileName))
      provider = TextFileProvider.open(fileName);
    else if (VortexProvider.canOpen(fileName))
      provider = VortexProvider.open(fileName);
    else
      provider = StandardProvider.create(fileName, new ReadRequest());

    // Loop through all the point in the cloud
    Message.print("LASPrint", "Processing " + provider.getPointCountEstimate() + " points");
    long pointNumber = 0;
    while ((point = provider.nextPoint()) != null) {
      // Now process it
      lasPrint.processPoint(point);
      pointNumber++;
      // Progress is reported every 100000 points, counted from 1.
      if ((pointNumber % 100000) == 0) Message.print("LASPrint", "Processed " + pointNumber + " points");
    }
    Message.print("LASPrint", "Processed all " + pointNumber + " points");

    // Done
    provider.close();
    // Closing the BufferedWriter flushes the rows still held in its buffer; without this the tail
    // of the output would be lost.
    lasPrint.writer.close();

    Message.print("LASPrint", "Done");
    Start.exit(0);
  }
}
