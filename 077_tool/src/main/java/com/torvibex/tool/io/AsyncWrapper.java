/*
 * Adapts a synchronous FileStore to AsyncFileStore. wrap returns a store that is already
 * asynchronous unchanged; otherwise it builds a wrapper. Each wrapper method calls the matching
 * blocking store method right away and passes its result to APromise.wrapAwait.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.promise.APromise;

/**
 * Asynchronous view of a file store that has none of its own: each call runs the store's
 * synchronous method and returns its result as a resolved promise.
 */
final class AsyncWrapper implements AsyncFileStore {

	private FileStore store;

	private AsyncWrapper(FileStore store) {
		this.store = store;
	}

	/** The store itself when it is asynchronous, else a wrapper around it. */
	static AsyncFileStore wrap(FileStore store) {
		if (store instanceof AsyncFileStore)
			return (AsyncFileStore) store;
		return new AsyncWrapper(store);
	}

	public APromise<String[]> listFilesAsync(String dname) throws Exception {
		// The store method runs before any promise exists, so its exceptions leave this call
		// directly instead of reaching the caller through the promise.
		return APromise.wrapAwait(store.listFiles(dname));
	}

	public APromise<String[]> listChildrenAsync(String dirname) throws Exception {
		return APromise.wrapAwait(store.listChildren(dirname));
	}

	public APromise<Boolean> fileExistsAsync(String fname) throws Exception {
		// Existence, length and modification time come from the store's fileExists2,
		// getFileLength2 and getFileLastModified2 methods.
		return APromise.wrapAwait(store.fileExists2(fname));
	}

	public APromise<Long> getFileLengthAsync(String fname) throws Exception {
		return APromise.wrapAwait(store.getFileLength2(fname));
	}

	public APromise<Long> getFileLastModifiedAsync(String fname) throws Exception {
		return APromise.wrapAwait(store.getFileLastModified2(fname));
	}

	public APromise<byte[]> readFileAsync(String fname) throws Exception {
		return APromise.wrapAwait(store.readFile(fname));
	}

	public APromise<byte[]> readFilePartAsync(String fname, long off, int len) throws Exception {
		return APromise.wrapAwait(store.readFilePart(fname, off, len));
	}

	public APromise<FileContents> readFileContentsAsync(FileContents fc) throws Exception {
		return APromise.wrapAwait(store.readFileContents(fc));
	}

}
