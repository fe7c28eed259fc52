package com.torvibex.app.ext.panorama.util.segmentation;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.detection.detector.segmentation.SegmentationUtils;
import com.torvibex.detection.insight.model.Insight2DSegmentation;
import com.torvibex.detection.insight.model.InsightLabel;
import com.torvibex.detection.insight.publics.InsightUtil;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

/**
 * Package-private; reached through SegmentationManager.
 */
final class SegmentationImport {

	/**
	 * Resolve orbit image file.
	 *
	 * @param project Project.
	 * @param cameraLinkLocations Locations of orbit camera link.
	 * @param imagePath Image path.
	 * @return Orbit image file.
	 */
	private static File resolveOrbitImageFile(Project project, HashMap<String,String> cameraLinkLocations,
			String imagePath) {
		// Every failure path returns null after a warning. The caller then skips that
		// segmentation.
		if (imagePath == null) {
			Message.printWarning("SegmentationImport", "Image path is null!");
			return null;
		}
		ProjectType projectType = project.getType();
		if (!(projectType instanceof LocalProject)) {
			Message.printWarning("SegmentationImport", "No local project!");
			return null;
		}
		// With no camera link locations, imagePath is taken as a path that already exists.
		if (cameraLinkLocations.size() == 0) {
			boolean pathExists = FileSystem.exists(imagePath);
			if (pathExists) return new File(imagePath);
			else {
				Message.printWarning("SegmentationImport", "Image path not exists!");
				return null;
			}
		}
		String cameraLocation = null;
		String cameraDirectory = null;
		Set<String> keys = cameraLinkLocations.keySet();
		// Keeps the last key, in map iteration order, that is a prefix of imagePath.
		for (String s : keys) {
			if (imagePath.startsWith(s)) {
				cameraLocation = s;
				cameraDirectory = cameraLinkLocations.getOrDefault(s, null);
			}
		}
		if (cameraDirectory == null) {
			Message.printWarning("SegmentationImport", "Camera directory not found!");
			return null;
		}
		// The image is looked up under the project's camera directory "original" subdirectory,
		// resolved through checkLinkDirectory.
		File file = new File(project.getProjectDirectory(), cameraDirectory + "/original");
		File originalDirectory = MappingUtil.checkLinkDirectory(file, false);
		if (!originalDirectory.exists()) {
			Message.printWarning("SegmentationImport", "Original directory not found!");
			return null;
		}
		// The camera location prefix is removed so the rest can be resolved under
		// originalDirectory.
		String relativePath = imagePath.replace(cameraLocation, "");
		File imageFile = new File(originalDirectory, relativePath);
		if (!imageFile.exists()) {
			Message.printWarning("SegmentationImport", "Image file not exists!");
			return null;
		}
		return imageFile;
	}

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
	protected static int import2DSegmentationsWithLocalXmlFile(boolean replace, Project project, String xmlPath,
			ProgressMonitor pm) {
		int count = 0;
		try {

			// Read 2D segmentation objects.
			ArrayList<Insight2DSegmentation> segmentations = InsightUtil.read2DSegmentations(xmlPath, pm);
			// A null list, an empty list or a cancel before any copy all return 0.
			if (segmentations == null) return 0;
			int size = segmentations.size();
			Message.print("SegmentationImport", "Number of 2D segmentations = " + size);
			if (size == 0) return 0;
			if ((pm != null) && pm.shouldCancel()) return 0;
			for (int i = 0; i < size; i++) {
				Insight2DSegmentation segmentation = segmentations.get(i);
				segmentation.print();
			}

			// Read all possible 2D segmentation labels.
			ArrayList<InsightLabel> labels = InsightUtil.readLabels(xmlPath);
			Message.print("SegmentationImport", "Number of labels = " + labels.size());
			// Labels are ordered by ascending id before they are handed to the first target file.
			Collections.sort(labels, new Comparator<InsightLabel>() {
				@Override
				public int compare(InsightLabel o1, InsightLabel o2) {
					int id1 = o1.getId();
					int id2 = o2.getId();
					return Numbers.compareIntegers(id1, id2);
				}
			});

			// Get detector name from the .oci file in the directory of the XML file.
			File xmlFile = new File(xmlPath);
			// The detector name is read from the .oci file in the same directory as the XML file.
			File nextDirectory = xmlFile.getParentFile();
			String detectorName = InsightUtil.getDetectorNameFromOciFile(nextDirectory);
			Message.print("SegmentationImport", "Detector name = " + detectorName);

			// Get locations of orbit camera link.
			File projectDirectory = project.getProjectDirectory();
			// The map keys are path prefixes used in the XML. The values are camera directories
			// inside the project; see resolveOrbitImageFile.
			HashMap<String, String> cameraLinkLocations = MappingUtil.getOrbitCameraLinkLocations2(projectDirectory,
					xmlPath);
			Message.print("SegmentationImport", "Number of 'orbit camera link' locations = " + cameraLinkLocations.size());

			// Set task progress monitor.
			if (pm != null) {
				if (replace) {
					pm.newTask("Replace segmentations", 0, size);
				}
				else {
					pm.newTask("Add segmentations", 0, size);
				}
			}

			// Labels are passed only with the first target segmentation file.
			boolean first = true;

			for (int i = 0; i < size; i++) {
				if (pm != null) {
					if (replace) {
						pm.positionWithMessage(i, "Replace segmentations " + (i + 1) + "/" + size);
					}
					else {
						pm.positionWithMessage(i, "Add segmentations " + (i + 1) + "/" + size);
					}
				}
				if ((pm != null) && pm.shouldCancel()) {
					break;
				}

				// Check path of image file.
				Insight2DSegmentation segmentation = segmentations.get(i);
				String imagePath = segmentation.getImagePath();
				File imageFile = resolveOrbitImageFile(project, cameraLinkLocations, imagePath);
				if (imageFile == null) {
					Message.printWarning("SegmentationImport", "Image path not OK : " + imagePath);
					continue;
				}

				// Check path of segmentation file.
				String segmentationPath = segmentation.getSegmentationPath();
				File sourceSegmentationFile = new File(segmentationPath);
				if (!sourceSegmentationFile.exists()) {
					Message.printWarning("SegmentationImport", "Segmentation path not exists : " + sourceSegmentationFile.getPath());
					continue;
				}

				// Copy source to target segmentation file.
				File targetSegmentationFile;
				// Only the first copied segmentation passes the labels; later ones pass null.
				if (first) targetSegmentationFile = SegmentationUtils.getTargetSegmentationFile(detectorName, imageFile, labels);
				else targetSegmentationFile = SegmentationUtils.getTargetSegmentationFile(detectorName, imageFile, null);
				first = false;
				Message.print("SegmentationImport", "Orbit image file = " + imageFile.getPath());
				Message.print("SegmentationImport", "Source segmentation file = " + sourceSegmentationFile.getPath());
				Message.print("SegmentationImport", "Target segmentation file = " + targetSegmentationFile.getPath());
				Files.copyFile(sourceSegmentationFile, targetSegmentationFile, null);
				// Success is judged by the target existing after the copy, not by a result from
				// copyFile.
				if (targetSegmentationFile.exists()) {
					Message.print("SegmentationImport", "Target segmentation file has been written");
					count += 1;
				}
				else {
					Message.printWarning("SegmentationImport", "Target segmentation file has not been written!");
				}
			}
		}
		catch (Exception e) {
			Message.printError("SegmentationImport", e, "Error while import 2D segmentations from local xml file (ContextInsights).");
		}
		return count;
	}
}
