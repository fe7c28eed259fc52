/*
 * Asynchronous counterparts of the file store reads, each returning a promise of a listing, an
 * existence flag, a length, a modification time or bytes. readFileContentsAsync fills a whole
 * batch of requested parts at once.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.promise.APromise;

/**
 * Asynchronous access to a file store: each read returns a promise of its result.
 */
public interface AsyncFileStore {

	public APromise<String[]> listFilesAsync(String dname) throws Exception;

	public APromise<String[]> listChildrenAsync(String dirname) throws Exception;

	public APromise<Boolean> fileExistsAsync(String fname) throws Exception;

	public APromise<Long> getFileLengthAsync(String fname) throws Exception;

	public APromise<Long> getFileLastModifiedAsync(String fname) throws Exception;

	public APromise<byte[]> readFileAsync(String fname) throws Exception;

	/**
	 * Reads len bytes of the file, starting at byte off.
	 */
	public APromise<byte[]> readFilePartAsync(String fname, long off, int len) throws Exception;

	public APromise<FileContents> readFileContentsAsync(FileContents fc) throws Exception;

}
