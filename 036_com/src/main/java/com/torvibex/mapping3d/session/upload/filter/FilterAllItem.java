package com.torvibex.mapping3d.session.upload.filter;

/**
 * FileFilterItem which includes or excludes everything
 */

public final class FilterAllItem implements FileFilterItem {

    /** Tells if the file should be accepted */
    private boolean accept;

    public FilterAllItem(boolean accepted) {
        this.accept = accepted;
    }

    public final boolean isAccept() {
        return accept;
    }

    @Override
    public final Boolean filterFile(String filename) {
        // This item always gives a verdict, so filters added before it are never consulted. Added
        // first, it sets the default.
        return (accept) ? Boolean.TRUE : Boolean.FALSE;
    }

}
