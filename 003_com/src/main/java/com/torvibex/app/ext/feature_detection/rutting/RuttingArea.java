/*
 * Holds one candidate area with its feature id and any inherited attribute values, and records the
 * lowest and highest rutting angles found inside it along with the coordinates where they occur.
 * The extremes come either from grid cells (setRuttingInfo) or from point-cloud coordinates
 * sampled through a trajectory reader (scanAreaAndSetInfo). Both routes apply the same
 * minimum-angle threshold. The extremes then feed getModelLegend, which supplies the attributes of
 * the point and area objects produced for output. When no angle passed the threshold, isNull is
 * true and the legend shows "N/A" for both angles.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;

import java.util.ArrayList;
import java.util.List;

public class RuttingArea {
    private int featureId;
    private SpatialArea area;
    /**
     * Copied in order into the leading slots of the legend; may be null, in which case only the id
     * and angle slots are filled.
     */
    private Object[] attributeValues;
    private Model model;
    /**
     * Each angle is meaningful only once its coordinate is non-null. The first angle that passes
     * the threshold sets both pairs at once, so a null maxCoordinate means no angle qualified.
     */
    private double minAngle, maxAngle;
    private Coord3dDouble minCoordinate, maxCoordinate;
    private static String NOT_AVAILABLE = "N/A";

    public RuttingArea(int featureId, SpatialArea area, Object[] attributeValues, Model model) {
        this.featureId = featureId;
        this.area = area;
        this.attributeValues = attributeValues;
        this.model = model;
    }

    /**
     * Skips null cells and cells whose angle is below the threshold. The test is a negated
     * less-than, so an angle equal to the threshold is kept. For threshold 5 and cell angles 3, 7
     * and 12, the 3 is dropped, minAngle becomes 7 and maxAngle becomes 12. Results are merged
     * with any extremes already held rather than reset.
     */
    protected void setRuttingInfo(GridMap gridMap, double minAngleThreshold){
        for(GridMap.GridCell cell : gridMap.getListOfCells()){
            if(!cell.isNull() && !(cell.getAngle() < minAngleThreshold)){
                if(minCoordinate == null || cell.getAngle() < minAngle){
                    minAngle = cell.getAngle();
                    minCoordinate = cell.getCoordinate3D();
                }
                if(maxCoordinate == null || cell.getAngle() > maxAngle){
                    maxAngle = cell.getAngle();
                    maxCoordinate = cell.getCoordinate3D();
                }
            }
        }
    }

    /**
     * Gets the angles for this area from the trajectory reader. It either writes a per-point angle
     * attribute file or samples coordinates and updates the extremes, then optionally writes a
     * per-point rutting selection file. When an angle attribute file is requested, the extremes
     * are not updated by this method.
     */
    protected void scanAreaAndSetInfo(SpatialBounds overallBounds, TrajectoryReader rutting_trajectoryReaderMR, String tmpRuttingAnglePOA,
                                      PointAttribute POA_RUTTING_ANGLE, String tmpRutingPointsPOS, PointAttribute POS_RUTTING_POINT,
                                      RuttingDetector ruttingDetector) {
        // Prepare the reader
        SingleTrajectoryReader reader = new SingleTrajectoryReader(rutting_trajectoryReaderMR, area, overallBounds, ruttingDetector);
        if (ruttingDetector.params._saveOPAPerArea || ruttingDetector.params._saveOPAAllAreas) {
            // We want to save OPA
            RuttingClassifier ruttingClassifier = new RuttingClassifier(POA_RUTTING_ANGLE, reader, ruttingDetector);
            // A failure to write the file is printed, not rethrown, so processing still continues
            // to the selection step below.
            try {
                OPCFile.createAttributeFile(ruttingDetector.pointCloud.getFileName(), tmpRuttingAnglePOA, POA_RUTTING_ANGLE, ruttingClassifier, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // We don't want to save OPA
            List<Coord3dDouble> coordinates;
            // Without shared bounds, every coordinate in the area's bounding box is sampled,
            // including points outside the outline itself. With shared bounds, the coordinates
            // loaded for those bounds are narrowed to those inside the area's outline in 2D.
            if (overallBounds == null) {
                coordinates = Utils.getCoordinates(ruttingDetector, area.getBoundingBox());
            } else {
                coordinates = Utils.getCoordinates(ruttingDetector, overallBounds);
                List<Coord3dDouble> curcoordinates = new ArrayList<>();
                for(Coord3dDouble coord : coordinates){
                    if(area.getPath().contains(coord.getX(), coord.getY())){
                        curcoordinates.add(coord);
                    }
                }
                coordinates = curcoordinates;
            }
            for (int iCoord = 0; iCoord < coordinates.size(); iCoord++) {
                // The reader returns null where it has no angle for the point, and such points are
                // skipped.
                Double curAngle = reader.getAngle(coordinates.get(iCoord));
                if(curAngle != null){
                    updateMinMaxRutting(curAngle, coordinates.get(iCoord), ruttingDetector.params._rutting_minAngle);
                }
            }
        }
        // Runs independently of the branch above. It marks points whose angle exceeds the minimum
        // angle, using the same reader.
        if (ruttingDetector.params._saveOPSPerArea) {
            // Save the rutting points selection
            RuttingClassifier ruttingClassifier = new RuttingClassifier(POS_RUTTING_POINT, reader, ruttingDetector.params._rutting_minAngle, ruttingDetector);
            try {
                OPCFile.createAttributeFile(ruttingDetector.pointCloud.getFileName(), tmpRutingPointsPOS, POS_RUTTING_POINT, ruttingClassifier, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Merges one sampled angle into the extremes. Angles below the threshold are ignored and an
     * equal angle is accepted. The comparisons are strict, so on a tie the first coordinate seen
     * is kept.
     */
    protected void updateMinMaxRutting(double angle, Coord3dDouble coordinate, final double minAngleTreshold){
        if(angle < minAngleTreshold){
            return;
        }
        if(minCoordinate == null || angle < minAngle){
            minCoordinate = coordinate;
            minAngle = angle;
        }
        if(maxCoordinate == null || angle > maxAngle){
            maxCoordinate = coordinate;
            maxAngle = angle;
        }
    }

    protected SpatialArea getArea() {
        return area;
    }

    /**
     * Uses the source model's first attribute set when there are inherited values, otherwise a
     * fresh set named "Attributes". The id, minimum-angle and maximum-angle attributes are
     * appended only when no attribute of that name is present yet, so they are never duplicated.
     */
    protected Model getModelAreas() {
        AttributeSetDefinition attributeSetDefinition = null;
        if (attributeValues != null && model.getDefinition().getAttributeSetCount() > 0) {
            attributeSetDefinition = model.getDefinition().getAttributeSet(0);
        }
        if (attributeSetDefinition == null) {
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        }
        if (attributeSetDefinition.indexOf(FeatureAttributes.ID_ATTRIBUTE.getName()) < 0) {
            attributeSetDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
        }
        if (attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE.getName()) < 0) {
            attributeSetDefinition.add(FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE);
        }
        if (attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE.getName()) < 0) {
            attributeSetDefinition.add(FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE);
        }
        // getModelPoints builds the same attribute set and differs only in the two numeric
        // arguments passed here.
        ModelDefinition newModelDefinition = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 6,
                2,
                new AttributeSetDefinition[]{attributeSetDefinition});
        return Model.create(newModelDefinition);
    }

    /**
     * Repeats the attribute-set assembly of getModelAreas, so both models share one attribute
     * layout that getModelLegend can search by name.
     */
    protected Model getModelPoints() {
        AttributeSetDefinition attributeSetDefinition = null;
        if (attributeValues != null && model.getDefinition().getAttributeSetCount() > 0) {
            attributeSetDefinition = model.getDefinition().getAttributeSet(0);
        }
        if (attributeSetDefinition == null) {
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        }
        if (attributeSetDefinition.indexOf(FeatureAttributes.ID_ATTRIBUTE.getName()) < 0) {
            attributeSetDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
        }
        if (attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE.getName()) < 0) {
            attributeSetDefinition.add(FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE);
        }
        if (attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE.getName()) < 0) {
            attributeSetDefinition.add(FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE);
        }
        ModelDefinition newModelDefinition = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1,
                0,
                new AttributeSetDefinition[]{attributeSetDefinition});
        return Model.create(newModelDefinition);
    }

    /**
     * Builds values for the set named "Attributes", sized to that set's attribute count. Inherited
     * values fill the leading slots in order, so attributeValues must not be longer than the set.
     * The id and both angle slots are then found by name and overwritten; any slot left unfilled
     * stays null.
     */
    protected Object[] getModelLegend(ModelDefinition modelDefinition) {
        AttributeSetDefinition attributeSetDefinition = modelDefinition.findAttributeSet("Attributes");
        AttributeDefinition[] attributes = attributeSetDefinition.list();
        Object[] legend = new Object[attributes.length];
        if(attributeValues != null){
            for(int i=0; i<attributeValues.length; i++){
                legend[i] = attributeValues[i];
            }
        }
        int ruttingID;
        if((ruttingID = attributeSetDefinition.indexOf(FeatureAttributes.ID_ATTRIBUTE.getName())) >= 0){
            legend[ruttingID] = featureId;
        }

        // Angles are written as strings, so 7.5 becomes "7.5". Both read "N/A" when no angle
        // passed the threshold.
        if(this.isNull()){
            if((ruttingID = attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE.getName())) >= 0){
                legend[ruttingID] = NOT_AVAILABLE;
            }
            if((ruttingID = attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE.getName())) >= 0){
                legend[ruttingID] = NOT_AVAILABLE;
            }
        } else {
            if((ruttingID = attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE.getName())) >= 0){
                legend[ruttingID] = ""+minAngle;
            }
            if((ruttingID = attributeSetDefinition.indexOf(FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE.getName())) >= 0){
                legend[ruttingID] = ""+maxAngle;
            }
        }
        return legend;
    }

    /**
     * Only the maximum-angle coordinate is added, to the point list; the other lists are left
     * unchanged.
     */
    protected void getIntermediateResults(ArrayList<DetectedFeature> intermediateFeatures, ArrayList<SpatialInformationObject> intermediateMarks, ArrayList<SpatialPoint> spatialPointList, ArrayList<SpatialLine> spatialLineList, ArrayList<SpatialArea> spatialAreaList) {
        spatialPointList.add(new SpatialPoint(CoordinateModel.CM_3D, new Coordinate[]{maxCoordinate}));
    }

    /**
     * minCoordinate and maxCoordinate are always set together, so checking one of them is enough.
     */
    protected boolean isNull() {
        if(maxCoordinate == null){
            return true;
        }
        return false;
    }

    protected int getFeatureID(){
        return this.featureId;
    }

    /**
     * Wraps the maximum-angle coordinate as a 3D point, converts it from the old to the new
     * reference system, and attaches the legend built against the target model's attribute layout.
     */
    protected SpatialInformationObject getSpatialInformationObjectPoint(int objectID,
                                                                        ModelDefinition targetModelDefinition, String oldCRSCode, String newCRSCode) {
        SpatialPoint sp = new SpatialPoint(CoordinateModel.CM_3D, new Coordinate[]{maxCoordinate});
        sp = (SpatialPoint)sp.transformCRS(oldCRSCode, newCRSCode);
        return SpatialInformationObject.create(objectID, sp,
                AttributeSet.create(targetModelDefinition.getAttributeSet(0), 0, getModelLegend(targetModelDefinition), true));
    }

    /**
     * Builds the legend first, then attaches it to the area outline converted from the old to the
     * new reference system.
     */
    protected SpatialInformationObject getSpatialInformationObjectArea(int featureID,
                                                                       ModelDefinition targetModelDefinition, String oldCRSCode, String newCRSCode) {
        AttributeSet attributeSet = AttributeSet.create(targetModelDefinition.getAttributeSet(0), 0, getModelLegend(targetModelDefinition), true);
        return SpatialInformationObject.create(featureID, (SpatialArea)area.transformCRS(oldCRSCode, newCRSCode), attributeSet);
    }
}
