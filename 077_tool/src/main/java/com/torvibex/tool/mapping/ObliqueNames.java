/*
 * Holds directory and file name string constants, with no methods or state. Many values equal
 * entries in MoMaNames, such as planar, processed, envelope.ovf and dtm.dem. They are still
 * separate constants, so editing a value in one class leaves the other class unchanged.
 */
package com.torvibex.tool.mapping;

public final class ObliqueNames {

    public static final String DIRECTORY_PLANAR = "planar";
    public static final String DIRECTORY_PROCESSED = "processed";
    public static final String DIRECTORY_ORIGINAL = "original";
    public static final String DIRECTORY_IMPORT = "import";
    public static final String DIRECTORY_ENVELOPE = "envelope";
    /**
     * reference_data and footprints have no counterpart in MoMaNames; FOOTPRINTS_FILENAME below
     * uses the .ovt extension, as LOCATIONS_OVT_FILENAME does.
     */
    public static final String DIRECTORY_REFERENCE_DATA = "reference_data";
    public static final String DIRECTORY_FOOTPRINTS = "footprints";
    public static final String DIRECTORY_POINTCLOUD = "pointcloud";
    public static final String DIRECTORY_ORTHO = "ortho";
    public static final String DIRECTORY_PROJECT = "project";
    public static final String DIRECTORY_TEMPLATE = "template";
    public static final String DIRECTORY_PROJECTS = "projects";
    public static final String DIRECTORY_DTM = "dtm";
    public static final String DIRECTORY_METADATA = "metadata";

    public static final String ENVELOPE_FILENAME = "envelope.ovf";
    public static final String FOOTPRINTS_FILENAME = "footprints.ovt";

    public static final String PROPERTIES_FILENAME = "properties.ini";

    public static final String IMPORT_LOCATIONS_ORD_FILENAME = "import_locations.ord";
    public static final String IMPORT_LOCATIONS_CSV_FILENAME = "import_locations.csv";

    public static final String LOCATIONS_OVT_FILENAME = "locations.ovt";
    public static final String LOCATIONS_OVF_FILENAME = "locations.ovf";
    public static final String LOCATIONS_CSV_FILENAME = "locations.csv";

    public static final String CONFIG_FILE = "configuration.xml";
    public static final String OOP_FILENAME = "orbit_oblique.oop";
    /**
     * Same value as MoMaNames.IMPORT_INI_FILENAME, import.ini, under a different constant name.
     */
    public static final String IMPORT_POINTCLOUD_INI_FILENAME = "import.ini";
    public static final String POINTCLOUD_ORD_FILENAME = "point_cloud.ord";
    public static final String POINTCLOUD_OPC_FILENAME = "point_cloud.opc";
    /**
     * Same value as MoMaNames.ORTHO_FILENAME and MoMaNames.PANORAMAS_ORTHO_FILENAME.
     */
    public static final String ORTHO_FILENAME_OMI = "ortho.omi";
    public static final String METADATA_FILENAME = "metadata.xml";
    public static final String ACCESSLOG_FILE = "accesslog.xml";
    public static final String DTM_FILENAME_DEM = "dtm.dem";
}
