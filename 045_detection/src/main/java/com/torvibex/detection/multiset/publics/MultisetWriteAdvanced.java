package com.torvibex.detection.multiset.publics;

import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectedSpatialAttribute;
import com.torvibex.detection.multiset.MultisetService;
import com.torvibex.detection.multiset.MultisetServiceAdvanced;

import java.io.File;
import java.util.ArrayList;

/**
 * Write contents related to a project, read back by {@link MultisetReadAdvanced}
 *
 */
public final class MultisetWriteAdvanced {
    /**
     * These are public constants, so their values are part of the API. Any file or key built from
     * one changes if its value changes.
     */
    public static final String SPATIAL_TYPE_TOP_COORDINATE = "top_coordinate";
    public static final String SPATIAL_TYPE_MIDDLE_COORDINATE = "middle_coordinate";
    public static final String SPATIAL_TYPE_BOTTOM_COORDINATE = "bottom_coordinate";
    public static final String SPATIAL_TYPE_TOP_DIAMETER = "top_diameter";
    public static final String SPATIAL_TYPE_BOTTOM_DIAMETER = "bottom_diameter";
    public static final String SPATIAL_TYPE_ATTACHMENT = "attachment";

    /**
     * Add 'detected' results to the project data set
     */
    public static boolean addResultsToProjectDataSet(final String workingDir, final File projectFile,
     final boolean analysis, final DetectedProject detectedProject) {
        // analysis chooses between the analysis and detected sets, as in MultisetReadAdvanced. The
        // service's boolean result is returned unchanged.
        return(MultisetServiceAdvanced.addResultsToProjectDataSet(workingDir, projectFile, analysis,
         detectedProject));
    }

    /**
     * Add vector data to the project; the 'analysis' flag is not used
     */
    public static boolean addVectorDataToProject(final File file, final boolean analysis,
     final DetectedProject detectedProject) {
        // analysis is ignored. The call goes to the shared MultisetService, the same one
        // MultisetWriteSimplified.addVectorDataToProject makes, so both modes write vector data
        // through one path.
        return(MultisetService.addVectorDataToProject(file, detectedProject));
    }

    /**
     * Add contents from 'detected' set from outlines
     */
    public static boolean addOutlinesToProject(final String projectName, final File workingDir, final int objectId,
     final boolean projectPolygons, final boolean projectPoints, final DetectedProject detectedProject) {
        // workingDir is a File here but a String in addResultsToProjectDataSet. The polygon and
        // point flags are forwarded independently.
        return(MultisetServiceAdvanced.addOutlinesToProject(projectName, workingDir, objectId, projectPolygons,
         projectPoints, detectedProject));
    }

    /**
     * Get the project data set raster file for 'analysis' or 'detected'
     */
    public static File getProjectRasterFile(final File file, final boolean analyse, final String workingDir) {
        // Calls the plain variant, not the WithoutCreateDirs one used by MultisetReadAdvanced.
        // Fetching a path through this class may therefore not behave like the reader.
        return(MultisetServiceAdvanced.getProjectRasterFile(file, analyse, workingDir));
    }

    /**
     * Get the project data set raster file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectRasterFile(final File file, final boolean analyse, final int objId, final String workingDir) {
        return(MultisetServiceAdvanced.getProjectRasterFile(file, analyse, objId, workingDir));
    }

    /**
     * Get the project data set vector file for 'analysis' or 'detected'
     */
    public static File getProjectVectorFile(final File file, final boolean analyse, final String workingDir) {
        return(MultisetServiceAdvanced.getProjectVectorFile(file, analyse, workingDir));
    }

    /**
     * Get the project data set vector file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectVectorFile(final File file, final boolean analyse, final int objId, final String workingDir) {
        return(MultisetServiceAdvanced.getProjectVectorFile(file, analyse, objId, workingDir));
    }

    /**
     * Get the project data set snapshot file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectSnapshotFile(final File file, final boolean analyse, final int objId) {
        // The snapshot, cluster points, outline 2D and 3D, and type selection getters exist only
        // here. MultisetReadAdvanced has no counterpart for them.
        return(MultisetServiceAdvanced.getProjectSnapshotFile(file, analyse, objId));
    }

    /**
     * Get the project data set main point cloud file for 'analysis' or 'detected'
     */
    public static File getProjectMainPointCloudFile(final File file, final boolean analyse) {
        return(MultisetServiceAdvanced.getProjectMainPointCloudFile(file, analyse));
    }

    /**
     * Get the project data set main attribute file for 'analysis' or 'detected'
     */
    public static File getProjectMainAttributeFile(final File file, final boolean analyse) {
        return(MultisetServiceAdvanced.getProjectMainAttributeFile(file, analyse));
    }

    /**
     * Get the project data set main selection file for 'analysis' or 'detected'
     */
    public static File getProjectMainSelectionFile(final File file, final boolean analyse) {
        return(MultisetServiceAdvanced.getProjectMainSelectionFile(file, analyse));
    }

    /**
     * Get the project data set selection file for 'analysis' or 'detected' related to the given type
     */
    public static File getProjectTypeSelectionFile(final File file, final boolean analyse, final String type) {
        // Keyed by a String type, unlike getProjectSelectionFile, which is keyed by objId.
        return(MultisetServiceAdvanced.getProjectTypeSelectionFile(file, analyse, type));
    }

    /**
     * Get the project data set attribute file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectAttributeFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectAttributeFile(file, analyse, objId));
    }

    /**
     * Get the project data set selection file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectSelectionFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectSelectionFile(file, analyse, objId));
    }

    /**
     * Get the project data set point cloud file for 'analysis' or 'detected' related to the given type
     */
    public static File getProjectPointCloudFile(final File file, final boolean analyse, final String type) {
        // The two point cloud overloads differ only by String type versus int objId. An int
        // argument selects the objId file.
        return(MultisetServiceAdvanced.getProjectPointCloudFile(file, analyse, type));
    }

    /**
     * Get the project data set point cloud file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectPointCloudFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectPointCloudFile(file, analyse, objId));
    }

    /**
     * Get the project data set cluster points file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectClusterPointsFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectClusterPointsFile(file, analyse, objId));
    }

    /**
     * Get the project data set outline 2D file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectOutline2DFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectOutline2DFile(file, analyse, objId));
    }

    /**
     * Get the project data set outline 3D file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectOutline3DFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectOutline3DFile(file, analyse, objId));
    }

    /**
     * Get the project data set main statistics file for 'analysis' or 'detected'
     */
    public static File getProjectMainStatisticsFile(final File file, final boolean analyse) {
        return(MultisetServiceAdvanced.getProjectMainStatisticsFile(file, analyse));
    }

    /**
     * Add spatial attributes to the project for the OBJID entity
     */
    public static boolean addSpatialAttributesToProject(final String projectName, final File file, final boolean analysis, final int objId,
     final ArrayList<DetectedSpatialAttribute> spatialAttributes) {
        // projectName, file, analysis, objId and the spatialAttributes list are all forwarded as
        // given.
        return(MultisetServiceAdvanced.addSpatialAttributesToProject(projectName, file, analysis, objId, spatialAttributes));
    }
}
