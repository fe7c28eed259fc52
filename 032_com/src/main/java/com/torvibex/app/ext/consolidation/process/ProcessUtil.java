/*
 * A set of static helpers that the consolidation and export steps call to build a new run's file
 * tree from an original run. They handle progress and cancellation, and look runs up and create
 * them through the viewer. Other helpers copy or create the project, ord and omr files and the
 * sub-directories, handle point cloud files, and copy, create or delete the run's products
 * (trajectory, ortho, DTM, mesh, envelope, metadata). Directory listings are sorted and missing
 * sources are skipped, so most helpers do nothing on absent inputs.
 */
package com.torvibex.app.ext.consolidation.process;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.tool.trajectory.OPCTrajectory;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Code;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file steps shared by the consolidation and the export of a part of a run: copying the files
 * of the original run into the directory of the new run, and registering the new run.
 */
public final class ProcessUtil {

	/**
	 * The single status code that the consolidation process code uses for every error it adds to a
	 * status list.
	 */
	public static final Code PROCESS_ERROR = new Code(1, "Process error");

	private ProcessUtil() {
	}

	//MARK: Monitor

	public static void setMonitor(ProgressMonitor monitor, String message) {
		// A null monitor is allowed and ignored, so the process can run without progress display.
		if (monitor != null) {
			monitor.setMessage(message);
		}
	}

	/**
	 * @return True (and an error status added) when the user cancelled the process.
	 */
	public static boolean shouldStop(ProgressMonitor monitor, StatusList statusList) {
		// Only a non-null monitor can request cancellation; the error status is added here, so
		// callers just return.
		if (monitor != null && monitor.shouldCancel()) {
			statusList.add(new Status(PROCESS_ERROR, Settings.getLanguage("consolidation.cancelled", "Process cancelled by user")));
			return true;
		}
		return false;
	}

	//MARK: Runs

	/**
	 * @return True if no run is declared under the name.
	 */
	public static boolean checkNameRun(IPanoramaViewer viewer, String name) {
		// The name is free when the viewer finds no run under it.
		return viewer.findRun(name) == null;
	}

	/**
	 * Add the new run to the mobile mapping runs.
	 */
	public static boolean createRun(IPanoramaViewer viewer, String name, File projectFile, boolean doClose) {
		// Hands the new run to the viewer unchanged; doClose is passed straight through.
		return viewer.createRun(name, projectFile, doClose);
	}

	/**
	 * The run directory's entries in name order, keeping those that MappingUtil accepts as
	 * panorama image directories; a missing directory yields an empty list.
	 */
	public static ArrayList<File> getRunPanoramaDirectories(File runDirectory) {
		ArrayList<File> directories = new ArrayList<File>();
		for (File file : listSorted(runDirectory)) {
			if (MappingUtil.isImagePanoramaDirectory2(file)) {
				directories.add(file);
			}
		}
		return directories;
	}

	/**
	 * The same as the panorama listing, but keeping the planar image directories.
	 */
	public static ArrayList<File> getRunPlanarDirectories(File runDirectory) {
		ArrayList<File> directories = new ArrayList<File>();
		for (File file : listSorted(runDirectory)) {
			if (MappingUtil.isImagePlanarDirectory(file)) {
				directories.add(file);
			}
		}
		return directories;
	}

	//MARK: Project and run files

	public static void createProjectFile(File originalProjectFile, File newProjectFile) throws Exception {
		// The new project file starts as a plain copy of the original.
		Files.copyFile(originalProjectFile, newProjectFile, null);
	}

	/**
	 * The ord file shares the project file's path with its extension replaced by "ord", e.g.
	 * "run.xyz" gives "run.ord". It is copied only when the original has one.
	 */
	public static void copyOrdFileFromProjectFile(File originalProjectFile, File newProjectFile) throws Exception {
		copyIfExists(new File(Files.replaceExtension(originalProjectFile.getPath(), "ord")), new File(Files.replaceExtension(newProjectFile.getPath(), "ord")));
	}

	/**
	 * Deletes the ord file beside the project file, if there is one.
	 */
	public static void deleteOrdFileFromProjectFile(File projectFile) {
		File ord = new File(Files.replaceExtension(projectFile.getPath(), "ord"));
		if (ord.exists()) {
			Files.deleteFile(ord, false);
		}
	}

	/**
	 * Copy the run file (omr) that the mobile mapping data type opens.
	 */
	public static void createDataTypeFile(File originalProjectFile, File newProjectFile) throws Exception {
		// The omr file is located from the original project's directory and copied under the same
		// name into the new project's directory, when it exists.
		File omr = Project.getProjectPropertiesFile(originalProjectFile.getAbsoluteFile().getParentFile());
		copyIfExists(omr, new File(newProjectFile.getAbsoluteFile().getParentFile(), omr.getName()));
	}

	//MARK: Directories

	/**
	 * Create the sub-directories of the trajectory directory; for a new run with their files.
	 */
	public static void createNewSubTrajectoryDirectories(File originalDirectory, File newDirectory, boolean replaceItem) throws Exception {
		// Only sub-directories are handled; files directly in the trajectory directory are never
		// copied.
		for (File sub : listSorted(originalDirectory)) {
			if (sub.isDirectory()) {
				// With replaceItem the sub-directories are created empty for the process to fill;
				// otherwise each is copied as a whole.
				if (replaceItem) {
					new File(newDirectory, sub.getName()).mkdirs();
				} else {
					Files.copyDirectory(sub, new File(newDirectory, sub.getName()), true, null, false);
				}
			}
		}
	}

	/**
	 * Create the sub-directories of an image directory. The files of the directory itself are copied
	 * for a new run, except the locations that are written by the process.
	 * @param copyLinks True to copy the link files of linked sub-directories (images kept elsewhere).
	 */
	public static void createNewSubDirectories(File originalDirectory, File newDirectory, boolean replaceItem, boolean copyLinks) throws Exception {
		// Directories are always created; files are copied only when replaceItem is false.
		for (File file : listSorted(originalDirectory)) {
			File target = new File(newDirectory, file.getName());
			if (file.isDirectory()) {
				target.mkdirs();
				if (copyLinks && MappingUtil.hasLinkFile(file)) {
					copyIfExists(new File(file, MappingUtil.LINK_FILENAME), new File(target, MappingUtil.LINK_FILENAME));
				}
			} else if (!replaceItem && !file.getName().startsWith("locations.")) {
				Files.copyFile(file, target, null);
			}
		}
	}

	/**
	 * Copies the point cloud ortho directory when the original run has it; otherwise the new run
	 * gets none.
	 */
	public static void createPointCloudOrthoDirectory(File originalRunDirectory, File newRunDirectory) throws Exception {
		File ortho = new File(originalRunDirectory, MoMaNames.DIRECTORY_POINTCLOUD_ORTHO);
		if (ortho.isDirectory()) {
			Files.copyDirectory(ortho, new File(newRunDirectory, ortho.getName()), true, null);
		}
	}

	//MARK: Point cloud

	public static PointCloudReaderMR openPointCloudReader(String pointCloudFile) {
		// Failures are logged and turned into null, so callers must check the result.
		try {
			return OPCTrajectory.openPointCloud(pointCloudFile);
		} catch (Exception e) {
			Message.printError("ProcessUtil", e, "Error while opening point cloud '" + pointCloudFile + "'");
			return null;
		}
	}

	/**
	 * Create the import directory of the new point cloud directory, with the import settings.
	 */
	public static void createPointcloudImportDirectory(File originalPointCloudDirectory, File newPointCloudDirectory) throws Exception {
		// A missing import directory in the original still produces an empty one in the new point
		// cloud directory.
		File originalImport = new File(originalPointCloudDirectory, MoMaNames.DIRECTORY_IMPORT);
		File newImport = new File(newPointCloudDirectory, MoMaNames.DIRECTORY_IMPORT);
		if (originalImport.isDirectory()) {
			Files.copyDirectory(originalImport, newImport, false, null);
		} else {
			newImport.mkdirs();
		}
	}

	/**
	 * Copy the descriptor and legend the point cloud is written with.
	 */
	public static void copyPointcloudWriteOptionsFiles(File originalPointCloudDirectory, File newPointCloudDirectory) throws Exception {
		// Each of these three named files is copied only if present.
		for (String name : new String[] { MoMaNames.POINTCLOUD_ORD_FILENAME, MoMaNames.POINTCLOUD_OLG_FILENAME, MoMaNames.POINTCLOUD_OCP_FILENAME }) {
			copyIfExists(new File(originalPointCloudDirectory, name), new File(newPointCloudDirectory, name));
		}
	}

	/**
	 * Copy the other files of the point cloud directory, not the point clouds (opc, opd) themselves
	 * and no file the new run already has.
	 */
	public static void copyPointcloudFiles(File originalPointCloudDirectory, File newPointCloudDirectory) throws Exception {
		// Names are matched in lower case, so ".OPC" and ".opc" are excluded alike.
		for (File file : listSorted(originalPointCloudDirectory)) {
			String name = file.getName().toLowerCase();
			File target = new File(newPointCloudDirectory, file.getName());
			// Existing targets are kept, so files that the process has already written are never
			// overwritten.
			if (file.isFile() && !target.exists() && !name.startsWith(MoMaNames.POINTCLOUD_OPC_FILENAME) && !name.endsWith(".opc") && !name.endsWith(".opd")) {
				Files.copyFile(file, target, null);
			}
		}
	}

	/**
	 * Deletes only files at the top level; sub-directories and their contents stay.
	 */
	public static void deleteAllFiles(File directory) {
		for (File file : listSorted(directory)) {
			if (file.isFile()) {
				Files.deleteFile(file, false);
			}
		}
	}

	/**
	 * The prefix match is case-sensitive, unlike the extension checks in copyPointcloudFiles.
	 */
	public static void deleteAllFilesWithPrefix(File directory, String prefix) {
		for (File file : listSorted(directory)) {
			if (file.isFile() && file.getName().startsWith(prefix)) {
				Files.deleteFile(file, false);
			}
		}
	}

	//MARK: Products of the new run

	/**
	 * Create the simplified trajectory of the new run.
	 * @param cloneSimpleTrackFile True to copy the one of the original run when it has one.
	 */
	public static void createSimplifiedTrajectoryFile(Project project, Project newRun, boolean cloneSimpleTrackFile) throws Exception {
		// When the original run has a simplified trajectory file and cloning is asked for, its
		// whole parent directory is copied; otherwise the trajectory is recomputed.
		File original = project.getSimplifiedTrajectoryFile();
		if (cloneSimpleTrackFile && original.exists()) {
			Files.copyDirectory(original.getParentFile(), newRun.getSimplifiedTrajectoryFile().getParentFile(), false, null);
			return;
		}
		// The maximum distance comes from the original project's properties, and 0.0 is used when
		// the property is absent or not a number.
		double maxDistance = Numbers.getDouble(project.getProjectProperties().getProperty(MoMaNames.PROJECT_SIMPLIFIED_TRAJECTORY_MAX_DISTANCE), 0.0);
		ConsolidateSimplifiedTrajectory.createSimplifiedTrajectory(newRun, maxDistance);
	}

	public static void deleteSimplifiedTrajectoryFile(Project newRun) {
		deleteDirectory(newRun.getSimplifiedTrajectoryFile().getParentFile());
	}

	public static void createOrthoFile(Project project, Project newRun) throws Exception {
		copyRunDirectory(project, newRun, MoMaNames.DIRECTORY_ORTHO);
	}

	public static void deleteOrthoDirectory(Project newRun) {
		deleteDirectory(new File(newRun.getProjectDirectory(), MoMaNames.DIRECTORY_ORTHO));
	}

	public static void createDtmFile(Project project, Project newRun) throws Exception {
		copyRunDirectory(project, newRun, MoMaNames.DIRECTORY_DTM);
	}

	public static void deleteDtmDirectory(Project newRun) {
		deleteDirectory(new File(newRun.getProjectDirectory(), MoMaNames.DIRECTORY_DTM));
	}

	public static void createMeshFile(Project project, Project newRun) throws Exception {
		copyRunDirectory(project, newRun, MoMaNames.DIRECTORY_MESH);
	}

	public static void deleteMeshDirectory(Project newRun) {
		deleteDirectory(new File(newRun.getProjectDirectory(), MoMaNames.DIRECTORY_MESH));
	}

	/**
	 * Make the envelope (and display envelope) of the new run from its photo positions.
	 */
	public static void createEnvelopeFile(Project project, Project newRun) throws Exception {
		// The display envelope is made only when checkEnvelope(true) succeeds; the project
		// argument is not used.
		if (newRun.checkEnvelope(true)) {
			newRun.checkDisplayEnvelope();
		}
	}

	public static void deleteEnvelopeFile(Project newRun) {
		deleteDirectory(new File(newRun.getProjectDirectory(), MoMaNames.DIRECTORY_ENVELOPE));
	}

	public static void createMetaDataFile(Project project, Project newRun) throws Exception {
		copyRunDirectory(project, newRun, MoMaNames.DIRECTORY_METADATA);
	}

	public static void deleteMetaDataFile(Project newRun) {
		deleteDirectory(MappingUtil.getMetaDataDirectory(newRun.getProjectDirectory()));
	}

	//MARK: Helpers

	private static File[] listSorted(File directory) {
		// A null directory, a missing directory or a failed listing all give an empty array, so
		// callers can loop without checks.
		File[] files = (directory == null) ? null : directory.listFiles();
		if (files == null) {
			return new File[0];
		}
		// Sorting by path gives a fixed processing order whatever order the file system returns.
		Arrays.sort(files);
		return files;
	}

	/**
	 * A missing source is skipped silently, not reported.
	 */
	private static void copyIfExists(File source, File target) throws Exception {
		if (source.exists()) {
			Files.copyFile(source, target, null);
		}
	}

	/**
	 * Copies the named product directory from the original run directory into the new one, when
	 * the original has it.
	 */
	private static void copyRunDirectory(Project project, Project newRun, String name) throws Exception {
		File directory = new File(project.getProjectDirectory(), name);
		if (directory.isDirectory()) {
			Files.copyDirectory(directory, new File(newRun.getProjectDirectory(), name), true, null);
		}
	}

	/**
	 * Deletes the file or directory recursively, only when it exists.
	 */
	private static void deleteDirectory(File directory) {
		if (directory.exists()) {
			Files.deleteFile(directory, true);
		}
	}
}
