package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.orbitx.pointcloud.model.Grid3D;
import com.torvibex.tool.itemio.RandomAccessFileInput;
import com.torvibex.tool.stream.EndianReader;
import com.torvibex.tool.stream.EndianWriter;

import java.io.OutputStream;

/**
 * The header record of the OPC file.
 */

final class HeaderRecord
{
    /**
     * The header version.
     */

    private int version;

    /**
     * The header size.
     */

    private int headerSize;

    /**
     * The footer size.
     */

    private int footerSize;

    /**
     * The point format.
     */

    private int pointFormat;

    /**
     * The point record size.
     */

    private int pointSize;

    /**
     * The tile index version.
     */

    private int tileIndexVersion;

    /**
     * The tile index size.
     */

    private int tileIndexSize;

    /**
     * The point count.
     */

    private int pointCount;

    /**
     * The grid.
     */

    private Grid3D grid;

    /**
     * Constructor.
     */

    private HeaderRecord()
    {

    }

    /**
     * Constructor.
     *
     * @param version The version.
     * @param pointFormat The point format.
     * @param tileIndexVersion The tile index version.
     * @param pointCount The point count.
     * @param grid The grid.
     */

    HeaderRecord(int version, int pointFormat, int tileIndexVersion,
        int pointCount, Grid3D grid)
    {
        this.version = version;

        if(version == 2)
        {
            // Version 2 header: 3 marker bytes + 1 version byte + 7 ints of 4 bytes + 6 doubles of
            // 8 bytes = 80 bytes.
            this.headerSize = 80;
            // Throws for any version without a known footer size.
            this.footerSize = FooterRecord.sizeForVersion(version);
            this.pointFormat = pointFormat;
            // The record size is derived from the point format, so the two always agree for
            // headers built here.
            this.pointSize = PointRecord.recordSize(pointFormat);
            this.tileIndexVersion = tileIndexVersion;
            this.tileIndexSize = TileIndexRecord.getRecordSize(tileIndexVersion);
            this.pointCount = pointCount;
            this.grid = grid;
        }
        else
            throw new RuntimeException("HeaderRecord : Invalid version " + version);
    }

    /**
     * Gets the version.
     *
     * @return The version.
     */

    final int getVersion()
    {
        return version;
    }

    /**
     * Gets the point count.
     *
     * @return The point count.
     */

    final int getPointCount()
    {
        return pointCount;
    }

    /**
     * Gets the header size.
     *
     * @return The header size.
     */

    final int getHeaderSize()
    {
        return headerSize;
    }

    /**
     * Gets the footer size.
     *
     * @return The footer size.
     */

    final int getFooterSize()
    {
        return footerSize;
    }

    /**
     * Gets the point format.
     *
     * @return The point format.
     */

    final int getPointFormat()
    {
        return pointFormat;
    }

    /**
     * Gets the point size.
     *
     * @return The point size.
     */

    final int getPointSize()
    {
        return pointSize;
    }

    /**
     * Gets the tile index version.
     *
     * @return The tile index version.
     */

    final int getTileIndexVersion()
    {
        return tileIndexVersion;
    }

    /**
     * Gets the tile index size.
     *
     * @return The tile index size.
     */

    final int getIndexRecordSize()
    {
        return tileIndexSize;
    }

    /**
     * Gets the grid.
     *
     * @return The grid.
     */

    final Grid3D getGrid()
    {
        return grid;
    }

    /**
     * Converts point offset to point count.
     *
     * @param offset The offset.
     * @return The point count.
     */

    final long getPointIndex(long offset)
    {
        // Assumes records follow the header directly, measured from the start of the file's range.
        // With a header of 80 and records of 20 bytes, offset 280 gives index 10. Offsets inside a
        // record truncate to that record.
        return (offset - headerSize) / pointSize;
    }

    /**
     * Reads a header.
     *
     * @param opcFile The file.
     * @return The header.
     */

    final static HeaderRecord read(OPCReader opcFile) throws Exception
    {
        HeaderRecord header;

        int magic1;
        int magic2;
        int magic3;

        header = new HeaderRecord();

        RandomAccessFileInput input;

        int version;

        double x0;
        double y0;
        double z0;

        double cellSizeX;
        double cellSizeY;
        double cellSizeZ;

        synchronized (opcFile.getLock())
        {
            input = opcFile.getInput();

            // The header sits at this file's start offset, not at byte 0, so levels inside a
            // multi-resolution file can be read.
            input.seek(opcFile.getStartOffset());

            magic1 = EndianReader.LITTLE.readInputByte(input);
            magic2 = EndianReader.LITTLE.readInputByte(input);
            magic3 = EndianReader.LITTLE.readInputByte(input);

            // A wrong marker returns null, but a known marker with an unknown version throws.
            if (magic1 != 'O')
                return null;
            else if (magic2 != 'P')
                return null;
            else if (magic3 != 'C')
                return null;

            // The version is a single byte, so only values 0 to 255 can be stored.
            version = EndianReader.LITTLE.readInputByte(input);

            if (version == 2)
            {
                header.version = version;

                // Sizes are taken as stored, not recomputed, so later offset arithmetic follows
                // the writer's values.
                header.headerSize = EndianReader.LITTLE.readInputInt(input);
                header.footerSize = EndianReader.LITTLE.readInputInt(input);
                header.pointFormat = EndianReader.LITTLE.readInputInt(input);
                header.pointSize = EndianReader.LITTLE.readInputInt(input);
                header.tileIndexVersion = EndianReader.LITTLE.readInputInt(input);
                header.tileIndexSize = EndianReader.LITTLE.readInputInt(input);

                // The point count is only an int here, while the footer stores a long.
                header.pointCount = EndianReader.LITTLE.readInputInt(input);

                x0 = EndianReader.LITTLE.readInputDouble(input);
                y0 = EndianReader.LITTLE.readInputDouble(input);
                z0 = EndianReader.LITTLE.readInputDouble(input);

                cellSizeX = EndianReader.LITTLE.readInputDouble(input);
                cellSizeY = EndianReader.LITTLE.readInputDouble(input);
                cellSizeZ = EndianReader.LITTLE.readInputDouble(input);

                header.grid = new Grid3D(x0, y0, z0, cellSizeX, cellSizeY, cellSizeZ);
            } else
                throw new RuntimeException("HeaderRecord : Invalid version " + version);
        }
        return header;
    }

    /**
     * Writes out the header.
     *
     * @param version The version to write.
     * @param os The stream.
     */

    final void write(int version, OutputStream os) throws Exception
    {
        if(version == 2)
        {
            EndianWriter.LITTLE.writeStreamByte(os, 'O');
            EndianWriter.LITTLE.writeStreamByte(os, 'P');
            EndianWriter.LITTLE.writeStreamByte(os, 'C');

            // Writes the version held by the record. The parameter only selects which layout is
            // written.
            EndianWriter.LITTLE.writeStreamByte(os, this.version);

            EndianWriter.LITTLE.writeStreamInt(os, headerSize);
            EndianWriter.LITTLE.writeStreamInt(os, footerSize);

            EndianWriter.LITTLE.writeStreamInt(os, pointFormat);
            EndianWriter.LITTLE.writeStreamInt(os, pointSize);

            EndianWriter.LITTLE.writeStreamInt(os, tileIndexVersion);
            EndianWriter.LITTLE.writeStreamInt(os, tileIndexSize);

            EndianWriter.LITTLE.writeStreamInt(os, pointCount);

            // Grid origin first, then cell sizes, in the order read expects.
            EndianWriter.LITTLE.writeStreamDouble(os, grid.getX0());
            EndianWriter.LITTLE.writeStreamDouble(os, grid.getY0());
            EndianWriter.LITTLE.writeStreamDouble(os, grid.getZ0());

            EndianWriter.LITTLE.writeStreamDouble(os, grid.getCellSizeX());
            EndianWriter.LITTLE.writeStreamDouble(os, grid.getCellSizeY());
            EndianWriter.LITTLE.writeStreamDouble(os, grid.getCellSizeZ());
        }
        else
            throw new RuntimeException("HeaderRecord : Invalid version " + version);
    }

}
