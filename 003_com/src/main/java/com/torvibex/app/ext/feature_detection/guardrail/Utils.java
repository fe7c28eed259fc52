/*
 * Static helpers for the guardrail detector. They write points and two-point lines to OVF files
 * after converting them from the detector CRS to the point-cloud CRS, read point-cloud coordinates
 * inside a box, and cut those coordinates down to a thin slab around a plane and a disk around a
 * position. They also do small geometry steps on lines, vectors and paths. getPerpendicular builds
 * its line in 2D and then lifts it to the height of the trajectory, which is why the results lie
 * horizontal.
 */
package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.detection.FileUtils;
import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PlaneUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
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
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages from print(boolean, String) appear only when both the call's flag and
 * GuardrailDetector.debug are true.
 */
public class Utils {

    //print messages
    protected static void print(boolean debug, String mess) {if (debug && GuardrailDetector.debug) System.out.println(mess);}

    //print points in file
    protected static void print(GuardrailDetector detector, String filePath, List<Coord3dDouble> points) {
        // With null or empty input the method returns before building a model, so no file is
        // written.
        if (points == null || points.isEmpty()) return;

        //definition
        AttributeSetDefinition attDef =
                new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        //model
        Model m = Model.create(ModelDefinition.create(
                1,"Model", CoordinateModel.CM_3D, 1, 0,new AttributeSetDefinition[]{attDef}));
        // Object ids start at n + 1 and rise by one for each non-null point only. For example,
        // with n = 0 and points [a, null, b], a gets id 1 and b gets id 2.
        int n = m.getObjectCount();

        //attribute set
        AttributeSet aSet = AttributeSet.create(m.getDefinition().getAttributeSet(0),0,new Object[]{},true);
        int k = 1;
        //add object to model
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i) == null) continue;
            // Points are stored in the point-cloud CRS, the opposite direction to the one used
            // when reading coordinates, so the file lines up with the source cloud. Every object
            // shares the one attribute set aSet.
            m.addObject(SpatialInformationObject.create(k + n,SpatialPoint.create(
                    CoordinateModel.CM_3D,CRSTransform.transformCoordinate(
                    points.get(i), detector.DETECTOR_CRS, detector.POINTCLOUD_CRS)),aSet)
                    ,true);
            k++;
        }
        //print model in file
        try {
            // A write failure is printed and swallowed, so the caller gets no signal that the file
            // was not produced.
            FileUtils.createOVFFile(m,filePath,detector.POINTCLOUD_CRS,null);
        }catch (Exception ex) {ex.printStackTrace();}
    }

    //print lines in file
    protected static void printLines(GuardrailDetector detector, String filePath, List<OLine3D> lines) {
        if (lines == null || lines.isEmpty()) return;

        //definition
        AttributeSetDefinition attDef =
                new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID,"Attributes");
        //model
        Model m = Model.create(ModelDefinition.create(
                1,"Model", CoordinateModel.CM_3D, 5, 1,new AttributeSetDefinition[]{attDef}));
        int n = m.getObjectCount();

        //attribute set
        AttributeSet aSet = AttributeSet.create(m.getDefinition().getAttributeSet(0),0,new Object[]{},true);
        int k = 1;
        //add objects to model
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i) == null) continue;
            // Each endpoint is transformed to the point-cloud CRS on its own, and the pair becomes
            // a two-vertex path.
            Coord3dDouble c0 = CRSTransform.transformCoordinate(lines.get(i).getPoint0().getCoordinate(), detector.DETECTOR_CRS, detector.POINTCLOUD_CRS),
                    c1 = CRSTransform.transformCoordinate(lines.get(i).getPoint1().getCoordinate(), detector.DETECTOR_CRS, detector.POINTCLOUD_CRS);
            m.addObject(SpatialInformationObject.create(k + n, new SpatialLine(SPath.fromPart(SPart.fromCoordinates(
                    new Coord3dDouble[]{c0, c1}, false))),aSet),true);
            k++;
        }
        //print model in file
        try {
            FileUtils.createOVFFile(m,filePath,detector.POINTCLOUD_CRS,null);
        }catch (Exception ex) {ex.printStackTrace();}
    }

    //get coordinates within a bounding box (3D version)
    protected static List<Coord3dDouble> getCoordinates(GuardrailDetector detector, SpatialBounds box) {
        // The returned coordinates are in the detector CRS and are limited by the classification
        // include and exclude lists in the detector's params.
        return PointCloudUtils.getCoordinatesBounds3D(detector.pointCloud, detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS,
                box, 0, detector.params.classificationInclude, detector.params.classificationExclude);
    }

    //get coordinates around a given position in a perpendicular plane
    protected static List<Coord3dDouble> getCoordinates(OPlane3D plane, double distance,
                                                        Coord3dDouble position, double offset,
                                                        GuardrailDetector detector) {
        //1. get bounding box cantered around the position
        SpatialBounds b;
        double range;
        //compute range of box (the larger of distance and offset)
        range = offset;
        // The box uses the larger of the two values. For example, distance 2 and offset 0.5 give
        // range 2, so the box covers both later filters.
        if (distance > offset) range = distance;
        b = SpatialBounds.fromCoordinate(position, range, range, range);
        //2. get coordinates inside the box
        List<Coord3dDouble> cs0 = getCoordinates(detector, b);
        //3. filter only coordinates close enough to the plane
        List<Coord3dDouble> cs1 = new ArrayList<Coord3dDouble>();
        for (Coord3dDouble c : cs0) {
            // Keeps points no farther than half of distance from the plane. For example, distance
            // 0.4 keeps points up to 0.2 away.
            if (plane.getDistance(OPoint3D.fromCoordinate(c, true)) <= 0.5 * distance)
                cs1.add(c);
        }
        //4. filter only coordinates close to the reference position (2D)
        List<Coord3dDouble> cs2 = new ArrayList<Coord3dDouble>();
        OPoint3D p0, p1;
        // The position and each candidate are mapped into plane coordinates, and their 2D distance
        // there is compared with offset. This keeps a disk of radius offset on the plane, centred
        // on the position.
        p0 = PlaneUtils.convertToPlanePoint(plane, OPoint3D.fromCoordinate(position,true));
        for (Coord3dDouble c : cs1) {
            p1 = PlaneUtils.convertToPlanePoint(plane, OPoint3D.fromCoordinate(c,true));
            if (p1.getDistance2D(p0) <= offset)
                cs2.add(c);
        }
        return cs2;
    }

    //get the perpendicular line passing by a given position
    protected static OLine3D getPerpendicular(OLine3D line3D, Coord3dDouble position) {
        OLine2D line;
        // The perpendicular is found in XY only, so the Z values of the input line play no part in
        // its direction.
        line = LineUtils.getPerpendicular(
                new OLine2D(line3D.getPoint0().to2D(), line3D.getPoint1().to2D(), true),
                OPoint2D.fromCoordinate(position, true));
        OPoint3D p = line3D.getProjectionPoint(OPoint3D.fromCoordinate(position, true));
        // Both endpoints take the Z of the position's projection onto the 3D line. The result
        // therefore sits at the line's height at that point, not at the position's own height.
        return new OLine3D(line.getPoint0().to3D(p.getZ()), line.getPoint1().to3D(p.getZ()), true);
    }

    //create a vector between two points
    protected static OPoint3D getVector(OPoint3D startPoint, OPoint3D endPoint) {
        double x, y, z;
        // Gives end minus start. For example, from (1,2,3) to (4,6,3) the result is (3,4,0).
        x = endPoint.getX() - startPoint.getX();
        y = endPoint.getY() - startPoint.getY();
        z = endPoint.getZ() - startPoint.getZ();
        return new OPoint3D(x, y, z, true);
    }

    //translate a path horizontally by (x, y)
    protected static SPath move(SPath p, double x, double y) {
        Coordinate[] c = new Coordinate[p.getCoordinateCount()];
        for (int i = 0; i < p.getCoordinateCount(); i++) {
            Coordinate c0 = p.getCoordinate(i);
            // Only x and y are shifted; z is copied unchanged.
            c[i] = new Coord3dDouble(c0.getX() + x, c0.getY() + y, c0.getZ());
        }
        // The result is a new single-part path holding all of p's coordinates in order.
        SPath p0 = SPath.fromPart(SPart.fromCoordinates(c,true));
        return p0;
    }

    //mean x/y of the path coordinates
    protected static Coord2dDouble getCenter2D(SPath p) {
        double xc = 0, yc = 0;
        for (Coordinate c : p.listCoordinates()) {
            xc += c.getX();
            yc += c.getY();
        }
        // This is the plain mean of the vertices, not an area centroid, so a repeated vertex
        // counts twice. An empty path gives 0/0, which is NaN.
        xc = xc / (1.*p.getCoordinateCount());
        yc = yc / (1.*p.getCoordinateCount());
        return new Coord2dDouble(xc, yc);
    }
}
