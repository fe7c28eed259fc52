/*
 * Renders each point group (scan pose) of an E57 file as a flat image by placing every point's
 * colour at its columnIndex and rowIndex cell, writes the images, and lists each written image
 * with its pose translation and pan, tilt and roll angles in a tab-separated CSV.
 * createImagesRowColumn walks the point groups in order, calls createRowColumnImage for each,
 * picks and checks the target file name, then appends the CSV row; main runs it with defaults for
 * everything but the E57 path.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.image.ImageWriteManager;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

/**
 * Exports scanner poses as column-images from E57-file.
 *
 * To export images from a file called "test.e57": Run with arguments, like
 *   -file../test.e57
 * where "file"-argument gives the E57-file.
 */
public final class ExportVirtualImages {
    // Not instantiable
    private ExportVirtualImages() {
    }

    /**
     * Canonical paths resolve '..' and links before the prefix test; appending a separator keeps
     * base /out/img from matching /out/img2/x.jpg.
     */
    private static boolean isInside(final File dir, final File file) throws IOException {
        final String base = dir.getCanonicalPath();
        final String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Returns null when the pose lacks either index stream, so the caller skips it. Pixels no
     * point lands on stay opaque black.
     */
    private static BufferedImage createRowColumnImage(final E57Reader e57, final CompressedVectorReader pose) throws Exception {
        // Need 'columnIndex' and 'rowIndex'-values to arrange points into column images.
        final DataTypeInteger columnIndexAttr = (DataTypeInteger)pose.getVector().getStream("columnIndex");
        if (columnIndexAttr == null)
            return null;
        final DataTypeInteger rowIndexAttr = (DataTypeInteger)pose.getVector().getStream("rowIndex");
        if (rowIndexAttr == null)
            return null;

        // How big is the image?
        final int numColumns = 1 + (int)columnIndexAttr.getMaximum();
        // Indices start at 0, so a maximum rowIndex of 999 gives 1000 rows; the columns above are
        // sized by the same rule.
        final int numRows = 1 + (int)rowIndexAttr.getMaximum();

        // Clear to black
        final BufferedImage image = new BufferedImage(numColumns, numRows, BufferedImage.TYPE_INT_ARGB);
        // 255<<24 is full alpha with zero colour channels, that is, opaque black.
        for (int r = 0; r < numRows; r++)
            for (int c = 0; c < numColumns; c++)
                image.setRGB(c, r, (255<<24) | (0<<16) | (0<<8) | 0);

        Message.print("ExportVirtualImages", "Drawing row-column points on image " + numColumns + "x" + numRows);
        long pointCount = 0;
        final E57PointCloudProvider provider = new E57PointCloudProvider(e57, pose, true);
        while (true) {
            final CloudPoint pt = provider.nextPoint();
            if (pt == null)
                break;

            // With 1000 rows, a point with rowIndex 0 is drawn at y 999 and one with rowIndex 999
            // at y 0.
            pointCount++;

            // We flip the Y-axis, so row 0 is at the bottom of the image.
            image.setRGB(pt.getNamedAttributeValue("columnIndex").asInt(), numRows-1 - pt.getNamedAttributeValue("rowIndex").asInt(), pt.getColor());
        }
        // The two counts differ when the grid has empty cells or several points share a cell, in
        // which case the later point's colour replaces the earlier one.
        Message.print("ExportVirtualImages", "Drawn " + pointCount + " points for " + (numColumns*numRows) + " pixels");

        return image;
    }

    /**
     * Creates images for files.
     *
     * @param e57Path E57-file
     * @param csvPath Positions of the images are written to this CSV-file.
     *                If null, defaults are used.
     * @param imageDir Directory where images are to be written, will be created if not existing.
     *                 If null, defaults are used (name of 'e57Path' with "image"+i).
     * @param extension Export image format, like '.jpg' or '.png'. If null, defaults are used.
     * @param progress Monitor to report the progress of the export,
     *                 or null to ignore monitoring
     * @throws Exception If fails due to I/O error or similar
     */
    public static void createImagesRowColumn(final String e57Path, String csvPath, String imageDir, String extension, final ProgressMonitor progress) throws Exception {
        // Defaults ?
        if (csvPath == null)
            csvPath = FileSystem.replaceExtension(e57Path, "images.csv");

        // Prepare CSV-file for writing
        final BufferedWriter writer = new BufferedWriter(new TrackedFileWriter(csvPath), 1024*16);
        // Columns are the image file name, the pose translation, then the angles derived from the
        // pose rotation. Only poses whose image was written get a row.
        writer.write("Name\tX\tY\tZ\tPan\tTilt\tRoll");
        writer.newLine();

        // Read the file.
        final E57Reader e57 = new E57Reader(e57Path);
        final CompressedVectorReader[] pointGroups = e57.getPointGroupReaders();
        final int numPoses = pointGroups.length;
        Message.print("ExportVirtualImages", "Found " + numPoses + " poses");
        if (progress != null)
            progress.newTask("Processing poses", 0, numPoses);

        // Cancellation is checked before each pose, so a started pose is always finished; progress
        // counts poses from 1.
        for (int i = 0; i < numPoses; i++) {
            if (progress != null && progress.shouldCancel()) {
                Message.printWarning("ExportVirtualImages", "Processing cancelled by user");
                break;
            }
            if (progress != null)
                progress.positionWithMessage(i+1, "Processed poses " + (i+1) + "/" + numPoses);

            Message.print("ExportVirtualImages", "Creating pose " + i);
            final CompressedVectorReader pose = pointGroups[i];
            final BufferedImage image = createRowColumnImage(e57, pose);
            // Poses without row and column indices produce neither an image nor a CSV row.
            if (image == null) {
                Message.print("ExportVirtualImages", "Unable to create row-column image " + i);
                continue;
            }

            // Defaults ?
            if (extension == null)
                extension = ".jpg";

            // Write image
            String imageFileName;
            // Without imageDir the image sits beside the E57 file, its extension replaced by
            // image<i>, then .<pose name> when named, then the format extension; with imageDir it
            // is <imageDir>/<pose name or image<i>><extension>.
            if (imageDir == null) {
                String poseName = "";
                if (pose.getName() != null)
                    poseName = "." + pose.getName();
                imageFileName = FileSystem.replaceExtension(e57Path, "image" + i + poseName + extension);
            } else {
                if (!FileSystem.exists(imageDir))
                    new File(imageDir).mkdirs();
                String poseName = "image" + i;
                if (pose.getName() != null)
                    poseName = pose.getName();
                imageFileName = imageDir + "/" + poseName + extension;
            }
            // The containment base matches the chosen layout: the E57 file's parent directory
            // without imageDir, imageDir otherwise. A pose name with separators or '..' that
            // resolves outside it skips the pose.
            final File imageBase = imageDir == null ? new File(e57Path).getAbsoluteFile().getParentFile() : new File(imageDir);
            if (!isInside(imageBase, new File(imageFileName))) {
                Message.printWarning("ExportVirtualImages", "Skipping pose " + i + ", image file is not within the image directory");
                continue;
            }
            final String name = FileSystem.getName(imageFileName, true);
            ImageWriteManager.write(imageFileName, image);

            // Add position of the pose into CSV-file.
            final OPoint3D t = pose.getTranslation();
            // a holds pan in X, tilt in Y and roll in Z, matching the CSV header order.
            final OPoint3D a = ViewProjection.getPanTiltRollAngles(pose.getRotation());
            writer.write(name + "\t" + t.getX() + "\t" + t.getY() + "\t" + t.getZ() + "\t" + a.getX() + "\t" + a.getY() + "\t" + a.getZ());
            writer.newLine();
        }
        // Closing the writer flushes its 16 KB buffer, so the CSV is complete only after this
        // call.
        e57.closeFile();
        writer.close();
    }

    /**
     * Exports scanner poses as column-images from E57-file.
     *
     * @param args Command line
     */
    public static void main(final String[] args) {
        try {
            final Arguments arguments = new Arguments(args);

            Start.init(args);

            // Only -file is read; CSV path, image directory and extension take their defaults, and
            // exceptions from the export reach the catch below, giving exit code 1.
            final String e57Path = arguments.getValue("file");

            /*
            * Let's run the process to export images from E57-file.
            */
            createImagesRowColumn(e57Path, null, null, null, null);

            /*
            * Exit without any exceptions.
            */
            Start.exit(0);
        } catch (final Exception e) {
            Message.printError("ExportVirtualImages", e, "Error while exporting images");
            Start.exit(1);
        }
    }
}
