/*
 * Writes one selection file per chosen classification code on a background thread. startAction
 * stores the inputs in fields, resets the monitor's cancel and stop flags, sets busy and refreshes
 * the panel before starting the thread. run creates each class's file through
 * ClassificationSelection, sharing the monitor. Afterwards it clears busy and refreshes the panel
 * again through SwingUtilities.invokeLater. A startAction while busy is ignored, so the fields are
 * not replaced during a run.
 */
package com.torvibex.orbitx.tool_pointcloud.selection;

import com.torvibex.orbitx.pointcloud.formula.ClassificationSelection;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Generates, in the background, one selection file for each given classification of a point
 * cloud: the points of that class. The files go to the output directory, named after the point
 * cloud and the class ("scan.class2.ops").
 */
final class ExportSelectionsAction implements Runnable {

	private PointCloudSelectionPanel panel;
	/** True from the start of a run until the panel has been refreshed after it */
	private volatile boolean busy;

	private String dataSetName;
	private Integer[] classCodes;
	private String outputDirectory;
	private ProgressMonitor monitor;

	ExportSelectionsAction(PointCloudSelectionPanel panel) {
		this.panel = panel;
	}

	/** True while the selections are being generated */
	final boolean busy() {
		return busy;
	}

	/** The selection file of a class of the point cloud in the output directory */
	private static String getSelectionFile(String dataSetName, int classCode, String outputDirectory) {
		// The data set name's extension is replaced by "class", the code and ".ops", and the name
		// is placed in the output directory: "scan.las" with code 2 gives "scan.class2.ops" there.
		String name = FileSystem.getName(FileSystem.replaceExtension(dataSetName, "class" + classCode + ".ops"), true);
		return new File(outputDirectory, name).getPath();
	}

	/**
	 * Starts generating the selections of the classes of the point cloud into the output
	 * directory, reporting to the monitor.
	 */
	final void startAction(String dataSetName, Integer[] classCodes, String outputDirectory, ProgressMonitor monitor) {
		if (busy) {
			return;
		}
		if (dataSetName == null || outputDirectory == null) {
			return;
		}
		this.dataSetName = dataSetName;
		this.classCodes = classCodes;
		this.outputDirectory = outputDirectory;
		this.monitor = monitor;
		// A cancel of the previous run must not stop this one
		monitor.resetCancel();
		monitor.resetStop();
		// busy is set before the panel refresh, so that refresh already sees the run as started.
		busy = true;
		panel.refreshPanelForExportSelectionsAction();
		new Thread(this, "ExportSelectionsAction").start();
	}

	/** Generates the selections, then hands the panel back on the event thread */
	@Override
	public final void run() {
		try {
			for (int i = 0; i < classCodes.length; i++) {
				// Cancel is checked only between classes; a class being written runs to its end,
				// and files already written stay.
				if (monitor.shouldCancel()) {
					Message.print("ExportSelectionsAction", "Export of selections cancelled");
					break;
				}
				// Each class is one task from 0 to 1, labelled with its code and position, such as
				// "Classification 6 (2/3)" for the second of three codes.
				monitor.newTask("Classification " + classCodes[i] + " (" + (i + 1) + "/" + classCodes.length + ")", 0.0, 1.0);
				String selectionFile = getSelectionFile(dataSetName, classCodes[i], outputDirectory);
				ClassificationSelection.createSelectionFile(dataSetName, classCodes[i], selectionFile, monitor);
				monitor.finishTask();
			}
		}
		catch (Exception e) {
			// An exception ends the loop, so the remaining classes are skipped, and it is only
			// logged.
			Message.printError("ExportSelectionsAction", e, "Error while exporting selections");
		}
		monitor.finishTask();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// busy is cleared on the event thread just before the refresh, so the panel sees
				// the run as finished.
				busy = false;
				panel.refreshPanelForExportSelectionsAction();
			}
		});
	}
}
