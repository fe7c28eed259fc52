/*
 * Holds a tile's bounding box and grid (origin and cell sizes) and converts it to and from a run
 * of twelve little-endian doubles, 96 bytes in all. The bounds come first as min/max pairs per
 * axis (minX, maxX, minY, maxY, minZ, maxZ), then the grid origin x, y, z, then cell sizes x, y,
 * z. readRecord and writeTo use the same order, so a written record reads back with the same
 * values. If the file part is not loaded yet, readRecord returns null and the caller has to call
 * it again later.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.OutputStream;

final class GeometryRecord {
    private SpatialBounds bounds;
    private Grid3D grid;

    GeometryRecord(SpatialBounds bounds, Grid3D grid) {
        this.bounds = bounds;
        this.grid = grid;
    }

    final SpatialBounds getBounds() {
        return bounds;
    }

    final Grid3D getGrid() {
        return grid;
    }

    /**
     * readPosition and length select this record's bytes within the file; length goes through
     * Numbers.longToInt for both the request and the read, so the same range is asked for and
     * later read.
     */
    static GeometryRecord readRecord(FileAccess access, long readPosition, long length, FileContents contents) throws Exception {
        if (!contents.isAvailable()) {
            // Data not loaded yet: request it and let the caller retry later
            contents.requestFilePart(access.getFileName(), access.getFileLength(), readPosition, Numbers.longToInt(length));
            return null;
        }
        byte[] data = contents.readFilePart(access.getFileName(), readPosition, Numbers.longToInt(length));
        // One shared cursor; each readBufferDoubleAt call moves it on, so the twelve reads take
        // the doubles in file order at byte offsets 0, 8, …, 88.
        MInteger index = new MInteger(0);
        double bMinX = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double bMaxX = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double bMinY = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double bMaxY = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double bMinZ = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double bMaxZ = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        SpatialBounds bounds;
        (bounds = new SpatialBounds()).addXYZ(bMinX, bMinY, bMinZ);
        bounds.addXYZ(bMaxX, bMaxY, bMaxZ);
        // The grid origin starts at byte 48, right after the six bound values, and the cell sizes
        // follow it.
        double x0 = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double y0 = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double z0 = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double cellSizeX = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double cellSizeY = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        double cellSizeZ = EndianReader.LITTLE.readBufferDoubleAt(data, index);
        Grid3D grid = new Grid3D(x0, y0, z0, cellSizeX, cellSizeY, cellSizeZ);
        return new GeometryRecord(bounds, grid);
    }

    /**
     * Writes exactly the field order that readRecord reads; changing one method without the other
     * corrupts every stored record.
     */
    final void writeTo(OutputStream stream) throws Exception {
        EndianWriter.LITTLE.writeStreamDouble(stream, bounds.getMinX());
        EndianWriter.LITTLE.writeStreamDouble(stream, bounds.getMaxX());
        EndianWriter.LITTLE.writeStreamDouble(stream, bounds.getMinY());
        EndianWriter.LITTLE.writeStreamDouble(stream, bounds.getMaxY());
        EndianWriter.LITTLE.writeStreamDouble(stream, bounds.getMinZ());
        EndianWriter.LITTLE.writeStreamDouble(stream, bounds.getMaxZ());
        EndianWriter.LITTLE.writeStreamDouble(stream, grid.getX0());
        EndianWriter.LITTLE.writeStreamDouble(stream, grid.getY0());
        EndianWriter.LITTLE.writeStreamDouble(stream, grid.getZ0());
        EndianWriter.LITTLE.writeStreamDouble(stream, grid.getCellSizeX());
        EndianWriter.LITTLE.writeStreamDouble(stream, grid.getCellSizeY());
        EndianWriter.LITTLE.writeStreamDouble(stream, grid.getCellSizeZ());
    }
}
