/*
 * Both entry points go through visitImageFiles, which walks every object of the Panorama and
 * Planar datasets of a local project, block by block, and hands each image file of each usable
 * photo to a lambda. The first lambda gathers one AnnotatedDataSetObject per image file that has
 * segmentation files beside it. The second fills the ImageSegmentation slot of each requested
 * file. A project that is not local only logs a warning, so callers then get an empty list or an
 * array of nulls.
 */
package com.torvibex.app.ext.panorama.util.segmentation;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.detection.detector.dataset.AnnotatedDataSet;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.detection.detector.model.ImageSegmentation;
import com.torvibex.detection.detector.segmentation.SegmentationUtils;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;

/**
 * Package-private; reached through SegmentationManager. Reads the segmentation files next to the
 * image files of the photos (panorama and planar) of a local project.
 */
final class SegmentationRead {

	/** The photo datasets of a project */
	private static final String[] CAMERA_DIRECTIONS = new String[] { "Panorama", "Planar" };

	/** Receives each image file of a photo of the project */
	private interface ImageVisitor {
		void visit(ObjectWrapper photo, String imageName, String cameraName, String crs, String imageFile) throws Exception;
	}

	/**
	 * Visit the image files of all photos of a local project (other projects have none).
	 * 
	 * @return False if the monitor asked to stop.
	 */
	private static boolean visitImageFiles(Project project, ProgressMonitor pm, ImageVisitor visitor) throws Exception {
		ProjectType projectType = project.getType();
		if (!(projectType instanceof LocalProject)) {
			Message.printWarning("SegmentationRead", "No local project!");
			return true;
		}
		for (String cameraDirection : CAMERA_DIRECTIONS) {
			I_DataSet dataset = project.getDataSet(cameraDirection);
			if (dataset == null) {
				continue;
			}
			String crs = dataset.getDataSetDescription().getCRS();
			for (ModelDefinition modelDef : dataset.getModelDefinitions()) {
				ModelIterator modelIter = dataset.getModel(modelDef.getId(), null, true, true, null);
				Model model = null;
				while ((model = modelIter.nextBlock()) != null) {
					for (int i = 0; i < model.getObjectCount(); i++) {
						// Checked once per object, so a cancel stops inside the current block;
						// callers still return what was gathered up to that point.
						if ((pm != null) && pm.shouldCancel()) {
							return false;
						}
						ObjectWrapper ow = new ObjectWrapper(dataset, modelDef, model.getObject(i));
						String imageName = project.getPhotoName(ow);
						String cameraName = PhotoProject.getCameraName(ow.asDataSetObject());
						// A photo without a name or camera name, or without image files, yields no
						// visit.
						if (imageName == null || cameraName == null) {
							continue;
						}
						String imageFiles[] = projectType.getPhotoImageFileNames(ow, cameraDirection);
						if (imageFiles == null) {
							continue;
						}
						// A photo with several image files is visited once per file, so it can
						// give several entries.
						for (String imageFile : imageFiles) {
							visitor.visit(ow, imageName, cameraName, crs, imageFile);
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Used for refresh of the overview dataset. Get all project image files which have segmentations files
	 * associated with given project.
	 *
	 * @param project Project.
	 * @param pm Progress monitor.
	 * @return Overview dataset of all project image files associated with segmentations files, null on error.
	 */
	protected static ArrayList<AnnotatedDataSetObject> getAnnotatedDataSetObjectsWhenRefreshOverviewDataSet(Project project,
			ProgressMonitor pm) {
		ArrayList<AnnotatedDataSetObject> list = new ArrayList<AnnotatedDataSetObject>();
		try {
			visitImageFiles(project, pm, (photo, imageName, cameraName, crs, imageFile) -> {
				ArrayList<File> files = SegmentationUtils.getSegmentationFilesNextImageFile(imageFile, null);
				// Image files without segmentation files are left out; the stored count is the
				// number of files found.
				if (files.size() > 0) {
					list.add(new AnnotatedDataSetObject(imageName, cameraName, AnnotatedDataSet.TYPE_SEGMENTATION,
							AnnotatedDataSet.getPhotoCoord(crs, photo.getObject()), files.size()));
				}
			});
			return list;
		} catch (Exception e) {
			Message.printError("SegmentationRead", e, "Error while get image files with segmentations.");
			// null on error, unlike the empty list of a project with no segmentations, so callers
			// can tell the two apart.
			return null;
		}
	}

	/**
	 * Get dataset of segmentations of given images.
	 *
	 * @param project Orbit project.
	 * @param imageFiles List of image file references.
	 * @return The image segmentations in the order of the image files (null for a file that is no
	 * image of the project).
	 */
	protected static ImageSegmentation[] getImageSegmentationsWithImageFiles(Project project, ArrayList<String> imageFiles) {
		ImageSegmentation[] result = new ImageSegmentation[imageFiles.size()];
		try {
			visitImageFiles(project, null, (photo, imageName, cameraName, crs, imageFile) -> {
				// An exact string match is tried first, then the path as java.io.File normalizes
				// it, for example with doubled or trailing separators removed.
				int index = imageFiles.indexOf(imageFile);
				if (index < 0) {
					index = imageFiles.indexOf(new File(imageFile).getPath());
				}
				// Image files that were not asked for are skipped, and a filled slot keeps its
				// first segmentation; because indexOf gives the first match, a file listed twice
				// fills only its first slot.
				if (index < 0 || result[index] != null) {
					return;
				}
				ArrayList<File> files = SegmentationUtils.getSegmentationFilesNextImageFile(imageFile, null);
				String[] paths = new String[files.size()];
				for (int i = 0; i < paths.length; i++) {
					paths[i] = files.get(i).getPath();
				}
				// An image with no segmentation files still gets an entry, with an empty path
				// array.
				result[index] = new ImageSegmentation(project.getType().getPhotoProjection(null, photo, null, false, true), paths);
			});
		} catch (Exception e) {
			// After an error the array is returned as filled so far, with nulls in the remaining
			// slots.
			Message.printError("SegmentationRead", e, "Error while get segmentations of image files.");
		}
		return result;
	}
}
