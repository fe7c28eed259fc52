/*
 * Maps names of the form az:/<store>/<blob name> onto block blobs of one Azure container reached
 * by a SAS URL, implementing the FileStore operations. It also acts as the content provider of an
 * optional FileStorageCache. Every public lookup goes to the cache when there is one and to the
 * matching NonCached method otherwise, and the cache is given this store as its provider. Writes
 * check the read-only flag, go straight to the blob and then purge the written name from the
 * cache. The container field is swapped under the instance lock when the SAS is renewed, and
 * getContainer reads it under that same lock.
 */
package com.torvibex.toolx.storage.azure;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlob;
import com.microsoft.azure.storage.blob.CloudBlobContainer;
import com.microsoft.azure.storage.blob.CloudBlobDirectory;
import com.microsoft.azure.storage.blob.CloudBlockBlob;
import com.microsoft.azure.storage.blob.ListBlobItem;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.stream.PagedFileInputStream;
import com.torvibex.toolx.storage.CacheContentProvider;
import com.torvibex.toolx.storage.FileStorageCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Properties;

/**
 * A file storage that uses a blob container in an azure cloud, reached by a container URL
 * that carries a shared access signature (SAS).
 *
 * The properties are:
 * - 'container.url' : The container URL with its SAS query
 * - 'readonly' : Read-only unless "false" (default true)
 * - 'cache' : Use the local file storage cache unless not "true" (default true)
 */
public final class AzureCloudFileStore extends FileStore
                                   implements CacheContentProvider {

  // Name of this store
  private String storeName;

  // Properties and configuration
  private Properties properties;

  // The blob container, replaced when the SAS is renewed
  private CloudBlobContainer container;

  // File prefix to be used for the azure file store
  private String fileNamePrefix;

  // Set to true if the azure file store is read only
  private boolean readOnly;

  // The local file storage cache instance, or null
  private FileStorageCache cache;

  /**
   * Create a store for a container given by its SAS URL. The store is named after the container.
   *
   * @param containerURL The container URL with its SAS query.
   * @param readOnly Read-only?
   * @param useCache Use the local file storage cache?
   */
  public static AzureCloudFileStore fromContainerSAS(String containerURL, boolean readOnly, boolean useCache) throws Exception {
    // The flags are stored as "true" or "false" text, which the constructor parses back; the null
    // store name makes the store take the container's name.
    Properties properties = new Properties();
    properties.setProperty("container.url", containerURL);
    properties.setProperty("readonly", "" + readOnly);
    properties.setProperty("cache", "" + useCache);
    return new AzureCloudFileStore(null, properties);
  }

  /**
   * Constructor.
   *
   * @param storeName Name of the store, or <code>null</code> for the container name.
   * @param properties Properties.
   */
  public AzureCloudFileStore(String storeName, Properties properties) throws Exception {

    this.storeName = storeName;
    this.properties = properties;
    if (this.properties == null) {
      throw new RuntimeException("AzureCloudFileStore : Missing properties");
    }
    // Show the property names only, as the container URL holds the signature
    Message.print("AzureCloudFileStore", "Store properties are " + this.properties.stringPropertyNames());

    String containerURL = this.properties.getProperty("container.url", "");
    if (containerURL.length() == 0) {
      throw new RuntimeException("AzureCloudFileStore : Missing container URL");
    }
    container = new CloudBlobContainer(new URI(containerURL));
    if (this.storeName == null) {
      this.storeName = container.getName();
    }
    Message.print("AzureCloudFileStore", "Connecting to azure container '" + container.getName() + "'");

    // readonly is true for any value except "false" in any case, while cache is on only for "true"
    // in any case. So a missing readonly makes the store read-only, a missing cache turns the
    // cache on, and a misspelt cache value turns it off.
    readOnly = !this.properties.getProperty("readonly", "true").equalsIgnoreCase("false");
    boolean useCache = this.properties.getProperty("cache", "true").equalsIgnoreCase("true");
    Message.print("AzureCloudFileStore", "Read only? " + readOnly + ", use cache? " + useCache);
    if (useCache) {
      // The cache gets this store as its content provider and the same properties object.
      cache = new FileStorageCache(this.storeName, this, this.properties);
    }

    // For container "abc" the prefix is "az:/abc/"
    fileNamePrefix = "az:/" + this.storeName + "/";
    Message.print("AzureCloudFileStore", "The filename prefix is '" + fileNamePrefix + "'");
    // The prefix is written back into the properties, so holders of this Properties object, such
    // as getProperties callers, can read it.
    this.properties.setProperty("fileNamePrefix", fileNamePrefix);
  }

  /**
   * Use a renewed container SAS URL. Partial files see the new container and switch to it.
   *
   * @param containerURL The container URL with its new SAS query.
   */
  public final void updateContainerSAS(String containerURL) throws Exception {
    // The new container is built outside the lock, so a malformed URL throws before anything
    // changes; under the lock, the field and the stored URL change together.
    CloudBlobContainer newContainer = new CloudBlobContainer(new URI(containerURL));
    synchronized (this) {
      container = newContainer;
      properties.setProperty("container.url", containerURL);
    }
    Message.print("AzureCloudFileStore", "Renewed the SAS of azure container '" + newContainer.getName() + "'");
  }

  public final void close() {
    // Closing drops the cache; afterwards every lookup goes straight to the container, and a
    // second close does nothing.
    if (cache != null) {
      cache.close();
      cache = null;
    }
  }

  final Properties getProperties() {
    return properties;
  }

  /**
   * Synchronized so that a thread reading the container after updateContainerSAS sees the new one.
   */
  final synchronized CloudBlobContainer getContainer() {
    return container;
  }

  /**
   * Convert a filename in the file store to a blob name: "az:/abc/x/y.txt" becomes "x/y.txt".
   */
  final String getBlobName(String fileName) {
    // Names of other stores fail here, while the prefix itself, "az:/abc/", maps to the empty blob
    // name, which lists the container root.
    if (!fileName.startsWith(fileNamePrefix)) {
      throw new RuntimeException("AzureCloudFileStore : Invalid filename '" + fileName + "'");
    }
    return fileName.substring(fileNamePrefix.length());
  }

  /**
   * Register a blob that was written: its cached information and content are dropped, so the
   * next access sees the new blob.
   */
  final void registerBlob(String blobName) {
    // Without a cache nothing is held, so there is nothing to purge.
    if (cache != null) {
      cache.purgeFile(fileNamePrefix + blobName);
    }
  }

  private CloudBlockBlob getBlob(String fileName) throws Exception {
    return getContainer().getBlockBlobReference(getBlobName(fileName));
  }

  /**
   * The blob with its properties, or null if it does not exist.
   */
  private CloudBlockBlob findBlob(String fileName) {
    try {
      CloudBlockBlob blob = getBlob(fileName);
      // downloadAttributes fetches the blob's properties, so the length and last-modified time
      // that callers read from getProperties are filled in.
      blob.downloadAttributes();
      return blob;
    }
    catch (StorageException e) {
      // 404 is the normal answer for a blob that is not there
      if (e.getHttpStatusCode() != 404) {
        // Any other status, and any other failure below, is logged and rethrown unchecked, so
        // callers get either a blob, null for 404, or an exception.
        Message.printError("AzureCloudFileStore", e, "Error while reading properties of '" + fileName + "'");
        throw new RuntimeException("AzureCloudFileStore : Error while reading properties of '" + fileName + "'", e);
      }
      return null;
    }
    catch (Exception e) {
      Message.printError("AzureCloudFileStore", e, "Error while reading properties of '" + fileName + "'");
      throw new RuntimeException("AzureCloudFileStore : Error while reading properties of '" + fileName + "'", e);
    }
  }

  private void checkWritable() {
    if (readOnly) {
      // Every write path calls this first, so a read-only store fails before any request is sent.
      throw new RuntimeException("AzureCloudFileStore : This store '" + storeName + "' is read-only");
    }
  }

  public final String getType() {
    return "azure";
  }

  public final String getFileNamePrefix() {
    return fileNamePrefix;
  }

  public final boolean acceptsFile(String fileName) {
    return fileName.startsWith(fileNamePrefix);
  }

  public final boolean isReadOnly() {
    return readOnly;
  }

  //
  // -------------------------------- CacheContentProvider interface -------------------------
  //

  /**
   * The blobs and (with a "/" delimiter) the child folders below a path, as full names.
   */
  private String[] list(String path, boolean folders) {
    ArrayList<String> names = new ArrayList<String>();
    try {
      // The second listBlobs argument is the flat-listing flag. Files are listed flat, giving
      // every blob under the prefix however deep, while folders use a hierarchical listing whose
      // directory items are the next level of prefixes.
      for (ListBlobItem item : getContainer().listBlobs(getBlobName(path), !folders)) {
        if (folders && (item instanceof CloudBlobDirectory)) {
          // Directory prefixes keep their trailing delimiter, so child folder names come back
          // ending in "/".
          names.add(fileNamePrefix + ((CloudBlobDirectory)item).getPrefix());
        }
        else if (!folders && (item instanceof CloudBlob)) {
          names.add(fileNamePrefix + ((CloudBlob)item).getName());
        }
      }
    }
    catch (Exception e) {
      // A failed listing is only logged, so the caller gets the names gathered so far, possibly
      // none, rather than an exception.
      Message.printError("AzureCloudFileStore", e, "Error while listing '" + path + "'");
    }
    // Sorting gives callers a stable order whatever order the service returned.
    Collections.sort(names);
    Message.print("AzureCloudFileStore", "Found " + names.size() + (folders ? " children" : " files") + " of '" + path + "'");
    return names.toArray(new String[0]);
  }

  public final String[] listFilesNonCached(String path) {
    return list(path, false);
  }

  public final String[] listFiles(String path) {
    return (cache == null) ? listFilesNonCached(path) : cache.listFiles(path);
  }

  public final String[] listChildrenNonCached(String path) {
    return list(path, true);
  }

  public final String[] listChildren(String path) {
    return (cache == null) ? listChildrenNonCached(path) : cache.listChildren(path);
  }

  public final boolean fileExistsNonCached(String fileName) {
    return findBlob(fileName) != null;
  }

  public final boolean fileExists(String fileName) {
    return (cache == null) ? fileExistsNonCached(fileName) : cache.fileExists(fileName);
  }

  /**
   * Caution - if the file does not exist, 0 is returned.
   */
  public final long getFileLengthNonCached(String fileName) {
    CloudBlockBlob blob = findBlob(fileName);
    // A missing blob and an empty blob both give 0; existence has to be checked with fileExists.
    return (blob == null) ? 0L : blob.getProperties().getLength();
  }

  public final long getFileLength(String fileName) {
    return (cache == null) ? getFileLengthNonCached(fileName) : cache.getFileLength(fileName);
  }

  /**
   * This method always throws: with the read-only message on a read-only store and the length
   * message otherwise.
   */
  public final void setFileLength(String fileName, long fileLength) {
    checkWritable();
    throw new RuntimeException("AzureCloudFileStore : Cannot set the length of blob '" + fileName + "'");
  }

  /**
   * Caution - if the file does not exist, 0 is returned.
   */
  public final long getFileLastModifiedNonCached(String fileName) {
    CloudBlockBlob blob = findBlob(fileName);
    return (blob == null) ? 0L : blob.getProperties().getLastModified().getTime();
  }

  public final long getFileLastModified(String fileName) {
    return (cache == null) ? getFileLastModifiedNonCached(fileName) : cache.getFileLastModified(fileName);
  }

  public final byte[] readFileNonCached(String fileName, long fileOffset, int contentLength) throws Exception {
    // Negative offsets and lengths are refused before any request, and a zero length returns an
    // empty array without contacting the service.
    if (fileOffset < 0) {
      throw new IllegalArgumentException("AzureCloudFileStore : Invalid fileOffset " + fileOffset);
    }
    if (contentLength < 0) {
      throw new IllegalArgumentException("AzureCloudFileStore : Invalid contentLength " + contentLength);
    }
    if (contentLength == 0) {
      return new byte[0];
    }
    byte[] bytes = new byte[contentLength];
    // The range starting at fileOffset is written into bytes from index 0, and the call returns
    // how many bytes it wrote.
    int count = getBlob(fileName).downloadRangeToByteArray(fileOffset, Long.valueOf(contentLength), bytes, 0);
    // A range that runs past the end of the blob comes back shorter
    if (count != contentLength) {
      throw new RuntimeException("AzureCloudFileStore : Expected " + contentLength +
          " content length, not " + count + " from file '" + fileName + "'");
    }
    Message.print("AzureCloudFileStore", "Downloaded '" + fileName + "' range (" + fileOffset +
        "-" + (fileOffset + contentLength - 1L) + ") size " + contentLength);
    return bytes;
  }

  //
  // -------------------------------- FileStore interface -------------------------
  //

  public final boolean copyFile(String sourceFileName, String destFileName) throws Exception {
    checkWritable();
    // Copying a blob onto itself counts as success without any request, and a missing source gives
    // false.
    if (getBlobName(sourceFileName).equals(getBlobName(destFileName))) {
      return true;
    }
    CloudBlockBlob source = findBlob(sourceFileName);
    if (source == null) {
      return false;
    }
    // startCopy begins a copy on the service side; the destination name is then purged from the
    // cache.
    getBlob(destFileName).startCopy(source);
    registerBlob(getBlobName(destFileName));
    return true;
  }

  public final boolean deleteFile(String fileName) throws Exception {
    checkWritable();
    // deleteIfExists answers false when no blob was there, and the name is purged either way.
    boolean deleted = getBlob(fileName).deleteIfExists();
    registerBlob(getBlobName(fileName));
    return deleted;
  }

  public final boolean renameFile(String fromFileName, String toFileName) throws Exception {
    // Renaming is not supported: false is returned and no blob is touched.
    return false;
  }

  public final byte[] readFile(String fileName) throws Exception {
    // A missing file has length 0, so without a cache this returns an empty array and sends no
    // download request.
    return readFilePart(fileName, 0L, (int)getFileLength(fileName));
  }

  public final byte[] readFilePart(String fileName, long fileOffset, int contentLength) throws Exception {
    return (cache == null) ? readFileNonCached(fileName, fileOffset, contentLength) :
        cache.readFile(fileName, fileOffset, contentLength);
  }

  public final void writeFile(String fileName, byte[] bytes) throws Exception {
    checkWritable();
    // The upload replaces the whole blob; the purge runs only after a successful upload, so a
    // failed write leaves the cache entry in place.
    getBlob(fileName).uploadFromByteArray(bytes, 0, bytes.length);
    registerBlob(getBlobName(fileName));
  }

  public final void writeFileStream(String fileName, InputStream inStream, boolean close) throws Exception {
    checkWritable();
    // -1 is an unknown length
    getBlob(fileName).upload(inStream, -1L);
    // The stream is closed only when asked and only after a successful upload; a failed upload
    // leaves it open and skips the purge.
    if (close) {
      inStream.close();
    }
    registerBlob(getBlobName(fileName));
  }

  public final PartialFile writePartialFile(String fileName, long fileLength) throws Exception {
    checkWritable();
    // The name is purged before any part is written. The partial file gets the smallest part size
    // AzurePartialFile allows for this length, and the part count PartialFile derives from both.
    registerBlob(getBlobName(fileName));
    int partSize = AzurePartialFile.getMinimumPartSize(fileLength);
    return new AzurePartialFile(this, fileName, fileLength, partSize, PartialFile.getFilePartCount(fileLength, partSize));
  }

  /**
   * A partial file whose parts may be written by several threads.
   */
  public final PartialFile writePartialFileMT(String fileName, long fileLength) throws Exception {
    checkWritable();
    registerBlob(getBlobName(fileName));
    // Same as writePartialFile, but with AzurePartialFile2 and its own minimum part size.
    int partSize = AzurePartialFile2.getMinimumPartSize(fileLength);
    return new AzurePartialFile2(this, fileName, fileLength, partSize, PartialFile.getFilePartCount(fileLength, partSize));
  }

  public final boolean canModifyFile(String fileName) throws Exception {
    // Only the read-only flag is checked here, not whether the file exists, since modifyFile also
    // creates a missing file.
    return !readOnly;
  }

  /**
   * A blob is written whole, so the changed bytes are put into its content and it is written
   * again; a change past the end makes the blob longer.
   */
  public final void modifyFile(String fileName, long fileOffset,
      byte[] bytesToReplace, int incomingOffset, int contentLength) throws Exception {
    checkWritable();
    // A missing file starts empty. A 10-byte blob changed at offset 8 with 5 bytes becomes 13
    // bytes, with bytes 8 to 12 replaced; a change of 5 bytes at offset 20 of a missing file makes
    // a 25-byte blob whose first 20 bytes are zero.
    byte[] bytes = fileExists(fileName) ? readFile(fileName) : new byte[0];
    if (fileOffset + contentLength > bytes.length) {
      byte[] longer = new byte[(int)(fileOffset + contentLength)];
      System.arraycopy(bytes, 0, longer, 0, bytes.length);
      bytes = longer;
    }
    System.arraycopy(bytesToReplace, incomingOffset, bytes, (int)fileOffset, contentLength);
    writeFile(fileName, bytes);
  }

  public final InputStream openInputStream(String fileName) throws Exception {
    // The stream is given the file name and the length known at this moment, starting at offset 0
    // with pages of 4096 bytes.
    return new PagedFileInputStream(fileName, getFileLength(fileName), 0L, 4096);
  }

  /**
   * The stream uploads the blob when it is closed.
   */
  public final OutputStream openOutputStream(String fileName) throws Exception {
    checkWritable();
    // The check runs here, so a read-only store fails when the stream is opened, not when it is
    // closed.
    return new AzureOutputStream(this, fileName);
  }

  public final BufferedReader readTextFile(String fileName) throws Exception {
    return new BufferedReader(new InputStreamReader(openInputStream(fileName)), 4096);
  }

  public final BufferedWriter writeTextFile(String fileName) throws Exception {
    return new BufferedWriter(new OutputStreamWriter(openOutputStream(fileName)), 4096);
  }
}
