/*
 * Serves absolute http and https URLs as read-only files. HEAD requests answer the existence,
 * length and modification-time queries, and GET requests, with a byte Range for partial reads,
 * fetch content. Each public query either calls its NonCached counterpart directly or, when the
 * 'cache' property is 'true', goes through a FileStorageCache that is handed this store as its
 * content provider. createStores adds one global instance to FileSystem at most once. close
 * releases the cache and the downloader, and the direct request methods need that downloader.
 */
package com.torvibex.toolx.storage.http;

import com.torvibex.tool.Strings;
import com.torvibex.tool.Times;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.PagedFileInputStream;
import com.torvibex.toolx.storage.CacheContentProvider;
import com.torvibex.toolx.storage.FileStorageCache;

import java.text.SimpleDateFormat;
import java.util.Properties;

/**
 * HTTP data access store.
 */
public final class HTTPFileStore extends FileStore implements CacheContentProvider
{

	/**
	 * Parses the Last-Modified response header in getFileLastModifiedNonCached. The US locale
	 * fixes English day and month names, and the static block sets GMT. Being static, one instance
	 * is shared by every store.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", java.util.Locale.US);
	static
	{
		dateFormat.setTimeZone(java.util.TimeZone.getTimeZone("GMT"));
	}
    
	/**
	 * Create a store with default properties
	 *
	 * @return The store
	 */
	public static HTTPFileStore create()
	{
		// Variables
		HTTPFileStore store;
        
		// Create
		store = new HTTPFileStore("httpStore", new Properties());
        
		// Return
		return store;
	}
    
	/**
	 * Create a store
	 *
	 * @param storeName The store name
	 * @param properties The store properties
	 */
	public HTTPFileStore(String storeName, Properties properties) 
	{
        
		// Variables
		boolean cache;
        
		// Get properties
		this.storeName = storeName;
		this.properties = properties;
        
		// Check
		Message.print("HTTPFileStore", "Creating HTTP storage");
		// Null properties become an empty set, so every setting takes its default: read-only and
		// uncached.
		if (this.properties == null)
		{
			this.properties = new Properties();
		}
		Message.print("HTTPFileStore", "Store properties are " + this.properties);
		if (this.properties == null)
		{
			throw new java.lang.RuntimeException("HTTPFileStore : Missing properties");
		}
        
		// Get values
		readOnly = !(this.properties.getProperty("readonly", "true").equalsIgnoreCase("false"));
		// Only an explicit readonly=false, in any case, clears readOnly, and that is refused here.
		// So every store this constructor returns is read-only, and each writing method below
		// stops at checkNotReadOnly before doing anything else.
		if (!readOnly)
		{
			throw new java.lang.RuntimeException("HTTPFileStore : The HTTPFileStore does not yet support writing");
		}
		Message.print("HTTPFileStore", "Readonly? " + readOnly);
        
		// Create HTTP Downloader
		downloader = new HTTPDownloader();
        
		// Check if cache
		cache = (this.properties.getProperty("cache", "false").equalsIgnoreCase("true"));
		Message.print("HTTPFileStore", "Cache? " + cache);
		// The cache stays null unless cache=true in any case. Every cached method below tests this
		// field and falls back to a direct HTTP request when it is null.
		this.cache = null;
		if (cache) 
		{
			// The cache receives this store as its CacheContentProvider together with the same
			// properties object.
			this.cache = new FileStorageCache(this.storeName, this, this.properties);
		}
        
		// Get file prefix
		filePrefix = "http:/";
        
	}
    
	/**
	 * Close this store
	 */
	public final void close()
	{
        
		// Close
		if (cache != null)
		{
			// Both references are nulled, so a second close does nothing. Afterwards the cached
			// methods take the direct path, which needs the downloader released here.
			cache.close();
			cache = null;
		}
		if (downloader != null)
		{
			downloader = null;
		}
        
	}
    
	/**
	 * Get the HTTP client
	 *
	 * @return The HTTP client
	 */
	public final HTTPDownloader getHTTPClient()
	{
		return downloader;
	}
    
	/**
	 * Only the http form is reported as the prefix, while acceptsFile also claims https names.
	 */
	@Override
	public final String getFileNamePrefix()
	{
		return filePrefix;
	}
    
	@Override
	public final boolean acceptsFile(String fileName)
	{
        
		// Check
		if (fileName == null)
		{
			return false;
		}
        
		// Check
		if (Strings.startsWith(fileName, "http:/"))
		{
			return true;
		}
		if (Strings.startsWith(fileName, "https:/"))
		{
			return true;
		}
        
		// No
		return false;
	}
    
	@Override
	public final boolean isReadOnly()
	{
		return readOnly;
	}
    
	/**
	 * Check that the store is NOT read-only
	 */
	private void checkNotReadOnly()
	{
		if (readOnly)
		{
			throw new java.lang.RuntimeException("HTTPFileStore : " + "This store '" + storeName + "' is read-only");
		}
	}
    
	/**
	 * The store never lists anything itself: both NonCached listings return an empty array, and
	 * the cached variants defer to the cache when there is one.
	 */
	@Override
	public final String[] listFilesNonCached(String absoluteFileName)
	{
		return new String[]{};
	}
    
	@Override
	public final String[] listFiles(String absoluteFileName)
	{
		if (cache == null)
		{
			return listFilesNonCached(absoluteFileName);
		}
		else
		{
			return cache.listFiles(absoluteFileName);
		}
	}
    
	@Override
	public final String[] listChildrenNonCached(String absoluteFileName)
	{
		return new String[]{};
	}
	@Override
	public final String[] listChildren(String absoluteFileName)
	{
		if (cache == null)
		{
			return listChildrenNonCached(absoluteFileName);
		}
		else
		{
			return cache.listChildren(absoluteFileName);
		}
	}
    
	/**
	 * Existence is a HEAD request made synchronous by waitFor on the returned task. The status is
	 * read back from responseProperties. Only 200 counts, so a 404, a redirect, a 206 or any other
	 * code yields false.
	 */
	@Override
	public final boolean fileExistsNonCached(String absoluteFileName)
	{
        
		// Variables
		String fileName;
		String url;
		int responseCode;
		Properties requestProperties;
		Properties responseProperties;
        
		// Setup
		fileName = absoluteFileName;
		url = fileName;
        
		// Create props
		requestProperties = new Properties();
		responseProperties = new Properties();
        
		// Download header
		downloader.downloadAsync2("HEAD", url, requestProperties, null, responseProperties, "NONE").waitFor();
        
		// Get response code
		responseCode = HTTPDownloader.getResponseCode(responseProperties);
		Message.print("HTTPFileStore", "URL '" + url + "' response code? " + responseCode);
		if (responseCode != 200)
		{
			return false;
		}
        
		return true;
	}
    
	@Override
	public final boolean fileExists(String absoluteFileName)
	{
		if (cache == null)
		{
			return fileExistsNonCached(absoluteFileName);
		}
		else
		{
			return cache.fileExists(absoluteFileName);
		}
	}
    
	/**
	 * Uses the same synchronous HEAD request as fileExistsNonCached and then parses
	 * Content-Length. A header of '5120' gives 5120. A non-200 status, or an absent or empty
	 * header, all give 0, so 0 stands for both empty and unknown. A non-numeric header makes
	 * Long.parseLong throw NumberFormatException.
	 */
	@Override
	public final long getFileLengthNonCached(String absoluteFileName)
	{
        
		// Variables
		String fileName;
		String url;
		int responseCode;
		Properties requestProperties;
		Properties responseProperties;
		String rsp;
        
		// Setup
		fileName = absoluteFileName;
		url = fileName;
        
		// Create props
		requestProperties = new Properties();
		responseProperties = new Properties();
        
		// Download header
		downloader.downloadAsync2("HEAD", url, requestProperties, null, responseProperties, "NONE").waitFor();
        
		// Get response code
		responseCode = HTTPDownloader.getResponseCode(responseProperties);
		Message.print("HTTPFileStore", "URL '" + url + "' response code? " + responseCode);
		if (responseCode != 200)
		{
			return 0;
		}
        
		// Get content length
		rsp = responseProperties.getProperty("Content-Length");
		if (rsp == null)
		{
			return 0;
		}
		if (Strings.length(rsp) == 0)
		{
			return 0;
		}
		return Long.parseLong(rsp);
	}
    
	@Override
	public final long getFileLength(String absoluteFileName)
	{
		// With a cache the cache supplies the length; otherwise a fresh HEAD request is made on
		// each call.
		if (cache == null)
		{
			return getFileLengthNonCached(absoluteFileName);
		}
		else
		{
			return cache.getFileLength(absoluteFileName);
		}
	}
    
	/**
	 * On the read-only stores this class builds, the call ends at checkNotReadOnly, so the cache
	 * entry is left untouched.
	 */
	@Override
	public final void setFileLength(String absoluteFileName, long fileLength)
	{
        
		// Purge cache
		checkNotReadOnly();
		if (cache != null)
		{
			cache.purgeFile(absoluteFileName);
		}
        
		// Not allowed
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
        
	}
    
	/**
	 * Returns milliseconds since the epoch from the Last-Modified header, parsed by
	 * Times.parseTime with the shared GMT dateFormat. A non-200 status or a missing or empty
	 * header gives 0, which cannot be told apart from an unknown time.
	 */
	@Override
	public final long getFileLastModifiedNonCached(String absoluteFileName)
	{
        
		// Variables
		String fileName;
		String url;
		int responseCode;
		Properties requestProperties;
		Properties responseProperties;
		String rsp;
        
		// Setup
		fileName = absoluteFileName;
		url = fileName;
        
		// Create props
		requestProperties = new Properties();
		responseProperties = new Properties();
        
		// Download header
		downloader.downloadAsync2("HEAD", url, requestProperties, null, responseProperties, "NONE").waitFor();
        
		// Get response code
		responseCode = HTTPDownloader.getResponseCode(responseProperties);
		Message.print("HTTPFileStore", "URL '" + url + "' response code? " + responseCode);
		if (responseCode != 200)
		{
			return 0;
		}
        
		// Get props
		rsp = responseProperties.getProperty("Last-Modified");
		if (rsp == null)
		{
			return 0;
		}
		if (Strings.length(rsp) == 0)
		{
			return 0;
		}
		return Times.parseTime(dateFormat, rsp).getTime();
	}
    
	@Override
	public final long getFileLastModified(String absoluteFileName)
	{
		if (cache == null)
		{
			return getFileLastModifiedNonCached(absoluteFileName);
		}
		else
		{
			return cache.getFileLastModified(absoluteFileName);
		}
	}
    
	@Override
	public final boolean copyFile(String absoluteSourceFileName, String absoluteTargetFileName) throws Exception
	{
		// Copy, delete and rename all stop at the read-only check first.
		checkNotReadOnly();
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
	}
    
	@Override
	public final boolean deleteFile(String absoluteFileName) throws Exception
	{
		checkNotReadOnly();
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
	}
    
	@Override
	public final boolean renameFile(String absoluteSourceFileName, String absoluteTargetFileName) throws Exception
	{
		checkNotReadOnly();
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
	}
    
	@Override
	public final byte[] readFile(String absoluteFileName) throws Exception
	{
		// Reads the whole file as one part from offset 0. The reported length is cast to int.
		// A reported length of 0 (unknown) fetches the whole body without a range.
		int fileLength = (int)getFileLength(absoluteFileName);
		if (fileLength == 0)
		{
			return readFileNonCached(absoluteFileName, 0, -1);
		}
		return readFilePart(absoluteFileName, 0, fileLength);
	}
    
	@Override
	public final byte[] readFileNonCached(String absoluteFileName, long fileOffset, int contentLength) throws Exception
	{
        
		// Variables
		Object result;
		byte[] data;
		String fileName;
		String url;
		int responseCode;
		Properties requestProperties;
		Properties responseProperties;
        
		// Setup
		fileName = absoluteFileName;
		url = fileName;
        
		// Create props (-1 means the whole file)
		requestProperties = new Properties();
		if (contentLength != -1)
		{
			// Range bounds are inclusive on both ends, so offset 100 with length 50 becomes
			// 'bytes=100-149'.
			requestProperties.setProperty("Range", "bytes=" + fileOffset + "-" + (fileOffset + contentLength - 1));
		}
		responseProperties = new Properties();
        
		// Download content
		result = downloader.downloadAsync("GET", url, requestProperties, null, responseProperties, "BYTES").waitFor();
        
		// Get response code
		responseCode = HTTPDownloader.getResponseCode(responseProperties);
		Message.print("HTTPFileStore", "URL '" + url + "' response code? " + responseCode);
		// Both 200 (whole body) and 206 (partial content) are accepted. Any other status returns
		// null instead of throwing, so callers get null for a missing or refused URL.
		if (responseCode != 200)
		{
			if (responseCode != 206)
			{
				return null;
			}
		}
        
		// Check
		data = (byte[])result;
		Message.print("HTTPFileStore", "Response data size is " + data.length);
		// A ranged read must yield exactly contentLength bytes or it throws. A server that ignores
		// Range and answers 200 with a longer body therefore fails here. Whole-body reads skip
		// this check.
		if (contentLength != -1)
		{
			if (data.length != contentLength)
			{
				throw new java.lang.RuntimeException("HTTPFileStore : " + "Expected content length " + contentLength + ", not " + data.length);
			}
		}
        
		// Return
		return data;
	}
    
	@Override
	public final byte[] readFilePart(String absoluteFileName, long fileOffset, int contentLength) throws Exception
	{
		// A part read goes through the cache when one exists; otherwise a direct GET is sent with
		// the Range header built above.
		if (cache == null)
		{
			return readFileNonCached(absoluteFileName, fileOffset, contentLength);
		}
		else
		{
			return cache.readFile(absoluteFileName, fileOffset, contentLength);
		}
	}
    
	@Override
	public final void writeFile(String absoluteFileName, byte[] data) throws Exception
	{
		checkNotReadOnly();
		if (cache != null)
		{
			cache.purgeFile(absoluteFileName);
		}
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
	}
    
	@Override
	public final void writeFileStream(String absoluteFileName, java.io.InputStream stream, boolean closeAfter) throws Exception
	{
		checkNotReadOnly();
		if (cache != null)
		{
			cache.purgeFile(absoluteFileName);
		}
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
	}
    
	@Override
	public final boolean canModifyFile(String absoluteFileName) throws Exception
	{
		// Always false for the stores this class builds, since readOnly is always true.
		return (!readOnly)? true:false;
	}
    
	@Override
	public final void modifyFile(String absoluteFileName, long fileOffset, byte[] date, int dataStart, int dataLength) throws Exception
	{
		checkNotReadOnly();
		if (cache != null)
		{
			cache.purgeFile(absoluteFileName);
		}
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
	}
    
	@Override
	public final java.io.InputStream openInputStream(String absoluteFileName) throws Exception
	{
		// Page size 4096 from offset 0, bounded by getFileLength. That length is 0 when the server
		// gives none, so the whole body is then read into memory instead.
		long fileLength = getFileLength(absoluteFileName);
		if (fileLength == 0)
		{
			byte[] data = readFileNonCached(absoluteFileName, 0, -1);
			if (data != null)
			{
				return new java.io.ByteArrayInputStream(data);
			}
		}
		// Reached when the length is known, or when the whole-body read returned null for a
		// non-success status. In that second case the paged stream is given a length of 0.
		return new PagedFileInputStream(absoluteFileName, fileLength, 0, 4096);
	}
    
	@Override
	public final java.io.OutputStream openOutputStream(String absoluteFileName) throws Exception
	{
		checkNotReadOnly();
		if (cache != null)
		{
			cache.purgeFile(absoluteFileName);
		}
		throw new java.lang.RuntimeException("HTTPFileStore : " + "Not yet implemented");
	}
    
	@Override
	public final java.io.BufferedReader readTextFile(String absoluteFileName) throws Exception
	{
		// InputStreamReader is built without a charset, so text is decoded with the platform
		// default.
		return new java.io.BufferedReader(new java.io.InputStreamReader(openInputStream(absoluteFileName)), 4096);
	}
    
	@Override
	public final java.io.BufferedWriter writeTextFile(String absoluteFileName) throws Exception
	{
		// openOutputStream runs first and throws on a read-only store, before any writer is built.
		return new java.io.BufferedWriter(new java.io.OutputStreamWriter(openOutputStream(absoluteFileName)), 4096);
	}
    
	/**
	 * Create stores
	 */
	public static void createStores()
	{
		// Check
		if (storesCreated)
		{
			// The static flag makes repeated calls do nothing. It is set before the store is
			// added, so if building or adding the store throws, later calls still return here.
			return;
		}
        
		// Create store
		storesCreated = true;
		// Empty properties make the global store read-only and uncached.
		FileSystem.addStore(new HTTPFileStore("globalHttpStore", new Properties()));
        
	}
    
	/**
	 * Main
	 *
	 * @param args The command line arguments
	 */
	public static void main(String[] args)
	{
        
		// Variables
		String fileName;
        
		// Smoke test: initializes the runtime, registers the global store, reads one fixed https
		// image through FileSystem.readFile and logs its byte count. Exits with 0 on success, or
		// with 1 after logging any exception.
		try
		{
            
			// Start
			Start.init(args);
            
			// Create stores, ...
			createStores();
            
			// Read
			fileName = "https://upload.wikimedia.org/wikipedia/commons/thumb/1/14/Gatto_europeo4.jpg/250px-Gatto_europeo4.jpg";
			Message.print("HTTPFileStore", "READING FILE '" + fileName + "'");
			Message.print("HTTPFileStore", "READ " + FileSystem.readFile(fileName).length + " BYTES");
            
			// Stop
			Start.exit(0);
            
		}
		catch (Exception e)
		{
			Message.printError("HTTPFileStore", e, "Error while testing");
			Start.exit(1);
		}
        
	}

	// References
	private String storeName;
	private Properties properties;
	/**
	 * Always true once the constructor has returned.
	 */
	private boolean readOnly;
	private com.torvibex.tool.http.HTTPDownloader downloader;
	/**
	 * Null when caching is off or after close; every cached method branches on it.
	 */
	private com.torvibex.toolx.storage.FileStorageCache cache;
	/**
	 * Always 'http:/', whatever the store name.
	 */
	private String filePrefix;
    
	// Indicate if store already created
	private static boolean storesCreated = false;

}
