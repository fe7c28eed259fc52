/*
 * Finds a 3D measurement position under a screen pixel in a map viewer, either by snapping to
 * nearby vector data or by intersecting the pixel's view ray with surfaces.
 * trySnapToVectorOverlays filters each eligible data set around the view position and converts
 * segment end points and point objects into the view CRS. It returns the first of them whose
 * projected pixel lies within a tolerance of the cursor. The two use...Intersection methods build
 * the ray through the pixel and collect MeasureIntersection candidates from a horizontal ground
 * plane and, for reference planes, from vertical planes raised on vector segments, then keep the
 * candidate nearest the view position. Candidate lists are created per call, and the only shared
 * state is the constant colours.
 */
package com.torvibex.orbitx.uif.viewer.measure2;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.filter.ext.AreaFilter;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.ObjectHolder;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.coordinate.transform.CoordinateTransform;
import com.torvibex.orbit.core.render.ViewTransform;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;
import com.torvibex.orbit.system.client.I_DataSet;
import com.torvibex.orbitx.uif.datasetlist.DataSetItem;
import com.torvibex.orbitx.uif.datasetlist.DataSetList;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.orbitx.uif.util.ResourceUtils;
import com.torvibex.orbitx.uif.viewer.MapViewer;
import com.torvibex.orbitx.uif.viewer.ViewerComponent;
import com.torvibex.orbitx.uif.viewer.measure2.draw.DrawUtil;
import com.torvibex.orbitx.uif.viewer.measure2.model.SnapPoint;
import com.torvibex.orbitx.uif.viewport.snap.SnapAnimation3D;
import com.torvibex.tool.message.Message;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;

public final class UseExtraMeasureOptions {

    /**
     * Colour of the snap animation for a hit on the ground plane, as added by
     * addGroundIntersection.
     */
    private static final Color GREEN_COLOR = Color.GREEN;
    /**
     * Colour used for hits on the vertical reference planes built from vector segments.
     */
    private static final Color BLUE_COLOR = Color.BLUE;
    /**
     * Colour of the snap animation shown when a vertex or point object is snapped to.
     */
    private static final Color RED_COLOR = Color.RED;

    /**
     * Projects coordinate, which callers pass in the view CRS, to a pixel and returns a SnapPoint
     * when that pixel is within tolerance of the cursor on both axes, else null. Example:
     * tolerance 5, projected pixel (100, 100), cursor (104, 97) gives dx 4 and dy 3, a snap;
     * cursor (105, 100) gives dx 5, which fails the strict test.
     */
    private static SnapPoint snapToCoordinate(ViewerComponent viewerComponent, Coordinate coordinate, CRSCoordinate crsCoordinate, Point point, int tolerance, boolean showSnapGraphic) {
        ViewProjection projection = viewerComponent.getDisplayViewProjection();
        OPoint3D pixel, pos3D = OPoint3D.fromCoordinate(coordinate, true);
        // A null pixel from DrawUtil.getPixel ends the test with no snap.
        if ((pixel = DrawUtil.getPixel(projection, pos3D)) != null) {
            // The cast truncates, so a 4.9 pixel gap counts as 4 and passes a tolerance of 5.
            int dx = (int) Math.abs(pixel.getX() - point.getX());
            int dy = (int) Math.abs(pixel.getY() - point.getY());
            if ((dx < tolerance) && (dy < tolerance)) {
                // The animation is started only for an accepted snap, never for rejected
                // candidates.
                if (showSnapGraphic)
                    new SnapAnimation3D(viewerComponent, pos3D, RED_COLOR);
                // The SnapPoint keeps crsCoordinate as given, so it can carry the data set's own
                // CRS while pos3D and the pixel come from the view CRS.
                return new SnapPoint(pos3D, pixel, crsCoordinate);
            }
        }
        return null;
    }

    /**
     * Walks the data sets in list order and returns the first vertex or point object within
     * tolerance of the cursor, not the closest one. Objects are found by filtering around
     * coordinate, which trySnapToVectorOverlays sets to the view position rather than the cursor.
     * Returns null when nothing is within tolerance or on the first exception.
     */
    private static SnapPoint snapToDataSets(ViewerComponent viewerComponent, DataSetList dataSetList, String viewCRS, Coordinate coordinate, Point point, boolean viewMode, int tolerance, boolean showSnapGraphic) {
        /* Loop on the dataSets */
        DataSetItem item;
        I_DataSet dataSet;

        for (int i = 0; i < dataSetList.size(); i++) {
            item = dataSetList.get(i);
            // In view mode only visible items are searched; otherwise only items for which
            // isDataSetExtensions is true. Items failing both are skipped without touching their
            // data set.
            if ((viewMode && item.isVisible()) || (!viewMode && item.isDataSetExtensions())) {
                try {
                    dataSet = item.getDataSet();
                    // Point cloud, TIN/DEM, image, box and mesh data sets are skipped; only the
                    // remaining data sets have their objects filtered.
                    if (!(ResourceUtils.isPointCloudDataSet(dataSet)
                            || ResourceUtils.isTinDemDataSet(dataSet) ||
                            (ResourceUtils.isImageDataSet(dataSet)) ||
                            (ResourceUtils.isBoxDataSet(dataSet)) ||
                            (ResourceUtils.isMeshDataSet(dataSet)))) {

                        /* Get the dataSet CRS */
                        String dataSetCRS = dataSet.getDataSetDescription().getCRS();

                        /* Filter the objects near the coordinate */
                        SpatialBounds bounds = SpatialBounds.fromCoordinate(coordinate, 100, 100, 100);

                        // A data set without a CRS is treated as already being in the view CRS,
                        // both here and when its coordinates are converted below.
                        if (dataSetCRS != null) {
                            CoordinateTransform viewTransform = ViewTransform.create(dataSetCRS, viewCRS);
                            bounds.transform(viewTransform, true);
                        }

                        // Only objects matching the area filter are examined, so a vertex outside
                        // the bounds is never snapped to even if it projects near the cursor.
                        ObjectHolder[] objectHolders = dataSet.filterObjects(new AreaFilter(bounds));
                        ObjectWrapper wrappers[] = ObjectWrapper.create(dataSet.getOrbitClient(), objectHolders);

                        /* Try to snap to the vertices of the objects */
                        ObjectWrapper wrapper;
                        for (int o = 0; o < wrappers.length; o++) {
                            wrapper = wrappers[o];
                            ModelDefinition modelDefinition = wrapper.getModelDefinition();
                            SPath path = null;

                            Coordinate p0, p1;
                            CRSCoordinate crsP0, crsP1;
                            LineSegment lineSegment;
                            SpatialInformationObject object;
                            SpatialPoint point3D;
                            // The spatial object type decides the path: areas and lines give an
                            // SPath, while point objects leave path null and go to the point
                            // branch below. Any other type is ignored.
                            int spatialObjectType = modelDefinition.getSpatialObjectType();

                            if (spatialObjectType == SpatialArea.TYPE) {
                                SpatialArea area;
                                object = wrapper.getObject();
                                area = (SpatialArea) object.getSpatialObject();
                                path = area.getPath();

                            } else if (spatialObjectType == SpatialLine.TYPE) {
                                SpatialLine line;
                                object = wrapper.getObject();
                                line = (SpatialLine) object.getSpatialObject();
                                path = line.getPath();
                            }

                            if (path != null) {
                                SPart part;
                                LineSegment segments[];
                                // Segments are tested part by part and in order; the nested
                                // returns stop the whole search at the first end point that snaps,
                                // testing p0 before p1.
                                for (int p = 0; p < path.getPartCount(); p++) {
                                    part = path.getPart(p);
                                    segments = LineSegmentIterator.getPartSegments(part);
                                    for (int s = 0; s < segments.length; s++) {
                                        lineSegment = segments[s];
                                        // p0 and p1 must be in the view CRS to be projected to
                                        // pixels, while crsP0 and crsP1 keep the data set CRS and
                                        // become the SnapPoint's coordinate.
                                        if (dataSetCRS != null) {
                                            /* Create crsP0, crsP1 */
                                            crsP0 = new CRSCoordinate(dataSetCRS, lineSegment.getPoint0());
                                            crsP1 = new CRSCoordinate(dataSetCRS, lineSegment.getPoint1());

                                            /* Transform to the viewCRS */
                                            CRSCoordinate crsP0Inv, crsP1Inv;
                                            crsP0Inv = crsP0.transformTo(viewCRS);
                                            crsP1Inv = crsP1.transformTo(viewCRS);

                                            p0 = crsP0Inv.getCoordinate();
                                            p1 = crsP1Inv.getCoordinate();
                                        } else {
                                            // Without a data set CRS the raw segment points are
                                            // used directly and tagged with the view CRS.
                                            crsP0 = new CRSCoordinate(viewCRS, lineSegment.getPoint0());
                                            crsP1 = new CRSCoordinate(viewCRS, lineSegment.getPoint1());

                                            p0 = lineSegment.getPoint0();
                                            p1 = lineSegment.getPoint1();
                                        }

                                        //  try to snap to the first point of the line segment
                                        SnapPoint snap;
                                        snap = UseExtraMeasureOptions.snapToCoordinate(viewerComponent, p0, crsP0, point, tolerance, showSnapGraphic);
                                        if (snap != null)
                                            return snap;

                                        // try to snap to the second point of the line segment
                                        snap = UseExtraMeasureOptions.snapToCoordinate(viewerComponent, p1, crsP1, point, tolerance, showSnapGraphic);
                                        if (snap != null)
                                            return snap;

                                    }
                                }
                            }

                            /* try to snap to a point */
                            if (spatialObjectType == SpatialPoint.TYPE) {
                                Coordinate tempCoord;
                                CRSCoordinate crsPoint, viewCrsPoint;
                                SnapPoint snap;

                                object = wrapper.getObject();
                                point3D = (SpatialPoint) object.getSpatialObject();
                                tempCoord = point3D.getCoordinate(0);

                                /* Transform to the view CRS */
                                if (dataSetCRS != null) {
                                    /* Create crsPoint */
                                    crsPoint = new CRSCoordinate(dataSetCRS, tempCoord);

                                    /* Transform to the viewCRS */
                                    viewCrsPoint = crsPoint.transformTo(viewCRS);
                                } else {
                                    crsPoint = new CRSCoordinate(viewCRS, tempCoord);
                                    viewCrsPoint = new CRSCoordinate(viewCRS, tempCoord);
                                }

                                // try to snap to the point
                                snap = UseExtraMeasureOptions.snapToCoordinate(viewerComponent, viewCrsPoint.getCoordinate(), crsPoint, point, tolerance, showSnapGraphic);
                                if (snap != null)
                                    return snap;
                            }
                        }
                    }
                } catch (Exception exp) {
                    Message.printError("UseExtraMeasureOptions", exp, "Error while try to snap");
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Entry point for snapping: the search area is centred on the viewer's current view position,
     * not on the cursor pixel, and tolerance is a pixel distance applied separately to x and y.
     * Returns null, after a warning, when the viewer has no view position.
     */
    public static SnapPoint trySnapToVectorOverlays(DataSetList dataSetList, ViewerComponent viewerComponent, Point point, int tolerance, boolean viewMode, boolean showSnapPoint) {
        MapViewer viewer = viewerComponent.getViewer();

        // Center of the view and VIEW CRS
        OPoint3D center = viewer.getViewPosition();
        if (center == null) {
            Message.printWarning("UseExtraMeasureOptions", "No view position found");
            return null;
        }

        String viewCRS = viewer.getViewCRS();
        // The view CRS is read once here, and every data set's coordinates are transformed into it
        // before projection.
        return snapToDataSets(viewerComponent, dataSetList, viewCRS, center.getCoordinate(), point, viewMode, tolerance, showSnapPoint);

    }

    /*
     * Get the nearest intersection measurement
     *
     *@return A ViewerMeasurement or null if it does not find any intersection
     */
    private static ViewerMeasurement createNearestMeasurement(ArrayList<MeasureIntersection> measureIntersection, MapViewer viewer, ViewProjection projection, int x, int y, boolean showSnapPoint) {
        if (measureIntersection.size() == 0)
            return null;

        // A single candidate is used as is, without the copy made in the loop below.
        if (measureIntersection.size() == 1) {
            MeasureIntersection mI = measureIntersection.get(0);
            OPoint3D intersection = mI.getIntersection();
            if (showSnapPoint) {
                new SnapAnimation3D(viewer.getViewComponent(), intersection, mI.getColor());
            }

            // The measurement's pixel is the requested screen position with z set to 0, not the
            // projected hit.
            ViewerMeasurement viewerMeasurement = new ViewerMeasurement(viewer, projection, new OPoint3D(x, y, 0, false), intersection);
            viewerMeasurement.setPlane(mI.getPlane());

            return viewerMeasurement;
        }

        double d = 0.0;
        MeasureIntersection mI;
        OPoint3D intersection = null;
        Color color = null;
        OPlane3D plane = null;
        for (int i = 0; i < measureIntersection.size(); i++) {
            mI = measureIntersection.get(i);
            double distance = mI.getDistance();
            OPoint3D point = mI.getIntersection();
            // The first candidate seeds the running minimum, so the starting value 0.0 of d never
            // takes part in a comparison.
            if (intersection == null) {
                // A copy of the point is stored rather than the candidate's own instance.
                intersection = point.copy(true);
                d = distance;
                color = mI.getColor();
                plane = mI.getPlane();
            } else {
                // Strict less-than keeps the earlier candidate when distances are equal.
                if (distance < d) {
                    intersection = point.copy(true);
                    d = distance;
                    color = mI.getColor();
                    plane = mI.getPlane();
                }
            }
        }

        // The animation uses the winner's colour: green for the ground plane, blue for a reference
        // plane.
        if (showSnapPoint) {
            new SnapAnimation3D(viewer.getViewComponent(), intersection, color);
        }

        ViewerMeasurement viewerMeasurement = new ViewerMeasurement(viewer, projection, new OPoint3D(x, y, 0, false), intersection);
        viewerMeasurement.setPlane(plane);

        return viewerMeasurement;
    }

    /**
     * Wraps a hit point: distance is measured from the hit to orig, which both callers here set to
     * the view position, and the point is rebuilt from its coordinate before it is stored.
     */
    private static MeasureIntersection createIntersection(OPoint3D from, OPoint3D orig, Color color, OPlane3D plane) {
        double distance = from.getDistance(orig);
        OPoint3D newFrom = OPoint3D.fromCoordinate(from.getCoordinate(), false);
        return new MeasureIntersection(distance, newFrom, color, plane);
    }

    /**
     * Intersects the ray with a horizontal plane at groundHeight through the view centre's x and
     * y; because the plane is horizontal, only the height fixes where it lies. The hit is added
     * only when the projection maps it to a pixel, so a null intersection or a hit the projection
     * rejects adds nothing.
     */
    private static void addGroundIntersection(ViewProjection projection, Coordinate center, double groundHeight, OLine3D ray, ArrayList<MeasureIntersection> measureIntersectionList) {
        OPlane3D groundPlane;
        OPoint3D intersection, point3D;

        point3D = new OPoint3D(center.getX(), center.getY(), groundHeight, false);
        groundPlane = OPlane3D.createHorizontal(point3D);
        if ((intersection = groundPlane.getLineIntersection(ray)) != null) {
            OPoint3D pixel;
            pixel = OPoint3D.create();
            if (projection.worldToPixel(intersection, pixel)) {
                measureIntersectionList.add(UseExtraMeasureOptions.createIntersection(intersection, OPoint3D.fromCoordinate(center, false), GREEN_COLOR, groundPlane));
            }
        }
    }

    /**
     * Add the reference plan intersection in the global list of reference plan intersections.
     */
    private static void addReferencePlaneIntersections(DataSetList dataSetList, ViewProjection projection, String viewCRS, Coordinate coordinate, OLine3D ray, boolean viewMode, ArrayList<MeasureIntersection> measureIntersectionList) {
        // A null list means no reference planes, so a ground hit, if any, stays the only
        // candidate.
        if (dataSetList == null) {
            return;
        }

        /* Loop on the dataSets */
        DataSetItem item;
        I_DataSet dataSet;

        for (int i = 0; i < dataSetList.size(); i++) {
            item = dataSetList.get(i);
            // Same item selection as snapToDataSets: visible items in view mode, data set
            // extensions otherwise.
            if ((viewMode && item.isVisible()) || (!viewMode && item.isDataSetExtensions())) {
                try {
                    dataSet = item.getDataSet();
                    // Unlike snapping, mesh data sets are not excluded here; point clouds,
                    // TIN/DEM, image and box sets are.
                    if (!(ResourceUtils.isPointCloudDataSet(dataSet)
                            || ResourceUtils.isTinDemDataSet(dataSet) ||
                            (ResourceUtils.isImageDataSet(dataSet)) ||
                            (ResourceUtils.isBoxDataSet(dataSet)))) {

                        /* Get the dataSet CRS */
                        String dataSetCRS = dataSet.getDataSetDescription().getCRS();

                        /* Filter the objects near the coordinate */
                        SpatialBounds bounds = SpatialBounds.fromCoordinate(coordinate, 100, 100, 100);

                        if (dataSetCRS != null) {
                            CoordinateTransform viewTransform = ViewTransform.create(dataSetCRS, viewCRS);
                            bounds.transform(viewTransform, true);
                        }

                        ObjectHolder[] objectHolders = dataSet.filterObjects(new AreaFilter(bounds));
                        ObjectWrapper wrappers[] = ObjectWrapper.create(dataSet.getOrbitClient(), objectHolders);

                        /* Try to find an intersection with a surface */
                        ObjectWrapper wrapper;
                        for (int o = 0; o < wrappers.length; o++) {
                            wrapper = wrappers[o];
                            ModelDefinition modelDefinition = wrapper.getModelDefinition();
                            SPath path = null;

                            SpatialInformationObject object;
                            int spatialObjectType = modelDefinition.getSpatialObjectType();

                            // Point objects leave path null and add no plane.
                            if (spatialObjectType == SpatialArea.TYPE) {
                                SpatialArea area;
                                object = wrapper.getObject();
                                area = (SpatialArea) object.getSpatialObject();
                                path = area.getPath();

                            } else if (spatialObjectType == SpatialLine.TYPE) {
                                SpatialLine line;
                                object = wrapper.getObject();
                                line = (SpatialLine) object.getSpatialObject();
                                path = line.getPath();
                            }

                            if (path != null) {
                                Coordinate p0, p1;
                                CRSCoordinate crsP0, crsP1, crsP0Inv, crsP1Inv;
                                LineSegment lineSegment;
                                // Segments come from the whole path at once here, rather than part
                                // by part as in snapping.
                                LineSegment segments[] = LineSegmentIterator.getPathSegments(path);
                                for (int s = 0; s < segments.length; s++) {
                                    lineSegment = segments[s];
                                    if (dataSetCRS != null) {
                                        /* Create crsP0, crsP1 */
                                        crsP0 = new CRSCoordinate(dataSetCRS, lineSegment.getPoint0());
                                        crsP1 = new CRSCoordinate(dataSetCRS, lineSegment.getPoint1());

                                        /* Transform to the viewCRS */
                                        crsP0Inv = crsP0.transformTo(viewCRS);
                                        crsP1Inv = crsP1.transformTo(viewCRS);

                                        p0 = crsP0Inv.getCoordinate();
                                        p1 = crsP1Inv.getCoordinate();
                                    } else {
                                        p0 = lineSegment.getPoint0();
                                        p1 = lineSegment.getPoint1();
                                    }

                                    OPoint3D po, op1, intersection;
                                    OPlane3D plane;
                                    // Z is forced to 0 for both end points so the plane built
                                    // through them is vertical whatever heights the segment has.
                                    po = new OPoint3D(p0.getX(), p0.getY(), 0, false);
                                    op1 = new OPoint3D(p1.getX(), p1.getY(), 0, false);
                                    plane = OPlane3D.createVertical(po, op1);
                                    // A null intersection, as for a ray parallel to the plane,
                                    // adds nothing.
                                    if ((intersection = plane.getLineIntersection(ray)) != null) {
                                        OPoint3D pixel;
                                        pixel = OPoint3D.create();
                                        if (projection.worldToPixel(intersection, pixel)) // to check if the point is in the view
                                        {
                                            OLine3D line;
                                            double projection_;
                                            line = OLine3D.fromPoints(po, op1);
                                            // The projection parameter locates the hit along po to
                                            // op1 in the horizontal. Example: segment from (0, 0)
                                            // to (10, 0) and a hit at x = 4 gives 0.4 and is kept,
                                            // while x = 12 gives 1.2 and is dropped, since the
                                            // plane itself extends beyond the segment.
                                            projection_ = line.getProjection(intersection);
                                            if (projection_ >= 0.0 && projection_ <= 1.0) // to check if the intersection is on the segment
                                            {
                                                measureIntersectionList.add(UseExtraMeasureOptions.createIntersection(intersection, OPoint3D.fromCoordinate(coordinate, false), BLUE_COLOR, plane));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // The error is logged and the loop continues with the next data set, unlike
                    // snapToDataSets, which stops at the first error.
                    Message.printError("UseExtraMeasureOptions", e, "Error while check the datasets when use references planes");
                }
            }
        }
    }

    /**
     * To get the nearest position on the ground or on the reference planes.
     */
    public static OPoint3D getReferencePlanesIntersection(DataSetList dataSetList, MapViewer viewer, int x, int y, String caller) {
        ViewerMeasurement viewerMeasurement = null;
        viewerMeasurement = useReferencePlanesIntersection(dataSetList, viewer, x, y, caller, false);
        if (viewerMeasurement == null)
            return null;
        return viewerMeasurement.getWorldPosition();
    }

    /**
     * To get the nearest position on the ground or on the reference planes.
     */
    public static ViewerMeasurement useReferencePlanesIntersection(DataSetList dataSetList, MapViewer viewer, int x, int y, String caller, boolean showSnapPoint) {
        ArrayList<MeasureIntersection> measureIntersectionList;
        Double groundHeight;

        // Center of the view and VIEW CRS
        OPoint3D center = viewer.getViewPosition();
        if (center == null) {
            Message.printWarning("UseExtraMeasureOptions", caller + " : No view position found");
            return null;
        }

        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();

        // Build the ray through the pixel
        OLine3D ray = OLine3D.create();
        // pixelToWorld fills ray in place, so it must run before any intersection is tested.
        projection.pixelToWorld(x, y, ray);

        measureIntersectionList = new ArrayList<>();

        // Test the intersection with the ground
        groundHeight = viewer.getGroundHeight();
        // A missing ground height only skips the ground candidate; reference planes are still
        // tried.
        if (groundHeight != null) {
            double height = groundHeight;
            Message.print("UseExtraMeasureOptions", caller + " : Ground height = " + height);
            UseExtraMeasureOptions.addGroundIntersection(projection, center.getCoordinate(), height, ray, measureIntersectionList);
        } else {
            Message.printWarning("UseExtraMeasureOptions", caller + " : No ground height");
        }

        String viewCRS = viewer.getViewCRS();
        String viewerId = viewer.getViewerId();
        // Only the viewer ids "mapCanvas3D" and "mapCanvasGL" switch to view mode, where visible
        // data sets are used; any other id, including null, uses data set extensions instead.
        boolean viewMode = (viewerId != null) && (viewerId.equals("mapCanvas3D") || viewerId.equals("mapCanvasGL"));

        UseExtraMeasureOptions.addReferencePlaneIntersections(dataSetList, projection, viewCRS, center.getCoordinate(), ray, viewMode, measureIntersectionList);
        return UseExtraMeasureOptions.createNearestMeasurement(measureIntersectionList, viewer, projection, x, y, showSnapPoint);
    }

    /**
     * To get the position at terrain level.
     */
    public static ViewerMeasurement useGroundSurfaceIntersection(MapViewer viewer, int x, int y, String caller, boolean showSnapPoint) {
        ArrayList<MeasureIntersection> measureIntersectionList;
        Double groundHeight;
        OPoint3D point3D = viewer.getViewPosition();
        if (point3D == null) {
            Message.printWarning("UseExtraMeasureOptions", caller + " : No view position found");
            return null;
        }
        ViewProjection projection = viewer.getViewComponent().getDisplayViewProjection();

        // Build the ray through the pixel
        OLine3D ray = OLine3D.create();
        projection.pixelToWorld(x, y, ray);

        measureIntersectionList = new ArrayList<>();

        // Test the intersection with the ground
        groundHeight = viewer.getGroundHeight();

        if (groundHeight != null) {
            double height = groundHeight;
            Message.print("UseExtraMeasureOptions", caller + " : Ground height = " + height + " (viewer-id = " + viewer.getViewerId() + ")");
            UseExtraMeasureOptions.addGroundIntersection(projection, point3D.getCoordinate(), height, ray, measureIntersectionList);
        } else {
            Message.printWarning("UseExtraMeasureOptions", caller + " : No ground height");
        }

        // With at most one candidate this always takes the single-candidate path of
        // createNearestMeasurement, or returns null for an empty list.
        return UseExtraMeasureOptions.createNearestMeasurement(measureIntersectionList, viewer, projection, x, y, showSnapPoint);
    }
}
