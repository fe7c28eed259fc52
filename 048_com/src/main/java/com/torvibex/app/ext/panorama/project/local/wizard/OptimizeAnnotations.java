/*
 * Walks the photos of a run's panorama data set and then of its planar data set, and for each
 * photo whose processed image exists carries the annotations of the original image over to it.
 * startOptimize owns the loop, the id filter, cancelling and the sorting of errors into the failed
 * list; optimizePhoto builds the original file paths and hands the work to PixelsManager and
 * SegmentationManager. Panoramas get one projection from the original images and one for the
 * processed image; planar photos are passed without projections. Each photo reached ends with one
 * status, in optimized or in failed.
 */
package com.torvibex.app.ext.panorama.project.local.wizard;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.util.detection.PixelsManager;
import com.torvibex.app.ext.panorama.util.segmentation.SegmentationManager;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;
import com.torvibex.orbitx.photo.photo.PhotoImageFile;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.Strings;
import com.torvibex.tool.image.images.FileImage;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.io.IOException;

/**
 * Carries the annotations made on the original images of a run (image pixel objects and
 * segmentation files) over to its processed images: through the processed panorama projection
 * for panoramas, unchanged for planar photos.
 */
final class OptimizeAnnotations {

	/**
	 * optimizedImage and imageNotFound go into the optimized list, the other codes into the failed
	 * list.
	 */
	static final Code optimizedImage = new Code(1, "Optimized image annotations");
	static final Code imageNotFound = new Code(102, "Processed image not found");
	static final Code processingError = new Code(101, "Error while optimizing image annotations");
	static final Code cancelled = new Code(105, "Cancelled");
	/** Out of memory: the remaining photos are not optimized */
	static final Code MEMORY_ERROR = new Code(109, "Out of memory error");
	/** No free disk space: the remaining photos are not optimized */
	static final Code DISK_SPACE_ERROR = new Code(110, "Not enough free disk space");

	private OptimizeAnnotations() { // static only
	}

	/**
	 * Optimize the annotations of the panoramas and then of the planar photos of a run. Photos
	 * without a processed image are skipped (status in optimized).
	 * @param viewer The panorama viewer.
	 * @param project The run.
	 * @param optimized Statuses of the photos optimized or skipped.
	 * @param failed Statuses of the failures (MEMORY_ERROR and DISK_SPACE_ERROR stop the run).
	 * @param objects Optimize the image pixel objects.
	 * @param segmentations Optimize the segmentation files.
	 * @param ids Only the photos with these ids, or null for all.
	 * @param monitor Progress, or null.
	 */
	static void startOptimize(PanoramaViewer viewer, Project project, StatusList optimized, StatusList failed,
			boolean objects, boolean segmentations, String[] ids, ProgressMonitor monitor) throws Exception {
		Message.print("OptimizeAnnotations", "Optimizing annotations (objects " + objects + ", segmentations " + segmentations + ") of '" + project.getProjectFileName() + "'");
		// Panoramas are handled before planar photos; a run lacking one of the data sets just
		// skips that type.
		for (String type : new String[] { "Panorama", "Planar" }) {
			I_DataSet dataSet = project.getPhotoDataSet(type);
			if (dataSet == null) {
				continue;
			}
			ObjectWrapper[] photos = Project.getPhotosFromDataSet(dataSet, null, null);
			// The progress restarts for each type and counts every photo of its data set, those
			// filtered out by ids included.
			if (monitor != null) monitor.newTask("Optimizing annotations", 0, photos.length);
			for (int i = 0; i < photos.length; i++) {
				// Checked before each photo; the return leaves both loops, so the remaining photos
				// get no status.
				if ((monitor != null) && monitor.shouldCancel()) {
					Message.printWarning("OptimizeAnnotations", "Optimizing cancelled by user");
					failed.add(new Status(cancelled, "Optimizing cancelled by user"));
					return;
				}
				String id = project.getPhotoId(photos[i]);
				// Filtered photos skip the progress update, so with ids set the bar doesn't reach
				// its end.
				if ((ids != null) && (Strings.indexOf(ids, id) < 0)) {
					continue;
				}
				String[] processedFiles = null;
				try {
					processedFiles = project.getType().getPhotoImageFileNames(photos[i], true, true, new MBoolean(false));
					optimizePhoto(project, photos[i], id, processedFiles, type.equals("Panorama"), objects, segmentations, optimized);
				} catch (IOException e) {
					Message.printError("OptimizeAnnotations", e, "I/O exception while optimizing photo '" + id + "'");
					// No free space, or none to be read, stops the run
					if ((processedFiles == null) || (new File(processedFiles[0]).getAbsoluteFile().getParentFile().getFreeSpace() == 0)) {
						// Example: an IOException while getting the file names leaves
						// processedFiles null, so it too is reported as DISK_SPACE_ERROR and ends
						// the run.
						failed.add(new Status(DISK_SPACE_ERROR, "Photo: " + id + "," + e.getMessage()));
						return;
					}
					// Any other I/O failure is recorded for this photo and the loop goes on.
					failed.add(new Status(processingError, "Photo: " + id + "," + e.getMessage()));
				} catch (OutOfMemoryError e) {
					Message.printError("OptimizeAnnotations", e, "Out of memory while optimizing photo '" + id + "'");
					// After an OutOfMemoryError the remaining photos are not tried.
					failed.add(new Status(MEMORY_ERROR, "Photo: " + id + "," + e.getMessage()));
					return;
				} catch (Exception e) {
					Message.printError("OptimizeAnnotations", e, "Error while optimizing photo '" + id + "'");
					failed.add(new Status(processingError, "Photo: " + id + "," + e.getMessage()));
				}
				// Reached for optimized, skipped and failed photos alike.
				if (monitor != null) monitor.positionWithMessage(i + 1, "Optimized annotations " + (i + 1) + "/" + photos.length);
			}
		}
	}

	/**
	 * Optimize the annotations of one photo.
	 * @param processedFiles The processed images of the photo (existing or not).
	 */
	private static void optimizePhoto(Project project, ObjectWrapper photo, String id, String[] processedFiles, boolean panorama,
			boolean objects, boolean segmentations, StatusList optimized) throws Exception {
		String cameraDir = project.getCameraDir(photo);
		// A photo without a processed image or camera directory is counted in optimized with
		// imageNotFound, not in failed.
		if ((processedFiles == null) || (cameraDir == null) || !new File(processedFiles[0]).exists()) {
			Message.print("OptimizeAnnotations", "No processed image for photo '" + id + "'");
			optimized.add(new Status(imageNotFound, "Photo: " + id));
			return;
		}
		// Only the first processed and original files are passed on, except for the panorama
		// segmentation buffer, which is built from all processed files.
		String processedFile = processedFiles[0];
		// The original images of the photo
		String[] names = PhotoProject.getFileNames(photo.asDataSetObject());
		File originalDirectory = MappingUtil.checkLinkDirectory(new File(cameraDir, MoMaNames.DIRECTORY_ORIGINAL), false);
		String[] originalFiles = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// Originals are looked up in the MoMaNames.DIRECTORY_ORIGINAL folder of the camera
			// directory, as checkLinkDirectory resolves it, by data set file name plus the run's
			// photo file extension.
			originalFiles[i] = new File(originalDirectory, names[i] + project.getPhotoFileExtension()).getPath();
		}
		String originalFile = originalFiles[0];
		// Segmentation results are written next to the processed image.
		File outputDirectory = new File(processedFile).getAbsoluteFile().getParentFile();

		if (panorama) {
			// The source projection comes from the original files and the target projection from
			// the run type, so annotations go from one to the other.
			PhotoProjection fromProjection = PhotoProject.createPhotoProjection(photo.asDataSetObject(), originalFiles, null);
			PhotoProjection toProjection = project.getType().getPhotoProjection(null, photo, null, true, false);
			if (objects) {
				PixelsManager.optimizeFiles(project, photo, originalFile, processedFile, fromProjection, toProjection);
			}
			if (segmentations) {
				PhotoImageBuffer buffer = new PhotoImageFile(processedFiles, toProjection).toBuffered();
				SegmentationManager.optimizeFilesPanorama(originalFile, outputDirectory, fromProjection, buffer);
				buffer.close();
			}
		} else {
			if (objects) {
				// Planar photos pass no projections, so pixel positions carry over unchanged.
				PixelsManager.optimizeFiles(project, photo, originalFile, processedFile, null, null);
			}
			if (segmentations) {
				FileImage image = new FileImage(processedFile);
				SegmentationManager.optimizeFilesPlanar(originalFile, outputDirectory, image);
				image.close(true);
			}
		}
		Message.print("OptimizeAnnotations", "Optimized annotations of photo '" + id + "'");
		optimized.add(new Status(optimizedImage, "Photo: " + id));
	}
}
