/*
 * Keeps decoded thumbnails in a static, string-keyed cache. Every access to the map synchronizes
 * on the map. Requests are forwarded to a single static ThumbnailLoader, whose tasks put finished
 * thumbnails back here and whose timer calls evictStaleThumbnails. A thumbnail's access time is
 * refreshed only by Thumbnail.getBuffer, so looking one up with getThumbnail alone does not keep
 * it alive.
 */
package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.app.ext.panorama.project.Project;
import com.torvibex.orbitx.uif.selection.ObjectWrapper;
import com.torvibex.tool.message.Message;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

final class ThumbnailManager {

    // Table of available thumbnails indexed by unique string key
    private final static TreeMap<String, Thumbnail> thumbnails = new TreeMap<String, Thumbnail>();

    // Loader allowing concurrent loading of multiple thumbnails in the background
    private final static ThumbnailLoader loader = new ThumbnailLoader();

    // Private constructor to prevent instantiation
    private ThumbnailManager() {
    }

    /**
     * Returns null for keys that are not loaded yet or have been evicted; callers request a load
     * separately.
     */
    static Thumbnail getThumbnail(String key) {
        synchronized (thumbnails) {
            return thumbnails.get(key);
        }
    }

    static void requestThumbnail(String photoName, Project project, ObjectWrapper wrapper, String key) {
        loader.requestLoad(photoName, project, wrapper, key);
    }

    static void putThumbnail(String key, Thumbnail thumbnail) {
        synchronized (thumbnails) {
            thumbnails.put(key, thumbnail);
        }
    }

    static long getLastLoadTime() {
        return loader.getLastLoadTime();
    }

    /**
     * Sums the buffer sizes under the map lock, so the total matches one consistent set of
     * entries.
     */
    static long getTotalByteSize() {
        long sum = 0;
        synchronized (thumbnails) {
            for (Thumbnail th: thumbnails.values()) {
                sum += th.getByteSize();
            }
        }
        return sum;
    }

    /**
     * Removes every entry whose last access is more than 120000 ms old. A thumbnail last read at
     * t=0 goes at the first tick after t=120000. Removal uses the iterator, the only way to delete
     * safely while walking the map.
     */
    static void evictStaleThumbnails() {
        long currentTime = System.currentTimeMillis();
        // Measured before eviction, so the log can show the size remaining against the size
        // before.
        long prevMem = getTotalByteSize();
        int removalCount = 0;

        synchronized (thumbnails) {
            for (Iterator<Map.Entry<String, Thumbnail>> it = thumbnails.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Thumbnail> entry = it.next();
                Thumbnail th = entry.getValue();
                long lastUse = currentTime - th.getLastAccessTime();
                if (lastUse > 120000) {
                    it.remove();
                    removalCount++;
                }
            }
        }
        if (removalCount > 0) {
            Message.print("ThumbnailManager", "Unloaded " + removalCount + " thumbnails " +
                    "(" + (getTotalByteSize() >> 10) + "/" + (prevMem >> 10) + " KB remaining)");
        }
    }
}
