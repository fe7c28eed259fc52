/*
 * Static helpers that let other extensions find the application's panorama viewers and act on
 * them. Every lookup starts from getPanoramaExtensions, which filters the application's extensions
 * by the IPanoramaExtension interface. The other methods search those extensions' viewers by
 * mapping type, by open project file or by run file, and return null when nothing matches. The
 * remaining methods build on these lookups: they bring a viewer to the front, list the photo files
 * shown in a project's viewers, write annotation changes into a run's directory and refresh its
 * data sets, and write a run properties file next to an oblique project file.
 */
package com.torvibex.app.ext.panorama;

import com.torvibex.app.ext.mapping.MappingExtension;
import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaExtension;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.framework.Application;
import com.torvibex.detection.detector.annotations.AnnotationUtil;
import com.torvibex.detection.detector.dataset.AnnotatedDataSetObject;
import com.torvibex.tool.application.ToolAppExtension;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Access for other extensions to the mapping extensions of the application and their viewers.
 */
public final class PanoramaExtensionUtils {

	private PanoramaExtensionUtils() {
	}

	/** @return The mapping extensions (mobile, aerial, indoor, ...) of the application */
	public static IPanoramaExtension[] getPanoramaExtensions(Application application) {
		// Keeps the order of listExtensions, so the lookups below that stop at the first match
		// favour earlier extensions.
		ArrayList<IPanoramaExtension> list = new ArrayList<>();
		for (ToolAppExtension extension : application.listExtensions()) {
			if (extension instanceof IPanoramaExtension) {
				list.add((IPanoramaExtension) extension);
			}
		}
		// Returns an empty array, never null, when no extension qualifies.
		return list.toArray(new IPanoramaExtension[0]);
	}

	public static boolean hasPanoramaExtensions(Application application) {
		return getPanoramaExtensions(application).length > 0;
	}

	/**
	 * @param mappingType "mobile", "uas", "indoor", "oblique" or "terrestrial"
	 * @return The viewer of the mapping extension of that type, or null
	 */
	public static IPanoramaViewer getPanoramaViewer(Application application, String mappingType) {
		for (IPanoramaExtension extension : getPanoramaExtensions(application)) {
			IPanoramaViewer viewer = extension.getPanoramaViewer();
			// Only a PanoramaViewer exposes a mapping type, so null viewers and other
			// IPanoramaViewer types are never returned. The compare ignores case, and a null
			// mappingType matches nothing.
			if (viewer instanceof PanoramaViewer && ((PanoramaViewer) viewer).getMappingType().equalsIgnoreCase(mappingType)) {
				return viewer;
			}
		}
		return null;
	}

	/** @return The viewer of the mapping type chosen as default in the mapping preferences, or null */
	public static IPanoramaViewer getDefaultPanoramaViewer(Application application) {
		MappingExtension mapping = application.findExtension(MappingExtension.class);
		// Without a MappingExtension the lookup falls back to the mobile type.
		return getPanoramaViewer(application, mapping == null ? "mobile" : mapping.getDefaultExtension());
	}

	/** @return The viewer that has the project (run or group) of this file open, or null */
	public static IPanoramaViewer getPanoramaViewerWithProjectFileName(Application application, String projectFileName) {
		// The name is made absolute before comparing. File.equals compares path strings and does
		// not resolve links or "..", so another spelling of the same file does not match.
		File file = new File(projectFileName).getAbsoluteFile();
		for (IPanoramaExtension extension : getPanoramaExtensions(application)) {
			IPanoramaViewer viewer = extension.getPanoramaViewer();
			// Extensions without a viewer, and viewers without an open project, are skipped.
			Project project = viewer == null ? null : viewer.getProject();
			if (project != null && project.getProjectFile().equals(file)) {
				return viewer;
			}
		}
		return null;
	}

	/**
	 * @return The viewer that has the project of this file open or, failing that, the viewer among
	 * whose runs it is; or null
	 */
	public static IPanoramaViewer getPanoramaViewerWithProjectFileNameWithCheckAllRuns(Application application, String projectFileName) {
		IPanoramaViewer viewer = getPanoramaViewerWithProjectFileName(application, projectFileName);
		if (viewer != null) {
			return viewer;
		}
		// Second pass over run declarations, comparing each run's project file made absolute
		// against the same absolute path.
		File file = new File(projectFileName).getAbsoluteFile();
		for (IPanoramaExtension extension : getPanoramaExtensions(application)) {
			IPanoramaViewer candidate = extension.getPanoramaViewer();
			ProjectDeclaration[] runs = candidate == null ? null : candidate.getRuns();
			// Putting runs != null in the loop condition ends the loop at once when the candidate
			// has no viewer or no runs.
			for (int i = 0; runs != null && i < runs.length; i++) {
				if (runs[i].getProjectFile() != null && new File(runs[i].getProjectFile()).getAbsoluteFile().equals(file)) {
					return candidate;
				}
			}
		}
		return null;
	}

	/** Bring the tab of the default mapping viewer to the front. */
	public static void mappingTabToFront(Application application) {
		IPanoramaViewer viewer = getDefaultPanoramaViewer(application);
		if (viewer != null) {
			viewer.toFront();
		}
	}

	/** @return The image files of the photos open in the viewers of the project */
	public static ArrayList<String> getOpenedPhotoFileNamesWithProject(Application application, Project project) {
		ArrayList<String> fileNames = new ArrayList<>();
		// A null project yields an empty list, never null.
		if (project == null) {
			return fileNames;
		}
		IPanoramaViewer viewer = getPanoramaViewerWithProjectFileName(application, project.getProjectFileName());
		for (int i = 0; viewer != null && i < viewer.getPhotoViewerCount(); i++) {
			// Each photo viewer's spatial viewer is wrapped to reach its photo data; photos
			// without data or without an image file name are left out.
			PanoramaPhotoData data = new PhotoSpatialViewer(viewer.getPhotoViewer(i).getSpatialViewer()).getPhotoData();
			if (data != null && data.getPhotoImageFileName() != null) {
				fileNames.add(data.getPhotoImageFileName());
			}
		}
		return fileNames;
	}

	/**
	 * Write changed annotations into the annotations data set of a run, and show it again.
	 * @param projectFileName The project file of the run
	 * @param add Add or replace the objects (true), or remove them (false)
	 * @param annotatedDataSetObjects The changed objects
	 * @param progress Progress monitor or null
	 */
	public static void refreshAnnotationsDataSet(Application application, String projectFileName, boolean add,
			ArrayList<AnnotatedDataSetObject> annotatedDataSetObjects, ProgressMonitor progress) {
		IPanoramaViewer viewer = getPanoramaViewerWithProjectFileName(application, projectFileName);
		// The instanceof check also rules out null, so a run that no viewer has open only logs a
		// warning and writes nothing.
		if (!(viewer instanceof PanoramaViewer)) {
			Message.printWarning("PanoramaExtensionUtils", "No viewer has the run '" + projectFileName + "' open");
			return;
		}
		PanoramaViewer panoramaViewer = (PanoramaViewer) viewer;
		// Annotations go into the project directory of the viewer that has the run open, using its
		// context's extension home. The refresh after this runs only when the viewer has a project
		// data type.
		AnnotationUtil.writeAnnotationsFile(viewer.getProject().getProjectDirectory(), add, annotatedDataSetObjects,
				panoramaViewer.getContext().getExtensionHome(), progress);
		if (viewer.getProjectDataType() != null) {
			viewer.getProjectDataType().refreshDataSets();
		}
	}

	/**
	 * Make an oblique project (orbit_oblique.oop) a run: write the run file (orbit_mapping_run.omr)
	 * beside it, of project type oblique, naming the oop file as project file and taking the
	 * reference pan of the oblique project.
	 * @param oopFile The oblique project file
	 * @return The run file, or null if it could not be written
	 */
	public static File createOmrFromOop(File oopFile) {
		// A null result from getProperties is treated as unreadable, and no run file is created.
		Properties oopProperties = Resources.getProperties(oopFile.getPath());
		if (oopProperties == null) {
			Message.printError("PanoramaExtensionUtils", "Unable to read the oblique project '" + oopFile.getPath() + "'");
			return null;
		}
		Properties properties = new Properties();
		properties.setProperty(MoMaNames.PROJECT_PROJECT_TYPE, MoMaNames.MAPPING_TYPE_OBLIQUE);
		// Only the bare file name is stored, which names the oop lying beside the run file written
		// in the same directory.
		properties.setProperty(MoMaNames.PROJECT_PROJECT_FILE, oopFile.getName());
		// ReferencePan is copied, trimmed, only if present; otherwise the run gets no reference
		// pan.
		String referencePan = oopProperties.getProperty("ReferencePan");
		if (referencePan != null) {
			properties.setProperty(MoMaNames.PROJECT_REFERENCE_PAN, referencePan.trim());
		}
		// getAbsoluteFile keeps getParentFile from returning null for a bare file name, so the run
		// file always lands in the oop's directory.
		File omrFile = MoMaNames.getNewOmrFile(oopFile.getAbsoluteFile().getParentFile());
		// try-with-resources closes the stream on every path; any exception, including one from
		// store, is logged and yields null.
		try (OutputStream out = new FileOutputStream(omrFile)) {
			properties.store(out, "Run of the oblique project " + oopFile.getName());
		} catch (Exception e) {
			Message.printError("PanoramaExtensionUtils", e, "Error while writing the run file '" + omrFile.getPath() + "'");
			return null;
		}
		Message.print("PanoramaExtensionUtils", "Run file '" + omrFile.getPath() + "' made from '" + oopFile.getPath() + "'");
		return omrFile;
	}
}
