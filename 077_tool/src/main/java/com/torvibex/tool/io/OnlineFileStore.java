/*
 * A read-only file store that maps names beginning with a prefix onto HTTP URLs and serves them
 * through an HTTPDownloader. toUrl replaces the prefix with baseUrl and appends urlSuffix.
 * Existence and length come from HEAD requests, and contents come from GET requests, optionally
 * limited by a Range header. The configured headers are copied onto every request. Every write,
 * copy, rename, delete or length change throws, listings are empty, and last-modified is always 0.
 * The async methods run the blocking call first and pass its result to APromise.wrapAwait.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.http.HTTPDownloader;
import com.torvibex.tool.http.HTTPResponse;
import com.torvibex.tool.promise.APromise;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Properties;

public final class OnlineFileStore extends FileStore implements AsyncFileStore
{
	private String fileNamePrefix;
	private HTTPDownloader downloader;
	private String baseUrl;
	private String urlSuffix;
	private Properties headers;


	public OnlineFileStore(String fileNamePrefix, HTTPDownloader downloader, String baseUrl, String urlSuffix, Properties headers)
	{
		// A null downloader or header set is replaced by a default, so later requests need no null
		// checks.
		if (downloader == null) downloader = new HTTPDownloader();
		if (headers == null) headers = new Properties();

		this.fileNamePrefix = fileNamePrefix;
		this.downloader = downloader;
		this.baseUrl = baseUrl;
		this.urlSuffix = urlSuffix;
		this.headers = headers;
	}

	public final void close()
	{
		// Requests made after close find no downloader.
		downloader = null;
	}

	public final String getType()
	{
		return "online";
	}

	public final boolean isReadOnly()
	{
		return true;
	}

	public final String getFileNamePrefix()
	{
		return fileNamePrefix;
	}

	public final boolean acceptsFile(String fileName)
	{
		// Uses the same prefix test that toUrl enforces, so an accepted name can always be turned
		// into a URL.
		return fileName.startsWith(fileNamePrefix);
	}

	private String toUrl(String fileName)
	{
		// A null name maps to null. With baseUrl B and urlSuffix S, the name prefix + "a/b.bin"
		// becomes B + "a/b.bin" + S.
		if (fileName == null) return null;
		if (Strings.startsWith(fileName, fileNamePrefix) == false) throw new RuntimeException("OnlineFileStore : Invalid filename '" + fileName + "'");

		String url = baseUrl + Strings.substringFrom(fileName, Strings.getLength(fileNamePrefix)) + urlSuffix;
		return url;
	}

	private byte[] downloadRange(String fileName, long offset, int length)
	{
		String url = toUrl(fileName);

		Properties fileHeaders = new Properties();
		// Copies the shared headers into a fresh set, so the per-request Range header never leaks
		// into the shared one.
		for (String name : headers.stringPropertyNames()) fileHeaders.setProperty(name, headers.getProperty(name));
		// The Range end is inclusive, hence length-1: offset 100 with length 50 requests
		// bytes=100-149. A length of 0 or less sends no Range and fetches the whole file, which is
		// how readFile uses it with -1.
		if (length > 0) fileHeaders.setProperty("Range", "bytes=" + offset + "-" + Numbers.addLongInt(offset, length-1));

		Properties responseHeaders = new Properties();

		// Blocks until the download finishes. The status code is then read back from the filled
		// responseHeaders.
		Object response = downloader.downloadAsync2("GET", url, fileHeaders, null, responseHeaders, "BYTES").waitFor();

		int responseCode = HTTPDownloader.getResponseCode(responseHeaders);

		// A non-success status or missing body yields null, which readFile, openInputStream and
		// readTextFile pass on to the caller.
		if (HTTPResponse.isSuccess(responseCode) == false) return null;
		if (response == null) return null;

		byte[] content = (byte[])response;
		// For whole-file reads, the expected length is taken from the body itself, so only the
		// Content-Length header is checked against it.
		if (length < 0) length = content.length;

		String contentLengthStr;
		// A missing Content-Length counts as 0, so the check below fails for any non-empty body.
		if ((contentLengthStr = Strings.getProperty(responseHeaders, "Content-Length", null)) == null) contentLengthStr = "0";
		Long contentLength = Long.valueOf(contentLengthStr);

		// A size mismatch throws instead of returning a short or padded buffer.
		if (contentLength.intValue() != length) throw new RuntimeException("OnlineFileStore : Expected " + length + " bytes of content, not " + contentLength);
		if (content.length != length) throw new RuntimeException("OnlineFileStore : Expected content buffer size " + length + ", not " + content.length);

		return content;
	}

	public final String[] listFiles(String dirPath)
	{
		// Listing is not supported here and always yields an empty array.
		return new String[0];
	}

	public final String[] listChildren(String dirPath)
	{
		return new String[0];
	}

	public final boolean fileExists(String fileName)
	{
		String url = toUrl(fileName);

		Properties fileHeaders = new Properties();
		for (String name : headers.stringPropertyNames()) fileHeaders.setProperty(name, headers.getProperty(name));

		Properties responseHeaders = new Properties();
		downloader.downloadAsync2("HEAD", url, fileHeaders, null, responseHeaders, "NONE").waitFor();

		int responseCode = HTTPDownloader.getResponseCode(responseHeaders);

		// Any success status on the HEAD request means the file exists. Every other status means
		// it does not.
		Boolean exists = Boolean.FALSE;
		if (HTTPResponse.isSuccess(responseCode)) exists = Boolean.TRUE;

		return exists.booleanValue();
	}

	public final Boolean fileExists2(String fileName)
	{
		boolean exists = fileExists(fileName);
		return exists;
	}

	public final long getFileLength(String fileName)
	{
		String url = toUrl(fileName);

		Properties fileHeaders = new Properties();
		for (String name : headers.stringPropertyNames()) fileHeaders.setProperty(name, headers.getProperty(name));

		Properties responseHeaders = new Properties();
		downloader.downloadAsync2("HEAD", url, fileHeaders, null, responseHeaders, "NONE").waitFor();

		int responseCode = HTTPDownloader.getResponseCode(responseHeaders);

		String contentLength = null;

		if (HTTPResponse.isSuccess(responseCode))
		{
			contentLength = Strings.getProperty(responseHeaders, "Content-Length", null);
		}

		// A failed request and a missing Content-Length both give 0, so a missing file looks like
		// an empty one.
		if (contentLength == null) contentLength = "0";

		Long length64 = Long.valueOf(contentLength);
		return length64.longValue();
	}

	public final Long getFileLength2(String fileName)
	{
		long fileLength = getFileLength(fileName);
		return new Long(fileLength);
	}

	public final void setFileLength(String fileName, long newLength)
	{
		// All mutating methods throw. isReadOnly and canModifyFile let callers check before
		// trying.
		throw new RuntimeException("OnlineFileStore : Changing file '" + fileName + "' is not allowed");
	}

	public final long getFileLastModified(String fileName)
	{
		// Always 0, since no modification time is fetched.
		return Long.valueOf("0");
	}

	public final Long getFileLastModified2(String fileName)
	{
		long fileLastModified = getFileLastModified(fileName);
		return new Long(fileLastModified);
	}

	public final boolean copyFile(String srcFileName, String dstFileName) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + dstFileName + "' is not allowed");
	}

	public final boolean deleteFile(String fileName) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + fileName + "' is not allowed");
	}

	public final boolean renameFile(String srcFileName, String dstFileName) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + srcFileName + "' is not allowed");
	}

	public final byte[] readFile(String fileName) throws Exception
	{
		return downloadRange(fileName, 0, -1);
	}

	public final byte[] readFilePart(String fileName, long filePos, int len) throws Exception
	{
		return downloadRange(fileName, filePos, len);
	}

	public final void writeFile(String fileName, byte[] buffer) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + fileName + "' is not allowed");
	}

	public final void writeFileStream(String fileName, InputStream input, boolean append) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + fileName + "' is not allowed");
	}

	public final boolean canModifyFile(String fileName) throws Exception
	{
		return false;
	}

	public final void modifyFile(String fileName, long filePos, byte[] buffer, int offset, int length) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + fileName + "' is not allowed");
	}

	public final InputStream openInputStream(String fileName) throws Exception
	{
		byte[] content;
		if ((content = downloadRange(fileName, 0, -1)) == null) return null;

		return new ByteArrayInputStream(content, 0, content.length);
	}

	public final OutputStream openOutputStream(String fileName) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + fileName + "' is not allowed");
	}

	public final BufferedReader readTextFile(String fileName) throws Exception
	{
		byte[] content;
		if ((content = downloadRange(fileName, 0, -1)) == null) return null;

		ByteArrayInputStream fileInput = new ByteArrayInputStream(content, 0, content.length);
		// Decodes the bytes as ISO-8859-1, which maps each byte to exactly one character.
		return new BufferedReader(new InputStreamReader(fileInput, "ISO-8859-1"));
	}

	public final BufferedWriter writeTextFile(String fileName) throws Exception
	{
		throw new RuntimeException("OnlineFileStore : Changing file '" + fileName + "' is not allowed");
	}

	public final APromise<String[]> listFilesAsync(String dirPath) throws Exception
	{
		// The synchronous call completes, or throws, before any promise is created.
		return APromise.wrapAwait(listFiles(dirPath));
	}

	public final APromise<String[]> listChildrenAsync(String dirPath) throws Exception
	{
		return APromise.wrapAwait(listChildren(dirPath));
	}

	public final APromise<Boolean> fileExistsAsync(String fileName) throws Exception
	{
		return APromise.wrapAwait(fileExists2(fileName));
	}

	public final APromise<Long> getFileLengthAsync(String fileName) throws Exception
	{
		return APromise.wrapAwait(getFileLength2(fileName));
	}

	public final APromise<Long> getFileLastModifiedAsync(String fileName) throws Exception
	{
		return APromise.wrapAwait(getFileLastModified2(fileName));
	}

	public final APromise<byte[]> readFileAsync(String fileName) throws Exception
	{
		return APromise.wrapAwait(readFile(fileName));
	}

	public final APromise<byte[]> readFilePartAsync(String fileName, long filePos, int len) throws Exception
	{
		return APromise.wrapAwait(readFilePart(fileName, filePos, len));
	}

	public final APromise<FileContents> readFileContentsAsync(FileContents fileContents) throws Exception
	{
		// Uses the shared FileSystem default rather than a store-specific read.
		return FileSystem.readFileContentsDefaultAsync(fileContents);
	}

}
