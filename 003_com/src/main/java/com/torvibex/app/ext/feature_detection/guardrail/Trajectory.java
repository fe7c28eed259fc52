package com.torvibex.app.ext.feature_detection.guardrail;

import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.dataset.MemoryDataSet;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.system.dataset.descriptor.coordinate.DataSetCRS;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the trajectory as 3D segments, which are searched for the segment nearest a point and used
 * to build planes that cut across the path.
 */
public class Trajectory {

    //lines of the trajectory
    private List<OLine3D> lines;

    //constructor
    public Trajectory(List<OLine3D> lines) {
        // The list is stored by reference, so later changes made by the caller are seen here.
        this.lines = lines;
    }

    //return the perpendicular plane to the trajectory passing through the given point
    protected OPlane3D getPerpendicularPlane(Coord3dDouble coordinate) {
        OPoint3D sideVector, upVector, normVector;
        OLine3D line3D;
        OPoint3D p0, p1, p2;
        // No nearest line (for example, an empty trajectory) gives a null plane.
        line3D = findNearestLine(OPoint3D.fromCoordinate(coordinate,true));
        if (line3D == null) return null;
        // The perpendicular is horizontal: both its ends sit at the height of the coordinate's
        // foot on the segment.
        line3D = Utils.getPerpendicular(line3D, coordinate);
        p0 = line3D.getPoint0();
        p1 = line3D.getPoint(LineUtils.convertToLineDistance(line3D, 1));
        // p2 lies one unit straight above p0, so the plane is vertical and contains the horizontal
        // perpendicular. The result is a cross-section of the path.
        p2 = new OPoint3D(p0.getX(), p0.getY(), p0.getZ() + 1, true);
        return new OPlane3D(p0, p1, p2);
    }

    //find the nearest line to a given coordinate
    private OLine3D findNearestLine(OPoint3D p) {
        OLine3D res = null;
        // d is only read after res is set; the res == null tests guard the first comparison.
        double d = 0;
        double t;
        //test all lines
        for (int i = 0; i < lines.size(); i++) {
            // t is the foot's parameter on the segment: 0 at point0 and 1 at point1.
            t = lines.get(i).getProjection(p);
            //consider only lines whose projection fall on the line
            if (t < 0 || t > 1) continue;
            double dis = lines.get(i).getDistance(p);
            if (res == null || dis < d) {
                res = lines.get(i);
                d = dis;
            }
        }
        if (res != null) return res;
        //if none, then seek the nearest end
        for (int i = 0; i < lines.size(); i++) {
            double d0 = p.getDistance(lines.get(i).getPoint0());
            double d1 = p.getDistance(lines.get(i).getPoint1());
            if (d0 < d1 && (res == null || d0 < d)) {
                res = lines.get(i);
                d = d0;
            } else if (d1 < d0 && (res == null || d1 < d)) {
                res = lines.get(i);
                d = d1;
            }
        }
        return res;
    }

    //get the trajectory from a file containing the trajectory
    protected static Trajectory getFromFile(String filePath, String targetCRS) {
        MemoryDataSet ds;
        String sourceCRS;
        Model[] models = null;

        //load the trajectory file as a dataset
        if (filePath == null || !(new File(filePath).exists())) return null;
        try {   
            ds = MemoryDataSet.loadFile(filePath);
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        //get dataset CRS
        try {   
            sourceCRS = DataSetCRS.getResourceCRS(filePath);
        }catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        //get models from dataset
        models = ds.getModels();
        if (models == null || models.length == 0) return null;

        //get lines (type 5) and points (type 1)
        List<SpatialLine> tmpLines = new ArrayList<SpatialLine>();
        List<Coord3dDouble> tmpPoints = new ArrayList<Coord3dDouble>();
        for (Model model : models) {
            for (SpatialInformationObject obj : model.listObjects()) {
                SpatialObject sObj = obj.getSpatialObject();
                if (sObj.getType() == 5) {
                    tmpLines.add(new SpatialLine(sObj.getPath()));
                } else if (sObj.getType() == 1) {
                    // Only the first coordinate of each point object is kept.
                    tmpPoints.add((Coord3dDouble) sObj.listCoordinates()[0]);
                }
            }
        }

        //define inttermidiate vertices
        List<Coord3dDouble> vertices = new ArrayList<Coord3dDouble>();

        //create lines
        if (!tmpLines.isEmpty())
            for (SpatialLine l : tmpLines)
                for (Coordinate c : l.listCoordinates())
                    vertices.add((Coord3dDouble)c);
        //create point
        if (!tmpPoints.isEmpty())
            vertices.addAll(tmpPoints);

        //transform vertices to target CRS
        List<Coord3dDouble> vs = new ArrayList<Coord3dDouble>();
        for (int i = 0; i < vertices.size(); i++)
            vs.add(CRSTransform.transformCoordinate(vertices.get(i), sourceCRS, targetCRS));

        //create lines
        List<OLine3D> lines = new ArrayList<OLine3D>();
        // All line vertices come first, then all points, and each consecutive pair becomes a
        // segment. The end of one line therefore joins the start of the next. For example, 4
        // vertices give 3 segments, and 0 or 1 vertex gives an empty trajectory rather than null.
        for (int i = 0; i < vs.size() - 1; i++)
            lines.add(OLine3D.fromCoordinates(vs.get(i), vs.get(i + 1)));

        //return trajectory
        return new Trajectory(lines);
    }

    //a vector of the given length along the direction of the nearest line
    protected OPoint3D getVector(OPoint3D coordinate, double length) {
        OPoint3D v;
        OLine3D line;
        line = findNearestLine(coordinate);
        // The direction runs from point0 to point1, so the sign follows the segment's orientation.
        // For example, (3,4,0) with length 2 gives (1.2,1.6,0).
        v = line.getDirection();
        v = v.normalize();
        return v.scale(length);
    }

    //get a vector twards a given profile
    protected OPoint3D getVectorTo(Profile profile) {
        OLine3D line;
        OPoint3D p0 = profile.getCenter();
        line = findNearestLine(p0);
        OPoint3D p1 = line.getProjectionPoint(p0);
        // Points from the centre's foot on the nearest line to the centre; its length is the
        // distance to the trajectory.
        return Utils.getVector(p1, p0);
    }

    //return a new plane perpendicular to the nearest line, located at the given distance along it and shifted by the offset
    protected OPlane3D getNewPlane(Profile profile, double d, OPoint3D offset) {
        OPoint3D p0 = profile.getCenter(), p1;
        OLine3D line3D, ln;
        line3D = findNearestLine(p0);
        // d is turned from a length into parameter units and added to the centre's foot parameter,
        // so the new point lies d along the line from that foot.
        d = LineUtils.convertToLineDistance(line3D, d);
        //get the coordinate corresponding to the given displacement
        p1 = line3D.getPoint(line3D.getProjection(p0) + d);
        //get the line perpendicular and passing thro the coordinate
        ln = Utils.getPerpendicular(line3D, p1.getCoordinate());
        p0 = ln.getPoint0();
        p1 = ln.getPoint(LineUtils.convertToLineDistance(ln, 1));
        OPoint3D p2;
        p2 = new OPoint3D(p0.getX(), p0.getY(), p0.getZ() + 1, true);
        //shift the plane
        p0 = p0.add(offset);
        p1 = p1.add(offset);
        p2 = p2.add(offset);
        return new OPlane3D(p0, p1, p2);
    }

    //print the trajectory lines in a ovf file
    protected void print(GuardrailDetector detector) {
        Utils.print(true, " trajectory lines = "+lines.size());
        Utils.printLines(detector, GuardrailDetector.targetPath, lines);
    }
}
