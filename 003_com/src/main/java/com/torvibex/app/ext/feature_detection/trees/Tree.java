package com.torvibex.app.ext.feature_detection.trees;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.SeedPoint;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectedSpatialAttribute;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.AttributeTypes;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.pointcloud.format.opc.OPCFile;
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * Base class for tree objects.
 */
public class Tree implements DetectionFeature.I_DetectionFeature {

    /**
     * Feature ID.
     */
    private int featureId;
    /**
     * Area represenation of the Tree.
     */
    private SpatialArea area;
    /**
     * Minimum Z (smallest Z within the detected tree).
     */
    private Double zMin;
    /**
     * Maximum Z (highest Z within the detected tree)
     */
    private Double zMax;
    /**
     * Height of the tree. 
     * - Difference between highest and least z.
     */
    private Double zRange;
    /**
     * Main crown diameter of tree.
     * - Diameters of trees inclusive trunk representation.
     * - Detail that diameter delta of a coordinate set has no crs transform.
     */
    private Double crownDiameter;
    /**
     * Z of crown diameter.
     * - ceiling of tree inclusive trunk representation.
     * - Detail that diameter delta of a coordinate set has no crs transform.
     */
    private Double crownDiameterZ;
    /**
     * Execution type of crown diameter detection_model_parameter.
     */
    private String crownDiameterType;
    /**
     * Height of the trunk, relative to zMin.
     */
    private double trunkHeight;
    /**
     * Diameter of the trunk.
     * - Detail that diameter delta of a coordinate set has no crs transform.
     */
    private Double trunkDiameter;
    /**
     * Coordinate for tree legend. 
     * - Diameter of trunk is taken from diameter fo area and trunkZ coordinate.
     * - Diameter of ceiling is taken from diameter and diameterZ coordinate.
     */
    private Coord3dDouble representation;
    /**
     * Z of the trunk used for the initial representation.
     */
    private double trunkZ;
    /**
     * Z limit up to which coordinates are matched against the trunk.
     */
    private double trunkLimitZ;
    /**
     * Bounds for tree area.
     * - Bounds are built from the crown diameter.
     */
    private SpatialBounds bounds;
    /**
     * Tree line. It describes the tree inclusive trunk (main crown diameter)
     * representation.
     */
    private OLine3D treeLine;
    /**
     * Trunk line. It describes a line along the trunk.
     */
    private OLine3D trunkLine;
    /**
     * Angle of the trunk inclination.
     */
    private Double inclinationTrunk;
    /**
     * Angle of the tree inclination.
     */
    private Double inclinationTree;
    /**
     * Whether the tree detection failed.
     */
    private boolean failed = false;
    /**
     * Seed point information.
     */
    private SeedPoint seedPoint;
    /**
     * Legend values.
     */
    private Object errorLegend;
    private Object trunkDiameterLegend;
    private Object crownDiameterLegend;
    private Object detectedLegend;
    private Object idLegend;
    private Object treeInclinationLegend;
    private Object inclinationDeltaLegend;
    private Object zRangeLegend;
    private Object trunkHeightLegend;
    private Object trunkInclinationLegend;
    /**
     * Reason for tree detection failed.
     */
    private String failureReason; 

    /**
     * Default tree constructor.
     *
     * @param area Tree area.
     * @param trunkZ Trunk top height.
     */
    public Tree(SpatialArea area, double trunkZ) {
        // The area must be non-null, because its centroid is read below.
        this.area = area;
        this.trunkZ = trunkZ;
        // The trunk/crown boundary used by contains() starts at the trunk Z given here.
        this.trunkLimitZ = trunkZ;
        Coord2dDouble center = area.getCentroid();
        // The representation starts at the area centroid at trunk Z; setTrunkRepresentation may
        // move it later.
        this.representation = new Coord3dDouble(center.getX(), center.getY(), this.trunkZ);
        this.failed = false;//default detection is successful until we detect otherwise
    }

    /**
     * Reduced tree constructor.
     *
     * @param representation Representive coordinate as location for failed detections.
     */
    public Tree(Coord3dDouble representation) {
        // This constructor leaves area null and the measurements unset. getTrunkCenter,
        // setTrunkRepresentation(double) and anything that unboxes a measurement must not be used
        // on trees built this way.
        this.representation = representation;
    }

    /**
     * Get tree representation.
     * @return Tree representation.
     */
    protected Coord3dDouble getRepresentation() {
        return this.representation;
    }
    /**
     * Get trunk center coordinate
     * @return Trunk center coordinate.
     */
    protected Coord3dDouble getTrunkCenter(){
        // This uses the trunk Z given at construction, not the representation Z, which
        // setTrunkRepresentation can change.
        Coord2dDouble center = area.getCentroid();
        return new Coord3dDouble(center.getX(),center.getY(), this.trunkZ);
    } 
    
    /**
     * Set minimum tree height value.
     * @param zMin Minimum tree height value.
     */
    protected void setZMin(double zMin){
    	this.zMin = zMin;
    }   

    /**
     * Get minimum tree height value.
     * @return Minimum tree height value.
     */
    protected Double getZMin(){
    	return this.zMin;
    } 
    
    /**
     * Set maximum tree height value.
     * @param zMax Maximum tree height value.
     */
    protected void setZMax(double zMax){
    	this.zMax = zMax;
    } 
    
    /**
     * Get maximum tree height value.
     * @return Maximum tree height value.
     */
    protected double getZMax(){
    	return this.zMax;
    }

    /**
     * Set zRange attribute before creating geometries from attributes.
     *
     * @param zRange Tree zRange.
     */
    protected void setZRange(double zRange) {
        this.zRange = zRange;
    }

    /**
     * Get height of the tree.
     * @return Height of the tree.
     */
    protected double getTreeHeight() {
        // zRange is unboxed, so this throws NullPointerException until setZRange was called; the
        // crown and trunk getters below behave the same way.
        return this.zRange;
    }

    /**
     * Get tree crown diameter Z coordinate.
     * @return Diameter Z coordinate.
     */
    protected double getCrownDiameterZ() {
        return this.crownDiameterZ;
    }

    /**
     * Get main crown diameter of the tree.
     * @return Diameter of the crown.
     */
    protected double getCrownDiameter() {
        return this.crownDiameter;
    }

    /**
     * Get trunk diameter.
     * @return Diameter of the trunk.
     */
    protected double getTrunkDiameter() {
        return this.trunkDiameter;
    }

    /**
     * Get height of to the trunk.
     * @return Height of the trunk.
     */
    protected double getTrunkHeight() {

        return this.trunkHeight;
    }

    /**
     * Set tree crown diameter.
     * @param crownDiameter Tree main crown diameter.
     * @param diameterZ Z coordinate of main crown diameter.
     * @param diameterType Type of main crown diameter detection method.
     */
    protected void setCrownDiameter(double crownDiameter, double diameterZ, String diameterType) {
        this.crownDiameter = crownDiameter;
        this.crownDiameterZ = diameterZ;
        this.crownDiameterType = diameterType;
    }

    /**
     * Check whether a given coordinate is part of the trunk. Use spatial 2D
     * matching.
     *
     * @param coord 3D coordinate.
     * @return Coordinate within trunk.
     */
    protected boolean contains(Coord3dDouble coord) {
        if (coord.getZ() <= this.trunkLimitZ) {
            // Below or at trunkLimitZ a coordinate is tested against the trunk. It counts when its
            // 2D distance from the representation is at most 0.6 times the trunk diameter, which
            // is 20% beyond the radius: a 0.5 trunk accepts points within 0.3. trunkDiameter must
            // be set, because the Double is unboxed here.
            if (CoordinateUtils.distance2D(this.representation, coord) <= 0.6 * this.trunkDiameter) {
                return true;
            }
        } else {
            // Above the limit the tolerance depends on the crown type. Median and average
            // diameters use 0.6 times the diameter, 20% past the radius, while a maximum diameter
            // uses its plain radius. If crownDiameterType matches none of the three, a coordinate
            // above the limit never belongs to this tree.
            if ((Strings.equals(crownDiameterType, ParamsDefinition.CROWN_DIAMETER_MEDIAN)
                    || Strings.equals(crownDiameterType, ParamsDefinition.CROWN_DIAMETER_AVERAGE))
                    && CoordinateUtils.distance2D(this.representation, coord) <= 0.6 * this.crownDiameter) {
                return true;
            } else if (Strings.equals(crownDiameterType, ParamsDefinition.CROWN_DIAMETER_MAX)
                    && CoordinateUtils.distance2D(this.representation, coord) <= 0.5 * this.crownDiameter) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether tree overlap within tree crown.
     *
     * @param curBounds Current spatial bounds of trunk.
     * @return Overlap information.
     */
    protected boolean overlaps(SpatialBounds curBounds) {
        // Bounds are built once, on the first call, and then cached. Later changes to the crown
        // diameter or the representation do not move them.
        if (this.bounds == null) {
            if (this.crownDiameter == null) {
                // Without a crown diameter the box has zero extent around the representation; the
                // isInvalid check below decides whether it can still overlap.
                this.bounds = SpatialBounds.fromCoordinate(this.representation, 0, 0, 0);
            } else {
                this.bounds = SpatialBounds.fromCoordinate(this.representation, this.crownDiameter, this.crownDiameter, 0);
            }
        }
        if (this.bounds.isInvalid()) {
            return false;
        }
        return this.bounds.hasOverlap2D(curBounds);
    }

    protected void setLegend(String unitID) {
        // For a failed tree every measured value becomes the type default and the detected flag
        // becomes 0. Only the error legend keeps the failure reason when one exists.
        if (this.failed) {
            this.idLegend = AttributeTypes.getDefaultValue(FeatureAttributes.ID_ATTRIBUTE.getType());
            this.trunkDiameterLegend = AttributeTypes.getDefaultValue(FeatureAttributes.TREE_TRUNK_DIAMETER_ATTRIBUTE.getType());
            this.trunkHeightLegend = AttributeTypes.getDefaultValue(FeatureAttributes.TREE_TRUNK_HEIGHT_ATTRIBUTE.getType());
            this.crownDiameterLegend = AttributeTypes.getDefaultValue(FeatureAttributes.TREE_CROWN_DIAMETER_ATTRIBUTE.getType());
            this.zRangeLegend = AttributeTypes.getDefaultValue(FeatureAttributes.Z_RANGE_ATTRIBUTE.getType());
            this.trunkInclinationLegend = AttributeTypes.getDefaultValue(FeatureAttributes.TREE_TRUNK_INCLINATION_ATTRIBUTE.getType());
            this.treeInclinationLegend = AttributeTypes.getDefaultValue(FeatureAttributes.TREE_INCLINATION_ATTRIBUTE.getType());
            this.inclinationDeltaLegend = AttributeTypes.getDefaultValue(FeatureAttributes.INCLINATION_DELTA_ATTRIBUTE.getType());
            this.detectedLegend = 0;
            // A null or empty reason falls back to the default error value, so an empty string is
            // never written as the reason.
            if (this.failureReason != null && !this.failureReason.isEmpty()) {
                this.errorLegend = this.failureReason;
            } else {
                this.errorLegend = AttributeTypes.getDefaultValue(FeatureAttributes.ERROR_ATTRIBUTE.getType());
            }
        } else {
            try {
                this.idLegend = this.featureId;
            } catch (Exception ex) {
                this.idLegend = AttributeTypes.getDefaultValue(FeatureAttributes.ID_ATTRIBUTE.getType());
            }                                    
            if (this.trunkDiameter == null) {
                this.trunkDiameterLegend = FeatureAttributes.MISSING_VALUE;
            } else {
                this.trunkDiameterLegend = UnitManager.getNewValue(0, this.trunkDiameter, unitID); //Transform unit (if needed)
            }
            if (this.trunkDiameter == null) {
                this.trunkHeightLegend = FeatureAttributes.MISSING_VALUE;
            } else {
                this.trunkHeightLegend = UnitManager.getNewValue(0, this.trunkHeight, unitID);
            }
            if (this.crownDiameter == null) {
                this.crownDiameterLegend = FeatureAttributes.MISSING_VALUE;
            } else {
                this.crownDiameterLegend = UnitManager.getNewValue(0, this.crownDiameter, unitID);
            }
            if (this.zRange == null) {
                this.zRangeLegend = FeatureAttributes.MISSING_VALUE;
            } else {
                this.zRangeLegend = UnitManager.getNewValue(0, this.zRange, unitID);
            }
            if (this.trunkLine == null) {
                this.trunkInclinationLegend = FeatureAttributes.MISSING_VALUE;
            } else {
                this.trunkInclinationLegend = this.inclinationTrunk;
            }
            if (this.treeLine == null) {
                this.treeInclinationLegend = FeatureAttributes.MISSING_VALUE;
            } else {
                this.treeInclinationLegend = this.inclinationTree;
            }
            if (this.trunkLine != null && this.treeLine != null) {
                // Both inclinations are non-null here, because each is stored together with its
                // line in setInclinationTrunk and setInclinationTree. Trunk 4.0 and tree 1.5 give
                // a delta of 2.5.
                this.inclinationDeltaLegend = Math.abs((double) this.inclinationTrunk - (double) this.inclinationTree);
            } else {
                this.inclinationDeltaLegend = FeatureAttributes.MISSING_VALUE;
            }
            //Customise detectedLegend according to failed
            if (this.failed) {
                this.detectedLegend = 0;
            } else {
                this.detectedLegend = 1;
            }

            // Create error legend based on existence of a failure reason:
            if (this.failureReason != null && !this.failureReason.isEmpty()) {
                this.errorLegend = this.failureReason;
            } else {
                this.errorLegend = AttributeTypes.getDefaultValue(FeatureAttributes.ERROR_ATTRIBUTE.getType());
            }
        }

    }

    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition modelDefinition, String modelName,
            String targetCRS, String crs) {
        // A missing tree line turns this tree into a failed one before the legend is built. The
        // flag stays set, so later the coordinate and geometry getters return null for it too.
        if (this.treeLine == null) {
            Message.print(TreeDetector.logTag, "Set tree as not detected, because inclination tree line is null.");
            this.failed = true;
        } 
        // The target CRS name is what gets passed on as the unit ID for legend conversion.
        setLegend(targetCRS);
        AttributeSetDefinition asDef = modelDefinition.getAttributeSet(0);
        Object[] values = null;
        AttributeSetDefinition seedPointASDef = modelDefinition.findAttributeSet("Attributes");
        // The values array is sized from the "Attributes" set. Any attribute that neither the seed
        // point nor the tree fills stays null.
        values = new Object[seedPointASDef.list().length];
        if (this.seedPoint != null) {
            LinkedHashMap<AttributeDefinition, Object> map = this.seedPoint.getAttributesFromPointer();
            if (map != null) {
                // Seed point attributes are copied first, so the tree values written below
                // overwrite any seed attribute with the same name.
                for (AttributeDefinition ad : map.keySet()) {
                    int index = seedPointASDef.indexOf(ad.getName());
                    if (index >= 0) {
                        values[index] = map.get(ad);
                    }
                }
            }
        }
        int ind = seedPointASDef.indexOf(FeatureAttributes.ID);
        if (ind >= 0) {
            values[ind] = this.idLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.TREE_TRUNK_DIAMETER_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.trunkDiameterLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.TREE_TRUNK_HEIGHT_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.trunkHeightLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.TREE_CROWN_DIAMETER_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.crownDiameterLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.Z_RANGE_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.zRangeLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.TREE_TRUNK_INCLINATION_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.trunkInclinationLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.TREE_INCLINATION_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.treeInclinationLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.INCLINATION_DELTA_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.inclinationDeltaLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.detectedLegend;
        }
        ind = seedPointASDef.indexOf(FeatureAttributes.ERROR_ATTRIBUTE.getName());
        if (ind >= 0) {
            values[ind] = this.errorLegend;
        }
        // For non-attribute models every value is folded into one legend object. The string
        // concatenation turns a null entry into the text "null".
        if (!DetectionFeature.modelTypeAttributes(modelName)) {
            List fd = new ArrayList();
            List<String> dvs = new ArrayList<String>();
            for (int i = 0; i < values.length; i++) {
                fd.add(DetectionAttributes.getFD(seedPointASDef.list()[i].getName()));
                dvs.add("" + values[i]);
            }
            values = new Object[]{DetectionFeature.createFeatureLegend(fd, dvs)};
        }
        // The values are built against the "Attributes" set but stored in attribute set 0, so both
        // must line up in length and order.
        AttributeSet as = AttributeSet.create(asDef, 0L, values, true);
        SpatialPoint geom = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{representation});
        SpatialPoint t_geom = (SpatialPoint) geom.transformCRS(targetCRS, crs);

        return SpatialInformationObject.create(featureId, t_geom, as);
    }

    @Override
    public DetectedFeature getFeature(String targetCRS, String crs, String modelName) {
        if (this.treeLine == null) {
            Message.print(TreeDetector.logTag, "Set tree as not detected, because inclination tree line is null.");
            this.failed = true;
        }
        
        setLegend(targetCRS);
        Model tModel = getModel(modelName);

        AttributeSetDefinition asDef = tModel.getDefinition().getAttributeSet(0);
        Object[] modelLegend = getModelLegend(modelName);
        AttributeSet as = AttributeSet.create(asDef, 0L, modelLegend, true);
        // No per-attribute accuracies are recorded. The map stays empty and the feature gets a
        // fixed 100.0.
        TreeMap<String, Object> acc = new TreeMap<String, Object>();

        // Register object geometry:
        SpatialPoint geom = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{representation});
        SpatialPoint t_geom = (SpatialPoint) geom.transformCRS(targetCRS, crs);
        SpatialInformationObject obj = SpatialInformationObject.create(featureId, t_geom, as);
        return new DetectedFeature(tModel.getDefinition(), crs, obj, acc, 100.0);

    }

    /**
     * Detector models use the shared detection attribute set. Any other model gets a fixed list
     * whose order matches the non-detector values in getModelLegend: id, trunk diameter, trunk
     * height, crown diameter, z range, trunk inclination, tree inclination, inclination delta,
     * detected and error, which only a tree with a seed point fills.
     */
    public static Model getModel(String modelName) {
        AttributeSetDefinition tasDef = DetectionAttributes.getAttributeSetDefinition();
        AttributeSetDefinition asDef = null;
        if (DetectionFeature.modelTypeDetector(modelName)) {
            asDef = DetectionAttributes.getAttributeSetDefinition();
        } else {
            asDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            asDef.add(FeatureAttributes.ID_ATTRIBUTE);
            asDef.add(FeatureAttributes.TREE_TRUNK_DIAMETER_ATTRIBUTE);
            asDef.add(FeatureAttributes.TREE_TRUNK_HEIGHT_ATTRIBUTE);
            asDef.add(FeatureAttributes.TREE_CROWN_DIAMETER_ATTRIBUTE);
            asDef.add(FeatureAttributes.Z_RANGE_ATTRIBUTE);
            asDef.add(FeatureAttributes.TREE_TRUNK_INCLINATION_ATTRIBUTE);
            asDef.add(FeatureAttributes.TREE_INCLINATION_ATTRIBUTE);
            asDef.add(FeatureAttributes.INCLINATION_DELTA_ATTRIBUTE);
            asDef.add(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE);
            asDef.add(FeatureAttributes.ERROR_ATTRIBUTE);
        }

        ModelDefinition definition = ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{asDef});
        return Model.create(definition);
    }

    /**
     * Only attributes not already present by name are added, so repeated calls do not add
     * duplicates. The order is that of getAttributeDefinitionList, with the error attribute last.
     */
    protected static void getAttributes(AttributeSetDefinition asDef, boolean cropSeeds) {
        ArrayList<AttributeDefinition> adList = new ArrayList<AttributeDefinition>();
        adList.add(FeatureAttributes.TREE_TRUNK_DIAMETER_ATTRIBUTE);
        adList.add(FeatureAttributes.TREE_TRUNK_HEIGHT_ATTRIBUTE);
        adList.add(FeatureAttributes.TREE_CROWN_DIAMETER_ATTRIBUTE);
        adList.add(FeatureAttributes.Z_RANGE_ATTRIBUTE);
        adList.add(FeatureAttributes.TREE_TRUNK_INCLINATION_ATTRIBUTE);
        adList.add(FeatureAttributes.TREE_INCLINATION_ATTRIBUTE);
        adList.add(FeatureAttributes.INCLINATION_DELTA_ATTRIBUTE);
        adList.add(FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE);
        if (cropSeeds) {
            adList.add(FeatureAttributes.ERROR_ATTRIBUTE);
        }
        for (AttributeDefinition ad : adList) {
            int i = asDef.indexOf(ad.getName());
            if (i < 0) {
                asDef.add(ad);
            }
        }
    }

    /**
     * Unlike getAttributes there is no name check here, so how duplicates are handled is left to
     * asDef.add.
     */
    protected void addSeedPointAttributes(AttributeSetDefinition asDef) {
        if (this.seedPoint == null) {
            return;
        }
        LinkedHashMap<AttributeDefinition, Object> map = this.seedPoint.getAttributesFromPointer();
        if (map != null) {
            for (AttributeDefinition ad : map.keySet()) {
                asDef.add(ad);
            }
        }
    }

    @Override
    public DetectedFeature[] getFeatures(String targetCRS, String crs, String modelName) {
        return null;
    }

    /**
     * Detector models get one legend object built from name/value pairs. Other models get a plain
     * value list in the order of getModel's attribute set.
     */
    @Override
    public Object[] getModelLegend(String modelName) {
        Object[] value = null;
        if (DetectionFeature.modelTypeDetector(modelName)) {
            List fd = new ArrayList();
            List<String> dvs = new ArrayList<String>();
            fd.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            dvs.add("" + this.idLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.TREE_TRUNK_DIAMETER));
            dvs.add("" + this.trunkDiameterLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.TREE_TRUNK_HEIGHT));
            dvs.add("" + this.trunkHeightLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.TREE_CROWN_DIAMETER));
            dvs.add("" + this.crownDiameterLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.Z_RANGE));
            dvs.add("" + this.zRangeLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.TREE_TRUNK_INCLINATION));
            dvs.add("" + this.trunkInclinationLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.TREE_INCLINATION));
            dvs.add("" + this.treeInclinationLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.INCLINATION_DELTA));
            dvs.add("" + this.inclinationDeltaLegend);
            fd.add(DetectionAttributes.getFD(FeatureAttributes.FEATURE_DETECTED));
            dvs.add("" + this.detectedLegend);
            if (this.seedPoint != null) {
                // The error pair is added only when a seed point exists. This mirrors
                // getAttributes, which adds the error attribute only for seed cropping.
                fd.add(DetectionAttributes.getFD(FeatureAttributes.ERROR));
                dvs.add("" + this.errorLegend);
            }
            value = new Object[]{DetectionFeature.createFeatureLegend(fd, dvs)};

        } else {
            List<Object> dvs = new ArrayList<Object>();
            dvs.add(this.idLegend);
            dvs.add(this.trunkDiameterLegend);
            dvs.add(this.trunkHeightLegend);
            dvs.add(this.crownDiameterLegend);
            dvs.add(this.zRangeLegend);
            dvs.add(this.trunkInclinationLegend);
            dvs.add(this.treeInclinationLegend);
            dvs.add(this.inclinationDeltaLegend);
            dvs.add(this.detectedLegend);
            if (this.seedPoint != null) {
                dvs.add(this.errorLegend);
            }
            value = dvs.toArray(new Object[dvs.size()]);
        }
        return value;
    }

    @Override
    public Object[] getModelLegend(String modelName, int objectID) {
        return null;
    }

    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> pFeatures, ArrayList<SpatialInformationObject> sopFeatures, ArrayList<SpatialPoint> pFits, ArrayList<SpatialLine> lFits, ArrayList<SpatialArea> aFits) {
        // Store detected tree as point. 
        pFits.add(new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{this.representation}));
    }

    @Override
    public void setFeatureID(int pFeatureID) {
        this.featureId = pFeatureID;
    }

    @Override
    public int getFeatureID() {
        return this.featureId;
    }
    
    /**
     * Get coordinate for the top of the tree.
     * @return Top coordinate of the tree.
     */
    protected Coord3dDouble getTopCoordinate(){
    	// Failed trees have no geometry; getObjectAttributes relies on this and returns early for
    	// them.
    	if(this.failed) {return null;}
    	// zMax is unboxed, so it must be set before this is called on a detected tree.
    	Coord3dDouble coord = new Coord3dDouble(this.representation.getX(), this.representation.getY(), this.zMax);

    	if(this.treeLine!=null){
    		// With a tree line, the vertical top is projected onto that line, so the point follows
    		// the tree inclination.
    		return this.treeLine.getProjectionPoint(OPoint3D.fromCoordinate(coord, true)).getCoordinate();
    	}
    	return coord;
    }    
    
    /**
     * Get coordinate for the lowest point of the tree.
     * @return Bottom coordinate of the tree.
     */
    protected Coord3dDouble getBottomCoordinate(){
    	if(this.failed) {return null;}
    	Coord3dDouble coord = new Coord3dDouble(this.representation.getX(), this.representation.getY(), this.zMin);
    	if(this.treeLine!=null){
    		// With a tree line, the bottom is projected onto it just like the top.
    		return this.treeLine.getProjectionPoint(OPoint3D.fromCoordinate(coord, true)).getCoordinate();
    	}
    	return coord;
    }
    
    /**
     * Get coordinate for middle point of the trunk.
     * @return Middle coordinate of the trunk.
     */
    protected Coord3dDouble getMiddleCoordinate(){
    	if(this.failed) {return null;}
    	
    	// This Z is the trunk top, not half its height: zMin 100 and trunkHeight 3 give 103.
    	return new Coord3dDouble(this.representation.getX(), this.representation.getY(), this.zMin + this.trunkHeight);
    }    
    
    
    /**
     * Get top mid coordinate of the trunk.
     * @return Top mid coordinate of the trunk.
     */
    protected Coord3dDouble getTopCoordinateTrunk(){
     	if(this.failed) {return null;}
    	Coord3dDouble coord = new Coord3dDouble(this.representation.getX(), this.representation.getY(), this.zMin + this.trunkHeight); 
    	if(this.trunkLine!=null){
    		// With a trunk line, the trunk top is projected onto it, so it follows the trunk
    		// inclination.
    		return this.trunkLine.getProjectionPoint(OPoint3D.fromCoordinate(coord, true)).getCoordinate();
    	}
    	
    	return coord;
    }    
    
    /**
     * Get bottom mid coordinate of the trunk.
     * @return Bottom coordinate of the trunk.
     */
    protected Coord3dDouble getBottomCoordinateTrunk(){
    	if(this.failed) {return null;}
    	Coord3dDouble coord = new Coord3dDouble(this.representation.getX(), this.representation.getY(), this.zMin); 
    	if(this.trunkLine!=null){
    		return this.trunkLine.getProjectionPoint(OPoint3D.fromCoordinate(coord, true)).getCoordinate();
    	}
    	return coord;
    }    

    
    /**
     * Get crown diameter. 
     * @param sourceCRS CRS name source.
     * @param targetCRS CRS name target.
     * @return Tree crown diameter.
     */
    protected CRSSpatialObject getCrownDiameter(String sourceCRS, String targetCRS){
        // No crown circle without both the crown diameter and its Z.
        if(this.crownDiameter==null ||this.crownDiameterZ == null){return null;}
        Coord3dDouble[] coordinates = Utils.getCircle(this.representation,this.crownDiameter, this.crownDiameterZ);
        SPath area = SPath.fromPart(SPart.fromCoordinates(coordinates, true));
        SpatialArea spArea = new SpatialArea(area);
        SpatialArea geom = (SpatialArea) spArea.transformCRS(sourceCRS, targetCRS);
        return new CRSSpatialObject(targetCRS, geom);
    }    
    
    /**
     * Get trunk diameter. 
     * @param sourceCRS CRS name source.
     * @param targetCRS CRS name target.
     * @return Tree Tree diameter.
     */
    protected CRSSpatialObject getTrunkDiameter(String sourceCRS, String targetCRS){
    	if(this.failed) {return null;}
        // The trunk circle sits at the representation Z, and trunkDiameter must be set.
        Coord3dDouble[] coordinates = Utils.getCircle(this.representation,this.trunkDiameter, this.representation.getZ());
        SPath area = SPath.fromPart(SPart.fromCoordinates(coordinates, true));
        SpatialArea spArea = new SpatialArea(area);
        SpatialArea geom = (SpatialArea) spArea.transformCRS(sourceCRS, targetCRS);
        return new CRSSpatialObject(targetCRS, geom);
    }    
    
    /**
     * Get trunk height. 
     * Line from bottom to top of a tree or bottom trunkHeight.
     * @param sourceCRS CRS name source.
     * @param targetCRS CRS name target.
     * @return Tree trunk height.
     */
    protected CRSSpatialObject getTrunkHeight(String sourceCRS, String targetCRS) {   	
    	if(this.failed) {return null;}
    	
    	Coord3dDouble[] linePoints = null;    	
    	     	
    	if(this.trunkLine!=null){
    		linePoints=new Coord3dDouble[]{
    				trunkLine.getPoint0().getCoordinate(),
    				trunkLine.getPoint(LineUtils.convertToLineDistance(this.trunkLine, trunkHeight)).getCoordinate()
    		};
    	} else {
    		linePoints=new Coord3dDouble[]{
    				new Coord3dDouble(this.representation.getX(), this.representation.getY(),this.zMin),
    				new Coord3dDouble(this.representation.getX(), this.representation.getY(),this.zMin+this.trunkHeight)
    		};
    	}
    
    	for(int i=0; i<linePoints.length; i++){
    		linePoints[i] = CRSTransform.transformCoordinate(linePoints[i], sourceCRS, targetCRS);
    	}
    	SPath line = SPath.fromPart(SPart.fromCoordinates(linePoints, false));
    	
    	return new CRSSpatialObject(targetCRS, new SpatialLine(line));    		
    	
    }
    
    /**
     * Get the height of the tree as vector.
     * @param sourceCRS CRS name source.
     * @param targetCRS CRS name target.
     * @return Height of the tree as line.
     */
    protected CRSSpatialObject getTreeHeight(String sourceCRS, String targetCRS) {
    	if(this.failed) {return null;}
    	
    	Coord3dDouble[] linePoints = null;
    	if(this.treeLine!=null){
    		linePoints = new Coord3dDouble[]{
    			treeLine.getPoint0().getCoordinate(), 
    			treeLine.getPoint1().getCoordinate()
    		};
    	} else //if we dont have the treeline we use z-max an z-min
    	{
    		Coord3dDouble[] p = new Coord3dDouble[]{
    			new Coord3dDouble(this.representation.getX(), this.representation.getY(), this.zMin),
    			new Coord3dDouble(this.representation.getX(), this.representation.getY(), this.zMax)
    		};
    		linePoints = p;    		
    	}   
    
    	for(int i=0; i<linePoints.length; i++){
    		linePoints[i] = CRSTransform.transformCoordinate(linePoints[i], sourceCRS, targetCRS);
    	}
    	SPath line = SPath.fromPart(SPart.fromCoordinates(linePoints, false));
    	
    	return new CRSSpatialObject(targetCRS, new SpatialLine(line));
    }
    
    /**
     * The same order as getAttributes without the error attribute.
     */
    public static AttributeDefinition[] getAttributeDefinitionList() {
        AttributeDefinition[] orderedList = new AttributeDefinition[]{
		    FeatureAttributes.TREE_TRUNK_DIAMETER_ATTRIBUTE,	        
    		FeatureAttributes.TREE_TRUNK_HEIGHT_ATTRIBUTE,
    		FeatureAttributes.TREE_CROWN_DIAMETER_ATTRIBUTE,
            FeatureAttributes.Z_RANGE_ATTRIBUTE,
    		FeatureAttributes.TREE_TRUNK_INCLINATION_ATTRIBUTE,
	        FeatureAttributes.TREE_INCLINATION_ATTRIBUTE,
    	    FeatureAttributes.INCLINATION_DELTA_ATTRIBUTE,
    	    FeatureAttributes.FEATURE_DETECTED_ATTRIBUTE
    	};
        return orderedList;
    }
    
    /**
     * Sets a new crown diameter for the tree.
     * @param newCrownDiameter The new crown diameter.
     */
    protected void setNewCrownDiameter(double newCrownDiameter){
    	this.crownDiameter = newCrownDiameter;    	
    }
    
    /**
     * Sets a new trunk height for the tree.
     * @param newTrunkHeight The new trunk top Z; stored relative to zMin.
     */
    protected void setTrunkHeight(double newTrunkHeight){
    	// The argument is an absolute Z, and the stored height is relative to zMin: 103.5 with
    	// zMin 100 stores 3.5. zMin must be set first.
    	this.trunkHeight = newTrunkHeight - this.zMin;    	
    }    
 
    /**
     * Set the trunk representation. 
     * @param representation Representation Coordinate.
     * @param diameter Diameter of the trunk.
     */
    protected void setTrunkRepresentation(Coord3dDouble representation, double diameter){
    	// The cached crown bounds from overlaps() keep the old representation.
    	this.representation = representation;
    	this.trunkDiameter = diameter;
    }
    
    /**
     * To set the trunk Z of representation if we have estimated a new TrunkDiameter. 
     * @param trunkZ The Z of the trunk, relative to zMin.
     */
    protected void setTrunkRepresentation(double trunkZ){
    	// The argument is relative to zMin. The trunk diameter is recomputed from the area,
    	// replacing any diameter set before; area and zMin must both be set.
    	Coord2dDouble center = this.area.getCentroid();
    	this.representation = new Coord3dDouble(center.getX(), center.getY(), this.zMin + trunkZ);
    	this.trunkDiameter = Utils.getDiameterCircle(this.area);
    }
    
    /**
     * Save tree selection.
     *
     * @param fileName       Selection file name.
     * @param output         Output point cloud.
     * @param sourceCRS      CRS name source.
     * @param targetCRS      CRS name target.
     * @param selectionLevel Level
     * @param pm             Progress monitor.
     * @throws Exception Exception.
     */
    protected void saveSelection(String fileName, String output, String sourceCRS, String targetCRS,String selectionLevel, ProgressMonitor pm) throws Exception {
        Message.print(TreeDetector.logTag, "Save tree selection: "+fileName);	
        // The selection formula is closed before the classifier itself, and both only after the
        // selection file was written.
        TreeClassifier classifier = new TreeClassifier(this,sourceCRS, targetCRS, selectionLevel);
        OPCFile.createSelectionFile(output, fileName, classifier.getAttribute(), classifier, pm);
        classifier.closePointCloudSelectionFormula();
        classifier.close();
    }

    /**
     * Save point cloud.
     *
     * @param fileName  File name.
     * @param output    Output point cloud.
     * @param pcdString Parent PointCloudDatabase
     * @param level     Level
     * @param pm        Progress monitor.
     * @throws Exception Exception.
     */
    protected void savePointCloud(String fileName, String output, String pcdString, Integer level, ProgressMonitor pm) throws Exception {
        Message.print(TreeDetector.logTag, "Save tree point cloud: "+fileName);
        FileUtils.createOPCfromOPS(pcdString, output, fileName, null, pm);
    }

    /**
     * Collect the spatial attributes of the tree.
     * @param attributes Extracted Attributes.
     * @param sourceCRS  CRS name source.
     * @param targetCRS  CRS name destination.
     */
    protected void getObjectAttributes(ArrayList<DetectedSpatialAttribute> attributes, String sourceCRS, String targetCRS) {
    	//for failed detections return nothing
    	if(this.failed) {return;}    	
    	
    	// getTopCoordinate is non-null here, because failed trees returned above.
    	SpatialPoint top = SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(this.getTopCoordinate(),sourceCRS,targetCRS)); 
    	attributes.add(new DetectedSpatialAttribute(featureId, "top_coordinate", new CRSSpatialObject(targetCRS, top), FeatureAttributes.Z_RANGE,Color.YELLOW));

    	SpatialPoint middle = SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(this.getMiddleCoordinate(),sourceCRS,targetCRS)); 
    	attributes.add(new DetectedSpatialAttribute(featureId, "middle_coordinate", new CRSSpatialObject(targetCRS, middle), FeatureAttributes.TREE_TRUNK_HEIGHT,Color.YELLOW));
    	
    	SpatialPoint bottom = SpatialPoint.create(CoordinateModel.CM_3D, CRSTransform.transformCoordinate(this.getBottomCoordinate(),sourceCRS,targetCRS));
    	attributes.add(new DetectedSpatialAttribute(featureId, "bottom_coordinate", new CRSSpatialObject(targetCRS, bottom), FeatureAttributes.Z_RANGE,Color.YELLOW));
    	
    	// The crown geometry is null when no crown diameter was set; the attribute then carries
    	// null.
    	attributes.add(new DetectedSpatialAttribute(featureId, "top_diameter", this.getCrownDiameter(sourceCRS, targetCRS), FeatureAttributes.TREE_CROWN_DIAMETER,Color.YELLOW));
    	
    	attributes.add(new DetectedSpatialAttribute(featureId, "bottom_diameter", this.getTrunkDiameter(sourceCRS, targetCRS), FeatureAttributes.TREE_TRUNK_DIAMETER,Color.YELLOW));
    	
    }
    
    /**
     * Check if a given tree has an overlap with the trunk of this tree object.
     * @param otherTree Tree that could overlap with the current tree.
     * @return Overlap information.
     */
    protected boolean checkTrunkOverlap(Tree otherTree){
    	Coord3dDouble otherTreeRepresentation = otherTree.getRepresentation();
    	// Both trees must have a trunk diameter, since each is unboxed.
    	double otherTreeDia = otherTree.getTrunkDiameter();
    	
    	// Each trunk gets a box sized by its diameter around its representation, and only the 2D
    	// extent is compared.
    	SpatialBounds otherTreeBounds = SpatialBounds.fromCoordinate(otherTreeRepresentation, otherTreeDia, otherTreeDia, 0);
        SpatialBounds curTreeBounds = SpatialBounds.fromCoordinate(this.getRepresentation(), this.getTrunkDiameter(), this.getTrunkDiameter(), 0);
    
    	return curTreeBounds.hasOverlap2D(otherTreeBounds);
    }   
    
    /**
     * Sets the trunk line and its inclination.
     * @param trunkT Trunk line.
     * @param tinclTrunk Trunk inclination value.
     */
    protected void setInclinationTrunk(OLine3D trunkT, double tinclTrunk){
    	this.trunkLine = trunkT;
    	this.inclinationTrunk = tinclTrunk;
    }
    
    /**
     * Sets the tree line and its inclination.
     * @param treeT Tree line.
     * @param inclTree Tree inclination value.
     */
    protected void setInclinationTree(OLine3D treeT, double inclTree){
    	this.treeLine = treeT;
    	this.inclinationTree = inclTree;
    }  
    
    /**
     * Get trunk inclination.
     * @return Trunk inclination value.
     */
    protected Double getInclinationTrunk(){
    	return this.inclinationTrunk;
    }
    
    /**
     * Get tree inclination.
     * @return Inclination of the tree.
     */
    protected Double getInclinationTree(){
    	return this.inclinationTree;
    }        

    /**
     * Returns the trunk inclination value to be used for legends.
     * @return Trunk inclination value.
     */
    protected double getInclinationTrunkLegend(){
    	Double value = this.getInclinationTrunk();    	
    	// A missing inclination is reported as 0 instead of null.
    	if(value==null){
    		return 0;
    	}    
    	return value;
    }    
    
    /**
     * Returns the tree inclination value to be used for legends.
     * @return Tree inclination value.
     */
    protected double getInclinationTreeLegend(){
    	Double value = this.getInclinationTree();    	
    	if(value==null){
    		return 0;
    	}    
    	return value;
    }        
    

    /**
     * Returns the difference between tree and trunk inclination to be used for legends.
     * @return The difference between tree and trunk inclination value.
     */
    protected double getInclinationDeltaLegend(){
    	// A missing inclination counts as 0: trunk 5 with no tree inclination gives 5.
    	Double iT = this.getInclinationTrunk();    
    	Double iW = this.getInclinationTree();    
    	//we use 0 as default value if no inclination is available 
    	if(iT==null){
    		iT = 0.;
    	}
    	if(iW==null){
    		iW = 0.;
    	}
    	
    	return Math.abs(iT-iW);
    }   
    
    /**
     * Returns the success if there was no error. 
     * True or false represented by 1 or 0 for legend.
     * @return 1 on success, 0 on failure.
     */
    protected double getDetectionSuccessLegend(){
    	// The legend encodes success as 1 and failure as 0.
    	if(this.failed) {return 0;} else return 1;
    }    
    
    /**
     * Creates a new tree object for failed detections.
     * @param representation The tree representation coordinate.
     * @param reason Reason for the failure.
     * @param seedPoint Seed point of the failed detection.
     * @return Returns the created tree.
     */
    protected static Tree createFailedTree(Coord3dDouble representation, String reason, SeedPoint seedPoint){
    	// A failed tree holds only a representation, a reason and its seed point. Because failed
    	// is set, all coordinate and geometry getters return null for it.
    	Tree failedTree =  new Tree(representation);
    	failedTree.failed = true;
    	failedTree.failureReason = reason;
    	failedTree.setSeedPointInfo(seedPoint);
    	return failedTree;
    }
    
    /**
     * Sets the failed parameter to true.
     */
    protected void setFailed(){
    	this.failed = true;
    }
    
    /**
     * Get the value if detection was not successful.
     * @return If detection successful or not.
     */
    protected boolean isFailed() {
    	return this.failed;
    }
    
    /**
     * Stores the seedpoint information linked to this tree. 
     * @param seedPoint Seed point.
     */
    protected void setSeedPointInfo(SeedPoint seedPoint){
    	this.seedPoint = seedPoint;
    }
    
    /**
     * Returns true if the detection was successful and false otherwise.
     * @return boolean
     */
    protected boolean successfulDetection(){
    	if(!this.failed){
    		return true;
    	} else return false;
    }
    
}
