package com.torvibex.mapping3d.session.upload.tool;

import com.torvibex.tool.Numbers;
import com.torvibex.tool.Times;
import com.torvibex.tool.counter.LongCounter;
import com.torvibex.tool.io.FileRange2;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.setting.Settings;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * Job to support the synchronization of files between two file stores.
 * For file stores that need it (currently Azure), threads are used to upload
 * file parts in parallel.
 * <p>
 * To verify that target files match the source files, set job type
 * to {@link #JOB_TYPE_VERIFY}.
 */
public final class FileSyncJob
{
	/**
	Job type to synchronize the two stores.
	*/
	public static final String JOB_TYPE_SYNC = "sync";

	/**
	Job type to verify that a target store matches a source store.
	*/
	public static final String JOB_TYPE_VERIFY = "verify";

	/**
	Default number of file copy threads.
	*/
	public static int DEFAULT_THREAD_COUNT = 12;

	/**
	State indicating the job has not started.
	*/
	public static final int STATE_NOT_STARTED = 1;
	
	/**
	State indicating the job is running.
	*/
	public static final int STATE_RUNNING = 2;
	
	/**
	State indicating the job is done.
	*/
	public static final int STATE_DONE = 3;
	
	/**
	State indicating that the job was aborted before it finished.
	*/
	public static final int STATE_ABORTED = 4;

	/**
	The job type, one of:
	<ul>
	<li>{@link #JOB_TYPE_SYNC}</li>
	<li>{@link #JOB_TYPE_VERIFY}</li>
	</ul>
	*/
	private String jobType;

	/**
	Source file store.
	*/
	private FileStore sourceStore;

	/**
	Source directory without the file name.
	*/
	private String sourceDir;
	
	/**
	Target file store.
	*/
	private FileStore targetStore;

	/**
	Target directory without the file name.
	*/
	private String targetDir;
	
	/**
	List of file names to copy.
	*/
	private ArrayList<String> fileNames;

	/**
	Indicates whether extra files in target directory should be deleted.
	*/
	private boolean deleteExtra;
	
	/**
	Writer for log entries.
	*/
	private PrintWriter logWriter;
	
	/**
	@param jobType job type, use #FileSyncJob.JOB_TYPE_SYNC to synchronize files,
	and #FileSyncJob.JOB_TYPE_VERIFY to verify that files match.
	@param sourceStore source file store, null for local file system
	@param sourceDir source file path
	@param targetStore target file store, null for local file system
	@param targetDir target file
	@param fileNames list of one or more file names to copy.  If null, the source
	file store files will be listed.  The directory should not be included but
	individual names may have sub-directory paths.
	@param deleteExtra if true, files in the target directory that are not in the
	list of files in the source directory that were copied will be deleted.
	*/
	public FileSyncJob(
		String jobType,
		FileStore sourceStore,
		String sourceDir,
		FileStore targetStore,
		String targetDir,
		ArrayList<String> fileNames,
		boolean deleteExtra,
		PrintWriter logWriter,
		ProgressMonitor progressMonitor)
	{
		// The report and the counters start empty. runJob can only run once, so they are not reset
		// between runs.
		this.jobType = jobType;
		this.sourceStore = sourceStore;
		this.sourceDir = sourceDir;
		this.targetStore = targetStore;
		this.targetDir = targetDir;
		this.fileNames = fileNames;
		this.deleteExtra = deleteExtra;
		this.logWriter = logWriter;
		this.progressMonitor = progressMonitor;
		this.report = new ArrayList<>();
		this.differencesFound = false;
		
		if (this.sourceStore == null) {
			this.sourceStore = FileSystem.getLocalFileStore();
		}
		
		// Backslashes are normalized and a trailing slash is added so that sourceDir + fileName
		// forms a path. For example, "C:\data" becomes "C:/data/". sourceDir must not be null,
		// because replace would throw a NullPointerException.
		this.sourceDir = this.sourceDir.replace('\\', '/');
		if (!this.sourceDir.endsWith("/")) {
			this.sourceDir = this.sourceDir + "/";
		}

		if (this.targetStore == null) {
			this.targetStore = FileSystem.getLocalFileStore();
		}
		
		// This uses the same normalization as sourceDir. Step 3 also strips this prefix by length
		// from listed target names.
		this.targetDir = this.targetDir.replace('\\', '/');
		if (!this.targetDir.endsWith("/")) {
			this.targetDir = this.targetDir + "/";
		}

		this.startTime = 0.0;
		this.finishTime = 0.0;
		this.sourceSize = 0;
		this.sourceSizeEstimated = false;
		this.sizeDone = new LongCounter(0L, 0L);
		this.deletedCount = 0;
		this.failedFiles = new ArrayList<String>();

		this.state = STATE_NOT_STARTED;

		this.nextFileIndex = 0;
		this.currentFile = null;
		this.currentPartIndex = 0;
	}
	
	/**
	Local file content comparison report lines.
	*/
	private ArrayList<String> report;

	/**
	Return the verify report lines.
	@return the verify report lines.
	*/
	public final ArrayList<String> getReport()
	{
		return this.report;
	}

	/**
	Local flag that is set to true if differences are found.
	*/
	private Boolean differencesFound;

	/**
	Progress monitor.
	*/
	private ProgressMonitor progressMonitor;

	/**
	The time at the start of the job.
	*/
	private double startTime;

	/**
	The time at the end of the job.
	*/
	private double finishTime;

	/**
	Source file size, in bytes.
	*/
	private long sourceSize;
	
	/**
	This is set to true if the source size is estimated rather than the true value.
	*/
	private boolean sourceSizeEstimated;

	/**
	The number of bytes that have been copied.
	*/
	private LongCounter sizeDone;
	
	/**
	Count of the number of deleted target files.
	*/
	private int deletedCount;
	
	/**
	Files that could not be uploaded due to an error.
	*/
	private ArrayList<String> failedFiles;

	/**
	State of the job, one of:
	<ul>
	<li>{@link #STATE_NOT_STARTED}</li>
	<li>{@link #STATE_RUNNING}</li>
	<li>{@link #STATE_DONE}</li>
	<li>{@link #STATE_ABORTED}</li>
	</ul>
	*/
	private int state;

	/**
	Return the state, one of:
	<ul>
	<li>{@link #STATE_NOT_STARTED}</li>
	<li>{@link #STATE_RUNNING}</li>
	<li>{@link #STATE_DONE}</li>
	<li>{@link #STATE_ABORTED}</li>
	</ul>
	@return the state.
	*/
	public final int getState()
	{
		return this.state;
	}

	/**
	Return a description corresponding to the state returned by {@link #getState()}.
	@return a description of the state.
	*/
	public final String getStateDescription()
	{
		if (this.state == STATE_NOT_STARTED) {
			return "NOT_STARTED";
		}
		else if (this.state == STATE_RUNNING) {
			return "RUNNING";
		}
		else if (this.state == STATE_DONE) {
			return "DONE";
		}
		else if (this.state == STATE_ABORTED) {
			return "ABORTED";
		}
		else {
			return "UNKNOWN_" + this.state;
		}
	}

	/**
	Get the source file store.
	*/
	public final FileStore getSourceFileStore()
	{
		return this.sourceStore;
	}

	/**
	Get the target file store.
	*/
	public final FileStore getTargetFileStore()
	{
		return this.targetStore;
	}

	/**
	Get the number of bytes that have been copied to the target file system.
	@return the number of bytes that have been copied to the target file system.
	*/
	public final long getSizeDone()
	{
		return this.sizeDone.get();
	}
	
	/**
	Add the specified number of bytes to the size done.
	@param size size of bytes to add
	*/
	private void addSizeDone(long size)
	{
		this.sizeDone.add(size);

		// Make sure we are not passed the total file size.
		// This may be the case where the source file store
		// did not initially report the true size (or used
		// a guess).

		if (this.sourceSizeEstimated && this.sizeDone.get() > this.sourceSize) {
			// Increase the total source file size to double of the
			// previous size until we are larger than the size done.
			while (this.sizeDone.get() > this.sourceSize)
			{
				this.sourceSize = this.sourceSize << 1;
			}
			log("The total source file size estimation has been increased to " +
			Numbers.doubleToString(this.sourceSize / 1000000.0, 2) + " MB");
		}
	}

	/**
	Log a message.
	If configured, the message is output to a log file.
	@param message message string
	*/
	protected final void log(String message)
	{
		double curTime;
		// Before runJob sets startTime, every log line shows 0.00s. After that, lines show seconds
		// since the start.
		if (this.startTime == 0.0)
			curTime = 0.0;
		else
			curTime = (Times.currentTime() - this.startTime);
		String timeString = Numbers.doubleToString(curTime, 2);
		String logString = (timeString + "s / " + message);
		// Always print to the local log
		Message.print("FileSyncJob", logString);
		if (this.logWriter != null) {
			// Upload threads log at the same time, so lines are serialized on the writer to keep
			// them whole.
			synchronized(this.logWriter) {
				try {
					this.logWriter.println(logString);
				}
				catch (Exception e) {
					// Unable to write
					Message.printError("FileSyncJob", e, "Failed to write to log file");
				}
			}
		}
	}

	/**
	Called when the job was aborted.
	@return the state to indicate that the job was aborted
	*/
	private int abort()
	{
		log("Aborting file sync job");
		this.finishTime = Times.currentTime();
		log("The finish time is " + Times.DATETIME_FORMAT.format(new java.util.Date()));
		log("The number of hours is " + Numbers.doubleToString(((this.finishTime - this.startTime) / 3600.0), 3));
		this.state = STATE_ABORTED;
		return this.state;
	}

	/**
	Determine if the specified partial size is a valid point from which to resume an upload.
	@param fileSize file size
	@param partialSize partial size
	@return true if the partial size is a valid resume point, false if not.
	*/
	private static boolean isValidResumeSize(long fileSize, long partialSize)
	{
		// A resume point must be positive, no larger than the file and a whole multiple of 4 MB
		// (4194304 bytes). For example, with a 20 MB file, 8388608 is valid but 5000000 is not. A
		// partial size equal to the file size is valid when it is such a multiple.
		if (partialSize <= 0) {
			return false;
		}
		else if (partialSize > fileSize) {
			return false;
		}
		else if ((partialSize / 4194304L) * 4194304L != partialSize) {
			// Not a multiple of 4 MB so not allowed...
			return false;
		}
		else {
			// Appears OK
			return true;
		}
	}

	/**
	Run the job using a single thread.
	*/
	private void uploadSingleThreaded()
	{
		log("Single threaded file copy");
		for (int i = 0; i < this.fileNames.size(); i++) {
			String fileName = this.fileNames.get(i);
			try {
				// Get the size of the source file.
				long sizeSource = this.sourceStore.getFileLength(this.sourceDir + fileName);
				// A negative length is skipped without touching sizeDone or failedFiles.
				if (sizeSource < 0) {
					log("Skipping file '" + fileName + "' with size " + sizeSource);
				}
				else {
					// If verifying, check the file length
					log("Uploading file " + (i + 1) + " of " + this.fileNames.size() + ", name '" + fileName + "', size " + sizeSource);
					String sourceFile = this.sourceDir + fileName;
					String targetFile = this.targetDir + fileName;
					if (this.jobType.equals(JOB_TYPE_VERIFY)) {
						// Verify that the source and target parts are the same
						boolean targetExists = this.targetStore.fileExists(targetFile);
						if (!targetExists) {
							log("Missing target file");
							this.report.add(fileName + "\t" + "Missing");
							this.differencesFound = true;
						}
						else {
							// The target file exists so check lengths
							long sizeTarget = this.targetStore.getFileLength(targetFile);
							if (sizeTarget != sizeSource) {
								log("Different target file length");
								this.report.add(fileName + "\t" + "Different");
								this.differencesFound = true;
							}
							else {
								// The length matches so load the source and target to compare in 1 MB pages.
								int pageCount = Numbers.countGroupsLong(sizeSource, 1048576);
								boolean different = false;
								for (int page = 0; page < pageCount; page++) {
									log("Verifying part " + (page + 1) + " of " + pageCount);
									long partialOffset = page * 1048576L;
									int partialSize = PartialFile.getFilePartSize(sizeSource, 1048576, page);
									byte [] sourceData = this.sourceStore.readFilePart(sourceFile, partialOffset, partialSize);
									byte [] targetData = this.targetStore.readFilePart(targetFile, partialOffset, partialSize);
									// A null read or a length mismatch counts as a difference, the
									// same as differing bytes.
									boolean matched = false;
									if (sourceData == null) {
										matched = false;
									}
									else if (targetData == null) {
										matched = false;
									}
									else if (targetData.length != sourceData.length) {
										matched = false;
									}
									else {
										// Neither is null so do the check
										matched = true;
										for (int k = 0; k < targetData.length; k++) {
											if (targetData[k] != sourceData[k]) {
												// Not the same
												matched = false;
												break;
											}
										}
									}
									if (!matched) {
										log("Different target file content at page " + page + " of " + pageCount);
										this.report.add(fileName + "\t" + "Different");
										this.differencesFound = true;
										different = true;
										break;
									}
								}
								if (!different) {
									log("Verified same content");
									this.report.add(fileName + "\t" + "Verified");
								}
							}
						}
					}
					else {
						// Do the upload
						// Allow for the following situations:
						// - the entire file has been uploaded - in this case, just increment the byte count
						// - the file has been partially uploaded - check if using a page size, and resume
						// - the target file does not exist - upload entire file
						if (sizeSource == 0) {
							// Handle upload of a file with zero size by single read followed by write
							boolean targetExists = this.targetStore.fileExists(targetFile);
							long sizeTarget = this.targetStore.getFileLength(targetFile);
							// The length alone is not enough here, because a missing target can
							// also report 0. Existence is checked as well.
							if (targetExists && sizeTarget == 0) {
								// Target has been uploaded.
								log("Already uploaded");
								addSizeDone(sizeSource);
							}
							else {
								log("Single part upload of size " + sizeSource);
								// Write an empty file to the location
								byte [] data = new byte[0];
								this.targetStore.writeFile(targetFile, data);
								log("Single part upload done");
								addSizeDone(sizeSource);
							}
						}
						else {
							// Does the file exist in the target and have same length?
							long sizeTarget = this.targetStore.getFileLength(targetFile);
							if (sizeTarget == sizeSource) {
								// Target has been uploaded.
								log("Already uploaded");
								addSizeDone(sizeSource);
							}
							else {
								// The target size is something different than the source size and not 0.
								// Is it a valid resume size supported by the target store?
								if ((sizeTarget > 0) && !isValidResumeSize(sizeSource, sizeTarget)) {
									// The target has partial data that is not a resume point.  Delete the
									// target file to start over.
									log("Deleting the existing upload");
									boolean delOk = this.targetStore.deleteFile(targetFile);
									if (!delOk) {
										log("Failed to delete target file");
									}
								}

								// The source file has not fully been uploaded so do it.  Get a partial
								// file so we can get the parts that exist on the server and determine
								// the next page to write.
								PartialFile partialFile = this.targetStore.writePartialFile(targetFile, sizeSource);
								if (partialFile.isComplete()) {
									log("Already complete");
									addSizeDone(sizeSource);
								}
								else if (sizeSource <= 16777216L) {
									// Write the whole file because it is small...
									log("Single part upload of size " + sizeSource);
									byte [] data = this.sourceStore.readFile(sourceFile);
									partialFile.writeWhole(data);
									log("Single part upload done");
									addSizeDone(sizeSource);
								}
								else {
									// Upload the portion of the file that has not yet been completed
									int partSize = partialFile.getPartSize();
									int partCount = partialFile.getPartCount();
									log("Uploading " + partCount + " parts of size " + partSize);
									int lastPartIndex = partialFile.getLastPartIndex();
									log("The last written part index was " + lastPartIndex);
									int part = lastPartIndex + 1;
									for (; part < partCount; part++) {
										long partialOffset = (long)part * partSize;
										int partialSize = PartialFile.getFilePartSize(partialFile.getFileSize(), partSize, part);
										log("Uploading part " + (part + 1) + " of " + partCount);

										// Write the part (if the write fails there may be a number of reasons
										// why and a retry will allow some of them to be handled)
										byte [] partialData = this.sourceStore.readFilePart(sourceFile, partialOffset, partialSize);
										// Each part gets up to 3 write attempts before an
										// exception ends this file and it is added to failedFiles.
										partialFile.writePartWithRetry(part, partialOffset, partialData, 3);
										// The byte count is updated after a successful write so it is valid
										// even if the user cancels after the write
										addSizeDone(partialSize);
										if (this.progressMonitor != null) {
											// Update the position of the progress bar
											this.progressMonitor.position(this.sizeDone.get());
										}
										// Cancel is only honoured while more parts remain, so a
										// cancel during the last part still falls through to
										// joinParts and finishes the file.
										if (this.progressMonitor != null && this.progressMonitor.shouldCancel() && (part + 1 < partCount)) {
											// User has cancelled so break out of the loop
											break;
										}
									}
									// part reaches partCount only when the loop ran to the end. A
									// cancelled break leaves the uploaded parts unjoined, so a
									// later run can resume from getLastPartIndex.
									if (part >= partCount) {
										// All parts are uploaded so join them together into the file in the store
										log("Joining all uploaded parts");
										partialFile.joinParts();
										log("Multi part upload done");
									}
								}
							}
						}
					}
				}
			}
			catch (Exception e) {
				// An error ends only the current file. It is recorded in failedFiles, and the loop
				// continues with the next file.
				Message.printError("FileSyncJob", e, "Error while processing file '" + fileName + "'");
				log("Error on uploading file '" + fileName + "' (" + e.getMessage() + ")");
				// For now just continue if an exception occurs
				this.failedFiles.add(fileName);
			}

			// See if the upload should be aborted.
			if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
				// GUI was closed or Cancel button was pressed so abort the job
				break;
			}
			if (this.progressMonitor != null) {
				// Update the position of the progress bar
				this.progressMonitor.position(this.sizeDone.get());
			}
		}
	}

	/**
	Run the job.
	@return state to indicate completion status
	@throws Exception if an error occurs running the job
	*/
	public final int runJob()
	throws Exception
	{
        // Make sure that multi-threading is only enabled when necessary
        int threadCount = Numbers.getInteger(Settings.get("file.sync.threads"), 0);
        if (threadCount <= 0) {
        	threadCount = FileSyncJob.DEFAULT_THREAD_COUNT;
        }
        boolean multiThread = false;
        // Determine whether a storage is "slow" and needs threading (currently only Azure is like this).
        if (needsThreading("source", this.sourceStore)) {
        	multiThread = true;
        }
        if (needsThreading("target", this.targetStore)) {
        	multiThread = true;
        }
        // uploadNextSourcePart only uploads and has no verify branch, so verify must always take
        // the single-threaded path.
        if (this.jobType.equals(JOB_TYPE_VERIFY)) {
        	// Only use a single thread when verifying files because we compare
        	// source and target in pieces.
        	multiThread = false;
        }
        if (!multiThread && threadCount != 1) {
        	// Configuration is attempting to use more than a single thread
        	// However, neither storage needs threading to go fast, for download or upload
        	// so disable to optimize
        	threadCount = 1;
        	log("Disabled threading as neither source nor target file store needs it");
        }
        // After the adjustments above, the count is always at least 1.
        if (threadCount <= 0) {
            threadCount = 1;
        }
		// A job runs at most once. This check comes after the threading decision, so a second call
		// still logs those lines before throwing.
		if (this.state != STATE_NOT_STARTED) {
			throw new RuntimeException("FileSyncJob : Cannot start a sync job that has already been started");
		}
		this.state = STATE_RUNNING;
		this.differencesFound = false;

		// Set the start time.
		this.startTime = Times.currentTime();

		log("Running file sync job");
		log("The job type is '" + this.jobType + "'");
		log("The start time is " + Times.DATETIME_FORMAT.format(new java.util.Date()));
		log("The source directory is '" + this.sourceDir + "'");
		log("The target directory is '" + this.targetDir + "'");
		if (this.fileNames != null) {
			log("The number of files is " + this.fileNames.size());
		}
		
		// With no list given, every file the source store lists under sourceDir becomes the work
		// list.
		if (this.fileNames == null) {
			log("Step 0: listing all source files");
			String[] names = this.sourceStore.listFiles(this.sourceDir);
			if (names == null) {
				// Just make an empty dummy array
				names = new String[0];
			}
			log("The number of source files is " + names.length);
			
			// Want to pass the list of entry names, excluding the directory part
			this.fileNames = new ArrayList<String>(names.length);
			for (int i = 0; i < names.length; i++) {
				String fileName = names[i];
				// Listed names are full paths, and the prefix is cut by length. This relies on
				// each name starting with sourceDir exactly as normalized by the constructor.
				String subFileName = fileName.substring(this.sourceDir.length());
				// Make sure the folder separators are consistent for better searches and comparisons in this code
				subFileName = subFileName.replace('\\', '/');
				this.fileNames.add(subFileName);
			}

			if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
				// GUI was closed or Cancel button was pressed so abort the job
				return abort();
			}
		}

		log("Step 1: finding total size of the source files");
		this.sourceSize = 0;
		this.sourceSizeEstimated = false;
		// For a slow source the per-file length lookups are skipped. The progress task is
		// indeterminate and the total starts as an estimate that addSizeDone grows.
		boolean slowSource = needsThreading("source", this.sourceStore);
		if (slowSource) {
			// Skip this step to save time if the source is slow.
			// Use 10 MB as the initial estimate, increased as needed while copying.
			this.sourceSize = 10485760L;
			this.sourceSizeEstimated = true;
			log("Skipping the total source file size calculation because of a slow source");
			log("The source size in bytes is unknown");
			if (this.progressMonitor != null) {
				if (this.jobType.equals(JOB_TYPE_VERIFY)) {
					this.progressMonitor.newIndeterminateTask("Comparing files");
				}
				else {
					this.progressMonitor.newIndeterminateTask("Transferring files");
				}
			}
		}
		else {
			// Can quickly iterate through the source file lengths so do it and get a total size.
			for (int i = 0; i < this.fileNames.size(); i++)
			{
				String fileName = this.fileNames.get(i);
				// Get the size of the source file.
				long size = this.sourceStore.getFileLength(this.sourceDir + fileName);
				// Zero and negative lengths add nothing, so files that will be skipped do not
				// inflate the total.
				if (size > 0) {
					this.sourceSize += size;
				}
	
				if (i > 0 && (i % 1000) == 0) {
					Message.print("FileSyncJob", "Checked " + i + " files");	
				}
				
				if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
					// GUI was closed or Cancel button was pressed so abort the job
					return abort();
				}
			}
			log("The source size in bytes is " + this.sourceSize);
			log("The source size in MB is " + Numbers.doubleToString(this.sourceSize/1000000.0, 2));
			if (this.progressMonitor != null) {
				if (this.jobType.equals(JOB_TYPE_VERIFY)) {
					this.progressMonitor.newTask("Comparing files", 0.0, this.sourceSize);
				}
				else {
					this.progressMonitor.newTask("Transferring files", 0.0, this.sourceSize);
				}
			}
		}

		log("Step 2: uploading all " + this.fileNames.size() + " source files");
		log("File copy thread count is " + threadCount);
		// sizeDone and failedFiles are reset here, so totals reflect only the transfer step of
		// this run.
		this.sizeDone.set(0L);
		// Reset for each job run
		this.failedFiles.clear();
		if (threadCount > 1) {
			uploadMultiThreaded(threadCount);
		}
		else {
			uploadSingleThreaded();
		}
		if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
			// GUI was closed or Cancel button was pressed so abort the job
			return abort();
		}

		// Step 3 runs for verify even when deleteExtra is false. In verify mode extra files only
		// produce "Delete" report lines, but deletedCount still counts them.
		if (this.deleteExtra || this.jobType.equals(JOB_TYPE_VERIFY)) {
			log("Step 3a: listing all target files");
			String[] names = this.targetStore.listFiles(this.targetDir);
			if (names == null) {
				// Just make an empty dummy array
				names = new String[0];
			}
			log("The number of target files is " + names.length);		

			if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
				// GUI was closed or Cancel button was pressed so abort the job
				return abort();
			}
	
			log("Step 3b: deleting the extra target files");
			for (int i = 0; i < names.length; i++) {
				String fileName = names[i];
				// Make sure the folder separators are consistent for comparisons in this code
				String targetFileName = fileName.substring(this.targetDir.length());
				targetFileName = targetFileName.replace('\\', '/');
				boolean found = false;
				for (String sourceFileName : this.fileNames) {
					// Matching ignores case, so a target whose name differs from a source only in
					// case is kept.
					if (sourceFileName.equalsIgnoreCase(targetFileName)) {
						found = true;
						break;
					}
				}
				if (!found) {
					// Target file name is not in the source so delete from the target.
					this.deletedCount++;
					if (this.jobType.equals(JOB_TYPE_SYNC)) {
						log("Deleting target file '" + targetFileName + "'");
						// The delete uses the full name as listed by the target store, not the
						// normalized relative name.
						this.targetStore.deleteFile(fileName);
					}
					else if (this.jobType.equals(JOB_TYPE_VERIFY)) {
						this.report.add(targetFileName + "\t" + "Delete");
						this.differencesFound = true;
					}
				}
	
				if (i > 0 && (i % 1000) == 0) {
					Message.print("FileSyncJob", "Checked " + i + " files");	
				}
				
				if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
					// GUI was closed or Cancel button was pressed so abort the job
					return abort();
				}
			}
		}

		this.state = STATE_DONE;
		log("Finishing file sync job");
		this.finishTime = Times.currentTime();
		log("The transfer size in bytes is " + this.sizeDone.get());
		log("The transfer size in MB is " + Numbers.doubleToString(this.sizeDone.get()/1000000.0, 2));
		log("The number of deleted target files is " + this.deletedCount);
		log("The number of failed files is " + this.failedFiles.size());
		for (int i = 0; i < this.failedFiles.size(); i++) {
			log("Failed '" + this.failedFiles.get(i) + "'");
		}
		log("The finish time is " + Times.DATETIME_FORMAT.format(new java.util.Date()));
		double transferSeconds = this.finishTime - this.startTime;
		// A 1 ms floor avoids dividing by zero when start and finish times are equal.
		if (transferSeconds <= 0.0) {
			transferSeconds = 1.0/1000.0;
		}
		double transferRate = this.sizeDone.get() / 1000000.0 / transferSeconds;
		log("The number of seconds is " + Numbers.doubleToString(transferSeconds, 3));
		log("The number of hours is " + Numbers.doubleToString((transferSeconds / 3600.0), 3));
		log("The transfer rate is " + Numbers.doubleToString(transferRate, 2) + " MB/sec");
		// The report is sorted by line, which groups its entries by file name.
		Collections.sort(this.report);
		// Write the report, if verify
		if (this.jobType.equals(JOB_TYPE_VERIFY) && this.logWriter != null) {
			this.logWriter.println("Verify report:");
			this.logWriter.println("Did the verify find differences? " + this.differencesFound);
			for (String line: this.report) {
				this.logWriter.println(line);
			}
			this.logWriter.println("End of verify report");
		}
		return this.state;
	}

	/**
	 * Determines whether the file store needs more than one thread to process multiple files.
	 * @param storeName name of the store used in the log message
	 * @param fileStore file store to evaluate, can be null
	 */
	private boolean needsThreading(String storeName, FileStore fileStore) {
		// A null store never needs threading, although the constructor has already replaced null
		// stores with the local store.
		if (fileStore == null) {
			return false;
		}
		boolean useThreading = false;
		String className = fileStore.getClass().getName();
		// The store is matched by class name suffix, so only a class named AzureCloudFileStore
		// turns on threading.
		if (className.endsWith(".AzureCloudFileStore")) {
			// Azure needs threading to go fast
			useThreading = true;
		}
		log("The " + storeName + " file store needs threading? " + useThreading + " [" + className + "]");
		return useThreading;
	}
	
	/**
	Index for next file name to be processed by {@link #nextUploadTask()}.
	*/
	private int nextFileIndex;

	/**
	Local variable to track files that have partial update data during multi-threaded
	operation.  This is changed as each file is initialized and completed.
	*/
	private PartialFile currentFile;

	/**
	Local variable to track the current part index to be processed.
	*/
	private int currentPartIndex;

	/**
	Lock object used by {@link #nextUploadTask()} to synchronize access.
	*/
	private Object lock = new Object();

	/**
	Thread-safe method to get the next upload task to be processed.
	@return the next upload task, or null if there is nothing more to process or the job was cancelled
	@throws Exception if an error occurs during processing
	*/
	private UploadTask nextUploadTask()
	throws Exception
	{
		// Need to synchronize all access to the file names.
		synchronized (this.lock) {
			// If the "currentFile" is null, then get the next file name and create
			// a new PartialFile to track.
			//
			// If the currentFile is not null, return the "currentFile" and "currentPartIndex" and, if
			// "currentPartIndex" is greater than the number of parts, then increment to the next file
			// (and set part index to zero) until a file is found that needs to be processed.
			while (true) {
				// The lock is held here, so cancellation and end of list are seen by all threads
				// in turn, and each thread then receives null.
				if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
					// GUI was closed or Cancel button was pressed so abort the task dispatch
					// to work down.
					log("Aborting task dispatch");
					return null;
				}
				if (this.nextFileIndex >= this.fileNames.size()) {
					log("Processed all files");
					return null;
				}
				if (this.currentFile != null) {
					// This means every part has been handed out to a thread, not that every part
					// has finished writing. The source file is released and the index moves on.
					if (this.currentPartIndex >= this.currentFile.getPartCount()) {
						// Processed all parts for the current file.
						// Release the source file
						FileSystem.releaseFile(this.sourceDir + this.fileNames.get(this.nextFileIndex));
						// Reset to process next file.
						this.currentFile = null;
						this.currentPartIndex = 0;
						// Increment the next file index so when the loop does the next iteration the next file will be initialized.
						this.nextFileIndex++;
						continue;
					}
					// The current file still has parts to process.
					break;
				}
				else {
					// Need to determine the next file to process.
					String fileName = this.fileNames.get(this.nextFileIndex);
					String sourceFile = this.sourceDir + fileName;
					String targetFile = this.targetDir + fileName;
					// Determine whether the entire file has already been loaded.
					long sizeSource;
					long sizeTarget;
					try {
						sizeSource = this.sourceStore.getFileLength(sourceFile);
						sizeTarget = this.targetStore.getFileLength(targetFile);
						// A missing target can also report 0, so an empty source is written when the target does not exist.
						if (sizeSource == 0 && sizeTarget == 0 && !this.targetStore.fileExists(targetFile)) {
							log("Single part upload of '" + fileName + "' (0)");
							this.targetStore.writeFile(targetFile, new byte[0]);
						}
					}
					catch (Exception e) {
						skipFailedFile(fileName, e);
						continue;
					}
					// Equal lengths are taken as a completed upload without comparing content. The
					// bytes still count toward progress.
					if (sizeTarget == sizeSource) {
						// Target has been uploaded.
						log("Already uploaded '" + fileName + "'");
						this.currentFile = null;
						this.currentPartIndex = 0;
						// Increment the next file index so when the loop does the next iteration the next file will be initialized.
						this.nextFileIndex++;
						// Increment the position in the progress monitor.
						addSizeDone(sizeSource);
						if (this.progressMonitor != null) {
							// Update the position of the progress bar
							this.progressMonitor.position(this.sizeDone.get());
						}
						continue;
					}
					else {
						// The target file size does not match the source file so check to see if a resume is possible.
						if ((sizeTarget > 0) && !isValidResumeSize(sizeSource, sizeTarget)) {
							// The target has partial data that is not a resume point.  Delete the
							// target file to start over.
							log("Deleting the existing upload '" + fileName + "'");
							boolean delOk;
							try {
								delOk = this.targetStore.deleteFile(targetFile);
							}
							catch (Exception e) {
								skipFailedFile(fileName, e);
								continue;
							}
							if (!delOk) {
								log("Failed to delete target file '" + targetFile + "'");
							}
						}
					}

					// Source does not currently track a partial file that can be processed so initialize it.
					try {
						this.currentFile = this.targetStore.writePartialFileMT(targetFile, sizeSource);
					}
					catch (Exception e) {
						skipFailedFile(fileName, e);
						continue;
					}
					this.currentPartIndex = 0;
					if (!this.currentFile.isComplete()) {
						// Incomplete file so set the part index to process.
						this.currentPartIndex = (this.currentFile.getLastPartIndex() + 1);
						log("Processing '" + fileName + "' at part " + this.currentPartIndex);
						break;
					}
					else {
						// Already completed.
						log("Already completed '" + fileName + "'");
						this.currentFile = null;
						this.currentPartIndex = 0;
						// Increment the next file index so when the loop does the next iteration the next file will be initialized.
						this.nextFileIndex++;
						// Increment the position in the progress monitor.
						addSizeDone(sizeSource);
						if (this.progressMonitor != null) {
							// Update the position of the progress bar
							this.progressMonitor.position(this.sizeDone.get());
						}
						continue;
					}
				}
			}
			// Create the next upload task to be processed by getting the file and current part index.
			//
			// Only use a whole file write if starting at the first part and the file is 16 MB or smaller.
			boolean wholeFile = ((this.currentPartIndex == 0) && (this.currentFile.getFileSize() <= 16777216L));
			UploadTask uploadTask = new UploadTask(this.fileNames.get(this.nextFileIndex), this.sourceDir + this.fileNames.get(this.nextFileIndex), this.currentFile, this.currentPartIndex, wholeFile);
			// A whole-file task covers the entire file, so the index moves to the next file now
			// rather than waiting for the part count to be reached.
			if (wholeFile) {
				// Increment the next file index so when the loop does the next iteration the next file will be initialized.
				this.currentFile = null;
				this.currentPartIndex = 0;
				this.nextFileIndex++;
			}
			else {
				this.currentPartIndex++;
			}
			return uploadTask;
		}
	}

	/**
	Record a file as failed, once, from any thread.
	@param fileName relative file name
	*/
	private void addFailedFile(String fileName)
	{
		synchronized (this.failedFiles) {
			if (!this.failedFiles.contains(fileName)) {
				this.failedFiles.add(fileName);
			}
		}
	}

	/**
	Record the current file as failed and move to the next file. Called with the lock held.
	@param fileName relative file name
	@param e the exception that occurred
	*/
	private void skipFailedFile(String fileName, Exception e)
	{
		Message.printError("FileSyncJob", e, "Error while processing file '" + fileName + "'");
		log("Error on uploading file '" + fileName + "' (" + e.getMessage() + ")");
		addFailedFile(fileName);
		this.currentFile = null;
		this.currentPartIndex = 0;
		this.nextFileIndex++;
	}

	/**
	Upload the next part of the source file to the target.
	@return true if this method should be called again,
	or false if no more parts are available, indicating the thread uploader is done
	*/
	protected final boolean uploadNextSourcePart()
	{
		UploadTask uploadTask = null;
		try {
			// Get the next file and part that needs to be processed.
			if (this.progressMonitor != null && this.progressMonitor.shouldCancel()) {
				// GUI was closed or Cancel button was pressed so abort the next task.
				return false;
			}
			// Only task selection runs under the lock. Reading and writing the part happen outside
			// it, so threads transfer different parts and files in parallel.
			uploadTask = nextUploadTask();
			if (uploadTask == null) {
				return false;
			}
	
			// If a whole file, write immediately.
			if (uploadTask.wholeFile) {
				log("Single part upload of '" + uploadTask.relativePath + "' (" + uploadTask.partialFile.getFileSize() + ")");
				byte [] data = this.sourceStore.readFile(uploadTask.sourcePath);
				uploadTask.partialFile.writeWhole(data);
				addSizeDone(uploadTask.partialFile.getFileSize());
				// Increment the position in the progress monitor.
				if (this.progressMonitor != null) {
					// Update the position of the progress bar
					this.progressMonitor.position(this.sizeDone.get());
				}
			}
			else {
				log("Uploading part " + (1 + uploadTask.partIndex) + "/" + uploadTask.partialFile.getPartCount() + " of '" + uploadTask.relativePath + "'");

				// Get the file range for the corresponding parts to the current file and index of currently processing part.
				FileRange2 fileRange = uploadTask.partialFile.getFileRange(uploadTask.partIndex);
				byte [] partData = this.sourceStore.readFilePart(uploadTask.sourcePath, fileRange.getOffset(), Numbers.longToInt(fileRange.getSize()));
				uploadTask.partialFile.writePartWithRetry(uploadTask.partIndex, fileRange.getOffset(), partData, 3);
				// The byte count is updated after the write so it is valid
				// even if the user cancels after the write
				addSizeDone(fileRange.getSize());
				// Increment the position in the progress monitor.
				if (this.progressMonitor != null) {
					// Update the position of the progress bar
					this.progressMonitor.position(this.sizeDone.get());
				}
			}
			// Both success and error return true, so a thread stops only when nextUploadTask
			// returns null or cancel is requested. A part that throws is skipped, and the thread
			// takes the next task.
			return true;
		}
		catch (Exception e) {
			// Report the exception and record the file as failed.
			Message.printError("FileSyncJob", e, "Error while uploading the next source file part");
			if (uploadTask != null) {
				addFailedFile(uploadTask.relativePath);
			}
			// Return true to allow the processing to continue.
			return true;
		}
	}
	
	/**
	 * Class to help track the next task for a thread to process.
	 */
	private class UploadTask
	{
		/**
		 * This task holds one unit of work: either a whole file, or a single part index of
		 * partialFile.
		 */
		private String relativePath;
		private String sourcePath;
		private PartialFile partialFile;
		private int partIndex;
		private boolean wholeFile;

		UploadTask(String relativePath, String sourcePath, PartialFile partialFile, int partIndex, boolean wholeFile) {
			this.relativePath = relativePath;
			this.sourcePath = sourcePath;
			this.partialFile = partialFile;
			this.partIndex = partIndex;
			this.wholeFile = wholeFile;
		}
	}

	/**
	Run the job using multiple threads.
	The source file paths and sizes must have already have been determined.
	@param threadCount thread count for copy operations
	*/
	private void uploadMultiThreaded(int threadCount)
	{
		log("Multi threaded file copy");
		Thread[] threads = new Thread[threadCount];
		for (int i = 0; i < threadCount; i++) {
			// The copy is final so the anonymous Runnable can capture it. Thread labels start at
			// 1.
			final int threadIndex = i;
			threads[i] = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Message.setThreadLabel("SyncThread" + (1 + threadIndex));
					log("Started upload thread");
					// Tell this thread to keep uploading parts until there are no more or set
					// to abort the processing.
					boolean keepUploading = true;
					while (keepUploading) {
						keepUploading = uploadNextSourcePart();
					}
					log("Stopped upload thread");
				}
			});
		}
		for (int i = 0; i < threadCount; i++) {
			threads[i].start();
		}
		// Wait for the threads to stop...
		for (int i = 0; i < threadCount; i++) {
			// An interrupt does not end the wait. Each join is retried, so this method returns
			// only after every thread has stopped.
			while (true) {
				try {
					threads[i].join();
					break;
				}
				catch (InterruptedException e) {
					// Should not happen but keep watching
					Message.printError("FileSyncJob", null, "Retrying join of upload thread " + i);
				}
			}
		}
		
		// This final update covers bytes added since each thread's last progress update.
		if (this.progressMonitor != null) {
			// Update the position of the progress bar
			this.progressMonitor.position(this.sizeDone.get());
		}
	}
}
