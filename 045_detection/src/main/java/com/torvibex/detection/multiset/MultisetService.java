package com.torvibex.detection.multiset;

import com.torvibex.detection.DetectedProject;
import com.torvibex.detection.model.PropertiesUtils;
import com.torvibex.detection.multiset.publics.DetectionUtils;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbit.system.client.I_OrbitClient;
import com.torvibex.orbit.system.client.OrbitClientFactory;
import com.torvibex.orbit.system.dataset.descriptor.ResourceDescriptor;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;
import com.torvibex.tool.Files;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;

/**
 * Service with useful variables and method.
 */
public final class MultisetService {


    /**
     * The third AttributeDefinition argument is 4 for ID and 8 for the other three attributes. ID
     * is added first to every set because getProjectModelDefinition requires attribute 0 to be
     * named ID.
     */
    private static final AttributeDefinition ID_DEFINITION =
            new AttributeDefinition("ID", null, 4, null);

    private static final AttributeDefinition TYPE_DEFINITION =
            new AttributeDefinition("TYPE", null, 8, null);

    private static final AttributeDefinition FD_NAMES_DEFINITION =
            new AttributeDefinition("FD_NAMES", null, 8, null);

    private static final AttributeDefinition COLOR_DEFINITION =
            new AttributeDefinition("COLOR", null, 8, null);


    /**
     * Return a special model for points
     *
     * @param attributeSetDefinition The corresponding attribute-set-definition.
     */
    protected static Model getPointModel(final AttributeSetDefinition attributeSetDefinition) {

        // Base types 1, 5 and 6 are used for the point, line and area models here and in
        // getProjectModelDefinition. These three models always use CM_3D and have ids 1, 2, 3 with
        // lod 0, 1, 2.
        ModelDefinition modelDefinition = ModelDefinition.create(
                1, // 1 (ID : long) --> An id of a model (= number).
                "Model", // 2 (name : String) --> The name of model.
                CoordinateModel.CM_3D, // 3 (mode : CoordinateModel) --> The coordinate-system of the model.
                1, // 4 (baseType : int) --> The geometric type of the model.
                0, // 5 (lod : int) --> The level of detail.
                new AttributeSetDefinition[]{attributeSetDefinition} // 6 (setDefinition : AttributeSetDefinition[]) --> The set of attributes for the model.
        );
        // All three models share the name "Model", so only the user name tells them apart.
        modelDefinition.setUserName("Model Point");

        return Model.create(modelDefinition);
    }


    /**
     * Return a special model for lines
     *
     * @param attributeSetDefinition The corresponding attribute-set-definition.
     */
    protected static Model getLineModel(final AttributeSetDefinition attributeSetDefinition) {

        ModelDefinition modelDefinition = ModelDefinition.create(
                2, // 1 (ID : long) --> An id of a model.
                "Model", // 2 (name : String) --> The name of model.
                CoordinateModel.CM_3D, // 3 (mode : CoordinateModel) --> The coordinate-system of the model.
                5, // 4 (baseType : int) --> The geometric type of the model.
                1, // 5 (lod : int) --> The level of detail.
                new AttributeSetDefinition[]{attributeSetDefinition} // 6 (setDefinition : AttributeSetDefinition[]) --> The set of attributes for the model.
        );
        modelDefinition.setUserName("Model Line");

        return Model.create(modelDefinition);
    }


    /**
     * Return a special model for polygons
     *
     * @param attributeSetDefinition The corresponding attribute-set-definition.
     */
    protected static Model getAreaModel(final AttributeSetDefinition attributeSetDefinition) {

        ModelDefinition modelDefinition = ModelDefinition.create(
                3, // 1 (ID : long) --> An id of a model.
                "Model", // 2 (name : String) --> The name of model.
                CoordinateModel.CM_3D, // 3 (mode : CoordinateModel) --> The coordinate-system of the model.
                6, // 4 (baseType : int) --> The geometric type of the model.
                2, // 5 (lod : int) --> The level of detail.
                new AttributeSetDefinition[]{attributeSetDefinition} // 6 (setDefinition : AttributeSetDefinition[]) --> The set of attributes for the model.
        );
        modelDefinition.setUserName("Model Area");

        return Model.create(modelDefinition);
    }


    /**
     * Return a different attributes for a spatial-object.
     */
    protected static AttributeSetDefinition getSpatialAttributesAttributeSetDefinition() {

        // A new set is built on each call, but the attribute definitions inside it are the shared
        // static instances.
        AttributeSetDefinition attSetDef = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes"
        );

        attSetDef.add(ID_DEFINITION);
        attSetDef.add(TYPE_DEFINITION);
        attSetDef.add(FD_NAMES_DEFINITION);
        attSetDef.add(COLOR_DEFINITION);

        return attSetDef;
    }


    public static AttributeSetDefinition getProjectAttributeSetDefinition() {

        AttributeSetDefinition attSetDef = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,
                "Attributes"
        );

        attSetDef.add(ID_DEFINITION);

        return attSetDef;
    }


    public static ModelDefinition getProjectModelDefinition(final int geometricType,
                                                            final AttributeSetDefinition attributesDefinition,
                                                            final boolean is3d) {

        // Returns null for a null or empty set, and also when attribute 0 is not named exactly
        // "ID".
        if (attributesDefinition == null || attributesDefinition.size() == 0) return null;

        if (!attributesDefinition.get(0).getName().equals("ID")) {
            Message.printError("MultisetService", "No attribute 'ID' found!");
            return null;
        }

        // Only geometric types 1, 5 and 6 give a definition; any other value returns null. Unlike
        // the point, line and area models, all three use model id 1, and is3d picks CM_3D or
        // CM_2D.
        if (geometricType == 1) {

            return ModelDefinition.create(
                    1, // 1 (ID : long) --> An id of a model (= number).
                    "Model", // 2 (name : String) --> The name of model.
                    (is3d) ? CoordinateModel.CM_3D : CoordinateModel.CM_2D,// 3 (mode : CoordinateModel) --> The coordinate-system of the model.
                    1, // 4 (baseType : int) --> The geometric type of the model.
                    0, // 5 (lod : int) --> The level of detail.
                    new AttributeSetDefinition[]{attributesDefinition} // 6 (setDefinition : AttributeSetDefinition[]) --> The set of attributes for the model.
            );

        } else if (geometricType == 5) {

            return ModelDefinition.create(
                    1, // 1 (ID : long) --> An id of a model.
                    "Model",  // 2 (name : String) --> The name of model.
                    (is3d) ? CoordinateModel.CM_3D : CoordinateModel.CM_2D,// 3 (mode : CoordinateModel) --> The coordinate-system of the model.
                    5, // 4 (baseType : int) --> The geometric type of the model.
                    1, // 5 (lod : int) --> The level of detail.
                    new AttributeSetDefinition[]{attributesDefinition} // 6 (setDefinition : AttributeSetDefinition[]) --> The set of attributes for the model.
            );

        } else if (geometricType == 6) {

            return ModelDefinition.create(
                    1, // 1 (ID : long) --> An id of a model.
                    "Model",
                    (is3d) ? CoordinateModel.CM_3D : CoordinateModel.CM_2D, // 3 (mode : CoordinateModel) --> The coordinate-system of the model.
                    6, // 4 (baseType : int) --> The geometric type of the model.
                    2, // 5 (lod : int) --> The level of detail.
                    new AttributeSetDefinition[]{attributesDefinition} // 6 (setDefinition : AttributeSetDefinition[]) --> The set of attributes for the model.
            );
        }

        return null;
    }


    protected static String getProjectFileName(final String featureType) {

        String name = PropertiesUtils.getName(featureType);

        // For example, "Street Lamp" gives "results_street_lamp.ovf".
        return "results_" + name + ".ovf";
    }


    /**
     * Method to add vector-data to an existing project.
     *
     * @param vectorFile The vector-file to access project-data.
     * @param project    The project to access data for writing the data to the vector-file.
     */
    public static boolean addVectorDataToProject(final File vectorFile, final DetectedProject project) {

        // Returns false for null arguments and for any exception raised below, after logging it.
        if (vectorFile == null || project == null) return false;

        try {

            // -- General -- //
            I_OrbitClient orbitClient = OrbitClientFactory.create();
            orbitClient.open();

            String vectorFilePath = vectorFile.getPath();

            I_DataSet dataSet = orbitClient.openDataSet(vectorFilePath);


            // -- Models -- //
            Model model = Model.create(project.getModelDefinition());

            ArrayList<?> objects = project.getObjects();

            for (int i = 0; i < objects.size(); i++) {
                // An object that is not a SpatialInformationObject throws a ClassCastException,
                // which ends in the catch and returns false.
                model.addNewObject((SpatialInformationObject) objects.get(i), false);
            }

            // The dataset gets exactly one model, built from the project's model definition.
            dataSet.setModels(new Model[]{model});


            // -- Info -- //
            dataSet.save();


            // -- Save description-file -- //
            String projectPath = project.getExtensionDirectory();

            // With an extension directory, the description goes through DetectionUtils. Without
            // one, a description with only the CRS is written for the vector file itself.
            if (projectPath != null) {

                DetectionUtils.saveDescriptionFile(
                        false,
                        projectPath,
                        vectorFilePath,
                        project.getCRS(),
                        null,
                        null,
                        dataSet.getModelDefinitions()
                );

            } else {

                // Set project-info to description-file.
                DataSetDescription dsd = new DataSetDescription(vectorFilePath);
                dsd.setCRS(project.getCRS());
                ResourceDescriptor.writeFile(vectorFilePath, dsd, dataSet.getModelDefinitions());
            }


            orbitClient.close();

            return true;

        } catch (Exception e) {
            Message.printError("MultisetService", e, "Error while add vector data to a project.");
        }

        return false;
    }


    public static void createOrdFile(final String projectDirectory,
                                     final String vectorPath,
                                     final String crs) {

        try {
            // Without a project directory, only the CRS is set on the vector resource.
            if (projectDirectory != null) {

                DetectionUtils.saveDescriptionFile(
                        false,
                        projectDirectory,
                        vectorPath,
                        crs,
                        null,
                        null,
                        null
                );

            } else DataSetCRS.setResourceCRS(vectorPath, crs);

        } catch (Exception e) {
            Message.printError("MultisetService", e, "Error while create ord file.");
        }
    }


    public static void saveDescriptionFile(final String projectDirectory,
                                           final String vectorPath,
                                           final String crs,
                                           final ModelDefinition modelDefinition) {

        try {
            // A null definition becomes an empty array rather than null, unlike createOrdFile,
            // which passes null.
            ModelDefinition[] modelDefinitions = new ModelDefinition[0];
            if (modelDefinition != null) modelDefinitions = new ModelDefinition[]{modelDefinition};

            DetectionUtils.saveDescriptionFile(
                    false,
                    projectDirectory,
                    vectorPath,
                    crs,
                    null,
                    null,
                    modelDefinitions
            );

        } catch (Exception e) {
            Message.printError("MultisetService", e, "Error while save description file.");
        }
    }


    /**
     * Save corresponding point cloud legend for a vector-data.
     *
     * @param fromdPointcloudPath Path to the pointcloud to copy the legend from.
     * @param toVectorPath        Path to the vector-file.
     */
    public static void savePointCloudLegend(String fromdPointcloudPath, String toVectorPath) {

        try {
            // Check if a legend for pointcloud exists
            File fromPointcloudLegend = new File(Files.replaceExtension(fromdPointcloudPath, "olg"));

            if (fromPointcloudLegend.exists()) {
                File toVectorLegend = new File(Files.replaceExtension(toVectorPath, "olg"));
                Files.copyFile(fromPointcloudLegend, toVectorLegend, null);
            }

        } catch (Exception e) {
            Message.printError("MultisetService", e, "Error while save point cloud legend.");
        }
    }


    /**
     * Fixed relative names for result subdirectories and files. Renaming one changes where results
     * are written or looked up, so older result folders would no longer match.
     */
    protected static final String SNAPSHOTS_DIR = "snapshots";
    protected static final String POINTCLOUDS_DIR = "pointclouds";
    protected static final String ENVELOPE_DIR = "envelope";
    protected static final String REPORT_DIR = "report";
    protected static final String VECTOR_DIR = "vector";
    protected static final String RASTER_DIR = "raster";

    protected static final String RESULTS_PER_ITEM_DIR = "results_per_item";

    protected static final String PROJECT_DETECTED_DIR = "detected";
    protected static final String PROJECT_CANDIDATES_DIR = "candidates";
    protected static final String PROJECT_NOT_DETECTED_DIR = "not_detected";
    protected static final String PROJECT_CALCULATE_DIR = "calculate";
    protected static final String PROJECT_REFERENCE_DIR = "reference";

    protected static final String FILENAME_SNAPSHOT = "snapshot";
    protected static final String FILENAME_POINTCLOUD = "pointcloud";

    protected static final String FILE_SPATIAL_ATTRIBUTES = "spatial_attributes.ovf";
    protected static final String FILE_PIXELS_NOT_CONVERTED = "pixels_not_converted.txt";
    protected static final String FILE_PIXELS_NOT_CONVERTED_PREVIOUS = "pixels_not_converted_previous.txt";
    protected static final String FILE_OUTLINE_2D = "outline_2d.ovf";
    protected static final String FILE_OUTLINE_3D = "outline_3d.ovf";
    protected static final String FILE_CLUSTER_POINTS = "cluster_points.ovf";
    protected static final String FILE_POINTCLOUD = "pointcloud.opc";
    protected static final String FILE_POINTCLOUD_SELECTION = "pointcloud.ops";
    protected static final String FILE_POINTCLOUD_ATTRIBUTE = "pointcloud.opa";
    protected static final String FILE_STATISTICS = "statistics.txt";
    protected static final String FILE_RESULTS = "results.txt";
}
