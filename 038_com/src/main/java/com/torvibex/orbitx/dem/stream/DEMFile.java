/*
 * Answers height and ray-intersection queries against a multi-resolution height raster held in a
 * tiled image set, with one DEMLevel built for each image in the set. Both queries first move
 * their input into the DEM's CRS and reject anything outside the level-0 footprint. They then try
 * the levels chosen by selectLevels in order until one can answer. A level whose tiles are not in
 * memory adds them to a list instead of answering. The listed tiles are loaded after the search,
 * so a query that failed only for lack of data can succeed when repeated.
 */
package com.torvibex.orbitx.dem.stream;

import com.torvibex.orbit.core.coordinate.CRSCoordinate;
import com.torvibex.orbit.core.coordinate.Coordinate;
import com.torvibex.orbit.core.coordinate.transform.CRSTransform;
import com.torvibex.orbit.core.geom.OBounds2D;
import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.orbit.core.geom.OPoint2D;
import com.torvibex.orbit.core.geom.OPoint3D;
import com.torvibex.orbitx.dem.datatype.DEM;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.image.tile.TiledImageSet;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;

/**
 * STREAM IMPLEMENTATION OF D.E.M OBJECT (A hard drive file, reading data in different levels)
 */
public final class DEMFile extends DEM {
    /**
     * Supplies the tiled image for every level; image 0 gives the base width, height and extent.
     * close sets this field to null.
     */
    private TiledImageSet imageSet;
    /**
     * Holds one DEMLevel per image in the set, in the same order; levels[i] maps its pixels
     * through the geo transform scaled by 2^i, so index 0 is the finest level.
     */
    private DEMLevel[] levels;
    /**
     * Holds the lowest valid height in x and the highest in y; rays are clipped to this height
     * band before any pixel is tested.
     */
    private Point2D.Double sampleRange;

    public DEMFile(TiledImageSet imageSet, String crs, AffineTransform geoTransform,
                   float invalidSample, Point2D.Double sampleRange, double groundHeight) {
        super(imageSet.getTiledImage(0).getWidth(), imageSet.getTiledImage(0).getHeight(), null, null,
                sampleRange.getX(), sampleRange.getY(),invalidSample,groundHeight, crs, geoTransform);
        // Shear is rejected because computeExtent uses only two corners, and pixel math elsewhere
        // inverts each axis by subtracting the translation and dividing by the scale; both hold
        // only for an axis-aligned transform.
        if (geoTransform.getShearX() != 0.0)
            throw new RuntimeException("DEMFile : Cannot use a shear geo transform: " + geoTransform);
        if (geoTransform.getShearY() != 0.0)
            throw new RuntimeException("DEMFile : Cannot use a shear geo transform: " + geoTransform);

        this.imageSet = imageSet;
        this.sampleRange = sampleRange;

        // The levels are built only after the fields are set, because each DEMLevel reads the
        // image set and the geo transform back through this file.
        levels = new DEMLevel[imageSet.getTiledImageCount()];
        for (int i = 0; i < levels.length; i++)
            levels[i] = new DEMLevel(this, i);
    }
   /**
    * Any height beyond ±1e9 counts as an outlier: 2e9 and -1.5e9 are outliers, while 8848 and
    * DEMReader's default invalid value -9999 are not, so fill values must also be compared with
    * the invalid sample.
    */
   public static boolean isOutlier(double height) {
        if (height < -1000000000.0)
            return true;
        if (height > 1000000000.0)
            return true;
        return false;
    }
    public final Point2D.Double getSampleRange() {
        return sampleRange;
    }

    final TiledImageSet getImageSet() {
        return imageSet;
    }

    final int getLevelCount() {
        return levels.length;
    }

    final DEMLevel getLevel(int index) {
        return levels[index];
    }

    /**
     * getPointAtZ gives the ray parameter at which the ray reaches a height, and getPoint turns
     * that parameter back into a point. The box therefore spans the ray between the lowest and
     * highest valid heights, and only its XY part can lie above a surface hit.
     */
    static OBounds3D computeRayBounds(OLine3D ray, Point2D.Double sampleRange) {
        double z0 = ray.getPointAtZ(sampleRange.getX());
        double z1 = ray.getPointAtZ(sampleRange.getY());

        OBounds3D bounds = new OBounds3D();
        bounds.add(ray.getPoint(z0));
        bounds.add(ray.getPoint(z1));

        return bounds;
    }

    /**
     * Maps the level-0 pixel corners (0,0) and (width,height) through the geo transform; with no
     * shear, these two points span the whole footprint.
     */
    private OBounds2D computeExtent() {
        TiledImage tiledImage = imageSet.getTiledImage(0);
        AffineTransform geoTransform = getGeoTransform();

        Point2D.Double p0 = new Point2D.Double(0.0, 0.0);
        geoTransform.transform(p0, p0);

        Point2D.Double p1 = new Point2D.Double(tiledImage.getWidth(), tiledImage.getHeight());
        geoTransform.transform(p1, p1);

        return OBounds2D.fromXY(p0.getX(), p0.getY(), p1.getX(), p1.getY());
    }

    /**
     * Lists the levels to try, finest first. With 4 levels, best gives 0, 2, 3 and not best gives
     * 2, 3. With 1 level, both give only level 0, because the mid and last checks stop level 0
     * from being added twice.
     */
    private ArrayList<DEMLevel> selectLevels(boolean best) {
        ArrayList<DEMLevel> levels = new ArrayList<DEMLevel>();

        if (best)
            levels.add(this.levels[0]);

        int mid = Numbers.divInt(this.levels.length, 2);
        if (mid != 0 || !best)
            levels.add(this.levels[mid]);

        int last = this.levels.length - 1;
        if (last != mid)
            levels.add(this.levels[last]);

        return levels;
    }

    @Override
    public final boolean getHeightValue(CRSCoordinate position, MDouble heightV, boolean best) {
        Message.print("DEMFile", "Finding DEM height value at " + position + " (best? " + best + ")");

        ArrayList<DEMTile> tilesToLoad = new ArrayList<DEMTile>();

        Coordinate coord = position.transformTo(crs).getCoordinate();

        Point2D.Double positionAtWGS84 = new Point2D.Double(coord.getX(), coord.getY());

        // A position outside the level-0 footprint cannot have a sample at any level, so no level
        // is searched.
        if (!computeExtent().contains(OPoint2D.fromPoint2D(positionAtWGS84, false))) {
            Message.print("DEMFile", "Position has no overlap with the DEM file");
            return false;
        }

        boolean found = false;

        // The first level that returns a valid sample wins. A level with an unloaded tile or an
        // invalid sample falls through to the next, coarser candidate.
        for (DEMLevel level : selectLevels(best)) {
            if (level.sampleHeight(positionAtWGS84, heightV, tilesToLoad)) {
                Message.print("DEMFile", "Found DEM height value " + heightV.get() +
                        " at level " + level.getIndex());
                found = true;
                break;
            } else
                Message.print("DEMFile", "No DEM height value at level " + level.getIndex());
        }

        if (!found)
            Message.print("DEMFile", "Found no DEM height value");

        // Tiles are loaded after the search, not during it, so this call only reports data already
        // in memory; the loaded tiles serve later calls.
        if (tilesToLoad.size() > 0)
            loadTiles(tilesToLoad);

        return found;
    }

    @Override
    public final OPoint3D getRayIntersectionPoint(String sourceCRS, OLine3D position, boolean best) {
        Message.print("DEMFile", "Finding DEM ray intersection (best? " + best + ")");
        Message.print("DEMFile", "Ray is " + position + " (CRS " + sourceCRS + ")");

        ArrayList<DEMTile> tilesToLoad = new ArrayList<DEMTile>();

        // Both endpoints are moved into the DEM's CRS so that the pixel math in the levels uses a
        // single coordinate system.
        OPoint3D points = CRSTransform.transformPoint(position.getPoint0(), sourceCRS, crs);
        OPoint3D p1 = CRSTransform.transformPoint(position.getPoint1(), sourceCRS, crs);
        OLine3D localPosition = new OLine3D(points, p1, false);

        Message.print("DEMFile", "Local ray is " + localPosition + " (CRS " + crs + ")");

        OBounds2D bounds = computeRayBounds(localPosition, getSampleRange()).to2D();

        // Compares the XY box of the ray's valid-height segment with the footprint; without
        // overlap, no tile can hold a hit.
        if (!bounds.hasOverlap(computeExtent())) {
            Message.print("DEMFile", "Ray extent has no overlap with the DEM file");
            return null;
        }

        ArrayList<Double> intersections = new ArrayList<Double>();

        boolean found = false;

        // A level that needs unloaded tiles returns false, and its partial list is cleared. A
        // level with no pixels under the ray returns true with an empty list, which stops the
        // search and leads to null below.
        for (DEMLevel level : selectLevels(best)) {
            if (level.collectRayIntersections(localPosition, intersections, tilesToLoad)) {
                Message.print("DEMFile", "Found " + intersections.size() + " DEM intersections at level " +
                        level.getIndex());
                found = true;
                break;
            } else {
                Message.print("DEMFile", "No DEM intersections at level " + level.getIndex());
                intersections.clear();
            }
        }

        if (!found)
            Message.print("DEMFile", "Found no DEM intersections, " + tilesToLoad.size() + " tiles to load");

        if (tilesToLoad.size() > 0)
            loadTiles(tilesToLoad);

        if (!found || intersections.size() <= 0)
            return null;

        // A null comparator sorts the Doubles in natural order, so index 0 is the hit with the
        // smallest ray parameter.
        Collections.sort(intersections, null);

        OPoint3D point = localPosition.getPoint(intersections.get(0));
        Message.print("DEMFile", "Found DEM intersection point " + point);

        return point;
    }

    /**
     * Starts a load only for tiles whose load has not begun, so a tile that was queued twice or is
     * already loading is not loaded again. A failure on one tile is logged, and the remaining
     * tiles still load.
     */
    private DEMFile loadTiles(ArrayList<DEMTile> tilesToLoad) {
        Message.print("DEMFile", "Loading " + tilesToLoad.size() + " missing tiles");

        tilesToLoad.get(0);

        for (DEMTile tile : tilesToLoad) {
            try {
                if (!tile.isLoadStarted())
                    tile.load();
            } catch (Exception rex) {
                Message.printError("DEMFile", rex, "Error while loading DEM tile");
            }
        }

        return this;
    }

    @Override
    public final void close() {
        // Closing errors are logged rather than thrown. Nulling the field makes any later close do
        // nothing.
        if (this.imageSet != null) {
            try {
                this.imageSet.closeFile();
            } catch (Exception cfex) {
                Message.printError("DEMFile", cfex, "Error while closing image file");
            }
            this.imageSet = null;
        }
    }
}
