/*
 * Reads back the state of one uploaded run from the "resource_<id>_<run>" file that DirectUpload
 * writes, together with an optional ".verify.log" beside it. The constructor parses the resource
 * id and run name from the file name, the declared file count and size and whether upload finished
 * from the run file, and any earlier verification totals from the verify log. UploadVerifier fills
 * uploadDirectory, checks hasVerificationInfo, and stores new totals through setVerificationInfo,
 * which rewrites the verify log.
 */
package com.torvibex.mapping3d.session.upload.direct;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;

import java.util.ArrayList;

public final class RunInfo
	{
	/**
	 * Package-private fields are read and set directly by UploadVerifier.
	 */
	long organisationId;
	private String filePath;
	private ArrayList<String> fileLines;

	private String verifyLogPath;
	private ArrayList<String> verifyLines;

	String runName;
	long resourceId;
	long fileCount;
	long fileSize;
	boolean uploadFinished;

	long verifyFileCount;
	long verifyFileSize;

	// working
	String uploadDirectory=null;

	/**********************************************************/
	/*                                                        */
	/* Create                                                 */
	/*                                                        */
	/**********************************************************/

	public RunInfo(long organisationId,String filePath)
		throws Exception
		{
		this.organisationId=organisationId;
		this.filePath=filePath;

		String fileName;
		fileName=FileSystem.getName(filePath,false);

		// file name is "resource_<resourceId>_<runName>"
		int firstIndex,secondIndex;
		// For "resource_42_runA" the two underscores give resourceId 42 and runName "runA"; later
		// underscores stay inside the run name.
		firstIndex=fileName.indexOf("_");
		secondIndex=fileName.indexOf("_",firstIndex+1);

		resourceId=Long.parseLong(fileName.substring(firstIndex+1,secondIndex));
		runName=fileName.substring(secondIndex+1);

		fileLines=FileSystem.readWholeTextFile(filePath);

		fileCount=0;
		fileSize=0;
		uploadFinished=false;

		for(String line:fileLines)
			{
			String target;

			// The dropped leading letter matches the "upload file count is" line DirectUpload
			// writes; if the line occurs more than once, the last one wins.
			target="pload file count is ";
			if (line.contains(target) == true)
				fileCount=Long.parseLong(line.substring(line.indexOf(target)+target.length()));

			target="pload file size is ";
			if (line.contains(target) == true)
				fileSize=Long.parseLong(line.substring(line.indexOf(target)+target.length()));

			// Any line containing " Finished" counts, including the "Finished run ..." line
			// written just after the resource is set to ready.
			if (line.contains(" Finished") == true)
				uploadFinished=true;
			}

		// Verification results live in a sibling file, so the run file itself is never rewritten
		// here.
		verifyLogPath=FileSystem.replaceExtension(filePath,".verify.log");
		verifyLines=new ArrayList<String>();
		if (FileSystem.exists(verifyLogPath) == true)
			verifyLines=FileSystem.readWholeTextFile(verifyLogPath);

		verifyFileCount=0;
		verifyFileSize=0;
		for(String line:verifyLines)
			{
			String target;

			target="Verify file count: ";
			if (line.contains(target) == true)
				verifyFileCount=Long.parseLong(line.substring(line.indexOf(target)+target.length()));

			target="Verify file size: ";
			if (line.contains(target) == true)
				verifyFileSize=Long.parseLong(line.substring(line.indexOf(target)+target.length()));
			}

		Message.print("RunInfo","Created run info from '"+filePath+"'");
		Message.print("RunInfo","Name '"+this.runName+"'");
		Message.print("RunInfo","ResourceId "+this.resourceId);
		Message.print("RunInfo","File count "+this.fileCount);
		Message.print("RunInfo","File size "+this.fileSize);
		Message.print("RunInfo","Upload finished? "+this.uploadFinished);
		Message.print("RunInfo","Verify file count "+this.verifyFileCount);
		Message.print("RunInfo","Verify file size "+this.verifyFileSize);
		Message.print("RunInfo","Verify info? "+this.hasVerificationInfo());
		}

	/**********************************************************/
	/*                                                        */
	/* Verification                                           */
	/*                                                        */
	/**********************************************************/

	public final boolean hasVerificationInfo()
		{
		// Both totals must be positive, so a run verified with no files found counts as unverified
		// and is checked again.
		if (verifyFileCount <= 0) return false;
		if (verifyFileSize <= 0) return false;
		return true;
		}

	public final void setVerificationInfo(long fileCount,long fileSize)
		throws Exception
		{
		this.verifyFileCount=fileCount;
		this.verifyFileSize=fileSize;

		// The verify log is replaced, not appended to.
		verifyLines.clear();
		verifyLines.add("Verify file count: "+verifyFileCount);
		verifyLines.add("Verify file size: "+verifyFileSize);
		verifyLines.add("Source file count: "+this.fileCount);
		verifyLines.add("Source file size: "+this.fileSize);
		verifyLines.add("Missing file count: "+(this.fileCount-verifyFileCount));
		verifyLines.add("Missing file size: "+(this.fileSize-verifyFileSize));

		String status;
		status="ok";
		// Status is "ok" only when both verified totals equal the recorded ones; for 1200 recorded
		// and 1180 found files the missing count is 20 and status is "failed".
		if (verifyFileCount != this.fileCount) status="failed";
		if (verifyFileSize != this.fileSize) status="failed";
		verifyLines.add("Verify status: "+status);

		FileSystem.writeWholeTextFile(verifyLogPath,verifyLines);
		}
	}
