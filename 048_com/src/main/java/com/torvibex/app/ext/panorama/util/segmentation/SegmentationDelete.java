package com.torvibex.app.ext.panorama.util.segmentation;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.ImageDirManager;
import com.torvibex.detection.detector.segmentation.SegmentationUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * Package-private; reached through SegmentationManager. Each method logs errors and returns the
 * count reached so far instead of throwing.
 */
final class SegmentationDelete {

	/**
	 * Delete segmentation files in the given directory corresponding to the given image extension.
	 *
	 * @param directory Directory.
	 * @param extension Extension.
	 * @param configFiles Temporary array list for segmentations config files to be deleted.
	 * @return Number of segmentation files which has been deleted.
	 */
	private static int deleteSegmentationFilesByExtension(File directory, String extension, ArrayList<String> configFiles) {
		// Count only files whose delete() returned true, not the files found.
		int count = 0;
		try {
			String[] files = Files.listFiles(directory, "*" + extension, true);
			// A null or empty listing means nothing to delete, so the result is 0.
			if ((files == null) || (files.length == 0)) return 0;
			for (int i = 0; i < files.length; i++) {
				String file = files[i];
				// The helper also appends the related config file paths to configFiles. Those
				// files are deleted by the caller once all images are done.
				ArrayList<File> segmentationFiles = SegmentationUtils.getSegmentationFilesNextImageFile(file, configFiles);
				Message.print("SegmentationDelete", "Number of segmentation files to delete = " + segmentationFiles.size());
				for (int j = 0; j < segmentationFiles.size(); j++) {
					File segmentationFile = segmentationFiles.get(j);
					Message.print("SegmentationDelete", "Delete segmentation file : " + segmentationFile.getPath());
					// The path is released from FileMonitor before delete() is attempted.
					FileMonitor.releaseFile(segmentationFile.getPath());
					// File.delete() reports failure through its return value, not an exception, so
					// a failed delete is logged and not counted.
					boolean resultFlag = segmentationFile.delete();
					if (resultFlag) {
						Message.print("SegmentationDelete", "Segmentation file has been deleted");
						count += 1;
					}
					else {
						Message.printWarning("SegmentationDelete", "Segmentation file has not been deleted!");
					}
				}
			}
		}
		catch (Exception e) {
			// An exception stops the rest of this directory. The caller still receives the files
			// deleted before it.
			Message.printError("SegmentationDelete", e, "Error while delete segmentation files.");
		}
		return count;
	}

	/**
	 * Delete segmentation files of original and processed images remaining in given project.
	 *
	 * @param project Project.
	 * @param pm Progress monitor.
	 * @return Number of segmentation files which has been deleted.
	 */
	protected static int deleteSegmentationFiles(Project project, ProgressMonitor pm) {
		int count = 0;
		try {

			// Get list of image type directory
			File projectDirectory = project.getProjectDirectory();
			// Each entry is one image type directory that may contain "original" and/or
			// "processed" subdirectories.
			ArrayList<File> imageTypeDirectories = ImageDirManager.getImageTypeDirectories(projectDirectory);
			int size = imageTypeDirectories.size();
			Message.print("SegmentationDelete", "Number of image directories = " + size);

			// Set task progress monitor.
			if (pm != null) pm.newTask("Delete segmentation files", 0, size);

			// Extensions for original and processed images.
			String photoFileExtension = project.getPhotoFileExtension();
			String processedPhotoFileExtension = Project.getProcessedPhotoFileExtension();

			// Temporary array list for segmentations config files to be deleted.
			ArrayList<String> configFiles = new ArrayList<>();

			// configFiles is shared by all directories. Config files are only removed after every
			// image in every directory has been handled.
			for (int i = 0; i < size; i++) {
				if (pm != null) {
					pm.positionWithMessage(i, "Delete segmentation files " + (i + 1) + "/" + size);
				}
				// On cancel the loop stops, but the config files collected so far are still
				// deleted below.
				if ((pm != null) && pm.shouldCancel()) {
					break;
				}

				// Next image type directory.
				File imageTypeDirectory = imageTypeDirectories.get(i);

				// Get list of original images in image format directory
				// and execute delete of segmentation files.
				File originalDirectory = new File(imageTypeDirectory, "original");
				// A missing subdirectory is skipped. checkLinkDirectory gives the directory
				// actually listed, which may differ from the one built here.
				if (originalDirectory.exists()) {
					File directory = MappingUtil.checkLinkDirectory(originalDirectory, false);
					// Original and processed images use different extensions, so each subdirectory
					// is scanned with its own one.
					count += deleteSegmentationFilesByExtension(directory, photoFileExtension, configFiles);
				}
				File processedDirectory = new File(imageTypeDirectory, "processed");
				if (processedDirectory.exists()) {
					File directory = MappingUtil.checkLinkDirectory(processedDirectory, false);
					count += deleteSegmentationFilesByExtension(directory, processedPhotoFileExtension, configFiles);
				}
			}

			// Delete segmentations config files not used anymore.
			Message.print("SegmentationDelete", "Number of segmentations config files to delete = " + configFiles.size());
			// Runs after the loop, so a config file is deleted only after all segmentation files
			// found with it.
			for (int i = 0; i < configFiles.size(); i++) {
				String configFile = configFiles.get(i);
				Message.print("SegmentationDelete", "Delete segmentations config file : " + configFile);
				FileMonitor.releaseFile(configFile);
				File file = new File(configFile);
				Files.deleteFile(file, false);
			}
		}
		catch (Exception e) {
			Message.printError("SegmentationDelete", e, "Error while delete segmentation files.");
		}
		return count;
	}

	/**
	 * Delete segmentation files in the given directory corresponding to the segmentations suffixes.
	 *
	 * @param directory Directory.
	 * @param configFiles Temporary array list for segmentations config files to be deleted.
	 * @return Number of segmentation files which has been deleted.
	 */
	private static int deleteSegmentationFilesBySuffixes(File directory, ArrayList<String> configFiles) {
		// The directory itself is checked first, then each entry returned by listDirectories.
		int count = 0;
		try {

			// Get the list of directories to check.
			ArrayList<File> directories = new ArrayList<>();
			directories.add(directory);
			String[] dirs = Files.listDirectories(directory, true);
			if (dirs != null) {
				for (int i = 0; i < dirs.length; i++) {
					String dir = dirs[i];
					directories.add(new File(dir));
				}
			}
			Message.print("SegmentationDelete", "Number of directories to check = " + directories.size());

			for (int i = 0; i < directories.size(); i++) {
				File dir = directories.get(i);
				// The suffixes are found per directory. The helper also adds related config paths
				// to configFiles.
				ArrayList<String> segmentationSuffixes = SegmentationUtils.getSegmentationSuffixes(dir, false, configFiles);
				Message.print("SegmentationDelete", "Number of segmentation suffixes to delete = " + segmentationSuffixes.size());
				// With no suffixes there is nothing to match, so the file listing is skipped.
				if (segmentationSuffixes.size() == 0) continue;
				String[] files = Files.listFiles(dir, null, false);
				for (int j = 0; j < files.length; j++) {
					String file = files[j];
					boolean conditionIsOk = false;
					// One matching suffix is enough; the first match ends the search.
					for (int k = 0; k < segmentationSuffixes.size(); k++) {
						if (file.endsWith(segmentationSuffixes.get(k))) {
							conditionIsOk = true;
							break;
						}
					}
					if (conditionIsOk) {
						File segmentationFile = new File(file);
						Message.print("SegmentationDelete", "Delete segmentation file : " + segmentationFile.getPath());
						FileMonitor.releaseFile(segmentationFile.getPath());
						boolean resultFlag = segmentationFile.delete();
						if (resultFlag) {
							Message.print("SegmentationDelete", "Segmentation file has been deleted");
							count += 1;
						}
						else {
							Message.printWarning("SegmentationDelete", "Segmentation file has not been deleted!");
						}
					}
				}
			}
		}
		catch (Exception e) {
			Message.printError("SegmentationDelete", e, "Error while delete segmentation files.");
		}
		return count;
	}

	/**
	 * Delete segmentation files of processed image remaining in given project.
	 *
	 * @param project Project.
	 * @param pm Progress monitor.
	 * @return Number of segmentation files which has been deleted.
	 */
	protected static int deleteSegmentationFilesInProcessedDirectory(Project project, ProgressMonitor pm) {
		int count = 0;
		try {

			// Get list of image type directory
			File projectDirectory = project.getProjectDirectory();
			ArrayList<File> imageTypeDirectories = ImageDirManager.getImageTypeDirectories(projectDirectory);
			int size = imageTypeDirectories.size();
			Message.print("SegmentationDelete", "Number of image directories = " + size);

			// Set task progress monitor.
			if (pm != null) pm.newTask("Delete segmentation files", 0, size);

			// Temporary array list for segmentations config files to be deleted.
			ArrayList<String> configFiles = new ArrayList<>();

			// Same loop as in deleteSegmentationFiles, but only "processed" directories are
			// visited, and files are matched by suffix instead of by image extension.
			for (int i = 0; i < size; i++) {
				if (pm != null) {
					pm.positionWithMessage(i, "Delete segmentation files " + (i + 1) + "/" + size);
				}
				if ((pm != null) && pm.shouldCancel()) {
					break;
				}

				// Next image type directory.
				File imageTypeDirectory = imageTypeDirectories.get(i);

				// Get list of processed images in image format directory
				// and execute delete of segmentation files.
				File processedDirectory = new File(imageTypeDirectory, "processed");
				if (processedDirectory.exists()) {
					File directory = MappingUtil.checkLinkDirectory(processedDirectory, false);
					count += deleteSegmentationFilesBySuffixes(directory, configFiles);
				}
			}

			// Delete segmentations config files not used anymore.
			Message.print("SegmentationDelete", "Number of segmentations config files to delete = " + configFiles.size());
			// Deferred until all processed directories are done. It also runs after a cancel.
			for (int i = 0; i < configFiles.size(); i++) {
				String configFile = configFiles.get(i);
				Message.print("SegmentationDelete", "Delete segmentations config file : " + configFile);
				FileMonitor.releaseFile(configFile);
				File file = new File(configFile);
				Files.deleteFile(file, false);
			}
		}
		catch (Exception e) {
			Message.printError("SegmentationDelete", e, "Error while delete segmentation files in processed directory.");
		}
		return count;
	}
}
