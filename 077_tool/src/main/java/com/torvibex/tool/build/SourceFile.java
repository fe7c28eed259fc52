/*
 * Scans Java source files for quoted string literals that spell out a full com.torvibex class
 * name. findSourceFiles gathers the paths recursively, the constructor reads one file as UTF-8
 * lines, checkMembers optionally strips comments and records each match, and getProblems copies
 * the findings into the caller's list. Each match yields two entries: a located description, then
 * the trimmed source line.
 */
package com.torvibex.tool.build;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A Java source file, checked for code that breaks when ProGuard renames the classes: string
 * literals holding the full name of a project class (com.torvibex...), as used for Class.forName,
 * data property class names and allowed-class lists.
 */
final class SourceFile {

	/**
	 * Matches a quoted name whose package parts start in lower case and whose last part starts in
	 * upper case, so "com.torvibex.tool.Cache" matches but "com.torvibex.tool" does not.
	 */
	private static final Pattern CLASS_NAME = Pattern.compile("\"(com\\.torvibex(\\.[a-z_][A-Za-z0-9_]*)*\\.[A-Z][A-Za-z0-9_$]*)\"");

	private final String fileName;
	private final List<String> lines;
	private final boolean skipComments;
	private final ArrayList<String> problems = new ArrayList<String>();

	/* List the .java files under a directory (recursively). */
	static String[] findSourceFiles(String path) {
		ArrayList<String> result = new ArrayList<String>();
		addSourceFiles(new File(path), result);
		return result.toArray(new String[0]);
	}

	private static void addSourceFiles(File directory, ArrayList<String> result) {
		File[] files = directory.listFiles();
		// listFiles returns null for a path that is not a readable directory, which then yields no
		// files instead of an exception.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				addSourceFiles(file, result);
			}
			else if (file.getName().endsWith(".java")) {
				result.add(file.getPath());
			}
		}
	}

	/* Read a source file; with skipComments, text in comments is not checked. */
	SourceFile(String fileName, boolean skipComments) throws IOException {
		this.fileName = fileName;
		this.lines = Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8);
		this.skipComments = skipComments;
	}

	List<String> getLines() {
		return lines;
	}

	/* Check the members of the class: each problem adds a description and the source line. */
	void checkMembers() {
		// Kept across lines, so a block comment spanning several lines stays skipped until its
		// closing marker.
		boolean inComment = false;
		for (int i = 0; i < lines.size(); i++) {
			String code = lines.get(i);
			if (skipComments) {
				StringBuilder sb = new StringBuilder();
				int p = 0;
				while (p < code.length()) {
					if (inComment) {
						int end = code.indexOf("*/", p);
						if (end < 0) {
							// With no closing marker on this line, the rest of the line is comment
							// text.
							break;
						}
						inComment = false;
						p = end + 2;
					}
					else if (code.startsWith("/*", p)) {
						inComment = true;
						p += 2;
					}
					else if (code.startsWith("//", p)) {
						// A line comment hides everything after it on this line.
						break;
					}
					else {
						sb.append(code.charAt(p++));
					}
				}
				// Only the text outside comments is matched against the pattern.
				code = sb.toString();
			}
			Matcher m = CLASS_NAME.matcher(code);
			while (m.find()) {
				// The reported line number is 1-based, and the second entry shows the unstripped
				// line, comments included.
				problems.add("  Line " + (i + 1) + ": class name '" + m.group(1) + "' in a string (" + fileName + ")");
				problems.add("    " + lines.get(i).trim());
			}
		}
	}

	/* Add the problems found (two entries each). */
	void getProblems(ArrayList<String> result) {
		result.addAll(problems);
	}
}
