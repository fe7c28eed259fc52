package com.torvibex.tool.io;

import com.torvibex.tool.Files;
import com.torvibex.tool.Streams;
import com.torvibex.tool.Strings;
import com.torvibex.tool.exit.ExitManager;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.timer.SystemTimer;
import com.torvibex.tool.timer.Timer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Implementation of the {@link FileStore} class to interface to the file system
 * of the host the program is running on.
 * 
 */
public final class LocalFileStore extends FileStore implements ExitManager.Listener, FileMonitorListener, Timer.Listener
{		
	/**
	 * Drive-letter remapping in resolvePath applies only when this is false.
	 */
	private boolean windows = true;
	private TreeMap<String, String> driveMappings;
	private String testPrefix, rootPath;
	/**
	 * Cached read handles by resolved path. Every access is made while holding this map's lock.
	 */
	private TreeMap<String, TrackedRandomAccessFile> openFiles;	

	/**
	 * Initialize a local file store.<br>
	 * 
	 */
	public LocalFileStore()
	{
		// Any os.name containing "windows" (case-insensitive) selects Windows behaviour. A missing
		// property counts as non-Windows.
		String os = System.getProperty("os.name", "").toLowerCase();
		windows = os.indexOf("windows") >= 0;
		
		// Must exist before registering as a listener, since listener callbacks touch this map.
		openFiles = new TreeMap<String, TrackedRandomAccessFile>();
		
		//close open files on timer events
		SystemTimer.getTimer1().addListener(this);
		//and on shutdown
		ExitManager.getExitManager().addListener(this);
		//and close a file when the file monitor reports it
		FileMonitor.addListener(this);
	}
	
	/**
	 * Initialize a local file store under an arbitrary name prefix.<br>
	 * Used for tests only.<br>
	 * 
	 * @param prefix File name prefix to put in from of all files (if not null).
	 * @param fileStoreRoot Root to prepend the file names, or null.
	 */
	public LocalFileStore(String prefix, String fileStoreRoot)
	{
		// The listener registrations happen first, so a test store also has its handles closed by
		// timer, shutdown and monitor events.
		this();
		
		Message.print("LocalFileStore", "Creating local filestore with prefix '" + prefix + "' and path '" + 
			fileStoreRoot + "'");

		//allows an arbitrary root
		rootPath = fileStoreRoot;
		
		//can add a test prefix to recognize multiple local filestores
		setTestPrefix(prefix);
	}
	
	/**
	 * Undoes the three registrations from the constructor. Until then the global timer, exit
	 * manager and monitor keep this instance referenced.
	 */
	public final void close()
	{
		//stop listening, then close the open files
		SystemTimer.getTimer1().removeListener(this);
		ExitManager.getExitManager().removeListener(this);
		FileMonitor.removeListener(this);
		// Handles are closed after the listeners are removed, so a timer event cannot race with
		// this close.
		closeAllFiles();
	}
	
	/**
	 * Return the current OS mapping to the local drives (set in the
	 * WINDOWS_DRIVE_x environment variables)<br>
	 * Always use Strings, even for numeric drives, as they are put in a map.
	 * 
	 * @return Map of lower case drive letters to mapped paths.
	 */
	private TreeMap<String, String> getDriveMappings()
	{
		// Built once on first use. Environment changes after that are not seen.
		if (driveMappings == null)
		{
			driveMappings = new TreeMap<String, String>();
			
			String tag = "WINDOWS_DRIVE_", drive;
			// For example, WINDOWS_DRIVE_D=/mnt/d maps key "d". Keys are always lowercase
			// one-letter strings.
			for (char c='a'; c<='z'; ++c)
				if ((drive = System.getenv(tag + Character.toUpperCase(c))) != null)
				{
					driveMappings.put(c + "", drive);
					Message.print("LocalFileStore", "Mapping " + c + " to '" + drive + "'");
				}
		}
		return driveMappings;
	}

	
	public final String getTestPrefix()
	{
		return testPrefix;
	}

	public final void setTestPrefix(String testPrefix)
	{
		this.testPrefix = testPrefix;
	}

	/**
	 * Return the string type of the file store.
	 * 
	 * @return The type of the file store ("local").
	 */
	public final String getType()
	{
		return "local";
	}
	
	public final String getFileNamePrefix()
	{
		if (testPrefix != null)
			return testPrefix;
		return "";
	}

	public final boolean acceptsFile(String fileName)
	{
		// A prefixed store accepts only names that start with its prefix.
		if (testPrefix != null)
			return Strings.startsWith(fileName, testPrefix);
		
		// On non-Windows hosts, a drive-letter name is accepted only when that letter has a
		// WINDOWS_DRIVE_ mapping. Any other name is accepted.
		if (!windows && fileName.length() > 1 && Character.isAlphabetic(fileName.charAt(0)) && 
			fileName.charAt(1) == ':')
		{
			String driveLetter = Character.toLowerCase(fileName.charAt(0)) + "";
			return getDriveMappings().containsKey(driveLetter);
		}
			
		return true;
	}

	public final boolean isReadOnly()
	{
		return false;
	}

	final String resolvePath(String fileName)
	{
		// Order matters: strip the prefix, prepend the root, apply meta mappings, map drives, then
		// fix separators.
		if (testPrefix != null)
			fileName = Strings.substringFrom(fileName, Strings.length(testPrefix));
		// rootPath is joined as raw text with no separator added. Prefix "t:" and root "/tmp/x"
		// turn "t:/a" into "/tmp/x/a".
		if (rootPath != null)
			fileName = rootPath + fileName;
		
		//replace meta mappings
		fileName = Settings.replaceMetaMappings(fileName);
		
		//replace mapped drives when OS is not Windows
		if (!windows && fileName.length() > 1 && Character.isAlphabetic(fileName.charAt(0)) && fileName.charAt(1) == ':')
		{
			String driveLetter = (fileName.charAt(0) + "").toLowerCase();
			if (getDriveMappings().containsKey(driveLetter))
				fileName = getDriveMappings().get(driveLetter) + fileName.substring(2);
		}
				
		//convert \ and / characters to the corresponding OS file separator.
		String path = fileName == null ? null : File.separatorChar == '/'   ? fileName.replace('\\', '/')  :
								   File.separatorChar == '\\'  ? fileName.replace('/', '\\') : fileName;
									   
        return path; 
	}

	private static void collectFiles(File directory, ArrayList<String> listFiles)
	{
		File[] files;
		// null means not a directory or not readable; that branch adds nothing.
		if ((files = directory.listFiles()) == null)
			return;
		// Only plain files are collected; directories are walked recursively but never listed
		// themselves.
		for (File f: files)
			if (f.isDirectory())
				collectFiles(f, listFiles);
			else
				listFiles.add(f.getPath());
	}
	
	/**
	 * Return a root directory name if the directory name argument passed is
	 * empty ("/") or a bare drive ("c:" becomes "c:\"). 
	 */
	private static String normalizeRoot(String directoryName)
	{
		// Resolves to the root for an empty name.
		if (Strings.getLength(directoryName) == 0)
			return "/";
		else if (Strings.getLength(directoryName) == 2 && 
			Strings.equals(Strings.charStringAt(directoryName, 1), ":"))
			return directoryName + "\\";
		
		return directoryName;
	}
	
	/**
	 * Return the paths of all files in the directory and its sub-directories.<br>
	 *
	 * @param directoryName Whole path of the folder.
	 * @return Array of file paths (empty if the name is not a directory).
	 */
	public final String[] listFiles(String directoryName)
	{
		// Returned paths are resolved OS paths, unlike listChildren.
		File f = new File(normalizeRoot(resolvePath(directoryName)));
		ArrayList<String> listFiles = new ArrayList<String>();
		
		//if "directory" is a folder, read all contents
		if (f.isDirectory())
			collectFiles(f, listFiles);
		
		return listFiles.toArray(new String[0]);
	}
	
	/**
	 * Return the children of the directory, each prefixed with the directory name and "/".<br>
	 *
	 * @param directoryName Whole path of the folder.
	 * @return Array of child names.
	 */
	public final String[] listChildren(String directoryName)
	{
		File f = new File(normalizeRoot(resolvePath(directoryName)));
		ArrayList<String> listFiles = new ArrayList<String>();
		
		//list children of directoryName
		String[] children = f.list();
		if (children != null)
			for (String fileName: children)
				listFiles.add(directoryName + "/" + fileName);
		
		return listFiles.toArray(new String[0]);
	}
	
	/**
	 * Return true if the file or directory exists.<br>
	 *
	 * @param fileName Whole file name.
	 * @return true if the file exists, false otherwise.
	 */
	public final boolean fileExists(String fileName)
	{
		File f = new File(resolvePath(fileName));
		return f.exists();
	}
	
	/**
	 * Return the file length, in bytes.<br>
	 *
	 * @param fileName Whole file name.
	 * @return Length of the file, in bytes.
	 */
	public final long getFileLength(String fileName)
	{
		File f = new File(resolvePath(fileName));
		return f.length();
	}
	
	/**
	 * Set an arbitrary file length.<br>
	 * The file is extended if the length is larger than the current file
	 * length, and truncated if it is smaller.
	 * 
	 * @param fileName Whole file name.
	 * @param fileLength New length of the file, in bytes.
	 * @throws Exception
	 */
	public final void setFileLength(String fileName, long fileLength) throws Exception
	{
		//this works only if fileName is a file
		String resolvedFileName = resolvePath(fileName);
		// The cached handle for this file is closed before resizing.
		closeOpenFile(resolvedFileName);
		RandomAccessFile f = new RandomAccessFile(resolvedFileName, "rw");
		// Growing leaves the new bytes with undefined contents; shrinking discards the tail.
		f.setLength(fileLength);
		f.close();
	}
	
	/**
	 * Return the file modification time.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return The last modified time of the file.
	 */
	public final long getFileLastModified(String fileName)
	{
		File f = new File(resolvePath(fileName));
		return f.lastModified();
	}
	
	/**
	 * Copy a file (within the same file system only).<br>
	 * 
	 * @param sourceFileName Name of the source file in this file store.
	 * @param targetFileName Name of the target file in the same file store.
	 * @return true once the file has been copied.
	 * @throws Exception
	 */
	public final boolean copyFile(String sourceFileName, String targetFileName)
		throws Exception
	{
		sourceFileName = resolvePath(sourceFileName);
		targetFileName = resolvePath(targetFileName);
		
		//if target file is open (by filestore), release it first.
		closeOpenFile(sourceFileName); closeOpenFile(targetFileName);
		
		Files.copyFile(new File(sourceFileName), new File(targetFileName), null);
		// Failures surface only as exceptions; this method never returns false.
		return true;
	}
	
	/**
	 * Delete a file.
	 *
	 * @param fileName Whole file name.
	 * @return true if the file was successfuly deleted, false otherwise.
	 */
	public final boolean deleteFile(String fileName)	
		throws Exception
	{
		fileName = resolvePath(fileName);
		
		//First we check if the target file is open (by the filestore), if so it is close first:
		closeOpenFile(fileName);
		
		File f = new File(fileName);
		
		// false for a missing file or a non-empty directory.
		return f.delete();
	}
	
	/**
	 * Rename a file (within the same file system only).<br>
	 * 
	 * @param sourceFileName Name of the source file in this file store.
	 * @param targetFileName Name of the target file in the same file store.
	 * @return true if the file was renamed, false otherwise.
	 * @throws Exception
	 */
	public final boolean renameFile(String sourceFileName, String targetFileName)
		throws Exception
	{
		sourceFileName = resolvePath(sourceFileName);
		targetFileName = resolvePath(targetFileName);
		
		//if target file is open (by filestore), release it first.
		closeOpenFile(sourceFileName); closeOpenFile(targetFileName);
		File source = new File(sourceFileName), target = new File(targetFileName);
		// File.renameTo reports failure only by returning false.
		return source.renameTo(target);
	}
	
	/**
	 * Return whole file contents in an array of bytes.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Whole file contents as a byte array, or null if the file does not exist.
	 * @throws Exception
	 */
	public final byte[] readFile(String fileName)
		throws Exception
	{
		File f = new File(resolvePath(fileName));
		if (!f.exists())
			return null;
		else
		{
			// An empty file gives an empty array without opening a stream.
			byte[] fileContents = new byte[(int)f.length()];
			if (fileContents.length > 0)
			{
				//use the TrackedFileInputStream to read the file, and
				//make sure the stream is closed before the method returns
				FileInputStream dis;
				Streams.readFully(dis = new TrackedFileInputStream(f), fileContents);
				dis.close();
			}
			return fileContents;
		}
	}
	
	/**
	 * Close an open file, if any.<br>
	 * 
	 * @param fileName Name of the file to close
	 * @throws Exception
	 */
	private void closeOpenFile(String fileName) 
		 throws Exception
	{
		//make sure file name is resolved
		fileName = resolvePath(fileName);
		
		//look for the file in the open file collection
		synchronized (openFiles)
		{
			// The name is resolved a second time before lookup, so keys must match resolvePath
			// output.
			TrackedRandomAccessFile file = openFiles.get(fileName);
			if (file != null)
			{
				file.close();
				openFiles.remove(fileName);
			}
		}
	}
	
	private void closeAllFiles()
	{
		synchronized(openFiles)
		{
			// A failure on one file is logged and the loop goes on with the rest.
			for (String fileName: openFiles.keySet())
			{
				TrackedRandomAccessFile file = openFiles.get(fileName);
				try
				{
					file.close();
				}
				catch(Exception e)
				{
					Message.printError("LocalFileStore", e, "Error while closing file '" + fileName + "'");
				}
			}
			// Entries are dropped even when their close failed.
			openFiles.clear();
		}
	}

	public final void getOpenFiles(ArrayList<String> openFileNameList)
	{
		synchronized (openFiles)
		{
			// Appends resolved names to the caller's list without clearing it.
			for (String fileName: openFiles.keySet())
				openFileNameList.add(fileName);
		}
	}
	
	public final void releaseFile(String fileName) throws Exception
	{
		closeOpenFile(fileName);
	}

	public final void createdFile(String fileName)
	{
		try
		{
			// A new or replaced file must not be read through a stale handle; the next read
			// reopens it.
			closeOpenFile(fileName);
		}
		catch(Exception e)
		{
			Message.printError("LocalFileStore", e, "Error while closing file '" + fileName + "'");
		}
	}
	
	/**
	 * Read a part of the file, from an offset.<br>
	 * The file is kept open for later reads.
	 * 
	 * @param partFileName Whole file name.
	 * @param offset Offset from the beginning of the file.
	 * @param length Number of bytes to read.
	 * @return Contents of the part of the file.
	 * @throws Exception
	 */
	public final byte[] readFilePart(String partFileName, long offset, int length)
		throws Exception
	{
		partFileName = resolvePath(partFileName);
		
		// A negative length fails here, before any file is opened.
		byte[] part = new byte[length];
		synchronized (openFiles)
		{
			//check if the file is already open, and retrieve its handle
			TrackedRandomAccessFile f = openFiles.get(partFileName);
			// One read-only handle per resolved path is reused by later reads, until a release,
			// timer or shutdown closes it.
			if (f == null)
			{
				f = new TrackedRandomAccessFile(partFileName, "r");
				openFiles.put(partFileName, f);
			}
			
			//read the part of the file
			f.seek(offset);
			// Reading past end of file throws EOFException instead of returning fewer bytes.
			f.readFully(part, 0, length);
		}
		return part;
	}
	
	/**
	 * Write an array of bytes into a file. The contents of the file
	 * is replaced by the contents of the array. If the file already exists, it is overwritten.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param fileContent Data to write to the file.
	 * @throws Exception
	 */
	public final void writeFile(String fileName, byte[] fileContent)
		throws Exception
	{
		fileName = resolvePath(fileName);
		
		//if target file is open (by filestore), release it first
		closeOpenFile(fileName);
		
		File f = new File(fileName); 
		
		//if the directory does not exist, create it first.
		File directory = f.getParentFile();
		// Missing parent directories are created before writing.
		if (directory != null && !directory.exists())
			directory.mkdirs();

		//overwrite the file if it already exists
		FileOutputStream fis = new TrackedFileOutputStream(f);
		fis.write(fileContent);
		fis.close();
	}
	
	/**
	 * Write an input stream into a file. The contents of the file
	 * is replaced by the contents of the stream. If the file already exists, it is overwritten.<br>
	 * 
	 * @param fileName Whole file name.
	 * @param input Input stream to get the contents of the file with.
	 * @param closeInput true to close the input stream at the end of the method.
	 * @throws Exception
	 */
	public final void writeFileStream(String fileName, InputStream input, boolean closeInput)
		throws Exception
	{
		fileName = resolvePath(fileName);
		
		//if target file is open (by filestore), release it first
		closeOpenFile(fileName);
		
		File f = new File(fileName); 
		
		//if the directory does not exist, create it first.
		File directory = f.getParentFile();
		// Missing parent directories are created before the stream is copied in.
		if (directory != null && !directory.exists())
			directory.mkdirs();

		//overwrite the file if it already exists
		Files.copyStream(input, closeInput, f, null);
	}
	
	/**
	 * Return a {@link PartialFile} that will be used to write a file "piece by piece".<br>
	 * 
	 * @see FileSystem#writePartialFile(String, long)
	 * 
	 * @param fileName Whole file name.
	 * @param fileLength Size of the whole file, once all parts have been written.
	 * @return Partial file abstraction, to write the file.
	 * @throws Exception
	 */
	public final PartialFile writePartialFile(String fileName, long fileLength)
		throws Exception
	{
		fileName = resolvePath(fileName);
		
		//if target file is open (by filestore), release it first
		closeOpenFile(fileName);
		
		int filePartCount;
		// Parts are 4 MiB (4,194,304 bytes). The part count is derived from the same size.
		return new LocalPartialFile(this, fileName, fileLength, 
			1024 * 1024 * 4, filePartCount = PartialFile.getFilePartCount(fileLength, 1024 * 1024 * 4));
	}
	
	/**
	 * Return a {@link LocalPartialFile2} that will be used to write a file "piece by piece".<br>
	 * 
	 * @param fileName Whole file name.
	 * @param fileLength Size of the whole file, once all parts have been written.
	 * @return Partial file abstraction, to write the file.
	 * @throws Exception
	 */
	public final PartialFile writePartialFileMT(String fileName, long fileLength)
		throws Exception
	{
		fileName = resolvePath(fileName);
		
		//if target file is open (by filestore), release it first
		closeOpenFile(fileName);
		
		int filePartCount;
		// Same 4 MiB part size as writePartialFile.
		return new LocalPartialFile2(this, fileName, fileLength, 
			1024 * 1024 * 4, filePartCount = PartialFile.getFilePartCount(fileLength, 1024 * 1024 * 4));
	}
	
	public final boolean canModifyFile(String filePath) throws Exception
	{
		// Every local file can be modified in place.
		return true;
	}
	
	/**
	 * Modify a file "piece by piece", by writing new data
	 * to a portion of the file.<br>
	 * 
	 * @param filePath Whole file name.
	 * @param filePosition Start position in file of the write operation.
	 * @param data Data to write.
	 * @param dataOffset Offset within the data array where to start reading.
	 * @param dataLength Number of bytes to read and write.
	 * @throws Exception
	 */
	 
	public final void modifyFile(String filePath, long filePosition, 
		byte[] data, int dataOffset, int dataLength) 
		 throws Exception
	{
		filePath = resolvePath(filePath);
		
		//if target file is open (by filestore), release it first
		closeOpenFile(filePath);
		
		//open the file for writing, creating it if it does not exist
		File result = new File(filePath);
		// "rw" creates a missing file, but its parent directory must already exist.
		RandomAccessFile file = new RandomAccessFile(result, "rw");
		file.seek(filePosition);
		// Writing past the end grows the file; the gap is left with undefined contents.
		file.write(data, dataOffset, dataLength);
		file.close();
	}

	/**
	 * Return an input stream that will allow reading the file.
	 * The stream must be closed to release the file.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Input stream to read from the file.
	 * @throws Exception
	 */
	public final InputStream openInputStream(String fileName) throws Exception
	{
		InputStream input = new TrackedFileInputStream(resolvePath(fileName));
		return input;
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
	public final OutputStream openOutputStream(String fileName) throws Exception
	{
		fileName = resolvePath(fileName);
		
		//if target file is open (by filestore), release it first
		closeOpenFile(fileName);
		
		File f = new File(fileName); 
		
		//if the directory does not exist, create it first.
		File directory = f.getParentFile();
		// Missing parent directories are created before the stream is opened.
		if (directory != null && !directory.exists())
			directory.mkdirs();

		//no backup : overwrite the old file
		return new TrackedFileOutputStream(fileName);
	}

	/**
	 * Return a text file reader.<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Text file reader.
	 * @throws Exception
	 */
	public final BufferedReader readTextFile(String fileName) throws Exception
	{
		// Reads through a 4096-byte buffer.
		return new BufferedReader
			(Streams.openTextFileReader(resolvePath(fileName), 4096));
	}
	
	/**
	 * Return a text file writer (with the platform default character set).<br>
	 * 
	 * @param fileName Whole file name.
	 * @return Text file writer (never null).
	 * @throws Exception
	 */
	public final BufferedWriter writeTextFile(String fileName) throws Exception
	{
		// Uses the platform default charset, which may differ from the UTF-8 that
		// readTextFileAsync assumes.
		return new BufferedWriter(new OutputStreamWriter(openOutputStream(fileName)), 4096);
	}

	public final void timerEvent(Timer timer)
	{
		// Each timer tick closes every cached handle. The next readFilePart reopens what it needs.
		closeAllFiles();
	}

	public final void shutdownEvent() throws Exception
	{
		// Closes every cached handle at shutdown.
		closeAllFiles();
	}
	
}
