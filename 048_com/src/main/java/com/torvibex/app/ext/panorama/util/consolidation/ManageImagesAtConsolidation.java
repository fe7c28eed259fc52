package com.torvibex.app.ext.panorama.util.consolidation;

import com.torvibex.app.ext.mapping.util.MappingUtil;
import com.torvibex.app.ext.panorama.client.PanoramaPhotoData;
import com.torvibex.app.ext.panorama.client.PanoramaViewer;
import com.torvibex.app.ext.panorama.client.PhotoSpatialViewer;
import com.torvibex.app.ext.panorama.datatype.MoMaDataType;
import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeContentTypes;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeRestriction;
import com.torvibex.orbit.core.object.attribute.AttributeRestrictionItem;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.viewer.Viewer;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This class is used during the consolidation to manage the deleted images.
 */
public final class ManageImagesAtConsolidation {

    // The current panorama viewer.
    private PanoramaViewer panoramaViewer;

    // The list with the deleted images.
    private HashMap<String, CRSCoordinate> deletedImages;

    /**
     * Constructor.
     */
    public ManageImagesAtConsolidation(PanoramaViewer panoramaViewer) {
        this.panoramaViewer = panoramaViewer;
        deletedImages = new HashMap<String, CRSCoordinate>();
    }

    /**
     * Get the meta data directory.
     */
    private static File findMetaDataDirectory(MoMaDataType dataType) {
        if (dataType == null) {
            return null;
        }
        Project project = dataType.getProject();
        if (project == null) {
            return null;
        }
        File projectDirectory = project.getProjectDirectory();
        File metaDataDirectory = MappingUtil.getMetaDataDirectory(projectDirectory);
        // Null means there is nothing to manage. No directory is ever created here, and callers
        // simply return.
        if (metaDataDirectory.exists()) {
            return metaDataDirectory;
        } else {
            return null;
        }
    }

    /**
     * Get the file with the locations of the deleted images.
     */
    private static File getLocationsFile(File metaDataDirectory) {
        return new File(metaDataDirectory, "locations_remove_at_consolidation.ovf");
    }

    /**
     * Find the file with the locations of the deleted images, if it exists.
     */
    private static File findLocationsFile(File locationsFile) {
        // Returns null when the argument is null or missing, or when no locations file exists in
        // the resolved metadata directory.
        if (locationsFile == null || !locationsFile.exists()) {
            return null;
        }
        File metaDataDirectory = MappingUtil.getMetaDataDirectory(locationsFile.getParentFile());
        File file = getLocationsFile(metaDataDirectory);
        if (!file.exists()) {
            return null;
        }
        return file;
    }

    /**
     * Load locations from dataset.
     */
    private static void loadDeletedImages(File file, HashMap<String, CRSCoordinate> deletedImages) {
        try {
            // Cleared first, so after an exception the map holds only the entries read before the
            // failure.
            deletedImages.clear();

            // Open dataset
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            String filename = file.getPath();

            I_DataSet dataSet = orbitClient.openDataSet(filename);
            String targetCRS = dataSet.getDataSetDescription().getCRS();
            // Model id 1 is the single model that createDataSet defines.
            Model model = dataSet.getModel(1L);
            ModelDefinition modelDefinition = model.getDefinition();

            // Iterate through the objects of the dataset
            for (int ui = 0; ui < model.getObjectCount(); ++ui) {
                // Load the object into a CRS coordinate
                SpatialInformationObject object = model.getObject(ui);
                // The set and attribute names must match the definitions written in createDataSet.
                String photoType = (String) object.getAttribute(modelDefinition, "Attributes", "PHOTO_TYPE");
                String photoID = (String) object.getAttribute(modelDefinition, "Attributes", "PHOTO_ID");
                SpatialPoint point = (SpatialPoint) object.getSpatialObject();
                // Each point is tagged with the dataset's CRS, which createDataSet sets to the
                // project CRS or 4326.
                CRSCoordinate coordinate = new CRSCoordinate(targetCRS, point.getCoordinate(0));
                // The key format "type;id" must match isImageDeleted and the prefixes in
                // canShowDeletedImages, e.g. "Panorama;123". Two objects with the same key keep
                // only the last coordinate read.
                deletedImages.put(photoType + ";" + photoID, coordinate);
            }

            Message.print("ManageImagesAtConsolidation", "Number of deleted images : " + deletedImages.size());

            orbitClient.closeDataSet(filename);
            orbitClient.close();

        } catch (Exception e) {
            Message.printError("ManageImagesAtConsolidation", e, "Error while create list with deleted images");
        }
    }

    /**
     * Fill in the list with deleted images.
     */
    public final void fillInTheListWithDeletedImages() {
        // Clear last deleted images
        deletedImages.clear();
        MoMaDataType dataType = panoramaViewer.getProjectDataType();

        // Get the meta data directory
        File metaDataDirectory = findMetaDataDirectory(dataType);
        if (metaDataDirectory == null) {
            return;
        }

        // Check the location file
        File locationsFile = getLocationsFile(metaDataDirectory);
        if (!locationsFile.exists()) {
            return;
        }

        // Load deleted images
        loadDeletedImages(locationsFile, deletedImages);
    }

    /**
     * Delete the photo with management of deleted images.
     */
    public final void deleteImage(Viewer dataView) {
        // Get the photo data from view to delete
        PhotoSpatialViewer photoSpatialViewer = new PhotoSpatialViewer(dataView);
        PanoramaPhotoData photoData = photoSpatialViewer.getPhotoData();
        if (photoData == null) {
            return;
        }

        // Check if the meta data directory exists
        MoMaDataType dataType = panoramaViewer.getProjectDataType();
        File metaDataDirectory = findMetaDataDirectory(dataType);
        if (metaDataDirectory == null) {
            return;
        }

        // Check if the overview file with the locations of the deleted images exists
        File locationsFile = getLocationsFile(metaDataDirectory);
        // The locations file is created lazily on the first delete. doNotDeleteImage never creates
        // it.
        if (!locationsFile.exists()) {
            // Non existent, so create it
            createDataSet(locationsFile, panoramaViewer);
        }

        // Delete the photo with management of deleted photos
        removeImage(locationsFile, photoData, photoSpatialViewer);

        // Load deleted images again
        loadDeletedImages(locationsFile, deletedImages);

        // Render the viewport
        panoramaViewer.getDesktop().getViewportComponent().render();
    }

    /**
     * Do not delete the photo.
     */
    public final void doNotDeleteImage(Viewer dataView) {
        // Get the photo data from view
        PhotoSpatialViewer photoSpatialViewer = new PhotoSpatialViewer(dataView);
        PanoramaPhotoData photoData = photoSpatialViewer.getPhotoData();
        if (photoData == null) {
            return;
        }

        // Check if the meta data directory exists
        MoMaDataType dataType = panoramaViewer.getProjectDataType();
        File metaDataDirectory = findMetaDataDirectory(dataType);
        if (metaDataDirectory == null) {
            return;
        }

        // Check if the overview file with the locations of the deleted images exists
        File locationsFile = getLocationsFile(metaDataDirectory);
        // Without a locations file nothing is marked, so there is nothing to undo.
        if (!locationsFile.exists()) {
            // Non existent, nothing todo
            return;
        }

        // Do not delete the photo
        keepImage(locationsFile, photoData, photoSpatialViewer);

        // Load deleted images again
        loadDeletedImages(locationsFile, deletedImages);

        // Render the viewport
        panoramaViewer.getDesktop().getViewportComponent().render();
    }

    /**
     * Get the list with deleted images.
     */
    public final HashMap<String, CRSCoordinate> getDeletedImages() {
        // Returns the live map, which is cleared and refilled by every reload.
        return deletedImages;
    }

    /**
     * Return if the image is in the list with deleted images.
     */
    public final boolean isImageDeleted(String photoType, String photoID) {
        // A null id is never deleted. A null type still builds a "null;..." key.
        if (photoID == null) {
            return false;
        }
        String key = photoType + ";" + photoID;
        CRSCoordinate coordinate = deletedImages.get(key);
        if (coordinate != null) {
            return true;
        }
        return false;
    }

    /**
     * Return if the deleted images can shown.
     */
    public static boolean canShowDeletedImages(PanoramaViewer panoramaViewer, String key) {
        try {
            // Get the project
            Project project = panoramaViewer.getProject();
            if (project == null) {
                return false;
            }

            DataSetList dataSetList = panoramaViewer.getDataSetList();
            // Only the "Planar;" and "Panorama;" prefixes are shown, and only while their dataset
            // is visible in the list. Any other key, or any exception, gives false.
            if (key.startsWith("Planar;")) {
                // Get the planar dataset
                I_DataSet dataSet = project.getDataSet("Planar");
                if (dataSet == null) {
                    return false;
                }

                // Get the data set item with the planar dataset
                DataSetItem dataSetItem = dataSetList.find(dataSet.getDataSetName());
                if (dataSetItem == null) {
                    return false;
                }

                // Returns if planar dataset is visible
                return dataSetItem.isVisible();
            } else if (key.startsWith("Panorama;")) {
                // Get the panorama dataset
                I_DataSet dataSet = project.getDataSet("Panorama");
                if (dataSet == null) {
                    return false;
                }

                // Get the data set item with the panorama dataset
                DataSetItem dataSetItem = dataSetList.find(dataSet.getDataSetName());
                if (dataSetItem == null) {
                    return false;
                }

                // Returns if panorama dataset is visible
                return dataSetItem.isVisible();
            } else {
                return false;
            }
        } catch (Exception e) {
            Message.printError("ManageImagesAtConsolidation", e, "Error while check if deleted images can shown.");
            return false;
        }
    }

    /**
     * Return if current project can be consolidated.
     */
    public static boolean canBeConsolidated(File projectDirectory) {
        try {
            // Get the overview file with the deleted images
            File locationsFile = findLocationsFile(projectDirectory);

            // Any location file with deleted images?
            if (locationsFile == null) {
                return false;
            }

            // Open dataset
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            String filename = locationsFile.getPath();

            I_DataSet dataSet = orbitClient.openDataSet(filename);
            Model model = dataSet.getModel(1L);

            // If there are objects, the project can be consolidated.
            int numberOfLocations = model.getObjectCount();

            orbitClient.closeDataSet(filename);
            orbitClient.close();

            // True only when the locations file exists and holds at least one object. Any failure
            // gives false.
            if (numberOfLocations > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Message.printError("ManageImagesAtConsolidation", e, "Error while check if project can be consolidated");
            return false;
        }
    }

    /**
     * Get list with deleted photo ids from the overview files.
     */
    public static ArrayList<String> getListWithDeletedPhotoIds(File projectDirectory, String photoType) {
        try {
            // Get the overview file with the deleted images
            File locationsFile = findLocationsFile(projectDirectory);

            // Any location file with deleted images?
            if (locationsFile == null) {
                // Null means no file or an error. An empty list means the file exists but holds no
                // entry of this type.
                return null;
            }

            ArrayList<String> deletedImages = new ArrayList<String>();

            // Open dataset
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            String filename = locationsFile.getPath();

            I_DataSet dataSet = orbitClient.openDataSet(filename);
            Model model = dataSet.getModel(1L);
            ModelDefinition modelDefinition = model.getDefinition();

            // Iterate through the objects of the dataset
            for (int ui = 0; ui < model.getObjectCount(); ++ui) {
                // Collect the photo id if the photo type matches
                SpatialInformationObject object = model.getObject(ui);
                String pt = (String) object.getAttribute(modelDefinition, "Attributes", "PHOTO_TYPE");
                // photoType must not be null, otherwise the exception is caught and null is
                // returned.
                if (photoType.equals(pt)) {
                    String photoID = (String) object.getAttribute(modelDefinition, "Attributes", "PHOTO_ID");
                    deletedImages.add(photoID);
                }
            }

            Message.print("ManageImagesAtConsolidation", "Number of deleted photo ids : " + deletedImages.size());

            orbitClient.closeDataSet(filename);
            orbitClient.close();

            return deletedImages;

        } catch (Exception e) {
            Message.printError("ManageImagesAtConsolidation", e, "Error while create list with deleted photo ids");
            return null;
        }
    }

    /**
     * Create the dataset that stores the locations of the deleted images.
     */
    private static void createDataSet(File locationsFile, PanoramaViewer panoramaViewer) {
        try {
            // Open dataset
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            String filename = locationsFile.getPath();
            I_DataSet dataSet = orbitClient.openDataSet(filename);
            // 3D keeps the height. removeImage also writes CM_3D points.
            CoordinateModel coordinateModel = CoordinateModel.CM_3D;

            // Id 1 is the id every reader passes to getModel.
            ModelDefinition modelDefinition = new ModelDefinition(1L, "Model", coordinateModel, 1, 0);

            // Creates a list of attributes.
            AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            // The order of these four attributes fixes the order of the values array in
            // removeImage: type, id, user, created date.
            AttributeDefinition photoTypeAttributeDefinition = new AttributeDefinition("PHOTO_TYPE", null, 8, null);
            photoTypeAttributeDefinition.setUserName("Photo Type");
            attributeSetDefinition.add(photoTypeAttributeDefinition);
            AttributeDefinition photoIDAttributeDefinition = new AttributeDefinition("PHOTO_ID", null, 8, null);
            photoIDAttributeDefinition.setUserName("Photo ID");
            attributeSetDefinition.add(photoIDAttributeDefinition);
            AttributeDefinition userAttributeDefinition = new AttributeDefinition("USER", null, 8, null);
            userAttributeDefinition.setUserName("User");
            attributeSetDefinition.add(userAttributeDefinition);
            AttributeDefinition createdDateAttributeDefinition = new AttributeDefinition("CR_DATE", null, 8, null);
            createdDateAttributeDefinition.setUserName("Created Date");
            attributeSetDefinition.add(createdDateAttributeDefinition);

            // Adds the attribute column
            modelDefinition.addAttributeSet(attributeSetDefinition);

            // Creates the points model and set it into the dataset.
            Model model = Model.create(modelDefinition);
            dataSet.setModels(new Model[]{model});

            // Creates the dataset descriptor
            DataSetDescription description = new DataSetDescription(filename);
            description.setUserName("Delete images at Consolidation");
            String targetCRS = null;
            if (panoramaViewer.getProjectDataType() != null) {
                targetCRS = panoramaViewer.getProjectDataType().getCRS();
            }
            if (targetCRS != null) {
                description.setCRS(targetCRS);
            } else {
                // Falls back to "4326" when the project has no data type or CRS.
                description.setCRS("4326");
            }

            // Write dataset files
            ResourceDescriptor.writeFile(Files.replaceExtension(filename, "ord"), description, new ModelDefinition[]{modelDefinition});
            File olgFile = new File(Settings.replaceMetaMappings("<SYSTEMPATH>/ext/mapping/locations_remove_at_consolidation.olg"));
            if (olgFile.exists()) {
                Files.copyFile(olgFile, new File(Files.replaceExtension(filename, "olg")), null);
            }

            // Save dataset and close it
            dataSet.save();
            orbitClient.closeDataSet(filename);
            orbitClient.close();
        } catch (Exception e) {
            Message.printError("ManageImagesAtConsolidation", e, "Error while create dataset");
        }
    }

    /**
     * Add the photo object to the overview file, marking the photo as deleted.
     */
    private static void removeImage(File locationsFile, PanoramaPhotoData photoData, PhotoSpatialViewer photoSpatialViewer) {
        try {
            String photoType = null;
            String photoID = null;
            CRSCoordinate photoCoordinate = null;

            Project project = photoSpatialViewer.getProject();
            ObjectWrapper nearbyPhoto = photoData.getActiveNearbyPlanarPhoto();
            // When a nearby planar photo is active, that photo is marked instead of the displayed
            // one. keepImage chooses the same way, so both build the same type and id pair.
            if (nearbyPhoto == null) {
                photoType = photoData.getPhotoType();
                photoID = photoData.getPhotoId();
                photoCoordinate = project.getPhotoPosition2(photoData.getPhoto());
            } else {
                photoType = Project.getPhotoType(project, nearbyPhoto);
                photoID = project.getPhotoId(nearbyPhoto);
                photoCoordinate = project.getPhotoPosition2(nearbyPhoto);
            }

            // Without a position nothing is written, and the delete only logs an error.
            if (photoCoordinate == null) {
                Message.printError("ManageImagesAtConsolidation", "No photo position found for '" + photoID + "'");
                return;
            }

            Message.print("ManageImagesAtConsolidation", "Add object with photo type '" + photoType + "' and photo id '" + photoID + "' to dataset!");

            // Open dataset
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            String filename = locationsFile.getPath();
            I_DataSet dataSet = orbitClient.openDataSet(filename);
            Model model = dataSet.getModel(1L);
            ModelDefinition modelDefinition = model.getDefinition();

            AttributeRestriction restriction = new AttributeRestriction(modelDefinition.getId());
            restriction.add(new AttributeRestrictionItem("Attributes",
                    "PHOTO_TYPE", new Object[]{photoType}, false));
            restriction.add(new AttributeRestrictionItem("Attributes",
                    "PHOTO_ID", new Object[]{photoID}, false));

            // Both restriction items must match. An existing entry for the same type and id leaves
            // the file unchanged, so repeated deletes never add duplicates.
            ObjectHolder[] holders = dataSet.findObjects(restriction);
            boolean updateDataSet = false;
            if (holders.length == 0) {
                // Add point to dataset
                SpatialInformationObject object = new SpatialInformationObject(model.getMaxObjectId() + 1, null, null);

                AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSetId(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID);
                Date now = new Date();
                String user = Start.getUsername();
                String created = AttributeContentTypes.DATETIME_FORMAT.format(now);
                // The creation time is stored as a string formatted with the DATETIME format.
                object.addAttributeSet(AttributeSet.create(attributeSetDefinition, 0, new Object[]{photoType, photoID, user, created}, true));

                // Transform the point coordinate to the CRS of the current dataset.
                Coordinate location = photoCoordinate.transformTo(dataSet.getDataSetDescription().getCRS()).getCoordinate();
                object.setSpatialObject(SpatialPoint.create(CoordinateModel.CM_3D, location));
                model.addNewObject(object, true);
                updateDataSet = true;
            }

            // Save dataset and close it
            if (updateDataSet) {
                dataSet.save();
            }

            orbitClient.closeDataSet(filename);
            orbitClient.close();

        } catch (Exception e) {
            Message.printError("ManageImagesAtConsolidation", e, "Error while add object to dataset");
        }
    }

    /**
     * Do not delete the photo.
     */
    private static void keepImage(File locationsFile, PanoramaPhotoData photoData, PhotoSpatialViewer photoSpatialViewer) {
        try {
            String photoType = null;
            String photoID = null;

            ObjectWrapper nearbyPhoto = photoData.getActiveNearbyPlanarPhoto();
            if (nearbyPhoto == null) {
                photoType = photoData.getPhotoType();
                photoID = photoData.getPhotoId();
            } else {
                Project project = photoSpatialViewer.getProject();
                photoType = Project.getPhotoType(project, nearbyPhoto);
                photoID = project.getPhotoId(nearbyPhoto);
            }

            Message.print("ManageImagesAtConsolidation", "Remove object with photo type '" + photoType + "' and photo id '" + photoID + "' from dataset!");

            // Open dataset
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();
            String filename = locationsFile.getPath();
            I_DataSet dataSet = orbitClient.openDataSet(filename);
            Model model = dataSet.getModel(1L);
            ModelDefinition modelDefinition = model.getDefinition();

            AttributeRestriction restriction = new AttributeRestriction(modelDefinition.getId());
            restriction.add(new AttributeRestrictionItem("Attributes",
                    "PHOTO_TYPE", new Object[]{photoType}, false));
            restriction.add(new AttributeRestrictionItem("Attributes",
                    "PHOTO_ID", new Object[]{photoID}, false));

            ObjectHolder[] holders = dataSet.findObjects(restriction);
            boolean updateDataSet = false;

            // Remove point that match photo type and photo id
            if (holders.length > 0) {
                for (int i = 0; i < holders.length; ++i) {
                    ObjectHolder holder = holders[i];
                    SpatialInformationObject object = holder.getObject();
                    model.removeObject(object);
                }
                updateDataSet = true;
            }

            // Save dataset and close it
            if (updateDataSet) {
                dataSet.save();
            }

            orbitClient.closeDataSet(filename);
            orbitClient.close();

        } catch (Exception e) {
            Message.printError("ManageImagesAtConsolidation", e, "Error while remove object from dataset");
        }
    }
}
