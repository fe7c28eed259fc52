/*
 * Reads one embedded attribute from a point-cloud container file. The constructor looks up, for
 * each level, three parts: the per-point values, the per-block min/max pairs and the per-tile
 * min/max pairs. loadDefinition then decodes the attribute's name, description, type, default,
 * minimum and maximum. It must succeed before any read, because every offset is sized from the
 * decoded attribute. Tile reads copy the raw values of a run of points into a TileReadBuffer slot,
 * either straight from the file or through a FileContents that is asked for the range first and
 * read on a later call. readPoint then decodes single values from that slot.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFile;
import com.torvibex.orbitx.pointcloud.format.opc.util.ContainerFilePart;
import com.torvibex.orbitx.pointcloud.format.opc.util.FileAccess;
import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.StandardAttributes;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.buffer.ByteBuffer;
import com.torvibex.tool.io.FileContents;
import com.torvibex.tool.stream.EndianReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

final class EmbeddedAttributeReader extends AttributeReader {
    private ContainerFile containerFile;
    private int attributeIndex;
    private int levelCount;
    private PointAttribute attribute;
    private AttributeValue minValue;
    private AttributeValue maxValue;
    /**
     * Set from the attribute name in loadDefinition; readPoint uses them to also copy each decoded
     * value into the point's color or intensity.
     */
    private boolean hasColor;
    private boolean hasIntensity;
    /**
     * Each of the three arrays is indexed by level and holds levelCount entries filled by the
     * constructor.
     */
    private ContainerFilePart[] pointDataParts;
    private ContainerFilePart[] blockDataParts;
    private ContainerFilePart[] tileDataParts;

    EmbeddedAttributeReader(ContainerFile containerFile, int index, int levelCount) throws Exception {
        this.containerFile = containerFile;
        attributeIndex = index;
        this.levelCount = levelCount;
        pointDataParts = new ContainerFilePart[levelCount];
        blockDataParts = new ContainerFilePart[levelCount];
        tileDataParts = new ContainerFilePart[levelCount];
        int level;
        // Part names follow "<level>.attribute.<index>.<kind>", the same names
        // EmbeddedAttributeWriter.collectParts registers for the pointdata, blockdata and tiledata
        // files.
        for (level = 0; level < levelCount; level++) {
            pointDataParts[level] = containerFile.getPart(level + ".attribute." + attributeIndex + ".pointdata");
        }
        for (level = 0; level < levelCount; level++) {
            blockDataParts[level] = containerFile.getPart(level + ".attribute." + attributeIndex + ".blockdata");
        }
        for (level = 0; level < levelCount; level++) {
            tileDataParts[level] = containerFile.getPart(level + ".attribute." + attributeIndex + ".tiledata");
        }
    }

    final EmbeddedAttributeReader loadDefinition(FileContents contents) throws Exception {
        ContainerFilePart part = containerFile.getPart("attribute." + attributeIndex + ".definition");
        FileAccess file = part.getFileAccess();
        // Two-phase load: when the contents are not yet available, the definition's byte range is
        // only requested and null is returned, so the caller must call again once the data has
        // arrived.
        if (!contents.isAvailable()) {
            contents.requestFilePart(file.getFileName(), file.getFileLength(), part.getOffset(), Numbers.longToInt(part.getSize()));
            return null;
        } else {
            byte[] buffer = contents.readFilePart(file.getFileName(), part.getOffset(), Numbers.longToInt(part.getSize()));
            minValue = new AttributeValue();
            maxValue = new AttributeValue();
            InputStream is = new ByteArrayInputStream(buffer, 0, buffer.length);
            // The stream is read in the order readDefinition expects, and the decoded range is
            // copied into the minValue and maxValue fields.
            attribute = readDefinition(is, minValue, maxValue);
            is.close();

            // A name matching the color or intensity standard attribute marks the attribute as
            // standard, so readPoint also fills the point's dedicated field.
            hasColor = StandardAttributes.COLOR.hasName(attribute.getName());
            if (hasColor) {
                attribute.setStandardAttribute(true);
            }
            hasIntensity = StandardAttributes.INTENSITY.hasName(attribute.getName());
            if (hasIntensity) {
                attribute.setStandardAttribute(true);
            }
            return this;
        }
    }

    @Override
    final void close() {
    }

    static PointAttribute readDefinition(InputStream is, AttributeValue minValue, AttributeValue maxValue) throws Exception {
        // The layout mirrors EmbeddedAttributeWriter.writeDefinition: name, description, an int
        // type code, then three values of that type for default, minimum and maximum.
        String name = EndianReader.LITTLE.readStreamChars(is);
        String desc = EndianReader.LITTLE.readStreamChars(is);
        int type = EndianReader.LITTLE.readStreamInt(is);
        AttributeValue defaultValue = AttributeValue.readFromStream(is, type);
        PointAttribute attribute = new PointAttribute(name, desc, type, defaultValue);
        AttributeValue min = AttributeValue.readFromStream(is, type);
        min.copyTo(minValue);
        AttributeValue max = AttributeValue.readFromStream(is, type);
        max.copyTo(maxValue);
        return attribute;
    }

    @Override
    final PointAttribute getAttribute() {
        return attribute;
    }

    @Override
    final AttributeValue getValue() {
        return minValue;
    }

    @Override
    final AttributeValue getDefaultValue() {
        return maxValue;
    }

    @Override
    final void readTile(int level, TileIndex tile, long offset, int pointCount, TileReadBuffer readBuffer, int index, ReadRequest readRequest) throws Exception {
        ContainerFilePart part = pointDataParts[level];
        // Byte position is the part start plus the byte size of all values that precede the wanted
        // run, that is the tile's first point index plus offset. For a 4-byte type, point index
        // 100 and offset 20 give part offset + 480.
        long off = Numbers.addLong(part.getOffset(), attribute.getTypeByteSizeForLongCount(Numbers.addLong(tile.getPointIndex(), offset)));
        int count = attribute.getTypeByteSizeForCount(pointCount);
        readRequest.addDataSize(count);
        ByteBuffer buffer = readBuffer.ensureBufferCapacity(index, count);
        FileAccess file = part.getFileAccess();
        // Checks that the whole range lies inside the part before the file read fills the slot's
        // buffer.
        part.rangeCheck(off, Numbers.intToLong(count));
        file.read(off, buffer.getBuffer(), 0, count);
    }

    @Override
    final void readTileWithContents(int level, TileIndex tile, long offset, int pointCount, TileReadBuffer readBuffer, int index, ReadRequest readRequest, FileContents fileContents) throws Exception {
        ContainerFilePart part = pointDataParts[level];
        String fileName = part.getFileAccess().getFileName();
        // The requested length is that of the whole container file, not of the part.
        long length = containerFile.getFileLength();
        long off = Numbers.addLong(part.getOffset(), attribute.getTypeByteSizeForLongCount(Numbers.addLong(tile.getPointIndex(), offset)));
        int count = attribute.getTypeByteSizeForCount(pointCount);
        // The range is checked before anything is requested, so an out-of-part range fails on the
        // first call.
        part.rangeCheck(off, Numbers.intToLong(count));
        // On the first call only the range is requested and the slot is left untouched; a later
        // call with available contents does the read.
        if (!fileContents.isAvailable()) {
            fileContents.requestFilePart(fileName, length, off, count);
            return;
        }
        readRequest.addDataSize(count);
        byte[] buffer = fileContents.readFilePart(fileName, off, count);
        // The slot's buffer is replaced by one wrapping the returned bytes, instead of being
        // copied into the buffer reserved by readTile.
        readBuffer.setBuffer(index, ByteBuffer.fromByteArray(buffer));
    }

    @Override
    final void readPoint(int level, TileReadBuffer readBuffer, int index, int pointIndex, CloudPoint point) throws Exception {
        byte[] buffer = readBuffer.getBuffer(index).getBuffer();
        // pointIndex counts from the start of the tile's run, so the byte offset is the size of
        // the values before it in the slot.
        int offset = attribute.getTypeByteSizeForCount(pointIndex);
        PointAttribute attr = point.getAttribute(index);
        AttributeValue value = point.getAttributeValue(index);
        // Decodes into the point's own value object at slot index, using the type of the point's
        // attribute there.
        AttributeValue.readFromBufferTo(buffer, offset, attr.getType(), value);
        if (hasColor) {
            point.setColor(value.getColor());
        }
        if (hasIntensity) {
            point.setIntensity(value.getInt2());
        }
    }

    @Override
    final void getBlockValues(int level, int count, AttributeValue min, AttributeValue max) throws Exception {
        ContainerFilePart part = blockDataParts[level];
        // The part holds fixed-size min/max pairs, one per block, so entry count starts at twice
        // its value size times count. With 4-byte values, count 3 reads 8 bytes from offset 24.
        long off = Numbers.addLongInt(part.getOffset(), 2 * attribute.getTypeByteSizeForCount(count));
        int bsize = attribute.getTypeByteSizeForCount(1);
        byte[] buffer = new byte[2 * bsize];
        FileAccess file = part.getFileAccess();
        part.rangeCheck(off, Numbers.intToLong(buffer.length));
        file.read(off, buffer, 0, buffer.length);
        // A null argument skips decoding that half of the pair.
        if (min != null) {
            AttributeValue.readFromBufferTo(buffer, 0, attribute.getType(), min);
        }
        if (max != null) {
            AttributeValue.readFromBufferTo(buffer, bsize, attribute.getType(), max);
        }
    }

    @Override
    final void getTileValues(int level, int count, AttributeValue min, AttributeValue max) throws Exception {
        ContainerFilePart part = tileDataParts[level];
        // Same pair layout as getBlockValues, read from the tiledata part of the level.
        long off = Numbers.addLongInt(part.getOffset(), 2 * attribute.getTypeByteSizeForCount(count));
        int bsize = attribute.getTypeByteSizeForCount(1);
        byte[] buffer = new byte[2 * bsize];
        FileAccess file = part.getFileAccess();
        part.rangeCheck(off, Numbers.intToLong(buffer.length));
        file.read(off, buffer, 0, buffer.length);
        if (min != null) {
            AttributeValue.readFromBufferTo(buffer, 0, attribute.getType(), min);
        }
        if (max != null) {
            AttributeValue.readFromBufferTo(buffer, bsize, attribute.getType(), max);
        }
    }
}
