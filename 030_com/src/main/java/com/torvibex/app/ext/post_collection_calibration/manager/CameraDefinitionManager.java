package com.torvibex.app.ext.post_collection_calibration.manager;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.app.ext.post_collection_calibration.model.CameraDefinition;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.tool.image.util.ImageUtil;
import com.torvibex.tool.message.Message;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;

/**
 * This class aims to store the information of camera definitions such as name,
 * directory, calibration file, CRS, photo dimension and user name. Camera definitions are
 * instances of the CameraDefinition class.
 */
public class CameraDefinitionManager {

    // ORBit client to open/close data sets.
    private I_OrbitClient orbitClient;

    //The list of camera definition
    private ArrayList<CameraDefinition> cameraDefinitions;

    /**
     * Constructor
     *
     * @param project The current project
     *
     */
    public CameraDefinitionManager(Project project) {

        /* open the ORBit client */
        try {
            // A failure to create or open the client is only logged, and loading below still runs
            // with whatever client was assigned.
            orbitClient = OrbitClientFactory.create();
            orbitClient.open();
        } catch (Exception e) {
            Message.printError("CameraDefinitionManager", e, "Error while opening orbit client");
        }

        /* load the camera definitions of the project */
        cameraDefinitions = loadCameraDefinitions(orbitClient, project);
        Message.print("CameraDefinitionManager", "- Number of camera-definitions : " + cameraDefinitions.size());

    }

    /**
     * This methods aims to close the ORBit client
     *
     */
    public void closeOrbitClient() {
        // Close errors are logged rather than rethrown, so callers cannot tell whether the close
        // succeeded.
        try {
            orbitClient.close();
        } catch (Exception e) {
            Message.printError("CameraDefinitionManager", e, "Error while closing orbit client");
        }
    }

    /**
     * This methods aims to get the CRS from a given camera-definition.
     *
     * @param orbitClient The orbit client
     * @param locationFile The details of photo locations
     * @return CRS of the photos of the CameraDefinition
     */
    private static String getPhotoCrs(I_OrbitClient orbitClient, File locationFile) {

        // A null CRS makes loadCameraDefinitions skip the camera, so a missing locations file
        // rules it out.
        if (locationFile == null) {
            return null;
        }

        try {
            String locationFilePath = locationFile.getPath();
            I_DataSet dataSet = orbitClient.openDataSet(locationFilePath);
            if (dataSet == null) {
                return null;
            }
            DataSetDescription dataSetDescription = dataSet.getDataSetDescription();
            if (dataSetDescription == null) {
                return null;
            }
            // The CRS is read before the data set is closed on the next line.
            String crs = dataSetDescription.getCRS();
            orbitClient.closeDataSet(locationFilePath);
            return crs;
        } catch (Exception e) {
            Message.printError("CameraDefinitionManager", e, "Error while get photo CRS");
            return null;
        }

    }

    /**
     * This methods aims to get the first model user name of the camera
     * definition
     *
     * @param orbitClient The orbit client
     * @param locationFile The details of locations
     * @return The first model user name
     */
    private static String getFirstModelUserName(I_OrbitClient orbitClient, File locationFile) {

        // Unlike the CRS and photo dimension, a null user name does not stop the camera definition
        // from being created.
        if (locationFile == null) {
            return null;
        }

        try {
            I_DataSet dataSet = orbitClient.openDataSet(locationFile.getPath());
            if (dataSet == null) {
                return null;
            }
            //get models
            Model[] models = dataSet.getModels();
            if (models == null || models.length == 0) {
                return null;
            }
            //get 1st model
            Model model = models[0];
            // Only the first model's definition supplies the user name; the other models are
            // ignored.
            return model.getDefinition().getUserName();
        } catch (Exception e) {
            Message.printError("CameraDefinitionManager", e, "Error while get username of the first model");
            return null;
        }

    }

    /**
     * This methods aims to get the dimension of photos of a camera definition
     *
     * @param project The current project
     * @param cameraDirectory The camera directory
     * @return The dimension of photos for a given camera-definition
     */
    private static Dimension getPhotoDimension(Project project, File cameraDirectory) {

        if (project != null && cameraDirectory != null) {

            try {

                String photoFileExt = project.getPhotoFileExtension();

                // Photos are looked up in the "original" subfolder of the camera directory, after
                // passing it through MappingUtil.checkLinkDirectory.
                File originalDir = MappingUtil.checkLinkDirectory(new File(cameraDirectory, "original"), false);

                if (originalDir.exists()) {
                    // The size of this one image, found using the project's photo extension, is
                    // used as the photo dimension for the whole camera.
                    File imageFile = CalibrationManager.getImageFile(originalDir, photoFileExt);
                    if (imageFile != null) {
                        return ImageUtil.getImageSize(imageFile.getPath());
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }

            } catch (Exception e) {
                Message.printError("CameraDefinitionManager", e, "Error while get photo dimension");
                return null;
            }

        } else {
            return null;
        }

    }

    /**
     * This methods aims to get the list of camera definition of a project
     *
     * @param orbitClient The orbit client
     * @param project The current project
     * @return The list of camera definition of the given project
     */
    private static ArrayList<CameraDefinition> loadCameraDefinitions(I_OrbitClient orbitClient, Project project) {

        ArrayList<CameraDefinition> cameraDefinitions = new ArrayList<>();

        File projectDirectory = project.getProjectDirectory();

        // A missing project directory gives an empty list, not an error.
        if (!projectDirectory.exists()) {
            return cameraDefinitions;
        }

        /*Look for "locations.ovt" file*/
        for (File cameraDir : projectDirectory.listFiles()) {
            // Only subdirectories accepted by MappingUtil.isImageDirectory are treated as cameras;
            // other entries are ignored.
            if (MappingUtil.isImageDirectory(cameraDir)) {
                File locationsFile = null;
                String fileType;
                File[] cameraFiles = cameraDir.listFiles();
                // locationsFile is reset to null after every entry that does not match, so after
                // the loop it is non-null only when the break was reached. The first match wins,
                // and because the whole path is tested with endsWith, a name such as
                // "old_locations.ovt" also matches.
                for (int j = 0; j < cameraFiles.length; j++) {
                    locationsFile = cameraFiles[j];
                    if (locationsFile.isFile()) {
                        fileType = locationsFile.getPath();                 //get the file path
                        if (fileType.endsWith("locations.ovt")) { //if the file is locations.ovt
                            break;
                        }
                    }
                    locationsFile = null;
                }

                // A camera needs a locations file, a CRS and a photo dimension, checked in that
                // order. If any is missing, that camera is skipped with an error and the scan goes
                // on to the next directory.
                if (locationsFile != null) {

                    /*Get the camera-definition crs*/
                    String crs = getPhotoCrs(orbitClient, locationsFile);

                    if (crs != null) {

                        /*Get photo dimension*/
                        Dimension photoDimension = getPhotoDimension(project, cameraDir);

                        if (photoDimension != null) {

                            String cameraName = cameraDir.getName();

                            /*Get the user name*/
                            String userName = getFirstModelUserName(orbitClient, locationsFile);

                            /*Create the camera definition*/
                            CameraDefinition cameraDefinition = new CameraDefinition(cameraName, cameraDir, locationsFile, crs, photoDimension, userName);
                            cameraDefinitions.add(cameraDefinition);
                            Message.print("CameraDefinitionManager", "Camera definition is created");

                        } else {
                            Message.printError("CameraDefinitionManager", "No photo dimension available");
                        }

                    } else {
                        Message.printError("CameraDefinitionManager", "No photo CRS available");
                    }

                } else {
                    Message.printError("CameraDefinitionManager", "No 'locations.ovt' found in camera directory");
                }

            }
        }

        return cameraDefinitions;

    }

    /**
     * This methods aims to get the list of camera definition
     *
     * @return The list of camera definition
     */
    public CameraDefinition[] getCameraDefinitions() {
        // Returns a new array each time, so changes to it do not alter the manager's list.
        return cameraDefinitions.toArray(new CameraDefinition[0]);
    }

}
