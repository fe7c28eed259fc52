package com.torvibex.app.ext.parallel_extraction.model;

import com.torvibex.app.ext.parallel_extraction.datatype.ParallelExtractionDataType;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.system.projection.LocalGeoGraphicPlane;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

/**
 * A chain of feature points for one line id. The point list is held by reference: the list
 * constructor, getFeaturePoints and setFeaturePoints all share the caller's list rather than
 * copying it.
 */
public class FeatureLine {

    private int id; // generation identifier.
    private ArrayList<FeaturePoint> featurePoints; // feature point list.
    private boolean interrupt; // true if the line is interrupted.
    private int groupId; // line's group Id.
    private boolean direction; // the direction of the line. If true, The line direction if from first point to last point. If false, the line direction is reverse order.

    /**
     * Starts empty, not interrupted, in group 0 and with direction false.
     */
    public FeatureLine(int id) {
        this.id = id;
        this.featurePoints = new ArrayList<>();
        this.interrupt = false;
        this.groupId = 0;
        this.direction = false;
    }

    /**
     * Create a feature line.
     *
     * @param id          the id to use for the slice.
     * @param featurePoints is the list of feature points.
     * @param interrupt   is true if the line is interrupted.
     * @param direction   is the direction.
     */
    public FeatureLine(int id, ArrayList<FeaturePoint> featurePoints, boolean interrupt, boolean direction) {
        this.id = id;
        // The given list is kept, not copied.
        this.featurePoints = featurePoints;
        this.interrupt = interrupt;
        this.groupId = 0;
        this.direction = direction;
    }

    /**
     * The accessor that indicates the id of the feature line.
     *
     * @return the id.
     */
    public int getId() {
        return id;
    }

    /**
     * The accessor that indicates the feature point list of the feature line.
     *
     * @return the feature point list.
     */
    public ArrayList<FeaturePoint> getFeaturePoints() {
        return featurePoints;
    }

    /**
     * Set the feature point list of the feature line.
     *
     * @param featurePoints is the feature point list.
     */
    public void setFeaturePoints(ArrayList<FeaturePoint> featurePoints) {
        this.featurePoints = featurePoints;
    }

    /**
     * The accessor that indicates whether the feature line is interrupt or not.
     *
     * @return true if the line is interrupt.
     */
    public boolean isInterrupt() {
        return interrupt;
    }

    /**
     * Set the feature line is interrupt or not.
     *
     * @param interrupt is true if the line is interrupt.
     */
    public void setInterrupt(boolean interrupt) {
        this.interrupt = interrupt;
    }

    /**
     * Add a feature point to the feature line.
     *
     * @param point to add.
     */
    public void addPoint(FeaturePoint point) {
        this.featurePoints.add(point);
    }

    /**
     * The accessor that indicates the group id of the line.
     *
     * @return the group id.
     */
    public int getGroupId() {
        return groupId;
    }

    /**
     * Set the group id to the line.
     *
     * @param groupId is the group id.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    /**
     * The accessor that indicates the direction of the line.
     *
     * @return direction the customized direction.
     *         If true, this line is in order of the direction from the starting point
     *         to the end point.
     *         If false, the line direction is reverse order.
     */
    public boolean isDirection() {
        return direction;
    }

    /**
     * The mutator that sets the direction of line.
     *
     * @param direction the customized direction.
     */
    public void setDirection(boolean direction) {
        this.direction = direction;
    }

    /**
     * Create the default attribute sets :
     *
     * @param modelDefinition is the model definition.
     * @return the created attribute sets.
     */
    private static AttributeSet[] createDefaultAttributeSets(ModelDefinition modelDefinition) {
        // Builds one default set per attribute set definition that asks for one, and skips null
        // definitions. A new array is built on every call, so each created object gets its own
        // sets.
        ArrayList<AttributeSet> result = new ArrayList<>();
        for (int i = 0; i < modelDefinition.getAttributeSetCount(); i++) {
            AttributeSetDefinition attributeSetDefinition = modelDefinition.getAttributeSet(i);
            if (attributeSetDefinition != null && attributeSetDefinition.getShouldHaveAttributeSets()) {
                Message.print("FeatureLine", "Create default attribute set");
                result.add(AttributeSet.createDefault(attributeSetDefinition, 0L));
            }
        }
        return result.toArray(new AttributeSet[0]);
    }

    /**
     * Build a set of SpatialInformationObjects that represents the feature line.
     *
     * @param localPlane      metric plane.
     * @param crs             the CRS of the built coordinates.
     * @param modelDefinition model definition.
     * @param firstId is the first id to assign to the build objects.
     * @return Set of SpatialInformationObjects.
     */
    public SpatialInformationObject[] createObjects(LocalGeoGraphicPlane localPlane, String crs, ModelDefinition modelDefinition, long firstId) {

        ArrayList<SpatialInformationObject> result = new ArrayList<>();
        Message.print("FeatureLine", "Number of feature-points to use : " + this.featurePoints.size());
        // One point or none cannot form a line, so an empty array is returned.
        if (this.featurePoints.size() > 1) {
            SPart currentPart = null;
            for (int i = 0; i < this.featurePoints.size(); i++) {
                FeaturePoint fc = this.featurePoints.get(i);
                // Unsaved points are skipped entirely: they neither add a vertex nor split the
                // line.
                if (fc.isSaved()) {
                    // A saved interruption point closes the current part, and the next saved point
                    // starts a new one. Example: saved points A, B, interrupt, C, D give two
                    // objects, A-B and C-D.
                    if (fc.isInterrupt()) {
                        // A part with a single vertex is dropped, so A, interrupt, B, C yields
                        // only B-C.
                        if (currentPart != null && currentPart.getCoordinateCount() > 1) {
                            SPath path = SPath.fromPart(currentPart);
                            SpatialLine line = new SpatialLine(path);
                            result.add(new SpatialInformationObject(firstId, line, createDefaultAttributeSets(modelDefinition)));
                            // Object ids run consecutively from firstId, one per emitted object.
                            firstId++;
                        }
                        currentPart = null;
                    } else {
                        //Get the Geographic coordinate of the displayed point
                        Coordinate geoCoord = ParallelExtractionDataType.getCoordinate(localPlane, OPoint3D.fromCoordinate(fc.getMetricCoordinate(), false), crs);
                        //Add the point into the spatial path.
                        if (currentPart == null) {
                            //Create the path
                            currentPart = new SPart(modelDefinition.getCoordinateModel());
                            currentPart.moveTo(geoCoord);
                        } else {
                            currentPart.lineTo(geoCoord);
                        }
                    }
                }
            }
            // Flush the last open part, which has no trailing interruption point to close it.
            if (currentPart != null && currentPart.getCoordinateCount() > 1) {
                SPath path = SPath.fromPart(currentPart);
                SpatialLine line = new SpatialLine(path);
                result.add(new SpatialInformationObject(firstId, line, createDefaultAttributeSets(modelDefinition)));
            }
        }
        Message.print("FeatureLine", "Number of objects that have been created : " + result.size());
        return result.toArray(new SpatialInformationObject[0]);
    }

    /**
     * Duplicate the current feature line.
     *
     * @return the duplication.
     */
    public FeatureLine copy() {
        // The copy gets its own point list, holding the same points, and keeps the group id.
        FeatureLine line = new FeatureLine(id, new ArrayList<>(featurePoints), interrupt, direction);
        line.setGroupId(groupId);
        return line;
    }
}
