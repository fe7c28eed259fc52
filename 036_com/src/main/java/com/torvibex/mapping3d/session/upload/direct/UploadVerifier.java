/*
 * Checks finished uploads by counting the files and bytes in each run's target directory and
 * comparing them with what the run files record. doVerify builds a RunInfo for each
 * "resource_*.txt" run file in the work directory, runs one verification task per run on 32
 * threads through MTEngine, and then writes a summary verify.log for all runs. Each task skips
 * runs still uploading or already verified, and otherwise stores its totals through
 * RunInfo.setVerificationInfo.
 */
package com.torvibex.mapping3d.session.upload.direct;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileStore;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.torvibex.tool.start.Start;
import com.torvibex.tool.task.MTEngine;
import com.torvibex.tool.task.ParameterTask;
import com.torvibex.tool.task.ParameterTaskRunner;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;

public final class UploadVerifier implements ParameterTaskRunner
	{

	/**********************************************************/
	/*                                                        */
	/* Create                                                 */
	/*                                                        */
	/**********************************************************/

	private UploadVerifier()
		{
		}

	/**
	 * A running total across all tasks and runs, used only in progress messages.
	 */
	private static long checkedFiles=0;

	/**********************************************************/
	/*                                                        */
	/* Run task                                               */
	/*                                                        */
	/**********************************************************/

	@Override
	public final void runTask(Object... parameters)
		{
		RunInfo runInfo;
		runInfo=(RunInfo)parameters[0];
		if (runInfo == null) return;

		try
			{
			// Runs without a finished marker are skipped and keep zero verified totals, so they
			// show as "fail" in the summary.
			if (runInfo.uploadFinished == false)
				{
				Message.print("UploadVerifier",
					"Run '"+runInfo.runName+"' is still uploading, verification not possible");
				return;
				}

			// Earlier verification results are kept, so rerunning the tool checks only runs not
			// yet verified.
			if (runInfo.hasVerificationInfo() == true)
				{
				Message.print("UploadVerifier",
					"Run '"+runInfo.runName+"' verification info found");
				return;
				}

			String path;
			path=runInfo.uploadDirectory;

			Message.print("UploadVerifier","Verifying run '"+runInfo.runName+"'");
			Message.print("UploadVerifier","Upload dir '"+path+"'");

			Message.print("UploadVerifier","Listing files...");

			FileStore fileStore;
			// The file store may be null, and the cache clearing below is then skipped.
			fileStore=FileSystem.getStore(path);

			String[] fileNames;
			fileNames=FileSystem.listFiles(path);

			Message.print("UploadVerifier",
				"Found "+fileNames.length+" files");

			long size;
			int n;
			size=0;
			for(n=0;n<fileNames.length;n++)
				{
				size+=FileSystem.getFileLength(fileNames[n]);
				checkedFiles++;

				// files listed per directory
				if ((fileStore != null) && (n % 1000 == 0))
					fileStore.clearCachedDirectory(path);

				// Progress is printed for files 0, 250, 500 and so on.
				if (n % 250 == 0)
					Message.print("UploadVerifier",
						"Checked "+n+"/"+fileNames.length+" of '"+runInfo.runName+
						"' ("+checkedFiles+")");
				}

			Message.print("UploadVerifier",
				"Checked all "+fileNames.length+" files, size "+size);

			// Storing the totals writes the run's verify log, which makes later runs of the tool
			// skip this run.
			runInfo.setVerificationInfo(fileNames.length,size);

			if (fileStore != null)
				fileStore.clearCachedDirectory(path);
			}
		catch(Exception exception)
			{
			Message.printError("UploadVerifier",exception,
				"Error while verifying run '"+runInfo.runName+"'");
			}
		}

	/**********************************************************/
	/*                                                        */
	/* Do verify                                              */
	/*                                                        */
	/**********************************************************/

	public static ArrayList<RunInfo> doVerify(
			String workDirectory,String uploadDirectory,long organisationId)
		throws Exception
		{
		ArrayList<RunInfo> runInfos;
		runInfos=new ArrayList<RunInfo>();
		String[] fileNames;
		fileNames=FileSystem.listFiles(workDirectory);
		for(String fileName:fileNames)
			{
			String path,name;
			path=fileName;
			name=FileSystem.getName(path,true);
			if (name.startsWith("resource_") == false) continue;
			// Only files named "resource_*.txt" are treated as run files.
			if (name.endsWith(".txt") == false) continue;

			RunInfo runInfo;
			runInfo=new RunInfo(organisationId,path);
			// Mirrors the target layout DirectUpload uses: upload directory, then
			// org-<organisation>/res-<resource>/.
			runInfo.uploadDirectory=
				uploadDirectory+"/"+
				"org-"+runInfo.organisationId+"/"+
				"res-"+runInfo.resourceId+"/";

			runInfos.add(runInfo);

			// Finished runs that record no files or bytes are reported.
			if (runInfo.uploadFinished == true)
				{
				if (runInfo.fileCount <= 0)
					Message.print("UploadVerifier","Run '"+runInfo.runName+"' records no files");
				if (runInfo.fileSize <= 0)
					Message.print("UploadVerifier","Run '"+runInfo.runName+"' records no bytes");
				}
			}

		UploadVerifier verifier;
		verifier=new UploadVerifier();

		ArrayList<ParameterTask> tasks;
		tasks=new ArrayList<ParameterTask>();
		for(RunInfo runInfo:runInfos)
			tasks.add(new ParameterTask(verifier,new Object[]{runInfo}));

		MTEngine engine;
		engine=new MTEngine("UplVer",32);
		engine.run(tasks);

		BufferedWriter writer;
		// The summary is semicolon-separated with one header line and one row per run, in listing
		// order.
		writer=new BufferedWriter(new FileWriter(workDirectory+"/verify.log"));
		writer.write(
			"Name;"+"ResourceId;"+
			"FileCount;"+"FileSize;"+
			"MissingCount;"+"MissingSize;"+
			"Status");
		writer.newLine();
		for(RunInfo runInfo:runInfos)
			{
			long count,size;
			String status;

			status="ok";
			// Here the difference is verified minus recorded, so missing files give a negative
			// value: 1180 found of 1200 recorded gives -20 and "fail".
			count=runInfo.verifyFileCount-runInfo.fileCount;
			if (count != 0) status="fail";

			size=runInfo.verifyFileSize-runInfo.fileSize;
			if (size != 0) status="fail";

			writer.write(
				runInfo.runName+";"+runInfo.resourceId+";"+
				runInfo.fileCount+";"+runInfo.fileSize+";"+
				count+";"+size+";"+
				status);
			writer.newLine();
			}

		writer.close();

		return runInfos;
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

			String workDirectory,uploadDirectory;
			long organisationId;

			workDirectory=Settings.replaceMetaMappings(Settings.get("upload.process.dir"));
			uploadDirectory=Settings.get("upload.target.directory");
			// The organisation id comes from the settings rather than from the runs.
			organisationId=Long.parseLong(Settings.get("upload.organisation.id"));

			Message.print("UploadVerifier","Process directory '"+workDirectory+"'");
			Message.print("UploadVerifier","Target directory '"+uploadDirectory+"'");
			Message.print("UploadVerifier","Organisation id '"+organisationId+"'");

			doVerify(workDirectory,uploadDirectory,organisationId);

			Message.print("UploadVerifier","Done");
			Start.exit(0);
			}
		catch(Exception exception)
			{
			Message.printError("UploadVerifier",exception,"Error");
			Start.exit(1);
			}
		}

	}
