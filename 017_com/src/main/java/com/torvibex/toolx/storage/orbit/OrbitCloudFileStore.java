/*
 * Maps file names of the form 'os:/<store>/<path>' to query requests against a remote storage
 * server. Replies come back as XML documents for listings, existence, length and modification
 * time, or as raw bytes for file parts. Every public query goes through a FileStorageCache, built
 * in the constructor with this store as its content provider, while the matching NonCached method
 * sends the actual request. Properties come from the caller or, when null, from
 * 'orbit.store.<name>.ini' under the system config directory. createStores scans that directory
 * once and registers one store per matching file.
 */
package com.torvibex.toolx.storage.orbit;

import com.torvibex.tool.Files;
import com.torvibex.tool.XMLDocuments;
import com.torvibex.tool.http.URLDownloader;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.stream.BufferOutputStream;
import com.torvibex.tool.stream.PagedFileInputStream;
import com.torvibex.toolx.storage.CacheContentProvider;
import com.torvibex.toolx.storage.FileStorageCache;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

/**
 * Data access over the 'ORBIT Cloud' storage server
 *
 * The following properties must be set:
 * - 'server.url' : The server base URL. Ex: http://storage.example:8080/servlet/orbit/?
 */
public final class OrbitCloudFileStore extends FileStore implements CacheContentProvider
{

	/**
	 * Create a store
	 *
	 * @param storeName The store name
	 * @param serverUrl The server base URL (ex: http://storage.example:8080/servlet/orbit/?)
	 * @param readOnly Read-only?
	 * @return The store
	 * @throws Exception If an error occurs
	 */
	public static OrbitCloudFileStore create(String storeName, String serverUrl, boolean readOnly) throws Exception
	{

		// Variables
		OrbitCloudFileStore store;
		Properties properties;

		// Get properties
		properties = new Properties();
		// Builds the same keys a configuration file would hold. readOnly is stored as the text
		// 'true' or 'false', which the constructor parses back.
		properties.setProperty("server.url", serverUrl);
		properties.setProperty("readonly", "" + readOnly);

		// Create
		store = new OrbitCloudFileStore(storeName, properties);

		// Return
		return store;

	}

	/**
	 * Get a store
	 *
	 * @param storeName the store name
	 * @param properties Store properties. If null, then properties are
	 * read from a configuration file. The configuration file is searched
	 * for with the pattern 'orbit.store.<store-name>.ini', located under the
	 * '<system-path>/config' directory.
	 * @throws Exception If an error occurs
	 */
	public OrbitCloudFileStore(String storeName, Properties properties) throws Exception
	{

		// Get properties
		this.storeName = storeName;
		this.properties = properties;

		// Check
		Message.print("OrbitCloudFileStore", "Connecting to orbit cloud storage '" + storeName + "'");
		if (this.properties == null)
		{
			// Null properties are loaded from the store's own ini file, after
			// Settings.replaceMetaMappings rewrites the '<SYSTEMPATH>' marker. createStores relies
			// on this by passing null.
			this.properties = Resources.getProperties(Settings.replaceMetaMappings("<SYSTEMPATH>/config/orbit.store." + this.storeName + ".ini"));
		}
		Message.print("OrbitCloudFileStore", "Store properties are " + this.properties);
		if (this.properties == null)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Missing properties");
		}

		// Get values
		this.serverUrl = this.properties.getProperty("server.url", "");
		// A missing or empty server.url is rejected, so serverUrl is never empty afterwards. Every
		// request URL begins with it.
		if (this.serverUrl.length() == 0)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Missing container name");
		}
		// Only an explicit readonly=false, in any case, makes the store writable. The cache that
		// follows is created unconditionally, which is why the cached methods call it without a
		// null check.
		this.readOnly = !(this.properties.getProperty("readonly", "true").equalsIgnoreCase("false"));

		// Create cache
		this.cache = new FileStorageCache(this.storeName, this, this.properties);

		// Get file prefix
		filePrefix = "os:/" + this.storeName + "/";

		// Create HTTP Downloader
		downloader = new URLDownloader();

	}

	/**
	 * Close this store
	 */
	public final void close()
	{

		// Close
		if (cache != null)
		{
			cache.close();
			cache = null;
		}
		if (downloader != null)
		{
			downloader = null;
		}

	}

	@Override
	public final String getFileNamePrefix()
	{
		return filePrefix;
	}

	@Override
	public final boolean acceptsFile(String fileName)
	{
		// A null name throws NullPointerException here.
		return fileName.startsWith(filePrefix);
	}

	@Override
	public final boolean isReadOnly()
	{
		return readOnly;
	}

	/**
	 * Convert the absolute filename to a server relative file name
	 *
	 * @param absoluteFileName The absolute file name, which starts with the
	 * protocol
	 * @return The relative file name (from the server base directory)
	 */
	private String toRelativeName(String absoluteFileName)
	{
		// For store 'docs' the prefix is 'os:/docs/', so 'os:/docs/a/b.txt' becomes 'a/b.txt'. A
		// name from another store throws.
		if (!absoluteFileName.startsWith(filePrefix))
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Invalid filename '" + absoluteFileName + "'");
		}
		return absoluteFileName.substring(filePrefix.length());
	}

	@Override
	public final String[] listFilesNonCached(String absoluteFileName)
	{

		// Variables
		String file;
		String requestUrl;
		BufferOutputStream bufferStream = null;
		java.util.ArrayList<String> alResults;
		org.w3c.dom.Document doc;

		try
		{

			// Setup
			file = toRelativeName(absoluteFileName);
			// The relative name is appended unencoded right after the base URL, so the base must
			// end where a query parameter can begin. For 'os:/docs/a' the request is
			// '<server.url>request=ListFiles&file=a'.
			requestUrl = serverUrl + "request=ListFiles&file=" + file;

			// File request
			bufferStream = new BufferOutputStream(1024);
			// The buffer starts at 1024 bytes. Only the first getSize() bytes of getBuffer() are
			// response data, which is why the XML reader below is bounded by that size.
			downloader.download(requestUrl, bufferStream, null);

			// Read XML
			doc = XMLDocuments.readDocument(new java.io.ByteArrayInputStream(bufferStream.getBuffer(), 0, bufferStream.getSize()));

			// Get files
			alResults = new java.util.ArrayList<String>();
			// Each 'file' child of the root element contributes its text. Sorting in natural
			// String order gives callers a stable order whatever the server sends.
			for (org.w3c.dom.Element child2 : XMLDocuments.getChildren2(doc.getDocumentElement(), "file"))
			{
				alResults.add(XMLDocuments.getValue(child2, ""));
			}
			String[] results = alResults.toArray(new String[0]);
			Arrays.sort(results);
			return results;

		}
		catch (Exception e)
		{
			// Any failure, whether a foreign prefix, the transfer or the XML parse, comes out as a
			// RuntimeException naming the file.
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Error while listing files of '" + absoluteFileName + "'");
		}

	}

	@Override
	public final String[] listFiles(String absoluteFileName)
	{
		return cache.listFiles(absoluteFileName);
	}

	@Override
	public final String[] listChildrenNonCached(String absoluteFileName)
	{

		// Variables
		String file;
		String requestUrl;
		BufferOutputStream bufferStream = null;
		java.util.ArrayList<String> alResults;
		org.w3c.dom.Document doc;

		try
		{

			// Setup
			file = toRelativeName(absoluteFileName);
			// Same flow as listFilesNonCached: only the request name differs, and the result is
			// again sorted.
			requestUrl = serverUrl + "request=ListChildren&file=" + file;

			// File request
			bufferStream = new BufferOutputStream(1024);
			downloader.download(requestUrl, bufferStream, null);

			// Read XML
			doc = XMLDocuments.readDocument(new java.io.ByteArrayInputStream(bufferStream.getBuffer(), 0, bufferStream.getSize()));

			// Get files
			alResults = new java.util.ArrayList<String>();
			for (org.w3c.dom.Element child2 : XMLDocuments.getChildren2(doc.getDocumentElement(), "file"))
			{
				alResults.add(XMLDocuments.getValue(child2, ""));
			}
			String[] results = alResults.toArray(new String[0]);
			Arrays.sort(results);
			return results;

		}
		catch (Exception e)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Error while listing children of '" + absoluteFileName + "'");
		}

	}

	@Override
	public final String[] listChildren(String absoluteFileName)
	{
		return cache.listChildren(absoluteFileName);
	}

	@Override
	public final boolean fileExistsNonCached(String absoluteFileName)
	{

		// Variables
		String file;
		String requestUrl;
		BufferOutputStream bufferStream = null;
		org.w3c.dom.Document doc;
		boolean exists;

		try
		{

			// Setup
			file = toRelativeName(absoluteFileName);
			// Boolean.parseBoolean is true only for 'true' in any case, so a missing 'exists'
			// element, read as '', means false rather than an error.
			requestUrl = serverUrl + "request=FileExists&file=" + file;

			// File request
			bufferStream = new BufferOutputStream(256);
			downloader.download(requestUrl, bufferStream, null);

			// Read XML
			doc = XMLDocuments.readDocument(new java.io.ByteArrayInputStream(bufferStream.getBuffer(), 0, bufferStream.getSize()));

			// Get result
			exists = Boolean.parseBoolean(XMLDocuments.getChildValue(doc.getDocumentElement(), "exists", ""));

			// Return
			return exists;

		}
		catch (Exception e)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Error while checking exists of file '" + absoluteFileName + "'");
		}

	}

	@Override
	public final boolean fileExists(String absoluteFileName)
	{
		return cache.fileExists(absoluteFileName);
	}

	@Override
	public final long getFileLengthNonCached(String absoluteFileName)
	{

		// Variables
		String file;
		String requestUrl;
		BufferOutputStream bufferStream = null;
		org.w3c.dom.Document doc;
		long length;

		try
		{

			// Setup
			file = toRelativeName(absoluteFileName);
			// A missing or non-numeric 'length' element makes Long.parseLong throw, and the catch
			// turns that into a RuntimeException.
			requestUrl = serverUrl + "request=GetFileLength&file=" + file;

			// File request
			bufferStream = new BufferOutputStream(256);
			downloader.download(requestUrl, bufferStream, null);

			// Read XML
			doc = XMLDocuments.readDocument(new java.io.ByteArrayInputStream(bufferStream.getBuffer(), 0, bufferStream.getSize()));

			// Get result
			length = Long.parseLong(XMLDocuments.getChildValue(doc.getDocumentElement(), "length", ""));

			// Return
			return length;

		}
		catch (Exception e)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Error while getting length of file '" + absoluteFileName + "'");
		}

	}

	@Override
	public final long getFileLength(String absoluteFileName)
	{
		return cache.getFileLength(absoluteFileName);
	}

	@Override
	public final void setFileLength(String absoluteFileName, long length)
	{
		checkNotReadOnly();
		// Purging after the read-only check makes the next cached query go back to the server for
		// this file.
		cache.purgeFile(absoluteFileName);
	}

	@Override
	public final long getFileLastModifiedNonCached(String absoluteFileName)
	{

		// Variables
		String file;
		String requestUrl;
		BufferOutputStream bufferStream = null;
		org.w3c.dom.Document doc;
		long lastModified;

		try
		{

			// Setup
			file = toRelativeName(absoluteFileName);
			// The 'lastmodified' element is parsed as a plain long and returned without
			// conversion, so the server decides its unit.
			requestUrl = serverUrl + "request=GetFileLastModified&file=" + file;

			// File request
			bufferStream = new BufferOutputStream(256);
			downloader.download(requestUrl, bufferStream, null);

			// Read XML
			doc = XMLDocuments.readDocument(new java.io.ByteArrayInputStream(bufferStream.getBuffer(), 0, bufferStream.getSize()));

			// Get result
			lastModified = Long.parseLong(XMLDocuments.getChildValue(doc.getDocumentElement(), "lastmodified", ""));

			// Return
			return lastModified;

		}
		catch (Exception e)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Error while getting last-modified of file '" + absoluteFileName + "'");
		}

	}

	@Override
	public final long getFileLastModified(String absoluteFileName)
	{
		return cache.getFileLastModified(absoluteFileName);
	}

	@Override
	public final boolean copyFile(String absoluteSourceFileName, String absoluteTargetFileName) throws Exception
	{
		// Copy and delete run the read-only check and then return false; rename returns false
		// without the check.
		checkNotReadOnly();
		return false;
	}

	@Override
	public final boolean deleteFile(String absoluteFileName) throws Exception
	{
		checkNotReadOnly();
		return false;
	}

	@Override
	public final boolean renameFile(String absoluteSourceFileName, String absoluteTargetFileName) throws Exception
	{
		return false;
	}

	@Override
	public final byte[] readFile(String absoluteFileName) throws Exception
	{
		// The cached length is cast to int and the whole file is read as one part from offset 0. A
		// length of 0 reaches readFileNonCached's empty-array shortcut without a request.
		return readFilePart(absoluteFileName, 0, (int)getFileLength(absoluteFileName));
	}

	@Override
	public final byte[] readFileNonCached(String absoluteFileName, long fileOffset, int contentLength) throws Exception
	{

		// Variables
		String file;
		String requestUrl;
		BufferOutputStream bufferStream;

		// Check
		if (fileOffset < 0)
		{
			throw new IllegalArgumentException("OrbitCloudFileStore : Invalid fileOffset " + fileOffset);
		}
		// Offsets and lengths are checked before any request; a zero length returns an empty array
		// at once.
		if (contentLength < 0)
		{
			throw new IllegalArgumentException("OrbitCloudFileStore : Invalid contentLength " + contentLength);
		}
		if (contentLength == 0)
		{
			return new byte[0];
		}

		// Setup
		file = toRelativeName(absoluteFileName);
		// Offset 4096 with length 1024 gives
		// '...request=ReadFilePart&fileoffset=4096&contentlength=1024&file=a/b.bin', logged below
		// as range (4096-5119).
		requestUrl = serverUrl + "request=ReadFilePart&fileoffset=" + fileOffset + "&contentlength=" + contentLength + "&file=" + file;

		// File request
		bufferStream = new BufferOutputStream(new byte[contentLength]);
		// The buffer starts as an array of exactly contentLength bytes. The size check below makes
		// a short or overlong reply throw instead of returning partial data.
		downloader.download(requestUrl, bufferStream, null);
		Message.print("OrbitCloudFileStore", "Downloaded '" + absoluteFileName + "' range (" + fileOffset + "-" + (fileOffset + contentLength - 1) + ") size " + bufferStream.getSize());
		if (bufferStream.getSize() != contentLength)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : Expected " + contentLength + " bytes but got " + bufferStream.getSize());
		}

		// Return
		return bufferStream.getBuffer();

	}

	@Override
	public final byte[] readFilePart(String absoluteFileName, long fileOffset, int contentLength) throws Exception
	{
		// The cache decides whether to answer from stored data or to call readFileNonCached.
		return cache.readFile(absoluteFileName, fileOffset, contentLength);
	}

	/**
	 * Check that the store is NOT read-only
	 */
	private void checkNotReadOnly()
	{
		if (readOnly)
		{
			throw new java.lang.RuntimeException("OrbitCloudFileStore : This store '" + storeName + "' is read-only");
		}
	}

	@Override
	public final void writeFile(String absoluteFileName, byte[] data) throws Exception
	{
		checkNotReadOnly();
		// After the read-only check the cached entry is dropped, so later cached queries refetch
		// this file from the server.
		cache.purgeFile(absoluteFileName);
	}

	@Override
	public final void writeFileStream(String absoluteFileName, java.io.InputStream stream, boolean closeAfter) throws Exception
	{
		checkNotReadOnly();
		cache.purgeFile(absoluteFileName);
	}

	@Override
	public final boolean canModifyFile(String absoluteFileName) throws Exception
	{
		return (!readOnly) ? true : false;
	}

	@Override
	public final void modifyFile(String absoluteFileName, long fileOffset, byte[] date, int dataStart, int dataLength) throws Exception
	{
		checkNotReadOnly();
		cache.purgeFile(absoluteFileName);
	}

	@Override
	public final java.io.InputStream openInputStream(String absoluteFileName) throws Exception
	{
		// Streams from offset 0 in 4096-byte pages, bounded by the cached length.
		return new PagedFileInputStream(absoluteFileName, getFileLength(absoluteFileName), 0, 4096);
	}

	@Override
	public final java.io.OutputStream openOutputStream(String absoluteFileName) throws Exception
	{
		checkNotReadOnly();
		cache.purgeFile(absoluteFileName);
		return null;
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
		return new java.io.BufferedWriter(new java.io.OutputStreamWriter(openOutputStream(absoluteFileName)), 4096);
	}

	/**
	 * Create stores from ini files. This function looks for ini files called
	 * 'orbit.store.<name>.ini' under the '<system-path>/config' directory
	 * and creates corresponding stores
	 */
	public static void createStores()
	{

		// Variables
		String[] fileNames;
		File file;
		String filePath;
		String storeName;

		// Check
		if (storesCreated)
		{
			return;
		}

		// Look for files
		storesCreated = true;
		// Lists the '*.ini' names in the config directory; only names that start with
		// 'orbit.store.' become stores.
		fileNames = Files.listFiles(new File(Settings.replaceMetaMappings("<SYSTEMPATH>/config")), "*.ini", false);
		for (String fileName : fileNames)
		{
			filePath = fileName;
			try
			{

				// Create a custom store (if any)
				file = new File(filePath);
				if (file.getName().startsWith("orbit.store."))
				{
					// For 'orbit.store.main.ini' the substring is 'main.ini', which
					// Files.trimExtension then shortens. An empty result is skipped.
					storeName = Files.trimExtension(file.getName().substring("orbit.store.".length()));
					if (storeName.length() != 0)
					{
						// Null properties make the constructor read this store's ini file.
						FileSystem.addStore(new OrbitCloudFileStore(storeName, null));
					}
				}

			}
			catch (Exception e)
			{
				// A failing file is logged and skipped, so one bad configuration does not stop the
				// remaining stores.
				Message.printError("OrbitCloudFileStore", e, "Error while creating file store '" + filePath + "'");
			}
		}

	}

	// References
	private String storeName;
	private Properties properties;
	private String serverUrl;
	private boolean readOnly;
	/**
	 * Non-null from construction until close; the cached methods must not be called after close.
	 */
	private com.torvibex.toolx.storage.FileStorageCache cache;
	private com.torvibex.tool.http.URLDownloader downloader;
	/**
	 * 'os:/<storeName>/', used by acceptsFile and toRelativeName.
	 */
	private String filePrefix;

	// Indicate if store already created
	private static boolean storesCreated = false;

}
