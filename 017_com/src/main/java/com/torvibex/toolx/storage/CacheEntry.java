package com.torvibex.toolx.storage;

import com.torvibex.tool.Times;

/**
 * <code>CacheEntry</code> stores an in-memory cache object and its access time.
 */
class CacheEntry {
    private Object value;
    double lastAccess;

    CacheEntry(Object value) {
        this.value = value;
        lastAccess = Times.currentTime();
    }

    /**
     * Reading the value counts as an access and refreshes lastAccess.
     */
    final Object getValue() {
        this.lastAccess = Times.currentTime();
        return this.value;
    }
}
