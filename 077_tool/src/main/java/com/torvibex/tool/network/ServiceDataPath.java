/*
 * Resolves a declaration's home directory to an absolute path, using the current directory when
 * none is given, and creates the directory on construction. A failed mkdirs is not reported.
 */
package com.torvibex.tool.network;

import java.io.File;

/**
 * The directory of a service's data files: the home directory of its declaration, created if it
 * does not exist.
 */
public final class ServiceDataPath {

	private final File path;

	public ServiceDataPath(ServiceDeclaration declaration) {
		File home = declaration.getHomeDirectory();
		path = home == null ? new File(".").getAbsoluteFile() : home.getAbsoluteFile();
		path.mkdirs();
	}

	public String getPath() {
		return path.getPath();
	}

}
