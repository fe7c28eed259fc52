/*
 * Adds two things to the first-version export. A single run is rejected with an error when it lies
 * outside the fence. After a successful list export, the sub-directories of a structure run are
 * created in the new run directory. Both forms delegate the copying to the first-version
 * ExportToNewRun and report through the same status list.
 */
package com.torvibex.app.ext.consolidation.process2;

import com.torvibex.app.ext.consolidation.process.ProcessUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Properties;

/**
 * Export of mobile mapping runs as a new run (delivery version 2): a time range of one run, or the
 * runs of a catalog list laid out like a structure run; a fence (WGS84) keeps the runs that meet it.
 */
public final class ExportToNewRun {

	private ExportToNewRun() {
	}

	/**
	 * The fence is tested once for the whole run, before anything is written.
	 */
	public static void process(IPanoramaViewer viewer, Project run, double[] timeRange, File newRunDirectory, SpatialArea fence,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		// checkFence has already added the status when it returns false.
		if (!checkFence(run, fence, status)) {
			return;
		}
		// The first-version export receives no fence, as it has already been checked above.
		com.torvibex.app.ext.consolidation.process.ExportToNewRun.process(viewer, run, timeRange, newRunDirectory,
				properties, imageProperties, pointCloudProperties, status, monitor, user);
	}

	/**
	 * The fence is passed on, so runs outside it are skipped per run inside the first-version
	 * loop.
	 */
	public static void process(IPanoramaViewer viewer, ProjectDeclaration[] runs, String runStructure, File newRunDirectory, SpatialArea fence,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		com.torvibex.app.ext.consolidation.process.ExportToNewRun.process(viewer, runs, newRunDirectory, fence,
				properties, imageProperties, pointCloudProperties, status, monitor, user);
		// The structure is applied only after an error-free export, so a failed or cancelled
		// export gets no extra directories.
		if (status.size() == 0) {
			applyStructure(runStructure, newRunDirectory, status);
		}
	}

	/**
	 * False (and an error status) when a fence is given and the run lies outside it.
	 */
	static boolean checkFence(Project run, SpatialArea fence, StatusList status) {
		try {
			// A null run is let through, so a missing run is not reported as a fence failure here.
			if (run == null || fence == null) {
				return true;
			}
			// The same overlap test as the list export, but a run outside the fence is an error
			// here instead of being skipped.
			if (!com.torvibex.app.ext.consolidation.process.ExportToNewRun.isInFence(run, fence)) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error3", "No run inside the fence")));
				return false;
			}
			return true;
		} catch (Exception e) {
			Message.printError("ExportToNewRun", e, "Error while check the fence");
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error5", "Error while check the fence")));
			return false;
		}
	}

	/**
	 * Give the new run the sub-directories of the structure run (omr file) that it lacks.
	 */
	static void applyStructure(String runStructure, File newRunDirectory, StatusList status) {
		try {
			// Nothing to do without a structure run, or when the export left no new run directory.
			if (runStructure == null || !newRunDirectory.isDirectory()) {
				return;
			}
			// The structure run's omr file lies inside its run directory, so its parent is the
			// directory whose layout is copied.
			File structureDirectory = new File(runStructure).getAbsoluteFile().getParentFile();
			Message.print("ExportToNewRun", "Run structure of '" + structureDirectory + "'");
			// replaceItem true creates the sub-directories without copying any files, and
			// copyLinks false leaves out link files. The new run therefore gains the missing
			// directories, while its existing files are left unchanged.
			ProcessUtil.createNewSubDirectories(structureDirectory, newRunDirectory, true, false);
		} catch (Exception e) {
			Message.printError("ExportToNewRun", e, "Error while apply run structure");
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error6", "Error while apply the run structure")));
		}
	}
}
