/*
 * Keeps one process-wide, memory-bounded cache of fixed-size file blocks keyed by
 * "blockIndex:fileName" and serves partial-file reads from it. getInstance sizes the cache once,
 * from settings and the runtime heap limit. readParts maps each requested part onto block keys and
 * collects the missing ones under the lock on the block map. It merges consecutive missing blocks
 * of one file into larger reads that FastFilePartsReader runs in parallel, splits the results back
 * into blocks, stores them, trims the map by least-recent access when it outgrows the limit, and
 * copies each requested range out of the blocks. The other methods drop blocks by provider, file,
 * directory prefix, age or all at once, and a periodic timer prints usage and hit, miss and fetch
 * volumes.
 */
package com.torvibex.toolx.storage;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.io.FilePart;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.task.TaskEngine;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * <code>CacheFileContents</code> implements a global cache for file contents. In a storage, file contents are
 * read through a <code>CacheFileContents</code> object. The class can store up to (say) 256 blocks of file
 * contents, each (say) 256 KB in size.
 * A standard implementation allocates blocks from the global file content cache as in-memory Java <code>byte[]</code>
 * objects.
 */
public class CacheFileContents implements Timer.Listener {

    /**
     * Set lazily by getInstance; the check-then-create inside LOCK makes concurrent first callers
     * share a single instance, even though each of them computed its own sizes beforehand.
     */
    private static CacheFileContents instance = null; // The single shared global file content cache
    private static final Object LOCK = new Object();

    /**
     * Maps "blockIndex:fileName" keys to cached blocks; the map itself is the monitor used for the
     * lookups, insertions, removals and counts below.
     */
    private TreeMap<String, CacheFileBlock> blocks = new TreeMap<>();

    private int blockSize; // Size of one block (say 256 KB) as int
    private long blockSizeLong; // Size of one block (say 256 KB) as long, to avoid repeated conversions
    /**
     * Going above this count triggers purge, which trims the map down to three quarters of it.
     */
    private int maxBlocks; // Max number of blocks (say 256) kept in memory

    /**
     * Hit and miss volumes count bytes copied into returned parts from blocks that were or were
     * not already cached when looked up; fetch volume counts bytes requested from providers.
     */
    private LongCounter hitVolume = new LongCounter(0, 1); // Statistics: requested hit bytes
    private LongCounter missVolume = new LongCounter(0, 1); // Statistics: requested miss bytes
    private LongCounter fetchVolume = new LongCounter(0, 1); // Statistics: fetched (=new) bytes

    /**
     * Block count precedence: a positive mem.minus.mb result replaces a mem.percent result, then
     * block.count is tried, then 256. Example: with a 2048 MB heap and the default 256 MB reserve,
     * 1792 MB remain; with mem.percent 50 and 256 KB blocks, total is 7168 and maxBlocks is 3584.
     */
    public static CacheFileContents getInstance() {
        if (instance != null)
            return instance;
        int blockSize;
        if ((blockSize = Numbers.getInteger(Settings.get("file.content.cache.block.size", "0"), 0)) <= 0)
            blockSize = 256 * 1024; // Default to 256 KB pages
        int maxBlocks = 0;
        int runtimeReserved;
        // The reserve defaults to 256 MB and is never below 64 MB.
        if ((runtimeReserved = Numbers.getInteger(Settings.get("file.content.cache.mem.reserved.mb",
                "256"), 256)) < 64)
            runtimeReserved = 64;
        long maxMemory;
        // The two shifts turn megabytes into bytes; a reserve at or above the heap limit clamps
        // usable memory to zero, so the memory-based counts come out zero and the later fallbacks
        // decide.
        if ((maxMemory = Runtime.getRuntime().maxMemory() -
                ((long) runtimeReserved << 10 << 10)) <= 0)
            maxMemory = 0;
        int memoryPercent;
        if ((memoryPercent = Numbers.getInteger(Settings.get("file.content.cache.mem.percent",
                "0"), 0)) > 0) {
            // Computed only when a positive percentage is set; the integer division drops the
            // remainder, e.g. 7168 * 33 / 100 = 2365.
            int total = (int) (maxMemory / blockSize);
            maxBlocks = total * memoryPercent / 100;
        }
        int memoryLessReserved;
        if ((memoryLessReserved = Numbers.getInteger(Settings.get("file.content.cache.mem.minus.mb",
                "0"), 0)) > 0)
            maxBlocks = (int) ((maxMemory - ((long) memoryLessReserved << 10 << 10)) / blockSize);
        if (maxBlocks <= 0)
            maxBlocks = Numbers.getInteger(Settings.get("file.content.cache.block.count",
                    "0"), 0);
        if (maxBlocks <= 0)
            maxBlocks = 256; // Default is 256 blocks of cache, which is 64 MB for the default block size
        boolean created;
        // Only the caller that finds instance still null constructs it; the flag records this
        // outside the lock.
        synchronized (LOCK) {
            if (created = instance == null)
                instance = new CacheFileContents(blockSize, maxBlocks);
        }
        // Logging happens only in the call that created the instance, so callers that lost the
        // race print nothing.
        if (created) {
            Message.print("CacheFileContents", "Content cache block size is " + blockSize);
            Message.print("CacheFileContents", "Runtime max memory is " + Runtime.getRuntime().maxMemory() +
                    ", reserved " + runtimeReserved + " MB");
            if (memoryPercent > 0)
                Message.print("CacheFileContents", memoryPercent + " percent of max memory results in " +
                        maxBlocks + " pages");
            if (memoryLessReserved > 0)
                Message.print("CacheFileContents", "Minus " + memoryLessReserved + " MB of max memory results in " +
                        maxBlocks + " pages");
            Message.print("CacheFileContents", "Created global file content cache with " +
                    maxBlocks + " pages of size " + blockSize);
        }
        return instance;
    }

    /**
     * getInstance does not clamp its values to these bounds, so a block.size setting between 1 and
     * 1023, or a block.count between 1 and 9, makes getInstance throw here.
     */
    private CacheFileContents(int blockSize, int maxBlocks) {
        if (blockSize < 1024)
            throw new IllegalArgumentException("CacheFileContents : Invalid cache block size " + blockSize);
        if (maxBlocks < 10)
            throw new IllegalArgumentException("CacheFileContents : Invalid cache maximum block count " + maxBlocks);
        this.blockSize = blockSize;
        this.blockSizeLong = Numbers.intToLong(blockSize);
        this.maxBlocks = maxBlocks;
        // Registers this cache so the timer calls timerEvent periodically to print statistics.
        SystemTimer.getTimer5().addListener(this); // Periodic statistics output
    }

    /**
     * Integer division of the file position by the block size, e.g. position 600000 with
     * 262144-byte blocks gives block 2.
     */
    private int blockIndex(long position) {
        return Numbers.longToInt(Numbers.divLong(position, blockSizeLong));
    }

    /**
     * Cuts at the first colon, which follows the numeric index, so any colons inside the file name
     * are kept.
     */
    private static String keyFileName(String key) {
        return key.substring(key.indexOf(":") + 1);
    }

    /**
     * Removes the least recently used blocks until 3/4 of the maximum block count remain.
     */
    private void purge() {
        // Groups keys by last access time; the TreeMap then yields the groups oldest first, and
        // keys with equal times are removed together in map order.
        TreeMap<Double, ArrayList<String>> dateMap = new TreeMap<>();
        for (String key : this.blocks.keySet()) {
            Double lastAccess = this.blocks.get(key).lastAccess;
            ArrayList<String> sameTimeKeys = dateMap.get(lastAccess);
            if (sameTimeKeys == null) {
                sameTimeKeys = new ArrayList<>();
                dateMap.put(lastAccess, sameTimeKeys);
            }
            sameTimeKeys.add(key);
        }
        int threshold;
        // Example: maxBlocks 256 gives a threshold of 192.
        threshold = Numbers.divInt(3 * this.maxBlocks, 4);
        Message.print("CacheFileContents", "Purging file content cache, keeping " +
                threshold + " of " + this.blocks.size() + " blocks (max " + this.maxBlocks + " blocks)");
        // Called by readParts while it holds the lock on blocks; purge takes no lock of its own.
        purgeLoop:
        for (Double lastUse : dateMap.keySet()) {
            for (String oldKey : dateMap.get(lastUse)) {
                // Stops as soon as the size reaches the threshold, even part way through a group
                // that shares one timestamp.
                this.blocks.remove(oldKey);
                if (this.blocks.size() <= threshold)
                    break purgeLoop;
            }
        }
    }

    /**
     * This is the main client function that is used for reading partial blocks of contents from a file. Blocks that
     * are not in the cache are read through a <code>CacheContentProvider</code> object by an internal fast reading
     * engine. The function returns new file part objects that contain the requested content.
     * <P>The engine finds file contents from the cache, fetches missing parts from the provider, and saves the newly
     * fetched contents in the cache.
     */
    final FilePart[] readParts(CacheContentProvider provider, FilePart[] parts, TreeMap<String,
            Long> fileLengths, TaskEngine engine) throws Exception {

        // One timestamp is stamped on both the hit blocks and the new blocks of this call, so they
        // all share the same lastAccess in purge ordering.
        double t = Times.currentTime();

        // Calculate the total number of bytes requested for statistics
        int requestedBytes = 0;
        // Used only for the summary log line.
        for (FilePart part : parts)
            requestedBytes += part.getLength();

        // Holds a local reference to every block these parts span, so the assembly loop below
        // still finds blocks that a purge or flush removes from the shared map in the meantime.
        TreeMap<String, CacheFileBlock> fileBlocks = new TreeMap<>();
        TreeSet<String> fileBlocksInCache = new TreeSet<>(); // List of full file block keys that are already in cache
        ArrayList<String> toRead = new ArrayList<>(); // List of full file block keys of missing blocks to read from
        // the provider
        synchronized (this.blocks) {
            String requestedFile = null;
            for (FilePart part : parts) {
                // A part with a null file name reuses the previous part's name; the assembly loop
                // below applies the same rule, so the keys match.
                if (part.getFileName() != null)
                    requestedFile = part.getFileName();

                // Find here all blocks needed from the cache
                int firstBlock = this.blockIndex(part.getOffset());
                // Uses the last byte of the part, e.g. offset 262000 with length 1000 and 256 KB
                // blocks spans blocks 0 and 1 (262999 / 262144 = 1).
                int lastBlock = this.blockIndex(part.getOffset() + part.getLength() - 1);
                for (int blockIdx = firstBlock; blockIdx <= lastBlock; blockIdx++) {
                    String fullBlockKey = blockIdx + ":" + requestedFile;
                    CacheFileBlock block;
                    // A hit refreshes the block's access time; a miss is queued only once, even
                    // when several parts overlap the same block.
                    if ((block = this.blocks.get(fullBlockKey)) != null) {
                        fileBlocks.put(fullBlockKey, block);
                        fileBlocksInCache.add(fullBlockKey);
                        block.lastAccess = t;
                    } else if (!toRead.contains(fullBlockKey))
                        toRead.add(fullBlockKey);
                }
            }
        }

        // Allocate cache blocks to read from provider
        int fetchVolume = 0;
        if (toRead.size() > 0) {
            ArrayList<FilePart> readParts = new ArrayList<>();
            while (toRead.size() > 0) {

                // Form the next consecutive chain of blocks to read from the provider
                String nextFullBlockKey = toRead.remove(0);
                String readFile = keyFileName(nextFullBlockKey);
                int firstBlock = Integer.parseInt(nextFullBlockKey.substring(0, nextFullBlockKey.indexOf(":")));
                int lastBlock = firstBlock + 1;
                int idx;
                while ((idx = toRead.indexOf(lastBlock + ":" + readFile)) >= 0) {
                    toRead.remove(idx);
                    lastBlock++;
                }
                // The Long is unboxed, so fileLengths needs an entry for every file read here. The
                // read end is capped at the file length: for a 600000-byte file and block 2 alone,
                // the read is 524288 to 600000, i.e. 75712 bytes.
                long readFileLength = fileLengths.get(readFile);
                long readOffset = Numbers.mulLong(firstBlock, this.blockSizeLong);
                long maxReadSize = Numbers.mulLong(lastBlock, this.blockSizeLong);
                if (maxReadSize > readFileLength) // The last block of a file may be shorter
                    maxReadSize = readFileLength;
                int readLength = Numbers.longToInt(Numbers.subLong(maxReadSize, readOffset));
                readParts.add(new FilePart(readFile, readFileLength, readOffset, readLength, null));
                fetchVolume += readLength;
            }

            // Read all blocks from provider with a special reader that reads multiple blocks in parallel threads
            FastFilePartsReader reader = new FastFilePartsReader(provider, "", engine);
            FilePart[] readPartArray = reader.readFileParts(readParts.toArray(new FilePart[0]));
            this.fetchVolume.add(fetchVolume);

            // Split read content into blocks
            TreeMap<String, CacheFileBlock> newCacheBlocks = new TreeMap<>();
            for (FilePart part : readPartArray) {
                // Each read starts on a block boundary, so the bytes of block n begin at (n -
                // firstBlock) * blockSize in the read content.
                int firstBlock = this.blockIndex(part.getOffset());
                int lastBlock = this.blockIndex(part.getOffset() + part.getLength() - 1);
                for (int blockIdx = firstBlock; blockIdx <= lastBlock; blockIdx++) {
                    byte[] blockContent = new byte[Numbers.getGroupSizeLong(part.getFileLength(),
                            this.blockSize, blockIdx)];
                    int offsetInArray = (blockIdx - firstBlock) * this.blockSize;
                    System.arraycopy(part.getContent(), offsetInArray, blockContent, 0, blockContent.length);
                    String fullBlockKey = blockIdx + ":" + part.getFileName();
                    // The block records its provider and its byte offset in the file; the provider
                    // lets removeOlderThan, flushFile and flushProvider match blocks by identity,
                    // and the offset drives the clipping in the assembly loop.
                    CacheFileBlock block = new CacheFileBlock(provider, part.getOffset() + offsetInArray, blockContent, t);
                    newCacheBlocks.put(fullBlockKey, block);
                    fileBlocks.put(fullBlockKey, block);
                }
            }

            // Save the new content in the cache
            synchronized (this.blocks) {
                for (String fullBlockKey : newCacheBlocks.keySet()) {
                    this.blocks.put(fullBlockKey, newCacheBlocks.get(fullBlockKey));
                }
                if (this.blocks.size() > this.maxBlocks)
                    this.purge();
            }
        }

        // Form the return content from the loaded/cached blocks
        FilePart[] returnParts = new FilePart[parts.length];
        String requestedFile = null;
        int cachedVolume = 0;
        for (int partIdx = 0; partIdx < parts.length; partIdx++) {
            FilePart part = parts[partIdx];
            if (part.getFileName() != null)
                requestedFile = part.getFileName();
            long offsetInFile = part.getOffset();
            long endInFile = part.getOffset() + part.getLength();
            byte[] partContent = new byte[part.getLength()];

            // Find all blocks for reconstructing this part (OK as the blocks should all be in cache or read)
            int firstBlock = this.blockIndex(offsetInFile);
            int lastBlock = this.blockIndex(endInFile - 1);
            for (int blockIdx = firstBlock; blockIdx <= lastBlock; blockIdx++) {
                String fullBlockKey = blockIdx + ":" + requestedFile;
                CacheFileBlock block = fileBlocks.get(fullBlockKey);

                long blockOffsetInFile = block.offset;
                long blockEndInFile = block.offset + block.content.length;
                // Clips the block to the part. Example: part 262000 to 263000; block 0 (0 to
                // 262144) gives 144 bytes at part offset 0; block 1 (starting at 262144) gives 856
                // bytes from its start at part offset 144.
                int blockStartInPart = blockOffsetInFile < offsetInFile ? (int) (offsetInFile - blockOffsetInFile) : 0;
                int blockEndInPart = blockEndInFile > endInFile ? (int) (endInFile - blockOffsetInFile) : block.content.length;
                int partOffset = Numbers.longToInt(blockOffsetInFile + blockStartInPart - offsetInFile);
                int partLength = blockEndInPart - blockStartInPart;
                Numbers.byteArrayCopy(block.content, blockStartInPart, partContent, partOffset, partLength);

                // Statistics
                boolean blockIsInCache;
                // A byte counts as a hit only if its block was already cached at lookup time;
                // everything else counts as a miss.
                if (blockIsInCache = fileBlocksInCache.contains(fullBlockKey))
                    this.hitVolume.add(Numbers.intToLong(partLength));
                else
                    this.missVolume.add(Numbers.intToLong(partLength));
                if (blockIsInCache)
                    cachedVolume += partLength;
            }
            // Returned parts keep the requested file name as given, including null for parts that
            // inherited their name.
            returnParts[partIdx] = new FilePart(part.getFileName(), part.getFileLength(), part.getOffset(),
                    part.getLength(), partContent);
        }

        Message.print("CacheFileContents",
                "Read " + requestedBytes + " bytes (" + parts.length + " parts), " +
                        cachedVolume + " from cache, " + fetchVolume + " fetched, " +
                        this.blockCount() + " blocks cached");

        return returnParts;
    }

    /**
     * Drops this provider's blocks last accessed before t, on the same clock as Times.currentTime,
     * and returns how many it dropped; keys are collected first because removing during keySet
     * iteration would throw ConcurrentModificationException.
     */
    final int removeOlderThan(CacheContentProvider provider, double t) {
        ArrayList<String> removeKeys = new ArrayList<>();
        synchronized (this.blocks) {
            for (String key : this.blocks.keySet()) {
                CacheFileBlock block;
                double lastUse;
                if ((block = this.blocks.get(key)).provider == provider && (lastUse = block.lastAccess) < t)
                    removeKeys.add(key);
            }
            for (String key : removeKeys)
                this.blocks.remove(key);
        }
        return removeKeys.size();
    }

    /**
     * File names are compared ignoring case; only blocks belonging to the given provider are
     * removed.
     */
    final void flushFile(CacheContentProvider provider, String fileName) {
        ArrayList<String> removeKeys = new ArrayList<>();
        synchronized (this.blocks) {
            for (String key : this.blocks.keySet()) {
                CacheFileBlock block;
                String keyFile;
                if ((block = this.blocks.get(key)).provider == provider && (keyFile = keyFileName(key)).equalsIgnoreCase(fileName))
                    removeKeys.add(key);
            }
            for (String key : removeKeys)
                this.blocks.remove(key);
        }
    }

    /**
     * Removes every block read through this provider, matched by object identity.
     */
    final void flushProvider(CacheContentProvider provider) {
        ArrayList<String> removeKeys = new ArrayList<>();
        synchronized (this.blocks) {
            for (String key : this.blocks.keySet()) {
                CacheFileBlock block;
                if ((block = this.blocks.get(key)).provider == provider)
                    removeKeys.add(key);
            }
            for (String key : removeKeys)
                this.blocks.remove(key);
        }
    }

    public void flush() {
        synchronized (this.blocks) {
            this.blocks.clear();
        }
        Message.print("CacheFileContents", "Flushed whole file-content cache");
    }

    /**
     * Matches a plain, case-sensitive prefix of the file name across all providers, so "dir" also
     * matches "dir2/x"; returns the number of blocks removed.
     */
    public int flushDirectory(String directory) {
        ArrayList<String> removeKeys = new ArrayList<>();
        synchronized (this.blocks) {
            for (String key : this.blocks.keySet()) {
                String fileName;
                if ((fileName = keyFileName(key)).startsWith(directory))
                    removeKeys.add(key);
            }
            for (String key : removeKeys)
                this.blocks.remove(key);
        }
        Message.print("CacheFileContents", "Flushed file-content cache directory '" + directory + "', " +
                removeKeys.size() + " blocks");
        return removeKeys.size();
    }

    final int blockCount() {
        int count;
        synchronized (blocks) {
            count = this.blocks.size();
        }
        return count;
    }

    final int getMaxBlocks() {
        return this.maxBlocks;
    }

    final int getBlockSize() {
        return this.blockSize;
    }

    /**
     * Sums only the block content lengths, not object or map overhead.
     */
    final long getMemoryUsed() {
        long memoryUsed = 0;
        synchronized (blocks) {
            for (CacheFileBlock block : this.blocks.values())
                memoryUsed = Numbers.addLongInt(memoryUsed, block.content.length);
        }
        return memoryUsed;
    }

    final long getFetchVolume() {
        return this.fetchVolume.get();
    }

    final long getHitVolume() {
        return this.hitVolume.get();
    }

    final long getMissVolume() {
        return this.missVolume.get();
    }

    /**
     * Called periodically by the timer registered in the constructor.
     */
    public void timerEvent(Timer timer) {
        Message.print("CacheFileContents", "File content cache statistics:");
        Message.print("CacheFileContents", "Max " + this.maxBlocks + " blocks of size " + this.blockSize);
        Message.print("CacheFileContents", "Blocks in use: " + this.blocks.size());
        Message.print("CacheFileContents", "Memory in use: " + Numbers.toDottedNumber(this.getMemoryUsed()));
        Message.print("CacheFileContents", "Fetch volume: " + Numbers.toDottedNumber(this.fetchVolume.get()));
        Message.print("CacheFileContents", "Miss volume: " + Numbers.toDottedNumber(this.missVolume.get()));
        Message.print("CacheFileContents", "Hit volume: " + Numbers.toDottedNumber(this.hitVolume.get()));
    }
}
