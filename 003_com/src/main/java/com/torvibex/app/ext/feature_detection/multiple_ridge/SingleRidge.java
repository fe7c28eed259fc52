/*
 * Holds one detected ridge as a list of 3D coordinates, optionally tied to two planes, and turns
 * it into an output line feature. Callers add points and may pass planes through isRidge.
 * smoothLine can then replace the points. buildFinalPoints orders them from one end to the other
 * and resamples them at a fixed spacing into finalPoints. shouldBeClosed and getFeature read
 * finalPoints, so buildFinalPoints must have run first. getFeature builds an open or closed
 * SpatialLine, converts its coordinate system and wraps it with a model and attribute set as a
 * DetectedFeature.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.math_tools.Equation3D;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Points3D;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.detection.DetectionAttributes;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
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
import com.torvibex.orbitx.pointcloud.model.CloudPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SingleRidge implements DetectionFeature.I_DetectionFeature {


    /**
     * plane1 and plane2 are set only when isRidge is called with true; getEnds reads them only in
     * that case.
     */
    private OPlane3D plane1;
    private OPlane3D plane2;
    /**
     * Passed to SPart.fromCoordinates as the closed flag; set by buildFinalPoints from isCircled
     * or by setClosed.
     */
    private boolean closed=false;

    private int featureId;
    /**
     * Null until buildFinalPoints runs. It is the same list object as points when there are
     * exactly two points or the ends can't be found.
     */
    private List<Coord3dDouble> finalPoints;
//******TRABAJO CON LOS COORD 3D DOUBLE*************
    private List<Coord3dDouble> points;
    /**
     * Selects which way getEnds locates the two ends of the ridge.
     */
    private boolean hasPlanes;
    public SingleRidge(){
        points = new ArrayList<>();
    }
    protected void add(Coord3dDouble c3d){
        points.add(c3d);
    }

    /**
     * When ridge is true, planes must hold at least two entries; the first two are used. When
     * false, the planes are ignored and the stored ones are kept.
     */
    protected void isRidge(boolean ridge,OPlane3D[] planes){
        this.hasPlanes=ridge;
        if(hasPlanes){
            plane1=planes[0];
            plane2=planes[1];
        }
    }


//*****proyecion de puntos***
    protected void buildFinalPoints(MultipleRidgeDetector multipleRidgeDetector, boolean isCircled) {
        this.closed=isCircled;
        // A two-point ridge is kept as-is, with no ordering or resampling.
        if(points.size()==2){
            finalPoints=points;
            return;
        }
        // targetLength is the spacing between emitted points; segments shorter than smoothMargin
        // are left out of the walk.
        double targetLength = multipleRidgeDetector.params._distancePrint_Points;
        double smoothMargin = multipleRidgeDetector.params._smoothMargin;
        SingleRidge sr = this;
        Coord3dDouble[] ends = sr.getEnds();
        // getEnds returns null when Points3D.getEndsCurve finds no ends; then the unsampled points
        // become finalPoints in their stored order.
        if (ends != null&&ends[0]!=null&&ends[1]!=null) {
            List<Coord3dDouble> line = sr.getSortedLine();
            // offset is the distance already walked since the last emitted point.
            double offset = 0.0;

            // This local list shadows the points field, which stays unchanged.
            List<Coord3dDouble> points = new ArrayList<Coord3dDouble>();
            points.add(line.get(0));
            for (int i = 0; i < line.size() - 1; i++) {
                double length = CoordinateUtils.distance3D((Coordinate) line.get(i), (Coordinate) line.get(i + 1));
                // A skipped segment does not add to offset, so spacing counts only the segments
                // kept.
                if (length < smoothMargin) {
                    // segments shorter than the smoothing margin are skipped
                    continue;
                }
                OLine3D l = OLine3D.fromCoordinates(line.get(i), line.get(i + 1));

                // Example with targetLength 5, offset 2 and a segment of length 10: the first
                // point is at 3, the loop adds one at 8 (13 is not below 10), and offset becomes
                // 10 - 8 = 2.
                if (l.getLength() + offset >= targetLength) {
                    //the whole piece of line will be traversed
                    double locDistance = targetLength - offset;
                    // LineUtils turns the walked distance along l into the value that l.getPoint
                    // takes.
                    double lineDistance = LineUtils.convertToLineDistance(l, locDistance);
                    OPoint3D point = l.getPoint(lineDistance);
                    points.add(point.getCoordinate());
                    while (locDistance + targetLength < l.getLength()) {
                        //we can jump another point
                        locDistance += targetLength;
                        lineDistance = LineUtils.convertToLineDistance(l, locDistance);
                        point = l.getPoint(lineDistance);
                        points.add(point.getCoordinate());
                    }
                    offset = l.getLength() - locDistance;
                } else {
                    //the line to be analyzed is shorter than the length left to the next point
                    offset += l.getLength();
                }

            }

            // The last ordered point is always appended, even when it lies closer than
            // targetLength to the previous one.
            points.add(line.get(line.size() - 1));
            this.finalPoints = points;

        } else {
            this.finalPoints = this.points;

        }
    }

    protected void setClosed(){
        closed=true;
    }
    /**
     * Orders the points as a chain starting at ends[0], repeatedly moving to the point that
     * Utils.getClosePts and Utils.getCloser pick from those not yet used. It works on a copy, so
     * the field's order is untouched.
     */
    private List<Coord3dDouble> getSortedLine() {
        List<Coord3dDouble> list1 = new ArrayList<>(points);
        Coord3dDouble[] ends = getEnds();
        Coord3dDouble c = ends[0];
        List<Coord3dDouble> new_tls_list = new ArrayList<>();
        new_tls_list.add(c); //add the first point that where we decided to begin
        Utils.removeFrom(c, list1);

        while (!list1.isEmpty()) {
            List<Coord3dDouble> closePts = Utils.getClosePts(c, list1);
            c = Utils.getCloser(c, closePts); // change the closepts
            new_tls_list.add(c);
            list1.remove(c);
        }
        list1 = new_tls_list;

        return list1;
    }
    /**
     * Without planes, the ends are simply the first and last stored points. With planes and two
     * points, those two are returned. With planes and one point, the ends come from the planes'
     * intersection line. Otherwise Points3D.getEndsCurve decides, and the method may return null.
     */
    private Coord3dDouble[] getEnds() {
        if(hasPlanes) {
            if(points.size()==1){
                // The six defining points of the two planes are projected onto their intersection
                // line, and Points3D.getEndsLine picks the extreme pair as the segment's ends.
                OLine3D line = com.torvibex.app.ext.feature_detection.ridges.Hover3D.getPlaneIntersection(plane1, plane2);
                Equation3D equation =new Equation3D(new Coord3dDouble(line.getPoint0().getX(), line.getPoint0().getY(),
                        line.getPoint0().getZ()),
                        new Coord3dDouble(line.getPoint1().getX(), line.getPoint1().getY(),
                                line.getPoint1().getZ()));
                List<Coord3dDouble> pointsPlane1 = new ArrayList<Coord3dDouble>();
                OPlane3D[] planes = new OPlane3D[]{plane1, plane2};
                for (int i = 0; i < 2; i++) {
                    OPlane3D p = planes[i];
                    OPoint3D p1 = p.getPoint0();
                    OPoint3D p2 = p.getPoint1();
                    OPoint3D p3 = p.getPoint2();
                    pointsPlane1.add(equation
                            .getClosestOnLine(new Coord3dDouble(p1.getX(), p1.getY(), p1.getZ())));
                    pointsPlane1.add(equation
                            .getClosestOnLine(new Coord3dDouble(p2.getX(), p2.getY(), p2.getZ())));
                    pointsPlane1.add(equation
                            .getClosestOnLine(new Coord3dDouble(p3.getX(), p3.getY(), p3.getZ())));

                }

                CloudPoint[] result = Points3D.getEndsLine(Points3D.convertToCloudPoints(pointsPlane1));
                // now we need to move the End line keeping the parallelism
                Coord3dDouble firstPoint = points.get(0);
                Coord3dDouble proached = equation.getClosestOnLine(firstPoint);

                // Shifts both ends by the offset from the line to the single point, so the segment
                // passes through it in the same direction. Example: firstPoint (1,2,3) and closest
                // (1,0,3) give a shift of (0,2,0).
                Coord3dDouble newP = new Coord3dDouble(firstPoint.getX() - proached.getX(),
                        firstPoint.getY() - proached.getY(), firstPoint.getZ() - proached.getZ());
                for (CloudPoint c : result) {
                    c.setX(c.getX() + newP.getX());
                    c.setY(c.getY() + newP.getY());
                    c.setZ(c.getZ() + newP.getZ());
                }

                return new Coord3dDouble[]{result[0].getCoordinate(), result[1].getCoordinate()};
        }else if(points.size()==2){
                return new Coord3dDouble[]{points.get(0),points.get(1)};
            }
            CloudPoint[] result = Points3D.getEndsCurve(Points3D.convertToCloudPoints(points));
            if (result != null) {
                return new Coord3dDouble[]{result[0].getCoordinate(), result[1].getCoordinate()};
            } else {
                return null;
            }
        }else
            return new Coord3dDouble[]{points.get(0),points.get(points.size()-1)};
    }


    /**
     * Needs at least three final points, and the gap between first and last below twice distance.
     * With distance 0.5, a gap of 0.8 gives true and 1.2 gives false.
     */
    protected boolean shouldBeClosed(double distance) {
        if(finalPoints==null||finalPoints.size()<3)
            return false;
        double d = CoordinateUtils.distance3D(finalPoints.get(0), finalPoints.get(finalPoints.size() - 1));
        if (d < distance * 2.0) {
            return true;
        } else
            return false;

    }


    /**
     * Replaces the raw points, so it must run before buildFinalPoints to affect the output. On an
     * exception the trace is printed and points keep their previous value.
     */
    protected void smoothLine(MultipleRidgeDetector multipleRidgeDetector) {
        try {
            points = SmoothLineNew.smooth(points, multipleRidgeDetector);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//*********************************************************************************************
    @Override
    public void getIntermediateResults(ArrayList<DetectedFeature> arrayList, ArrayList<SpatialInformationObject> arrayList1, ArrayList<SpatialPoint> arrayList2, ArrayList<SpatialLine> arrayList3, ArrayList<SpatialArea> arrayList4) {
    }

    @Override
    public void setFeatureID(int i) {
        // Used in getFeature as the id of the SpatialInformationObject.
        featureId= i;
    }

    @Override
    public int getFeatureID() {
        return featureId;
    }

    @Override
    public Object[] getModelLegend(String modelType) {
        // Non-detection model types get an empty legend.
        Object[] legend = new Object[0];
        if (DetectionFeature.modelTypeDetector(modelType)) {
            //Detection model
            Object featureLegend = DetectionFeature.createFeatureLegend(null, null);
            legend = new Object[]{featureLegend};
        }
        return legend;
    }

    @Override
    public Object[] getModelLegend(String s, int i) {
        return null;
    }

    /**
     * Detection model types use the attribute set from DetectionAttributes; any other type gets a
     * default set named "Attributes".
     */
    public static Model getModel(String modelType) {
        AttributeSetDefinition attributeSetDefinition;
        if (DetectionFeature.modelTypeDetector(modelType)) {
            attributeSetDefinition = DetectionAttributes.getAttributeSetDefinition();
        } else {
            attributeSetDefinition = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        }
        return Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]{
                attributeSetDefinition
        }));
    }


    @Override
    public DetectedFeature getFeature(String s, String s1, String s2) {

        // Reads finalPoints in order, so a null finalPoints, before buildFinalPoints has run,
        // fails here.
        Coordinate[] coordinates=new Coordinate[finalPoints.size()];
        for(int i=0;i<finalPoints.size();i++){
            coordinates[i]=finalPoints.get(i).copy();
        }
        SPart sPart = SPart.fromCoordinates(coordinates, closed);
        SPath sPath= SPath.fromPart(sPart);

        SpatialObject spatialObject =new SpatialLine(sPath);
        // s and s1 go to transformCRS; s1 is also given to DetectedFeature, and s2 selects the
        // model and legend.
        spatialObject = spatialObject.transformCRS(s, s1); //modificando el crs del spatial

        Model model = getModel(s2);
        AttributeSet attributeSet = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, getModelLegend(s2), true);

        SpatialInformationObject spatialInformationObject= SpatialInformationObject.create(featureId,spatialObject,attributeSet);
        // The feature is created with an empty property map.
        TreeMap<String, Object> properties = new TreeMap<String, Object>();
        DetectedFeature detectedFeature = new DetectedFeature(model.getDefinition(), s1, spatialInformationObject, properties, 100.0);
        return  detectedFeature;
    }

    @Override
    public DetectedFeature[] getFeatures(String s, String s1, String s2) {
        return null;
    }

    public static AttributeDefinition[] getAttributeDefinitionList(){
        return  new AttributeDefinition[0];
    }
}
