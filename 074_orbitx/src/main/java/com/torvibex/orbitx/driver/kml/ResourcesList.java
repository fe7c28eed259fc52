/*
 * Collects the files a KML export refers to, by archive path, and copies them into a KMZ stream.
 * Replacing a path keeps its first position, because a LinkedHashMap keeps insertion order on put.
 */
package com.torvibex.orbitx.driver.kml;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The files a KML export refers to (such as the pictures of its icons), by their path in the KMZ
 * archive; a later file of the same path replaces the earlier one.
 */
public final class ResourcesList {

	private final Map<String, byte[]> resources = new LinkedHashMap<String, byte[]>();

	public void addResource(String name, byte[] data) {
		resources.put(name, data);
	}

	/**
	 * Adds the files to a KMZ archive.
	 */
	public void write(ZipOutputStream zip) throws Exception {
		// Each file gets its own entry, written and closed in turn. The caller's zip stream is
		// left open.
		for (Map.Entry<String, byte[]> resource : resources.entrySet()) {
			zip.putNextEntry(new ZipEntry(resource.getKey()));
			zip.write(resource.getValue());
			zip.closeEntry();
		}
	}
}
