package com.torvibex.tool.io;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Strings;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.promise.APromise;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Interface to a local or remote file system.<br>
 * <br>
 * The file system is composed of one or several {@link FileStore} objects.
 * Calls to the FileSystem static methods are delegated to the correct store
 * based on the file name.<br>
 * Most file names can be a simple path to a file in the host's file system.
 * 
 */
public final class FileSystem
{
	//prevent instantiation
	private FileSystem() {}
	

	/**
	 * Registered stores, searched in insertion order by getStore. The local store is never in this
	 * list and serves only as the fallback.
	 */
	private final static ArrayList<FileStore> stores = new ArrayList<FileStore>();
	/**
	 * Single shared local store. isLocalFile compares against this exact instance, so any other
	 * LocalFileStore added with addStore does not count as local.
	 */
	private final static FileStore localStore = new LocalFileStore();
	
	/**
	 * Add a file store.<br>
	 * 
	 * @param store the store to add
	 * @exception RuntimeException if the store is a {@link GlobalFileStore}
	 */
	public static void addStore(FileStore store)
	{
		// A GlobalFileStore can never be registered here, whatever its acceptsFile answers.
		if (store instanceof GlobalFileStore)
			throw new RuntimeException("FileSystem : Cannot add a GlobalFileStore instance");
			
		// Duplicates are not checked. Adding the same store twice registers it twice, and the
		// first copy shadows the second in getStore.
		stores.add(store);
	}
	
	/**
	 * Remove a file store.<br>
	 * 
	 * @param store the store to remove
	 */
	public static void removeStore(FileStore store)
	{
		// Removes only the first occurrence, so a store added twice stays registered once.
		stores.remove(store);
	}
	
	/**
	 * Return the file stores registered in the file system (excluding the local store).<br>
	 * 
	 * @return list of file stores
	 */
	public static FileStore[] listStores()
	{
		// Returns a copy, so changes to the array do not change the registry.
		return stores.toArray(new FileStore[0]);
	}
	
	/**
	 * Return the file store that handles the file.<br>
	 * 
	 * @param fileName Whole path of the file to handle.
	 * @return File store that handless the file.
	 */
	public static FileStore getStore(String fileName)
	{
		// The first store whose acceptsFile returns true wins. Order of registration matters when
		// several stores accept the same name.
		for (int i=0; i<stores.size(); ++i)
			if (stores.get(i).acceptsFile(fileName))
				return stores.get(i);
		
		// No registered store claimed the name, so it is treated as a host path.
		return localStore;
	}
	
	/**
	 * Return the asynchronous (async) wrapper of the file store that 
	 * handles the file.
	 * 
	 * @param fileName Whole path of the file to handle.
	 * @return Asynchronous file store that wraps the file store that 
	 * handless the file.
	 */
	public static AsyncFileStore getAsyncStore(String fileName)  
		 
	{
		// A new wrapper is requested on every call. Calls are routed by the same rules as
		// getStore.
		return AsyncWrapper.wrap(getStore(fileName));
	}
	
	/**
	 * Return true if the file name represents a file in the host's
	 * file system.<br>
	 * 
	 * @param fileName Name of the file to test.
	 * @return true if the file is a file in the local file system, false
	 * 		otherwise (remote file).
	 */
	public static boolean isLocalFile(String fileName)
	{
		FileStore fs;
		// Identity test. A name claimed by a registered store is not local, even if that store is
		// itself a LocalFileStore.
		if ((fs = getStore(fileName)) == localStore)
			return true;
		
		return false;
	}
	
	/**
	 * Return the file store for local files.<br>
	 * 
	 * @return File store handler for the local file system.
	 */
	public static FileStore getLocalFileStore()
	{
		return localStore;
	}
	
	/**
	 * Return true if the file store handling the file is read-only.<br>
	 * 
	 * @param fileName Name of the file to test.
	 * @return true if the file store handling the file is read-only, false otherwise.
	 */
	public static boolean isReadOnly(String fileName)
	{
		return getStore(fileName).isReadOnly();
	}
	
	/**
	 * If the file is a local file, resolve it to the corresponding local path,
	 * otherwise do nothing.<br>
	 * 
	 * @param fileName Name of the file to process.
	 * @return Processed file name
	 */
	public static String processLocalFileName(String fileName)
	{
		// Only local names are rewritten. Names owned by other stores are returned unchanged.
		if (isLocalFile(fileName))
			fileName = ((LocalFileStore)localStore).resolvePath(fileName);
		return fileName;
	}

	/**
	 * Returns the parent directory of a file (without a "\" or "/" at the end),
	 * or null if file path does not have a parent.<br>
	 * 
	 * @param fileName Whole path of the file to handle.
	 * @return Name of the parent file, or null.
	 */
	public static String getParentFile(String fileName)
	{
		// Both separator kinds are honoured, whichever comes last wins. For example,
		// "c:\dir/sub\f.txt" gives "c:\dir/sub".
		int backslashIndex = Strings.lastIndexOf(fileName, "\\");
		int slashIndex = Strings.lastIndexOf(fileName, "/");
		int sepIndex = backslashIndex > slashIndex ? backslashIndex : slashIndex;
		// A bare name such as "f.txt" has no parent. "/f.txt" gives "" rather than null.
		if (sepIndex < 0)
			return null;
		return Strings.substring(fileName, 0, sepIndex);
	}
	
	/**
	 * Returns the sibling file of a file, with same path but new file name.<br>
	 * 
	 * @param fileName Name of an existing file.
	 * @param newName New name of the file (file path will stay the same).
	 * @return Name for the sibling file.
	 */
	public static String getSiblingFile(String fileName, String newName)
	{
		int backslashIndex = Strings.lastIndexOf(fileName, "\\");
		int slashIndex = Strings.lastIndexOf(fileName, "/");
		int sepIndex = backslashIndex > slashIndex ? backslashIndex : slashIndex;
		// Without a separator the new name is returned alone, with no directory.
		if (sepIndex < 0)
			return newName;
		else
		{
			// The separator is kept. For example, "dir/a.txt" with "b.txt" gives "dir/b.txt".
			String parentDirectory = Strings.substring(fileName, 0, sepIndex + 1);
			return parentDirectory + newName;
		}
	}
	
	/**
	 * Returns the name of a file, without path information.<br>
	 * 
	 * @param fileName Name of an existing file.
	 * @param includeExtension true to include the file extension, false
	 * 		to return only the file name without extension.
	 * @return File name without path, and optionally without extension.
	 */
	public static String getName(String fileName, boolean includeExtension)
	{
		int backslashIndex = Strings.lastIndexOf(fileName, "\\");
		int slashIndex = Strings.lastIndexOf(fileName, "/");
		int sepIndex = backslashIndex > slashIndex ? backslashIndex : slashIndex;
		// Only the last segment is kept, so "a/b\c.txt" gives "c.txt".
		if (sepIndex >= 0)
			fileName = Strings.substringFrom(fileName, sepIndex + 1);
		
		if (!includeExtension)
		{
			// Only the last extension is removed, so "arch.tar.gz" gives "arch.tar", and ".hidden"
			// gives "".
			int pointIndex = Strings.lastIndexOf(fileName, ".");
			if (pointIndex >= 0)
				fileName = Strings.substring(fileName, 0, pointIndex);
		}
		
		return fileName;
	}
	
	/**
	 * Returns the extension of a file name, without the "." (or an empty
	 * string if the file has no extension).<br>
	 * 
	 * @param fileName Name of the file.
	 * @return Name of the file extension.
	 */
	public static String getExtension(String fileName) 
	{
		// The extension is looked up in the name only, so a dot in a directory name
		// ("v1.2/readme") does not count.
		String name = getName(fileName, true);
		int pointIndex = Strings.lastIndexOf(name, ".");
		if (pointIndex < 0)
			return "";
		else
			return Strings.substringFrom(name, pointIndex + 1);
	}
	
	/**
	 * Returns a file name with a new extension.<br>
	 * 
	 * @param fileName Name of the file.
	 * @param newExtension New extension of the file (with or without ".").
	 * @return Name of the file with a new extension.
	 */
	public static String replaceExtension(String fileName, String newExtension) 
	{
		// One leading dot is dropped so that "csv" and ".csv" both give "a.csv".
		if (Strings.startsWith(newExtension, "."))
			newExtension = Strings.substringFrom(newExtension, 1);
			
		String name = getName(fileName, true);
		int pointIndex = Strings.lastIndexOf(name, ".");
		// A name without an extension is returned unchanged; no extension is added.
		if (pointIndex < 0)
			return fileName;
		else
			return getSiblingFile(fileName, Strings.substring(name, 0, pointIndex + 1) + newExtension);
	}
	
	/**
	 * Return a new file name with a different extension. If the file has an extension,
	 * the part from the last "." is replaced with the new extension as given.<br>
	 * 
	 * @param fileName Name of the file.
	 * @param newExtension New extension of the file (including the "." if one is wanted).
	 * @return Name of the file with a new extension.
	 */
	public static String replaceExtension2(String fileName, String newExtension) 
	{
		String name = getName(fileName, true);
		int pointIndex = Strings.lastIndexOf(name, ".");
		// As in replaceExtension, a name with no dot is returned unchanged.
		if (pointIndex < 0)
			return fileName;
		else
			return getSiblingFile(fileName, Strings.substring(name, 0, pointIndex) + newExtension);
	}
	
	/**
	 * Returns the name of a file without extension or ".".<br>
	 * 
	 * @param fileName Name of the file.
	 * @return Name of the file without extension or ".".
	 */
	public static String trimExtension(String fileName) 
	{
		// Rebuilds the path around the name without its last extension. For example, "dir/a.b.txt"
		// gives "dir/a.b".
		return getSiblingFile(fileName, getName(fileName, false));
	}
	
	/**
	 * Return a display representation of a file length (in bytes).<br>
	 * The method makes it easier to display the size of very large files.
	 * 
	 * @param lengthBytes File length, as a long.
	 * @return String representation of the file length.
	 */
	public static String getDisplayFileLength(long lengthBytes)
	{
		// Decimal units (1000, not 1024). Each step divides once and moves to the next unit.
		long k1000 = Numbers.intToLong(1000);
			
		// For example, 999 gives "999 byte" and 3,000,000 gives "3 Mbyte".
		if (Numbers.compareLong(lengthBytes, k1000) < 0)
			return lengthBytes + " byte";
		
		lengthBytes = Numbers.divLong(lengthBytes, k1000);
		if (Numbers.compareLong(lengthBytes, k1000) < 0)
			return lengthBytes + " Kbyte";
		
		lengthBytes = Numbers.divLong(lengthBytes, k1000);
		if (Numbers.compareLong(lengthBytes, k1000) < 0)
			return lengthBytes + " Mbyte";
		
		lengthBytes = Numbers.divLong(lengthBytes, k1000);
		if (Numbers.compareLong(lengthBytes, k1000) < 0)
			return lengthBytes + " Gbyte";
		
		lengthBytes = Numbers.divLong(lengthBytes, k1000);
		if (Numbers.compareLong(lengthBytes, k1000) < 0)
			return lengthBytes + " Tbyte";
		
		// Petabytes are the last unit, so larger values show more than three digits.
		lengthBytes = Numbers.divLong(lengthBytes, k1000);
		return lengthBytes + " Pbyte";
	}

	/**
	 * Return an array of file names in the folder.<br>
	 * 
	 * @param directoryName Whole path of the folder.
	 * @return Array of full path and file names.
	 */
	public static String[] listFiles(String directoryName)
	{
		// The directory name alone picks the store.
		return getStore(directoryName).listFiles(directoryName);
	}
	
	/**
	 * Return asynchronously an array of file names in the folder.<br>
	 * 
	 * @param directoryName Whole path of the folder.
	 * @return Array of full path and file names.
	 * @throws Exception
	 */
	public static APromise<String[]> listFilesAsync(String directoryName) throws Exception
	{
		return getAsyncStore(directoryName).listFilesAsync(directoryName);
	}
	
	/**
	 * Return an array of the file and directory names that are children of this directory.<br>
	 * 
	 * @param directoryName Whole path of the folder.
	 * @return Array of file and directory names.
	 */
	public static String[] listChildren(String directoryName)
	{
		return getStore(directoryName).listChildren(directoryName);
	}
	
	/**
	 * Return asynchronously an array of the file and directory names that are children 
	 * of this directory.<br>
	 * 
	 * @param directoryName Whole path of the folder.
	 * @return Array of file and directory names.
	 * @throws Exception
	 */
	public static APromise<String[]> listChildrenAsync(String directoryName) throws Exception
	{
		return getAsyncStore(directoryName).listChildrenAsync(directoryName);
	}

	/**
	 * Return true if the file or directory exists.<br>
	 * Alias for {@link #fileExists(String)}.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return true if the file exists, false otherwise.
	 */
	public static boolean exists(String fileName)
	{
		return fileExists(fileName);
	}
	
	/**
	 * Return asynchronously if the file or directory exists.<br>
	 * Alias for {@link #fileExistsAsync(String)}.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return true if the file exists, false otherwise.
	 * @throws Exception
	 */
	public static APromise<Boolean> existsAsync(String fileName) throws Exception
	{
		return fileExistsAsync(fileName);
	}
	
	/**
	 * Return true if the file exists.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return true if the file exists, false otherwise.
	 */
	public static boolean fileExists(String fileName)
	{
		return getStore(fileName).fileExists(fileName);
	}
	
	/**
	 * Return asynchronously if the file exists.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return true if the file exists, false otherwise.
	 * @throws Exception
	 */
	public static APromise<Boolean> fileExistsAsync(String fileName) throws Exception
	{
		return getAsyncStore(fileName).fileExistsAsync(fileName);
	}
	
	/**
	 * Return the file length, in bytes.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return file length.
	 */
	public static long getFileLength(String fileName)
	{
		return getStore(fileName).getFileLength(fileName);
	}
	
	/**
	 * Return asynchronously the file length, in bytes.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return file length.
	 * @throws Exception
	 */
	public static APromise<Long> getFileLengthAsync(String fileName) throws Exception
	{
		return getAsyncStore(fileName).getFileLengthAsync(fileName);
	}
	
	/**
	 * Set the current length of the file.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param fileLength New length of the file, in bytes.
	 */
	public static void setFileLength(String fileName, long fileLength) throws Exception
	{
		// Handles kept open by stores are released first, so the resize is not blocked by a cached
		// read handle.
		releaseFile(fileName);
		getStore(fileName).setFileLength(fileName, fileLength);
	}
	
	/**
	 * Return the file modification time, as reported by the file store.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return The file last modified time.
	 */
	public static long getFileLastModified(String fileName)
		
	{
		return getStore(fileName).getFileLastModified(fileName);
	}
	
	/**
	 * Return asynchronously a promise on the file last modified time.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return A promise on the file last modified time.
	 * @throws Exception
	 */
	public static APromise<Long> getFileLastModifiedAsync(String fileName) throws Exception
	{
		return getAsyncStore(fileName).getFileLastModifiedAsync(fileName);
	}
	
	/**
	 * Copy a file, using the store that handles the source file.<br>
	 * 
	 * @param sourceFileName Name of the source file.
	 * @param targetFileName Name of the target file (different from the source).
	 * @return true if the file was copied successfully, false otherwise.
	 * @throws Exception
	 */
	public static boolean copyFile(String sourceFileName, String targetFileName) throws Exception
	{
		// Only the source name picks the store. The target is handed to that same store, even if
		// another store would accept it.
		return getStore(sourceFileName).copyFile(sourceFileName, targetFileName);
	}
	
	/**
	 * Delete a file.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return true if the file was deleted, false otherwise.
	 * @throws Exception
	 */
	public static boolean deleteFile(String fileName) throws Exception
	{
		// A release failure is only logged, so the delete is still attempted.
		releaseFile(fileName);
		return getStore(fileName).deleteFile(fileName);
	}
	
	/**
	 * Rename a file, using the store that handles the source file.<br>
	 * 
	 * @param sourceFileName Name of the source file.
	 * @param targetFileName Name of the target file (different from the source).
	 * @return true if the file was renamed, false otherwise.
	 * @throws Exception
	 */
	public static boolean renameFile(String sourceFileName, String targetFileName) throws Exception
	{
		// Only the source is released here. The store decides what to do with an open target.
		releaseFile(sourceFileName);
		return getStore(sourceFileName).renameFile(sourceFileName, targetFileName);
	}
	
	/**
	 * Return whole file contents in an array of bytes.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Whole file contents as a byte array.
	 * @throws Exception
	 */
	public static byte[] readFile(String fileName) throws Exception
	{
		return getStore(fileName).readFile(fileName);
	}
	
	/**
	 * Return asynchronously whole file contents in an array of bytes.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Whole file contents as a byte array.
	 * @throws Exception
	 */
	public static APromise<byte[]> readFileAsync(String fileName) throws Exception
	{
		return getAsyncStore(fileName).readFileAsync(fileName);
	}
	
	/**
	 * Read a part of the file, from an offset.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param offset Offset from the beginning of the file.
	 * @param length Number of bytes to read.
	 * @return Contents of the part of the file.
	 * @throws Exception
	 */
	public static byte[] readFilePart(String fileName, long offset, int length) throws Exception
	{
		byte[] part;
		// Stores must return exactly the requested length. A short or long read is turned into an
		// exception, never a truncated array.
		if ((part = getStore(fileName).readFilePart(fileName, offset, length)).length != length)
			throw new RuntimeException
				("FileSystem : File store for '" + fileName + "' returned " + part.length + 
				" bytes for requested " + length);
		return part;
	}
	
	/**
	 * Read a set of parts of a file.<br>
	 * This method does not work with files stored in different file stores. In other 
	 * words, it won't be able to read parts of files which handled by different 
	 * file stores. 
	 * In that case, the parts must be loaded separately using {@link #readFilePart}.<br>
	 * 
	 * @param fileParts Array of file parts to load. The store that handles the
	 * 		first part's file reads all the parts.
	 * @return Array of file parts, with their contents.
	 * @throws Exception
	 */
	public static FilePart[] readFileParts(FilePart[] fileParts) throws Exception
	{
		//check that we have at least one part
		if (fileParts.length == 0)
			return new FilePart[0];
		
		//look for the store that handles the first part's file
		FileStore fs;
		// The first part's file decides the store for every part. An empty array returns an empty
		// result without touching any store.
		String fileName = fileParts[0].getFileName();
		fs = getStore(fileName);
	
		//let the file store implementation read the file part.
		return fs.readFileParts(fileParts);
	}
	
	/**
	 * Read asynchronously a part of the file, from an offset.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param offset Offset from the beginning of the file.
	 * @param length Number of bytes to read.
	 * @return Contents of the part of the file.
	 * @throws Exception
	 */
	public static APromise<byte[]> readFilePartAsync(String fileName, long offset, int length) throws Exception
	{
		return getAsyncStore(fileName).readFilePartAsync(fileName, offset, length);
	}
	
	/**
	 * Read a part of a file into an existing array of bytes.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param offset Offset from the beginning of the file.
	 * @param length Number of bytes to read (nothing is read if not positive).
	 * @param target Array of bytes where to copy the part of the file.
	 * @param targetStart Offset in the target array where to copy the part.
	 * @return The target array.
	 * @throws Exception
	 */
	public static byte[] readFilePartInto(String fileName, long offset, int length, 
		byte[] target, int targetStart) throws Exception
	{
		//read the file part
		if (length > 0)
		{
			// Goes through readFilePart, so the length check applies and the copy never reads past
			// the returned array.
			byte[] part = readFilePart(fileName, offset, length);
			// target must have room for targetStart + length bytes.
			if (part != null)
				Numbers.byteArrayCopy(part, 0, target, targetStart, length);
		}
		return target;
	}
	
	/**
	 * Read asynchronously a part of a file into an existing array of bytes.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param offset Offset from the beginning of the file.
	 * @param length Number of bytes to read.
	 * @param target Array of bytes where to copy the part of the file.
	 * @param targetStart Offset in the target array where to copy the part.
	 * @return A promise that gets fulfilled when the part of the file has been read
	 * @throws Exception
	 */
	public static APromise<Boolean> readFilePartIntoAsync(final String fileName, long offset, 
		final int length, final byte[] target, final int targetStart) throws Exception
	{
		//read the file part
		return readFilePartAsync(fileName, offset, length).then
			(new APromise.Fulfill<byte[], Boolean>()
			{
				   @Override
				   public Boolean fulfilled(byte[] part) throws Exception
				   {
					   // Unlike the synchronous version, the length of the returned part is not
					   // checked here before copying.
					   Numbers.byteArrayCopy(part, 0, target, targetStart, length);
				   
					   // The promise resolves to true once the bytes are in target.
					   return true;
				   }
			 }, null);
	}
	
	/**
	 * Read the parts of a file into a set of byte arrays. Each 
	 * array is filled with a single part of the file.<br>
	 * 
	 * @param contents In argument/out argument: structure with file parts.
	 * 		Will be filled with the contents of each part.
	 * @return File contents structure filled with the data read from the file.
	 * @throws Exception Exception if the file could not be read
	 */
	public static FileContents readFileContents(FileContents contents) throws Exception
	{
		//check that we have at least one part
		if (contents.getPartCount() == 0)
		{
			// An empty request still gets a non-null, empty contents list.
			contents.setPartContents(new ArrayList<byte[]>());
			return contents;
		}
	
		//look for the filestore that handles the first part's file
		FileStore fs;
		// The first part's file picks the store. That store receives all parts, even those named
		// in other stores.
		String fileName = contents.getPartFileName(0);
		fs = getStore(fileName);
		
		//read all file part contents
		return fs.readFileContents(contents);
	}
	
	/**
	 * Read asynchronously the parts of a file into a set of byte arrays. Each 
	 * array is filled with a single part of the file.<br>
	 * 
	 * @param contents In argument/out argument: structure with file parts.
	 * 		Will be filled with the contents of each part.
	 * @return File contents structure filled with the data read from the file.
	 * @throws Exception Exception if the file could not be read
	 */
	public static APromise<FileContents> readFileContentsAsync(FileContents contents) throws Exception
	{
		//check that we have at least one part
		if (contents.getPartCount() == 0)
			return APromise.promise(contents);
	
		//look for the filestore that handles the first part's file
		AsyncFileStore fs;
		// With no parts the contents object is returned as-is. Unlike readFileContents, its part
		// contents are not set.
		String fileName = contents.getPartFileName(0);
		fs = getAsyncStore(fileName);
		
		//read all file part contents
		return fs.readFileContentsAsync(contents);
	}
	
	/**
	 * Write an array of bytes into a file. The contents of the file
	 * is replaced by the contents of the array.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param fileContent Data to write to the file.
	 * @throws Exception
	 */
	public static void writeFile(String fileName, byte[] fileContent) throws Exception
	{
		// Cached handles are released so the store can replace the file.
		releaseFile(fileName);
		getStore(fileName).writeFile(fileName, fileContent);
	}
	
	/**
	 * Write an input stream into a file. The contents of the file
	 * is replaced by the contents of the stream.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param input Input stream to get the contents of the file with.
	 * @param closeInput true to close the input stream at the end of the method.
	 * @throws Exception
	 */
	public static void writeFileStream(String fileName, InputStream input, boolean closeInput) throws Exception
	{
		// Cached handles are released before the stream is copied over the file.
		releaseFile(fileName);
		getStore(fileName).writeFileStream(fileName, input, closeInput);
	}
	
	/**
	 * Return a {@link PartialFile} that will be used to write a file "piece by piece".<br>
	 * 
	 * @param fileName Whole file name.
	 * @param fileLength Size of the whole file, once all parts have been written.
	 * @return Partial file abstraction, to write the file.
	 * @throws Exception
	 */
	public static PartialFile writePartialFile(String fileName, long fileLength) throws Exception
	{
		// The file is released before the partial writer is created, so no cached read handle
		// stays open on it.
		releaseFile(fileName);
		return getStore(fileName).writePartialFile(fileName, fileLength);
	}
	
	/**
	 * Return true if the file can be modified in place with {@link #modifyFile}.<br>
	 * 
	 * @param filePath Whole file name.
	 * @return true if the file can be modified in place, false otherwise.
	 * @throws Exception 
	 */
	public static boolean canModifyFile(String filePath) throws Exception
	{
		// Answered by the store that owns the path; modifyFile should only be used when this is
		// true.
		return getStore(filePath).canModifyFile(filePath);
	}
	
	/**
	 * Modify a file "piece by piece", by writing new data
	 * to a portion of the file.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param filePosition Start position in file of the write operation.
	 * @param data Data to write.
	 * @param dataOffset Offset within the data array where to start reading.
	 * @param dataLength Number of bytes to read and write.
	 * @throws Exception
	 */
	 
	public static void modifyFile(String fileName, long filePosition, 
		byte[] data, int dataOffset, int dataLength) 
		 throws Exception
	{
		// Releasing first means later reads reopen the file and see the written bytes.
		releaseFile(fileName);
		getStore(fileName).modifyFile(fileName, filePosition, data, dataOffset, dataLength);
	}

	/**
	 * Return an input stream that will allow reading the file. The stream must be closed
	 * in order to close the handle to the file.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Input stream to read from the file.
	 * @throws Exception
	 */
	public static InputStream openInputStream(String fileName) throws Exception
	{
		// Reads do not release cached handles.
		return getStore(fileName).openInputStream(fileName);
	}
	
	/**
	 * Return an output stream that will allow writing to the file.
	 * The stream must be closed or not all the data may have
	 * been written to the file.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Output stream to write from the file.
	 * @throws Exception
	 */
	public static OutputStream openOutputStream(String fileName) throws Exception
	{
		// The file is released before the stream is opened, so a cached handle does not keep it
		// open.
		releaseFile(fileName);
		return getStore(fileName).openOutputStream(fileName);
	}

	/**
	 * Return a text file reader.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Text file reader.
	 * @throws Exception
	 */
	public static BufferedReader readTextFile(String fileName) throws Exception
	{
		return getStore(fileName).readTextFile(fileName);
	}
	
	/**
	 * Return asynchronously a text file reader (with UTF-8 character set).<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Text file reader, or null if the file contents could not be read.
	 * @throws Exception
	 */
	public static APromise<BufferedReader> readTextFileAsync(String fileName) throws Exception
	{
		// Text is decoded as UTF-8 here, whatever encoding the store's readTextFile would use.
		return 
				readFileAsync(fileName).then(new APromise.Fulfill<byte[], BufferedReader>()
				{
					@Override
					public BufferedReader fulfilled(byte[] contents) throws Exception
					{
						//compute the stream to read the file
				        if (contents == null)
				        	return null;
				        // A missing file (null contents) gives a null reader rather than a failed
				        // promise.
				        ByteArrayInputStream in = new ByteArrayInputStream(contents, 0, contents.length);
						BufferedReader br =  new BufferedReader(
						           new InputStreamReader(in, "UTF-8"));
						return br;
					}
				}, null);
	}

	/**
	 * Return a text file writer.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Text file writer.
	 * @throws Exception
	 */
	public static BufferedWriter writeTextFile(String fileName) throws Exception
	{
		releaseFile(fileName);
		return getStore(fileName).writeTextFile(fileName);
	}
	
	
	///////////////////////////////////////////////////////////////////////
	//convenience methods not requiring different implementation per filestore
	
	/**
	 * Return the file contents as a text file, and split lines into an array.
	 * Helper method that is equivalent to calling {@link #readTextFile(String)}
	 * and reading the file line per line.<br>
	 * 
	 * This convenience method cannot be used for very large files as the lines
	 * of the text file will be stored in memory. 
	 * 
	 * @param fileName Whole file name.
	 * @return ArrayList of the lines in the file, or null if no reader is returned.
	 * @throws Exception
	 */
	public static ArrayList<String> readWholeTextFile(String fileName) throws Exception
	{
		BufferedReader br;
		// A store may return null for a file it cannot open; callers then get null, not an empty
		// list.
		if ((br = readTextFile(fileName)) == null)
			return null;
			
        ArrayList<String> fileLines = new ArrayList<String>();
        // Line terminators are stripped by readLine. An empty file gives an empty list.
        for (String line; (line = br.readLine()) != null; )
        	fileLines.add(line);
		br.close();

		return fileLines;
	}
	
	/**
	 *	Write an entire text file (from an array of lines). This creates
	 *	the file, or overwrites the file if there is already
	 *	one with this name.<br>
	 *	This method should be used with reasonnably-sized files only, as the lines 
	 *	need to be stored in an array before they can be written.
	 * 
	 * @param fileName Whole file name.
	 * @param lines List of lines to write to the text file.
	 * @throws Exception
	 */
	public static void writeWholeTextFile(String fileName, ArrayList<String> lines) throws Exception
	{
		releaseFile(fileName);
		// writeTextFile also releases the file, so the handle is closed before the writer opens.
		BufferedWriter bw = writeTextFile(fileName);
		for (String line: lines)
		{
			bw.write(line);
			// Every line, including the last, ends with the platform line separator.
			bw.newLine();
		}
		// Closing flushes the buffer. Without it the tail of the file may be lost.
		bw.close();
	}
	
	/**
	 * Default implementation of {@link FileStore#readFileContents} that can be used by 
	 * most implementations.<br>
	 * 
	 * @param fileContents The set of file parts (or portions of files) to read. 
	 * 		Each part can be located in a different file.
	 * @return File contents structure filled with the data read from the file.
	 * @throws Exception Exception if the file could not be read
	 */
	public static FileContents readFileContentsDefault(FileContents fileContents) throws Exception
	{
		ArrayList<byte[]> contents = new ArrayList<byte[]>();
		// Each part is routed to its own store, so parts may live in different stores. The list
		// index matches the part index.
		for (int i=0; i<fileContents.getPartCount(); ++i)
			contents.add(readFilePart(fileContents.getPartFileName(i), 
				fileContents.getPartOffset(i), fileContents.getPartLength(i)));
		fileContents.setPartContents(contents);
		return fileContents;
	}
	
	/**
	 * Default implementation of {@link FileStore#readFileContentsAsync} that can be used by 
	 * most implementations.<br>
	 * 
	 * @param fileContents The set of file parts (or portions of files) to read. 
	 * 		Each part can be located in a different file.
	 * @return A promise to file contents structure filled with the data read from the file.
	 * @throws Exception Exception if the file could not be read
	 */
	public static APromise<FileContents> readFileContentsDefaultAsync(final FileContents fileContents) throws Exception
	{
		//make one read promise per file part
		ArrayList<APromise<byte[]>> promises = new ArrayList<APromise<byte[]>>();
		
		//read each file part asynchronously
		for (int i=0; i<fileContents.getPartCount(); ++i)
			promises.add(readFilePartAsync(fileContents.getPartFileName(i), 
				fileContents.getPartOffset(i), fileContents.getPartLength(i)));
			
		//wait for all the file parts to have been read
		return APromise.all(promises).then(new APromise.Fulfill<ArrayList<byte[]>, FileContents>()
		{
			@Override
			public FileContents fulfilled(final ArrayList<byte []> contents) throws Exception
			{
				// Runs once, after every part promise has been fulfilled.
				Message.print("FileSystem", contents.size() + " file parts loaded");
				fileContents.setPartContents(contents);
				return fileContents;
			}
		}, null);
	}
	
	/**
	 * Check if two file names are the same, ignoring capitalization and
	 * treating backslashes and forward slashes alike.<br>
	 * Two null names are considered the same.<br>
	 *
	 * @param file1 Name of a file.
	 * @param file2 Name of a file.
	 * @return True if the two file names are the same.
	 */

	public static boolean sameFile(String file1, String file2)
	{
		//make sure both parameters are not null
		if (file1 == null)
		{
			// null matches only null.
			if (file2 == null)
				return true;
			else
				return false;
		}
		else
			if (file2 == null)
				return false;
		
		//Replace all backslashes with forward slashes
		file1 = Strings.replace(file1, "\\", "/");
		// Only separators and case are normalised. "a/./b" or a trailing "/" still differ, while
		// "C:\Data" and "c:/data" match.
		file2 = Strings.replace(file2, "\\", "/");
		
		//Ignore capitalization when comparing the two file names.
		return Strings.equalsIgnoreCase(file1, file2);
		
	}
	
	/**
	 * Release the file through the file monitor (closes handles kept open by file stores).<br>
	 * Errors are logged, not thrown.
	 * @param fileName The name of the file to release.
	 */
	
	public static void releaseFile(String fileName)
	{
		try
		{
			// Lets every listener, such as LocalFileStore, close handles it keeps on this name.
			FileMonitor.releaseFile(fileName);
		}
		catch (Exception e)
		{
			// Logged, not thrown, so the calling write, delete or rename still proceeds.
			Message.printError("FileSystem", e, "Error while releasing file '" + fileName + "'");
		}
	}
}
