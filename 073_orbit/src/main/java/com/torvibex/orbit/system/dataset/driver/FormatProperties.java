package com.torvibex.orbit.system.dataset.driver;

import java.util.Properties;

/**
 * Keys of the boolean format properties of a ResourceFormat and
 * static helper methods to read and write them.
 */

public final class FormatProperties {
    // Basic format properties keys

    /**
     * Many models can be associated to a format data.
     */
    public static final String ALLOWS_MULTIPLE_MODELS="ALLOWS_MULTIPLE_MODELS";

    /**
     * Data can contain no models at all.
     */
    public static final String ALLOWS_NO_MODELS="ALLOWS_NO_MODELS";

    /**
     * Data can contain empty models.
     */
    public static final String ALLOWS_EMPTY_MODELS="ALLOWS_EMPTY_MODELS";

    /**
     * The data format preserves model identifiers.
     */
    public static final String PRESERVES_MODEL_IDENTIFIERS="PRESERVES_MODEL_IDENTIFIERS";

    /**
     * The data format preserves model names.
     */
    public static final String PRESERVES_MODEL_NAMES="PRESERVES_MODEL_NAMES";

    /**
     * The data format can store point spatial objects.
     */
    public static final String STORES_POINT_SPATIAL_OBJECTS=
            "STORES_POINT_SPATIAL_OBJECTS";

    /**
     * The data format can store path (line, area) spatial objects.
     */
    public static final String STORES_PATH_SPATIAL_OBJECTS=
            "STORES_PATH_SPATIAL_OBJECTS";

    /**
     * The data format can store image spatial objects.
     */
    public static final String STORES_IMAGE_SPATIAL_OBJECTS=
            "STORES_IMAGE_SPATIAL_OBJECTS";

    /**
     * The data format can store structure spatial objects.
     */
    public static final String STORES_STRUCTURE_SPATIAL_OBJECTS=
            "STORES_STRUCTURE_SPATIAL_OBJECTS";

    /**
     * The line and area types are distinguished by their geometry.
     */
    public static final String DISTINCT_LINE_OR_AREA_GEOMETRY=
            "DISTINCT_LINE_OR_AREA_GEOMETRY";


    /**
     * The data format stores Z coordinates of spatial objects.
     */
    public static final String STORES_Z_COORDINATE=
            "STORES_Z_COORDINATE";

    /**
     * The data format stores M coordinates of spatial objects.
     */
    public static final String STORES_M_COORDINATE=
            "STORES_M_COORDINATE";

    /**
     * Data can contain several attribute tables.
     */
    public static final String ALLOWS_MULTIPLE_ATTRIBUTE_TABLES="ALLOWS_MULTIPLE_ATTRIBUTE_TABLES";

    /**
     * The data format preserves attribute table identifiers.
     */
    public static final String PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS=
            "PRESERVES_ATTRIBUTE_TABLE_IDENTIFIERS";

    /**
     * The data format preserves attribute table names.
     */
    public static final String PRESERVES_ATTRIBUTE_TABLE_NAMES=
            "PRESERVES_ATTRIBUTE_TABLE_NAMES";

    /**
     * The data format preserves attribute types.
     */
    public static final String PRESERVES_ATTRIBUTE_TYPES=
            "PRESERVES_ATTRIBUTE_TYPES";

    /**
     * The data format preserves object identifiers.
     */
    public static final String PRESERVES_OBJECT_IDENTIFIERS=
            "PRESERVES_OBJECT_IDENTIFIERS";

    /**
     * Several attribute rows can be associated to an object.
     */
    public static final String ALLOWS_MULTIPLE_ATTRIBUTE_ROWS=
            "ALLOWS_MULTIPLE_ATTRIBUTE_ROWS";

    /**
     * Data can contain objects with no attribute rows at all.
     */
    public static final String ALLOWS_NO_ATTRIBUTE_ROWS="ALLOWS_NO_ATTRIBUTE_ROWS";

    /**
     * The data format can store references.
     */
    public static final String STORES_REFERENCES=
            "STORES_REFERENCES";

    /**
     * The data format can store layout objects.
     */
    public static final String STORES_LAYOUT_OBJECTS=
            "STORES_LAYOUT_OBJECTS";

    /**
     * Return a new empty format properties set.
     */
    public static Properties createDefaultProperties(){
        // No keys are preset, so getBoolean returns false for every key on this set until
        // setBoolean is called.
        Properties properties = new Properties();
        return properties;
    }

    /**
     * Return the boolean format property associated with propertyName.
     * @param properties  format properties set
     * @param propertyName format property key
     * @return the boolean value of the property, false if it is not set.
     */
    public static boolean getBoolean(Properties properties, String propertyName){
        // A key that is not set gives null here. The properties argument itself must not be null,
        // or a NullPointerException is thrown.
        String property= properties.getProperty(propertyName);
        // Boolean.valueOf(String) is true only for "true" in any letter case, so "TRUE" reads as
        // true. Null, "yes", "1" and any other text all read as false.
        return Boolean.valueOf(property);
    }

    /**
     * Set the boolean format property.
     * @param properties format properties set
     * @param propertyName format property key
     * @param value format property value
     */
    public static void setBoolean(Properties properties, String propertyName, boolean value){
        // The value is stored as the text "true" or "false", which is the form getBoolean reads
        // back. Any earlier value of the key is replaced.
        properties.setProperty(propertyName,""+value);
    }


    /**
     * This class has only static members, so it is never instantiated.
     */
    private FormatProperties(){}
}
