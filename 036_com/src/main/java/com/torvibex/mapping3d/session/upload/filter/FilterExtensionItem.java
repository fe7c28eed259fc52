package com.torvibex.mapping3d.session.upload.filter;

/**
 * FileFilterItem which filters an extension
 */

public final class FilterExtensionItem implements FileFilterItem {

    /** Extension to filter */
    private String extension;
    /** Tells if the file should be accepted */
    private boolean accept;

    public FilterExtensionItem(String ext, boolean accepted) {
        this.extension = ext;
        this.accept = accepted;
    }

    @Override
    public final Boolean filterFile(String filename) {
        // This is a plain, case-sensitive endsWith with no dot added, so "txt" also matches
        // "a.ctxt". The extension is not converted to "/" separators.
        if (filename.endsWith(extension)) {
            return (accept) ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return null;
        }
    }

}
