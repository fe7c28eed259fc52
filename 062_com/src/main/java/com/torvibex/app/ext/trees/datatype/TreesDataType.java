/*
 * Holds the state of one opened trees project and the files behind it. openProject checks the
 * point cloud, finds the automated tree detector, sets up its parameters and resolves the project
 * folder, and only then fills the fields; every folder getter derives from projectDirectory, so
 * they are meaningful only after a successful open. The option and the trim live in the project
 * file and are rewritten by saveProjectFile whenever they change, while seed points are kept in
 * pointsOfInterest and in their own file. closeProject closes the result data sets, saves,
 * releases the folder and clears the fields, and ControlPanel discards the object afterwards.
 */
package com.torvibex.app.ext.trees.datatype;

import com.torvibex.app.ext.trees.control.ControlPanel;
import com.torvibex.app.ext.trees.model.TreeDetector;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;
import com.torvibex.detection.util.test.TestUtils;
import com.torvibex.detection.util.trim.TrimDetection;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.areas.AreasOfInterest;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.interactive.path3D.points.PointsOfInterest;
import com.torvibex.orbitx.uif.selection.ObjectList;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * One open trees project on a point cloud: its detector, its folders beside the point cloud, how
 * the trees are searched (in an area, along a path with its trim, or from seed points), the test
 * coordinate and the results. The project file (.otr) keeps the option and the trim.
 */
public final class TreesDataType {

    /**
     * Written as the Name entry of the project file and passed to Resources.setProperties along
     * with it.
     */
    public static final String NAME = "Orbit Trees";
    /**
     * The values stored under the Option key of the project file; ControlPanel maps its radios to
     * them.
     */
    public static final int OPTION_AREA = 0;
    public static final int OPTION_PATH = 1;
    public static final int OPTION_SEED_POINTS = 2;

    private static final String EXTENSION_NAME = "trees";
    private static final String PROJECT_TYPE = "otr";
    /**
     * The same trim type ControlPanel builds its trim panel with, used here to create, read and
     * write the trim.
     */
    private static final int TRIM_TYPE = TrimDetection.TYPE_HOR_VER_UP_DOWN;

    private final ControlPanel controlPanel;
    private I_DataSet pointCloudDataSet;
    private TreeDetector detector;
    private File projectDirectory;
    private File projectFile;
    /**
     * Area until the project file says otherwise.
     */
    private int option = OPTION_AREA;
    private TrimDetection trimDetection;
    private CRSCoordinate testCoordinate;
    /**
     * Seed points in memory, kept in step with the points file by the PointsOfInterest calls;
     * being final, the list is cleared on close rather than replaced.
     */
    private final ArrayList<CRSSpatialObject> pointsOfInterest = new ArrayList<CRSSpatialObject>();

    public TreesDataType(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
    }

    //------------------------------------------------------------------ project

    /**
     * Opens a project on the point cloud: a new one, or the last one of the point cloud. False
     * (after telling the user) when the detector or a folder is missing.
     */
    public boolean openProject(I_DataSet pointCloudDataSet, IParameterListener parameterListener, boolean newProject) {
        File pointCloudFile = new File(pointCloudDataSet.getDataSetName());
        // No field has been set yet at this point, so every early return leaves the object without
        // a project.
        if (!pointCloudFile.exists()) {
            Message.printError("TreesDataType", "Pointcloud dataset not exists");
            return false;
        }
        // Only the detector registered as "automated" for the tree feature type is used.
        FeatureDetector featureDetector = DetectorManager.getFeatureDetector(DetectorManager.FEATURETYPE_TREE, "automated");
        if (featureDetector == null) {
            ManageProjectUtils.showErrorNoFeatureDetector(ControlPanel.TREES_DIALOG_TITLE);
            return false;
        }
        TreeDetector treeDetector = new TreeDetector(featureDetector, new PreferenceDetector(controlPanel.getPreferenceManager()));
        if (!setupDetectorParameters(controlPanel.getProperties(), treeDetector, parameterListener)) {
            ManageProjectUtils.showErrorNoDetectorParameters(ControlPanel.TREES_DIALOG_TITLE);
            return false;
        }
        File extensionDirectory = ManageProjectUtils.createExtensionDirectory(pointCloudFile, EXTENSION_NAME, ControlPanel.TREES_DIALOG_TITLE);
        if (extensionDirectory == null) {
            return false;
        }
        File directory = ManageProjectUtils.checkProjectDirectory(extensionDirectory, newProject, ControlPanel.TREES_DIALOG_TITLE);
        if (directory == null) {
            return false;
        }
        ManageProjectUtils.printProjectDir(directory);
        // The fields are assigned only here, after every check has passed.
        this.pointCloudDataSet = pointCloudDataSet;
        this.detector = treeDetector;
        this.projectDirectory = directory;
        this.projectFile = ManageProjectUtils.getProjectFile(directory, PROJECT_TYPE);
        // Creates the working folders; mkdirs leaves folders that already exist as they are, so
        // reopening a project changes nothing.
        for (File folder : new File[] { getAnalyzeDirectory(), getParametersDirectory(), getAreaDirectory(), getTrajectDirectory(), getPointsDirectory() }) {
            folder.mkdirs();
        }
        TestUtils.checkTestDirectory(directory);
        File parametersFile = getParametersFile();
        // A new project takes its parameters from the user data path, while a project that already
        // has a parameters file keeps its own values.
        if (!parametersFile.exists()) {
            detector.setParameterListFromParametersInUserDataPath(parametersFile);
        } else {
            detector.setParameterListFromParametersInProjectDirectory(parametersFile);
        }
        // Must run after projectFile and pointCloudDataSet are set, because it may save the file
        // at once.
        readProjectFile();
        // Loads the stored seed points into pointsOfInterest.
        PointsOfInterest.setPointsOfInterest(controlPanel.getOrbitClient(), getPointsOfInterestFile(), pointsOfInterest);
        // Opens the results of an earlier analysis, where their files exist.
        openDataSets();
        return true;
    }

    private static boolean setupDetectorParameters(DataKey userData, TreeDetector detector, IParameterListener parameterListener) {
        // Returns false when no detector properties can be read, which openProject reports as
        // missing parameters.
        DataKey[] detectorsProperties = PropertiesUtils.getDetectorsProperties(userData);
        if (detectorsProperties == null) {
            Message.printWarning("TreesDataType", "No detectors-properties found");
            return false;
        }
        // The order matters: the list is created from the detector, then its edit modes and
        // ordering are taken from the detector's properties, and only then are the panels built
        // from the final list.
        detector.createParameterListFromDetector();
        DataKey detectorKey = PropertiesUtils.getDetectorProperties(detectorsProperties, detector.getFeatureType());
        ArrayList<String> editableParameters = PropertiesUtils.getEditableParametersList(detectorKey);
        detector.setEditModes(parameterListener, editableParameters);
        // A missing list of editable parameters is sorted as an empty list.
        detector.sortParameterList(editableParameters == null ? new ArrayList<String>() : editableParameters);
        detector.createPanels();
        return true;
    }

    private void readProjectFile() {
        // A fresh trim is created on every open, so nothing carries over from an earlier project.
        trimDetection = TrimDetection.createTrimDetection(TRIM_TYPE);
        Properties properties = projectFile.exists() ? Resources.getProperties(projectFile.getPath()) : null;
        if (properties != null) {
            // An absent Option entry falls back to OPTION_AREA as the default.
            option = Numbers.getInteger(properties.getProperty("Option"), OPTION_AREA);
            trimDetection.setProperties(properties);
        } else {
            option = OPTION_AREA;
            // A project without a file gets one written at once, with the area option and the
            // default trim.
            saveProjectFile();
        }
    }

    /**
     * Writes the name, source, option and trim of the project.
     */
    public void saveProjectFile() {
        // Does nothing until openProject has set the file.
        if (projectFile == null) {
            return;
        }
        Properties properties = new Properties();
        properties.setProperty("Name", NAME);
        properties.setProperty("DataSet", pointCloudDataSet.getDataSetName());
        properties.setProperty("Option", "" + option);
        // The trim adds its own keys to the same properties, so one file holds both the option and
        // the trim.
        trimDetection.getProperties(TRIM_TYPE, properties);
        Resources.setProperties(projectFile.getPath(), properties, NAME);
    }

    /**
     * Closes the result data sets and releases the project folder.
     */
    public void closeProject() {
        // The result files are found through detector and projectDirectory, and the save needs
        // pointCloudDataSet, so both steps run before the fields are cleared.
        closeDataSets();
        saveProjectFile();
        DetectionUtils.releaseDirectory(projectDirectory);
        pointCloudDataSet = null;
        detector = null;
        testCoordinate = null;
        pointsOfInterest.clear();
    }

    public String getNameProject() {
        return ManageProjectUtils.getNameProject(projectFile);
    }

    //------------------------------------------------------------------ folders and files

    public I_DataSet getPointCloudDataSet() {
        return pointCloudDataSet;
    }

    public TreeDetector getDetector() {
        return detector;
    }

    public File getExtensionDirectory() {
        return controlPanel.getExtensionDirectory();
    }

    public File getProjectDirectory() {
        return projectDirectory;
    }

    public File getAnalyzeDirectory() {
        return ManageProjectUtils.getAnalyzeDirectory(projectDirectory);
    }

    public File getParametersDirectory() {
        return PropertiesUtils.getParametersDirectory(projectDirectory);
    }

    public File getParametersFile() {
        return PropertiesUtils.getParametersFile(getParametersDirectory());
    }

    public File getAreaDirectory() {
        return AreasOfInterest.getAreaDirectory(projectDirectory);
    }

    public File getTrajectDirectory() {
        return PathController.getTrajectDirectory(projectDirectory);
    }

    private File getPointsDirectory() {
        return PointsOfInterest.getPointsDirectory(projectDirectory);
    }

    public File getPointsOfInterestFile() {
        return PointsOfInterest.getPointsOfInterestFile(getPointsDirectory());
    }

    public File getTestDirectory() {
        return TestUtils.getTestDirectory(projectDirectory);
    }

    public void deleteTestDirectory() {
        TestUtils.deleteTestDirectory(projectDirectory);
    }

    //------------------------------------------------------------------ options

    public int getOption() {
        return option;
    }

    public void setOption(int option) {
        this.option = option;
        saveProjectFile();
    }

    public boolean optionArea() {
        return option == OPTION_AREA;
    }

    public boolean optionPath() {
        return option == OPTION_PATH;
    }

    public boolean optionSeedPoints() {
        return option == OPTION_SEED_POINTS;
    }

    /** The trim of the path, or null when the project has none. */
    public TrimDetection getTrimDetection() {
        return trimDetection;
    }

    public CRSCoordinate getTestCoordinate() {
        return testCoordinate;
    }

    public void setTestCoordinate(CRSCoordinate testCoordinate) {
        this.testCoordinate = testCoordinate;
    }

    //------------------------------------------------------------------ seed points

    public boolean hasPointsOfInterest() {
        return !pointsOfInterest.isEmpty();
    }

    public int getNumberOfPointsOfInterest() {
        return pointsOfInterest.size();
    }

    public String addPointsOfInterest(ObjectList objectList) {
        String error = PointsOfInterest.checkPointsOfInterest(objectList);
        return error != null ? error : PointsOfInterest.addPointsOfInterest(controlPanel.getOrbitClient(), getPointsOfInterestFile(), objectList, pointsOfInterest);
    }

    public String addPointsOfInterest(File file) {
        String error = PointsOfInterest.checkPointsOfInterest(controlPanel.getOrbitClient(), file);
        return error != null ? error : PointsOfInterest.addPointsOfInterest(controlPanel.getOrbitClient(), getPointsOfInterestFile(), file, pointsOfInterest);
    }

    public void removePointsOfInterest() {
        PointsOfInterest.removePointsOfInterest(getPointsOfInterestFile(), pointsOfInterest);
    }

    //------------------------------------------------------------------ results

    /** The file of the trees (or of the candidates) found by the last analysis. */
    public File getResultFile(boolean candidates) {
        // Trees and candidates come from the same analyze folder and are told apart only by the
        // flag.
        return MultisetReadAdvanced.getProjectMainFile(detector.getFeatureType(), getAnalyzeDirectory(), candidates);
    }

    /** The number of trees (or candidates) found by the last analysis. */
    public int getNumberOfResults(boolean candidates) {
        // For example, before any analysis the file is missing and the count is 0.
        File file = getResultFile(candidates);
        if (!file.exists()) {
            return 0;
        }
        try {
            // Counts the objects of model 1 of the result data set; any failure is logged and
            // counted as 0.
            I_DataSet dataSet = controlPanel.getOrbitClient().openDataSet(file.getPath());
            Model model = dataSet.getModel(1L);
            return model == null ? 0 : model.getObjectCount();
        } catch (Exception e) {
            Message.printError("TreesDataType", e, "Error while count the results");
            return 0;
        }
    }

    public void openDataSets() {
        // The candidates are opened without being selected, and the trees are opened last and
        // selected in the data set list.
        controlPanel.openDataSet(getResultFile(true), false);
        controlPanel.openDataSet(getResultFile(false), true);
    }

    public void closeDataSets() {
        // Both result data sets are closed; a file the client does not have open is skipped.
        controlPanel.closeDataSet(getResultFile(false));
        controlPanel.closeDataSet(getResultFile(true));
    }

    /**
     * Shows the points of a selection file of the point cloud in the point cloud selection panel.
     */
    public void setPointCloudSelectionSideBar(I_DataSet pointCloud, File selectionFile) {
        try {
            // The selection is passed to the application by action name, and any failure is logged
            // rather than thrown.
            controlPanel.getApplication().doAction("setPointCloudSelectionPanel", pointCloud, selectionFile.getPath());
        } catch (Exception e) {
            Message.printError("TreesDataType", e, "Error while set the point cloud selection");
        }
    }
}
