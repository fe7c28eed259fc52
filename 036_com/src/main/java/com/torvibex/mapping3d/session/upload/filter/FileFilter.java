package com.torvibex.mapping3d.session.upload.filter;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * FileFilter allows to define a set of filters (inclusion or not) to extract
 * files
 */

public final class FileFilter {

    /** Tells if the directory is scanned recursively */
    private boolean scanSubDirectories = true;
    /** List of file filters */
    private ArrayList<FileFilterItem> filters = new ArrayList<FileFilterItem>();

    public final boolean isScanSubDirectories() {
        return scanSubDirectories;
    }

    public final void setScanSubDirectories(boolean v) {
        scanSubDirectories = v;
    }

    /**
     * Clears the filter list
     */
    public final void clearFilters() {
        filters.clear();
    }

    /**
     * Adds a filter
     * 
     * @param item
     */
    public final void addFilter(FileFilterItem item) {
        filters.add(item);
    }

    /**
     * Converts a file path to its standard form ("/" is used to separate
     * directories)
     * 
     * @param filename
     * @return standard format of the filename
     */
    public static String toStandardFileName(String filename) {
        // Null passes through as null, so callers get null back rather than an exception.
        if (filename == null) {
            return null;
        }
        return filename.replace("\\", "/");
    }

    /**
     * Filters a file
     * 
     * @param filename
     * @return true if file included, false if excluded
     */
    public final boolean acceptFile(String filename) {
        // convert the filename into its standard form
        String name = toStandardFileName(filename);

        // try all the filters, starting from the last one
        for (int i = 0; i < filters.size(); ++i) {
            // Filters are tried from the last added to the first, and the first non-null verdict
            // wins, so later filters override earlier ones. For example, with FilterAllItem(false)
            // followed by FilterExtensionItem(".xml", true), "a/b.xml" is accepted and "a/b.txt"
            // is rejected.
            FileFilterItem filter = filters.get(filters.size() - 1 - i);
            Boolean result = filter.filterFile(name);

            // This compares by identity, so items must return the Boolean.TRUE or Boolean.FALSE
            // constants. Any other Boolean instance counts as no verdict.
            if (result == Boolean.TRUE) {
                return true;
            }
            if (result == Boolean.FALSE) {
                return false;
            }
        }

        // File is not accepted by default
        return false;
    }

    /**
     * Lists the input directory then filter files
     * 
     * @param directory
     */
    public final ArrayList<String> filterFiles(String directory) {
        // Listing the directory
        Message.print("FileFilter", "Listing files in directory '" + directory
                + "' (subdirs:" + this.scanSubDirectories + ")");


        String[] files = scanSubDirectories ? FileSystem.listFiles(directory)
                : FileSystem.listChildren(directory);
        Message.print("FileFilter", "Filtering " + files.length + " files");

        // Converts that list into a list of filenames on which we can use the
        // filters
        ArrayList<String> filteredFiles = new ArrayList<String>();
        for (String filename : files) {
            // Filters see the full listed path with "/" separators, not the relative name built
            // below.
            if (acceptFile(filename)) {
                // converts the filename into a relative filename
                String name = filename.substring(directory.length());
                name = name.replace("\\", "/");
                if (name.startsWith("/")) {
                    name = name.substring(1);
                }
                filteredFiles.add(name);
            }
        }
        Message.print("FileFilter", "Filter has " + filteredFiles.size()
                + " remaining files");
        return filteredFiles;
    }

    /**
     * Gets the total number of bytes from the files
     * 
     * @param files
     */
    public static long getFileSize(ArrayList<String> files) {
        long length = 0;
        int i=0;
        for (String filename : files) {
            length += FileSystem.getFileLength(filename);
            // Progress is logged every 1000 files, starting with the first one (i = 0).
            if(i % 1000 == 0) {
                Message.print("FileFilter","Getting file length "+i+" of "+files.size());
            }
            i++;
        }
        return length;
    }

    /**
     * Gets the total number of bytes from the files
     * 
     * @param files
     */
    public static long getFileSize(String directory, ArrayList<String> files) {
        long length = 0;
        for (String filename : files) {
            // Names from filterFiles are relative, so they are joined back onto the directory with
            // "/".
            length += FileSystem.getFileLength(directory + "/" + filename);
        }
        return length;
    }
}
