/*
 * Base class for file stores. Subclasses implement the abstract listing, metadata, read, write and
 * modify operations. The base supplies do-nothing close, cache and statistics hooks, boxed
 * wrappers of the metadata calls, and multi-part reads built on readFilePart. readFileParts reads
 * the parts in parallel through a FastFilePartsReader, while readFileContents reads them one after
 * another.
 */
package com.torvibex.tool.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class FileStore {

	protected FileStore() {

	}

	public void close() {

	}

	public String getType() {
		return "unknown";
	}

	public String getFileNamePrefix() {
		return "";
	}

	public abstract boolean acceptsFile(String fname);

	public abstract boolean isReadOnly();

	public abstract String[] listFiles(String dname);

	public abstract String[] listChildren(String dirname);

	public abstract boolean fileExists(String fname);

	/**
	 * The boxed variants let callers such as the async wrappers work with objects; each one calls
	 * the primitive method.
	 */
	public Boolean fileExists2(String fname) {
		boolean b = fileExists(fname);
		return (b ? Boolean.TRUE : Boolean.FALSE);
	}

	public abstract long getFileLength(String fname);

	public Long getFileLength2(String fname) {
		long len = getFileLength(fname);
		return new Long(len);
	}

	public abstract void setFileLength(String fname, long len) throws Exception;

	public abstract long getFileLastModified(String fname);

	public Long getFileLastModified2(String fname) {
		long lt = getFileLastModified(fname);
		return new Long(lt);
	}

	public abstract boolean copyFile(String fname, String nfname) throws Exception;

	public abstract boolean deleteFile(String fname) throws Exception;

	public abstract boolean renameFile(String fname, String nfname) throws Exception;

	public abstract byte[] readFile(String fname) throws Exception;

	public abstract byte[] readFilePart(String fname, long off, int len) throws Exception;

	/**
	 * Uses an empty prefix and no task engine, so each part is read by this store's readFilePart
	 * as a TaskManager task. A null or empty array is returned unchanged.
	 */
	public FilePart[] readFileParts(FilePart[] fparts) throws Exception {

		FastFilePartsReader ffpr = new FastFilePartsReader(this, "", null);
		return ffpr.read(fparts);
	}

	/**
	 * Parts are read in index order, so list index pix matches part pix. If any read throws,
	 * setPartContents is not called and contents keeps its previous state.
	 */
	public FileContents readFileContents(FileContents contents) throws Exception {

		ArrayList<byte[]> parts = new ArrayList<byte[]>();
		for (int pix = 0; pix < contents.getPartCount(); pix++) {
			byte[] part = readFilePart(contents.getPartFileName(pix),
					contents.getPartOffset(pix), contents.getPartLength(pix));
			parts.add(part);
		}
		contents.setPartContents(parts);
		return contents;

	}

	public abstract void writeFile(String fname, byte[] data) throws Exception;

	public abstract void writeFileStream(String fname, InputStream ins, boolean close) throws Exception;

	/**
	 * The default returns null, so a store that does not override this offers no partial writes
	 * and callers must handle null.
	 */
	public PartialFile writePartialFile(String fname, long len) throws Exception {
		return null;
	}

	/**
	 * By default the MT variant does exactly what writePartialFile does.
	 */
	public PartialFile writePartialFileMT(String fname, long len) throws Exception {
		return writePartialFile(fname, len);
	}

	public abstract boolean canModifyFile(String fname) throws Exception;

	public abstract void modifyFile(String fname, long off, byte[] data, int pos, int len) throws Exception;

	public abstract InputStream openInputStream(String fname) throws Exception;

	public abstract OutputStream openOutputStream(String fname) throws Exception;

	public abstract BufferedReader readTextFile(String fname) throws Exception;

	public abstract BufferedWriter writeTextFile(String fname) throws Exception;

	/**
	 * Default hooks do nothing; caching stores override them and pass the call down to the store
	 * they wrap.
	 */
	public void clearCachedContent() {

	}

	public void clearCachedDirectory(String dname) {

	}

	public void printStatistics() {

	}

}
