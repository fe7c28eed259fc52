package com.torvibex.orbitx.uif.legenddisplay;

/**
 * Which items of a DataSetList a legend renderer shows.
 */
public enum VisibilityMode {
    /** Items whose legend display flag is set. */
    DEFAULT,
    /** Items that are visible in the views. */
    VISIBLE,
    /** All items. */
    ALL
}
