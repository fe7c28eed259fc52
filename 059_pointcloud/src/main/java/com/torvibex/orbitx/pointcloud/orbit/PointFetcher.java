package com.torvibex.orbitx.pointcloud.orbit;

import com.torvibex.orbit.core.model.Model;
import com.torvibex.orbit.core.model.ModelIterator;
import com.torvibex.orbit.core.model.definition.ModelDefinition;
import com.torvibex.orbit.core.object.SpatialInformationObject;
import com.torvibex.orbitx.pointcloud.model.PointCloudReader;
import com.torvibex.orbitx.pointcloud.model.ReadRequest;
import com.torvibex.orbitx.pointcloud.model.TileIndex;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The PointFetcher class implements the threaded tile point reader using the unordered
 * model iterator technique. This class partitions point cloud tiles into blocks of
 * 100000 points and then distributes the reading of these blocks among available threads.
 */

final class PointFetcher implements ModelIterator
{
    private ModelDefinition modelDefinition;  // the local model definition
    private ReadRequest readRequest;          // the insert read operation
    private PointCloudReader reader;          // the point cloud reader

    /**
     * When tileIterator is non-null it takes precedence and tileIndexes is not read.
     */
    private TileIndex tileIndexes[];          // the array of tiles to process (optional)
    private Iterator<TileIndex> tileIterator; // the tile iterator (optional)
    private Object lock;                      // synchronization lock
    private int nextTileIndex;                // the index of the next tile to process
    private ArrayList<TilePageIndex> pendingPages; // the list tile pages pending to be read
    private LongCounter pointCounter;         // the point counter

    private ThreadLocal<ArrayList<SpatialInformationObject>> threadBuffers;     // the thread specific work buffer
    private ArrayList<ArrayList<SpatialInformationObject>> allBuffers;   // the list of all buffers

    PointFetcher
        (
        ModelDefinition modelDefinition,
        ReadRequest readRequest,
        PointCloudReader reader,
        TileIndex tileIndexes[],
        Iterator<TileIndex> tileIterator
        )
    {
        // Initialize
        // 
        this.modelDefinition = modelDefinition;
        this.readRequest = readRequest;
        this.reader = reader;
        this.tileIndexes = tileIndexes;
        this.tileIterator = tileIterator;
        this.lock = new Object();
        pendingPages = new ArrayList<TilePageIndex>();
        threadBuffers = new ThreadLocal<ArrayList<SpatialInformationObject>>();
        allBuffers = new ArrayList<ArrayList<SpatialInformationObject>>();
        pointCounter = new LongCounter(0, 1);
    }

    public final ModelDefinition getModelDefinition() throws Exception
    {
        return modelDefinition;
    }

    public final int getBlockCount() throws Exception
    {
        // Constrain
        // 
        if (tileIterator != null)
        {
            // With an iterator source the number of tiles is not known ahead, so -1 is reported.
            return -1;
        }
        return tileIndexes.length;
    }

    private TilePageIndex nextPageIndex() throws Exception
    {
        TileIndex tile;
        TilePageIndex[] pages;

        synchronized (lock)
        {
            // Return the next page from the list of pending pages
            // 
            if (pendingPages.size() > 0)
            {
                // Several threads call this under the lock. Queued pages of the last split tile
                // are handed out first, so a tile is fully issued before the next one is taken.
                return pendingPages.remove(0);
            }

            // Obtain the next tile
            if (tileIterator != null)
            {
                if (!tileIterator.hasNext())
                {
                    return null;
                }
                tile = tileIterator.next();
            }
            else
            {
                if (nextTileIndex >= tileIndexes.length)
                {
                    return null;
                }
                // 
                tile = tileIndexes[nextTileIndex];
                nextTileIndex ++;
            }

            // Split the next tile in pages
            // 
            pages = TilePageIndex.split(reader, tile);
            // 
            if (pages.length > 1)
            {
                // Only pages after the first are queued; the first goes straight to the caller.
                for (int p = 1; p < pages.length; p++)
                {
                    pendingPages.add(pages[p]);
                }
            }
            // 
            return pages[0];
        }
    }

    public final Model nextBlock() throws Exception
    {
        TilePageIndex page;
        ArrayList<SpatialInformationObject> threadBuffer;
        TileReader tileReader;
        Model model;

        // Get the next page
        // 
        page = nextPageIndex();
        if (page == null)
        {
            return null;
        }
        
        // Get the thread specific work buffer
        // 
        threadBuffer = threadBuffers.get();
        if (threadBuffer == null)
        {
            // Each thread keeps reusing its own buffer across blocks. It is registered once, under
            // the list's own monitor, so close can clear every buffer.
            threadBuffer = new ArrayList<SpatialInformationObject>(1000);
            threadBuffers.set(threadBuffer);
            synchronized (allBuffers)
            {
                allBuffers.add(threadBuffer);
            }
        }
        // 
        tileReader = new TileReader(modelDefinition, readRequest, threadBuffer);
        reader.readSomeTilePoints
            (
            page.tile,
            page.pointOffset,
            page.pointLimit,
            readRequest,
            tileReader
            );
        model = tileReader.toModel();
        // Only objects in returned models are counted, which is the total reported by close.
        pointCounter.add(model.getObjectCount());
        return model;
    }

    public final void rewind()
    {
        synchronized (lock)
        {
            // Only the array position is reset; a tile iterator is not rewound, so with an
            // iterator source this only drops the queued pages.
            nextTileIndex = 0;
            pendingPages.clear();
        }
    }

    public final void close()
    {
        threadBuffers = null;
        for(ArrayList<SpatialInformationObject> buffer : allBuffers)
        {
            buffer.clear();
        }
        allBuffers.clear();
        pendingPages.clear();
        // 
        long pointCloudSize = this.readRequest.getDataSize() / 1024;
        // Bytes become KB and nanoseconds become ms. For example, 5242880 bytes shows 5120 KB and
        // 2500000000 ns shows 2500 ms.
        long dataReadTime = this.readRequest.getDataReadTime() / 1000000;
        Message.print("PointFetcher", "Processed " + pointCounter.get() + " cloud points (" + pointCloudSize + " KB, " + dataReadTime + " ms)");
    }

    /**
     * The TilePageIndex class defines a tile page, an artifact used to decompose
     * heavy-load tiles in smaller blocks to be processed by multiple threads.
     */

    protected final static class TilePageIndex
    {
        private TileIndex tile;
        private int pointOffset;
        private int pointLimit;

        protected TilePageIndex(TileIndex tile, int pointOffset, int pointLimit)
        {
            // Initialize
            // 
            this.tile = tile;
            this.pointOffset = pointOffset;
            this.pointLimit = pointLimit;
        }

        protected final static TilePageIndex[] split(PointCloudReader reader, TileIndex tile) throws Exception
        {
            long pointCount;
            
            // Offsets and limits are cast to int, so a tile's point count must fit in an int.
            long LIMIT_POINT_COUNT = 100000;
            pointCount = reader.getTilePointCount(tile);
            // This is the ceiling of pointCount / 100000. For example, 250000 points make 3 pages
            // at offsets 0, 100000 and 200000, with limits 100000, 100000 and 50000. A tile with 0
            // points still yields one page, with limit 0.
            TilePageIndex[] pages = new TilePageIndex[(int)((pointCount - 1) / LIMIT_POINT_COUNT + 1)];
            for (int p = 0; p < pages.length; p++)
            {
                pages[p] = new TilePageIndex
                    (
                    tile,
                    (int)(p * LIMIT_POINT_COUNT),
                    (p == pages.length - 1) ? (int)(pointCount - p * LIMIT_POINT_COUNT) : (int)LIMIT_POINT_COUNT
                    );
            }
            // 
            return pages;
        }
    }
}
