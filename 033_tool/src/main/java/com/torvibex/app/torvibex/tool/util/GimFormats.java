package com.torvibex.app.torvibex.tool.util;

import com.torvibex.tool.image.ImageFormat;
import com.torvibex.tool.image.ImageReadManager;
import com.torvibex.tool.image.ImageWriteManager;

import java.util.ArrayList;
import java.util.Collections;

import javax.swing.filechooser.FileFilter;

/**
 * This class is used to store the source and target formats currently available. The type of format
 * (<CODE>TYPE_VECTOR</CODE>, <CODE>TYPE_IMAGE</CODE>) is also reported.
 */
public final class GimFormats {
    public final static String MODULE = "GimFormats";

    /**
     * Filled on first use and never refreshed afterwards.
     */
    private static String[] sourceFormats;
    private static String[] targetFormats;
    private static String[] vectorFormats;

    /** Vector format */
    public final static int TYPE_VECTOR = 10;
    /** Image format */
    public final static int TYPE_IMAGE = 20;

    /**
     * Extensions are trimmed and lower-cased before the duplicate check, so " TIF" and "tif" give
     * a single "tif". The result is sorted.
     */
    private static String[] loadSourceExtensions() {
        ArrayList<String> extensionList = new ArrayList<String>();
        ImageFormat[] formats;

        formats = ImageReadManager.getAllFormats();

        for (int i = 0; i < formats.length; i++) {
            String fileExtension = formats[i].getFileExtension().
                    trim().toLowerCase();
            if (!extensionList.contains(fileExtension)) {
                extensionList.add(fileExtension);
            }
        }
        Collections.sort(extensionList);

        return extensionList.toArray(new String[0]);
    }

    private static String[] loadTargetExtensions() {
        ArrayList<String> extensionList = new ArrayList<String>();
        ImageFormat[] formats;

        formats = ImageWriteManager.getAllFormats();

        for (int i = 0; i < formats.length; i++) {
            String fileExtension = formats[i].getFileExtension().
                    trim().toLowerCase();
            if (!extensionList.contains(fileExtension)) {
                extensionList.add(fileExtension);
            }
        }
        Collections.sort(extensionList);

        return extensionList.toArray(new String[0]);
    }

    private static String[] loadVectorExtensions() {
        return new String[] {"shp", "ovf"};
    }

    /**
     * Return an alphabetically ordered list of unique source formats that can be read.
     *
     * @return List of supported image formats (in lower case).
     */
    public static String[] getSupportedImageSourceFormats() {
        if (sourceFormats == null) {
            sourceFormats = loadSourceExtensions();
        }
        // Returns the cached array itself, so a caller that changes it changes later results.
        return sourceFormats;
    }

    /**
     * Return an alphabetically ordered list of unique image formats that can be written.
     * The list could be different from that returned by getSupportedImageSourceFormats().
     *
     * @return List of supported image formats (in lower case).
     */
    public static String[] getSupportedImageTargetFormats() {
        if (targetFormats == null) {
            targetFormats = loadTargetExtensions();
        }
        return targetFormats;
    }

    /**
     * @return List of supported vector formats.
     */
    public static String[] getSupportedVectorFormats() {
        if (vectorFormats == null) {
            vectorFormats = loadVectorExtensions();
        }
        return vectorFormats;
    }

    /**
     * Checks if array <CODE>a</CODE> contains string <CODE>s</CODE>.
     *
     * @param a Array of strings
     * @param s String to search in <CODE>a</CODE>
     * @return <CODE>true</CODE> if <CODE>a</CODE> contains <CODE>s</CODE>
     */
    public static boolean isContained(String[] a, String s) {
        // A null s gives false; a null element throws NullPointerException.
        for (int i = 0; i < a.length; i++) {
            if (a[i].equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get format type of specified file extension, among constants defined in <CODE>GimFormats</CODE>.
     *
     * @param extension File extension.
     * @return Format type of file extension.
     */
    public static int getType(String extension) {
        // Test image formats, then vector formats
        if (isContained(loadSourceExtensions(), extension)) {
            return TYPE_IMAGE;
        }
        if (isContained(loadTargetExtensions(), extension)) {
            return TYPE_IMAGE;
        }
        if (isContained(loadVectorExtensions(), extension)) {
            return TYPE_VECTOR;
        }
        return -1;
    }

    /**
     * This functions creates a file filter using the given extension list, and the given type.
     * Common descriptions would be "Image files", "GIS files", and so on.
     *
     * @param extensions Extensions list.
     * @param description File filter description.
     * @return File filter.
     */
    public static FileFilter makeFilter(String[] extensions, String description) {
        // addExtension lower-cases each entry, and the extensions are appended to the description
        // shown.
        SimpleFileFilter filter;

        filter = new SimpleFileFilter();
        filter.setDescription(description);
        for (int i = 0; i < extensions.length; i++) {
            filter.addExtension(extensions[i]);
        }

        return filter;
    }
}
