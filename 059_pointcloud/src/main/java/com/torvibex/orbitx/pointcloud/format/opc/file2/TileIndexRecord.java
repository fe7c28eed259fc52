package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.GridPoint3D;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stores an index record for a single tile
 */
final class TileIndexRecord extends TileIndex {

    // The grid and the grid cell coordinates
    private Grid3D grid;
    private int gridX;
    private int gridY;
    private int gridZ;
    private long dataOffset;

    // ========================================================================

    /**
     * Creates a new, partially initialised TileIndexRecord. The record must
     * be initialised with a call to read().
     */
    private TileIndexRecord(int index, Grid3D grid) {
        // The point index and point count start at 0 here; read() fills them in together with the
        // cell coordinates and data offset.
        super(-1, index, null, 0L, 0);
        this.index = index;
        this.grid = grid;
    }

    /**
     * Creates a new TileIndexRecord
     *
     * @param index The index of this tile into the directory
     * @param grid The grid that describes the tile locations
     * @param gridX The cell x coordinate
     * @param gridY The cell y coordinate
     * @param gridZ The cell z coordinate
     * @param dataOffset The offset of the tile data
     * @param pointCount The number of points contained by the tile
     * @param pointIndex The index of the first point in this tile
     */
    TileIndexRecord(int index, Grid3D grid,
                    int gridX, int gridY, int gridZ,
                    long dataOffset, int pointCount, long pointIndex) {
        super(-1, index, null, pointIndex, pointCount);
        this.index = index;
        this.grid = grid;
        this.gridX = gridX;
        this.gridY = gridY;
        this.gridZ = gridZ;
        this.dataOffset = dataOffset;
    }

    // ========================================================================

    /**
     * Getter
     *
     * @return The cell x coordinate
     */
    final int getGridX() {
        return gridX;
    }

    /**
     * Getter
     *
     * @return The cell y coordinate
     */
    final int getGridY() {
        return gridY;
    }

    /**
     * Getter
     *
     * @return The cell z coordinate
     */
    final int getGridZ() {
        return gridZ;
    }

    /**
     * Getter
     *
     * @return The grid index in this tile
     */
    @Override
    public final GridPoint3D getGridIndex() {
        // A new GridPoint3D is built on every call.
        return new GridPoint3D(gridX, gridY, gridZ);
    }

    /**
     * Getter
     *
     * @return The index of the first point in this tile
     */
    final long getStartPointIndex() {
        // This value comes from the header's mapping of the data offset; it is not part of the
        // stored record.
        return pointIndex;
    }

    /**
     * Getter
     *
     * @return The offset of the tile data
     */
    final long getDataOffset() {
        return dataOffset;
    }

    /**
     * Getter
     *
     * @param grid The grid to get the bounds for
     * @return The bounds of the tile as a SpatialBounds object
     */
    final SpatialBounds getBounds(Grid3D grid) {
        // The tile covers exactly one cell from its tile position. The grid argument is used
        // rather than the stored grid.
        double x = grid.getTilePositionX(gridX);
        double maxX = x + grid.getCellSizeX();
        double y = grid.getTilePositionY(gridY);
        double maxY = y + grid.getCellSizeY();
        double z = grid.getTilePositionZ(gridZ);
        double maxZ = z + grid.getCellSizeZ();
        return SpatialBounds.fromXYZ(x, y, z, maxX, maxY, maxZ);
    }

    // ========================================================================

    /**
     * Returns the record size required for the specified index record
     * type
     *
     * @param recType The record type
     * @return The record size in bytes
     */
    static int getRecordSize(int recType) {
        // Type 0 is 3 int32 coordinates, an int64 offset and an int32 count: 12 + 8 + 4 = 24
        // bytes.
        switch(recType) {
            case 0: return 24;
            default:
                throw new RuntimeException("TileIndexRecord : Unknown index " +
                        "record type " + recType);
        }
    }

    // ========================================================================


    /**
     * Creates a TileIndexRecord from the data read from a stream
     *
     * @param reader The reader that describes the record format
     * @param input The input stream to read from
     * @param index The index of this record
     * @return The newly created TileIndexRecord
     */
    static TileIndexRecord read(OPCReader reader,
                                ItemInput input,
                                int index)
            throws Exception {
        TileIndexRecord tile = new TileIndexRecord(index,
                                                   reader.getHeader().getGrid());

        // Read the record
        int recType = reader.getHeader().getTileIndexVersion();
        // The field order must match write(), readFrom() and the buffer decoding in
        // TileIndexRange.
        switch (recType) {
            case 0:
                tile.gridX = EndianReader.LITTLE.readInputInt(input);
                tile.gridY = EndianReader.LITTLE.readInputInt(input);
                tile.gridZ = EndianReader.LITTLE.readInputInt(input);
                tile.dataOffset = EndianReader.LITTLE.readInputLong(input);
                tile.pointCount = EndianReader.LITTLE.readInputInt(input);
                // Derived, not stored: the header maps the data offset to the first point's index.
                tile.pointIndex = reader.getHeader().getPointIndex(tile.dataOffset);
                break;
            default:
                throw new RuntimeException("TileIndexRecord : Invalid index " +
                        "record type");
        }

        // Create the record
        return tile;
    }

    /**
     * Writes an index record to the specified output stream
     *
     * @param recType The record type to write
     * @param output The stream to write to
     */
    final void write(int recType, OutputStream output) throws Exception {
        // Writes getRecordSize(0) bytes. pointIndex is not written, because read() derives it
        // again from the data offset.
        switch(recType) {
            case 0:
                EndianWriter.LITTLE.writeStreamInt(output, gridX);
                EndianWriter.LITTLE.writeStreamInt(output, gridY);
                EndianWriter.LITTLE.writeStreamInt(output, gridZ);
                EndianWriter.LITTLE.writeStreamLong(output, dataOffset);
                EndianWriter.LITTLE.writeStreamInt(output, pointCount);
                break;
            default:
                throw new RuntimeException ("TileIndexRecord : Invalid" +
                        " index record type " + recType);
        }
    }

    /**
     * Reads an index record from the specified stream.
     *
     * @param index The index to set the record to
     * @param input The stream to read from
     * @param recType The format of the index record
     */
    final void readFrom(int recType, InputStream input, int index)
            throws Exception {
        switch(recType) {
            case 0:
                // Unlike read(), this leaves pointIndex as it was rather than deriving it from the
                // new data offset.
                this.index = index;
                gridX = EndianReader.LITTLE.readStreamInt(input);
                gridY = EndianReader.LITTLE.readStreamInt(input);
                gridZ = EndianReader.LITTLE.readStreamInt(input);
                dataOffset = EndianReader.LITTLE.readStreamLong(input);
                pointCount = EndianReader.LITTLE.readStreamInt(input);
                break;
            default:
                throw new RuntimeException ("TileIndexRecord : Invalid" +
                        " index record type " + recType);
        }
    }

    // ========================================================================

    /**
     * Calculates the distance between this TileIndexRecord and the
     * specified location, using square distance
     *
     * @param other The other location to calculate the distance to
     * @return The distance
     */
    private int distanceSquared(GridPoint3D other) {
        // Squared distance is used because it orders points the same way as true distance, without
        // a square root.
        int dx = gridX - other.x;
        int dy = gridY - other.y;
        int dz = gridZ - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Sorts a set of TileIndexRecord objects by distance from a focus point.
     *
     * @param objects The list of objects to sort
     * @param focus The focus point
     */
    static void sortByDistance(ArrayList<TileIndexRecord> objects, GridPoint3D focus) {
        // The list is sorted in place.
        Collections.sort(objects, new TileIndexRecord$1(focus));
    }
}
