/*
 * Wraps one cluster of clearance pixels and turns it into a single detected point feature, placed
 * at the point with the least clearance above ground. A point's clearance is its Z minus the
 * ground Z of the pixel whose 2D footprint holds it. Bounds and the lowest-clearance point are
 * computed lazily and cached, and mergeWith folds another cluster in and recomputes the bounds.
 * setFeatureLegend fills the attribute fields that getModelLegend and getFeature later read, so it
 * should run before a feature is built. Static helpers build point and line model definitions,
 * each with either the detection attribute set or this class's own eight attributes.
 */
package com.torvibex.app.ext.feature_detection.clearance_checker;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.util.DisplayCRSUtil;
import com.torvibex.orbit.core.geom.OPoint3D;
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
import com.torvibex.orbitx.uif.util.unit.UnitManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Of the interface's feature methods, only getFeature builds a result; the array-returning
 * variants return null.
 */
public class ClearanceCluster implements  DetectionFeature.I_DetectionFeature {

    // The cluster
    private ClusterPixel cluster;

    // Clearance coordinates
    private List<Coord3dDouble> clearanceCoordinates;
    
    // Bounds
    private SpatialBounds bounds;
    
    // Lowest Z position
    private Coord3dDouble lowestZClearancePoint;
    
    // Feature ID
    private int featureID;
    
    // Attributes
    private int clearancePointsCount;
    /**
     * These legend values stay at zero until setFeatureLegend assigns them, and getModelLegend
     * reports whatever they hold at that moment.
     */
    private double groundZ;
    private double clearanceZMinimum;
    private double clearanceZ;
    private int groundPointsCount;
    private int areaPixelsCount;
    private double pixelSize;
    
    /**
     * Constructor
     * @param cluster the cluster of pixels
     */
    public ClearanceCluster(ClusterPixel cluster) {
        this.cluster = cluster;
        // Keeps the coordinate list the cluster returns at construction; getCoordinates instead
        // asks the cluster again on every call.
        this.clearanceCoordinates = this.cluster.getClearanceCoordinates();
    }

    /**
     * Get bounds method
     */
    protected SpatialBounds getBounds() {
        // Computed once and reused; only mergeWith replaces the cached bounds afterwards.
        if(this.bounds==null) {
            bounds = PointsUtils.getBounds(getCoordinates());
        }
        return this.bounds;
    }
    
    /**
     * Get coordinates list
     */
    protected List<Coord3dDouble> getCoordinates() {
        return cluster.getClearanceCoordinates();
    }

    /**
     * Get cluster
     */
    protected ClusterPixel getCluster() {
        return cluster;
    }

    /**
     * Get elevation Z given coordinate
     * @param coordinate
     */
    protected Double getZGroundPixel(Coord3dDouble coordinate) {
        // Refresh bounds
        if(bounds==null) {getBounds();}
        // Test bounds position
        if(bounds.contains2D(coordinate)) {
            // For each pixel
            for(Pixel pixel : cluster.getPixels()) {
                // Returns the ground Z of the first pixel in iteration order whose footprint
                // contains the point, so overlapping pixels resolve to the earliest one.
                Pixel p = pixel;
                // Test bounds position
                if(p.getCoordinateBounds().contains2D(coordinate)) {
                    // return z ground at this pixel
                    return p.getZGround();
                }
            }
        }
        // Null means the point lies outside the cluster bounds or in no pixel's footprint.
        return null;
    }
    
    /**
     * Get point Z clearance given coordinate
     * @param coordinate
     */
    protected Double getPointZClearance(Coord3dDouble coordinate) {
        // Get Z ground
        Double zg = getZGroundPixel(coordinate);
        // Null is passed on, so callers can tell a point with no ground under it from one with
        // zero clearance.
        if(zg==null) {
            return null;
        }
        // Return Z clearance
        return coordinate.getZ() - zg;
    }

    /**
     * Get lowest Z clearance point
     */
    protected Coord3dDouble getLowestZClearancePoint() {
        // Cached after the first call; mergeWith does not reset this field.
        if(this.lowestZClearancePoint==null) {
            // The starting value of zCl never decides the result, because the null test below
            // makes the first coordinate the initial candidate.
            double zCl = 0D, zg;
            // Refresh bounds
            if(bounds==null) {getBounds();}
            // Refresh coordinates
            if(clearanceCoordinates==null) {
                clearanceCoordinates = cluster.getClearanceCoordinates();
            }
            // For each coordinate
            double zg2;
            for(Coord3dDouble coordinate : clearanceCoordinates) {
                zg = getZGroundPixel(coordinate);
                // Clearance of this point, e.g. Z 12.5 over a pixel ground of 10.0 gives 2.5.
                zg2 = coordinate.getZ() - zg;
                // The comparison is strict, so with clearances 3.0, 1.2, 1.2 the first 1.2 point
                // is kept. An empty list leaves the result null.
                if(this.lowestZClearancePoint==null || zg2<zCl) {
                    zCl = zg2;
                    this.lowestZClearancePoint = coordinate;
                }
            }
        }
        return this.lowestZClearancePoint;
    }

    /**
     * Set the feature legend attributes
     * @param lowestZClearancePoint
     * @param highestZClearancePoint
     * @param pixelsSizes
     * @param legendCRS
     * @param legendUnit
     */
    protected void setFeatureLegend(OPoint3D lowestZClearancePoint, OPoint3D highestZClearancePoint, double pixelsSizes, String legendCRS, String legendUnit) {
        // Set attributes
        clearancePointsCount = clearanceCoordinates.size();
        // The height difference between the two given points is converted with the legend CRS,
        // e.g. highest Z 15.0 and lowest Z 12.0 give 3.0 before conversion.
        clearanceZ = UnitManager.getNewValue(0, highestZClearancePoint.getZ() - lowestZClearancePoint.getZ(), legendCRS);
        // The ground value is read from the lowest point's Z as resolved for the legend CRS and
        // unit.
        groundZ = UnitManager.getNewValue(3, DisplayCRSUtil.getPointZ(legendCRS, lowestZClearancePoint, legendUnit), legendUnit);
        // The minimum-clearance value is read from the highest point's Z in the same way.
        clearanceZMinimum = UnitManager.getNewValue(3, DisplayCRSUtil.getPointZ(legendCRS, highestZClearancePoint, legendUnit), legendUnit);
        groundPointsCount = cluster.getNumGroundPoints();
        areaPixelsCount = cluster.getPixels().size();
        // The pixel size goes through the same conversion, with the same arguments, as the
        // clearance height above.
        pixelSize = UnitManager.getNewValue(0, pixelsSizes, legendCRS);
    }
    
    /**
     * Get clearance center coordinates
     */
    protected Coord3dDouble getCenterCoordinate() {
        // Bounds are recomputed from the current list instead of the cached bounds, and the center
        // is the middle of the bounding box, not the mean of the points.
        SpatialBounds sBounds = PointsUtils.getBounds(clearanceCoordinates);
        // When the bounds report themselves invalid, the caller gets null rather than a center.
        if(sBounds.isInvalid()) {
            return null;
        } else {
            return sBounds.getCenter3D();
        }
    }
    
    /**
     * Test if given coordinate belongs to clearance given a radius
     * @param coordinate
     * @param radius
     */
    protected boolean isClearanceCoordinate(Coord3dDouble coordinate, double radius) {
        // For pixels
        for(Pixel pixel : cluster.getPixels()) {
            // Each pixel passes three filters from cheapest to costliest: its 2D footprint, its 3D
            // clearance bounds, then a distance check against each of its clearance points.
            Pixel p = pixel;
            if(p != null) {
                // Check coordinates bounds
                if(p.getCoordinateBounds().contains2D(coordinate)) {
                    // Clearance bounds
                    SpatialBounds cb = p.getClearanceBounds();
                    // Check if not null or invalid
                    if(cb!=null && !cb.isInvalid()) {
                        // Check if bounds contains clearance point
                        if(cb.contains3D(coordinate)) {
                            // For each clearance coordinate
                            for(Coord3dDouble coordinateClearance : p.getClearanceCoordinates()) {
                                // Check radius
                                if(CoordinateUtils.distance3D(coordinateClearance, coordinate)<=radius) {
                                    // The radius bound is inclusive, so with radius 0.5 a point
                                    // exactly 0.5 away counts as a match.
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when no pixel has a clearance point within the radius, including when the
        // cluster has no pixels.
        return false;
    }
        
    /**
     * Merge this cluster with another one
     * @param cluster2
     */
    protected void mergeWith(ClearanceCluster cluster2) {
        // The pixel clusters are merged first, then the other cluster's coordinates are appended
        // to the cached list. The other cluster object is not cleared here.
        this.cluster.mergeWith(cluster2.cluster);
        this.clearanceCoordinates.addAll(cluster2.cluster.getClearanceCoordinates());
        // The bounds are rebuilt from the cluster's coordinates after the merge, so later pixel
        // lookups see the merged extent.
        this.bounds = PointsUtils.getBounds(this.getCoordinates());
    }

    @Override
    public void setFeatureID(int featureID) {
        this.featureID = featureID;
    }    
        
    @Override
    public int getFeatureID() {
        return this.featureID;
    }
        
    /**
     * Builds one point feature at the lowest-clearance point, carries the legend values as
     * attributes, moves the geometry from the geometry CRS to the display CRS and wraps it with
     * featureID.
     */
    @Override
    public DetectedFeature getFeature(String geometryCRS, String displayCRS, String modelType) {
        // Get lowest Z clearance point
        Coord3dDouble coordinate = getLowestZClearancePoint();
        // Empty extensions
        TreeMap<String, Object> additionalParameters = new TreeMap<>();                
        // Attribute sets
        Model model = getModelPoint(modelType);
        // The attribute set uses the model's first attribute set definition, id 0, and takes its
        // values from the detection form of the legend.
        AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, getModelLegend(modelType, true), true);
        SpatialPoint geometry = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{coordinate});
        geometry = (SpatialPoint)geometry.transformCRS(geometryCRS, displayCRS);
        SpatialInformationObject spatialObject = SpatialInformationObject.create(this.featureID, geometry, attributeSet);            
        // Confidence is always 100.0, and the extra parameters map is passed empty.
        return new DetectedFeature(
                model.getDefinition(), 
                displayCRS, 
                spatialObject, 
                additionalParameters, 
                100.0);    
    }

    @Override
    public DetectedFeature[] getFeatures(String geometryCRS, String displayCRS, String modelType) {
        // Callers must handle null, because this class builds its feature only through getFeature.
        return null;
    }
    
    @Override
    public Object[] getModelLegend(String modelType) {
        // The single-argument legend returns null; getFeature uses the two-argument overload
        // instead.
        return null;
    }

    /**
     * Builds one of two legend shapes: the raw values in attribute order, or a single legend
     * object built from parallel name and value string lists. The detection flag is not read.
     */
    public Object[] getModelLegend(String modelType, boolean detection) {
        // Legend
        Object[] legend;
        // The model type decides which shape is built.
        if (DetectionFeature.modelTypeAttributes(modelType)) {
            // Attributes legend
            List<Object> modelLegendAttributes = new ArrayList<>();
            // Keep these eight values in the same order as getAttributes and
            // getAttributeDefinitionList, which list the same attributes in that order.
            modelLegendAttributes.add(featureID);
            modelLegendAttributes.add(clearanceZ);
            modelLegendAttributes.add(clearanceZMinimum);
            modelLegendAttributes.add(groundZ);
            modelLegendAttributes.add(clearancePointsCount);
            modelLegendAttributes.add(groundPointsCount);
            modelLegendAttributes.add(areaPixelsCount);
            modelLegendAttributes.add(pixelSize);
            // The array length matches the list, so no trailing null slots are added.
            legend = modelLegendAttributes.toArray(new Object[modelLegendAttributes.size()]);
        } else {
            // Attributes legend
            List<String> legendNames = new ArrayList<>();
            // Names and values are filled in pairs, so the two lists stay the same length and
            // index i of one labels index i of the other.
            List<String> legendValues = new ArrayList<>();

            // ID
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            // Values are turned into strings by concatenation, e.g. a clearanceZ of 3.0 becomes
            // "3.0".
            legendValues.add(featureID+"");

            // Clearance altitude
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z));
            legendValues.add(clearanceZ+"");
            
            // Clearance minimum altitude
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_Z_MINIMUM));
            legendValues.add(clearanceZMinimum+"");
            
            // Clearance ground altitude
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.GROUND_Z));
            legendValues.add(groundZ+"");
            
            // Clearance points count
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_POINTS_COUNT));
            legendValues.add(clearancePointsCount+"");
            
            // Ground points count
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.CLEARANCE_GROUND_POINTS_COUNT));
            legendValues.add(groundPointsCount+"");
            
            // Area pixels count
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.AREA_PIXELS_COUNT));
            legendValues.add(areaPixelsCount+"");
            
            // Pixel size
            legendNames.add(DetectionAttributes.getFD(FeatureAttributes.PIXEL_SIZE));
            legendValues.add(pixelSize+"");

            // Create the legend
            Object legendData = DetectionFeature.createFeatureLegend(legendNames, legendValues);

            // Wrapped in a one-element array so both branches return Object[].
            legend = new Object[]{legendData};
        }
        return legend;
    }
    
    @Override
    public Object[] getModelLegend(String modelType, int index) {
        // Indexed legends are not provided for this feature, so callers must handle null.
        return null;
    }

    /**
     * Adds nothing to any of the given lists.
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detections, ArrayList<SpatialInformationObject> data, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
    }
        
    /**
     * Create the clearance diagnostic feature point model.
     * @param legendDetection
     */
    protected static Model getModelPoint(String legendDetection) {
        // Attribute set definition
        AttributeSetDefinition setDefinition = null;
        // Create atribute definitions        
        if(DetectionFeature.modelTypeDetector(legendDetection)) {
            // Detection attributes set definition
            setDefinition = DetectionAttributes.getAttributeSetDefinition();
        } else {
            // Create atribute definitions
            setDefinition = getAttributes();
        }
        // Model definition
        ModelDefinition def = ModelDefinition.create(
                1L,
                "Model",
                CoordinateModel.CM_3D,
                1,
                0,
                new AttributeSetDefinition[]{setDefinition});
        // Create Model
        return Model.create(def);
    }
    
    /**
     * Create the clearance diagnostic feature line model.
     * @param legendDetection
     */
    protected static Model getModelLine(String legendDetection) {
        // Attribute set definition
        AttributeSetDefinition setDefinition = null;
        // Create atribute definitions        
        if(DetectionFeature.modelTypeDetector(legendDetection)) {
            // Detection attributes set definition
            setDefinition = DetectionAttributes.getAttributeSetDefinition();
        } else {
            // Create atribute definitions
            setDefinition = getAttributes();
        }
        // Model definition
        ModelDefinition def = ModelDefinition.create(
                1L,
                "Model",
                CoordinateModel.CM_3D,
                5,
                1,
                new AttributeSetDefinition[]{setDefinition});
        // Create Model
        return Model.create(def);
    }
        
    /**
     * Get attributes set definition
     */
    protected static AttributeSetDefinition getAttributes() {
        // Same eight attributes, in the order getModelLegend writes their values.
        AttributeSetDefinition attributeSetDefinition = new AttributeSetDefinition(
                AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // ID
        attributeSetDefinition.add(FeatureAttributes.ID_ATTRIBUTE);
        // Clearance altitude
        attributeSetDefinition.add(FeatureAttributes.CLEARANCE_Z_ATTRIBUTE);
        // Clearance minimum altitude
        attributeSetDefinition.add(FeatureAttributes.CLEARANCE_Z_MINIMUM_ATTRIBUTE);
        // Ground altitude
        attributeSetDefinition.add(FeatureAttributes.GROUND_Z_ATTRIBUTE);
        // Clearance points count
        attributeSetDefinition.add(FeatureAttributes.CLEARANCE_POINTS_COUNT_ATTRIBUTE);
        // Clearance ground points count
        attributeSetDefinition.add(FeatureAttributes.CLEARANCE_GROUND_POINTS_COUNT_ATTRIBUTE);
        // Area pixels count
        attributeSetDefinition.add(FeatureAttributes.AREA_PIXELS_COUNT_ATTRIBUTE);
        // Pixel sizes
        attributeSetDefinition.add(FeatureAttributes.PIXEL_SIZE_ATTRIBUTE);
        return attributeSetDefinition;
    }
    
    /**
     * Get the list of all attribute definitions
     */
    public static AttributeDefinition[] getAttributeDefinitionList() {
        // Each index holds the attribute added at the same position in getAttributes.
        AttributeDefinition[] attributes = new AttributeDefinition[8];
        // ID
        attributes[0] = FeatureAttributes.ID_ATTRIBUTE;
        // Clearance altitude
        attributes[1] = FeatureAttributes.CLEARANCE_Z_ATTRIBUTE;
        // Clearance minimum altitude
        attributes[2] = FeatureAttributes.CLEARANCE_Z_MINIMUM_ATTRIBUTE;
        // Ground altitude
        attributes[3] = FeatureAttributes.GROUND_Z_ATTRIBUTE;
        // Clearance points count
        attributes[4] = FeatureAttributes.CLEARANCE_POINTS_COUNT_ATTRIBUTE;
        // Clearance ground points count
        attributes[5] = FeatureAttributes.CLEARANCE_GROUND_POINTS_COUNT_ATTRIBUTE;
        // Area pixels count
        attributes[6] = FeatureAttributes.AREA_PIXELS_COUNT_ATTRIBUTE;
        // Pixel sizes
        attributes[7] = FeatureAttributes.PIXEL_SIZE_ATTRIBUTE;
        return attributes;
    }

    /**
     * Get the cluster's Z clearance, or the given value when there is no cluster
     * @param nullValue
     */
    protected double getClearance(double nullValue) {
        // With no cluster, the caller's fallback is returned directly; otherwise the fallback is
        // handed on to the cluster.
        if(cluster==null) {
            return nullValue;
        } else {
            return cluster.getClusterZClearance(nullValue);
        }
    }

}
