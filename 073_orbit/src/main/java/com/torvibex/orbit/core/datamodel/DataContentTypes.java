package com.torvibex.orbit.core.datamodel;

/**
 * Contains static references to all common data content types in Orbit.<br><br>
 * 
 * All these declarations of data content types are public, so it is possible to reference
 * these DataContentType objects from anywhere in the source.
 * 
 */
public final class DataContentTypes {

    /**
     * The private constructor keeps this class a holder of shared constants only. Callers compare
     * against these exact instances.
     */
    private DataContentTypes() {
        // Empty
    }

    /* #################
     * GENERAL CONTENT TYPES
     * #################
     */

    public static final DataContentType DATA = new DataContentType(null, "data");

    /**
     * CONTAINER is a separate root rather than a child of DATA, so walking up the parents from any
     * data type never reaches it.
     */
    public static final DataContentType CONTAINER = new DataContentType(null, "container");

    /* #################
     * DATA TYPES
     * #################
     */

    public static final DataContentType VECTOR_POINT = DATA.createSubType("vector-point");
    /**
     * Static fields initialise in declaration order, so each parent must be declared above its
     * children. Otherwise createSubType would be called on a still-null field and throw.
     */
    public static final DataContentType VECTOR_LINE = DATA.createSubType("vector-line");
    public static final DataContentType VECTOR_AREA = DATA.createSubType("vector-area");
    public static final DataContentType VECTOR_VOLUME = DATA.createSubType("vector-volume");
    public static final DataContentType IMAGE = DATA.createSubType("image");
    public static final DataContentType RASTER = DATA.createSubType("raster");

    /* #################
     * SPECIALIZED DATA TYPES
     * #################
     */

    public static final DataContentType POINTCLOUD = VECTOR_POINT.createSubType("pointcloud");
    /**
     * Specialised types sit one level deeper. For example, TIN has parent VECTOR_AREA, whose
     * parent is DATA.
     */
    public static final DataContentType TIN = VECTOR_AREA.createSubType("tin");

    /* #################
     * PHOTO TYPES
     * #################
     */

    public static final DataContentType PHOTO = DATA.createSubType("photo");
    public static final DataContentType PHOTO_PANORAMA = PHOTO.createSubType("panorama");
    public static final DataContentType PHOTO_PLANAR = PHOTO.createSubType("planar");

    /* #################
     * SYMBOL TYPES
     * #################
     */

    public static final DataContentType SYMBOL = DATA.createSubType("symbol");

}
