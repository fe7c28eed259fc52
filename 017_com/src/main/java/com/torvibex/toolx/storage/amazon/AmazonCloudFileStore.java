package com.torvibex.toolx.storage.amazon;

import com.torvibex.tool.Files;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.Resources;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.StringEncoder;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.stream.PagedFileInputStream;
import com.torvibex.toolx.storage.CacheContentProvider;
import com.torvibex.toolx.storage.FileStorageCache;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.ResponseBytes;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.model.CommonPrefix;
import software.amazon.awssdk.services.s3.model.CopyObjectRequest;
import software.amazon.awssdk.services.s3.model.DeleteObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectRequest;
import software.amazon.awssdk.services.s3.model.GetObjectResponse;
import software.amazon.awssdk.services.s3.model.ListObjectsRequest;
import software.amazon.awssdk.services.s3.model.ListObjectsResponse;
import software.amazon.awssdk.services.s3.model.S3Object;

/**
 * A file storage that uses a bucket in an amazon cloud.
 */
public final class AmazonCloudFileStore extends FileStore
                                    implements CacheContentProvider {
	
  // Name of this store
  private String storeName;
  
  // Properties and configuration
  private Properties properties;
  
  // API client
  private S3Client client;
  
  // The name of the bucket where the amazon file store is located
  private String bucketName;
  
  // File prefix to be used for the amazon file store
  private String fileNamePrefix;
  
  // Set to true if the amazon file store is read only
  private boolean readOnly;
  
  // The local file storage cache instance
  private FileStorageCache cache;
  
  // Cached S3Object references
  private TreeMap<String,S3Object> objectCache = new TreeMap<String,S3Object>();
  
  // True if the amazon file stores were already created
  private static boolean storesCreated = false;
  
  /**
   * Constructor.
   * 
   * @param storeName Name of the store.
   * @param properties Properties, or <code>null</code>.
   */
  public AmazonCloudFileStore(String storeName, Properties properties) throws Exception {
  	
    this.storeName = storeName;
    this.properties = properties;
    
    // Connect to the amazon cloud file storage
    Message.print("AmazonCloudFileStore","Connecting to amazon cloud storage '" + storeName + "'");
    
    // With no properties given, they are read from
    // "<SYSTEMPATH>/config/amazon.store.<storeName>.ini", e.g. "amazon.store.abc.ini" for store
    // "abc".
    if (this.properties == null) {
      this.properties = Resources.getProperties(Settings.replaceMetaMappings
          ("<SYSTEMPATH>/config/amazon.store." + this.storeName + ".ini"));
    }
    
    // Show the property names only, as the values include the access keys
    Message.print("AmazonCloudFileStore", "Store properties are " +
        (this.properties == null ? null : this.properties.stringPropertyNames()));
    
    if (this.properties == null) {
      throw new RuntimeException("AmazonCloudFileStore : Missing properties");
    }
    
    bucketName = this.properties.getProperty("bucket.name", "");
    if (bucketName.length() == 0) {
      throw new RuntimeException("AmazonCloudFileStore : Missing bucket name");
    }
    Message.print("AmazonCloudFileStore", "The bucket name is '" + bucketName + "'");

    // The access and secret keys are kept encoded in the properties and are decoded only here,
    // when the client is built.
    StaticCredentialsProvider staticCredentialsProvider = StaticCredentialsProvider.create
                                                                                (AwsBasicCredentials.create
        (StringEncoder.decode(this.properties.getProperty("access.key", "")),
         StringEncoder.decode(this.properties.getProperty("secret.key", ""))));

    // Region.of does not check the name against known regions, so the "unknown" default is
    // accepted at this point.
    String regionName = this.properties.getProperty("region.name", "unknown");
    Message.print("AmazonCloudFileStore", "Region is '" + regionName + "'");

// Create the client
Message.print("AmazonCloudFileStore", "Connecting");
  client=S3Client.builder()
      .credentialsProvider(staticCredentialsProvider)
      .region(Region.of(regionName))
      .build();
  Message.print("AmazonCloudFileStore", "Connected");

  
  // Create local local file storage cache instance
  boolean useCache;
  // The cache is on by default; any value other than "true" (ignoring case) turns it off.
  useCache=this.properties.getProperty("cache","true")
                                  .equalsIgnoreCase("true");
  Message.print("AmazonCloudFileStore", "Use cache? " + useCache);
  if (useCache) {
    cache=new FileStorageCache(this.storeName,this,this.properties);
  }
  
  
  // Check if the file storage is read only
  readOnly=!this.properties.getProperty("readonly","true")
                                   .equalsIgnoreCase("false");
  
  // Create file name prefix
  fileNamePrefix="am:/"+this.storeName+"/";
  // For store "abc" the prefix is "am:/abc/". The single slash after the colon is part of every
  // name this store accepts.
  Message.print("AmazonCloudFileStore","The filename prefix is '"+fileNamePrefix+"'");
  // This is the same Properties object passed to FileStorageCache and returned by
  // getConfiguration.
  this.properties.setProperty("fileNamePrefix",fileNamePrefix);
  }

  /**
   * Close the store.
   */
  public final void close() {
  	
  	if (cache!=null) {
  		cache.close();
  		cache=null;
  	}
  	
  	// After close the store must not be used again: findObject locks on objectCache, which is null
  	// from here on.
  	if (objectCache!=null) {
  	  objectCache=null;
  	}
  	
  	if (client!=null) {
  		client.close();
  		client=null;
  	}
  	
  }
 
  /** 
   * Get the configuration information for this file store.
   * 
   * @return The configuration information for this file store.
   */
  public final Properties getConfiguration() {
  	return properties;
  }
  
  /**
   * Returns the API client.
   * 
   * @return The API client.
   */
  public final S3Client getClient() {
  	return client;
  }
  
  /**
   * Returns the bucket name.
   * 
   * @return The bucket name.
   */
  public final String getBucketName() {
  	return bucketName;
  }
  
  /**
   * Get type of store.
   * 
   * @return The type of store.
   */
  public final String getType() {
  	return "amazon";
  }
  
  /**
   * Get the filename prefix used in the file store for filenames in the format
   * "storetype://storename/" or "storetype:/storename/" for files located in the store.
   * 
   * @return The filename prefix used in the file store.
   */
  public final String getFileNamePrefix() {
  	return fileNamePrefix;
  }
  
  /**
   * Returns true if the store accepts files with the specified filename.
   * 
   * @return True if the store accepts files with the specified filename.
   */
  public final boolean acceptsFile(String fileName) {
  	// The match is case-sensitive and needs the trailing slash, so "am:/abc" itself is not
  	// accepted.
  	return fileName.startsWith(fileNamePrefix);
  }
  
  /**
   * Returns true if it is not possible to write into this file store.
   * 
   * @return True if it is not possible to write into this file store.
   */
  public final boolean isReadOnly() {
  	return readOnly;
  }
  
  /**
   * Convert a filename in the file store to an amazon object key.
   * 
   * @param fileName Name of file with prefix like "am:/storename/subfolder1/subfolder2/file.ext".
   */
  final String toKey(String fileName) {
  	// "am:/abc/x/y.txt" becomes key "x/y.txt". Names outside this store throw instead of being
  	// mapped to a wrong key.
  	if (!fileName.startsWith(fileNamePrefix)) {
  		throw new RuntimeException("AmazonCloudFileStore : Invalid filename '" + fileName + "'");
  	}
  	else {
  		return fileName.substring(fileNamePrefix.length());
  	}
  }
  
  /**
   * If the object cache for amazon objects gets too big, then remove items.
   * This must be synchronized before it is called.
   * 
   * @param cache The object cache.
   * @param storeName Name of the store.
   */
  private static void trimObjectCache(TreeMap<String,S3Object> cache, String storeName) {
    
    // When the limit is passed, the whole cache is cleared rather than single entries being
    // evicted. Trimming before each put keeps it at 5001 entries or fewer.
    int MAXIMUM_CACHE_SIZE = 5000;
    
    if (cache.size() > MAXIMUM_CACHE_SIZE) {
      // Clear the cache completely
      cache.clear();
      Message.print("AmazonCloudFileStore", "Trimming file-object cache of amazon storage '" + storeName + "'");
    }

  }
  
  /**
   * Get the list of files in a "folder" in the bucket.
   * 
   * @param prefix Prefix of key like "folder1/folder2/".
   * @return The list of objects within the prefix, or null when the listing fails.
   */
  private ArrayList<S3Object> listObjects(String prefix, boolean showDiagnostics) {
  
    try {
      ArrayList<S3Object> objectList = new ArrayList<S3Object>();
      
      if (showDiagnostics) {
        Message.print("AmazonCloudFileStore", "Listing files with prefix '" + prefix + "'");
      }
      
      ListObjectsRequest listObjectsRequest = ListObjectsRequest.builder().bucket(bucketName).prefix(prefix).build();
      ListObjectsResponse result = client.listObjects(listObjectsRequest);
      
      // Each response holds one page of keys; requests repeat with a marker until the listing is
      // no longer truncated.
      do {
        // Reset for each page. It stays null only if a truncated page had no contents.
        String lastKey = null;
        for (S3Object object: result.contents()) {
          objectList.add(object);
          lastKey = object.key();
        }
        // Without a delimiter S3 leaves nextMarker empty, so the fallback to the last key of the
        // page is the normal way to continue.
        if (!result.isTruncated()) {
          break;
        }
        String nextMarker = result.nextMarker();
        if (nextMarker == null) {
          // Fall back to the last key of this page as the next marker
          nextMarker = lastKey;
        }
        listObjectsRequest = listObjectsRequest.toBuilder().marker(nextMarker).build();
        result = client.listObjects(listObjectsRequest);
      } while (result != null);
      
      if (showDiagnostics) {
        Message.print("AmazonCloudFileStore", "Found " + objectList.size() + " files");
      }
      return objectList;
    }
    catch (Exception e) {
      Message.printError("AmazonCloudFileStore", e, "Error while listing objects '" + prefix + "'");
      return null;
    }
    
  }
  
  /**
   * Get the list of child folder prefixes in a parent prefix (folder).
   * 
   * @param prefix Prefix of key like "folder1/folder2/".
   * @return The list of child folder prefixes within the parent prefix.
   */
  private ArrayList<String> listChildPrefixes(String prefix, boolean showDiagnostics) {
  
    try {
      ArrayList<String> objectList = new ArrayList<String>();
      Message.print("AmazonCloudFileStore", "Listing children with prefix '" + prefix + "'");
      
      // With "/" as delimiter only the next folder level is returned. For prefix "a/" with keys
      // "a/b/c.txt" and "a/d.txt" the result is "a/b/".
      ListObjectsRequest listObjectsRequest = ListObjectsRequest.builder().bucket(bucketName)
                                         .prefix(prefix).delimiter("/").build();
      ListObjectsResponse result = client.listObjects(listObjectsRequest);
      do {
        for (CommonPrefix commonPrefix: result.commonPrefixes()) {
          objectList.add(commonPrefix.prefix());
        }
        if (!result.isTruncated()) {
          break;
        }
        // A delimiter is set here, so S3 supplies nextMarker for truncated pages.
        String nextMarker = result.nextMarker();
        listObjectsRequest = listObjectsRequest.toBuilder().marker(nextMarker).build();
        result = client.listObjects(listObjectsRequest);
      } while (result != null);

      Message.print("AmazonCloudFileStore", "Found " + objectList.size() + " children");
      return objectList;
    }
    catch (Exception e) {
      Message.printError("AmazonCloudFileStore", e, "Error while listing objects '" + prefix + "'");
      return new ArrayList<String>();
    }
    
  }
  
  /**
   * Find an S3 object in the bucket based on its key.
   * 
   * @param key The key to search for.
   */
  private S3Object findObject(String key) {
    
    // First check the cache of objects
    synchronized (objectCache) {
      // containsKey is used instead of get alone because a null value is a stored "not found"
      // answer and must be returned without listing the bucket again.
      if (objectCache.containsKey(key)) {
        // Found the object
        return objectCache.get(key);
      }
    }
    
    // If not found, search the bucket for the key
    ArrayList<S3Object> objectList = listObjects( key, false);
    if (objectList == null) {
      // Listing failed, so nothing is cached for this key
      return null;
    }
    
    for (S3Object object: objectList) {
      if (object.key().equals(key)) {
        synchronized (objectCache) {
          // Found the object.
          // First trim the cache if needed.
          trimObjectCache( objectCache, storeName );
          // Now add to the cache
          objectCache.put(key,object);
        }
        return object;
      }
    }
    
    // Once a missing key is cached as null, later lookups return null without asking the bucket.
    // An object created afterwards stays unseen until its entry is removed or the cache is
    // cleared.
    synchronized (objectCache) {
      // Object was not found, but we will put null in the cache and use this later
      // if we search again for the same object.
      // First trim the cache if needed.
      trimObjectCache( objectCache, storeName );
      // Now add to the cache
      objectCache.put(key,null);
    }
    return null;
  }

  /**
   * Clear the amazon object and local storage cache for a file.
   */
  final void forgetFile(String fileName) {
    // objectCache is a TreeMap and is not thread-safe, so every access locks on it. fileName here
    // is an object key without the store prefix, matching what findObject stores. The prefix is
    // added back for the file cache.
    synchronized (objectCache) {
      // Remove the amazon file object associated with the file
      objectCache.remove(fileName);
    }
    
    // Remove the locally cached byte[] content
    if (cache!=null) {
      // Filename with prefix
      cache.purgeFile(fileNamePrefix + fileName);
    }
  }

  //
  // -------------------------------- CacheContentProvider interface -------------------------
  //
  
  /**
   * List files for setup of file storage cache. Warning - this should be cached because it may be slower.
   */
  @Override
  public final String[] listFilesNonCached(String path) {
    
    // No delimiter is used, so files in deeper folders are listed too. The path is matched as
    // plain text, so "data" also matches "database.txt".
    ArrayList<S3Object> files = listObjects(toKey(path), true);
    if (files == null) {
      files = new ArrayList<S3Object>();
    }
    
    String[] fileNames = new String[files.size()];
    for (int i = 0; i < fileNames.length; i++) {
      S3Object file =  files.get(i);
      fileNames[i] = this.fileNamePrefix + file.key();
    }
    // Full names carrying the store prefix are sorted so the cache gets them in a stable order.
    Arrays.sort(fileNames);
    return fileNames;
    
  }

	/**
	 * List the files in a directory in the store.
	 * 
   * @param path Absolute path to list files in.
   * @return The array of absolute paths to files within the directory.
	 */
	public final String[] listFiles(String path) {
		return cache != null ? cache.listFiles(path) : listFilesNonCached(path);
	}

  /**
   * List child folders for setup of file storage cache. Warning - this should be cached because it may be slower.
   */
  @Override
  public final String[] listChildrenNonCached(String path) {
    
    ArrayList<String> folders = listChildPrefixes(toKey(path), true);
    
    String[] folderNames = new String[folders.size()];
    for (int i = 0; i < folderNames.length; i++) {
      String folder =  folders.get(i);
      // Common prefixes keep their trailing "/", giving names like "am:/abc/a/b/".
      folderNames[i] = this.fileNamePrefix + folder;
    }
    Arrays.sort(folderNames);
   return folderNames;
    
  }

  /**
   * List the child folders in another folder.
   * 
   * @param path Absolute path to list folders in.
   * @return The array of absolute paths to files within the directory.
   */
  public final String[] listChildren(String path) {
    return cache != null ? cache.listChildren(path) : listChildrenNonCached(path);
  }
  
  /**
   * Determine whether a file exists. This method will make a cloud API call and should be
   * wrapped by file cache.
   * @param fileName The name of the file to check.
   * @return True if the file exists, and false otherwise.
   */
  @Override
  public final boolean fileExistsNonCached(String fileName) {
    S3Object object = findObject( toKey(fileName) );
    if (object == null) {
      Message.print("AmazonCloudFileStore", "File '" + fileName + "' not found");
      return false;
    }
    else {
      Message.print("AmazonCloudFileStore", "File '" + fileName + "' found");
      return true;
    }
  }
  
  public final boolean fileExists(String fileName) {
    return cache != null ? cache.fileExists( fileName) : fileExistsNonCached(fileName);
  }

  /**
   * Determine the length of a file. This method will cause an amazon API call and should be
   * wrapped by the file cache.
   * @param fileName The name of the file to check.
   * @return The length of the file - caution - if the file does not exist, 0 is returned.
   * Ensure that a file is checked with fileExists() before calling this method.
   */
  @Override
  public final long getFileLengthNonCached(String fileName) {
    S3Object object = findObject( toKey(fileName) );
    if (object == null) {
      // A missing file and an empty file both give 0, so existence has to be checked first.
      return 0L;
    }
    else {
      return object.size();
    }
  }  
  
	public final long getFileLength(String fileName) {
		return cache != null ? cache.getFileLength(fileName) : getFileLengthNonCached(fileName);
	}

  /**
   * Set the length of a file.
   */
  public final void setFileLength(String fileName, long fileLength) {
    checkWritable();
    if (cache != null) cache.purgeFile(fileName);
  }
  
  /**
   * Determine when a file was last modified. This method will cause an amazon API call and should be
   * wrapped by the file cache.
   * @param fileName The name of the file to check.
   * @return The last modified time of the file in milliseconds - caution - if the file does not exist, 0 is returned.
   * Ensure that a file is checked with fileExists() before calling this method.
   */
  @Override
  public final long getFileLastModifiedNonCached(String fileName) {
    S3Object object = findObject( toKey(fileName) );
    if (object == null) {
      return 0L;
    }
    else {
      // lastModified is an Instant; it is converted here to epoch milliseconds.
      return object.lastModified().toEpochMilli();
    }
  }

  public final long getFileLastModified(String fileName) {
    return cache != null ? cache.getFileLastModified(fileName) : getFileLastModifiedNonCached(fileName);
  }

  /**
   * Copy a file in the file store.
   */
  public final boolean copyFile(String sourceFileName, String destFileName) throws Exception {
    
    checkWritable();
    
    String sourceFileKey = toKey(sourceFileName);
    String destFileKey = toKey(destFileName);
    
   // The same key is a no-op that reports success, and no copy request is sent.
   if (destFileKey.equals(sourceFileKey)) {
  	 // Already there
  	 return true;
   } 
   else {
     // findObject may answer from objectCache, including a cached "not found".
     S3Object object = findObject( sourceFileKey );
     if (object == null) {
    	 // Could not find object.
    	 return false;
     }
     else {
    	 // Copy the object.
    	 client.copyObject( CopyObjectRequest.builder().copySource(bucketName + "/" + sourceFileKey)
    			 .bucket(bucketName).key(destFileKey).build() );
    	 forgetFile(destFileKey);
    	 return true;
     }
   }
  }

  public final boolean deleteFile(String fileName) throws Exception {
    
    checkWritable();

    // Now delete the file from the Amazon S3 bucket
    // If this fails it should throw an exception.
    client.deleteObject( DeleteObjectRequest.builder().bucket(bucketName).key(toKey(fileName)).build() );
    
    // Remove the cached amazon object and the locally cached byte[] content
    forgetFile(toKey(fileName));
    
    return true;
  }

  public final boolean renameFile(String fromFileName, String toFileName) throws Exception {
    return false;
  }
  
  public final byte[] readFile(String fileName) throws Exception {
    // The length is cast to int, so a whole-file read is limited to lengths that fit in an int.
    return readFilePart( fileName, 0L, (int)getFileLength(fileName) );
  }
  
  /**
   * Read/download a range of bytes from a file.
   * @param fileName Name of file to download.
   * @param fileOffset Starting offset in the file to read.
   * @param contentLength Number of bytes to read.
   * @return Array of bytes being downloaded.
   */
  @Override
  public final byte[] readFileNonCached( String fileName, long fileOffset, int contentLength ) throws Exception {
    // Both checks run before any request, so a bad range never reaches the bucket.
    if (fileOffset < 0) {
      throw new IllegalArgumentException("AmazonCloudFileStore : Invalid fileOffset " + fileOffset);
    }
    if (contentLength < 0) {
      throw new IllegalArgumentException("AmazonCloudFileStore : Invalid contentLength " + contentLength);
    }
    // Returned early because an inclusive range of zero bytes cannot be written: offset 100 would
    // give "bytes=100-99".
    if (contentLength == 0) {
      return new byte[0];
    }
    
    // The byte range includes both its first and last offset
    GetObjectRequest getObjectRequest = GetObjectRequest.builder().bucket(bucketName).key(toKey(fileName))
                                              .range("bytes=" + (fileOffset) + "-" + (fileOffset + contentLength - 1L) ).build();
    
    // With fileOffset 100 and contentLength 50 the range asks for "bytes=100-149", which is
    // exactly 50 bytes.
    ResponseBytes<GetObjectResponse> objectPortion = client.getObjectAsBytes(getObjectRequest);
    if (objectPortion == null) {
      throw new RuntimeException("AmazonCloudFileStore : File '" + fileName + "' not found");
    }
    byte[] bytes = objectPortion.asByteArray();
    // A range that runs past the end of the object comes back shorter, so a short read raises an
    // error instead of returning a partial array.
    if (bytes.length != contentLength) {
      throw new RuntimeException("AmazonCloudFileStore : Expected " + contentLength +
          " content length, not " + bytes.length + " from file '" + fileName + "'");
    }
    Message.print("AmazonCloudFileStore", "Downloaded '" + fileName + "' range (" + fileOffset +
        "-" + (fileOffset + contentLength - 1L) + ") size " + contentLength);

    return bytes;
    
  }
  
  public final byte[] readFilePart( String fileName, long fileOffset, int contentLength ) throws Exception {
    return cache != null ? cache.readFile( fileName, fileOffset, contentLength )
                         : readFileNonCached( fileName, fileOffset, contentLength );
  }

  /**
   * Throws an exception if the store is read-only.
   */
  private void checkWritable() {
    if (readOnly) {
      throw new RuntimeException("AmazonCloudFileStore : This store '" + storeName + "' is read-only");
    }
  }

  public final void writeFile(String fileName, byte[] bytes) throws Exception {
    checkWritable();
    if (cache != null) cache.purgeFile(fileName);
  }

  public final void writeFileStream(String fileName, InputStream inStream, boolean append) throws Exception {
    checkWritable();
    if (cache != null) cache.purgeFile(fileName);
  }

  public final PartialFile writePartialFile(String fileName, long fileLength) throws Exception {
    
    checkWritable();
    
    // Remove the object from the cache
    if (cache != null) {
    	cache.purgeFile(fileName);
    }
    
    // The size limit is checked before choosing a part size, so calculatePartSize only sees
    // lengths within the limit.
    long maxFileSize = AmazonPartialFile.getMaxFileSize();
    if (fileLength > maxFileSize) {
      throw new RuntimeException("AmazonCloudFileStore : File length " +
          fileLength + " exceeds maximum object size of " + maxFileSize);
    }
    // Choose a part size for the file length
    int partSize = AmazonPartialFile.calculatePartSize(fileLength);
    // The part count follows from the length and the chosen part size, and is passed to
    // AmazonPartialFile together with them.
    int partCount = PartialFile.getFilePartCount(fileLength, partSize);
    return new AmazonPartialFile(this, fileName, fileLength, partSize, partCount);
  }
  
  public final boolean canModifyFile(String fileName) throws Exception {
	// Modification is allowed exactly when the store is writable, the same rule checkWritable
	// enforces.
	if (!readOnly) {
		return true;
	}
	else {
		return false;
	}
  }

  public final void modifyFile(String fileName, long fileOffset,
      byte[] bytesToReplace, int incomingOffset, int contentLength) throws Exception {
    checkWritable();
    if (cache != null) cache.purgeFile(fileName);
  }

  public final InputStream openInputStream(String fileName) throws Exception {
	// Return an implementation of a paged file input stream with a page size of 4096 bytes
	return new PagedFileInputStream(fileName,getFileLength(fileName),0L,
			4096);
  }

  public final OutputStream openOutputStream(String fileName) throws Exception {
    checkWritable();
    if (cache != null) cache.purgeFile(fileName);
    return null;
  }

  public final BufferedReader readTextFile(String fileName) throws Exception {
    return new BufferedReader(new InputStreamReader(openInputStream(fileName)),
        4096);
  }

  public final BufferedWriter writeTextFile(String fileName) throws Exception {
    return new BufferedWriter(new OutputStreamWriter(openOutputStream(fileName)),
        4096);
  }
	
  //
  // -------------------------------- FileStore extension interface -------------------------
  //
  
  /**
   * Create the amazon cloud file stores defined in system configuration files
   * named "config/amazon.store.xxxx.ini". The stores will be added to the list
   * of stores in the file system that is active.
   */
  public static void createStores() {
    
    // This static flag makes only the first call scan the config folder. The flag is set before
    // any store is built, so stores that fail are not retried.
    if (storesCreated) {
      // Don't do it again
      return;
    }
    
  	storesCreated = true;

  	String[] fileList = Files.listFiles(new File(Settings.replaceMetaMappings
        ("<SYSTEMPATH>/config")), "*.ini", false);
    for (String fileName : fileList) {
      // Each config file has its own try block, so one failing store does not stop the others from
      // being created.
      try {
        File file = new File(fileName);
        if (!file.getName().startsWith("amazon.store.")) {
          continue;
        }
        if (!file.getName().endsWith(".ini")) {
          continue;
        }
  	    // 13 is the length of "amazon.store.", so "amazon.store.abc.ini" leaves "abc.ini" before
  	    // the extension is trimmed.
  	    String storeName = Files.trimExtension(file.getName().substring(13));
  	  	
  	    // A file named "amazon.store..ini" gives an empty store name and is skipped.
  	    if (storeName.length() == 0) {
  	    	// Silently ignore
  	    }
        else {
        	// Create the file store
          FileStore store = new AmazonCloudFileStore(storeName,null);
          FileSystem.addStore(store);
        }
      }
      catch (Exception e) {
        Message.printError("AmazonCloudFileStore", e, "Error while creating file store '" + fileName + "'");
      }
    }
    
  }
   
  /**
   * Main program for testing.
   * @param args
   */
  public static void main(String[] args) {
  	
    try {
      Start.init(args);
      
      // Properties are null, so this needs the matching amazon.store config file under the system
      // path.
      AmazonCloudFileStore cfs = new AmazonCloudFileStore("3dm-live-storage-sin1",null);
      FileSystem.addStore(cfs);
      
      String[] files = cfs.listFiles(cfs.getFileNamePrefix() + "org-2/res-936/data");
      for (String file : files) {
      	Message.print("AmazonCloudFileStore", "Found file '" + file + "'");
      }
      
      BufferedReader teststream = cfs.readTextFile(cfs.getFileNamePrefix() +
          "org-2/res-936/data/affligem_percelen.ord");
      String line;
      while ((line = teststream.readLine()) != null) {
      	Message.print("AmazonCloudFileStore", "Read line '" + line + "'");
      }
      teststream.close();
      
      cfs.close();
      
      Start.exit(0);
    }
    catch (Exception e) {
  	  Message.printError("AmazonCloudFileStore", e, "Error");
      Start.exit(1);
    }
  }
  
}
