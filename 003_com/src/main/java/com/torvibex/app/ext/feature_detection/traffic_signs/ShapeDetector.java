package com.torvibex.app.ext.feature_detection.traffic_signs;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Percents;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.detection.DetectorManager;
import com.torvibex.detection.util.shape.ShapeParameters;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.area.Areas;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Class of shape detectors.
 */
public class ShapeDetector {

    private List<Shape> shapes;
    private Detector detector;


    /**
     * Creates a shape detector.
     * @param detector The detector that contains this shape detector.
     */
    public ShapeDetector(Detector detector){
        this.detector = detector;
        loadShapes();
    }

    /**
     * Loads shapes.
     */
    private void loadShapes(){
        this.shapes = new ArrayList<Shape>();
        ArrayList<File> files = ShapeParameters.getShapesFiles(DetectorManager.FEATURETYPE_TRAFFIC_SIGN);

        for(File file : files){
            try{
                // Shape ID:
                String id = file.getName().substring(0,file.getName().lastIndexOf("."));

                // Shape area:
                SpatialArea area = FileUtils.getAreas(TrafficSignDetector.MODULE,file.getAbsolutePath()).get(0);

                // Shape alignments:
                File fileAnchor = ShapeParameters.getExistingAnchorpointFile(file);
                Coordinate[] anchorPoints = null;
                if(fileAnchor!=null){
                    anchorPoints = FileUtils.getCoordinatesFromFile(fileAnchor.getAbsolutePath());
                }

                // Creates a shape:
                this.shapes.add(new Shape(id,area,anchorPoints));

                // If possible (the ones that accept mirroring) creates a mirror shape:
                SpatialArea areaM = mirrorArea(area);
                if(areaM!=null){
                    // Anchor points are reflected about the same centroid as the area so they stay
                    // aligned with the mirrored outline. Null anchors stay null.
                    Coordinate[] anchorPointsM = mirrorCoordinates(anchorPoints,area);
                    // The mirrored shape keeps the same ID, so a match on either variant reports
                    // one shape name.
                    this.shapes.add(new Shape(id,areaM,anchorPointsM));
                }
            }
            catch(Exception e){
                // A failing file only drops its own shapes, and loading goes on with the rest.
                e.printStackTrace();
            }
        }
    }

    /**
     * Detects the shape of a traffic sign.
     * @param sign The traffic sign.
     */
    protected void detectShape(TrafficSign sign){

        double minMatchPercent = this.detector.detector.params._minMatchPercent;
        double shapeCell = this.detector.detector.params._shapeCell;

        // Gets the plane of the sign.
        OPlane3D plane = sign.getVerticalPlane().getPlane();

        // Gets the points of the feature in coordinates of the vertical plane:
        List<CloudPoint> points = sign.getPoints();
        ArrayList<CloudPoint> planePoints = new ArrayList<CloudPoint>();
        for(CloudPoint point : points){
            // Plane coordinates are written to the copy rather than to the sign's own points.
            CloudPoint planePoint = point.copy();
            Coord3dDouble coord = PlaneUtils.convertToPlaneCoordinate(plane,planePoint.getCoordinate());
            planePoint.setX(coord.getX());
            planePoint.setY(coord.getY());
            planePoint.setZ(coord.getZ());
            planePoints.add(planePoint);
        }

        Shape.Projection bestProjection = null;
        double bestMatchResult = 0;

        // For each one of the shapes:
        for(Shape shape : this.shapes){

            // Checks to stop:
            if(this.detector.detector.monitorStopOrCancel()){
                // Leaves the sign with neither a shape nor the unknown mark.
                return;
            }

            // Gets the projection and the match ratio.
            Shape.Projection projection = shape.getProjection(planePoints, shapeCell);
            double matchPercentCoordinates = projection.getMatchCoordinates();
            double matchPercentShape = projection.getMatchShape();
            // This is the plain mean of the two ratios. For example, 0.8 and 0.6 give 0.7.
            double matchResult = (matchPercentCoordinates + matchPercentShape)*0.5;

            // Message:
            Message.print(TrafficSignDetector.MODULE,"  Shape: "+shape.getID()+" match coordinates: "+Percents.convertToNDecimalPlaces(Percents.convertToPercent(matchPercentCoordinates),2)+"%; match shape: "+Percents.convertToNDecimalPlaces(Percents.convertToPercent(matchPercentShape),2)+"%.");

            // If the percentages of the match and the total ratio are highest than before, saves it:
            if( matchPercentCoordinates>minMatchPercent && matchPercentShape>minMatchPercent && (bestProjection==null || matchResult>bestMatchResult)){
                bestProjection = projection;
                bestMatchResult = matchResult;
            }
        }

        // Checks to cancel:
        if(this.detector.detector.monitorCancel()){
            // After the loop only cancel prevents setting the result. A stop request that comes in
            // here still lets the best match be applied.
            return;
        }

        // Sets the shape:
        if(bestProjection==null){
            Message.print(TrafficSignDetector.MODULE,"Set feature shape: unknown.");
            sign.setUnknownShape();
        }
        else{
            Message.print(TrafficSignDetector.MODULE,"Set feature shape: "+bestProjection.getShapeID()+".");
            sign.setShape(bestProjection,plane);
        }
    }


    /**
     * Makes a reflex of the shape area and checks if both reflections overlap or not.
     * If the overlap surface is lower than 97% of the original area, returns the reflected area.
     * Otherwise, returns null.
     * @param area Area to be reflected.
     * @return The reflected area.
     */
    private static SpatialArea mirrorArea(SpatialArea area){

        Coordinate[] coord = area.listCoordinates();

        // Mirroring:
        double mirror = area.getCentroid().getX();
        Coordinate[] coordM = new Coordinate[coord.length];
        for(int i=0;i<coord.length;i++){
            // Reflects across the vertical line through the centroid, so x' = 2m - x. With m = 1,
            // x = 3 gives distance 2 and a mirrored x of -1.
            double distance = coord[i].getX()-mirror;
            coordM[i] = new Coord3dDouble(mirror-distance,coord[i].getY(),coord[i].getZ());
        }
        SPath spathM = SPath.fromPart(SPart.fromCoordinates(coordM,true));
        SpatialArea areaM = new SpatialArea(spathM);

        // Collects the coordinates of both areas:
        List<Coord3dDouble> coords = new ArrayList<Coord3dDouble>();
        for(Coordinate c : areaM.listCoordinates()){
            coords.add(new Coord3dDouble(c.getX(),c.getY(),c.getZ()));
        }
        for(Coordinate c : area.listCoordinates()){
            coords.add(new Coord3dDouble(c.getX(),c.getY(),c.getZ()));
        }

        // Calculates the intersection:
        SPath spathUnion = Areas.overlap(area.getPath(),areaM.getPath());
        double areaIntersection = Areas.calculateSurfaceArea(spathUnion);
        double areaOriginal = Areas.calculateSurfaceArea(area.getPath());
        // A shape counts as symmetric when its mirror covers at least 97% of its own surface; no
        // mirrored variant is then made. For an area of 1.0, an overlap of 0.98 returns null and
        // 0.90 returns the mirror.
        if(areaIntersection>=0.97*areaOriginal){
            return null;
        }

        return areaM;
    }

    /**
     * Reflects the some coordinates over the axis Y by the centroid of an area.
     * @param coord Coordinates to be reflected.
     * @param area Area of the coordinates (required only for the centroid).
     * @return The reflected coordinates.
     */
    private static Coordinate[] mirrorCoordinates(Coordinate[] coord, SpatialArea area){

        if(coord==null){
            return null;
        }

        // Mirroring:
        double mirror = area.getCentroid().getX();
        Coordinate[] coordM = new Coordinate[coord.length];
        for(int i=0;i<coord.length;i++){
            double distance = coord[i].getX()-mirror;
            // Anchor points come back as 2D, and any Z value is dropped.
            coordM[i] = new Coord2dDouble(mirror-distance,coord[i].getY());
        }

        return coordM;
    }

    /**
     * Gets the number of shapes.
     * @return The number of shapes.
     */
    protected int getNumShapes(){
        if(this.shapes==null){
            return 0;
        }
        // The count includes mirrored variants, so it can be larger than the number of shape
        // files.
        return this.shapes.size();
    }

    /**
     * Gets the default shape of the plane, given a centroid.
     * (Equilateral triangle with sides of 0.3 meters.)
     * @param plane Plane of the projections.
     * @param center The centroid.
     * @return The coordinates of the shape.
     */
    protected static Coord3dDouble[] getDefaultShape(OPlane3D plane, Coord3dDouble center){

        // Calculates the sizes:
        double dim0 = 0.3;
        double dim1 = dim0;
        // This is the height of an equilateral triangle with side 0.3, about 0.26.
        double dim2 = Math.sqrt(3)/2*dim0;

        // X and Y sizes in plane coordinates:
        double xSize = PlaneUtils.convertToPlaneXSize(plane,dim1);
        double ySize = PlaneUtils.convertToPlaneYSize(plane,dim2);

        // Centroid in plane coordinates:
        Coord3dDouble centroidCoord = PlaneUtils.convertToPlaneCoordinate(plane,center);

        // Points in plane coordinates:
        Coord3dDouble coord0 = new Coord3dDouble(centroidCoord.getX()-xSize*0.5,centroidCoord.getY()-ySize*0.5,0);
        Coord3dDouble coord1 = new Coord3dDouble(centroidCoord.getX()+xSize*0.5,centroidCoord.getY()-ySize*0.5,0);
        Coord3dDouble coord2 = new Coord3dDouble(centroidCoord.getX(),centroidCoord.getY()+ySize*0.5,0);

        Coord3dDouble[] coords = {coord0,coord1,coord2};

        // Converts the coordinates to general 3D coordinates:
        for(int i=0;i<coords.length;i++){
            Coord3dDouble coord = (Coord3dDouble) coords[i].copy();
            coord = PlaneUtils.convertFromPlaneCoordinate(plane,coord);
            coords[i] = coord;
        }

        return coords;
    }
}
