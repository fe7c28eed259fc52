/*
 * Static helpers that fill in a project template. processDirectory walks a tree, and processFile
 * replaces every key of a Properties object with its value in each text file, rewriting only files
 * that changed. getTemplateParameterName builds the placeholder form used as those keys.
 * removeTemplateParameters drops the template-parameter entry from a project properties file.
 */
package com.torvibex.app.ext.publisher.util;

import com.torvibex.tool.mapping.MoMaNames;
import com.torvibex.tool.message.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;

/**
 * Template parameters: placeholders such as "{PARAM_CRS}" written in the text files of a project
 * template, replaced by their values once a project is made from the template.
 */
public final class TemplateParameters {

	private TemplateParameters() {
	}

	/**
	 * @param name Parameter name, for example "CRS".
	 * @return The placeholder written in template files, for example "{PARAM_CRS}".
	 */
	public static String getTemplateParameterName(String name) {
		// Upper-cases with the root locale so the placeholder does not depend on the default
		// locale; "crs" gives "{PARAM_CRS}".
		return "{PARAM_" + name.toUpperCase(Locale.ROOT) + "}";
	}

	/**
	 * Replace the parameters in every text file below a directory.
	 * @param directory Directory (or a single file).
	 * @param parameters Placeholder to value.
	 */
	public static void processDirectory(File directory, Properties parameters) {
		// listFiles returns null for a plain file, a missing path or a read error; of these only a
		// plain file is then processed.
		File[] files = directory.listFiles();
		if (files == null) {
			if (directory.isFile()) {
				processFile(directory, parameters);
			}
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				processDirectory(file, parameters);
			} else {
				processFile(file, parameters);
			}
		}
	}

	/**
	 * Replace the parameters in a text file. Binary files (holding a zero byte) are left as they
	 * are, and the file is written only when something was replaced.
	 * @param file File.
	 * @param parameters Placeholder to value.
	 * @return True if the file was changed.
	 */
	public static boolean processFile(File file, Properties parameters) {
		try {
			byte[] bytes = Files.readAllBytes(file.toPath());
			// One zero byte anywhere marks the file as binary, and it is returned untouched before
			// any decoding.
			for (byte b : bytes) {
				if (b == 0) {
					return false;
				}
			}
			String text = new String(bytes, StandardCharsets.UTF_8);
			String result = text;
			// Replacements run in the iteration order of the property names, which has no set
			// order, and each works on the result of the ones before.
			for (String key : parameters.stringPropertyNames()) {
				result = result.replace(key, parameters.getProperty(key));
			}
			// Unchanged text is not rewritten, so the file is left as it was and the result
			// reports only real changes.
			if (result.equals(text)) {
				return false;
			}
			Message.print("TemplateParameters", "Template parameters replaced in '" + file.getPath() + "'");
			Files.write(file.toPath(), result.getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			Message.printError("TemplateParameters", e, "Error while processing file '" + file.getPath() + "'");
			return false;
		}
	}

	/**
	 * Remove the list of template parameters (MoMaNames.PROJECT_TEMPLATE_PARAMETERS) from a
	 * project (moma) file: a template made from a project holds values, no parameters.
	 * @param projectFile Project file (a properties file).
	 */
	public static void removeTemplateParameters(File projectFile) {
		try {
			if (!projectFile.exists()) {
				return;
			}
			String text = new String(Files.readAllBytes(projectFile.toPath()), StandardCharsets.UTF_8);
			ArrayList<String> lines = new ArrayList<String>();
			// The key of a line is its trimmed text up to the first '=' or ':', trimmed again, or
			// the whole trimmed line without a separator; "  KEY = a,b" gives "KEY".
			for (String line : text.split("\r?\n", -1)) {
				String key = line.trim();
				int split = indexOfSeparator(key);
				if (split >= 0) {
					key = key.substring(0, split).trim();
				}
				if (!key.equals(MoMaNames.PROJECT_TEMPLATE_PARAMETERS)) {
					lines.add(line);
				}
			}
			// The split keeps the empty piece after a last line break, so joining gives it back.
			if (lines.size() < text.split("\r?\n", -1).length) {
				// Rewritten only when a line was dropped; the lines are joined with \n, so a file
				// that used \r\n comes back with \n line breaks.
				Files.write(projectFile.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
				Message.print("TemplateParameters", "Template parameters removed from '" + projectFile.getPath() + "'");
			}
		} catch (Exception e) {
			// Errors are logged, not thrown.
			Message.printError("TemplateParameters", e, "Error while removing template parameters of '" + projectFile.getPath() + "'");
		}
	}

	// First '=' or ':' of a properties line
	private static int indexOfSeparator(String line) {
		// Returns -1 when neither character occurs; for "a:b=c" it returns 1, the colon.
		int equal = line.indexOf('=');
		int colon = line.indexOf(':');
		if (equal < 0) return colon;
		if (colon < 0) return equal;
		return Math.min(equal, colon);
	}
}
