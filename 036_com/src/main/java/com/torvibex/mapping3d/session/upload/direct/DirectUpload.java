/*
 * Uploads every run named in a list file in the work directory to a target directory and registers
 * each run as a resource with the mapping service. main reads the settings and logs in, then
 * runDirectUpload fetches the user and the storage space into fields, and uploadRunList turns each
 * list line into a task that MTEngine runs on several threads. Each task goes through runTask into
 * uploadRun, which finds or creates a run file named "resource_<id>_<run>.txt" to record progress,
 * copies files through uploadFile, and sets the resource to ready only when no file failed. The
 * threads share the user, the storage space, the abort state and the message log; creating
 * abort.txt in the work directory stops work at the next throttled abort check.
 */
package com.torvibex.mapping3d.session.upload.direct;

import com.torvibex.mapping3d.account.CloudLogin;
import com.torvibex.mapping3d.account.Login;
import com.torvibex.mapping3d.model.Mapping3D;
import com.torvibex.mapping3d.model.resource.Resource;
import com.torvibex.mapping3d.model.resource.StorageSpace;
import com.torvibex.mapping3d.model.user.User;
import com.torvibex.mapping3d.session.upload.filter.FileFilter;
import com.torvibex.mapping3d.session.upload.filter.ResourceFilter;
import com.torvibex.mapping3d.session.upload.tool.MetaDataProvider;
import com.torvibex.mapping3d.session.upload.tool.UploadTool;
import com.torvibex.orbitx.uif.cloud_upload.manager.CloudUploadManager;
import com.torvibex.tool.Times;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.io.PartialFile;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.mutable.MLong;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.setting.StringEncoder;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.task.MTEngine;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public final class DirectUpload implements ParameterTaskRunner

	{
	/**
	 * Produces file-name-friendly stamps such as "2020-01-31 14-05-09"; it uses dashes instead of
	 * colons because the stamp becomes part of the message log name.
	 */
	private static final SimpleDateFormat timestampFormat=
		new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");

	/**
	 * Holds the upload list, the message log, the per-run files and the abort marker file.
	 */
	private String workDirectory;

	private String targetDirectory;

	private String messageLogPath;

	private Login login;

	/**
	 * Set by runDirectUpload before any task starts, because uploadRun reads both this and
	 * storageSpace.
	 */
	private User user;

	private StorageSpace storageSpace;

	private String abortFilePath;

	/**
	 * Once true, it stays true, so every later checkAborted call returns at once without touching
	 * the disk.
	 */
	private boolean aborted;

	/**
	 * Time of the last look for the abort file; checkAborted uses it to look at most once every
	 * five seconds.
	 */
	private long lastAbortCheckTime;

	/**********************************************************/
	/*                                                        */
	/* Create                                                 */
	/*                                                        */
	/**********************************************************/

	private DirectUpload(String workDirectory,Login login,String targetDirectory)
		{
		this.workDirectory=workDirectory;
		this.targetDirectory=targetDirectory;
		this.login=login;

		// Each program start gets its own message log because the name carries the start time.
		messageLogPath=this.workDirectory+"/messages_"+timestamp()+".txt";

		abortFilePath=this.workDirectory+"/abort.txt";
		aborted=false;
		lastAbortCheckTime=System.currentTimeMillis();
		}

	/**********************************************************/
	/*                                                        */
	/* Timestamp                                              */
	/*                                                        */
	/**********************************************************/

	private static String timestamp()
		{
		return timestampFormat.format(new java.util.Date());
		}

	/**********************************************************/
	/*                                                        */
	/* Files                                                  */
	/*                                                        */
	/**********************************************************/

	private static void appendToFile(String path,String message)
		throws Exception
		{
		ArrayList<String> lines;
		lines=new ArrayList<String>();
		// The file is read whole and rewritten with the new line appended, so each call costs a
		// full rewrite of the log.
		if (FileSystem.exists(path) == true)
			lines=FileSystem.readWholeTextFile(path);
		lines.add(message);
		FileSystem.writeWholeTextFile(path,lines);
		}
		
	private void logMessage(String message)
		{
		// Tasks on several threads log at once; the lock keeps the read-append-write in
		// appendToFile from losing lines.
		synchronized(this)
			{
			Message.print("DirectUpload",message);
			try
				{
				appendToFile(messageLogPath,timestamp()+": "+message);
				}
			catch(Exception exception)
				{
				Message.printError("DirectUpload",
					exception,"Error while appending log message");
				}
			}
		}
	
	/**
	 * Unlike logMessage it takes no lock, and it writes to the run file of one run instead of the
	 * shared message log.
	 */
	private static void logToRunFile(String filePath,String message)
		{
		Message.print("DirectUpload",message);
		try
			{
			appendToFile(filePath,timestamp()+": "+message);
			}
		catch(Exception exception)
			{
			Message.printError("DirectUpload",
				exception,"Error while appending run message");
			}
		}

	/**********************************************************/
	/*                                                        */
	/* Abort                                                  */
	/*                                                        */
	/**********************************************************/

	private boolean checkAborted()
		{
		synchronized(abortFilePath)
			{
			// The abort state is sticky, so a run that saw the abort keeps stopping even if
			// abort.txt is later deleted.
			if (aborted == true) return true;

			long time;
			time=System.currentTimeMillis();
			// Throttles disk checks: with lastAbortCheckTime at 10000 ms, a call at 13000 returns
			// false unchecked, while a call at 15000 looks for the file.
			if (time < lastAbortCheckTime + 5000) return false;

			aborted=FileSystem.exists(abortFilePath);
			lastAbortCheckTime=time;

			if (aborted == true)
				logMessage("Aborting upload");

			return aborted;
			}
		}

	/**********************************************************/
	/*                                                        */
	/* Run info                                               */
	/*                                                        */
	/**********************************************************/

	private String findRunFile(String resourceIdText)
		{
		// Finds the run file for a run name by matching "resource_<anything>_<name>.txt"; for
		// "runA" it matches "resource_42_runA.txt" and returns its path, or null if none matches.
		String[] names;
		names=FileSystem.listFiles(workDirectory);

		for(int n=0;n<names.length;n++)
			{
			String path,name;
			path=names[n];
			name=FileSystem.getName(path,true);
			if (name.startsWith("resource_") == false) continue;
			String rest;
			rest=name.substring("resource_".length());
			int separator;
			// Splitting at the first underscore after the prefix lets the run name itself contain
			// underscores.
			separator=rest.indexOf('_');
			if ((separator >= 0) &&
				(rest.substring(separator+1).equals(resourceIdText+".txt") == true)) return path;
			}

		return null;
		}

	/**********************************************************/
	/*                                                        */
	/* Upload                                                 */
	/*                                                        */
	/**********************************************************/

	private void uploadFile
			(String sourcePath,long fileSize,String targetPath,MLong bytesUploaded)
		throws Exception
		{
		if (checkAborted() == true) return;

		long storedFileSize;
		storedFileSize=FileSystem.getFileLength(targetPath);
		// A target that already has the full length counts as uploaded, which lets a restarted run
		// skip finished files.
		if (storedFileSize == fileSize) return;

		PartialFile partialFile;

		partialFile=FileSystem.writePartialFile(targetPath,fileSize);
		// writePartialFile is handed the expected size, and a result already marked complete means
		// there is nothing left to write.
		if (partialFile.isComplete() == true) return;

		// files up to 16 MB are written in one piece
		if (fileSize <= 16777216L)
			{
			// Files of up to 16777216 bytes (16 MiB) are read into memory and written in one call;
			// these bytes are not added to bytesUploaded.
			byte[] contents;
			contents=FileSystem.readFile(sourcePath);
			partialFile.writeWhole(contents);
			return;
			}
		else
			{
			int partSize,partCount,n;
			partSize=partialFile.getPartSize();
			partCount=partialFile.getPartCount();

			// Starting after getLastPartIndex continues a file whose earlier pass stopped after
			// some part, instead of rewriting it from part zero.
			for(n=partialFile.getLastPartIndex()+1;n<partCount;n++)
				{
				long offset;
				int length;

				// The cast keeps the product in long range: with 8 MiB parts, part 300 sits at
				// 2516582400, past the int limit.
				offset=(long)n*partSize;
				// The last part may be shorter than partSize, so its length comes from the total
				// size and the part index.
				length=PartialFile.getFilePartSize(partialFile.getFileSize(),partSize,n);

				Message.print("DirectUpload","Uploading part "+(n+1)+"/"+partCount);
				partialFile.writePart(n,offset,
					FileSystem.readFilePart(sourcePath,offset,length));
				// Only bytes written here count toward the upload rate that uploadRun logs.
				bytesUploaded.increase(length);

				// Returning here skips joinParts, so the target stays in parts until a later pass
				// finishes it.
				if (checkAborted() == true) return;
				}

			FileSystem.releaseFile(sourcePath);
			partialFile.joinParts();
			}
		}

	private void uploadRun(String filePath)
		throws Exception
		{
		if (checkAborted() == true) return;

		String directoryPath;
		// The run is the directory holding the run file, and its name becomes the run name.
		directoryPath=FileSystem.getParentFile(filePath);

		String runName;
		runName=FileSystem.getName(directoryPath,false);

		MLong bytesUploaded;
		bytesUploaded=new MLong(0);

		double startTime;
		startTime=Times.currentTime();

		String runFilePath,runFileName;
		// A matching run file means an earlier pass created the resource; a line ending in "
		// Finished" means that pass completed, so the run is skipped.
		if ((runFilePath=findRunFile(runName)) != null)
			// The run has already been partly processed
			{
			ArrayList<String> lines;
			lines=FileSystem.readWholeTextFile(runFilePath);
			boolean finishedFound;
			finishedFound=false;
			for(String line:lines)
				{
				if (line.endsWith(" Finished") ==  true) finishedFound=true;
				}

			if (finishedFound == true)
				return;
			}

		long fileCount;
		fileCount=0;

		long uploadSize;
		uploadSize=0;

		MInteger status;
		status=new MInteger(0);
		Resource resource;

		FileFilter filter;
		// The resource filter chosen from the run file decides which files of the directory belong
		// to the upload.
		filter=ResourceFilter.createResourceFilter(filePath);

		ArrayList<String> fileNames;
		fileNames=filter.filterFiles(directoryPath);

		fileCount=fileNames.size();

		Message.print("DirectUpload",
			"Found "+fileNames.size()+" files to upload for run '"+runName+"'");

		if (fileCount == 0)
			{
			logMessage("Run '"+filePath+"' contains no files to upload, aborting upload");
			return;
			}

		Message.print("DirectUpload",
			"Calculating upload size of run '"+runName+"'");

		// The total size is summed before uploading so that a new resource can declare num_bytes
		// up front.
		for(String name:fileNames)
			{
			String subFilePath;
			subFilePath=directoryPath+"/"+name;
			uploadSize+=FileSystem.getFileLength(subFilePath);
			}

		Message.print("DirectUpload",
			"Found upload size "+uploadSize+" of run '"+runName+"'");

		if (runFilePath != null)
			// The run has already been partly processed
			{
			String[] runFieldNames;
			// The resource id is the second "_"-separated field of the run file name.
			runFieldNames=FileSystem.getName(runFilePath,true).split("_");
			Long resourceId;
			// The resource id is the second "_" field: "resource_42_runA.txt" gives 42.
			resourceId=new Long(runFieldNames[1]);
			logToRunFile(runFilePath,"Run '"+runName+"' upload resume to resource "+resourceId);

			// Resuming reuses the resource recorded in the file name rather than creating a second
			// one.
			resource=Mapping3D.getResource(storageSpace,
				this.login.getAccessToken(),resourceId,null,null,status);
			if (resource == null)
				{
				logToRunFile(runFilePath,
					"Run '"+runName+"' resource declaration "+
					resourceId+" not found (status "+status.get()+"), aborting upload");
				return;
				}

			logToRunFile(runFilePath,"Resumed run '"+runName+"'");
			logToRunFile(runFilePath,
				"Run '"+runName+"' has existing resource declaration "+resource.id);
			}
		else
			// Create the new resource for the run
			{
			MetaDataProvider metaDataProvider;
			// Metadata for the new resource comes from a provider picked for the run file; its tag
			// entries are taken out and stored separately as tags.
			metaDataProvider=UploadTool.getMetaDataProvider(filePath);

			Properties properties;
			properties=metaDataProvider.getResourceMetaData(filePath,null);

			resource=new Resource();
			resource.name=runName;
			resource.type=FileSystem.getExtension(filePath);
			resource.userId=user.id;
			resource.organisationId=user.organisation.id;
			resource.upload_pct=0L;
			resource.num_files=new Long(fileCount);
			resource.num_bytes=new Long(uploadSize);
			resource.created_at=Mapping3D.TIMESTAMP_FORMAT.format(new Date());
			resource.modified_at=resource.created_at;
			resource.storage_spaceId=storageSpace.id;
			resource.tags=CloudUploadManager.getTagsFromMetadataAndRemove(properties);
			resource.resource_metadata=properties;

			Message.print("DirectUpload","Adding resource for run '"+runName+"'");
			resource=Mapping3D.createResource(this.login.getAccessToken(),resource,status);
			if (resource == null)
				{
				logMessage("Run '"+runName+"' new resource declaration could not be created "+
					"(status "+status.get()+"), aborting upload");
				return;
				}

			// The run file name embeds the new resource id so that later passes can resume through
			// findRunFile.
			runFileName="resource_"+resource.id+"_"+runName+".txt";
			runFilePath=workDirectory+"/"+runFileName;

			logToRunFile(runFilePath,"Started run '"+runName+"'");
			logToRunFile(runFilePath,
				"Run '"+filePath+"' has new resource declaration "+resource.id);
			}

		logToRunFile(runFilePath,"Run '"+runName+"' source directory is '"+directoryPath+"'");
		logToRunFile(runFilePath,"Run '"+runName+"' upload file count is "+fileCount);
		logToRunFile(runFilePath,"Run '"+runName+"' upload file size is "+uploadSize);

		int errors,n;
		errors=0;
		for(n=0;n<fileNames.size();n++)
			{
			// The abort check runs before each file; returning here leaves no Finished line, so a
			// later pass resumes this run.
			if (checkAborted() == true) return;

			try
				{
				String fileName;
				// The target path uses forward slashes even if the filtered name used backslashes.
				fileName=fileNames.get(n).replace("\\","/");

				String subFilePath;
				subFilePath=directoryPath+"/"+fileNames.get(n);

				long subFileSize;
				subFileSize=FileSystem.getFileLength(subFilePath);
				// Empty files are neither uploaded nor counted as errors.
				if (subFileSize > 0)
					{
					String targetFilePath;
					targetFilePath=
						this.targetDirectory+"/"+
						"org-"+this.user.organisation.id+"/"+
						"res-"+resource.id+"/"+
						fileName;

					uploadFile(subFilePath,subFileSize,targetFilePath,bytesUploaded);

					// Writes progress at file indexes 5000, 10000 and so on, only when that file
					// is non-empty.
					if ((n > 0) && (n % 5000 == 0))
						{
						logToRunFile(runFilePath,
							"Run '"+runName+", processed "+(n)+
							" of "+fileNames.size()+
							" files ("+errors+" errors)");
						}
					}
				}
			catch(Exception exception)
				{
				// A failing file is logged and counted, and the loop goes on with the next file.
				logToRunFile(runFilePath,
					"Error while uploading run '"+runName+"' file '"+fileNames.get(n)+
					"' : "+exception.getMessage());
				Message.printError("DirectUpload",exception,
					"Error while uploading run '"+runName+"' file '"+fileNames.get(n)+"'");
				errors++;
				}
			}

		if (checkAborted() == true) return;

		logToRunFile(runFilePath,
			"Run '"+runName+", processed all "+fileNames.size()+
			" files ("+errors+" errors)");

		// With any failed file the resource stays unready and no Finished line is written, so the
		// next pass retries this run and uploadFile skips files already complete.
		if (errors > 0)
			{
			logToRunFile(runFilePath,
				"Run '"+runName+"' has "+errors+" files not uploaded, resource not set to ready");
			return;
			}

		String storedPath;
		// The stored file path is relative to the target directory, unlike the absolute paths used
		// for copying.
		storedPath=
			"org-"+user.organisation.id+"/"+
			"res-"+resource.id+"/"+
			FileSystem.getName(filePath,true);

		Resource update;
		update=new Resource();
		// The update starts cleared so that only the fields set below are sent.
		update.clear();
		update.id=resource.id;
		update.file=storedPath;
		// Counts are sent only when they differ from what the resource declares, as can happen
		// when a resumed run finds a different file set.
		if (fileCount != resource.num_files)
			update.num_files=new Long(fileCount);
		if (uploadSize != resource.num_bytes)
			update.num_bytes=new Long(uploadSize);
		update.upload_pct=100L;
		update.status="ready";
		Mapping3D.updateResource(this.login.getAccessToken(),update,status);
		if (Mapping3D.isOK(status) == false)
			{
			logToRunFile(runFilePath,
				"Run '"+runName+"' resource declaration could not be set to ready(100)");
			return;
			}

		logToRunFile(runFilePath,"Finished run '"+runName+"' the resource declaration update");

		double seconds;
		seconds=Times.currentTime()-startTime;

		int rate;
		// Converts bytes per second to megabits: 500000000 bytes in 100 seconds gives
		// 8*500000000/1000000/100 = 40.
		rate=0;
		if (seconds > 0)
			rate=(int)Math.round(8.0*bytesUploaded.get()/1000000/seconds);

		logToRunFile(runFilePath,"Upload time is "+(int)(seconds)+" (seconds)");
		logToRunFile(runFilePath,"Upload rate is "+rate+" (mbit/sec)");

		// This last line is the marker that both uploadRun and RunInfo look for to treat the run
		// as done.
		logToRunFile(runFilePath,"Finished");
		logMessage("Finished upload of run '"+runName+"'");
		}

	/**********************************************************/
	/*                                                        */
	/* Run Task                                               */
	/*                                                        */
	/**********************************************************/

	/* called from upload list */
	@Override
	public final void runTask(Object... parameters)
		{
		// Each task checks the abort state first, so tasks queued after an abort return without
		// work.
		if (checkAborted() == true) return;

		String filePath;
		filePath=(String)parameters[0];
		if (filePath == null) return;

		if (filePath.length() == 0) return;
		// Empty list lines and lines starting with "#" are skipped.
		if (filePath.startsWith("#") == true) return;

		try
			{
			if (FileSystem.exists(filePath) == false)
				{
				logMessage("Warning: run file '"+filePath+"' not found");
				return;
				}

			logMessage("Processing run '"+filePath+"'");
			uploadRun(filePath);

			// aborted is read directly because checkAborted may already have set it during
			// uploadRun.
			if (aborted == true)
				logMessage("Aborted run '"+filePath+"'");
			else
				logMessage("Processed run '"+filePath+"'");
			}
		catch(Exception exception)
			{
			logMessage("Error during upload of run '"+filePath+"' : "+
				exception.getMessage());
			Message.printError("DirectUpload",exception,"Error while uploading run");
			}
		}

	/**********************************************************/
	/*                                                        */
	/* Upload list                                            */
	/*                                                        */
	/**********************************************************/

	private void uploadRunList(String filePath,int threadCount)
		throws Exception
		{
		logMessage("Reading run list '"+filePath+"'");
		ArrayList<String> lines;
		lines=FileSystem.readWholeTextFile(filePath);

		logMessage("Found "+lines.size()+" runs to upload");

		ArrayList<ParameterTask> tasks;
		tasks=new ArrayList<ParameterTask>();
		// Each list line becomes one task with this object as runner, so all tasks share the
		// fields of this instance.
		for(String line:lines)
			tasks.add(new ParameterTask(this,new Object[]{line}));

		logMessage("Processing uploads using "+threadCount+" threads");
		MTEngine engine;
		engine=new MTEngine("DirUpl",threadCount);
		engine.run(tasks);

		if (checkAborted() == true) return;

		logMessage("Uploaded run list '"+filePath+"'");
		}

	/**********************************************************/
	/*                                                        */
	/* Process data                                           */
	/*                                                        */
	/**********************************************************/
	
	private void runDirectUpload(long storageSpaceId,int threadCount)
		{
		try
			{
			logMessage("Started direct upload");

			MInteger status;
			status=new MInteger(0);

			// The user and the storage space must be fetched before the list is processed;
			// uploadRun uses the user's organisation and the storage space id.
			user=Mapping3D.getUserInfo(this.login.getAccessToken(),status);
			if (user == null)
				{
				logMessage("Failed to find the 3DMC user declaration, aborting");
				return;
				}

			storageSpace=Mapping3D.getStorageSpace(
				this.login.getAccessToken(),storageSpaceId,user,status);
			if (storageSpace == null)
				{
				logMessage("Failed to find the 3DMC storage space "+
					storageSpaceId+", aborting");
				return;
				}

			String filePath;
			// The upload list has a fixed name in the work directory.
			filePath=this.workDirectory+"/"+"list_of_omr_files.txt";
			if (FileSystem.exists(filePath) == false)
				{
				logMessage("Failed to find the upload list "+
					"'"+filePath+"', aborting");
				return;
				}

			uploadRunList(filePath,threadCount);

			if (this.aborted == true)
				{
				logMessage("Aborted direct upload");
				return;
				}

			logMessage("Finished direct upload");
			}
		catch(Exception exception)
			{
			logMessage("Error while running direct upload : "+exception.getMessage());
			Message.printError("DirectUpload",exception,"Error while running direct upload");
			}
		}

	/**********************************************************/
	/*                                                        */
	/* Main                                                   */
	/*                                                        */
	/**********************************************************/

	public static void main(String[] args)
		{
		try
			{
			Start.init(new Arguments(args));

			String workDirectory,loginStatus,loginName,loginPassword;
			String targetDirectory;
			long storageSpaceId;
			int threadCount;

			// Only the work directory setting goes through replaceMetaMappings; the target
			// directory is used as stored.
			workDirectory=Settings.replaceMetaMappings(Settings.get("upload.process.dir"));

			loginStatus=Settings.get("upload.environment");
			// Credentials are stored encoded in the settings and decoded before login.
			loginName=StringEncoder.decode(Settings.get("upload.login.username"));
			loginPassword=StringEncoder.decode(Settings.get("upload.login.password"));

			storageSpaceId=Long.parseLong(Settings.get("upload.storage.space.id"));

			targetDirectory=Settings.get("upload.target.directory");

			// The thread count defaults to 1 when the setting is absent.
			threadCount=Integer.parseInt(Settings.get("upload.thread.count","1"));

			Message.print("DirectUpload","Direct upload tool, version 05/08/2019 update 3");
			Message.print("DirectUpload","Work directory '"+workDirectory+"'");
			Message.print("DirectUpload","3DMC environment '"+loginStatus+"'");
			Message.print("DirectUpload","3DMC user '"+loginName+"'");
			Message.print("DirectUpload","3DMC storageSpaceId '"+storageSpaceId+"'");
			Message.print("DirectUpload","Target directory '"+targetDirectory+"'");
			Message.print("DirectUpload","Thread count "+threadCount);

			// The environment is set before logging in.
			Mapping3D.setEnvironment(loginStatus);

			String applicationName,clientId;
			applicationName="3dmapping_uploader";
			clientId="YOUR_CLIENT_ID";

			Login login;
			login=CloudLogin.login(applicationName,clientId,
				loginName,loginPassword,true);

			DirectUpload directUpload;
			directUpload=new DirectUpload(workDirectory,login,targetDirectory);
			directUpload.runDirectUpload(storageSpaceId,threadCount);

			// The login is closed after all runs finish, since every task takes its access token
			// from it.
			login.close();

			Message.print("DirectUpload",
				"Done");
			Start.exit(0);
			}
		catch(Exception exception)
			{
			Message.printError("DirectUpload",exception,"Error");
			Start.exit(1);
			}
		}

	}
