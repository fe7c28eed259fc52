/*
 * Runs rutting detection over point-cloud datasets and writes the results to a target directory.
 * detectFeatures and detectObjects both check their input, call reset, load the parameters and
 * then handle each dataset in turn. For each dataset, readTrajectory builds a TrajectoryReader and
 * scans either the whole trajectory or the areas of interest, and writeResults then writes
 * clusters or areas and merges the per-item selection and attribute files. The state for the
 * current dataset lives in the instance fields: params, trajectoryReader, hasAreasOfInterest and
 * the two file lists filled through addOPSFileCreated and addOPAFileCreated.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.StandardDetector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.DetectionPropertyDefinition;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
import com.torvibex.detection.util.attachment.AttachmentObject;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Detector of rutting regions based on rutting areas.
 */
public class RuttingDetector extends StandardDetector implements FeatureDetector {

    /**
     * Message tag for this detector's log lines, also used by RuttingClusterClassifier.
     */
    protected static String MODULE = "RuttingDetector";

    /**
     * Replaced by reset at the start of every run and then filled by setDetectionParameters.
     */
    protected Params params;                            /** Parameters needed for detection */
    protected TrajectoryReader trajectoryReader;        /** Read trejectory and apply corresponding tests */
    /**
     * Null until the first addOPSFileCreated call, and set back to null by readTrajectory for
     * every dataset.
     */
    private ArrayList<String> selectionFiles;           /** File list with the OPS files to generate the merged file */
    private ArrayList<String> attributeFiles;           /** File list with the OPA files to generate the merged file */
    /**
     * Set by readTrajectory; it chooses between the cluster branch and the area branch in
     * writeResults.
     */
    private boolean hasAreasOfInterest;


    //____________________________________________
    //
    //                   CONSTRUCTOR
    //____________________________________________

    public RuttingDetector(){
        // Created here so that the property-list getters work before any detection has run.
        params = new Params();
    }


    //____________________________________________
    //
    //            METHODS
    //____________________________________________


    /**
     * Read trajectory and apply analysis.
     * @throws Exception
     */
    private void readTrajectory() throws Exception{
        // Clearing the lists per dataset keeps the merges in writeResults limited to files made
        // for the current point cloud.
        selectionFiles = null;
        attributeFiles = null;
        // A null reader leaves trajectoryReader null, so the following writeResults call returns
        // at once.
        trajectoryReader = TrajectoryReader.getTrajectory(params._trajectoryPath, this);
        if(trajectoryReader == null){
            Message.print(MODULE,"No trajectory received.");
            return;
        }
        // When an areas-of-interest path is given, only those areas of the opened point cloud are
        // scanned; otherwise the full trajectory is scanned.
        hasAreasOfInterest = params._areasOfInterestPath != null;
        if(hasAreasOfInterest){
            trajectoryReader.scanAreasOfInterest(pointCloud.getFileName(), params._areasOfInterestPath, this);
        }else{
            trajectoryReader.scanTrajectory();
        }
    }


    /**
     * Write to file the detection results.
     */
    private void writeResults(){
        // Nothing is written for a dataset whose trajectory could not be read.
        if(trajectoryReader == null){
            return;
        }
        String targetDir = params._targetDirectory;;
        String CRS = params._targetCRS;
        String extensionDir = params._extensionDir;
        File fdir = new File(targetDir);
        if(!fdir.exists()){
            fdir.mkdirs();
        }
        // Without a target CRS, results are written in the point cloud's own CRS.
        if(CRS == null){
            CRS = POINTCLOUD_CRS;
        }
        // Counter for 1-based feature IDs: the first cluster gets 1, the second 2, and so on.
        int num = 0;
        if(!hasAreasOfInterest){
            ModelDefinition mc = RuttingCluster.getModel(DetectionFeature.MODEL_TYPE_ATTRIBUTES).getDefinition();
            DetectedProject resultsProject = new DetectedProject(mc,CRS);
            resultsProject.setExtensionDirectory(extensionDir);
            List<RuttingCluster> ruttings = trajectoryReader.getRuttingClusters();
            // With no clusters, no cluster objects are written, but the OPS merge below still runs
            // on any collected files.
            if(ruttings != null && !ruttings.isEmpty()) {
                // Write to multiset database
                for(RuttingCluster ruttingCluster : ruttings){
                    num++;
                    ruttingCluster.setFeatureID(num);
                    ruttingCluster.setFeatureLegend(params._gridCellSize, DETECTOR_CRS);
                    // Each cluster is converted from DETECTOR_CRS to the output CRS and added with
                    // its 1-based ID.
                    resultsProject.addObject(ruttingCluster.getSpatialInformationObject(num, mc,DETECTOR_CRS, CRS));
                    ruttingCluster.saveOPS(this);
                }
                Message.print(MODULE, "Number of rutting clusters detected: " + ruttings.size());
                // All cluster objects are added to the project dataset in fdir at once, after the
                // loop.
                MultisetWriteSimplified.addResultsToProjectDataSet(DetectorManager.FEATURETYPE_RUTTING,fdir,resultsProject);
            }
        }else{
            List<RuttingArea> areas = trajectoryReader.getRuttingAreas();
            if(areas != null && !areas.isEmpty()){
                // Features
                ModelDefinition mpoint = areas.get(0).getModelPoints().getDefinition();
                ModelDefinition marea = areas.get(0).getModelAreas().getDefinition();
                DetectedProject pfeat = new DetectedProject(mpoint,CRS);
                pfeat.setExtensionDirectory(extensionDir);
                DetectedProject parea = new DetectedProject(marea,CRS);
                parea.setExtensionDirectory(extensionDir);
                // IDs are i+1, so areas.get(0) is written as area 1.
                for(int i=0; i < areas.size();i++){
                    RuttingArea area = areas.get(i);
                    // An area for which isNull is true gets only its area object; the other areas
                    // also get a point feature, so pfeat can hold fewer objects than parea.
                    if(area.isNull()){
                        parea.addObject(area.getSpatialInformationObjectArea(i+1, marea,DETECTOR_CRS, CRS));
                    }else{
                        parea.addObject(area.getSpatialInformationObjectArea(i+1,marea,DETECTOR_CRS, CRS));
                        pfeat.addObject(area.getSpatialInformationObjectPoint(i+1, mpoint,DETECTOR_CRS, CRS));
                    }
                }
                Message.print(MODULE, "Number of rutting areas scanned: " + areas.size());
                // Point features go to the project dataset, while the area polygons go to the
                // separate vector file rutting_per_area.ovf.
                MultisetWriteSimplified.addResultsToProjectDataSet(DetectorManager.FEATURETYPE_RUTTING, fdir, pfeat);
                File mainVectorFile = MultisetWriteSimplified.getProjectVectorFile(fdir,"rutting_per_area.ovf");
                Message.print(MODULE, "Printing area results to: " + (mainVectorFile.getAbsolutePath()));
                MultisetWriteSimplified.addVectorDataToProject(mainVectorFile,parea);
            }
            // Merge OPA files
            if(params._saveOPAAllAreas){
                // The OPA merge happens only in the area branch, only when it is enabled, and only
                // if attribute files were collected.
                if(attributeFiles != null && !attributeFiles.isEmpty()){
                    Utils.cleanListOfFiles(attributeFiles);
                    File mergedAtributeFile = MultisetWriteSimplified.getProjectMainAttributeFile(fdir);
                    try {
                        OPCFile.mergeAttributeFilesFloat4(pointCloud.getFileName(),attributeFiles, mergedAtributeFile.getAbsolutePath(), getProgressMonitor());
                        // The single OPA files are deleted after a successful merge unless
                        // per-area OPA output is requested. If the merge throws, the deletion is
                        // skipped and the exception is only printed.
                        if(!params._saveOPAPerArea){
                            // Delete the single OPA files
                            Utils.deleteTemporaryFiles(attributeFiles);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        //_________________________________
        // Merge files
        if(params._saveOPSRutting){
            // This OPS merge runs after either branch, using every selection file collected for
            // this dataset.
            if(selectionFiles != null && !selectionFiles.isEmpty()) {
                Utils.cleanListOfFiles(selectionFiles);
                File mergedSelectionFile = MultisetWriteSimplified.getProjectMainSelectionFile(fdir);
                try {
                    OPCFile.mergeSelectionFiles(pointCloud.getFileName(), selectionFiles, mergedSelectionFile.getAbsolutePath(), getProgressMonitor());
                    // The single OPS files are kept if either per-area or per-cluster OPS output
                    // is requested. A failed merge also leaves them in place.
                    if(!params._saveOPSPerArea && !params._saveOPSPerCluster){
                        // Delete the single OPS files
                        Utils.deleteTemporaryFiles(selectionFiles);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs last, after all writes and deletions, so that empty folders left in the target
        // directory are removed.
        Utils.deleteEmptyDirectories(fdir);
    }


    /**
     * Add a new file to the list of OPS files created.
     * @param fileOPS
     */
    protected void addOPSFileCreated(String fileOPS){
        // The list is created on the first use after readTrajectory has cleared it.
        if(selectionFiles == null){ selectionFiles = new ArrayList<>();}
        selectionFiles.add(fileOPS);
    }


    /**
     * Add a new file to the list of OPA files created.
     * @param fileOPA
     */
    protected void addOPAFileCreated(String fileOPA){
        if(attributeFiles == null){ attributeFiles = new ArrayList<>();}
        attributeFiles.add(fileOPA);
    }

    /**
     * If the detector can detect the given feature with
     * the indicated method.
     * @param featureType Type of feature
     * @param method Detection method
     * @return yes/no
     */
    public  boolean canDetectFeatures(String featureType, String method){
        // featureType must not be null because equals is called on it; a null method simply gives
        // false.
        if(featureType.equals(DetectorManager.FEATURETYPE_RUTTING)) {
            if ("rutting".equals(method)){
                return true;
            }
        }
        return false;
    }


    /**
     * Reset the detector.
     */
    private void reset(){
        // Also drops the point cloud reference, so that the next run opens its datasets again.
        params = new Params();
        trajectoryReader = null;
        pointCloud = null;
    }



    //________________________________
    //    Detector Interface Methods
    //________________________________


    @Override
    public ArrayList<DetectedFeature> detectFeatures(String featureType, String method,
                                                     ArrayList<I_DataSet> datasetList2,
                                                     Object pointInObject,
                                                     String sourceCRS,
                                                     Map<String, Object> params,
                                                     Map<String, Object> parameters2,
                                                     ProgressMonitor progressMonitor) throws Exception {
        // Invalid input returns null here, while detectObjects returns true for the same cases.
        if (datasetList2 == null || datasetList2.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            return null;
        }
        if (!canDetectFeatures(featureType, method)) {
            Message.print(MODULE, "Incorrect feature or detection method.");
            return null;
        }

        // Resetting before loading the parameters keeps values from an earlier run from carrying
        // over.
        reset();
        super.setProgressMonitor(progressMonitor);
        // The params argument shadows the field, so this.params is needed to reach the detector's
        // Params object.
        this.params.setDetectionParameters(params);

        // Each dataset replaces the point cloud, trajectory reader and file lists of the one
        // before it.
        for (int j = 0; j < datasetList2.size(); j++) {
            I_DataSet dataSet = datasetList2.get(j);
            setPointCloudAndLocalCRS(dataSet.getDataSetName());
            readTrajectory();
            writeResults();
        }
        finishTaskMonitorFinal();
        closePointCloud();
        // Results go to files in the target directory, so the returned list is always empty.
        return new ArrayList<>();
    }

    public AttributeDefinition[] getAttributeDefinitionList(int modelType) {
        // The same list is returned for every modelType.
        return RuttingCluster.getAttributeDefinitionList();
    }


    public String getFeatureType() {
        return DetectorManager.FEATURETYPE_RUTTING;
    }


    public String getIntermediateResults(ArrayList<DetectedFeature> arrayList,
                                         ArrayList<SpatialInformationObject> resultObjectList,
                                         ArrayList<SpatialPoint> arrayList3,
                                         ArrayList<SpatialLine> arrayList4,
                                         ArrayList<SpatialArea> resultAreaList) {
        // Null means that no trajectory has been read yet.
        if (trajectoryReader == null) {
            return null;
        }
        try {
            // Fills the given lists from the current trajectory reader. The returned DETECTOR_CRS
            // is the CRS of those objects, and it is returned even when filling throws.
            this.trajectoryReader.getIntermediateResults(arrayList, resultObjectList, arrayList3, arrayList4, resultAreaList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DETECTOR_CRS;
    }


    public boolean displayProgressbar() {
        return true;
    }


    public String getName() {
        return Settings.getLanguage("feature_detection.rutting.name", "Rutting Detection");
    }


    public String getFeatureName() {
        return Settings.getLanguage("feature_detection.rutting.feature_name", "Rutting");
    }


    public String getFeaturesName() {
        return Settings.getLanguage("feature_detection.rutting.features_name", "Ruttings");
    }


    public ArrayList<AttachmentObject> getAttachments(File file) {
        return null;
    }


    public ArrayList<AttachmentObject> getAttachmentsFromList(ArrayList<DetectedFeature> arrayList) {
        return null;
    }


    @Override
    public boolean detectObjects(String featureType, String method, ArrayList<I_DataSet> datasetList,
                                 Map<String,Object> params, Map<String, Object> args, ProgressMonitor progressMonitor) throws Exception {
        // Same flow as detectFeatures, but every path returns true, including the early exits on
        // empty input or an unsupported feature or method.
        if (datasetList == null || datasetList.size() == 0) {
            Message.print(MODULE, "No dataset found.");
            return true;
        }
        if (!canDetectFeatures(featureType, method)) {
            Message.print(MODULE, "Incorrect feature or detection method.");
            return true;
        }

        reset();
        super.setProgressMonitor(progressMonitor);
        // Loaded into the field; the params argument shadows it here.
        this.params.setDetectionParameters(params);

        for (int j = 0; j < datasetList.size(); j++) {
            I_DataSet dataSet = datasetList.get(j);
            setPointCloudAndLocalCRS(dataSet.getDataSetName());
            readTrajectory();
            writeResults();
        }
        finishTaskMonitorFinal();
        closePointCloud();
        // Always true once every dataset has been processed.
        return true;
    }


    public boolean createSelectionFile(I_DataSet dataSet, File selectionFile, SpatialBox selectionBox, ViewDefinition viewDefinition,
                                       Map<String, Object> parameters, ProgressMonitor progressMonitor) throws Exception {
        return false;
    }


    @Override
    public boolean clearGround(File inputFile, File outputFile, ViewDefinition viewDefinition, Map<String, Object> parameters,
                               ProgressMonitor progressMonitor) throws Exception {
        return false;
    }


    public DetectionPropertyDefinition[] getDetectionPropertyListPreferencePanel(){
        // The preference panel gets the measure-function property list instead of the one
        // getDetectionPropertyList returns.
        return params.getDetectionPropertyListMeasureFunction();
    }

    public DetectionPropertyDefinition[] getDetectionPropertyList() {
        return params.getDetectionPropertyList();
    }


    /**
     * Main method for testing
     * @param args
     */
    public static void main(String[] args) throws Exception {
        // Test run: opens one dataset from fixed paths, sets the trajectory, the left and right
        // margins and the target directory, then calls detectObjects with null args and a null
        // progress monitor. It exits with status 0 on success and 1 on any exception.
        try{
            long start = System.currentTimeMillis();
            Arguments arg = new Arguments(args);
            Start.init(arg);
            String path = "D:\\DATA\\acme_trackB\\pointcloud\\point_cloud.opc";

            I_OrbitClient client = OrbitClientFactory.create();
            client.open();

            I_DataSet dataset = client.openDataSet(path);
            ArrayList<I_DataSet> datasets = new ArrayList<I_DataSet>();
            datasets.add(dataset);

            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put(ParamsDefinition.TRAJECTORY_PATH,"D:\\DATA\\acme_trackB\\pointcloud\\point_cloud.rutting\\project_06\\traject\\path.ovf");
            params.put(ParamsDefinition.MARGIN_LEFT_MAX,2.0);
            params.put(ParamsDefinition.MARGIN_RIGHT_MAX,2.0);
            params.put(ParamsDefinition.TARGET_DIRECTORY,"D:\\DEV\\25 rutting\\4.0\\acme\\project6_2");

            RuttingDetector detector = new RuttingDetector();
            detector.detectObjects(DetectorManager.FEATURETYPE_RUTTING,"rutting",datasets,params,null,null);

            // The elapsed milliseconds are divided by 1000, so 12345 ms is printed as 12.345 sec.
            Message.print(MODULE, " _______ Execution time: " + ((double) (System.currentTimeMillis() - start) / 1000) + " sec.");
            Start.exit(0);
        }catch (Exception e){
            e.printStackTrace();
            Start.exit(1);
        }
    }
}
