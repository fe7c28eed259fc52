/*
 * Caches a CacheContentProvider's answers for directory listings, child listings, file existence,
 * file length and last-modified time, each in its own path-keyed TreeMap. Byte-range reads go to a
 * CacheFileContents instance that runs them on a multithreaded read engine. Each lookup first
 * calls maintainCache, then checks its map under that map's own lock; on a miss it asks the
 * provider outside the lock and stores the answer. Entries leave the maps through expiry,
 * purgeFile, purgeDirectory, clear or close, and close also shuts down and drops the read engine.
 */
package com.torvibex.toolx.storage;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.io.FilePart;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.task.MTEngine;
import com.torvibex.tool.task.TaskEngine;

import java.util.ArrayList;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Cache of file contents and metadata (list, exists, modification-time, size).
 * 
 */
public final class FileStorageCache {

	// ***************************************************************************
	// Constants
	// ***************************************************************************

	private final static Long ZERO_LENGTH = (long)0;

	// ***************************************************************************
	// Members
	// ***************************************************************************

	private String storageName;
	/**
	 * Source of uncached answers: each miss calls one of its NonCached methods, and it is passed
	 * on every call to the content cache.
	 */
	private CacheContentProvider contentProvider;
	/**
	 * Never null after construction, because a null argument is replaced by an empty Properties.
	 */
	private Properties properties;
	/**
	 * An entry is dropped during a purge when its last access is older than now minus this many
	 * seconds; the constructor keeps it above zero.
	 */
	private double expireSeconds;

	/**
	 * Keyed by directory path, holding the String[] from listFilesNonCached, which may be null.
	 * Each map in this class is guarded by synchronizing on the map itself, and its hit and miss
	 * counters change only inside that lock.
	 */
	private TreeMap<String, CacheEntry> directoryListCache = new TreeMap<String, CacheEntry>();
	private int directoryListHits = 0;
	private int directoryListMisses = 0;

	/**
	 * Keyed by directory path, holding the String[] from listChildrenNonCached.
	 */
	private TreeMap<String, CacheEntry> childrenCache = new TreeMap<String, CacheEntry>();
	private int childrenHits = 0;
	private int childrenMisses = 0;

	/**
	 * Holds a Boolean per file path.
	 */
	private TreeMap<String, CacheEntry> fileExistsCache = new TreeMap<String, CacheEntry>();
	private int fileExistsHits = 0;
	private int fileExistsMisses = 0;

	/**
	 * Holds a Long per file path; readFileParts also fills it while collecting the file lengths it
	 * needs.
	 */
	private TreeMap<String, CacheEntry> fileLengthCache = new TreeMap<String, CacheEntry>();
	private int fileLengthHits = 0;
	private int fileLengthMisses = 0;

	/**
	 * Holds the provider's last-modified value as a Long per file path.
	 */
	private TreeMap<String, CacheEntry> lastModifiedCache = new TreeMap<String, CacheEntry>();
	private int lastModifiedHits = 0;
	private int lastModifiedMisses = 0;

	/**
	 * Obtained from CacheFileContents.getInstance() in the constructor rather than created here.
	 */
	private CacheFileContents contentCache;
	/**
	 * Pool used by the content cache for reads; set to null by close.
	 */
	private TaskEngine readEngine;

	private double purgeIntervalSeconds;
	private double statisticsIntervalSeconds;
	/**
	 * Both start at construction time, so the first purge or statistics print waits at least one
	 * full interval.
	 */
	private double lastPurgeTime;
	private double lastStatisticsTime;

	// ***************************************************************************
	// Constructor
	// ***************************************************************************

	public FileStorageCache(String storageName, CacheContentProvider contentProvider, Properties properties) {

		// Check parameters
		if (properties == null) {
			// With empty properties every setting below falls back to its default.
			properties = new Properties();
		}
		this.storageName = storageName;
		this.contentProvider = contentProvider;
		this.properties = properties;

		// Determine cache expiration time
		this.expireSeconds = Numbers.getDouble(properties.getProperty("cache.expire.time"), (double)0);
		// Zero is passed as the fallback, so a value of 0 or less is replaced by 3600 seconds.
		if (this.expireSeconds <= 0) {
			this.expireSeconds = (double)3600; // default of 1 hour
		}

		Message.print("FileStorageCache", "Creating cache with expire time " + this.expireSeconds + " (seconds)");

		// Get the file-content cache
		this.contentCache = CacheFileContents.getInstance();

		// Create reading engine
		int readThreadCount = Numbers.getInteger(properties.getProperty("file.content.read.thread.count"), 0);
		// Same rule: any count of 0 or less becomes 10 threads.
		if (readThreadCount <= 0) {
			readThreadCount = 10;
		}
		Message.print("FileStorageCache", "Creating file content read engine with " + readThreadCount + " threads");
		this.readEngine = new MTEngine("StoReader:" + storageName, readThreadCount);

		this.purgeIntervalSeconds = (double)900; // 15 minutes
		this.statisticsIntervalSeconds = (double)60; // 1 minute
		double now = Times.currentTime();
		this.lastPurgeTime = now;
		this.lastStatisticsTime = now;
	}

	// ***************************************************************************
	// Methods
	// ***************************************************************************

	public final void close() {
		// Clearing runs before the engine is closed, and the null check lets a second close skip
		// the engine.
		clear();
		if (this.readEngine != null) {
			this.readEngine.close();
			this.readEngine = null;
		}
	}

	/**
	 * Each map is emptied under its own lock, one after another, so another thread may see some
	 * maps already empty and others not yet. Hit and miss counters are not reset.
	 */
	public final void clear() {
		synchronized (this.directoryListCache) {
			this.directoryListCache.clear();
		}
		synchronized (this.childrenCache) {
			this.childrenCache.clear();
		}
		synchronized (this.fileExistsCache) {
			this.fileExistsCache.clear();
		}
		synchronized (this.fileLengthCache) {
			this.fileLengthCache.clear();
		}
		synchronized (this.lastModifiedCache) {
			this.lastModifiedCache.clear();
		}
		this.contentCache.flushProvider(this.contentProvider);
	}

	/**
	 * Returns the cached listing when present; otherwise asks the provider and caches the result,
	 * including a null result. A null path returns null without touching the counters or the map.
	 */
	public final String[] listFiles(String dirPath) {

		// Purge old entries
		maintainCache();

		String[] list = null;
		if (dirPath == null) {
			return null;
		}
		CacheEntry entry = null;
		synchronized (this.directoryListCache) {
			entry = this.directoryListCache.get(dirPath);
			if (entry != null) {
				this.directoryListHits++;
			}
			else {
				this.directoryListMisses++;
			}
			if (entry != null) {
				// Have the cached list
				list = (String[])entry.getValue();
				return list;
			}
		}

		// Get the list from the provider
		list = this.contentProvider.listFilesNonCached(dirPath);
		// The provider was called without a lock, so two threads that miss on the same path may
		// both query it; the later put replaces the earlier entry.
		synchronized (this.directoryListCache) {
			// Cache the returned list for later use
			entry = new CacheEntry(list);
			this.directoryListCache.put(dirPath, entry);
		}

		return list;
	}

	public final String[] listChildren(String dirPath) {

		// Purge old entries
		maintainCache();

		String[] list = null;
		if (dirPath == null) {
			return null;
		}
		CacheEntry entry = null;
		synchronized (this.childrenCache) {

			entry = this.childrenCache.get(dirPath);
			if (entry != null) {
				this.childrenHits++;
			}
			else {
				this.childrenMisses++;
			}
			if (entry != null) {
				// Have the cached list
				list = (String[])entry.getValue();
				return list;
			}
		}

		// Get the list from the provider
		list = this.contentProvider.listChildrenNonCached(dirPath);
		synchronized (this.childrenCache) {
			// Cache the returned list for later use
			entry = new CacheEntry(list);
			this.childrenCache.put(dirPath, entry);
		}

		return list;
	}

	/**
	 * A null path returns false and is neither counted nor cached. The provider's boolean is
	 * stored as a Boolean so that it fits in a CacheEntry.
	 */
	public final boolean fileExists(String filePath) {

		// Purge old entries
		maintainCache();

		Boolean ok = null;
		if (filePath == null) {
			return false;
		}
		CacheEntry entry = null;
		synchronized (this.fileExistsCache) {
			entry = this.fileExistsCache.get(filePath);
			if (entry != null) {
				this.fileExistsHits++;
			}
			else {
				this.fileExistsMisses++;
			}
			if (entry != null) {
				// Have the cached file existence boolean
				ok = (Boolean)entry.getValue();
				return ok;
			}
		}

		// Get the file existence boolean from the provider
		ok = this.contentProvider.fileExistsNonCached(filePath) ? Boolean.TRUE : Boolean.FALSE;
		synchronized (this.fileExistsCache) {
			// Cache the returned existence boolean for later use
			entry = new CacheEntry(ok);
			this.fileExistsCache.put(filePath, entry);
		}

		return ok.booleanValue();
	}

	/**
	 * A null path returns ZERO_LENGTH without caching. When recordStatistics is false, a hit is
	 * not counted, but a miss is always counted. For example, readFileParts on an uncached file
	 * adds one miss and nothing else.
	 */
	public final Long getFileLength0(String filePath, boolean recordStatistics) {

		// Purge old entries
		maintainCache();

		Long fileLength = null;
		if (filePath == null) {
			return ZERO_LENGTH;
		}
		CacheEntry entry = null;
		synchronized (this.fileLengthCache) {
			entry = this.fileLengthCache.get(filePath);
			if (entry != null) {
				if (recordStatistics) {
					// Hits are not counted when fetched internally
					this.fileLengthHits++;
				}
			}
			else {
				this.fileLengthMisses++;
			}
			if (entry != null) {
				// Have the cached file length long
				fileLength = (Long)entry.getValue();
				return fileLength;
			}
		}

		// Get the file length long from the provider
		fileLength = new Long(this.contentProvider.getFileLengthNonCached(filePath));
		synchronized (this.fileLengthCache) {
			// Cache the returned file length long for later use
			entry = new CacheEntry(fileLength);
			this.fileLengthCache.put(filePath, entry);
		}

		return fileLength;
	}

	public final long getFileLength(String filePath) {
		return getFileLength0(filePath, true).longValue();
	}

	/**
	 * A null path returns 0 without caching; otherwise this works like getFileLength0, always
	 * counting hits.
	 */
	public final long getFileLastModified(String filePath) {

		// Purge old entries
		maintainCache();

		Long lastModified = null;
		if (filePath == null) {
			return (long)0;
		}
		CacheEntry entry = null;
		synchronized (this.lastModifiedCache) {
			entry = this.lastModifiedCache.get(filePath);
			if (entry != null) {
				this.lastModifiedHits++;
			}
			else {
				this.lastModifiedMisses++;
			}
			if (entry != null) {
				// Have the cached last-modified long
				lastModified = (Long)entry.getValue();
				return lastModified.longValue();
			}
		}

		// Get the last-modified long from the provider
		lastModified = new Long(this.contentProvider.getFileLastModifiedNonCached(filePath));
		synchronized (this.lastModifiedCache) {
			// Cache the returned last-modified long for later use
			entry = new CacheEntry(lastModified);
			this.lastModifiedCache.put(filePath, entry);
		}

		return lastModified.longValue();
	}

	/**
	 * A negative length gives null and a zero length gives an empty array, and neither reaches
	 * maintainCache. Otherwise one FilePart covering start up to start+length-1 is read through
	 * readFileParts, and any result count other than one raises a RuntimeException.
	 */
	public final byte[] readFile(String filePath, long start, int length) throws Exception {

		if (length < 0) {
			return null;
		}
		if (length == 0) {
			return new byte[0];
		}

		// Just call the general file-part function
		FilePart part = new FilePart(filePath, 0L, start, length, null);
		FilePart[] parts = readFileParts(new FilePart[] { part });
		if (parts.length != 1) {
			throw new RuntimeException("FileStorageCache : Expected to read 1 file part, not " + parts.length
					+ " for file '" + filePath + "'");
		}
		return parts[0].getContent();
	}

	public final FilePart[] readFileParts(FilePart[] parts) throws Exception {

		// Purge old entries
		maintainCache();

		// parts must not be null. An empty array returns a new empty array without calling the
		// content cache.
		if (parts.length == 0) {
			return new FilePart[0];
		}

		// Collect the lengths of the files involved
		TreeMap fileLengths = new TreeMap();
		// Each distinct non-null file name is measured once. For example, three parts of one file
		// and one part of another give two getFileLength0 calls.
		for (FilePart part : parts) {
			if ((part.getFileName() != null) && !fileLengths.containsKey(part.getFileName())) {
				fileLengths.put(part.getFileName(), getFileLength0(part.getFileName(), false));
			}
		}

		// The array returned by readParts is passed back as is, so it need not be the array given.
		parts = this.contentCache.readParts(this.contentProvider, parts, fileLengths, this.readEngine);
		return parts;
	}

	/**
	 * Only exact keys are removed, from all five maps, so a directory path clears its own listings
	 * but not the entries of paths below it.
	 */
	public final void purgeFile(String filePath) {

		if (filePath == null) {
			return;
		}

		synchronized (this.directoryListCache) {
			this.directoryListCache.remove(filePath);
		}
		synchronized (this.childrenCache) {
			this.childrenCache.remove(filePath);
		}
		synchronized (this.fileExistsCache) {
			this.fileExistsCache.remove(filePath);
		}
		synchronized (this.fileLengthCache) {
			this.fileLengthCache.remove(filePath);
		}
		synchronized (this.lastModifiedCache) {
			this.lastModifiedCache.remove(filePath);
		}

		this.contentCache.flushFile(this.contentProvider, filePath);
	}

	/**
	 * The count adds up removals per map, so a path cached in three maps counts three, plus the
	 * number reported by flushDirectory.
	 */
	public final int purgeDirectory(String dirPath) {

		if (dirPath == null) {
			return 0;
		}

		// Remove entries from the caches
		int purged = 0;
		synchronized (this.directoryListCache) {
			// Keys are collected first and removed afterwards, because removing while iterating
			// over keySet would throw ConcurrentModificationException.
			ArrayList<String> purges = new ArrayList<String>();
			for (String path : this.directoryListCache.keySet()) {
				if (Strings.startsWith(path, dirPath)) {
					purges.add(path);
				}
			}
			for (String path : purges) {
				this.directoryListCache.remove(path);
			}
			purged += purges.size();
		}
		synchronized (this.childrenCache) {
			ArrayList<String> purges = new ArrayList<String>();
			for (String path : this.childrenCache.keySet()) {
				if (Strings.startsWith(path, dirPath)) {
					purges.add(path);
				}
			}
			for (String path : purges) {
				this.childrenCache.remove(path);
			}
			purged += purges.size();
		}
		synchronized (this.fileExistsCache) {
			ArrayList<String> purges = new ArrayList<String>();
			for (String path : this.fileExistsCache.keySet()) {
				if (Strings.startsWith(path, dirPath)) {
					purges.add(path);
				}
			}
			for (String path : purges) {
				this.fileExistsCache.remove(path);
			}
			purged += purges.size();
		}
		synchronized (this.fileLengthCache) {
			ArrayList<String> purges = new ArrayList<String>();
			for (String path : this.fileLengthCache.keySet()) {
				if (Strings.startsWith(path, dirPath)) {
					purges.add(path);
				}
			}
			for (String path : purges) {
				this.fileLengthCache.remove(path);
			}
			purged += purges.size();
		}
		synchronized (this.lastModifiedCache) {
			ArrayList<String> purges = new ArrayList<String>();
			for (String path : this.lastModifiedCache.keySet()) {
				if (Strings.startsWith(path, dirPath)) {
					purges.add(path);
				}
			}
			for (String path : purges) {
				this.lastModifiedCache.remove(path);
			}
			purged += purges.size();
		}

		purged += this.contentCache.flushDirectory(dirPath);
		return purged;
	}

	/**
	 * The caller must hold the lock on cache; purgeExpiredEntries does this for each map.
	 */
	private static void removeExpiredEntries(TreeMap<String, CacheEntry> cache, double expirationTime) {
		if (cache == null) {
			return;
		}
		ArrayList<String> purges = new ArrayList<String>();
		for (String path : cache.keySet()) {
			CacheEntry entry = cache.get(path);
			if (entry.lastAccess < expirationTime) {
				purges.add(path);
			}
		}
		for (String path : purges) {
			cache.remove(path);
		}
	}

	private void purgeExpiredEntries() {

		// For example, at time 10000 with the default 3600 seconds, the cutoff is 6400 and entries
		// last accessed before 6400 are removed.
		double expirationTime = Times.currentTime() - this.expireSeconds;

		synchronized (this.directoryListCache) {
			removeExpiredEntries(this.directoryListCache, expirationTime);
		}
		synchronized (this.childrenCache) {
			removeExpiredEntries(this.childrenCache, expirationTime);
		}
		synchronized (this.fileExistsCache) {
			removeExpiredEntries(this.fileExistsCache, expirationTime);
		}
		synchronized (this.fileLengthCache) {
			removeExpiredEntries(this.fileLengthCache, expirationTime);
		}
		synchronized (this.lastModifiedCache) {
			removeExpiredEntries(this.lastModifiedCache, expirationTime);
		}

		// The content cache is trimmed with the same cutoff, scoped to this provider.
		this.contentCache.removeOlderThan(this.contentProvider, expirationTime);
	}

	/**
	 * Sizes and counters are read without taking the map locks, so the figures may lag a little
	 * behind concurrent lookups.
	 */
	public final void printStatistics() {

		Message.print("FileStorageCache", "Storage cache '" + this.storageName + "' statistics:");

		Message.print("FileStorageCache", "Directory-list size: " + this.directoryListCache.size() + ", hits: "
				+ this.directoryListHits + ", misses: " + this.directoryListMisses);

		Message.print("FileStorageCache", "File-exists size: " + this.fileExistsCache.size() + ", hits: "
				+ this.fileExistsHits + ", misses: " + this.fileExistsMisses);

		Message.print("FileStorageCache", "File-length size: " + this.fileLengthCache.size() + ", hits: "
				+ this.fileLengthHits + ", misses: " + this.fileLengthMisses);

		Message.print("FileStorageCache", "File-last-modified size: " + this.lastModifiedCache.size() + ", hits: "
				+ this.lastModifiedHits + ", misses: " + this.lastModifiedMisses);

		Message.print("FileStorageCache", "File-content block count: " + this.contentCache.blockCount() + " (max "
				+ this.contentCache.getMaxBlocks() + ")" + ", page size " + this.contentCache.getBlockSize());

		Message.print("FileStorageCache", "File-content cache size: "
				+ Numbers.toDottedNumber(this.contentCache.getMemoryUsed()));
		
		Message.print("FileStorageCache", "File-content fetch volume: "
				+ Numbers.toDottedNumber(this.contentCache.getFetchVolume()));
		Message.print("FileStorageCache", "File-content hit volume: "
				+ Numbers.toDottedNumber(this.contentCache.getHitVolume()));
		Message.print("FileStorageCache", "File-content miss volume: "
				+ Numbers.toDottedNumber(this.contentCache.getMissVolume()));
	}

	/**
	 * Runs at the start of every lookup and read. For example, with the purge last run at 0 and
	 * the time now 1000, 1000 - 0 > 900 triggers a purge.
	 */
	private void maintainCache() {

		// See if the cache needs to be purged
		double now = Times.currentTime();
		// The test is strict, so exactly 900 seconds is not yet enough. The time is updated before
		// purging, so a thread that enters meanwhile sees the new time and does not purge again.
		if ((now - this.lastPurgeTime) > this.purgeIntervalSeconds) {
			this.lastPurgeTime = now;
			purgeExpiredEntries();
		}

		// Print cache statistics
		if ((now - this.lastStatisticsTime) > this.statisticsIntervalSeconds) {
			this.lastStatisticsTime = now;
			printStatistics();
		}
	}

}
