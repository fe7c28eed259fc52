/*
 * Holds one open clash detection project and the files behind it. openProject builds a
 * ClashDetector from the clash detection feature detector and its configured parameters, finds or
 * creates the project folder from the point cloud's path, and makes its subfolders. It then loads
 * the parameters, writes the project file if it is missing, and restores a saved trajectory and
 * result data set. Every folder and file getter derives from projectDirectory, so they only make
 * sense after a successful openProject. ShapeManager shares this object and is updated whenever
 * the trajectory or shape changes, and closeProject releases the data sets, the shape manager and
 * the folder.
 */
package com.torvibex.app.ext.clash_detection2.datatype;

import com.torvibex.app.ext.clash_detection2.control.ControlPanel;
import com.torvibex.app.ext.clash_detection2.control.ShapeManager;
import com.torvibex.app.ext.clash_detection2.model.ClashDetector;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.FeatureDetector;
import com.torvibex.detection.model.IParameterListener;
import com.torvibex.detection.model.PreferenceDetector;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.detection.multiset.publics.MultisetReadAdvanced;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.interactive.path3D.path.PathController;
import com.torvibex.orbitx.interactive.path3D.shapes.ShapeController;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.tool.Files;
import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * One open clash detection project on a point cloud: its detector, its folders beside the point
 * cloud (the same layout the command-line tool takes as a template: analyze, parameters,
 * trajectory and shape), the trajectory, the chosen shape and the results.
 */
public final class ClashDetectionDataType {

    /**
     * Written as the Name entry of a new project file and passed to Resources.setProperties when
     * it is saved.
     */
    public static final String NAME = "Orbit Clash Detection";
    private static final String EXTENSION_NAME = "clash_detection";
    /**
     * Passed to ManageProjectUtils.getProjectFile to locate the project file inside the project
     * folder.
     */
    private static final String PROJECT_TYPE = "ocd";

    private final ControlPanel controlPanel;
    private final ShapeManager shapeManager;
    /**
     * This field and the four below are null until openProject succeeds, and most are null again
     * after closeProject; trajectLine and trajectCRS are always set and cleared together by
     * setTraject.
     */
    private I_DataSet pointCloudDataSet;
    private ClashDetector detector;
    private File projectDirectory;
    private File projectFile;
    private SpatialLine trajectLine;
    private String trajectCRS;

    public ClashDetectionDataType(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        // The shape manager is created with this object and kept for its whole life; closeProject
        // closes it but keeps the reference.
        this.shapeManager = new ShapeManager(this);
    }

    //------------------------------------------------------------------ project

    /**
     * Opens a project on the point cloud: a new one, or the last one of the point cloud. False
     * (after telling the user) when the detector or a folder is missing.
     */
    public boolean openProject(I_DataSet pointCloudDataSet, IParameterListener parameterListener, boolean newProject) {
        File pointCloudFile = new File(pointCloudDataSet.getDataSetName());
        // The point cloud must exist on disk because the project folders are derived from its
        // path.
        if (!pointCloudFile.exists()) {
            Message.printError("ClashDetectionDataType", "Pointcloud dataset not exists");
            return false;
        }
        // No field is stored until every check has passed, so a failed open leaves this object
        // empty, and ControlPanel then drops it.
        FeatureDetector featureDetector = DetectorManager.getFeatureDetector(DetectorManager.FEATURETYPE_CLASH_DETECTION, "automated");
        if (featureDetector == null) {
            ManageProjectUtils.showErrorNoFeatureDetector(ControlPanel.CLASH_DETECTION_DIALOG_TITLE);
            return false;
        }
        ClashDetector clashDetector = new ClashDetector(featureDetector, new PreferenceDetector(controlPanel.getPreferenceManager()));
        DataKey[] detectorsProperties = PropertiesUtils.getDetectorsProperties(controlPanel.getProperties());
        if (detectorsProperties == null) {
            ManageProjectUtils.showErrorNoDetectorParameters(ControlPanel.CLASH_DETECTION_DIALOG_TITLE);
            return false;
        }
        // The parameter list is built from the detector, and only the names listed as editable for
        // its feature type get edit modes; a null list sorts as empty, and the panels are created
        // after sorting.
        clashDetector.createParameterListFromDetector();
        ArrayList<String> editableParameters = PropertiesUtils.getEditableParametersList(
                PropertiesUtils.getDetectorProperties(detectorsProperties, clashDetector.getFeatureType()));
        clashDetector.setEditModes(parameterListener, editableParameters);
        clashDetector.sortParameterList(editableParameters == null ? new ArrayList<String>() : editableParameters);
        clashDetector.createPanels();

        File extensionDirectory = ManageProjectUtils.createExtensionDirectory(pointCloudFile, EXTENSION_NAME, ControlPanel.CLASH_DETECTION_DIALOG_TITLE);
        if (extensionDirectory == null) {
            return false;
        }
        // newProject chooses between a new project folder and the last one; null stops the open.
        File directory = ManageProjectUtils.checkProjectDirectory(extensionDirectory, newProject, ControlPanel.CLASH_DETECTION_DIALOG_TITLE);
        if (directory == null) {
            return false;
        }
        ManageProjectUtils.printProjectDir(directory);
        this.pointCloudDataSet = pointCloudDataSet;
        this.detector = clashDetector;
        this.projectDirectory = directory;
        this.projectFile = ManageProjectUtils.getProjectFile(directory, PROJECT_TYPE);
        // mkdirs leaves existing folders untouched, so reopening a project keeps their contents.
        for (File folder : new File[] { getAnalyzeDirectory(), getParametersDirectory(), getTrajectDirectory(), getShapeDirectory() }) {
            folder.mkdirs();
        }
        File parametersFile = getParametersFile();
        // A project without its own parameters file starts from the parameters in the user data
        // path; otherwise it reads its saved file.
        if (!parametersFile.exists()) {
            detector.setParameterListFromParametersInUserDataPath(parametersFile);
        } else {
            detector.setParameterListFromParametersInProjectDirectory(parametersFile);
        }
        // The project file is written only when missing, with the project name and the point cloud
        // path, so reopening never overwrites it.
        if (!projectFile.exists()) {
            Properties properties = new Properties();
            properties.setProperty("Name", NAME);
            properties.setProperty("DataSet", pointCloudDataSet.getDataSetName());
            Resources.setProperties(projectFile.getPath(), properties, NAME);
        }
        File trajectFile = getTrajectFile();
        // Reopening restores a trajectory drawn earlier; if it cannot be opened, setTraject gets
        // null and clears the trajectory.
        if (trajectFile != null) {
            setTraject(controlPanel.openFile(trajectFile));
        }
        shapeManager.setParameterCutBottom();
        // The result data set of an earlier analysis, if its file exists, is opened and selected
        // in the data set list.
        openDataSets();
        return true;
    }

    /**
     * Closes the result data sets and releases the project folder.
     */
    public void closeProject() {
        // The result data set is closed first, while projectDirectory and detector are still set,
        // because getResultFile needs both; projectDirectory and projectFile are not cleared
        // afterwards.
        closeDataSets();
        shapeManager.close();
        DetectionUtils.releaseDirectory(projectDirectory);
        pointCloudDataSet = null;
        detector = null;
        trajectLine = null;
        trajectCRS = null;
    }

    public String getNameProject() {
        return ManageProjectUtils.getNameProject(projectFile);
    }

    public I_DataSet getPointCloudDataSet() {
        return pointCloudDataSet;
    }

    public ClashDetector getDetector() {
        return detector;
    }

    public ShapeManager getShapeManager() {
        return shapeManager;
    }

    //------------------------------------------------------------------ folders and files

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

    public File getTrajectDirectory() {
        return PathController.getTrajectDirectory(projectDirectory);
    }

    public File getShapeDirectory() {
        return ShapeController.getShapeDirectory(projectDirectory);
    }

    /** The shape of the project, or null before one is chosen. */
    public File getShapeFile() {
        return ShapeController.getShapeFile(getShapeDirectory());
    }

    public boolean hasShape() {
        return getShapeFile() != null;
    }

    /**
     * Copies the chosen shape (with its side files) into the shape folder of the project, in place
     * of the previous one.
     */
    public void setShape(File shapeFile) {
        try {
            File directory = getShapeDirectory();
            // Every plain file in the shape folder is deleted first, so it holds only the new
            // shape and its companions; a null shapeFile just empties it, and subfolders are left.
            File[] old = directory.listFiles();
            for (int i = 0; old != null && i < old.length; i++) {
                if (old[i].isFile()) {
                    old[i].delete();
                }
            }
            if (shapeFile == null) {
                return;
            }
            // Companion files share the base name: for tunnel.shp, the files tunnel.shx and
            // tunnel.dbf in the same folder are copied too.
            String base = Files.trimPathAndExtension(shapeFile.getPath());
            File[] files = shapeFile.getAbsoluteFile().getParentFile().listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].isFile() && Files.trimPathAndExtension(files[i].getPath()).equals(base)) {
                    // The target cannot already exist because the folder was just emptied; without
                    // REPLACE_EXISTING, Files.copy throws when it does.
                    java.nio.file.Files.copy(files[i].toPath(), new File(directory, files[i].getName()).toPath());
                }
            }
        } catch (Exception e) {
            // A failure stops the copy and is only logged; files copied so far stay in the folder.
            Message.printError("ClashDetectionDataType", e, "Error while set the shape");
        }
    }

    /**
     * The shape to show: the chosen shape when positioning it on the path, none otherwise.
     */
    public void refreshShapeFile(boolean positionShape) {
        File shapeFile = getShapeFile();
        // Outside positioning mode, or with no shape chosen, the drawn shape is cleared.
        if (positionShape && shapeFile != null) {
            shapeManager.refreshSelectedShape(shapeFile);
            shapeManager.setSelectedShapes(shapeFile);
        } else {
            shapeManager.clearSelectedShape();
        }
    }

    //------------------------------------------------------------------ trajectory

    /** The trajectory file of the project, or null when none was drawn yet. */
    public File getTrajectFile() {
        // PathController names the file, and it only counts once it exists on disk.
        File file = PathController.getPathFile(getTrajectDirectory());
        return file.exists() ? file : null;
    }

    /**
     * Takes the trajectory of the path data set (null clears it) and cuts it into the metric clash
     * lines.
     */
    public void setTraject(I_DataSet trajectDataSet) {
        // Both fields are cleared first, so a null data set, a data set without a path or a
        // failure all end with no trajectory.
        trajectLine = null;
        trajectCRS = null;
        try {
            SPath path = trajectDataSet == null ? null : PathController.getPath(trajectDataSet);
            if (path != null) {
                trajectLine = new SpatialLine(path);
                trajectCRS = trajectDataSet.getDataSetDescription().getCRS();
            }
        } catch (Exception e) {
            Message.printError("ClashDetectionDataType", e, "Error while set the trajectory");
        }
        // The metric line list is rebuilt in every case, including after a failure, so the shape
        // manager follows the current trajectory or its absence.
        shapeManager.createMetricLineList();
    }

    public boolean hasTraject() {
        return trajectLine != null;
    }

    public SpatialLine getTrajectLine() {
        return trajectLine;
    }

    public String getTrajectCRS() {
        return trajectCRS;
    }

    //------------------------------------------------------------------ results

    public File getResultFile() {
        // Derived from the detector's feature type and the analyze folder, so it needs an open
        // project.
        return MultisetReadAdvanced.getProjectMainFile(detector.getFeatureType(), getAnalyzeDirectory(), false);
    }

    /** The number of clashes found by the last analysis. */
    public int getNumberOfResults() {
        File file = getResultFile();
        // A missing result file, before the first analysis, counts as zero clashes.
        if (!file.exists()) {
            return 0;
        }
        try {
            // Counts the objects of the model that getModel(1L) returns; a null data set from
            // openDataSet throws here, and like every failure it is logged and counted as zero.
            Model model = controlPanel.getOrbitClient().openDataSet(file.getPath()).getModel(1L);
            return model == null ? 0 : model.getObjectCount();
        } catch (Exception e) {
            Message.printError("ClashDetectionDataType", e, "Error while count the results");
            return 0;
        }
    }

    public void openDataSets() {
        // ControlPanel.openDataSet skips a result file that does not exist and selects the opened
        // one in the data set list.
        controlPanel.openDataSet(getResultFile(), true);
    }

    public void closeDataSets() {
        controlPanel.closeDataSet(getResultFile());
    }
}
