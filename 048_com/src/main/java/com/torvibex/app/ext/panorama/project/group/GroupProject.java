package com.torvibex.app.ext.panorama.project.group;

import com.torvibex.app.ext.mapping.model.MappingUser;
import com.torvibex.app.ext.mapping.request.ListRunsReply;
import com.torvibex.app.ext.mapping.request.ListRunsRequest;
import com.torvibex.app.ext.mapping.util.pointcloud.PointCloudMeasurement;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectManager;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.wizard.ChooseRunsStep;
import com.torvibex.app.ext.panorama.project.wizard.CreateRunGroupStep;
import com.torvibex.app.ext.panorama.project.wizard.CreateRunGroupWizard;
import com.torvibex.app.ext.panorama.trajectory.Trajectory;
import com.torvibex.app.ext.panorama.util.ImageUpdateListener;
import com.torvibex.app.ext.panorama.util.MapCanvasUpdater;
import com.torvibex.app.ext.publisher.declaration.ProjectDeclaration;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSet;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetPermissions;
import com.torvibex.orbit.core.dataset.StandardGroup;
import com.torvibex.orbit.core.dataset.transform.MergedDataSet;
import com.torvibex.orbit.core.dataset.transform.MergedModel;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.photo.photo.PhotoImage;
import com.torvibex.orbitx.photo.photo.PhotoProjection;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.generic.Pair;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.login.ServerLogin;
import com.torvibex.tool.memory.MemoryUse;
import com.torvibex.tool.memory.MemoryUser;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.network.I_Service;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.wizard2.StandardWizard;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;

/**
 * A group project that contains several panorama projects (which are projects of type 'run').
 */
public final class GroupProject implements ProjectManager.Context, ProjectType, MemoryUser {

    /** The project type */
    public static final String TYPE = "group";

    /** The project type */
    public static final String TYPE_DESCRIPTION = Settings.getLanguage("ext_panorama.group.type.description", "Group Project");

    /** The build context */
    private ProjectManager projectManager;

    /** The project on which this context is built */
    private Project project;

    /** The configuration. */
    private Properties configuration;

    /** The run manager to build runs of this group project */
    private ProjectManager runManager;

    /** The orbit client used by this run */
    private I_OrbitClient orbitClient;

    /** The runs of this group. */
    private Project[] runs;

    /** Lock for thread safety. */
    private Object lock = new Object();

    /** The merged envelope dataset */
    private MergedDataSet envelopeMerged;

    /** The envelope dataset */
    private I_DataSet envelopeDataSet;

    /** The merged simplified trajectory dataset */
    private MergedDataSet simplifiedTrajectoryMerged;

    /** The simplified trajectory dataset */
    private I_DataSet simplifiedTrajectoryDataSet;

    /** The merged trajectory dataset */
    private MergedDataSet trajectoryMerged;

    /** The trajectory dataset */
    private I_DataSet trajectoryDataSet;

    /** The merged panorama dataset */
    private MergedDataSet panoramaMerged;

    /** The panorama dataset */
    private I_DataSet panoramaDataSet;

    /** The merged planar dataset */
    private MergedDataSet planarMerged;

    /** The planar dataset */
    private I_DataSet planarDataSet;

    /** The merged pointcloud dataset */
    private MergedDataSet pointCloudMerged;

    /** The pointcloud dataset */
    private I_DataSet pointCloudDataSet;

    /** The pointcloud ortho RGB merged dataset. */
    private MergedDataSet pointCloudOrthoRGBMerged;

    /** The pointcloud ortho intensity merged dataset. */
    private MergedDataSet pointCloudOrthoIntensityMerged;

    /** The pointcloud ortho height merged dataset. */
    private MergedDataSet pointCloudOrthoHeightMerged;

    /** The pointcloud ortho fixed merged dataset. */
    private MergedDataSet pointCloudOrthoFixedMerged;

    /** The pointcloud ortho RGB dataset. */
    private I_DataSet pointCloudOrthoRGBDataSet;

    /** The pointcloud ortho intensity dataset. */
    private I_DataSet pointCloudOrthoIntensityDataSet;

    /** The pointcloud ortho height dataset. */
    private I_DataSet pointCloudOrthoHeightDataSet;

    /** The pointcloud ortho fixed dataset. */
    private I_DataSet pointCloudOrthoFixedDataSet;

    /** The merged panoramas ortho dataset */
    private MergedDataSet panoramasOrthoMerged;

    /** The panoramas ortho dataset */
    private I_DataSet panoramasOrthoDataSet;

    /** The create new run group wizard */
    private StandardWizard wizard;

    /**
     * Constructor
     * @param projectManager A run maker
     * @param project The project on which this context is built
     * @throws Exception if an error occurs.
     */
    public GroupProject(ProjectManager projectManager, Project project) throws Exception {
        this.projectManager = projectManager;
        this.project = project;

        // Create the run orbit client.
        orbitClient = OrbitClientFactory.create();
        // This client is separate from the outer context's client. The runs' datasets are opened
        // on it, and close() closes it.
        orbitClient.open();

        // Update the map canvas on dataset changes
        if(projectManager.getDesktop() != null) {
            orbitClient.addDataSetListener(new MapCanvasUpdater(projectManager.getDesktop().getViewportComponent()));
        }

        // Create the run manager.
        runManager = new ProjectManager(2, this, projectManager.getExtensionHome(), projectManager.getDesktop(), null, projectManager.getProjectListDirectory(), projectManager.getRunListDirectory());

        // Load the runs.
        loadRuns();

        // Create the group panoramas dataset (if any).
        // NB : Getting the dataset will add it to the list of datasets
        getPanoramaDataSet();

        // Create the group planars dataset (if any).
        getPlanarDataSet();
    }

    /**
     * Load the runs of this group project.
     * @throws Exception if an error occurs.
     */
    private void loadRuns() throws Exception {
        // Load the configuration.
        configuration = Resources.getProperties(project.getProjectFile().getPath());
        // With no configuration file the group loads with an empty configuration instead of
        // failing.
        if(configuration == null) {
            Message.printError("GroupProject", "Cannot find project configuration '" + project.getProjectFile().getPath() + "'");
            configuration = new Properties();
        }

        // Load the run list.
        String[] runList = configuration.getProperty("RunList", "").split(",");

        Message.print("GroupProject", "Adding " + runList.length + " runs to project '" + project.getName() + "'");

        ArrayList<Project> runsArray = new ArrayList<Project>();

        // With a desktop, run declarations come from the server in one request. Without one, they
        // are read from <name>.ini files in the run list directory.
        if(projectManager.getDesktop() != null) {
            // We are within the desktop application. Build the project declarations by asking the server
            I_Service service = projectManager.getContext().getExtensionServer();
            String loginId = projectManager.getContext().getServerLogin().getLoginId();

            ProjectDeclaration[] runDeclarations = ((ListRunsReply) service.process(new ListRunsRequest(loginId, false))).getProjectDeclarations();

            for(int i = 0; i < runList.length; i++) {
                Message.print("GroupProject", "Adding project run '" + runList[i] + "'");

                // Get the run declaration
                ProjectDeclaration run;
                // Names with no server declaration are skipped, so the runs array can be shorter
                // than RunList and its indexes need not match RunList indexes.
                if((run = ProjectDeclaration.find(runDeclarations, runList[i])) == null) {
                    Message.printError("GroupProject", "Run declaration '" + runList[i] + "' not found");
                    continue;
                }

                // Add the run
                runsArray.add(new Project(runManager, run, project.getResourceMapper()));
            }
        }
        else {
            // Build the project declarations from the run declaration files
            // in the project run list directory
            for(int i = 0; i < runList.length; i++) {
                // Each run is guarded separately, so a bad declaration file skips only that run.
                try {
                    Message.print("GroupProject", "Adding project run '" + runList[i] + "'");

                    // Get the run declaration file
                    File f;
                    if(!(f = new File(projectManager.getRunListDirectory(), runList[i] + ".ini")).exists()) {
                        Message.printError("GroupProject", "Run declaration file '" + f + "' not found");
                        continue;
                    }

                    // Get the run declaration from its declaration file
                    Properties runProperties = Resources.getProperties(f.getPath());
                    ProjectDeclaration run = new ProjectDeclaration(runList[i], runProperties);

                    // Update the variable 'ProjectFileExists'
                    run.updateProjectFileExists();
                    Message.print("GroupProject", "Run updateProjetFileExists result: " + run.getProjectFileExists());

                    // Add the run
                    runsArray.add(new Project(runManager, run, project.getResourceMapper()));
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while adding run '" + runList[i] + "'");
                }
            }
        }

        // The runs keep the order of RunList, minus the skipped names. The merge, nearest-photo
        // ties and trajectory order all follow this order.
        runs = runsArray.toArray(new Project[0]);
    }

    /**
     * Get the configuration.
     * @return The configuration.
     */
    public final Properties getConfiguration() {
        return configuration;
    }

    /**
     * Get the list of runs of the specified project file.
     * @param projectFile The project file.
     * @return The list of runs.
     * @throws Exception if an error occurs.
     */
    public static String[] getRunList(File projectFile) throws Exception {
        // Returns null, never an empty array, for a missing file, unreadable properties or a blank
        // list. getListOfRuns instead returns {""} for a blank list.
        if(projectFile == null || !projectFile.exists()) {
            return null;
        }

        // Load the properties.
        Properties properties;
        if((properties = Resources.getProperties(projectFile.getPath())) == null) {
            // No properties.
            return null;
        }

        // Get the list of runs.
        String runList;
        if((runList = properties.getProperty("RunList", "")).trim().length() == 0) {
            return null;
        }

        return runList.split(",");
    }

    /**
     * Get the list of runs.
     * @return The list of runs.
     */
    public final String[] getListOfRuns() {
        // A blank RunList gives {""}, not an empty array.
        return configuration.getProperty("RunList", "").split(",");
    }

    /**
     * Get the list of users.
     * @return The list of users
     */
    public final String[] getListOfUsers() {
        // A blank UserList gives {""}, not an empty array.
        return configuration.getProperty("UserList", "").split(",");
    }

    /**
     * Get the run list of runs.
     * @return The run list of runs.
     */
    public final Project[] getRuns() {
        return runs;
    }

    /**
     * Find a run based on its name.
     * @param runName The run name.
     * @return The run.
     */
    public final Project findRun(String runName) {
        for(Project run : runs) {
            // The match ignores case and the first matching run wins. Returns null when no run
            // matches.
            if(run.getName().equalsIgnoreCase(runName)) {
                return run;
            }
        }

        return null;
    }

    @Override
    public final String getType() {
        return TYPE;
    }

    @Override
    public final String getTypeDescription() {
        return TYPE_DESCRIPTION;
    }

    @Override
    public final void resetResources() throws Exception {
        // Each close failure is only logged, so the remaining datasets are still closed. The
        // fields are nulled even after a failure, so the next getter builds a new group dataset.
        synchronized(lock) {
            // Close the panorama dataset
            if(panoramaDataSet != null) {
                try {
                    panoramaDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing dataset");
                }
            }
            panoramaDataSet = null;

            // Close the planar dataset
            if(planarDataSet != null) {
                try {
                    planarDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing dataset");
                }
            }
            planarDataSet = null;

            // Close the pointcloud dataset
            if(pointCloudDataSet != null) {
                try {
                    pointCloudDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing dataset");
                }
            }
            pointCloudDataSet = null;

            // Close the envelope dataset
            if(envelopeDataSet != null) {
                try {
                    envelopeDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing dataset");
                }
            }
            envelopeDataSet = null;

            // Close the simplified trajectory dataset
            if(simplifiedTrajectoryDataSet != null) {
                try {
                    simplifiedTrajectoryDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing dataset");
                }
            }
            simplifiedTrajectoryDataSet = null;

            // Close the trajectory dataset
            if(trajectoryDataSet != null) {
                try {
                    trajectoryDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing dataset");
                }
            }
            trajectoryDataSet = null;

            // Close the pointcloud ortho and panoramas ortho datasets
            closePointCloudOrthoRGBDataSet();
            closePointCloudOrthoIntensityDataSet();
            closePointCloudOrthoHeightDataSet();
            closePointCloudOrthoFixedDataSet();
            closePanoramasOrthoDataSet();
        }

        // Call all runs.
        for(Project project : runs) {
            // The runs are reset outside the lock, after the group datasets that merge their data
            // are closed.
            project.getType().resetResources();
        }
    }

    @Override
    public final void close() {
        // Reset (and close) the resources
        try {
            // Group datasets are closed before the runs whose datasets they merge.
            resetResources();
        }
        catch(Exception e) {
            Message.printError("GroupProject", e, "Error while closing resources");
        }

        // Close all runs
        for(Project run : runs) {
            run.close();
        }
        // An empty array, not null, so every loop that forwards to the runs does nothing after
        // close.
        runs = new Project[0];

        // Close the client (if any)
        if(orbitClient != null) {
            try {
                orbitClient.close();
            }
            catch(Exception e) {
                Message.printError("GroupProject", e, "Error while closing run orbit client");
            }
        }
        // After close, getOrbitClient returns null.
        orbitClient = null;
    }

    @Override
    public final I_DataSet getDataSet(String id) throws Exception {
        // Ids are matched ignoring case. An unknown id returns null rather than throwing.
        if(id.equalsIgnoreCase("Panorama")) {
            return getPanoramaDataSet();
        }
        else if(id.equalsIgnoreCase("Planar")) {
            return getPlanarDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloud")) {
            return getPointCloudDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoRGB")) {
            return getPointCloudOrthoRGBDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoIntensity")) {
            return getPointCloudOrthoIntensityDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoHeight")) {
            return getPointCloudOrthoHeightDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoFixed")) {
            return getPointCloudOrthoFixedDataSet();
        }
        else if(id.equalsIgnoreCase("PanoramasOrtho")) {
            return getPanoramasOrthoDataSet();
        }
        else if(id.equalsIgnoreCase("Envelope")) {
            return getEnvelopeDataSet();
        }
        else if(id.equalsIgnoreCase("TrajectorySimplified")) {
            return getSimplifiedTrajectoryDataSet();
        }
        else if(id.equalsIgnoreCase("Trajectory")) {
            return getTrajectoryDataSet();
        }
        else {
            return null;
        }
    }

    @Override
    public final void closeDataSet(String id) throws Exception {
        if(id.equalsIgnoreCase("Panorama")) {
            synchronized(lock) {
                // Close the merged photo dataset
                if(panoramaDataSet != null) {
                    try {
                        panoramaDataSet.close();
                    }
                    catch(Exception e) {
                        Message.printError("GroupProject", e, "Error while closing photo dataset");
                    }
                }
                panoramaDataSet = null;
            }
        }
        else if(id.equalsIgnoreCase("Planar")) {
            synchronized(lock) {
                // Close the merged planar dataset
                if(planarDataSet != null) {
                    try {
                        planarDataSet.close();
                    }
                    catch(Exception e) {
                        Message.printError("GroupProject", e, "Error while closing photo dataset");
                    }
                }
                planarDataSet = null;
            }
        }
        else if(id.equalsIgnoreCase("PointCloud")) {
            synchronized(lock) {
                // Close the merged pointcloud dataset
                if(pointCloudDataSet != null) {
                    try {
                        pointCloudDataSet.close();
                    }
                    catch(Exception e) {
                        Message.printError("GroupProject", e, "Error while closing pointcloud dataset");
                    }
                }
                pointCloudDataSet = null;
            }
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoRGB")) {
            closePointCloudOrthoRGBDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoIntensity")) {
            closePointCloudOrthoIntensityDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoHeight")) {
            closePointCloudOrthoHeightDataSet();
        }
        else if(id.equalsIgnoreCase("PointCloudOrthoFixed")) {
            closePointCloudOrthoFixedDataSet();
        }
        else if(id.equalsIgnoreCase("PanoramasOrtho")) {
            closePanoramasOrthoDataSet();
        }
        else if(id.equalsIgnoreCase("Envelope")) {
            closeEnvelopeDataSet();
        }
        else if(id.equalsIgnoreCase("TrajectorySimplified")) {
            closeSimplifiedTrajectoryDataSet();
        }
        else if(id.equalsIgnoreCase("Trajectory")) {
            closeTrajectoryDataSet();
        }
    }

    /**
     * Create a group dataset merging the run datasets with the specified name.
     * @param id The dataset name.
     * @param permissions The edition permissions to be given to the group dataset.
     * @return A MergedDataSet and the dataset added to the client.
     * @throws Exception if an error occurs.
     */
    private Pair<MergedDataSet, I_DataSet> createGroupDataSet(String id, DataSetPermissions permissions) throws Exception {
        Message.print("GroupProject", "Creating group dataset (" + id + ") for project '" + project.getProjectFile() + "'");

        String crs = null;
        // Collect the run datasets having the CRS of the first one
        ArrayList<I_DataSet> runs = new ArrayList<I_DataSet>();
        // The local list shadows the field: from here on "runs" holds the run datasets being
        // merged, and "this.runs" holds the run projects.
        for(Project run : this.runs) {
            try {
                I_DataSet child;
                if((child = run.getDataSet(id)) == null) {
                    // The run has no dataset with this id
                    continue;
                }

                String runCRS = child.getDataSetDescription().getCRS();
                if(runs.size() == 0) {
                    crs = runCRS;
                }

                // The first run that has the dataset fixes the group CRS, and runs in any other
                // CRS are left out of the merge with only a log line. A run whose CRS is null
                // throws here and is skipped by the catch below; while nothing has been collected
                // yet, the next run sets the CRS again.
                if(!runCRS.equalsIgnoreCase(crs)) {
                    Message.print("GroupProject", "Run '" + run.getProjectFileName() + "' CRS '" + runCRS + "' differs from first run CRS '" + crs + "'");
                }
                else {
                    runs.add(child);
                }
            }
            catch(Exception e) {
                Message.printError("GroupProject", "Error while getting dataset '" + id + "' from run '" + run.getProjectFileName() + "'");
            }
        }
        // When no run has the dataset, both halves of the pair are null. The lazy getters then
        // keep their field null, so every later call runs this method again.
        if(runs.size() == 0) {
            // No run has this dataset
            return new Pair<MergedDataSet, I_DataSet>(null, null);
        }

        // Get the group dataset file path.
        String dataSetFileName = new File(project.getProjectDirectory(), "group." + id + ".dataset").getPath();
        DataSetDescription dataSetDescription = new DataSetDescription(dataSetFileName);
        // The first collected run's user name is the default name of the group dataset.
        dataSetDescription.setUserName(((DataSet)runs.get(0)).getDataSetDescription().getUserName());

        // Read the ORD file.
        String ordFileName = project.getProjectDirectoryName() + "/group." + id + ".ord";
        Message.print("GroupProject", "Group ORD file? " + FileSystem.exists(ordFileName));
        if(FileSystem.exists(ordFileName)) {
            ResourceDescriptor descriptor = ResourceDescriptor.read(ordFileName);
            descriptor.processDataSetDescription(dataSetDescription, false);
        }

        // These fixed names are set after the ORD file is read, so they override any name it sets.
        // The first run's name only applies when neither the ORD file nor this list gives one.
        if(id.equalsIgnoreCase("Panorama")) {
            dataSetDescription.setUserName("Panoramas");
        }
        if(id.equalsIgnoreCase("Planar")) {
            dataSetDescription.setUserName("Planars");
        }
        if(id.equalsIgnoreCase("PointCloud")) {
            dataSetDescription.setUserName("Point Cloud");
        }

        // The CRS and data type are set after the ORD file is read, so the descriptor cannot
        // change them. The data type always comes from the first collected run.
        dataSetDescription.setCRS(crs);
        dataSetDescription.setDataType(((DataSet)runs.get(0)).getDataSetDescription().getDataType());

        // Create the merged dataset
        Message.print("GroupProject", "Merging " + runs.size() + " run datasets (crs " + crs + ")");
        // Every collected run dataset must be a DataSet instance, because the array is a DataSet
        // array and the user name and data type above are read through a DataSet cast.
        MergedDataSet merged = new MergedDataSet(dataSetDescription, permissions, runs.toArray(new DataSet[0]));

        // This is the outer context's client, not this group's own client (the field is shadowed
        // by this local), so the merged dataset is registered where the desktop data layer list
        // looks for it below.
        I_OrbitClient orbitClient = projectManager.getContext().getOrbitClient();

        // Add to the client
        I_DataSet dataSet = orbitClient.addDataSet(StandardGroup.create(merged), merged);

        // Update the dataset check box of the merged dataset in the data layer
        if(projectManager.getDesktop() != null) {
            DataSetItem item;
            // The desktop list item is found by the dataset file path and made visible.
            if( (item = projectManager.getDesktop().getDataSetList().find(dataSetFileName)) != null ) {
                item.setVisible(true);
            }
        }

        return new Pair<MergedDataSet, I_DataSet>(merged, dataSet);
    }

    /**
     * Get the panoramas dataset envelope dataSet.
     * @return The envelope dataSet
     * @throws Exception if an error occurs.
     */
    public final I_DataSet getEnvelopeDataSet() throws Exception {
        // The check outside the lock skips locking once the dataset exists. The second check
        // inside the lock keeps two threads from both creating it.
        if(envelopeDataSet != null) {
            return envelopeDataSet;
        }
        synchronized(lock) {
            if(envelopeDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("Envelope", DataSetPermissions.NO_EDITING);
                envelopeMerged = pair.getElement0();
                envelopeDataSet = pair.getElement1();
            }
            return envelopeDataSet;
        }
    }

    /**
     * Close the panoramas dataset envelope dataSet.
     * @throws Exception if an error occurs.
     */
    public final void closeEnvelopeDataSet() throws Exception {
        synchronized(lock) {
            // Close the dataset
            if(envelopeDataSet != null) {
                try {
                    envelopeDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing envelope dataset");
                }
            }
            envelopeDataSet = null;
        }
    }

    /**
     * Get the simplified trajectory dataSet.
     * @return The simplified trajectory dataSet
     * @throws Exception if an error occurs.
     */
    public final I_DataSet getSimplifiedTrajectoryDataSet() throws Exception {
        if(simplifiedTrajectoryDataSet != null) {
            return simplifiedTrajectoryDataSet;
        }
        synchronized(lock) {
            if(simplifiedTrajectoryDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("TrajectorySimplified", DataSetPermissions.NO_EDITING);
                simplifiedTrajectoryMerged = pair.getElement0();
                simplifiedTrajectoryDataSet = pair.getElement1();
            }
            return simplifiedTrajectoryDataSet;
        }
    }

    /**
     * Close the simplified trajectory dataSet.
     * @throws Exception if an error occurs.
     */
    public final void closeSimplifiedTrajectoryDataSet() throws Exception {
        synchronized(lock) {
            // Close the dataset
            if(simplifiedTrajectoryDataSet != null) {
                try {
                    simplifiedTrajectoryDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing simplified trajectory dataset");
                }
            }
            simplifiedTrajectoryDataSet = null;
        }
    }

    /**
     * Get the trajectory dataSet.
     * @return The trajectory dataSet
     * @throws Exception if an error occurs.
     */
    public final I_DataSet getTrajectoryDataSet() throws Exception {
        if(trajectoryDataSet != null) {
            return trajectoryDataSet;
        }
        synchronized(lock) {
            if(trajectoryDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("Trajectory", DataSetPermissions.NO_EDITING);
                trajectoryMerged = pair.getElement0();
                trajectoryDataSet = pair.getElement1();
            }
            return trajectoryDataSet;
        }
    }

    /**
     * Close the trajectory dataSet.
     * @throws Exception if an error occurs.
     */
    public final void closeTrajectoryDataSet() throws Exception {
        synchronized(lock) {
            // Close the dataset
            if(trajectoryDataSet != null) {
                try {
                    trajectoryDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing trajectory dataset");
                }
            }
            trajectoryDataSet = null;
        }
    }

    /**
     * Get the group dataset merging all the photo datasets of the runs of this group project.
     * @return The group dataset.
     * @throws Exception if an error occurs.
     */
    private I_DataSet getPanoramaDataSet() throws Exception {
        if(panoramaDataSet != null) {
            return panoramaDataSet;
        }
        synchronized(lock) {
            if(panoramaDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("Panorama", DataSetPermissions.NO_EDITING);
                panoramaMerged = pair.getElement0();
                panoramaDataSet = pair.getElement1();
            }
            return panoramaDataSet;
        }
    }

    /**
     * Get the group dataset merging all the planar datasets of the runs of this group project.
     * @return The group dataset.
     * @throws Exception if an error occurs.
     */
    private I_DataSet getPlanarDataSet() throws Exception {
        if(planarDataSet != null) {
            return planarDataSet;
        }
        synchronized(lock) {
            if(planarDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("Planar", DataSetPermissions.NO_EDITING);
                planarMerged = pair.getElement0();
                planarDataSet = pair.getElement1();
            }
            return planarDataSet;
        }
    }

    @Override
    public final boolean hasOnlinePhotos() {
        // Forward the query to all runs.
        for(Project run : runs) {
            // True as soon as any run has online photos.
            if(run.getType().hasOnlinePhotos()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int getPhotoCount(String photoType) throws Exception {
        // Sum the photo counts of all runs.
        int count = 0;
        for(Project run : runs) {
            // The group count is the sum of the run counts for the type.
            count += run.getType().getPhotoCount(photoType);
        }
        return count;
    }

    /**
     * Get the merged photo dataset for the specified type.
     * @param photoType The photo type.
     * @return The merged photo dataset.
     */
    private MergedDataSet getMergedDataSet(String photoType) {
        // Only "Panorama" and "Planar" map to a merged dataset. Any other type logs a warning and
        // yields null. The result is also null until the matching dataset has been built with at
        // least one run.
        if(photoType.equalsIgnoreCase("Panorama")) {
            return panoramaMerged;
        }
        else if(photoType.equalsIgnoreCase("Planar")) {
            return planarMerged;
        }
        else {
            // Should not happen!
            Message.printWarning("GroupProject", "Unknown photo type '" + photoType + "'");
            return null;
        }
    }

    /**
     * Get the id of the merged model of the specified run.
     * @param photoType The photo type.
     * @param run The run
     * @return The id of the merged model.
     * @throws Exception if an error occurs.
     */
    public final Long findGroupModelId(String photoType, Project run) throws Exception {
        // Find the merged model in the group dataset.
        MergedModel model;
        if((model = findMergedModel(photoType, run)) == null) {
            return null;
        }
        return model.getModelId();
    }

    /**
     * Find the run that the specified merged model refers to.
     * @param photoType The photo type
     * @param modelId The merged model id
     * @return The run
     * @throws Exception if an error occurs.
     */
    public final Project findRun(String photoType, long modelId) throws Exception {
        MergedModel mergedModel;
        // Returns null when the model id is not part of the group dataset.
        if((mergedModel = getMergedDataSet(photoType).getMergedModel(modelId)) == null) {
            return null;
        }
        return findRunForModel(photoType, mergedModel);
    }

    /**
     * Find the merged model that the specified run refers to.
     * @param photoType The photo type
     * @param run The run
     * @return The merged model
     * @throws Exception if an error occurs.
     */
    private MergedModel findMergedModel(String photoType, Project run) throws Exception {
        MergedModel[] mergedModels = getMergedDataSet(photoType).getMergedModels();
        for(int i = 0; i < mergedModels.length; i++) {
            MergedModel model;
            // A merged model is matched to a run by identity (==) of its first source dataset with
            // the run's photo dataset. The run must return the same instance that was merged, and
            // only the first source counts.
            I_DataSet source = (I_DataSet)(model = mergedModels[i]).getSourceDataSets()[0];
            if(source == run.getPhotoDataSet(photoType)) {
                 return model;
            }
        }
        Message.printWarning("GroupProject", "Merged model not found for run '" + run.getProjectFileName() + "'");
        return null;
    }

    /**
     * Find the run corresponding to the specified model
     * @param photoType The photo type
     * @param mergedModel The merged model
     * @return The run
     * @throws Exception If an error occurs.
     */
    private Project findRunForModel(String photoType, MergedModel mergedModel) throws Exception {
        // The first source dataset of the merged model identifies the run. Any further sources are
        // not looked at.
        I_DataSet source = (I_DataSet)mergedModel.getSourceDataSets()[0];
        for(Project run : runs) {
            if(run.getPhotoDataSet(photoType) == source) {
                return run;
            }
        }
        Message.print("GroupProject", "Failed to find the run of merged model " + mergedModel.getModelDefinition().getId() + " '" + source.getDataSetName() + "'");
        return null;
    }

    /**
     * Find the photo and the run of a photo of the group project
     * @param wrapper The photo wrapper
     * @return A pair consisting of the run and a photo wrapper according to the run
     * @throws Exception If an error occurs.
     */
    private Pair<Project, ObjectWrapper> resolvePhoto(ObjectWrapper wrapper) throws Exception {
        String photoType;
        if((photoType = project.getPhotoType(wrapper)) == null) {
            return null;
        }

        MergedModel mergedModel;
        if((mergedModel = getMergedDataSet(photoType).getMergedModel(wrapper.getModelId())) == null) {
            Message.print("GroupProject", "Failed to find merged model " + wrapper.getModelId() + " for " + wrapper);
            return null;
        }

        Project run;
        if((run = findRunForModel(photoType, mergedModel)) == null) {
            Message.print("GroupProject", "Failed to find the run for " + wrapper);
            return null;
        }

        // This translates the group photo to the run's own dataset and its first source model id
        // and keeps the same underlying object. The run can then answer queries in its own terms.
        I_DataSet source = (I_DataSet)mergedModel.getSourceDataSets()[0];
        ModelDefinition modelDefinition = source.getModelDefinition(mergedModel.getSourceModelIds()[0]);
        ObjectWrapper photo = new ObjectWrapper(source, modelDefinition, wrapper.getObject());

        return new Pair<Project, ObjectWrapper>(run, photo);
    }

    /**
     * Find the run that the specified photo of the group project belongs to.
     * @param wrapper The photo wrapper
     * @return The run.
     * @throws Exception If an error occurs.
     */
    public final Project findOriginalRun(ObjectWrapper wrapper) throws Exception {
        // Same resolution as resolvePhoto, but without logging and without building a run wrapper.
        String photoType;
        if((photoType = project.getPhotoType(wrapper)) == null) {
            return null;
        }

        MergedModel mergedModel;
        if((mergedModel = getMergedDataSet(photoType).getMergedModel(wrapper.getModelId())) == null) {
            return null;
        }

        Project run;
        if((run = findRunForModel(photoType, mergedModel)) == null) {
            return null;
        }

        return run;
    }

    @Override
    public final ObjectWrapper[] findPhotos(String photoType, MappingUser user, String boundsCRS, SpatialBounds bounds, boolean multiplePanoramas) throws Exception {
        // With multiplePanoramas set each run is still queried, but its result is discarded and an empty array
        // is returned.
        if(multiplePanoramas) {
            // Forward the query to the runs.
            for(Project run : runs) {
                run.getType().findPhotos(photoType, user, boundsCRS, bounds, multiplePanoramas);
            }
            return new ObjectWrapper[0];
        }

        // Forward the query to the runs.
        ArrayList<ObjectWrapper> photos = new ArrayList<ObjectWrapper>();
        for(Project run : runs) {
            MergedModel model;
            if((model = findMergedModel(photoType, run)) == null) {
                continue;
            }
            for(ObjectWrapper photo : run.getType().findPhotos(photoType, user, boundsCRS, bounds, multiplePanoramas)) {
                // Run results are rewrapped with the group photo dataset and the run's merged
                // model definition, so callers only ever see group model ids. Runs with no merged
                // model contribute nothing.
                photos.add(new ObjectWrapper(project.getPhotoDataSet(photoType), model.getModelDefinition(), photo.getObject()));
            }
        }

        return photos.toArray(new ObjectWrapper[0]);
    }

    @Override
    public final ObjectWrapper findPhoto(String photoType, MappingUser user, long modelId, long photoId) throws Exception {
        // Find the model with the specified id.
        MergedModel[] mergedModels = getMergedDataSet(photoType).getMergedModels();
        for(int i = 0; i < mergedModels.length; i++) {
            MergedModel model;
            // The model is matched by the id of the merged model definition, which is the id
            // carried by group wrappers.
            if((model = mergedModels[i]).getModelDefinition().getId() == modelId) {
                Project run;
                if((run = findRunForModel(photoType, model)) == null) {
                    Message.print("GroupProject", "Failed to find the run for " + modelId);
                    return null;
                }

                // The group model id is translated to the run's own model id through the first
                // source model id before the run is queried.
                long runModelId = model.getSourceModelIds()[0];
                ObjectWrapper photo = run.getType().findPhoto(photoType, user, runModelId, photoId);

                return new ObjectWrapper(project.getPhotoDataSet(photoType), model.getModelDefinition(), photo.getObject());
            }
        }

        Message.print("GroupProject", "Failed to find the merged model " + modelId);
        return null;
    }

    /**
     * @param run The photo's run
     * @param photo A photo wrapper
     * @param localCRS A local CRS
     * @param position A position
     * @return the 2D distance between a photo and a position
     * @throws Exception if an error occurs.
     */
    private static double distanceToPhoto(Project run, ObjectWrapper photo, String localCRS, Point2D.Double position) throws Exception {
        Coord3dDouble photoPosition = run.getPhotoPosition3(photo, localCRS).getCoordinate();
        // Height is set to 0 and the distance is 2D, so only x and y affect which photo is
        // nearest.
        Coord3dDouble orbitPosition = new Coord3dDouble(position.x, position.y, 0.0);
        return CoordinateUtils.distance2D(photoPosition, orbitPosition);
    }

    @Override
    public final ObjectWrapper findNearestPhoto(String photoType, MappingUser user, Point2D.Double position) throws Exception {
        ObjectWrapper nearestPhoto = null;
        Project nearestRun = null;
        // The group photo dataset's CRS is the first run's CRS, so each run photo is converted
        // into one common CRS before distances are compared. The position is taken to be in that
        // CRS.
        String localCRS = project.getPhotoDataSet(photoType).getDataSetDescription().getCRS();
        for(Project run : runs) {
            ObjectWrapper photo;
            if((photo = run.getType().findNearestPhoto(photoType, user, position)) != null) {
                if(nearestPhoto == null) {
                    nearestPhoto = photo;
                    nearestRun = run;
                }
                else {
                    // The comparison is strict, so on equal distances the earlier run in the list
                    // keeps the photo. The current best distance is recomputed on each comparison.
                    if(distanceToPhoto(run, photo, localCRS, position) < distanceToPhoto(nearestRun, nearestPhoto, localCRS, position)) {
                        nearestPhoto = photo;
                        nearestRun = run;
                    }
                }
            }
        }

        if(nearestPhoto == null) {
            return null;
        }

        MergedModel mergedModel;
        if((mergedModel = findMergedModel(photoType, nearestRun)) == null) {
            return null;
        }

        return new ObjectWrapper(project.getPhotoDataSet(photoType), mergedModel.getModelDefinition(), nearestPhoto.getObject());
    }

    @Override
    public final ObjectWrapper[] findNearbyPhotos(MappingUser user, ObjectWrapper photo) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        ObjectWrapper runPhoto = pair.getElement1();

        ObjectWrapper[] photos;
        if((photos = run.getType().findNearbyPhotos(user, runPhoto)) == null) {
            return null;
        }

        String photoType;
        if((photoType = project.getPhotoType(photo)) == null) {
            return null;
        }

        MergedModel mergedModel;
        if((mergedModel = findMergedModel(photoType, run)) == null) {
            return null;
        }

        ObjectWrapper[] results = new ObjectWrapper[photos.length];
        for(int i = 0; i < photos.length; i++) {
            // Nearby photos all come from the same run, so they share that run's merged model
            // definition.
            results[i] = new ObjectWrapper(project.getPhotoDataSet(photoType), mergedModel.getModelDefinition(), photos[i].getObject());
        }

        return results;
    }

    @Override
    public final String getPhotoLocalCRS(ObjectWrapper photo) {
        try {
            Pair<Project, ObjectWrapper> pair;
            if((pair = resolvePhoto(photo)) == null) {
                return null;
            }
            Project run = pair.getElement0();
            photo = pair.getElement1();
            return run.getType().getPhotoLocalCRS(photo);
        }
        catch(Exception e) {
            // Checked exceptions are wrapped because this method declares none.
            throw new RuntimeException("GroupProject : Error while getting local CRS", e);
        }
    }

    @Override
    public final String[] getPhotoAttributeName(ObjectWrapper photo, String attName) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getPhotoAttributeName(photo, attName);
    }

    @Override
    public final Object getPhotoAttribute(ObjectWrapper photo, String attName, MBoolean found) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        ObjectWrapper runPhoto = pair.getElement1();

        Object attributeValue = run.getType().getPhotoAttribute(runPhoto, attName, found);
        // PhotoId is prefixed with the run name so ids stay distinct across runs. For example, run
        // "R1" with id 42 gives "R1/42". A run that reports no PhotoId makes this throw rather
        // than return an unprefixed value.
        if(attName.equalsIgnoreCase("PhotoId")) {
            // Prefix the photo id with the run name.
            if(!found.get()) {
                throw new RuntimeException("GroupProject : Failed to get the 'PhotoId' attribute for " + photo);
            }
            attributeValue = run.getName() + "/" + attributeValue;
        }

        return attributeValue;
    }

    @Override
    public final String[] getPhotoImageFileNames(ObjectWrapper photo) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getPhotoImageFileNames(photo);
    }

    @Override
    public final String[] getPhotoImageFileNames(ObjectWrapper photo, String cameraName) throws Exception {
        // The camera name is ignored; all image files of the photo are returned.
        return getPhotoImageFileNames(photo);
    }

    @Override
    public final String[] getPhotoImageFileNames(ObjectWrapper photo, boolean absolute, boolean single, MBoolean availableImage) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getPhotoImageFileNames(photo, absolute, single, availableImage);
    }

    @Override
    public final PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo, String localCRS, boolean requireImage, boolean useCache) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getPhotoProjection(user, photo, localCRS, requireImage, useCache);
    }

    @Override
    public final PhotoProjection getPhotoProjection(MappingUser user, ObjectWrapper photo, String localCRS, boolean requireImage, boolean useCache, boolean useLocalCRS) throws Exception {
        // The useLocalCRS flag is ignored.
        return getPhotoProjection(user, photo, localCRS, requireImage, useCache);
    }

    @Override
    public final BufferedImage getProcessedPhotoPart(MappingUser user, ObjectWrapper photo, int outputWidth, int outputHeight, int rectX, int rectY, int rectWidth, int rectHeight, Properties processProperties) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getProcessedPhotoPart(user, photo, outputWidth, outputHeight, rectX, rectY, rectWidth, rectHeight, processProperties);
    }

    @Override
    public final PhotoImage getPhotoImage(MappingUser user, ObjectWrapper photo, String cameraName, Properties processProperties, ImageUpdateListener listener, BufferedImage deviceImage) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getPhotoImage(user, photo, cameraName, processProperties, listener, deviceImage);
    }

    @Override
    public final PhotoProject getVirtualPanoramas(ObjectWrapper photo) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getVirtualPanoramas(photo);
    }

    /**
     * Get the group dataSet merging all the pointcloud datasets of the runs of this group project.
     * @return The group dataSet.
     * @throws Exception if an error occurs.
     */
    private I_DataSet getPointCloudDataSet() throws Exception {
        if(pointCloudDataSet != null) {
            return pointCloudDataSet;
        }
        synchronized(lock) {
            if(pointCloudDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("PointCloud", DataSetPermissions.NO_EDITING);
                pointCloudMerged = pair.getElement0();
                pointCloudDataSet = pair.getElement1();
            }
            return pointCloudDataSet;
        }
    }

    /**
     * Get the RGB pointcloud ortho merged dataset.
     * @return The RGB pointcloud ortho merged dataset.
     * @throws Exception If an error occurs.
     */
    public final I_DataSet getPointCloudOrthoRGBDataSet() throws Exception {
        if(pointCloudOrthoRGBDataSet != null) {
            return pointCloudOrthoRGBDataSet;
        }

        synchronized(lock) {
            if(pointCloudOrthoRGBDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("PointCloudOrthoRGB", DataSetPermissions.NO_EDITING);
                pointCloudOrthoRGBMerged = pair.getElement0();
                pointCloudOrthoRGBDataSet = pair.getElement1();
            }
            return pointCloudOrthoRGBDataSet;
        }
    }

    /**
     * Close the RGB ortho pointcloud merged dataset.
     * @throws Exception If an error occurs.
     */
    public final void closePointCloudOrthoRGBDataSet() throws Exception {
        synchronized(lock) {
            if(pointCloudOrthoRGBDataSet != null) {
                try {
                    pointCloudOrthoRGBDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing pointcloud ortho dataset");
                }
            }
            pointCloudOrthoRGBDataSet = null;
        }
    }

    /**
     * Get the Intensity pointcloud ortho merged dataset.
     * @return The Intensity pointcloud ortho merged dataset.
     * @throws Exception If an error occurs.
     */
    public final I_DataSet getPointCloudOrthoIntensityDataSet() throws Exception {
        if(pointCloudOrthoIntensityDataSet != null) {
            return pointCloudOrthoIntensityDataSet;
        }
        synchronized(lock) {
            if(pointCloudOrthoIntensityDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("PointCloudOrthoIntensity", DataSetPermissions.NO_EDITING);
                pointCloudOrthoIntensityMerged = pair.getElement0();
                pointCloudOrthoIntensityDataSet = pair.getElement1();
            }
            return pointCloudOrthoIntensityDataSet;
        }
    }

    /**
     * Close the Intensity ortho pointcloud merged dataset.
     * @throws Exception If an error occurs.
     */
    public final void closePointCloudOrthoIntensityDataSet() throws Exception {
        synchronized(lock) {
            if(pointCloudOrthoIntensityDataSet != null) {
                try {
                    pointCloudOrthoIntensityDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing pointcloud ortho dataset");
                }
            }
            pointCloudOrthoIntensityDataSet = null;
        }
    }

    /**
     * Get the Height pointcloud ortho merged dataset.
     * @return pointCloudOrthoHeightDataSet
     * @throws Exception If an error occurs.
     */
    public final I_DataSet getPointCloudOrthoHeightDataSet() throws Exception {
        if(pointCloudOrthoHeightDataSet != null) {
            return pointCloudOrthoHeightDataSet;
        }

        synchronized(lock) {
            if(pointCloudOrthoHeightDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("PointCloudOrthoHeight", DataSetPermissions.NO_EDITING);
                pointCloudOrthoHeightMerged = pair.getElement0();
                pointCloudOrthoHeightDataSet = pair.getElement1();
            }
            return pointCloudOrthoHeightDataSet;
        }
    }

    /**
     * Close the Height ortho pointcloud merged dataset.
     * @throws Exception If an error occurs.
     */
    public final void closePointCloudOrthoHeightDataSet() throws Exception {
        synchronized(lock) {
            if(pointCloudOrthoHeightDataSet != null) {
                try {
                    pointCloudOrthoHeightDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing pointcloud ortho dataset");
                }
            }
            pointCloudOrthoHeightDataSet = null;
        }
    }

    /**
     * Get the Fixed pointcloud ortho merged dataset.
     * @return pointCloudOrthoFixedDataSet
     * @throws Exception If an error occurs.
     */
    public final I_DataSet getPointCloudOrthoFixedDataSet() throws Exception {
        if(pointCloudOrthoFixedDataSet != null) {
            return pointCloudOrthoFixedDataSet;
        }
        synchronized(lock) {
            if(pointCloudOrthoFixedDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("PointCloudOrthoFixed", DataSetPermissions.NO_EDITING);
                pointCloudOrthoFixedMerged = pair.getElement0();
                pointCloudOrthoFixedDataSet = pair.getElement1();
            }
            return pointCloudOrthoFixedDataSet;
        }
    }

    /**
     * Close the Fixed ortho pointcloud merged dataset.
     * @throws Exception If an error occurs.
     */
    public final void closePointCloudOrthoFixedDataSet() throws Exception {
        synchronized(lock) {
            if(pointCloudOrthoFixedDataSet != null) {
                try {
                    pointCloudOrthoFixedDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing pointcloud ortho dataset");
                }
            }
            pointCloudOrthoFixedDataSet = null;
        }
    }

    /**
     * Get the panoramas ortho merged dataset.
     * @return The panoramas ortho merged dataset.
     * @throws Exception If an error occurs.
     */
    public final I_DataSet getPanoramasOrthoDataSet() throws Exception {
        if(panoramasOrthoDataSet != null) {
            return panoramasOrthoDataSet;
        }

        synchronized(lock) {
            if(panoramasOrthoDataSet == null) {
                Pair<MergedDataSet, I_DataSet> pair = createGroupDataSet("PanoramasOrtho", DataSetPermissions.NO_EDITING);
                panoramasOrthoMerged = pair.getElement0();
                panoramasOrthoDataSet = pair.getElement1();
            }
            return panoramasOrthoDataSet;
        }
    }

    /**
     * Close the panoramas ortho merged dataset.
     * @throws Exception If an error occurs.
     */
    public final void closePanoramasOrthoDataSet() throws Exception {
        synchronized(lock) {
            if(panoramasOrthoDataSet != null) {
                try {
                    panoramasOrthoDataSet.close();
                }
                catch(Exception e) {
                    Message.printError("GroupProject", e, "Error while closing panoramas ortho dataset");
                }
            }
            panoramasOrthoDataSet = null;
        }
    }

    @Override
    public final boolean hasPointCloud(MappingUser user, ObjectWrapper photo) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return false;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().hasPointCloud(user, photo);
    }

    @Override
    public final PointCloudMeasurement getPointCloudIntersection(MappingUser user, ObjectWrapper photo, double x, double y) throws Exception {
        Pair<Project, ObjectWrapper> pair;
        if((pair = resolvePhoto(photo)) == null) {
            return null;
        }

        Project run = pair.getElement0();
        photo = pair.getElement1();

        return run.getType().getPointCloudIntersection(user, photo, x, y);
    }

    @Override
    public final Trajectory[] getTrajectories() throws Exception {
        ArrayList<Trajectory> trajectoryList = new ArrayList<Trajectory>();
        for(Project run : runs) {
            Trajectory[] trajectories;

            // Runs without trajectories are skipped. The result is the runs' trajectories joined
            // in run order and is empty, never null, when there are none.
            if( (trajectories = run.getType().getTrajectories()) == null) {
                continue;
            }
            for(Trajectory t : trajectories) {
                trajectoryList.add(t);
            }
        }

        return trajectoryList.toArray(new Trajectory[0]);
    }

    @Override
    public final boolean canEditProjectProperties() {
        return true;
    }

    @Override
    public final void editProjectProperties(PanoramaViewer viewer) {
        // The wizard is created once and reused. Its run selection and group declaration are reset
        // from this project each time before it is shown.
        if(wizard == null) {
            wizard = CreateRunGroupWizard.createCreateRunGroupWizard(viewer.getWizardContext(), viewer, true);
        }

        ChooseRunsStep chooseRunsStep;

        (chooseRunsStep = CreateRunGroupWizard.getChooseRunsStep(wizard)).setSelectedRuns(getListOfRuns());

        CreateRunGroupStep createRunGroupStep;
        (createRunGroupStep = CreateRunGroupWizard.getCreateRunGroupStep(wizard)).setSelectedRunGroup(project.getDeclaration());

        CreateRunGroupWizard.initialiseCreateRunGroupWizard(wizard);

        viewer.getWizardContext().showWizard(wizard, wizard.getComponent());

        CreateRunGroupWizard.setFocusOnComponent(wizard);
    }

    @Override
    public final void showAnnotationsStep(String photographId, boolean showAll) {
        // Nothing to do for a group project.
    }

    @Override
    public final boolean canOpenAnotherRunOrProject() {
        // Veto the opening of another project while the create run group wizard is showing.

        if( (wizard != null) && wizard.getComponent().isShowing() ) { return false; }

        return true;
    }

    @Override
    public final I_OrbitClient getOrbitClient() {
        return orbitClient;
    }

    @Override
    public final I_DataSet addDataSet(Project run, String dataSetFileName, String userName) throws Exception {
        // Open an independent dataset with the client of this group.
        return orbitClient.openDataSetWithPermissions(dataSetFileName, DataSetPermissions.NO_EDITING);
    }

    @Override
    public final ServerLogin getServerLogin() {
        return projectManager.getContext().getServerLogin();
    }

    @Override
    public final I_Service getExtensionServer() {
        return projectManager.getContext().getExtensionServer();
    }

    @Override
    public final MoMaDataType getMoMaDataType() {
        return projectManager.getContext().getMoMaDataType();
    }

    @Override
    public final void addMemoryUse(MemoryUse memoryUse) {
        try {
            // Run memory use is reported under a "runs" entry. Any failure is only logged, so a
            // memory report never throws from here.
            memoryUse = memoryUse.add("runs");
            for(Project run : runs) {
                run.addMemoryUse(memoryUse);
            }
        }
        catch(Exception e) {
            Message.printError("GroupProject", "Error while getting memory use");
        }
    }
}
