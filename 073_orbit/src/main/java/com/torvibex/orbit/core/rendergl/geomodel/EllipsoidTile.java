/*
 * Builds the quad-tree tiles of a longitude/latitude globe: each tile covers one cell of a
 * hemisphere at a given level and computes its geocentric bounding box by sampling the ellipsoid
 * surface. The owning model creates one root tile per hemisphere, and subdivide lazily creates and
 * caches four children that share the model and point back to their parent. Height ranges are
 * looked up along the parent chain, so children created without a range use their nearest
 * ancestor's. Bounds are built at construction and rebuilt whenever setHeightRange is called.
 * Loading-state queries always report the tile as loaded, since all its geometry is derived in the
 * constructor.
 */
package com.torvibex.orbit.core.rendergl.geomodel;

import com.torvibex.orbit.core.coordinate.ext3d.Coord3dDouble;
import com.torvibex.orbit.core.coordinate.system.Ellipsoid;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbit.core.geom.GridPoint3D;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

/**
 * @class EllipsoidTile
 * <p>
 * <p/>
 * A patch of ellipsoidal mesh used to display a globe model.
 * <p/>
 *
 */
final class EllipsoidTile implements AGeometryTile {
    /**
     * Supplies the ellipsoid used for the bounds, the CRS code and the level count behind
     * getLevelIndex.
     */
    private EllipsoidModel model;
    private EllipsoidTile parent;
    /**
     * Selects the hemisphere: left tiles span longitudes -180..0, right tiles span 0..180.
     */
    private boolean left;
    private int level;
    private int indexX;
    /**
     * Row index counted from the north: row 0 holds the northernmost cell of its level.
     */
    private int indexY;

    /**
     * Null means no own range; getHeightRange then falls back to the nearest ancestor that has
     * one.
     */
    private Point2D.Double heightRange;

    /**
     * Tile extent in degrees, fixed at construction.
     */
    private double lonMin;
    private double lonMax;
    private double latMin;
    private double latMax;
    // Spatial bounds
    private SpatialBounds spatialBounds;

    /**
     * Key unique across both hemispheres, because left tiles get negative X indices.
     */
    private GridPoint3D blockIndex;

    /**
     * Stays null until the first subdivide call, then holds the four cached children.
     */
    private EllipsoidTile[] children;

    // Last rendering access time
    private double accessTime;

    /**
     * A null aParent marks a root tile, and a null tileHeightRange makes the tile inherit its
     * parent's range.
     */
    EllipsoidTile(EllipsoidModel aModel, EllipsoidTile aParent, boolean isLeft, int tileLevel, int x, int y, Point2D.Double tileHeightRange)
    {
        this.model = aModel;
        this.parent = aParent;
        this.left = isLeft;
        this.level = tileLevel;
        this.indexX = x;
        this.indexY = y;
        this.heightRange = tileHeightRange;

        // Each level halves the cell size: at level 2, levelSize is 4 and a cell is 45 x 45
        // degrees.
        int levelSize = 1 << tileLevel;
        double width = 180.0 / (double) levelSize;
        double height = 180.0 / (double) levelSize;

        // Calculate longitude range.
        lonMin = indexX * width;
        // Left tile at level 0, index 0: lonMin = 0 - 180 = -180 and lonMax = 180 - 180 = 0.
        if (left) {
            lonMin -= 180.0;
        }
        lonMax = (indexX + 1) * width;
        if (left) {
            lonMax -= 180.0;
        }

        // Calculate latitude range.
        int latIndex = levelSize - 1 - indexY;
        // Rows are flipped so that indexY 0 lies north: at level 1, indexY 0 gives latIndex 1 and
        // latitudes 0..90.
        latMin = latIndex * height - 90.0;
        latMax = (1 + latIndex) * height - 90.0;

        // Compute the spatial bounds of this tile.
        updateBounds();

        // Generate unique block index.
        int blockIndexY = indexY;
        int blockIndexX = indexX;
        if (left) {
            // At level 1, left X indices 0..1 become -2..-1 while right tiles keep 0..1, so no key
            // repeats.
            blockIndexX -= levelSize;
        }
        blockIndex = new GridPoint3D(blockIndexX, blockIndexY, level);

        // Init.
        children = null;
        accessTime = 0.0;

    }

    /**
     * Degrees are converted to radians before toGeoCentric, which writes the geocentric result
     * back into the same coordinate.
     */
    private static void addGeoPoint(Ellipsoid anEllipsoid, double longitude, double latitude, double elevation, SpatialBounds bounds)
    {
        // Transform to XYZ
        Coord3dDouble point = new Coord3dDouble(longitude * (Math.PI / 180.0), latitude * (Math.PI / 180.0), elevation);
        Ellipsoid ellipsoid = anEllipsoid;
        ellipsoid.toGeoCentric(point, point);

        bounds.addCoordinate(point);
    }

    /**
     * A span of corner points alone can miss the bulge of the surface, so the meridians at
     * multiples of 90 degrees strictly inside the range are also added, since that is where the X
     * and Y extremes lie. For example, for -180..0 the points at -90 and 0... only -90 is strictly
     * inside and is added.
     */
    private static void addGeoSpan(Ellipsoid anEllipsoid, double longitudeMin, double longitudeMax, double latitude, double elevation, SpatialBounds bounds)
    {
        // 1. Add the longitude minimum point
        addGeoPoint(anEllipsoid, longitudeMin, latitude, elevation, bounds);
        // 2. Add span points at -180, -90, 0, 90, 180, +270, +360
        if (longitudeMin < -180.0 && longitudeMax > -180.0) {
            addGeoPoint(anEllipsoid, -180.0, latitude, elevation, bounds);
        }
        if (longitudeMin < -90.0 && longitudeMax > -90.0) {
            addGeoPoint(anEllipsoid, -90.0, latitude, elevation, bounds);
        }
        if (longitudeMin < 0.0 && longitudeMax > 0.0) {
            addGeoPoint(anEllipsoid, 0.0, latitude, elevation, bounds);
        }
        if (longitudeMin < 90.0 && longitudeMax > 90.0) {
            addGeoPoint(anEllipsoid, 90.0, latitude, elevation, bounds);
        }
        if (longitudeMin < 180.0 && longitudeMax > 180.0) {
            addGeoPoint(anEllipsoid, 180.0, latitude, elevation, bounds);
        }
        if (longitudeMin < 270.0 && longitudeMax > 270.0) {
            // Longitude 270 is the same meridian as -90, so the point is added at -90.
            addGeoPoint(anEllipsoid, -90.0, latitude, elevation, bounds);
        }
        if (longitudeMin < 360.0 && longitudeMax > 360.0) {
            // Longitude 360 is the same meridian as 0, so the point is added at 0.
            addGeoPoint(anEllipsoid, 0.0, latitude, elevation, bounds);
        }
        // 3. Add the longitude maximum point
        addGeoPoint(anEllipsoid, longitudeMax, latitude, elevation, bounds);

    }

    /**
     * Builds the box for one elevation surface from rows of points at the latitude edges. A tile
     * at -90..90 has both edges at the poles, where X and Y are zero, so the equator row is needed
     * to reach the full radius.
     */
    private static SpatialBounds buildBounds(Ellipsoid anEllipsoid, double longitudeMin, double longitudeMax, double latitudeMin, double latitudeMax, double elevation)
    {
        SpatialBounds bounds = new SpatialBounds();

        // 1. Add a span at the minimum latitude
        addGeoSpan(anEllipsoid, longitudeMin, longitudeMax, latitudeMin, elevation, bounds);
        // 2. Add a span at the equator
        if (latitudeMin < 0.0 && latitudeMax > 0.0) {
            addGeoSpan(anEllipsoid, longitudeMin, longitudeMax, 0.0, elevation, bounds);
        }
        // 3. Add a span at the maximum latitude
        addGeoSpan(anEllipsoid, longitudeMin, longitudeMax, latitudeMax, elevation, bounds);

        return bounds;
    }

    /**
     * Bounds cover the surface at both the minimum and maximum heights. With no range on the tile
     * or its ancestors, only the height 0 surface is used.
     */
    private void updateBounds()
    {
        // Special case for tiles with unknown height.
        double heightMin = 0.0;
        double heightMax = 0.0;
        Point2D.Double tileHeightRange = this.getHeightRange(true);
        if (tileHeightRange != null) {
            heightMin = tileHeightRange.x;
            heightMax = tileHeightRange.y;
        }
        // Compute spatial bounds.
        spatialBounds = new SpatialBounds();
        spatialBounds.add(buildBounds(model.getEllipsoid(), lonMin, lonMax, latMin, latMax, heightMin));
        // When both heights are equal, one surface already gives the full box.
        if (heightMax != heightMin) {
            spatialBounds.add(buildBounds(model.getEllipsoid(), lonMin, lonMax, latMin, latMax, heightMax));
        }
    }

    final int getLevel()
    {
        return level;
    }

    // Children are indexed (2x,2y), (2x+1,2y), (2x,2y+1), (2x+1,2y+1) at the next level.
    final EllipsoidTile[] subdivide(boolean commitChange)
    {
        // The commit flag is not used.

        // Returned child array
        if (children == null) {
            // Create 4 children
            children = new EllipsoidTile[4];

            // Insert children into parent node.
            children[0] = new EllipsoidTile(model, this, this.left, this.level + 1, 2 * indexX, 2 * indexY, null);
            children[1] = new EllipsoidTile(model, this, this.left, this.level + 1, 2 * indexX + 1, 2 * indexY, null);
            children[2] = new EllipsoidTile(model, this, this.left, this.level + 1, 2 * indexX, 2 * indexY + 1, null);
            children[3] = new EllipsoidTile(model, this, this.left, this.level + 1, 2 * indexX + 1, 2 * indexY + 1, null);
        }

        // Return valid children.
        return children;
    }

    final double getLonMin()
    {
        return lonMin;
    }

    final double getLonMax()
    {
        return lonMax;
    }

    final double getLatMin()
    {
        return latMin;
    }

    final double getLatMax()
    {
        return latMax;
    }

    public final String getCRS()
    {
        return model.getCRS().getStringCode();
    }

    public final OPoint3D getTileMin()
    {
        double heightMin = 0.0;
        Point2D.Double tileHeightRange = this.getHeightRange(true);
        if (tileHeightRange != null) {
            heightMin = tileHeightRange.x;
        }

        return new OPoint3D(this.lonMin, this.latMin, heightMin, false);
    }

    public final OPoint3D getTileMax()
    {
        double heightMax = 0.0;
        Point2D.Double tileHeightRange = this.getHeightRange(true);
        if (tileHeightRange != null) {
            heightMax = tileHeightRange.y;
        }

        return new OPoint3D(this.lonMax, this.latMax, heightMax, false);
    }

    public final OPoint3D getTileCenter()
    {
        double heightCenter = 0.0;
        Point2D.Double tileHeightRange = this.getHeightRange(true);
        if (tileHeightRange != null) {
            heightCenter = 0.5 * (tileHeightRange.x + tileHeightRange.y);
        }

        return new OPoint3D(0.5 * (this.lonMin + this.lonMax), 0.5 * (this.latMin + this.latMax), heightCenter, false);
    }

    public final AffineTransform getGeoTransform()
    {
        // Maps the unit square onto the tile extent: (u, v) goes to (lonMin + u * width, latMin +
        // v * height).
        return new AffineTransform(this.lonMax - this.lonMin, 0, 0, this.latMax - this.latMin, this.lonMin, this.latMin);
    }

    public final Point2D.Double getHeightRange(boolean inherit)
    {

        // Search for the height range in the current and parent tiles.
        EllipsoidTile currentTile = this;
        // Without inherit, only this tile's own range is returned; with inherit, the walk stops at
        // the first ancestor that has a range, or at the root.
        while (currentTile.heightRange == null) {
            // Check if height inherited from parent is allowed.
            if (inherit && currentTile.parent != null) {
                // Test height in parent tile.
                currentTile = currentTile.parent;
            }
            else {
                // Height range is not defined.
                return null;
            }
        }
        // Got height range.
        return currentTile.heightRange;
    }

    public final void setHeightRange(Point2D.Double aHeightRange)
    {
        this.heightRange = aHeightRange;
        // Only this tile's bounds are rebuilt here.
        this.updateBounds();
    }

    // Level counted from the most detailed level
    public final int getLevelIndex()
    {
        // Counts up from the most detailed level: with a level count of 20, level 0 gives 19 and
        // level 19 gives 0.
        return model.getLevelCount() - 1 - level;
    }

    public final int getDepth()
    {
        return level;
    }

    public final GridPoint3D getBlockIndex()
    {
        return blockIndex;
    }

    public final SpatialBounds getSpatialBounds()
    {
        return spatialBounds;
    }

    public final boolean isLoaded()
    {
        return true;
    }

    public final boolean isLoading()
    {
        return false;
    }

    public final boolean isUnloaded()
    {
        return false;
    }

    public final double getAccessTime()
    {
        return accessTime;
    }

    public final void setAccessTime(double anAccessTime)
    {
        accessTime = anAccessTime;
    }

    public final String getLabel()
    {
        // Holds no hemisphere flag, so a left tile and a right tile with the same level and
        // indices get the same label.
        return "" + level + "/" + indexX + "/" + indexY;
    }

    public final String toString()
    {
        return "[EllipsoidTile:left=" + left + ",level=" + level + ",indexX=" + indexX + ",indexY=" + indexY + ",lon=" + lonMin + "->"
                + lonMax + ",lat=" + latMin + "->" + latMax + "]";
    }
}
