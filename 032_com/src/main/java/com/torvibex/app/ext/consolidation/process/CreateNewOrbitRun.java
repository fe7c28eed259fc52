/*
 * Builds a new run in two steps. First the data are exported through ExportToNewRun, either a time
 * range of one run or the runs named by a list of omr files. Then, only if the shared status list
 * is still empty, the template directory is copied over the new run and the non-blank parameters
 * are substituted. Every failure is reported as a PROCESS_ERROR in the status list, not thrown to
 * the caller.
 */
package com.torvibex.app.ext.consolidation.process;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.app.ext.publisher.util.TemplateParameters;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Creation of an Orbit run from mobile mapping runs with a run template: the data are exported as
 * with ExportToNewRun, then the files of the template that the new run lacks are added and the
 * template parameters (CRS, CRS2, camera height, timestamp offset) are filled in.
 */
public final class CreateNewOrbitRun {

	/**
	 * Only static methods, so the class is never instantiated.
	 */
	private CreateNewOrbitRun() {
	}

	/**
	 * Create the new run in newRunDirectory from the time range of a run.
	 */
	public static void process(IPanoramaViewer viewer, Project run, double[] timeRange, File newRunDirectory,
			String templatePath, String crs, String crs2, String cameraHeight, String timestampOffset,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		// The export writes any failure into status, so the caller sees problems through the list,
		// not through an exception.
		ExportToNewRun.process(viewer, run, timeRange, newRunDirectory, properties, imageProperties, pointCloudProperties, status, monitor, user);
		// Any entry in the list skips the template, including the cancellation status that the
		// export adds, so a failed or cancelled export leaves no template files.
		if (status.size() == 0) {
			applyTemplate(newRunDirectory, templatePath, crs, crs2, cameraHeight, timestampOffset, status);
		}
	}

	/**
	 * Create the new run of newOmrFile from the runs (omr files) of a catalog list.
	 */
	public static void process(IPanoramaViewer viewer, String[] omrFiles, String newOmrFile,
			String templatePath, String crs, String crs2, String cameraHeight, String timestampOffset, SpatialArea fence,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		// Catches exceptions from the run lookups and the export, and turns them into a single
		// error status.
		try {
			// The omr file sits inside the run's directory, so its parent is where the new run is
			// written, e.g. "/out/new/new.omr" gives "/out/new".
			File newRunDirectory = new File(newOmrFile).getParentFile();
			ProjectDeclaration[] runs = getDeclarations(viewer, omrFiles, status);
			// A null result means getDeclarations has already added the "Run not found" status.
			if (runs == null) {
				return;
			}
			ExportToNewRun.process(viewer, runs, newRunDirectory, fence, properties, imageProperties, pointCloudProperties, status, monitor, user);
			if (status.size() == 0) {
				applyTemplate(newRunDirectory, templatePath, crs, crs2, cameraHeight, timestampOffset, status);
			}
		} catch (Exception e) {
			Message.printError("CreateNewOrbitRun", e, "Error while create new orbit run");
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.create.run.error1", "Error while create new orbit run")));
		}
	}

	/**
	 * The declarations of the runs of the omr files; null (and an error status) when one is not found.
	 */
	static ProjectDeclaration[] getDeclarations(IPanoramaViewer viewer, String[] omrFiles, StatusList status) throws Exception {
		// All runs are resolved before any export starts, so a missing run leaves nothing written
		// on disk.
		ArrayList<ProjectDeclaration> runs = new ArrayList<ProjectDeclaration>();
		for (String omrFile : omrFiles) {
			Project run = viewer.getRun(omrFile);
			if (run == null) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error2", "Run not found") + " '" + omrFile + "'"));
				// Stops at the first missing run and names its omr file in the status; the runs
				// found before it are dropped.
				return null;
			}
			runs.add(run.getDeclaration());
		}
		return runs.toArray(new ProjectDeclaration[0]);
	}

	/**
	 * Add the template files the new run(s) under newRunDirectory lack and fill in the template
	 * parameters that have a value.
	 */
	private static void applyTemplate(File newRunDirectory, String templatePath, String crs, String crs2,
			String cameraHeight, String timestampOffset, StatusList status) {
		try {
			File templateDirectory = new File(templatePath);
			// A missing or non-directory template path adds an error and leaves the exported run
			// untouched.
			if (!templateDirectory.isDirectory()) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.create.run.error2", "No template directory") + " '" + templatePath + "'"));
				return;
			}
			// Only parameters with a non-blank value are collected; with none of them set, the
			// substitution pass is skipped entirely.
			Properties parameters = new Properties();
			setParameter(parameters, "CRS", crs);
			setParameter(parameters, "CRS2", crs2);
			setParameter(parameters, "CAMERA_HEIGHT", cameraHeight);
			setParameter(parameters, "TIMESTAMP_OFFSET", timestampOffset);
			Message.print("CreateNewOrbitRun", "Apply template '" + templatePath + "' to '" + newRunDirectory + "'");
			// Copies the template tree into the new run directory using a 4096-byte buffer.
			Files.copyDirectory(templateDirectory, newRunDirectory, true, new byte[4096], false);
			// The substitution pass walks the whole new run directory, so it runs only when at
			// least one parameter was set.
			if (parameters.size() > 0) {
				TemplateParameters.processDirectory(newRunDirectory, parameters);
			}
		} catch (Exception e) {
			Message.printError("CreateNewOrbitRun", e, "Error while apply template");
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.create.run.error3", "Error while apply the run template")));
		}
	}

	/**
	 * Stores the trimmed value under the template's form of the name. For example, " 1.8 " for
	 * CAMERA_HEIGHT is stored as "1.8", while null or "   " is not stored.
	 */
	private static void setParameter(Properties parameters, String name, String value) {
		if (value != null && value.trim().length() > 0) {
			parameters.setProperty(TemplateParameters.getTemplateParameterName(name), value.trim());
		}
	}
}
