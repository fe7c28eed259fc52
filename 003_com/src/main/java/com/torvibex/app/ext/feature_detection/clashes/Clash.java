/*
 * Accumulates the points of one clash as a running count and coordinate sums, so its location is
 * the mean of the points without storing them. The zone type and the position along the trajectory
 * are fixed at construction, and the id is set later. These become the attributes of a 3D point
 * feature whose model definition comes from getModelDefinition, and getSpatialInformationObject
 * turns the clash into that feature in a target CRS.
 */
package com.torvibex.app.ext.feature_detection.clashes;

import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

/**
 * One clash: the points of the point cloud inside one zone of the shape (hits, near-hits or
 * watch-list), on one side of the trajectory, along one metric line. Located at their centre.
 */
public class Clash {

    // Zones, from the shape itself outwards
    protected static final int HIT = 0;
    protected static final int NEAR_HIT = 1;
    protected static final int WATCH_LIST = 2;
    /**
     * Indexed by the zone constants, so a type outside 0 to 2 has no name.
     */
    protected static final String[] TYPE_NAMES = new String[]{"Hit", "Near hit", "Watch list"};

    /**
     * Stays 0 until setID is called.
     */
    private int featureId;
    private final int type;
    // Distance along the trajectory of the metric line, in meters
    private final double profilePosition;
    private int pointsCount;
    /**
     * Only the sums are kept: points at x 1 and 3 give sumX 4 and count 2, so the centre x is 2.
     */
    private double sumX, sumY, sumZ;

    public Clash(int type, double profilePosition) {
        this.type = type;
        this.profilePosition = profilePosition;
    }

    /**
     * Add a point of the clash.
     */
    protected void addPoint(double x, double y, double z) {
        pointsCount++;
        sumX += x;
        sumY += y;
        sumZ += z;
    }

    protected int getPointsCount() {
        return pointsCount;
    }

    protected void setID(int id) {
        this.featureId = id;
    }

    /**
     * The centre of the points of the clash.
     */
    protected Coord3dDouble getLocation() {
        // Needs at least one added point; with none, each coordinate is 0/0, which is NaN.
        return new Coord3dDouble(sumX / pointsCount, sumY / pointsCount, sumZ / pointsCount);
    }

    /**
     * Get the model definition of the clashes: points with their attributes.
     */
    protected static ModelDefinition getModelDefinition() {
        AttributeSetDefinition attributeSet = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        for (AttributeDefinition attribute : getAttributeDefinitionList()) {
            attributeSet.add(attribute);
        }
        // The attribute set lists the definitions in the order of getAttributeDefinitionList, and
        // the value array in getSpatialInformationObject must follow that order.
        return Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attributeSet})).getDefinition();
    }

    /**
     * The attributes reported for a clash.
     */
    protected static AttributeDefinition[] getAttributeDefinitionList() {
        return new AttributeDefinition[]{
                FeatureAttributes.ID_ATTRIBUTE,
                FeatureAttributes.TYPE_ATTRIBUTE,
                FeatureAttributes.POINTS_COUNT_ATTRIBUTE,
                FeatureAttributes.PROFILE_POSITION_ATTRIBUTE
        };
    }

    /**
     * Returns the spatial information object of this clash, with its point transformed to the target CRS.
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition modelDefinition, String inputCRS, String targetCRS) {
        // Values go in the same order: id, type name, point count, profile position.
        AttributeSet attributes = AttributeSet.create(modelDefinition.getAttributeSet(0), 0L,
                new Object[]{featureId, TYPE_NAMES[type], pointsCount, profilePosition}, true);
        // The point is built from the mean location in the input CRS and then transformed to the
        // target CRS.
        SpatialPoint spatialPoint = (SpatialPoint) getSpatialPoint().transformCRS(inputCRS, targetCRS);
        return SpatialInformationObject.create(featureId, spatialPoint, attributes);
    }

    /**
     * The point of this clash, in the detector CRS.
     */
    protected SpatialPoint getSpatialPoint() {
        return SpatialPoint.create(CoordinateModel.CM_3D, getLocation());
    }
}
