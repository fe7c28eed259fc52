/*
 * Manages one resolution of the DEM: the tiled image at a given index and a geo transform scaled
 * by 2^index. Tiles are created lazily and cached by a row-major key. The queries never load tiles
 * themselves; they append tiles without data to a caller's list, and DEMFile loads those later.
 * loadAllTiles is the one path that loads tiles directly. sampleHeight reads a single sample at a
 * point, and collectRayIntersections gathers ray parameters from every tile under a ray, but only
 * once all of those tiles hold data.
 */
package com.torvibex.orbitx.dem.stream;

import com.torvibex.orbit.core.geom.OBounds3D;
import com.torvibex.orbit.core.geom.OLine3D;
import com.torvibex.tool.Numbers;
import com.torvibex.tool.Transforms;
import com.torvibex.tool.collection.IntegerMap;
import com.torvibex.tool.image.tile.TiledImage;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MDouble;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * This class manages one resolution (level) of a DEM
 *
 */
final class DEMLevel {
    private DEMFile file;
    private int index;
    private TiledImage image;
    /**
     * Holds the base transform scaled by 2^index. At index 3, one level pixel spans 8 base pixels
     * each way, so level pixel (10,4) lands where base pixel (80,32) does.
     */
    private AffineTransform scaledTransform;
    /**
     * Maps CRS coordinates to this level's pixel coordinates for both queries.
     */
    private AffineTransform inverseTransform;
    /**
     * Holds the tiles created so far, keyed tileY * tileCountX + tileX.
     */
    private IntegerMap<DEMTile> tiles;
    private int retainCount;

    DEMLevel(DEMFile file, int index) {
        this.file = file;
        this.index = index;

        this.image = file.getImageSet().getTiledImage(index);

        this.scaledTransform = Transforms.copy(this.file.getGeoTransform());
        // f = 2^index, so level 0 keeps the base transform and level 2 scales it by 4.
        int f = 1 << index;
        this.scaledTransform.scale(f, f);
        this.inverseTransform = Transforms.createInverse(this.scaledTransform);

        this.tiles = new IntegerMap<DEMTile>();

        this.retainCount = 0;
    }

    final int getIndex() {
        return this.index;
    }

    final TiledImage getImage() {
        return this.image;
    }

    final AffineTransform getTransform() {
        return this.scaledTransform;
    }

    final void retain() {
        ++this.retainCount;
    }

    final int getRetainCount() {
        return this.retainCount;
    }

    final int getTileCount() {
        return this.tiles.size();
    }

    /**
     * Returns the cached tile or creates and caches a new one, so each tile position has one
     * DEMTile per level. Creating a tile does not load its data.
     */
    private DEMTile getTile(int tileX, int tileY) {
        int key = tileY * this.image.getTileCountX() + tileX;

        DEMTile tile = this.tiles.get(key);
        if (tile == null) {
            tile = new DEMTile(this.file, this, tileX, tileY);
            this.tiles.set(key, tile);
        }

        return tile;
    }

    /**
     * Gathers all available tiles without data first and then loads them one by one on this
     * thread. An exception from any load stops the remaining loads and propagates.
     */
    final DEMLevel loadAllTiles() throws Exception {
        ArrayList<DEMTile> missingTiles = new ArrayList<DEMTile>();

        for (int y = 0; y < this.image.getTileCountY(); y++) {
            for (int x = 0; x < this.image.getTileCountX(); x++) {
                if (!this.image.isTileAvailable(x, y))
                    continue;

                DEMTile tile = this.getTile(x, y);
                if (!tile.hasData())
                    missingTiles.add(tile);
            }
        }

        for (DEMTile tile : missingTiles)
            tile.load();

        return this;
    }

    final boolean sampleHeight(Point2D.Double coordinate, MDouble height, ArrayList<DEMTile> tilesToLoad) {
        Point2D.Double point = new Point2D.Double(0.0, 0.0);
        this.inverseTransform.transform(coordinate, point);

        int px = (int) point.getX();
        int py = (int) point.getY();

        if (px < 0)
            return false;

        if (py < 0)
            return false;

        if (px >= this.image.getWidth())
            return false;

        if (py >= this.image.getHeight())
            return false;

        // With 256-pixel tiles, pixel (600,130) falls in tile (2,0) at tile pixel (88,130).
        int tileX = Numbers.divInt(px, this.image.getTileWidth());
        int tileY = Numbers.divInt(py, this.image.getTileHeight());

        if (!this.image.isTileAvailable(tileX, tileY))
            return false;

        DEMTile tile = this.getTile(tileX, tileY);

        // A tile without data is queued for the caller to load, and this level reports no sample.
        if (!tile.hasData()) {
            tilesToLoad.add(tile);
            return false;
        }

        int tilePixelX = px - (tileX * this.image.getTileWidth());
        int tilePixelY = py - (tileY * this.image.getTileHeight());

        // The row stride is the tile's own bounds width, not the nominal tile width.
        int index = (tilePixelY * tile.getBounds().width) + tilePixelX;

        float[] data = tile.getData();
        float value = data[index];

        // On an invalid sample, height is left untouched and false lets the caller try another
        // level.
        if (value != this.file.getInvalidSample()) {
            height.set(value);

            return true;
        }

        return false;
    }

    final boolean collectRayIntersections(OLine3D localPos, ArrayList<Double> pointZList, ArrayList<DEMTile> tilesToLoad) {
        // The list is cleared first so that results never mix levels.
        pointZList.clear();

        // Takes the XY box of the ray between the valid heights and maps its two corners into this
        // level's pixels.
        OBounds3D bounds3D = DEMFile.computeRayBounds(localPos, file.getSampleRange());

        Point2D.Double ul = new Point2D.Double(bounds3D.getMinX(), bounds3D.getMinY());
        this.inverseTransform.transform(ul, ul);

        Point2D.Double lr = new Point2D.Double(bounds3D.getMaxX(), bounds3D.getMaxY());
        this.inverseTransform.transform(lr, lr);

        int minX = (int) Math.floor(Math.min(ul.getX(), lr.getX()));
        int minY = (int) Math.floor(Math.min(ul.getY(), lr.getY()));

        int maxX = (int) Math.ceil(Math.max(ul.getX(), lr.getX()));
        int maxY = (int) Math.ceil(Math.max(ul.getY(), lr.getY()));

        if (minX < 0)
            minX = 0;

        if (minY < 0)
            minY = 0;

        if (maxX > this.image.getWidth())
            maxX = this.image.getWidth();

        if (maxY > this.image.getHeight())
            maxY = this.image.getHeight();

        Rectangle pixelRect = new Rectangle(minX, minY, (maxX - minX), (maxY - minY));

        Rectangle tileRect;

        if ((pixelRect.width > 0) && (pixelRect.height > 0)) {
            int tileMinX = Numbers.divInt(pixelRect.x, this.image.getTileWidth());
            int tileMinY = Numbers.divInt(pixelRect.y, this.image.getTileHeight());
            // The inclusive last pixel picks the last tile. For example, pixels 100 to 299 with
            // 256-pixel tiles give tiles 0 to 1, a width of 2.
            int tileMaxX = Numbers.divInt((pixelRect.x + pixelRect.width) - 1, this.image.getTileWidth());
            int tileMaxY = Numbers.divInt((pixelRect.y + pixelRect.height) - 1, this.image.getTileHeight());
            tileRect = new Rectangle(tileMinX, tileMinY, tileMaxX + 1 - tileMinX, tileMaxY + 1 - tileMinY);
        } else
            tileRect = new Rectangle(0, 0, 0, 0);

        // With no pixels under the ray, the method returns true with an empty list, so DEMFile
        // stops searching and reports no hit.
        if ((tileRect.width <= 0) || (tileRect.height <= 0)) {
            Point2D.Double zRange = file.getSampleRange();

            Message.print("DEMLevel", "DEM level " + this.index + " has no ray XY bounds intersection for z range " +
                    zRange.getX() + "->" + zRange.getY());
            return true;
        }

        boolean bMissingTiles = false;

        // Queues every missing tile in the rectangle before deciding, so a single call collects
        // all the loads that this level needs.
        for (int y = tileRect.y; y < tileRect.y + tileRect.height; y++) {
            for (int x = tileRect.x; x < tileRect.x + tileRect.width; x++) {
                if (!this.image.isTileAvailable(x, y))
                    continue;

                DEMTile tile = getTile(x, y);
                if (!tile.hasData()) {
                    tilesToLoad.add(tile);
                    bMissingTiles = true;
                }
            }
        }

        // Returning before any test keeps results from a partly loaded level out of the list.
        if (bMissingTiles)
            return false;

        for (int y = tileRect.y; y < tileRect.y + tileRect.height; y++) {
            for (int x = tileRect.x; x < tileRect.x + tileRect.width; x++) {
                if (!this.image.isTileAvailable(x, y))
                    continue;

                // Each tile appends its own hits; the parameters are comparable because every tile
                // uses the same local ray.
                getTile(x, y).addIntersections(localPos, pointZList);
            }
        }

        return true;
    }

}
