package com.torvibex.app.ext.clearance_checker.datatype;

import com.torvibex.app.ext.clearance_checker.control.ControlPanel;
import com.torvibex.app.ext.clearance_checker.manager.AreasOfInterestManager;
import com.torvibex.app.ext.clearance_checker.manager.ClusterOfPointsManager;
import com.torvibex.app.ext.clearance_checker.manager.HitsManager;
import com.torvibex.app.ext.clearance_checker.manager.LinesOfInterestManager;
import com.torvibex.app.ext.clearance_checker.manager.RasterManager;
import com.torvibex.app.ext.clearance_checker.model.ClearanceDetector;
import com.torvibex.app.ext.clearance_checker.model.ClearanceResult;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;
import com.torvibex.orbit.core.legend.Legend;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.render.modifier.ModifierSet;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.path3D.ControlManager;
import com.torvibex.orbitx.interactive.path3D.areas.AreasOfInterest;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.lines.LinesOfInterest;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.util.project.OpenProject;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Holds the state of one open clearance-checker project: the point cloud, the detector, the
 * project directories, the managers for result datasets, and the GroupBy and GroundReference
 * values that are stored in the occ project file.
 */
public final class ClearanceCheckerDataType {
    public static final String NAME = "Orbit Clearance Checker";
    public static final String USERNAME = "Clearance Checker";
    private ControlPanel controlPanel;
    private RangeOfInterest rangeOfInterest;
    private I_OrbitClient orbitClient;
    private ClearanceDetector detector;
    private I_DataSet pointCloudDataSet;// the point-cloud to analyze
    private File projectFile, projectDirectory, extensionDirectory;
    private HitsManager hitsManager;
    private RasterManager rasterManager;
    private ClusterOfPointsManager clusterOfPointsManager;
    private AreasOfInterestManager areasOfInterestManager;
    private LinesOfInterestManager linesOfInterestManager;
    private SPath trajectoryPath;
    private String trajectoryCRS, groupBy, groundReference;

    /**
     * creates a new ClearanceCheckerDataType Object
     * @param controlPanel
     */
    public ClearanceCheckerDataType(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        // The range-of-interest component comes from the control panel, and new instances start
        // with the 'area' input option selected.
        rangeOfInterest = new RangeOfInterest(this.controlPanel.getRangeOfInterestComponent());
        rangeOfInterest.setDefaultInputOptionOnArea();
    }

    /**
     * returns the sub-result-files (which are available in the results-directory)
     * @param coloredResultFile
     * @return
     */
    public static File[] getSubResultFiles(File coloredResultFile) {
        // The array size must match the number of entries filled in below; here four sub-result
        // files fill indices 0 to 3.
        int numberOfResults = 4;
        File[] subResultFiles = new File[numberOfResults];
        int i = 0;
        subResultFiles[i++] = MultisetReadAdvanced.getProjectVectorFile(coloredResultFile, false,
                "clearance_min_lines.ovf");
        subResultFiles[i++] = MultisetReadAdvanced.getProjectVectorFile(coloredResultFile, false,
                "clearance_per_area.ovf");
        subResultFiles[i++] = MultisetReadAdvanced.getProjectVectorFile(coloredResultFile, false,
                "clearance_per_line.ovf");
        subResultFiles[i++] = MultisetReadAdvanced.getProjectVectorFile(coloredResultFile, false,
                "clearance_line_coordinates.ovf");
        return subResultFiles;
    }

    /**
     * returns the extension-directory
     * @return
     */
    public final File getExtensionDirectory() {
        return controlPanel.getExtensionDirectory();
    }

    /**
     * returns the detector
     * @return
     */
    public final ClearanceDetector getDetector() {
        return detector;
    }

    /**
     * returns the feature-type
     * @return
     */
    public final String getFeatureType() {
        return detector.getFeatureType();
    }

    /**
     * On failure the error is only logged. orbitClient may then be left null or unopened, and
     * callers continue.
     */
    private void openOrbitClient() {
        try {
            orbitClient = OrbitClientFactory.create();
            orbitClient.open();
        } catch (Exception e) {
            Message.printError("ClearanceCheckerDataType", e, "Error while open orbit client");
        }
    }

    /**
     * returns true if the option 'area' is selected
     * @return
     */
    public final boolean optionArea() {
        return rangeOfInterest.optionArea();
    }

    /**
     * returns true if the option 'path' is selected
     * @return
     */
    public final boolean optionPath() {
        return rangeOfInterest.optionPath();
    }

    /**
     * returns true if the option 'areas' is selected
     * @return
     */
    public final boolean optionMultipleAreas() {
        return rangeOfInterest.optionMultipleAreas();
    }

    /**
     * returns true if the option 'paths' is selected
     * @return
     */
    public final boolean optionMultiplePaths() {
        return rangeOfInterest.optionMultiplePaths();
    }

    /**
     * returns true if the option 'area' has been selected in the recent project
     * @param occFile
     * @return
     */
    public static boolean optionArea(File occFile) {
        return RangeOfInterest.optionArea(occFile);
    }

    /**
     * returns true if the option 'path' has been selected in the recent project
     * @param occFile
     * @return
     */
    public static boolean optionPath(File occFile) {
        return RangeOfInterest.optionPath(occFile);
    }

    /**
     * returns true if the option 'areas' has been selected in the recent project
     * @param occFile
     * @return
     */
    public static boolean optionMultipleAreas(File occFile) {
        return RangeOfInterest.optionMultipleAreas(occFile);
    }

    /**
     * returns true if the option 'paths' has been selected in the recent project
     * @param occFile
     * @return
     */
    public static boolean optionMultiplePaths(File occFile) {
        return RangeOfInterest.optionMultiplePaths(occFile);
    }

    public static String getDateAnalyze(File occFile) {
        return RangeOfInterest.getDateAnalyze(occFile);
    }

    public static String getGroupBy(File occFile) {
        // Unlike readProjectFileValues, this applies no default. It returns null when the file is
        // missing, when its properties cannot be loaded, when the key is absent or when an error
        // is caught.
        if ((occFile != null) && occFile.exists()) {
            try {
                Properties prop = Resources.getProperties(occFile.getPath());
                if (prop == null) {
                    return null;
                }
                return prop.getProperty("GroupBy");
            } catch (Exception e) {
                Message.printError("ClearanceCheckerDataType", e, "Error while get group by");
                return null;
            }
        }
        return null;
    }

    public static String getGroundReference(File occFile) {
        // Like getGroupBy(File), this returns null, with no default, on a missing file, missing
        // properties, an absent key or a caught error.
        if ((occFile != null) && occFile.exists()) {
            try {
                Properties prop = Resources.getProperties(occFile.getPath());
                if (prop == null) {
                    return null;
                }
                return prop.getProperty("GroundReference");
            } catch (Exception e) {
                Message.printError("ClearanceCheckerDataType", e, "Error while get ground reference");
                return null;
            }
        }
        return null;
    }

    public final String getGroupBy() {
        return groupBy;
    }

    public final void setGroupBy(String value) {
        groupBy = value;
    }

    public final String getGroundReference() {
        return groundReference;
    }

    public final void setGroundReference(String value) {
        groundReference = value;
    }

    /**
     * copies important parameters to the given list
     * @param dataType
     * @param list
     */
    public static void writeImportantParameters(ClearanceCheckerDataType dataType, TreeMap<String, Object> list) {
        //results_target_dirpath
        list.put("detectedFeatures.results_target_dirpath", dataType.getAnalyzeDirectory().getPath());
        //extension_directory
        list.put("detector.extension_directory", dataType.getExtensionDirectory().getPath());
        //group_by
        list.put("detector.group_by", dataType.getGroupBy());
        //ground_reference
        list.put("road_clearance.ground_reference", dataType.getGroundReference());
        //areas_path
        if (dataType.optionArea()) {
            // Only one of the four range options writes a path key. A single area or several areas
            // give "detector.areas_path", and a single path or several paths give
            // "detector.lines_path". If no option is selected, neither key is written.
            list.put("detector.areas_path", FenceController.getFenceFile(dataType.getAreaDirectory(), null).getPath());
        } else if (dataType.optionMultipleAreas()) {
            list.put("detector.areas_path", dataType.getAreasOfInterestFile().getPath());
        }
        //lines_path
        else if (dataType.optionPath()) {
            list.put("detector.lines_path", PathController.getPathFile(dataType.getLineDirectory()).getPath());
        } else if (dataType.optionMultiplePaths()) {
            list.put("detector.lines_path", dataType.getLinesOfInterestFile().getPath());
        }
        //trajectory_path
        if (dataType.isTrajectoryNecessary()) {
            // This key is added only for the ground references that need a trajectory
            // ("by_trajectory" or "by_pointcloud_and_trajectory").
            list.put("detector.trajectory_path", PathController.getPathFile(dataType.getTrajectDirectory()).getPath());
        }
    }

    /**
     * returns the occ-file for the given project-directory
     * @param projectDirectory
     * @return
     */
    public static File getPathOccFile(String projectDirectory) {
        return ManageProjectUtils.getPathFile(projectDirectory, "occ");
    }

    /**
     * returns true if the given project-file is the same as the recent project-file
     * @param occFile
     * @return
     */
    public final boolean sameOccFile(File occFile) {
        return ManageProjectUtils.sameProjectFile(projectFile, occFile);
    }

    /**
     * returns true if the given project-file is the same as the recent project-file and the project is open
     * @param occFile
     * @return
     */
    public final boolean isOccFileOpen(File occFile) {
        return ManageProjectUtils.isProjectFileOpen(projectFile, occFile);
    }

    /**
     * returns the recent name-project
     * @return
     */
    public final String getNameProject() {
        return ManageProjectUtils.getNameProject(projectFile);
    }

    /**
     * returns the recent occ-project-file
     * @return
     */
    public final File getProjectFile() {
        return projectFile;
    }

    /**
     * returns true if the ops-file exists in the analyze directory, else returns false
     * @param storedGridFile
     * @return
     */
    public final boolean hasOPSFile(String storedGridFile) {
        File f = getOPSFile(storedGridFile);
        return f.exists();
    }

    /**
     * returns the ops-file in the analyze directory
     * @param storedGridFile
     * @return
     */
    public final File getOPSFile(String storedGridFile) {
        return HitsManager.getOPSFile(getAnalyzeDirectory(), storedGridFile);
    }

    /**
     * returns true if the opa-file exists in the analyze directory, else returns false
     * @param storedAreaFile
     * @return
     */
    public final boolean hasOPAFile(String storedAreaFile) {
        File f = getOPAFile(storedAreaFile);
        return f.exists();
    }

    /**
     * returns the opa-file in the analyze directory
     * @param storedAreaFile
     * @return
     */
    public final File getOPAFile(String storedAreaFile) {
        return HitsManager.getOPAFile(getAnalyzeDirectory(), storedAreaFile);
    }

    /**
     * returns all occ-project-files in the given directory
     * @param directory
     * @return
     */
    public static ArrayList<OpenProject> getOccFiles(String directory) {
        return ManageProjectUtils.getProjectFiles(directory, "clearance_checker", "occ");
    }

    /**
     * returns the occ-file in the recent project-directory
     * @return
     */
    public final File getOCCFile() {
        return getOCCFile(getProjectDirectory());
    }

    /**
     * returns the occ-file in the given project-directory
     * @param projectDirectory
     * @return
     */
    public static File getOCCFile(File projectDirectory) {
        return ManageProjectUtils.getProjectFile(projectDirectory, "occ");
    }

    /**
     * sets the parameters of the detector
     * @param userData
     * @param detector
     * @param parameterListener
     * @return
     */
    private static boolean setupDetectorParameters(DataKey userData, ClearanceDetector detector, IParameterListener parameterListener) {
        // The order of steps matters. The parameter list must be created from the detector before
        // the edit modes are applied and the list is sorted, and the panels are created last from
        // the sorted list.
        DataKey[] detectorsProperties = PropertiesUtils.getDetectorsProperties(userData);
        boolean result;
        if (detectorsProperties == null) {
            Message.printWarning("ClearanceCheckerDataType", "No detectors-properties found");
            return false;
        } else if (!(result = detector.createParameterListFromDetector())) {
            Message.printWarning("ClearanceCheckerDataType", "Can't get the parameter list from detector");
            return false;
        }
        //get detector-properties
        DataKey detectorKey = PropertiesUtils.getDetectorProperties(detectorsProperties, detector.getFeatureType());
        //getEditableParametersList
        ArrayList<String> editableParameters = PropertiesUtils.getEditableParametersList(detectorKey);
        //setup panels
        detector.setEditModes(parameterListener, editableParameters);
        detector.sortParameterList(editableParameters);
        detector.createPanels();
        return true;
    }

    /**
     * closes the recent project
     */
    public final void closeProject() {
        //close the datasets
        closeDataSets();
        //clear the point-cloud-selection-panel
        controlPanel.clearPointCloudSelectionPanel();
        // Only the detector and the point cloud are cleared. The directories, project file,
        // managers and range values keep their old values until the next open.
        detector = null;
        pointCloudDataSet = null;
        //close orbit-client
        try {
            if (orbitClient != null) {
                orbitClient.close();
            }
        } catch (Exception e) {
            Message.printError("ClearanceCheckerDataType", e, "Error while close orbit client");
        }
        //release the directory
        DetectionUtils.releaseDirectory(getProjectDirectory());
    }

    /**
     * opens the given point-cloud-dataset to start a new occ-file (project-file)
     * @param pointCloudDataSet
     * @param parameterListener
     * @return
     */
    public final boolean openProject(I_DataSet pointCloudDataSet, IParameterListener parameterListener, boolean useLegacyProject) {
        if (pointCloudDataSet == null) {
            Message.printError("ClearanceCheckerDataType", "Pointcloud dataset is 'null'");
            return false;
        } else {
            // The dataset must be stored before the existence check, because getPointCloudFile
            // reads the name from this field. On a failed check the field keeps the rejected
            // dataset.
            this.pointCloudDataSet = pointCloudDataSet;
            File pointCloudFile = getPointCloudFile();
            if (!pointCloudFile.exists()) {
                Message.printError("ClearanceCheckerDataType", "Pointcloud dataset not exists");
                return false;
            }
        }
        boolean result;
        // All three open methods look up the detector by this feature type and the label
        // "clearance". A missing kernel detector ends the open with false.
        String featureType = DetectorManager.FEATURETYPE_ROAD_CLEARANCE;
        String detectorLabel = "clearance";
        FeatureDetector kerneldetector = DetectorManager.getFeatureDetector(featureType, detectorLabel);
        if (kerneldetector == null) {
            ManageProjectUtils.showErrorNoFeatureDetector(ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
            return false;
        } else {
            detector = new ClearanceDetector(kerneldetector, new PreferenceDetector(controlPanel.getPreferenceManager()));
            Message.print("ClearanceCheckerDataType", "Clearance detector : " + detector.getLabel());
            if (!(result = setupDetectorParameters(controlPanel.getProperties(), detector, parameterListener))) {
                ManageProjectUtils.showErrorNoDetectorParameters(ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
                return false;
            }
        }
        //point-cloud-directory
        File pointCloudFile = getPointCloudFile();
        Message.print("ClearanceCheckerDataType", "PointCloud-directory : " + pointCloudFile.getParentFile().getPath());
        //extension-directory
        extensionDirectory = ManageProjectUtils.createExtensionDirectory(pointCloudFile, "clearance_checker", ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
        if (extensionDirectory == null) {
            return false;
        }
        ManageProjectUtils.printExtensionDir(extensionDirectory);
        //project-directory
        projectDirectory = ManageProjectUtils.checkProjectDirectory(extensionDirectory, useLegacyProject, ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
        if (projectDirectory == null) {
            return false;
        }
        ManageProjectUtils.printProjectDir(projectDirectory);
        //create analyze-directory
        createAnalyzeDirectory();
        //create parameters-directory
        createParametersDirectory();
        //create areas-directory
        createAreaDirectory();
        //create lines-directory
        createLineDirectory();
        //create traject-directory
        createTrajectoryDirectory();
        //set the parameters-file
        setParameterList(detector);
        //occ-file
        projectFile = getOCCFile();
        //create classes
        rasterManager = new RasterManager(controlPanel, getAnalyzeDirectory());
        clusterOfPointsManager = new ClusterOfPointsManager(controlPanel, getAnalyzeDirectory());
        areasOfInterestManager = new AreasOfInterestManager(controlPanel, getAnalyzeDirectory());
        linesOfInterestManager = new LinesOfInterestManager(controlPanel, getAnalyzeDirectory());
        hitsManager = new HitsManager(controlPanel, this);
        //project-file
        initProjectFile();
        //open orbit-client
        openOrbitClient();
        //open the datasets
        openDataSets();
        //open the hits
        createClearanceResults();
        return true;
    }

    /**
     * open the occ-project-file in the given directory and recreates the point-cloud from the given source-file
     * @param directory
     * @param sourceFile
     * @param parameterListener
     * @return
     */
    public final boolean openProject(File directory, String sourceFile, IParameterListener parameterListener) {
        try {
            Message.print("ClearanceCheckerDataType", "Open project with source file : " + sourceFile);
            I_DataSet pointCloudDataSet = ManageProjectUtils.checkSourceResource(sourceFile, controlPanel.getOrbitClient(),
                    controlPanel.getDataSetList(), ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
            if (pointCloudDataSet == null) {
                return false;
            } else {
                //open pointCloudDataSet as DataSet
                this.pointCloudDataSet = pointCloudDataSet;
                boolean result;
                String featureType = DetectorManager.FEATURETYPE_ROAD_CLEARANCE;
                String detectorLabel = "clearance";
                FeatureDetector kerneldetector = DetectorManager.getFeatureDetector(featureType, detectorLabel);
                if (kerneldetector == null) {
                    ManageProjectUtils.showErrorNoFeatureDetector(ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
                    return false;
                } else {
                    detector = new ClearanceDetector(kerneldetector, new PreferenceDetector(controlPanel.getPreferenceManager()));
                    Message.print("ClearanceCheckerDataType", "Clearance detector : " + detector.getLabel());
                    if (!(result = setupDetectorParameters(controlPanel.getProperties(), detector, parameterListener))) {
                        ManageProjectUtils.showErrorNoDetectorParameters(ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
                        return false;
                    }
                }
                //point-cloud-directory
                File pointCloudFile = getPointCloudFile();
                Message.print("ClearanceCheckerDataType", "PointCloud-directory : " + pointCloudFile.getParentFile().getPath());
                //extension-directory
                extensionDirectory = ManageProjectUtils.getExtensionDirectory(pointCloudFile, "clearance_checker", ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
                if (extensionDirectory == null) {
                    return false;
                }
                ManageProjectUtils.printExtensionDir(extensionDirectory);
                //project-directory
                projectDirectory = ManageProjectUtils.getProjectDirectory(extensionDirectory, directory, ControlPanel.CLEARANCE_CHECKER_DIALOG_TITLE);
                if (projectDirectory == null) {
                    return false;
                }
                ManageProjectUtils.printProjectDir(projectDirectory);
                //create analyze-directory
                createAnalyzeDirectory();
                //create parameters-directory
                createParametersDirectory();
                //create areas-directory
                createAreaDirectory();
                //create lines-directory
                createLineDirectory();
                //create traject-directory
                createTrajectoryDirectory();
                //set the parameters-file
                setParameterList(detector);
                //occ-file
                projectFile = getOCCFile();
                //create classes
                rasterManager = new RasterManager(controlPanel, getAnalyzeDirectory());
                clusterOfPointsManager = new ClusterOfPointsManager(controlPanel, getAnalyzeDirectory());
                areasOfInterestManager = new AreasOfInterestManager(controlPanel, getAnalyzeDirectory());
                linesOfInterestManager = new LinesOfInterestManager(controlPanel, getAnalyzeDirectory());
                hitsManager = new HitsManager(controlPanel, this);
                //project-file
                initProjectFile();
                //open orbit-client
                openOrbitClient();
                //open the datasets
                openDataSets();
                //open the hits
                createClearanceResults();
                return true;
            }
        } catch (Exception e) {
            Message.printError("ClearanceCheckerDataType", e, "Error while open project");
            return false;
        }
    }

    /**
     * open the given occ-project-file
     * @param orbitClient
     * @param projectFile
     * @return
     */
    public final boolean openProjectFromTaskManager(I_OrbitClient orbitClient, File projectFile) {
        // This variant uses the given client without storing it in orbitClient. It sets no
        // parameter panels, builds no managers and shows no error dialogs; every failed check just
        // returns false.
        boolean result;
        try {
            // The project file is assigned first because the source file and the project directory
            // are both read or derived from it.
            this.projectFile = projectFile;
            //pointCloud dataset
            String sourceFile = getSourceFile(this.projectFile);
            if (!(result = ManageProjectUtils.hasSourceFile(sourceFile))) {
                return false;
            } else {
                this.pointCloudDataSet = orbitClient.openDataSet(sourceFile);
                if (!(result = ManageProjectUtils.cantOpenSourceDataSet(this.pointCloudDataSet))) {
                    return false;
                }
            }
            //set detector
            String featureType = DetectorManager.FEATURETYPE_ROAD_CLEARANCE;
            String detectorLabel = "clearance";
            FeatureDetector kerneldetector = DetectorManager.getFeatureDetector(featureType, detectorLabel);
            if (kerneldetector == null) {
                return false;
            } else {
                detector = new ClearanceDetector(kerneldetector, new PreferenceDetector(this.controlPanel.getPreferenceManager()));
            }
            Message.print("ClearanceCheckerDataType", "Clearance detector : " + detector.getLabel());
            //extension-directory
            File pointCloudFile = getPointCloudFile();
            File pointCloudDirectory = pointCloudFile.getParentFile();
            String extensionDirectoryName = ManageProjectUtils.getExtensionDirectoryName(pointCloudFile, "clearance_checker");
            // The extension directory is only derived here, not created, and it must already
            // exist.
            File extensionDirectory = new File(pointCloudDirectory, extensionDirectoryName);
            if (!(result = ManageProjectUtils.hasSourceDirectory(extensionDirectory))) {
                return false;
            } else {
                this.extensionDirectory = extensionDirectory;
            }
            //project-directory
            this.projectDirectory = ManageProjectUtils.getProjectDirectory(this.extensionDirectory, this.projectFile, null);
            if (!(result = ManageProjectUtils.hasProjectDirectory(this.projectDirectory))) {
                return false;
            }
            //range of interest : directory
            if (!(result = rangeOfInterest.checkInputOption(projectFile, orbitClient, true, false, false))) {
                return false;
            }
            //read the parameters
            readProjectFileValues();
            if (isTrajectoryNecessary()) {
                Message.print("ClearanceCheckerDataType", "Trajectory is necessary");
                File trajectDirectory = getTrajectDirectory();
                if (!(result = PathController.hasTrajectDirectory(trajectDirectory))) {
                    return false;
                } else {
                    //only for trajectories !
                    File traject = PathController.getPathFile(trajectDirectory);
                    if (!(result = PathController.hasTrajectFile(traject))) {
                        return false;
                    } else {
                        I_DataSet trajetcDataSet = orbitClient.openDataSet(traject.getPath());
                        if (!(result = PathController.canOpenTrajectDataSet(trajetcDataSet))) {
                            return false;
                        } else {
                            this.trajectoryPath = PathController.getPath(trajetcDataSet);
                            if (!(result = PathController.hasTraject(this.trajectoryPath))) {
                                return false;
                            } else {
                                this.trajectoryCRS = trajetcDataSet.getDataSetDescription().getCRS();
                            }
                        }
                    }
                }
            }
            //analyze-directory
            if (!(result = ManageProjectUtils.hasAnalyzeDirectory(getAnalyzeDirectory()))) {
                return false;
            }
            //set the parameters-file
            File parametersDirectory = getParametersDirectory();
            if (!(result = PropertiesUtils.hasParametersDirectory(parametersDirectory))) {
                return false;
            } else {
                File parameterFile = getParametersFile(parametersDirectory);
                if (!(result = PropertiesUtils.hasParametersFile(parameterFile))) {
                    return false;
                }
            }
            Message.print("ClearanceCheckerDataType", "Datatype is opened");
            return true;
        } catch (Exception e) {
            Message.printError("ClearanceCheckerDataType", e, "Error while open project from task manager");
            return false;
        }
    }

    /**
     * returns the source-file in the given occ-file
     * @param occFile
     * @return
     */
    public static String getSourceFile(File occFile) {
        return ManageProjectUtils.getSourceFile(occFile, "occ", "clearance_checker");
    }

    private void createAreaDirectory() {
        File areaDirectory = getAreaDirectory();
        if (!areaDirectory.exists()) {
            areaDirectory.mkdir();
        }
    }

    /**
     * returns the area-directory
     * @return
     */
    public final File getAreaDirectory() {
        return getAreaDirectory(getProjectDirectory());
    }

    /**
     * returns the area-directory in the given project-directory
     * @param directory
     * @return
     */
    public static File getAreaDirectory(File directory) {
        return AreasOfInterest.getAreaDirectory(directory);
    }

    private void createLineDirectory() {
        File lineDirectory = getLineDirectory();
        if (!lineDirectory.exists()) {
            lineDirectory.mkdir();
        }
    }

    /**
     * returns the line-directory
     * @return
     */
    public final File getLineDirectory() {
        return getLineDirectory(getProjectDirectory());
    }

    /**
     * returns the line-directory in the given project-directory
     * @param directory
     * @return
     */
    public static File getLineDirectory(File directory) {
        return LinesOfInterest.getLineDirectory(directory);
    }

    private void createTrajectoryDirectory() {
        File trajectoryDirectory = getTrajectDirectory();
        if (!trajectoryDirectory.exists()) {
            trajectoryDirectory.mkdir();
        }
    }

    /**
     * returns the trajectory-directory
     * @return
     */
    public final File getTrajectDirectory() {
        return getTrajectDirectory(getProjectDirectory());
    }

    /**
     * returns the trajectory-directory in the given project-directory
     * @param directory
     * @return
     */
    public static File getTrajectDirectory(File directory) {
        return PathController.getTrajectDirectory(directory);
    }

    private void createAnalyzeDirectory() {
        File analyzeDirectory = getAnalyzeDirectory();
        if (!analyzeDirectory.exists()) {
            analyzeDirectory.mkdir();
        }
    }

    /**
     * returns the analyze-directory
     * @return
     */
    public final File getAnalyzeDirectory() {
        return getAnalyzeDirectory(getProjectDirectory());
    }

    /**
     * returns the analyze-directory in the given project-directory
     * @param directory
     * @return
     */
    public static File getAnalyzeDirectory(File directory) {
        return ManageProjectUtils.getAnalyzeDirectory(directory);
    }

    private void createParametersDirectory() {
        File file = getParametersDirectory();
        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * returns the parameters-directory inclusive in it the parameters-file
     * @return
     */
    public final File getParametersDirectory() {
        return PropertiesUtils.getParametersDirectory(getProjectDirectory());
    }

    /**
     * returns the parameters-file
     * @return
     */
    public final File getParametersFile() {
        return getParametersFile(getParametersDirectory());
    }

    /**
     * returns the parameters-file in the given parameters-directory
     * @param directory
     * @return
     */
    public static File getParametersFile(File directory) {
        return PropertiesUtils.getParametersFile(directory);
    }

    /**
     * When the project has no parameters file yet, the list comes from the user-data parameters.
     * Once the file exists, the project's own copy is used. This method needs the project
     * directory already set, because the file path is derived from it.
     */
    private void setParameterList(ClearanceDetector detector) {
        File parameterFile = getParametersFile();
        if (!parameterFile.exists()) {
            detector.setParameterListFromParametersInUserDataPath(parameterFile);
        } else {
            detector.setParameterListFromParametersInProjectDirectory(parameterFile);
        }
    }

    /**
     * returns the areas-of-interest-file in the given area-directory
     * @param directory
     * @return
     */
    public static File getAreasOfInterestFile(File directory) {
        return AreasOfInterest.getAreasOfInterestFile(directory);
    }

    /**
     * returns the areas-of-interest-file
     * @return
     */
    public final File getAreasOfInterestFile() {
        return getAreasOfInterestFile(getAreaDirectory());
    }

    /**
     * returns true if the project has areas of interest else returns false
     * @return
     */
    public final boolean hasAreasOfInterest() {
        if (getNumberOfAreasOfInterest() > 0) {
            return true;
        }
        return false;
    }

    /**
     * returns the number of areas of interest
     * @return
     */
    public final int getNumberOfAreasOfInterest() {
        return this.getAreasOfInterest().size();
    }

    /**
     * returns a string including information about the provided areas of interest for displaying
     * @return
     */
    public final String getAreas() {
        return rangeOfInterest.getLabelAreas();
    }

    /**
     * returns the areas-of-interest
     * @return
     */
    public final ArrayList<CRSSpatialObject> getAreasOfInterest() {
        return rangeOfInterest.getAreasOfInterest();
    }

    /**
     * sets provided areas of interest to the areas-of-interest-file
     */
    public final void setAreasOfInterest() {
        AreasOfInterest.setAreasOfInterest(orbitClient, getAreasOfInterestFile(), getAreasOfInterest());
    }

    /**
     * removes provided areas of interest from areas-of-interest-file
     */
    public final void removeAreasOfInterest() {
        AreasOfInterest.removeAreasOfInterest(getAreasOfInterestFile(), getAreasOfInterest());
    }

    /**
     * adds areas of interest to the areas-of-interest-file
     * @param areasFile
     * @return
     */
    public final String addAreasOfInterest(File areasFile) {
        String result;
        // The current areas are removed from the file before the new source is checked. A check
        // that returns a non-null string ends the call with that string, and nothing is added.
        removeAreasOfInterest();
        if ((result = AreasOfInterest.checkAreasOfInterest(orbitClient, areasFile)) != null) {
            return result;
        } else {
            return AreasOfInterest.addAreasOfInterest(orbitClient, getAreasOfInterestFile(), areasFile, getAreasOfInterest());
        }
    }

    /**
     * adds areas of interest to the areas-of-interest-file
     * @param areasList
     * @return
     */
    public final String addAreasOfInterest(ObjectList areasList) {
        String result;
        // The same order applies as for the file variant: remove first, then check, and add only
        // when the check returns null.
        removeAreasOfInterest();
        if ((result = AreasOfInterest.checkAreasOfInterest(areasList)) != null) {
            return result;
        } else {
            return AreasOfInterest.addAreasOfInterest(orbitClient, getAreasOfInterestFile(), areasList, getAreasOfInterest());
        }
    }

    /**
     * returns the global bounds of the areas of interest
     * @return
     */
    public final CRSSpatialBounds getBoundsAreasOfInterest() {
        return AreasOfInterest.getBoundsAreasOfInterest(orbitClient, getAreasOfInterestFile());
    }

    /**
     * returns the lines-of-interest-file in the given line-directory
     * @param directory
     * @return
     */
    public static File getLinesOfInterestFile(File directory) {
        return LinesOfInterest.getLinesOfInterestFile(directory);
    }

    /**
     * returns the lines-of-interest-file
     * @return
     */
    public final File getLinesOfInterestFile() {
        return getLinesOfInterestFile(getLineDirectory());
    }

    /**
     * returns true if the project has lines of interest else returns false
     * @return
     */
    public final boolean hasLinesOfInterest() {
        if (getNumberOfLinesOfInterest() > 0) {
            return true;
        }
        return false;
    }

    /**
     * returns the number of lines of interest
     * @return
     */
    public final int getNumberOfLinesOfInterest() {
        return this.getLinesOfInterest().size();
    }

    /**
     * returns a string including information about the provided lines of interest for displaying
     * @return
     */
    public final String getLines() {
        return rangeOfInterest.getLabelLines();
    }

    /**
     * returns the lines-of-interest
     * @return
     */
    public final ArrayList<CRSSpatialObject> getLinesOfInterest() {
        return rangeOfInterest.getLinesOfInterest();
    }

    /**
     * sets provided lines of interest to the lines-of-interest-file
     */
    public final void setLinesOfInterest() {
        LinesOfInterest.setLinesOfInterest(orbitClient, getLinesOfInterestFile(), getLinesOfInterest());
    }

    /**
     * removes provided lines of interest from lines-of-interest-file
     */
    public final void removeLinesOfInterest() {
        LinesOfInterest.removeLinesOfInterest(getLinesOfInterestFile(), getLinesOfInterest());
    }

    /**
     * adds lines of interest to the lines-of-interest-file
     * @param linesFile
     * @return
     */
    public final String addLinesOfInterest(File linesFile) {
        String result;
        // The current lines are removed before the new source is checked. A non-null check result
        // is returned as is, and nothing is added.
        removeLinesOfInterest();
        if ((result = LinesOfInterest.checkLinesOfInterest(orbitClient, linesFile)) != null) {
            return result;
        } else {
            return LinesOfInterest.addLinesOfInterest(orbitClient, getLinesOfInterestFile(), linesFile, getLinesOfInterest());
        }
    }

    /**
     * adds lines of interest to the lines-of-interest-file
     * @param linesList
     * @return
     */
    public final String addLinesOfInterest(ObjectList linesList) {
        String result;
        // The same order applies as for the file variant: remove first, then check, and add only
        // when the check returns null.
        removeLinesOfInterest();
        if ((result = LinesOfInterest.checkLinesOfInterest(linesList)) != null) {
            return result;
        } else {
            return LinesOfInterest.addLinesOfInterest(orbitClient, getLinesOfInterestFile(), linesList, getLinesOfInterest());
        }
    }

    /**
     * returns the global bounds of the lines of interest
     * @return
     */
    public final CRSSpatialBounds getBoundsLinesOfInterest() {
        return LinesOfInterest.getBoundsLinesOfInterest(orbitClient, getLinesOfInterestFile());
    }

    /**
     * returns true if the trajectory is necessary for the given ground reference option ('by_pointcloud'...)
     * @param groundReference
     * @return
     */
    public static boolean isTrajectoryNecessary(String groundReference) {
        // Exact, case-sensitive match. Any other value, including "by_pointcloud", means no
        // trajectory is needed. The argument must not be null, because equals is called on it.
        if (groundReference.equals("by_pointcloud_and_trajectory")
                || groundReference.equals("by_trajectory")) {
            return true;
        }
        return false;
    }

    /**
     * returns true if the trajectory is necessary for the recent ground reference option ('by_pointcloud'...)
     * @return
     */
    public final boolean isTrajectoryNecessary() {
        return isTrajectoryNecessary(getGroundReference());
    }

    private void initProjectFile() {
        // A new project writes the defaults to a fresh occ file. An existing one has its stored
        // values read back instead.
        if (!projectFile.exists()) {
            createDefaultProjectFile();
        } else {
            readProjectFileValues();
        }
    }

    private void createDefaultProjectFile() {
        this.groupBy = "clusters";
        this.groundReference = "by_pointcloud";
        LinkedHashMap<String, Object> properties = new LinkedHashMap();
        properties.put("GroupBy", "" + groupBy);
        properties.put("GroundReference", "" + groundReference);
        //parse
        rangeOfInterest.createProjectFile(projectFile, getPointCloudDataSetName(), properties, NAME);
    }

    private void readProjectFileValues() {
        // The defaults are set before reading, so a missing file, a null property map or an absent
        // key keeps "clusters" and "by_pointcloud".
        this.groupBy = "clusters";
        this.groundReference = "by_pointcloud";
        LinkedHashMap<String, Object> properties = rangeOfInterest.loadProjectFile(projectFile);
        if (properties != null) {
            Object keyValue;
            for (String key : properties.keySet()) {
                if (key.equals("GroupBy")) {
                    // getOrDefault with a null default returns the stored value, which may itself
                    // be null. A null value falls back to the same default as a missing key.
                    keyValue = properties.getOrDefault(key, null);
                    if (keyValue == null) {
                        keyValue = "clusters";
                    }
                    groupBy = keyValue.toString();
                } else if (key.equals("GroundReference")) {
                    keyValue = properties.getOrDefault(key, null);
                    if (keyValue == null) {
                        keyValue = "by_pointcloud";
                    }
                    groundReference = keyValue.toString();
                }
            }
        }
    }

    /**
     * saves values to the occ-project-file
     * @param saveAs
     */
    public final void saveProjectFile(boolean saveAs) {
        LinkedHashMap<String, Object> properties = new LinkedHashMap();
        // String concatenation turns a null field into the literal text "null" in the saved file.
        properties.put("GroupBy", "" + groupBy);
        properties.put("GroundReference", "" + groundReference);
        //parse
        rangeOfInterest.saveProjectFile(projectFile, getPointCloudDataSetName(), properties, NAME, saveAs);
    }

    /**
     * returns the point-cloud to analyze
     * @return
     */
    public final I_DataSet getPointCloudDataSet() {
        return pointCloudDataSet;
    }

    /**
     * returns the CRS of the point-cloud-dataset
     * @return
     * @throws Exception
     */
    public final String getPointCloudCRS() throws Exception {
        return pointCloudDataSet.getDataSetDescription().getCRS();
    }

    public final ModifierSet getModifierSetPointCloud() {
        ModifierSet mod = null;
        try {
            // Returns null when there is no point cloud, when it is closed or when its legend is
            // empty. Only the first legend entry's modifier set is used, and an exception is
            // logged and also yields null.
            if ((pointCloudDataSet == null) || pointCloudDataSet.isClosed()) {
                return null;
            }
            Legend legend = pointCloudDataSet.getLegend();
            if ((legend == null) || (legend.size() == 0)) {
                return null;
            } else {
                mod = legend.get(0).getModifierSet();
            }
        } catch (Exception e) {
            Message.printError("ClearanceCheckerDataType", e, "Error while get modifier-set of the point cloud dataset");
        }
        return mod;
    }

    /**
     * returns the name of the point-cloud-dataset
     * @return
     */
    public final String getPointCloudDataSetName() {
        return getPointCloudDataSet().getDataSetName();
    }

    /**
     * returns the point-cloud-file
     * @return
     */
    public final File getPointCloudFile() {
        // The dataset name is used directly as the file path, so a point cloud must be set before
        // this is called.
        return new File(getPointCloudDataSetName());
    }

    /**
     * returns the project-directory
     * @return
     */
    public final File getProjectDirectory() {
        return projectDirectory;
    }

    /**
     * returns true if the project with the given name is opened
     * @param projectName
     * @return
     */
    public final boolean isProjectOpened(String projectName) {
        // Projects are matched by name derived from the current project file, not by path.
        if (projectName == null) {
            return false;
        }
        if (projectName.equals(ManageProjectUtils.getNameProject(projectFile))) {
            return true;
        }
        return false;
    }

    /**
     * returns the path of the project-directory
     * @return
     */
    public final String getRecentFileName() {
        return getProjectDirectory().getPath();
    }

    /**
     * sets the given dataset as SpatialAreaDelimitation
     * @param areaDelimitation
     */
    public final void setArea(I_DataSet areaDelimitation) {
        rangeOfInterest.setAreaDelimitation(areaDelimitation);
    }

    /**
     * returns true if an area-delimitation is available
     * @return
     */
    public final boolean hasArea() {
        return rangeOfInterest.hasAreaDelimitation();
    }

    /**
     * returns the SpatialAreaDelimitation
     * @return
     */
    public final SpatialArea getSpatialArea() {
        return rangeOfInterest.getSpatialAreaDelimitation();
    }

    /**
     * returns the CRS of the SpatialAreaDelimitation
     * @return
     */
    public final String getAreaCRS() {
        return rangeOfInterest.getAreaDelimitationCRS();
    }

    /**
     * returns a string including information about the provided area-of-interest for displaying
     * @return
     */
    public final String getArea() {
        return rangeOfInterest.getAreaDelimitation();
    }

    /**
     * sets the given dataset as SpatialLineDelimitation
     * @param lineDelimitation
     */
    public final void setLine(I_DataSet lineDelimitation) {
        rangeOfInterest.setLineDelimitation(lineDelimitation);
    }

    /**
     * returns true if a line-delimitation is available
     * @return
     */
    public final boolean hasLine() {
        return rangeOfInterest.hasLineDelimitation();
    }

    /**
     * returns the SpatialLineDelimitation
     * @return
     */
    public final SpatialLine getSpatialLine() {
        return rangeOfInterest.getSpatialLineDelimitation();
    }

    /**
     * returns the CRS of the SpatialLineDelimitation
     * @return
     */
    public final String getLineCRS() {
        return rangeOfInterest.getLineDelimitationCRS();
    }

    /**
     * returns a string including information about the provided line-of-interest for displaying
     * @return
     */
    public final String getLine() {
        return rangeOfInterest.getLineDelimitation();
    }

    /**
     * sets the given dataset as SPath object (trajectory)
     * @param trajectory
     */
    public final void setTrajectory(I_DataSet trajectory) {
        try {
            // A null dataset clears both the path and the CRS, so hasTrajectory then returns
            // false.
            if (trajectory == null) {
                this.trajectoryPath = null;
                this.trajectoryCRS = null;
                return;
            }
            this.trajectoryPath = PathController.getPath(trajectory);
            // If reading the CRS throws, the new path has already been stored while the CRS keeps
            // its previous value.
            this.trajectoryCRS = trajectory.getDataSetDescription().getCRS();
        } catch (Exception e) {
            Message.printError("ClearanceCheckerDataType", e, "Error while set trajectory");
        }
    }

    /**
     * returns true if a trajectory is available
     * @return
     */
    public final boolean hasTrajectory() {
        if (this.trajectoryPath != null) {
            return true;
        }
        return false;
    }

    /**
     * returns the spatial-trajectory
     * @return
     */
    public final SpatialLine getSpatialTrajectory() {
        if (this.trajectoryPath == null) {
            return null;
        }
        // A new SpatialLine is built on each call from the stored path.
        return new SpatialLine(this.trajectoryPath);
    }

    public final String getTrajectoryCRS() {
        return trajectoryCRS;
    }

    /**
     * returns a string including information about the provided trajectory for displaying
     * @return
     */
    public final String getTrajectory() {
        return ControlManager.getPathLength(trajectoryPath, trajectoryCRS);
    }

    /**
     * returns the project-main-file in the analyze-directory next to the given occ-file
     * @param occFile
     * @return
     */
    public static File getProjectMainFileWithProjectFile(File occFile) {
        // The analyze directory is resolved next to the occ file, in its parent directory, not
        // from the currently open project.
        File parent = occFile.getParentFile();
        File analyzeDir = getAnalyzeDirectory(parent);
        return HitsManager.getProjectMainFile(analyzeDir);
    }

    /**
     * closes all open datasets
     */
    public final void closeDataSets() {
        // All five managers are closed whatever the option is, so this needs every manager to be
        // non-null.
        rasterManager.closeDataSets();
        hitsManager.closeDataSets();
        clusterOfPointsManager.closeDataSets();
        areasOfInterestManager.closeDataSets();
        linesOfInterestManager.closeDataSets();
    }

    /**
     * opens all datasets
     */
    public final void openDataSets() {
        // Only the datasets for the selected range option are opened. Several areas take
        // precedence over several paths, and a single area or path opens both the raster and the
        // cluster datasets. The hits datasets are always opened.
        if (optionMultipleAreas()) {
            areasOfInterestManager.openDataSets();
        } else if (optionMultiplePaths()) {
            linesOfInterestManager.openDataSets();
        } else if (optionArea() || optionPath()) {
            rasterManager.openDataSets();
            clusterOfPointsManager.openDataSets();
        }
        hitsManager.openDataSets();
    }

    /**
     * returns true if there are clearance-results, else false
     * @return
     */
    public final boolean hasClearanceResults() {
        ArrayList<ClearanceResult> clearanceResults = hitsManager.getClearanceResults();
        // A null result list counts as no results.
        if (clearanceResults == null) {
            return false;
        } else if (clearanceResults.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * returns the clearance-results
     * @return
     */
    public final ArrayList<ClearanceResult> getClearanceResults() {
        return hitsManager.getClearanceResults();
    }

    /**
     * clears the clearance-results
     */
    public final void clearClearanceResults() {
        hitsManager.clear();
    }

    /**
     * creates the result-datasets
     */
    public final void createClearanceResults() {
        //clear the results
        clearClearanceResults();
        //create the results
        hitsManager.createClearanceResults(orbitClient, getAnalyzeDirectory());
    }

}
