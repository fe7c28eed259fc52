package com.torvibex.detection.multiset.publics;

import com.torvibex.detection.multiset.MultisetServiceAdvanced;

import java.io.File;

/**
 * Read contents related to a project written by {@link MultisetWriteAdvanced}
 *
 */
public final class MultisetReadAdvanced {

    /**
     * Get the project data set 'main file' for 'analysis' or 'detected'
     */
    public static File getProjectMainFile(final String workingDir, final File file, final boolean analyse) {
        // analyse true selects the candidates file and false the detected file. workingDir comes
        // first here, while the other getters in this class take it last.
        return(analyse) ? MultisetServiceAdvanced.getCandidatesFileWithoutCreateDirs(workingDir, file) :
         MultisetServiceAdvanced.getDetectedFileWithoutCreateDirs(workingDir, file);
    }

    /**
     * Get the project data set raster file for 'analysis' or 'detected' only for the main file
     */
    public static File getProjectRasterFile(final File file, final boolean analyse, final String workingDir) {
        // Every getter in this class calls the WithoutCreateDirs service variant.
        // MultisetWriteAdvanced calls the plain variant of the same name, so keep that split when
        // adding getters.
        return(MultisetServiceAdvanced.getProjectRasterFileWithoutCreateDirs(file, analyse, workingDir));
    }

    /**
     * Get the project data set raster file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectRasterFile(final File file, final boolean analyse, final int objId, final String workingDir) {
        // Same lookup as the main raster file, with objId added to pick the per-entity file.
        return(MultisetServiceAdvanced.getProjectRasterFileWithoutCreateDirs(file, analyse, objId, workingDir));
    }

    /**
     * Get the project data set vector file for 'analysis' or 'detected' only for the main file
     */
    public static File getProjectVectorFile(final File file, final boolean analyse, final String workingDir) {
        return(MultisetServiceAdvanced.getProjectVectorFileWithoutCreateDirs(file, analyse, workingDir));
    }

    /**
     * Get the project data set vector file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectVectorFile(final File file, final boolean analyse, final int objId, final String workingDir) {
        return(MultisetServiceAdvanced.getProjectVectorFileWithoutCreateDirs(file, analyse, objId, workingDir));
    }

    /**
     * Get the project data set main point cloud file for 'analysis' or 'detected'
     */
    public static File getProjectMainPointCloudFile(final File file, final boolean analyse) {
        // The main point cloud, attribute, selection and statistics getters take no workingDir.
        // Their path depends on file and analyse alone.
        return(MultisetServiceAdvanced.getProjectMainPointCloudFileWithoutCreateDirs(file, analyse));
    }

    /**
     * Get the project data set main attribute file for 'analysis' or 'detected'
     */
    public static File getProjectMainAttributeFile(final File file, final boolean analyse) {
        return(MultisetServiceAdvanced.getProjectMainAttributeFileWithoutCreateDirs(file, analyse));
    }

    /**
     * Get the project data set main selection file for 'analysis' or 'detected'
     */
    public static File getProjectMainSelectionFile(final File file, final boolean analyse) {
        return(MultisetServiceAdvanced.getProjectMainSelectionFileWithoutCreateDirs(file, analyse));
    }

    /**
     * Get the project data set attribute file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectAttributeFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectAttributeFileWithoutCreateDirs(file, analyse, objId));
    }

    /**
     * Get the project data set selection file for 'analysis' or 'detected' related to the OBJID entity
     */
    public static File getProjectSelectionFile(final File file, final boolean analyse, final int objId) {
        return(MultisetServiceAdvanced.getProjectSelectionFileWithoutCreateDirs(file, analyse, objId));
    }

    /**
     * Get the project data set main statistics file for 'analysis' or 'detected'
     */
    public static File getProjectMainStatisticsFile(final File file, final boolean analyse) {
        return(MultisetServiceAdvanced.getProjectMainStatisticsFileWithoutCreateDirs(file, analyse));
    }

    /**
     * Get the project data set point cloud file for 'analysis' or 'detected' related to the given type
     */
    public static File getProjectPointCloudFile(final File file, final boolean analyse, final String type) {
        // The file is looked up by a String type rather than an objId, so the caller must pass the
        // same type string the writer used.
        return(MultisetServiceAdvanced.getProjectPointCloudFileWithoutCreateDirs(file, analyse, type));
    }
}
