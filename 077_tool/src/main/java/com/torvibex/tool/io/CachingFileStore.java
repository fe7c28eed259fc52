/*
 * Wraps another FileStore and caches existence, length, last-modified time and fixed-size pages of
 * content in a CacheModel, keyed by file name and stamped with Times.currentTime(). Metadata reads
 * ask the cache first; on a miss (null) they ask the underlying store and store its answer.
 * readFilePart builds each requested range from cached pages, loading a missing page whole from
 * the underlying store. Every call that changes a file purges that name's entries before
 * delegating, so later reads go back to the underlying store. The async methods compute their
 * result synchronously and wrap it with APromise.wrapAwait.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.buffer.ByteBufferRange;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;

public final class CachingFileStore extends FileStore implements AsyncFileStore {
	
	/**
	 * Created on the first getSystemCacheModel call and then handed to every later caller.
	 */
	private static CacheModel systemCacheModel = null;
	public static CacheModel getSystemCacheModel() {
		if (systemCacheModel == null) {
			systemCacheModel = new CacheModel("_system_", 15 * 60, 64 * 1024, 512);
		}
		return systemCacheModel;
	}
	
	private FileStore underlyingStore;
	
	private CacheModel cacheModel;
	
	/**
	 * Counts pages fetched from the underlying store by readFilePart over this instance's life;
	 * printed by printStatistics.
	 */
	private int loadedPageCount;
	
	public CachingFileStore(FileStore underlyingStore, CacheModel cacheModel) {
		super();
		this.underlyingStore = underlyingStore;
		this.cacheModel = cacheModel;
		this.loadedPageCount = 0;
	}
	
	public final FileStore getUnderlyingStore() {
		return underlyingStore;
	}
	
	/**
	 * The null check means a second close neither prints statistics again nor closes the
	 * underlying store twice.
	 */
	public final void close() {
		if (underlyingStore != null) {
			printStatistics();
			underlyingStore.close();
			underlyingStore = null;
		}
		cacheModel = null;
	}
	
	public final String getType() {
		return "caching";
	}
	
	public final boolean isReadOnly() {
		return underlyingStore.isReadOnly();
	}
	
	public final String getFileNamePrefix() {
		return underlyingStore.getFileNamePrefix();
	}
	
	public final boolean acceptsFile(String fname) {
		return underlyingStore.acceptsFile(fname);
	}

	public final String[] listFiles(String dname) {
		return underlyingStore.listFiles(dname);
	}
	
	public final String[] listChildren(String dirname) {
		return underlyingStore.listChildren(dirname);
	}
	
	/**
	 * The same timestamp t is used for the lookup and for storing the fresh answer.
	 */
	public final boolean fileExists(String fname) {
		double t = Times.currentTime();
		Boolean b;
		if ((b = cacheModel.getFileExists(fname, t)) != null)
			return b.booleanValue();
		b = underlyingStore.fileExists(fname);
		cacheModel.setFileExists(fname, b, t);
		return b.booleanValue();
	}
	
	public final Boolean fileExists2(String fname) {
		boolean b = fileExists(fname);
		return (b ? Boolean.TRUE : Boolean.FALSE);
	}
	
	public final long getFileLength(String fname) {
		double t = Times.currentTime();
		Long len;
		if ((len = cacheModel.getFileLength(fname, t)) != null)
			return len.longValue();
		long flen = underlyingStore.getFileLength(fname);
		len = new Long(flen);
		cacheModel.setFileLength(fname, len, t);
		return len.longValue();
	}
	
	public final Long getFileLength2(String fname) {
		long len = getFileLength(fname);
		return new Long(len);
	}
	
	/**
	 * Purging first keeps a cached length or page from being served once the new length is set.
	 */
	public final void setFileLength(String fname, long len) throws Exception {
		cacheModel.purgeFile(fname);
		underlyingStore.setFileLength(fname, len);
	}

	public final long getFileLastModified(String fname) {
		double t = Times.currentTime();
		Long lt;
		if ((lt = cacheModel.getFileLastModified(fname, t)) != null)
			return lt.longValue();
		long flastmod = underlyingStore.getFileLastModified(fname);
		lt = new Long(flastmod);
		cacheModel.setFileLastModified(fname, lt, t);
		return lt.longValue();
	}
	
	public final Long getFileLastModified2(String fname) {
		long lt = getFileLastModified(fname);
		return new Long(lt);
	}
	
	/**
	 * Only the target is purged, since copying does not change the source.
	 */
	public final boolean copyFile(String fname, String nfname) throws Exception {
		cacheModel.purgeFile(nfname);
		return underlyingStore.copyFile(fname, nfname);
	}
	
	public final boolean deleteFile(String fname) throws Exception {
		cacheModel.purgeFile(fname);
		return underlyingStore.deleteFile(fname);
	}
	
	/**
	 * Both names are purged: the source stops existing and the target's contents are replaced.
	 */
	public final boolean renameFile(String fname, String nfname) throws Exception {
		cacheModel.purgeFile(fname);
		cacheModel.purgeFile(nfname);
		return underlyingStore.renameFile(fname, nfname);
	}
	
	/**
	 * Whole-file reads bypass the page cache and are never stored in it.
	 */
	public final byte[] readFile(String fname) throws Exception {
		return underlyingStore.readFile(fname);
	}
	
	public final byte[] readFilePart(String fname, long off, int len) throws Exception {
		Message.print("CachingFileStore", "Reading file '" + fname + "' part at " + off + " size " + len);
		byte[] part = new byte[len];
		long flen = getFileLength(fname);
		// Offset of the last requested byte, inclusive, so the page range below covers exactly the
		// pages holding off..off+len-1.
		long es = Numbers.addLongInt(off, len - 1);
		long pageSize;
		ByteBufferRange pg, ipg;
		byte[] pgs;
		pageSize = Numbers.intToLong(cacheModel.getPageSize());
		int fpix = Numbers.longToInt(Numbers.divLong(off, pageSize));
		// epix is exclusive. Example with page size 4096, off 5000, len 4000: es is 8999, fpix is
		// 1 and epix is 3, so pages 1 and 2 are read.
		int epix = Numbers.longToInt(Numbers.divLong(es, pageSize)) + 1;
		for (int pix = fpix; pix < epix; pix++) {
			long pso = Numbers.mulLongInt(pageSize, pix);
			double t = Times.currentTime();
			if ((pg = cacheModel.getFilePage(fname, pix, t)) != null)
				pgs = pg.getBuffer();
			else {
				// Page length is taken from Numbers.getGroupSizeLong with the file length, page
				// size and page index.
				int ms = Numbers.getGroupSizeLong(flen, cacheModel.getPageSize(), pix);
				Message.print("CachingFileStore", "Reading file page '" + fname + "' index " + pix + ", loaded " + loadedPageCount);
				pgs = underlyingStore.readFilePart(fname, pso, ms);
				ipg = ByteBufferRange.wrap(pgs);
				cacheModel.setFilePage(fname, pix, ipg, t);
				loadedPageCount++;
			}
			// pst: start in the page, pdeb: start in the result, pfin: end in the result
			int pst = 0;
			// pdeb is where the page's first byte falls in the result; it is negative when the
			// page starts before off. For page 1 above, pso is 4096 and pdeb is -904.
			int pdeb = Numbers.longToInt(Numbers.subLong(pso, off));
			// pen uses the actual page length, so a shorter page copies fewer bytes.
			int pen = pdeb + pgs.length;
			int pfin = pen;
			// Skip the page bytes that lie before off. Page 1 above: pst becomes 904 and pdeb 0,
			// and 3192 bytes are copied.
			if (pdeb < 0) {
				pst = 0 - pdeb;
				pdeb = 0;
			}
			// Clip at the end of the result. Page 2 above: pdeb is 3192 and pen is 7288, so pfin
			// is 4000 and 808 bytes are copied, filling all 4000.
			if (pen > len)
				pfin = len;
			Numbers.byteArrayCopy(pgs, pst, part, pdeb, pfin - pdeb);
		}
		return part;
	}
	
	public final void writeFile(String fname, byte[] data) throws Exception {
		cacheModel.purgeFile(fname);
		underlyingStore.writeFile(fname, data);
	}

	public final void writeFileStream(String fname, InputStream ins, boolean close) throws Exception {
		cacheModel.purgeFile(fname);
		underlyingStore.writeFileStream(fname, ins, close);
	}
	
	public final PartialFile writePartialFile(String fname, long len) throws Exception {
		cacheModel.purgeFile(fname);
		return underlyingStore.writePartialFile(fname, len);
	}
	
	public final boolean canModifyFile(String fname) throws Exception {
		return underlyingStore.canModifyFile(fname);
	}

	public final void modifyFile(String fname, long off, byte[] data, int pos, int len) throws Exception {
		cacheModel.purgeFile(fname);
		underlyingStore.modifyFile(fname, off, data, pos, len);
	}

	public final InputStream openInputStream(String fname) throws Exception {
		return underlyingStore.openInputStream(fname);
	}
	
	public final OutputStream openOutputStream(String fname) throws Exception {
		cacheModel.purgeFile(fname);
		return underlyingStore.openOutputStream(fname);
	}
	
	public final BufferedReader readTextFile(String fname) throws Exception {
		return underlyingStore.readTextFile(fname);
	}
	
	public final BufferedWriter writeTextFile(String fname) throws Exception {
		cacheModel.purgeFile(fname);
		return underlyingStore.writeTextFile(fname);
	}
		
	//
	// asynchronous methods
	//
	
	public final APromise<String[]> listFilesAsync(String dname) throws Exception {
		// The argument is evaluated before wrapAwait is called, so the work is done here and any
		// exception is thrown from this call, not delivered through the promise.
		return APromise.<String[]> wrapAwait(listFiles(dname));
	}

	public final APromise<String[]> listChildrenAsync(String dirname) throws Exception {
		return APromise.<String[]> wrapAwait(listChildren(dirname));
	}
	
	public final APromise<Boolean> fileExistsAsync(String fname) throws Exception {
		return APromise.<Boolean> wrapAwait(fileExists2(fname));
	}

	public final APromise<Long> getFileLengthAsync(String fname) throws Exception {
		return APromise.<Long> wrapAwait(getFileLength2(fname));
	}
	
	public final APromise<Long> getFileLastModifiedAsync(String fname) throws Exception {
		return APromise.<Long> wrapAwait(getFileLastModified2(fname));
	}
	
	public final APromise<byte[]> readFileAsync(String fname) throws Exception {
		return APromise.<byte[]> wrapAwait(readFile(fname));
	}
	
	public final APromise<byte[]> readFilePartAsync(String fname, long off, int len) throws Exception {
		return APromise.<byte[]> wrapAwait(readFilePart(fname, off, len));
	}
	
	/**
	 * readFileContents is inherited from FileStore and reads through this class's readFilePart, so
	 * it uses the page cache.
	 */
	public final APromise<FileContents> readFileContentsAsync(FileContents fc) throws Exception {
		return APromise.<FileContents> wrapAwait(readFileContents(fc));
	}
	
	//
	// cached content methods
	//
	
	public final void clearCachedContent() {
		// Clears this layer's cache first, then the cache of the store below it.
		cacheModel.clear();
		underlyingStore.clearCachedContent();
	}

	public final void clearCachedDirectory(String dname) {
		cacheModel.purgeDir(dname);
		underlyingStore.clearCachedDirectory(dname);
	}

	public final void printStatistics() {
		cacheModel.printStatistics();
		Message.print("CachingFileStore", "Loaded " + loadedPageCount + " file pages");
		underlyingStore.printStatistics();
	}

}
