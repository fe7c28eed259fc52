/*
 * Walks a directory tree and, for each OPC file that has no sibling file with the opcmr extension,
 * builds a multiresolution file through MRMaker.make. Files found, made and failed are counted in
 * mutable counters shared across the recursion, and main prints a summary from them.
 */
package com.torvibex.orbitx.pointcloud.format.opc.file2;

import com.torvibex.tool.Files;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.mutable.MInteger;
import com.torvibex.tool.start.Start;

import java.io.File;

public final class MRMakerScan
{
	private MRMakerScan()
	{
	}
	
	/**
	 * Recurses depth-first into subdirectories; list returns null for a path it cannot list, and
	 * the call then returns without touching the counters. The .opc test ignores case. A failure
	 * on one file is logged and counted in failedMR so the walk continues, but exceptions from
	 * recursing into a subdirectory are not caught here.
	 */
	public static void scanDirectory(String sourcePath, MInteger foundFiles, MInteger madeMR, MInteger failedMR) throws Exception
	{
		File sourceDirectory = new File(sourcePath);
		
		String[] names;
		
		if ((names = sourceDirectory.list()) == null)
		{
			return;
		}
		
		for (String name : names)
		{						
			File child = new File(sourceDirectory,name);
			
			if (child.isDirectory())
			{
				scanDirectory(child.getPath(),foundFiles,madeMR,failedMR);
			}
			else if (name.toLowerCase().endsWith(".opc"))
			{
				foundFiles.increase();
				
				// Check whether MR file exists
				
				String targetName = Files.replaceExtension(name,"opcmr");
				
				File target = new File(sourceDirectory,targetName);
						
				if (!target.exists())
				{
					// Make MR
					
					try
					{
						Message.print("MRMakerScan","Making MR for file '" + child + "'");
						
						int levels = MRMaker.make(child.getPath(),false,null);
						
						Message.print("MRMakerScan","Made MR (added " + levels + " levels) for file '" + child + "'");
										
						madeMR.increase();
					}
					catch (Exception e)
					{
						Message.printError("MRMakerScan",e,"Error while making multiresolution of '" + child + "'");
						
						failedMR.increase();
					}
				}
			}
		}
	}
	
	public static void main(String[] args)
	{
		try
		{
			Arguments arguments = new Arguments(args);
			
			Start.init(arguments);
			
			String sourceDirectory = arguments.getValue("directory");
					
			if (new File(sourceDirectory).exists())
			{
				Message.print("MRMakerScan","Scanning for OPC MR in directory '" + sourceDirectory + "'");
				
				MInteger foundFiles = new MInteger(0);
				
				MInteger madeMR = new MInteger(0);
				
				MInteger failedMR = new MInteger(0);
				
				scanDirectory(sourceDirectory,foundFiles,madeMR,failedMR);
				
				Message.print("MRMakerScan","Found " + foundFiles + " OPC files");
				
				// Files that already had an MR file are found neither made nor failed. For
				// example, 10 found, 3 made and 1 failed gives 6.
				Message.print("MRMakerScan","Found " + (foundFiles.get()-madeMR.get()-failedMR.get()) + " OPC MR files");
				
				Message.print("MRMakerScan","Created " + madeMR + " OPC MR files");
				
				Message.print("MRMakerScan","Failed " + failedMR + " OPC MR files");				
			}
			else
			{
				Message.print("MRMakerScan","Failed to find directory '" + sourceDirectory + "'");
			}
			
			Message.print("MRMakerScan","Done");
		}
		catch (Exception e)
		{
			Message.printError("MRMakerScan",e,"Error while scanning for multi-resolution");							
		}						
		
		// Exits with status 1 on every path, as MRMaker.main does.
		Start.exit(1);
	}
}
