/*
 * A command-line tool that reports, for each immediate subdirectory of the directory given as the
 * last argument, the newest modification time and total size of all files beneath it. Each result
 * is printed and appended to a tab-separated "subdir-dates.csv" written inside that directory.
 */
package com.torvibex.tool.io;

import com.torvibex.tool.mutable.MLong;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;

public final class ToolListLatestFiles
{
	/**
	 * Recurses through the tree, adding into the caller's MLong holders. Directories whose listing
	 * returns null are skipped, and zero timestamps or lengths are ignored.
	 */
	private static final void scanDirectory(File directory, MLong latestModified, MLong totalSize)
	{
		File[] fileList = directory.listFiles();
		if (fileList == null) return;
		for (File file : fileList)
		{
			if (file.isDirectory())
			{
				scanDirectory(file, latestModified, totalSize);
			}
			else
			{
				long fileLatestModified;
				if ((fileLatestModified = file.lastModified()) > 0)
				{
					if (fileLatestModified > latestModified.get()) latestModified.set(fileLatestModified);
				}

				long fileLength;
				if ((fileLength = file.length()) > 0)
				{
					totalSize.set(totalSize.get() + fileLength);
				}
			}
		}
	}

	public static void main(String[] paramList)
	{
		try
		{
			// Only the last argument is used. With no arguments the lookup throws, and the catch
			// below handles it.
			String param = paramList[paramList.length-1];

			System.out.println("Directory '" + param + "'");

			String outFileName = param + "/subdir-dates.csv";
			BufferedWriter writer = new BufferedWriter(new FileWriter(outFileName));

			writer.write("subDir\tlastModified\tsize");
			writer.newLine();

			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

			for (File file : (new File(param)).listFiles())
			{
				if (file.isDirectory())
				{
					MLong latestModified = new MLong(0);
					MLong totalSize = new MLong(0);

					scanDirectory(file, latestModified, totalSize);

					// Subdirectories with no dated file, such as empty ones, are left out of the
					// output.
					if (latestModified.get() > 0)
					{
						String dateStr = dateFormat.format(latestModified.get());
						// Reports size in decimal megabytes, truncated: 2,500,000 bytes gives 2.
						long size = totalSize.get() / 1000 / 1000;

						System.out.println("Date " + dateStr + " size " + size + " for subdir '" + file.getName() + "'");

						String line = file.getName() + "\t" + dateStr + "\t" + size;

						writer.write(line);
						writer.newLine();
						// Flushing after each row keeps the CSV current during a long scan.
						writer.flush();
					}
				}
			}

			writer.close();

			System.out.println("Done");
			System.exit(0);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// The exit status is 0 after a failure too.
			System.exit(0);
		}
	}

}
