package com.torvibex.orbitx.pointcloud.util;

import com.torvibex.orbit.core.coordinate.CoordinateModel;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.dataset.DataSetDescription;
import com.torvibex.orbit.core.dataset.DataSetUnit;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.definition.AttributeDefinition;
import com.torvibex.orbit.core.model.definition.AttributeSetDefinition;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbit.core.object.attribute.AttributeSet;
import com.torvibex.orbit.core.object.spatial.SpatialPoint;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileDataFilter;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A tile data filter that keeps only the first point within each cell
 * of a finer grid inside each tile.
 */
public final class TileDataFilterDensity implements TileDataFilter {

    /*
    Tiles with fewer points than this are not filtered.
    Use 0 to filter all tiles.
     */
    private int minimumCount;

    /*
    The number of cells along a tile for computing the density.
     */
    private int cellCount;

    /*
    Number of points removed by this filter instance over all tiles.
     */
    private LongCounter removeCounter;

    /*
    Map used to keep track of the tiles and counts
    of the number of points that was reduced.
     */
    private TreeMap<GridPoint3D, Object[]> removeMap;


    /**
     * Construct a TileDataFilterDensity filter.
     * The minimum count indicates that only tiles with at least this count
     * are worth filtering. This can be 0.
     * <p>
     * If the keepRemoveMap flag is true then a remove map will be built, which
     * can then be saved to a separate attributeset file with saveRemoveMap().
     */
    public TileDataFilterDensity(int minimumCount, int cellCount,
            boolean keepRemoveMap) {

        // A minimum of 0 is allowed and means every tile with more than one point is filtered.
        if (minimumCount < 0) {
            throw new IllegalArgumentException("TileDataFilterDensity : Invalid minimum " + minimumCount);
        }

        // cellCount is a divisor for the grid scale, so it must be at least 1.
        if (cellCount <= 0) {
            throw new IllegalArgumentException("TileDataFilterDensity : Invalid cell count " + cellCount);
        }

        this.minimumCount = minimumCount;
        this.cellCount = cellCount;
        this.removeCounter = new LongCounter(0, 1);

        if (keepRemoveMap) {
            // Without a remove map, saveRemoveMap() only prints a message and returns.
            this.removeMap = new TreeMap<>();
        }

    }



    /**
     * Release any resources used by this filter.
     * Specifically the remove map is cleared (but not saved).
     */
    public final void close() {

        // After close(), saveRemoveMap() still runs but writes a model with no objects.
        if (removeMap != null) {
            removeMap.clear();
        }

    }



    /**
     * Return the count of points removed by this filter instance.
     * This value is nonzero after filtering has been applied to the tiles.
     */
    public final long getRemoveCount() {
        return this.removeCounter.get();
    }



    /**
     * Filter the tile points to retain only the first point in each cell
     * of the grid scaled down by the cell count.
     */
    @Override
    public final void filterTileData(String cloudName, Grid3D grid,
            GridPoint3D tile, ArrayList<CloudPoint> tilePoints) throws Exception {

        // Skip tiles with insufficient points. They are not worth filtering.

        if (this.minimumCount > 0 && tilePoints.size() < this.minimumCount) {
            // A minimumCount of 0 disables this check.
            return;
        }

        // Skip tiles with at most one point. There is nothing to filter.

        if (tilePoints.size() <= 1) {
            return;
        }

        // First make a new grid with smaller cells.

        Grid3D densityGrid
                = grid.scale(1.0 / cellCount);

        // Create a point index to store the points.

        GridPoint3D point3D = new GridPoint3D();

        // The tree of cells represents the cells and the first encountered
        // point.

        TreeMap<GridPoint3D, CloudPoint> tileCloudTree
                = new TreeMap<>();


        for (int i = 0; i < tilePoints.size(); i++) {

            CloudPoint point = tilePoints.get(i);

            // point3D is one reusable lookup key that is overwritten for each point. This is why
            // it is copied before being stored as a map key.
            point3D.x = densityGrid.getTileIndexX(point.getX());
            point3D.y = densityGrid.getTileIndexY(point.getY());
            point3D.z = densityGrid.getTileIndexZ(point.getZ());

            // The first point in list order wins its cell. Later points in the same cell are
            // dropped.
            if (tileCloudTree.get(point3D) == null) {
                tileCloudTree.put(point3D.copy(), point);
            }

        }


        int removeCount = tilePoints.size() - tileCloudTree.size();

        if (removeCount > 0) {


            // Only large, noticeably thinned tiles are logged. For example, 12,000 points with
            // 3,000 removed is 25% and is logged.
            if (tilePoints.size() > 10000
                    && (double) removeCount / tilePoints.size() > 0.2) {
                Message.print("TileDataFilterDensity", "Removed " + removeCount + " of " + tilePoints.size()
                        + " from tile (" + tile.x + "," + tile.y + "," + tile.z + ")");
            }

            if (this.removeMap != null) {

                // Create a new count to associate with the removed count.
                // This keeps track of the amount of points removed from
                // how many points.

                Object[] removeCountCompare = removeMap.get(tile);

                // On a repeat call for the same tile, only the removed count accumulates.
                // PointCount keeps the size from the first call.
                if (removeCountCompare == null) {
                    removeCountCompare = new Object[]{
                                new Integer(removeCount),
                                new Integer(tilePoints.size()),};
                    // The tile is copied because the caller may reuse the GridPoint3D it passes
                    // in.
                    removeMap.put(tile.copy(), removeCountCompare);
                } else {
                    Integer removedCount = (Integer) removeCountCompare[0];
                    removeCountCompare[0] = new Integer(removedCount.intValue() + removeCount);
                }

            }

            removeCounter.add(removeCount);

            // Only keep the remaining points. Scrap the old point list.

            tilePoints.clear();
            // The survivors come back in the map's cell key order, not their original list order.
            tilePoints.addAll(tileCloudTree.values());

        }


    }




    /**
     * Save the internal remove map to the specified file.
     * The file name end must be apt for a known point set format.
     */
    public final void saveRemoveMap(String fileName, String targetCrs,
            Grid3D targetGrid) throws Exception {

        if (this.removeMap == null) {
            Message
                    .print("TileDataFilterDensity", "No remove map to save");
            return;
        }

        // Build a minimal attribute set definition for storing a count.

        AttributeDefinition removedPointCount = new AttributeDefinition(
                "RemoveCount",
                null,
                4,
                null);

        AttributeDefinition containingPointCount = new AttributeDefinition(
                "PointCount",
                null,
                4,
                null);

        AttributeSetDefinition asDef = new AttributeSetDefinition(AttributeSetDefinition.DEFAULT_ATTRIBUTESET_ID, "Attributes");
        // The order added here must match the Object[] stored in removeMap: removed count first,
        // then point count.
        asDef.add(removedPointCount);
        asDef.add(containingPointCount);


        // Build a model definition for the attribute set.
        // Make a model of the tree map.

        long modelId = 1;

        ModelDefinition modelDef = new ModelDefinition(modelId,
                "Model",
                CoordinateModel.CM_3D, 1,
                0);
        Model modelRemoves = Model.create(modelDef);
        modelRemoves.getDefinition().addAttributeSet(asDef);


        // Add a point for each tile at the tile center.

        for (GridPoint3D voxelIndex : this.removeMap.keySet()) {

            // Convert the voxel index in integer data to 3D double data.
            Coord3dDouble locVoxel = targetGrid.getTileCenter(voxelIndex);

            // Create a spatial information object to contain the voxel.

            Object[] attributes = removeMap.get(voxelIndex);

            // Tile centres come from targetGrid, so it must be the grid the tile indices were made
            // in. Object ids start at 1 and grow with each added object.
            SpatialInformationObject voxelObject
                    = SpatialInformationObject.create(
                            1 + modelRemoves.getObjectCount(),
                            SpatialPoint.create(CoordinateModel.CM_3D, locVoxel),
                            new AttributeSet(asDef.getId(), 0, attributes));

            modelRemoves.addObject(voxelObject, false);

        }




        // Build the dataset description.

        DataSetDescription description
                = new DataSetDescription(fileName);

        // Set the projection.

        description.setCRS(targetCrs);


        // Save the removed model to the file.

        Message.print("TileDataFilterDensity", "Saving " + modelRemoves.getObjectCount()
                + " density filter counts to '" + fileName + "'");

        // Save the model as part of a dataset.
        DataSetUnit.saveFile(fileName, description, new Model[]{modelRemoves});

    }



}
