/*
 * Holds one cached block: the provider it came from, the file offset of its first byte and its
 * bytes, all fixed at construction, plus a last-access time, the only field that can change
 * afterwards.
 */
package com.torvibex.toolx.storage;

/**
 * <code>CacheFileBlock</code> is one block of file content in the global file content cache,
 * with the provider it was read from, its offset in the file and its last access time.
 */
final class CacheFileBlock {
    final CacheContentProvider provider;
    final long offset;
    final byte[] content;
    double lastAccess;

    CacheFileBlock(CacheContentProvider provider, long offset, byte[] content, double lastAccess) {
        this.provider = provider;
        this.offset = offset;
        this.content = content;
        this.lastAccess = lastAccess;
    }
}
