package com.torvibex.app.ext.feature_detection.pipelines;

import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.LineFinder;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;

import java.util.ArrayList;
import java.util.List;

/** One part of the linear pipe object */
public class PipelineSegment {

    /**
     * Starts a straight segment with one profile. The profile and its coordinate and point lists
     * stay index-aligned from here on.
     */
    public PipelineSegment(SPath profile, Coord3dDouble coordinate, double diameter) {
        this.profile = profile;
        this.diameter = diameter;
        profilePaths = new ArrayList<SPath>();
        profilePaths.add(profile);
        coordinates = new ArrayList<Coord3dDouble>();
        coordinates.add(coordinate);
        points = new ArrayList<SpatialPoint>();
        points.add(SpatialPoint.create(CoordinateModel.CM_3D, coordinate));
    }

    /**
     * Arc segments never create the profile, coordinate or point lists, so addProfile, addProfile0
     * and createRepresentation must not be called on them.
     */
    public PipelineSegment(SPart arc) {
        this.arc = arc;
        spatialLine = new SpatialLine(SPath.fromPart(this.arc));
    }

    protected void addProfile(SPath path, Coord3dDouble coordinate) {
        profilePaths.add(path);
        coordinates.add(coordinate);
        points.add(SpatialPoint.create(CoordinateModel.CM_3D, coordinate));
    }

    /**
     * Prepends so the three lists stay aligned. After this, index 0 is no longer the constructor's
     * profile, which is still kept separately in profile.
     */
    protected void addProfile0(SPath path, Coord3dDouble coordinate) {
        profilePaths.add(0, path);
        coordinates.add(0, coordinate);
        points.add(0, SpatialPoint.create(CoordinateModel.CM_3D, coordinate));
    }

    /**
     * Gets direction line of first or last fragment of pipeline (front or back)
     * @param front true to use the last three coordinates, false to use the first three
     * @return fitted direction line, or null if fewer than three profiles exist
     */
    protected OLine3D getDirectionLine(boolean front) {
        // Three coordinates are the minimum for a fit, so a segment with one or two profiles has
        // no direction.
        if (profilePaths.size() < 3) {
            return null; // not enough points to decide
        }
        if (front) {
            // Runs from the third-to-last toward the last coordinate, so the line points out of
            // the front end.
            return Utils.getFittedLine(coordinates.get(coordinates.size() - 3),
                coordinates.get(coordinates.size() - 2), coordinates.get(coordinates.size() - 1));
        } else {
            // Reversed order, so the line runs from coordinate 2 toward coordinate 0 and points
            // out of the back end.
            return Utils.getFittedLine(coordinates.get(2), coordinates.get(1), coordinates.get(0));
        }
    }

    protected void createRepresentation(boolean closed, Coord3dDouble position) {
        ArrayList<OPoint3D> oPoints = new ArrayList<OPoint3D>();
        for (Coord3dDouble c : coordinates) {
            oPoints.add(OPoint3D.fromCoordinate(c, true));
        }
        if (oPoints.size() < 2) {
            return; // at least two points are needed
        }
        // The fitted line is clipped to the projections of the first and last coordinates. Middle
        // coordinates only affect its direction.
        OLine3D direction = LineFinder.getLine(oPoints);
        double t1 = direction.getProjection(oPoints.get(0));
        // When closed, the start is taken from the projection of position instead of the first
        // coordinate.
        if (closed) {
            t1 = direction.getProjection(OPoint3D.fromCoordinate(position, true));
        }
        double t2 = direction.getProjection(oPoints.get(oPoints.size() - 1));
        
        line = new OLine3D(direction.getPoint(t1), direction.getPoint(t2), true);

        spatialLine = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[] { 
                line.getPoint0().getCoordinate(), line.getPoint1().getCoordinate() }, false)));
        // The middle entry is the constructor's profile, not the list's middle element. With two
        // profiles it repeats the first or last one.
        representationPaths = new SpatialArea[]{
            new SpatialArea(profilePaths.get(0)),
            new SpatialArea(profile),
            new SpatialArea(profilePaths.get(profilePaths.size() - 1))
        };
    }

    /**
    * @return true if line is not set
    */
    protected boolean isNull() {
        if (line == null) {
            return true;
        }
        return false;
    }

    /**
     * Requires line to be set. The start point is kept and the spatial line is rebuilt so both
     * stay in step.
     */
    protected void updateEndCoordinate(Coord3dDouble coord) {
        line = new OLine3D(line.getPoint0(), OPoint3D.fromCoordinate(coord, true), true);
        //Update the spatial line
        spatialLine = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[] {
                line.getPoint0().getCoordinate(), line.getPoint1().getCoordinate()}, false)));
    }

    /**
     * Requires line to be set. The end point is kept.
     */
    protected void updateStartCoordinate(Coord3dDouble coor) {
        line = new OLine3D(OPoint3D.fromCoordinate(coor, true), line.getPoint1(), true);
        //Update the spatial line
        spatialLine = new SpatialLine(SPath.fromPart(SPart.fromCoordinates(new Coord3dDouble[] {
                line.getPoint0().getCoordinate(), line.getPoint1().getCoordinate()}, false)));
    }

    protected void getIntermediateResults(ArrayList<DetectedFeature> features, ArrayList<SpatialInformationObject> informationObjs,
                                          ArrayList<SpatialPoint> spatialPoints, ArrayList<SpatialLine> spatialLines,
                                          ArrayList<SpatialArea> spatialAreas) {
        // A segment with a line reports only that line. Its single points are added only when no
        // line exists.
        if (spatialLine != null) {
            spatialLines.add(spatialLine);
        } else if (points != null) {
            spatialPoints.addAll(points);
        }
    }


    protected void calculateSegmentInclination() {
        // Gives NaN when line is null. The angle is measured against a vertical line through the
        // start point. Until this runs, inclination is 0, not NaN.
        inclination = Utils.getInclinationLine(line);
        if (!Double.isNaN(inclination)) {
            inclination = Math.toDegrees(inclination);
        }
    }

    protected SpatialArea[] getRepresentationPaths() {
        return representationPaths;
    }

    protected OLine3D getLine() {
        return line;
    }

    /**
     * Creates a new segment from an arc
     * @param sPath arc line
     */
    protected static PipelineSegment createArcSegment(SpatialLine sPath) {
        // Only the first part of the path becomes the arc. The given line object is kept as is,
        // not rebuilt.
        PipelineSegment s = new PipelineSegment(sPath.getPath().getFirstPart());
        s.spatialLine = sPath;
        return s;
    }

    protected boolean isArc() {
        if (arc != null) {
            return true;
        }
        return false;
    }

    protected double getDiameter() {
        return diameter;
    }

    protected double getInclination() {
        return inclination;
    }

    protected SPart getSPart() {
        if (arc != null) {
            return arc;
        } else {
            // Requires line to be set for non-arc segments. The result is a new open two-point
            // part on each call.
            return SPart.fromCoordinates(new Coordinate[] { line.getPoint0().getCoordinate(),
                    line.getPoint1().getCoordinate()}, false);
        }
    }

    protected SPart getArc() {
        return arc;
    }

    protected void setArc(SPart arc) {
        this.arc = arc;
    }

    protected SPath getProfile() {
        return profile;
    }

    private SPath profile;
    private double diameter;
    private List<SPath> profilePaths; // paths on which a new profile was added
    private List<Coord3dDouble> coordinates; // coordinates of profile
    private List<SpatialPoint> points; // points
    private SpatialLine spatialLine; // depiction of whole segment
    private OLine3D line; // center line of this segment
    private double inclination; // inclination of this segment
    private SpatialArea[] representationPaths; // Front profile, middle profile, end profile
    private SPart arc; // In case the segment is coming from an arc this stores the arc (if true the line and points are undefined)
}
