/*
 * Caches per-file metadata (existence, length, last-modified time) and fixed-size data pages in
 * four path-keyed maps. Each entry carries the caller-supplied time of its last access. Every
 * getter first calls purge, which drops entries idle longer than expireSeconds but runs at most
 * once per 300 time units. A hit refreshes the entry's time, and a miss returns null. Page keys
 * have the form path + "[[" + index + "]]", which getFilePage, setFilePage and purgeFile all rely
 * on. Only the page map has a size limit, enforced in setFilePage by evicting the least recently
 * accessed page.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.Strings;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;
import java.util.TreeMap;

public final class CacheModel {

	/**
	 * Used only in log messages.
	 */
	private String cacheName;

	private double expireSeconds;

	/**
	 * 0.0 means no purge has run yet, so the next purge is not throttled.
	 */
	private double lastPurgeTime;

	/**
	 * Stored only so callers can ask for it through getPageSize; this class never checks a page's
	 * length against it.
	 */
	private int pageSize;

	/**
	 * A value of zero or less turns off page eviction.
	 */
	private int maxPageCount;

	private TreeMap<String, CacheItem<Boolean>> fileExists;

	private TreeMap<String, CacheItem<Long>> fileLengths;

	private TreeMap<String, CacheItem<Long>> fileLastModifiedTimes;

	private TreeMap<String, CacheItem<ByteBufferRange>> pages;

	public CacheModel(final String cacheName, final double expireSeconds, final int pageSize, final int maxPageCount) {
		this.cacheName = cacheName;
		this.expireSeconds = expireSeconds;
		this.lastPurgeTime = 0.0;
		this.pageSize = pageSize;
		this.maxPageCount = maxPageCount;

		this.fileExists = new TreeMap<String, CacheItem<Boolean>>();
		this.fileLengths = new TreeMap<String, CacheItem<Long>>();
		this.fileLastModifiedTimes = new TreeMap<String, CacheItem<Long>>();
		this.pages = new TreeMap<String, CacheItem<ByteBufferRange>>();

	}

	public final int getPageSize() {
		return this.pageSize;
	}

	public final void printStatistics() {
		Message.print("CacheModel", "File cache model '" + this.cacheName + "':");
		Message.print("CacheModel", "Expire time " + this.expireSeconds + " seconds");
		Message.print("CacheModel", "File exists entry count " + this.fileExists.size());
		Message.print("CacheModel", "File length entry count " + this.fileLengths.size());
		Message.print("CacheModel", "File last-modified entry count " + this.fileLastModifiedTimes.size());
		Message.print("CacheModel", "File page entry count " + this.pages.size() + " out of max " + this.maxPageCount);
		Message.print("CacheModel", "File page byte size is " + this.pageSize);
	}

	/**
	 * Empties every map but keeps lastPurgeTime, so the purge throttle continues from the last
	 * purge.
	 */
	public final void clear() {
		this.fileExists.clear();
		this.fileLengths.clear();
		this.fileLastModifiedTimes.clear();
		this.pages.clear();
	}

	public final void purge(final double accessTime) {
		// Example of the throttle: after a purge at 1000, a call at 1200 returns early and a call
		// at 1300 purges. A purge at time 0.0 leaves the marker at 0.0, so the following call
		// purges again.
		if (this.lastPurgeTime != 0.0) {
			if ((accessTime - this.lastPurgeTime) < 5 * 60) {
				return;
			}
		}
		this.lastPurgeTime = accessTime;

		Message.print("CacheModel", "Purging file cache model '" + this.cacheName + "'");

		// Names are collected first and removed afterwards, because removing from a TreeMap while
		// iterating its keySet would throw ConcurrentModificationException.
		ArrayList<String> removeNames = new ArrayList<String>();

		removeNames.clear();
		for (final String name: this.fileExists.keySet()) {
			// The age must exceed expireSeconds strictly. With expireSeconds 600 and an entry last
			// touched at 100, it survives at 700 and is removed at 701.
			if (accessTime - this.fileExists.get(name).accessTime > this.expireSeconds) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileExists.remove(name);
		}

		removeNames.clear();
		for (final String name: this.fileLengths.keySet()) {
			if (accessTime - this.fileLengths.get(name).accessTime > this.expireSeconds) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileLengths.remove(name);
		}

		removeNames.clear();
		for (final String name: this.fileLastModifiedTimes.keySet()) {
			if (accessTime - this.fileLastModifiedTimes.get(name).accessTime > this.expireSeconds) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileLastModifiedTimes.remove(name);
		}

		removeNames.clear();
		for (final String name: this.pages.keySet()) {
			if (accessTime - this.pages.get(name).accessTime > this.expireSeconds) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.pages.remove(name);
		}

	}

	public final void purgeFile(final String filePath) {
		Message.print("CacheModel",
			"Purging file cache model '" + this.cacheName + "' of file '" + filePath + "'");

		ArrayList<String> removeNames = new ArrayList<String>();

		removeNames.clear();
		for (final String name: this.fileExists.keySet()) {
			// Metadata keys are compared to the whole path without regard to case, so entries that
			// the getters treat as separate keys are removed together.
			if (Strings.equalsIgnoreCase(name, filePath)) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileExists.remove(name);
		}

		removeNames.clear();
		for (final String name: this.fileLengths.keySet()) {
			if (Strings.equalsIgnoreCase(name, filePath)) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileLengths.remove(name);
		}

		removeNames.clear();
		for (final String name: this.fileLastModifiedTimes.keySet()) {
			if (Strings.equalsIgnoreCase(name, filePath)) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileLastModifiedTimes.remove(name);
		}

		removeNames.clear();
		// Matches only page keys built from this exact path. For example, "a.dat[[3]]" matches,
		// but "a.dat.bak[[3]]" does not, because its next characters are not "[[".
		final String subName = filePath + "[[";
		for (final String name: this.pages.keySet()) {
			if (Strings.startsWith(name, subName)) {
				if (Strings.endsWith(name, "]]")) {
					removeNames.add(name);
				}
			}
		}
		for (final String name: removeNames) {
			this.pages.remove(name);
		}

	}

	public final void purgeDir(final String dirPath) {
		Message.print("CacheModel", "Purging file cache model '" + this.cacheName + "' of dir '" + dirPath + "'");

		ArrayList<String> removeNames = new ArrayList<String>();

		removeNames.clear();
		for (final String name: this.fileExists.keySet()) {
			// A plain prefix test across all four maps, so a dirPath without a trailing separator
			// also removes entries whose paths merely begin with the same characters.
			if (Strings.startsWith(name, dirPath)) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileExists.remove(name);
		}

		removeNames.clear();
		for (final String name: this.fileLengths.keySet()) {
			if (Strings.startsWith(name, dirPath)) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileLengths.remove(name);
		}

		removeNames.clear();
		for (final String name: this.fileLastModifiedTimes.keySet()) {
			if (Strings.startsWith(name, dirPath)) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.fileLastModifiedTimes.remove(name);
		}

		removeNames.clear();
		for (final String name: this.pages.keySet()) {
			if (Strings.startsWith(name, dirPath)) {
				removeNames.add(name);
			}
		}
		for (final String name: removeNames) {
			this.pages.remove(name);
		}

	}

	public final Boolean getFileExists(final String filePath, final double accessTime) {
		// Because purge is throttled, an entry up to 300 time units past its expiry can still be
		// returned.
		this.purge(accessTime);
		final CacheItem<Boolean> item = this.fileExists.get(filePath);
		if (item == null) {
			// null means nothing is cached, which differs from a cached Boolean.FALSE meaning the
			// file is known to be absent.
			return null;
		}
		item.accessTime = accessTime;
		final Boolean result = item.value;
		return result;
	}

	public final void setFileExists(final String filePath, final Boolean value, final double accessTime) {
		// Neither this setter nor the other set methods call purge, and the metadata maps have no
		// size limit.
		final CacheItem<Boolean> item = this.fileExists.get(filePath);
		if (item == null) {
			final CacheItem<Boolean> newItem = new CacheItem<Boolean>(value, accessTime);
			this.fileExists.put(filePath, newItem);
		}
		else {
			item.value = value;
			item.accessTime = accessTime;
		}
	}

	/**
	 * Same lookup, refresh and null-on-miss rules as getFileExists.
	 */
	public final Long getFileLength(final String filePath, final double accessTime) {
		this.purge(accessTime);
		final CacheItem<Long> item = this.fileLengths.get(filePath);
		if (item == null) {
			return null;
		}
		item.accessTime = accessTime;
		final Long result = item.value;
		return result;
	}

	public final void setFileLength(final String filePath, final Long value, final double accessTime) {
		final CacheItem<Long> item = this.fileLengths.get(filePath);
		if (item == null) {
			final CacheItem<Long> newItem = new CacheItem<Long>(value, accessTime);
			this.fileLengths.put(filePath, newItem);
		}
		else {
			item.value = value;
			item.accessTime = accessTime;
		}
	}

	/**
	 * Same lookup, refresh and null-on-miss rules as getFileExists.
	 */
	public final Long getFileLastModified(final String filePath, final double accessTime) {
		this.purge(accessTime);
		final CacheItem<Long> item = this.fileLastModifiedTimes.get(filePath);
		if (item == null) {
			return null;
		}
		item.accessTime = accessTime;
		final Long result = item.value;
		return result;
	}

	public final void setFileLastModified(final String filePath, final Long value, final double accessTime) {
		final CacheItem<Long> item = this.fileLastModifiedTimes.get(filePath);
		if (item == null) {
			final CacheItem<Long> newItem = new CacheItem<Long>(value, accessTime);
			this.fileLastModifiedTimes.put(filePath, newItem);
		}
		else {
			item.value = value;
			item.accessTime = accessTime;
		}
	}

	public final ByteBufferRange getFilePage(final String filePath, final int pageIndex, final double accessTime) {
		this.purge(accessTime);
		// Example key: path "/x/a.dat" with page 5 becomes "/x/a.dat[[5]]".
		final String filePathPage = filePath + "[[" + pageIndex + "]]";
		final CacheItem<ByteBufferRange> item = this.pages.get(filePathPage);
		if (item == null) {
			return null;
		}
		item.accessTime = accessTime;
		final ByteBufferRange result = item.value;
		return result;
	}

	public final void setFilePage(final String filePath, final int pageIndex, final ByteBufferRange value,
		final double accessTime) {
		final String filePathPage = filePath + "[[" + pageIndex + "]]";
		CacheItem<ByteBufferRange> item = this.pages.get(filePathPage);
		if (item == null) {
			final CacheItem<ByteBufferRange> newItem = new CacheItem<ByteBufferRange>(value, accessTime);
			this.pages.put(filePathPage, newItem);

			// Evict the least recently accessed page when over the limit.
			if ((this.maxPageCount > 0) && (this.pages.size() > this.maxPageCount)) {
				String removePath = null;
				double removeTime = 0.0;
				for (final String path: this.pages.keySet()) {
					item = this.pages.get(path);
					// The strict comparison means that among equal access times, the first key in
					// sorted order is evicted.
					if ((removePath == null) || (item.accessTime < removeTime)) {
						removePath = path;
						removeTime = item.accessTime;
					}
				}
				if (removePath != null) {
					this.pages.remove(removePath);
				}
			}
		}
		else {
			// Replacing an existing page keeps the map size unchanged, so no eviction is needed.
			item.value = value;
			item.accessTime = accessTime;
		}
	}

}
