package com.torvibex.orbitx.pointcloud.formula;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.CloudPoint;
import com.torvibex.orbitx.pointcloud.model.PointCloudProcessor;
import com.torvibex.orbitx.pointcloud.model.PointCloudReaderMR;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;

import java.util.ArrayList;

/**
 * This class implements a point window which is used when a point needs
 * to access to all the point neighbors within a given window around it.
 */
final class PointWindow implements PointCloudProcessor {

    /** Source CRS of the pointcloud */
    private String sourceCrs;

    /** Target CRS of the pointcloud */
    private String targetCrs;

    /** Size of the cache */
    private double cacheSize;

    /** Size of the window */
    private double windowSize;

    /** Pointcloud at the single level used to retrieve the points within the window */
    private PointCloudReaderMR reader;

    /** Level of the pointcloud used as input data */
    private int level;

    /** The read request used to retrieve coordinates */
    private ReadRequest readRequest;

    /** The tool used to transform the point coordinate from [sourceCrs] to [targetCrs] */
    private CRSTransform transform;

    /** Scratch coordinate used to apply transformation */
    private final Coord3dDouble scratchCoord;

    /** Current list of points inside the tile */
    private ArrayList<CloudPoint> windowPoints;

    /** Bounds of the window in the aequidistant [targetCrs] */
    private SpatialBounds bounds;

    /**
     * Creates an empty window.
     * Before using it, the client must call the method [setPointCloud] to
     * associate an input point cloud and define the level which is used to
     * retrieve the data.
     * @param sourceCrs Source CRS of the pointcloud
     * @param targetCrs Target CRS of the pointcloud
     * @param readRequest Read request to use for getting the points
     * @param windowSize Size of the window
     * @param cacheSize Size of the cache
     */
    public PointWindow(String sourceCrs, String targetCrs, ReadRequest readRequest,
                       double windowSize, double cacheSize) {
        // The window is a half-extent around the center on each axis, so it must be strictly
        // positive.
        if(windowSize <= 0.0)
            throw new IllegalArgumentException("PointWindow : Invalid window size " + windowSize);
        // A window of 1.5 needs a cache of at least 3.0, so the loaded cache box can hold the
        // whole window box.
        if(cacheSize < windowSize * 2.0)
            throw new IllegalArgumentException("PointWindow : Invalid cache size " + cacheSize +
                " for window " + windowSize);
        this.sourceCrs = sourceCrs;
        this.targetCrs = targetCrs;
        this.readRequest = readRequest;
        this.windowSize = windowSize;
        this.cacheSize = cacheSize;
        // targetCrs must not be null. When both CRS names match, transform stays null and points
        // are stored with their source coordinates.
        if(!this.targetCrs.equals(this.sourceCrs))
            transform = new CRSTransform(this.sourceCrs, this.targetCrs);
        scratchCoord = new Coord3dDouble(0.0, 0.0, 0.0);
        windowPoints = new ArrayList<CloudPoint>(1024);
        bounds = new SpatialBounds();
    }

    /**
     * Sets the reference point cloud which contains the data used by this window.
     * @param pointCloud Pointcloud associated to this window
     * @param level Level of the pointcloud that contains the window points
     * @throws Exception if anything goes wrong
     */
    public final void setPointCloud(PointCloudReaderMR pointCloud, int level) throws Exception {
        // getPoints uses reader on its first reload, so this must be called before any getPoints
        // call.
        this.reader = pointCloud.clipToLevelRange(level, 1);
        this.level = level;
    }

    /**
     * Clears the window and the cache.
     */
    public final void clear() {
        // Points and bounds are cleared together. An empty list with old bounds would pass the
        // reload test in getPoints and return no neighbors.
        windowPoints.clear();
        bounds.clear();
    }

    /**
     * Transforms a point from the source CRS to the target CRS.
     * @param source Source point
     * @param dest Dest point
     */
    public final void transformPoint(CloudPoint source, CloudPoint dest) {
        // With no transform, dest is left as it was. processPoint passes a copy of source, so it
        // already holds the source coordinates.
        if(transform != null) {
            scratchCoord.setX(source.getX());
            scratchCoord.setY(source.getY());
            scratchCoord.setZ(source.getZ());
            transform.transformTo(scratchCoord, scratchCoord);
            dest.setX(scratchCoord.getX());
            dest.setY(scratchCoord.getY());
            dest.setZ(scratchCoord.getZ());
        }
    }

    /**
     * Called when a candidate point window is found.
     */
    @Override
    public final void processPoint(CloudPoint point) {
        // The copy is what gets stored, so the caller's point is never changed by the
        // transformation.
        CloudPoint windowPoint = point.copy();
        if(transform != null) transformPoint(point, windowPoint);
        // Tiles returned for the box can reach beyond it. Only points inside the current cache
        // bounds, in targetCrs, are kept.
        if(bounds.containsXYZ(windowPoint.getX(), windowPoint.getY(), windowPoint.getZ()))
            windowPoints.add(windowPoint);
    }

    /**
     * Returns the neighbor points around a given point in the window.
     * This method should reload and update the underlying map if necessary.
     * @param center Center of the window
     * @param result Contains the list of cloud points around
     * @throws Exception if anything goes wrong
     */
    public final void getPoints(CloudPoint center, ArrayList<CloudPoint> result)
            throws Exception {

        // Reload the window if the requested window is not inside the cached bounds
        if(bounds.isInvalid() ||
           center.getX() - windowSize < bounds.getMinX() ||
           center.getX() + windowSize > bounds.getMaxX() ||
           center.getY() - windowSize < bounds.getMinY() ||
           center.getY() + windowSize > bounds.getMaxY() ||
           center.getZ() - windowSize < bounds.getMinZ() ||
           center.getZ() + windowSize > bounds.getMaxZ()) {
            // bounds must be assigned before the tiles are read, because processPoint filters
            // against it. The center must be in targetCrs, like the stored points.
            bounds = SpatialBounds.fromCoordinate(center.getCoordinate(), cacheSize, cacheSize, cacheSize);
            TileIndex[] tiles = reader.getTileIndexesBox3D(sourceCrs, targetCrs, bounds, 0.0);
            // processPoint appends to this list, so the old cache is emptied before reading.
            windowPoints.clear();
            for(TileIndex tileIndex : tiles)
                reader.readTilePoints(tileIndex, readRequest, this);
        }

        // Fill the external list
        result.clear();
        for(int i = 0; i < windowPoints.size(); i++) {
            CloudPoint currentPoint = windowPoints.get(i);
            // The test is a cube, not a sphere, and its edges are inclusive. A center at x=10 with
            // window 2 keeps x from 8 to 12.
            if(Math.abs(currentPoint.getX() - center.getX()) > windowSize) continue;
            if(Math.abs(currentPoint.getY() - center.getY()) > windowSize) continue;
            if(Math.abs(currentPoint.getZ() - center.getZ()) > windowSize) continue;
            // The result holds the cached objects themselves, so changing them changes the cache.
            result.add(currentPoint);
        }
    }

}
