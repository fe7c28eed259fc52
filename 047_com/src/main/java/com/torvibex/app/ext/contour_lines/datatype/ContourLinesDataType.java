package com.torvibex.app.ext.contour_lines.datatype;

import com.torvibex.app.ext.contour_lines.control.ControlPanel;
import com.torvibex.app.ext.contour_lines.tin.CreateTINDataSet;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.system.CRSFactory;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.interactive.path3D.fence.FenceController;
import com.torvibex.orbitx.interactive.path3D.range.RangeOfInterest;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProvider;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.util.AreaClipProvider2;
import com.torvibex.orbitx.pointcloud.util.StandardProviderMR;
import com.torvibex.orbitx.pointcloud.util.StandardReaders;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.util.UIFDesktop;
import com.torvibex.orbitx.uif.util.progress.DefaultProgressMonitor;
import com.torvibex.orbitx.uif.util.project.ManageProjectUtils;
import com.torvibex.orbitx.uif.util.project.OpenProject;
import com.torvibex.tool.Files;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.images.RasterImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.ui.OrbitNaming;

import java.awt.geom.Area;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The data type used to manage the Orbit Contour Lines project.
 */
public final class ContourLinesDataType {

    /**
     * The type of datatype used to save the project
     */
    public static final String TYPE = "ocl";
    /**
     * Name of data type
     */
    public final static String NAME = "Orbit Contour Lines";
    /**
     * Human readable name of data type
     */
    public final static String USERNAME = "Contour Lines";

    /**
     * This step is used for a new project file and when the stored step is missing.
     */
    public static final double DEFAULT_CONTOUR_STEP = 10.0;
    /**
     * The user interface control panel
     */
    private ControlPanel controlPanel;
    /**
     * The part to choose the range of interest of the calculation
     */
    private RangeOfInterest rangeOfInterest;
    /**
     * The active dataset
     */
    private I_DataSet activeDataSet;
    /**
     * The orbit client
     */
    private I_OrbitClient orbitClient;
    /**
     * The kind of the active dataset (0 = TIN, 1 = point cloud)
     */
    private int dataSetKind;
    /**
     * The private extension directory.
     */
    private File extensionDirectory;
    /**
     * The directory of the project
     */
    private File projectDirectory;
    /**
     * The location of the project file
     */
    private File oclFile;
    /**
     * The coordinate reference system of the active dataset.
     */
    private String activeCRS;
    /**
     * The list of 3D coordinates to calculate the contour lines
     */
    private ArrayList<OPoint3D> point3DList;
    /**
     * The minimum and maximum z-value of the list point3DList
     */
    private double minMax[];
    /**
     * The list of all calculated z-values (the heights)
     */
    private Double calculatedHeights[];
    /**
     * The distance in meters between two z-values
     */
    private double contourStepSize;
    /**
     * True, if the TIN must be created to calculate the contour lines
     */
    private boolean calculateWithTin;

    /**
     * The point cloud level to read when the point cloud is filtered (0 for a TIN)
     */
    private int filterLevel;

    /**
     * Create a data type for the user interface control panel.
     *
     * @param controlPanel The user interface control panel
     */
    public ContourLinesDataType(ControlPanel controlPanel) {
        this.controlPanel = controlPanel;
        // Create the range of interest controller
        this.rangeOfInterest = new RangeOfInterest(this.controlPanel.getRangeOfInterestComponent());
        // Set the default range of interest
        rangeOfInterest.setDefaultInputOptionOnArea();
    }

    /**
     * Close the datatype: close the project
     */
    public final void close() {
        try {
            // The inner try lets closeOutputDataSet run even if closing the own client fails,
            // including when orbitClient was never opened and is null.
            try {
                orbitClient.close();
            } catch (Exception e) {
                Message.printError("ContourLinesDataType", e, "Error while close orbit client");
            }
            closeOutputDataSet();
        } catch (Exception E) {
            Message.printError("ContourLinesDataType", E, "Error while close project");
        }
    }

    /**
     * Init the orbit client
     */
    private void openOrbitClient() {
        try {
            orbitClient = OrbitClientFactory.create();
            orbitClient.open();
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while open orbit client");
        }
    }

    /**
     * Open a dataset
     *
     * @param dataSetName Name of the dataset
     * @return I_DataSet or null
     */
    public final I_DataSet openDataSet(String dataSetName) {
        I_DataSet dataSet = null;
        try {
            dataSet = orbitClient.openDataSet(dataSetName);
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while open dataset");
        }
        return dataSet;
    }

    /**
     * Close a dataset
     *
     * @param dataSetName The name of the dataset
     */
    public final void closeDataSet(String dataSetName) {
        try {
            orbitClient.closeDataSet(dataSetName);
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while close dataset");
        }
    }

    /**
     * Open the Orbit Contour project for this dataset.
     *
     * @param dataSet       The dataset
     * @param createProject true to create the project
     * @return true if the project has been successfully opened.
     */
    public final boolean openProject(I_DataSet dataSet, boolean createProject) {
        if (dataSet == null) {
            return false;
        }
        try {
            File activeDirectory;

            // activeDataSet is replaced before any check, so a false result still leaves the new
            // dataset active.
            this.activeDataSet = dataSet;
            // If the dataset file does not exist, return false
            activeDirectory = new File(this.activeDataSet.getDataSetName());
            if (!activeDirectory.exists()) {
                return false;
            }
            Message.print("ContourLinesDataType", "Active-directory : " + activeDirectory.getParentFile().getPath());
            // Get or create the extension directory
            this.extensionDirectory = ManageProjectUtils.createExtensionDirectory(activeDirectory, "contourlines", ControlPanel.CONTOUR_LINES_DIALOG_TITLE);
            if (this.extensionDirectory == null) {
                return false;
            }

            ManageProjectUtils.printExtensionDir(this.extensionDirectory);

            // Get or create the project directory
            this.projectDirectory = ManageProjectUtils.checkProjectDirectory(this.extensionDirectory, createProject, ControlPanel.CONTOUR_LINES_DIALOG_TITLE);
            if (this.projectDirectory == null) {
                return false;
            }
            ManageProjectUtils.printProjectDir(this.projectDirectory);
            // The project file depends on projectDirectory, so it must be looked up after
            // projectDirectory is set, and initProjectFile must run after that.
            this.oclFile = getOCLFile();
            // Load the project file
            initProjectFile();

            // These calls are made for their side effect of creating the results and fence
            // directories.
            getResultsDirectory();
            getFenceDirectory();

            // Detect the kind of the dataset (TIN or point cloud)
            dataSetKind = detectDataSetKind(activeDataSet);
            DataSetDescription dataSetDescription = activeDataSet.getDataSetDescription();
            if (dataSetDescription != null) {
                activeCRS = dataSetDescription.getCRS();
            }
            point3DList = new ArrayList<>();
            // This class's own client serves openDataSet and closeDataSet. getOrbitClient,
            // selectOutputDataSet and closeOutputDataSet use the control panel's client instead.
            openOrbitClient();
            selectOutputDataSet();
            // An exception here leaves the directories and project file in place but makes
            // openProject return false.
            logPointCloudLevels();
            return true;
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while open project");
            return false;
        }
    }

    /**
     * Open the Orbit Contour project for this dataset.
     *
     * @param selectedProjectFile The project file or null to select the project
     *                            file from the dataset specified in oldSrcPath
     * @param oldSrcPath          The source used in the the old computed result (dataset name
     *                            or URI). Use this parameters to take the underlying dataset
     *                            from the old source.
     * @return true if the project has been successfully opened
     */
    public final boolean openProject(File selectedProjectFile, String oldSrcPath) {
        try {
            Message.print("ContourLinesDataType", "Open project with source file : " + oldSrcPath);
            I_DataSet dataSet;
            File activeDirectory;

            // Check old source file
            dataSet = ManageProjectUtils.checkSourceResource(oldSrcPath, this.controlPanel.getOrbitClient(), this.controlPanel.getDataSetList(), ControlPanel.CONTOUR_LINES_DIALOG_TITLE);
            if (dataSet == null) {
                return false;
            }
            this.activeDataSet = dataSet;
            activeDirectory = new File(this.activeDataSet.getDataSetName());
            Message.print("ContourLinesDataType", "Active-directory : " + activeDirectory.getParentFile().getPath());

            // Get the existing extension dir
            this.extensionDirectory = ManageProjectUtils.getExtensionDirectory(activeDirectory, "contourlines", ControlPanel.CONTOUR_LINES_DIALOG_TITLE);
            if (this.extensionDirectory == null) {
                return false;
            }
            ManageProjectUtils.printExtensionDir(this.extensionDirectory);
            // Get the existing project dir
            this.projectDirectory = ManageProjectUtils.getProjectDirectory(this.extensionDirectory, selectedProjectFile, ControlPanel.CONTOUR_LINES_DIALOG_TITLE);
            if (this.projectDirectory == null) {
                return false;
            }
            ManageProjectUtils.printProjectDir(this.projectDirectory);

            // Load the project file
            this.oclFile = getOCLFile();
            initProjectFile();

            getResultsDirectory();
            getFenceDirectory();

            // Detect the kind of the dataset (TIN or point cloud)
            this.dataSetKind = detectDataSetKind(this.activeDataSet);
            DataSetDescription dataSetDescription = this.activeDataSet.getDataSetDescription();
            if (dataSetDescription != null) {
                this.activeCRS = dataSetDescription.getCRS();
            }
            this.point3DList = new ArrayList<>();
            openOrbitClient();
            selectOutputDataSet();
            logPointCloudLevels();
            return true;
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while open project");
            return false;
        }
    }

    /**
     * Select the output dataset.
     *
     * @throws Exception Exception The exception
     */
    private void selectOutputDataSet() throws Exception {
        String outName = this.getOutputOVFLocation();
        File f = new File(outName);
        if (!f.exists()) {
            return;
        }
        // An existing results file is opened in the control panel's client and selected in the
        // desktop dataset list.
        I_DataSet outputDataSet = this.controlPanel.getOrbitClient().openDataSet(f.getPath());
        if (outputDataSet == null) {
            return;
        }
        // Select the dataset
        ManageProjectUtils.selectDataSetInDatasetList(this.getDesktop().getDataSetList(), outputDataSet.getDataSetName());
    }

    /**
     * Log the number of points of each level of a point cloud dataset and set
     * the default filter level.
     *
     * @throws Exception Exception The exception
     */
    private void logPointCloudLevels() throws Exception {
        this.filterLevel = 0;
        if (this.isPointCloudDataSetType()) {
            // Any reader that is not a PointCloudReaderMR throws here, and openProject then
            // returns false.
            PointCloudReaderMR reader = (PointCloudReaderMR) StandardReaders.getReader(this.getActiveDataSetName());
            int nbLevels = reader.getLevelCount();
            
            Message.print("ContourLinesDataType", "Number of levels = " + nbLevels);
            for (int i = 0; i < nbLevels; i++) {
                Message.print("ContourLinesDataType", " - Level '" + i + "' has '" + reader.getLevelPointCount(i) + "' points");
            }
            // Use level 2 by default
            this.filterLevel = 2;
        }
    }
    
    /**
     * This is 0 for a TIN, and 2 after a point cloud project is opened. A run with filtering
     * turned off reads level 0 without changing this value.
     */
    public final int getFilterLevel() {
        return filterLevel;
    }

    /**
     * Close the output dataset.
     *
     * @throws Exception Exception The exception
     */
    private void closeOutputDataSet() throws Exception {
        String outName = this.getOutputOVFLocation();
        File f = new File(outName);
        if (!f.exists()) {
            return;
        }
        I_DataSet outputDataSet = this.controlPanel.getOrbitClient().findDataSet(f.getPath());
        if (outputDataSet == null) {
            return;
        }
        this.controlPanel.getOrbitClient().closeDataSet(f.getPath());
    }

    /**
     * Get the active dataset
     *
     * @return The Orbit dataset
     */
    public final I_DataSet getActiveDataSet() {
        return activeDataSet;
    }

    /**
     * Get true if the dataset is a Point Cloud
     *
     * @param dataSet The dataset
     * @return True if the dataset is a Point Cloud dataset
     */
    private static boolean checkPointCloudDataSet(I_DataSet dataSet) {
        try {
            return ResourceUtils.isPointCloudDataSet(dataSet);
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while check if Point Cloud dataset");
            return false;
        }
    }

    /**
     * Get true if the active dataset is a Point Cloud
     *
     * @return True if the dataset is a Point Cloud dataset
     */
    public final boolean isPointCloudDataSet() {
        return checkPointCloudDataSet(this.activeDataSet);
    }

    /**
     * Get the .ovf file of the active dataset
     *
     * @return The dataset file
     */
    public final File getFileActiveDataSet() {
        return new File(this.getActiveDataSetName());
    }

    /**
     * Return the name of the active dataset (.ovf file location)
     *
     * @return The dataset name
     */
    public final String getActiveDataSetName() {
        return getActiveDataSet().getDataSetName();
    }

    /**
     * Return the user name of the active dataset
     *
     * @return The dataset name
     */
    public final String getActiveUserName() {
        return getActiveDataSet().getUserName();
    }

    /**
     * Return the coordinate reference system of the active dataset
     *
     * @return The CRS
     */
    public final String getActiveCRS() {
        return activeCRS;
    }

    /**
     * Get the directory where the TIN is calculated
     *
     * @return The TIN directory
     */
    public final File getCalculateTINDirectory() {
        // The directory is created on demand with mkdir, so the project directory must already
        // exist; the mkdir result is not checked.
        File tinDirectory = new File(this.getProjectDirectory(), "calculate_tin");
        if (!tinDirectory.exists()) {
            tinDirectory.mkdir();
        }
        return tinDirectory;
    }

    /**
     * Get the directory where the results produced by the datatype are located
     *
     * @return The results directory
     */
    public final File getResultsDirectory() {
        File d = new File(this.getProjectDirectory(), "results");
        if (!d.exists()) {
            d.mkdir();
        }
        return d;
    }

    /**
     * Get the directory where the fences are saved
     *
     * @return The fence directory
     */
    public final File getFenceDirectory() {
        File d = FenceController.getFenceDirectory(this.getProjectDirectory());
        if (!d.exists()) {
            d.mkdir();
        }
        return d;
    }

    /**
     * Get the project file of the project of the active dataset.
     *
     * @return The project file (.ocl file)
     */
    public final File getOCLFile() {
        return getOCLFile(getProjectDirectory());
    }

    /**
     * Return the .ocl project file of the project directory.
     *
     * @param xdirectory The directory
     * @return The project file
     */
    public static File getOCLFile(File xdirectory) {
        return ManageProjectUtils.getProjectFile(xdirectory, TYPE);
    }

    /**
     * Get the project directory where the project for this datatype is saved.
     *
     * @return The project directory
     */
    public final File getProjectDirectory() {
        return projectDirectory;
    }

    /**
     * In the map of recent file used to open a project, store the location of
     * the project directory
     *
     * @return The project directory
     */
    public final String getRecentFileName() {
        return getProjectDirectory().getPath();
    }

    /**
     * Get an ocl-file for a generic location
     *
     * @param path The path of a project (it can be directly a ocl-file, or it
     *             can be a directory with one unique ocl-file
     * @return The ocl-file located in the path and null otherwise
     */
    public static File getPathOclFile(String path) {
        return ManageProjectUtils.getPathFile(path, TYPE);
    }

    /**
     * Check if the current ocl-file is the same that xfile
     *
     * @param xfile A file
     * @return true if xfile is the ocl-file opened
     */
    public final boolean sameOclFile(File xfile) {
        return ManageProjectUtils.sameProjectFile(oclFile, xfile);
    }

    /**
     * Check if the project of this dataset is the same as the formal project
     *
     * @param formalProject The formal project
     * @return True if the project is the same
     */
    public final boolean isOclFileOpen(File formalProject){
        return ManageProjectUtils.isProjectFileOpen(oclFile, formalProject);
    }

    /**
     * From the name of the ocl-file, found the name of the current project
     *
     * @return The project name
     */
    public final String getNameProject() {
        return ManageProjectUtils.getNameProject(oclFile);
    }

    /**
     * Get the project file.
     *
     * @return The project file
     */
    public final File getProjectFile() {
        return oclFile;
    }

    /**
     * Create the values of the data type from the values saved in the project
     * file. If the project file does not exit, create it.
     */
    private void initProjectFile() {
        // A missing project file is created with defaults; an existing one is read.
        if (!this.oclFile.exists()) {
            createDefaultProjectFile();
        } else {
            loadProjectSettings();
        }
    }

    /**
     * Create the project file for this data type.
     */
    private void createDefaultProjectFile() {

        contourStepSize = DEFAULT_CONTOUR_STEP;
        calculateWithTin = false;
        // Only ContourStepSize is written; calculateWithTin is not stored in the project file.
        LinkedHashMap<String, String> layers = new LinkedHashMap<>();
        layers.put("ContourStepSize", "" + contourStepSize);
        rangeOfInterest.createProjectFile(this.oclFile, this.getActiveDataSetName(),
                layers, NAME);
    }

    /**
     * Get parameter values from the project file. Parameters missing from the
     * file keep their default values.
     */
    private void loadProjectSettings() {
        // Defaults are set first, so keys absent from the file keep them.
        contourStepSize = DEFAULT_CONTOUR_STEP;
        calculateWithTin = false;

        LinkedHashMap<String, String> layers = rangeOfInterest.loadProjectFile(this.oclFile);
        if (layers != null) {
            Iterator<String> itr = layers.keySet().iterator();
            while (itr.hasNext()) {
                String key = itr.next();
                // The contour step size in meters
                if (key.equals("ContourStepSize")) {
                    Object value = layers.getOrDefault(key, "");
                    // A null value is turned into an empty string before parsing.
                    if (value == null) {
                        value = "";
                    }
                    contourStepSize = Numbers.getDouble(value.toString(), DEFAULT_CONTOUR_STEP);
                }
            }
        }
    }

    /**
     * From the name of the ocl-file, found the name of the source file
     *
     * @param oclProjectFile An ocl-file
     * @return The source file
     */
    public static String getSourceFile(File oclProjectFile) {
        return ManageProjectUtils.getSourceFile(
                oclProjectFile,
                TYPE,
                "contourlines");
    }

    /**
     * Set the fence
     *
     * @param fence The fence
     */
    public final void setFence(I_DataSet fence) {
        this.rangeOfInterest.setIncludedFence(fence);
    }

    /**
     * Return the fence used in the included fence range
     *
     * @return The fence as a path
     */
    public final SPath getFence() {
        return this.rangeOfInterest.getIncludedFence();
    }

    /**
     * Get the coordinate reference system of the points contained in the fence.
     *
     * @return The coordinate reference system.
     */
    public final String getFenceCRS() {
        return this.rangeOfInterest.getFenceIncludedCRS();
    }

    /**
     * Get the length of the fence
     *
     * @return The length
     */
    public final String getFenceLength() {
        return this.rangeOfInterest.getIncludedFenceLength();
    }

    /**
     * Check if the datatype is TIN or PointCloud
     *
     * @param dataType The datatype
     * @return True if it is the correct datatype
     */
    public static boolean correctDataSetType(String dataType) {
        if (dataType == null) {
            return false;
        }
        // TIN2D, TIN3D and point cloud types are accepted; a null type is not.
        if (ResourceUtils.isDataTypeTIN2D(dataType)) {
            return true;
        }
        if (ResourceUtils.isDataTypeTIN3D(dataType)) {
            return true;
        }
        if (ResourceUtils.isDataTypePointCloud(dataType)) {
            return true;
        }
        return false;
    }

    /**
     * Get the 0=TIN/1=pointcloud
     *
     * @param dataSet The dataset
     * @return The type of the dataset (TIN or point cloud). The result is 0 if
     *         an exception occurs.
     */
    private static int detectDataSetKind(I_DataSet dataSet) {
        try {
            // A null description throws here, and the dataset is then treated as a TIN.
            DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
            String dataType = dataSetDescription.getDataType();
            if (ResourceUtils.isDataTypePointCloud(dataType)) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while check point cloud dataset type");
            // Consider a TIN by default
            return 0;
        }
    }

    /**
     * Detect if the active dataset is a PointCloud
     *
     * @return True if the active dataset is a PointCloud
     */
    public final boolean isPointCloudDataSetType() {
        try {
            // Unlike detectDataSetKind, this reads the type live from the active dataset and
            // answers false on any error.
            if (this.getActiveDataSet() == null) {
                return false;
            }
            DataSetDescription dataSetDescription = this.getActiveDataSet().getDataSetDescription();
            String dataType = dataSetDescription.getDataType();
            if (ResourceUtils.isDataTypePointCloud(dataType)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while check point cloud dataset type");
            // Consider a TIN by default
            return false;
        }
    }

    /**
     * Add all coordinates of dataset model to the point list.
     *
     * @param model            The dataset model
     * @param progressMonitorx The progress monitor or null
     */
    private void addPointsFromModel(Model model, DefaultProgressMonitor progressMonitorx) {
        try {
            // A new progress task starts for each model, counting objects from 0.
            int tsize = model.getObjectCount();
            Message.print("ContourLinesDataType", "Check " + tsize + " object(s)");
            if (progressMonitorx != null) {
                progressMonitorx.newTask("Add points", 0.0, tsize);
            }
            int deb = 0;
            for (int i = deb; i < tsize; i++) {
                if (progressMonitorx != null) {
                    progressMonitorx.position(i);
                }
                SpatialInformationObject infObject = model.getObject(i);
                SpatialObject spatialObject = infObject.getSpatialObject();
                // Only point and area objects contribute coordinates; other spatial types are
                // ignored.
                if (spatialObject instanceof SpatialPoint) {
                    SpatialPoint spatialPoint = (SpatialPoint) spatialObject;
                    int pSize = spatialPoint.getCoordinateCount();
                    for (int j = 0; j < pSize; j++) {
                        Coordinate coord = spatialPoint.getCoordinate(j);
                        OPoint3D opoint3D = OPoint3D.fromCoordinate(coord, false);
                        point3DList.add(opoint3D);
                    }
                } else if (spatialObject instanceof SpatialArea) {
                    SpatialArea spatialArea = (SpatialArea) spatialObject;
                    CoordinateIterator itr = spatialArea.getCoordinateIterator();
                    while (itr.hasNext()) {
                        Coordinate coord = itr.next();
                        OPoint3D opoint3D = OPoint3D.fromCoordinate(coord, false);
                        point3DList.add(opoint3D);
                    }
                }
            }
        } catch (Exception e) {
            // An error stops this model but keeps the points already added, and createPointList
            // goes on with the next model.
            Message.printError("ContourLinesDataType", e, "Error while add points to the list");
        }
    }

    /**
     * Get a point cloud reader from the input data file.
     *
     * @param dataName The dataset name
     * @return The Orbit Point Cloud reader and null otherwise
     */
    private static PointCloudReader findPointCloudReader(String dataName) {
        if (dataName == null) {
            return null;
        }
        PointCloudReader rr = null;
        try {
            PointCloudReader pcReader = StandardReaders.findReader(dataName);
            rr = pcReader;
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while get point cloud reader");
        }
        return rr;
    }

    /**
     * Create the point cloud provider.
     *
     * @param reader   The point cloud reader
     * @param level    The point cloud level to read when no fence is given
     * @param dataCrs  The coordinate reference system of the dataset
     * @param area     The fence or null to load all geometries
     * @param fenceCrs The coordinate reference system of the fence
     * @return The point cloud provider and null otherwise
     */
    private static PointCloudProvider createPointCloudProvider(PointCloudReader reader, int level, String dataCrs, SpatialArea area, String fenceCrs) {

        if (reader == null) {
            return null;
        }
        try {
            // Without a fence, the reader must be a PointCloudReaderMR; otherwise the cast throws
            // and null is returned. The level is used only on this path.
            if (area == null) {
                PointCloudReaderMR reader2 = (PointCloudReaderMR) reader;
                Message.print("ContourLinesDataType", "The OPC-level is : " + level);
                StandardProviderMR provider = new StandardProviderMR(reader2, true, level,
                        ReadRequest.getGeometry());
                return provider;
            }

            // Transform the fence to the dataset CRS if the CRS differ
            SpatialObject newArea;
            // The fence is brought into the dataset CRS before clipping. A null dataset CRS throws
            // here and the method returns null.
            if (!dataCrs.equals(fenceCrs)) {
                newArea = area.transformCRS(fenceCrs, dataCrs);
            } else {
                newArea = area.copy();
            }
            Area areaClip = new Area(newArea.getPath());
            // With a fence, the reader is clipped by the area and no level is applied.
            AreaClipProvider2 provider = new AreaClipProvider2(dataCrs, reader,
                    dataCrs, areaClip);
            return provider;
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while get point cloud provider");
            return null;
        }
    }

    /**
     * If the dataset is a TIN (TIN2D or TIN3D), create the list of all
     * positions of this dataset. Otherwise, if the dataset is a PointCloud,
     * read all point of this dataset and save them in the list.
     *
     * @param contourStep      The distance between two contour heights
     * @param calculateTin     True to calculate the points from a TIN of the point cloud
     * @param filter           True to filter the point cloud by level
     * @param progressMonitorx The progress monitor or null
     * @return The cause of the error, of null if everything is ok
     */
    public final String createPointList(double contourStep, boolean calculateTin, boolean filter, DefaultProgressMonitor progressMonitorx) {
        try {
            // Reinitialize the list containing all points
            point3DList.clear();
            // Reinitialize the calculated min/max value and the list of heights
            minMax = null;
            calculatedHeights = null;
            // The clearing above happens before this check, so a failed or cancelled run never
            // leaves the previous run's results behind. On an early return, minMax and
            // calculatedHeights stay null.
            if (getActiveDataSet() == null) {
                Message.printError("ContourLinesDataType", "No dataset selected");
                return "No dataset";
            }

            Message.print("ContourLinesDataType", "Filter Point Cloud ? " + filter);
            // With filtering off, level 0 is used for this run only; the stored level is kept.
            int l = this.filterLevel;
            if (!filter) {
                l = 0;
            }
            
            // Save the calculation parameter in the 'project.ocl' file.
            LinkedHashMap<String, String> layers = new LinkedHashMap<>();
            layers.put("ContourStepSize", "" + contourStep);
            layers.put("LevelPointCloud", "" + l);
            // The parameters are written before any computation, so they are kept even when the
            // run fails or is cancelled. loadProjectSettings does not read the LevelPointCloud
            // entry back.
            rangeOfInterest.saveProjectFile(oclFile, this.getActiveDataSetName(),
                    layers, NAME, true);
            // If the output dataset is open in the control panel's client, it is closed before the
            // new point list is built.
            this.closeOutputDataSet();

            

            // dataSetKind is 0 for every dataset that is not a point cloud, including one whose
            // type could not be read.
            if (dataSetKind == 0) {
                // The active dataset is a TIN dataset
                Message.print("ContourLinesDataType", "Create point list with TIN dataset");
                Model models[] = getActiveDataSet().getModels();
                if (models == null || models.length == 0) {
                    // No model
                    Message.printError("ContourLinesDataType", "No models");
                    return "No models";
                }
                int tsize = models.length;
                Message.print("ContourLinesDataType", "Check " + tsize + " model(s)");
                for (int i = 0; i < tsize; i++) {
                    if (progressMonitorx != null) {
                        // Cancellation is checked between models and between the later steps. A
                        // cancelled run returns the cancelled text, and minMax or
                        // calculatedHeights stay null if the check comes before they are set.
                        if (progressMonitorx.shouldCancel()) {
                            return OrbitNaming.getCancelledText();
                        }
                    }
                    addPointsFromModel(models[i], progressMonitorx);
                }
                if (progressMonitorx != null) {
                    if (progressMonitorx.shouldCancel()) {
                        return OrbitNaming.getCancelledText();
                    }
                }
                minMax = computeHeightRange(point3DList);
                if (progressMonitorx != null) {
                    if (progressMonitorx.shouldCancel()) {
                        return OrbitNaming.getCancelledText();
                    }
                }
                calculatedHeights = computeContourHeights(minMax, contourStep);
                Message.print("ContourLinesDataType", "Number of heights : " + calculatedHeights.length);
            } else {
                Message.print("ContourLinesDataType", "Calculating from TIN : " + calculateTin);
                // The active dataset is a Point Cloud dataset
                if (calculateTin) {
                    // First create the corresponding TIN
                    File tinDirectory = this.getCalculateTINDirectory();
                    Message.print("ContourLinesDataType", "Create point list with Point Cloud dataset (TIN) on location '" + tinDirectory.getAbsolutePath() + "'");
                    // Get the coordinate reference system (CRS) of the Point Cloud
                    String input_CRS = activeDataSet.getDataSetDescription().getCRS();
                    CRS crs = CRSFactory.findCRS(input_CRS);
                    String output_CRS;
                    // The TIN is built in a projected CRS. That is the dataset's own CRS if it is
                    // projected, otherwise the view's CRS; when neither is projected, the run
                    // stops.
                    if (!crs.isProjected()) {
                        // The crs of the point cloud is not projected. From the view
                        // definition, get the projected CRS
                        ViewDefinition viewDefinition = this.controlPanel.getViewDefinition();
                        String view_CRS = viewDefinition.getCRS();
                        CRS v_crs = CRSFactory.findCRS(view_CRS);
                        if (!v_crs.isProjected()) {
                            Message.printError("ContourLinesDataType", "The CRS must be projected!");
                            return "CRS not projected";
                        }
                        output_CRS = view_CRS;
                    } else {
                        output_CRS = input_CRS;
                    }

                    // Create the Orbit Delaunay2D object to generate the TIN
                    if (progressMonitorx != null) {
                        progressMonitorx.setMessage("Create TIN dataset");
                    }
                    CreateTINDataSet orbitDelaunay2D;
                    orbitDelaunay2D = new CreateTINDataSet(this.getActiveDataSetName(),
                            input_CRS, output_CRS);
                    String outputFile;
                    // The TIN always goes to the same file name inside the project's calculate_tin
                    // directory.
                    outputFile = new File(tinDirectory, "tin_dataset.ovf").getPath();

                    RasterImage info = orbitDelaunay2D.createTIN(outputFile, progressMonitorx);
                    if (progressMonitorx != null) {
                        if (progressMonitorx.shouldCancel()) {
                            return OrbitNaming.getCancelledText();
                        }
                    }
                    // When createTIN returns null, nothing is read. The method still returns null,
                    // with an empty point list and minMax and calculatedHeights left null.
                    if (info != null) {
                        // Open the TIN dataset and fill up the point list (query on the TIN)
                        I_DataSet dataSet = openDataSet(outputFile);
                        DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
                        // For this run, activeCRS holds the CRS of the TIN dataset rather than
                        // that of the point cloud.
                        activeCRS = dataSetDescription.getCRS();

                        Model models[] = dataSet.getModels();
                        if (models == null || models.length == 0) {
                            // No model
                            Message.printError("ContourLinesDataType", "No models");
                            return "No models";
                        }
                        int tsize = models.length;
                        Message.print("ContourLinesDataType", "Check " + tsize + " model(s)");
                        for (int i = 0; i < tsize; i++) {
                            addPointsFromModel(models[i], progressMonitorx);
                        }
                        // The TIN dataset is closed in this class's own client, which also opened
                        // it. Points taken from the TIN are not thinned.
                        closeDataSet(outputFile);
                        if (progressMonitorx != null) {
                            if (progressMonitorx.shouldCancel()) {
                                return OrbitNaming.getCancelledText();
                            }
                        }
                        minMax = computeHeightRange(point3DList);
                        if (progressMonitorx != null) {
                            if (progressMonitorx.shouldCancel()) {
                                return OrbitNaming.getCancelledText();
                            }
                        }
                        calculatedHeights = computeContourHeights(minMax, contourStep);
                        Message.print("ContourLinesDataType", "Number of heights : " + calculatedHeights.length);
                    }
                } else {
                    Message.print("ContourLinesDataType", "Create point list with Point Cloud dataset");
                    String dataSetName = getActiveDataSetName();
                    activeCRS = activeDataSet.getDataSetDescription().getCRS();

                    SpatialArea area = null;
                    SPath spath = rangeOfInterest.getIncludedFence();
                    // A fence in the range of interest limits reading to its area. Without a
                    // fence, the whole cloud is read at level l.
                    if (spath != null) {
                        // The range of interest contains a fence
                        area = new SpatialArea(spath);
                    }

                    // The active dataset is a point cloud => create the list of all points
                    PointCloudReader reader = findPointCloudReader(dataSetName);
                    // Create the point cloud provider
                    PointCloudProvider provider = createPointCloudProvider(reader, l, this.getActiveCRS(), area, this.rangeOfInterest.getFenceIncludedCRS());
                    // The list is replaced rather than cleared, so a list obtained earlier from
                    // getPoint3DList is not filled by this run.
                    point3DList = new ArrayList<>();
                    if (provider != null) {
                        CloudPoint cp = null;
                        // Points are read until nextPoint returns null, and the provider is closed
                        // at that point.
                        do {
                            if (progressMonitorx != null) {
                                if (progressMonitorx.shouldCancel()) {
                                    return OrbitNaming.getCancelledText();
                                }
                            }
                            cp = provider.nextPoint();
                            if (cp != null) {
                                OPoint3D opoint3D = cp.getOPoint3D();
                                point3DList.add(opoint3D);
                            } else {
                                provider.close();
                                break;
                            }
                        } while (true);
                    }
                if (reader != null) {
                    reader.close();
                }
                // Only points read directly from the cloud are thinned, to at most 100000.
                point3DList = thinPointList(point3DList);
                Message.print("ContourLinesDataType", "Number of all cloud points : " + point3DList.size());

                if (progressMonitorx != null) {
                    if (progressMonitorx.shouldCancel()) {
                        return OrbitNaming.getCancelledText();
                    }
                }
                // An empty cloud, or a fence containing no points, makes computeHeightRange throw,
                // so the method returns "Error".
                minMax = computeHeightRange(point3DList);
                if (progressMonitorx != null) {
                    if (progressMonitorx.shouldCancel()) {
                        return OrbitNaming.getCancelledText();
                    }
                }
                calculatedHeights = computeContourHeights(minMax, contourStep);
                Message.print("ContourLinesDataType", "Number of heights : " + calculatedHeights.length);
                if (progressMonitorx != null) {
                    if (progressMonitorx.shouldCancel()) {
                        return OrbitNaming.getCancelledText();
                    }
                }
                }
            }
            Message.print("ContourLinesDataType", "Number of 3D-points = " + point3DList.size());
            return null;
        } catch (Exception e) {
            Message.printError("ContourLinesDataType", e, "Error while create point list");
            return "Error";
        }
    }

    /**
     * Keep at most about 100000 points of the list, taking them at a regular
     * increment.
     *
     * @param list The list of points
     * @return The thinned list
     */
    private static ArrayList<OPoint3D> thinPointList(ArrayList<OPoint3D> list) {
        ArrayList<OPoint3D> newList = new ArrayList<>();
        int max = 100 * 1000;
        int n = list.size();
        // The increment keeps the result at no more than 100000 points. 250000 points give inc = 3
        // and keep indices 0, 3, 6, ... (83334 points). 99999 points give inc = 1 and keep all of
        // them. Exactly 100000 give inc = 2 and keep 50000. An empty list gives an empty list.
        int inc = (n / max) + 1;
        Message.print("ContourLinesDataType", "Number of 3D-positions : " + n + " (increment : " + inc + ")");
        for (int i = 0; i < n; i = i + inc) {
            newList.add(list.get(i));
        }
        Message.print("ContourLinesDataType", "New list of 3D-positions : " + newList.size());
        return newList;
    }

    /**
     * The qualified name of the output .ovf file
     *
     * @return The qualified name
     */
    public final String getOutputOVFLocation() {
        // The .ovf, .olg and .ord outputs share one base name taken from the active dataset name
        // and differ only by extension. Calling getResultsDirectory also creates that directory.
        String uid = Files.split3(this.getActiveDataSetName())[1];
        File locationFile = new File(this.getResultsDirectory(), uid + ".ovf");
        return locationFile.getPath();
    }

    /**
     * The qualified name of the output .olg file
     *
     * @return The qualified name
     */
    public final String getOutputOLGLocation() {
        String uid = Files.split3(this.getActiveDataSetName())[1];
        File locationFile = new File(this.getResultsDirectory(), uid + ".olg");
        return locationFile.getPath();
    }

    /**
     * The qualified name of the output .ord file
     *
     * @return The qualified name
     */
    public final String getOutputORDLocation() {
        String uid = Files.split3(this.getActiveDataSetName())[1];
        File locationFile = new File(this.getResultsDirectory(), uid + ".ord");
        return locationFile.getPath();
    }

    /**
     * The name of the output dataset
     *
     * @return The dataset name
     */
    public final String getOutputUserName() {
        return this.getActiveUserName() + " Contour Lines";
    }

    public final UIFDesktop getDesktop() {
        return this.controlPanel.getDesktop();
    }

    /**
     * Get the orbit client.
     *
     * @return The orbit client
     */
    public final I_OrbitClient getOrbitClient() {
        // This returns the control panel's client, not the one this class opens in
        // openOrbitClient.
        return this.controlPanel.getOrbitClient();
    }

    /**
     * Get the distance between two contour heights in meters.
     *
     * @return The distance between two contour heights
     */
    public final double getContourStepSize() {
        return this.contourStepSize;
    }

    /**
     * Set the distance between to contour heights in meters
     *
     * @param contourStep The distance
     */
    public final void setContourStepSize(double contourStep) {
        this.contourStepSize = contourStep;
    }

    /**
     * Get true if the lines should be calculated with the TIN
     *
     * @return True: the TIN is needed, false otherwise
     */
    public final boolean calculateWithTin() {
        return this.calculateWithTin;
    }

    /**
     * Set true, if the lines should be calculated with the TIN
     *
     * @param calculateWithTin The usage TIN state
     */
    public final void setCalculateWithTin(boolean calculateWithTin) {
        this.calculateWithTin = calculateWithTin;
    }

    /**
     * Get the list of 3D points used to calculate contour lines
     *
     * @return The list containing 3D coordinates
     */
    public final ArrayList<OPoint3D> getPoint3DList() {
        return point3DList;
    }

    /**
     * Compute the minimum and maximum values in the list point3DList
     *
     * @return The array containing the smallest and largest value {min, max}
     */
    private static double[] computeHeightRange(ArrayList<OPoint3D> point3DList) {
        // The first element seeds min and max, so an empty list throws IndexOutOfBoundsException.
        // In createPointList this ends in the "Error" result.
        double z = point3DList.get(0).getZ();
        double minZ = z;
        double maxZ = z;
        for (int i = 0; i < point3DList.size(); i++) {
            z = point3DList.get(i).getZ();
            if (z < minZ) {
                minZ = z;
            }
            if (z > maxZ) {
                maxZ = z;
            }
        }
        return new double[]{minZ, maxZ};
    }

    /**
     * Calculate all h values
     *
     * @param minmax    An array containing the smallest and largest value
     * @param increment The distance between two heights
     * @return The list of all calculated h values
     */
    private static Double[] computeContourHeights(double minmax[], double increment) {
        // For example, {123.4, 157.9} with increment 10 gives the heights 130, 140 and 150.
        double min = minmax[0];
        double max = minmax[1];
        Message.print("ContourLinesDataType", "Min = " + min);
        Message.print("ContourLinesDataType", "Max = " + max);
        // The first height is the next multiple of increment strictly above the minimum.
        // With increment 10, a minimum of 123.4 or 119.6 gives 130 or 120. A minimum of
        // exactly 120 gives 130, so a height equal to the minimum is not
        // included. The remainder is moved into [0, increment), so a minimum of -23 gives -23 - 7
        // + 10 = -20.
        double h = min - ((min % increment) + increment) % increment + increment;
        List<Double> heights = new ArrayList<>();
        Message.print("ContourLinesDataType", "Add height : " + h);
        // The first height is always added, even when it lies above the maximum, so the result is
        // never empty.
        heights.add(h);
        double firstHeight = h;
        h = h + increment;
        // A zero increment skips the loop, so only the first value is returned.
        if (increment != 0) {
            // The h >= firstHeight test ends the loop at once for a negative increment. Without
            // it, h would keep falling and stay below max forever.
            while (h <= max && h >= firstHeight) {
                Message.print("ContourLinesDataType", "Add height : " + h);
                heights.add(h);
                h = h + increment;
            }
        }
        return heights.toArray(new Double[0]);
    }

    /**
     * Get the calculated minimum and maximum values
     *
     * @return The minimum and maximum value
     */
    public final double[] getMinMax() {
        // This is null from the start of createPointList until computeHeightRange has run.
        return this.minMax;
    }

    /**
     * Get the list of all calculated z-values
     *
     * @return The calculated z-values
     */
    public final Double[] getCalculatedHeights() {
        return this.calculatedHeights;
    }

    /**
     * Get the list of all projects for the main extension
     *
     * @param extName Name of the extension
     * @return The list of projects
     */
    public static ArrayList<OpenProject> getOclFiles(String extName) {
        return ManageProjectUtils.getProjectFiles(extName, "contourlines", TYPE);
    }
}
