/*
 * Serializes DataKey trees as indented UTF-8 text, one key per line, and picks the XML subclass
 * either by file extension or by the first significant byte of a stream. Reading from a file, a
 * stream or an ItemInput all funnels into one line parser behind a byte-source lambda. Writing
 * builds the whole text in memory with toBytes and hands the bytes to a stream or an ItemOutput.
 * Indentation depth is turned back into parent links with a stack holding the last key seen on
 * each level. Instances hold no state, so each factory just creates a new one.
 */
package com.torvibex.tool.datakey;

import com.torvibex.tool.itemio.ItemInput;
import com.torvibex.tool.itemio.ItemOutput;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads and writes DataKeys in the DataKey text format, UTF-8:
 * <pre>
 * #
 * # comment
 * #
 * Name=Value
 *  Child=Value
 *   GrandChild=Value
 * #&lt;EOF&gt;#
 * </pre>
 * Each leading space (or tab) is one level below the key above. Lines starting with '#' are
 * comments, and "#&lt;EOF&gt;#" ends the keys, so they can be embedded in other data. In values a
 * backslash, a line feed and a carriage return are written as "\\", "\n" and "\r". DataKeyStoreXML
 * is the XML form; files named *.xml use it, and a text read that meets XML passes it on.
 */
public class DataKeyStore {

	/**
	 * Every text write ends with this line, and every text read stops at it, even when more bytes
	 * follow.
	 */
	static final String END = "#<EOF>#";

	/* Store for reading the text format */
	public static DataKeyStore getDefaultReadInstance() {
		return new DataKeyStore();
	}

	/* Store for writing the text format */
	public static DataKeyStore getDefaultWriteInstance() {
		return new DataKeyStore();
	}

	/* Store for reading a file, by its extension */
	public static DataKeyStore getReadInstance(String fileName) {
		return isXML(fileName) ? new DataKeyStoreXML() : new DataKeyStore();
	}

	/* Store for writing a file, by its extension */
	public static DataKeyStore getWriteInstance(String fileName) {
		return isXML(fileName) ? new DataKeyStoreXML() : new DataKeyStore();
	}

	private static boolean isXML(String fileName) {
		return fileName != null && fileName.toLowerCase().endsWith(".xml");
	}

	/* Read the keys of a file */
	public static DataKey[] readFile(String path) throws Exception {
		return getReadInstance(path).readFromFile(path, path);
	}

	/* Read the first key of a file, or null if it has none */
	public static DataKey readFile2(String path) throws Exception {
		DataKey[] keys = readFile(path);
		return keys.length == 0 ? null : keys[0];
	}

	/* Write keys to a file */
	public static void writeFile(String path, String comment, DataKey[] keys) throws Exception {
		getWriteInstance(path).writeToFile(path, comment, keys);
	}

	/* Write one key to a file */
	public static void writeFile2(String path, String comment, DataKey key) throws Exception {
		writeFile(path, comment, new DataKey[]{key});
	}

	/**
	 * Read the keys of a file.
	 *
	 * @param path file path
	 * @param description description of the source, for messages
	 * @return the top level keys
	 * @throws Exception if the file cannot be read
	 */
	public DataKey[] readFromFile(String path, String description) throws Exception {
		try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
			return readFromStream(in, description);
		}
	}

	/**
	 * Read keys from a stream, up to the end line or the end of the stream. The stream is not
	 * closed.
	 *
	 * @param stream input stream
	 * @param description description of the source, for messages
	 * @return the top level keys
	 * @throws Exception if the stream cannot be read
	 */
	public DataKey[] readFromStream(InputStream stream, String description) throws Exception {
		// Sniffing: whitespace and byte-order-mark bytes are read until a significant byte
		// appears, up to the 4000-byte pushback capacity. Everything read is then pushed back, so
		// the chosen parser sees the whole input.
		PushbackInputStream in = new PushbackInputStream(stream, 4000);
		byte[] head = new byte[4000];
		int c;
		int n = 0;
		do {
			c = in.read();
			if (c >= 0)
				head[n] = (byte) c;
		} while (++n < 4000 && (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == 0xEF || c == 0xBB || c == 0xBF));
		// At end of stream the last read stored nothing, so one byte fewer is pushed back. For
		// example, ' \n<a/>' reads three bytes, pushes all three back, and the '<' routes the
		// input to XML.
		in.unread(head, 0, c < 0 ? n - 1 : n);
		if (c == '<')
			return new DataKeyStoreXML().readFromStream(in, description);
		final InputStream s = in;
		return read(() -> s.read(), description);
	}

	/**
	 * Read keys from an input, up to the end line. Nothing after the end line is read.
	 *
	 * @param input input
	 * @param description description of the source, for messages
	 * @return the top level keys
	 * @throws Exception if the input cannot be read
	 */
	public DataKey[] readFromInput(ItemInput input, String description) throws Exception {
		return read(() -> input.read(), description);
	}

	/**
	 * Write keys to a file.
	 *
	 * @param path file path
	 * @param comment comment written at the top, or null
	 * @param keys the top level keys
	 * @throws Exception if the file cannot be written
	 */
	public void writeToFile(String path, String comment, DataKey[] keys) throws Exception {
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
			writeToStream(out, comment, keys);
		}
	}

	/**
	 * Write keys to a stream, which is flushed but not closed.
	 *
	 * @param stream output stream
	 * @param comment comment written at the top, or null
	 * @param keys the top level keys
	 * @throws Exception if the stream cannot be written
	 */
	public void writeToStream(OutputStream stream, String comment, DataKey[] keys) throws Exception {
		stream.write(toBytes(comment, keys));
		stream.flush();
	}

	/**
	 * Write keys to an output.
	 *
	 * @param output output
	 * @param comment comment written at the top, or null
	 * @param keys the top level keys
	 * @throws Exception if the output cannot be written
	 */
	public void writeToOutput(ItemOutput output, String comment, DataKey[] keys) throws Exception {
		byte[] b = toBytes(comment, keys);
		output.writeBytes(b, 0, b.length);
	}

	/** Source of bytes, -1 at the end. */
	private interface ByteSource {
		int read() throws Exception;
	}

	/**
	 * Parses line by line; path holds the last key seen on each level, so path.get(d - 1) is the
	 * parent of a key at depth d.
	 */
	private static DataKey[] read(ByteSource in, String description) throws Exception {
		ArrayList<DataKey> top = new ArrayList<DataKey>();
		ArrayList<DataKey> path = new ArrayList<DataKey>();
		ByteArrayOutputStream line = new ByteArrayOutputStream(256);
		int lineNumber = 0;
		boolean end = false;
		while (!end) {
			line.reset();
			int c;
			while ((c = in.read()) >= 0 && c != '\n')
				line.write(c);
			if (c < 0)
				end = true;
			lineNumber++;
			String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
			// A byte order mark is stripped from the first line only, and a trailing '\r' is
			// dropped so CRLF files read the same as LF files.
			if (lineNumber == 1 && s.startsWith("\uFEFF"))
				s = s.substring(1);
			if (s.endsWith("\r"))
				s = s.substring(0, s.length() - 1);
			int depth = 0;
			// Each space or tab counts as one level, so a tab and a space are equal.
			while (depth < s.length() && (s.charAt(depth) == ' ' || s.charAt(depth) == '\t'))
				depth++;
			s = s.substring(depth);
			// Compared after the indentation is removed, so an indented end line also ends
			// reading.
			if (s.equals(END))
				break;
			if (s.length() == 0 || s.charAt(0) == '#')
				continue;
			int p = s.indexOf('=');
			// A line without '=' becomes a key with an empty value. Only the text after the first
			// '=' is unescaped, so names keep any backslashes.
			DataKey key = p < 0 ? new DataKey(s, "") : new DataKey(s.substring(0, p), unescape(s.substring(p + 1)));
			// A deeper line belongs to the last key above it with a lower level
			if (depth > path.size())
				depth = path.size();
			// Dropping deeper entries makes the new key a sibling of the previous key on its
			// level; with path [A, B], a depth-1 line pops B and becomes a child of A.
			while (path.size() > depth)
				path.remove(path.size() - 1);
			if (depth == 0)
				top.add(key);
			else
				path.get(depth - 1).addChild(key);
			// The new key becomes the deepest entry, ready to be the parent of a following deeper
			// line.
			path.add(key);
		}
		return top.toArray(new DataKey[0]);
	}

	private static byte[] toBytes(String comment, DataKey[] keys) throws IOException {
		StringBuilder b = new StringBuilder();
		// A null or empty comment writes no header; each comment line gets its own '# ' prefix, so
		// a multi-line comment stays as comment lines.
		if (comment != null && comment.length() > 0) {
			b.append("#\n");
			for (String c : comment.split("\n"))
				b.append("# ").append(c).append('\n');
			b.append("#\n");
		}
		if (keys != null)
			for (DataKey k : keys)
				append(b, k, 0);
		b.append(END).append('\n');
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void append(StringBuilder b, DataKey key, int depth) {
		for (int i = 0; i < depth; i++)
			b.append(' ');
		// A null name is written as empty and a null value as nothing after '=', so both read back
		// as empty strings.
		b.append(key.getName() == null ? "" : key.getName()).append('=');
		if (key.getValue() != null)
			escape(b, key.getValue());
		b.append('\n');
		for (DataKey c : key.listChildren())
			append(b, c, depth + 1);
	}

	private static void escape(StringBuilder b, String value) {
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\')
				b.append("\\\\");
			else if (c == '\n')
				b.append("\\n");
			else if (c == '\r')
				b.append("\\r");
			else
				b.append(c);
		}
	}

	/* Only the three escapes are decoded, any other backslash stays */
	private static String unescape(String value) {
		if (value.indexOf('\\') < 0)
			return value;
		StringBuilder b = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Example: 'a\nb\t' with literal backslashes becomes a, a line feed, b, then a
			// backslash and t, because only n, r and backslash are escapes. A lone backslash at
			// the end is kept.
			if (c == '\\' && i + 1 < value.length()) {
				char d = value.charAt(i + 1);
				if (d == '\\' || d == 'n' || d == 'r') {
					b.append(d == 'n' ? '\n' : d == 'r' ? '\r' : '\\');
					i++;
					continue;
				}
			}
			b.append(c);
		}
		return b.toString();
	}

}
