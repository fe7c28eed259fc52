/*
 * Represents a cluster of grid cells. It keeps their combined bounds and the cell with the highest
 * angle; both are filled at construction and updated as single cells or whole clusters are merged
 * in. After setFeatureID and setFeatureLegend have run, it produces a six-value legend whose order
 * matches the custom attribute set in getModel and getAttributeDefinitionList. It also yields a
 * point at its highest-angle cell and can write a selection file of its points.
 */
package com.torvibex.app.ext.feature_detection.rutting;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.multiset.publics.MultisetWriteSimplified;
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
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RuttingCluster {
    private int featureId;
    private List<GridMap.GridCell> cells;
    private SpatialBounds bounds;
    private GridMap.GridCell maxAngleCell;

    // Legend data
    private double minAngle, maxAngle, pixelSize;
    private int areaPixelsCount;
    private double area;

    /**
     * The list is kept, not copied, and addCell grows it, so it must be mutable. The two calls
     * fill the bounds and maximum-angle caches that addCell and getRepresentation rely on, which
     * needs at least one cell.
     */
    public RuttingCluster(List<GridMap.GridCell> cells) {
        this.cells = cells;
        getBounds();
        getMaxAngleCell();
    }

    /**
     * Computed once as the union of all cell bounds; addCell extends it for later cells.
     */
    protected SpatialBounds getBounds(){
        if(bounds == null){
            bounds = new SpatialBounds();
            for(GridMap.GridCell cell : cells){
                bounds.add(cell.getBounds());
            }
        }
        return bounds;
    }

    protected void addCell(GridMap.GridCell gc){
        cells.add(gc);
        bounds.add(gc.getBounds());
        // The comparison is strict, so on a tie the cell already held stays the representative.
        if(gc.getAngle() > maxAngleCell.getAngle()){
            maxAngleCell = gc;
        }
    }

    /**
     * Copies the other cluster's cells in one by one, updating the bounds and maximum as it goes;
     * the other cluster itself is left unchanged.
     */
    protected void addCluster(RuttingCluster toAdd){
        for(GridMap.GridCell gc : toAdd.cells){
            addCell(gc);
        }
    }

    /**
     * Lazily picks the first cell with the highest angle. Null cells are not skipped here.
     */
    protected GridMap.GridCell getMaxAngleCell(){
        if(maxAngleCell == null){
            maxAngleCell = null;
            for(GridMap.GridCell gc : cells){
                if(maxAngleCell == null || gc.getAngle() > maxAngleCell.getAngle()){
                    maxAngleCell = gc;
                }
            }
        }
        return maxAngleCell;
    }

    protected Coord3dDouble getRepresentation(){
        return maxAngleCell.getCoordinate3D();
    }

    protected List<GridMap.GridCell> getCells(){
        return cells;
    }

    /**
     * Detector-type model names get the shared detection attribute set. Any other name gets the
     * six rutting attributes, in the same order as getModelLegend and getAttributeDefinitionList.
     */
    protected static Model getModel(String modelName){
        AttributeSetDefinition as = DetectionAttributes.getAttributeSetDefinition();
        if(DetectionFeature.modelTypeDetector(modelName)){
            as = DetectionAttributes.getAttributeSetDefinition();
        } else {
            as = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            as.add(FeatureAttributes.ID_ATTRIBUTE);
            as.add(FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE);
            as.add(FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE);
            as.add(FeatureAttributes.PIXEL_SIZE_ATTRIBUTE);
            as.add(FeatureAttributes.AREA_PIXELS_COUNT_ATTRIBUTE);
            as.add(FeatureAttributes.AREA_ATTRIBUTE);
        }
        ModelDefinition md = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D,
                1,
                0,
                new AttributeSetDefinition[] {as});
        Model rep = Model.create(md);
        return rep;
    }

    /**
     * The values are only meaningful after setFeatureID and setFeatureLegend have run. The two
     * angles are stored as strings.
     */
    public Object[] getModelLegend(){
        return new Object[]{featureId, ""+minAngle, ""+maxAngle, pixelSize, areaPixelsCount, area};
    }

    protected void getIntermediateResults(ArrayList<DetectedFeature> intermediateFeatures, ArrayList<SpatialInformationObject> intermediateMarks, ArrayList<SpatialPoint> spatialPointList, ArrayList<SpatialLine> spatialLineList, ArrayList<SpatialArea> spatialAreaList) {
        spatialPointList.add(new SpatialPoint(CoordinateModel.CM_3D, new Coordinate[]{getRepresentation()}));
    }

    protected void setFeatureID(int i) {
        featureId = i;
    }

    protected int getFeatureID(){
        return this.featureId;
    }

    /**
     * Null cells are skipped; if every cell is null, both angles fall back to 0. The area passed
     * for conversion is the cell count times the squared raw pixel size; 40 cells at 0.5 gives 10.
     */
    protected void setFeatureLegend(double pixel, String cartUnitCode) {
        Double curMin = null, curMax = null;
        for(GridMap.GridCell cell : cells){
            if(!cell.isNull()){
                if(curMin == null || cell.getAngle() < curMin){
                    curMin = cell.getAngle();
                }
                if(curMax == null || cell.getAngle() > curMax){
                    curMax = cell.getAngle();
                }
            }
        }
        minAngle = curMin == null ? 0 : curMin;
        maxAngle = curMax == null ? 0 : curMax;

        // Both values pass through UnitManager with the cartographic unit code. The area is
        // computed from the raw pixel size, not from the converted one.
        pixelSize = UnitManager.getNewValue(0, pixel, cartUnitCode);
        areaPixelsCount = cells.size();
        area =  UnitManager.getNewValue(1, 1 * areaPixelsCount * pixel * pixel, cartUnitCode);
    }

    /**
     * Does nothing unless per-cluster selection saving is enabled. Otherwise it writes a selection
     * file located from the target directory and feature id. It registers that path with the
     * detector only if writing succeeded; errors are printed, not rethrown.
     */
    protected void saveOPS(final RuttingDetector detector) {
        String saveDir = detector.params._targetDirectory;
        if (!detector.params._saveOPSPerCluster) {
            // There's nothing to do, we don't want to save the OPS for each cluster
            return;
        }
        File dir = new File(saveDir);
        File selectionOutput = MultisetWriteSimplified.getProjectSelectionFile(dir, featureId);

        RuttingClusterClassifier classifier = new RuttingClusterClassifier(this, detector.POINTCLOUD_CRS, detector.DETECTOR_CRS);
        try {
            OPCFile.createSelectionFile(detector.pointCloud.getFileName(), selectionOutput.getAbsolutePath(), classifier.getAttribute(), classifier, detector.getProgressMonitor());
            detector.addOPSFileCreated(selectionOutput.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A quick 2D bounds test rejects most points before the per-cell 3D tests. A point belongs to
     * the cluster as soon as any cell contains it.
     */
    protected boolean isClusterPoint(Coord3dDouble coordinate) {
        if(!bounds.contains2D(coordinate)){
            return false;
        }
        for(GridMap.GridCell cell : cells){
            if(cell.contains3D(coordinate)){
                return true;
            }
        }
        return false;
    }

    /**
     * Compares in 2D only, so clusters at different heights can still overlap.
     */
    protected boolean overlaps(SpatialBounds bounds2) {
        return bounds.hasOverlap2D(bounds2);
    }

    public static AttributeDefinition[] getAttributeDefinitionList(){
        return new AttributeDefinition[]{FeatureAttributes.ID_ATTRIBUTE,
                FeatureAttributes.RUTTING_ANGLE_MINIMUM_ATTRIBUTE,
                FeatureAttributes.RUTTING_ANGLE_MAXIMUM_ATTRIBUTE,
                FeatureAttributes.PIXEL_SIZE_ATTRIBUTE,
                FeatureAttributes.AREA_PIXELS_COUNT_ATTRIBUTE,
                FeatureAttributes.AREA_ATTRIBUTE};
    }

    /**
     * Places the point at the highest-angle cell, converted from the old to the new reference
     * system. Its attributes come from getModelLegend in fixed order, so the target model must use
     * the six-attribute layout.
     */
    protected SpatialInformationObject getSpatialInformationObject(int objectID, ModelDefinition targetModelDefinition, String oldCRSCode, String newCRSCode) {
        SpatialPoint sp = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{maxAngleCell.getCoordinate3D()});
        sp = (SpatialPoint)sp.transformCRS(oldCRSCode, newCRSCode);
        return SpatialInformationObject.create(objectID, sp, AttributeSet.create(targetModelDefinition.getAttributeSet(0), 0, getModelLegend(), true));
    }
}
