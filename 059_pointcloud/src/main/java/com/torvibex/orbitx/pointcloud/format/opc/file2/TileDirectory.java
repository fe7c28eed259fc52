package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridBounds3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.itemio.InputStreamWrapper;
import com.torvibex.tool.itemio.RandomItemInput;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.TreeMap;

/** Class that handles the tile directory of an OPC reader. */
final class TileDirectory {
    /**
     * Directory position relative to the reader's start offset, and the number of records it
     * holds.
     */
    private long offset;
    private int count;
    private TileIndexRange[] ranges;
    /**
     * Guards lazy creation and replacement of ranges, grid and blocks.
     */
    private Object lock = new Object();
    private Grid3D grid;
    private TreeMap<GridPoint3D, TileBlock> blocks;

    /**
     * Constructor.
     * @param offset Offset in bytes from the reader's start offset.
     * @param count Number of records.
     */
    TileDirectory(long offset, int count) {
        this.offset = offset;
        this.count = count;
    }

    /** Release the tile index ranges. */
    final void releaseRanges() {
        if (ranges != null) {
            for (TileIndexRange r : ranges) {
                r.releaseCache();
            }
        }
    }

    /** Flush the tile index ranges. */
    final void flushRanges() {
        if (ranges != null) {
            for (TileIndexRange r : ranges) {
                r.clearCache();
            }
        }
    }

    /**
     * Get offset in bytes from the reader's start offset.
     * @return Offset in bytes from the reader's start offset.
     */
    final long getOffset() {
        return offset;
    }

    /**
     * Get number of records.
     * @return Number of records.
     */
    final int getCount() {
        return count;
    }

    /**
     * Get tile index ranges. Creates the ranges if they do not exist.
     * @param reader OPC reader.
     * @return Tile index ranges.
     * @throws Exception Any exception that occurs.
     */
    final TileIndexRange[] getRanges(OPCReader reader) throws Exception {
        synchronized (lock) {
            // Built on first use with 1000 records per range. The block map is created at the same
            // moment, so it stays in step with these ranges. Once ranges are set, here or through
            // setRanges, they are never rebuilt.
            if (ranges == null) {
                grid = createGrid(reader);
                blocks = new TreeMap<GridPoint3D, TileBlock>();
                ranges = TileIndexRange.createRanges(reader, this,
                    1000, grid, blocks);
            }
            return ranges;
        }
    }

    /**
     * Set tile index ranges.
     * @param ranges Tile index ranges.
     */
    final void setRanges(TileIndexRange[] ranges) {
        // After setRanges, getRanges no longer creates blocks, so setBlocks must also be called or
        // getBlocks returns null.
        synchronized (lock) {
            this.ranges = ranges;
        }
    }

    /**
     * Create tile grid definition, based on reader's grid definition.
     * @param reader OPC reader.
     * @return Tile-level grid.
     * @throws Exception Any exception that occurs.
     */
    static Grid3D createGrid(OPCReader reader) throws Exception {
        Grid3D g1 = reader.getHeader().getGrid();
        // Same origin, and each cell size is multiplied by 16, so one tile-grid cell covers a
        // block of 16 cells per axis. A cell size of 0.5 gives 8.0.
        return new Grid3D(g1.getX0(), g1.getY0(), g1.getZ0(),
            16.0 * g1.getCellSizeX(), 16.0 * g1.getCellSizeY(),
            16.0 * g1.getCellSizeZ());
    }

    /**
     * Get the tile blocks, creating tile index ranges if they do not exist.
     * @param reader OPC reader.
     * @return Tile block description.
     * @throws Exception Any exception that occurs.
     */
    final TreeMap<GridPoint3D, TileBlock> getBlocks(OPCReader reader)
        throws Exception {
        // Called only for its side effect of creating ranges and blocks when they are absent.
        getRanges(reader);
        return blocks;
    }

    /**
     * Set list of tile blocks.
     * @param blocks Tile block description.
     */
    final void setBlocks(TreeMap<GridPoint3D, TileBlock> blocks) {
        synchronized (lock) {
            this.blocks = blocks;
        }
    }

    /**
     * Read tile index records into provided list, using the indices
     * of the provided tile block.
     * 
     * @param reader OPC reader.
     * @param block Tile block.
     * @param records Where records are stored.
     * @throws Exception Any exception that occurs.
     */
    final void collectRecords(OPCReader reader, TileBlock block,
        ArrayList<TileIndexRecord> records) throws Exception {
        TileIndexRange[] ranges2 = getRanges(reader);
        int[] indices = block.getIndices();
        for (int i = 0; i < block.getCount(); i++) {
            int v = indices[i];
            // Range i holds records i * 1000 through i * 1000 + 999, so index 2345 is found in
            // range 2.
            records.add(ranges2[v / 1000].getRecord(reader, v));
        }
    }

    /**
     * Query tile records based on extents.
     * @param reader OPC reader.
     * @param minX Minimum x coordinate.
     * @param maxX Maximum x coordinate.
     * @param minY Minimum y coordinate.
     * @param maxY Maximum y coordinate.
     * @param minZ Minimum z coordinate.
     * @param maxZ Maximum z coordinate.
     * @return Tile index records.
     * @throws Exception Any exception that occurs.
     */
    final ArrayList<TileIndexRecord> queryRecords(OPCReader reader, int minX,
        int maxX, int minY, int maxY, int minZ, int maxZ) throws Exception {
        // The box spans from the min corner to the max corner, and every range is asked for
        // matching records.
        GridBounds3D b = GridBounds3D.create(minX, minY, minZ);
        b.add(maxX, maxY, maxZ);
        ArrayList<TileIndexRecord> records
            = new ArrayList<TileIndexRecord>(100);
        for (TileIndexRange r2 : getRanges(reader)) {
            r2.readInBounds3D(reader, b, records);
        }
        return records;
    }

    /**
     * Read tile index records and return as array.
     * @param reader OPC Reader.
     * @return Tile index records.
     * @throws Exception Any exception that occurs.
     */
    final TileIndexRecord[] readRecords(OPCReader reader) throws Exception {
        TileIndexRecord[] records = new TileIndexRecord[count];
        // The input is shared by the reader and seek moves its position, so the seek and all reads
        // happen under the reader's lock.
        synchronized (reader.getLock()) {
            RandomItemInput input = reader.getInput();
            input.seek(reader.getStartOffset() + offset);
            InputStreamWrapper input2
                = new InputStreamWrapper(new BufferedInputStream(
                    input.getInputStream(), 65536), "Tile Directory");
            // Records are read in order from the directory start, and each is given its position
            // i.
            for (int i = 0; i < records.length; i++) {
                records[i] = TileIndexRecord.read(reader, input2, i);
            }
            input2.getStream().close();
        }
        return records;
    }

    /**
     * Read tile index records one by one and pass each to the processor.
     * @param reader OPC reader.
     * @param processor Processor callback.
     * @throws Exception Any exception that occurs.
     */
    final void processRecords(OPCReader reader, TileIndexProcessor processor)
        throws Exception {
        synchronized (reader.getLock()) {
            RandomItemInput input = reader.getInput();
            input.seek(reader.getStartOffset() + offset);
            InputStreamWrapper input2
                = new InputStreamWrapper(new BufferedInputStream(
                    input.getInputStream(), 65536), "Tile Directory");
            // The processor is called while the reader's lock is held.
            for (int i = 0; i < count; i++) {
                processor.processTileIndex(this,
                    TileIndexRecord.read(reader, input2, i));
            }
            input2.getStream().close();
        }
    }

    /**
     * Callback for handling tile records read from the tile directory.
     */
    interface TileIndexProcessor {
        /**
         * Called when tile record is read from the tile directory.
         * @param directory Tile directory.
         * @param record Tile record.
         */
        void processTileIndex(TileDirectory directory,
            TileIndexRecord record);
    }
}
