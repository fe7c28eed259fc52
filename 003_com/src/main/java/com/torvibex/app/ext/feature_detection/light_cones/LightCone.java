package com.torvibex.app.ext.feature_detection.light_cones;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.detection.FeatureAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.geom.PlaneFinder;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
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
import com.torvibex.orbitx.uif.util.unit.UnitManager;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * A light cone with its apex at the lamp, whose axis follows the light direction. Its footprint is
 * projected onto the horizontal plane at ground height.
 */
public class LightCone implements DetectionFeature.I_DetectionFeature {

    private int featureId;
    /**
     * The location of the lamp.
     */
    private Coord3dDouble apex;

    /**
     * The direction of the light in 3D.
     */
    private OPoint3D lightDirection;

    /**
     * The axis of the cone.
     */
    private OLine3D lightAxis;

    /**
     * The angle of the field of view in radians.
     */
    private double fieldOfView;

    /**
     * The offset in meters from the tip of the lamp, such that the cone does not start in the lamp.
     */
    private double lampOffset;

    /**
     * The point on the ground at the axis of the lamp on the terrain.
     */
    private OPoint3D groundPoint;

    /**
     * The spatial bounds of the cone.
     */
    private SpatialBounds bounds;

    /**
     * The radius of the circle on the ground defining how wide the light illuminates the ground.
     */
    private double groundRadius;

    /**
     * The perimeter of the lighting circle on the ground
     */
    SpatialArea lightContour;

    /**
     * Optimized plane model storing spatial lighting status.
     */
    private FloorMap floorMap;

    /**
     * Storing the minimum and maximum distance between lamp and ground location to determine on class colorization.
     */
    private double minDistanceToLight;
    private double maxDistanceToLight;
    private double maxGroundDistance;

    /**
     * Intermediate intensity function related parameters, must be adjusted.
     */
    private static double intensityFactor = 1.0;
    private static double defaultIntensity = 0.0;

    /**
     * Attributes of the lightcone.
     */
    private double zRange;
    private double spotlightDiameter;

    /**
     * Creates a light cone.
     * @param apex                      the location of the lamp
     * @param lightDirection            the direction of the light
     * @param fieldOfView               the angle of the field of view in radians
     * @param lampOffset                the offset in meters from the tip of the lamp, such that the cone does not start in the lamp
     */
    public LightCone(Coord3dDouble apex, OPoint3D lightDirection, double fieldOfView, double lampOffset){
        this.apex = apex;
        this.lightDirection = lightDirection;
        this.fieldOfView = fieldOfView;
        this.lampOffset = lampOffset;

        // create axis: point on the light tip and another point in the light direction
        OPoint3D lightPoint = OPoint3D.fromCoordinate(this.apex, true);
        // The axis runs through the apex and the apex plus the direction vector. Line parameters
        // along the axis therefore depend on the vector's length.
        OPoint3D lightPoint2 = new OPoint3D(lightPoint.getX()+this.lightDirection.getX(), lightPoint.getY()+this.lightDirection.getY(), lightPoint.getZ()+this.lightDirection.getZ(), true);
        this.lightAxis = new OLine3D(lightPoint, lightPoint2, true);

    }

    /**
     * Checks whether a given coordinate is in plain sight of the light source.
     * @param coordinate                    the coordinate
     * @return                              true if the given coordinate is in plain sight of the light source, else false
     */
    protected boolean isIluminated(Coord3dDouble coordinate){
        // coordinates above the lamp minus its offset cannot be iluminated

        boolean onTerrain = this.lightContour.getPath().contains(coordinate.getX(), coordinate.getY());
        // True for points higher than apex z minus the offset. For example, with apex z 8 and
        // offset 0.5, anything above 7.5 is rejected.
        boolean underLamp = coordinate.getZ()>this.apex.getZ()-this.lampOffset;

        // The light contour is dereferenced here, so this may only be called after createFloorMap.
        if(!onTerrain || underLamp){
            return false;
        }

        // Without a floor map no coordinate counts as lit.
        if(this.floorMap==null){
            return false;
        }

        return this.floorMap.checkIfLighted(coordinate);
    }

    /**
     * Needs the ground point from setGroundHeight. The minimum is 0.9 times the apex to ground
     * distance, for example 9 for a distance of 10.
     */
    protected void setMinMaxDistanceToLight(double lampOffset){

        this.minDistanceToLight = CoordinateUtils.distance3D(this.apex, this.groundPoint.getCoordinate())*0.9;

        if(this.lightContour==null){
            // we only have the ground point
            this.maxDistanceToLight = CoordinateUtils.distance3D(this.apex, this.groundPoint.getCoordinate());
            // In this case maxGroundDistance keeps its previous value.
            return;
        }

        // at least have the lightcontour
        Coordinate[] coords = this.lightContour.listCoordinates();
        for(int i = 0;i<coords.length;i++){
            double distance = CoordinateUtils.distance3D(this.apex, coords[i]);
            double distance2d = CoordinateUtils.distance2D(this.groundPoint.getCoordinate(), coords[i]);
            // Index 0 seeds both maxima from the first vertex, which overwrites values left from
            // an earlier call.
            if(i==0 || distance > this.maxDistanceToLight){
                this.maxDistanceToLight = distance;
            }
            if(i==0 || distance2d > this.maxGroundDistance){
                this.maxGroundDistance = distance2d;
            }
        }
    }

    /**
     * Gets the light intensity on a coordinate at the ground.
     * @param coordinate                    the coordinate to get the light intensity on
     * @return                              the light intensity
     */
    protected double getLightIntensity(Coord3dDouble coordinate){
        // Needs the floor map. If no cell is found, the intensity stays 0.
        FloorMap.FloorCell cell = this.floorMap.getClosestCell(coordinate);

        double intensity = 0;
        // direct light: distance to the coordinate relative to the distance to the floor point of the cell
        // indirect light: decreasing with the ground distance from the ground point

        if(cell!=null){
            // Example: a coordinate 9 m from the apex, whose cell floor point is 10 m away, gives
            // 0.9. A ground distance of 2 with a maximum of 4 gives 0.5, for an intensity of 0.45.
            // Beyond the maximum ground distance the indirect term becomes negative.
            double directLight = CoordinateUtils.distance3D(this.apex, coordinate)/CoordinateUtils.distance3D(this.apex, cell.getFloorPoint().getCoordinate());
            double indirectLight = (1-CoordinateUtils.distance2D(coordinate, this.groundPoint.getCoordinate())/this.maxGroundDistance);
            intensity = directLight*indirectLight*this.intensityFactor;
        }

        // there does not need to be a cell, so let's just disregard those
        return intensity;
    }

    /**
     * Creates a floor map to evaluate if a given coordinate resides in the light projected by this light cone.
     * @param detector                      the detector holding the parameters
     * @param searchWidth                   the search width (not used)
     * @throws Exception
     */
    protected void createFloorMap(Detector detector, double searchWidth) throws Exception {

        // rings are laid around the ground point, every cell width a new ring
        // circumference = 2PiR, steps = circumference/size
        // delta per step delta = 2PI / steps -> an angle on a new coordinate projected at the floor
        double cellWidth = detector.detector.params._viewCellSize;

        // Rings start one cell width out, so no cell lies exactly at the ground point.
        double radius = cellWidth;

        // The lamp offset becomes the cutoff along each cell ray, and points before it are
        // ignored.
        double width = detector.detector.params._offsetFromLamp;

        // The plane normal points back toward the lamp.
        OPoint3D oppositeLightDir = new OPoint3D(-1*this.lightDirection.getX(),-1*this.lightDirection.getY(),-1*this.lightDirection.getZ(), true);

        // get a plane through the groundpoint, orthogonal to the lamp light direction
        OPlane3D lampPlane = OPlane3D.create(this.groundPoint, oppositeLightDir);

        // retrieve horizontal plane
        OPlane3D groundPlane = OPlane3D.createHorizontal(this.groundPoint);

        // normalize to custom plane base (vectorial base is the normal)
        lampPlane = PlaneUtils.normalizePlane(lampPlane);
        groundPlane = PlaneUtils.normalizePlane(groundPlane);

        // Ring points are laid out relative to the ground point in the plane's own coordinates.
        OPoint3D projectedGroundPoint = PlaneUtils.convertToPlanePoint(lampPlane, this.groundPoint);

        this.floorMap = new FloorMap(apex, lampPlane, cellWidth);

        // progress step per ring
        double monitorStep = cellWidth/groundRadius;

        // given the width parameter, we get many circle around the ground point, every circle is a ringsize apart and has entries with steps
        while(radius<=groundRadius && !detector.detector.monitorStopOrCancel()){

            detector.detector.updateMonitorBy(monitorStep);

            double ringperimeter = radius*2*Math.PI;
            // Each ring is split into cells about one cell width long. The first ring always has
            // floor(2π) = 6 cells, and a ring of radius 1 with a cell of 0.5 has 12 cells at 30°
            // each.
            int steps2 = (int)(ringperimeter/cellWidth);
            double stepsize2 = 2*Math.PI/steps2;

            // get all angular coordinates on a circle defined by the radius
            for(int i = 0;i<steps2 && !detector.detector.monitorStopOrCancel();i++){

                // calculate a coordinate on a projected plane without an 3rd dimension
                double px = radius*Math.sin(i*stepsize2);
                // Angle 0 lies on the plane's +y axis and the angle advances toward +x.
                double py = radius*Math.cos(i*stepsize2);

                // create a point 3d of the coordinate, offset by the projected ground point
                OPoint3D ringPoint = new OPoint3D(projectedGroundPoint.getX()+px, projectedGroundPoint.getY()+py, 0, true);
                // transform the point 3d of the coordinate to a plane 3d coordinate
                Coord3dDouble coordinate = PlaneUtils.convertFromPlaneCoordinate(this.floorMap.getPlaneNormal(), ringPoint.getCoordinate());

                // the ground location is the intersection of the line from the apex with the horizontal ground plane
                OPoint3D floorPoint = groundPlane.getLineIntersection( OLine3D.fromCoordinates(this.apex, coordinate));

                // we first add the floor point without knowledge on where the light cuts off
                this.floorMap.addCell(floorPoint, ringPoint);
            }

            // A stop or cancel ends the loop early and keeps the partial map.
            radius+= cellWidth;
        }

        // create the ground circle
        OPoint3D[] circlepoints = new OPoint3D[100];
        for(int i = 0;i<100;i++){
            circlepoints[i] = OPoint3D.create();
        }

        // The circle is drawn in the lamp plane and then projected along rays to the horizontal
        // ground. With a tilted light the footprint becomes stretched.
        DrawUtil.createCircleInternal(lampPlane, this.groundPoint, this.groundRadius, circlepoints);

        Coord3dDouble[] virtualCoords = new Coord3dDouble[circlepoints.length];
        for(int i = 0;i<circlepoints.length;i++){
            // project the circle on the horizontal ground plane
            OPoint3D floorPoint = groundPlane.getLineIntersection(OLine3D.fromCoordinates(apex, circlepoints[i].getCoordinate()));
            virtualCoords[i] = floorPoint.getCoordinate();
        }

        this.lightContour = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(virtualCoords, true)));

        // only getting coordinates within the bounds of the light contour
        this.bounds = this.lightContour.getBoundingBox();
        // Only points inside the contour's bounding box are loaded. These replace the bounds set
        // in setGroundHeight.
        List coordinates = Utils.getCoordinates(this.bounds, detector.detector);


        // get altitude when light cut off for each floor cell

        for(FloorMap.FloorCell fc: floorMap.getCells()){

            OLine3D line = OLine3D.fromCoordinates(this.apex, fc.getFloorPoint().getCoordinate());

            // The cutoff along the ray, derived from the lamp offset.
            double height = LineUtils.convertToLineDistance(line, width);

            // we'll first get the closest coordinates to cell (those on distance will crop sides)
            List<Coord3dDouble> coords = new ArrayList();
            for(Coord3dDouble c : (List<Coord3dDouble>) coordinates){
                OPoint3D point = OPoint3D.fromCoordinate(c, true);
                double distance = line.getDistance(point);
                // Only points inside a tube of half a cell diagonal around the ray are kept.
                if(distance<=0.5*Math.sqrt(2)*cellWidth){
                    coords.add(c);
                }
            }

            // A cell without nearby points keeps no first lighted point.
            if(coords.isEmpty()){
                // no coordinates, so we dont have knowledge
                continue;
            }

            Double distance = null;
            for(Coord3dDouble c : coords){
                OPoint3D ordinate = OPoint3D.fromCoordinate(c, true);
                // The smallest projection past the cutoff is the surface nearest the lamp along
                // the ray, which is where the light first hits.
                double ordinateDistance = line.getProjection(ordinate);
                if(ordinateDistance<=height){
                    // is not far enough, so nothing added to plane
                    continue;
                }
                else{
                    if(distance==null || ordinateDistance < distance){
                        distance=ordinateDistance;
                    }
                }
            }
            if(distance!=null){
                fc.setFirstLightedPoint(line.getPoint(distance));
            }
        }

    }

    /**
     * Sets the ground height of the light cone, which defines the contour of the spotlight.
     * @param height                        the ground height
     */
    protected void setGroundHeight(double height ){
        // The ground point is where the light axis reaches the given height.
        double ly = this.lightAxis.getPointAtZ(height);
        this.groundPoint = this.lightAxis.getPoint(ly);

        // calculates the radius of the circle on which the spotlight is 'defined', ie the ground
        // the tangent of the fov * adjacent side (height of the light above the ground) gives the radius of the spotlight circle
        this.groundRadius = (this.apex.getZ()-this.groundPoint.getZ())*Math.tan(this.fieldOfView);

        // spotlight bounds
        this.bounds = SpatialBounds.fromCoordinate(this.groundPoint.getCoordinate(), this.groundRadius, this.groundRadius, 0.0);
    }


    /**
     * Experimental: finds a best fitting plane between the first lighted points of the contour cells
     * and adjusts the light contour by this plane.
     */
    protected void adjustLightContour(){

        // for every coordinate of the light contour, get the first lighted point of its closest floor cell
        // if there is none, the coordinate is skipped
        List coordinates = new ArrayList();
        // Needs both the floor map and the contour. Vertices whose closest cell has no lighted
        // point add nothing to the fit.
        for(Coordinate contourPoint : lightContour.listCoordinates()){
            FloorMap.FloorCell fc = floorMap.getClosestCell(contourPoint);
            if(fc!=null && fc.hasFirstLighted()){
                coordinates.add(fc.getFirstLightedPoint().getCoordinate());
            }
        }

        // A null plane leaves the contour unchanged.
        OPlane3D plane = PlaneFinder.getPlane(Utils.toOPoints3D(coordinates));
        if(plane==null){
            System.out.println(" *** plane is null, no adjusting is done");
            return;
        }

        // update now the light contour with adjusted contour points
        Coordinate[] adjustedFooties = new Coordinate[this.lightContour.listCoordinates().length];
        for(int i = 0;i<this.lightContour.listCoordinates().length;i++){
            // Each vertex is moved along its ray from the apex onto the fitted plane, so the
            // vertex count is preserved.
            OLine3D line = OLine3D.fromCoordinates(this.apex, this.lightContour.listCoordinates()[i]);
            OPoint3D point_foot = plane.getLineIntersection(line);
            adjustedFooties[i]=point_foot.getCoordinate();
        }
        this.lightContour = new SpatialArea(SPath.fromPart(SPart.fromCoordinates(adjustedFooties, true)));
    }

    /**
     * Gets the spotlight contour polygon.
     * @return                              the spotlight contour polygon
     */
    protected CRSSpatialObject getLightContourCRSObject(String outputCRS){
        return new CRSSpatialObject(outputCRS, lightContour);
    }

    /**
     * Gets the coordinate of the top of the light feature (i.e. the coordinate of the lamp).
     * @param outputCRS                     the CRS of the requested output
     * @return                              the coordinate of the top of the feature
     */
    protected CRSSpatialObject getTopCoordinate(String outputCRS){
        SpatialPoint point = SpatialPoint.create(CoordinateModel.CM_3D, this.apex);
        return new CRSSpatialObject(outputCRS, point);
    }

    /**
     * Gets the coordinate of the bottom of the light feature (i.e. the coordinate where the light hits the ground).
     * @param outputCRS                     the CRS of the requested output
     * @return                              the coordinate of the bottom of the feature
     */
    protected CRSSpatialObject getBottomCoordinate(String outputCRS){
        SpatialPoint point = SpatialPoint.create(CoordinateModel.CM_3D, this.groundPoint.getCoordinate());
        return new CRSSpatialObject(outputCRS, point);
    }

    /**
     * Gets the spatial bounds of the cone.
     * @return          the spatial bounds of the cone
     */
    protected SpatialBounds getBounds(){
        return this.bounds;
    }

    @Override
    public DetectedFeature getFeature(String fromCRS, String toCRS, String modelType) {

        String baseUnit = fromCRS;

        // These must be set before getModelLegend reads them below. They require the ground point
        // and ground radius.
        this.zRange = UnitManager.getNewValue(0, this.apex.getZ()-this.groundPoint.getZ(), baseUnit);
        this.spotlightDiameter = UnitManager.getNewValue(0,  this.groundRadius*2, baseUnit);

        Model model = getModel(modelType);

        AttributeSetDefinition attributeSetDefinition = model.getDefinition().getAttributeSet(0);
        // pass the requested attribute list to create the legend
        AttributeSet attributeSet = AttributeSet.create(attributeSetDefinition, 0L, getModelLegend(modelType), true);

        TreeMap covarianceMap = new TreeMap();
        // The feature geometry is the apex only, transformed from fromCRS to toCRS.
        SpatialPoint point = new SpatialPoint(CoordinateModel.CM_3D, new Coord3dDouble[]{this.apex});
        point = (SpatialPoint)point.transformCRS(fromCRS, toCRS);

        SpatialInformationObject obj = SpatialInformationObject.create(this.featureId, point, attributeSet);
        DetectedFeature feature = new DetectedFeature(model.getDefinition(), toCRS, obj, covarianceMap, 100);
        return feature;
    }

    protected static Model getModel(String modelType){

        // This value is reassigned in both branches.
        AttributeSetDefinition attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();

        if(DetectionFeature.modelTypeDetector(modelType)){
            attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();
        }
        else{
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
            attributeSetDefinition.add(FeatureAttributes.Z_RANGE_ATTRIBUTE);
            attributeSetDefinition.add(FeatureAttributes.SPOTLIGHT_DIAMETER_ATTRIBUTE);
        }

        // 3d model
        ModelDefinition requestedModel = ModelDefinition.create(1, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attributeSetDefinition});
        return Model.create(requestedModel);
    }

    @Override
    public DetectedFeature[] getFeatures(String s, String s1, String s2) {
        return null;
    }

    @Override
    public Object[] getModelLegend(String modelType) {
        Object[] legend = null;

        if(DetectionFeature.modelTypeDetector(modelType)){
            // default parameters
            List params = new ArrayList();
            List<String> ids = new ArrayList();

            // add attribute height
            params.add(DetectionAttributes.getFD(FeatureAttributes.Z_RANGE));
            // Legend values are strings for detector models and raw doubles otherwise. In both
            // cases the order matches the attribute order: z range, then spotlight diameter.
            ids.add(""+ zRange);

            // add attribute spotlight diameter
            params.add(DetectionAttributes.getFD(FeatureAttributes.SPOTLIGHT_DIAMETER));
            ids.add("" + this.spotlightDiameter);

            legend = new Object[]{DetectionFeature.createFeatureLegend(params, ids)};
        }
        else {
            legend = new Object[]{
                    zRange,
                    spotlightDiameter
            };
        }

        return legend;
    }

    @Override
    public Object[] getModelLegend(String s, int i) {
        return null;
    }

    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> arrayList, ArrayList<SpatialInformationObject> arrayList1, ArrayList<SpatialPoint> arrayList2, ArrayList<SpatialLine> arrayList3, ArrayList<SpatialArea> arrayList4) {
    }

    @Override
    public void setFeatureID(int i) {
        this.featureId = i;
    }

    @Override
    public int getFeatureID() {
        return this.featureId;
    }

    /**
     * Same order as the non-detector attribute set in getModel.
     */
    public static AttributeDefinition[] getAttributeDefinitionList(){
        return new AttributeDefinition[]{

                FeatureAttributes.Z_RANGE_ATTRIBUTE,
                FeatureAttributes.SPOTLIGHT_DIAMETER_ATTRIBUTE
        };
    }
    
}
