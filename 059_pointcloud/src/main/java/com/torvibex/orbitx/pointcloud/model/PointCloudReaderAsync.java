package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.util.CloudPointList;
import com.torvibex.tool.io.FileContents;

/**
 * Defines the reader access to a point cloud : A reader 'owns' the points that are in its
 * file. It can have zero or more lower resolution levels that may be used for the various
 * readPoints methods.
 * Higher resolution data is called level zero and is considered data, while the sub-levels
 * are lower resolution levels that may be needed depending on the distance to the data.
 * Block and tile data is exchanged as file contents, identified by BlockIndex and TileIndex.
 */
public interface PointCloudReaderAsync {

    /**
     * Closes the access to the point cloud. The point cloud file is closed as well
     * as all the other files such as indexes and sub-levels.
     */
    void close();

    /**
     * Gets the name of the point cloud file
     *
     * @return The point cloud file name
     */
    String getFileName();

    /**
     * Gets the CRS (Coordinates Reference System) of the point cloud.
     * The CRS may be needed to be able to compute reprojections to other CRS.
     *
     * @return If the point cloud contains geographic (or planar) data, the CRS
     * should have a representation that is compatible with the Proj4j library :
     * EPSG:xxx, AUTO:xxx, IGN:xxx. Otherwise null is returned to say that the
     * point cloud is purely logical and should not be reprojected to a different
     * world coordinates system.
     */
    String getFileCRS();

    /**
     * Gets the point attributes that are available for this reader.
     * So the point attributes of the reader may be different than the ones of the file.
     *
     * @return The point attributes returned by the point cloud, they describe the various
     * point styles returned by the a point cloud reader.
     */
    PointAttribute[] getPointAttributes() throws Exception;

    /**
     * Gets the minimum attribute value of the point cloud for the given attribute
     * @param attribute The attribute to query. The name and the value style are checked.
     * @return The minimum value read or has default value is none is found
     */
    AttributeValue getMinAttributeValue(PointAttribute attribute) throws Exception;

    /**
     * Gets the maximum attribute value of the point cloud for the given attribute
     * @param attribute The attribute to query. The name and the value style are checked.
     * @return The maximum value read or has default value is none is found
     */
    AttributeValue getMaxAttributeValue(PointAttribute attribute) throws Exception;

    /**
     * Gets the count of levels available for this point cloud reader.
     * Zero means that there is no index and so no point data.
     *
     * @return The count of levels available.
     */
    int getLevelCount() throws Exception;

    /**
     * Gets the count of the point cloud at the given level.
     *
     * @return The count of points in the point cloud at the given level
     */
    long getLevelPointCount(int level) throws Exception;

    /**
     * Gets the world bounds of all the point cloud indexed tile indexes
     * @param level The level to access, can be one of zero and up to the levelCount-1
     * @return The 2D point bounds of the point tile at the given level
     */
    SpatialBounds getLevelPointBounds(int level) throws Exception;

    /**
     * Gets the grid of the blocks at the given level.
     *
     * @param level The level to access, can be one of zero and up to the levelCount-1
     * @return The grid cell layout of the blocks at the given level
     */
    Grid3D getLevelBlockGrid(int level) throws Exception;

    /**
     * Gets the grid of the tiles at the given level.
     *
     * @param level The level to access, can be one of zero and up to the levelCount-1
     * @return The grid cell layout of the point cloud tiles at the given level
     */
    Grid3D getLevelTileGrid(int level) throws Exception;

    /**
     * Gets the point block indexes of the point cloud at the given level.
     *
     * @return The list of all the blocks of the point cloud at the given level
     */
    BlockIndex[] getBlockIndexes(int level) throws Exception;

    /**
     * Gets the point block indexes of the point cloud at the given level.
     *
     * @param  tileIndexFile The tile index file to read, cannot be null
     * @return The list of all the blocks of the point cloud at the given level
     */
    BlockIndex[] getBlockIndexes2(int level, FileContents tileIndexFile) throws Exception;

    /**
     * Gets all the tile indexes of a point block
     *
     * @return The list of all the tiles of the block
     */
    TileIndex[] getBlockTileIndexes2(BlockIndex blockIndex, FileContents sortedIndexFile) throws Exception;

    /**
     * Finds all the point cloud tiles that intersects with the given search box.
     *
     * @param xName The name of the X spatial attribute
     * @param yName The name of the Y spatial attribute
     * @param searchBounds The search bounds, cannot be null
     * @param extendSize A distance (in coordinates units) to extend the search box, use zero if none needed
     * @param blockIndexFile The block index file, can be null if block indexing is not supported
     * @return All the tile indexes that intersects with the given search parameter
     */
    TileIndex[] getTileIndexesBox2D2(String xName, String yName, SpatialBounds searchBounds, double extendSize, FileContents blockIndexFile) throws Exception;

    /**
     * Reads the points of a point cloud tile.
     * The readRequest specifies the different point options to setup how data is processed.
     *
     * @param tileIndex The tile index to process
     * @param blockStream The block stream for the tile's block to read, can be *null* if not available (disconnected read)
     * @param readRequest The read parameters
     */
    CloudPointList readTilePoints2(TileIndex tileIndex, ReadRequest readRequest, FileContents blockStream) throws Exception;

    /**
     * Reads a number of consecutive points of a point cloud tile.
     * For point cloud with fast random access, this
     * bloc of point should be read quickly for medium size arrays (less than 4K). For point cloud with
     * slower random access, it may be better to read all tile points and extract the needed items afterwards.
     *
     * @param tileIndex The tile index to process
     * @param firstPoint The index of the first point to process, inclusive
     * @param pointCount The count of points to read
     * @param readRequest The read parameters
     * @param blockStream The block stream for the tile's block to read, can be *null* if not available (disconnected read)
     */
    CloudPointList readSomeTilePoints2(TileIndex tileIndex, int firstPoint, int pointCount, ReadRequest readRequest, FileContents blockStream) throws Exception;

}
