package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbitx.pointcloud.format.e57.E57Writer;
import com.torvibex.orbitx.pointcloud.format.las.file.LASWriter;
import com.torvibex.orbitx.pointcloud.format.laszip.LasLibWriter;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.format.vortex.PODWriter;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.tool.Files;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A set of utility methods for writing point clouds to files.
 */
public final class StandardWriters {

    /*
    OPTION_BLOCK_SIZE
    Option for the preferred block size (write buffer size).
     */
    public static final String OPTION_BLOCK_SIZE = "block.size";

    /*
    OPTION_DENSITY_FILTER_THRESHOLD
    Option for the threshold for the density filter.
     */
    public static final String OPTION_DENSITY_FILTER_THRESHOLD
            = "density.filter.threshold";

    /*
    OPTION_WRITE_ATTRIBUTE
    Option whether data should be written for an attribute or not.
    e.g. write.attribute.gpstime=false
     */
    public static final String OPTION_WRITE_ATTRIBUTE = "write.attribute.";

    /*
    OPTION_INTENSITY_8BIT
    Whether intensity is saved at 16bit or 8bit.
     */
    public static final String OPTION_INTENSITY_8BIT = "intensity.8bit";

    /*
    OPTION_CLASSIFICATION
    Option whether classification should be written to the file (if it exists).
    The format will depend on the file format.
     */
    public static final String OPTION_CLASSIFICATION = "classification";

    /*
    OPTION_COLORIZE_RGB
    Option whether RGB colours should be written, or points should be colorized
    on the intensity attribute.
     */
    public static final String OPTION_COLORIZE_RGB = "colorize.rgb";

    /*
    OPTION_COLORIZE_APPLY_SHADING
    Option whether a diffuse shading effect should be applied when writing 
    colorized RGB values.
     */
    public static final String OPTION_COLORIZE_APPLY_SHADING
            = "colorize.apply.shading";

    /*
    WRITE_OPTIONS_FILE
    Extension of the file containing the write options.
     */
    public static final String WRITE_OPTIONS_FILE = ".write.options.ini";

    /*
    PROPERTY_TIME_OFFSET
    Property for the offset of GPS times to write to the file.
     */
    public static final String PROPERTY_TIME_OFFSET = "TimeOffset";

    /*
    StandardWriters
    Note this class contains only static methods.
     */
    private StandardWriters() {
    }

    /**
     * Return a list of file extension names for which writers exist.
     * The extension names are without a dot or wildcard, e.g. "las" not "*.las".
     * This method is mainly intended to build file open or file save menus.
     */
    public static String[] getFileExtensions() {
        // The order must stay aligned with getFileExtensionDescriptions(), since callers pair the
        // two arrays by index. canWriteFile() and writeFile() accept the same five extensions.
        return new String[]{
                    "opc",
                    "las",
                    "laz",
                    "e57",
                    "pod",
                };
    }



    /**
     * Return a list of file extension descriptions for which writers exist.
     * The order is the same as the getFileExtensions() function result.
     * This method is mainly intended to build file open or file save menus.
     */
    public static String[] getFileExtensionDescriptions() {
        // Each description sits at the same index as its extension in getFileExtensions(), so both
        // arrays must be edited together.
        return new String[]{
                    "Orbit Point Cloud",
                    "Laser exchange format",
                    "LASzip exchange format",
                    "ASTM E57 format",
                    "Pointools POD format",
                };
    }





    /**
     * Apply default settings, which are settings in the defaults object that
     * are defined but not in the settings object.
     * If the settings object is null, use a new object.
     */
    private static Properties applyDefaults(Properties settings,
            Properties defaults) {

        // Keys already present in settings win, and only missing keys are copied from defaults. A
        // non-null settings object is filled in place and returned, not copied.
        Properties newSettings = null;

        if (settings == null) {
            newSettings = new Properties();
        }

        else {
            newSettings = settings;
        }

        // Apply defaults when the setting isn't found in settings.

        for (String propertyName : defaults.stringPropertyNames()) {

            // containsKey only looks at keys stored directly in newSettings, so a key set there to
            // any value, even an empty one, keeps that value.
            if (!newSettings.containsKey(propertyName)) {
                newSettings.setProperty(propertyName, defaults.getProperty(propertyName));
            }

        }

        return newSettings;

    }



    /**
     * Return the pointcloud default write options.
     * These are read from the system default file.
     * If the default file has no options, an empty set is used.
     */
    public static Properties getDefaultWriteProperties() throws Exception {

        // Read the system default options.

        String defaultPropertiesFile
                = Settings.replaceMetaMappings("<SYSTEMPATH>/system/opc" + StandardWriters.WRITE_OPTIONS_FILE);


        Properties defaultProperties = (Resources.getProperties(defaultPropertiesFile));

        // A null result becomes an empty set, so this method never returns null.
        if (defaultProperties == null) {
            defaultProperties = new Properties();
        }

        return defaultProperties;

    }



    /**
     * Return the configured write options for the specified target file name.
     * The options include all default options, with those defined for the
     * specified file name taking precedence.
     * The options file <file>.write.options.ini is first searched for in the
     * directory of the target file and then in its import subdirectory.
     * The format is a simple java Properties or INI file.
     * If no options file was found, or the target file name is null,
     * the default pointcloud write options are returned.
     * Never returns null.
     */
    public static Properties getWriteProperties(String targetFileName)
            throws Exception {

        // First read the system default options.

        Properties defaultProperties = getDefaultWriteProperties();


        // If there was no target file location, can't do anything fancier.
        if (targetFileName == null) {
            return defaultProperties;
        }

        // Return the directory and simple name of the target file.
        String[] outputDirFileExt = Files.split3(targetFileName);
        String outputDir = outputDirFileExt[0];
        String fileSimpleName = outputDirFileExt[1];

        // The options file name drops the target's extension: it joins the directory part, the
        // simple name and WRITE_OPTIONS_FILE exactly as they are.
        String writeOptionsFileName = outputDir + fileSimpleName + StandardWriters.WRITE_OPTIONS_FILE;

        // Return the properties for the output file, combined with defaults.
        if (new File(writeOptionsFileName).exists()) {
            Properties writeProperties = (Resources.getProperties(writeOptionsFileName));
            // The file beside the target takes precedence over the import subfolder. Only the
            // first file found is used; the two are never merged.
            return applyDefaults(writeProperties, defaultProperties);
        }

        // Try for the import subfolder.

        String importWriteOptionsFileName = outputDir + "import/" + fileSimpleName + StandardWriters.WRITE_OPTIONS_FILE;

        // The import subfolder is consulted only when no options file sits beside the target.
        if (new File(importWriteOptionsFileName).exists()) {
            Properties writeProperties = (Resources.getProperties(importWriteOptionsFileName));
            return applyDefaults(writeProperties, defaultProperties);
        }



        return defaultProperties;

    }




    /**
     * Fills outputRgb, outputIntensity and writeAttributes from the write options for the target
     * file. Precedence runs from targetProperties, to the target's options file, to the system
     * defaults. writeAttributes is cleared first, so its previous contents are lost.
     */
    public static void getWriteAttributes(String targetFileName,
            Properties targetProperties,
            PointCloudProvider cloud,
            MBoolean outputRgb,
            MBoolean outputIntensity,
            ArrayList<PointAttribute> writeAttributes) throws Exception {

        // Load the default write options combined with those
        // of the given target file.

        Properties writeOptionsProperties = getWriteProperties(targetFileName);
        if (writeOptionsProperties == null) {
            Message.print("StandardWriters", "Found no pointcloud write options");
        } else {
            Message.print("StandardWriters", "Found pointcloud write options " + writeOptionsProperties);
        }


        // At this stage there are always some default write options.
        if (writeOptionsProperties == null) {
            writeOptionsProperties = new Properties();
        }

        // Take into account options passed to a particular save algorithm.
        if (targetProperties != null) {
            // putAll overwrites existing keys, so options passed for this particular save take
            // precedence over both file and default options.
            writeOptionsProperties.putAll(targetProperties);
        }

        Message
                .print("StandardWriters", "The target options are " + targetProperties);
        Message
                .print("StandardWriters", "The attribute write options are " + writeOptionsProperties);



        // Use the OPTION_WRITE_ATTRIBUTE options to determine what
        // attributes (including RGB) will be written.

        // If the existing cloud does not have RGB data, RGB is hard-coded
        // to don't save.

        outputRgb.set(false);

        // RGB is written unless write.attribute.<colour name> is exactly "false", ignoring case.
        // Any other value, including a misspelling, leaves it on. A cloud without colour data
        // never writes RGB, whatever the option says.
        if (cloud.hasPointData(StandardAttributes.COLOR.getName())) {
            outputRgb.set(!Strings.equalsIgnoreCase(
                    writeOptionsProperties.getProperty(
                    StandardWriters.OPTION_WRITE_ATTRIBUTE + StandardAttributes.COLOR.getName(), "true"), "false"));
        }


        outputIntensity.set(false);

        // Intensity follows the same rule as RGB: it is on unless explicitly set to "false".
        if (cloud.hasPointData(StandardAttributes.INTENSITY.getName())) {
            outputIntensity.set(!Strings.equalsIgnoreCase(
                    writeOptionsProperties.getProperty(
                    StandardWriters.OPTION_WRITE_ATTRIBUTE + StandardAttributes.INTENSITY.getName(), "true"), "false"));
        }


        // Scan the existing attributes of the cloud for attributes which
        // the cloud actually has. If present, check the write options
        // to see whether to write those attributes.

        // GPS times are written by default, other attributes are not.

        PointAttribute[] srcAttributes = cloud.getPointAttributes();

        // Providers that derive their format from the points, such as TextFileProvider and
        // TestGridProvider, return null here. That leaves no extra attributes to write.
        if (srcAttributes == null) {
            srcAttributes = new PointAttribute[0];
        }

        writeAttributes.clear();


        // Unlike RGB and intensity, these attributes need an explicit "true" (any case) to be
        // written, and any other value turns them off.
        for (PointAttribute attribute : srcAttributes) {

            boolean defaultIsOn = false;

            if (Strings.equals(attribute.getName(), StandardAttributes.GPS_TIME.getName())) {
                defaultIsOn = true;
            }

            // With no option set, GPS time looks up the default "true" and is written. Every other
            // attribute looks up "false" and is skipped.
            if (Strings.equalsIgnoreCase(
                    writeOptionsProperties.getProperty(
                    StandardWriters.OPTION_WRITE_ATTRIBUTE + attribute.getName(), "" + defaultIsOn), "true")) {
                Message.print("StandardWriters", "Writing attribute " + attribute);
                writeAttributes.add(attribute);
            } else {
                Message.print("StandardWriters", "Skipping attribute " + attribute);
            }

        }

    }




    /**
     * Whether the filename contains an extension that this class
     * implements for writing pointclouds to. For example,
     * if the filename ends with '.las' then this method would return true.
     */
    public static boolean canWriteFile(String fileName) {

        // Matching is case-sensitive, so "SCAN.LAS" is rejected. The list must match the branches
        // in writeFile().
        if (fileName.endsWith(".opc") || fileName.endsWith(".las")
                || fileName.endsWith(".laz") || fileName.endsWith(".e57")
                || fileName.endsWith(".pod")) {
            return true;
        }

        return false;

    }



    /**
     * Write a pointcloud to the target file name, using the writer
     * that matches the file extension.
     * The explicit options can be null.
     */
    public static Code writeFile(
            String targetFileName,
            String cloudName,
            PointCloudProvider cloud,
            Properties options,
            ProgressMonitor monitor) throws Exception {

        // Here we're assuming that if the extension matches the filename,
        // it will be able to write the file.

        if (targetFileName.endsWith(".opc")) {
            // The extension tests mirror canWriteFile(), and a name it rejects reaches the
            // exception at the end. The first matching suffix decides the writer.
            return OPCFile.writeFile(targetFileName, cloudName, cloud,
                    options, monitor);
        }

        else if (targetFileName.endsWith(".las")) {
            return LASWriter.writeFile(targetFileName, cloudName, cloud,
                    options, monitor);
        }

        else if (targetFileName.endsWith(".laz")) {
            return LasLibWriter.writeFile(targetFileName, cloudName, cloud, null,
                    options, monitor);
        }

        else if (targetFileName.endsWith(".e57")) {
            return E57Writer.writeFile(targetFileName, cloudName, cloud,
                    options, monitor);
        }

        else if (targetFileName.endsWith(".pod")) {
            return PODWriter.writeFile(targetFileName, cloudName, cloud,
                    options, monitor);
        }

        // Unknown extensions throw rather than return a status Code.
        throw new RuntimeException("StandardWriters : No writer for file" + " '" + targetFileName + "'");

    }




}
