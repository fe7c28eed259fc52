/*
 * Static helpers for the multiple ridge detector, used in three ways: writing debug output,
 * querying the point cloud around points, and doing small geometry steps. The print overloads load
 * features, points or one line into a model and pass it to FileUtils.createOVFFile, printing any
 * exception instead of rethrowing it. The point-cloud queries read the pointCloud, params and CRS
 * fields of the given MultipleRidgeDetector and work in its detector CRS. The remaining methods
 * are plain geometry: nearest points, averages, clipped plane intersections, and 2D moves, flips
 * and rotations of vertex arrays.
 */
package com.torvibex.app.ext.feature_detection.multiple_ridge;

import com.torvibex.app.ext.feature_detection.detection.DetectionFeature;
import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.Rotations;
import com.torvibex.app.ext.feature_detection.math_tools.Vector;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Utils {
    
    /**
     * Writes to standard output only when the caller's flag and the static
     * MultipleRidgeDetector.running are both true.
     */
    protected static void print(boolean shouldPrint, String message){
        if(shouldPrint){
            if(MultipleRidgeDetector.running){
                System.out.println(message);
            }
        }
    }
    
    /**
     * A null list writes nothing. Each feature's object is added to the model that SingleRidge
     * returns for the detector model type, and that model is written to the given path.
     */
    protected static void print(List<DetectedFeature> features, String path, String name){
        if(features == null){
            return;
        }
        Model model = SingleRidge.getModel(DetectionFeature.MODEL_TYPE_DETECTOR);
        for(DetectedFeature feature : features){
            model.addObject(feature.getObject(), true);
        }
        
        try {
            FileUtils.createOVFFile(model, path, name, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Returns early when the flag is off or there are no points. Otherwise each point is converted
     * from the detector CRS back to the point-cloud CRS before it is stored.
     */
    protected static void print(boolean shouldPrint, MultipleRidgeDetector inst, List<Coord3dDouble> pts){
        if(!shouldPrint){
            return;
        }
        if(pts == null || pts.isEmpty()){
            return;
        }
        AttributeSetDefinition attribDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attribDef}));
        // Object ids start at the object count of the new model plus 1. Because i only grows for
        // non-null points, the ids stay consecutive when nulls are skipped. Every point object
        // shares the same empty attribute set.
        int id = model.getObjectCount();
        int i = 1;
        AttributeSet attribs = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, new Object[0], true);
        for(int j = 0; j < pts.size(); j++){
            if(pts.get(j) == null){
                continue;
            }
            model.addObject(SpatialInformationObject.create(id + i, 
                    SpatialPoint.create(CoordinateModel.CM_3D, 
                    CRSTransform.transformCoordinate(pts.get(j), inst.DETECTOR_CRS, inst.POINTCLOUD_CRS)), attribs), true);
            i++;
        }
        
        try {
            // The point-cloud CRS goes in the argument slot where the other overloads pass a name
            // or CRS.
            FileUtils.createOVFFile(model, MultipleRidgeDetector.resultsDirPath, inst.POINTCLOUD_CRS, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Works like the detector overload but takes the source and target CRS from name1 and name2
     * rather than from a detector. name2 is also handed to createOVFFile.
     */
    protected static void print(List<Coord3dDouble> pts, String path, String name1, String name2){
        AttributeSetDefinition attribDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 1, 0, new AttributeSetDefinition[]{attribDef}));
        int id = model.getObjectCount();
        int i = 1;
        AttributeSet attribs = AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, new Object[0], true);
        for(int j = 0; j < pts.size(); j++){
            if(pts.get(j) == null){
                continue;
            }
            model.addObject(SpatialInformationObject.create(id + i, 
                    SpatialPoint.create(CoordinateModel.CM_3D, 
                    CRSTransform.transformCoordinate(pts.get(j), name1, name2)), attribs), true);
            i++;
        }
        
        try {
            FileUtils.createOVFFile(model, path, name2, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Lifts each 2D point to z = 0 and reuses the 3D overload. No conversion happens here beyond
     * what that overload does with name1 and name2.
     */
    protected static void print2D(List<Coord2dDouble> pts, String path, String name1, String name2){
        List<Coord3dDouble> pts3d = new ArrayList<>();
        for(Coord2dDouble pt : pts){
            pts3d.add(new Coord3dDouble(pt.getX(), pt.getY(), 0));
        }
        print(pts3d, path, name1, name2);
    }
    
    /**
     * Writes a single line object with id 0 and an empty attribute set.
     */
    protected static void print(SpatialLine sl, String path, String crs){
        AttributeSetDefinition attribDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        Model model = Model.create(ModelDefinition.create(1L, "Model", CoordinateModel.CM_3D, 5, 1, new AttributeSetDefinition[]{attribDef}));
        SpatialInformationObject object = SpatialInformationObject.create(0L, sl,
                AttributeSet.create(model.getDefinition().getAttributeSet(0), 0L, new Object[0],
                true));
        model.addObject(object, true);
        
        try {
            FileUtils.createOVFFile(model, path, crs, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Gathers the cloud points lying within the search radius of at least one given coordinate.
     * The points are first fetched from the box that encloses all the coordinates, widened by the
     * radius.
     */
    protected static List<Coord3dDouble> getCoordinates(Coord3dDouble[] coordinates, MultipleRidgeDetector inst){
        SpatialBounds spatialBounds = SpatialBounds.fromCoordinateList(coordinates);
        double searchRadius = inst.params._radiusSearch;
        // Without this margin, points within the radius of a coordinate on the edge of the box
        // would fall outside the fetched area.
        spatialBounds.extendMargin(searchRadius, true);
        List<Coord3dDouble> result = new ArrayList<>();
        List<Coord3dDouble> coords = PointCloudUtils.getCoordinatesBounds3D(inst.pointCloud, inst.POINTCLOUD_CRS, 
                inst.DETECTOR_CRS, spatialBounds, 0.0, inst.params.classificationInclude, inst.params.classificationExclude);
        
        // The box is only a first filter. For example, for coordinates (0,0,0) and (10,0,0) with
        // radius 1, the point (5,0,0) lies inside the box but is 5 from both coordinates, so it is
        // dropped.
        for(Coord3dDouble coord : coords){
            for(Coord3dDouble coordinate : coordinates){
                if(CoordinateUtils.distance3D(coord, coordinate) <= searchRadius || 
                        CoordinateUtils.distance3D(coord, coordinate) <= searchRadius){
                    result.add(coord);
                    // Stops at the first matching coordinate, so a point near several coordinates
                    // is added only once.
                    break;
                }
            }
        }
        return result;
    }
    
    /**
     * Fetches cloud points in a box built from the coordinate and the radius on each axis, then
     * keeps only those within the radius. Points in the box corners beyond the sphere are dropped.
     */
    protected static List<Coord3dDouble> getCoordinates(Coord3dDouble coordinate, double searchRadius, MultipleRidgeDetector inst){
        SpatialBounds spatialBounds = SpatialBounds.fromCoordinate(coordinate, searchRadius, searchRadius, searchRadius);
        List<Coord3dDouble> result = new ArrayList<>();
        List<Coord3dDouble> coords = PointCloudUtils.getCoordinatesBounds3D(inst.pointCloud, inst.POINTCLOUD_CRS, 
                inst.DETECTOR_CRS, spatialBounds, 0.0, inst.params.classificationInclude, inst.params.classificationExclude);
        
        for(Coord3dDouble coord : coords){
                if(CoordinateUtils.distance3D(coord, coordinate) <= searchRadius){
                    result.add(coord);
                }
        }
        return result;
    }
    
    /**
     * Smallest 3D distance from the coordinate to any point in the list. Null or empty input
     * returns 0.0, the same value an exact match gives, so callers cannot tell those two cases
     * apart.
     */
    protected static double getDistance(Coord3dDouble coordinate, List<Coord3dDouble> coordinate3ds){
        if(coordinate == null || coordinate3ds == null || coordinate3ds.isEmpty()){
            return 0.0;
        }
        Double min = null;
        for(Coord3dDouble coord : coordinate3ds){
            double distance = CoordinateUtils.distance3D(coord, coordinate);
            if(min == null || distance < min){
                min = distance;
            }
        }
        if(min == null){
            return 0.0;
        }
        return min;
    }
    
    /**
     * Centroid made from summing each axis and dividing by the count. For example, (0,0,0) and
     * (2,4,6) give (1,2,3). Null or empty input returns null.
     */
    protected static Coord3dDouble getAverage(List<Coord3dDouble> coordinates){
        if(coordinates == null || coordinates.isEmpty()){
            return null;
        }
        double xAverage = 0;
        double yAverage = 0;
        double zAverage = 0;
        for(Coord3dDouble coord : coordinates){
            xAverage += coord.getX();
            yAverage += coord.getY();
            zAverage += coord.getZ();
        }
        xAverage = xAverage / (1.0 * coordinates.size());
        yAverage = yAverage / (1.0 * coordinates.size());
        zAverage = zAverage / (1.0 * coordinates.size());
        
        return new Coord3dDouble(xAverage, yAverage, zAverage);
    }
    
    // Intersection line of both planes, clipped to the extent of the planes' defining points
    protected static OLine3D getPlaneIntersection(OPlane3D plane0, OPlane3D plane1){
        if(plane0 == null || plane1 == null){
            return null;
        }
        OLine3D planeIntersection = plane0.getPlaneIntersection(plane1);
        if(planeIntersection == null){
            return null;
        }
        // Projects the three defining points of each plane onto the intersection line as line
        // parameters. The smallest and largest parameters become the ends of the returned segment.
        // For example, if the projections range from -2 to 5, the segment runs from getPoint(-2)
        // to getPoint(5).
        double[] projections = new double[6];
        projections[0] = planeIntersection.getProjection(plane0.getPoint0());
        projections[1] = planeIntersection.getProjection(plane0.getPoint1());
        projections[2] = planeIntersection.getProjection(plane0.getPoint2());
        projections[3] = planeIntersection.getProjection(plane1.getPoint0());
        projections[4] = planeIntersection.getProjection(plane1.getPoint1());
        projections[5] = planeIntersection.getProjection(plane1.getPoint2());
        Double[] minMax = new Double[]{null, null};
        for(double proj : projections){
            if(minMax[0] == null || proj < minMax[0]){
                minMax[0] = proj;
            }
            if(minMax[1] == null || proj > minMax[1]){
                minMax[1] = proj;
            }
        }
        return new OLine3D(planeIntersection.getPoint(minMax[0]), 
                planeIntersection.getPoint(minMax[1]), false);
    }
    
    /**
     * Difference point1 minus point0 on each axis, so the result points from point0 toward point1.
     */
    protected static OPoint3D getVector(Coord3dDouble point0, Coord3dDouble point1){
        return new OPoint3D(point1.getX() - point0.getX(), point1.getY() - point0.getY(), point1.getZ() - point0.getZ(), true);
    }
    
    protected static OPoint3D getVector(OPoint3D point0, OPoint3D point1){
        return new OPoint3D(point1.getX() - point0.getX(), point1.getY() - point0.getY(), point1.getZ() - point0.getZ(), true);
    }
    
    /**
     * Matches are collected first and removed after the loop, so the list is not changed while it
     * is being iterated. The list must be modifiable.
     */
    protected static void removeFrom(Coord3dDouble coordinate, List<Coord3dDouble> coordinates){
        List<Coord3dDouble> toRemove = new ArrayList<>();
        for(Coord3dDouble coord : coordinates){
            if(coord.isEqual3D(coordinate)){
                toRemove.add(coord);
            }
        }
        if(!toRemove.isEmpty()){
            coordinates.removeAll(toRemove);
        }
    }
    
    // Grows a box around the coordinate in 0.5 steps until it contains at least one point
    protected static List<Coord3dDouble> getClosePts(Coord3dDouble coordinate, List<Coord3dDouble> coordinates){
        // An empty list gives a new empty list. A single point is returned at once in a fixed-size
        // list that callers cannot add to.
        if(coordinates.isEmpty()){
            return new ArrayList<>();
        }
        if(coordinates.size() == 1){
            return Arrays.asList(coordinates.get(0));
        }
        List<Coord3dDouble> res_coords = new ArrayList<>();
        SpatialBounds sb = SpatialBounds.fromCoordinate(coordinate, 0, 0, 0);
        // Each round widens the box by another 0.5 margin and collects every point inside it. The
        // loop ends only once at least one point falls inside. The result can hold several points,
        // and not only the nearest one: any point that lands in the first non-empty box is
        // included.
        while(res_coords.isEmpty()){
            sb.extendMargin(0.5, true);
            for(Coord3dDouble coord : coordinates){
                if(sb.contains3D(coord)){
                    res_coords.add(coord);
                }
            }
        }
        return res_coords;
    }
    
    /**
     * Returns the point nearest to the coordinate. On a tie the earlier point wins, because the
     * comparison is strict. An empty list returns null, since the loop never sets min.
     */
    protected static Coord3dDouble getCloser(Coord3dDouble coordinate, List<Coord3dDouble> coordinates){
        if(coordinates.size() == 1){
            return coordinates.get(0);
        }
        
        Coord3dDouble min = null;
        double distMin = 0;
        
        for(Coord3dDouble coord : coordinates){
            double distance = CoordinateUtils.distance3D(coord, coordinate);
            if(min == null || distance < distMin){
                min = coord;
                distMin = distance;
            }
        }
        return min;
    }
    
    /**
     * Distance from the midpoint of Xpx (parameter 0.5) to the projection point that the second
     * line gives for that midpoint.
     */
    protected static double getDistance(OLine3D Xpx, OLine3D spacePolePhotograph){
        OPoint3D point = Xpx.getPoint(0.5);
        OPoint3D proj = spacePolePhotograph.getProjectionPoint(point);
        return proj.getDistance(point);
    }
    
    /**
     * Gives 0 when checkIntersection returns a parameter within 0 to 1. Otherwise it gives the
     * smallest distance from Xpx to the start, middle and end of the second line, so only those
     * three samples are checked.
     */
    protected static double getMinDistance(OLine3D Xpx, OLine3D spacePolePhotograph){
        Double intersect = Xpx.checkIntersection(spacePolePhotograph);
        if(intersect != null && intersect >= 0 && intersect <= 1){
            return 0;
        }
        OPoint3D t0 = spacePolePhotograph.getPoint(0);
        OPoint3D t1 = spacePolePhotograph.getPoint(0.5);
        OPoint3D t2 = spacePolePhotograph.getPoint(1);
        
        double dT0 = Xpx.getDistance(t0);
        double dT1 = Xpx.getDistance(t1);
        double dT2 = Xpx.getDistance(t2);
        
        if(dT0 <= dT1 && dT0 <= dT2){
            return dT0;
        }
        else if(dT1 <= dT0 && dT1 <= dT2){
            return dT1;
        }
        else if(dT2 <= dT0 && dT2 <= dT1){
            return dT2;
        }
        // Reached only when no comparison holds, for example when a distance is NaN. In that case
        // 0 is returned.
        return 0;
    }
    
    /**
     * Translates each vertex by the vector's X and Y. Any Z value of the input vertices is
     * dropped.
     */
    protected static Coord2dDouble[] move(Coordinate[] vertices, Vector vector){
        Coord2dDouble[] moved = new Coord2dDouble[vertices.length];
        for(int i = 0; i < vertices.length; i++){
            moved[i] = new Coord2dDouble(vertices[i].getX() + vector.getX(), vertices[i].getY() + vector.getY());
        }
        return moved;
    }
    
    // Mirrors the vertices across the vertical line through the given vertex
    protected static Coord2dDouble[] flip(Coord2dDouble[] vertices, int indexFlipCenter){

        // The mirror axis is the vertical line through the chosen vertex, built from that vertex
        // and a point one unit above it.
        OLine2D line = OLine2D.fromCoordinates(vertices[indexFlipCenter], new Coord2dDouble(vertices[indexFlipCenter].getX(), vertices[indexFlipCenter].getY() + 1));
        Coord2dDouble[] res = new Coord2dDouble[vertices.length];

        for(int i = 0; i < vertices.length; i++){
            Coord2dDouble fixedCoord = vertices[i];
            OPoint2D point2d = OPoint2D.fromCoordinate(fixedCoord, true);
            OPoint2D proj = line.getProjectionPoint(point2d);
            // The vector from the point to its foot on the axis, added again at the foot, gives
            // the mirrored point. For example, with the axis at x = 2, the point (5,3) has its
            // foot at (2,3), the vector is (-3,0), and the result is (-1,3).
            Vector vector = new Vector(point2d.getCoordinate(), proj.getCoordinate());
            Coord2dDouble placed = new Coord2dDouble(proj.getX() + vector.getX(), 
                    proj.getY() + vector.getY());
            res[i] = placed;
        }
        return res;
    }

    /**
     * Moves the chosen vertex to the origin, rotates every vertex about the origin by the angle,
     * and then moves everything back. The chosen vertex therefore keeps its position.
     */
    protected static Coord2dDouble[] rotate(Coord2dDouble[] vertices, int indexCenterRotate, double angle){
        Vector vector = new Vector(vertices[indexCenterRotate].getX(), vertices[indexCenterRotate].getY());
        Coord2dDouble[] res = new Coord2dDouble[vertices.length];

        for(int i = 0; i < vertices.length; i++){
            Coord2dDouble fixedCoord = vertices[i];
            fixedCoord = new Coord2dDouble(fixedCoord.getX() - vector.getX(), fixedCoord.getY() - vector.getY());
            Coord2dDouble rotatedCoord = Rotations.rotateCoordinates2D(fixedCoord, angle);
            Coord2dDouble rotationCoord = new Coord2dDouble(rotatedCoord.getX() + vector.getX(), 
                    rotatedCoord.getY() + vector.getY());
            res[i] = rotationCoord;
        }
        return res;
    }
    
    /**
     * Copies each 2D vertex into 3D with z = 0.
     */
    protected static Coord3dDouble[] to3D(Coord2dDouble[] initial){
        Coord3dDouble[] res = new Coord3dDouble[initial.length];
        for(int i =0; i < res.length; i++){
            res[i] = new Coord3dDouble(initial[i].getX(), initial[i].getY(), 0);
        }
        return res;
    }
    
    /**
     * Shifts both end points of the line by the direction from the point's projection on the line
     * toward the point. The result keeps the line's direction and is offset toward the point.
     */
    protected static OLine3D getParallelLine(OLine3D line, OPoint3D point){
        OPoint3D proj = line.getProjectionPoint(point);
        OPoint3D diff = OLine3D.fromPoints(proj, point).getDirection();
                
        return OLine3D.fromPoints(line.getPoint0().add(diff), line.getPoint1().add(diff));
    }
    
    /**
     * Lines are compared pair by pair using the same index in both segments, so drSegment1 must
     * have at least as many lines as drSegment0. Static lines of drSegment0 and pairs where either
     * line is null are skipped. The method returns false at the first pair whose directions
     * disagree.
     */
    protected static boolean checkDirection(DRSegment drSegment0, DRSegment drSegment1){
        for(int i = 0; i < drSegment0.getLinesCount(); i++){
            if(!drSegment0.getLine(i).isStaticLine()){
                OLine3D line0 = drSegment0.getLine(i).getLine();
                OLine3D line1 = drSegment1.getLine(i).getLine();
                if(line0 != null && line1 != null){
                    if(!LineUtils.checkDirection(line0, line1)){
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
}
