/*
 * Builds, in one pass over a file, an index that groups consecutive numbered records into blocks
 * with a fixed object count. Each block records its byte offset, its byte lengths, its first
 * object number and its accumulated bounds. buildIndex skips a fixed-size header and calls
 * readObject once per record. readObject uses skipToMarker to find the record's big-endian number,
 * buffers a word-count-prefixed body and passes it to ObjectReader2.scanShapeBounds with the
 * current block's bounds. Skipped or short bytes set a lenient flag that the finished index keeps;
 * queries then map object numbers to blocks and select blocks by bounding box or by exact path
 * intersection.
 */
package com.torvibex.orbitx.driver.shape;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.spath.SPath;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MBoolean;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.stream.CountedInputStream;

import java.awt.geom.Area;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Instances are created only by buildIndex through the private constructor, and no setters exist.
 * Blocks are stored in block-index order; every block except possibly the last holds exactly
 * blockSize objects.
 */
final class SpatialIndex {
    /**
     * Holds the targetBlockSize used while building, so getBlockIndex's division matches how
     * blocks were actually cut.
     */
    private int blockSize;
    private BlockDefinition[] blocks;
    /**
     * Union of every block's bounds, which getBlocksOverlapping uses to skip per-block tests when
     * the query covers everything.
     */
    private SpatialBounds bounds;
    private int objectCount;
    /**
     * True if any record needed skipped bytes before its marker or had a body shorter than its
     * declared length.
     */
    private boolean lenient;

    private SpatialIndex(int blockSize, BlockDefinition[] blocks, SpatialBounds bounds, int objectCount, boolean lenient) {
        this.blockSize = blockSize;
        this.blocks = blocks;
        this.bounds = bounds;
        this.objectCount = objectCount;
        this.lenient = lenient;
    }

    final boolean isLenient() {
        return this.lenient;
    }

    final BlockDefinition[] getBlocks() {
        return this.blocks;
    }

    final int getBlockCount() {
        return this.blocks.length;
    }

    final BlockDefinition getBlock(int index) {
        return this.blocks[index];
    }

    /**
     * When the area contains the whole index bounds, this returns the internal array itself, so
     * callers must not modify it. Otherwise it returns a new array of the blocks whose bounds
     * overlap the area in 2D, which is empty when none do.
     */
    final BlockDefinition[] getBlocksOverlapping(SpatialBounds area) {
        if (area.containsBox2D(this.bounds)) {
            return this.blocks;
        } else {
            ArrayList list = new ArrayList(50);

            for(int i = 0; i < this.blocks.length; ++i) {
                if (this.blocks[i].getBounds().hasOverlap2D(area)) {
                    list.add(this.blocks[i]);
                }
            }

            return (BlockDefinition[])list.toArray(new BlockDefinition[0]);
        }
    }

    /**
     * Works in two stages: a cheap bounding-box filter through getBlocksOverlapping, then an exact
     * java.awt.geom.Area test of the path against each candidate block's rectangle.
     */
    final BlockDefinition[] getBlocksIntersecting(SPath path) {
        ArrayList list = new ArrayList();
        Area area = new Area(path);
        // The bounds the path adds to a fresh SpatialBounds serve as its box for the coarse
        // filter.
        BlockDefinition[] candidates = this.getBlocksOverlapping(path.addBounds(new SpatialBounds()));
        BlockDefinition[] candidates1 = candidates;
        BlockDefinition[] candidates2 = candidates;
        int length = candidates.length;

        for(int i = 0; i < length; ++i) {
            BlockDefinition definition = candidates1[i];
            SpatialBounds blockBounds = candidates2[i].getBounds();
            // Area.intersects takes x, y, width and height, so each block's minimum corner and
            // size are passed rather than its maximum corner.
            if (area.intersects(blockBounds.getMinX(), blockBounds.getMinY(), blockBounds.getSizeX(), blockBounds.getSizeY())) {
                list.add(definition);
            }
        }

        return (BlockDefinition[])list.toArray(new BlockDefinition[0]);
    }

    /**
     * Object numbers are 1-based. With blockSize 100, objects 1 and 100 map to block 0 and object
     * 101 maps to block 1. Zero, negative numbers and numbers above objectCount are rejected.
     */
    final int getBlockIndex(int objectNumber) {
        if (objectNumber > 0 && objectNumber <= this.objectCount) {
            return (objectNumber - 1) / this.blockSize;
        } else {
            throw new IllegalArgumentException("SpatialIndex : Invalid object number " + objectNumber + ", max is " + this.objectCount);
        }
    }

    final int getObjectCount() {
        return this.objectCount;
    }

    // Scans byte by byte for the big-endian marker value; returns the number of bytes skipped before it.
    static int skipToMarker(InputStream stream, MBoolean endOfStream, int marker) throws Exception {
        // If the stream ends before four bytes are available, the return value is the number of
        // bytes actually read, from 0 to 3, and the end flag is set.
        int byte0;
        if ((byte0 = stream.read()) < 0) {
            endOfStream.set(true);
            return 0;
        } else {
            int byte1;
            if ((byte1 = stream.read()) < 0) {
                endOfStream.set(true);
                return 1;
            } else {
                int byte2;
                if ((byte2 = stream.read()) < 0) {
                    endOfStream.set(true);
                    return 2;
                } else {
                    int byte3;
                    if ((byte3 = stream.read()) < 0) {
                        endOfStream.set(true);
                        return 3;
                    } else {
                        int skipped = 0;

                        // The four bytes form a sliding window. For example, with the bytes 7, 0,
                        // 0, 0, 5 and marker 5, the first window misses, the window shifts once,
                        // skipped becomes 1, and the second window matches.
                        while(((byte0 << 24) + (byte1 << 16) + (byte2 << 8) + byte3) != marker) {
                            byte0 = byte1;
                            byte1 = byte2;
                            byte2 = byte3;
                            if ((byte3 = stream.read()) < 0) {
                                endOfStream.set(true);
                                // At end of stream the return value counts every byte consumed,
                                // including the four window bytes, so the caller can add it
                                // directly to its position.
                                return skipped + 4;
                            }

                            ++skipped;
                        }

                        endOfStream.set(false);
                        // On success the four marker bytes are consumed but not included;
                        // readObject accounts for them in its constant 8.
                        return skipped;
                    }
                }
            }
        }
    }

    /**
     * Reads one record and reports its size through bytesRead, which is the raw stream bytes, and
     * bytesCounted, which is the same count clipped to fileLength. The buffer is reused across
     * calls and cleared on each one.
     */
    private static void readObject(CountedInputStream stream, MBoolean endOfStream, long fileLength, int objectNumber, SpatialBounds bounds, MLong bytesRead, MLong bytesCounted, MBoolean lenient, BufferOutputStream buffer) throws Exception {
        int skipped;
        // The marker searched for is the expected object number itself, so any bytes before it are
        // treated as garbage and make the file lenient.
        if ((skipped = skipToMarker(stream, endOfStream, objectNumber)) > 0) {
            Message.print("SpatialIndex", "Skipped " + skipped + " bytes for object " + objectNumber);
            lenient.set(true);
        }

        // When no marker is found, only the skipped bytes are reported, so the caller's position
        // still advances to the end of the data.
        if (endOfStream.get()) {
            bytesRead.set((long)skipped);
            bytesCounted.set((long)skipped);
        } else {
            int contentWords;
            // The length is a count of two-byte words; for example, 10 words means a 20-byte body.
            int contentLength = (contentWords = ObjectReader2.readBigEndianInt(stream)) << 1;
            long startCount = stream.getCount();
            buffer.clear();

            // A body cut short by end of stream stops early, leaving the buffer shorter than
            // contentLength. The mismatch check below then flags the file as lenient.
            for(int i = 0; i < contentLength; ++i) {
                int value = stream.read();
                if (value < 0) {
                    break;
                }

                buffer.write(value);
            }

            ByteArrayInputStream contentStream = new ByteArrayInputStream(buffer.getBuffer(), 0, buffer.getSize());
            long endCount = stream.getCount();
            ObjectReader2.scanShapeBounds(contentStream, bounds);
            long counted = endCount - startCount;
            // Bytes counted past fileLength are subtracted, so the index never accounts for more
            // bytes than the file length reports.
            if (endCount > fileLength) {
                counted -= endCount - fileLength;
            }

            if (counted != (long)contentLength) {
                lenient.set(true);
            }

            // The 8 covers the 4-byte marker and the 4-byte word count that were read before
            // startCount was taken.
            bytesRead.set((long)skipped + 8L + endCount - startCount);
            bytesCounted.set((long)skipped + 8L + counted);
        }

    }

    /**
     * Validates its arguments, then streams the file once, cutting a new block whenever the
     * current one reaches targetBlockSize objects. fileSize is checked for a negative value; the
     * real length comes from FileSystem.
     */
    static SpatialIndex buildIndex(String fileName, int fileSize, int targetBlockSize) throws Exception {
        if (fileName == null) {
            throw new IllegalArgumentException("SpatialIndex : File name is null");
        } else if (fileSize < 0) {
            throw new IllegalArgumentException("SpatialIndex : Invalid file size " + fileSize);
        } else if (targetBlockSize <= 0) {
            throw new IllegalArgumentException("SpatialIndex : Invalid target block size " + targetBlockSize);
        } else {
            long fileLength = FileSystem.getFileLength(fileName);
            Message.print("SpatialIndex", "Building spatial index (filesize " + fileLength + ",blocksize " + targetBlockSize + ")");
            CountedInputStream stream = new CountedInputStream(new BufferedInputStream(FileSystem.openInputStream(fileName), 65536));
            MBoolean endOfStream = new MBoolean(false);
            // The first 100 bytes are skipped as a header. A shorter file is skipped entirely and
            // yields an index with no blocks.
            int headerSize = 100;
            if (fileLength < 100L) {
                headerSize = (int)fileLength;
            }

            stream.skip((long)headerSize);
            // position and remaining both change by bytesCounted on each step, so position plus
            // remaining always equals fileLength.
            long position = 0L + (long)headerSize;
            long remaining = fileLength - (long)headerSize;
            int objectNumber = 1;
            int totalObjects = 0;
            int blockIndex = 0;
            long blockOffset = (long)headerSize;
            long blockReadLength = 0L;
            long blockLength = 0L;
            int firstObject = 1;
            int blockObjects = 0;
            SpatialBounds blockBounds = new SpatialBounds();
            MLong bytesRead = new MLong(0L);
            MLong bytesCounted = new MLong(0L);
            MBoolean lenient = new MBoolean(false);
            BufferOutputStream buffer = new BufferOutputStream(4096);
            ArrayList list = new ArrayList(1000);

            while(true) {
                // The inner loop runs until remaining reaches exactly zero. If a record overshoots
                // and makes remaining negative, control falls through to the EOF exception.
                while(remaining >= 0L) {
                    // A block holding no objects is not added, so a file with only a header gives
                    // zero blocks, zero objects and empty total bounds.
                    if (remaining == 0L) {
                        if (blockObjects > 0) {
                            list.add(new BlockDefinition(blockIndex, blockOffset, blockReadLength, blockLength, firstObject, blockObjects, blockBounds));
                        }

                        stream.close();
                        if (position != fileLength) {
                            throw new RuntimeException("SpatialIndex : Read " + position + " from file of size " + fileLength);
                        }

                        Message.print("SpatialIndex", "Indexed " + list.size() + " blocks (" + totalObjects + " objects)");
                        if (lenient.get()) {
                            Message.printWarning("SpatialIndex", "The file will be read in lenient (compatible) mode");
                        }

                        // bytesRead and bytesCounted are overwritten by each readObject call, so
                        // this compares only the values from the final record read.
                        if (bytesCounted.get() != bytesRead.get()) {
                            Message.printWarning("SpatialIndex", "The file has missing bytes");
                        }

                        BlockDefinition[] definitions = (BlockDefinition[])list.toArray(new BlockDefinition[0]);
                        SpatialBounds totalBounds = new SpatialBounds();

                        for(int i = 0; i < definitions.length; ++i) {
                            totalBounds.add(definitions[i].getBounds());
                        }

                        return new SpatialIndex(targetBlockSize, definitions, totalBounds, totalObjects, lenient.get());
                    }

                    // The cut happens before reading the next object, so the new block's offset is
                    // the current position, including any bytes skipped before that object's
                    // marker.
                    if (blockObjects == targetBlockSize) {
                        BlockDefinition block = new BlockDefinition(blockIndex, blockOffset, blockReadLength, blockLength, firstObject, blockObjects, blockBounds);
                        list.add(block);
                        ++blockIndex;
                        blockOffset = position;
                        blockReadLength = 0L;
                        blockLength = 0L;
                        firstObject = objectNumber;
                        blockObjects = 0;
                        blockBounds = new SpatialBounds();
                    }

                    // blockBounds is passed in so the record's bounds go into the block that is
                    // currently open.
                    readObject(stream, endOfStream, fileLength, objectNumber, blockBounds, bytesRead, bytesCounted, lenient, buffer);
                    position += bytesCounted.get();
                    remaining -= bytesCounted.get();
                    blockReadLength += bytesRead.get();
                    blockLength += bytesCounted.get();
                    // A read that hits end of stream still adds its bytes to the block lengths but
                    // adds no object and does not advance the object number.
                    if (!endOfStream.get()) {
                        ++objectNumber;
                        ++totalObjects;
                        ++blockObjects;
                    }
                }

                // Reached only when remaining has gone negative, meaning the bytes counted passed
                // the expected end.
                throw new RuntimeException("SpatialIndex : EOF when building spatial index of '" + fileName + "' (size " + fileLength + ") at (" + position + "," + remaining + ")");
            }
        }
    }
}
