/*
 * Finds runs of zero bytes in a file that are longer than a minimum and returns each one as a
 * FileRange2 of start offset and length. scanZeroRanges reads the file one byte at a time and,
 * every 10 MiB, reports the position to an optional ProgressMonitor, which can cancel the scan.
 * main takes the "file" argument, scans with a minimum of 1000 and prints the ranges found.
 */
package com.torvibex.tool.file;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.io.FileRange2;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.progress.ProgressMonitor;
import com.torvibex.tool.start.Start;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

/**
Scans a specified file for ranges of zeros, which may indicate a problem during a file transfer, for example.
Large ranges of zeros may be indicative of a problem (but may also be a normal part of the file).
*/
public final class ZeroRangeCheck {
	
	/**
	 * Constructor.
	 */
	private ZeroRangeCheck() {
	}
	
	/**
	Scan a specified file for ranges of zeros, which may indicate a problem during a file transfer, for example.
	@param filename file to scan
	@param minSize ranges of zeros longer than this are reported (e.g., 1000)
	@param monitor progress monitor
	@return list of ranges if any found, empty list if no ranges
	*/
	public static ArrayList<FileRange2> scanZeroRanges(final String filename, final int minSize, final ProgressMonitor monitor) throws Exception {
		final ArrayList<FileRange2> ranges = new ArrayList<>();
		// Check the file
		final File file = new File(filename);
		// For a missing file the method returns an empty list without starting a monitor task.
		if (!file.exists()) {
			return ranges;
		}
		final long size = file.length();
		Message.print("ZeroRangeCheck", "Zero-range scanning file '" + filename + "' size " + size + " (" + (size >> 20) + " MB)");
		if (monitor != null) {
			monitor.newTask("Scanning", 0, size);
		}
		long position = 0;
		// -1 in both fields means no run is open; rangeSize is positive only while a run is open.
		long rangeStart = -1;
		long rangeSize = -1;
		// The 64 MiB buffer means most single-byte read() calls are served from memory.
		final BufferedInputStream in = new BufferedInputStream(new FileInputStream(filename),64*1024*1024);
		int b = 0;
		int second = 0;
		while ((b = in.read()) >= 0) {
			// For the bytes 5 0 0 0 7, a run opens at position 1, grows to size 3, and closes when
			// the 7 at position 4 is read.
			if (b == 0) {
				if (rangeStart < 0) {
					rangeStart = position;
					rangeSize = 1;
				}
				else {
					rangeSize += 1;
				}
			}
			else if (rangeSize > 0) {
				// End of a range
				if (rangeSize > minSize) {
					// Keep the range
					final FileRange2 range = new FileRange2(rangeStart,rangeSize);
					ranges.add(range);
				}
				rangeStart = -1;
				rangeSize = -1;
			}
			++position;
			++second;
			// second counts the bytes read since the last check, so the monitor sees the position
			// every 10,485,760 bytes. On cancel the ranges found so far are still returned.
			if (second == 10*1024*1024) {
				// Check the monitor for cancel...
				second = 0;
				if (monitor != null && monitor.position(position)) {
					// Cancel has been requested
					break;
				}
				Message.print("ZeroRangeCheck", "Scanned " + (position >> 20) + " MB");
			}
		}
		// This closes a run that reaches the end of the file or the point where the scan was
		// cancelled.
		if (rangeSize > 0) {
			// End of a range
			if (rangeSize > minSize) {
				// Keep the range
				final FileRange2 range = new FileRange2(rangeStart,rangeSize);
				ranges.add(range);
			}
		}
		in.close();
		// finishTask is called even after a cancel.
		if (monitor != null) {
			monitor.finishTask();
		}
		Message.print("ZeroRangeCheck", "Done scanning file with size " + size);
		return ranges;
	}
	
	/**
	Run the class from the command line.
	@param args command line parameters
	*/
	public static void main(final String[] args) throws Exception { 
		Message.print("ZeroRangeCheck","Zero range check");
		final Arguments arguments = new Arguments(args);
		Start.init(arguments);
		// Get the arguments
		final String file = arguments.getValue("file", "").trim();
		// A missing or blank "file" argument ends the program with status 2.
		if (file.length() == 0) {
			Message.printError("ZeroRangeCheck", null, "Missing 'file' argument");
			Start.exit(2);
		}
		// Do the scan using a minimum range size of 1000
		final ArrayList<FileRange2> ranges = scanZeroRanges(file, 1000, null);
		Message.print("ZeroRangeCheck","Found " + ranges.size() + " zero ranges:");
		for(final FileRange2 range: ranges) {
			Message.print("ZeroRangeCheck","Zero range at " + range.getOffset() + " size " + range.getSize());
		}
		Message.print("ZeroRangeCheck","Done");
		Start.exit(0);
	}
}
