package com.torvibex.mapping3d.session.upload.filter;

/**
 * FileFilterItem which filters a directory
 * 
 * Note: a directory must be separated by '/' either on windows or linux in
 * a filename
 */

public final class FilterDirectoryItem2 implements FileFilterItem {

    /** Directory name to filter */
    private String suffix;
    /** Tells if the file should be accepted */
    private boolean accept;

    /**
     * Constructor
     * 
     * @param _suffix
     * @param _accept
     */
    public FilterDirectoryItem2(String _suffix, boolean _accept) {
        this.suffix = FileFilter.toStandardFileName(_suffix);
        this.accept = _accept;
    }

    @Override
    public final Boolean filterFile(String filename) {
        // The suffix must start at a component boundary. For example, "x/build/out.txt" matches
        // "out.txt" and "build/out.txt" but not "ut.txt". Returning null leaves the decision to
        // earlier filters.
        if (filename.endsWith("/" + suffix)) {
            return (accept) ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
    }

}
