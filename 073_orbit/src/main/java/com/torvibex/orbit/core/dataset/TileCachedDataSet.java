package com.torvibex.orbit.core.dataset;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelMerger;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.spatial.CRSSpatialBounds;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * This class is a wrapper dataset definition that adds
 * an in-memory block caching to the dataset access.
 * <p>
 * The cached dataset is divided into square tiles of
 * the given tile size, and the caching is done only for
 * the listed tiles. Cells that have not been accessed
 * for a while are unloaded when a new block is loaded.
 */
public final class TileCachedDataSet extends WrapperDataSet {
    // The wrapped dataset
    private DataSet dataSet;
    // The cache tile size
    private double tileSize;
    // The bounds and CRS of the dataset
    private CRSSpatialBounds cachedBounds;
    // The minimum corner of the cached bounds
    private OPoint2D origin;
    // The cache column count
    private int columnCount;
    // The cache row count
    private int rowCount;
    // The tile cache, indexed by tile row:column
    private TreeMap<String, TileCachedCell> cells;

    /**
     * Create the cache wrapper dataset.
     *
     * @param dataSet The wrapped dataset
     * @param tileSize The cache tile size
     *
     * @exception Exception In case of error
     */
    public TileCachedDataSet(DataSet dataSet, double tileSize)
            throws Exception {
        if (dataSet == null) {
            throw new IllegalArgumentException(
                    "TileCachedDataSet : Dataset is null");
        }
        // A tile size of zero or less is rejected, because it is used as a divisor for the grid
        // below.
        if (tileSize <= 0.0) {
            throw new IllegalArgumentException(
                    "TileCachedDataSet : Invalid cache tilesize " + tileSize);
        }
        this.dataSet = dataSet;
        this.tileSize = tileSize;
        // The CRS and bounds are read once, here. The grid does not follow later changes to the
        // wrapped dataset's extent.
        this.cachedBounds =
                new CRSSpatialBounds(this.dataSet.getDataSetDescription().getCRS(),
                        this.dataSet.getBounds());
        this.origin = new OPoint2D(cachedBounds.getBounds().getMinX(),
                cachedBounds.getBounds().getMinY(), false);
        // Example: minX 0, maxX 900, tileSize 250 gives 1 + floor(3.6) = 4 columns. A max lying
        // exactly on a tile edge adds one more tile, so maxX 1000 gives 5.
        this.columnCount =
                1 + (int) Math.floor((cachedBounds.getBounds().getMaxX() -
                        origin.getX()) / this.tileSize);
        this.rowCount =
                1 + (int) Math.floor((cachedBounds.getBounds().getMaxY() -
                        origin.getY()) / this.tileSize);
        this.cells = new TreeMap<String, TileCachedCell>();
        Message.print("TileCachedDataSet", "Created tile cache " +
                "for dataset '" + dataSet.getDataSetName() + "' (crs " +
                cachedBounds.getCRS() + ")");
        Message.print("TileCachedDataSet", "Dataset bounds are " +
                cachedBounds.getBounds());
        Message.print("TileCachedDataSet", "Tile size is " + tileSize);
        Message.print("TileCachedDataSet", "Tile count is " +
                (this.columnCount) + "x" + (this.rowCount) +
                " (" + (this.columnCount * this.rowCount) + " total)");
    }

    /**
     * Get the wrapped dataset instance.
     *
     * @return The wrapped dataset
     *
     * @exception Exception In case of error
     */
    @Override
    protected final DataSet getWrappedDataSet()
            throws Exception {
        return dataSet;
    }

    /**
     * Check if a model has blocks.
     *
     * @param modelId A model identifier
     *
     * @return
     *     True if the specified model has blocks.
     *
     * @exception Exception In case of error
     */
    @Override
    public final boolean hasModelBlocks(long modelId)
            throws Exception {
        // Every model id reports blocks; the model definition is not consulted here.
        checkOpen();
        // We support block operations on all models.
        return true;
    }

    /**
     * List the keys of the cache tiles covered by the given bounds
     * and/or by the fetch radius of the view definition.
     *
     * @param modelId A model identifier
     * @param viewDefinition The optional view definition, used
     *         to filter blocks that are outside of the view
     * @param bounds The optional expected bounds of the blocks; may be null
     *
     * @return The list of block keys ("row:column"), empty if no
     *         block matches
     *
     * @exception Exception In case of error
     */
    @Override
    public final ArrayList<String> listModelBlocks(long modelId,
            ViewDefinition viewDefinition,
            CRSSpatialBounds bounds)
            throws Exception {
        checkOpen();
        ArrayList<String> blocks = new ArrayList<String>();
        ModelDefinition def = dataSet.getModelDefinition(modelId);
        if (def == null) {
            return blocks;
        }
        // Determine cache tile range using bounds and/or view definition
        int minColumn = 0, maxColumn = columnCount;
        int minRow = 0, maxRow = rowCount;
        boolean fetch = false;
        if (bounds != null) {
            // Invalid bounds give an empty list rather than the whole grid.
            if (!bounds.getBounds().isValid()) {
                return blocks;
            }
            CRSSpatialBounds localBounds =
                    bounds.transformTo(cachedBounds.getCRS());
            Message.print("TileCachedDataSet", "Listing tiles at " +
                    localBounds.getBounds());
            // The column and row ranges are half-open, and the +1 on the maximum includes the tile
            // holding the max edge. Example: origin 0, size 250, minX 260, maxX 740 gives columns
            // 1 to 3, exclusive, which is columns 1 and 2.
            minColumn = (int) Math.floor(
                    (localBounds.getBounds().getMinX() - origin.getX()) / tileSize);
            minRow = (int) Math.floor(
                    (localBounds.getBounds().getMinY() - origin.getY()) / tileSize);
            maxColumn = 1 + (int) Math.floor(
                    (localBounds.getBounds().getMaxX() - origin.getX()) / tileSize);
            maxRow = 1 + (int) Math.floor(
                    (localBounds.getBounds().getMaxY() - origin.getY()) / tileSize);
            fetch = true;
        }
        // A positive fetch radius replaces the bounds-derived range completely; the two ranges are
        // not intersected.
        if ((viewDefinition != null) &&
                (viewDefinition.getFetchRadius() > 0.0)) {
            Coord3dDouble coord = viewDefinition.getFetchOrigin();
            // When no fetch origin is available, we use the view position instead
            if (coord == null)
                coord = viewDefinition.getOrigin3D();
            // The fetch centre is moved into the dataset CRS, and the radius is then added in that
            // CRS's units.
            coord = CRSTransform.transformCoordinate(coord,
                            viewDefinition.getCRS(), cachedBounds.getCRS());
            Message.print("TileCachedDataSet", "Listing tiles at (" +
                    coord.getX() + "," + coord.getY() + ") radius " +
                    viewDefinition.getFetchRadius());
            minColumn = (int) Math.floor(
                    ((coord.getX() - origin.getX()) -
                            viewDefinition.getFetchRadius()) / tileSize);
            minRow = (int) Math.floor(
                    ((coord.getY() - origin.getY()) -
                            viewDefinition.getFetchRadius()) / tileSize);
            maxColumn = 1 + (int) Math.floor(
                    ((coord.getX() - origin.getX()) +
                            viewDefinition.getFetchRadius()) / tileSize);
            maxRow = 1 + (int) Math.floor(
                    ((coord.getY() - origin.getY()) +
                            viewDefinition.getFetchRadius()) / tileSize);
            fetch = true;
        }
        // With neither usable bounds nor a positive radius, no blocks are listed.
        if (!fetch) {
            return blocks;
        }
        // The range is clamped to the grid. A range lying wholly outside it ends with min >= max
        // and yields no keys.
        if (minColumn < 0) {
            minColumn = 0;
        }
        if (minRow < 0) {
            minRow = 0;
        }
        if (maxColumn > columnCount) {
            maxColumn = columnCount;
        }
        if (maxRow > rowCount) {
            maxRow = rowCount;
        }
        SpatialBounds tileSpatialBounds = new SpatialBounds();
        for (int y = minRow; y < maxRow; y++) {
            for (int x = minColumn; x < maxColumn; x++) {
                // The visibility filter applies only when a view definition is given. With bounds
                // alone, every tile in range is kept.
                if (viewDefinition != null) {
                    tileSpatialBounds.clear();
                    // The tile corners are built at the view's default Z in the dataset CRS and
                    // converted to the view CRS before the visibility test.
                    tileSpatialBounds.addXYZ(origin.getX() + (x * tileSize),
                            origin.getY() + (y * tileSize),
                            viewDefinition.getDefaultZ());
                    tileSpatialBounds.addXYZ(origin.getX() +
                                    ((x + 1) * tileSize),
                            origin.getY() +
                                    ((y + 1) * tileSize),
                            viewDefinition.getDefaultZ());
                    tileSpatialBounds.transformCRS(
                            cachedBounds.getCRS(), viewDefinition.getCRS());
                    if (!viewDefinition.isVisible(tileSpatialBounds,
                            null, null)) {
                        continue;
                    }
                }
                // The key is "row:column", row first. getModelBlockBounds() and the cells map both
                // rely on this format.
                blocks.add(y + ":" + x);
            }
        }
        Message.print("TileCachedDataSet", "Listed " + blocks.size() + " blocks");
        return blocks;
    }

    /**
     * Compute the bounds of a block that is part of a model.
     *
     * @param modelId Model identifier
     * @param blockKey The block key
     *
     * @return
     *     The block bounds
     *
     * @exception Exception In case of error
     */
    @Override
    public final SpatialBounds getModelBlockBounds(long modelId,
            String blockKey)
            throws Exception {
        checkOpen();
        ModelDefinition def = dataSet.getModelDefinition(modelId);
        if (def == null) {
            return new SpatialBounds();
        }
        // Compute block bounds
        int pos = blockKey.indexOf(":");
        // The key must be "row:column" as listed above. Integer.parseInt throws
        // NumberFormatException on non-numeric parts.
        int row = Integer.parseInt(Strings.substring(blockKey, 0, pos));
        int column = Integer.parseInt(Strings.substringFrom(blockKey, pos + 1));
        SpatialBounds blockBounds = new SpatialBounds();
        // Z is fixed at 0. Example: origin (0,0), size 250, key "2:1" gives the box (250,500) to
        // (500,750).
        blockBounds.addXYZ(origin.getX() + (column * tileSize),
                origin.getY() + (row * tileSize), 0.0);
        blockBounds.addXYZ(origin.getX() + ((column + 1) * tileSize),
                origin.getY() + ((row + 1) * tileSize), 0.0);
        return blockBounds;
    }

    /**
     * Get the number of objects of the specified block
     * in the model, as currently cached.
     *
     * @param modelId Model identifier
     * @param blockKey The block key
     *
     * @return
     *     The block object count, 0 if the block is not cached
     *
     * @exception Exception In case of error
     */
    @Override
    public final long getModelBlockObjectCount(long modelId,
            String blockKey)
            throws Exception {
        checkOpen();
        ModelDefinition def = dataSet.getModelDefinition(modelId);
        if (def == null) {
            return 0L;
        }
        // Locate the cell
        TileCachedCell cell = cells.get(blockKey);
        if (cell == null) {
            return 0L;
        }
        // Locate cell model
        Model model = cell.findModel(modelId);
        if (model == null) {
            return 0L;
        }
        return Numbers.intToLong(model.getObjectCount());
    }

    /**
     * Get one of the block of a model.
     *
     * @param modelId Model identifier
     * @param blockKey Block identifier
     *
     * @return
     *     The model
     *
     * @exception Exception In case of error
     */
    @Override
    public final Model getModelBlock(long modelId,
            String blockKey)
            throws Exception {
        checkOpen();
        ModelDefinition def = dataSet.getModelDefinition(modelId);
        if (def == null) {
            return null;
        }
        // Locate the cell
        TileCachedCell cell = cells.get(blockKey);
        // A missing cell is created and registered before loading, and an existing cell has its
        // access time refreshed. Either way, the requested cell survives the expiry sweep below.
        if (cell == null) {
            cell = new TileCachedCell();
            cells.put(blockKey, cell);
        } else {
            cell.updateAccessTime();
        }
        // Locate cell model
        Model model = cell.findModel(modelId);
        // A model already cached in the cell is returned without reloading. Only a first request
        // for this model and cell reaches the wrapped dataset.
        if (model == null) {
            Message.print("TileCachedDataSet", "Loading block '" + blockKey +
                    "' of model " + modelId +
                    " of dataset '" + dataSet.getDataSetName() + "'");
            // Load the model for the specified cell (that's the actual caching)
            SpatialBounds spatialBounds = getModelBlockBounds(modelId, blockKey);
            // The load is limited to a view covering exactly this tile, in the dataset CRS.
            ViewDefinition viewDef =
                    ViewDefinition.createForBounds(spatialBounds, cachedBounds.getCRS());
            model = ModelMerger.createModelForView(dataSet, modelId, viewDef);
            // Fall back to an empty model
            if (model == null) {
                // An empty model is stored in place of null, so the tile is not fetched again on
                // every call.
                model = Model.create(def);
            }
            cell.addModel(model);
            // Unload the cells whose last access is older than the expiration delay
            double expirationDate = Times.currentTime() - 15.0 * 60.0;
            // Keys are collected first and removed afterwards, because removing from the TreeMap
            // while iterating its keySet would throw ConcurrentModificationException.
            ArrayList<String> expiredTiles = new ArrayList<String>();
            for (String key : cells.keySet()) {
                TileCachedCell aCell = cells.get(key);
                if (aCell == null) {
                    continue;
                }
                if (aCell.getLastAccessTime() < expirationDate) {
                    expiredTiles.add(key);
                }
            }
            if (expiredTiles.size() > 0) {
                Message.print("TileCachedDataSet", "Unloading " +
                        expiredTiles.size() +
                        " blocks of dataset '" +
                        dataSet.getDataSetName() + "'");
                for (String key : expiredTiles) {
                    // The models of a removed cell are dropped and are loaded again on the next
                    // request for that block.
                    cells.remove(key);
                }
            }
        }
        return model;
    }

}
