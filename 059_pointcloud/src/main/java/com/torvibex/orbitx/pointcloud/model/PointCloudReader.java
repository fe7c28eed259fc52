package com.torvibex.orbitx.pointcloud.model;

import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.render.ViewDefinition;
import com.torvibex.tool.progress.ProgressMonitor;

import java.util.Iterator;

/**
 * Defines the reader access to a point cloud : A reader 'owns' the points that are in its
 * file. It can have zero or more lower resolution levels that may be used for the various
 * readPoints methods.
 * Higher resolution data is called level zero and is considered data, while the sub-levels
 * are lower resolution levels that may be needed depending on the distance to the data.
 */
public interface PointCloudReader {

    /**
     * Closes the access to the point cloud. The point cloud file is closed as well
     * as all the other files such as indexes and sub-levels.
     */
    void close();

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
    String getCRS();

    /**
     * Checks if the reader supports indexing. If the result is positive the
     * multi-resolution levels can be computed with makeMultiResolution().
     * Important : This method does not check if the point cloud is indexed : use hasMultiResolution()
     * to check for more information !
     */
    boolean supportsMultiResolution();

    /**
     * Checks if the point cloud is indexed, i.e. if it has multiresolution levels
     * @return true if the point cloud is indexed
     */
    boolean hasMultiResolution();

    /**
     * Creates the multi-resolution levels of the point cloud.
     * @param	progress		A progress reporter for disk intensive operations, may be null
     */
    void makeMultiResolution(ProgressMonitor progress) throws Exception;

    /**
     * Checks if the point cloud provides the given type of point data
     *
     * @param  attributeName The qualified name of the attribute to use, cannot be null
     * @return true/false
     */
    boolean hasPointData(String attributeName) throws Exception;

    /**
     * Gets the point attributes that are provided by the level of points in the point cloud.
     * The point attributes are only the fixed attributes such Position, Indensity, etc.
     * The dynamic fields such as Weight that can be calculated are not returned here.
     *
     * @return The point attributes returned by the point cloud, they describe the various
     * point styles returned by the point cloud
     */
    PointAttribute[] getPointAttributes() throws Exception;

    /**
     * Gets the minimum attribute value of the points of the point cloud for the given attribute
     * @param	attribute		The attribute to query the min for, must be one of the ones returned
     *  by the point cloud.
     * @return The minimum value read or has default value is none is found
     */
    AttributeValue getMinAttributeValue(PointAttribute attribute) throws Exception;

    /**
     * Gets the maximum attribute value of the points of the point cloud for the given attribute
     * @param	attribute		The attribute to query the max for, must be one of the ones returned
     *  by the point cloud.
     * @return The maximum value read or has default value is none is found
     */
    AttributeValue getMaxAttributeValue(PointAttribute attribute) throws Exception;

    /**
     * Gets the count of points of the point cloud.
     *
     * @return The count of points in the point cloud
     */
    long getPointCount() throws Exception;

    /**
     * Gets the world bounds of all the point cloud indexed tiles. This corresponds to
     * the 2D bounds of all the index tiles or the simple 2D point bounds.
     *
     * @return The 2D point bounds of the point tiles
     */
    SpatialBounds getPointBounds() throws Exception;

    /**
     * Gets all the tile indexes of the point cloud.
     *
     * @param  sort True to sort according to the attribute name or false for a faster fetch
     * @return The list of all the tiles of the point cloud
     */
    TileIndex[] getAllTileIndexes(boolean sort) throws Exception;

    /**
     * Gets an iterator over the tile indexes of the point cloud. An exception may be
     * throws if the iterator is not supported
     *
     * @param sort True to sort according to the attribute name or false for a faster fetch
     * @return An iterator over the tile indexes of the point cloud
     */
    Iterator<TileIndex> getTileIndexIterator(boolean sort) throws Exception;

    /**
     * Finds all the tile indexes that intersects with the given search box
     * in a 2D search.
     *
     * @param attributeName The name of the spatial reference attribute
     * @param searchBounds The search bounds, cannot be null
     * @param extendSize A distance (in coordinates units) to extend the search box, use zero if none needed
     * @return All the tile indexes that intersects with the given search parameter
     */
    TileIndex[] getTileIndexesBox2D(String attributeName, String attributeStyle, SpatialBounds searchBounds, double extendSize) throws Exception;

    /**
     * Finds all the tile indexes that intersects with the given search box
     * in a 3D search.
     *
     * @param xName The name of the X spatial attribute
     * @param yName The name of the Y spatial attribute
     * @param searchBounds The search bounds, cannot be null
     * @param extendSize A distance (in coordinates units) to extend the search box, use zero if none needed
     * @return All the tile indexes that intersects with the given search parameter
     */
    TileIndex[] getTileIndexesBox3D(String xName, String yName, SpatialBounds searchBounds, double extendSize) throws Exception;

    /**
     * Finds all the tiles indexes that are likely to be detailed enough to match the LOD size
     * for the given view definition and desired LOD.
     *
     * @param lodAttributeName The LOD attribute name to search for
     * @param viewDefinition The camera/view definition and parameters
     * @param searchBox The distance range used for the search
     * @param lodParameters The LOD parameters
     * @return All the tile indexes that are matching the given search parameters
     */
    TileIndex[] getTileIndexesView3D(String lodAttributeName, ViewDefinition viewDefinition, DistanceRange searchBox, Object[] lodParameters) throws Exception;

    /**
     * Gets the point count of the tile index.
     *
     * @param tileIndex The tile index to query
     * @return The count of points in the tile
     */
    int getTilePointCount(TileIndex tileIndex) throws Exception;

    /**
     * Reads the points of a point cloud tile using the given point processor.
     * Implementors are allowed to use different parallel strategies behind the scenes
     * such as two threads : one for reading, one for processing
     *
     * @param tileIndex The tile index to process
     * @param readRequest The read parameters
     * @param processor A processor that receives the points to process
     */
    void readTilePoints(TileIndex tileIndex, ReadRequest readRequest, PointCloudProcessor processor) throws Exception;

    /**
     * Reads a number of points of a point cloud tile using the given point processor.
     * Implementors are allowed to use different parallel strategies behind the scenes
     * such as two threads : one for reading, one for processing.
     * For point cloud with fast random access, this bloc of point should be read quickly
     * for medium size arrays (less than 4K). For point cloud with slower random access,
     * it may be better to read all tile points and extract the needed items afterwards.
     *
     * @param tileIndex The tile index to process
     * @param firstPoint The index of the first point to process, inclusive
     * @param lastPoint The index of the last point to process, inclusive
     * @param readRequest The read parameters
     * @param processor A processor that receives the points to process
     */
    void readSomeTilePoints(TileIndex tileIndex, int firstPoint, int lastPoint, ReadRequest readRequest, PointCloudProcessor processor) throws Exception;

    /**
     * Gets the points stored at specific positions inside a level.
     * This call can be used to read only values, for example some of the point attributes,
     * of a set of points that can be anywhere in the point cloud (read cost is high !).
     *
     * @param indexes The indexes of the items to read, should be sorted if possible to avoid big LOD changes
     * @param readRequest The read request defining the data to read and the LOD is used for the search and load
     * @return The points read
     */
    CloudPoint[] getTilePoints(long[] indexes, ReadRequest readRequest) throws Exception;

}
