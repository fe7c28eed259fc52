package com.torvibex.orbitx.pointcloud.model;

/**
* Defines a provider of point data from a point cloud. Its conceptual model is that
* all points of the point cloud are available in a single point list in the provider.
* However it may not hold the points in memory and maintain an iterator over them.
* These providers are used and structured by specific format readers which implement
* several read methods and may deduce points whose data is not available : e.g.
* sub-levels (single resolution readers) or virtual attributes such as size, world
* coordinates, etc.
 * */
public interface PointCloudProvider {

    /**
     * Checks if the current point provider has a reader customization
     * @return Returns the reader customization that can be used to read
     * all the data stored in the point cloud with this reader provider.
     */
    PointCloudReader hasReader();

    /**
     * Gets the point attribtues provided by this provider. There should be one
     * PointAttribute structure per attribute describing its type and default value.
     * These attributes are filled by the nextPoint method to specify what data is
     * available.
     *
     * @return The point attributes provided by this instance
     */
    PointAttribute[] getPointAttributes() throws Exception;

    /**
     * Checks if an attribute is supported in the provider. A qualified name should
     * be first constructed with the QualifiedName functions. The qualified name
     * is compared with the fully qualified names of the PointAttribute instances
     *
     * @param  name The fully qualified name of the attribute to check, cannot be null
     * @return true/false
     */
    boolean hasPointData(String name) throws Exception;

    /**
     * Gets the estimated number of points in the provider.
     * The point providers generally assume that the point count is unknown for most of the
     * methods, while some specific operations may need the (estimated) point count, for
     * example to compute the max point filter and other filters. So this method may require
     * a special implementation in some less common formats or it may be reserved to the main
     * point cloud formats and throw an exception for others.
     *
     * @return The count of points estimated for this instance. It may not be the real
     * count of a point is read (e.g. filterer max point count). But it should be compatible
     * with the getPosition() method so that the current position is between zero and the
     * point count included.
     */
    long getPointCountEstimate() throws Exception;

    /**
     * Gets the next point in the list or null if there is no more point to read.
     * The next point in the list will be made available in the out points the next time this
     * method is called.
     * The point instance cannot be stored and cloned if needed. If it is needed after this
     * method is called, it should be copied in a buffer for example.
     * Important : The attribute values do not have a fully qualified descriptor
     * (name and style) : Each PointAttribute instance describes a set of attributes
     * having various styles (qualifiers).
     *
     * @return The point read
     */
    CloudPoint nextPoint() throws Exception;

    /**
     * Skips the given number of points in the list.
     * No points are actually read and the next call to nextPoint can be called to
     * read the point at the new location.
     *
     * @param count The number of points to skip
     * @return The number of point actually skipped
     */
    long skipPoints(long count) throws Exception;

    /**
     * Closes the point provider and frees its resources.
     */
    void close();

    /**
     * Rewinds the iterator to the beginning of the list.
     * After this call, the next point returned by nextPoint() will be the first one of the list
     * Throws an exception if the list cannot be rewinded.
     */
    void rewind() throws Exception;

}
