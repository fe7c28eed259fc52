/*
 * Runs the ground detector's clearGround over a selection file on a background thread. startAction
 * checks that the point cloud name and selection file are given, that the file exists and that an
 * automated ground detector is found. It then stores them with the viewer's display view
 * definition and the monitor, resets the monitor, sets busy and refreshes the panel before
 * starting the thread. run calls the detector once with the ground request parameters and logs any
 * failure. Then, on the event thread, it clears busy, refreshes the panel and calls
 * setPointCloudSelection.
 */
package com.torvibex.orbitx.tool_pointcloud.selection;

import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.dialog.MessageDialog;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Clears the ground points from the selection of the panel (or keeps only them, by the ground
 * detector's keep-ground parameter) in the background, with the ground detector and the parameters
 * the user saved for it. The selection file is rewritten in place.
 */
final class RemoveGroundAction implements Runnable {

	private PointCloudSelectionPanel panel;
	/** True from the start of a run until the panel has been refreshed after it */
	private volatile boolean busy;

	private FeatureDetector detector;
	private String dataSetName;
	private String selectionFile;
	private ViewDefinition viewDefinition;
	private ProgressMonitor monitor;

	RemoveGroundAction(PointCloudSelectionPanel panel) {
		this.panel = panel;
	}

	/** True while the ground is being removed */
	final boolean busy() {
		return busy;
	}

	/**
	 * Starts removing the ground from the selection file of the point cloud, seen in the given
	 * viewer, reporting to the monitor.
	 */
	final void startAction(String dataSetName, String selectionFile, Viewer viewer, ProgressMonitor monitor) {
		if (busy) {
			return;
		}
		// A missing name or file only logs a warning; busy stays false and the panel is not
		// refreshed.
		if (dataSetName == null || selectionFile == null || !new File(selectionFile).exists()) {
			Message.printWarning("RemoveGroundAction", "There is no selection to remove the ground from");
			return;
		}
		// The detector is looked up on each start by the ground feature type and "automated"; when
		// none is found the user gets a dialog rather than a log line.
		FeatureDetector groundDetector = DetectorManager.getFeatureDetector(DetectorManager.FEATURETYPE_GROUND, "automated");
		if (groundDetector == null) {
			MessageDialog.showWarningDialog(null, Settings.getLanguage("torvibex.tools.pointcloud.remove.ground.none", "No ground detector is available"), Settings.getLanguage("torvibex.tools.pointcloud.remove.ground", "Clear Ground"));
			return;
		}
		this.detector = groundDetector;
		this.dataSetName = dataSetName;
		this.selectionFile = selectionFile;
		// The view definition is read here on the calling thread; the worker uses this reference
		// and does not ask the viewer.
		this.viewDefinition = viewer.getViewComponent().getDisplayViewDefinition();
		this.monitor = monitor;
		// A cancel of the previous run must not stop this one
		monitor.resetCancel();
		monitor.resetStop();
		busy = true;
		panel.refreshPanelForRemoveGroundAction();
		new Thread(this, "RemoveGroundAction").start();
	}

	/** Removes the ground, then hands the panel back on the event thread */
	@Override
	public final void run() {
		try {
			Message.print("RemoveGroundAction", "Removing the ground from selection '" + selectionFile + "' of '" + dataSetName + "'");
			// The ground request parameters are fetched when the worker runs, not at start.
			detector.clearGround(new File(dataSetName), new File(selectionFile), viewDefinition, PropertiesUtils.getRequestParameters(DetectorManager.FEATURETYPE_GROUND), monitor);
			Message.print("RemoveGroundAction", "Removed the ground");
		}
		catch (Exception e) {
			Message.printError("RemoveGroundAction", e, "Error while removing the ground");
		}
		// finishTask runs whether clearGround returned or threw.
		monitor.finishTask();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				busy = false;
				panel.refreshPanelForRemoveGroundAction();
				// setPointCloudSelection comes after the refresh and also runs when clearGround
				// failed.
				panel.setPointCloudSelection();
			}
		});
	}
}
