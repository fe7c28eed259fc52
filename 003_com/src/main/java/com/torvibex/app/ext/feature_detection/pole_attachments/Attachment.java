/*
 * Models one object on a pole. It is either the start of a cable, whose coordinates come from the
 * points of cable.getFirstPPCable(), or an unknown object built from a list of coordinates. After
 * construction, callers set a feature ID, a clearance above the pole's ground limit and a
 * representation coordinate. getFeature then turns these into a 3D point feature whose ID, type
 * and clearance attributes use one of two layouts, chosen by model type. Cable attachments can
 * also give the cable's own feature and a point-selection formula built from the cable.
 */
package com.torvibex.app.ext.feature_detection.pole_attachments;

import com.torvibex.app.ext.feature_detection.cables.Cable;
import com.torvibex.app.ext.feature_detection.cables.CableClassifier;
import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.Strings;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * An object attached to a pole: the start of a cable or an attachment of unknown type.
 */
public class Attachment {

    /**
     * A mutable list owned by the attachment. The constructors copy their input, but
     * setCoordinates stores the caller's list itself, so a later addCoordinates also changes that
     * caller's list.
     */
    private List<Coord3dDouble> coordinates;
    /**
     * Null for attachments of unknown type. openFormula and getCableFeature depend on it.
     */
    private Cable cable;
    private String type;
    /**
     * Stays 0 until setFeatureID is called. It is used both as the object ID and as the ID
     * attribute value.
     */
    private int featureID;
    /** Point of the attachment where it is measured and shown */
    private Coord3dDouble representation;
    /** Height of the attachment above the ground limit of its pole */
    private double clearance;
    /** Formula selecting the points of a cable attachment, opened by openFormula */
    protected AttributeFormula cableFormula;

    /**
     * Attachment made by a cable: its coordinates are those of the cable part nearest the pole.
     */
    public Attachment(Cable cable) {
        this.cable = cable;
        this.type = AttachmentDefinitions.TYPE_CABLE;
        this.coordinates = new ArrayList<>();
        // Only the points of the first PP cable are taken, not those of the whole cable.
        for (CloudPoint p : cable.getFirstPPCable().getPoints()) {
            coordinates.add(p.getCoordinate());
        }
    }

    /**
     * Attachment of unknown type made of the given coordinates.
     */
    public Attachment(List<Coord3dDouble> coordinates) {
        this.type = AttachmentDefinitions.TYPE_UNKNOWN;
        // The list is copied, so later changes to the caller's list do not reach the attachment.
        this.coordinates = new ArrayList<>(coordinates);
    }

    protected void setFeatureID(int featureID) {
        this.featureID = featureID;
    }

    protected String getType() {
        return type;
    }

    protected boolean isType(String type) {
        return Strings.equals(this.type, type);
    }

    protected List<Coord3dDouble> getCoordinates() {
        return coordinates;
    }

    protected void setCoordinates(List<Coord3dDouble> coordinates) {
        this.coordinates = coordinates;
    }

    protected void addCoordinates(List<Coord3dDouble> coordinates) {
        this.coordinates.addAll(coordinates);
    }

    protected SpatialBounds getBounds() {
        return PointsUtils.getBounds(coordinates);
    }

    protected double getClearance() {
        return clearance;
    }

    /**
     * Sets the clearance: the height above groundLimit of the attachment's coordinate nearest (2D)
     * to the pole coordinate refCoordinate.
     */
    protected void setClearance(Coord3dDouble refCoordinate, double groundLimit) {
        // The nearest coordinate is chosen in 2D, so height plays no part in the choice. With no
        // coordinates, clearance keeps its previous value, which is 0 at first. Example: a nearest
        // z of 12.4 with a groundLimit of 10.0 gives a clearance of 2.4.
        Coord3dDouble nearest = getNearestCoordinate(refCoordinate);
        if (nearest != null) {
            clearance = nearest.getZ() - groundLimit;
        }
    }

    protected void setRepresentationCoordinate(Coord3dDouble coordinate) {
        this.representation = coordinate;
    }

    /**
     * Sets the representation to the coordinate nearest the point at distance clearanceFactor from
     * the pole center, towards the attachment (at the pole center itself for 0).
     */
    protected void setRepresentationCoordinate(Coord3dDouble center, double clearanceFactor) {
        // The average is taken only when the bounds are valid. Otherwise avg stays null and the
        // target stays at the center.
        Coord3dDouble avg = PointsUtils.getBounds(coordinates).isInvalid() ? null : average();
        Coord3dDouble target = center;
        double d = avg == null ? 0 : CoordinateUtils.distance2D(center, avg);
        if (d > 0) {
            // Worked example: center (0,0), avg (4,3) and clearanceFactor 1 give d = 5 and f =
            // 0.2, so the target is (0.8, 0.6) at the center's z. The target keeps the center's
            // height, but only the 2D distance matters for the nearest search.
            double f = clearanceFactor / d;
            target = new Coord3dDouble(center.getX() + f * (avg.getX() - center.getX()),
                    center.getY() + f * (avg.getY() - center.getY()), center.getZ());
        }
        // The result is always one of the attachment's own coordinates, not the computed target.
        // It is null when there are none, and getFeature then falls back to the average.
        this.representation = getNearestCoordinate(target);
    }

    private Coord3dDouble average() {
        double x = 0, y = 0, z = 0;
        for (Coord3dDouble c : coordinates) {
            x += c.getX();
            y += c.getY();
            z += c.getZ();
        }
        // An empty list gives NaN components, because each sum of 0 is divided by 0.
        return new Coord3dDouble(x / coordinates.size(), y / coordinates.size(), z / coordinates.size());
    }

    private Coord3dDouble getNearestCoordinate(Coord3dDouble ref) {
        Coord3dDouble nearest = null;
        // The strict less-than keeps the first of equally near coordinates. An empty list returns
        // null.
        double min = Double.MAX_VALUE;
        for (Coord3dDouble c : coordinates) {
            double d = CoordinateUtils.distance2D(c, ref);
            if (d < min) {
                min = d;
                nearest = c;
            }
        }
        return nearest;
    }

    /**
     * Opens the formula selecting the points within distMax of the cable (cable attachments only).
     */
    protected void openFormula(double distMax, String detectorCrs, String pointCloudCrs) {
        if (cable != null) {
            // Unknown attachments never get a formula, so cableFormula stays null for them.
            cableFormula = new CableClassifier(Collections.singletonList(cable), distMax, null, detectorCrs, pointCloudCrs);
        }
    }

    /**
     * Returns the attachment as a point feature at its representation coordinate.
     */
    protected DetectedFeature getFeature(String fileCRS, String objectCRS, String modelType) {
        Model model = getModel(modelType);
        Object[] values;
        // With attribute model types, the values go in the order ID, type, clearance, matching the
        // order getModel adds the attributes. Otherwise all three are packed into one legend
        // value.
        if (DetectionFeature.modelTypeAttributes(modelType)) {
            values = new Object[]{featureID, type, clearance};
        } else {
            List<String> attrs = new ArrayList<>();
            List<String> vals = new ArrayList<>();
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            vals.add(featureID + "");
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.TYPE));
            vals.add(type);
            attrs.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z));
            vals.add(clearance + "");
            values = new Object[]{DetectionFeature.createFeatureLegend(attrs, vals)};
        }
        // Attribute set 0 is the only set that getModel defines.
        AttributeSet as = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, values, true);
        // When no representation was set, the position falls back to the average of the
        // coordinates.
        Coord3dDouble position = representation != null ? representation : average();
        // The point is built in fileCRS and moved to objectCRS, the CRS the returned
        // DetectedFeature is declared in.
        SpatialInformationObject sio = SpatialInformationObject.create(featureID,
                ((SpatialPoint) new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{position})
                        .transformCRS(fileCRS, objectCRS)),
                as);
        // The property marks the feature as a pole attachment for DetectionManager and Utils.
        TreeMap<String, Object> properties = new TreeMap<String, Object>();
        properties.put("poleattachments.is_attachment", true);
        return new DetectedFeature(model.getDefinition(), objectCRS, sio, properties, 100.0);
    }

    /**
     * Returns the cable of a cable attachment as a line feature.
     */
    protected DetectedFeature getCableFeature(String fileCRS, String objectCRS, String modelType) {
        // Precondition: this must be a cable attachment, since cable is null for unknown ones.
        return cable.getFeature(fileCRS, objectCRS, modelType);
    }

    /**
     * Model of the attachment features.
     */
    protected static Model getModel(String modelType) {
        AttributeSetDefinition as;
        // The order of the attributes must match the values array that getFeature builds.
        if (DetectionFeature.modelTypeAttributes(modelType)) {
            as = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            as.add(FeatureAttributes.ID_ATTRIBUTE);
            as.add(FeatureAttributes.TYPE_ATTRIBUTE);
            as.add(FeatureAttributes.CLEARANCE_Z_ATTRIBUTE);
        } else {
            as = DetectionAttributes.getAttributeSetDefinition();
        }
        // A new model is created on every call.
        return Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0,
                new AttributeSetDefinition[]{as}));
    }

    /**
     * Model of the cable attachment features.
     */
    protected static Model getModelForCables(String modelType) {
        return Cable.getModel(modelType);
    }

    /**
     * Display color of an attachment type: green for cables, red for unknown, white otherwise.
     */
    protected static Color getAttachmentTypeColor(String type) {
        if (Strings.equals(type, AttachmentDefinitions.TYPE_CABLE))
            return Color.GREEN;
        if (Strings.equals(type, AttachmentDefinitions.TYPE_UNKNOWN))
            return Color.RED;
        return Color.WHITE;
    }
}
