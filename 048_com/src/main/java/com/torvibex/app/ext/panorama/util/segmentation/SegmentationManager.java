package com.torvibex.app.ext.panorama.util.segmentation;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.detection.detector.model.ImageSegmentation;
import com.torvibex.detection.detector.model.SegmentationConfigObject;
import com.torvibex.detection.detector.segmentation.SegmentationUtils;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.tool.image.StandardImage;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * Public entry point. Every method delegates to a package-private class or to SegmentationUtils,
 * so behaviour and error handling are those of the delegate.
 */
public final class SegmentationManager {

	/**
	 * Get all the 2D segmentations based on the XML file from ContextInsights and import them based on the original image file
	 * reference written in the XML file.
	 *
	 * @param replace True to replace segmentations, false to add them.
	 * @param project Project.
	 * @param xmlPath Path of the XML file from ContextInsights.
	 * @param pm Progress monitor.
	 * @return Number of 2D segmentations which are imported.
	 */
	public static int import2DSegmentationsWithInsightsFile(boolean replace, Project project, String xmlPath,
			ProgressMonitor pm) {
		// Errors are logged by the delegate and the count reached so far is returned; nothing is
		// thrown.
		return SegmentationImport.import2DSegmentationsWithLocalXmlFile(replace, project, xmlPath, pm);
	}

	/**
	 * Delete segmentation files of original and processed images remaining in given project.
	 *
	 * @param project Project.
	 * @param pm Progress monitor.
	 * @return Number of segmentation files which has been deleted.
	 */
	public static int deleteSegmentationFiles(Project project, ProgressMonitor pm) {
		// A cancel through pm stops the directory scan. Config files collected up to that point
		// are still deleted.
		return SegmentationDelete.deleteSegmentationFiles(project, pm);
	}

	/**
	 * Delete segmentation files of processed image remaining in given project.
	 *
	 * @param project Project.
	 * @param pm Progress monitor.
	 * @return Number of segmentation files which has been deleted.
	 */
	public static int deleteSegmentationFilesInProcessedDirectory(Project project, ProgressMonitor pm) {
		// Only "processed" directories are scanned, and files are matched by segmentation
		// suffixes, not by image extension.
		return SegmentationDelete.deleteSegmentationFilesInProcessedDirectory(project, pm);
	}

	/**
	 * Used for refresh of the overview dataset. Get all project image files which have segmentations files
	 * associated with given project.
	 *
	 * @param project Project.
	 * @param pm Progress monitor.
	 * @return Overview dataset of all project image files in the given project associated with segmentations files.
	 */
	public static ArrayList<AnnotatedDataSetObject> getAnnotatedDataSetObjectsWhenRefreshOverviewDataSet(Project project,
			ProgressMonitor pm) {
		// Read-only: builds dataset objects and deletes nothing.
		return SegmentationRead.getAnnotatedDataSetObjectsWhenRefreshOverviewDataSet(project, pm);
	}

	/**
	 * Get segmentations files next to the given image file (panorama or planar).
	 *
	 * @param imagePath Image file path.
	 * @param configFiles List receiving the segmentation config files corresponding to given image file.
	 * @return Segmentations files next to the given image file.
	 */
	public static ArrayList<File> getSegmentationFilesNextImageFile(String imagePath, ArrayList<String> configFiles) {
		// configFiles is an output argument. Paths are appended to it, so the caller provides the
		// list.
		return SegmentationUtils.getSegmentationFilesNextImageFile(imagePath, configFiles);
	}

	/**
	 * Get segmentations config object from segmentations config file.
	 *
	 * @param filePath Segmentations config file path.
	 * @return Segmentations config objects.
	 */
	public static ArrayList<SegmentationConfigObject> getSegmentationConfigObjects(String filePath) {
		return SegmentationUtils.getSegmentationConfigObjects(filePath);
	}

	/**
	 * Get segmentations config objects from list of segmentations config files.
	 *
	 * @param filePaths Segmentations config files path.
	 * @return Segmentations config objects.
	 */
	public static ArrayList<SegmentationConfigObject> getSegmentationConfigObjects(ArrayList<String> filePaths) {
		// Overload for many config files; see the single-path version for one file.
		return SegmentationUtils.getSegmentationConfigObjects(filePaths);
	}

	/**
	 * Find segmentation config object.
	 *
	 * @param segmentationFilePath Segmentation file path.
	 * @param segmentationConfigObjects Segmentations config objects.
	 * @return Segmentation config object or <code>null</code>.
	 */
	public static SegmentationConfigObject findSegmentationsConfigObject(String segmentationFilePath,
			ArrayList<SegmentationConfigObject> segmentationConfigObjects) {
		// Returns null when no object matches segmentationFilePath.
		return SegmentationUtils.findSegmentationConfigObject(segmentationFilePath, segmentationConfigObjects);
	}

	/**
	 * Optimizes the segmentation files of a panorama image taking into account its mapping.
	 * <ol>
	 * <li>get segmentations config objects of the original image file</li>
	 * <li>create new segmentations config file in the output directory</li>
	 * <li>for each segmentation file found, map its pixels onto the panorama buffer and write the new segmentation file</li>
	 * </ol>
	 * @param originalFile Original file.
	 * @param outputDirectory Output directory.
	 * @param projection Panorama projection.
	 * @param buffer Panorama buffer.
	 */
	public static void optimizeFilesPanorama(String originalFile, File outputDirectory, PhotoProjection projection, PhotoImageBuffer buffer) {
		// The path is wrapped in a File here. Failures are logged inside the delegate and not
		// reported to the caller.
		SegmentationOptimize.optimizeFilesPanorama(new File(originalFile), outputDirectory, projection, buffer);
	}

	/**
	 * Optimizes the segmentation files of a planar image.
	 * <ol>
	 * <li>get segmentations config objects of the original image file</li>
	 * <li>create new segmentations config file in the output directory</li>
	 * <li>for each segmentation file found, copy its pixels and write the new segmentation file</li>
	 * </ol>
	 * @param originalFile Original file.
	 * @param outputDirectory Output directory.
	 * @param standardImage Planar image.
	 */
	public static void optimizeFilesPlanar(String originalFile, File outputDirectory, StandardImage standardImage) {
		// Same contract as optimizeFilesPanorama, but pixels are copied in place without
		// reprojection.
		SegmentationOptimize.optimizeFilesPlanar(new File(originalFile), outputDirectory, standardImage);
	}

	/**
	 * Get segmentations suffixes in given directory.
	 *
	 * @param directory Directory.
	 * @param subDirectoryExtensions Sub directories extension.
	 * @return List of segmentations suffixes.
	 */
	public static ArrayList<String> getSegmentationSuffixes(File directory, boolean subDirectoryExtensions) {
		// null is passed for configFiles, so no config paths are collected by this call.
		return SegmentationUtils.getSegmentationSuffixes(directory, subDirectoryExtensions, null);
	}

	/**
	 * Get dataset of segmentations of given images.
	 *
	 * @param project Orbit project.
	 * @param imageFiles List of image file references.
	 * @return List of image segmentations corresponding to the list of image files.
	 */
	public static ImageSegmentation[] getImageSegmentationsWithImageFiles(Project project, ArrayList<String> imageFiles) {
		// The result array is in the same order as imageFiles.
		return SegmentationRead.getImageSegmentationsWithImageFiles(project, imageFiles);
	}
}
