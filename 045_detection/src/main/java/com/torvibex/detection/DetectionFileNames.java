/*
 * Collects the fixed file and directory names under which detection results are stored, grouped by
 * clearance, rutting, change detection, volume and cross-section output. The private constructor
 * keeps the class from being instantiated.
 */
package com.torvibex.detection;

/**
 * Detection file names.
 * 
 */

public final class DetectionFileNames {
	
	/**
	 * Raster results carry the .omi extension, while the vector results below use .ovf.
	 */
	public static final String RESULT_RASTER_CLEARANCE="clearance.omi";
	public static final String RESULT_RASTER_CLUSTER_MIN_CLERANCE="cluster_min_clearance.omi";
	public static final String RESULT_RASTER_GROUND="ground.omi";
	public static final String RESULT_RASTER_PIXEL_Z_RANGE="pixel_z_range.omi";
	
	public static final String RESULT_VECTOR_CLEARANCE_MIN_LINES="clearance_min_lines.ovf";
	public static final String RESULT_VECTOR_CLEARANCE_PER_AREA="clearance_per_area.ovf";
	public static final String RESULT_VECTOR_CLEARANCE_PER_LINE="clearance_per_line.ovf";
	public static final String RESULT_VECTOR_CLEARANCE_LINE_COORDINATES="clearance_line_coordinates.ovf";

	public static final String RESULT_RUTTING_PER_AREA="rutting_per_area.ovf";

	/**
	 * Added and removed change results go to separate .opc files, and voxel clusters to an .ovf
	 * file.
	 */
	public static final String RESULT_CHANGE_ADDED_OPC="change_detected_added.opc";
	public static final String RESULT_CHANGE_REMOVED_OPC="change_detected_removed.opc";
	public static final String RESULT_CHANGE_VOXEL_CLUSTER_OVF="change_voxel_clusters.ovf";
	
	public static final String RESULT_RASTER_VOLUME="volume.omi";
	
	public static final String RESULT_CS_SECTIONS="sections.ovf";
	/**
	 * This is a directory name, not a file, and is distinct from sections.ovf above; the profile,
	 * slope and selection names after it belong to the same cross-section group.
	 */
	public static final String RESULT_CS_SECTIONS_DIR="sections";
	public static final String RESULT_CS_SECTIONS_PROFILE="profile.ovf";
	public static final String RESULT_CS_SECTIONS_PROFILE_SLOPES="profile_slopes.ovf";
	public static final String RESULT_CS_SECTIONS_PROFILE_SLOPES_SIMPLIFIED="profile_slopes_simplified.ovf";
	public static final String RESULT_CS_SECTIONS_SELECTION="selection.ops";
	
	private DetectionFileNames() {
	}
}
