/*
 * Runs a lever arm adjustment for each camera definition on a background thread, writing each
 * result to that camera's result log file. startCalculate stores the manager and cameras in
 * fields, then starts a thread whose run() reads them, shows an indeterminate progress task and
 * calls runAdjustments. Afterwards run() refills the control panel's point table and labels and
 * finishes the progress task. The running flag is true for the duration of the adjustments and is
 * read through calculating().
 */
package com.torvibex.app.ext.post_collection_calibration.leverarm;

import com.torvibex.app.ext.panorama.util.adjustment.LeverArm;
import com.torvibex.app.ext.post_collection_calibration.control.ControlPanel;
import com.torvibex.app.ext.post_collection_calibration.manager.CalibrationManager;
import com.torvibex.app.ext.post_collection_calibration.model.CameraDefinition;
import com.torvibex.orbitx.uif.util.progress.ToolProgressBar;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

import java.awt.Dimension;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class CalculateLeverarm implements Runnable
{
	private ControlPanel controlPanel;
	private ToolProgressBar progressBar;
	private boolean running;

	/**
	 * Set by startCalculate just before the thread starts; run() reads it and the camera array
	 * without checking for null.
	 */
	private CalibrationManager calibrationManager;
	private CameraDefinition[] cameraDefinitions;

	public CalculateLeverarm(ControlPanel controlPanel, ToolProgressBar progressBar)
	{
		this.controlPanel = controlPanel;
		this.progressBar = progressBar;
	}

	/**
	 * Checks if CalculateLeverarm is running
	 */
	public boolean calculating()
	{
		return running;
	}

	/**
	 * Generates lever arm values by a control point adjustment
	 * 
	 * @param calibrationManager
	 * @param cameraDefinitions
	 * @param isAllowedToMove
	 * @param isAllowedToRotate
	 */
	private static boolean runAdjustments(CalibrationManager calibrationManager, CameraDefinition[] cameraDefinitions, boolean isAllowedToMove,
			boolean isAllowedToRotate)
	{
		// Any exception stops the remaining cameras and returns false, but run() ignores the
		// returned value.
		try
		{
			for (int i = 0; i < cameraDefinitions.length; i++)
			{
				CameraDefinition cameraDefinition = cameraDefinitions[i];

				String resultFileName = CalibrationManager.getResultLogFileName(cameraDefinition);
				// A camera with no result log name, control point name or temp file is skipped
				// with a warning, and the loop goes on to the next camera.
				if (resultFileName == null)
				{
					Message.printWarning("CalculateLeverarm", "No result log filename found");
					continue;
				}

				String controlPointName = CalibrationManager.getControlPointFileName(cameraDefinition);
				if (controlPointName == null)
				{
					Message.printWarning("CalculateLeverarm", "No control point filename found");
					continue;
				}

				File file = calibrationManager.createTempPointsDataSet(cameraDefinition);
				if (file == null || !file.exists())
				{
					Message.printWarning("CalculateLeverarm", "No temp file found");
					continue;
				}
				String filenameCtl = file.getPath();
				Message.print("CalculateLeverarm", "Temp file with control points is created : " + filenameCtl);

				String trackingFile = cameraDefinition.getFileLocations().getPath();

				Dimension dimSrc = cameraDefinition.getPhotoDimension();
				// FileWriter replaces any existing result log with this adjustment's output.
				BufferedWriter out = new BufferedWriter(new FileWriter(resultFileName));
				Message.print("CalculateLeverarm", "Lever arm allowed to move : " + isAllowedToMove);
				Message.print("CalculateLeverarm", "Lever arm allowed to rotate : " + isAllowedToRotate);

				LeverArm.doAdjustment(filenameCtl, trackingFile, dimSrc, out, isAllowedToMove, isAllowedToRotate);

				out.close();
				// The temp control point file is released from the file monitor before it is
				// deleted, and then any file with the same base name and an ord extension is
				// removed as well.
				FileMonitor.releaseFile(filenameCtl);
				file.delete();
				File ordFile = new File(Files.replaceExtension(filenameCtl, "ord"));
				if (ordFile.exists())
					ordFile.delete();
			}
		}
		catch (Exception e)
		{
			Message.printError("CalculateLeverarm", e, "Error while do adjustment");
			return false;
		}
		return true;
	}

	/**
	 * Runs calculate lever arm
	 */
	public void run()
	{
		try
		{
			running = true;

			progressBar.getMonitor().newIndeterminateTask(
					Settings.getLanguage("post_collection_calibration.progress_bar", "Calculating"));
			// enabledComponents is called once while running is true and again after it has been
			// cleared.
			controlPanel.enabledComponents();
			try
			{
				runAdjustments(calibrationManager, cameraDefinitions, controlPanel.canMove(), controlPanel.canRotate());
			}
			catch (Exception e)
			{
				Message.printError("CalculateLeverarm", e, "Error while calculating");
			}
			// Cleared before the table refresh, so calculating() already returns false while the
			// panel is refilled.
			running = false;

			// Refill the table and set the lever arm values
			controlPanel.fillPointTable();
			controlPanel.enabledComponents();
			controlPanel.setLabels();
			progressBar.getMonitor().finishTask();
		}
		catch (Exception e)
		{
			Message.printError("CalculateLeverarm", e, "Error while calculating the leverarm");
		}
	}

	public void startCalculate(CalibrationManager calibrationManager, CameraDefinition[] cameraDefinitions)
	{
		this.calibrationManager = calibrationManager;
		this.cameraDefinitions = cameraDefinitions;
		// Each call starts a new thread and overwrites the shared fields.
		new Thread(this).start();
	}
}
