package com.torvibex.tool.io;

/**
 * Marks a file store that spans the other stores. Such a store is never registered with
 * FileSystem.addStore.
 */
public interface GlobalFileStore {
}
