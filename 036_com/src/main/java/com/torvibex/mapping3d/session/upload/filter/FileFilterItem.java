package com.torvibex.mapping3d.session.upload.filter;

/**
 * This interface defines a filter which accepts (or not) a set of files
 */

public interface FileFilterItem {

    /**
     * Filters a file;
     * 
     * @param filename
     * @return TRUE if accepted, false if not accepted, null if no change
     */
    public Boolean filterFile(String filename);

}
