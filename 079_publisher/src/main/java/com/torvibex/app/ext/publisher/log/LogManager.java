/*
 * Appends each pushed record as one UTF-8 line of tab-separated key=value fields to <log name>.log
 * in the log directory, opening and closing the file for every record. The method is synchronized,
 * so records pushed through the same LogManager do not interleave within a line.
 */
package com.torvibex.app.ext.publisher.log;

import com.torvibex.tool.message.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The publisher log: records (field name to value, see Logging.getBasicRecord) pushed under a log
 * name, for example "log_mm_publisher_user_logins", are appended as lines "field=value" separated
 * by tabs to the file &lt;log name&gt;.log of the log directory.
 */
public final class LogManager {

	private final File logDirectory;

	/**
	 * @param logDirectory Directory of the log files (made when the first record is pushed).
	 */
	public LogManager(File logDirectory) {
		this.logDirectory = logDirectory;
	}

	/**
	 * Append a record to a log.
	 * @param logName Name of the log.
	 * @param record Field name to value.
	 */
	public final synchronized void pushRecord(String logName, Map<String, Object> record) {
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, Object> field : record.entrySet()) {
			if (line.length() > 0) {
				line.append('\t');
			}
			// Tabs and line breaks in values become spaces so they cannot split a field or a line.
			// Keys are written as given, and a null value prints as "null".
			line.append(field.getKey()).append('=').append(String.valueOf(field.getValue()).replaceAll("[\t\r\n]", " "));
		}
		line.append('\n');
		File file = new File(logDirectory, logName + ".log");
		try {
			// The result of mkdirs is not checked; if the directory is still missing, opening the
			// file fails and lands in the catch below.
			logDirectory.mkdirs();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
				writer.write(line.toString());
			}
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller is never told and the record is
			// lost.
			Message.printError("LogManager", e, "Error while writing to log '" + file.getPath() + "'");
		}
	}
}
