package com.torvibex.detection.multiset.publics;

import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.multiset.MultisetService;
import com.torvibex.detection.multiset.MultisetServiceSimplified;

import java.io.File;

/**
 * Write contents related to a project, read back by {@link MultisetReadSimplified}
 *
 */
@SuppressWarnings("HardCodedStringLiteral")
public final class MultisetWriteSimplified {

    /**
     * Add 'detected' results to the project data set
     */
    public static boolean addResultsToProjectDataSet(final String workingDir, final String rootPath, final DetectedProject detectedProject) {
        // The String and File overloads of rootPath go to matching service overloads. No
        // conversion happens here.
        return(MultisetServiceSimplified.addResultsToProjectDataSet(workingDir, rootPath, detectedProject));
    }

    /**
     * Add 'detected' results to the project data set
     */
    public static boolean addResultsToProjectDataSet(final String workingDir, final File rootPath, final DetectedProject detectedProject) {
        return(MultisetServiceSimplified.addResultsToProjectDataSet(workingDir, rootPath, detectedProject));
    }

    /**
     * Add vector data to the project
     */
    public static boolean addVectorDataToProject(final File file, final DetectedProject detectedProject) {
        // Same shared MultisetService call as MultisetWriteAdvanced.addVectorDataToProject, so
        // vector data is written the same way in both modes.
        return(MultisetService.addVectorDataToProject(file, detectedProject));
    }

    /**
     * Get the project data set raster file
     */
    public static File getProjectRasterFile(final File rootPath, final String ext) {
        // ext is the only input besides rootPath. Unlike the reader's raster getter, no workingDir
        // is taken.
        return(MultisetServiceSimplified.getProjectRasterFile(rootPath, ext));
    }

    /**
     * Get the project data set vector file
     */
    public static File getProjectVectorFile(final File rootPath, final String name) {
        return(MultisetServiceSimplified.getProjectVectorFile(rootPath, name));
    }

    /**
     * Get the project data set vector file for the given id
     */
    public static File getProjectVectorFile(final File rootPath, final int id, final String name) {
        // id selects a per-object vector file, with name passed alongside it.
        return(MultisetServiceSimplified.getProjectVectorFile(rootPath, id, name));
    }

    /**
     * Get the 'pixels not converted' file of the project
     */
    public static String getProjectPixelsNotConvertedFile(final String workingDir) {
        // Every method here that forwards a flag passes false. MultisetReadSimplified passes true
        // to the same service methods.
        return(MultisetServiceSimplified.getProjectPixelsNotConvertedFile(workingDir, false));
    }

    /**
     * Get the previous 'pixels not converted' file of the project
     */
    public static String getProjectPixelsNotConvertedPreviousFile(final String workingDir) {
        return(MultisetServiceSimplified.getProjectPixelsNotConvertedPreviousFile(workingDir, false));
    }

    /**
     * Get the calculate project data set directory
     */
    public static File getProjectCalculateDirectory(final String workingDir) {
        return(MultisetServiceSimplified.getProjectCalculateDirectory(workingDir, false));
    }

    /**
     * Get the reference project data set directory
     */
    public static File getProjectReferenceDirectory(final String workingDir) {
        return(MultisetServiceSimplified.getProjectReferenceDirectory(workingDir, false));
    }

    /**
     * Get the project data set result file (main file)
     */
    public static File getProjectMainResultsFile(final File rootPath) {
        // Takes no flag, and the reader calls the same service method, so both return the same
        // file.
        return(MultisetServiceSimplified.getProjectMainResultsFile(rootPath));
    }

    /**
     * Get the project data set point cloud file for the main file
     */
    public static File getProjectMainPointCloudFile(final File rootPath) {
        // Calls the plain variant. MultisetReadSimplified uses the WithoutCreateDirs variant for
        // the point cloud, attribute and selection files.
        return(MultisetServiceSimplified.getProjectMainPointCloudFile(rootPath));
    }

    /**
     * Get the project data set point cloud file for the 0n sub file
     */
    public static File getProjectPointCloudFile(final File rootPath, final int num) {
        // num is the sub file number that the reader calls objId.
        return(MultisetServiceSimplified.getProjectPointCloudFile(rootPath, num));
    }

    /**
     * Get the project data set attribute file for the main file
     */
    public static File getProjectMainAttributeFile(final File rootPath) {
        return(MultisetServiceSimplified.getProjectMainAttributeFile(rootPath));
    }

    /**
     * Get the project data set attribute file for the 0n sub file
     */
    public static File getProjectAttributeFile(final File rootPath, final int num) {
        return(MultisetServiceSimplified.getProjectAttributeFile(rootPath, num));
    }

    /**
     * Get the project data set selection file for the main file
     */
    public static File getProjectMainSelectionFile(final File rootPath) {
        return(MultisetServiceSimplified.getProjectMainSelectionFile(rootPath));
    }

    /**
     * Get the project data set selection file for the 0n sub file
     */
    public static File getProjectSelectionFile(final File rootPath, final int num) {
        return(MultisetServiceSimplified.getProjectSelectionFile(rootPath, num));
    }

    /**
     * Get a project data set sub file
     */
    public static File getProjectSubFile(final File rootPath, final String directory, final int id, final String ext) {
        // Arguments match the reader's order of type, objId and fileType. false marks the write
        // path.
        return(MultisetServiceSimplified.getProjectSubFile(rootPath, directory, id, ext, false));
    }
}
