package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.OutputStream;

/**
 * The footer record of the OPC file.
 */

final class FooterRecord
{
    /**
     * The total number of points.
     */

    private long pointCount;

    /**
     * Level count.
     */

    private int levelCount;

    /**
     * The index offset.
     */

    private long indexOffset;

    /**
     * The world bounds.
     */

    private double minX ;
    private double maxX ;

    private double minY ;
    private double maxY ;

    private double minZ ;
    private double maxZ ;

    /**
     * Constructor.
     */

    private FooterRecord()
    {

    }

    /**
     * Constructor.
     *
     * @param pointCount The point count.
     * @param levelCount The number of levels.
     * @param indexOffset The index offset.
     * @param bounds The world bounds.
     */

    FooterRecord(long pointCount, int levelCount, long indexOffset, SpatialBounds bounds)
    {
        this.pointCount = pointCount;
        this.levelCount = levelCount;
        this.indexOffset = indexOffset;

        // Invalid bounds are stored as all zeros.
        minX = bounds.isValid() ? bounds.getMinX() : 0;
        maxX = bounds.isValid() ? bounds.getMaxX() : 0;
        minY = bounds.isValid() ? bounds.getMinY() : 0;
        maxY = bounds.isValid() ? bounds.getMaxY() : 0;
        minZ = bounds.isValid() ? bounds.getMinZ() : 0;
        maxZ = bounds.isValid() ? bounds.getMaxZ() : 0;
    }

    /**
     * Gets the point count.
     *
     * @return The point count.
     */

    final long getPointCount()
    {
        return pointCount;
    }

    /**
     * Gets the level count.
     *
     * @return The level count.
     */

    final int getLevelCount()
    {
        return levelCount;
    }

    /**
     * Gets the level total.
     *
     * @return The level total.
     */

    final int getLevelTotal()
    {
        // Returns the same value as getLevelCount.
        return levelCount;
    }

    /**
     * Gets the index offset.
     *
     * @return The index offset.
     */

    final long getIndexOffset()
    {
        return indexOffset;
    }

    /**
     * Gets the bounds.
     *
     * @return The bounds.
     */

    final SpatialBounds getBounds()
    {
        // The file stores min and max for each axis in turn, but fromXYZ is given all three
        // minimums first.
        return SpatialBounds.fromXYZ(minX, minY, minZ, maxX, maxY, maxZ);
    }


    /**
     * Gets the footer size for a given version.
     *
     * @param version The version.
     * @return The footer size in bytes.
     */

    final static int sizeForVersion(int version)
    {
        // The version 2 footer is 4 marker bytes + 8 point count + 4 level count + 8 index offset
        // + 6 doubles of 8 bytes = 72 bytes.
        if(version == 2)
            return 72;
        else
            throw new RuntimeException("FooterRecord : Invalid version " + version);
    }

    /**
     * Reads the footer.
     *
     * @param opcFile The file.
     * @return The footer.
     */

    final static FooterRecord read(OPCReader opcFile) throws Exception
    {
        FooterRecord record;

        int version;

        int o;
        int p;
        int c;
        int f;

        record = new FooterRecord();

        version = opcFile.getHeader().getVersion();

        // The seek and the reads share one input position, so they are done under the file lock.
        synchronized (opcFile.getLock())
        {
            if(version == 2)
            {
                RandomAccessFileInput input = opcFile.getInput();

                // The footer is the last footerSize bytes of this file's range, which may start
                // partway into a larger file.
                input.seek(opcFile.getStartOffset() + opcFile.getFileSize() - opcFile.getHeader().getFooterSize());

                o = EndianReader.LITTLE.readInputByte(input);
                p = EndianReader.LITTLE.readInputByte(input);
                c = EndianReader.LITTLE.readInputByte(input);
                f = EndianReader.LITTLE.readInputByte(input);

                // A wrong marker returns null instead of throwing. Only an unknown version throws.
                if (o != 'O')
                    return null;
                else if (p != 'P')
                    return null;
                else if (c != 'C')
                    return null;
                else if (f != 'F')
                    return null;

                // Field order and widths must match write exactly.
                record.pointCount = EndianReader.LITTLE.readInputLong(input);
                record.levelCount = EndianReader.LITTLE.readInputInt(input);
                record.indexOffset = EndianReader.LITTLE.readInputLong(input);

                record.minX = EndianReader.LITTLE.readInputDouble(input);
                record.maxX = EndianReader.LITTLE.readInputDouble(input);
                record.minY = EndianReader.LITTLE.readInputDouble(input);
                record.maxY = EndianReader.LITTLE.readInputDouble(input);
                record.minZ = EndianReader.LITTLE.readInputDouble(input);
                record.maxZ = EndianReader.LITTLE.readInputDouble(input);
            }
            else
                throw new RuntimeException("FooterRecord : Invalid version " + version);
        }
        return record;
    }

    /**
     * Writes out the footer.
     *
     * @param version The version to write.
     * @param os The stream.
     */

    final void write(int version, OutputStream os) throws Exception
    {
        if(version == 2)
        {
            // Must mirror read byte for byte and total the 72 bytes given by sizeForVersion.
            EndianWriter.LITTLE.writeStreamByte(os, 'O');
            EndianWriter.LITTLE.writeStreamByte(os, 'P');
            EndianWriter.LITTLE.writeStreamByte(os, 'C');
            EndianWriter.LITTLE.writeStreamByte(os, 'F');

            EndianWriter.LITTLE.writeStreamLong(os, pointCount);
            EndianWriter.LITTLE.writeStreamInt(os, levelCount);
            EndianWriter.LITTLE.writeStreamLong(os, indexOffset);

            EndianWriter.LITTLE.writeStreamDouble(os, minX);
            EndianWriter.LITTLE.writeStreamDouble(os, maxX);
            EndianWriter.LITTLE.writeStreamDouble(os, minY);
            EndianWriter.LITTLE.writeStreamDouble(os, maxY);
            EndianWriter.LITTLE.writeStreamDouble(os, minZ);
            EndianWriter.LITTLE.writeStreamDouble(os, maxZ);
        }
        else
            throw new RuntimeException("FooterRecord : Invalid version " + version);
    }

}
