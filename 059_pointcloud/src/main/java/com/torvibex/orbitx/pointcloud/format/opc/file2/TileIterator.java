package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Provides an iterator over the tiles in a point cloud file.
 * The iterator supports only the next() and hasNext() methods.
 */
final class TileIterator implements Iterator<TileIndex> {

    // The iterator state
    private OPCReader reader;
    private TileIndexRange ranges[];
    private ArrayList<TileIndexRecord> buffer;
    private int rangeIndex;
    private int pointPos;

    // ========================================================================

    /**
     * Creates a new TileIterator
     *
     * @param reader The OPCReader to iterate on
     * @throws Exception on any error
     */
    TileIterator(OPCReader reader) throws Exception {

        // Initialise
        this.reader = reader;

        // Get the tile ranges
        ranges = reader.getTileDirectory().getRanges(reader);
        // Starts before the first range, so the first advanceRange() moves to range 0.
        rangeIndex = -1;

        // Initialise
        buffer = new ArrayList<>();
        // -1 so that next() moves to buffer position 0 first.
        pointPos = -1;
    }

    // ========================================================================

    /**
     * Advances to the next range
     *
     * @return True if all ranges are done, or false otherwise
     */
    private boolean advanceRange() {
        rangeIndex++;
        // Returns true once the ranges run out. rangeIndex keeps growing past the end, so later
        // calls also return true.
        if(rangeIndex >= ranges.length) return true;

        // Read all the values in this range
        try {
            buffer.clear();
            // Checked exceptions are wrapped because Iterator methods cannot declare them.
            ranges[rangeIndex].readAll(reader, buffer);
            pointPos = -1;
        } catch (Exception e) {
            throw new RuntimeException("TileIterator : Error while reading " +
                    "tile indexes", e);
        }

        // Return the success result
        return false;
    }

    // ========================================================================

    /**
     * Checks whether the iterator has another item
     *
     * @return True if there is another item, or false if iteration is
     * finished
     */
    @Override
    public final boolean hasNext() {

        // Check if the next item is in the buffer
        if(pointPos+1 < buffer.size()) return true;

        // Advance to the next range
        while(true) {
            // Loops so that ranges with no records are skipped and hasNext() only reports true
            // when a record is buffered.
            boolean terminate = advanceRange();
            if(terminate) return false;

            // Check if the buffer is populated
            if(buffer.size() > 0) break;
        }

        // We have another value
        return true;
    }

    /**
     * Gets the next item in the iterator
     *
     * @return The next value
     */
    @Override
    public final TileIndex next() {

        // Get the next value from the buffer, advancing the ranges if
        // required
        pointPos++;
        while(pointPos >= buffer.size()) {
            boolean terminate = advanceRange();
            if(terminate) throw new NoSuchElementException();

            // advanceRange() resets pointPos to -1, but this call must return the first record of
            // the new range, so it is set to 0 directly.
            pointPos = 0;
        }

        // Get the next record from the buffer
        return buffer.get(pointPos);
    }

    /**
     * Removes the previous item
     */
    @Override
    public final void remove() {
        throw new RuntimeException("TileIterator : This iterator cannot be " +
                "modified");
    }
}
