/*
 * Describes one node of the structure tree: a kind string from the constants below, plus the
 * dataset, model definition, model properties, attribute set and attribute that the node refers
 * to. Which references are filled depends on the kind, and the label code reads only the ones its
 * kind uses. toString builds the node's display text from language strings looked up by key, each
 * with an English default. getNodeKey gives a string identity that includes the element's id or
 * name for models, attribute sets and attributes.
 */
package com.torvibex.orbitx.uif.datasetproperties.structure;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.model.ModelProperties;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.SpatialImage;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.ResourceDataType;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

/**
 * Description of the data associated to a node in the tree.
 */
final class NodeInfo {

    // --- CONSTANTS --- //

    // Constants related to elements to show in the views.
    public static final String NO_SELECTION = "NO_SELECTION";
    /**
     * Each constant serves both as the node kind and as the text compared with equals, so kinds
     * match by value, not by identity.
     */
    public static final String DATASET = "DATASET";
    public static final String MODEL_DEFINITION = "MODEL_DEFINITION";
    public static final String MODEL_DESCRIPTION = "MODEL_DESCRIPTION";
    public static final String MODEL_ID = "MODEL_ID";
    public static final String MODEL_OBJECT_COUNT = "MODEL_OBJECT_COUNT";
    public static final String MODEL_SPATIAL = "MODEL_SPATIAL";
    public static final String MODEL_TYPE = "MODEL_TYPE";
    public static final String MODEL_CONTENT_TYPE = "MODEL_CONTENT_TYPE";
    public static final String MODEL_COORDINATES = "MODEL_COORDINATES";
    public static final String MODEL_BOUNDS = "MODEL_BOUNDS";
    public static final String MODEL_BOUNDS_MIN_X = "MODEL_BOUNDS_MIN_X";
    public static final String MODEL_BOUNDS_MIN_Y = "MODEL_BOUNDS_MIN_Y";
    public static final String MODEL_BOUNDS_MIN_Z = "MODEL_BOUNDS_MIN_Z";
    public static final String MODEL_BOUNDS_MAX_X = "MODEL_BOUNDS_MAX_X";
    public static final String MODEL_BOUNDS_MAX_Y = "MODEL_BOUNDS_MAX_Y";
    public static final String MODEL_BOUNDS_MAX_Z = "MODEL_BOUNDS_MAX_Z";
    public static final String MODEL_ATTRIBUTE_SET_COUNT = "MODEL_ATTRIBUTE_SET_COUNT";
    public static final String ATTRIBUTE_SET_DEFINITION = "ATTRIBUTE_SET_DEFINITION";
    public static final String ATTRIBUTE_DEFINITION = "ATTRIBUTE_DEFINITION";

    // --- ATTRIBUTES --- //
    private String kind;
    /**
     * Only some of these are set for a given kind. Model labels read modelDefinition, object-count
     * and bounds labels read modelProperties, and set and attribute labels read their own
     * definitions. References a kind does not use may be null.
     */
    private I_DataSet dataSet;
    private ModelDefinition modelDefinition;
    private ModelProperties modelProperties;
    private AttributeSetDefinition attributeSetDefinition;
    private AttributeDefinition attributeDefinition;

    // --- PUBLIC METHODS --- //

    /**
     * Constructor.
     */
    NodeInfo(String kind, I_DataSet dataSet, ModelDefinition modelDefinition,
             ModelProperties modelProperties, AttributeSetDefinition attributeSetDefinition,
             AttributeDefinition attributeDefinition) {
        // Stores the given references as they are; nothing checks that the references the kind
        // needs are present.
        this.kind = kind;
        this.dataSet = dataSet;
        this.modelDefinition = modelDefinition;
        this.modelProperties = modelProperties;
        this.attributeSetDefinition = attributeSetDefinition;
        this.attributeDefinition = attributeDefinition;
    }

    /**
     * Returns the kind string exactly as given to the constructor, normally one of the constants
     * above.
     */
    final String getKind() {
        return this.kind;
    }

    final I_DataSet getDataSet() {
        return this.dataSet;
    }

    final ModelDefinition getModelDefinition() {
        return this.modelDefinition;
    }

    final ModelProperties getModelProperties() {
        return this.modelProperties;
    }

    final AttributeSetDefinition getAttributeSetDefinition() {
        return this.attributeSetDefinition;
    }

    final AttributeDefinition getAttributeDefinition() {
        return this.attributeDefinition;
    }

    /**
     * Return a key associated to the node info.
     * In this way, an attribute set in different models won't be considered as the same node (same key).
     *
     * @return String
     */
    final String getNodeKey() {
        // Models and attribute sets add their id and attributes add their name, giving keys such
        // as 'MODEL_DEFINITION:3' or 'ATTRIBUTE_DEFINITION:height'. Every other kind uses the kind
        // alone, so all MODEL_ID nodes share the key 'MODEL_ID'.
        if (this.kind.equals(MODEL_DEFINITION)) {
            return this.kind + ":" + this.modelDefinition.getId();
        } else if (this.kind.equals(ATTRIBUTE_SET_DEFINITION)) {
            return this.kind + ":" + this.attributeSetDefinition.getId();
        } else if (this.kind.equals(ATTRIBUTE_DEFINITION)) {
            return this.kind + ":" + this.attributeDefinition.getName();
        }
        return this.kind;
    }

    // Method returning the label of the element in the tree.
    private String buildLabel() {
        // No dataset selected.
        if (this.kind.equals(NO_SELECTION)) {
            // Shown when the tree has no dataset; this kind reads none of the references.
            return Settings.getLanguage("datasetproperties.structure.label.no_dataset",
                    "No DataSet selected.");
        }

        // Write the dataset name.
        else if (this.kind.equals(DATASET)) {
            // Use the user name of the dataset.
            String datasetUserName = null;
            try {
                // The user name from the dataset description is preferred. A failure is logged and
                // falls back to the dataset's internal name, the same as a null user name.
                datasetUserName = this.dataSet.getDataSetDescription().getUserName();
            } catch (Exception e) {
                Message.printError(NodeInfo.class.getSimpleName(), e, "Error while getting dataset username");
            }
            if (datasetUserName == null) {
                datasetUserName = this.dataSet.getDataSetName();
            }
            return Settings.getLanguage("datasetproperties.structure.label.dataset", "DataSet") + " " +
                    datasetUserName;
        }

        // Model definition.
        else if (this.kind.equals(MODEL_DEFINITION)) {
            // Produces, for example, 'Model 3: name (user name)', joining the id, the internal
            // name and the user name.
            return Settings.getLanguage("datasetproperties.structure.label.model", "Model") + " "
                    + this.modelDefinition.getId() + ": " + this.modelDefinition.getName()
                    + " (" + this.modelDefinition.getUserName() + ")";
        } else if (this.kind.equals(MODEL_DESCRIPTION)) {
            String modelDescription = this.modelDefinition.getUserDescription();
            // A missing description is shown as an empty value instead of the text 'null'.
            if (modelDescription == null) {
                modelDescription = "";
            }
            return Settings.getLanguage("datasetproperties.structure.label.description", "Description")
                    + " : " + modelDescription;
        } else if (this.kind.equals(MODEL_ID)) {
            return Settings.getLanguage("datasetproperties.structure.label.identifier", "Identifier")
                    + " : " + this.modelDefinition.getId();
        } else if (this.kind.equals(MODEL_OBJECT_COUNT)) {
            Long objectCount;
            // A null object count is shown as an empty value after the colon.
            String objectCountText = ((objectCount = this.modelProperties.getObjectCount()) == null) ? "" : objectCount.toString();
            return Settings.getLanguage("datasetproperties.structure.label.object_count", "Object Count")
                    + " : " + objectCountText;
        } else if (this.kind.equals(MODEL_SPATIAL)) {
            // Heading node for the spatial part of the model; its label carries no value.
            return Settings.getLanguage("datasetproperties.structure.label.spatial_component", "Spatial Component");
        } else if (this.kind.equals(MODEL_TYPE)) {
            int spatialObjectType = this.modelDefinition.getSpatialObjectType();
            String modelTypeDescription = Settings.getLanguage("datasetproperties.structure.label.image", "Image");
            // Image models are labelled 'Image'. Any other spatial object type is described by its
            // geometry through ModelDefinition.getGeometryDescription.
            if (spatialObjectType != SpatialImage.TYPE) {
                modelTypeDescription = ModelDefinition.getGeometryDescription(this.modelDefinition.getSpatialGeometry());
            }
            return Settings.getLanguage("datasetproperties.structure.label.type", "Type") + " : "
                    + modelTypeDescription;
        } else if (this.kind.equals(MODEL_CONTENT_TYPE)) {
            // The content type is taken from the dataset as a whole, so every model of one dataset
            // shows the same value.
            String contentType = ResourceDataType.getDataSetContentType(this.dataSet);
            return Settings.getLanguage("datasetproperties.structure.label.content_type", "Content Type") + " : " +
                    contentType;
        } else if (this.kind.equals(MODEL_COORDINATES)) {

            CoordinateModel coord;
            // describeCoordinates tests the coordinate model with zero points of the 2D, 2D M, 3D
            // and 3D M classes in that order and reports the first one accepted. If none is
            // accepted, the value is empty.
            String coordinateText = DataSetStructureEditor.describeCoordinates(coord = this.modelDefinition.getCoordinateModel());
            return Settings.getLanguage("datasetproperties.structure.label.coordinate", "Coordinate") + " : "
                    + coordinateText;
        } else if (this.kind.equals(MODEL_BOUNDS)) {

            double[] bounds = this.modelProperties.getBounds();
            String label = Settings.getLanguage("datasetproperties.structure.label.no_bounds",
                    "No Bounds Available");
            String boundsLabel = Settings.getLanguage("datasetproperties.structure.label.bounds", "Bounds");
            // This heading shows no numbers. It reads 'Bounds' when the array has at least four
            // values, and the no-bounds text for a null array or a shorter one, for example one of
            // length 2.
            if (bounds != null && bounds.length >= 4) {
                return boundsLabel;
            }
            return label;
        } else if (this.kind.equals(MODEL_BOUNDS_MIN_X)) {

            // The bounds array is read as min X at 0, min Y at 1, max X at 2, max Y at 3, min Z at
            // 4 and max Z at 5. Each bound label shows 'Unknown' when there are no properties or
            // no bounds array; otherwise it shows the value formatted by Numbers.doubleToString.
            String unknown = Settings.getLanguage("datasetproperties.structure.label.unknown", "Unknown");
            if (this.modelProperties == null || this.modelProperties.getBounds() == null) {
                return Settings.getLanguage("datasetproperties.structure.label.min_x", "Minimum X") + ":     " + unknown;
            }
            String label =
                    Settings.getLanguage("datasetproperties.structure.label.min_x", "Minimum X") + ":     " +
                            Numbers.doubleToString(this.modelProperties.getBounds()[0], 2);
            return (label == null) ? unknown : label;

        } else if (this.kind.equals(MODEL_BOUNDS_MIN_Y)) {

            String unknown = Settings.getLanguage("datasetproperties.structure.label.unknown", "Unknown");
            // Same pattern as minimum X, reading bounds[1].
            if (this.modelProperties == null || this.modelProperties.getBounds() == null) {
                return Settings.getLanguage("datasetproperties.structure.label.min_y", "Minimum Y") + ":     " + unknown;
            }
            String label =
                    Settings.getLanguage("datasetproperties.structure.label.min_y", "Minimum Y") + ":     " +
                            Numbers.doubleToString(this.modelProperties.getBounds()[1], 2);
            return (label == null) ? unknown : label;

        } else if (this.kind.equals(MODEL_BOUNDS_MIN_Z)) {

            String unknown = Settings.getLanguage("datasetproperties.structure.label.unknown", "Unknown");
            // Same pattern as minimum X, reading bounds[4], the first Z slot after the four X and
            // Y values.
            if (this.modelProperties == null || this.modelProperties.getBounds() == null) {
                return Settings.getLanguage("datasetproperties.structure.label.min_z", "Minimum Z") + ":     " + unknown;
            }
            String label =
                    Settings.getLanguage("datasetproperties.structure.label.min_z", "Minimum Z") + ":     " +
                            Numbers.doubleToString(this.modelProperties.getBounds()[4], 2);
            return (label == null) ? unknown : label;

        } else if (this.kind.equals(MODEL_BOUNDS_MAX_X)) {

            String unknown = Settings.getLanguage("datasetproperties.structure.label.unknown", "Unknown");
            // Same pattern as minimum X, reading bounds[2].
            if (this.modelProperties == null || this.modelProperties.getBounds() == null) {
                return Settings.getLanguage("datasetproperties.structure.label.max_x", "Maximum X") + ":     " + unknown;
            }
            String label =
                    Settings.getLanguage("datasetproperties.structure.label.max_x", "Maximum X") + ":     " +
                            Numbers.doubleToString(this.modelProperties.getBounds()[2], 2);
            return (label == null) ? unknown : label;

        } else if (this.kind.equals(MODEL_BOUNDS_MAX_Y)) {

            String unknown = Settings.getLanguage("datasetproperties.structure.label.unknown", "Unknown");
            // Same pattern as minimum X, reading bounds[3].
            if (this.modelProperties == null || this.modelProperties.getBounds() == null) {
                return Settings.getLanguage("datasetproperties.structure.label.max_y", "Maximum Y") + ":     " + unknown;
            }
            String label =
                    Settings.getLanguage("datasetproperties.structure.label.max_y", "Maximum Y") + ":     " +
                            Numbers.doubleToString(this.modelProperties.getBounds()[3], 2);
            return (label == null) ? unknown : label;

        } else if (this.kind.equals(MODEL_BOUNDS_MAX_Z)) {

            String unknown = Settings.getLanguage("datasetproperties.structure.label.unknown", "Unknown");
            // Same pattern as minimum X, reading bounds[5], the last slot of the six-value layout.
            if (this.modelProperties == null || this.modelProperties.getBounds() == null) {
                return Settings.getLanguage("datasetproperties.structure.label.max_z", "Maximum Z") + ":     " + unknown;
            }
            String label =
                    Settings.getLanguage("datasetproperties.structure.label.max_z", "Maximum Z") + ":     " +
                            Numbers.doubleToString(this.modelProperties.getBounds()[5], 2);
            return (label == null) ? unknown : label;

        } else if (this.kind.equals(MODEL_ATTRIBUTE_SET_COUNT)) {
            String setsLabel = Settings.getLanguage("datasetproperties.structure.label.sets", "set(s)");
            // Counts the attribute sets in the model definition, giving for example 'Attribute
            // Component : 2 set(s)'.
            return Settings.getLanguage("datasetproperties.structure.label.attribute_component", "Attribute Component")
                    + " : " + this.modelDefinition.getAttributeSetCount() + " " + setsLabel;
        }

        // Attribute set.
        else if (this.kind.equals(ATTRIBUTE_SET_DEFINITION)) {
            // Get information.
            String labelString = Settings.getLanguage("datasetproperties.structure.label.attributes", "attributes");

            // Write.
            return Settings.getLanguage("datasetproperties.structure.label.attribute_set", "Attribute Set")
                    + " " + this.attributeSetDefinition.getId() + ": " + this.attributeSetDefinition.getName()
                    + " (" + this.attributeSetDefinition.getUserName() + ") " +
                    this.attributeSetDefinition.size() + " " + labelString;
        }

        // Attributes.
        else if (this.kind.equals(ATTRIBUTE_DEFINITION)) {

            // Shows the internal name, the user name and the type's description, as in 'name :
            // user name (type)'.
            return this.attributeDefinition.getName() + " : " + this.attributeDefinition.getUserName()
                    + " (" + AttributeTypes.getTypeDescription(this.attributeDefinition.getType()) + ")";
        }

        // Unknown kind of node.
        return "?:" + this.kind;
    }

    @Override
    public final String toString() {
        // The label is rebuilt on every call from the referenced objects, so it reflects their
        // state at the time it is shown.
        return buildLabel();
    }
}
