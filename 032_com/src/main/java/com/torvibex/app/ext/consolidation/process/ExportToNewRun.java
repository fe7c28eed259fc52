/*
 * Exports mobile mapping runs into new run directories by calling ExportPartAsNewRun. The
 * single-run form passes the caller's time range. The list form resolves each declaration through
 * the viewer and checks it against the optional fence. It then exports the whole run under a
 * derived name, and stops at the first status entry. Errors and cancellation go into the shared
 * status list, and isInFence is reused by the version-2 export.
 */
package com.torvibex.app.ext.consolidation.process;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.publics.IPanoramaViewer;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.status.Status;
import com.torvibex.tool.status.StatusList;

import java.io.File;
import java.util.Properties;

/**
 * Export of mobile mapping runs (a time range of one run, or the runs of a catalog list) as new
 * runs, for the delivery extension.
 */
public final class ExportToNewRun {

	/** Time range that keeps a whole run. */
	private static final double[] WHOLE_RUN = { -Double.MAX_VALUE, Double.MAX_VALUE };

	/**
	 * Only static methods, so the class is never instantiated.
	 */
	private ExportToNewRun() {
	}

	/**
	 * Export the time range of a run as the new run in newRunDirectory (which must not hold files).
	 */
	public static void process(IPanoramaViewer viewer, Project run, double[] timeRange, File newRunDirectory,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		// The log line tolerates a null run, but the next line still needs newRunDirectory to be
		// non-null.
		Message.print("ExportToNewRun", "Export part of '" + ((run == null) ? null : run.getProjectFile()) + "' to '" + newRunDirectory + "'");
		// The target is given as a name plus a parent directory, which is how the list form can
		// place several runs beside each other.
		ExportPartAsNewRun.process(viewer, run, timeRange, newRunDirectory.getName(), newRunDirectory.getParent(), status, monitor, user);
	}

	/**
	 * Export the runs of a catalog list as new runs: one run as newRunDirectory itself, several runs
	 * each as 'name_run' beside it. With a fence, only the runs whose envelope meets the fence
	 * (WGS84) are exported.
	 */
	public static void process(IPanoramaViewer viewer, ProjectDeclaration[] runs, File newRunDirectory, SpatialArea fence,
			Properties properties, Properties imageProperties, Properties pointCloudProperties,
			StatusList status, ProgressMonitor monitor, String user) {
		try {
			// Null and empty lists both add an error instead of doing nothing.
			if (runs == null || runs.length == 0) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error1", "No runs to export")));
				return;
			}
			int exported = 0;
			for (int i = 0; i < runs.length; i++) {
				// Cancellation is checked before each run, so runs that were already exported stay
				// on disk.
				if (ProcessUtil.shouldStop(monitor, status)) {
					return;
				}
				Project run = viewer.getRun(runs[i].getProjectFile());
				if (run == null) {
					status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error2", "Run not found") + " '" + runs[i].getProjectFile() + "'"));
					return;
				}
				// A run outside the fence is only logged and skipped; it does not count toward
				// exported.
				if (!isInFence(run, fence)) {
					Message.print("ExportToNewRun", "Run '" + runs[i].getName() + "' is outside the fence");
					continue;
				}
				// For directory "/out/new" with runs A and B, the targets are "/out/new_A" and
				// "/out/new_B"; a single run goes to "/out/new" itself. A one-run list uses the
				// bare name even when that run is skipped by the fence.
				String name = (runs.length == 1) ? newRunDirectory.getName() : newRunDirectory.getName() + "_" + runs[i].getName();
				ExportPartAsNewRun.process(viewer, run, WHOLE_RUN, name, newRunDirectory.getParent(), status, monitor, user);
				// Any status entry after a run's export, whether an error or a cancellation, ends
				// the loop before the next run.
				if (status.size() != 0) {
					return;
				}
				exported++;
			}
			// Reached only when every run was outside the fence, since every other path returns
			// early.
			if (exported == 0) {
				status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error3", "No run inside the fence")));
			}
		} catch (Exception e) {
			Message.printError("ExportToNewRun", e, "Error while export runs to new run");
			status.add(new Status(ProcessUtil.PROCESS_ERROR, Settings.getLanguage("consolidation.export.runs.error4", "Error while export runs to new run")));
		}
	}

	/**
	 * True without a fence, or when the envelope of the run overlaps the fence (WGS84).
	 */
	public static boolean isInFence(Project run, SpatialArea fence) throws Exception {
		// Without a fence every run qualifies.
		if (fence == null) {
			return true;
		}
		CRSSpatialBounds bounds = run.getEnvelopeBounds();
		// A run with no envelope cannot be tested against the fence, so it is treated as outside.
		if (bounds == null) {
			return false;
		}
		// The envelope is transformed to CRS_CLIPPING before its bounding box is compared with the
		// fence bounds, so the fence is expected in that system. Only bounding boxes are compared,
		// never the exact shapes.
		return bounds.transformTo(ConsolidationParameters.CRS_CLIPPING).getBounds().hasBoundingBoxOverlap(fence.getBounds());
	}
}
