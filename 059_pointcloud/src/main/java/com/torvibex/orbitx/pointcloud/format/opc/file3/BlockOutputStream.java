package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.tool.io.TrackedFileOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;

/**
 * A block output stream. 
 */
final class BlockOutputStream {

    // ========================================================================
    // Member variables.

    /**
     * Path to the file target output.
     */
    private String path;

    /**
     * The block center.
     */
    private Coord3dDouble center;

    /**
     * Output stream.
     */
    private OutputStream stream;

    /**
     * The starting offset in bytes.
     */
    private long blockStart;

    /**
     * Number of tiles.
     */
    private long tileCount;

    // ========================================================================
    // Creation.

    /**
     * Constructor.
     * @param p File path.
     * @param grid Grid.
     * @param gi Grid index of the block.
     */
    BlockOutputStream(
            String p, Grid3D grid, GridPoint3D gi) 
    throws Exception {
        this.path = p;
        // The block center is the tile center of grid index gi.
        this.center = grid.getTileCenter(gi);
        // The file is created at construction, with a 262144 byte (256 KiB) buffer.
        this.stream = 
                new BufferedOutputStream(new TrackedFileOutputStream(this.path), 
                        262144);
        this.tileCount = 0;
    }

    // ========================================================================
    // Methods.

    /**
     * Get the path.
     * @return File path.
     */
    final String getPath() {
        return this.path;
    }

    /**
     * Get the block center.
     * @return Absolute position.
     */
    final Coord3dDouble getCenter() {
        return this.center;
    }

    /**
     * Get the output stream for a block starting at the given offset.
     * If the stream was closed, the file is reopened for appending.
     * @param blockOffset Block starting offset.
     * @return Output stream.
     */
    final OutputStream openStream(long blockOffset) 
    throws Exception {
        // hasRoom measures from this offset, which is replaced on every call even if the stream is
        // already open.
        this.blockStart = blockOffset;
        if (this.stream == null) {
            // Reopening uses append mode, so data written before closeStream is kept.
            this.stream = new BufferedOutputStream(new TrackedFileOutputStream(this.path, true), 
                            262144);
        }
        return this.stream;
    }

    /**
     * Close the output stream.
     */
    final void closeStream()
    throws Exception {
        if (this.stream != null) {
            this.stream.close();
        }
        // Clearing the field marks the stream closed, so openStream reopens it and a repeated
        // close does nothing.
        this.stream = null;
    }

    /**
     * Get the file length.
     * @return File length.
     */
    final long getLength()
    throws Exception {
        // Reads the length on disk; bytes still held in the buffer of an open stream are not
        // counted.
        return new File(this.path).length();
    }

    /**
     * Increment the number of tiles.
     */
    final void addTile() {
        // The count is never reset by this class.
        this.tileCount++;
    }

    /**
     * Get the tile count.
     * @return Number of tiles in the current block.
     */
    final long getTileCount() {
        return this.tileCount;
    }

    /**
     * Check if the current stream has room for more data. The stream is
     * closed once the offset is 50000000 bytes or more past the block start.
     * @param blockOffset Block starting offset.
     * @return True if the open stream can be used.
     */
    final boolean hasRoom(long blockOffset)
    throws Exception {
        if (this.stream == null) {
            return false;
        } else if (blockOffset - this.blockStart < 50000000L) {
            return true;
        } else {
            this.closeStream();
            return false;
        }
    }

}
