package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.CRS;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.orbit.core.render.ViewProjection;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.orbitx.pointcloud.model.BlockIndex;
import com.torvibex.orbitx.pointcloud.model.DistanceRange;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.task.TaskManager;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Class for reading and navigating tile and block directory data.
 */
final class DirectoryReader {

    private FileReader fileReader;
    private int groupIndex;
    // cache tile and block directory parts
    private ContainerFilePart tileDirectoryPart;
    /**
     * Both directory parts are looked up once here and reused by every tile and block read.
     */
    private ContainerFilePart blockDirectoryPart;
    // file structure data
    private DirectoryRecord directoryRecord;
    /**
     * Holds an empty array until readBlocks succeeds, so the search methods loop over no blocks
     * before that.
     */
    private BlockIndex[] blocks;

    /**
     * Constructs a DirectoryReader instance.
     *
     * @param fileReader
     * @param groupIndex
     * @throws Exception
     */
    DirectoryReader(FileReader fileReader, int groupIndex)
            throws Exception {
        this.fileReader = fileReader;
        this.groupIndex = groupIndex;

        // cache the tile and block directory parts
        tileDirectoryPart = fileReader.getContainer().getPart(groupIndex + ".tile.directory");
        // Part names are built from the group index, e.g. group 2 gives "2.tile.directory" and
        // "2.block.directory".
        blockDirectoryPart = fileReader.getContainer().getPart(groupIndex + ".block.directory");

        // initially we have no directory record
        directoryRecord = null;
        // or blocks
        blocks = new BlockIndex[0];
    }

    /**
     * Return the directory record.
     *
     * @return DirectoryRecord
     */
    final DirectoryRecord getDirectoryRecord() {
        return directoryRecord;
    }

    /**
     * Return the block index array.
     *
     * @return BlockIndex[]
     */
    final BlockIndex[] getBlocks() {
        return blocks;
    }

    /**
     * Load the directory record, readyng the tile blocks to be accessed.
     *
     * @throws Exception
     */
    final DirectoryReader loadDirectory(boolean readBlocks, FileContents fileContents)
            throws Exception {
        ContainerFilePart directoryPart = fileReader.getContainer().getPart(groupIndex + ".directory");
        // Returns null when the contents are not yet available, after only requesting the bytes;
        // the count checks are then skipped.
        directoryRecord = DirectoryRecord.read(directoryPart.getFileAccess(), directoryPart.getOffset(), directoryPart.getSize(), fileContents);
        if (directoryRecord != null) {
            // the directory counts must fit in the tile and block directory parts
            checkTileRange(0, directoryRecord.getTileCount());
            // Rejects negative counts and counts larger than the block directory's byte size
            // before any array is sized from them.
            checkBlockCount(directoryRecord.getBlockCount(), blockDirectoryPart.getSize());
        }
        // Reading blocks uses the directory record's counts, so it has to follow the record read.
        if (readBlocks) readBlocks(fileContents);
        return this;
    }

    /**
     * Check that a range of tile records lies within the tile directory part.
     *
     * @param firstTile
     * @param tileCount
     */
    private void checkTileRange(int firstTile, int tileCount) {
        // Each tile record is 16 bytes, e.g. a 4800-byte tile directory holds 300 tiles.
        long maxTiles = tileDirectoryPart.getSize() / 16;
        // The sum is done in long so a large first tile plus count cannot wrap around int and pass
        // the check.
        if (firstTile < 0 || tileCount < 0 || (long) firstTile + (long) tileCount > maxTiles) {
            throw new RuntimeException("DirectoryReader : Invalid tile range " + firstTile +
                    " + " + tileCount + " for " + maxTiles + " tiles");
        }
    }

    /**
     * Check that a block count fits in the available block directory bytes.
     *
     * @param blockCount
     * @param availableBytes
     */
    private static void checkBlockCount(int blockCount, long availableBytes) {
        if (blockCount < 0 || blockCount > availableBytes) {
            throw new RuntimeException("DirectoryReader : Invalid block count " + blockCount);
        }
    }

    /**
     * Read the block index blocks array from the file.
     *
     * @param fileContents
     * @throws Exception
     */
    final BlockIndex[] readBlocks(FileContents fileContents)
            throws Exception {
        FileAccess fileAccess = blockDirectoryPart.getFileAccess();
        // First pass only requests the block directory bytes and returns null, leaving blocks
        // unchanged; the caller calls again once the contents are available.
        if (!fileContents.isAvailable()) {
            fileContents.requestFilePart(fileAccess.getFileName(), fileAccess.getFileLength(), blockDirectoryPart.getOffset(), Numbers.longToInt(blockDirectoryPart.getSize()));
            return null;
        }
        byte[] fileBuffer = fileContents.readFilePart(fileAccess.getFileName(), blockDirectoryPart.getOffset(), Numbers.longToInt(blockDirectoryPart.getSize()));

        // allocate an array of block index records
        checkBlockCount(directoryRecord.getBlockCount(), fileBuffer.length);
        checkTileRange(0, directoryRecord.getTileCount());
        // The field is replaced before the totals are checked below, so it keeps the new array
        // even when a check throws.
        blocks = new BlockIndex[directoryRecord.getBlockCount()];
        // create an input stream to read from the buffer
        ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBuffer, 0, fileBuffer.length);
        // entry data running totals
        long blockPointIndex = 0;
        // Running totals give each block the tile and point index at which it starts, e.g. blocks
        // of 10 and 5 tiles start at tiles 0 and 10.
        int blockTileIndex = 0;
        // for each block index
        for (int b = 0; b < blocks.length; b++) {
            // read the next block index
            BlockIndex block = BlockRecord.readBlockIndex(groupIndex, inputStream, b, blockTileIndex, blockPointIndex);
            // store it in the block array
            blocks[b] = block;
            // update running index totals
            blockTileIndex += block.getTileCount();
            blockPointIndex = Numbers.addLong(blockPointIndex, block.getPointCount());
        }
        // close the input stream
        inputStream.close();

        // validate block array point and tile totals against directory information
        if (directoryRecord.getTileCount() != blockTileIndex) {
            throw new RuntimeException("DirectoryReader : Expected " + directoryRecord.getTileCount() +
                    " tiles, not " + blockTileIndex);
        } else if (!Numbers.equalsLong(blockPointIndex, directoryRecord.getPointCount())) {
            throw new RuntimeException("DirectoryReader : Expected " + directoryRecord.getPointCount() +
                    " points, not " + blockPointIndex);
        }

        return blocks;
    }

    /**
     * Read the tile index blocks for a particular block index.
     *
     * @throws Exception
     */
    final TileIndex[] readTiles(BlockIndex block)
            throws Exception {
        // get the first tile and tile count of the block, each tile record is 16 bytes
        int blockTileIndex = block.getTileIndex();
        int blockTileCount = block.getTileCount();
        // Validates the block's tile range before the read size and offset are derived from it.
        checkTileRange(blockTileIndex, blockTileCount);
        // Byte offset of the block's first tile inside the tile directory, e.g. tile 25 starts at
        // 16 * 25 = 400.
        long tileIndexStreamPosition = Numbers.mulLongInt(
                Numbers.intToLong(16), blockTileIndex);

        // create the array of tile index records
        TileIndex[] tiles = new TileIndex[blockTileCount];

        // allocate a byte buffer and read the block index bytes into the buffer
        byte[] buffer = Numbers.allocateByteArray(blockTileCount << 4);
        FileAccess fileAccess = tileDirectoryPart.getFileAccess();

        // Reads directly through the part's file access at the part offset plus the tile offset,
        // without going through FileContents.
        fileAccess.read(Numbers.addLong(tileDirectoryPart.getOffset(), tileIndexStreamPosition), buffer, 0, buffer.length);

        // create an input stream to read from the buffer
        ByteArrayInputStream inputStream = new ByteArrayInputStream(buffer, 0, buffer.length);
        // entry data running totals
        long pointIndex = block.getPointIndex();
        // Tile and point indexes continue from the block's start, so tiles get file-wide indexes
        // rather than indexes within the block.
        int tileIndex = blockTileIndex;

        for (int n = 0; n < blockTileCount; n++) {
            // read the next tile index
            TileIndex tile = new TileIndex(groupIndex, tileIndex, new GridPoint3D(0, 0, 0), 0, 0);
            block.getIndex();
            TileRecord.readIndex(tile, groupIndex, inputStream, tileIndex, pointIndex);
            // store it in the tile array
            tiles[n] = tile;
            // update running index totals
            tileIndex++;
            pointIndex = Numbers.addLongInt(pointIndex, tile.getPointCount());
        }
        // close the input stream
        inputStream.close();

        // validate tile array point total against block index record
        long pointCount = Numbers.subLong(pointIndex, block.getPointIndex());
        if (!Numbers.equalsLong(pointCount, block.getPointCount())) {
            throw new RuntimeException("DirectoryReader : Expected " + block.getPointCount() +
                    " points, not " + pointCount +
                    " in " + blockTileCount + " tiles of block " +
                    block.getIndex());
        }

        return tiles;
    }

    /**
     * Read the tile index blocks for a particular block index.
     *
     * @throws Exception
     */
    final TileIndex[] readTilesWithContents(BlockIndex block, FileContents fileContents)
            throws Exception {
        // get the first tile and tile count of the block, each tile record is 16 bytes
        int blockTileIndex = block.getTileIndex();
        int blockTileCount = block.getTileCount();
        checkTileRange(blockTileIndex, blockTileCount);

        String fileName = tileDirectoryPart.getFileAccess().getFileName();
        // The file length comes from the container, while the file name comes from the tile
        // directory part.
        long fileLength = fileReader.getContainer().getFileLength();
        // Absolute position of the block's tiles: part offset plus 16 bytes per preceding tile.
        long tileDirectoryStreamPosition = Numbers.addLong(tileDirectoryPart.getOffset(), Numbers.mulLongInt(Numbers.intToLong(16), blockTileIndex));
        int tileDirectoryStreamLength = blockTileCount << 4;
        // First pass only requests this block's tile bytes and returns null; callers must treat
        // null as not yet read.
        if (!fileContents.isAvailable()) {
            fileContents.requestFilePart(fileName, fileLength, tileDirectoryStreamPosition, tileDirectoryStreamLength);
            return null;
        }

        byte[] fileBuffer = fileContents.readFilePart(fileName, tileDirectoryStreamPosition, tileDirectoryStreamLength);

        // create the array of tile index records
        TileIndex[] tiles = new TileIndex[blockTileCount];

        // create an input stream to read from the buffer
        ByteArrayInputStream inputStream = new ByteArrayInputStream(fileBuffer, 0, fileBuffer.length);
        // entry data running totals
        long pointIndex = block.getPointIndex();
        int tileIndex = blockTileIndex;
        for (int n = 0; n < blockTileCount; n++) {
            // read the next tile index
            TileIndex tile = new TileIndex(groupIndex, tileIndex, new GridPoint3D(0, 0, 0), 0, 0);
            block.getIndex();
            TileRecord.readIndex(tile, groupIndex, inputStream, tileIndex, pointIndex);
            // store it in the tile array
            tiles[n] = tile;
            // update running index totals
            tileIndex++;
            pointIndex = Numbers.addLongInt(pointIndex, tile.getPointCount());
        }
        // close the input stream
        inputStream.close();

        return tiles;
    }

    /**
     * Collect the tiles of this file, with attribute filter.
     *
     * @param tileFilter
     * @return ArrayList of TileIndex
     * @throws Exception
     */
    final ArrayList<TileIndex> collectTiles(ExternalAttributeReader tileFilter, int minIntensitySegment, int maxIntensitySegment)
            throws Exception {
        // Capacity is the directory's total tile count, the most this can collect.
        ArrayList<TileIndex> collector = new ArrayList<>(directoryRecord.getTileCount());
        for (BlockIndex block : blocks) {
            TileIndex[] tileArray = readTiles(block);
            if (tileFilter != null) {
                for (TileIndex tile : tileFilter.filterTileArray(groupIndex, tileArray, minIntensitySegment, maxIntensitySegment)) {
                    collector.add(tile);
                }
            } else {
                for (TileIndex tile : tileArray) {
                    collector.add(tile);
                }
            }
        }
        return collector;
    }

    /**
     * Collect the tiles of this file, with attribute filter.
     *
     * @param tileFilter
     * @return ArrayList of TileIndex
     * @throws Exception
     */
    private ArrayList<TileIndex> collectTilesWithContents(ExternalAttributeReader tileFilter, int minIntensitySegment, int maxIntensitySegment,
                                                          FileContents fileContents)
            throws Exception {
        ArrayList<TileIndex> collector = new ArrayList<>(directoryRecord.getTileCount());
        for (BlockIndex block : blocks) {
            TileIndex[] tileArray = readTilesWithContents(block, fileContents);
            // skip blocks whose tile directory has only been requested
            if (tileArray == null) continue;
            if (tileFilter != null) {
                for (TileIndex tile : tileFilter.filterTileArray(groupIndex, tileArray, minIntensitySegment, maxIntensitySegment)) {
                    collector.add(tile);
                }
            } else {
                for (TileIndex tile : tileArray) {
                    collector.add(tile);
                }
            }
        }
        return collector;
    }

    /**
     * Find tiles whose horizontal bounds overlap the query bounds, with attribute filter.
     *
     * @return ArrayList of TileIndex
     */
    final ArrayList<TileIndex> findTilesIn2DBounds(String dataCRS, String queryCRS, SpatialBounds queryBounds, ExternalAttributeReader tileFilter, int minIntensitySegment, int maxIntensitySegment)
            throws Exception {
        // if the query bounds are invalid
        if (!queryBounds.isValid()) {
            // return an empty collector
            return new ArrayList<>();
        }

        // copy and transform the query bounds to data CRS
        queryBounds = queryBounds.copy();
        queryBounds.transformCRS(queryCRS, dataCRS);

        // get the file-wide data bounds
        SpatialBounds dataBounds = fileReader.getGeometryReader(groupIndex).getRecord().getBounds();
        // if the query bounds do not overlap the data bounds
        if (!queryBounds.hasOverlap2D(dataBounds)) {
            // return an empty collector
            return new ArrayList<>();
        }

        // if the 10% xy extended query bounds contain the data bounds
        SpatialBounds queryBounds10PercentExpanded = queryBounds.copy();
        // When the query widened by 10% already covers all data, the per-tile tests are skipped
        // and every tile is returned, including tiles just outside the query.
        queryBounds10PercentExpanded.extendFraction(0.1, false);
        if (queryBounds10PercentExpanded.containsBox2D(dataBounds)) {
            // return the tiles of this file filtered by tile attributes
            return collectTiles(tileFilter, minIntensitySegment, maxIntensitySegment);
        }

        // get the tile grid
        Grid3D tileGrid = fileReader.getGeometryReader(groupIndex).getRecord().getGrid();
        // get the block grid
        Grid3D blockGrid = tileGrid.scale(fileReader.getRecord().getFlags());

        // create a new tile search collector
        ArrayList<TileIndex> tileCollector = new ArrayList<>(100);
        // for each block
        for (BlockIndex block : blocks) {
            // get the block bounds
            SpatialBounds blockBounds = blockGrid.getTileBounds(block.getGridIndex());

            // if the block overlaps the query bounds
            if (blockBounds.hasOverlap2D(queryBounds)) {
                // read the block tiles
                for (TileIndex tile : readTiles(block)) {
                    // get the tile bounds
                    SpatialBounds tileBounds = tileGrid.getTileBounds(tile.getGridIndex());
                    // if the tile overlaps the query bounds
                    if (tileBounds.hasOverlap2D(queryBounds)) {
                        // add the tile to the collector
                        tileCollector.add(tile);
                    }
                }
            }
        }
        // if a tile filter has been specified, remove tiles that do not match the tile filter
        if (tileFilter != null) {
            // Filtering happens after the spatial selection and its result replaces the collector.
            tileCollector = tileFilter.filterTiles(groupIndex, tileCollector, minIntensitySegment, maxIntensitySegment);
        }

        return tileCollector;
    }

    /**
     * Find tiles whose horizontal bounds overlap the query bounds, with attribute filter.
     *
     * @return ArrayList of TileIndex
     */
    final ArrayList<TileIndex> findTilesIn2DBoundsWithContents(String dataCRS, String queryCRS, SpatialBounds queryBounds, ExternalAttributeReader tileFilter, int minIntensitySegment, int maxIntensitySegment,
                                                               FileContents fileContents)
            throws Exception {
        // if the query bounds are invalid
        if (!queryBounds.isValid()) {
            // return empty collector
            return new ArrayList<>();
        }

        // copy and transform the query bounds to data CRS
        queryBounds = queryBounds.copy();
        // The copy keeps the caller's bounds unchanged by the CRS transform.
        queryBounds.transformCRS(queryCRS, dataCRS);

        // get the file-wide data bounds
        SpatialBounds dataBounds = fileReader.getGeometryReader(groupIndex).getRecord().getBounds();
        // if the query bounds do not overlap the data bounds
        if (!queryBounds.hasOverlap2D(dataBounds)) {
            // return an empty collector
            return new ArrayList<>();
        }

        // if the 10% xy extended query bounds contain the data bounds
        SpatialBounds queryBounds10PercentExpanded = queryBounds.copy();
        // When the query widened by 10% already covers all data, every tile is returned without
        // the per-tile tests.
        queryBounds10PercentExpanded.extendFraction(0.1, false);
        if (queryBounds10PercentExpanded.containsBox2D(dataBounds)) {
            // return the tiles of this file filtered by tile attributes
            return collectTilesWithContents(tileFilter, minIntensitySegment, maxIntensitySegment, fileContents);
        }

        // get the tile grid
        Grid3D tileGrid = fileReader.getGeometryReader(groupIndex).getRecord().getGrid();
        // get the block grid
        Grid3D blockGrid = tileGrid.scale(fileReader.getRecord().getFlags());

        // create a new tile search collector
        ArrayList<TileIndex> tileCollector = new ArrayList<>(100);
        // for each block
        for (BlockIndex block : blocks) {
            // get the block bounds
            SpatialBounds blockBounds = blockGrid.getTileBounds(block.getGridIndex());

            // if the block overlaps the query bounds
            if (blockBounds.hasOverlap2D(queryBounds)) {
                // if we can read the block tiles from the stream
                TileIndex[] tileArray = readTilesWithContents(block, fileContents);
                // A null array means this block's tile bytes were only requested, so the block
                // adds nothing on this pass.
                if (tileArray != null) {
                    // for each tile
                    for (TileIndex tile : tileArray) {
                        // get the tile bounds
                        SpatialBounds tileBounds = tileGrid.getTileBounds(tile.getGridIndex());
                        // if the tile overlaps the query bounds
                        if (tileBounds.hasOverlap2D(queryBounds)) {
                            // add the tile to the collector
                            tileCollector.add(tile);
                        }
                    }
                }
            }
        }

        // if a tile filter has been specified, remove tiles that do not match the tile filter
        if (tileFilter != null) {
            // Filtering happens after the spatial selection and its result replaces the collector.
            tileCollector = tileFilter.filterTiles(groupIndex, tileCollector, minIntensitySegment, maxIntensitySegment);
        }

        return tileCollector;
    }

    /**
     * Find tiles whose 3d bounds overlap the 3d query bounds, with an optional filter.
     *
     * @return ArrayList of TileIndex
     */
    final ArrayList<TileIndex> findTilesIn3DBounds(String dataCRS, String queryCRS, SpatialBounds queryBounds, ExternalAttributeReader tileFilter, int minIntensitySegment, int maxIntensitySegment)
            throws Exception {
        // if the query bounds are invalid
        if (!queryBounds.isValid()) {
            // return empty collector
            return new ArrayList<>();
        }
        // copy and transform the query bounds to data CRS
        queryBounds = queryBounds.copy();
        // The copy keeps the caller's bounds unchanged by the CRS transform.
        queryBounds.transformCRS(queryCRS, dataCRS);

        // get the file-wide data bounds
        SpatialBounds dataBounds = fileReader.getGeometryReader(groupIndex).getRecord().getBounds();
        // if the query bounds don't overlap the data bounds
        if (!queryBounds.hasOverlap3D(dataBounds)) {
            // return an empty collector
            return new ArrayList<>();
        }

        // if the 10% xy extended query bounds contain the data bounds
        SpatialBounds queryBounds10PercentExpanded = queryBounds.copy();
        // When the widened query box contains the data box in 3D, all tiles are returned without
        // per-tile tests.
        queryBounds10PercentExpanded.extendFraction(0.1, false);
        if (queryBounds10PercentExpanded.containsBox3D(dataBounds)) {
            // return the tiles of this file filtered by tile attributes
            return collectTiles(tileFilter, minIntensitySegment, maxIntensitySegment);
        }

        // get the tile grid
        Grid3D tileGrid = fileReader.getGeometryReader(groupIndex).getRecord().getGrid();
        // get the block grid
        Grid3D blockGrid = tileGrid.scale(fileReader.getRecord().getFlags());

        // create a new tile search collector
        ArrayList<TileIndex> tileCollector = new ArrayList<>(100);
        // for each block
        for (BlockIndex block : blocks) {
            // get the block bounds
            SpatialBounds blockBounds = blockGrid.getTileBounds(block.getGridIndex());

            // if the block overlaps the query bounds
            if (blockBounds.hasOverlap3D(queryBounds)) {
                // read the block tiles
                for (TileIndex tile : readTiles(block)) {
                    // get the tile bounds
                    SpatialBounds tileBounds = tileGrid.getTileBounds(tile.getGridIndex());
                    // if the tile overlaps the query bounds
                    if (tileBounds.hasOverlap3D(queryBounds)) {
                        // add the tile to the collector
                        tileCollector.add(tile);
                    }
                }
            }
        }
        // if a tile filter has been specified, remove tiles that do not match the tile filter
        if (tileFilter != null) {
            // Filtering happens after the spatial selection and its result replaces the collector.
            tileCollector = tileFilter.filterTiles(groupIndex, tileCollector, minIntensitySegment, maxIntensitySegment);
        }

        return tileCollector;
    }

    /**
     * Find tiles matching view constraints, with optional filter.
     *
     * @return ArrayList of TileIndex
     */
    final ArrayList<TileIndex> findTilesInView(String dataCRS, ViewDefinition viewDefinition, DistanceRange scaleRange, ArrayList<TileIndex> exclude, ExternalAttributeReader tileFilter, int minIntensitySegment, int maxIntensitySegment)
            throws Exception {
        // Views in a CRS that is not projected get no tiles.
        if (!CRS.getCRS(viewDefinition.getCRS()).isProjected())
            return new ArrayList<>();
        if (dataCRS == null)
            return new ArrayList<>();

        // create a new tile search collector
        ArrayList<TileIndex> collector = new ArrayList<>();

        // create a set of grid positions, and add existing tile grid positions
        TreeSet<GridPoint3D> existing = new TreeSet<>();
        // Grid positions of the excluded tiles go into a sorted set that every clipper task
        // receives.
        if (exclude != null) {
            for (TileIndex tile : exclude) {
                existing.add(tile.getGridIndex());
            }
        }

        // create a transform between the data CRS and the view projection CRS
        ViewProjection viewProjection = viewDefinition.getProjection();
        // Converts from the data CRS to the view projection CRS and is shared by all clipper
        // tasks.
        CRSTransform ecef2dataTransform = new CRSTransform(dataCRS, viewProjection.getCRS());
        // prepare a tile clipper task for each block
        ArrayList<Runnable> tileClipperTasks = new ArrayList<>(blocks.length);
        for (BlockIndex block : blocks) {
            // One task per block; all tasks add to the same collector and read the same existing
            // set.
            tileClipperTasks.add(new TileClipper(ecef2dataTransform, fileReader, groupIndex, block, viewDefinition, scaleRange, collector, existing));
        }
        // run the tile clipper tasks
        TaskManager.run("PointCloud 3D view tile finder", tileClipperTasks);

        // if we need to sort the tiles by proximity to the view origin, do so
        if (collector.size() > 1) {
            // get the 3d camera position
            Coord3dDouble viewOrigin3d = viewProjection.getOrigin().getCoordinate();
            // using the definition CRS transform, project to data CRS
            Coord3dDouble dataCRSViewOrigin = CRSTransform.transformCoordinate(viewOrigin3d, viewProjection.getCRS(), dataCRS);
            // get the tile grid origin
            GridPoint3D tileGridOrigin = fileReader.getGeometryReader(groupIndex).getRecord().getGrid().getTileIndex(dataCRSViewOrigin);
            // sort the tile array by proximity to the center tile
            TileRecord.sortByDistance(collector, tileGridOrigin);
        }

        // if a tile filter has been specified, remove tiles that do not match the tile filter
        if (tileFilter != null) {
            // The filter runs after sorting, on the sorted collector.
            collector = tileFilter.filterTiles(groupIndex, collector, minIntensitySegment, maxIntensitySegment);
        }

        return collector;
    }
}
