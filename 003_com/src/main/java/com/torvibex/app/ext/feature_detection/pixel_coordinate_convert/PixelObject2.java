/*
 * Holds one detector result for a photo: the pixel point or rectangle it was found at, the 3D
 * world geometries attached later through the add methods, and the attribute values written beside
 * them into an output model. The constructor reads the pixel shape and extra attributes from a
 * PixelObject. checkPixelDistance must run after a geometry is attached and before getModelLegend,
 * or the distance values stay at 0.0. getModel and getAttributes build the attribute schema, and
 * getModelLegend emits values in the same order, skipping keys listed as discarded.
 * getSpatialInformationObject turns one geometry into a CRS-transformed output object, while
 * createTotalObject merges the points or boxes of many objects into one geometry.
 */
package com.torvibex.app.ext.feature_detection.pixel_coordinate_convert;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.mobile.MobileMapping;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.detection.detector.model.PixelObject;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBox;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbitx.photo.photo.PhotoProjection;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wraps a detector PixelObject with the world geometries derived from it, pixel distance checks
 * and the attribute values written to the output model.
 */
public class PixelObject2 implements DetectionFeature.I_DetectionFeature {

    /**
     * Used as the id of every output object built by getSpatialInformationObject and
     * getSpatialInformationObjectDebug.
     */
    private Integer featureId;
    /**
     * Boxed; if left unset it appears as the text null in a detector legend and as a null entry in
     * the plain array.
     */
    private Integer imageAnnotationSequence;

    /**
     * Set by the constructor when the detector's spatial object is a Coord2dDouble, or by
     * setUseCenter from the rectangle's center; when present it is the reference point for
     * checkPixelDistance.
     */
    private Coord2dDouble pixelCoordinate;
    /**
     * Set when the detector's spatial object is a Rectangle2D.Double; it supplies the
     * inside-bounds test and the divisors of the relative distances.
     */
    private Rectangle2D.Double pixelRectangle;

    /**
     * Kept for getPhotoName; checkPixelDistance projects with the photo name passed to it, not
     * this field.
     */
    private String photoName;

    //detected features
    private SpatialPoint point;
    private SpatialLine line;
    private SpatialArea area;

    /**
     * Added to the area list by getIntermediateResults but written out by
     * getSpatialInformationObject only for SpatialBox.TYPE.
     */
    private SpatialArea box3D;

    //debugging points
    private SpatialPoint debugPoints;

    //calculated by checkPixelDistance
    private double pixelDistance;
    /**
     * Only ever true when a pixel rectangle exists and contains the projected point.
     */
    private boolean insideBounds;

    private List<Coord3dDouble> cluster;

    //attributes from the detector and the keys that could not be added to the model
    private LinkedHashMap<String, Object> additionalAttributes;
    /**
     * Keys whose attribute definition failed in getAttributes; getModelLegend skips them so values
     * stay aligned with the definitions.
     */
    private List<String> discardedAttributes;

    //derived in getModelLegend
    private double annotationDistance;
    private int insideBoundsCode;
    private double relativeBoundsHeight;
    private double relativeBoundsWidth;

    //for errors
    private String errorMessage;

    /**
     * Each cast is tried separately and a ClassCastException leaves that local null, so only the
     * field matching the runtime type of the spatial object is filled; a null spatial object casts
     * without error and leaves both fields null.
     */
    public PixelObject2(PixelObject po, String photoName){
        Object objectCoordinate = po.getSpatialObject();
        Coord2dDouble pc = null;
        try{pc = (Coord2dDouble)objectCoordinate;}
        catch(Exception e){}
        if(pc != null) this.pixelCoordinate = pc;
        Rectangle2D.Double pr = null;
        try{pr = (Rectangle2D.Double)objectCoordinate;}
        catch(Exception e){}
        if(pr != null) this.pixelRectangle = pr;
        this.photoName = photoName;

        // The map is stored as received; its key iteration order fixes the order of the extra
        // attributes in both the schema and the legend.
        this.additionalAttributes = po.getAdditionalAttributes();
    }
    protected LinkedHashMap<String, Object> getAdditionalAttributes(){
        return this.additionalAttributes;
    }
    protected Coord2dDouble getPixelCoordinate(){
        return this.pixelCoordinate;
    }
    protected Rectangle2D.Double getPixelRectangle(){
        return this.pixelRectangle;
    }
    protected boolean isCoordinate(){
        if(this.pixelCoordinate != null) return true;
        return false;
    }
    protected boolean isRectangle(){
        if(this.pixelRectangle != null) return true;
        return false;
    }

    /**
     * Picks the geometry matching spatialType. It returns null if that geometry is absent or the code
     * is unknown. getModelLegend runs first and refreshes the derived distance fields as a side
     * effect.
     */
    protected SpatialInformationObject getSpatialInformationObject(ModelDefinition md, String modType, String sourceCRS, String destCRS, int spatialType){
        AttributeSet as = AttributeSet.create(md.getAttributeSet(0), 0L, this.getModelLegend(modType) ,true);

        SpatialObject respObj = null;
        if(spatialType == SpatialPoint.TYPE && this.point != null){
            respObj = this.point.transformCRS(sourceCRS,destCRS);
        }
        else if(spatialType == SpatialLine.TYPE && this.line != null){
            respObj = this.line.transformCRS(sourceCRS,destCRS);
        }
        else if(spatialType == SpatialArea.TYPE && this.area != null){
            respObj = (SpatialArea) this.area.transformCRS(sourceCRS,destCRS);
        }
        else if(spatialType == SpatialBox.TYPE && this.box3D != null){
            respObj = (SpatialArea) this.box3D.transformCRS(sourceCRS,destCRS);
        }
        if(respObj == null) return null;
        return SpatialInformationObject.create(this.featureId, respObj, as);
    }
    /**
     * Emits the debug points, not the detected point. This only happens for SpatialPoint.TYPE when a
     * point was also detected.
     */
    protected SpatialInformationObject getSpatialInformationObjectDebug(ModelDefinition md, String modType, String sourceCRS, String destCRS, int spatialType){
        // Without debug points nothing is emitted, even when a point was detected.
        if(this.hasDebugPoints() == false) return null;
        AttributeSet as = AttributeSet.create(md.getAttributeSet(0), 0L, this.getModelLegend(modType) ,true);
        SpatialObject respObj = null;
        if(spatialType == SpatialPoint.TYPE && this.point != null){
            respObj = this.debugPoints.transformCRS(sourceCRS,destCRS);
        }
        if(respObj == null) return null;
        return SpatialInformationObject.create(this.featureId, respObj, as);
    }
    /**
     * Detector model types use the shared detection attribute set; other types get a fresh set
     * filled by getAttributes, which also collects rejected keys into discardedAtts. Area and box
     * types receive identical model definitions, and an unrecognized spatial type returns null.
     */
    protected static Model getModel(String modType, LinkedHashMap<String, Object> additionalAttributes, List<String> discardedAtts, int spatialType){
        DetectionAttributes.getAttributeSetDefinition();
        AttributeSetDefinition asd;
        if(DetectionFeature.modelTypeDetector(modType)){
            asd = DetectionAttributes.getAttributeSetDefinition();
        }
        else{
            asd = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            // discardedAtts must be a non-null list if any key can be rejected, and the same list
            // should later reach setDiscardedAttributes so getModelLegend drops the same keys.
            PixelObject2.getAttributes(asd, additionalAttributes, discardedAtts);
        }
        if(spatialType == SpatialPoint.TYPE){
            ModelDefinition md = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{asd});
            return Model.create(md);
        }
        else if(spatialType == SpatialLine.TYPE){
            ModelDefinition md = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]{asd});
            return Model.create(md);
        }
        else if(spatialType == SpatialArea.TYPE){
            ModelDefinition md = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[]{asd});
            return Model.create(md);
        }
        else if(spatialType == SpatialBox.TYPE){
            ModelDefinition md = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 6, 2, new AttributeSetDefinition[]{asd});
            return Model.create(md);
        }
        return null;
    }

    @Override
    public DetectedFeature getFeature(String sourceCRS, String targetCRS, String modelType) {
        return null;
    }

    @Override
    public DetectedFeature[] getFeatures(String sourceCRS, String targetCRS, String modelType) {
        return null;
    }

    /**
     * Returns the attribute values of this object, as a feature legend for detector model types
     * or as a plain value array otherwise.
     */
    @Override
    public Object[] getModelLegend(String modelType) {
        // Values come from the last checkPixelDistance; before it runs they are 0.0 and false.
        this.annotationDistance = this.pixelDistance;
        if(this.insideBounds) this.insideBoundsCode = 1;
        else this.insideBoundsCode = 0;

        if(this.pixelRectangle != null){
            // Example: distance 10 with a rectangle 40 high and 20 wide gives height ratio 0.25
            // and width ratio 0.5; double division by a zero side yields Infinity, or NaN when the
            // distance is also 0.
            this.relativeBoundsHeight = this.annotationDistance / (1.0 *this.pixelRectangle.getHeight());
            this.relativeBoundsWidth = this.annotationDistance / (1.0 *this.pixelRectangle.getWidth());
        }
        else{
            // Detections without a rectangle report 0.0 for both ratios.
            relativeBoundsHeight = 0.0;
            relativeBoundsWidth = 0.0;
        }
        // Both branches emit the order getAttributes defines: sequence, extra attributes,
        // distance, inside code, height ratio, width ratio.
        if(DetectionFeature.modelTypeDetector(modelType)){
            List atts = new ArrayList<>();
            List values = new ArrayList<>();

            atts.add(DetectionAttributes.getFD(FeatureAttributes.IMAGE_ANNOTATION_SEQUENCE));
            // Detector legends carry every value as a string, including the numeric fields.
            values.add(""+this.imageAnnotationSequence);
            if(this.additionalAttributes != null){
                for(String key : this.additionalAttributes.keySet()){
                    // Rejected keys are skipped to match the schema that was built without them.
                    if(this.discardedAttributes != null && this.discardedAttributes.contains(key)) continue;
                    atts.add(key);
                    values.add("" + this.additionalAttributes.get(key));
                }
            }
            atts.add(DetectionAttributes.getFD(FeatureAttributes.PIXEL_DISTANCE_FROM_ANNOTATION));
            values.add(""+this.annotationDistance);

            atts.add(DetectionAttributes.getFD(FeatureAttributes.INSIDE_ANNOTATION_BOUNDS));
            values.add(""+this.insideBoundsCode);
            atts.add(DetectionAttributes.getFD(FeatureAttributes.PIXEL_DISTANCE_RELATIVE_BOUNDS_HEIGHT));
            values.add(""+this.relativeBoundsHeight);
            atts.add(DetectionAttributes.getFD(FeatureAttributes.PIXEL_DISTANCE_RELATIVE_BOUNDS_WIDTH));
            values.add(""+this.relativeBoundsWidth);
            Object modelLegend = DetectionFeature.createFeatureLegend(atts,values);
            return new Object[]{modelLegend};
        }
        else{
            // Plain legends keep the raw objects, one per attribute of the set built by
            // getAttributes.
            List<Object> modelLegend = new ArrayList<>();
            modelLegend.add(this.imageAnnotationSequence);
            if(this.additionalAttributes != null){
                for(String key : this.additionalAttributes.keySet()){
                    if(this.discardedAttributes != null && this.discardedAttributes.contains(key)) continue;
                    modelLegend.add(this.additionalAttributes.get(key));
                }
            }
            modelLegend.add(this.annotationDistance);
            modelLegend.add(this.insideBoundsCode);
            modelLegend.add(this.relativeBoundsHeight);
            modelLegend.add(this.relativeBoundsWidth);
            return modelLegend.toArray(new Object[modelLegend.size()]);
        }
    }
    /**
     * Returns the sequence attribute followed by the four derived ones; getAttributes relies on
     * index 0 being the sequence.
     */
    public static AttributeDefinition[] getAttributeDefinitionList() {
        List<AttributeDefinition> att = new ArrayList<>();
        att.add(FeatureAttributes.IMAGE_ANNOTATION_SEQUENCE_ATTRIBUTE);
        att.add(FeatureAttributes.PIXEL_DISTANCE_FROM_ANNOTATION_ATTRIBUTE);
        att.add(FeatureAttributes.INSIDE_ANNOTATION_BOUNDS_ATTRIBUTE);
        att.add(FeatureAttributes.PIXEL_DISTANCE_RELATIVE_BOUNDS_HEIGHT_ATTRIBUTE);
        att.add(FeatureAttributes.PIXEL_DISTANCE_RELATIVE_BOUNDS_WIDTH_ATTRIBUTE);
        return att.toArray(new AttributeDefinition[att.size()]);
    }
    /**
     * Each extra key becomes its own attribute definition placed between the sequence and the
     * derived attributes; a key whose definition constructor throws is recorded in discardedAtts
     * instead of aborting the loop.
     */
    protected static void getAttributes(AttributeSetDefinition asd, LinkedHashMap<String, Object> additionalAttributes, List<String> discardedAtts){
        AttributeDefinition[] attDefs = PixelObject2.getAttributeDefinitionList();
        asd.add(attDefs[0]);
        if(additionalAttributes != null){
            for(String key : additionalAttributes.keySet()){
                try {
                    AttributeDefinition ad = new AttributeDefinition(key, null, 8, null);
                    asd.add(ad);
                }
                catch (Exception e){
                    discardedAtts.add(key);
                }
            }
        }
        // Starts at 1 because index 0 was already added ahead of the extra attributes.
        for(int i = 1; i < attDefs.length; i++){
            asd.add(attDefs[i]);
        }
    }

    /**
     * Should hold the list filled by getAttributes for the matching model, otherwise legend values
     * can shift against the definitions.
     */
    protected void setDiscardedAttributes(List<String> discardedAttributes){
        this.discardedAttributes = discardedAttributes;
    }

    /**
     * Not supported; always returns null.
     */
    @Override
    public Object[] getModelLegend(String modelType, int index) {
        return null;
    }

    /**
     * Adds the detected geometries of this object to the given lists.
     */
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures, ArrayList<SpatialInformationObject> spatialInformationObjects, ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines, ArrayList<SpatialArea> areas) {
        // The box also goes into the areas list; the feature and object lists are left unchanged.
        if(this.point != null) points.add(this.point);
        if(this.line != null) lines.add(this.line);
        if(this.area != null) areas.add(this.area);
        if(this.box3D != null) areas.add(this.box3D);
    }

    @Override
    public void setFeatureID(int i) {
        this.featureId = i;
    }
    protected void setImageAnnotationSequence(int id){
        this.imageAnnotationSequence = id;
    }

    @Override
    public int getFeatureID() {
        // Unboxes featureId, so calling this before setFeatureID throws NullPointerException.
        return this.featureId;
    }
    protected void setBox3D(SpatialArea box3D){
        this.box3D = box3D;
    }

    /**
     * Merges one geometry per object into a single 3D geometry: points become one multi-coordinate
     * SpatialPoint, boxes become parts of one SpatialArea. Every object must have the geometry for
     * the chosen type, since a null point or box throws; other types and a null or empty list
     * return null.
     */
    protected static SpatialObject createTotalObject(List<PixelObject2> pixelObjects, int spatialType){
        if(pixelObjects == null || pixelObjects.isEmpty()) return null;
        if(spatialType == SpatialPoint.TYPE){
            Coordinate[] point3d = new Coordinate[pixelObjects.size()];
            for(int i = 0; i < pixelObjects.size(); i++){
                // Only the first coordinate of each point is taken, giving one coordinate per
                // object in list order.
                point3d[i] = pixelObjects.get(i).point.getCoordinate(0);
            }
            return new SpatialPoint(CoordinateModel.CM_3D, point3d);
        }
        else if(spatialType == SpatialBox.TYPE){
            SPath[] allBoxes = new SPath[pixelObjects.size()];
            for(int i = 0; i < pixelObjects.size(); i++){
                allBoxes[i] = pixelObjects.get(i).box3D.getPath();
            }
            return new SpatialArea(SPath.fromParts(Utils.getSParts(allBoxes)));
        }
        return null;
    }

    protected void addPoint(SpatialPoint sp){
        this.point = sp;
    }
    protected void addLine(SpatialLine sl){
        this.line = sl;
    }
    protected void addArea(SpatialArea sa){
        this.area = sa;
    }
    /**
     * Writes the same field as setBox3D.
     */
    protected void addBox(SpatialArea box){
        this.box3D = box;
    }
    protected void addDebuggingPoints(SpatialPoint sp){
        this.debugPoints = sp;
    }
    protected boolean hasDebugPoints(){
        if(this.debugPoints != null) return true;
        else return false;
    }
    /**
     * Debug points alone do not count as a detection.
     */
    protected boolean isDetected(){
        if(this.point != null) return true;
        if(this.line != null) return true;
        if(this.area != null) return true;
        if(this.box3D != null) return true;
        return false;
    }

    protected void setCluster(List<Coord3dDouble> c){
        this.cluster = c;
    }
    protected List<Coord3dDouble> getCluster(){
        return this.cluster;
    }

    /**
     * Messages accumulate space-separated, so a second call appends to the first instead of
     * replacing it.
     */
    protected void setErrorMessage(String m){
        if(this.errorMessage == null) this.errorMessage = m;
        else this.errorMessage += " "+m;
    }
    protected boolean hasErrorMessage(){
        if(this.errorMessage != null) return true;
        return false;
    }
    protected String getErrorMessage(){
        return this.errorMessage;
    }

    /**
     * Projects a world point of this detection into the photo and compares it with the detector's
     * pixel shape, storing the distance and inside flag that getModelLegend reads.
     */
    protected void checkPixelDistance(PhotoProjection pp, String photoName){
        // World point priority is the point's first coordinate, then the center of the line, area
        // or box bounds.
        OPoint3D pointWorld = null;
        if(this.point != null){
            pointWorld = OPoint3D.fromCoordinate(this.point.getCoordinate(0), true);
        }
        else if(this.line != null){
            pointWorld = OPoint3D.fromCoordinate(this.line.getBounds().getCenter3D(), true);
        }
        else if(this.area != null){
            pointWorld = OPoint3D.fromCoordinate(this.area.getBounds().getCenter3D(), true);
        }
        else if(this.box3D != null){
            pointWorld = OPoint3D.fromCoordinate(this.box3D.getBoundingBox().getCenter3D(), true);
        }
        // Reset before projecting so a failed or null projection leaves distance 0.0 and outside,
        // not stale values.
        this.pixelDistance = 0.0;
        this.insideBounds = false;

        Point2D.Double projectedPt = null;
        // Any exception from the projection is swallowed and handled like a null result.
        try{projectedPt = MobileMapping.getPixelPosition(pp, photoName, pointWorld);}
        catch(Exception e){}

        if(projectedPt == null) return;

        // The stored pixel coordinate wins over the rectangle center; after setUseCenter the two
        // are equal.
        if(this.pixelCoordinate != null){
            this.pixelDistance = CoordinateUtils.distance2D(this.pixelCoordinate, new Coord2dDouble(projectedPt.getX(), projectedPt.getY()));
        }
        else if(this.pixelRectangle != null){
            this.pixelDistance = CoordinateUtils.distance2D(new Coord2dDouble(this.pixelRectangle.getCenterX(), this.pixelRectangle.getCenterY()), new Coord2dDouble(projectedPt.getX(), projectedPt.getY()));
        }
        if (this.pixelRectangle != null){
            // Detections given only a pixel coordinate always stay outside bounds.
            this.insideBounds = this.pixelRectangle.contains(projectedPt);
        }
    }
    /**
     * Copies the rectangle center into pixelCoordinate and keeps the rectangle for the bounds and
     * ratio calculations; without a rectangle nothing changes.
     */
    protected void setUseCenter(){
        if(this.isRectangle())
            this.pixelCoordinate = new Coord2dDouble(this.pixelRectangle.getCenterX(), this.pixelRectangle.getCenterY());
        return;
    }
    protected String getPhotoName(){
        return this.photoName;
    }
}
