package com.torvibex.mapping3d.session.upload.filter;

/**
 * FileFilterItem which filters a single file name (not a short name)
 */

public final class FilterSingleFile implements FileFilterItem {

    /** Exact path to filter */
    private String path;
    /** Tells if the file should be accepted */
    private boolean accept;

    /**
     * Constructor
     * 
     * @param filename
     * @param accept
     */
    public FilterSingleFile(String filename, boolean accept) {
        this.path = FileFilter.toStandardFileName(filename);
        this.accept = accept;
    }

    @Override
    public final Boolean filterFile(String filename) {
        // This is an exact, case-sensitive match against the whole standardized path given to
        // acceptFile. For example, "C:\d\a.txt" matches "C:/d/a.txt", but the relative "a.txt"
        // does not.
        if (filename.equals(path)) {
            return (accept) ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
    }

}
