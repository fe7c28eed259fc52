/*
 * Collects string constants for mapping types, PROJECT_ prefixed dotted strings, directory names
 * and file names, plus helpers that locate a run file ending in .omr under one of two names. Each
 * lookup helper checks on disk only for the newer name, orbit_mapping_run.omr. If that file is
 * missing, it returns the older name, orbit_mm_run.omr, without checking it, so a returned path
 * may point to a file that does not exist. The helpers keep no state and depend only on FileSystem
 * and Strings.
 */
package com.torvibex.tool.mapping;

import com.torvibex.tool.Strings;
import com.torvibex.tool.io.FileSystem;

import java.io.File;

public final class MoMaNames {

    public static final String MAPPING_TYPE_MOBILE = "mobile";
    public static final String MAPPING_TYPE_UAS = "uas";
    public static final String MAPPING_TYPE_INDOOR = "indoor";
    public static final String MAPPING_TYPE_OBLIQUE = "oblique";
    public static final String MAPPING_TYPE_TERRESTRIAL = "terrestrial";

    /**
     * The PROJECT_ values are lowercase strings, mostly dot-separated; PROJECT_VERSION is the
     * single word version, and the three planar group values also contain underscores, as in
     * panorama.planargroups.panorama_width.
     */
    public static final String PROJECT_PROJECT_FILE = "project.file";
    public static final String PROJECT_PROJECT_TYPE = "project.type";
    public static final String PROJECT_PHOTO_FILE_EXTENSION = "photo.file.extension";
    public static final String PROJECT_TRAJECTORY_OVERLAY_SIZE_PIX = "trajectory.overlay.size.pixels";
    public static final String PROJECT_TRAJECTORY_CAMERA_HEIGHT = "trajectory.camera.height";
    public static final String PROJECT_PHOTO_CAMERA_HEIGHT = "photo.camera.height";
    public static final String PROJECT_TIMESTAMP_OFFSET = "timestamp.offset";
    public static final String PROJECT_VERSION = "version";
    public static final String PROJECT_REFERENCE_Z = "reference.z";
    public static final String PROJECT_REFERENCE_PAN = "reference.pan";
    public static final String PROJECT_NEAR_MARGIN = "near.margin";
    public static final String PROJECT_PIXEL_INTERPOLATION = "pixel.interpolation";
    public static final String PROJECT_PHOTO_SEQUENCE_KEY = "photo.sequence.key";
    /**
     * These two values begin with data2d., a segment that does not appear in their constant names,
     * so searching by constant name will not find the stored string.
     */
    public static final String PROJECT_OVERLAY_MIN_OFFSET = "data2d.overlay.min.offset";
    public static final String PROJECT_OVERLAY_MAX_OFFSET = "data2d.overlay.max.offset";
    public static final String PROJECT_SIMPLIFIED_TRAJECTORY_MAX_DISTANCE = "simplified.trajectory.maximum.distance";
    public static final String PROJECT_SIMPLIFIED_TRAJECTORY_PART_SEPARATION = "simplified.trajectory.part.separation";
    public static final String PROJECT_SIMPLIFIED_TRAJECTORY_POINT_SEPARATION = "simplified.trajectory.point.separation";
    public static final String PROJECT_SIMPLIFIED_TRAJECTORY_METHOD = "simplified.trajectory.method";
    public static final String PROJECT_PANORAMA_TYPE = "panorama.type";
    public static final String PROJECT_PANORAMA_LOCATION_PREFIX = "panorama.location.prefix";
    public static final String PROJECT_PANORAMA_THUMB_LOCATION_PREFIX = "panorama.thumbnail.location.prefix";
    public static final String PROJECT_PANORAMA_LOCATION_SUFFIX = "panorama.location.suffix";
    public static final String PROJECT_PANORAMA_THUMB_LOCATION_SUFFIX = "panorama.thumbnail.location.suffix";
    public static final String PROJECT_FIXED_LOCAL_CRS = "fixed.local.crs";
    public static final String PROJECT_PANORAMA_PLANARGROUP_WIDTH = "panorama.planargroups.panorama_width";
    public static final String PROJECT_PANORAMA_PLANARGROUP_RADIUS = "panorama.planargroups.panorama_radius";
    public static final String PROJECT_PANORAMA_PLANARGROUP_BORDER = "panorama.planargroups.planar_border";
    public static final String PROJECT_TEMPLATE_E57_IMPORT = "template.e57.import";
    public static final String PROJECT_TEMPLATE_EXIF_IMPORT = "template.exif.import";
    public static final String PROJECT_TEMPLATE_PAN_TILT_CALCULATE = "template.pan_tilt.calculate";
    public static final String PROJECT_ORIGINAL_IMAGE_WIDTH = "original.image.width";
    public static final String PROJECT_ORIGINAL_IMAGE_HEIGHT = "original.image.height";
    public static final String PROJECT_TEMPLATE_PARAMETERS = "template.parameters";

    /**
     * Directory values are single lowercase words or words joined by underscores, with no
     * separators, so each names one path segment.
     */
    public static final String DIRECTORY_TRAJECTORY = "trajectory";
    public static final String DIRECTORY_TRAJECTORY_SIMPLIFIED = "trajectory_simplified";
    public static final String DIRECTORY_POINTCLOUD = "pointcloud";
    public static final String DIRECTORY_PANORAMA = "panorama";
    public static final String DIRECTORY_PANORAMA_1 = "panorama1";
    public static final String DIRECTORY_PANORAMA_1_ORTHO = "panorama1_ortho";
    public static final String DIRECTORY_PLANAR = "planar";
    public static final String DIRECTORY_POINTCLOUD_ORTHO = "pointcloud_ortho";
    public static final String DIRECTORY_PROCESSED = "processed";
    public static final String DIRECTORY_ORIGINAL = "original";
    public static final String DIRECTORY_IMPORT = "import";
    public static final String DIRECTORY_ENVELOPE = "envelope";

    public static final String DIRECTORY_IMAGES = "images";
    public static final String DIRECTORY_PANORAMA_PLANARGROUPS = "panorama_planargroups";

    public static final String DIRECTORY_PROJECT = "project";
    public static final String DIRECTORY_TEMPLATE = "template";
    public static final String DIRECTORY_PROJECTS = "projects";
    public static final String DIRECTORY_DTM = "dtm";
    public static final String DIRECTORY_METADATA = "metadata";

    public static final String DIRECTORY_TRAJECTORY_AREA = "trajectory_area";
    public static final String DIRECTORY_ORTHO = "ortho";

    public static final String DIRECTORY_MESH = "mesh";
    public static final String DIRECTORY_ANNOTATIONS = "annotations";

    public static final String DIRECTORY_TRAJECTORY_ADJUSTMENT = "trajectory_adjustment";
    /**
     * This holds only gcp, not a path below trajectory_adjustment, so building a nested path needs
     * both this and DIRECTORY_TRAJECTORY_ADJUSTMENT.
     */
    public static final String DIRECTORY_TRAJECTORY_ADJUSTMENT_GCP = "gcp";

    /**
     * The name starts with a dot, so on Unix-like systems a file of this name is hidden from
     * default directory listings.
     */
    public static final String MOMA_FILENAME = ".moma";

    public static final String TRAJECTORY_1_FILENAME = "trajectory1.ovf";
    public static final String TRAJECTORY_FILENAME = "trajectory.ovf";
    public static final String TRAJECTORY_CONSOLIDATED_FILENAME = "trajectory_consolidated.ovf";
    public static final String TRAJECTORY_SIMPLIFIED_FILENAME = "trajectory_simplified.ovt";
    public static final String LOCATIONS_OVF_FILENAME = "locations.ovf";
    public static final String LOCATIONS_OVT_FILENAME = "locations.ovt";
    public static final String LOCATIONS_ORD_FILENAME = "locations.ord";
    public static final String LOCATIONS_OLG_FILENAME = "locations.olg";
    public static final String IMPORT_LOCATIONS_ORD_FILENAME = "import_locations.ord";
    public static final String IMPORT_LOCATIONS_OVF_FILENAME = "import_locations.ovf";
    public static final String IMPORT_LOCATIONS_MODEL_INI_FILENAME = "import_locations.csv.import.ini";
    public static final String IMPORT_LOCATIONS_MODEL_OVF_FILENAME = "import_locations.csv.model.ovf";
    public static final String IMPORT_LOCATIONS_CSV_FILENAME = "import_locations.csv";
    public static final String IMPORT_TRAJECTORY_ORD_FILENAME = "import_trajectory.ord";
    public static final String IMPORT_TRAJECTORY_CSV_FILENAME = "import_trajectory.csv";
    public static final String IMPORT_TRAJECTORY_INI_FILENAME = "import_trajectory.csv.import.ini";
    public static final String IMPORT_TRAJECTORY_OVF_FILENAME = "import_trajectory.csv.model.ovf";
    public static final String IMPORT_INI_FILENAME = "import.ini";
    public static final String POINTCLOUD_ORD_FILENAME = "point_cloud.ord";
    public static final String POINTCLOUD_OLG_FILENAME = "point_cloud.olg";
    public static final String POINTCLOUD_OCP_FILENAME = "point_cloud.ocp";
    public static final String POINTCLOUD_OPC_FILENAME = "point_cloud.opc";
    public static final String POINTCLOUD_COLORIZED_OPC_FILENAME = "point_cloud.colorized.opc";
    public static final String POINTCLOUD_COLORIZED_OPA_FILENAME = "point_cloud.colorized.opa";
    /**
     * Unlike every other file name here, this value ends in a dot rather than an extension, so
     * appending an extension such as las needs no separator.
     */
    public static final String POINTCLOUD_ORIGINAL_FILENAME = "point_cloud.original.";
    public static final String POINTCLOUD_GROUP_OPC_FILENAME = "point_cloud_group.opc";
    public static final String POINTCLOUD_ORTHO_RGB_FILENAME = "point_cloud_rgb.omi";
    public static final String POINTCLOUD_ORTHO_INTENSITY_FILENAME = "point_cloud_intensity.omi";
    public static final String POINTCLOUD_ORTHO_HEIGHT_FILENAME = "point_cloud_height.omi";
    public static final String POINTCLOUD_ORTHO_FIXED_FILENAME = "point_cloud_fixed.omi";
    public static final String ENVELOPE_FILENAME = "envelope.ovf";
    public static final String DISPLAY_ENVELOPE_FILENAME = "display_envelope.ovf";
    public static final String JPEG_COMMENT_FILENAME = "jpeg_comment_import.ini";

    public static final String PANORAMA_FILENAME = "panorama.ini";
    public static final String PROJECT_FILENAME = "project.ini";
    public static final String CONFIGURATION_FILENAME = "configuration.ini";
    public static final String PANO_POSITIONS_OVF_FILENAME = "panorama_positions.ovf";
    public static final String PANO_POSITIONS_OVT_FILENAME = "panorama_positions.ovt";

    public static final String CONFIG_FILE = "configuration.xml";
    /**
     * PANORAMAS_ORTHO_FILENAME and ORTHO_FILENAME further down both hold ortho.omi, so the two
     * cannot be told apart by value.
     */
    public static final String PANORAMAS_ORTHO_FILENAME = "ortho.omi";
    public static final String METADATA_FILENAME = "metadata.xml";
    public static final String ACCESSLOG_FILE = "accesslog.xml";

    public static final String DTM_FILENAME_DEM = "dtm.dem";
    public static final String DTM_FILENAME_OMI = "dtm.omi";

    public static final String GCP_FILENAME = "gcp.ovf";
    public static final String TRAJECTORY_AREA_FILENAME = "trajectory_area.ovt";
    public static final String ORTHO_FILENAME = "ortho.omi";

    public static final String MESH_FILENAME = "mesh.3dtiles";
    public static final String MESH_W3SM_FILENAME = "mesh.w3sm";
    public static final String ANNOTATIONS_FILENAME = "annotations.ovf";
    public static final String ANNOTATIONS_OLG_FILENAME = "annotations.olg";

    /**
     * Unlike the other names, these two are in capitalized camel case, and case-sensitive
     * comparisons such as String.equals treat runlist as a different value.
     */
    public static final String PROPERTY_RUNLIST = "RunList";
    public static final String PROPERTY_USERLIST = "UserList";

    public static final double DEFAULT_VALUE_CAMERA_HEIGHT = 2.2;

    /**
     * An upper count of 10; nothing in this class enforces it.
     */
    public static final int MAX_NUMBER_IMAGE_DIRS = 10;

    public MoMaNames() {
    }

    /**
     * Concatenates folder, a forward slash and the newer run file name, and returns that path if
     * FileSystem reports it exists. Otherwise it returns the older name under folder without
     * checking it. For folder data/run1 containing only orbit_mm_run.omr, the result is
     * data/run1/orbit_mm_run.omr; with neither file present it is the same path, which does not
     * exist. A folder ending in a slash yields a double slash, as in
     * data/run1//orbit_mapping_run.omr.
     */
    public static String getOmrFilePath(String folder) {
        String omr = folder + "/orbit_mapping_run.omr";
        if (FileSystem.exists(omr)) {
            return omr;
        } else {
            return folder + "/orbit_mm_run.omr";
        }
    }

    /**
     * Same preference as getOmrFilePath, but each candidate is resolved with
     * FileSystem.getSiblingFile(file, name) instead of string concatenation; the older-name result
     * is again returned unchecked.
     */
    public static String getSiblingOmrFilePath(String file) {
        String omr = FileSystem.getSiblingFile(file, "orbit_mapping_run.omr");
        if (FileSystem.exists(omr)) {
            return omr;
        } else {
            return FileSystem.getSiblingFile(file, "orbit_mm_run.omr");
        }
    }

    /**
     * Returns true when either name exists. getOmrFilePath gives the newer path only if it exists
     * and the older path otherwise, and this method then tests whichever path came back. With
     * neither file present, the older path is tested and the result is false.
     */
    public static boolean omrFileExistsInDirectory(String dir) {
        String omrPath = getOmrFilePath(dir);
        return FileSystem.exists(omrPath);
    }

    /**
     * File-based counterpart of getOmrFilePath. It prefers dir/orbit_mapping_run.omr if
     * FileSystem.exists accepts its path, and otherwise returns dir/orbit_mm_run.omr whether or
     * not that file exists. Because java.io.File treats a null parent as absent, a null dir yields
     * a relative File holding just the chosen name.
     */
    public static File getOmrFileInDirectory(File dir) {
        File omr = new File(dir, "orbit_mapping_run.omr");
        if (FileSystem.exists(omr.getPath())) {
            return omr;
        } else {
            return new File(dir, "orbit_mm_run.omr");
        }
    }

    /**
     * Uses the parent directory of otherFile. For a bare name such as run.txt, getParentFile
     * returns null, so the returned File carries only the run file name with no directory.
     */
    public static File getOmrFileNextToAnotherFile(String otherFile) {
        File dir = new File(otherFile).getParentFile();
        return getOmrFileInDirectory(dir);
    }

    /**
     * Always returns the newer name under dir without touching the file system, unlike the lookup
     * methods, which fall back when it is missing.
     */
    public static File getNewOmrFile(File dir) {
        return new File(dir, "orbit_mapping_run.omr");
    }

    /**
     * Counterpart of getNewOmrFile for the older name; it performs no existence check.
     */
    public static File getOldOmrFile(File dir) {
        return new File(dir, "orbit_mm_run.omr");
    }

    /**
     * Tests the newer name as a suffix first, then the older one. Either match returns true, so
     * the order affects only which comparison runs first; a path matching neither returns false.
     */
    public static boolean endsWithOmrFile(String file) {
        if (Strings.endsWith(file, "orbit_mapping_run.omr")) {
            return true;
        }
        if (Strings.endsWith(file, "orbit_mm_run.omr")) {
            return true;
        }
        return false;
    }
}
