/*
 * Decides which tile index records of one tile block fall inside a view, appending them to a list
 * that other callers may share. runTask first tests the whole block's bounds, after CRS transform,
 * against the optional distance range around the view origin and then against the view projection;
 * a block that fails either test is dropped without reading its records. Otherwise the block's
 * records come from the reader's tile directory, and each is tested the same way plus against the
 * optional set of excluded tiles.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.Task;

import java.util.ArrayList;
import java.util.TreeSet;

/** Class for testing tile index batches for visibility. */
final class TileClipper implements Task {
    private CRSTransform transform;
    private OPCReader reader;
    private TileBlock block;
    private ViewProjection viewProjection;
    private DistanceRange distanceRange;
    /**
     * Shared output list; additions hold this list's own monitor, so several clippers can append
     * to one list at once.
     */
    private ArrayList<TileIndexRecord> records;
    /**
     * May be null, which excludes nothing; matched against MRMaker.toGridPoint of each record.
     */
    private TreeSet<GridPoint3D> excludedTiles;

    /**
     * Constructor.
     * @param transform Coordinate transform.
     * @param reader OPC reader.
     * @param block Tile block.
     * @param viewProjection View projection.
     * @param distanceRange Distance range.
     * @param records Receives the visible tile index records.
     * @param excludedTiles Set of tiles that should be excluded from results.
     */
    TileClipper(CRSTransform transform, OPCReader reader, TileBlock block,
        ViewProjection viewProjection, DistanceRange distanceRange,
        ArrayList<TileIndexRecord> records,
        TreeSet<GridPoint3D> excludedTiles) {
        this.transform = transform;
        this.reader = reader;
        this.block = block;
        this.viewProjection = viewProjection;
        this.distanceRange = distanceRange;
        this.records = records;
        this.excludedTiles = excludedTiles;
    }

    @Override
    public final void runTask() {
        try {
            OBounds3D vb;
            {
                SpatialBounds b = block.getBounds();
                b.transform(transform, false);
                vb = OBounds3D.fromBounds(b);
            }
            // A null distance range means no distance limit, so only the visibility test applies.
            if (distanceRange != null) {
                if (!distanceRange.hasBoundsOverlap(vb,
                    viewProjection.getOrigin())) {
                    return;
                }
            }
            if (!viewProjection.isVisible(vb, null)) {
                return;
            }
            // Records are gathered into a local list first, so the shared list is never locked
            // while the tile directory is being read.
            ArrayList<TileIndexRecord> r2 = new ArrayList<TileIndexRecord>();
            reader.getTileDirectory().collectRecords(reader, block, r2);
            Grid3D grid = reader.getHeader().getGrid();
            // Each record is tested again because a record's bounds can lie outside the view even
            // when its block's bounds overlap it.
            for (TileIndexRecord r : r2) {
                SpatialBounds b = r.getBounds(grid);
                b.transform(transform, false);
                vb = OBounds3D.fromBounds(b);
                if (distanceRange != null) {
                    if (!distanceRange.hasBoundsOverlap(vb,
                        viewProjection.getOrigin())) {
                        continue;
                    }
                }
                if (excludedTiles != null) {
                    if (excludedTiles.contains(MRMaker.toGridPoint(r))) {
                        continue;
                    }
                }
                if (viewProjection.isVisible(vb, null)) {
                    synchronized (records) {
                        records.add(r);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown; records already appended before the failure
            // stay in the shared list.
            Message.printError("TileClipper",
                "Error while clipping tiles to view");
        }
    }
}
