/*
 * Groups voxels into one detected object, derives per-object statistics from them, and turns the
 * result into a spatial information object made of a single 3D point and one attribute set. Voxels
 * are added first, then setAttributesAndID computes the id, averages and volume, and only then
 * should getSpatialInformationObject run, or the derived values are still zero. Attributes come
 * from an optional point-cloud pointer or selection pointer, followed by the derived ones. The
 * point comes from a pointer position, or else from the centre of the voxel bounds, transformed
 * into the rendering CRS.
 */
package com.torvibex.app.ext.feature_detection.voxels_from_pointcloud;

import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.detector.model.PointCloudPointer;
import com.torvibex.detection.detector.model.PointCloudSelectionPointer;
import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * VoxelObject class is used to combine voxels into Objects, manage attributes of
 * voxels and create spatial information objects from them.
 *
 * @see SpatialInformationObject
 */
public class VoxelObject {
    /**
     * Assigned only in setAttributesAndID and used as the id of the created spatial information
     * object.
     */
    private int objectId;
    private List<Coord3dDouble> voxelCenters;
    private int totalPointsCount;
    private double totalIntensity;
    private double pointsCountAverage;
    private double intensityAverage;
    private double voxelSize;
    private double totalVolume;
    private PointCloudPointer pointCloudPointer;
    private PointCloudSelectionPointer selectionPointer;
    /**
     * When set, this replaces the caller's voxel CRS as the source CRS for the bounds-centre
     * fallback.
     */
    private String detectorCRS;

    /**
     * Always the first entry in both attribute definition lists built here.
     */
    public static AttributeDefinition POINTER_ID_ATTRIBUTE = new AttributeDefinition("PointerID", null, 8, null);

    /**
     * With no pointer, only the pointer ID and the derived attributes are filled, and the position
     * falls back to the voxel bounds.
     */
    public VoxelObject() {
        this.voxelCenters = new ArrayList<>();
        this.totalPointsCount = 0;
        this.totalIntensity = 0;
    }
    public VoxelObject(PointCloudPointer pointer) {
        this();
        this.pointCloudPointer = pointer;
    }

    public VoxelObject(PointCloudSelectionPointer pointer) {
        this();
        this.selectionPointer = pointer;
    }

    protected void setDetectorCRS(String detectorCRS) { this.detectorCRS = detectorCRS; }

    /**
     * Sums each voxel's average intensity, not per-point intensities, so intensityAverage is an
     * unweighted mean of voxel averages: voxels averaging 10 (2 points) and 20 (8 points) give 15,
     * not 18.
     */
    protected void addVoxel(Voxel voxel) {
        voxelCenters.add(voxel.getCenter());
        totalPointsCount += voxel.getPointsCount();
        totalIntensity += voxel.getAverageIntensity();
    }

    protected int getVoxelCount() {
        return voxelCenters.size();
    }

    /**
     * Example: 4 voxels holding 20 points with voxelSize 0.5 give pointsCountAverage 5.0 and
     * totalVolume 4 * 0.125 = 0.5. With no voxels both averages are 0.0 / 0.0, which is NaN in
     * floating point.
     */
    protected void setAttributesAndID(int objectId, double voxelSize) {
        this.objectId = objectId;
        this.voxelSize = voxelSize;

        this.pointsCountAverage = (1.0 * this.totalPointsCount) / (1.0 * this.voxelCenters.size());
        this.intensityAverage = (1.0 * this.totalIntensity) / (1.0 * this.voxelCenters.size());
        this.totalVolume = this.voxelCenters.size() * Math.pow(this.voxelSize, 3);
    }

    protected ModelDefinition getModelDefinition() {
        DetectionAttributes.getAttributeSetDefinition();

        // Builds a single attribute set, named "Attributes", which getSpatialInformationObject
        // later finds by that name.
        AttributeSetDefinition defAttSetDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");

        for (AttributeDefinition attDef : buildAttributeDefinitions()) {
            defAttSetDef.add(attDef);
        }

        Model model = Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{defAttSetDef}));

        return model.getDefinition();
    }

    /**
     * Fixed order of six entries; unlike buildAttributeDefinitions it never includes the pointer's
     * own attributes.
     */
    protected static AttributeDefinition[] getAttributeDefinitionList() {
        AttributeDefinition[] result = new AttributeDefinition[6];

        result[0] = POINTER_ID_ATTRIBUTE;
        result[1] = FeatureAttributes.COUNT_ATTRIBUTE;
        result[2] = FeatureAttributes.VOXEL_SIZE_ATTRIBUTE;
        result[3] = FeatureAttributes.POINTS_COUNT_AVERAGE_ATTRIBUTE;
        result[4] = FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE;
        result[5] = FeatureAttributes.TOTAL_VOLUME_ATTRIBUTE;

        return result;
    }

    /**
     * Order is pointer ID, then the pointer's attributes in the map's insertion order, then each
     * derived attribute not already present.
     */
    private AttributeDefinition[] buildAttributeDefinitions() {
        int index;
        List<AttributeDefinition> attList = new ArrayList<>();

        attList.add(POINTER_ID_ATTRIBUTE);

        LinkedHashMap<AttributeDefinition, Object> ptAttributes = null;

        if (selectionPointer != null) {
            ptAttributes = selectionPointer.getAttributes();
        }

        // Each constructor sets at most one pointer, so at most one of these two branches supplies
        // attributes.
        if (pointCloudPointer != null) {
            ptAttributes = pointCloudPointer.getAttributes();
        }

        if (ptAttributes != null) {
            for (AttributeDefinition attDef : ptAttributes.keySet()) {
                attList.add(attDef);
            }
        }

        // indexOf relies on equals, so a derived attribute the pointer already supplies keeps its
        // position and is not appended a second time.
        index = attList.indexOf(FeatureAttributes.COUNT_ATTRIBUTE);
        if (index == -1) {
            attList.add(FeatureAttributes.COUNT_ATTRIBUTE);
        }

        index = attList.indexOf(FeatureAttributes.VOXEL_SIZE_ATTRIBUTE);
        if (index == -1) {
            attList.add(FeatureAttributes.VOXEL_SIZE_ATTRIBUTE);
        }

        index = attList.indexOf(FeatureAttributes.POINTS_COUNT_AVERAGE_ATTRIBUTE);
        if (index == -1) {
            attList.add(FeatureAttributes.POINTS_COUNT_AVERAGE_ATTRIBUTE);
        }

        index = attList.indexOf(FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE);
        if (index == -1) {
            attList.add(FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE);
        }

        index = attList.indexOf(FeatureAttributes.TOTAL_VOLUME_ATTRIBUTE);
        if (index == -1) {
            attList.add(FeatureAttributes.TOTAL_VOLUME_ATTRIBUTE);
        }

        return attList.toArray(new AttributeDefinition[attList.size()]);
    }

    /**
     * Values are placed by looking up attribute names in the "Attributes" set, so any definition
     * without a matching name is skipped rather than failing. objectCount is used only as the
     * fallback pointer ID.
     */
    protected SpatialInformationObject getSpatialInformationObject(int objectCount, ModelDefinition modelDef, String voxelCrs,  String renderingCrs) {

        AttributeSetDefinition otherAttSetDef = modelDef.getAttributeSet(0);

        AttributeSetDefinition attSetDef = modelDef.findAttributeSet("Attributes");

        Object[] attValues = new Object[attSetDef.list().length];

        // Get the point pointer ID if any.
        String pointerID = ""+objectCount;

        // The selection pointer's id is preferred; the object count string is used only when
        // neither pointer is set.
        if (this.selectionPointer != null) {
            pointerID = this.selectionPointer.getId();
        } else {
            if (this.pointCloudPointer != null) {
                pointerID = this.pointCloudPointer.getId();
            }
        }

        int index = attSetDef.indexOf(POINTER_ID_ATTRIBUTE.getName());
        if (index >= 0) {
            attValues[index] = pointerID;
        }

        LinkedHashMap<AttributeDefinition, Object> attributes = null;

        if (this.selectionPointer != null) {
            attributes = this.selectionPointer.getAttributes();
        } else {
            if (this.pointCloudPointer != null) {
                attributes = this.pointCloudPointer.getAttributes();
            }
        }

        // Pointer values are copied by name; the derived values below are written later and
        // overwrite any pointer value with the same name.
        if (attributes != null) {
            for (AttributeDefinition attDef : attributes.keySet()) {
                index = attSetDef.indexOf(attDef.getName());
                if (index >= 0) {
                    attValues[index] = attributes.get(attDef);
                }
            }
        }

        // Derived values are written whether or not a pointer supplied attributes.
        {

            // This is the number of voxels in the object, not the number of points.
            index = attSetDef.indexOf(FeatureAttributes.COUNT_ATTRIBUTE.getName());
            if (index >= 0) {
                attValues[index] = this.voxelCenters.size();
            }

            index = attSetDef.indexOf(FeatureAttributes.VOXEL_SIZE_ATTRIBUTE.getName());
            if (index >= 0) {
                attValues[index] = this.voxelSize;
            }

            index = attSetDef.indexOf(FeatureAttributes.POINTS_COUNT_AVERAGE_ATTRIBUTE.getName());
            if (index >= 0) {
                attValues[index] = this.pointsCountAverage;
            }

            index = attSetDef.indexOf(FeatureAttributes.INTENSITY_AVERAGE_ATTRIBUTE.getName());
            if (index >= 0) {
                attValues[index] = this.intensityAverage;
            }

            index = attSetDef.indexOf(FeatureAttributes.TOTAL_VOLUME_ATTRIBUTE.getName());
            if (index >= 0) {
                attValues[index] = this.totalVolume;
            }
        }

        // The array was sized from the "Attributes" set, but the values are attached to the set at
        // index 0; with a definition from getModelDefinition there is only one set.
        AttributeSet attSet = AttributeSet.create(otherAttSetDef, 0L, attValues, true);

        // Get the coordinates
        Coord3dDouble center = null;

        // Position precedence is point-cloud pointer first, then selection pointer, then voxel
        // bounds, which is the reverse of the pointer order used for the id and attributes.
        if (this.pointCloudPointer != null && this.pointCloudPointer.getPosition() != null) {
            CRSCoordinate crsCoordinate = this.pointCloudPointer.getPosition();
            center = CRSTransform.transformCoordinate(crsCoordinate.getCoordinate(), crsCoordinate.getCRS(), renderingCrs);
        } else {
            if (this.selectionPointer != null && this.selectionPointer.getPosition() != null) {
                CRSCoordinate crsCoordinate = this.selectionPointer.getPosition();
                center = CRSTransform.transformCoordinate(crsCoordinate.getCoordinate(), crsCoordinate.getCRS(), renderingCrs);
            } else {
                // The bounds span all voxel centres, so the fallback point is the centre of the
                // box around them, not the average of the centres.
                SpatialBounds bounds = new SpatialBounds();
                for (Coord3dDouble voxel : this.voxelCenters) {
                    bounds.addCoordinate(voxel);
                }

                // If the bounds are not valid, center stays null and the method returns null
                // below.
                if (bounds.isValid()) {
                    // Transform the center of the voxel bounds into the rendering CRS,
                    // from the detector CRS if set, otherwise from the voxel CRS
                    if (this.detectorCRS != null) {
                        center = CRSTransform.transformCoordinate(bounds.getCenter3D(), this.detectorCRS, renderingCrs);
                    } else {
                        center = CRSTransform.transformCoordinate(bounds.getCenter3D(), voxelCrs, renderingCrs);
                    }
                }
            }
        }

        // Callers must handle a null result, which occurs when no position could be found for the
        // object.
        if (center == null) {
            // error no bounding box
            return null;
        } else {

            SpatialPoint point = SpatialPoint.create(CoordinateModel.CM_3D, center);

            return SpatialInformationObject.create(this.objectId, point, attSet);
        }
    }
}
