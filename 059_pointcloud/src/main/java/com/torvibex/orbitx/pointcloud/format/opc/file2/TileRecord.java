package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.tool.itemio.RandomItemInput;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads and encodes the point records of a single tile
 */
final class TileRecord {

    // Thread local buffer used for reading tile data
    private static ThreadLocal<byte[]> bufferCache = new ThreadLocal<>();

    // ========================================================================

    /**
      * Creates a new TileRecord
      */
    private TileRecord() {

    }

    // ========================================================================

    /**
     * Calculates the x local to a tile for a global coordinate
     *
     * @param grid The grid that describes the tile index
     * @param tile The tile this record relates to
     * @param x The global x coordinate
     * @return The local x coordinate
     */
    static int localX(Grid3D grid, TileIndexRecord tile, double x) {
        double local = x - grid.getTilePositionX(tile.getGridX());
        // An out-of-cell value is only reported; it is still clamped to 0..65535 below.
        if(local < 0 || local > grid.getCellSizeX()) {
            Message.printWarning("TileRecord", "Invalid local x " + local + " (0.." +
                    grid.getCellSizeX() + ") for " + x + " in cell " + tile.getGridX());
        }

        // The cell is split into 65536 steps, e.g. a cell size of 10 with local 2.5 gives 16384. A
        // value at the cell's far edge gives 65536 and is clamped to 65535.
        int localX = (int) (local * 65536.0 / grid.getCellSizeX());
        if(localX < 0) localX = 0;
        else if(localX > 65535) localX = 65535;
        return localX;
    }
    /**
     * Calculates the y local to a tile for a global coordinate
     *
     * @param grid The grid that describes the tile index
     * @param tile The tile this record relates to
     * @param y The global y coordinate
     * @return The local y coordinate
     */
    static int localY(Grid3D grid, TileIndexRecord tile, double y) {
        double local = y - grid.getTilePositionY(tile.getGridY());
        if(local < 0 || local > grid.getCellSizeY()) {
            Message.printWarning("TileRecord", "Invalid local y " + local + " (0.." +
                    grid.getCellSizeY() + ") for " + y + " in cell " + tile.getGridY());
        }

        int localY = (int) (local * 65536.0 / grid.getCellSizeY());
        if(localY < 0) localY = 0;
        else if(localY > 65535) localY = 65535;
        return localY;
    }

    /**
     * Calculates the z local to a tile for a global coordinate
     *
     * @param grid The grid that describes the tile index
     * @param tile The tile this record relates to
     * @param z The global z coordinate
     * @return The local z coordinate
     */
    static int localZ(Grid3D grid, TileIndexRecord tile, double z) {
        double local = z - grid.getTilePositionZ(tile.getGridZ());
        if(local < 0 || local > grid.getCellSizeZ()) {
            Message.printWarning("TileRecord", "Invalid local z " + local + " (0.." +
                    grid.getCellSizeZ() + ") for " + z + " in cell " + tile.getGridZ());
        }

        int localZ = (int) (local * 65536.0 / grid.getCellSizeZ());
        if(localZ < 0) localZ = 0;
        else if(localZ > 65535) localZ = 65535;
        return localZ;
    }

    /**
     * Reads the points of a tile and passes them to the processor. The
     * reader provides access to the file, and the read request selects the
     * thinning and the fields to read.
     *
     * @param reader The OPCReader to read from
     * @param request The read request
     * @param tile The tile index record to read
     * @param firstPoint The first point in this record to read
     * @param pointCount The count of the number of points to read
     * @param processor The processor to pass points to
     */
    static void processPoints(OPCReader reader,
                              ReadRequest request,
                              TileIndexRecord tile,
                              long firstPoint, int pointCount,
                              PointCloudProcessor processor)
            throws Exception {

        // Check the requested point range against the tile
        if(pointCount < 0 || firstPoint < 0 ||
                firstPoint > tile.getPointCount() - (long) pointCount) {
            // Written as firstPoint > count - pointCount so the sum cannot overflow. For example
            // count 100, firstPoint 90 and pointCount 20 gives 90 > 80, which is rejected.
            throw new RuntimeException("TileRecord : Invalid point range " +
                    firstPoint + " + " + pointCount + " for tile with " +
                    tile.getPointCount() + " points");
        }

        // Retrieve or create the buffer
        int pointSize = reader.getHeader().getPointSize();
        int totalLength;
        int bufferLength;
        try {
            // Exact arithmetic throws on overflow rather than producing a negative buffer size.
            totalLength = Math.multiplyExact(pointCount, pointSize);
            bufferLength = Math.addExact(totalLength, 4096);
        } catch (ArithmeticException e) {
            throw new RuntimeException("TileRecord : Tile data size too large " +
                    "for " + pointCount + " points", e);
        }
        byte[] buffer = bufferCache.get();
        // Each thread reuses one buffer, replacing it only when it is too small, and the new one
        // has 4096 bytes of slack. Only the first totalLength bytes are valid for this call.
        if (buffer == null || buffer.length < totalLength) {
            buffer = new byte[bufferLength];
            bufferCache.set(buffer);
        }

        // Lock on the reader. This forces all IO operations to be sequential
        // within a single reader instance.
        synchronized (reader.getLock()) {

            // Read the data
            long readStartTime = System.nanoTime();
            // firstPoint is a long, so the byte offset is computed in long arithmetic, e.g.
            // firstPoint 10 with 9-byte records starts 90 bytes into the tile data.
            RandomItemInput in = reader.getInput();
            in.seek(reader.getStartOffset() + tile.getDataOffset() +
                    (firstPoint * pointSize));
            in.readBytes(buffer, 0, totalLength);

            // Update the loaded data size and read time
            request.addDataSize(totalLength);
            // Timing starts after the lock is taken, so time spent waiting for other threads is
            // not counted.
            request.addDataReadTime(System.nanoTime() - readStartTime);
        }

        // Process the tile

        // Create booleans that indicate the fields in use to avoid the repeated
        // boolean logic in the inner loop
        Grid3D grid = reader.getHeader().getGrid();
        int flags = reader.getHeader().getPointFormat();
        boolean flag1 = PointRecord.hasFlag1(flags);
        boolean flag2 = PointRecord.hasFlag2(flags);
        boolean flag4 = PointRecord.hasFlag4(flags);

        // Calculate the thinning parameter, such that we only consider
        // points whose index is modulus thinning
        int thinning = request.getThinning();
        // Values 0 and 1 both mean every point is kept.
        if(thinning < 2) thinning = 0;  // No thinning

        // Process each point
        int pos = 0;
        int recordSize = reader.getHeader().getPointSize();
        // The same CloudPoint is passed for every point, so a processor must copy any values it
        // keeps.
        CloudPoint point = new CloudPoint();
        double x1 = grid.getTilePositionX(tile.getGridX());
        double y1 = grid.getTilePositionY(tile.getGridY());
        double z1 = grid.getTilePositionZ(tile.getGridZ());
        double sx = grid.getCellSizeX() / 65536.0;
        double sy = grid.getCellSizeY() / 65536.0;
        double sz = grid.getCellSizeZ() / 65536.0;
        // Thinning uses the global point index, so the same points are kept whichever sub-range of
        // the tile is read.
        long index = tile.getStartPointIndex() + firstPoint;
        for(int i = 0; i < pointCount; i++) {
            int fieldPos = pos;
            // pos moves to the next record before any field is read, so thinned-out points still
            // advance through the buffer.
            pos += recordSize;

            // Thin the iteration
            boolean hasData = true;
            if(thinning != 0) {
                if (index % thinning != 0) hasData = false;
            }

            // Set the index
            point.setIndex(index);
            // The index advances for every point, including those thinned out.
            index++;

            // Read the data for this point
            if(hasData) {
                // Each step is cell size / 65536 from the tile origin, e.g. a cell size of 10
                // gives about 0.000153 per step.
                point.setX(x1 + (sx * EndianReader.LITTLE.readBufferShort(buffer, fieldPos)));
                fieldPos += 2;
                point.setY(y1 + (sy * EndianReader.LITTLE.readBufferShort(buffer, fieldPos)));
                fieldPos += 2;
                point.setZ(z1 + (sz * EndianReader.LITTLE.readBufferShort(buffer, fieldPos)));
                fieldPos += 2;
                // Colour (3 bytes), intensity (2) and weight (4) follow x, y and z in flag order.
                // The offset advances whenever a flag is set, even if the request skips that
                // field, so the later fields stay aligned.
                if(flag1) {
                    if(request.readColor())
                        point.setColor(EndianReader.LITTLE.readBufferInt3(buffer, fieldPos));
                    fieldPos += 3;
                }
                if(flag2) {
                    if(request.readIntensity())
                        point.setIntensity(EndianReader.LITTLE.readBufferShort(buffer, fieldPos));
                    fieldPos += 2;
                }
                if(flag4) {
                    if(request.readWeight())
                        point.setWeight(EndianReader.LITTLE.readBufferInt(buffer, fieldPos));
                }

                // Process this point
                processor.processPoint(point);
            }
        }
    }

    /**
     * Encodes a set of points into a byte array
     */
    static void encodePoints(int flags, TileIndexRecord tile, ArrayList<CloudPoint> points,
                             Grid3D grid, byte[] buffer) {

        // Exit if no points need to be encoded
        if(points.size() == 0) return;

        // Sort the source points by z, then x, then y
        Collections.sort(points, new TileRecord$1());

        // Determine the fields to encode
        boolean flag1 = PointRecord.hasFlag1(flags);
        boolean flag2 = PointRecord.hasFlag2(flags);
        boolean flag4 = PointRecord.hasFlag4(flags);
        MInteger pos = new MInteger(0);

        // Encode each point
        int count = points.size();
        // points was sorted in place above, so the caller's list is reordered and records are
        // encoded in z, x, y order. The buffer must hold points.size() records of the size implied
        // by flags.
        for(int i = 0; i < count; i++) {
            CloudPoint p = points.get(i);

            // Write the local x, y and z coordinates
            int x = TileRecord.localX(grid, tile, p.getX());
            int y = TileRecord.localY(grid, tile, p.getY());
            int z = TileRecord.localZ(grid, tile, p.getZ());
            // The write order must match the decode order in processPoints(): x, y, z, then
            // colour, intensity and weight.
            EndianWriter.LITTLE.writeBufferShortAt(buffer, pos, x);
            EndianWriter.LITTLE.writeBufferShortAt(buffer, pos, y);
            EndianWriter.LITTLE.writeBufferShortAt(buffer, pos, z);

            // Write the colour, intensity and weight values as requested
            if(flag1) EndianWriter.LITTLE.writeBufferInt3At(buffer, pos, p.getColor());
            if(flag2) EndianWriter.LITTLE.writeBufferShortAt(buffer, pos, p.getIntensity());
            if(flag4) EndianWriter.LITTLE.writeBufferIntAt(buffer, pos, p.getWeight());
        }
    }
}
