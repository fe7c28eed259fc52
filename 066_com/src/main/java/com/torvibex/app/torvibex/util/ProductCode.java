package com.torvibex.app.torvibex.util;

/**
 * Numeric product identifiers. The values are fixed codes, not ordinals.
 */
public class ProductCode {

    /**
     * Orbit GIS product code.
     */
    public static final int ORBIT_GIS = 105;
    /**
     * Orbit client product code
     */
    public static final int ORBIT_CLIENT = 106;
    /**
     * Orbit Explorer
     */
    public static final int ORBIT_EXPLORER = 269;
    /**
     * Orbit Import-Upload
     */
    public static final int ORBIT_IMPORT_UPLOAD = 291;
}
