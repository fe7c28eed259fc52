package com.torvibex.mapping3d.session.upload.filter;

/**
 * FileFilterItem which filters a directory
 * 
 * Note: a directory must be separated by '/' either on windows or linux in
 * a filename
 */

public final class FilterDirectoryItem implements FileFilterItem {

    /** Directory name to filter */
    private String directoryName;
    /** Tells if the file should be accepted */
    private boolean accept;

    /**
     * Constructor
     * 
     * @param directory
     * @param accept
     */
    public FilterDirectoryItem(String directory, boolean accept) {
        this.directoryName = FileFilter.toStandardFileName(directory);
        this.accept = accept;
    }

    @Override
    public final Boolean filterFile(String filename) {
        // The name needs a "/" on both sides, so it must be an inner path component. With "tmp",
        // "a/tmp/x" matches but "a/tmpx/x" and "tmp/x" do not. Returning null leaves the decision
        // to earlier filters.
        if (filename.contains("/" + directoryName + "/")) {
            return (accept) ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
    }

}
