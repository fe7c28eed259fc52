/*
 * Dumps every point of an E57 file as tab-separated text beside the source file: all points go to
 * <path>.points.txt and the first hundred also to <path>.points_first100.txt, both with the same
 * header, and the XML model goes to <path>.model.xml. startExport reads points one by one from an
 * E57PointCloudProvider until it returns null and writes each row to the writers; main runs it
 * with values from the command line.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.tool.Colors;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.BufferedWriter;
import java.io.File;

/**
 * Exports point attributes from E57-file into "points.txt"-file.
 * The application writes the first hundred and all the points as simple tab-delimited values.
 *
 * To export a file called "test.e57": Run with arguments, like
 *   -file../test.e57 -fileCRS CRS0
 * where "file"-argument gives the E57-file,
 *       "fileCRS"-argument the coordinate system in use.
 */
public final class ExportPoints {
    // Not instantiable
    private ExportPoints() {
    }

    /**
     * Exports points from E57-file.
     *
     * @param e57Path E57-file of the point cloud
     * @param fileCRS Coordinate Reference System of E57
     * @param directory Output directory (not used)
     * @param progress Monitor to report the progress of the export,
     *                 or null to ignore monitoring
     */
    public static void startExport(final String e57Path, final String fileCRS, final File directory, final ProgressMonitor progress) {
        // The directory and fileCRS parameters do not change where or how output is written;
        // fileCRS only appears in the log line. Exceptions are printed and not rethrown, so
        // callers see no failure.
        try {
            Message.print("ExportPoints", "Exporting E57 points");
            Message.print("ExportPoints", "File is '" + e57Path + "' (CRS " + fileCRS + ")");

            final E57PointCloudProvider provider = new E57PointCloudProvider(e57Path);

            /*
            * Write the XML model of the E57-file.
            */
            provider.getReader().dumpXml(e57Path + ".model.xml");

            final PointAttribute[] attributes = provider.getPointAttributes();
            for (int i = 0; i < attributes.length; i++)
                Message.print("ExportPoints", "Attribute " + i + " : " + attributes[i]);

            /*
            * Let's create the writer for all points. Start with the header row.
            */
            final BufferedWriter pointsWriter = new BufferedWriter(new TrackedFileWriter(e57Path + ".points.txt"), 1024 * 1024);
            // The first five columns are fixed; each provider attribute follows with the prefix
            // e57., in the order of getPointAttributes, which the row loop repeats by index.
            pointsWriter.write("x\ty\tz\tintensity\tcolor");
            for (int i = 0; i < attributes.length; i++)
                pointsWriter.write("\te57." + attributes[i].getName());
            pointsWriter.newLine();

            /*
            * Creates the writer for the first hundred points, with the same
            * header row.
            */
            final BufferedWriter sampleWriter = new BufferedWriter(new TrackedFileWriter(e57Path + ".points_first100.txt"), 1024 * 16);
            sampleWriter.write("x\ty\tz\tintensity\tcolor");
            for (int i = 0; i < attributes.length; i++)
                sampleWriter.write("\te57." + attributes[i].getName());
            sampleWriter.newLine();

            // The estimate only sizes the progress task and the log line; the loop ends on a null
            // point, so the written count may differ from it.
            final long totalPointCount = provider.getPointCountEstimate();
            long pointCount = 0;
            Message.print("ExportPoints", "Reading " + totalPointCount + " points");
            if (progress != null)
                progress.newTask("Importing points", 0, totalPointCount);

            while (true) {
                final CloudPoint pt = provider.nextPoint();
                if (pt == null)
                    break;

                /*
                * Writes point and its attributes.
                */
                pointsWriter.write(pt.getX() + "\t" + pt.getY() + "\t" + pt.getZ() + "\t" + pt.getIntensity() + "\t" + Colors.toString(pt.getColor()));
                // Attribute values are fetched by the same index as the header, so 1-based column
                // 6+i holds attribute i.
                for (int i = 0; i < attributes.length; i++)
                    pointsWriter.write("\t" + pt.getAttributeValue(i).asString());
                pointsWriter.newLine();

                // Counting before the sample test means pointCount <= 100 admits exactly points 1
                // through 100.
                pointCount++;

                /*
                * Let's write the first one hundred points to sample too.
                */
                if (pointCount <= 100) {
                    sampleWriter.write(pt.getX() + "\t" + pt.getY() + "\t" + pt.getZ() + "\t" + pt.getIntensity() + "\t" + Colors.toString(pt.getColor()));
                    for (int i = 0; i < attributes.length; i++)
                        sampleWriter.write("\t" + pt.getAttributeValue(i).asString());
                    sampleWriter.newLine();
                }

                if (progress != null)
                    progress.positionWithMessage(pointCount, "Importing " + pointCount + "/" + totalPointCount + " points");
                // Cancelling ends reading early; the files below are still closed and keep the
                // rows written so far.
                if (progress != null && progress.shouldCancel())
                    break;
            }

            Message.print("ExportPoints", "Read " + pointCount + " (valid) points");

            // The writers are closed after the provider; closing them flushes their 1 MB and 16 KB
            // buffers.
            provider.close();
            pointsWriter.close();
            sampleWriter.close();
            Message.print("ExportPoints", "Done");
        } catch (final Exception e) {
            Message.printError("ExportPoints", e, "Error while start exporting points");
        }
    }

    /**
     * Exports point attributes from E57-file into "points.txt"-file.
     *
     * @param args Command line
     */
    public static void main(final String[] args) {
        try {
            final Arguments arguments = new Arguments(args);

            Start.init(args);

            // No output directory or progress monitor is passed, so outputs always land beside the
            // E57 file.
            final String e57Path = arguments.getValue("file");
            final String fileCRS = arguments.getValue("fileCRS");

            /*
            * Let's run the process to export points from E57-file.
            */
            startExport(e57Path, fileCRS, null, null);

            /*
            * Exit without any exceptions.
            */
            Start.exit(0);
        } catch (final Exception e) {
            Message.printError("ExportPoints", e, "Error while exporting points");
            Start.exit(1);
        }
    }

}
