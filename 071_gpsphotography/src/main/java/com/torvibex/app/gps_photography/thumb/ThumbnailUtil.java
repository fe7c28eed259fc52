package com.torvibex.app.gps_photography.thumb;

import java.io.File;

/**
 * Helpers for thumbnail providers.
 */
public class ThumbnailUtil {

	/**
	 * The key under which the thumbnail of a file is cached: its absolute path with its time of
	 * modification, so that a file that is written again does not get its old thumbnail.
	 */
	public static String getUniqueReference(File file) {
		return file.getAbsolutePath() + "|" + file.lastModified();
	}

}
