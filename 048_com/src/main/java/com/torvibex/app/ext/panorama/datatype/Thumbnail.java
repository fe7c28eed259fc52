package com.torvibex.app.ext.panorama.datatype;

import com.torvibex.orbitx.photo.photo.PhotoImageBuffer;

/**
 * Cached thumbnail image with a last-access time that drives eviction.
 */
final class Thumbnail {

    // Loaded image of associated photo
    private PhotoImageBuffer buffer;

    // System time when this thumbnail was last accessed
    private long lastAccessTime;

    Thumbnail(PhotoImageBuffer buffer) {
        this.buffer = buffer;
        lastAccessTime = System.currentTimeMillis();
    }

    /**
     * Only reading the buffer refreshes the access time; size and time queries leave it unchanged.
     */
    final PhotoImageBuffer getBuffer() {
        lastAccessTime = System.currentTimeMillis();
        return buffer;
    }

    final long getByteSize() { return buffer.getByteSize(); }

    final long getLastAccessTime() { return lastAccessTime; }
}
