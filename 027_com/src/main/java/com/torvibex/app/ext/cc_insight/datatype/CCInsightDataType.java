package com.torvibex.app.ext.cc_insight.datatype;

import com.torvibex.app.ext.cc_insight.control.ControlPanel;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.panorama.project.ProjectType;
import com.torvibex.app.ext.panorama.project.local.LocalProject;
import com.torvibex.app.ext.panorama.service.ServerProject;
import com.torvibex.app.framework.Application;
import com.torvibex.detection.insight.InsightDetector;
import com.torvibex.detection.insight.InsightDetectorManager;
import com.torvibex.detection.insight.detector.model.ContextInsightsDetector;
import com.torvibex.detection.insight.publics.InsightUtil;
import com.torvibex.detection.insight.scene.model.ContextScene;
import com.torvibex.detection.insight.scene.model.ScenePhoto;
import com.torvibex.detection.insight.scene.model.ScenePointCloud;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbitx.photo.project.PhotoProject;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;

import java.io.File;
import java.util.Properties;

/**
 * Manager for all Context Insights information (e.g. detector, files, etc.).
 * Additionally has some service methods.
 */
public final class CCInsightDataType {

    /**
     * The controlPanel is kept for the object's whole life. closeDataType clears every other field
     * but leaves the panel, so getExtensionDirectory and getApplication keep working after close.
     */
    private ControlPanel controlPanel;
    private InsightDetector detector;

    /**
     * The location and file-name fields are null until their setters run. canStartDetection
     * requires the ones that match the job type to be non-null, but it never checks their content
     * or whether the files exist.
     */
    private String detectorLocation;
    private String omrFileName;
    private String opcFileName;
    private String targetLocation;
    private File successfulJobDirectory;

    /**
     * Create new Context Insights data type manager.
     *
     * @param controlPanel Control panel
     * @param detector Detector
     */
    public CCInsightDataType(ControlPanel controlPanel, InsightDetector detector) {
        this.controlPanel = controlPanel;
        this.detector = detector;
    }

    /**
     * Get the extensions directory.
     *
     * @return Directory
     */
    public final File getExtensionDirectory() {
        return controlPanel.getExtensionDirectory();
    }

    /**
     * Get the application.
     *
     * @return Application
     */
    public final Application getApplication() {
        return controlPanel.getApplication();
    }

    /**
     * Close this Context Insights data type manager.
     */
    public final void closeDataType() {
        // Once the detector is gone, currentJobType returns null. Every job-type query then
        // answers false and getResultFile returns null, until a new instance is created.
        detector = null;
        detectorLocation = null;
        omrFileName = null;
        opcFileName = null;
        targetLocation = null;
        successfulJobDirectory = null;
    }

    /**
     * Get the current job type.
     *
     * @return Type or null
     */
    private String currentJobType() {
        // A null detector is treated as "no job type" so that callers get false instead of a
        // NullPointerException.
        if (detector == null) {
            return null;
        }
        return detector.getJobType();
    }

    /**
     * Check the passed Context Insights detector is the current used detector.
     *
     * @param jobType Job type
     * @return True or false
     */
    public final boolean isInsightDetector(String jobType) {
        String currentJobType;
        // A null jobType argument also gives false, because equals(null) is false.
        if ((currentJobType = currentJobType()) == null) {
            return false;
        }
        if (currentJobType.equals(jobType)) {
            return true;
        }
        return false;
    }

    /**
     * Check we can use the current detector for the given extern job type for
     * the purpose of processing it with the passed detector or not.
     *
     * @param detector Detector
     * @return True or false
     */
    public final boolean canUseThisDetectorForJobType(ContextInsightsDetector detector) {
        String jobType;
        // This parameter hides the detector field. The stored detector supplies only the job type,
        // and the passed one is what InsightUtil checks against it.
        if ((jobType = currentJobType()) == null) {
            return false;
        }
        return InsightUtil.canBeUsed(jobType, detector);
    }

    /**
     * Check we can use a mapping run file or not.
     *
     * @return True or false
     */
    public final boolean chooseMappingRun() {
        // Only the two image job types use a mapping run file. openAnnotationsStep accepts the
        // same set, so keep the two methods in step when adding a job type.
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT)) {
            return true;
        }
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION)) {
            return true;
        }
        return false;
    }

    /**
     * Check we can use a point cloud or not.
     *
     * @return True or false
     */
    public final boolean choosePointCloud() {
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION)) {
            return true;
        }
        return false;
    }

    /**
     * Check we can open the annotations step or not.
     *
     * @return True or false
     */
    public final boolean openAnnotationsStep() {
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT)) {
            return true;
        }
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION)) {
            return true;
        }
        return false;
    }

    /**
     * Check we have a segmentation job type or not.
     * @return True or false
     */
    public final boolean isSegmentationFile() {
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION)) {
            return true;
        }
        return false;
    }

    /**
     * Check we can start a detection job or not.
     *
     * @return True or false
     */
    public final boolean canStartDetection() {
        // The four variables are checked in a fixed order and the method stops at the first
        // missing one. Only one warning is logged per call, even if several variables are missing.
        if (System.getenv("CONTEXT_INSIGHTS_PYTHON") == null) {
            Message.printWarning(
                    "CCInsightDataType",
                    "No system variable '"
                            + "CONTEXT_INSIGHTS_PYTHON" + "' available!");
            return false;
        }
        if (System.getenv("CONTEXT_INSIGHTS_VENV") == null) {
            Message.printWarning(
                    "CCInsightDataType",
                    "No system variable '"
                            + "CONTEXT_INSIGHTS_VENV" + "' available!");
            return false;
        }
        if (System.getenv("CONTEXT_INSIGHTS") == null) {
            Message.printWarning(
                    "CCInsightDataType",
                    "No system variable '"
                            + "CONTEXT_INSIGHTS" + "' available!");
            return false;
        }
        if (System.getenv("CONTEXT_INSIGHTS_JOBQUEUE") == null) {
            Message.printWarning(
                    "CCInsightDataType",
                    "No system variable '"
                            + "CONTEXT_INSIGHTS_JOBQUEUE" + "' available!");
            return false;
        }
        // The image job types need the mapping run file and the point cloud type needs the point
        // cloud file. The target location is needed in every case. An unknown job type or no
        // detector gives false.
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT)) {
            if (detectorLocation == null
                    || omrFileName == null
                    || targetLocation == null) {
                return false;
            }
            return true;
        }
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION)) {
            if (detectorLocation == null
                    || omrFileName == null
                    || targetLocation == null) {
                return false;
            }
            return true;
        }
        if (isInsightDetector(InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION)) {
            if (detectorLocation == null
                    || opcFileName == null
                    || targetLocation == null) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Get the Context Insights detector.
     *
     * @return Detector or null
     */
    public final InsightDetector getInsightDetector() {
        return detector;
    }

    /**
     * Set the detector location.
     *
     * @param detectorLocation Location
     */
    public final void setDetectorLocation(String detectorLocation) {
        this.detectorLocation = detectorLocation;
    }

    /**
     * Get the detector location.
     *
     * @return String or null
     */
    public final String getDetectorLocation() {
        return detectorLocation;
    }

    /**
     * Set omr file name.
     *
     * @param omrFileName File name
     */
    public final void setOmrFileName(String omrFileName) {
        this.omrFileName = omrFileName;
    }

    /**
     * Get the omr file name.
     *
     * @return File name
     */
    public final String getOmrFileName() {
        return omrFileName;
    }

    /**
     * Set omr point cloud name.
     *
     * @param opcFileName File name
     */
    public final void setOpcFileName(String opcFileName) {
        this.opcFileName = opcFileName;
    }

    /**
     * Get the omr point cloud name.
     *
     * @return String or null
     */
    public final String getOpcFileName() {
        return opcFileName;
    }

    /**
     * Set the target folder name.
     *
     * @param targetLocation Target folder location
     */
    public final void setTargetLocation(String targetLocation) {
        this.targetLocation = targetLocation;
    }

    /**
     * Get the target folder location.
     *
     * @return Folder location
     */
    public final String getTargetLocation() {
        return targetLocation;
    }

    /**
     * Set the successfully job directory.
     *
     * @param successfullyJobDirectory Directory
     */
    public final void setSuccessfullyJobDirectory(File successfullyJobDirectory) {
        this.successfulJobDirectory = successfullyJobDirectory;
    }

    /**
     * Clear the successfully job directory.
     */
    public final void clearSuccessfullyJobDirectory() {
        this.successfulJobDirectory = null;
    }

    /**
     * Check we can open the annotations step or not.
     *
     * @return True or false
     */
    public final boolean canOpenAnnotationsStep() {
        // The annotations step needs three things: an image job type, a result file that exists on
        // disk now, and a mapping run file name.
        if (openAnnotationsStep()) {
            boolean canStart = hasResult();
            canStart = canStart && getOmrFileName() != null;
            if (!canStart) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Search in the job directory for a result file and get some if one could
     * be found.
     *
     * @return File or null
     */
    public final File getResultFile() {
        // There is no result until a successful job directory is set.
        // clearSuccessfullyJobDirectory returns the object to this state.
        if (successfulJobDirectory == null) {
            return null;
        }
        return InsightUtil.getResultFile(currentJobType(), successfulJobDirectory);
    }

    /**
     * Check if we have a result directory, etc. or not.
     *
     * @return True or false
     */
    public final boolean hasResult() {
        File dir;
        // The existence check runs on every call, so a result deleted after the job finished
        // counts as no result.
        if ((dir = getResultFile()) != null) {
            return dir.exists();
        }
        return false;
    }

    // Services ---------------------------------------------------------------
    /**
     * Get a job directory for the given target path. If the path not exists
     * then create one.
     *
     * @param dirPath Target folder path
     * @return Target directory
     */
    public static File createJobDirectory(String dirPath) {
        // A null dirPath makes the File constructor throw a NullPointerException before
        // InsightUtil is reached.
        return InsightUtil.createJobDirectory(new File(dirPath), ControlPanel.CC_INSIGHT_DIALOG_TITLE);
    }

    /**
     * Load a header project from the passed project's file path. In case of an
     * error then return null.
     *
     * @return Project or null
     */
    private static Project loadProjectFrom(String projectFile) {
        // A null path, a project that fails to load and any exception all end as null. Callers
        // cannot tell these cases apart, and only exceptions are logged.
        if (projectFile == null) {
            return null;
        }
        try {
            ServerProject serverProject;
            if ((serverProject = ServerProject.loadProject(projectFile)) == null) {
                return null;
            }
            return serverProject.getProject();
        } catch (Exception ex) {
            Message.printError(
                    "CCInsightDataType",
                    ex,
                    "Error while get mapping run.");
            return null;
        }
    }

    /**
     * Add photos to the passed context scene.
     *
     * @param localProject Local project
     * @param dataSet Data set
     * @param extension File name extension
     * @param contextScene Scene
     * @throws Exception potential exception
     */
    private static void addPhotosToScene(
            ProjectType localProject,
            I_DataSet dataSet,
            String extension,
            ContextScene contextScene) throws Exception {
        ObjectWrapper wrapper;
        // A project without this data set adds nothing to the scene. This is not an error.
        if (dataSet == null) {
            return;
        }
        /**
         * All contained photos of the data set.
         */
        ObjectWrapper[] photos;
        photos = Project.getPhotosFromDataSet(dataSet, null, null);
        for (int i = 0; i < photos.length; i++) {
            wrapper = photos[i];
            String[] fileNames;
            /**
             * All file names for a photo.
             */
            if ((fileNames
                    = localProject.getPhotoImageFileNames(
                            wrapper, false, false, new MBoolean(false)))
                    != null) {
                String cameraName
                        = PhotoProject.getCameraName(
                                wrapper.asDataSetObject());
                for (int j = 0; j < fileNames.length; j++) {
                    /**
                     * File name.
                     */
                    String fileName;
                    if (FileSystem.exists(fileName = fileNames[j])) {
                        if (fileName.endsWith(extension)) {
                            ScenePhoto scenePhoto;
                            /**
                             * Scene photo.
                             */
                            scenePhoto
                                    = new ScenePhoto(cameraName, fileName);
                            // Add the scene photo to this collection
                            contextScene.addPhoto(scenePhoto);
                        }
                    }
                }
            }
        }
    }

    /**
     * Create the needed context scene for that detector.
     *
     * @param jobType Job type
     * @param projectFile Project file
     * @param target Point cloud data set name
     * @return Context scene or null
     */
    public static ContextScene createContextScene(
            String jobType,
            String projectFile,
            String target) {
        try {
            ContextScene contextScene = null;
            // A null jobType throws a NullPointerException here. The catch below logs it and
            // returns null.
            if (jobType.equals(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT)
                    || jobType.equals(
                            InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION)) {
                Project serverProject;
                if ((serverProject = loadProjectFrom(projectFile)) == null) {
                    return null;
                }
                ProjectType projectType;
                // Photo file names are read through the local project type, so any other project
                // type gives no scene at all.
                if (!((projectType = serverProject.getType()) instanceof LocalProject)) {
                    return null;
                }
                // The scene is created before any photo is found. It can therefore come back with
                // no photos, which checkContextScene reports as a failure.
                contextScene = new ContextScene();
                String extension = serverProject.getPhotoFileExtension();
                I_DataSet dataSet;
                // Load the panorama photos
                dataSet = serverProject.getDataSet("Panorama");
                addPhotosToScene(projectType, dataSet, extension, contextScene);
                // Load the planar photos
                dataSet = serverProject.getDataSet("Planar");
                addPhotosToScene(projectType, dataSet, extension, contextScene);
            } else if (jobType.equals(
                    InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION)) {
                // A point cloud job without a target returns null, not an empty scene.
                if (target != null) {
                    I_OrbitClient client;
                    client = OrbitClientFactory.create();
                    client.open();
                    I_DataSet dataSet;
                    // If the data set does not open, contextScene stays null and the client is
                    // still closed.
                    if ((dataSet = client.openDataSet(target)) != null) {
                        String userName = dataSet.getUserName();
                        String crs = dataSet.getDataSetDescription().getCRS();
                        String dataSetName = dataSet.getDataSetName();
                        /**
                         * Spatial bounds.
                         */
                        SpatialBounds bounds = dataSet.getBounds();
                        CRSSpatialBounds spatialBounds = new CRSSpatialBounds(crs, bounds);
                        // Get the scene point cloud
                        ScenePointCloud pointCloud;
                        pointCloud = new ScenePointCloud(userName, dataSetName, spatialBounds);
                        contextScene = new ContextScene();
                        contextScene.addPointCloud(pointCloud);
                    }
                    client.close();
                } else {
                    return null;
                }
            }
            // A job type outside the three known ones leaves contextScene null.
            return contextScene;
        } catch (Exception ex) {
            Message.printError(
                    "CCInsightDataType",
                    ex,
                    "Error while create context scene.");
            return null;
        }
    }

    /**
     * Check context scene is correct or not.
     *
     * @param jobType Job type from detector
     * @param contextScene Context scene or null
     * @return Error or null
     */
    public static String checkContextScene(String jobType, ContextScene contextScene) {
        // jobType must not be null. This method has no catch, so a null would throw to the caller.
        if (jobType.equals(InsightDetectorManager.JOB_TYPE_IMAGE_2D_OBJECT)
                || jobType.equals(
                        InsightDetectorManager.JOB_TYPE_IMAGE_2D_SEGMENTATION)) {
            if (contextScene == null) {
                return "Failed: No original images";
            }
            if (!contextScene.hasPhotoCollection()) {
                return "Failed: No original images";
            }
        } else if (jobType.equals(
                InsightDetectorManager.JOB_TYPE_POINTCLOUD_3D_SEGMENTATION)) {
            if (contextScene == null) {
                return "Failed: No point cloud";
            }
            if (!contextScene.hasPointCloudCollection()) {
                return "Failed: No point cloud";
            }
        } else if (contextScene == null) {
            return "No context scene created!";
        }
        return null;
    }

    /**
     * Write the context scene into the passed file.
     *
     * @param sceneFile Scene file
     * @param contextScene Context scene
     * @return Error or null
     */
    public static String createSceneFile(String sceneFile, ContextScene contextScene) {
        try {
            // Set the context scene
            boolean created = InsightUtil.createSceneFile(
                    sceneFile, contextScene);
            Message.print(
                    "CCInsightDataType",
                    "Scene file created? " + created);
            // The two error strings let the caller tell a false result apart from an exception.
            // null means the file was written.
            if (!created) {
                return "No scene file created!";
            }
        } catch (Exception ex) {
            Message.printError(
                    "CCInsightDataType",
                    ex,
                    "Error while create scene file.");
            return "Error create scene file!";
        }
        return null;
    }

    /**
     * Create the oci file for Context Insights. Needed to know there exists a
     * file for in the Context Insights job queue which detector should be used
     * for the files (e.g. oriented mapping run file and point cloud file).
     *
     * @param ociFile OCI file
     * @param jobType Job type
     * @param detectorPath Detector location
     * @param mappingRunFile Mapping run file
     * @param pointCloudFile Point cloud file
     * @return True or false
     */
    public static boolean createOciFile(
            File ociFile,
            String jobType,
            String detectorPath,
            String mappingRunFile,
            String pointCloudFile) {
        try {
            // create the properties of the OCI
            /**
             * Properties.
             */
            Properties ociProperties;

            // No target location is passed here, unlike getProperties, so the OCI file carries
            // only the job type, the detector and the input files.
            ociProperties = InsightUtil.getOciProperties(
                    jobType,
                    detectorPath,
                    mappingRunFile,
                    pointCloudFile,
                    null);
            // Create the OCI file
            return InsightUtil.createOciFile(ociFile, ociProperties);
        } catch (Exception ex) {
            Message.printError(
                    "CCInsightDataType",
                    ex,
                    "Error creating oci file");
            return false;
        }
    }

    /**
     * Get the context insights properties for the current job.
     *
     * @return Properties
     */
    public final Properties getProperties() {
        String omrFileName;
        String opcFileName;
        omrFileName = null;
        opcFileName = null;
        // A file name is passed only for the job type that uses it. For example, a point cloud
        // name stored during an image job is left out.
        if (chooseMappingRun()) {
            omrFileName = getOmrFileName();
        }
        if (choosePointCloud()) {
            opcFileName = getOpcFileName();
        }

        return InsightUtil.getOciProperties(
                currentJobType(),
                getDetectorLocation(),
                omrFileName,
                opcFileName,
                getTargetLocation());
    }
}
