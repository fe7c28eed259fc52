package com.torvibex.tool.image;

import com.torvibex.tool.Colors;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.buffer.DoubleBuffer;
import com.torvibex.tool.buffer.FloatBuffer;
import com.torvibex.tool.buffer.IntBuffer;
import com.torvibex.tool.buffer.ShortBuffer;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.image.raster.ByteRaster;
import com.torvibex.tool.image.util.GeoreferenceFile;
import com.torvibex.tool.itemio.FileOutput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Color;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Manager of the various image writers available to the application. Users of
 * this class never have to use the individual {@code I_ImageWriter} writers.
 * They simply register these classes with this class and this manager can then
 * write any specified {@code StandardImage} to a named file or a
 * {@code FileOutput} channel.
 */
public final class ImageWriteManager {
    // Image write property names.

    /**
     * Image type property.
     */
    public final static String WRITE_TYPE = "type";
    /**
     * Pixel size property.
     */
    public final static String WRITE_PIXELSIZE = "pixelsize";
    /**
     * Image quality. Can be one of the {@code WriteOptions.COMPRESSION*}
     * constants.
     */
    public final static String WRITE_QUALITY = "quality";
    /**
     * JPEG image quality. An integer property in the range 0-100.
     */
    public final static String WRITE_JPEG_QUALITY = "JPEGQuality";
    /**
     * Image compression type. Can be one of the {@code WriteOptions.COMPRESSION*} constants.
     */
    public final static String WRITE_COMPRESSION = "compression";
    /**
     * Image written as gray (multi- to grayscale).
     */
    public final static String WRITE_GRAYSCALE = "grayscale";
    /**
     * Image grayscale threshold.
     */
    public final static String WRITE_THRESHOLD = "threshold";
    /**
     * Multi-resolution mode. Boolean property.
     */
    public final static String WRITE_MULTIRESOLUTION = "multiresolution";

    /**
     * Affine transform definition X0.
     */
    public final static String WRITE_X0 = "x0";
    /**
     * Affine transform definition Y0.
     */
    public final static String WRITE_Y0 = "y0";
    /**
     * Affine transform definition DX.
     */
    public final static String WRITE_DX = "dx";
    /**
     * Affine transform definition DY.
     */
    public final static String WRITE_DY = "dy";
    /**
     * Affine transform definition DXY.
     */
    public final static String WRITE_DXY = "dxy";
    /**
     * Affine transform definition DYX.
     */
    public final static String WRITE_DYX = "dyx";

    /**
     * Raster datum property.
     */
    public final static String WRITE_DATUM = "datum";
    /**
     * Raster projection property.
     */
    public final static String WRITE_PROJECTION = "projection";

    /**
     * Write transparent color.
     */
    public final static String WRITE_TRANSPARENT_COLOR = "transparentcolor";

    /**
     * Write raster format image as tiled.
     */
    public final static String WRITE_TILED = "tiled";

    /**
     * Write tiled image's tile size.
     */
    public final static String WRITE_TILESIZE = "tilesize";

    /**
     * Write a RGB image as a raster.
     */
    public final static String WRITE_RGB_RASTER = "rgb_raster";

    // The list of all class names of the current registered image writer
    // factories.
    private static ArrayList<String> factoryClassNames = new ArrayList<String>();

    /**
     * Add an image writer factories from a fully qualified class name. This
     * operation is idempotent, adding the same factory more than once has no
     * effect.
     *
     * @param className fully qualified class name
     */
    public static void addFactory(String className) {
        // Null names are ignored, so the list never holds null.
        if (className == null) {
            return;
        }
        // Every access to the static list locks on the list itself. Any new accessor must do the
        // same.
        synchronized (factoryClassNames) {
            // Keeps the list free of duplicates, so getAllWriters instantiates each class only
            // once.
            if (!factoryClassNames.contains(className)) {
                factoryClassNames.add(className);
            }
        }
    }

    /**
     * Remove an image writer factories from a fully qualified class name.
     *
     * @param className fully qualified class name
     */
    public static void removeFactory(String className) {
        if (className == null) {
            return;
        }
        synchronized (factoryClassNames) {
            factoryClassNames.remove(className);
        }
    }

    /**
     * Test if we have specified a writer factory class name.
     *
     * @param className fully qualified class name
     * @return {@code true} if a factory has been registered with the specified
     * class name, {@code false} otherwise
     */
    public static boolean hasFactory(String className) {
        // A null name gives false, because null is never added.
        synchronized (factoryClassNames) {
            return factoryClassNames.contains(className);
        }
    }

    /**
     * Remove all registered image writer factories.
     */
    public static void clearFactories() {
        synchronized (factoryClassNames) {
            factoryClassNames.clear();
        }
    }

    /**
     * List all registered image writer factories.
     *
     * @return registered image writer factories
     */
    public static String [] listFactories() {
        synchronized (factoryClassNames) {
            // Returns a snapshot copy, so later registry changes do not affect it.
            return factoryClassNames.toArray(new String[0]);
        }
    }

    /**
     * Return all the available image writer. The operation can involve
     * instantiating image writers from the registered class names. Not
     * instantiatable writers are skipped.
     *
     * @return all available image writers
     */
    public static I_ImageWriter[] getAllWriters() {
        // Make sure the extensions are initialized first ....
        ExtensionManager.initialize();

        ArrayList<I_ImageWriter> writers = new ArrayList<I_ImageWriter>();

        // Add any registered factories ...
        synchronized (factoryClassNames) {
            // The lock is held for the whole loop, so the list cannot change between size() and
            // get().
            for (int i = 0; i < factoryClassNames.size(); i++) {
                String className = factoryClassNames.get(i);
                try {
                    // Each call creates fresh writer instances, so each class needs a public
                    // no-argument constructor and must implement I_ImageWriter. Any failure,
                    // including a wrong type, is logged and that class is skipped, so the result
                    // can be empty.
                    writers.add( (I_ImageWriter) Class.forName(className).
                                 newInstance());
                } catch (Exception e) {
                    Message.printError("ImageWriteManager", e,
                                       "Error while loading class '" + className + "'");
                }
            }
        }

        // Convert to an array and return ...
        return writers.toArray(new I_ImageWriter[0]);
    }

    /**
     * Return all the available image file formats. The operation can involve
     * instantiating image writers from the registered class names.
     *
     * @return all available formats
     */
    public static ImageFormat[] getAllFormats() {
        ArrayList<ImageFormat> formats = new ArrayList<ImageFormat>();

        I_ImageWriter[] writers = getAllWriters();
        for (int i = 0; i < writers.length; i++) {
            // Formats are appended per writer in registration order and duplicates are not
            // removed. Two writers sharing an extension give two entries.
            ImageFormat[] formats_ = writers[i].getFormats();
            for (int j = 0; j < formats_.length; j++) {
                formats.add(formats_[j]);
            }
        }

        return formats.toArray(new ImageFormat[0]);
    }

    /*
     * Return the format of the given writer that accepts the file name.
     * Return 'null' if not found.
     */
    private static ImageFormat findFormat(I_ImageWriter writer, String fileName) {
        ImageFormat[] formats = writer.getFormats();
        for (int i = 0; i < formats.length; i++) {
            if (formats[i].acceptsFile(fileName)) {
                return formats[i];
            }
        }
        return null;
    }

    /**
     * Create an image writer for the given file name from a list of available
     * image writers. The ending of the file will match the file formats stored
     * by the image writers.
     *
     * @param fileName file name
     * @return image writer
     */
    public static I_ImageWriter createWriter(String fileName) {
        // Sanity check ...
        if (fileName == null) {
            // A null name returns null without the warning below.
            return null;
        }

        // Get all our available image writers ...
        I_ImageWriter[] writers = getAllWriters();
        // Writers are tried in registration order and the first one with a format accepting the
        // name wins. Registration order therefore decides between writers that share an extension.
        for (int i = 0; i < writers.length; i++) {
            I_ImageWriter writer = writers[i];
            ImageFormat format = findFormat(writer, fileName);
            if (format != null) {
                return writer;
            }
        } // for

        Message.printWarning("ImageWriteManager",
            "No image writer found for '" + fileName + "'");
        return null;
    }

    /**
     * Add default image writing properties to the given image property list. The type
     * will be determined from the file name ending. The pixel size will be set to 24.
     * No default image quality is set (be wary of this in writing multi-resolution images).
     *
     * @param properties properties
     * @param fileName   file name
     * @return properties
     */
    private static Properties withDefaults(Properties properties, String fileName, I_ImageWriter writer) {
        // Non-null properties are modified in place, so the caller's object gains the type and
        // pixel size defaults. Values already set are never overwritten.
        if (properties == null) {
            properties = new Properties();
        }
        // Check for defaults ...
        if (properties.getProperty(WRITE_TYPE) == null) {
            // findFormat cannot return null here because every caller gets the writer from
            // createWriter with the same file name, and createWriter only returns a writer that
            // has a format accepting that name.
            properties.setProperty(WRITE_TYPE, findFormat(writer, fileName).getFileExtension());
        }
        if (properties.getProperty(WRITE_PIXELSIZE) == null) {
            properties.setProperty(WRITE_PIXELSIZE, "" + WriteOptions.PIXELSIZE_24);
        }
        return properties;
    }

    /**
     * Write a buffered image to a file. The properties are determined from the file name
     * and default properties are set, unless you set the properties explicitly.
     *
     * @param fileName image file name
     * @param image    image to write
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus write(String fileName, BufferedImage image) throws Exception {
        return write(fileName, image, null, null);
    }

    /**
     * Write a buffered image to a file. The properties are determined from the file name
     * and default properties are set, unless you set the properties explicitly.
     *
     * @param fileName image file name
     * @param image    image to write
     * @param monitor  progress monitor (may be {@code null})
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus write(String fileName, BufferedImage image,
        Properties properties, ProgressMonitor monitor) throws Exception {
        // Sanity check ...
        I_ImageWriter writer = null;
        // If no registered writer accepts the name, a status of 2 is returned instead of an
        // exception. Exceptions come only from the writer itself.
        if ((writer = createWriter(fileName)) == null) {
            Message.printError("ImageWriteManager", null,
                "Unable to write image '" + fileName + "'");
            return new WriteStatus(2);
        }

        // Write it ....
        return writer.write(fileName, image, withDefaults(properties, fileName, writer), monitor);
    }

    /**
     * Write a standard image to a file. The properties are determined from the file name
     * and default properties are set, unless you set the properties explicitly.
     *
     * @param fileName image file name
     * @param image    image to write
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus write(String fileName, StandardImage image) throws Exception {
        return write(fileName, image, null, null);
    }

    /**
     * Write a standard image to a file. The properties are determined from the file name
     * and default properties are set, unless you set the properties explicitly.
     *
     * @param fileName image file name
     * @param image    image to write
     * @param monitor  progress monitor (may be {@code null})
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus write(String fileName, StandardImage image,
        Properties properties, ProgressMonitor monitor) throws Exception {
        // Sanity check ...
        I_ImageWriter writer = null;
        if ((writer = createWriter(fileName)) == null) {
            Message.printError("ImageWriteManager", null,
                "Unable to write image '" + fileName + "'");
            return new WriteStatus(2);
        }

        // Write it ....
        return writer.write(fileName, image, withDefaults(properties, fileName, writer), monitor);
    }

    /**
     * Implement output to an file output channel.
     *
     * @param fileName   file name used for identification purposes (may not be a valid file name)
     * @param fileOutput file output channel
     * @param properties properties to use in writing (can be {@code null}, use defaults)
     * @param monitor    progress monitor (may be {@code null})
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus writeFileOutput(String fileName, FileOutput fileOutput, StandardImage image,
        Properties properties, ProgressMonitor monitor) throws Exception {
        // Sanity check ...
        I_ImageWriter writer = null;
        // The name here only selects the writer and the default type, while the data goes to
        // fileOutput. It need not be a real path, but it must end in an extension some writer
        // accepts.
        if ((writer = createWriter(fileName)) == null) {
            Message.printError("ImageWriteManager", null,
                "Unable to write image '" + fileName + "'");
            return new WriteStatus(2);
        }

        // Write it ....
        return writer.writeFileOutput(fileOutput, image, withDefaults(properties, fileName, writer), monitor);
    }

    /**
     * Parse a command line string and extract the write properties that are in the string.
     *
     * @param commandLine command line string
     * @return image write properties
     */
    public static Properties getWriteProperties(String commandLine) {
        // These separator sets define the accepted command line syntax. Changing them changes how
        // existing command lines parse.
        return Arguments.getProperties(commandLine, ";,", "=:");
    }

    /**
     * Print out the available write property information.
     */
    public static void printAllWritePropertyInfo() {
        I_ImageWriter[] writers = getAllWriters();
        for (int i = 0; i < writers.length; i++) {
            // Get all the extensions for the different writers ...
            I_ImageWriter writer = writers[i];
            ImageFormat[] formats = writer.getFormats();
            for (int j = 0; j < formats.length; j++) {
                // Print extension property info ...
                ImageFormat format = formats[j];
                // This is called once per format, so a writer with several formats prints its info
                // several times.
                writer.printPropertyInfo(format.getFileExtension());
            } // j
        } // i
    } // printAllWritePropertyInfo

    /**
     * Create an affine transform from image transform properties.
     *
     * @param properties properties
     * @return an affine transform based on the passed properties, {@code null} if invalid properties
     */
    public static AffineTransform getTransform(Properties properties) {
        if (properties == null) {
            return null;
        }

        // Get the transform definition ...
        double x0;
        // x0, y0, dx and dy are all required, and any missing one gives null. A value that is
        // present but not numeric throws NumberFormatException instead of returning null.
        if (properties.getProperty(WRITE_X0) != null) {
            x0 = Double.parseDouble(properties.getProperty(WRITE_X0));
        } else {
            return null;
        }
        double y0;
        if (properties.getProperty(WRITE_Y0) != null) {
            y0 = Double.parseDouble(properties.getProperty(WRITE_Y0));
        } else {
            return null;
        }
        double dx;
        if (properties.getProperty(WRITE_DX) != null) {
            dx = Double.parseDouble(properties.getProperty(WRITE_DX));
        } else {
            return null;
        }
        double dy;
        if (properties.getProperty(WRITE_DY) != null) {
            dy = Double.parseDouble(properties.getProperty(WRITE_DY));
        } else {
            return null;
        }
        // Check for optional transform definitions ...
        double dxy = Double.parseDouble(properties.getProperty(WRITE_DXY, "0.0"));
        double dyx = Double.parseDouble(properties.getProperty(WRITE_DYX, "0.0"));

        // AffineTransform takes (m00, m10, m01, m11, m02, m12), so dx is the x scale, dyx the y
        // shear, dxy the x shear and dy the y scale. With x0=1000, y0=2000, dx=10, dy=-10 and no
        // shear, pixel (3, 4) maps to (1030, 1960).
        return new AffineTransform(dx, dyx, dxy, dy, x0, y0);
    }

    /**
     * Set affine transform properties.
     *
     * @param properties properties
     * @param transform  an affine transform
     */
    public static void setTransform(Properties properties, AffineTransform transform) {
        // A null transform removes all six keys, so getTransform on the same properties returns
        // null afterwards.
        if (transform == null) {
            properties.remove(WRITE_X0);
            properties.remove(WRITE_Y0);
            properties.remove(WRITE_DX);
            properties.remove(WRITE_DY);
            properties.remove(WRITE_DXY);
            properties.remove(WRITE_DYX);
            return;
        }

        // These keys mirror getTransform, so a transform stored here reads back through
        // getTransform with the same values. Unlike getTransform, properties must not be null
        // here.
        properties.setProperty(WRITE_X0, "" + transform.getTranslateX());
        properties.setProperty(WRITE_Y0, "" + transform.getTranslateY());
        properties.setProperty(WRITE_DX, "" + transform.getScaleX());
        properties.setProperty(WRITE_DY, "" + transform.getScaleY());
        properties.setProperty(WRITE_DXY, "" + transform.getShearX());
        properties.setProperty(WRITE_DYX, "" + transform.getShearY());
    }

    /**
     * Get transparent color setting.
     *
     * @param properties properties
     * @return transparent color, {@code null} if none defined
     */
    public static Color getTransparentColor(Properties properties) {
        if (properties == null) {
            return null;
        }

        // Check if transparent color defined ...
        String colorDef;
        if ((colorDef = properties.getProperty(WRITE_TRANSPARENT_COLOR)) == null) {
            return null;
        }

        // Get color ...
        return Colors.parseColor(colorDef, null);
    }

    /**
     * Set the transparent color property.
     *
     * @param properties properties
     * @param color      transparent color, use {@code null} to de-set
     */
    public static void setTransparentColor(Properties properties, Color color) {
        if (color == null) {
            // properties must not be null. A null color removes the key, so getTransparentColor
            // then returns null.
            properties.remove(WRITE_TRANSPARENT_COLOR);
            return;
        }

        // Set color ...
        properties.setProperty(WRITE_TRANSPARENT_COLOR, Colors.toString(color));
    }

    /**
     * Write a byte raster image.
     *
     * @param fileName      file name
     * @param byteRaster    byte raster
     * @param geoTransform geographic transform of the image, {@code null}
     *                     if not known
     * @param monitor       progress monitor (may be {@code null})
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus writeByteRaster(String fileName, ByteRaster byteRaster,
        AffineTransform geoTransform, ProgressMonitor monitor) throws Exception {
        Properties properties = new Properties();
        // Pixel size is taken from the raster's bits per sample, so the default of 24 from
        // withDefaults never applies on this path.
        properties.setProperty(WRITE_PIXELSIZE, "" + byteRaster.getSampleModel().getBitsPerSample());
        properties.setProperty(WRITE_COMPRESSION, WriteOptions.COMPRESSION_ZLIB);
        // These three settings are fixed, and callers cannot pass their own compression or
        // multi-resolution choice through this method.
        properties.setProperty(WRITE_MULTIRESOLUTION, "false");

        // The transform goes into the properties before writing, so the writer receives it both
        // here and through the RasterImage.
        if (geoTransform != null) {
            setTransform(properties, geoTransform);
        }

        // Write byte raster ...
        WriteStatus status = write(fileName,
            new RasterImage(byteRaster, byteRaster.getColorModel(), geoTransform),
            properties, monitor);

        // The georeference file is written after the image, whatever status the write returned. If
        // the write throws, it is not written at all.
        if (geoTransform != null) {
            GeoreferenceFile.write(fileName, geoTransform);
        }

        return status;
    }

    /**
     * Write an byte raster image.
     *
     * @param fileName file name
     * @param width width in pixels
     * @param height height in pixels
     * @param data byte data
     * @param noDataValue no-data value, use {@code null} if none
     * @param geoTransform geographic transform of the image, {@code null}
     *                     if not known
     * @param monitor  progress monitor
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus writeRasterInt8(String fileName, int width, int height,
        byte[] data, Double noDataValue, AffineTransform geoTransform, ProgressMonitor monitor) throws Exception {
        // A null no-data value becomes 1E100, so the color model always receives a number.
        if (noDataValue == null) {
            noDataValue = 1E100;
        }

        // Build raster from data (sample type 102: int8) ...
        ImageColorModel colorModel = new ImageColorModel(
            new String[]{"Gray"}, null, null, noDataValue, true);
        // Every typed variant builds a single-band gray raster with this layout. They differ only
        // in the sample type code and the byte conversion.
        ImageSampleModel sampleModel = new ImageSampleModel(1, 1,
            102, 0, false);

        // Write raster ..
        return writeByteRaster(fileName,
            new ByteRaster(sampleModel, colorModel, width, height, data),
            geoTransform, monitor);
    }

    /**
     * Write an int16 raster image.
     *
     * @param fileName file name
     * @param width width in pixels
     * @param height height in pixels
     * @param data int16 data
     * @param noDataValue no-data value, use {@code null} if none
     * @param geoTransform geographic transform of the image, {@code null}
     *                     if not known
     * @param monitor  progress monitor
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus writeRasterInt16(String fileName, int width, int height,
        int[] data, Double noDataValue, AffineTransform geoTransform, ProgressMonitor monitor) throws Exception {
        if (noDataValue == null) {
            noDataValue = 1E100;
        }

        // Build raster from data (sample type 104: int16) ...
        ImageColorModel colorModel = new ImageColorModel(
            new String[]{"Gray"}, null, null, noDataValue, true);
        ImageSampleModel sampleModel = new ImageSampleModel(1, 1,
            104, 0, false);
        // The int16 samples arrive as an int array and are converted to bytes before the raster is
        // built.
        byte[]data_ = ShortBuffer.toByteBuffer2(data);

        // Write raster ..
        return writeByteRaster(fileName,
            new ByteRaster(sampleModel, colorModel, width, height, data_),
            geoTransform, monitor);
    }

    /**
     * Write an int32 raster image.
     *
     * @param fileName file name
     * @param width width in pixels
     * @param height height in pixels
     * @param data int32 data
     * @param noDataValue no-data value, use {@code null} if none
     * @param geoTransform geographic transform of the image, {@code null}
     *                     if not known
     * @param monitor  progress monitor
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus writeRasterInt32(String fileName, int width, int height,
        int[] data, Double noDataValue, AffineTransform geoTransform, ProgressMonitor monitor) throws Exception {
        if (noDataValue == null) {
            noDataValue = 1E100;
        }

        // Build raster from data (sample type 106: int32) ...
        ImageColorModel colorModel = new ImageColorModel(
            new String[]{"Gray"}, null, null, noDataValue, true);
        ImageSampleModel sampleModel = new ImageSampleModel(1, 1,
            106, 0, false);
        byte[]data_ = IntBuffer.toByteBuffer(data);

        // Write raster ..
        return writeByteRaster(fileName,
            new ByteRaster(sampleModel, colorModel, width, height, data_),
            geoTransform, monitor);
    }

    /**
     * Write an float32 raster image.
     *
     * @param fileName file name
     * @param width width in pixels
     * @param height height in pixels
     * @param data float32 data
     * @param noDataValue no-data value, use {@code null} if none
     * @param geoTransform geographic transform of the image, {@code null}
     *                     if not known
     * @param monitor  progress monitor
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus writeRasterFloat32(String fileName, int width, int height,
        float[] data, Double noDataValue, AffineTransform geoTransform, ProgressMonitor monitor) throws Exception {
        if (noDataValue == null) {
            noDataValue = 1E100;
        }

        // Build raster from data (sample type 108: float32) ...
        ImageColorModel colorModel = new ImageColorModel(
            new String[]{"Gray"}, null, null, noDataValue, true);
        ImageSampleModel sampleModel = new ImageSampleModel(1, 1,
            108, 0, false);
        byte[]data_ = FloatBuffer.toByteBuffer(data);

        // Write raster ..
        return writeByteRaster(fileName,
            new ByteRaster(sampleModel, colorModel, width, height, data_),
            geoTransform, monitor);
    }

    /**
     * Write an float64 raster image.
     *
     * @param fileName file name
     * @param width width in pixels
     * @param height height in pixels
     * @param data float64 data
     * @param noDataValue no-data value, use {@code null} if none
     * @param geoTransform geographic transform of the image, {@code null}
     *                     if not known
     * @param monitor  progress monitor
     * @return write status
     * @throws Exception something went wrong
     */
    public static WriteStatus writeRasterFloat64(String fileName, int width, int height,
        double[] data, Double noDataValue, AffineTransform geoTransform, ProgressMonitor monitor) throws Exception {
        if (noDataValue == null) {
            noDataValue = 1E100;
        }

        // Build raster from data (sample type 109: float64) ...
        ImageColorModel colorModel = new ImageColorModel(
            new String[]{"Gray"}, null, null, noDataValue, true);
        ImageSampleModel sampleModel = new ImageSampleModel(1, 1,
            109, 0, false);
        byte[]data_ = DoubleBuffer.toByteBuffer(data);

        // Write raster ..
        return writeByteRaster(fileName,
            new ByteRaster(sampleModel, colorModel, width, height, data_),
            geoTransform, monitor);
    }

    // Inhibit instantiation.
    private ImageWriteManager() {
    }
}
