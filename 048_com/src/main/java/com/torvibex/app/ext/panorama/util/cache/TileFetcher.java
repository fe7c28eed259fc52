package com.torvibex.app.ext.panorama.util.cache;

import com.torvibex.orbitx.pointcloud.model.GridPoint2D;
import com.torvibex.tool.message.Message;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Background fetcher of cache tiles
 *
 */
final class TileFetcher implements Runnable {

    /**
     * The managed cache.
     */
    private TiledObjectCache cache;
    /**
     * The queue for objects to load.
     */
    private LinkedBlockingQueue<GridPoint2D> queue;

    /**
     * Create fetcher.
     */
    TileFetcher(final TiledObjectCache cache) {
        // Initialization.
        this.cache = cache;
        // The queue must exist before the thread starts, since run reads it at once.
        queue = new LinkedBlockingQueue<>();
        // Start the fetcher.
        new Thread(this).start();
    } // TileFetcher()

    /**
     * Initiate stop of background service.
     */
    final void requestStop() {
        // A sentinel tile at (MAX_VALUE, MAX_VALUE) signals the end.
        queue.add(new GridPoint2D(Integer.MAX_VALUE, Integer.MAX_VALUE));
    } // requestStop()

    /**
     * Add tile to be loaded.
     *
     * @param tile The tile coordinates.
     */
    final void enqueue(final GridPoint2D tile) {
        // Null safe.
        if ( tile == null ) {
            return;
        } // if
        // Avoid duplicates.
        if ( queue.contains(tile) ) {
            Message.print("TileFetcher", "Tile " + tile + " already in background fetch list");
            return;
        } // if
        Message.print("TileFetcher", "Addding tile " + tile + " to background fetch");
        // The duplicate check covers only tiles still waiting. Tiles already loaded are filtered
        // in run by isCached.
        queue.add(tile);
    } // enqueue()

    /**
     * Execute the background fetcher.
     */
    @Override
    public final void run() {
        // Start of thread.
        Message.print("TileFetcher", "Starting tile fetcher");

        // Process data fetches.
        while (true) {
            try {
                GridPoint2D tile;
                tile = queue.take();
                // Any tile at (Integer.MAX_VALUE, Integer.MAX_VALUE) ends the thread, so that
                // coordinate must never be queued as real work. Tiles queued after it are never
                // fetched.
                if ( tile.x == Integer.MAX_VALUE && tile.y == Integer.MAX_VALUE ) {
                    break; // End task thread.
                } // if
                try {
                    // Do not reload existing tiles.
                    if ( cache.isCached(tile) ) {
                        continue;
                    } // if
                    // Load the tile.
                    Message.print("TileFetcher", "Background fetching of tile " + tile);
                    TiledObjectCache.TileData loaded;
                    // The tile is loaded outside the cache lock and stored afterwards, replacing
                    // any copy loaded inline meanwhile. The factory event then fires on this
                    // thread.
                    loaded = cache.loadTile(tile, System.currentTimeMillis());
                    cache.storeTile(tile, loaded);
                    // Inform the factory of changes.
                    cache.getFactory().addedCachedObjects(cache);
                } catch ( final Exception exe ) {
                    // A failed load is only logged. The tile is not retried until it is enqueued
                    // again.
                    Message.printError("TileFetcher", exe, "Error while fetching tile");
                } // try .. catch
            } catch ( final Exception ex ) {
                // An interrupted take lands here and the loop continues, so only the sentinel
                // stops the thread.
                Message.printError("TileFetcher", ex, "Error in task thread");
            } // try .. catch
        } // while

        Message.print("TileFetcher", "Ending tile fetcher");
    } // run()

} // TileFetcher
