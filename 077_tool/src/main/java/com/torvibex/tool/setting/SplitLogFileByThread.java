/*
 * Splits a log file into one file per tag, where each tag is taken from a "<DOX." marker on a
 * line. Lines without the marker go to a shared ".other.log" file. A TreeMap keeps one open writer
 * per tag name until the input ends, and then every writer is closed.
 */
package com.torvibex.tool.setting;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Iterator;
import java.util.TreeMap;

public final class SplitLogFileByThread {
	public static void main(String[] args) throws Exception {
		// Only the last command-line argument is used as the input path.
		String filename = args[args.length-1];
		
		BufferedReader br = new BufferedReader (new FileReader(filename), 64*1024);
		BufferedWriter other = new BufferedWriter(new FileWriter(filename + ".other.log"), 64*1024);

		TreeMap threads = new TreeMap();
		String line;
		while ((line = br.readLine()) != null) {
			int i = line.indexOf("<DOX.");
			if (i >= 0) {
				// Takes the text between "<" and the next ">", so "<DOX.main.1>" gives
				// "DOX.main.1". The dots are then replaced, giving "DOX-main-1".
				String threadname = line.substring(i+1, line.indexOf(">", i));
				threadname = threadname.replace(".", "-");
				
				BufferedWriter file = (BufferedWriter) threads.get(threadname);
				if (file == null) {
					// The first line for a tag creates its output file, for example
					// "app.log.DOX-main-1.log". Later lines with the same tag reuse that writer.
					file = new BufferedWriter(new FileWriter(filename + "." + threadname + ".log"), 64*1024);
					threads.put(threadname, file);
				}
				
				file.write(line);
				file.newLine();
			}
			else {
				other.write(line);
				other.newLine();
			}
		}
		
		br.close();
		other.close();
		
		for (Iterator it =threads.values().iterator(); it.hasNext();)
		{
			BufferedWriter file = (BufferedWriter) it.next();
			file.close();
		}
		
		// Ends the JVM once every writer has been closed and flushed.
		System.exit(0);
	}
}
