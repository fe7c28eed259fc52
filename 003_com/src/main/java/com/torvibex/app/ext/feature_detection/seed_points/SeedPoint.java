package com.torvibex.app.ext.feature_detection.seed_points;

import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * This class represents a seed point, optionally linked to a selection pointer or a point cloud pointer
 * that provides its attributes.
 */

public class SeedPoint {

    /** The pointer id attribute for a selection pointer or point (or pointcloud) pointer */
    public static AttributeDefinition POINTER_ID_ATTRIBUTE  = new AttributeDefinition("PointerID", null, 8, null);

    // ------------------------------------------------- Attributes --------------------------------------------------- //

    /** The coordinate */
    private Coord3dDouble coordinate;

    /** The selection pointer for determining selection area (a single record) */
    private PointCloudSelectionPointer selectionPointer;

    /** Or the pointcloud pointer for determining the seedpoint coordinate (may be used to determine the attributes) */
    private PointCloudPointer pointCloudPointer;

    /** The detection CRS in case this is also done */
    private String detectionCRS;


    // --------------------------------------------- Feature instantiation -------------------------------------------- //

    /**
     * Create a seed point from a selection pointer
     *
     * @param coordinate            The coordinate
     * @param selectionPointer      The area pointer
     */
    public SeedPoint(Coord3dDouble coordinate, PointCloudSelectionPointer selectionPointer) {
        // This constructor leaves pointCloudPointer null. No other code shown assigns either
        // pointer, so at most one of the two is ever set.
        this.coordinate = coordinate;
        this.selectionPointer = selectionPointer;
    }

    /**
     * Create a seed point from a point cloud pointer
     *
     * @param coordinate            The coordinate
     * @param pointCloudPointer     The point cloud pointer
     */
    public SeedPoint(Coord3dDouble coordinate, PointCloudPointer pointCloudPointer) {
        // This constructor leaves selectionPointer null, so a seed point carries only a point
        // cloud pointer or only a selection pointer.
        this.coordinate = coordinate;
        this.pointCloudPointer = pointCloudPointer;
    }



    // ------------------------------------------------ Feature methods ----------------------------------------------- //

    /**
     * Get the coordinate
     *
     * @return              The coordinate
     */
    protected Coord3dDouble getCoordinate() {
        return coordinate;
    }


    /**
     * Get the attribute set definition for the records (including the pointer attributes)
     *
     * @return              The array of attribute definitions
     */
    protected AttributeDefinition[] getAttributeDefinitionListWithPointerAttributes() {

        // 1. Create a list of attribute definitions
        List<AttributeDefinition> attributes = new ArrayList<>();
        // PointerID is always the first definition, matching the id value that
        // getSpatialInformationObject adds first.
        attributes.add(POINTER_ID_ATTRIBUTE);

        // 2. Retrieve attribute definitions for the pointer (the point cloud pointer takes precedence)
        LinkedHashMap<AttributeDefinition, Object> pointerAttributes = null;
        // At most one pointer is non-null, so the order of these two checks never changes the
        // result.
        if (selectionPointer != null) {
            pointerAttributes = selectionPointer.getAttributes();
        }
        if (pointCloudPointer != null) {
            pointerAttributes = pointCloudPointer.getAttributes();
        }

        // 3. Add the pointer attributes
        if (pointerAttributes != null) {
            // The keys of the LinkedHashMap come in insertion order. The value loop in
            // getSpatialInformationObject walks the same order, which keeps definitions and values
            // in matching columns.
            for (AttributeDefinition pointerAttribute : pointerAttributes.keySet()) {
                attributes.add(pointerAttribute);
            }
        }

        // 4. Return the definitions
        return attributes.toArray(new AttributeDefinition[attributes.size()]);
    }


    /**
     * Get the attribute definitions without pointer attributes
     *
     * @return              The array of attribute definitions
     */
    protected static AttributeDefinition[] getAttributeDefinitionList() {

        // 1. Create a list of attribute definitions
        List<AttributeDefinition> attributes = new ArrayList<>();
        // This static list holds only PointerID, not the attributes a particular pointer adds.
        attributes.add(POINTER_ID_ATTRIBUTE);

        // 2. Return the definitions
        return attributes.toArray(new AttributeDefinition[attributes.size()]);
    }


    /**
     * Create the model definition
     *
     * @return              The model definition
     */
    protected ModelDefinition getModelDefinition() {

        // 1. Create the attribute set definition
        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // The attribute set depends on this seed point's own pointer attributes, so seed points
        // with different pointers produce different model definitions.
        for (AttributeDefinition attribute : getAttributeDefinitionListWithPointerAttributes()) {
            attributeSetDefinition.add(attribute);
        }

        // 2. Return the model definition
        return ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attributeSetDefinition});
    }



    /**
     * Create the spatial information object
     *
     * @param index                     The object identifier
     * @param modelDefinition           The model definition
     * @param dataSetCRS                The data set CRS
     * @param targetCRS                 The target CRS
     * @return                          The spatial information object in the target CRS
     */
    protected SpatialInformationObject getSpatialInformationObject(int index, ModelDefinition modelDefinition, String dataSetCRS, String targetCRS) {

        // 1. Create the transformed point
        SpatialPoint sourcePoint        = SpatialPoint.create(CoordinateModel.CM_3D, coordinate);
        // The detection CRS, once set, replaces the data set CRS as the source of the transform.
        SpatialPoint point              = null;
        if (detectionCRS != null) {
            point                       = (SpatialPoint)sourcePoint.transformCRS(detectionCRS, targetCRS);
        } else {
            point                       = (SpatialPoint)sourcePoint.transformCRS(dataSetCRS, targetCRS);
        }


        // 2. Create attribute set
        AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(0);

        // 3. Create a list of attributes
        List<Object> attributes = new ArrayList<>();
        // The PointerID column gets the pointer id, or the object index as text when no pointer is
        // set (index 3 gives "3").
        if (selectionPointer != null) {
            attributes.add(selectionPointer.getId());
        } else if (pointCloudPointer != null) {
            attributes.add(pointCloudPointer.getId());
        } else {
            attributes.add("" + index);
        }

        // 4. Retrieve attribute values for the pointer (the selection pointer takes precedence)
        LinkedHashMap<AttributeDefinition, Object> pointerAttributes = null;
        // At most one pointer is set, so this chain picks the same map as
        // getAttributeDefinitionListWithPointerAttributes.
        if (selectionPointer != null) {
            pointerAttributes = selectionPointer.getAttributes();
        } else if (pointCloudPointer != null) {
            pointerAttributes = pointCloudPointer.getAttributes();
        }

        // 5. Add the pointer attributes
        if (pointerAttributes != null) {
            // Values are added in the map's key order, one per definition added there, so the
            // value array lines up with the model's attribute set.
            for (AttributeDefinition pointerAttribute : pointerAttributes.keySet()) {
                attributes.add(pointerAttributes.get(pointerAttribute));
            }
        }

        // 6. Return object
        return SpatialInformationObject.create(index, point, AttributeSet.create(attributeSetDefinition, 0L, attributes.toArray(new Object[attributes.size()]), true));
    }

    /**
     * Set the current detection CRS
     *
     * @param detectionCRS          The detection CRS
     */
    protected void setDetectionCRS(String detectionCRS) {
        // Passing null makes getSpatialInformationObject transform from the data set CRS again.
        this.detectionCRS = detectionCRS;
    }
}
