/*
 * The logging facade. Each print method checks its level flag, then calls output. output builds a
 * single line from the timestamp, the thread label, the level and the module, and passes that
 * line, plus any stack trace lines, to writeLine. writeLine sends each line to the console and to
 * every attached MessagePrinter. output, setTimestampFormat and addListener lock the class, so
 * lines from different threads do not interleave. For the same reason the shared SimpleDateFormat
 * is only used by one thread at a time.
 */
package com.torvibex.tool.message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The logging of the whole system: each message is one line with a timestamp, the thread label,
 * the level and the module, written to the console and to the attached message printers.
 */
public final class Message {

	/** Timestamp formats for setTimestampFormat; any other value prints no timestamp. */
	public static final int TIMESTAMP_TIME = 1;
	public static final int TIMESTAMP_TIME_MILLIS = 2;
	public static final int TIMESTAMP_DATE_TIME_MILLIS = 3;

	/**
	 * Every level, debug included, starts enabled.
	 */
	private static boolean debugEnabled = true;
	private static boolean informationEnabled = true;
	private static boolean warningEnabled = true;
	private static boolean errorEnabled = true;

	/**
	 * The default matches TIMESTAMP_TIME_MILLIS.
	 */
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("HH:mm:ss.SSS");

	private static final ArrayList<MessagePrinter> listeners = new ArrayList<MessagePrinter>();

	/**
	 * A ThreadLocal, so each thread sees only the label it set itself.
	 */
	private static final ThreadLocal<String> threadLabel = new ThreadLocal<String>();

	/* Print an information message. */
	public static void print(String module, String text) {
		// Information lines carry no level word.
		if (informationEnabled) {
			output(null, module, text, null);
		}
	}

	/* Print a debug message. */
	public static void printDebug(String module, String text) {
		if (debugEnabled) {
			output("DEBUG", module, text, null);
		}
	}

	/* Print a warning message. */
	public static void printWarning(String module, String text) {
		if (warningEnabled) {
			output("WARNING", module, text, null);
		}
	}

	/* Print an error message. */
	public static void printError(String module, String text) {
		printError(module, null, text);
	}

	/* Print an error message with the stack trace of the exception (which may be null). */
	public static void printError(String module, Throwable exception, String text) {
		if (errorEnabled) {
			output("ERROR", module, text, exception);
		}
	}

	public static void setDebugEnabled(boolean enabled) {
		debugEnabled = enabled;
	}

	public static void setInformationEnabled(boolean enabled) {
		informationEnabled = enabled;
	}

	public static void setWarningEnabled(boolean enabled) {
		warningEnabled = enabled;
	}

	public static void setErrorEnabled(boolean enabled) {
		errorEnabled = enabled;
	}

	/* Set the label printed for the messages of the current thread (null for the thread name). */
	public static void setThreadLabel(String label) {
		threadLabel.set(label);
	}

	/* Set the timestamp format (one of the TIMESTAMP_ values). */
	public static synchronized void setTimestampFormat(int format) {
		if (format == TIMESTAMP_TIME) {
			timestampFormat = new SimpleDateFormat("HH:mm:ss");
		}
		else if (format == TIMESTAMP_TIME_MILLIS) {
			timestampFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		}
		else if (format == TIMESTAMP_DATE_TIME_MILLIS) {
			timestampFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
		}
		else {
			// null makes output leave out the timestamp and its trailing space.
			timestampFormat = null;
		}
	}

	/* Attach a printer that receives every message line. */
	public static synchronized void addListener(MessagePrinter printer) {
		if (!listeners.contains(printer)) {
			listeners.add(printer);
		}
	}

	/* Format and write one message, followed by the stack trace lines of the exception. */
	private static synchronized void output(String level, String module, String text, Throwable exception) {
		StringBuilder sb = new StringBuilder();
		if (timestampFormat != null) {
			sb.append(timestampFormat.format(new Date())).append(' ');
		}
		String label = threadLabel.get();
		if (label == null) {
			label = Thread.currentThread().getName();
		}
		// A label already starting with '<' is used as it is; otherwise it is wrapped. Example: a
		// printWarning from thread main with module Net gives "<main> WARNING Net : timeout" after
		// the timestamp.
		sb.append(label.startsWith("<") ? label : "<" + label + ">").append(' ');
		if (level != null) {
			sb.append(level).append(' ');
		}
		sb.append(module).append(" : ").append(text);
		writeLine(sb.toString());
		if (exception != null) {
			StringWriter trace = new StringWriter();
			exception.printStackTrace(new PrintWriter(trace));
			// The split accepts both \n and \r\n endings. Each trace line is written as its own
			// line, without timestamp or label.
			for (String line : trace.toString().split("\\r?\\n")) {
				writeLine(line);
			}
		}
	}

	private static void writeLine(String line) {
		System.out.println(line);
		// This runs inside output's class lock, so addListener cannot change the list during the
		// loop.
		for (MessagePrinter printer : listeners) {
			printer.print(line);
		}
	}

	private Message() {
	}
}
