/*
 * Runs one clearance analysis on a background thread and draws its progress. The caller constructs
 * it with the control panel, calls setAttributes, then startAnalyze. That launches run() on a new
 * thread, which clears old results and creates the intermediate-results drawer. run() then calls
 * the static analyze method, which checks inputs, runs the feature detector and checks legend
 * files. Afterwards run() reports the outcome to the control panel, stops the drawer and reopens
 * the results. The thread field doubles as the busy flag read by busy and drawIntermediateResults.
 * The drawer field is shared with whichever thread calls drawIntermediateResults.
 */
package com.torvibex.app.ext.clearance_checker.analyze;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.app.ext.clearance_checker.datatype.ClearanceCheckerDataType;
import com.torvibex.app.ext.clearance_checker.model.ClearanceDetector;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.overlay.intermediate.DrawIntermediateResults;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Launcher of clearance analysis.
 */
public final class AnalyzeClearanceChecker implements Runnable {
    
    /**
     * Control panel.
     */
    private ControlPanel controlPanel;

    /**
     * Data type.
     */
    private ClearanceCheckerDataType dataType;
    
    /**
     * Viewer component.
     */
    private ViewerComponent viewer;

    /**
     * Viewport component.
     */
    private I_ViewportComponent viewport;

    /**
     * Detection parameters.
     */
    private TreeMap<String,Object> parameters;
    
    /**
     * Progress monitor.
     */
    private ProgressMonitor monitor;
    
    /**
     * Calculation thread.
     */
    private Thread thread;          

    /**
     * Drawer of intermediate results.
     */
    private DrawIntermediateResults drawer;
    

    /**
     * Initialisation.
     * 
     * @param controlPanel Control panel.
     */
    public AnalyzeClearanceChecker(ControlPanel controlPanel) {

        // Only the control panel is stored here; setAttributes must be called before startAnalyze,
        // because run dereferences dataType, viewer, viewport and monitor without checks.
        this.controlPanel = controlPanel;
        
    }

    /**
     * Set parameters.
     * 
     * @param dataType Data type.
     * @param viewer Viewer component.
     * @param viewport Viewport component.
     * @param parameters Detection parameters.
     * @param monitor Progress monitor.
     */
    public void setAttributes(ClearanceCheckerDataType dataType, ViewerComponent viewer, 
            I_ViewportComponent viewport, TreeMap<String,Object> parameters, ProgressMonitor monitor) {
        
        this.dataType = dataType;
        this.viewer = viewer;
        this.viewport = viewport;
        this.parameters = parameters;
        this.monitor = monitor;
        
    }
    
    /**
     * Draw intermediate results on map.
     * 
     * @param g2 Graphics2D object.
     * @param viewDefinition View definition.
     * @return True if an analysis is running, false otherwise.
     */
    public boolean drawIntermediateResults(Graphics2D g2, ViewDefinition viewDefinition) {
    
        // A non-null thread means an analysis is in progress. The method returns true even when no
        // drawing happens, for example before run creates the drawer or after it has been cleared.
        if(thread != null) {
            if(drawer != null) {
                drawer.drawIntermediateResults(g2, viewDefinition);
            }
            return true;
        }
        return false;
        
    }    
    
    /**
     * Analyze the clearance.
     * 
     * @param controlPanel Control panel.
     * @param dataType Data type.
     * @param parameters Parameters.
     * @param monitor Progress monitor.
     * @return True if analyzing succeed, false otherwise.
     */
    public static boolean analyze(ControlPanel controlPanel, ClearanceCheckerDataType dataType, 
            TreeMap<String,Object> parameters, ProgressMonitor monitor) {
        
        try {
            Message.print(AnalyzeClearanceChecker.class.getSimpleName(), "-- Start analyzing --");

            // Recover the directory for saving
            File analyzeDirectory;
            // A missing directory aborts before anything is cleared or saved.
            if(!(analyzeDirectory = dataType.getAnalyzeDirectory()).exists())
            {
                Message.printError(AnalyzeClearanceChecker.class.getSimpleName(), "Directory for saving files not exists!");
                return false;
            }
            Message.print(AnalyzeClearanceChecker.class.getSimpleName(), "We have a directory for saving the files.");
            DetectionUtils.clearAnalyzeDirectory(analyzeDirectory);
            
            // Recover the point cloud dataset
            I_DataSet pntCloud_dataSet;
            // Each failed precondition prints an error and returns false, which run reports
            // through failedAnalyzing.
            if((pntCloud_dataSet = dataType.getPointCloudDataSet()) == null) {            
                Message.printError(AnalyzeClearanceChecker.class.getSimpleName(), "No point cloud dataset available!");
                return false; 
            }
            Message.print(AnalyzeClearanceChecker.class.getSimpleName(), "We have a point cloud dataset.");
            Message.print(AnalyzeClearanceChecker.class.getSimpleName(), "Point Cloud location = " + pntCloud_dataSet.getDataSetName());
            Message.print(AnalyzeClearanceChecker.class.getSimpleName(), "Target CRS = " + pntCloud_dataSet.getDataSetDescription().getCRS());
            
            // Recover the clearance detector
            ClearanceDetector clearanceDetector;
            if((clearanceDetector = dataType.getDetector()) == null) {
                Message.printError(AnalyzeClearanceChecker.class.getSimpleName(), "No clearance detector available!");
                return false; 
            }
            FeatureDetector detector;
            if((detector = clearanceDetector.getFeatureDetector()) == null) {
                Message.printError(AnalyzeClearanceChecker.class.getSimpleName(), "No feature detector available!");
                return false; 
            }
            
            // The project file is saved only after all inputs have been checked.
            dataType.saveProjectFile(true);
            
            // Detect the objects
            monitor.newIndeterminateTask("Analyzing");
            // The detector accepts a list of data sets, but here it always holds exactly one.
            ArrayList<I_DataSet> pntCloud_DataSets = new ArrayList<>();
            pntCloud_DataSets.add(pntCloud_dataSet);
            // This map is passed to the detector and is not read again in this method.
            TreeMap<String,Object> fileOutputByType = new TreeMap<>();
            // Print parameters
            PropertiesUtils.printParameters(parameters);
            boolean result; String result_shortname;
            // The detector's own feature type serves both as the result type and as the short name
            // used for the legend checks; "clearance" is passed as the fixed original type.
            final String resultType = detector.getFeatureType();
            result_shortname = resultType;
            final String resultTypeOriginal = "clearance";
            // This flag is the method's return value. The legend checks below still run whether it
            // is true or false.
            result = detector.detectObjects(resultType, resultTypeOriginal, pntCloud_DataSets, parameters, fileOutputByType, monitor);
            Message.print(AnalyzeClearanceChecker.class.getSimpleName(), "- Detected objects : " + result);

            // Check legend files
            DetectionUtils.checkLegendFilesAdvanced(dataType.getExtensionDirectory(),
                    result_shortname, analyzeDirectory, null);

            // Create the lgd file for sub results
            File[] resultFileArray = ClearanceCheckerDataType.getSubResultFiles(analyzeDirectory);
            DetectionUtils.checkLegendSubResultFiles(dataType.getExtensionDirectory(), resultFileArray, false);

            return result;
            
        }
        catch(Exception e)
        {
            // Any Exception here becomes false, so run sees failure instead of an exception from
            // analyze.
            Message.printError(AnalyzeClearanceChecker.class.getSimpleName(), e, "Error while analyzing");
            return false;
        }
        
    }
    
    @Override
    public void run() {
        
        try
        {
            // Clear results
            dataType.closeDataSets();
            dataType.clearClearanceResults();
            controlPanel.clearPointCloudSelectionPanel();
            controlPanel.enabledComponents();
            controlPanel.setResultsPanel();
            controlPanel.refreshTab();

            // Create and start the drawer
            FeatureDetector detector = dataType.getDetector().getFeatureDetector();
            drawer = new DrawIntermediateResults(viewer.getMapViewer(), viewport, detector);

            boolean isAnalyze;
            // Analyze
            if(isAnalyze = AnalyzeClearanceChecker.analyze(controlPanel, dataType, parameters, monitor))
            {
                if(monitor.shouldCancel()) {
                    controlPanel.cancelledAnalyzing();
                }
                else if(monitor.shouldStop()) {
                    controlPanel.stoppedAnalyzing();
                }
                else {
                    controlPanel.finishedAnalyzing();
                }
            }
            else {
                controlPanel.failedAnalyzing();
            }
            
            // Stop the drawer
            if(drawer != null) {
                // The drawer is cleared before thread, so for a moment drawIntermediateResults
                // returns true without drawing.
                drawer.stopTimer();
                drawer = null;
            }
            
            // Stop the thread
            thread = null; 

            // Open files
            openResults();
        }
        catch (Exception e)
        {
            Message.printError(AnalyzeClearanceChecker.class.getSimpleName(), e, "Error while analyzing");
            boolean wasRunning = thread != null;
            if(drawer != null) {
                drawer.stopTimer();
                drawer = null;
            }
            thread = null;
            if(wasRunning) {
                controlPanel.failedAnalyzing();
                try {
                    openResults();
                }
                catch (Exception ex) {
                    Message.printError(AnalyzeClearanceChecker.class.getSimpleName(), ex, "Error while reopening results");
                }
            }
        }
        
    }

    /** Reopens the data sets and shows the clearance results. */
    private void openResults() {
        // Runs on the analysis thread, in both the normal path and the failure path of run.
        dataType.openDataSets();
        dataType.createClearanceResults();
        controlPanel.enabledComponents();
        controlPanel.setResultsPanel();
        controlPanel.refreshTab();
        viewer.render();
        viewport.render();
    }
    
    /**
     * Return if the analyze is busy.
     * 
     * @return True if busy, false otherwise.
     */
    public boolean busy() {
        // Reads the same field that run clears when it finishes.
        if(thread != null) { 
            return true;
        }
        return false;        
    }
    
    /**
     * Start to analyze.
     */
    public void startAnalyze() {
        
        // Create a thread
        thread = new Thread(this, "AnalyzeClearanceChecker"); 
        
        // Start the thread
        thread.start();                
        
    }

}
