/*
 * Thin UTF-8 file wrappers around JSON.encode and JSON.decode. Writing lets exceptions propagate,
 * while reading reports any failure through Message and returns null.
 */
package com.torvibex.tool.datakey;

import com.torvibex.tool.message.Message;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes DataKeys to JSON files and reads them back (see JSON).
 */
public final class DataKeyToJSON {

	private DataKeyToJSON() {
	}

	/* Write a key as a JSON file (UTF-8) */
	public static void dataKeyToJSON(DataKey key, String fileName) throws Exception {
		Files.write(Paths.get(fileName), JSON.encode(key).getBytes(StandardCharsets.UTF_8));
	}

	/* Read a JSON file, or null if it cannot be read or is no JSON */
	public static DataKey dataKeyFromJSON(String fileName) {
		try {
			// Parse errors from JSON.decode are IllegalArgumentExceptions and are caught here too,
			// so callers only ever see null.
			return JSON.decode(new String(Files.readAllBytes(Paths.get(fileName)), StandardCharsets.UTF_8));
		} catch (Exception e) {
			Message.printError("DataKeyToJSON", e, "Error while reading JSON file '" + fileName + "'");
			return null;
		}
	}

}
