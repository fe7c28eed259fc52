package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;

import java.util.ArrayList;

/**
 * Defines the reader access to a multi-resolution point cloud with levels,
 * blocks and tiles, as well as dynamic attributes.
 */
public interface PointCloudReaderMR extends PointCloudReader {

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
     * Gets the count of levels in the point cloud.
     *
     * @return The count of levels in the point cloud.
     */
    int getLevelCount() throws Exception;

    /**
     * Gets the count of points of the point cloud at the given level.
     *
     * @return The count of points in the point cloud at the given level
     */
    long getLevelPointCount(int level) throws Exception;

    /**
     * Gets the world bounds of all the point indexes of the point cloud.
     *
     * @param level The level to access
     * @return The 2D point bounds of the point tile at the given level
     */
    SpatialBounds getLevelPointBounds(int level) throws Exception;

    /**
     * Gets the grid (origin, cellsize, cellcount) of the 3D point blocks
     * at the given level.
     *
     * @param level The level to access
     * @return The grid cell layout of the blocks at the given level
     */
    Grid3D getLevelBlockGrid(int level) throws Exception;

    /**
     * Gets the grid (origin, cellsize, cellcount) of the 3D point tiles at
     * the given level.
     *
     * @param level The level to access
     * @return The grid cell layout of the point cloud tiles at the given level
     */
    Grid3D getLevelTileGrid(int level) throws Exception;

    /**
     * Gets the point block indexes of the point cloud at the given level.
     *
     * @param level The level to access
     * @return The list of all the blocks of the point cloud at the given level
     */
    BlockIndex[] getBlockIndexes(int level) throws Exception;

    /**
     * Gets all the tile indexes of a point block
     *
     * @return The list of all the tiles of the block
     */
    TileIndex[] getBlockTileIndexes(BlockIndex blockIndex) throws Exception;

    /**
     * Gets a 'min/max' for the block and the given attribute.
     *
     * @param blockIndex The block index for which min max is queried
     * @param attribute The point attribute
     * @param minValue The min value to fill
     * @param maxValue The max value to fill
     */
    void getBlockMinMaxAttributeValue(BlockIndex blockIndex, PointAttribute attribute, AttributeValue minValue, AttributeValue maxValue) throws Exception;

    /**
     * Gets a 'min/max' for the tile and the given attribute.
     *
     * @param tileIndex The tile index for which min max is queried
     * @param attribute The point attribute
     * @param minValue The min value to fill
     * @param maxValue The max value to fill
     */
    void getTileMinMaxAttributeValue(TileIndex tileIndex, PointAttribute attribute, AttributeValue minValue, AttributeValue maxValue) throws Exception;

    /**
     * Clips the level range of the point cloud.
     * This method creates a point cloud reader to read points in this range.
     * The original point cloud reader is still accessible and should be closed
     *
     * @param levelStart The first level of the range
     * @param levelStop The last level of the range
     * @return A reader that provides access to the levels of the range
     */
    PointCloudReaderMR clipToLevelRange(int levelStart, int levelStop) throws Exception;

    /**
     * Clips the point cloud to a selection.
     *
     * @param selection The selection to use
     * @return A reader that provides access to same levels but with the clipped point data
     */
    PointCloudReaderMR clipToSelection(PointCloudSelectionParameters selection) throws Exception;

    /**
     * Clips the point cloud based on a size criteria.
     *
     * @param  attributeSize The name of the attribute that defines the point size
     * @param  pixelSize The size limit
     * @return A reader that provides access to same levels but with point data filtered with the size clipper
     */
    PointCloudReaderMR clipToPixelSize(String attributeSize, String attributeStyleSize, double pixelSize) throws Exception;

    /**
     * Lists all the dynamic attribute names of the point cloud.
     */
    ArrayList<String> listDynamicAttributes();

    /**
     * Gets the attribute definitions for the given dynamic property.
     *
     * @param propertyName The property to search for
     * @return The attribute parameters of the property
     */
    PointCloudAttributeParameters getDynamicAttribute(String propertyName) throws Exception;

    /**
     * Creates or updates the attribute definitions for the given dynamic property.
     *
     * @param propertyName The dynamic property name to update
     * @param paramters The attribute paramters to set
     */
    void setDynamicAttribute(String propertyName, PointCloudAttributeParameters paramters) throws Exception;

    /**
     * Gets a property stored in this instance.
     *
     * @param propertyName The name of the property to get
     * @return The value stored in the object or null if none
     */
    Object getProperty(String propertyName) throws Exception;

}
