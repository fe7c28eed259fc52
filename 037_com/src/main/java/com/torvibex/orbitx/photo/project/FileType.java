package com.torvibex.orbitx.photo.project;

import com.torvibex.tool.Files;

/**
 * Type of file: project file
 * 
 */
public final class FileType implements PhotoProject.Type {

	/**
	 * Check if a file can be read as a photo project
	 * 
	 * @param filename
	 * @return
	 */
	@Override
	public final boolean canRead(final String filename) {
		String ext;

		// The extension is compared case-insensitively, so "OVF", "Ovt" and "SHP" are accepted as
		// well.
		ext = Files.getExtension(filename);

		// Orbit project file
		if (ext.equalsIgnoreCase("ovf")) {
			return true;
		}

		// Orbit project template file
		if (ext.equalsIgnoreCase("ovt")) {
			return true;
		}

		// shape
		if (ext.equalsIgnoreCase("shp")) {
			return true;
		}

		// not a project
		return false;
	}

	/**
	 * Read a photo project
	 * 
	 * @param filename
	 * @throws Exception
	 */
	@Override
	public final void read(final String filename, final PhotoProject project) throws Exception {
		// The project's content is replaced by whatever readFromFile returns for this file.
		project.setContent(PhotoProject.readFromFile(filename));
	}

}
