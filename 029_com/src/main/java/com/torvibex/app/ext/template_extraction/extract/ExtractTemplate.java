package com.torvibex.app.ext.template_extraction.extract;

import com.torvibex.app.ext.template_extraction.control.ControlPanel;
import com.torvibex.app.ext.template_extraction.datatype.TemplateExtractionDataType;
import com.torvibex.app.ext.template_extraction.model.TemplateDataSet;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Thread launching the template extraction.
 *
 */
public final class ExtractTemplate implements Runnable {

    //Java object
    private ControlPanel controlPanel;

    //Data
    private TemplateDataSet dataSet;
    private TemplateExtractionDataType dataType;

    //Status
    private boolean running;

    //Progress monitor
    private ProgressMonitor monitor;

    /**
     * Build the extraction template thread.
     *
     * @param controlPanel panelControl of the application
     */
    public ExtractTemplate(ControlPanel controlPanel){
        // The panel is the only state set here. Data type, data set and monitor come from
        // setParameters, which must be called before startExtract.
        this.controlPanel = controlPanel;
    }

    /**
     * Set the process' parameters.
     *
     * @param dataType Data Type
     * @param dataSet Template's Data-Set
     * @param monitor Progress Monitor
     */
    public final void setParameters(TemplateExtractionDataType dataType, TemplateDataSet dataSet,
                                    ProgressMonitor monitor) {
        // run() reads these three fields on the worker thread. They must all be set before
        // startExtract is called.
        this.dataType = dataType;
        this.dataSet = dataSet;
        this.monitor = monitor;
    }

    /**
     * Extract the feature form the given datatype and the given
     * template's Data-Set.
     *
     * @param controlPanel Control Panel
     * @param dataType Data Type
     * @param dataSet Template's Data-Set
     * @param monitor Progress Monitor
     * @return true if the process is successful, false else
     */
    public static boolean extract(ControlPanel controlPanel, TemplateExtractionDataType dataType,
                                  TemplateDataSet dataSet, ProgressMonitor monitor) {
        // Every exit path resets the monitor's cancel and stop flags and finishes its task with a
        // message. This holds for success, no result and exception.
        try {
            //Parameters
            Message.print(ExtractTemplate.class.getSimpleName(), "-- Start extracting the template --"); //$NON-NLS-1$

           /*****************************************************************
            ** Choose the parameters
            ******************************************************************/
            //Targeted directory
            File targetDirectory = dataType.getResultsDirectory();
            // The detector receives an absolute path, so the results location does not depend on
            // the working directory.
            String targetDir = targetDirectory.getAbsolutePath();

            Message.print(ExtractTemplate.class.getSimpleName(), "Target Directory = " + targetDir);

            //Point cloud Dataset CRS
            I_DataSet pointCloudDataSet = dataType.getPointCloudDataSet(); // point cloud dataset
            Message.print(ExtractTemplate.class.getSimpleName(), "Point Cloud = " + pointCloudDataSet.getDataSetName());

            String targetCRS = dataType.getPointCloudCRS(); //CRS of target model
            Message.print(ExtractTemplate.class.getSimpleName(), "Target CRS = " + targetCRS);

            //Template-Directory
            String templateDir = dataSet.getTemplateDir(); // path to template directory
            Message.print(ExtractTemplate.class.getSimpleName(), "Template Directory = " + templateDir);

            //File names (OPS and results)
           String opsFileName =
                    TemplateExtractionDataType.getOPSFileName();

            // Both file names come from static getters, so they are the same for every data set
            // and template.
            String resultsFileName =
                    TemplateExtractionDataType.getResultsFileName();

            //UserCoordinates
            List<OPoint3D> userPoints = dataType.getTransformedUserCoordinates(targetCRS); //Input points where to extract features

            //Results saved
            Coord3dDouble[] userCoordinates = new Coord3dDouble[userPoints.size()];
            // Order is kept: userCoordinates[i] is the coordinate of userPoints.get(i).
            for(int i=0; i<userCoordinates.length; i++){
                userCoordinates[i] =  userPoints.get(i).getCoordinate();
            }

            Message.print(ExtractTemplate.class.getSimpleName(), "We have " + userCoordinates.length + " user-coordinates.");

            // The project file is saved before detection starts.
            dataType.saveProjectFile(true);

            //Extension directory
            String extensionDir = dataType.getExtensionDirectory().getPath();

           /*****************************************************************
            ** Extract the results
            ******************************************************************/
            monitor.newIndeterminateTask("Extracting..."); //$NON-NLS-1$
            // This returns an empty array, not null, when no detector is found or nothing is
            // detected. The success branch below can therefore report 0 detected point(s).
            CRSCoordinate[] detectedPoints = extractWIthSiftMatching(dataType.getFeatureType(),
                    pointCloudDataSet, userCoordinates, targetCRS, templateDir, targetDir,
                    opsFileName, resultsFileName, extensionDir, monitor);
            Message.print(ExtractTemplate.class.getSimpleName(), "Detected points : " + detectedPoints); //$NON-NLS-1$

           /*****************************************************************
            ** Store the detected points
            ******************************************************************/
            if(detectedPoints != null) {
                //WE HAVE DETECTED POINTS ///////////////////////////////////

                int nb = detectedPoints.length;
                Message.print(ExtractTemplate.class.getSimpleName(), "Number of detected points : " + nb); //$NON-NLS-1$

                // The template name is saved only on the branch that returns true.
                dataType.saveTemplateName(dataSet.getTemplateName());
                dataType.fillDetectedPoints();

                // Both flags are cleared before finishing, so the monitor is not left cancelled or
                // stopped for the next task.
                monitor.resetCancel();
                monitor.resetStop();
                monitor.finishTaskWithMessage(nb + " detected point(s)"); //$NON-NLS-1$
               return true;
            }
            ////////////////////////////////////////////////////////////////

           //NO DETECTED POINT
            monitor.resetCancel();
            monitor.resetStop();
            monitor.finishTaskWithMessage("No detected points"); //$NON-NLS-1$
            return false;
        }
        catch (Exception e) {
            // The exception is logged and not rethrown. The caller only sees false and the "Error"
            // message.
            Message.printError(ExtractTemplate.class.getSimpleName(), e, "Error while extracting template"); //$NON-NLS-1$

            monitor.resetCancel();
            monitor.resetStop();
            monitor.finishTaskWithMessage("Error"); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Extract the features with the semi-automated feature detector.
     *
     * @param featureType Feature Type
     * @param pointCloudDataSet Point Cloud to analyze
     * @param userCoordinates Users Coordinates
     * @param targetCRS Target CRS of the Point Cloud
     * @param templateDir Template's data-set directory
     * @param targetDir Result's directory
     * @param opsFileName OPS file name
     * @param resultsFileName Results file name
     * @param extensionDir Extension's directory
     * @param monitor Progress monitor
     * @return found features
     */
    private static CRSCoordinate[] extractWIthSiftMatching(String featureType, I_DataSet pointCloudDataSet,
                                                           Coord3dDouble[] userCoordinates, String targetCRS,
                                                           String templateDir, String targetDir,
                                                           String opsFileName, String resultsFileName,
                                                           String extensionDir, ProgressMonitor monitor) throws Exception {
       /*****************************************************************
        ** Detect objects with the Detection module
        ******************************************************************/
        String method = "semi_automated";

        //Get the feature detector
        FeatureDetector fd;
        // The detector is looked up by feature type and the fixed "semi_automated" method. A null
        // result yields an empty array.
        fd = DetectorManager.getFeatureDetector(featureType, method);


        //Input data
        if (fd != null) {
           /*****************************************************************
            ** Build the different parameter
            ******************************************************************/
            //Point cloud dataset
            ArrayList<I_DataSet> dataSets = new ArrayList<I_DataSet>();
            // The detector gets a list holding only the point cloud data set.
            dataSets.add(pointCloudDataSet);

            //Parameters of the detector method
            TreeMap<String, Object> parameters = PropertiesUtils.getRequestParameters(featureType);
            // These puts come after the defaults are loaded, so they replace any default value
            // under the same key.
            parameters.put("detector.templates_directory", templateDir); //$NON-NLS-1$
            parameters.put("detectedFeatures.results_target_dirpath", targetDir); //$NON-NLS-1$
            parameters.put("detector.ops_all_path", opsFileName); //$NON-NLS-1$
            parameters.put("detector.results_path", resultsFileName); //$NON-NLS-1$
            parameters.put("detector.extension_directory", extensionDir); //$NON-NLS-1$

            PropertiesUtils.printParameters(parameters);

            //Output parameters
            TreeMap<String, Object> outParameters = new TreeMap<String, Object>();

           /*****************************************************************
            ** Call method
            ******************************************************************/
            Message.print(ExtractTemplate.class.getSimpleName(), "-- Detect features --");
            // The user coordinates and target CRS are passed through unchanged. The detector may
            // fill outParameters.
            ArrayList<DetectedFeature> detectedFeatures = fd.detectFeatures(featureType, method, dataSets,
                    userCoordinates, targetCRS, parameters, outParameters, monitor);

            List<CRSCoordinate> list = new ArrayList<CRSCoordinate>();
            // A null feature list gives the same empty array as finding no features.
            if (detectedFeatures != null) {
                for(int i=0; i<detectedFeatures.size(); i++){
                    DetectedFeature df = detectedFeatures.get(i);
                    SpatialInformationObject sio = df.getObject();

                    // Each detected object must hold a SpatialPoint. Any other geometry throws
                    // ClassCastException, which extract() catches and turns into false.
                    SpatialPoint sp = (SpatialPoint)sio.getSpatialObject();
                    // Only the first coordinate of each point is kept.
                    Coordinate point = sp.getCoordinate(0); //first coordinate of the spatial point
                    // Each result keeps the CRS reported by the detector for that feature, which
                    // may differ from targetCRS.
                    CRSCoordinate crsPoint = new CRSCoordinate(df.getObjectCRS(), point);
                    list.add(crsPoint);
                }
            }
            CRSCoordinate[] results = list.toArray(new CRSCoordinate[0]);
            return results;
        }
        else{
            //No detector available
            return new CRSCoordinate[0];
        }
    }

    /**
     * Check if the extraction is running.
     *
     * @return true if the thread processes
     */
    public final boolean extracting() {
        // True from the start of run() until extract() returns.
        return running;
    }

    /* (non-Javadoc)
      * @see java.lang.Runnable#run()
      */
    @Override
    public final void run() {
        try {
            // Set before the panel updates, so extracting() already reports true while the panel
            // is reconfigured.
            running = true;

            controlPanel.clearPointcloudParameters();
            controlPanel.enabledComponents();
            controlPanel.setProcessPanel();

            //Delete directories
            dataType.deleteResultsDirectory();

            // The detected-points view is refreshed after the old results directory is deleted and
            // before extraction starts.
            controlPanel.setDetectedPoints();
            // The boolean result is ignored here. The outcome is shown through the monitor's
            // finishing message.
            extract(controlPanel, dataType, dataSet, monitor);

            // Cleared before the second panel refresh, so that refresh sees the extraction as
            // finished.
            running = false;

            controlPanel.enabledComponents();
            controlPanel.setPointcloudParameters();
            controlPanel.setProcessPanel();
            controlPanel.setDetectedPoints();
        }
        catch (Exception e) {
            // Failures of the panel calls or of deleting the results directory end here. extract()
            // handles its own exceptions.
            Message.printError(ExtractTemplate.class.getSimpleName(), e, "Error while extracting"); //$NON-NLS-1$
        }
    }

    /**
     * Start the thread that extract the template.
     */
    public final void startExtract() {
        // Each call starts a new thread that shares this instance's fields and running flag.
        new Thread(this).start();
    }
}
