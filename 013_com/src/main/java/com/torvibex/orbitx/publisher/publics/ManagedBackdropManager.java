/*
 * Lists backdrop names found in the system backdrop directory, in listing order, each file name
 * passed through FileSystem.getName with false. It logs and returns null when the directory is
 * missing or listing throws.
 */
package com.torvibex.orbitx.publisher.publics;

import com.torvibex.tool.io.FileSystem;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;

public class ManagedBackdropManager
{

	public static String[] getBackdrops()
	{
		try
		{
			// The SYSTEMPATH placeholder is resolved through Settings before listing.
			String[] files = FileSystem.listFiles(Settings.replaceMetaMappings("<SYSTEMPATH>/system/backdrop"));
			if (files == null)
			{
				Message.print("ManagedBackdropManager", "The system backdrop directory was not found");
				return null;
			}
			Message.print("ManagedBackdropManager", "Found " + files.length + " files in the system backdrop directory");
			String[] backdrops = new String[files.length];
			for (int i = 0; i < files.length; i++)
				backdrops[i] = FileSystem.getName(files[i], false);
			return backdrops;
		}
		catch(Exception ex)
		{
			Message.printError("MODULE", ex, "Error while reading backdrops.");
			return null;
		}
	}
}
