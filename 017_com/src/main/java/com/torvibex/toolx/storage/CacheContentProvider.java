package com.torvibex.toolx.storage;

/**
 * This interface defines the functions for reading file contents that are used by the file content cache. The
 * CacheFileContents class includes a memory cache for storing blocks of file contents for faster retrieval.
 * The original file content requests are passed by a cache-enabled provider through such a cache, which enables
 * transparent in-memory caching of file contents. When a file content request is not found in the cache, it is passed
 * to the encapsulated <code>CacheContentProvider</code>.
 */
public interface CacheContentProvider {

    /**
     * This function returns all non-folder files in an inclusive folder, without any caching.
     */
    String[] listFilesNonCached(String folder);

    /**
     * This function returns all direct (folder/file) children of a folder, without any caching.
     */
    String[] listChildrenNonCached(String path);

    /**
     * This function returns true if the specified path/file exists, without any caching.
     */
    boolean fileExistsNonCached(String file);

    /**
     * This function returns the length of the specified path/file, without any caching.
     */
    long getFileLengthNonCached(String file);

    /**
     * This function returns the last modification time of the specified path/file, without any caching.
     */
    long getFileLastModifiedNonCached(String file);

    /**
     * This function returns the chosen section from the specified file, without any caching. The file content cache
     * calls this for blocks that are missing from the cache.
     */
    byte[] readFileNonCached(String file, long offset, int length) throws Exception;
}
