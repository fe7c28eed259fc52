package com.torvibex.app.ext.trees.analyze;

import com.torvibex.app.ext.trees.control.ControlPanel;
import com.torvibex.app.ext.trees.datatype.TreesDataType;
import com.torvibex.app.ext.trees.model.TreeDetector;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;
import com.torvibex.detection.util.test.TestUtils;
import com.torvibex.detection.util.trim.TrimDetection;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.overlay.intermediate.DrawIntermediateResults;
import com.torvibex.orbitx.uif.viewport.I_ViewportComponent;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

/**
 * Runs the trees analysis or test in a separate thread
 */
public final class AnalyzeTrees 
        implements Runnable {

    /** 
     * Instance of ControlPanel 
     */
    private ControlPanel controlPanel;

  	/**
  	 * Object that contains the trees data.
  	 */
  	private TreesDataType treesData;
  	
  	/** 
  	 * Object to present a view in 3D 
  	 */
  	private ViewerComponent viewer;

  	/** 
  	 * Object to control the viewport in the viewer component 
  	 */
  	private I_ViewportComponent viewport;

  	/**
  	 * Map of parameter values.
  	 */
  	private java.util.TreeMap<String,Object>parameters;

  	/**
  	 * Progress monitor of the running task.
  	 */
  	private ProgressMonitor monitor;

  	// THREAD TO ANALYZE
  	private Thread thread;

  	/** 
  	 * Object to draw intermediate results 
  	 */
  	private DrawIntermediateResults intermediateResults;

  	/**
  	 * Constructor of this class.
  	 * @param parent the control panel.
  	 */
    public AnalyzeTrees(ControlPanel parent) {
        // Only the control panel is kept here. Call setAttributes before startAnalyze or
        // startTest, because run reads the data, parameters and monitor without checking them.
        this.controlPanel = parent;
    }

  	/**
  	 * Set the attributes of this class
  	 */
  	public final void setAttributes(TreesDataType treesData,ViewerComponent viewer,I_ViewportComponent viewport,java.util.TreeMap<String,Object>parameters,ProgressMonitor monitor){
    	// A non-null viewer makes run do a full analysis. The viewer and viewport are both
    	// rendered at the end of that path, so neither may be null.
    	this.treesData=treesData;
		this.viewer=viewer;
    	this.viewport=viewport;
    	this.parameters=parameters;
    	this.monitor=monitor;
  	}

	/**
	 * Set the attributes of this class
	 */
	public final void setAttributes(TreesDataType treesData,java.util.TreeMap<String,Object>parameters,ProgressMonitor monitor){
		// Clearing the viewer and viewport puts run into test mode, and this is also what busyTest
		// checks.
		this.treesData=treesData;
		this.viewer=null;
		this.viewport=null;
    	this.parameters=parameters;
    	this.monitor=monitor;
  	}
	  
	/**
	 * Draw intermediate results
	 * @param g2 the 2D graphics class
	 * @param graphicViewPort the graphic viewport
	 * @return true if intermediate results are drawn, otherwise false
	 */
	public final boolean drawIntermediateResults(Graphics2D g2, ViewDefinition graphicViewPort){
	    // Returns true while a run is in progress, even before intermediate results exist or in
	    // test mode, where they are never created.
	    if (this.thread!=null){
	      if (this.intermediateResults!=null){
		      	this.intermediateResults.drawIntermediateResults(g2,graphicViewPort);
	      }
	      return true;
	    }
	    return(false);
  	}

  	/******************************/
  	/* FILL THE PARAMETERS FROM THE TREE DATA */
  	/******************************/
  	/**
  	 * Fill the parameters from the trees data.
  	 * @param treesData the trees data
	 * @param parameters the parameters map
  	 */
  	private static void fillParameters(TreesDataType treesData , java.util.TreeMap<String,Object> parameters) {
  		/* Directory with the results */
  		parameters.put("detectedFeatures.results_target_dirpath",treesData.getAnalyzeDirectory().getPath());

    	/* Directory with extension installation*/
    	parameters.put("detector.extension_directory",treesData.getExtensionDirectory().getPath());

    	// Only one input source is written: area takes precedence over path, and path over seed
    	// points. With no option chosen, only the two directory keys are added.
    	if (treesData.optionArea()) {
        	/* Area (fence) file */
        	parameters.put("detector.areas_path",FenceController.getFenceFile(treesData.getAreaDirectory(), null).getPath());
    	} else if (treesData.optionPath()) {
        	/* Path file */
        	parameters.put("detector.trajectory_path",PathController.getPathFile(treesData.getTrajectDirectory()).getPath());

			/* Trim parameters */
			TrimDetection trimParameters;
			// Trim settings are added only with the path option, and only when some are set.
			if ((trimParameters = treesData.getTrimDetection()) != null) {
				trimParameters.getParameters(parameters);
			}

		} else if (treesData.optionSeedPoints()) {
        	/* Points of interest file */
        	parameters.put("detector.points_path",treesData.getPointsOfInterestFile().getPath());
    	}
  	}

   	/******************************/
   	/* ANALYZE METHOD */
   	/******************************/
  	/**
  	 * Analyze data.
	 * @param  controlPanel the control panel
	 * @param  dataXML the trees data
	 * @param  parameters the parameters of the detection
	 * @param  monitor the progress monitor
   	 * @return true if objects were detected, otherwise false
  	 */
  	public static boolean analyze(ControlPanel controlPanel, TreesDataType dataXML, TreeMap<String,Object>parameters, ProgressMonitor monitor) {
		try{
			Message.print("AnalyzeTrees","-- Start analyzing --");

			/******************************/
			/* CHECK TARGET DIRECTORY */
			/******************************/

			/* Check if we have an analyze directory */
			File analyzeDirectory;
			// A missing directory stops the analysis before anything is cleared or run. An
			// existing one is cleared before the detection writes into it.
			if ((analyzeDirectory=dataXML.getAnalyzeDirectory()).exists()==false){
				Message.printError("AnalyzeTrees","Directory for saving files not exists!");
				return false;
			}
			Message.print("AnalyzeTrees","We have a directory for saving the files.");

			/* Clear the analyze directory */
			DetectionUtils.clearAnalyzeDirectory(analyzeDirectory);

			/******************************/
			/* CHECK INPUT DATA SET */
			/******************************/

			/* Get the point cloud dataset */
			I_DataSet pointCloudDataSet;
			if ((pointCloudDataSet= dataXML.getPointCloudDataSet())==null){
				Message.printError("AnalyzeTrees","No point cloud dataset available!");
				return false;
			}
			Message.print("AnalyzeTrees","We have a point cloud dataset.");
			Message.print("AnalyzeTrees","Point Cloud location = "+pointCloudDataSet.getDataSetName());
			Message.print("AnalyzeTrees","Target CRS = "+pointCloudDataSet.getDataSetDescription().getCRS());

			/******************************/
			/* START THE PROGRESS MONITOR */
			/******************************/

			/* Get the detector and the feature type */
			TreeDetector treeDetector;
			// A null detector causes a NullPointerException, which the catch below turns into
			// false.
			treeDetector = dataXML.getDetector();
			monitor.newIndeterminateTask("Analyzing " + treeDetector.getLabel());

			/* Get the feature detector and the feature type */
			FeatureDetector detector = treeDetector.getFeatureDetector();
			String featureType = treeDetector.getFeatureType();
			Message.print("AnalyzeTrees","Feature type = "+featureType);

			/******************************/
			/* GET THE INPUT LAYERS */
			/******************************/
			java.util.ArrayList<I_DataSet>inputLayers;
			inputLayers=new java.util.ArrayList<I_DataSet>();
			inputLayers.add(pointCloudDataSet);

			/******************************/
			/* INITIALIZE THE OUTPUT (RESULTS) */
			/******************************/
			java.util.TreeMap<String,Object>outputParameters=new java.util.TreeMap<String,Object>();;

			/******************************/
			/* FILL THE PARAMETERS */
			/******************************/
			fillParameters(dataXML,parameters);
			// fillParameters writes into the caller's map, so these keys remain in it after
			// analyze returns.
			PropertiesUtils.printParameters(parameters);

			/******************************/
			/* GET THE DETECTION TYPE */
			/******************************/
			String detectionType="semi_automated";
			// Area and path run as "automated". Seed points, or no option at all, stay
			// "semi_automated". The test method applies the same rule.
			if (dataXML.optionArea()){
				detectionType="automated";
			} else if (dataXML.optionPath()) {
				detectionType="automated";
			}

			/******************************/
			/* EXECUTE THE DETECTION METHOD */
			/******************************/
			boolean detected =  detector.detectObjects(featureType, detectionType, inputLayers, parameters, outputParameters, monitor);
			Message.print("AnalyzeTrees", "- Detected objects : "+detected);

			/******************************/
			/* CHECK THE LEGEND FILES */
			/******************************/
			DetectionUtils.checkLegendFilesAdvanced(dataXML.getExtensionDirectory(),featureType,analyzeDirectory,null);

			/******************************/
			/* RETURN */
			/******************************/
			return(detected);

		} catch (Exception e) {
			// Any exception, including one from the detector, is reported and returned as false,
			// so run treats it as a failed analysis.
			Message.printError("AnalyzeTrees",e,"Error while analyzing");
			return false;
		}
  	}

	/******************************/
	/* TEST METHOD */
	/******************************/
  	/**
  	 * Test data.
	 * @param treesData the trees data to use for the test
	 * @param parameters the parameters of the detection
	 * @param monitor the progress monitor
	 * @return the test message
	 */
  	private static String test(TreesDataType treesData,TreeMap<String,Object>parameters,ProgressMonitor monitor) {
		try{
			Message.print("AnalyzeTrees","-- Start testing --");

			/******************************/
			/* CHECK TARGET DIRECTORY */
			/******************************/

			/* Check if we have a test directory */
			File testDirectory;
			// The test directory must already exist. It is checked before it is cleared, and a
			// missing one produces a message instead of an exception.
			if ((testDirectory=treesData.getTestDirectory()).exists()==false){
				Message.printError("AnalyzeTrees","Directory for saving files not exists!");
				return("No test directory found!");
			}
			Message.print("AnalyzeTrees","We have a directory for saving the files.");

			/* Clear the test directory */
			treesData.deleteTestDirectory();

			/******************************/
			/* CHECK TEST COORDINATE */
			/******************************/

			CRSCoordinate testCoordinateCRS = treesData.getTestCoordinate();
			if (testCoordinateCRS == null) {
				Message.printError("AnalyzeTrees", "No test coordinate available!");
				return("No test coordinate available!");
			}
			Message.print("AnalyzeTrees", "We have a test coordinate.");

			/******************************/
			/* CHECK INPUT DATA SET */
			/******************************/

			/* Get the point cloud dataset */
			I_DataSet pointCloudDataSet;
			if ((pointCloudDataSet= treesData.getPointCloudDataSet())==null){
				Message.printError("AnalyzeTrees","No point cloud dataset available!");
				return("No point cloud dataset available!");
			}
			Message.print("AnalyzeTrees","We have a point cloud dataset.");
			Message.print("AnalyzeTrees","Point Cloud location = "+pointCloudDataSet.getDataSetName());
			Message.print("AnalyzeTrees","Target CRS = "+pointCloudDataSet.getDataSetDescription().getCRS());

			/******************************/
			/* GET THE DETECTOR AND THE FEATURE TYPE */
			/******************************/

			/* Get the detector and the feature type */
			TreeDetector treeDetector;
			treeDetector = treesData.getDetector();
			FeatureDetector detector = treeDetector.getFeatureDetector();
			String featureType = treeDetector.getFeatureType();
			Message.print("AnalyzeTrees","Feature type = "+featureType);

			/******************************/
			/* GET THE PARAMETERS */
			/******************************/
			fillParameters(treesData,parameters);

			/******************************/
			/* GET THE TARGET PATH */
			/******************************/
			java.util.Set<String> keys = parameters.keySet();

			Message.print("AnalyzeTrees","* IMPORTANT : Set new target directory when testing.");
			// This redirects the results directory set by fillParameters to the test directory.
			// Replacing the value of an existing TreeMap key is not a structural change, so the
			// put inside the loop does not cause a ConcurrentModificationException.
			for(String it:keys) {
				String key = it;
				if (key.equals("detectedFeatures.results_target_dirpath")) {
					Message.print("AnalyzeTrees",key+" --> "+testDirectory.getPath());
					parameters.put("detectedFeatures.results_target_dirpath",testDirectory.getPath());
					break;
				}
			}

			/******************************/
			/* GET THE INPUT LAYERS */
			/******************************/
			java.util.ArrayList<I_DataSet>inputLayers;
			inputLayers=new java.util.ArrayList<I_DataSet>();
			inputLayers.add(pointCloudDataSet);

			/******************************/
			/* GET THE TEST PARAMETERS */
			/******************************/

			/* Set the test coordinate (a copy of it) */
			Coord3dDouble coord = (Coord3dDouble) testCoordinateCRS.getCoordinate().copy();
			// The cast above assumes a Coord3dDouble. Any other type throws ClassCastException,
			// and the catch below returns "Intern error".
			String crs = testCoordinateCRS.getCRS();

			Message.print("AnalyzeTrees","* IMPORTANT : Set new test coordinate.");
			Message.print("AnalyzeTrees","detector.test_coordinates --> "+coord+" (CRS="+crs+")");
			parameters.put("detector.test_coordinates",coord);
			parameters.put("detector.test_coordinates_crs",crs);

			/* Print the parameters */
			PropertiesUtils.printParameters(parameters);

			// The file is saved only after the target directory and test coordinate are set, so it
			// holds the same values the detector receives.
			TestUtils.saveParametersFile(testDirectory, parameters);

			/******************************/
			/* EXECUTE THE DETECTION METHOD */
			/******************************/
			java.util.TreeMap<String,Object>outputParameters=new java.util.TreeMap<String,Object>();;
			String detectionType="semi_automated";
			if (treesData.optionArea()){
				detectionType="automated";
			} else if (treesData.optionPath()){
				detectionType="automated";
			}

			boolean detected =  detector.detectObjects(featureType, detectionType, inputLayers, parameters, outputParameters, monitor);
			Message.print("AnalyzeTrees", "- Detect objects : "+detected);
			// The selection file is opened in the sidebar only when something was detected. Both
			// outcomes build the returned message from the output parameters.
			if (detected) {
				/**************************/
				/* OPEN SELECTION FILE */
				/**************************/
				treesData.setPointCloudSelectionSideBar(pointCloudDataSet,MultisetReadAdvanced.getProjectMainSelectionFile(testDirectory,false));
				Message.print("AnalyzeTrees","- Found detected features!");
				return(TestUtils.getTestMessageIfOk(outputParameters));
			} else {
				Message.print("AnalyzeTrees","- No detected features found!");
				return(TestUtils.getTestMessageIfNotOk(outputParameters));
			}

		} catch (Exception e) {
			Message.printError("AnalyzeTrees",e,"Error while testing");
			return("Intern error");
		}
  	}

	/*****************/
	/* THREAD METHOD */
	/*****************/
	/**
	 * Method of running trees (2nd thread).
	 */
  	@Override
  	public final void run(){
		// The mode depends on which setAttributes was called last: a null viewer means test mode,
		// otherwise a full analysis with intermediate drawing.
		boolean dataSetsClosed=false;
		try{
			/* The analyze selection is executed in test mode */
			if (this.viewer == null) {
				/* Set the status of the components in analyzing mode */
				this.controlPanel.setTestComponents();
				this.controlPanel.enabledComponents();

				/* Analyze in test mode */
				String testMsg = test(this.treesData, this.parameters, this.monitor);

				// Cancellation is read once, so saving the message and showing the popup always
				// agree. A cancelled test leaves neither.
				boolean cancelled = this.monitor.shouldCancel();

				if (!cancelled) {
					TestUtils.setTestMessage(this.treesData.getProjectDirectory(),testMsg);
				}

				/* Reset the status of the components to after analyzing mode */
				this.thread=null;
				// The thread field is cleared first, so busy and busyTest already return false
				// when the panel refreshes.
				this.controlPanel.setTestComponents();
				this.controlPanel.enabledComponents();

				if (!cancelled) {
					TestUtils.showPopupWithTestMessage(this.treesData.getProjectDirectory());
				}
				return;
			}

			/* Close dataset */
			dataSetsClosed=true;
			this.treesData.closeDataSets();

			/* Set the status of the components in analyzing mode */
			this.controlPanel.enabledComponents();
			this.controlPanel.setDetectedObjectsLabel();
			this.controlPanel.setCandidateObjectsLabel();

			/* Create intermediate results */
			TreeDetector treeDetector = this.treesData.getDetector();
			FeatureDetector detector = treeDetector.getFeatureDetector();
			// These are created before analyze starts, so drawIntermediateResults can paint while
			// the detection runs. Their timer is stopped once it returns.
			this.intermediateResults=new DrawIntermediateResults(this.viewer.getMapViewer(), this.viewport, detector);

			/* Analyze */
			boolean analyzed =  analyze(this.controlPanel, this.treesData,this.parameters,this.monitor);

			/* Warn the user when analyze is finished and reset the labels */
			if (analyzed) {
				// Cancel and stop are distinguished only after a successful analyze. A false
				// result is always reported as failed.
				if (this.monitor.shouldCancel()){
					this.controlPanel.cancelledAnalyzing();
				} else if (this.monitor.shouldStop()){
					this.controlPanel.stoppedAnalyzing();
				} else {
					this.controlPanel.finishedAnalyzing();
				}
			} else {
				this.controlPanel.failedAnalyzing();
			}

			/* Stop drawing the intermediate results */
			if (this.intermediateResults!=null){
				this.intermediateResults.stopTimer();
				this.intermediateResults=null;
	        }

			/* Reset the status of the components to after analyzing mode */
			this.thread=null;
			// The thread field was cleared just before, so busy already returns false while the
			// labels are refreshed.
			this.controlPanel.enabledComponents();
			this.controlPanel.setDetectedObjectsLabel();
			this.controlPanel.setCandidateObjectsLabel();

			/* Open main data set */
			this.treesData.openDataSets();
			dataSetsClosed=false;

			/* Redraw the viewport and the viewer */
			this.viewer.render();
			// The data sets closed before the detection are reopened above, before this redraw.
			this.viewport.render();

		} catch (Exception e) {
			Message.printError("AnalyzeTrees",e,"Error while analyzing");
			if (this.intermediateResults!=null){
				this.intermediateResults.stopTimer();
				this.intermediateResults=null;
			}
			this.thread=null;
			if (dataSetsClosed){
				this.treesData.openDataSets();
			}
			if (this.viewer == null) {
				this.controlPanel.setTestComponents();
			}
			this.controlPanel.enabledComponents();
		}
	}
		
	/**
	 * Check if a thread is running.
	 * @return true if a thread is running, otherwise returns false
	 */
  	public final boolean busy() {
    	// True from the start call until run clears the field near its end.
    	if (this.thread!= null) {
      		return (true);
    	} else {
      		return (false);
		}
  	}

	/**
	 * Check if a test thread is running.
	 * @return true if a test thread is running, otherwise returns false
	 */
	public final boolean busyTest() {
		if (this.viewer == null && this.thread != null) {
			return (true);
		} else {
			return (false);
		}
	}

	/**
	 * Start the Thread
	 */
	public final void startAnalyze(){
	    // startAnalyze and startTest start the same run; the mode comes from the last
	    // setAttributes call. The field is set before start, so busy reports true at once.
	    Thread thread = new Thread(this, "AnalyzeTrees");
		this.thread = thread;
		thread.start();
  	}

	/**
	 * Start the Test Thread
	 */
	public final void startTest() {
		Thread thread = new Thread(this, "AnalyzeTrees");
		this.thread = thread;
		thread.start();
  	}
}
