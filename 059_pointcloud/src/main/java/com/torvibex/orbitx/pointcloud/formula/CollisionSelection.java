package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.CoordinateIterator;
import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext2d.Coord2dDouble;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbit.core.spath.SPart;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.orbit.tool.spatial.parallel.Parallel;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.ArrayList;

/**
 * A point is selected if it lies inside the outline of a vehicle following a track.
 * <br>
 * The vehicle outline is extended by a margin.
 */
public final class
    CollisionSelection
    extends AttributeFormula
{
    // Configured attributes
    private AttributeFormula mask;
    /**
     * Ends up in metric units with the vehicle origin at (0,0) and grown by the margin;
     * getFormulaValue reads x as the signed lateral offset and y as the height relative to the
     * track axis.
     */
    private SPath outline;
    private Coordinate origin;
    private double margin;
    private String pointCloudCrs;
    private String metricCrs;
    private boolean useHeading;
    private SPath heading;
    private double headingMinX, headingMinY;

    // Configuration
    private double maxRadius;
    /**
     * Area form of the outline, so each point is a single containment test on its (lateral offset,
     * height) pair.
     */
    private Area outlineArea;
    /**
     * Converts point-cloud coordinates and block and tile bounds into the metric CRS of the track
     * segments and outline.
     */
    private CRSTransform crsTransform;
    /**
     * Straight track segments in metric units; every reach and distance test is made against
     * these.
     */
    private OLine3D[] trackSegments;

    // Local (fetch algorithm) attributes
    private PointCloudReaderMR reader;
    private ArrayList<OLine3D> candidates; // The segments that we must consider for the current tile
    /**
     * Compared by reference in getFormulaValue, so a different TileIndex object for the same tile
     * rebuilds the candidate list.
     */
    private TileIndex currentTile; // The tile whose segments we consider

    /**
     * Scratch vectors reused across points so the heading test allocates nothing per segment.
     */
    private OPoint3D lateral = OPoint3D.create(), forward = OPoint3D.create(),
                     up = OPoint3D.create(), offset = OPoint3D.create();
    /**
     * Grids of the level given to prepareFor; block and tile bounds are read from them.
     */
    private Grid3D blockGrid, tileGrid;





    /**
     * Creates an attribute formula that accepts or rejects a point depending on whether it may collide with the given
     * vehicle, whose track is given by the points of a model.
     */
    public
        CollisionSelection(
            AttributeFormula mask, SPath outline, Coordinate origin, double margin, String trackCrs, Model trackModel,
            String pointCloudCrs, String metricCrs)
    {
        // A mask must be boolean because its result is compared against FALSE to drop points and
        // to skip blocks and tiles.
        if ((mask != null) && (mask.isBoolean() == false))
            throw new RuntimeException("CollisionSelection : The mask should be a boolean formula, not "+mask);

        // A null origin means the outline is already relative to (0,0).
        if (origin == null) origin = new Coord2dDouble(0.0, 0.0);

        this.mask = mask;
        this.outline = outline;
        this.origin = origin;
        this.margin = margin;
        this.pointCloudCrs = pointCloudCrs;
        this.metricCrs = metricCrs;
        this.useHeading = false;
        this.heading = null;

        this.crsTransform = new CRSTransform(this.pointCloudCrs, this.metricCrs);


        Message.print("CollisionSelection", "Pointcloud crs is "+this.pointCloudCrs);
        Message.print("CollisionSelection", "Track crs is "+trackCrs);
        Message.print("CollisionSelection", "Metric crs is "+this.metricCrs);

        // Create the segments in metric units

        this.trackSegments = segmentsFromModel(trackModel, new CRSTransform(trackCrs, this.metricCrs));

        Message.print("CollisionSelection", "Using "+this.trackSegments.length+" track segments");

        // Inital fetch state
        this.candidates = new ArrayList<OLine3D>();
        this.currentTile = null;

        Message.print("CollisionSelection", "Vehicle outline is "+this.outline);
        Message.print("CollisionSelection", "Vehicle origin is "+this.origin);


        // Determine the maximum radius of the vehicle against the origin;
        // this is used to determine if tiles contain points that can collide.

        CoordinateIterator itr = outline.getCoordinateIterator();
        while (itr.hasNext()) this.maxRadius = Math.max(this.maxRadius, CoordinateUtils.distance2D(itr.next(), origin));
        // maxRadius is the farthest outline vertex from the origin, measured before the margin is
        // applied; e.g. createRectangularVehicle(2, 3, 1) has corners (±1, 3), giving sqrt(1+9) ≈
        // 3.16.
        Message.print("CollisionSelection", "Vehicle max radius is "+this.maxRadius);
        Message.print("CollisionSelection", "Vehicle margin is "+this.margin);

        this.outline = outline.copy(true);

        // Move the origin to the coordinate origin
        if (this.origin != null)
            this.outline.transformAffine(AffineTransform.getTranslateInstance(-this.origin.getX(), -this.origin.getY()));

        // The margin is applied to the outline here but is not part of maxRadius, so every reach
        // test adds the margin to maxRadius.
        this.outline = Parallel.create(this.outline, true, this.margin, 2);
        this.outlineArea = new Area(this.outline);

        Message.print("CollisionSelection", "Vehicle outline (metric+margin) is "+this.outline);
    }



    /**
     * Creates an attribute formula that accepts or rejects a point depending on whether it may collide with the given
     * vehicle, whose track is given by the first part of each path.
     */
    public
        CollisionSelection(
            AttributeFormula mask, SPath outline, Coordinate origin, double margin, String trackCrs, SPath[] trackSPaths,
            String pointCloudCrs, String metricCrs, boolean useHeading, SPath heading)
    {
        if ((mask != null) && (mask.isBoolean() == false))
            throw new RuntimeException("CollisionSelection : The mask should be a boolean formula, not "+mask);

        if (origin == null) origin = new Coord2dDouble(0.0, 0.0);

        this.mask = mask;
        this.outline = outline;
        this.origin = origin;
        this.margin = margin;
        this.pointCloudCrs = pointCloudCrs;
        this.metricCrs = metricCrs;
        this.useHeading = useHeading;
        this.heading = heading;

        this.crsTransform = new CRSTransform(this.pointCloudCrs, this.metricCrs);


        Message.print("CollisionSelection", "Pointcloud crs is "+this.pointCloudCrs);
        Message.print("CollisionSelection", "Track crs is "+trackCrs);
        Message.print("CollisionSelection", "Metric crs is "+this.metricCrs);
        Message.print("CollisionSelection", "Number of tracks is "+trackSPaths.length);

        // Create the segments in metric units

        trackSegments = segmentsFromPaths(trackSPaths, new CRSTransform(trackCrs, this.metricCrs));

        Message.print("CollisionSelection", "Using "+trackSegments.length+" track segments");

        // Inital fetch state
        this.candidates = new ArrayList<OLine3D>();
        this.currentTile = null;

        Message.print("CollisionSelection", "Vehicle outline is "+this.outline);
        Message.print("CollisionSelection", "Vehicle origin is "+this.origin);


        // Determine the maximum radius of the vehicle against the origin;
        // this is used to determine if tiles contain points that can collide.

        CoordinateIterator itr = outline.getCoordinateIterator();
        while (itr.hasNext()) this.maxRadius = Math.max(this.maxRadius, CoordinateUtils.distance2D(itr.next(), origin));
        Message.print("CollisionSelection", "Vehicle max radius is "+this.maxRadius);
        Message.print("CollisionSelection", "Vehicle margin is "+this.margin);

        this.outline = outline.copy(true);

        // Move the origin to the coordinate origin
        if (this.origin != null)
            this.outline.transformAffine(AffineTransform.getTranslateInstance(-this.origin.getX(), -this.origin.getY()));

        this.outline = Parallel.create(this.outline, true, this.margin, 2);
        this.outlineArea = new Area(this.outline);

        Message.print("CollisionSelection", "Vehicle outline (metric+margin) is "+this.outline);

        // Heading bounds are read only when useHeading is set; getFormulaValue reads them only
        // under the same flag.
        if (this.useHeading)
        {
          // The heading's minimum X becomes a lateral offset from the axis, and its minimum Y a
          // vertical one.
          this.headingMinX = this.heading.getBounds2D().getMinX();
          this.headingMinY = this.heading.getBounds2D().getMinY();
        }
    }




    private static OPoint3D
        toPoint(
            SpatialInformationObject obj,
            CRSTransform crsTransform)
    {
        // The cast requires point spatial objects; the coordinate is converted into the metric
        // CRS.
        return OPoint3D.fromCoordinate(crsTransform.transform(((SpatialPoint)obj.getSpatialObject()).getCoordinate(0)), false);
    }


    private static OLine3D[]
        segmentsFromModel(
            Model model,
            CRSTransform crsTransform)
    {
        // Only point models can be turned into segments
        if (model.getDefinition().getSpatialObjectType() == SpatialPoint.TYPE)
        {
            // Consecutive objects form a polyline: N points give N-1 segments, and one point gives
            // none.
            OLine3D[] segments = new OLine3D[model.getObjectCount()-1];

            for (int i = 0; i < segments.length; i++)
            {
                segments[i] = new OLine3D(
                    toPoint(model.getObject(i), crsTransform), toPoint(model.getObject(i+1), crsTransform), false);
            }

            return segments;
        }
        else
        {
            throw new RuntimeException("CollisionSelection : Failed to create track segments from "+model.getDefinition());
        }
    }


    private static OLine3D[]
        segmentsFromPaths(
            SPath[] paths,
            CRSTransform crsTransform)
    {
        ArrayList<OLine3D> result = new ArrayList<OLine3D>();

        for (int i = 0; i < paths.length; i++)
        {
            SPath path = paths[i];

            // Only the first part is used, and only its start and end, so each path becomes one
            // straight segment whatever vertices lie between.
            SPart part = path.getPart(0);
            Coordinate start = part.getStartCoordinate();
            Coordinate finish = part.getEndCoordinate();
            Coord3dDouble coordStart = crsTransform.transform(start);
            Coord3dDouble coordFinish = crsTransform.transform(finish);
            OPoint3D pathStart = new OPoint3D(coordStart.getX(), coordStart.getY(), coordStart.getZ(), true);
            OPoint3D pathFinish = new OPoint3D(coordFinish.getX(), coordFinish.getY(), coordFinish.getZ(), true);
            result.add(new OLine3D(pathStart, pathFinish, false));
        }

        return result.toArray(new OLine3D[0]);
    }





    /**
     * Initializes the attribute calculation.
     * It is called with the reader and the selected data level.
     */
    @Override
    public final void
        prepareFor(PointCloudReaderMR reader, int detailLevel)
        throws Exception
    {
        // The mask is prepared for the same reader and level, since its isDefault and value calls
        // are forwarded during this pass.
        if (this.mask != null) this.mask.prepareFor(reader, detailLevel);

        this.reader = reader;
        // Cleared so candidates from an earlier pass, possibly on another level's tile grid, are
        // never reused.
        this.currentTile = null;

        this.blockGrid = reader.getLevelBlockGrid(detailLevel);
        this.tileGrid = reader.getLevelTileGrid(detailLevel);
    }


    /**
     * This formula returns a boolean, so we must return a boolean AttributeValue constant
     */
    @Override
    public final AttributeValue
        getDefaultAttributeValue()
    {
        return AttributeValue.FALSE;
    }


    /**
     * The formula requires the geometry.
     */
    @Override
    public final boolean
        needsGeometry()
    {
        return true;
    }


    /**
     * Returns true if we know that all the points in the indicated block are filtered out.
     *
     * @return Whether we know that the value is the default value over the entire block.
     */
    @Override
    public final boolean
        isDefaultBlock(BlockIndex blockIndex)
        throws Exception
    {
        if (this.mask != null)
        {
            // A mask whose default value is false excludes the block when the block is default for it
            if (this.mask.getDefaultAttributeValue().same(AttributeValue.FALSE))
            {
                // Only a FALSE-default mask can exclude. A default block for it means the mask is
                // FALSE everywhere, so this formula is too. With a TRUE default, a default block
                // only means the mask passes every point.
                if (this.mask.isDefaultBlock(blockIndex)) return true;
            }
        }

        // See if the block is reachable by the vehicle;
        // if not, it is impossible that a collision would occur

        if (intersectsTrack(blockIndex, null) == false)
        {
            return true;
        }

        return false;
    }


    /**
     * Returns true if we know that all the points in the indicated tile are filtered out.
     */
    @Override
    public final boolean
        isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex)
        throws Exception
    {
        if (this.mask != null)
        {
            // A mask whose default value is false excludes the tile when the tile is default for it
            if (this.mask.getDefaultAttributeValue().same(AttributeValue.FALSE))
            {
                if (this.mask.isDefaultTile(blockIndex, tileIndex)) return true;
            }
        }

        // See if the point's tile is reachable by the vehicle;
        // if not, it is impossible that a collision would occur

        if (intersectsTrack(null, tileIndex) == false)
        {
            return true;
        }

        return false;
    }


    private boolean
        intersectsTrack(BlockIndex blockIndex, TileIndex tileIndex)
        throws Exception
    {
        SpatialBounds bounds;
        // The tile bounds take precedence when both indexes are given.
        if (tileIndex != null)
        {
            bounds = this.tileGrid.getTileBounds(tileIndex.getGridIndex());
        }
        else
        {
            bounds = this.blockGrid.getTileBounds(blockIndex.getGridIndex());
        }

        // Convert tile bounds to metric uints and extend the bounds by the reach of the vehicle
        bounds.transform(this.crsTransform, false);
        // Extended by the vehicle's full reach, so a segment within maxRadius+margin of any point
        // in the box still intersects it; e.g. 3.16 + 0.5 gives a reach of 3.66.
        bounds.extendMargin(this.maxRadius+this.margin, true);
        OBounds3D box = OBounds3D.fromBounds(bounds);

        // See if the track has anything in common with the tile

        for (int i = 0; i < this.trackSegments.length; i++)
        {
            // One segment is enough; false means no segment comes within reach, so no point here
            // can be selected.
            if (box.hasIntersection(this.trackSegments[i])) return true;
        }

        return false;
    }






    /**
     * Returns the boolean value indicating if the point may collide with the vehicle.
     *
     * <p>
     * The given point is filled with the needed values (see the needsXxx parameters) and belongs to a tile whose bounds
     * are given.
     * The methods fills the <code>value</code> parameter with the boolean value.
     */
    @Override
    public final void
        getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point, AttributeValue value)
        throws Exception
    {
        // Default value is false
        AttributeValue.FALSE.copyTo(value);

        // The mask runs first; a FALSE from it ends the evaluation before any geometry work.
        if (this.mask != null)
        {
            this.mask.getFormulaValue(blockIndex, tileIndex, point, value);
            if (value.same(AttributeValue.FALSE)) return;
            AttributeValue.FALSE.copyTo(value);
        }

        // Fetch the track segments of the tile that contains the point

        if ((tileIndex != this.currentTile))
        {
            // Candidates are rebuilt only when the tile changes, with the same extended box as
            // intersectsTrack, so the points of a tile share one scan of all segments.
            this.currentTile = tileIndex;
            this.candidates.clear();

            SpatialBounds bounds = this.tileGrid.getTileBounds(tileIndex.getGridIndex());

            // Convert tile bounds to metric uints and extend the bounds by the reach of the vehicle
            bounds.transform(this.crsTransform, false);
            bounds.extendMargin(this.maxRadius+this.margin, true);
            OBounds3D box = OBounds3D.fromBounds(bounds);

            // Fetch the intersecting segments

            OLine3D[] segments= this.trackSegments;
            ArrayList<OLine3D> intersecting = this.candidates;

            for (int i = 0; i < segments.length; i++)
            {
                OLine3D segment = segments[i];
                if (box.hasIntersection(segment)) intersecting.add(segment);
            }
        }

        ArrayList<OLine3D> segments = this.candidates;
        int segmentCount;
        // No segment reaches this tile, so there is no axis to test.
        if ((segmentCount = segments.size()) == 0) return;


        // Find the relative position of the point and the closest track axis

        Coord3dDouble coord = new Coord3dDouble(0.0, 0.0, 0.0);
        coord.setX(point.getX());
        coord.setY(point.getY());
        coord.setZ(point.getZ());
        // The point is converted in place to metric units before any distance is measured.
        this.crsTransform.transformTo(coord, coord);
        OPoint3D pointPosition = OPoint3D.fromCoordinate(coord, false);

        double searchRadius = (this.maxRadius+this.margin);
        // Squared so the per-segment 3D distance check needs no square root; e.g. a reach of 3.66
        // gives about 13.4.
        double searchRadiusSquared = searchRadius*searchRadius;
        OPoint3D bestAxisPosition = OPoint3D.create();

        for (int i = 0; i < segmentCount; i++)
        {
            OLine3D candidate = segments.get(i);

            double param = candidate.getProjection(pointPosition);
            // Clamped to [0,1] so the axis position is the nearest point on the segment, not on
            // its infinite line: for (0,0)-(10,0) and point (15,2), 1.5 becomes 1 and the axis
            // point is (10,0).
            if (param < 0) param = 0;
            else
            if (param > 1) param = 1;
            candidate.getPointTo(param, bestAxisPosition);

            if (this.useHeading)
            {
              // Offset the axis position by the lower corner of the heading outline,
              // expressed in the frame of the track segment
            OPoint3D eventPosition = bestAxisPosition;
            OLine3D trackSegment = candidate;

            // forward is the unit direction, lateral = forward × Z, and up = lateral × forward; a
            // segment along +X gives lateral (0,-1,0) and up (0,0,1).
            this.forward.set(trackSegment.getDirection());
            this.forward._setLength(1);
            this.lateral.set(this.forward);
            this.lateral._crossProduct(OPoint3D.UNIT_Z);
            this.lateral._setLength(1);
            this.up.set(this.lateral);
            this.up._crossProduct(this.forward);

            // Calculate the offset

            this.offset.set(eventPosition);
            // The axis point is moved by the heading's lower corner in the segment's frame, and
            // points lower than the result are skipped for this segment.
            this.offset._addScaled(this.lateral, this.headingMinX);
            this.offset._addScaled(this.up, this.headingMinY);

            // See if the point is below the vehicle offset -> do not consider it
            if (this.offset.getZ() > pointPosition.getZ()) continue;
            }

            // Only consider the point if it is close enough to the axis

            if (pointPosition.getSquaredDistance(bestAxisPosition) >= searchRadiusSquared)
                continue;

            // Position of the axis relative to the point
            bestAxisPosition._subtract(pointPosition);
            // bestAxisPosition now holds the axis minus the point, so its negated Z is the point's
            // height above the axis.
            double axisHeight = -bestAxisPosition.getZ();
            double horizontal = Math.sqrt(bestAxisPosition.getX()*bestAxisPosition.getX()+bestAxisPosition.getY()*bestAxisPosition.getY());

            // Calculate the normal to the horizontal projection of the axis
            bestAxisPosition.setZ(0);
            bestAxisPosition._crossProduct(candidate.getDirection());
            // The sign marks the side of travel: for direction (1,0) and point (0,1), the vector
            // is (0,-1), the cross product Z is +1, and the offset becomes negative. Points on the
            // other side stay positive.
            if (bestAxisPosition.getZ() > 0) horizontal = -horizontal;
            // The first segment whose outline holds the point selects it; the remaining segments
            // are not checked.
            if (this.outlineArea.contains(horizontal, axisHeight))
            {
                AttributeValue.TRUE.copyTo(value);
                return;
            }
        }
    }






    /**
     * Creates a default rectangular vehicle.
     *
     * <p>
     * The origin is kept at (0,0).
     */
    public static SPath
        createRectangularVehicle(double length, double forwardDistance, double backwardDistance)
    {
        // x spans -length/2 to length/2 and y spans -backwardDistance to forwardDistance;
        // getFormulaValue reads x as the lateral offset and y as the height above the axis. For
        // example, (2, 3, 1) gives corners (±1, 3) and (±1, -1).
        double half = 0.5*length;
        SPath result = new SPath(CoordinateModel.CM_2D);
        result.moveTo(new Coord2dDouble(-half, forwardDistance));
        result.lineTo(new Coord2dDouble(half, forwardDistance));
        result.lineTo(new Coord2dDouble(half, -backwardDistance));
        result.lineTo(new Coord2dDouble(-half, -backwardDistance));
        result.close();
        return result;
    }



}
