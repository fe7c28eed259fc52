/*
 * Extracts the embedded images and their masks from one or several E57 files into an output
 * directory, and records each exported image's position twice: as a photo in an OVF PhotoProject
 * and as a tab-separated row in a matching CSV file. The public entry points open the E57 reader,
 * create the directory, project and CSV writer, then hand every ImageReader to exportImage, which
 * writes the files and calls writeImageRow for the project and CSV entries. The project and writer
 * are shared by all images of a run and are saved and closed only after the image loop, since rows
 * build up in them until then. For several files, a combined set and a numbered per-file set are
 * filled side by side.
 */
package com.torvibex.orbitx.pointcloud.format.e57;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoAttributes;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.tool.Strings;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.TrackedFileOutputStream;
import com.torvibex.tool.io.TrackedFileWriter;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Exports images (and masks) from an E57-file into an image-directory.
 * The positions of the images are stored into "positions.ovf" project and
 * "positions.csv".
 *
 * To export a file called "test.e57": Run with arguments, like
 *   -file../test.e57 -fileCRS CRS0
 * where "file"-argument gives the E57-file,
 *       "fileCRS"-argument the coordinate system in use.
 */
public final class ExportImages {
    // Not instantiable
    private ExportImages() {
    }

    /**
     * Opens a CSV writer with a 1 MB buffer and writes the header row: X, Y, Z, then one column
     * per entry of PhotoAttributes.ALL_ATTRIBUTES in array order. writeImageRow emits values in
     * the same order, so the two loops must stay aligned. The caller owns the writer and must
     * close it, or buffered rows never reach the file.
     */
    private static BufferedWriter createWriter(final File file) throws IOException {
        /*
        * Let's create the writer for the CSV-file writing the positions
        * (this is the same as the OVF-file but in a Excel-able format).
        */
        final BufferedWriter writer = new BufferedWriter(new TrackedFileWriter(file.getPath()), 1024 * 1024);
        writer.write("X\tY\tZ");
        for (int i = 0; i < PhotoAttributes.ALL_ATTRIBUTES.length; i++) {
            writer.write("\t");
            writer.write(PhotoAttributes.ALL_ATTRIBUTES[i].getName());
        }
        writer.newLine();
        return writer;
    }

    /*
    * Tells whether the file lies within the given directory.
    */
    private static boolean isInside(final File dir, final File file) throws IOException {
        // Canonical paths resolve '..' segments and links before the comparison. A separator is
        // appended to the base, so with base /out/img the file /out/img2/a.jpg fails the prefix
        // test while /out/img/a.jpg passes.
        final String base = dir.getCanonicalPath();
        final String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /*
    * Adds the photo to the project and writes one row to the CSV-file.
    */
    private static void writeImageRow(final PhotoProject positions, final BufferedWriter headerWriter, final ImageReader reader, final String baseName) throws IOException {
        // The projection is requested in the project's own CRS; a null result means neither the
        // project nor the CSV gets a row for this image.
        final PhotoProjection photo = reader.getPhotoProjection(positions.getCRS());
        if (photo != null) {
            /*
            * Let's add photo to project. This comes with attributes
            * which we can use to read attributes again later.
            */
            final DataSetObject positionObj = positions.addPhoto(baseName, "", baseName, "", photo);

            // The CSV position is the first coordinate of the stored photo object's spatial
            // geometry.
            final Coordinate c = positionObj.getObject().getSpatialObject().listCoordinates()[0];
            headerWriter.write(c.getX() + "\t" + c.getY() + "\t" + c.getZ());
            for (int i = 0; i < PhotoAttributes.ALL_ATTRIBUTES.length; i++) {
                headerWriter.write("\t");
                // Values are read back from the stored object by attribute name; string
                // concatenation turns a null value into the text null.
                headerWriter.write("" + PhotoProject.getAttribute(positionObj, PhotoAttributes.ALL_ATTRIBUTES[i].getName()));
            }
            headerWriter.newLine();
        }
    }

    /**
     * Exports one image: builds a base name, writes the image bytes and an optional PNG mask into
     * dir, and registers the position in positions (and in positions2 when it is not null) only
     * when image bytes were written. Any exception is caught and printed here, so one failing
     * image does not stop the caller's loop over the rest.
     */
    private static void exportImage(final File dir, final PhotoProject positions, final BufferedWriter headerWriter, final PhotoProject positions2, final BufferedWriter headerWriter2, final ImageReader reader) {
        try {
            final int imageWidth = reader.getWidth();
            final int imageHeight = reader.getHeight();
            final String imageType = reader.getImageFormat();
            // Without a known format there is no file extension, so the image is skipped entirely,
            // mask included.
            if (imageType == null)
                return;
            final String imageGuid = reader.getGuid();
            final String imageName = reader.getName();
            // The base name starts from the image index passed to Strings.lpad with width 9 and
            // '0'; guid and name are appended only when both are non-empty.
            String baseName = Strings.lpad("" + reader.getIndex(), 9, '0');
            if (imageGuid.length() > 0 && imageName.length() > 0)
                baseName = baseName + "_" + imageGuid + "_" + imageName;

            Message.print("ExportImages", "Image " + reader.getIndex() + " '" + baseName + "' has size (" + imageWidth + "x" + imageHeight + "), format '" + imageType + "'");
            // The image keeps its reported format as extension, while the mask always gets the
            // suffix _mask.png.
            final File imageFile = new File(dir, baseName + "." + imageType);
            final File maskFile = new File(dir, baseName + "_mask.png");
            // Guid and name come from the E57 file and may contain separators or '..', so both
            // target files must resolve within dir before anything is written.
            if (!isInside(dir, imageFile) || !isInside(dir, maskFile)) {
                Message.printWarning("ExportImages", "Skipping image " + reader.getIndex() + ", file name '" + baseName + "' is not within the output directory");
                return;
            }
            // Stays null unless image bytes are written, and later decides whether the image is
            // registered at all.
            String imageFileName = null;
            final byte[] image = reader.getImageData();
            if (image != null) {
                Message.print("ExportImages", "Writing image data (" + image.length + " bytes)");

                /*
                * Let's write image to disk.
                */
                final FileOutputStream out = new TrackedFileOutputStream(imageFileName = imageFile.getPath());
                out.write(image, 0, image.length);
                out.close();
            }
            /*
            * Also store the mask in PNG-format.
            */
            final byte[] mask = reader.getMaskData();
            // A mask is written whenever present, even if the image had no data; such a mask gets
            // no project or CSV row.
            if (mask != null) {
                Message.print("ExportImages", "Writing image mask data (" + mask.length + " bytes)");
                final FileOutputStream out = new TrackedFileOutputStream(maskFile);
                out.write(mask, 0, mask.length);
                out.close();
            }

            /*
            * If image reference was created, add to project.
            */
            if (imageFileName == null)
                return;

            /*
            * Let's add image to CSV-file and OVF project. This comes
            * with attributes which we can use to read attributes again
            * later.
            */
            writeImageRow(positions, headerWriter, reader, baseName);
            // positions2 is the per-file project of multi-file exports; headerWriter2 is used only
            // together with it.
            if (positions2 != null)
                writeImageRow(positions2, headerWriter2, reader, baseName);
        } catch (final Exception e) {
            Message.printError("ExportImages", e, "Error while read image.");
        }
    }

    /**
     * Exports images from multiple e57 files.
     *
     * @param e57Paths E57-files of the point cloud
     * @param fileCRS Coordinate Reference System of E57
     * @param directory Output directory, allowed not to exists
     * @param progress Monitor to report the progress of the export,
     *                 or null to ignore monitoring
     * @return Name of the csv-file
     */
    public static String startExportMultipleFiles(final String[] e57Paths, final String fileCRS, final File directory, final ProgressMonitor progress) {
        // Writes all images of every listed file into one directory, filling the combined
        // positions.ovf and positions.csv plus, for the file at index i, positions{i+1}.ovf, .csv
        // and .xml. Each per-file project is saved and closed before the next file starts; the
        // combined one only after the last file. Returns the absolute path of the combined CSV, or
        // null after any exception, which is printed.
        try {
            Message.print("ExportImages", "Exporting E57 images with " + e57Paths.length + " file(s)");

            /*
            * Create directory, if not already there.
            */
            if (!directory.exists())
                directory.mkdirs();

            /*
            * Let's open image position OVF-project into which we write all
            * the images for this view.
            */
            final PhotoProject positions = new PhotoProject(new File(directory, "positions.ovf").getPath(), fileCRS, PhotoProject.createModelDefinition());

            /*
            * Let's also create the writer for the CSV-file writing the positions
            * (this is the same as the OVF-file but in a Excel-able format).
            */
            final BufferedWriter headerWriter = createWriter(new File(directory, "positions.csv"));

            // Numbering starts at 1, so e57Paths[0] produces positions1.ovf, positions1.csv and
            // positions1.xml.
            for (int i = 0; i < e57Paths.length; i++) {
                final String e57Path = e57Paths[i];
                final E57Reader e57 = new E57Reader(e57Path);
                final String posFile = "positions" + (i + 1);
                final PhotoProject positions2 = new PhotoProject(new File(directory, posFile + ".ovf").getPath(), fileCRS, PhotoProject.createModelDefinition());
                final BufferedWriter headerWriter2 = createWriter(new File(directory, posFile + ".csv"));

                /*
                * Write the XML model of the E57-file.
                */
                e57.dumpXml(new File(directory, posFile + ".xml").getAbsolutePath());

                /*
                * Images of the E57-file.
                */
                final ImageReader[] images = e57.getImageReaders();
                final int numImages = images.length;
                Message.print("ExportImages", "Importing images = " + numImages);
                // The task range is reset for every file, so progress counts images of the current
                // file only.
                if (progress != null)
                    progress.newTask("Importing images", 0, numImages);
                long imageCount = 0;
                for (final ImageReader img : images) {
                    /*
                    * Let's export this particular image directly from E57 reader
                    * and add its position to the projects.
                    */
                    exportImage(directory, positions, headerWriter, positions2, headerWriter2, img);
                    imageCount++;
                    if (progress != null)
                        progress.positionWithMessage(imageCount, "Importing " + imageCount + "/" + numImages + " images");
                    // Cancelling stops the image loop of the current file; its per-file project is
                    // still saved and closed below.
                    if (progress != null && progress.shouldCancel())
                        break;
                }

                /*
                * Let's store position info to OVF-project now and close
                * CSV-file.
                */
                positions2.writeToFile(positions2.getFileName());
                // Closing flushes the 1 MB buffer holding this file's rows.
                headerWriter2.close();
                e57.closeFile();
            }
            /*
            * Let's store position info to OVF-project now and close
            * CSV-file.
            */
            positions.writeToFile(positions.getFileName());
            headerWriter.close();
            Message.print("ExportImages", "Done");

            // The result points at the combined CSV, not at any per-file one.
            return (new File(directory, "positions.csv")).getAbsolutePath();
        } catch (final Exception e) {
            Message.printError("ExportImages", e, "Error while start exporting images with multiple E57-files");
            return null;
        }
    }

    /**
     * Exports images from E57-file.
     *
     * @param e57Path E57-file of the point cloud
     * @param fileCRS Coordinate Reference System of E57
     * @param directory Output directory, or null for default output directory
     * @param progress Monitor to report the progress of the export,
     *                 or null to ignore monitoring
     * @return Name of the csv-file
     */
    public static String startExport(final String e57Path, final String fileCRS, final File directory, final ProgressMonitor progress) {
        // Single-file variant: writes images into directory, or into a sibling folder named after
        // the E57 file when directory is null, and returns the absolute path of positions.csv
        // there, or null after any exception.
        try {
            Message.print("ExportImages", "Exporting E57 images");
            Message.print("ExportImages", "File is '" + e57Path + "' (CRS " + fileCRS + ")");

            /*
            * Reader for the E57 file.
            */
            final E57Reader e57 = new E57Reader(e57Path);
            /*
            * Creates a directory if not already there.
            */
            final File dir;
            if (directory != null)
                dir = directory;
            else {
                // Default folder: /data/sample.e57 yields /data/sample_images beside the file. A
                // file name without a dot makes substring throw, so the method then returns null.
                final String name = new File(e57Path).getName(); // "sample.e57"
                final String baseName = name.substring(0, name.lastIndexOf(".")); // "sample"

                dir = new File(new File(e57Path).getParentFile(), baseName + "_images");
            }
            if (!dir.exists())
                dir.mkdirs();

            /*
            * Write the XML model of the E57-file.
            */
            if (directory != null)
                e57.dumpXml(new File(dir, "positions.xml").getAbsolutePath());
            else
                e57.dumpXml(e57Path + ".model.xml");

            /*
            * Let's open image position OVF-project into which we write all
            * the images for this view.
            */
            final PhotoProject positions = new PhotoProject(new File(dir, "positions.ovf").getPath(), fileCRS, PhotoProject.createModelDefinition());

            /*
            * Let's also create the writer for the CSV-file writing the positions
            * (this is the same as the OVF-file but in a Excel-able format).
            */
            final BufferedWriter headerWriter = createWriter(new File(dir, "positions.csv"));

            /*
            * Images of the E57-file.
            */
            final ImageReader[] images = e57.getImageReaders();
            final int numImages = images.length;
            Message.print("ExportImages", "Exporting images = " + numImages);
            if (progress != null)
                progress.newTask("Importing images", 0, numImages);
            long imageCount = 0;
            for (final ImageReader img : images) {
                /*
                * Let's export this particular image directly from E57 reader
                * and add its position to the project.
                */
                exportImage(dir, positions, headerWriter, null, null, img);
                imageCount++;
                if (progress != null)
                    progress.positionWithMessage(imageCount, "Importing " + imageCount + "/" + numImages + " images");
                if (progress != null && progress.shouldCancel())
                    break;
            }

            /*
            * Let's store position info to OVF-project now and close
            * CSV-file.
            */
            positions.writeToFile(positions.getFileName());
            // Saving and closing happen even after a cancel, so the outputs hold the images
            // exported so far.
            headerWriter.close();
            /*
            * Close E57 reader.
            */
            e57.closeFile();
            Message.print("ExportImages", "Done");

            return (new File(dir, "positions.csv")).getAbsolutePath();
        } catch (final Exception e) {
            Message.printError("ExportImages", e, "Error while start exporting images with one E57-file");
            return null;
        }
    }

    /**
     * Exports E57-images and their masks.
     */
    public static void main(final String[] args) {
        try {
            final Arguments arguments = new Arguments(args);

            Start.init(args);

            // Both values come straight from -file and -fileCRS; the default sibling folder is
            // used, no progress is reported, and the exit code is 0 only when a CSV path comes
            // back.
            final String e57Path = arguments.getValue("file");
            final String fileCRS = arguments.getValue("fileCRS");

            /*
            * Let's run the process to export image from E57-file.
            */
            final String csvPath = startExport(e57Path, fileCRS, null, null);

            /*
            * Exit with the status of the export.
            */
            Start.exit(csvPath != null ? 0 : 1);
        } catch (final Exception e) {
            Message.printError("ExportImages", e, "Error while exporting images");
            Start.exit(1);
        }
    }
}
