package com.torvibex.detection.multiset.publics;

import com.torvibex.detection.multiset.MultisetServiceSimplified;

import java.io.File;

/**
 * Read the project contents related to a project written by {@link MultisetWriteSimplified}
 *
 */
public final class MultisetReadSimplified {

    /**
     * Get the project data set main file
     */
    public static File getProjectMainFile(final String workingDir, final File projectFile) {
        // Delegates to getProjectFile, which takes no flag. MultisetWriteSimplified has no
        // main-file getter to pair with this one.
        return(MultisetServiceSimplified.getProjectFile(workingDir, projectFile));
    }

    /**
     * Get the project data set raster file, only for the main file
     */
    public static File getProjectRasterFile(final File projectFile, final String workingDir) {
        // Takes workingDir, while MultisetWriteSimplified.getProjectRasterFile takes an extension
        // instead. The two signatures do not correspond.
        return(MultisetServiceSimplified.getProjectRasterFileWithoutCreateDirs(projectFile, workingDir));
    }

    /**
     * Get the project data set vector file, only for the main file
     */
    public static File getProjectVectorFile(final File projectFile, final String workingDir) {
        return(MultisetServiceSimplified.getProjectVectorFileWithoutCreateDirs(projectFile, workingDir));
    }

    /**
     * Get the 'pixels not converted' file of the project
     */
    public static String getProjectPixelsNotConvertedFile(final String workingDir) {
        // Every method here that forwards a flag passes true. MultisetWriteSimplified passes false
        // to the same service methods, so flipping it gives the writer's behaviour.
        return(MultisetServiceSimplified.getProjectPixelsNotConvertedFile(workingDir, true));
    }

    /**
     * Get the previous 'pixels not converted' file of the project
     */
    public static String getProjectPixelsNotConvertedPreviousFile(final String workingDir) {
        return(MultisetServiceSimplified.getProjectPixelsNotConvertedPreviousFile(workingDir, true));
    }

    /**
     * Get the calculate project data set directory
     */
    public static File getProjectCalculateDirectory(final String workingDir) {
        return(MultisetServiceSimplified.getProjectCalculateDirectory(workingDir, true));
    }

    /**
     * Get the reference project data set directory
     */
    public static File getProjectReferenceDirectory(final String workingDir) {
        return(MultisetServiceSimplified.getProjectReferenceDirectory(workingDir, true));
    }

    /**
     * Get the project data set result file (main file)
     */
    public static File getProjectMainResultsFile(final File projectFile) {
        // Same service call, with no flag, as MultisetWriteSimplified.getProjectMainResultsFile,
        // so reader and writer get the same file here.
        return(MultisetServiceSimplified.getProjectMainResultsFile(projectFile));
    }

    /**
     * Get the project data set point cloud file for the main file
     */
    public static File getProjectMainPointCloudFile(final File projectFile) {
        return(MultisetServiceSimplified.getProjectMainPointCloudFileWithoutCreateDirs(projectFile));
    }

    /**
     * Get the project data set point cloud file for the 0n sub file
     */
    public static File getProjectPointCloudFile(final File projectFile, final int objId) {
        // objId selects the sub file; the writer names the same argument num.
        return(MultisetServiceSimplified.getProjectPointCloudFileWithoutCreateDirs(projectFile, objId));
    }

    /**
     * Get the project data set attribute file for the main file
     */
    public static File getProjectMainAttributeFile(final File projectFile) {
        return(MultisetServiceSimplified.getProjectMainAttributeFileWithoutCreateDirs(projectFile));
    }

    /**
     * Get the project data set attribute file for the 0n sub file
     */
    public static File getProjectAttributeFile(final File projectFile, final int objId) {
        return(MultisetServiceSimplified.getProjectAttributeFileWithoutCreateDirs(projectFile, objId));
    }

    /**
     * Get the project data set selection file for the main file
     */
    public static File getProjectMainSelectionFile(final File projectFile) {
        return(MultisetServiceSimplified.getProjectMainSelectionFileWithoutCreateDirs(projectFile));
    }

    /**
     * Get the project data set selection file for the 0n sub file
     */
    public static File getProjectSelectionFile(final File projectFile, final int objId) {
        return(MultisetServiceSimplified.getProjectSelectionFileWithoutCreateDirs(projectFile, objId));
    }

    /**
     * Get a project data set sub file
     */
    public static File getProjectSubFile(final File projectFile, final String type, final int objId, final String fileType) {
        // type and fileType sit where the writer passes directory and ext. The trailing true marks
        // the read path.
        return(MultisetServiceSimplified.getProjectSubFile(projectFile, type, objId, fileType, true));
    }
}
