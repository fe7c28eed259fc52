package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridBounds3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.cache.ExpireObject;
import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.EndianReader;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * <p>A block of records in the file2 tile index</p>
 */
class TileIndexRange {

    // The tile directory that contains this range
    private TileDirectory directory;

    // The index of the first tile in the directory
    private int startIndex;

    // The number of tiles
    private int count;

    // The bounds of the range of tiles in grid coordinates
    private GridBounds3D bounds;

    // The index of the first point in this range
    private long firstPointIndex;

    // The number of points in this range
    private long pointCount;

    // The data for the index, cached for a limited time
    private ExpireObject<byte[]> cache;

    // ========================================================================

    /**
     * Creates a new TileIndexRange
     *
     * @param directory The tile directory that contains this range
     * @param startIndex The directory index of the first tile
     * @param count The number of tiles in the block
     * @param bounds The bounds of the cell coordinates
     * @param firstPointIndex The index of the first point
     * @param pointCount The number of points contained by this range
     */
    TileIndexRange(TileDirectory directory, int startIndex, int count,
                   GridBounds3D bounds, long firstPointIndex, long pointCount) {

        // Initialise
        this.directory = directory;
        this.startIndex = startIndex;
        this.count = count;
        this.bounds = bounds;
        this.firstPointIndex = firstPointIndex;
        // The point range is stored on the range rather than re-read, so firstPointIndex and
        // pointCount are available without touching the cached directory bytes.
        this.pointCount = pointCount;

        // Initialise the cache (max 2 minutes)
        cache = new ExpireObject<>(null, 2 * 60 * 1000L);
    }

    // ========================================================================

    /**
     * Releases any large buffers
     */
    final void releaseCache() {
        cache.close();
    }

    // ========================================================================

    /**
     * Getter
     *
     * @return The directory index of the first tile in this block
     */
    final int getStartIndex() {
        return startIndex;
    }

    /**
     * Getter
     *
     * @return The number of tiles in this block
     */
    final int getCount() {
        return count;
    }

    /**
     * Getter
     *
     * @return The range of the cell coordinates
     */
    final GridBounds3D getBounds() {
        return bounds;
    }

    /**
     * Getter
     *
     * @return The index of the first point in this block
     */
    final long getFirstPointIndex() {
        return firstPointIndex;
    }

    /**
     * Getter
     *
     * @return The number of points in this block
     */
    final long getPointCount() {
        return pointCount;
    }

    // ========================================================================

    /**
     * Clears the cache
     */
    final void clearCache() {
        // Drops the buffered directory bytes so the next loadData() reads them from disk again.
        cache.set(null);
    }

    /**
     * Loads the directory data of this range, from the values cached in
     memory, or from disk
     @param reader The OPC reader to load the directory from
     @return The data
     @throws Exception on any error
     */
    private byte[] loadData(OPCReader reader) throws Exception {

        // Retrieve the cached range
        byte[] data = cache.get();
        // The cached array is returned to every caller; the methods in this class only read from
        // it.
        if(data != null) return data;

        // Allocate a new buffer
        int indexSize = reader.getHeader().getIndexRecordSize();
        // The buffer holds exactly this range's records, e.g. 4096 tiles of 24 bytes gives 98304
        // bytes.
        data = new byte[count * indexSize];

        // Lock on the reader
        synchronized (reader.getLock()) {
            // The seek and the read stay together under the reader lock, so no other thread can
            // move the shared input between them. The position is file start plus directory offset
            // plus startIndex records, e.g. startIndex 1000 with 24-byte records starts 24000
            // bytes into the directory.
            RandomItemInput in = reader.getInput();

            // Calculate the position in the tile directory
            in.seek(reader.getStartOffset() + directory.getOffset() +
                    startIndex * indexSize);

            // Read the directory into this buffer
            in.readBytes(data, 0, data.length);
        }

        // Cache the record
        cache.set(data);

        // Return the record
        return data;
    }


    /**
     * Gets a single record in this block. In this method, recordIndex is
     * the absolute index into the tile directory.
     *
     * @param reader The reader to get the tile index from
     * @param recordIndex The index of the record to retrieve
     * @return The record with this index
     * @throws Exception on any error
     */
    final TileIndexRecord getRecord(OPCReader reader, int recordIndex)
            throws Exception {

        // Request the data, from the cache if it is still held
        byte[] data = loadData(reader);

        // Create the record
        int indexRecordSize = reader.getHeader().getIndexRecordSize();
        // recordIndex is absolute and must lie in [startIndex, startIndex + count), or pos falls
        // outside this range's buffer. For example startIndex 1000, recordIndex 1003 and 24-byte
        // records give pos 72.
        int relativeIndex = recordIndex - startIndex;
        int pos = relativeIndex * indexRecordSize;
        // Record layout, little endian: x, y and z as int32 at 0, 4 and 8, the data offset as
        // int64 at 12, and the point count as int32 at 20. This must match TileIndexRecord.read()
        // and write().
        int gridX = EndianReader.LITTLE.readBufferInt(data, pos);
        pos += 4;
        int gridY = EndianReader.LITTLE.readBufferInt(data, pos);
        pos += 4;
        int gridZ = EndianReader.LITTLE.readBufferInt(data, pos);
        pos += 4;
        long dataOffset = EndianReader.LITTLE.readBufferLong(data, pos);
        pos += 8;
        int pointCount = EndianReader.LITTLE.readBufferInt(data, pos);
        // The start point index is not stored in the record; the header derives it from the data
        // offset.
        long pointStart = reader.getHeader().getPointIndex(dataOffset);
        return new TileIndexRecord(recordIndex,
                                   reader.getHeader().getGrid(),
                                   gridX, gridY, gridZ,
                                   dataOffset, pointCount, pointStart);
    }

    /**
     * Reads the entire set of records in this block. All records in range are
     * added to the provided list.
     *
     * @param reader The reader to read the tile index from
     * @param output A list to fill with the output records
     * @throws Exception on any error
     */
    final void readAll(OPCReader reader, ArrayList<TileIndexRecord> output)
            throws Exception {

        // Request the data, from the cache if it is still held
        byte[] data = loadData(reader);

        // Create each record
        int indexRecordSize = reader.getHeader().getIndexRecordSize();
        // Records are packed back to back, and each output record gets its absolute directory
        // index startIndex + i.
        for(int i = 0; i < count; i++) {
            int pos = i * indexRecordSize;
            int gridX = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;
            int gridY = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;
            int gridZ = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;
            long dataOffset = EndianReader.LITTLE.readBufferLong(data, pos);
            pos += 8;
            int pointCount = EndianReader.LITTLE.readBufferInt(data, pos);
            long pointStart = reader.getHeader().getPointIndex(dataOffset);
            output.add(new TileIndexRecord(startIndex + i,
                                           reader.getHeader().getGrid(),
                                           gridX, gridY, gridZ,
                                           dataOffset, pointCount,
                                           pointStart));
        }
    }

    /**
     * Reads all the records in this block that are within the specified
     * bounds. Records are tested in 2D - the Z (height) value is ignored.
     * All records in range are added to the provided list.
     *
     * @param reader The reader to access
     * @param queryBounds The bounds to match
     * @param output The list to populate with matched records
     */
    final void readInBounds2D(OPCReader reader,
                              GridBounds3D queryBounds,
                              ArrayList<TileIndexRecord> output)
            throws Exception {

        // Check if the bounds range overlaps
        if(!queryBounds.overlap2D(bounds)) return;

        // Request the data, from the cache if it is still held
        byte[] data = loadData(reader);

        // Create each record
        int indexRecordSize = reader.getHeader().getIndexRecordSize();
        // The whole-range test above skips the disk read when no tile in the range can match. Each
        // record is still tested on its own, because the range bounds cover all of its tiles
        // together.
        for(int i = 0; i < count; i++) {
            int pos = i * indexRecordSize;
            int gridX = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;
            int gridY = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;

            // Do a quick 2D bounds check
            if(!queryBounds.contains2D(gridX, gridY)) continue;

            // Only tiles that pass the 2D test have their remaining fields decoded; pos is already
            // 8, so Z is read at its usual offset.
            int gridZ = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;
            long dataOffset = EndianReader.LITTLE.readBufferLong(data, pos);
            pos += 8;
            int pointCount = EndianReader.LITTLE.readBufferInt(data, pos);
            long pointStart = reader.getHeader().getPointIndex(dataOffset);
            output.add(new TileIndexRecord(startIndex + i,
                                           reader.getHeader().getGrid(),
                                           gridX, gridY, gridZ,
                                           dataOffset, pointCount,
                                           pointStart));
        }
    }

    /**
     * Reads all the records in this block that are within the specified
     * bounds. Records are tested in 3D
     *
     * @param reader The reader to access
     * @param queryBounds The bounds to match
     * @param output The list to populate with matched records
     */
    final void readInBounds3D(OPCReader reader,
                              GridBounds3D queryBounds,
                              ArrayList<TileIndexRecord> output)
            throws Exception {

        // Check if the bounds range overlaps
        if(!queryBounds.overlap3D(bounds)) return;

        // Request the data, from the cache if it is still held
        byte[] data = loadData(reader);

        // Create each record
        int indexRecordSize = reader.getHeader().getIndexRecordSize();
        // Same decoding as readAll(), with a per-tile 3D test that needs all three cell
        // coordinates before it can reject a tile.
        for(int i = 0; i < count; i++) {
            int pos = i * indexRecordSize;
            int gridX = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;
            int gridY = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;
            int gridZ = EndianReader.LITTLE.readBufferInt(data, pos);
            pos += 4;

            // Do a quick 3D bounds check
            if(!queryBounds.contains3D(gridX, gridY, gridZ)) continue;

            // pos is 12 here, the offset of the int64 data offset within the record.
            long dataOffset = EndianReader.LITTLE.readBufferLong(data, pos);
            pos += 8;
            int pointCount = EndianReader.LITTLE.readBufferInt(data, pos);
            long pointStart = reader.getHeader().getPointIndex(dataOffset);
            output.add(new TileIndexRecord(startIndex + i,
                                           reader.getHeader().getGrid(),
                                           gridX, gridY, gridZ,
                                           dataOffset, pointCount,
                                           pointStart));
        }
    }

    // ========================================================================

    /**
     * Reads the tile directory and calculates the ranges that will be used
     * to split it into sections. As the tile directory is read, all tile indexes
     * are inserted into a map that stores the tiles of each tile block.
     *
     * @param reader       The reader to read the directory from
     * @param directory    The tile directory to read
     * @param tileCount    The number of tiles to read to generate each range
     * @param grid         The grid that describes the cell sizes
     * @param quadrantData A map that will be filled with the tile blocks
     * @return An array of TileIndexRange objects, describing a block of tiles
     * @throws Exception on any error
     */
    static TileIndexRange[] createRanges(OPCReader reader,
                                         TileDirectory directory,
                                         int tileCount,
                                         Grid3D grid,
                                         TreeMap<GridPoint3D, TileBlock> quadrantData)
            throws Exception {

        // Output the memory usage
        int dirSize = directory.getCount() * reader.getHeader().getIndexRecordSize() / 1024;
        // The size is reported in whole kilobytes, truncated, e.g. 10000 tiles of 24 bytes gives
        // 234 kb.
        Message.print("TileIndexRange", "Creating the ranges for " +
                directory.getCount() + " tiles (" + dirSize +
                " kb directory)");

        // Calculate the number of entries to create
        int rangeCount = ((directory.getCount()-1) / tileCount) + 1;
        // rangeCount is a ceiling division, e.g. 10000 tiles in ranges of 4096 gives (9999 / 4096)
        // + 1 = 3. With an empty directory, -1 / tileCount truncates to 0, which yields one range
        // with zero tiles and null bounds.
        TileIndexRange[] ranges = new TileIndexRange[rangeCount];

        // Read the tiles
        Message.print("TileIndexRange", "Creating " + rangeCount +
                " ranges of size " + tileCount);
        TileIndexRecord tile;
        // The whole directory is read once, in order, while the lock is held, starting from the
        // directory's offset in the file.
        synchronized(reader.getLock()) {
            RandomItemInput in = reader.getInput();

            // Create a buffered stream on the tile index data
            in.seek(reader.getStartOffset() + directory.getOffset());
            // The 64 KB buffer lets TileIndexRecord.read() pull each field separately without each
            // field reaching the underlying input.
            InputStreamWrapper input =
                     new InputStreamWrapper(new BufferedInputStream(
                     in.getInputStream(), 64*1024), "Tile Directory");

            // Create each range
            int tileIndex = 0;
            // tileIndex keeps counting across ranges, so it always equals startIndex + i for the
            // current range.
            for(int range = 0; range < rangeCount; range++) {
                int thisTileCount;
                int startIndex = range * tileCount;
                int endIndex = startIndex + tileCount;
                // Only the last range can be short, e.g. 10000 tiles in ranges of 4096 gives a
                // last range of 8192..10000 holding 1808 tiles.
                if(endIndex > directory.getCount())
                    endIndex = directory.getCount();
                thisTileCount = endIndex - startIndex;

                // Load each tile and count the bounds and total number
                // of points
                GridBounds3D bounds = null;
                long firstPointIndex = 0;
                long pointCount = 0;
                for(int i = 0; i < thisTileCount; i++) {
                    tile = TileIndexRecord.read(reader, input, tileIndex);
                    // The first tile of each range seeds the bounds and gives firstPointIndex.
                    // Later tiles only grow the bounds.
                    if(i == 0) {
                        bounds = GridBounds3D.create(tile.getGridX(),
                                                     tile.getGridY(),
                                                     tile.getGridZ());
                        firstPointIndex = reader.getHeader().getPointIndex(tile.getDataOffset());
                    } else {
                        bounds.add(tile.getGridX(), tile.getGridY(), tile.getGridZ());
                    }

                    // Update the point count
                    pointCount += tile.getPointCount();

                    // Find the tile block that contains the tile
                    GridPoint3D blockKey = TileBlock.fromCellCoords(
                            tile.getGridX(), tile.getGridY(), tile.getGridZ());
                    // Blocks are keyed by block coordinate and created on the first tile that
                    // falls in them. Blocks already in quadrantData are added to rather than
                    // replaced.
                    TileBlock tileBlock = quadrantData.get(blockKey);
                    if(tileBlock == null) {
                        tileBlock = new TileBlock(grid, blockKey);
                        quadrantData.put(blockKey, tileBlock);
                    }

                    // Add the tile to the block
                    tileBlock.addIndex(tileIndex);

                    // Move to the next tile
                    tileIndex++;
                }

                // Create the range
                ranges[range] = new TileIndexRange(directory, startIndex, thisTileCount,
                                                   bounds, firstPointIndex, pointCount);
            }

            // Close the tile index
            input.getStream().close();
        }

        // Output stats on the tile blocks
        Message.print("TileIndexRange", "Found " + quadrantData.size() +
                " tile blocks");
        // Range i covers directory tiles [i * tileCount, min((i + 1) * tileCount, directory
        // count)).
        return ranges;
    }

}
