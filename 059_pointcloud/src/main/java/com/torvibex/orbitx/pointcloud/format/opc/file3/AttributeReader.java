package com.torvibex.orbitx.pointcloud.format.opc.file3;

import com.torvibex.orbitx.pointcloud.model.AttributeValue;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointAttribute;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.io.FileContents;

/**
 * Reader for the values of a single point attribute.
 */
abstract class AttributeReader {

    // ========================================================
    // Methods.

    /**
     * Close the file resources.
     */
    abstract void close();

    /**
     * Get the attribute.
     * @return Attribute.
     */
    abstract PointAttribute getAttribute();

    /**
     * Get the attribute value.
     * @return Attribute value.
     */
    abstract AttributeValue getValue();

    /**
     * Get the default attribute value.
     * @return Default attribute value.
     */
    abstract AttributeValue getDefaultValue();

    /**
     * Read a single tile.
     * @param level Resolution level.
     * @param tileIndex Index of the tile.
     * @param position Position of the tile data.
     * @param pointCount Number of points in the tile. 
     * @param buffer Buffer that receives the point data.
     * @param pointInBuffer Point offset in the buffer.
     * @param request Limit data to this request.
     */
    abstract void readTile(
            int level, 
            TileIndex tileIndex, 
            long position, 
            int pointCount, 
            TileReadBuffer buffer,
            int pointInBuffer, 
            ReadRequest request) 
    throws Exception;

    /**
     * Read a single tile, using the provided file contents.
     * @param level Resolution level.
     * @param tileIndex Index of the tile.
     * @param position Position of the tile data.
     * @param pointCount Number of points in the tile. 
     * @param buffer Buffer that receives the point data.
     * @param pointInBuffer Point offset in the buffer.
     * @param request Limit data to this request.
     * @param contents File contents to read from.
     */
    abstract void readTileWithContents(
            int level, 
            TileIndex tileIndex,
            long position, 
            int pointCount, 
            TileReadBuffer buffer,
            int pointInBuffer,
            ReadRequest request,
            FileContents contents) 
    throws Exception;

    /**
     * Read and assign the attribute of a point.
     * @param level Resolution level.
     * @param buffer Points buffer.
     * @param pointCount Point count.
     * @param offset Point offset.
     * @param point Point that receives the value.
     */
    abstract void readPoint(int level, TileReadBuffer buffer, int pointCount, int offset, CloudPoint point)
    throws Exception;

    /**
     * Get the minimum and maximum values for the given block.
     * @param level Resolution level.
     * @param index Source block index.
     * @param minvalue Return minimum value.
     * @param maxvalue Return maximum value.
     */
    abstract void getBlockValues(
            int level, int index, 
            AttributeValue minvalue, AttributeValue maxvalue)
    throws Exception;

    /**
     * Get the minimum and maximum values for the given tile.
     * @param level Resolution level.
     * @param index Source tile index.
     * @param minvalue Return minimum value.
     * @param maxvalue Return maximum value.
     */
    abstract void getTileValues(
            int level, int index, 
            AttributeValue minvalue, AttributeValue maxvalue)
    throws Exception;

}
