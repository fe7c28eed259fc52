/*
 * Flags each point of a point cloud as true when it falls inside any voxel of a given list, and
 * false otherwise. The constructor merges all voxel bounds into one box. prepareFor must run
 * first, since it stores the reader and level that the block and tile checks read. The block and
 * tile checks, and the per-point value, all move source-CRS geometry into the target CRS and
 * compare it with the voxels, using the merged box as a quick first rejection.
 */
package com.torvibex.app.ext.feature_detection.pointcloud_change;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.formula.AttributeFormula;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;

import java.util.List;

public class ChangeClassifier extends AttributeFormula {

    /**
     * Voxels whose bounds are compared after transforming into targetCrs, so their geometry is
     * taken as being in the target CRS.
     */
    private List<Voxel> voxels;
    /**
     * Union of every voxel's bounds. A point or tile outside it cannot hit any voxel, so the
     * per-voxel loops are skipped.
     */
    private SpatialBounds bounds;
    private String targetCrs;
    private String sourceCrs;
    /**
     * Reader and level stay unset until prepareFor runs.
     */
    private PointCloudReaderMR reader;
    private int level;


    @Override
    public AttributeValue getDefaultAttributeValue() {
        return attribute.getDefaultValue();
    }

    /**
     * Attribute that is written as a boolean and defaults to false. getDefaultAttributeValue
     * returns that default.
     */
    protected PointAttribute attribute = new PointAttribute("signPt", "Is the point sinalized?", 1, new AttributeValue(false));

    protected PointAttribute getAttribute() {
        return attribute;
    }

    /**
     * Creates a new AttributeFormula based on a list of voxels
     * @param voxels   list of voxels
     */
    public ChangeClassifier(List<Voxel> voxels, String targetCrs, String sourceCrs) {
        this.voxels = voxels;
        this.targetCrs = targetCrs;
        this.sourceCrs = sourceCrs;

        this.bounds = new SpatialBounds();
        // A null list leaves the bounds as freshly constructed, with nothing added.
        if(this.voxels != null) {
            for(Voxel voxel : this.voxels) {
                this.bounds.add(voxel.getBounds());
            }
        }
    }

    public boolean needsGeometry() {
        return true;
    }



    @Override
    public void prepareFor(PointCloudReaderMR reader, int level) throws Exception {
        // Stored here because isDefaultBlock and isDefaultTile look up grids for this level on
        // this reader.
        this.level = level;
        this.reader = reader;
        Message.print(PointCloudChangeDetector.MODULE, "Loading level " +  this.level + ", with " + this.reader.getBlockIndexes(this.level).length + " block.");
    }

    @Override
    public boolean isDefaultBlock(BlockIndex blockIndex) throws Exception {
        // Bounds of the block's cell in the level's block grid, in the source CRS until
        // transformed below.
        SpatialBounds tileBounds = reader.getLevelBlockGrid(level).getTileBounds(blockIndex.getGridIndex());
        tileBounds.transformCRS (sourceCrs, targetCrs);
        // Cheap test against the merged box first; only on overlap is each voxel checked.
        if(bounds.hasOverlap3D(tileBounds)) {
            for(Voxel voxel : voxels) {
                if(voxel.getBounds().hasOverlap3D(tileBounds)) {
                    return false; // It intersects the area of interest, it is not a default block
                }
            }
        }
        // No voxel overlaps this block.
        return true;
    }

    @Override
    public boolean isDefaultTile(BlockIndex blockIndex, TileIndex tileIndex) throws Exception {
        // Same test as isDefaultBlock, but on the tile grid cell of this level.
        SpatialBounds tileBounds = reader.getLevelTileGrid(level).getTileBounds(tileIndex.getGridIndex());
        tileBounds.transformCRS (sourceCrs, targetCrs);
        if(bounds.hasOverlap3D(tileBounds)) {
            for(Voxel voxel : voxels) {
                if(voxel.getBounds().hasOverlap3D(tileBounds)) {
                    return false; // It intersects the area of interest, it is not a default tile
                }

            }
        }
        return true;
    }


    @Override
    public void getFormulaValue(BlockIndex blockIndex, TileIndex tileIndex, CloudPoint point, AttributeValue value) throws Exception {

        // The point is moved into the voxels' CRS before any containment test.
        Coord3dDouble coordinate = CRSTransform.transformCoordinate(point.getCoordinate(), sourceCrs, targetCrs);
        if(bounds.contains3D(coordinate)) {
            for(Voxel voxel : this.voxels) {
                if(voxel.contains(coordinate)) {
                    // The first containing voxel decides; the others are not checked.
                    value.setBoolean(true);
                    return;
                }
            }
        }
        // Reached when the point lies outside the merged box or outside every voxel.
        value.setBoolean(false);


    }




}
