/*
 * Marks a point TRUE when, after its coordinates are converted from the source to the target CRS,
 * it lies strictly on the positive side of the plane. prepareFor must run first for each level,
 * because the block and tile tests read the grids it stores. Coordinate and point buffers are
 * reused on every call, so one instance should not evaluate points from several threads at once.
 */
package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPlane3D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

/**
 * Select the points on the positive side of a plane in space
 */
public final class PlaneSelection extends AttributeFormula
{

    public PlaneSelection(String sourceCRS, String targetCRS, OPlane3D plane)
    {
	this.sourceCrs = sourceCRS;
	this.targetCrs = targetCRS;
	this.plane = plane;

	// The CRS transform is built once here and reused for every point, block and tile.
	transform = new CRSTransform(sourceCRS, targetCRS);
	scratchCoord = new Coord3dDouble(0., 0., 0.);
	transformedPoint = OPoint3D.create();
	scratchPoint = OPoint3D.create();
    }

    public final void prepareFor(PointCloudReaderMR reader, int level) throws Exception
    {
	blockGrid = reader.getLevelBlockGrid(level);
	tileGrid = reader.getLevelTileGrid(level);
    }

    public final AttributeValue getDefaultAttributeValue() { return FALSE; }

    public final boolean needsGeometry() { return true; }

    public final boolean isDefaultBlock(BlockIndex block) throws Exception
    {
	SpatialBounds blockBounds = blockGrid.getTileBounds(block.getGridIndex());
	blockBounds.transform(transform, false);
	OPoint3D blockCenter = OPoint3D.fromCoordinate(blockBounds.getCenter3D(), false);
	// The radius from the center to the max corner bounds a sphere that contains the whole box.
	double radiusToCorner = blockCenter.getCoordinateDistance(blockBounds.getMax3D());

        // A center on the positive side means some points may be selected.
        if (plane.getValue(blockCenter) > 0.)
            return false;

        // The bounding sphere may cross the plane
        if (plane.getDistance(blockCenter) < radiusToCorner)
            return false;

        // Otherwise the whole box lies on the non-positive side. For example, distance 3 with
        // radius 2 is default, while distance 3 with radius 5 is not.
        return true;
    }

    public final boolean isDefaultTile(BlockIndex block, TileIndex tile) throws Exception
    {
	SpatialBounds tileBounds = tileGrid.getTileBounds(tile.getGridIndex());
	tileBounds.transform(transform, false);
	OPoint3D tileCenter = OPoint3D.fromCoordinate(tileBounds.getCenter3D(), false);
	double radiusToCorner = tileCenter.getCoordinateDistance(tileBounds.getMax3D());

        if (plane.getValue(tileCenter) > 0.)
            return false;

        // Applies the same sphere test as for blocks, using the tile's bounds.
        if (plane.getDistance(tileCenter) < radiusToCorner)
            return false;

        return true;
    }

    public final void getFormulaValue(BlockIndex block, TileIndex tile, CloudPoint point,
      AttributeValue result) throws Exception
    {
	scratchCoord.setX(point.getX());
	scratchCoord.setY(point.getY());
	scratchCoord.setZ(point.getZ());
        // Source and target are the same object, so the point is converted in place.
        transform.transformTo(scratchCoord, scratchCoord);

	transformedPoint.setX(scratchCoord.getX());
	transformedPoint.setY(scratchCoord.getY());
	transformedPoint.setZ(scratchCoord.getZ());

	// A value of exactly 0, meaning a point on the plane, gives FALSE.
	if (plane.getValue(transformedPoint) > 0.)
	    TRUE.copyTo(result);
	else
	    FALSE.copyTo(result);
    }

    private String sourceCrs, targetCrs;
    private CRSTransform transform;
    private OPlane3D plane;
    private Coord3dDouble scratchCoord;
    private OPoint3D transformedPoint, scratchPoint;
    private Grid3D blockGrid, tileGrid;

}
