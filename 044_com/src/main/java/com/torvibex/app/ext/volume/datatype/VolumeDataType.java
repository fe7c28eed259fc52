/*
 * Holds the state of one open Volumes project built around an active dataset: its volume detector,
 * its project directories, the .ovl project file, and managers for settings, results and rasters.
 * Either openProject overload resolves the source dataset, builds and configures a VolumeDetector
 * from the control panel's properties, and locates the extension and project directories. It then
 * ensures the Fence, Analyze and Parameters subfolders exist, loads or writes the parameters file,
 * creates the managers and opens the project's datasets. The settings, results and raster methods
 * delegate to managers that exist only after a successful openProject, and closeProject closes
 * datasets, drops the detector and releases the project directory. Static helpers map between
 * project directories, .ovl files and source files, and getGroundPlane builds a horizontal
 * rectangle over the active dataset's 2D bounds.
 */
package com.torvibex.app.ext.volume.datatype;

import com.torvibex.app.ext.volume.control.ControlPanel;
import com.torvibex.app.ext.volume.manager.RasterManager;
import com.torvibex.app.ext.volume.manager.ResultsManager;
import com.torvibex.app.ext.volume.manager.SettingsManager;
import com.torvibex.app.ext.volume.model.VolumeDetector;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.util.project.OpenProject;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * DataType dedicated to manage Volume currently managed by the Volume Extension.
 */
public final class VolumeDataType {

    /**
     * TYPE is the extension handed to ManageProjectUtils to name and find project files, and
     * DIRECTORY names the extension directory that openProject locates or creates beside the
     * source file.
     */
    public static final String TYPE = "ovl";
    public static final String NAME = "Orbit Volumes";
    public static final String USERNAME = "Volumes";
    public static final String DIRECTORY = "volumes";
    /**
     * ControlPanel access
     */
    private ControlPanel controlPanel;
    /**
     * Created once in the constructor and kept across projects; it holds the area or fence choice
     * that optionArea and the fence methods read.
     */
    private RangeOfInterest rangeOfInterest;
    /**
     * Null until an openProject call gets past the detector lookup, and set back to null by
     * closeProject; getFeatureType and every method built on it need it set.
     */
    private VolumeDetector volumeDetector;
    /**
     * The three managers are created near the end of openProject, each given this object, so the
     * settings, results and raster methods can only be used after a project has opened.
     */
    private SettingsManager settingsManager;
    private ResultsManager resultsManager;
    private RasterManager rasterManager;
    /**
     * Assigned early in openProject, before the later checks, so it stays set even when
     * openProject goes on to return false.
     */
    private I_DataSet activeDataSet;
    /**
     * Current file *.ovl
     */
    private File ovlFile;
    /**
     * NewProject/Volumes
     */
    private File extensionDirectory;
    /**
     * NewProject/Volumes/Project1
     */
    private File projectDirectory;

    /**
     * Only wires the RangeOfInterest to the panel's component and makes area the default input
     * option; no project or detector exists yet.
     */
    public VolumeDataType(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        rangeOfInterest = new RangeOfInterest(this.controlPanel.getRangeOfInterestComponent());
        rangeOfInterest.setDefaultInputOptionOnArea();
    }

    public final RangeOfInterest getRangeOfInterest() {
        return rangeOfInterest;
    }

    /**
     * Returns the control panel's directory, not the extensionDirectory field that openProject
     * fills.
     */
    public final File getExtensionDirectory() {
        return controlPanel.getExtensionDirectory();
    }

    public final VolumeDetector getDetector() {
        return volumeDetector;
    }

    /**
     * Dereferences volumeDetector, so it works only between a successful detector setup in
     * openProject and closeProject; the Analyze-directory dataset methods all go through it.
     */
    public final String getFeatureType() {
        return volumeDetector.getFeatureType();
    }

    /**
     * Comes from the desktop's viewing manager, whereas getReferenceGroundHeight reads the
     * project's saved settings.
     */
    public final double getDefaultReferenceGroundHeight() {
        return controlPanel.getDesktop().getViewingManager().getReferenceGroundHeight();
    }

    /**
     * Closes only when the file exists on disk and the client already has a dataset for that path;
     * any exception is logged and swallowed, so callers get no failure signal.
     */
    public final void closeDataSet(File file) {
        try {
            if (file.exists()) {
                I_DataSet dataSet = controlPanel.getOrbitClient().findDataSet(file.getPath());
                if (dataSet != null) {
                    controlPanel.getOrbitClient().closeDataSet(file.getPath());
                }
            }
        } catch (Exception e) {
            Message.printError("VolumeDataType", e, "Error while close dataset.");
        }
    }

    /**
     * A missing file does nothing. When selectItem is true and the opened dataset has an entry in
     * the list, that entry is selected, made visible and the list redrawn.
     */
    public final void openDataSet(File file, boolean selectItem) {
        try {
            if (file.exists()) {
                I_DataSet dataSet = controlPanel.getOrbitClient().openDataSet(file.getPath());
                if (selectItem) {
                    if (dataSet != null) {
                        DataSetList dataSetList = controlPanel.getDataSetList();
                        DataSetItem dataSetItem = dataSetList.find(dataSet);
                        if (dataSetItem != null) {
                            Message.print("VolumeDataType", "Set dataset item : " + dataSetItem.getDataSetName());
                            dataSetList.setSelected(dataSetItem);
                            dataSetItem.setVisible(true);
                            dataSetList.refreshDisplay();
                        }
                    }
                }
            }
        } catch (Exception e) {
            Message.printError("VolumeDataType", e, "Error while open dataset.");
        }
    }

    /**
     * Returns true if the dataset was already loaded or opens now, and false for a null or blank
     * path, a path that does not exist, a directory (exists but fails isFile), a failed open or
     * any exception.
     */
    public final boolean openDataSet(String path) {
        try {
            if (path == null || path.trim().length() == 0) {
                return false;
            }
            if (!FileSystem.exists(path)) {
                return false;
            }
            if (!new File(path).isFile()) {
                return false;
            }
            // Looking the path up first keeps an already loaded dataset from being opened a second
            // time.
            I_DataSet dataSet = controlPanel.getOrbitClient().findDataSet(path);
            if (dataSet != null) {
                return true;
            } else {
                dataSet = controlPanel.getOrbitClient().openDataSet(path);
                if (dataSet != null) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Message.printError("VolumeDataType", e, "Error while opening dataset");
            return false;
        }
    }

    /**
     * Yields a one-element list holding the Analyze project file's path when that file exists;
     * otherwise it returns null rather than an empty list, so callers must test for null.
     */
    public final ArrayList<String> getBlackListDataSets() {
        File file = DetectionUtils.getProjectFileSimplified(getFeatureType(), getAnalyzeDirectory());
        if (file != null) {
            if (file.exists()) {
                ArrayList<String> blackDataSets = new ArrayList<String>();
                blackDataSets.add(file.getPath());
                return blackDataSets;
            }
        }
        // Nothing
        return null;
    }

    /**
     * Closes rasters first, then the Analyze datasets for the current feature type; it needs
     * rasterManager and volumeDetector, so it belongs after openProject.
     */
    public final void closeDataSets() {
        // close raster
        rasterManager.closeDataSets();
        // close datasets of the analyze-directory
        DetectionUtils.closeDataSetsSimplified(controlPanel.getOrbitClient(), getFeatureType(), getAnalyzeDirectory());
    }

    /**
     * After opening, the main Analyze dataset is looked up and activated in the dataset list, so
     * the list ends on the project's main result.
     */
    public final void openDataSets() {
        // open raster
        rasterManager.openDataSets();
        // open in project-directory/Analyze/
        DetectionUtils.openDataSetsSimplified(controlPanel.getOrbitClient(), getFeatureType(), getAnalyzeDirectory());
        // main-dataset of the analyze-directory
        I_DataSet dataSet = DetectionUtils.findMainDataSetSimplified(controlPanel.getOrbitClient(), getFeatureType(), getAnalyzeDirectory());
        // activate the main-dataset on dataset-list
        ManageProjectUtils.activateDataSetInDataSetList(controlPanel.getDataSetList(), dataSet);
    }

    /**
     * Returns false only when the properties contain no detectors block. Otherwise the parameter
     * list is built from the detector first, then this detector's properties are found by feature
     * type, and edit modes, sorting and panel creation are applied to that list in that order.
     */
    private static boolean configureDetector(DataKey properties, VolumeDetector detector, IParameterListener parameterListener) {
        DataKey[] detectorsProperties = PropertiesUtils.getDetectorsProperties(properties);
        if (detectorsProperties == null) {
            Message.printWarning("VolumeDataType", "No detectors-properties found");
            return false;
        }
        // Create FeatureParameters according the Detector's Parameters
        detector.createParameterListFromDetector();
        DataKey detectorProperties = PropertiesUtils.getDetectorProperties(detectorsProperties, detector.getFeatureType());
        ArrayList parametersList = PropertiesUtils.getEditableParametersList(detectorProperties);
        detector.setEditModes(parameterListener, parametersList);
        detector.sortParameterList(parametersList);
        detector.createPanels();
        // Panels are already created
        return true;
    }

    /**
     * Datasets are closed before the detector is cleared because closeDataSets reads the feature
     * type through volumeDetector; the project directory is released last.
     */
    public final void closeProject() {
        closeDataSets();
        this.volumeDetector = null;
        DetectionUtils.releaseDirectory(this.getProjectDirectory());
    }

    /**
     * Open a new File/New Object => "New Object Volumes"
     * @param dataSet is the source DataSet
     * @param parameterListener
     * @return true if file open, else false
     */
    public final boolean openProject(I_DataSet dataSet,
                                     IParameterListener parameterListener,
                                     boolean createDir) {
        // A null dataset fails at once, before any field changes.
        if (dataSet == null) {
            return false;
        }
        this.activeDataSet = dataSet;
        // The dataset name is treated as a file path; a source with no file on disk makes the call
        // return false with activeDataSet already set.
        File sourceFile = new File(activeDataSet.getDataSetName());
        if (!sourceFile.exists()) {
            return false;
        }
        // Current Objects Feature the DataSet currently managed...
        FeatureDetector featureDetector = DetectorManager.
                getFeatureDetector(DetectorManager.FEATURETYPE_VOLUME, "automated");
        // The volume detector registered under the "automated" key is required; without it an
        // error dialog is shown and the call fails.
        if (featureDetector == null) {
            ManageProjectUtils.showErrorNoFeatureDetector(ControlPanel.VOLUMES_DIALOG_TITLE);
            return false;
        }
        // Each open builds a new VolumeDetector backed by the control panel's preferences,
        // replacing any previous one.
        this.volumeDetector = new VolumeDetector(featureDetector,
                new PreferenceDetector(controlPanel.getPreferenceManager()));
        Message.print("VolumeDataType", "Volume detector : " + volumeDetector.getLabel());
        // Create DetectorParameters from properties file
        boolean dpf = configureDetector(controlPanel.getProperties(), volumeDetector, parameterListener);
        if (!dpf) {
            ManageProjectUtils.showErrorNoDetectorParameters(ControlPanel.VOLUMES_DIALOG_TITLE);
            return false;
        }
        Message.print("VolumeDataType", "Active-directory : " + sourceFile.getParentFile().getPath());
        // Volume extension directory
        this.extensionDirectory = ManageProjectUtils.createExtensionDirectory(sourceFile, VolumeDataType.DIRECTORY,
                ControlPanel.VOLUMES_DIALOG_TITLE);
        // This path creates the extension directory when needed, unlike the recent-file overload,
        // which only looks it up.
        if (extensionDirectory == null) {
            return false;
        }
        ManageProjectUtils.printExtensionDir(extensionDirectory);
        // createDir decides whether checkProjectDirectory may create the project directory; a null
        // result ends the open.
        this.projectDirectory = ManageProjectUtils.checkProjectDirectory(extensionDirectory, createDir,
                ControlPanel.VOLUMES_DIALOG_TITLE);
        if (this.projectDirectory == null) {
            return false;
        }
        ManageProjectUtils.printProjectDir(projectDirectory);
        // Create sub-directories of the project-directory if necessary
        ensureFenceDirectory();
        // The subfolders are ensured before loadParameters because the parameters file lives
        // inside the Parameters directory.
        ensureAnalyzeDirectory();
        ensureParametersDirectory();
        // Load parameters (if file exists, if not create parameter file)
        loadParameters(volumeDetector);
        // Ovl file of the project
        this.ovlFile = getOVLFile();
        // The managers are built only after the directories and ovlFile are set, and before
        // openDataSets, which calls rasterManager.
        this.settingsManager = new SettingsManager(this);
        this.resultsManager = new ResultsManager(this);
        this.rasterManager = new RasterManager(this);
        openDataSets();
        return true;
    }

    /**
     * Open a Recent File
     * @param ovlFile *.ovl file (sets in project-directory)
     * @param sourceFilePath *.shp, *.geojson, *.gpkg
     * @param parameterListener
     * @return true if file open, else false
     */
    public final boolean openProject(File ovlFile, String sourceFilePath, IParameterListener parameterListener) {
        // Follows the same sequence as the other overload, except that the dataset comes from
        // checkSourceResource by path, the extension directory is only looked up, and the project
        // directory is derived from the given ovlFile; any exception is logged and turns into
        // false.
        try {
            Message.print("VolumeDataType", "Open project with source file : " + sourceFilePath);
            // Ensure that the source file is found In DataSetList
            I_DataSet dataSet = ManageProjectUtils.checkSourceResource(sourceFilePath,
                    controlPanel.getOrbitClient(),
                    controlPanel.getDataSetList(),
                    ControlPanel.VOLUMES_DIALOG_TITLE);
            // A null result means the source could not be resolved in the dataset list;
            // checkSourceResource receives the dialog title so it can report the failure.
            if (dataSet == null) {
                return false;
            }
            this.activeDataSet = dataSet;
            // Current Objects Feature the DataSet currently managed...
            FeatureDetector featureDetector = DetectorManager.
                    getFeatureDetector(DetectorManager.FEATURETYPE_VOLUME, "automated");
            if (featureDetector == null) {
                ManageProjectUtils.showErrorNoFeatureDetector(ControlPanel.VOLUMES_DIALOG_TITLE);
                return false;
            }
            this.volumeDetector = new VolumeDetector(featureDetector,
                    new PreferenceDetector(controlPanel.getPreferenceManager()));
            Message.print("VolumeDataType", "Volume detector : " + volumeDetector.getLabel());
            // Create DetectorParameters from properties file
            boolean dpf = configureDetector(controlPanel.getProperties(), volumeDetector, parameterListener);
            if (!dpf) {
                ManageProjectUtils.showErrorNoDetectorParameters(ControlPanel.VOLUMES_DIALOG_TITLE);
                return false;
            }
            // The source file is taken from the resolved dataset's name, not from sourceFilePath
            // directly.
            File sourceFile = new File(activeDataSet.getDataSetName());
            Message.print("VolumeDataType", "Active-directory : " + sourceFile.getParentFile().getPath());
            // Volume extension directory
            this.extensionDirectory = ManageProjectUtils.getExtensionDirectory(sourceFile, VolumeDataType.DIRECTORY,
                    ControlPanel.VOLUMES_DIALOG_TITLE);
            if (extensionDirectory == null) {
                return false;
            }
            ManageProjectUtils.printExtensionDir(extensionDirectory);
            // Get the project-directory
            this.projectDirectory = ManageProjectUtils.getProjectDirectory(extensionDirectory, ovlFile,
                    ControlPanel.VOLUMES_DIALOG_TITLE);
            if (projectDirectory == null) {
                return false;
            }
            ManageProjectUtils.printProjectDir(projectDirectory);
            // Create sub-directories of the project-directory if necessary
            ensureFenceDirectory();
            ensureAnalyzeDirectory();
            ensureParametersDirectory();
            // Load parameters (if file exists, if not create parameter file)
            loadParameters(volumeDetector);
            // Ovl file of the project
            this.ovlFile = getOVLFile();
            // Managers are created before openDataSets, which needs rasterManager.
            this.settingsManager = new SettingsManager(this);
            this.resultsManager = new ResultsManager(this);
            this.rasterManager = new RasterManager(this);
            openDataSets();
            return true;
        } catch (Exception e) {
            Message.printError("VolumeDataType", e, "Error while open project");
        }
        // Already print in the console
        return false;
    }

    /**
     * Recovers the source file recorded for a project file, using this extension's type and
     * directory names.
     */
    public static String getSourceFile(File ovlFile) {
        return ManageProjectUtils.getSourceFile(ovlFile, VolumeDataType.TYPE, VolumeDataType.DIRECTORY);
    }

    public final File getProjectDirectory() {
        return projectDirectory;
    }

    /**
     * Recent File ovl
     * @return path of the project-directory
     */
    public final String getRecentFileName() {
        // The recent-file entry is the project directory path, not the .ovl path; getPathOvlFile
        // turns such a path back into the .ovl file.
        return getProjectDirectory().getPath();
    }

    /**
     * This the like "//LocalSurfacePaths/SurfacePath1/SurfacePath1.ovl" =>"File/Open Recent"
     * @param path "/LocalSurfacePaths/SurfacePath1"
     * @return File .ovl =>//LocalSurfacePaths/SurfacePath1/SurfacePath1.ovl
     */
    public static File getPathOvlFile(String path) {
        return ManageProjectUtils.getPathFile(path, VolumeDataType.TYPE);
    }

    /**
     * Compares against the current ovlFile, which is null until a project has opened.
     */
    public final boolean sameOvlFile(File ovlF) {
        return ManageProjectUtils.sameProjectFile(this.ovlFile, ovlF);
    }

    public final boolean isOvlFileOpen(File ovlF) {
        return ManageProjectUtils.isProjectFileOpen(this.ovlFile, ovlF);
    }

    public final String getNameProject() {
        return ManageProjectUtils.getNameProject(this.ovlFile);
    }

    //<editor-fold defaultstate="collapsed" desc="Fence">

    /**
     * Ensure that fence-directory exists (test and create)
     */
    private void ensureFenceDirectory() {
        // mkdir creates a single level, so this relies on the project directory already existing.
        File fenceDir = getFenceDirectory();
        if (!fenceDir.exists()) {
            // Create folder Fence in project directory (Volume_1)
            fenceDir.mkdir();
        }
    }

    public final File getFenceDirectory() {
        return getFenceDirectory(getProjectDirectory());
    }

    /**
     * Fence default instantiation
     * @param projectDir File
     * @return File
     */
    public static File getFenceDirectory(File projectDir) {
        // The fence location is whatever FenceController defines for the project directory.
        return FenceController.getFenceDirectory(projectDir);
    }

    //</editor-fold>


    private void ensureAnalyzeDirectory() {
        // Like the fence folder, this creates only the last level under the project directory.
        File analyzeDir = getAnalyzeDirectory();
        if (!analyzeDir.exists()) {
            // Create directory in project-directory => Volume_1/Analyze
            analyzeDir.mkdir();
        }
    }

    /**
     * openDataSets, closeDataSets and getBlackListDataSets all work on this directory.
     */
    public final File getAnalyzeDirectory() {
        // Volume_1/Analyze
        return ManageProjectUtils.getAnalyzeDirectory(getProjectDirectory());
    }

    //<editor-fold defaultstate="collapsed" desc="Parameters">
    /**
     * Ensure that parameters-directory exists (Volume_1/Parameters)
     */
    private void ensureParametersDirectory() {
        File projectDir = getProjectDirectory();
        // The location comes from PropertiesUtils so that ensureParametersDirectory and
        // getParametersFile resolve the same folder.
        File paramdirectory = PropertiesUtils.getParametersDirectory(projectDir);
        if (!paramdirectory.exists()) {
            // Create directory in project-directory => Volume_1/Parameters
            paramdirectory.mkdir();
        }
    }

    private File getParametersDirectory() {
        File projectDir = getProjectDirectory();
        return PropertiesUtils.getParametersDirectory(projectDir);
    }

    public final File getParametersFile() {
        File parameterDirectory = getParametersDirectory();
        File parametersFile = PropertiesUtils.getParametersFile(parameterDirectory);
        return parametersFile;
    }

    /**
     * On the first open the file is missing, so the detector's current parameters are written out.
     * On later opens the file is read back into the detector, so saved values replace the
     * defaults.
     */
    private void loadParameters(VolumeDetector volumeDetector) {
        File parametersFile = getParametersFile();
        if (!parametersFile.exists()) {
            TreeMap parametersList = volumeDetector.getParameters();
            PropertiesUtils.createAndWritePropertiesFile(parametersFile.getAbsolutePath(), parametersList);
        } else {
            volumeDetector.setParameterListFromParametersInProjectDirectory(parametersFile);
        }
    }
    // </editor-fold>       

    /**
     * Ovl file of the project
     * @return .ovl file
     */
    public final File getProjectFile() {
        // Returns the same ovlFile field that openProject recomputes from the project directory.
        return ovlFile;
    }

    // <editor-fold defaultstate="collapsed" desc="RangeOfInterest">
    public final boolean optionArea() {
        return rangeOfInterest.optionArea();
    }

    // <editor-fold defaultstate="collapsed" desc="Fence">
    public final void setFence(I_DataSet sPath) {
        rangeOfInterest.setIncludedFence(sPath);
    }

    /**
     * True when the range of interest holds an included fence.
     */
    public final boolean hasFence() {
        if (rangeOfInterest.getIncludedFence() != null) {
            return true;
        } else {
            return false;
        }
    }

    public final SPath getFence() {
        return rangeOfInterest.getIncludedFence();
    }

    public final String getFenceCRS() {
        return rangeOfInterest.getFenceIncludedCRS();
    }

    public final String getFenceSurface() {
        return rangeOfInterest.getIncludedFenceArea();
    }

    //</editor-fold>
    public static File getOVLFile(File projectDir) {
        // Maps a project directory to its project file using TYPE.
        return ManageProjectUtils.getProjectFile(projectDir, VolumeDataType.TYPE);
    }

    /**
     * Any exception during the check is logged and reported as not a point cloud.
     */
    private static boolean isPointCloud(I_DataSet dataSet) {
        try {
            return ResourceUtils.isPointCloudDataSet(dataSet);
        } catch (Exception e) {
            Message.printError("VolumeDataType", e, "Error while check if Point Cloud dataset");
            return false;
        }
    }

    /**
     * Test if the activeDataSet is a Point Cloud Resource
     * @return
     */
    public final boolean isPointCloudDataSet() {
        return isPointCloud(this.activeDataSet);
    }

    // <editor-fold defaultstate="collapsed" desc="Setting">
    public final void saveSettings(boolean apply) {
        // Settings are saved into the current project file; apply is passed through to the manager
        // unchanged.
        settingsManager.saveSettings(ovlFile, apply);
    }

    public final boolean isGroundHeightOption() {
        return settingsManager.isGroundHeightOption();
    }

    public final void setGroundHeightOption() {
        settingsManager.setGroundHeightOption();
    }

    public final void set3DDataSetOption() {
        settingsManager.set3DDataSetOption();
    }

    /**
     * The project's stored height, in contrast to getDefaultReferenceGroundHeight from the viewer.
     */
    public final double getReferenceGroundHeight() {
        return settingsManager.getReferenceGroundHeight();
    }

    public final void setReferenceGroundHeight(double referenceGroundHeight) {
        settingsManager.setReferenceGroundHeight(referenceGroundHeight);
    }

    /**
     * Reference 3D DataSet is a conceptual link
     * @return reference 3D DataSet name
     */
    public final String getReference3DDataSet() {
        return settingsManager.getReference3DDataSet();
    }

    /**
     * Reference 3D DataSet is a conceptual link
     * @param reference3DDataSetName
     */
    public final void setReference3DDataSet(String reference3DDataSetName) {
        settingsManager.setReference3DDataSet(reference3DDataSetName);
    }

    public final Color getColorCut() {
        return settingsManager.getColorCut();
    }

    public final void setColorCut(Color c) {
        settingsManager.setColorCut(c);
    }

    public final Color getColorFill() {
        return settingsManager.getColorFill();
    }

    public final void setColorFill(Color c) {
        settingsManager.setColorFill(c);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Results">
    public final void loadResults() {
        resultsManager.loadResults();
    }

    /**
     * Fill is reported from the manager's positive value and cut from its negative value.
     */
    public final String getFillValue() {
        return resultsManager.getPositiveValue();
    }

    public final String getCutValue() {
        return resultsManager.getNegativeValue();
    }

    public final String getDeltaValue() {
        return resultsManager.getDeltaValue();
    }

    public final String getSumValue() {
        return resultsManager.getSumValue();
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="ActiveDataSet">
    public final I_DataSet getActiveDataSet() {
        return activeDataSet;
    }

    public final String getActiveDataSetName() {
        // The active dataset's name doubles as its file path, as in openProject.
        return activeDataSet.getDataSetName();
    }

    public final File getFileActiveDataSet() {
        return new File(getActiveDataSetName());
    }

    // </editor-fold>

    /**
     * File/New Project =>*.ovl inside project-directories
     * @param filePath project-directory path
     * @return ArrayList
     */
    public static ArrayList<OpenProject> getOvlFiles(String filePath) {
        // Lists the project files found under the given path for this extension's directory and
        // type.
        return ManageProjectUtils.getProjectFiles(filePath, VolumeDataType.DIRECTORY, VolumeDataType.TYPE);
    }

    public final File getOVLFile() {
        File projectDir = getProjectDirectory();
        return getOVLFile(projectDir);
    }

    /**
     * Get the ground Plane to compute the intersect between the Ground and the DataSet during the MoveOn 
     * @param volumeDataType object
     * @param heightRef current reference ground-height
     * @return ground-plane as a spatial object to intersect with a 3D data-set
     */
    public static CRSSpatialObject getGroundPlane(VolumeDataType volumeDataType, double heightRef) {
        // Returns null for a null object, a height of exactly 0, missing bounds or any exception,
        // so a zero reference height means no ground plane.
        if (volumeDataType == null) {
            return null;
        }
        if (heightRef == 0) {
            return null;
        }
        try {
            I_DataSet dataSet = volumeDataType.getActiveDataSet();
            // Index 0 and index 1 are used as opposite corners of the dataset's 2D extent.
            Coord2dDouble[] minmax = dataSet.getBounds().getMinMax2D();
            if (minmax == null) {
                return null;
            }
            // Four corners at the same height make a flat rectangle; for corners (10,20) and
            // (30,50) at height 5 the ring runs (10,20,5), (10,50,5), (30,50,5), (30,20,5).
            OPoint3D P1 = new OPoint3D(minmax[0].getX(), minmax[0].getY(), heightRef, true);
            OPoint3D P2 = new OPoint3D(minmax[0].getX(), minmax[1].getY(), heightRef, true);
            OPoint3D P3 = new OPoint3D(minmax[1].getX(), minmax[1].getY(), heightRef, true);
            OPoint3D P4 = new OPoint3D(minmax[1].getX(), minmax[0].getY(), heightRef, true);
            // A 3D coordinate model keeps heightRef in every vertex of the path.
            SPath spath = new SPath(CoordinateModel.CM_3D);
            spath.moveTo(P1.getCoordinate());
            spath.lineTo(P2.getCoordinate());
            spath.lineTo(P3.getCoordinate());
            spath.lineTo(P4.getCoordinate());
            // Closing joins the fourth corner back to the first so the path bounds an area for
            // SpatialArea.
            spath.close();
            // The plane takes the dataset's CRS so it lines up with the data it is intersected
            // with.
            String crs = dataSet.getDataSetDescription().getCRS();
            return new CRSSpatialObject(crs, new SpatialArea(spath));
        } catch (Exception e) {
            Message.printError("VolumeDataType", e, "Error while get ground plane");
            return null;
        }
    }
}
