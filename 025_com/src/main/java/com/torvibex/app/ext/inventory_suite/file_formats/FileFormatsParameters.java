/*
 * Reads a flag from a parameter map and builds the list of readable resource formats whose name
 * pattern is one of three fixed patterns. The list is exposed as two arrays: one of extensions and
 * one of descriptions. Each array getter calls getSourceResourceFormats separately and walks the
 * result in order, so index i refers to the same format in both arrays as long as the driver
 * manager returns formats in the same order. Failures are logged and turned into empty arrays
 * rather than thrown. checkExtension separately tests whether an existing file carries one of a
 * given set of extensions.
 */
package com.torvibex.app.ext.inventory_suite.file_formats;

import com.torvibex.app.edl.util.DataObjectMap;
import com.torvibex.orbit.system.dataset.driver.ResourceDriverManager;
import com.torvibex.orbit.system.dataset.driver.ResourceFormat;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFormatsParameters {
    public static String FILE_FORMATS = "FILE_FORMATS";
    public static String XML_RECORDS = "RECORDS";
    public static String XML_RECORD = "RECORD";


    /**
     * Returns true only when FILE_FORMATS holds exactly "true", compared case-sensitively with
     * "false" as the fallback passed to getString, so values such as "TRUE" or "yes" yield false.
     */
    public static boolean tablesOrFileFormats(DataObjectMap parameters) {
        String value = parameters.getString(FILE_FORMATS, "false");
        if (value.equals("true"))
            return true;
        return false;
    }

    /**
     * Keeps each read format, in driver order, whose name pattern equals one of the three patterns
     * ignoring case, so "*.SHP" is kept as well. Any exception is logged and null is returned,
     * which both public callers check for.
     */
    private static List<ResourceFormat> getSourceResourceFormats() {
        try {
            List<ResourceFormat> list = new ArrayList();
            List<ResourceFormat> formats = ResourceDriverManager.getReadFormatsNoImageAndDatabaseBased();
            String patterns[] = {"*.shp","*.ovf","*.ovt"};

            for (ResourceFormat format : formats) {
                String pattern = format.getResourceNamePattern();
                boolean matches = false;
                // The bound 3 is the length of patterns, and break stops at the first matching
                // entry, so a format is added at most once.
                for (int i = 0; i < 3; i++) {
                    String s=patterns[i];
                    if (s.equalsIgnoreCase(pattern)) {
                        matches = true;
                        break;
                    }
                }
                if(matches){
                    list.add(format);
                }
            }
            return list;
        } catch (Exception ex) {
            Message.printError(FileFormatsParameters.class.getSimpleName(), ex, "Error while "
                    + "get resource formats");
            return null;
        }
    }

    /**
     * Cuts each pattern after its last dot, so "*.ovf" gives "ovf". A null helper result or any
     * exception yields an empty array.
     */
    public static String[] getSourceFormats() {
        try {
            List<ResourceFormat> formats = getSourceResourceFormats();
            List<String> list = new ArrayList();
            if (formats != null) {
                for (ResourceFormat format : formats) {
                    String pattern = format.getResourceNamePattern();
                    pattern = pattern.substring(pattern.lastIndexOf('.') + 1);
                    list.add(pattern);
                }
            }
            return list.toArray(new String[0]);
        } catch (Exception ex) {
            Message.printError(FileFormatsParameters.class.getSimpleName(), ex, "Error while "
                    + "get source-formats vector data");
            return new String[0];
        }
    }

    /**
     * Walks the same filtered formats as getSourceFormats but collects descriptions, giving an
     * empty array when the helper returns null or an exception occurs.
     */
    public static String[] getSourceDescriptions() {
        try {
            List<ResourceFormat> formats = getSourceResourceFormats();
            List<String> list = new ArrayList();
            if (formats != null) {
                for (ResourceFormat format : formats) {
                    list.add(format.getDescription());
                }
            }
            return list.toArray(new String[0]);
        } catch (Exception ex) {
            Message.printError(FileFormatsParameters.class.getSimpleName(), ex, "Error while "
                    + "get source-descriptions vector data");
            return new String[0];
        }
    }
    /**
     * Returns false for a null array, a null file or a file that does not exist, and also for an
     * empty km array. Otherwise it returns true at the first entry for which Files.hasExtension
     * accepts the path.
     */
    public static boolean checkExtension(String km[], File source) {
        if (km==null||source==null)
            return false;
        if (!source.exists()) {
            return false;
        }
        for (int i = 0; i < km.length; i++) {
            String kmt = km[i];
            boolean hasExtension = Files.hasExtension(source.getPath(), kmt);
            if (hasExtension) {
                return true;
            }
        }
        return false;
    }
}
