package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewClipBox;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.Task;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A runnable to clip a list of tiles to a view.
 *
 */
final class TileClipper
        implements Task {
    
    /**
     * The CRS transform to the view CRS.
     */
    private CRSTransform transform;
    
    /**
     * The point cloud reader.
     */
    private FileReader reader;
    
    /**
     * The file index in the point cloud reader.
     */
    private int fileIndex;
    
    /**
     * The block index of the tiles.
     */
    private BlockIndex blockIndex;
    
    /**
     * The view.
     */
    private ViewDefinition view;
    
    /**
     * An optional distance range from the view origin.
     */
    private DistanceRange distanceRange;
    
    /**
     * The tile list to complete.
     */
    private ArrayList<TileIndex> tiles;
    
    /**
     * An optional list of excluded tiles.
     */
    private TreeSet<GridPoint3D> excludedTiles;

    /**
     * Create a tile clipper.
     *
     * @param transform the CRS transform to the view CRS
     * @param reader the point cloud reader
     * @param fileIndex the file index in the point cloud reader
     * @param blockIndex the block index of the tiles
     * @param view the view
     * @param distanceRange an optional distance range from the view origin
     * @param tiles the tile list to complete
     * @param excludedTiles an optional list of excluded tiles
     */
    TileClipper(CRSTransform transform,
            FileReader reader,
            int fileIndex,
            BlockIndex blockIndex,
            ViewDefinition view,
            DistanceRange distanceRange,
            ArrayList<TileIndex> tiles,
            TreeSet<GridPoint3D> excludedTiles) {
        
        super();
        
        this.transform = transform;
        this.reader = reader;
        this.fileIndex = fileIndex;
        this.blockIndex = blockIndex;
        this.view = view;
        this.distanceRange = distanceRange;
        this.tiles = tiles;
        this.excludedTiles = excludedTiles;
    }
    
    @Override
    public void runTask() {
        
        try {
            
            // Check whether the view can clip and the tile overlaps it.
            ViewClipBox clipBox = null;
            if (this.view.getViewClip() instanceof ViewClipBox)
                clipBox = (ViewClipBox) this.view.getViewClip();
            Grid3D grid = this.reader.getGeometryReader(this.fileIndex).getRecord().getGrid();
            // The grid is scaled by the file record flags, which gives the grid that the block's
            // grid index refers to; sub-tiles use the unscaled grid.
            Grid3D viewGrid = grid.scale(this.reader.getRecord().getFlags());
            SpatialBounds tileBounds = viewGrid.getTileBounds(this.blockIndex.getGridIndex());
            // The bounds are transformed in place into the view CRS before any comparison with the
            // view.
            tileBounds.transform(this.transform, false);
            // If the whole block misses the clip box, the task returns and none of its sub-tiles
            // are considered.
            if ((clipBox != null) && clipBox.canClip()) {
                if (!clipBox.getBox().hasOverlap(tileBounds))
                    return;
            }
            
            // Check whether the tile is in the distance range.
            OBounds3D tileBounds3 = new OBounds3D();
            tileBounds3.addBounds(tileBounds);
            if ((this.distanceRange != null) && !this.distanceRange.hasBoundsOverlap(
                    tileBounds3, this.view.getProjection().getOrigin()))
                return;
            
            // Check whether the view can see the tile.
            if (!this.view.getProjection().isVisible(tileBounds3, null))
                return;
            
            // Check whether the view can see its sub-tiles.
            TileIndex [] subTiles = this.reader.getDirectoryReader(
                    this.fileIndex).readTiles(this.blockIndex);
            // Each sub-tile is tested with the same checks as the block, in the same order, plus
            // the exclusion check.
            for (TileIndex subTile : subTiles) {
                
                // Compute the sub-tile bounds in the view CRS.
                SpatialBounds subTileBounds = grid.getTileBounds(subTile.getGridIndex());
                subTileBounds.transform(this.transform, false);
                
                // Check whether the sub-tile is clipped.
                if ((clipBox != null) && clipBox.canClip() && !clipBox.getBox().hasOverlap(subTileBounds))
                    continue;
                
                // Check whether the sub-tile is in the distance range.
                OBounds3D subTileBounds3 = new OBounds3D();
                subTileBounds3.addBounds(subTileBounds);
                if ((this.distanceRange != null) && !this.distanceRange.hasBoundsOverlap(
                        subTileBounds3, this.view.getProjection().getOrigin()))
                    continue;
                
                // Check whether the parent of the sub-tile is excluded.
                if ((this.excludedTiles != null) && this.excludedTiles.contains(
                        TileRecord.halve(subTile.getGridIndex())))
                    continue;
                
                // Check whether the view can see the sub-tile.
                if (!this.view.getProjection().isVisible(subTileBounds3, null))
                    continue;
                
                // Add the visible tile to the tile list.
                synchronized (this.tiles) {
                    this.tiles.add(subTile);
                }
            }
        }
        catch (Exception e) {
            // Errors are only printed. Sub-tiles added before the failure stay in the list.
            Message.printError(TileClipper.class.getSimpleName(), e,
                    "Error while clipping tiles to view");
        }
    }
}
