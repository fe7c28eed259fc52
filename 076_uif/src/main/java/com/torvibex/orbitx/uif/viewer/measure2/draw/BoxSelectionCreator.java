/*
 * Runs a background job that turns a selected spatial box into a point selection file and shows it
 * in the point cloud selection panel. start() stores the box and launches a thread running run().
 * run() clears the previous temporary file, picks one point cloud dataset, merges box and ground
 * request parameters, and asks the box detector to write "box.ops". A result survives only if that
 * file exists and no cancel or stop was requested. The thread field is the only busy state: stop()
 * clears it from outside, and run() clears it at the end only if it still refers to itself.
 */
package com.torvibex.orbitx.uif.viewer.measure2.draw;

import com.torvibex.detection.DetectionManager;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.util.parameters.ParametersUtils;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.datasetlist.DataSetListItem;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.measure2.MeasureManager;
import com.torvibex.orbitx.uif.viewer.measure2.model.SpatialBoxObject;
import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileMonitor;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 
 * Class used to get all point objects in the spatial box feature.
 * 
 */
public class BoxSelectionCreator implements Runnable {

	/**
	 * Supplies the last viewer, point cloud datasets, dataset list and cancel/stop monitor, and
	 * receives the finished selection panel.
	 */
	private MeasureManager measureManager;
	/**
	 * Written by start() before the thread starts and read only inside run().
	 */
	private SpatialBoxObject selectedBox;
	/**
	 * Non-null while a worker counts as active; replaced by each start() and cleared by stop() or
	 * by the end of its own run().
	 */
	private Thread thread;
	
	/**
	 * Create
	 * 
	 * @param measureManager
	 */
	public BoxSelectionCreator(MeasureManager measureManager) {
		this.measureManager = measureManager;
	}
	
	/**
	 * Check selection creator is working
	 * 
	 * @return
	 */
	public boolean busy() {
		// Reports only on the reference: stop() clears it without interrupting the thread, so this
		// can return false while a worker is still executing.
		if (thread != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Stop
	 */
	public void stop() {
		// Uses the same "box.ops" path that run() writes, so stopping also discards the last
		// selection result.
		deleteTemporaryFile();
		
		// The cancel option is reset only when a monitor exists.
		ProgressMonitor cancelStopProgressMonitor = measureManager.getCancelStopProgressMonitor();
		if (cancelStopProgressMonitor != null) {
			measureManager.setCancelStopOption(false, false);
		}
		
		// After this, the worker's closing identity check fails, so it will not touch the
		// reference of a later worker.
		thread = null;
	}

	// Clean temporary file
	private static void deleteTemporaryFile() {
		try {
			File file = DetectionManager.getTemporarilyFileName("box.ops");
			if (file.exists()) {
				FileMonitor.releaseFile(file.getAbsolutePath());
				boolean deleted = file.delete();
				// A failed delete is only logged with a stack dump; the method continues and does
				// not throw.
				if (deleted == false) {
					Message.printError("BoxSelectionCreator", "Can't delete file : "
							+ file.getAbsolutePath());
					Thread.dumpStack();
				}
			}
			
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so stop() and run() always go on to their next
			// steps.
			Message.printError("BoxSelectionCreator", e, "Error while clear results.");
		}
	}
	
	/**
	 * Start
	 * 
	 * @param selectedBox
	 *            Selected box object
	 */
	public void start(SpatialBoxObject selectedBox) {
		// Without a box, or with box highlighting disabled in the parameters, start() does nothing
		// and leaves any earlier box and thread as they were.
		if (selectedBox != null) {
			if (ParametersUtils.boxHighlightSelection()) {
				this.selectedBox = selectedBox;
				// Each accepted call makes a new thread and overwrites the reference; an earlier
				// worker keeps running but can no longer clear it.
				thread = new Thread(this, "BoxSelectionCreator");
				thread.start();
			}
		}
	}
	
	/**
	 * Task
	 */
	@Override
	public void run() {
		
		try {
			// Removes the previous output first, so the existence check near the end sees only a
			// file from this run.
			deleteTemporaryFile();
			
			// Stop/cancel option
			ProgressMonitor cancelStopProgressMonitor = measureManager.getCancelStopProgressMonitor();
			if (cancelStopProgressMonitor != null) {
				measureManager.setCancelStopOption(false, false);
			}
			
			// Get selected spatial box
			SpatialBox spatialBox = null;
			if (selectedBox != null) {
				spatialBox = selectedBox.getSpatialBox();
			}
			if (spatialBox == null) {
				Message.printWarning("BoxSelectionCreator", "No spatial box found!");
				
			} else {
				// Get component
				MapViewer lastMapViewer = measureManager.getLastViewer();
				Component component = null;
				if (lastMapViewer != null) {
					component = lastMapViewer.getViewComponent().getComponent();
				}
				// Get point cloud datasets
				ArrayList<I_DataSet> pointCloudDatasets = measureManager.getPointCloudDataSets(component);
				// The component is null when there is no last viewer, and that null is passed on
				// as is.
				if (pointCloudDatasets.size() == 0) {
					Message.printWarning("BoxSelectionCreator", "No point cloud datasets found!");
					
				} else {
					Message.print("BoxSelectionCreator", "Number of point cloud datasets : "
							+ pointCloudDatasets.size());
					
					// Get point cloud dataset
					I_DataSet pointCloudDataSet = null;
					// With exactly one dataset it is used whatever the list selection; with
					// several, the selected list item picks one by name, and no selection or no
					// match leaves it null.
					if (pointCloudDatasets.size() == 1) {
						// Only one
						pointCloudDataSet = pointCloudDatasets.get(0);
						
					} else {
						// Take selected point cloud dataset from dataset list
						DataSetList dataSetList = measureManager.getDataSetList();
						DataSetListItem dataSetListItem = dataSetList.getSelected();
						if (dataSetListItem != null) {
							Message.print("BoxSelectionCreator", "Selected dataset in datasetlist = "
									+ dataSetListItem.getDataSetName());
							for (int i = 0; i < pointCloudDatasets.size(); i++) {
								I_DataSet pointCloudDataset = pointCloudDatasets.get(i);
								// Names are compared exactly, and the first matching dataset wins.
								if (pointCloudDataset.getDataSetName().equals(dataSetListItem.getDataSetName())) {
									pointCloudDataSet = pointCloudDataset;
									break;
								}
							}
						}
					}
					if (pointCloudDataSet == null) {
						Message.printWarning("BoxSelectionCreator", "No point cloud dataset found!");
						
					} else {
						Message.print("BoxSelectionCreator", "Point cloud dataset to use : " + pointCloudDataSet);
						
						// Find detector
						String featuretype = DetectorManager.FEATURETYPE_BOX;
						Message.print("BoxSelectionCreator", "Find detector with name : " + featuretype);
						// Looks up the box detector in "semi_automated" mode; if none is found, no
						// file is made and no warning is logged.
						FeatureDetector detector = DetectorManager.getFeatureDetector(featuretype, "semi_automated");
						if (detector != null) {
							// Create selection file
							// Target file
							File targetFile = DetectionManager.getTemporarilyFileName("box.ops");
							Message.print("BoxSelectionCreator", "Target file : " + targetFile.getAbsolutePath());
							// Get view definition
							ViewDefinition viewDefinition = null;
							MapViewer viewer = measureManager.getLastViewer();
							if (viewer != null) {
								viewDefinition = viewer.getDisplayViewDefinition();
							}
							// A missing view definition only produces a warning; the null is still
							// passed to the detector.
							if (viewDefinition == null) {
								Message.printWarning("BoxSelectionCreator", "No view definition found!");
							} else {
								Message.print("BoxSelectionCreator", "View definition can be used!");
							}
							// Request parameters
							Message.print("BoxSelectionCreator", "Find request parameters with name : " + featuretype);
							TreeMap<String, Object> requestParameters = PropertiesUtils
									.getRequestParameters(featuretype);
							Message.print("BoxSelectionCreator", "Find request parameters with name : "
										+ DetectorManager.FEATURETYPE_GROUND);
							TreeMap<String, Object> groundParameters = PropertiesUtils
									.getRequestParameters(DetectorManager.FEATURETYPE_GROUND);
							// Ground parameters are copied over the box parameters, so on a shared
							// key the ground value replaces the box value.
							for (String key : groundParameters.keySet()) {
								requestParameters.put(key, groundParameters.get(key));
							}
							PropertiesUtils.printParameters(requestParameters);
							if (cancelStopProgressMonitor != null) {
								// Turns the cancel option on just before the long detector call,
								// with the progress bar shown only if the detector asks for it.
								measureManager.setCancelStopOption(true, detector.displayProgressbar());
							}
							// Create file
							boolean created = detector.createSelectionFile(pointCloudDataSet, targetFile, spatialBox.copy(),
									viewDefinition, requestParameters, cancelStopProgressMonitor);
							// The returned flag is only logged; whether a panel is shown depends
							// on the file check below.
							Message.print("BoxSelectionCreator", "Selection file created? " + created);
							
							if (cancelStopProgressMonitor != null) {
								// After a cancel or stop, any partial file is deleted, so the next
								// check reports that no file was created.
								if ((cancelStopProgressMonitor.shouldCancel())
										|| (cancelStopProgressMonitor.shouldStop())) {
									// Clean file
									if (targetFile.exists()) {
										Files.deleteFile(targetFile, false);
									}
								}
							}
							
							if (targetFile.exists() == false) {
								Message.printWarning("BoxSelectionCreator", "No selection file created!");
								
							} else {
								// Add selection panel
								String datasetName = pointCloudDataSet.getDataSetName();
								String[] datasetNames = new String[] { datasetName };
								
								// The panel gets the single dataset name and the absolute path of
								// the temporary file.
								measureManager.setPointCloudSelectionPanel(datasetNames, targetFile.getAbsolutePath());
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Any failure is logged here and execution falls through to the reset below.
			Message.printError("BoxSelectionCreator", e, "Error while create selection file");
		}
		
		// Reached on every path, including caught exceptions, so the cancel option is always reset
		// and busy() turns false unless a newer worker has been started.
		measureManager.setCancelStopOption(false, false);
		
		if (thread == Thread.currentThread()) {
			thread = null;
		}
	}
}
