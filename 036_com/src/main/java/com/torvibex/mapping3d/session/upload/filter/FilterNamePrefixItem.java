package com.torvibex.mapping3d.session.upload.filter;

import com.torvibex.tool.io.FileSystem;

/**
 * FileFilterItem which filters a filename prefix
 */

public final class FilterNamePrefixItem implements FileFilterItem {

    /** Prefix of file name to filter (not including the path!) */
    private String prefix;
    /** Tells if the file should be accepted */
    private boolean accept;

    public FilterNamePrefixItem(String filePrefix, boolean accept) {
        this.prefix = filePrefix;
        this.accept = accept;
    }

    @Override
    public final Boolean filterFile(String filename) {
        // Gets the short filename (i.e. name without path)
        String name = FileSystem.getName(filename, false);

        // The prefix is tested only against the name from FileSystem.getName, so directories
        // earlier in the path cannot match it. The test is case-sensitive.
        if (name.startsWith(prefix)) {
            return (accept) ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
    }

}
