package com.torvibex.app.ext.panorama.util.cache;

import com.torvibex.orbit.core.object.DataSetObject;
import com.torvibex.orbit.core.object.spatial.SpatialBounds;
import com.torvibex.orbitx.pointcloud.model.Grid2D;
import com.torvibex.orbitx.pointcloud.model.GridPoint2D;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * A cache of object data organised in grid tiles.
 *
 */
public final class TiledObjectCache implements Timer.Listener {
    /** Fetch predefined objects in the same thread */
    public static final int FETCH_INLINE = 1;
    /** Fetch predefined objects in a background thread */
    public static final int FETCH_BACKGROUND = 2;
    /** Do not fetch objects but use the already cached */
    public static final int FETCH_NONE = 3;

    /**
     * Interface of a factory that can produce objects for tiles.
     */
    public interface Factory {
        /**
         * Fetch objects to populate a cache tile.
         * @param cache The caller cache.
         * @param crs The coordinate system of envelope.
         * @param envelope The tile rectangle to fetch.
         * @return The objects loaded into the cache.
         * @throws Exception Any encountered error.
         */
        DataSetObject[] getCacheObjects(final TiledObjectCache cache, final String crs, final SpatialBounds envelope)
                throws Exception;
        /**
         * Event fired after objects were added to the cache in the background.
         * @param cache The cache.
         */
        void addedCachedObjects(final TiledObjectCache cache);
    }

    /**
     * Data for a given tile.
     */
    public static class TileData {
        /** The objects for the tile. */
        private DataSetObject[] objects;
        /** The timestamp in milliseconds of last access or load. */
        private long lastAccessMillis;

        /**
         * Create from data.
         * @param objects The objects in the tile.
         * @param lastAccessMillis The access time.
         */
        private TileData(final DataSetObject[] objects, final long lastAccessMillis) {
            this.objects = objects;
            this.lastAccessMillis = lastAccessMillis;
        } // TileData(DataSetObject[], long)

        /**
         * Get the objects in the tile.
         * @return The objects.
         */
        public DataSetObject[] getObjects() {
            return objects;
        } // getObjects()

        /**
         * Update the data timestamp.
         */
        public void updateAccessTime() {
            // This uses the clock, unlike getOrLoadTile, which stores the caller's timestamp.
            this.lastAccessMillis = System.currentTimeMillis();
        } // updateAccessTime()
    }

    /** The name of cache, for debugging purposes */
    private String name;
    /** The coordinate system of data objects and grid */
    private String crs;
    /** The grid for objects packing  */
    private Grid2D grid;
    /** The data loader. */
    private Factory factory;
    /** The maximum age for a data tile in milliseconds. */
    private long maxAgeMillis;

    /** All loaded tiles. */
    private TreeMap<GridPoint2D, TileData> tiles;

    /** The fetcher for background tile loading. */
    private TileFetcher fetcher;

    /**
     * Create object cache.
     * @param name The name of cache, for debugging.
     * @param crs The coordinate system of grid and objects.
     * @param grid The grid to use for packing objects.
     * @param factory The object loader.
     * @param maxAgeMillis The time after which cache entries are considered obsolete, or zero to disable.
     */
    public TiledObjectCache(final String name, final String crs, final Grid2D grid, final Factory factory, final long maxAgeMillis) {
        // Initialization.
        this.name = name;
        this.crs = crs;
        this.grid = grid;
        this.factory = factory;
        this.maxAgeMillis = maxAgeMillis;
        tiles = new TreeMap<>();

        // Add list cleaner.
        if ( this.maxAgeMillis > 0L ) {
            // Expiry runs only with a positive age. Zero or a negative age keeps tiles until clear
            // or close.
            SystemTimer.getTimer1().addListener(this);
        } // if

        // Start tile fetcher.
        fetcher = new TileFetcher(this);
    } // TiledObjectCache()

    /**
     * Close the cache and release all resources.
     */
    public final void close() {
        // Stop background fetcher.
        fetcher.requestStop();
        // Clean only if needed.
        if ( tiles == null ) {
            // A second close finds tiles null and returns here. Its stop request adds one more
            // sentinel, which the ended fetcher never reads.
            return;
        } // if

        // The listener is removed under the same condition it was added in the constructor.
        if ( maxAgeMillis > 0L ) {
            SystemTimer.getTimer1().removeListener(this);
        } // if
        clear();
        // From here on, every method that locks tiles throws NullPointerException, so the cache
        // must not be used after close.
        tiles = null;
    } // close()

    /**
     * Get the objects factory.
     */
    final Factory getFactory() {
        return factory;
    } // getFactory()

    /**
     * Get the name of cache.
     * @return The name.
     */
    public final String getName() {
        return name;
    } // getName()

    /**
     * Get the coordinate system of grid.
     * @return The crs.
     */
    public final String getCRS() {
        return crs;
    } // getCRS()

    /**
     * Get the grid.
     * @return The grid definition.
     */
    public final Grid2D getGrid() {
        return grid;
    } // getGrid()

    /**
     * Clear cached objects. The loader will be called if access is still needed.
     */
    public final void clear() {
        synchronized ( tiles ) {
            tiles.clear();
        } // synchronized
    } // clear()


    /**
     * Load all objects for given tile.
     * @param tile The tile to access.
     * @param accessMillis The access timestamp to store, in milliseconds since base.
     * @return The objects, non null.
     * @throws Exception Any encountered error.
     */
    final TileData loadTile(final GridPoint2D tile, final long accessMillis) throws Exception {
        Message.print("TiledObjectCache", "Fetching object cache tile (" + tile.x + "," + tile.y + ")");
        // Load objects.
        double minX, maxX, minY, maxY;
        // Tile bounds run from its own index to the next one: tile x 3 spans getTilePositionX(3)
        // to getTilePositionX(4).
        minX = grid.getTilePositionX(tile.x);
        maxX = grid.getTilePositionX(tile.x+1);
        minY = grid.getTilePositionY(tile.y);
        maxY = grid.getTilePositionY(tile.y+1);
        // Load the objects.
        DataSetObject[] found;
        found = factory.getCacheObjects(this, crs, SpatialBounds.fromXY(minX, minY, maxX, maxY));
        // Default an empty collection if needed.
        if ( found == null ) {
            // A null result becomes an empty array, so an empty tile still counts as cached and is
            // not fetched again until it expires.
            found = new DataSetObject[0];
        } // if
        // Return found data.
        return new TileData(found, accessMillis);
    } // loadTile(GridPoint2D, long)

    /**
     * Does this cache have contents for that tile.
     * @param tile The tile to check.
     * @return Whether cache is present.
     */
    final boolean isCached(final GridPoint2D tile) {
        // Access cache tiles.
        boolean present;
        // Checks presence only and leaves the access time unchanged.
        synchronized ( tiles ) {
            // Fetch from list.
            TileData data;
            data = tiles.get(tile);
            present = data != null;
        } // synchronized
        return present;
    } // isCached()

    /**
     * Put tile in cache.
     * @param tile The tile coordinates.
     * @param data The data to cache.
     */
    final void storeTile(final GridPoint2D tile, final TileData data) {
        synchronized ( tiles ) {
            // Replaces any existing entry for the tile.
            tiles.put(tile, data);
            Message.print("TiledObjectCache", "Cached " + data.objects.length +
                          " objects for cell (" + tile.x + "," + tile.y + ") of cache '" + name + "'");
        } // synchronized
    } // storeTile(GridPoint2D, TileData)

    /**
     * Fetch with on demand loading the objects in a given tile.
     * The access timestamp will be updated if found.
     * @param tile The tile to access.
     * @param accessMillis The access timestamp to store, in milliseconds since base.
     * @param misses To count misses.
     * @param fetch To fetch objects from factory when not found.
     * @return The tile, or null when not cached and not loaded inline.
     * @throws Exception Any encountered error.
     */
    private TileData getOrLoadTile(final GridPoint2D tile, final long accessMillis, final MInteger misses, final int fetch)
            throws Exception {
        // Access cache tiles.
        TileData data;
        synchronized ( tiles ) {
            // Fetch from list.
            data = tiles.get(tile);
            // If not already existing, load on demand
            if ( data == null ) {
                // Inline loading calls the factory while holding the tiles lock, so storeTile,
                // timer cleanup and other readers wait for it. If loading throws, nothing is
                // stored and the miss is not counted.
                if ( fetch == FETCH_INLINE ) {
                    data = loadTile(tile, accessMillis);
                    tiles.put(tile, data);
                    Message.print("TiledObjectCache", "Cached " + data.objects.length + " objects for cell (" + tile.x +
                                  "," + tile.y + ") of cache '" + name + "'");
                } else if ( fetch == FETCH_BACKGROUND ) {
                    // Background mode returns null for now. The objects appear in a later call
                    // once the fetcher stores them.
                    fetcher.enqueue(tile);
                } // if
                // A miss is counted in every mode, including a successful inline load and
                // FETCH_NONE, where the tile stays absent.
                misses.increase();
            } // if
            // Update timestamp.
            if ( data != null ) {
                // Found or freshly loaded tiles take the caller's timestamp, which timerEvent
                // compares against the age limit.
                data.lastAccessMillis = accessMillis;
            } // if
        } // synchronized
        return data;
    } // getOrLoadTile(GridPoint2D, long, MInteger, int)

    /**
     * Get all cached objects intersecting a given area. Data is not cloned.
     * @param crs The coordinate system the area is described in.
     * @param area The area box. If null or invalid, no data is returned.
     * @param objects List for holding data.
     * @param recheck Whether to recheck objects intersection with area.
     * @param fetch Whether to fetch predefined objects.
     * @throws Exception Any encountered error by fetching.
     */
    public final void getObjects(String crs, SpatialBounds area, final ArrayList<DataSetObject> objects, final boolean recheck,
                                 final int fetch) throws Exception {
        // Safe.
        if ( area == null ) {
            return;
        } // if
        // Empty if not needed.
        if ( !area.isValid() ) {
            return;
        } // if
        // Transform when needed.
        if ( crs != null && this.crs != null && !crs.equalsIgnoreCase(this.crs) ) {
            // The area is transformed only when both systems are known and differ ignoring case.
            // Otherwise it is taken as already in the cache system.
            area = area.transformToCRS(crs, this.crs);
        } // if
        // Add some safety border.
        area.extendFraction(0.2, false);
        // Get tile boxes crossed.
        int from_x, from_y, to_x, to_y;
        // Tile indexes come from the widened area, and the range is inclusive at both ends.
        from_x = grid.getTileIndexX(area.getMinX());
        from_y = grid.getTileIndexY(area.getMinY());
        to_x = grid.getTileIndexX(area.getMaxX());
        to_y = grid.getTileIndexY(area.getMaxY());
        // Inclusive ranges: x 2..4 and y 5..6 give (4-2+1)*(6-5+1) = 6 tiles.
        int tilesOverall = (to_x-from_x+1) * (to_y-from_y+1);
        Message.print("TiledObjectCache", "Checking " + tilesOverall + " cache tiles (mode " + fetch +
                      "), y:" + from_y + ".." + to_y + ", x:" + from_x + ".." + to_x);
        // Get intersected objects.
        long now;
        // One timestamp serves the whole call, so every tile touched here gets the same access
        // time.
        now = System.currentTimeMillis();
        int count;
        count = 0;
        MInteger misses = new MInteger(0);
        int x, y;
        for ( y=from_y; y<=to_y; ++y ) {
            for ( x=from_x; x<=to_x; ++x ) {
                TileData data;
                data = getOrLoadTile(new GridPoint2D(x, y), now, misses, fetch);
                // If tile has objects, then list what intersects.
                if ( data != null ) {
                    int i;
                    for ( i=0; i<data.objects.length; ++i ) {
                        DataSetObject obj;
                        obj = data.objects[i];
                        // Recheck intersection if needed.
                        if ( !recheck || obj.getObject().getSpatialObject().hasBoundingBoxOverlap(area) ) {
                            objects.add(obj);
                            ++count;
                        } // if
                    } // for
                } // if
            } // for
        } // for
        Message.print("TiledObjectCache", misses.get() + " cache misses for " + tilesOverall + " tiles");
        Message.print("TiledObjectCache", "Fetched " + count + " objects from " + tilesOverall + " cache tiles");
    } // getObjects(String, SpatialBounds, ArrayList, boolean, int)

    /**
     * Get all cached tiles. The array will hold
     * uncloned references.
     * @return The tiles with objects.
     */
    public final TileData[] listAllTiles() {
        // Lock the cache for whole iteration.
        TileData[] array;
        synchronized ( tiles ) {
            // The array is a snapshot of the tile list, but the TileData objects and their arrays
            // are shared with the cache.
            array = tiles.values().toArray(new TileData[0]);
        } // synchronized
        return array;
    } // listAllTiles()

    /**
     * Get the number of all cached objects from all tiles.
     * @return The object count.
     */
    public final int countAllObjects() {
        // Lock the cache for whole iteration.
        int itemCount;
        synchronized ( tiles ) {
            // For all tiles.
            itemCount = 0;
            for ( final TileData objects : tiles.values() ) {
                // Count objects.
                itemCount += objects.objects.length;
            } // for
        } // synchronized
        return itemCount;
    } // countAllObjects()

    /**
     * Append to a list all cached objects from all tiles. The list will hold
     * uncloned references.
     * @param array The list to insert items in.
     */
    public final void getAllObjects(final ArrayList<DataSetObject> array) {
        // Lock the cache for whole iteration.
        synchronized ( tiles ) {
            // For all tiles.
            for ( final TileData objects : tiles.values() ) {
                // Add all objects.
                int i;
                for ( i=0; i<objects.objects.length; ++i ) {
                    array.add(objects.objects[i]);
                } // for
            } // for
        } // synchronized
    } // getAllObjects(ArrayList<DataSetObject>)

    /**
     * Sum all cached objects data sizes.
     * @return The total byte size of objects.
     */
    public final long getByteSize() {
        // Lock the cache for whole iteration.
        long size;
        size = 0;
        synchronized ( tiles ) {
            // For all tiles.
            for ( final TileData objects : tiles.values() ) {
                // Add all objects.
                int i;
                for ( i=0; i<objects.objects.length; ++i ) {
                    // Summed into a long so the total of many large objects does not overflow an
                    // int.
                    size += objects.objects[i].getObject().getByteSize();
                } // for
            } // for
        } // synchronized
        return size;
    } // getByteSize()

    /**
     * Remove old cache entries.
     * @param event The timer event.
     */
    @Override
    public final void timerEvent(final Timer event) {
        // Cache age limit.
        long leastUsableTime;
        // With maxAgeMillis 60000 at time 1000000, tiles last accessed before 940000 are removed.
        leastUsableTime = System.currentTimeMillis() - this.maxAgeMillis;
        // Count tiles.
        int i, count;
        count = 0;
        // Find old tiles.
        ArrayList<GridPoint2D> old;
        old = new ArrayList<>();
        synchronized ( tiles ) {
            // Fetch old tiles.
            for ( final GridPoint2D index : tiles.keySet() ) {
                // Compare access time.
                if ( tiles.get(index).lastAccessMillis < leastUsableTime ) {
                    // Keys are collected first and removed after the loop, since removing from the
                    // map during keySet iteration would throw ConcurrentModificationException.
                    old.add(index);
                } // if
                ++count;
            } // for
            // Remove old tiles.
            for ( i=0; i<old.size(); ++i ) {
                tiles.remove(old.get(i));
            } // for
        } // synchronized
        if ( old.size() > 0 ) {
            // count is the tile total before removal.
            Message.print("TiledObjectCache", "Removed " + old.size() + "/" + count +
                          " tiles from object cache '" + name + "'");
        } // if
    } // timerEvent()

} // TiledObjectCache
