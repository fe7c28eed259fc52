/*
 * Holds the "file" part of an OPC3 container: format version, CRS string, level and attribute
 * counts, flags, scale and a timestamp. read decodes these little-endian in a fixed order and
 * write emits the same order, so the two must change together.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.OutputStream;

final class FileRecord {
    private int version;
    private String crs;
    private int levelCount;
    private int attributeCount;
    private int flags;
    private double scale;
    private long timestamp;

    FileRecord(final int version, final String crs, final int levelCount, final int attributeCount, final int flags, final double scale, final long timestamp) {
        this.version = version;
        this.crs = crs;
        this.levelCount = levelCount;
        this.attributeCount = attributeCount;
        this.flags = flags;
        this.scale = scale;
        this.timestamp = timestamp;
    }

    final int getVersion() {
        return this.version;
    }

    final String getCrs() {
        return this.crs;
    }

    /**
     * Changes only this object; the new value reaches disk only through write.
     */
    final void setCrs(final String crs) {
        this.crs = crs;
    }

    final int getLevelCount() {
        return this.levelCount;
    }

    final int getAttributeCount() {
        return this.attributeCount;
    }

    final int getFlags() {
        return this.flags;
    }

    final double getScale() {
        return this.scale;
    }

    /**
     * Reads the whole part into a buffer. io is a cursor that each readBuffer call advances, so
     * the call order is the byte layout. length must fit an int for Numbers.longToInt.
     */
    static FileRecord read(final FileAccess file, final long offset, final long length) throws Exception {
        final byte[] buf = file.readPart(offset, Numbers.longToInt(length));
        final MInteger io = new MInteger(0);
        final int version = EndianReader.LITTLE.readBufferIntAt(buf, io);
        final String crs = EndianReader.LITTLE.readBufferCharsAt(buf, io);
        final int levelCount = EndianReader.LITTLE.readBufferIntAt(buf, io);
        final int attributeCount = EndianReader.LITTLE.readBufferIntAt(buf, io);
        final int flags = EndianReader.LITTLE.readBufferIntAt(buf, io);
        final double scale = EndianReader.LITTLE.readBufferDoubleAt(buf, io);
        final long timestamp = EndianReader.LITTLE.readBufferLongAt(buf, io);
        return new FileRecord(version, crs, levelCount, attributeCount, flags, scale, timestamp);
    }

    /**
     * Mirrors read field by field, including timestamp, which has no getter but survives a
     * read-then-write round trip.
     */
    final void write(final OutputStream stream) throws Exception {
        EndianWriter.LITTLE.writeStreamInt(stream, this.version);
        EndianWriter.LITTLE.writeStreamChars(stream, this.crs);
        EndianWriter.LITTLE.writeStreamInt(stream, this.levelCount);
        EndianWriter.LITTLE.writeStreamInt(stream, this.attributeCount);
        EndianWriter.LITTLE.writeStreamInt(stream, this.flags);
        EndianWriter.LITTLE.writeStreamDouble(stream, this.scale);
        EndianWriter.LITTLE.writeStreamLong(stream, this.timestamp);
    }
}
