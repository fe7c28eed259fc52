/*
 * Version-2 entry points for creating a new run. The single-run form passes straight to the
 * version-2 ExportToNewRun with the fence. The list form resolves each omr file to its run
 * declaration through the viewer, then exports them all into the parent directory of the new omr
 * file. The structure run replaces the template of the first version, so no parameters are
 * substituted.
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
import java.util.ArrayList;
import java.util.Properties;

/**
 * Creation of an Orbit run (omr) from mobile mapping runs (delivery version 2): a time range of one
 * run, or the runs (omr files) of a catalog list laid out like a structure run.
 */
public final class CreateNewOrbitRun {

	private CreateNewOrbitRun() {
	}

	/**
	 * Unlike the first version, the fence is passed along here and no template is applied.
	 */
	public static void process(IPanoramaViewer viewer, Project run, double[] timeRange, File newRunDirectory, SpatialArea fence,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		ExportToNewRun.process(viewer, run, timeRange, newRunDirectory, fence, properties, imageProperties, pointCloudProperties, status, monitor, user);
	}

	/**
	 * runStructure is the omr file of a run whose sub-directory layout the new run receives after
	 * the export.
	 */
	public static void process(IPanoramaViewer viewer, String[] omrFiles, String newOmrFile, String runStructure, SpatialArea fence,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		try {
			ArrayList<ProjectDeclaration> runs = new ArrayList<ProjectDeclaration>();
			// All runs are resolved before any export starts; the first missing one adds a status
			// naming its omr file and ends the method.
			for (String omrFile : omrFiles) {
				Project run = viewer.getRun(omrFile);
				if (run == null) {
					status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error2", "Run not found") + " '" + omrFile + "'"));
					return;
				}
				runs.add(run.getDeclaration());
			}
			// The new omr file's parent directory is the new run directory; the omr file itself is
			// not created here.
			ExportToNewRun.process(viewer, runs.toArray(new ProjectDeclaration[0]), runStructure, new File(newOmrFile).getParentFile(), fence,
					properties, imageProperties, pointCloudProperties, status, monitor, user);
		} catch (Exception e) {
			// Any exception from the lookups or the export becomes the same error status used by
			// the first version.
			Message.printError("CreateNewOrbitRun", e, "Error while create new orbit run");
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.create.run.error1", "Error while create new orbit run")));
		}
	}
}
