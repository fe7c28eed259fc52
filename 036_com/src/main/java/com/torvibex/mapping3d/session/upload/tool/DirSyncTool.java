/*
 * Command-line entry point that syncs a target directory from a source directory by running a
 * FileSyncJob and printing its report lines. Both directory arguments must name existing paths.
 * The tool exits with code 2 when either is missing, 1 when an exception reaches the catch, and 0
 * after the report is printed.
 */
package com.torvibex.mapping3d.session.upload.tool;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.start.Start;

public final class DirSyncTool
{
	public static void main(String[] args)
	{
		try
		{
			final Arguments arguments = new Arguments(args);
			Start.init(arguments);
			final String sourceDir = arguments.getValue("sourceDir");
			Message.print("DirSyncTool", "The source directory is '" + sourceDir + "'");
			final String targetDir = arguments.getValue("targetDir");
			Message.print("DirSyncTool", "The target directory is '" + targetDir + "'");
			if (!FileSystem.exists(sourceDir))
			{
				Message.print("DirSyncTool", "Source directory '" + sourceDir + "' not found");
				Start.exit(2);
			}
			if (!FileSystem.exists(targetDir))
			{
				Message.print("DirSyncTool", "Target directory '" + targetDir + "' not found");
				Start.exit(2);
			}
			// Without a type argument the job runs in "sync" mode.
			String type = arguments.getValue("type");
			if (type == null)
			{
				type = "sync";
			}
			final FileSyncJob job = new FileSyncJob(type, null, sourceDir, null, targetDir, null, true, null, null);
			job.runJob();
			Message.print("DirSyncTool", "Report:");
			// The report is read only after runJob has returned.
			for (String line : job.getReport())
			{
				Message.print("DirSyncTool", line);
			}
			Message.print("DirSyncTool", "Done");
			Start.exit(0);
		}
		catch (Exception e)
		{
			Message.printError("DirSyncTool", e, "Error");
			Start.exit(1);
		}
	}
}
