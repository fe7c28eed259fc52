/*
 * For each input coordinate, detects one rooftop outline from the point cloud and hands it to the
 * owning RooftopDetector. Grid2D.clusterRooftop grows a grid of cells around the coordinate and
 * calls back into getCoordinates and addIntermediate. The merged cell points are then outlined by
 * sampling their bounding box, snapped to the nearest points. That outline is optionally reduced
 * to a minimum-area rectangle, lifted to point-cloud heights and flattened to its lowest height.
 * The detector's task monitor is advanced per coordinate and polled between steps, and
 * intermediate cluster centers build up in intermediatePoints until getIntermediateResults copies
 * them out.
 */
package com.torvibex.app.ext.feature_detection.rooftops;

import com.torvibex.app.ext.feature_detection.detection.PointCloudUtils;
import com.torvibex.app.ext.feature_detection.math_tools.LineUtils;
import com.torvibex.app.ext.feature_detection.math_tools.PointsUtils;
import com.torvibex.detection.DetectedFeature;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.geom.OLine2D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.List;

public class Detector {

    /**
     * Centers of accepted cell clusters, added through addIntermediate during clustering. Created
     * lazily and never cleared here, so it keeps growing across every coordinate and every call to
     * detectRooftops.
     */
    private List<SpatialPoint> intermediatePoints;
    /**
     * Owning detector: supplies params, the point cloud and its CRSs, the task monitor, and
     * receives each finished Rooftop.
     */
    protected RooftopDetector detector;

    public Detector(RooftopDetector detector) {
        this.detector= detector;
    }

    /**
     * Coordinates are handled in order, and most failures only skip the current coordinate: no
     * cells, no rectangle, an interrupted height lift, or a stop or cancel after clustering. A
     * stop or cancel seen at the top of an iteration instead ends the whole run.
     */
    protected void detectRooftops(Coord3dDouble[] coords)  {
        Message.print(RooftopDetector.MODULE, "Detect rooftops with "+coords.length+" coordinates.");

        boolean moreCoords = true;
        // With a single coordinate only the task title changes and progress is never stepped.
        if (coords.length == 1) {
            detector.startNewTaskMonitor("Getting rooftop");
            moreCoords = false;
        }
        else    //so there are more coordinates then 1
            detector.startNewTaskMonitor("Getting rooftops");

        //percentage of progress for each coordinate
        double percentage = ((1.0*1.0)/(1.0*coords.length));

        //we search the rooftop associated to each given coordinate
        for(int i=0; i<coords.length; i++) {
            // Progress is i divided by the count: with 4 coordinates the monitor moves to 0, 0.25,
            // 0.5 and 0.75 before each one.
            if (moreCoords)
                detector.updateMonitorTo(i * percentage);

            if (detector.monitorStopOrCancel())
                return;

            Coord3dDouble coord = coords[i];

            // Parameters are read again for every coordinate, so a change to detector.params
            // applies from the next coordinate on.
            double pathStep = detector.params._pathStep;
            boolean fitRectangle = detector.params._fitRectangle;

            //grow a grid of cells around the coordinate, each cell keeping the
            //cluster of points connected to the cluster of its parent cell
            List<Grid2D.GridCell> cells = Grid2D.clusterRooftop(coord, this);
            // An empty cell list means no cluster was found near the coordinate itself, so no
            // rooftop is produced for it.
            if (detector.monitorStopOrCancel() || cells.isEmpty())
                continue;

            List<Coord3dDouble> coordinates = new ArrayList<Coord3dDouble>();
            // All cell clusters are merged into one point list; the outline, the rectangle and the
            // height lift all work on this single list.
            for(Grid2D.GridCell cell : cells)
                coordinates.addAll(cell.clusterCoords);

            //sample the bounding box outline, snapped to the nearest coordinates
            SPath path = sampleBoundaryPath(coordinates, pathStep);
            if (detector.monitorStopOrCancel())
                continue;

            OPoint2D[] minAreaRectangle;
            // With fitting off, the snapped outline is used as the polygon, one corner per sampled
            // point.
            if (fitRectangle)
                minAreaRectangle = findMinAreaRectangle(path);
            else {
                minAreaRectangle = new OPoint2D[path.getCoordinateCount()];
                for(int j=0; j<path.getCoordinateCount(); j++)
                    minAreaRectangle[j] = OPoint2D.fromCoordinate(path.getCoordinate(j), true);
            }
            // findMinAreaRectangle returns null when no edge gave a positive area, or when the
            // monitor stopped before any rectangle was kept.
            if (minAreaRectangle == null)
                continue;

            //lift the rectangle to nearest z = roof top
            Coord3dDouble[] withZ = liftToNearestZ(minAreaRectangle, coordinates);
            // liftToNearestZ fills entries in order and returns early on stop or cancel, so a null
            // last entry marks an interrupted lift and the partial result is dropped.
            if (withZ.length > 0 && withZ[withZ.length-1] == null)
                continue;
            // Every corner takes the lowest lifted height, which makes the rooftop a horizontal
            // polygon.
            withZ = flattenToMinZ(withZ);
            SPath rooftop = SPath.fromPart(SPart.fromCoordinates(withZ, true));

            if (detector.monitorCancel())
                continue;

            //add the rooftop to the detector
            detector.addRooftop(new Rooftop(rooftop));
        }
    }

    /**
     * Returns the point-cloud coordinates inside the given bounds, converted from the point-cloud
     * CRS to the detector CRS. Grid2D calls it once for the root cell and once for each cell it
     * scans.
     */
    protected List<Coord3dDouble> getCoordinates(SpatialBounds bounds) {
        return PointCloudUtils.getCoordinatesBounds3D(detector.pointCloud, detector.POINTCLOUD_CRS,
                detector.DETECTOR_CRS, bounds, 0.0, null, null);
    }





    // ==============================================================
    // ============= Calculation of rooftop boundary ================
    // ==============================================================

    private static SPath sampleBoundaryPath(List<Coord3dDouble> coords, double pathStep) {
        // Walks the bounding box of the points counterclockwise: bottom, right, top, then left.
        // Each side is parameterised from 0 to 1 and sampled at a step that pathStep converts into
        // a fraction of the side, so that step must be positive for the loops to end. Example: a
        // step of 0.25 samples 0, 0.25, 0.5, 0.75 and 1.0, so each corner appears twice, once as a
        // side's end and once as the next side's start.
        SpatialBounds bounds = PointsUtils.getBounds(coords);

        List<OPoint2D> boundaryPoints = new ArrayList<OPoint2D>();

        //1. bottom horizontal line of coords
        {
            double p1X = bounds.getMinX();
            double p1Y = bounds.getMinY();
            double p2X = bounds.getMaxX();
            double p2Y = bounds.getMinY();
            OLine2D line2D = new OLine2D(new OPoint2D(p1X, p1Y, true),
                    new OPoint2D(p2X, p2Y, true), true);
            double step = LineUtils.convertToLineDistance(line2D, pathStep);
            double p = 0.0;
            while (p <= 1.0) {
                OPoint2D pointAt = line2D.getPoint(p);
                boundaryPoints.add(pointAt);
                p = p + step;
            }
        }

        //2. right vertical line of coords
        {
            double p1X = bounds.getMaxX();
            double p1Y = bounds.getMinY();
            double p2X = bounds.getMaxX();
            double p2Y = bounds.getMaxY();
            OLine2D line2D = new OLine2D(new OPoint2D(p1X, p1Y, true),
                    new OPoint2D(p2X, p2Y, true), true);
            double step = LineUtils.convertToLineDistance(line2D, pathStep);
            double p = 0.0;
            while (p <= 1.0) {
                OPoint2D pointAt = line2D.getPoint(p);
                boundaryPoints.add(pointAt);
                p = p + step;
            }
        }

        //3. top horizontal line of coords
        {
            double p1X = bounds.getMaxX();
            double p1Y = bounds.getMaxY();
            double p2X = bounds.getMinX();
            double p2Y = bounds.getMaxY();
            OLine2D line2D = new OLine2D(new OPoint2D(p1X, p1Y, true),
                    new OPoint2D(p2X, p2Y, true), true);
            double step = LineUtils.convertToLineDistance(line2D, pathStep);
            double p = 0.0;
            while (p <= 1.0) {
                OPoint2D pointAt = line2D.getPoint(p);
                boundaryPoints.add(pointAt);
                p = p + step;
            }
        }

        //4. left vertical line of coords
        {
            double p1X = bounds.getMinX();
            double p1Y = bounds.getMaxY();
            double p2X = bounds.getMinX();
            double p2Y = bounds.getMinY();
            OLine2D line2D = new OLine2D(new OPoint2D(p1X, p1Y, true),
                    new OPoint2D(p2X, p2Y, true), true);
            double step = LineUtils.convertToLineDistance(line2D, pathStep);
            double p = 0.0;
            while (p <= 1.0) {
                OPoint2D pointAt = line2D.getPoint(p);
                boundaryPoints.add(pointAt);
                p = p + step;
            }
        }

        //recompute each boundary point to match the closest point
        Coord2dDouble[] coords3DArray = new Coord2dDouble[boundaryPoints.size()];
        // Each sample is replaced by its nearest point in 2D, so neighbouring samples often
        // collapse onto the same point; findMinAreaRectangle later drops such repeats.
        for(int i=0; i<boundaryPoints.size(); i++) {
            OPoint2D bndPt = boundaryPoints.get(i);
            coords3DArray[i] = nearestCoordinate(bndPt, coords);
        }

        return SPath.fromPart(SPart.fromCoordinates(coords3DArray, true));
    }

    /**
     * Linear scan over all points, comparing only x and y; on equal distances the first point
     * found is kept, because the comparison is strict.
     */
    private static Coord2dDouble nearestCoordinate(OPoint2D bndPt, List<Coord3dDouble> coords) {
        Coord3dDouble nearest = null;
        double dst = 0;
        for(Coord3dDouble coord : coords) {
            double d = bndPt.getDistance(OPoint2D.fromCoordinate(coord, true));
            if (nearest == null || d < dst) {
                dst = d;
                nearest = coord;
            }
        }
        return Coord2dDouble.fromCoordinate(nearest);
    }

    /**
     * Thins the outline by dropping inward points, then tries each remaining edge as the
     * orientation of an enclosing rectangle and keeps the one with the smallest positive area.
     */
    private OPoint2D[] findMinAreaRectangle(SPath path) {
        //1. load coordinates
        OPoint2D coords[] = Utils.getPathPoints(path);

        //drop points equal to their successor
        List<OPoint2D> coordList = new ArrayList<OPoint2D>();
        // Each point is kept only if it differs from its successor; the final point is only ever
        // compared, never added.
        for(int i=0; i<coords.length-1; i++)
            if (!coords[i].isEqual(coords[i+1]))
                coordList.add(coords[i]);

        //center of the coordinates
        double cx = 0, cy = 0;
        for(OPoint2D p : coordList) {
            cx += p.getX();
            cy += p.getY();
        }
        // Mean of the kept points, used as the inside reference for the test that drops inward
        // points.
        OPoint2D center = new OPoint2D((cx/(1.0*coordList.size())), (cy/(1.0*coordList.size())), true);

        //remove concave points
        int startI = 0, fI = 1, thI = 2;
        List<OPoint2D> toRemove = new ArrayList<OPoint2D>();

        while (coordList.size() >= 3 && startI < coordList.size()) {
            OPoint2D startP;
            if (startI == -1)
                startP = coordList.get(coordList.size()-1);
            else
                startP = coordList.get(startI);

            OPoint2D fP;
            if (fI < coordList.size())
                fP = coordList.get(fI);
            else
                fP = coordList.get(fI-coordList.size());

            OPoint2D thP;
            if (thI < coordList.size())
                thP = coordList.get(thI);
            else
                thP = coordList.get(thI-coordList.size());

            // A perpendicular is dropped from the center onto the chord from start to third point.
            // On centerLine, 0 is the center and 1 is the foot on the chord, so a projection below
            // 1 puts the candidate on the inner side. Example: center (0,0) and chord along y=2; a
            // candidate at (0,1.5) projects to 0.75 and is removed, while one at (0,3) projects to
            // 1.5 and is kept.
            OLine2D sthLine = new OLine2D(startP, thP, true);

            OLine2D centerLine = new OLine2D(center, sthLine.getProjectionPoint(center), true);
            double centerP = centerLine.getProjection(fP);

            // Removed points stay in the list until the scan ends, so the next candidate is tested
            // against the same start point; the indices advance in both branches.
            if (centerP < 1.0) { //remove the fP point
                toRemove.add(fP);
                fI++; thI++;
            }
            else {
                startI = fI;
                fI++; thI++;
            }
        }

        //remove the concave points from the coordinate list
        coordList.removeAll(toRemove);
        coords = coordList.toArray(new OPoint2D[coordList.size()]);

        OPoint2D[] minRectangle = null;
        double minArea = Double.MAX_VALUE;

        // Every edge, including the closing edge from last to first, is tried; the monitor is
        // polled before each one.
        for(int i=0; i<coords.length && !detector.monitorStopOrCancel(); i++) {
            //2. create a rect based on the i-th point
            OLine2D line = null;
            if (i < coords.length-1)
                line = new OLine2D(coords[i], coords[i+1], true);
            else
                line = new OLine2D(coords[i], coords[0], true);

            OPoint2D[] rectangle = computeRectangleCorners(line, coords);

            //3. compute the area
            double area = Utils.getAreaRectangle(rectangle);

            // Rectangles with zero area are skipped, and on equal areas the earlier edge wins
            // because the comparison is strict.
            if (area <= 0)
                continue;

            if (area < minArea) {
                minRectangle = rectangle;
                minArea = area;
            }
        }

        return minRectangle;
    }

    /**
     * Finds the points with the lowest and highest projection along the line and draws
     * perpendiculars through them. It then finds the extremes along the first perpendicular and
     * draws lines through those. The four pairwise intersections a, b, c, d form a rectangle
     * aligned with the edge.
     */
    private static OPoint2D[] computeRectangleCorners(OLine2D line, OPoint2D[] coords) {
        OPoint2D minA = null, maxA = null;
        double min = 0, max = 0;

        for(OPoint2D coord : coords) {
            double projection = line.getProjection(coord);
            // The first point seeds both extremes; after that, ties keep the earlier point.
            if (minA == null || projection < min) {
                min = projection;
                minA = coord;
            }
            if (maxA == null || projection > max) {
                max = projection;
                maxA = coord;
            }
        }

        //2. make perpendicular lines
        OLine2D perA = LineUtils.getPerpendicular(line, minA);
        OLine2D perB = LineUtils.getPerpendicular(line, maxA);

        //3. get the extreme points along the first perpendicular
        OPoint2D minB = null, maxB = null;

        for(OPoint2D coord : coords) {
            double projection = perA.getProjection(coord);
            if (minB == null || projection < min) {
                min = projection;
                minB = coord;
            }
            if (maxB == null || projection > max) {
                max = projection;
                maxB = coord;
            }
        }

        OLine2D perC = LineUtils.getPerpendicular(perA, minB);
        OLine2D perD = LineUtils.getPerpendicular(perA, maxB);

        //4 get rectange
        OPoint2D a = perC.getIntersectionPoint(perA);
        OPoint2D b = perC.getIntersectionPoint(perB);
        OPoint2D c = perD.getIntersectionPoint(perB);
        OPoint2D d = perD.getIntersectionPoint(perA);

        return new OPoint2D[] {a,b,c,d};
    }

    /**
     * Each corner keeps its x and y and takes the z of the point nearest to it in 2D. On stop or
     * cancel the array is returned partly filled, with the remaining entries null.
     */
    private Coord3dDouble[] liftToNearestZ(OPoint2D[] coords, List<Coord3dDouble> coord3Ds) {
        Coord3dDouble[] three = new Coord3dDouble[coords.length];
        for(int i=0; i<coords.length; i++) {
            if (detector.monitorStopOrCancel())
                return three;

            // The scan repeats until a z is found. With a non-empty point list that happens on the
            // first pass; with an empty list it repeats until the monitor reports stop or cancel.
            boolean loop = false;
            while (!loop) {
                if (detector.monitorStopOrCancel())
                    return three;

                Coord2dDouble c2D = coords[i].getCoordinate();

                double dst = 0;
                for(Coord3dDouble coord : coord3Ds) {

                    double d = CoordinateUtils.distance2D(coord, c2D);
                    if (three[i] == null || d < dst) {
                        dst = d;
                        three[i] = new Coord3dDouble(c2D.getX(), c2D.getY(), coord.getZ());
                    }
                }

                if (three[i] != null)
                    loop = true;
            }
        }

        return three;
    }

    /**
     * Example: corners at z 12.0, 12.4, 11.8 and 12.1 all become 11.8. An empty array returns an
     * empty array.
     */
    private static Coord3dDouble[] flattenToMinZ(Coord3dDouble[] withZ) {
        double minZ = Double.MAX_VALUE;
        for(Coord3dDouble coord : withZ)
            if (coord.getZ() < minZ)
                minZ = coord.getZ();

        Coord3dDouble[] newWithZ = new Coord3dDouble[withZ.length];
        for(int i=0; i<withZ.length; i++)
            newWithZ[i] = new Coord3dDouble(withZ[i].getX(), withZ[i].getY(), minZ);

        return newWithZ;
    }


    // ==============================================================
    // ========================== Display ===========================
    // ==============================================================
    protected void addIntermediate(Coord3dDouble coord) {
        // Grid2D calls this for each cell that receives a cluster, passing the center of that
        // cluster's bounds.
        if (intermediatePoints == null)
            intermediatePoints = new ArrayList<SpatialPoint>();
        intermediatePoints.add(SpatialPoint.create(CoordinateModel.CM_3D, coord));
    }

    /**
     * Only points is filled, by appending all collected centers; the other lists are left
     * untouched.
     */
    protected void getIntermediateResults(ArrayList<DetectedFeature> detectedFeatures,
                                          ArrayList<SpatialInformationObject> geomsDetected,
                                          ArrayList<SpatialPoint> points, ArrayList<SpatialLine> lines,
                                          ArrayList<SpatialArea> areas) {
        if (intermediatePoints != null) {
            points.addAll(intermediatePoints);
        }
    }

}
