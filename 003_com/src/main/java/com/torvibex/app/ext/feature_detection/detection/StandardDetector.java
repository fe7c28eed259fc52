package com.torvibex.app.ext.feature_detection.detection;

import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.orbitx.pointcloud.format.opc.file3.OPCReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.PointCloudSelectionParameters;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

/**
 * A standard detector object that can be used in isolation from the detection GUI
 */
public class StandardDetector 
{

	/** Class identifier */
	public static String MODULE = "ObjectDetector";
	
	/** A monitor which receives progress and status information (if applicable). */
	private ProgressMonitor progressMonitor;
	/**
	 * This is reset to 0 by each startNew*TaskMonitor call and advanced only by updateMonitorBy.
	 * updateMonitorTo leaves it alone, so after updateMonitorTo(0.5), a call to
	 * updateMonitorBy(0.1) positions at 0.1, not 0.6.
	 */
	private double taskProgress = 0D; // accumulated progress of the current task
	
	/** The point cloud for detection */
	public PointCloudReaderMR pointCloud;
	
	/** The CRS for the point cloud */
	public String POINTCLOUD_CRS;
	
	/** The local CRS for detection */
	public String DETECTOR_CRS;
	

	public void setProgressMonitor(ProgressMonitor pm) {progressMonitor = pm;}
	
	public ProgressMonitor getProgressMonitor() {return progressMonitor;}
	

	/*
	 * Methods to simplify use of progress monitor control
	 */
	
	public boolean monitorCancel() 
	{
		if (progressMonitor != null && progressMonitor.shouldCancel()) 
			{Message.print(MODULE, "Detection cancelled by user request."); return true;}
		return false;
	}
	
	public boolean monitorStop() 
	{
		if (progressMonitor != null && progressMonitor.shouldStop()) 
			{Message.print(MODULE, "Detection stopped by user request."); return true;}
		return false;
	}
	
	public boolean monitorStopOrCancel() 
	{
		// Stop is checked before cancel. Short-circuiting means at most one message is printed,
		// and stop is reported when both are requested.
		if (monitorStop() || monitorCancel()) return true;
		return false;
	}
	
	/**
	 * Create a new task monitor between 0 and 1 (not indeterminate)
	 * @param message the name of the task
	 */
	public void startNewTaskMonitor(String message) 
	{
		// The message is logged even when no monitor is set.
		Message.print("StandardDetector", "Start new task monitor: " + message);
    	// Every monitor helper is a no-op without a monitor, so the detector can run without a UI.
    	if (progressMonitor == null) return;
		progressMonitor.newTask(message, 0D, 1D);
		taskProgress = 0D;
	}

	/**
	 * Create a new indeterminate task monitor
	 * @param message the name of the task
	 */
	public void startNewIndeterminateTaskMonitor(String message) 
	{
		if (progressMonitor == null) return;
		progressMonitor.newIndeterminateTask(message);
		taskProgress = 0D;
	}

	/**
	 * Increment the current monitor progress value by the given value
	 * @param progress_increment
	 */
	public void updateMonitorBy(double progress_increment) 
	{
		if (progressMonitor == null) return;
		taskProgress += progress_increment;
		// For example, ten calls of 0.1 after startNewTaskMonitor reach 1.0, the end of the 0 to 1
		// range.
		progressMonitor.position(taskProgress);
	}

	/**
	 * Update the current monitor progress to the given value
	 * @param progress
	 */
	public void updateMonitorTo(double progress) 
	{
		if (progressMonitor == null) return;
		progressMonitor.position(progress);
	}

	/**
	 * Update the current monitor progress to the given value and display message
	 * @param progress
	 * @param message
	 */
	public void updateMonitorTo(double progress, String message) 
	{
		if (progressMonitor == null) return;
		// With a null message, only the position is updated.
		if (message == null) progressMonitor.position(progress);
		else progressMonitor.positionWithMessage(progress, message);
	}
	
	/**
	 * Close off the current temporary monitor task
	 */
	public void finishTaskMonitor() 
	{
		if (progressMonitor == null) return;
		progressMonitor.finishTaskWithMessage("");
	}
	
	/**
	 * Close off the final task
	 */
	public void finishTaskMonitorFinal() 
	{
		if (progressMonitor == null) return;
		progressMonitor.finishTask();
	}
	
	/**
	 * Monitor cancellation
	 * @param module component name to display when cancellation detected
	 * @param pm
	 * @return
	 */
	public static boolean monitorCancel(String module, ProgressMonitor pm)
	{
		if (pm != null && pm.shouldCancel()) {Message.print(module, "Detection cancelled by user request."); return true;}
		return false;
	}

	/**
	 * Monitor stop
	 * @param module component name to display when stop detected
	 * @param pm
	 * @return
	 */
	public static boolean monitorStop(String module, ProgressMonitor pm)
	{
		if (pm != null && pm.shouldStop()) {Message.print(module, "Detection stopped by user request."); return true;}
		return false;
	}

	/**
	 * Monitor stop or cancellation
	 * @param module component name to display when stop or cancellation detected
	 * @param pm
	 * @return
	 */
	public static boolean monitorStopOrCancel(String module, ProgressMonitor pm)
	{
		if (monitorStop(module, pm) || monitorCancel(module, pm)) return true;
		return false;
	}
	
	/**
	 * Monitor task start
	 * @param m monitor
	 * @param description task brief description to present on monitor window
	 */
	public static void monitorNewTask(
			ProgressMonitor m,
			String description)
	{
		// The default range of 0 to 1 matches startNewTaskMonitor.
		monitorNewTask(m, description, 0, 1);
	}
	
	/**
	 * Monitor task start
	 * @param m monitor
	 * @param description task brief description to present on monitor window
	 */
	public static void monitorNewTask(
			ProgressMonitor m,
			String description,
			double minProgress,
			double maxProgress)
	{
		if (m == null) return;
		m.newTask(description, minProgress, maxProgress);
	}
	
	/**
	 * Update monitor task progress
	 * @param m monitor
	 * @param progress
	 */
	public static void monitorUpdate(
			ProgressMonitor m,
			double progress)
	{
		if (m == null) return;
		m.position(progress);
	}
	
	/**
	 * Monitor task end
	 * @param m monitor
	 */
	public static void monitorFinishTask(
			ProgressMonitor m)
	{
		if (m == null) return;
		m.finishTask();
	}
	
	/**
	 * Processes all steps required to initialize a detector to perform detection using the given point cloud specified by the given file path
	 * @param pointCloudFilePath
	 * @throws Exception 
	 */
	public void setPointCloudAndLocalCRS(
			String pointCloudFilePath) 
		throws Exception
	{
		// The cloud must be opened first, because the local CRS is centred on the 3D centre of its
		// point bounds, given in POINTCLOUD_CRS.
		pointCloud = OPCReader.openFile(pointCloudFilePath, false);
		POINTCLOUD_CRS = DataSetCRS.getResourceCRS(pointCloudFilePath);
		DETECTOR_CRS = LocalGeoGraphicPlane.getLocalCRS(
				POINTCLOUD_CRS,
				pointCloud.getPointBounds().getCenter3D());
	}
	
	public void closePointCloud() 
	{
		// Close failures are ignored. A NullPointerException from a cloud that was never opened is
		// also caught here.
		try 
			{pointCloud.close();} 
		catch (Exception e) 
			{return;}
	}
	
	/**
	 * Clip point cloud to the given ops file selection
	 * @param attributeSelectionFilePath
	 */
	public void clipToSelection(String attributeSelectionFilePath) 
	{
		// A null or empty path leaves the point cloud unchanged.
		if (attributeSelectionFilePath == null || attributeSelectionFilePath.isEmpty()) return;
		Message.print(MODULE, "Clipping point cloud to selection: " + attributeSelectionFilePath);
		try {
			PointCloudSelectionParameters psp = new PointCloudSelectionParameters(attributeSelectionFilePath);
			// pointCloud is replaced by the clipped reader. If clipping fails, the error is
			// printed and detection continues on the unclipped cloud.
			pointCloud = pointCloud.clipToSelection(psp);
		} catch (Exception ex) {ex.printStackTrace();}
	}
	
}
