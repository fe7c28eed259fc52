/*
 * Launches an external program through ProcessBuilder and then either detaches from it or waits,
 * writing the program's combined output to the log line by line.
 */
package com.torvibex.tool.start;

import com.torvibex.tool.message.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Starts an external program.
 */
public final class ApplicationStarter {

	/*
	 * Run a command (program and arguments) with an optional environment ("name=value" entries,
	 * null for the current one) and working directory. When waiting, the output of the program is
	 * logged and the call returns when it ends.
	 */
	public static void execute(String[] command, String[] environment, File directory, boolean wait) throws Exception {
		Message.print("ApplicationStarter", "Starting '" + String.join(" ", command) + "'");
		// Errors are merged into standard output so one reader drains both; a null directory means
		// the current working directory.
		ProcessBuilder builder = new ProcessBuilder(command).directory(directory).redirectErrorStream(true);
		if (environment != null) {
			// A given environment replaces the inherited one entirely. Entries without "=" or
			// starting with "=" are skipped, and only the first "=" splits name from value, so
			// "A=b=c" sets A to "b=c".
			builder.environment().clear();
			for (String entry : environment) {
				int index = entry.indexOf('=');
				if (index > 0) {
					builder.environment().put(entry.substring(0, index), entry.substring(index + 1));
				}
			}
		}
		if (!wait) {
			// Without waiting, the output is discarded, so the program cannot stall on a full pipe
			// that nobody reads.
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		Process process = builder.start();
		// Closing standard input gives the program end of input at once.
		process.getOutputStream().close();
		if (!wait) {
			return;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			String line;
			// The output is read to its end before waitFor, which keeps the pipe drained; waiting
			// first could block a program that writes a lot.
			while ((line = reader.readLine()) != null) {
				Message.print("ApplicationStarter", line);
			}
		}
		Message.print("ApplicationStarter", "Program ended with exit code " + process.waitFor());
	}

	private ApplicationStarter() {
	}
}
