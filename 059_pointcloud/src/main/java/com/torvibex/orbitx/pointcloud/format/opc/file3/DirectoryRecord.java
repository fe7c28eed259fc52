package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.OutputStream;

/**
 * Class for reading and writing cloud file directory records.
 */
final class DirectoryRecord {

    // data members
    private long pointCount;
    /**
     * Stored little-endian as an 8-byte point count followed by 4-byte tile and block counts, 16
     * bytes in all; read and write must keep this order.
     */
    private int tileCount;
    private int blockCount;


    /**
     * Constructs a DirectoryRecord instance.
     *
     * @param pointCount
     * @param tileCount
     * @param blockCount
     */
    DirectoryRecord(long pointCount, int tileCount, int blockCount) {
        this.pointCount = pointCount;
        this.tileCount = tileCount;
        // No range checks here; DirectoryReader validates the counts against the directory parts.
        this.blockCount = blockCount;
    }

    /**
     * Returns the directory point count.
     *
     * @return long
     */
    final long getPointCount() {
        return pointCount;
    }

    /**
     * Returns the directory tile count.
     *
     * @return int
     */
    final int getTileCount() {
        return tileCount;
    }

    /**
     * Returns the directory block count.
     *
     * @return int
     */
    final int getBlockCount() {
        return blockCount;
    }

    /**
     * Read the DirectoryRecord.
     *
     * @param fileAccess
     * @param position
     * @param length
     * @param fileContents
     * @return DirectoryRecord
     * @throws Exception
     */
    static DirectoryRecord read(FileAccess fileAccess, long position, long length, FileContents fileContents)
            throws Exception {
        // First pass only requests the record bytes and returns null; the caller reads again once
        // the contents are available.
        if (!fileContents.isAvailable()) {
            fileContents.requestFilePart(fileAccess.getFileName(), fileAccess.getFileLength(), position, Numbers.longToInt(length));
            return null;
        }
        // The whole part is fetched, but only its first 16 bytes are decoded.
        byte[] recordBytes = fileContents.readFilePart(fileAccess.getFileName(), position, Numbers.longToInt(length));

        // Each read advances the shared cursor by the value's width, so the fields start at bytes
        // 0, 8 and 12.
        MInteger cursor = new MInteger(0);
        // read the point count
        long pointCount = EndianReader.LITTLE.readBufferLongAt(recordBytes, cursor);
        // read the tile count
        int tileCount = EndianReader.LITTLE.readBufferIntAt(recordBytes, cursor);
        // read the block count
        int blockCount = EndianReader.LITTLE.readBufferIntAt(recordBytes, cursor);
        // construct and return the DirectoryRecord
        return new DirectoryRecord(pointCount, tileCount, blockCount);
    }

    /**
     * Write the directory record.
     *
     * @param outputStream
     * @throws Exception
     */
    final void write(OutputStream outputStream)
            throws Exception {
        // write the point count
        EndianWriter.LITTLE.writeStreamLong(outputStream, pointCount);
        // write the tile count
        EndianWriter.LITTLE.writeStreamInt(outputStream, tileCount);
        // write the block count
        EndianWriter.LITTLE.writeStreamInt(outputStream, blockCount);
    }

}
