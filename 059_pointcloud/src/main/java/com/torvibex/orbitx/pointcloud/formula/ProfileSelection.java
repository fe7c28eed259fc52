package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * This class selects all points within a given range of a profile plane.
 * The profile orientation is defined by two 2D points (p1, p2) and the cut of the
 * pointcloud with the vertical plane (p1, p2) can be anywhere between two (p1b, p2b)
 * vertical planes. The width of the profile dhows how large is the intersection
 * between the pointcloud and the vertical plane (along the vertical plane normal).
 */
public final class ProfileSelection extends AttributeFormula {

    /** Source CRS of this formula */
    private String sourceCrs;

    /** Target metric CRS of this formula */
    private String targetCrs;

    /** Vertical plane defined by the three points */
    private OPlane3D plane;

    /** Profile line between [p1, p2] */
    private OLine3D line;

    /** Width of the profile */
    private double width;

    /** Transformer used to transform the point positions */
    private CRSTransform transform;

    /** Scratch coordinate used for performing geometric tests */
    private Coord3dDouble scratchCoord;

    /** Scratch point1 */
    private OPoint3D scratchPoint1;

    /** Scratch point2 */
    private OPoint3D scratchPoint2;

    /** Multi-level block-based grid of this formula */
    private Grid3D blockGrid;

    /** Multi-level tile-based grid of this formula */
    private Grid3D tileGrid;

    /**
     * Creates a new formula that can be used to calculate the profile selection
     * of points in a point cloud using this profile orientation.
     * @param sourceCrs Common source CRS of the pointclouds this formula is applied to
     * @param targetCrs Target CRS of the pointclouds this formula is applied to
     * @param p1 First point that gives the orientation of the profile
     * @param p2 Second point that gives the orientation of the profile
     * @param p3 Third point that gives the orientation of the profile
     * @param width Width of the profile, must be strictly positive
     */
    protected ProfileSelection(String sourceCrs, String targetCrs,
                               OPoint3D p1, OPoint3D p2, OPoint3D p3, double width) {
        // The width and all distances below are in targetCrs units, so those units must be metric.
        CRS.assertMetricCRS(targetCrs);
        if(width <= 0.0) throw new IllegalArgumentException("ProfileSelection : Invalid profile width " + width);
        this.sourceCrs = sourceCrs;
        this.targetCrs = targetCrs;
        // The plane passes through the three points. For the 2D constructor it is vertical and
        // contains the p1-p2 line.
        plane = new OPlane3D(p1, p2, p3);
        // Projections are compared with 0 and 1 and offset by radius / length, so they are read as
        // fractions of the p1-p2 segment.
        line = new OLine3D(p1, p2, false);
        this.width = width;
        // A transform is always built here, even when both CRS names are the same.
        transform = new CRSTransform(sourceCrs, targetCrs);
        scratchCoord = new Coord3dDouble(0.0, 0.0, 0.0);
        scratchPoint1 = OPoint3D.create();
        scratchPoint2 = OPoint3D.create();
    }

    /**
     * Creates a new profile that uses two 2D points.
     * This constructor builds the third point from a natural 2D profile orientation
     * (p1 and p2)
     * @param sourceCrs Common source CRS of the pointclouds this formula is applied to
     * @param targetCrs Target CRS of the pointclouds this formula is applied to
     * @param p1 First point that gives the orientation of the profile
     * @param p2 Second point that gives the orientation of the profile
     * @param width Width of the profile, must be strictly positive
     */
    public ProfileSelection(String sourceCrs, String targetCrs,
                            OPoint2D p1, OPoint2D p2, double width) {
        // The third point lies directly above p1, which makes the plane vertical. p1 and p2 must
        // differ in XY, or there is no plane and the line length used as a divisor is zero.
        this(sourceCrs, targetCrs,
             new OPoint3D(p1.getX(), p1.getY(), 0.0, false),
             new OPoint3D(p2.getX(), p2.getY(), 0.0, false),
             new OPoint3D(p1.getX(), p1.getY(), 1.0, false), width);
    }

    /**
     * Called before calculating the value of formulas for a given pointcloud level.
     * It can be used to build buffers, stores the pointcloud for future use, etc.
     * It can be called several times if the formula is applied to many levels.
     * @param pointcloud Reader of the pointcloud
     * @param level Level to which the formula is applied
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final void prepareFor(PointCloudReaderMR pointcloud, int level) throws Exception {
        // isDefaultBlock and isDefaultTile read these grids, so this must run for the level before
        // they are called.
        blockGrid = pointcloud.getLevelBlockGrid(level);
        tileGrid = pointcloud.getLevelTileGrid(level);
    }

    /**
     * Gets the default attribute value of this formula.
     * Should be an attribute.
     * @return Value that is considered as default for this formula
     */
    @Override
    public final AttributeValue getDefaultAttributeValue() {
        return FALSE;
    }

    /**
     * This method should return true if the formula uses the geometric
     * position of the points.
     * @return True if the formula uses geometric coordinates
     */
    @Override
    public final boolean needsGeometry() {
        return true;
    }

    /**
     * Returns true if all the points within a given block have the default attribute value.
     * @param block Block being processed
     * @return True if the block has the default attribute value
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final boolean isDefaultBlock(BlockIndex block) throws Exception {
        // This is a conservative bounding-sphere test: sphere center at the box center, radius to
        // the max corner. The block is skipped only when the whole sphere is before p1, after p2,
        // or farther than width from the plane.
        SpatialBounds extent = blockGrid.getTileBounds(block.getGridIndex());
        // The extent is moved into the metric targetCrs before distances are measured against the
        // line and the plane.
        extent.transform(transform, false);
        OPoint3D center = OPoint3D.fromCoordinate(extent.getCenter3D(), false);
        double radius = center.getCoordinateDistance(extent.getMax3D());
        double proj1 = line.getProjection(center);
        // The radius is turned into a fraction of the line. A radius of 5 on a line of length 100
        // gives 0.05, so a center at -0.04 is still tested.
        double proj2 = radius / line.getLength();
        if(proj1 + proj2 < 0.0) return true;
        if(proj1 - proj2 > 1.0) return true;
        if(plane.getDistance(center) - radius > width) return true;
        return false;
    }

    /**
     * Returns true if all the points within a given tile have the default attribute value.
     * @param block Block being processed
     * @param tile Tile being processed
     * @return True if the tile has the default attribute value
     * @throws Exception If anything goes wrong during the operation
     */
    @Override
    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception {
        // This is the same bounding-sphere test as isDefaultBlock, using the tile grid.
        SpatialBounds extent = tileGrid.getTileBounds(tile.getGridIndex());
        extent.transform(transform, false);
        OPoint3D center = OPoint3D.fromCoordinate(extent.getCenter3D(), false);
        double radius = center.getCoordinateDistance(extent.getMax3D());
        double proj1 = line.getProjection(center);
        double proj2 = radius / line.getLength();
        if(proj1 + proj2 < 0.0) return true;
        if(proj1 - proj2 > 1.0) return true;
        if(plane.getDistance(center) - radius > width) return true;
        return false;
    }

    /**
     * Gets the attribute value associated to a given point in the pointcloud.
     * @param block Block being processed
     * @param tile Tile being processed
     * @param point Point being processed
     * @param result Value of the attribute, if changed
     * @throws Exception if anything goes wrong
     */
    @Override
    public final void getFormulaValue(BlockIndex block, TileIndex tile,
                                      CloudPoint point, AttributeValue result) throws Exception {
        // The result is reset to FALSE first, so every early return leaves the point unselected.
        FALSE.copyTo(result);
        scratchCoord.setX(point.getX());
        scratchCoord.setY(point.getY());
        scratchCoord.setZ(point.getZ());
        transform.transformTo(scratchCoord, scratchCoord);
        scratchPoint1.setX(scratchCoord.getX());
        scratchPoint1.setY(scratchCoord.getY());
        scratchPoint1.setZ(scratchCoord.getZ());
        if(plane.getDistance(scratchPoint1) > width) return;
        // Both ends are inclusive: projections of exactly 0 or 1 are selected.
        double projection = line.getProjection(scratchPoint1);
        if(projection < 0.0) return;
        if(projection > 1.0) return;
        TRUE.copyTo(result);
    }

}
