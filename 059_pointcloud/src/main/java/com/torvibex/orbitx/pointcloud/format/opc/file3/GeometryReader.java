/*
 * Reads and decodes point coordinates for one detail level. load reads the level's grid from
 * "<level>.geometry.definition". Tile bytes come from "<level>.geometry.data", either directly
 * through readTileData or in two phases through requestTileData. decodePoint turns each packed
 * point into coordinates offset from its tile's grid position. Level 0 stores 6 bytes per point
 * (three 16-bit values); higher levels store 3 (one byte per axis).
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbit.core.coordinate.CoordinateUtils;
import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffer.ByteBuffer;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.stream.EndianReader;

final class GeometryReader {
    private FileReader owner;
    private int level;
    private GeometryRecord record;
    private ContainerFilePart part;

    /**
     * Only the data part is looked up here. record stays null until load, and getPixelSize and
     * decodePoint both need it.
     */
    GeometryReader(final FileReader owner, final int level) throws Exception {
        this.owner = owner;
        this.level = level;
        this.part = owner.getContainer().getPart(level + ".geometry.data");
    }

    final GeometryReader load(final FileContents files) throws Exception {
        final ContainerFilePart definition = this.owner.getContainer().getPart(this.level + ".geometry.definition");
        this.record = GeometryRecord.readRecord(definition.getFileAccess(), definition.getOffset(), definition.getSize(), files);
        return this;
    }

    final GeometryRecord getRecord() {
        return this.record;
    }

    /**
     * Transforms the grid origin and the point one cell further in x and y, takes their 2D
     * distance, divides by sqrt(2) and then by 64. A 100 by 100 cell in an unchanged CRS gives
     * 141.42 / 1.4142 = 100, then 1.5625.
     */
    final double getPixelSize(final String sourceCRS, final String targetCRS) {
        final Grid3D grid = this.record.getGrid();
        final Coord3dDouble p1 = new Coord3dDouble(grid.getX0(), grid.getY0(), grid.getZ0());
        final Coord3dDouble p2 = new Coord3dDouble(grid.getX0() + grid.getCellSizeX(), grid.getY0() + grid.getCellSizeY(), grid.getZ0());
        final Coord3dDouble p1t = CRSTransform.transformCoordinate(p1, sourceCRS, targetCRS);
        final Coord3dDouble p2t = CRSTransform.transformCoordinate(p2, sourceCRS, targetCRS);
        final double d = CoordinateUtils.distance2D(p1t, p2t);
        final double d2 = d / Math.sqrt(2.0);
        final double maxTileWidth = d2 / 64.0;
        return maxTileWidth;
    }

    final void readTileData(final TileIndex index, final long tileOffset, final int pointCount, final TileReadBuffer buffer, final ReadRequest report) throws Exception {
        final int pointSize = (this.level > 0) ? 3 : 6;
        // Bytes start at (pointIndex + tileOffset) * pointSize past the part start. At level 2
        // with pointIndex 1000 and tileOffset 24 that is 1024 * 3 = 3072 bytes in.
        final long offset = Numbers.addLong(this.part.getOffset(), Numbers.mulLongInt(Numbers.addLong(index.getPointIndex(), tileOffset), pointSize));
        final int dataSize = pointCount * pointSize;
        report.addDataSize(dataSize);
        final ByteBuffer bb = buffer.ensureDefaultCapacity(dataSize);
        // Checked before reading so the read stays inside this level's data part. The buffer was
        // already grown to dataSize.
        this.part.rangeCheck(offset, Numbers.intToLong(dataSize));
        this.part.getFileAccess().read(offset, bb.getBuffer(), 0, dataSize);
    }

    final void requestTileData(final TileIndex index, final long tileOffset, final int pointCount, final TileReadBuffer buffer, final ReadRequest report, final FileContents files) throws Exception {
        final int pointSize = (this.level > 0) ? 3 : 6;
        final String fileName = this.part.getFileAccess().getFileName();
        final long fileSize = this.owner.getContainer().getFileLength();
        final long offset = Numbers.addLong(this.part.getOffset(), Numbers.mulLongInt(Numbers.addLong(index.getPointIndex(), tileOffset), pointSize));
        final int dataSize = pointCount * pointSize;
        this.part.rangeCheck(offset, Numbers.intToLong(dataSize));
        // A call with unavailable contents only registers the byte range and returns. The report
        // and buffer change only on the later call with available contents, which takes the bytes
        // from files instead of the file access.
        if (!files.isAvailable()) {
            files.requestFilePart(fileName, fileSize, offset, dataSize);
            return;
        }
        report.addDataSize(dataSize);
        buffer.setDefaultBuffer(ByteBuffer.fromByteArray(files.readFilePart(fileName, offset, dataSize)));
    }

    /**
     * Moves the byte to the upper half of a 16-bit range and adds 128 to land mid-step. An input
     * of 5 gives 1280 + 128 = 1408.
     */
    private static int expandByte(final int value) {
        return (value << 8) + 128;
    }

    final void decodePoint(final TileIndex index, final TileReadBuffer buffer, final int pointIndex, final CloudPoint point) {
        final boolean compactPoint = this.level > 0;
        final int pointSize = compactPoint ? 3 : 6;
        final byte[] bb = buffer.getDefaultBuffer().getBuffer();
        final int xi;
        final int yi;
        final int zi;
        // pointIndex counts points within the buffer filled by readTileData or requestTileData,
        // not within the level.
        final int i = (pointIndex * pointSize);
        if (compactPoint) {
            xi = expandByte(EndianReader.LITTLE.readBufferByte(bb, i));
            yi = expandByte(EndianReader.LITTLE.readBufferByte(bb, i + 1));
            zi = expandByte(EndianReader.LITTLE.readBufferByte(bb, i + 2));
        } else {
            xi = EndianReader.LITTLE.readBufferShort(bb, i);
            yi = EndianReader.LITTLE.readBufferShort(bb, i + 2);
            zi = EndianReader.LITTLE.readBufferShort(bb, i + 4);
        }
        final Grid3D grid = this.record.getGrid();
        final double tx0 = grid.getTilePositionX(index.getGridIndex().x);
        final double ty0 = grid.getTilePositionY(index.getGridIndex().y);
        final double tz0 = grid.getTilePositionZ(index.getGridIndex().z);
        // Quantized values are in 1/65536 steps of the cell size. Cell size 10 and value 1408 put
        // the coordinate 0.21484375 past the tile position.
        final double xs = grid.getCellSizeX() / 65536.0;
        final double ys = grid.getCellSizeY() / 65536.0;
        final double zs = grid.getCellSizeZ() / 65536.0;
        final double xp = tx0 + xs * xi;
        final double yp = ty0 + ys * yi;
        final double zp = tz0 + zs * zi;
        point.setX(xp);
        point.setY(yp);
        point.setZ(zp);
    }
}
