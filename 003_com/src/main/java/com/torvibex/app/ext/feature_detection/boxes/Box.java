package com.torvibex.app.ext.feature_detection.boxes;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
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
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;

/**
 *
 * Box is a detected feature built from a ground footprint extruded between
 * a bottom and a top height, or reduced to a single point at one of them.
 */
public class Box implements DetectionFeature.I_DetectionFeature {

    /**
     * Only copied into the output features; it stays 0 until setFeatureID is called.
     */
    private int featureId;
    private SpatialObject spatialObject;

    /**
     * Options 4 and 5 make a single point; every other value builds the extruded solid. getModel
     * returns a model only for options 1 to 5.
     */
    private String option;

    //Attributes inherent to the ground parcel
    private LinkedHashMap<AttributeDefinition, Object> attributes;

    /**The height of the bottom footprint.*/
    private Double bottomZ;
    /**The height of the top footprint*/
    private Double topZ;
    /**The z range of the box*/
    private Double zRange;

    /**The length between two opposed sides, X range*/
    private double widthX;
    /**The length between two opposed sides, Y range*/
    private double widthY;

    /**The total number of block points the box contains*/
    private int pointsCount;

    /**
     * maxZ and minZ may each be null, and a null one is replaced by the footprint's center height.
     * If both are null, no geometry is built and isNull returns true.
     */
    public Box(SpatialArea spatialArea, Double maxZ, Double minZ, String typeOfDetect){
        option = typeOfDetect;
        bottomZ = minZ;
        topZ = maxZ;
        //Create geometry of the box.
        buildGeometry(spatialArea);
        // zRange is taken after buildGeometry so that a height it filled in is used. With both
        // heights null, unboxing throws NullPointerException and the catch turns it into 0.
        // Example: topZ 12.5 and bottomZ 10.0 give 2.5.
        try{
            zRange = topZ - bottomZ;
        } catch(Exception e){
            zRange = 0.;
        }
    }

    /**
     * Build geometry, namely SpatialObject of the Box from the ground parcel SPath with the topZ and bottomZ.
     * @param groundSurface the ground parcel
     */
    private void buildGeometry(SpatialArea groundSurface){
        // A rejected box is reported by leaving spatialObject null. Callers test isNull or the
        // null geometry.
        if(topZ == null && bottomZ == null){
            Message.print(BoxDetector.MODULE, "Return null box, both top and bottom Z are null.");
            return;
        } else if(topZ == null)
            topZ = groundSurface.getBounds().getCenter3D().getZ();
        else if(bottomZ == null)
            bottomZ = groundSurface.getBounds().getCenter3D().getZ();

        // The point options are handled before the height check, so they accept topZ equal to or
        // below bottomZ.
        if(Strings.equals(option, ParamsDefinition.BOX_OPTION_4_GET_TOP_COORD)){
            spatialObject = SpatialPoint.create(CoordinateModel.CM_3D,
                    new Coord3dDouble(groundSurface.getCentroid().getX(),groundSurface.getCentroid().getY(),topZ));
            return;
        } else if(Strings.equals(option, ParamsDefinition.BOX_OPTION_5_GET_BOTTOM_COORD)){
            spatialObject = SpatialPoint.create(CoordinateModel.CM_3D,
                    new Coord3dDouble(groundSurface.getCentroid().getX(),groundSurface.getCentroid().getY(),bottomZ));
            return;
        } else if(bottomZ >= topZ){
            Message.print(BoxDetector.MODULE, "Return null box, top Z is less or equal to bottom Z. Top Z: "+ topZ + "; bottom Z: "+ bottomZ+".");
            return;
        }

        //Create the list of SPath of the box.
        List<SPath> boxPathList = new ArrayList<>();
        //Create the SPath at the bottom
        SPath groundInBottomPath = pathAtZ(groundSurface.getPath(), bottomZ);
        // Parts are ordered as bottom face, top face, then one side per footprint vertex. A
        // 4-vertex footprint gives 6 parts.
        boxPathList.add(groundInBottomPath);
        //Create the SPath at the top
        SPath groundInTopPath = pathAtZ(groundSurface.getPath(), topZ);
        boxPathList.add(groundInTopPath);
        //Create SPath of the lateral surface.
        for(int i = 0; i < groundSurface.getPath().getCoordinateCount(); i++){
            // Each side is the quad bottom i, top i, top i+1, bottom i+1. The last vertex wraps to
            // vertex 0 so the sides close around the footprint. The casts hold because pathAtZ
            // fills both paths with Coord3dDouble.
            Coord3dDouble[] coord3dDoubles = new Coord3dDouble[4];
            if(i != groundSurface.getPath().getCoordinateCount()-1){
                coord3dDoubles[0] = (Coord3dDouble)groundInBottomPath.getCoordinate(i);
                coord3dDoubles[1] = (Coord3dDouble)groundInTopPath.getCoordinate(i);
                coord3dDoubles[2] = (Coord3dDouble)groundInTopPath.getCoordinate(i+1);
                coord3dDoubles[3] = (Coord3dDouble)groundInBottomPath.getCoordinate(i+1);
            } else {
                coord3dDoubles[0] = (Coord3dDouble)groundInBottomPath.getCoordinate(i);
                coord3dDoubles[1] = (Coord3dDouble)groundInTopPath.getCoordinate(i);
                coord3dDoubles[2] = (Coord3dDouble)groundInTopPath.getCoordinate(0);
                coord3dDoubles[3] = (Coord3dDouble)groundInBottomPath.getCoordinate(0);
            }
            boxPathList.add(SPath.fromPart(SPart.fromCoordinates(coord3dDoubles, true)));
        }
        //Build SpatialObject
        SPath boxPath = new SPath(CoordinateModel.CM_3D);
        // All faces go into one 3D SPath, so the box is a single SpatialArea made of many parts.
        for (SPath path : boxPathList){
            boxPath.addParts(path);
        }
        spatialObject = new SpatialArea(boxPath);
    }

    /**
     * Check if the box is null, i.e. if its {@link Box#spatialObject} is null.
     * @return if its {@link Box#spatialObject} is null.
     */
    protected boolean isNull(){
        // True when the constructor rejected the heights; such a box yields no feature and no
        // SpatialInformationObject.
        if(spatialObject == null){
            return true;
        }
        return false;
    }

    /**
     * Get a new SPath at a certain height Z from the original given SPath.
     * @param groundPath original SPath
     * @param zAxis certain height Z
     * @return the new SPath at the height Z.
     */
    private static SPath pathAtZ(SPath groundPath, double zAxis) {
        // Keeps X and Y of every vertex and replaces Z, so the result has exactly as many vertices
        // as the ground path. The side loop indexes both paths by that count.
        Coord3dDouble[] newGroundCoord3ds = new Coord3dDouble[groundPath.getCoordinateCount()];
        for(int n = 0; n < newGroundCoord3ds.length; n++){
            Coordinate coordinate = groundPath.getCoordinate(n);
            newGroundCoord3ds[n] = new Coord3dDouble(coordinate.getX(), coordinate.getY(), zAxis);
        }
        SPart part = SPart.fromCoordinates(newGroundCoord3ds, true);
        return SPath.fromPart(part);
    }

    @Override
    public DetectedFeature getFeature(String detectionCRS, String outputCRS, String modelType) {
        // A rejected box produces no feature.
        if (spatialObject == null)
            return null;

        //Create the Model. getSpatialInformationObject builds the AttributeSet and transforms to the output CRS.
        List<String> leftOutAttributes = new ArrayList<>();
        Model model = getModel(option, modelType, leftOutAttributes);
        TreeMap richAttributes = new TreeMap<>();

        SpatialInformationObject spatialInformationObject = getSpatialInformationObject(model.getDefinition(), modelType, leftOutAttributes, detectionCRS, outputCRS);
        return new DetectedFeature(model.getDefinition(), outputCRS, spatialInformationObject, richAttributes, 100.0);
    }

    /**
     * According to the modelType, remove the pointer attributes which already exist among the basic attributes when creating the Model.
     * @param option the box option
     * @param modelType detection attributes(true) or basic attributes(false)
     * @param strings collects the names of the pointer attributes left out when creating the AttributeSetDefinition of model.
     * @return model corresponding with the given modelType and pointer attribute set, or null for an unknown option.
     */
    protected Model getModel(String option, String modelType, List<String> strings) {
        AttributeSetDefinition boundsAttributes;
        if(DetectionFeature.modelTypeDetector(modelType))
            boundsAttributes = DetectionAttributes.getAttributeSetDefinition();
        else {
            // Pointer attributes come first, in map order, then the seven basic ones.
            // buildLegendValues emits values in this same order, so the two must be changed
            // together.
            boundsAttributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            if(attributes != null) {
                AttributeSetDefinition boundsBasicAttributes = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
                for (AttributeDefinition basicAttributeDefinition : Box.getAttributeDefinitionList()) boundsBasicAttributes.add(basicAttributeDefinition);
                for(AttributeDefinition pointerAtt : attributes.keySet()){
                    // A pointer attribute sharing a name with a basic one is dropped so no name
                    // appears twice. Its name goes into strings so the same list can make
                    // buildLegendValues skip its value.
                    if (boundsBasicAttributes.find(pointerAtt.getName()) != null) {
                        if(strings != null) strings.add(pointerAtt.getName());
                        continue;
                    }
                    boundsAttributes.add(pointerAtt);
                }
            }
            for(AttributeDefinition basicAttributes : Box.getAttributeDefinitionList()) boundsAttributes.add(basicAttributes);
        }
        // Any option outside 1 to 5 yields null.
        if(Strings.equals(option, ParamsDefinition.BOX_OPTION_1_GET_TOP) ||
                Strings.equals(option, ParamsDefinition.BOX_OPTION_2_GET_BOTTOM) ||
                Strings.equals(option, ParamsDefinition.BOX_OPTION_3_GET_TOP_BOTTOM))
            return Model.create(ModelDefinition.create(1L, "Model",
                    CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[]{boundsAttributes}));
        else if(Strings.equals(option, ParamsDefinition.BOX_OPTION_4_GET_TOP_COORD) ||
                Strings.equals(option, ParamsDefinition.BOX_OPTION_5_GET_BOTTOM_COORD))
            return Model.create(ModelDefinition.create(1L, "Model",
                    CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{boundsAttributes}));
        else
            return null;
    }

    /**
     *{@inheritDoc}
     * Always return null.
     */
    @Override
    public DetectedFeature[] getFeatures(String detectionCRS, String outputCRS, String modelType) {
        return null;
    }

    /**
     * {@inheritDoc}
     * Always return null
     */
    @Override
    public Object[] getModelLegend(String modelType) {
        return null;
    }

    /**
     * Build attributes values.
     * @param modelType detection attributes or basic attributes
     * @param basicAttributes names of the pointer attributes left out when creating the Model.
     * @return attributes values
     */
    private Object[] buildLegendValues(String modelType, List<String> basicAttributes) {
        // Labels are paired with string values. Each pointer attribute value must be non-null,
        // since toString is called on it.
        if (DetectionFeature.modelTypeDetector(modelType)) {
            List<String> infoLabel = new ArrayList<>();
            List<String> infoValues = new ArrayList<>();
            if (attributes != null) {
                for (AttributeDefinition attributeDefinition : attributes.keySet()) {
                    if (basicAttributes != null && basicAttributes.contains(attributeDefinition.getName()))
                        continue;
                    infoLabel.add(attributeDefinition.getName());
                    infoValues.add(attributes.get(attributeDefinition).toString());
                }
            }
            // Basic values follow the pointer values in the order of getAttributeDefinitionList.
            infoLabel.add(DetectionAttributes.getFD(FeatureAttributes.ID));
            infoValues.add(""+featureId);
            infoLabel.add(DetectionAttributes.getFD(FeatureAttributes.Z_MINIMUM));
            infoValues.add(""+bottomZ);
            infoLabel.add(DetectionAttributes.getFD(FeatureAttributes.Z_MAXIMUM));
            infoValues.add(""+topZ);
            infoLabel.add(DetectionAttributes.getFD(FeatureAttributes.Z_RANGE));
            infoValues.add(""+zRange);
            infoLabel.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH_X));
            infoValues.add(""+widthX);
            infoLabel.add(DetectionAttributes.getFD(FeatureAttributes.WIDTH_Y));
            infoValues.add(""+widthY);
            infoLabel.add(DetectionAttributes.getFD(FeatureAttributes.POINTS_COUNT));
            infoValues.add(""+pointsCount);
            return new Object[]{DetectionFeature.createFeatureLegend(infoLabel, infoValues)};
        } else {
            // Raw values in the order of the definitions getModel builds: kept pointer attributes,
            // then the seven basic ones.
            List<Object> infoValues = new ArrayList<>();
            if (attributes != null) {
                for (AttributeDefinition attributeDefinition : attributes.keySet()) {
                    if (basicAttributes != null && basicAttributes.contains(attributeDefinition.getName()))
                        continue;
                    infoValues.add(attributes.get(attributeDefinition));
                }
            }
            infoValues.add(featureId);
            infoValues.add(bottomZ);
            infoValues.add(topZ);
            infoValues.add(zRange);
            infoValues.add(widthX);
            infoValues.add(widthY);
            infoValues.add(pointsCount);
            return infoValues.toArray(new Object[infoValues.size()]);
        }
    }


    /**
     * {@inheritDoc}
     * Always return null
     */
    @Override
    public Object[] getModelLegend(String modelType, int index) {
        return null;
    }

    /**
     * {@inheritDoc}
     * Do nothing.
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> spatialInformationObjects, ArrayList<SpatialPoint> spatialPoints, ArrayList<SpatialLine> spatialLines, ArrayList<SpatialArea> spatialAreas) {

    }

    @Override
    public void setFeatureID(int featureID) {
        this.featureId = featureID;
    }

    @Override
    public int getFeatureID() {
        return featureId;
    }

    /**
     * Get basic attributes
     * @return all basic attributes of Box
     */
    public static AttributeDefinition[] getAttributeDefinitionList(){
        return new AttributeDefinition[]{FeatureAttributes.ID_ATTRIBUTE,
                FeatureAttributes.Z_MINIMUM_ATTRIBUTE,
                FeatureAttributes.Z_MAXIMUM_ATTRIBUTE,
                FeatureAttributes.Z_RANGE_ATTRIBUTE,
                FeatureAttributes.WIDTH_X_ATTRIBUTE,
                FeatureAttributes.WIDTH_Y_ATTRIBUTE,
                FeatureAttributes.POINTS_COUNT_ATTRIBUTE};}

    /**
     * Create a SpatialInformationObject according to the modelDefinition, modelType, and the basic attributes list used when creating the Model.
     * @param modelDefinition model definition
     * @param modelType detection attributes or basic attributes
     * @param basicAttributes names of the pointer attributes left out when creating the Model.
     * @param detectionCRS DetectionCRS given by the user.
     * @param outputCRS OutputCRS given by the user.
     * @return a new SpatialInformationObject
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition modelDefinition, String modelType, List<String> basicAttributes, String detectionCRS, String outputCRS) {
        // modelDefinition and basicAttributes must come from one getModel call with this same
        // modelType, so the values line up with the definitions.
        if (spatialObject == null)
            return null;
        //Create AttributeSet and get AttributeSetId. AttributeSetId is equal to 0.
        AttributeSet boundsAttSet = AttributeSet.create(modelDefinition.getAttributeSet(0), 0L, buildLegendValues(modelType, basicAttributes), true);
        //Transform the detection CRS to output CRS if necessary.
        SpatialObject spatialObjectOut = spatialObject.transformCRS(detectionCRS, outputCRS);
        return SpatialInformationObject.create(featureId, spatialObjectOut, boundsAttSet);
    }

    /**
     * Stores the caller's map itself, so later changes to that map show up in the values. Set it
     * before getModel so the model and the values see the same keys.
     */
    protected void addPointerAttributes(LinkedHashMap<AttributeDefinition, Object> attributes) {
        this.attributes = attributes;
    }

    protected void addAttributes(ZDistribution zDistribution) {
        // Without geometry there are no bounds; the widths and the count keep their defaults of 0.
        if(spatialObject == null) return;
        // The widths are the X and Y extent of the bounding box of the whole geometry.
        this.widthX = spatialObject.getBoundingBox().getSizeX();
        this.widthY = spatialObject.getBoundingBox().getSizeY();
        // Points are counted over the box's own height interval, from bottomZ to topZ.
        this.pointsCount = zDistribution.getPointsCount(bottomZ, topZ);
    }
}
