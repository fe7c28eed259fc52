package com.torvibex.orbitx.interactive.path3D.model;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.CRSSpatialObject;
import com.torvibex.orbit.core.object.spatial.SpatialArea;
import com.torvibex.orbit.core.object.spatial.SpatialLine;
import com.torvibex.orbit.core.object.spatial.SpatialObject;
import com.torvibex.orbit.core.render.ObjectProjection;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.core.spath.segment.LineSegment;
import com.torvibex.orbit.core.spath.segment.LineSegmentIterator;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * Represents an object to be selected when pointed along its trajectory.
 */
public final class AreaTrajectoryObject {
    private long objectId;
    private CRSSpatialObject area;
    private CRSSpatialObject line;


    // the screen bounds of the last view -> to avoid recalculation
    private String viewKey;
    /**
     * Both getScreenBoundsMap2D and getScreenBoundsMap3D fill this cache. The key is prefixed
     * with the method that computed the path, so a call from the other method rebuilds it.
     */
    private SPath screenPath;


    /**
     * The area must wrap a SpatialArea, or the cast below throws ClassCastException.
     */
    public AreaTrajectoryObject(long objectId, CRSSpatialObject area) {
        this.objectId = objectId;
        this.area = area;

        SpatialArea spatialArea = (SpatialArea) this.area.getObject();
        SPath areaPath = spatialArea.getPath();
        LineSegment[] area_segs = LineSegmentIterator.getPathSegments(areaPath);
        // Reads the second and fourth segments, so the area path needs at least four segments;
        // fewer throws ArrayIndexOutOfBoundsException. For a four-sided area these are opposite
        // sides, so the line crosses the area through its middle.
        LineSegment segm_0 = area_segs[1];
        Coordinate coord1 = segm_0.getPoint(0.5);
        LineSegment segm_2 = area_segs[3];
        Coordinate coord2 = segm_2.getPoint(0.5);

        SPath linePath = new SPath(CoordinateModel.CM_3D);
        // The line runs from the midpoint of segment 3 to the midpoint of segment 1, and CM_3D
        // keeps the Z of both midpoints.
        linePath.moveTo(coord2);
        linePath.lineTo(coord1);
        SpatialLine line2D = new SpatialLine(linePath);
        // The line is stored in the area's CRS, so getLine only skips the transform when that CRS
        // is requested.
        this.line = new CRSSpatialObject(area.getCRS(), line2D);
    }

    /**
     * Returns a unique identifier, corresponding to the associated input object.
     */
    public final long getObjectId() {
        return this.objectId;
    }

    public final String getCRS() {
        return this.area.getCRS();
    }

    /**
     * Returns a <em>good</em> mean to <em>simply</em> determine the distance from a {@link OPoint3D}.
     * @return A {@link OPoint3D}.
     */
    public final OPoint3D getCenterArea() {
        // This is the centre of the bounding box, in the area's own CRS, and need not lie inside
        // the area.
        return this.area.getObject().getBounds().getCenterPoint3D();
    }

    /**
     * Returns the current line in the specified coordinate reference system.
     * @param crs A coordinate reference system.
     * @return A {@link com.torvibex.orbit.core.object.spatial.SpatialLine}.
     */
    public final SpatialLine getLine(String crs) {
        // Every call with a different CRS runs a new transform; nothing is cached.
        return (crs.equals(this.line.getCRS()))
                ? (SpatialLine) this.line.getObject()
                : (SpatialLine) this.line.transformTo(crs).getObject();
    }

    /**
     * Returns the current area in the specified coordinate reference system.
     * @param crs A coordinate reference system.
     * @return A {@link com.torvibex.orbit.core.object.spatial.SpatialArea}
     */
    public final SpatialArea getArea(String crs) {
        return (crs.equals(this.area.getCRS()))
                ? (SpatialArea) this.area.getObject()
                : (SpatialArea) this.area.transformTo(crs).getObject();
    }

    /*-------------------------------------------*/
    /* Support for Map2D View (perspective free) */
    /*-------------------------------------------*/

    /**
     * Returns a path representing the 2d screen projection for the specified view definition.
     * @param viewDefinition view
     * @return A {@link com.torvibex.orbit.core.spath.SPath}.
     */
    public final SPath getScreenBoundsMap2D(ViewDefinition viewDefinition) {

        // A null view returns null and leaves the cached key and path unchanged.
        if (viewDefinition == null) {
            return null;
        }
        if (this.viewKey == null) {
            // first case (path not yet generated)
            this.viewKey = "2D" + describeView(viewDefinition);
            this.screenPath = toScreenPath2D(this.area, viewDefinition);
        }
        else {
            String newViewKey = "2D" + describeView(viewDefinition);
            // Only the properties written by describeView are compared. Any other change to the
            // view does not rebuild the path.
            if (!this.viewKey.equals(newViewKey)) {
                // second case (recalculate the path on view changes)
                this.viewKey = newViewKey;
                this.screenPath = toScreenPath2D(this.area, viewDefinition);
            }
        }
        return this.screenPath;
    }

    /**
     * Returns a path representing the specified <code>spatialObject</code> in the screen coordinate system (SCS).
     * A transformation is made from the CRS to the SCS, in pixel-dimensionned floating-point coordinates.
     * Here the point of origin is located on the top-left corner of the screen.
     * @param spatialObject An object located in the reference CRS.
     * @param viewDefinition view
     * @return A {@link com.torvibex.orbit.core.spath.SPath} in the SCS (Pixel coordinates).
     */
    private static SPath toScreenPath2D(CRSSpatialObject spatialObject, ViewDefinition viewDefinition) {

        String crs = viewDefinition.getCRS();

        // create new path tracing the spatialObject
        AffineTransform sysToRender = viewDefinition.getWorkSet().getSystemToRenderTransform();
        // Coordinates are brought into the view's CRS before the render transform is applied to
        // them.
        CRSSpatialObject crsSpatialObject = spatialObject.transformTo(crs);
        SPath path = crsSpatialObject.getObject().getPath();
        SPath path2D = new SPath(CoordinateModel.CM_2D);
        boolean first = true;
        CoordinateIterator coordinateIterator = path.getCoordinateIterator();
        while (coordinateIterator.hasNext()) {
            Coordinate coord = coordinateIterator.next();
            // Only X and Y are used; Z is dropped.
            Point2D inPoint = new Point2D.Double(coord.getX(), coord.getY());
            Point2D outPoint = new Point2D.Double();
            sysToRender.transform(inPoint, outPoint);
            // Every coordinate of the source path is joined into one polyline, so separate rings
            // in the source become a single ring here.
            if (first) {
                first = false;
                path2D.moveTo(new Coord2dDouble(outPoint.getX(), outPoint.getY()));
            }
            else {
                path2D.lineTo(new Coord2dDouble(outPoint.getX(), outPoint.getY()));
            }
        }
        // An empty source gives an empty path, not null.
        if (!path2D.isEmpty()) {
            path2D.close();
        }
        return path2D;
    }

    /*-------------------------------------------*/
    /* Support for Map3D View (perspective view) */
    /*-------------------------------------------*/

    /**
     * Returns a path representing the 2d screen projection for the specified view definition.
     * @param viewDefinition view
     * @return A 3D {@link com.torvibex.orbit.core.spath.SPath}.
     */
    public final SPath getScreenBoundsMap3D(ViewDefinition viewDefinition) {

        if (viewDefinition == null) {
            return null;
        }
        if (this.viewKey == null) {
            // first case (path not yet generated)
            this.viewKey = "3D" + describeView(viewDefinition);
            this.screenPath = projectToView3D(this.area, viewDefinition);
        }
        else {
            String newViewKey = "3D" + describeView(viewDefinition);
            if (!this.viewKey.equals(newViewKey)) {
                // second case (recalculate the path on view changes)
                this.viewKey = newViewKey;
                this.screenPath = projectToView3D(this.area, viewDefinition);
            }
        }
        return this.screenPath;
    }

    /**
     * Returns a path representing the specified <code>spatialObject</code> in the screen coordinate system (SCS),
     * using the projection parameters of <code>viewDefinition</code>.
     * A transformation is made from the CRS to the SCS, in pixel-dimensionned floating-point coordinates.
     * @param spatialObject An object located in the reference CRS.
     * @param viewDefinition view
     * @return An {@link com.torvibex.orbit.core.spath.SPath} in the SCS (Pixel coordinates).
     */
    private static SPath projectToView3D(CRSSpatialObject spatialObject, ViewDefinition viewDefinition) {

        String crs = viewDefinition.getCRS();
        ViewProjection projection = viewDefinition.getProjection();
        CRSSpatialObject crsSpatialObject = spatialObject.transformTo(crs);
        SpatialObject projSpatialObject
                = ObjectProjection.projectSpatialObject(crsSpatialObject.getObject(), null, projection);
        // A null projection result is returned, and it is also cached by getScreenBoundsMap3D.
        return (projSpatialObject != null) ? projSpatialObject.getPath() : null;
    }

    /*---*/

    /**
     * Returns a <em>key</em> describing the projection parameters of the specified view definition.
     * @param viewDefinition view
     * @return A {@link java.lang.String}.
     */
    private static String describeView(ViewDefinition viewDefinition) {
        // The key is a plain string, so any difference in the text of CRS, origin, scale or
        // orientation counts as a new view.
        StringBuffer sbf = new StringBuffer();
        sbf.append("[ViewDefinition:");
        sbf.append("CRS="); sbf.append(viewDefinition.getCRS());
        sbf.append(",originX="); sbf.append(viewDefinition.getOriginX());
        sbf.append(",originY="); sbf.append(viewDefinition.getOriginY());
        sbf.append(",originZ="); sbf.append(viewDefinition.getOriginZ());
        sbf.append(",scale="); sbf.append(viewDefinition.getScale());
        sbf.append(",orientation="); sbf.append(viewDefinition.getOrientation());
        sbf.append("]");
        return sbf.toString();
    }
}
