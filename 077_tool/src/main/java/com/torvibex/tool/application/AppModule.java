/*
 * Immutable pair of a module's name and the jar file or class directory it was found in, created
 * by AppConfiguration.
 */
package com.torvibex.tool.application;

import java.io.File;

/**
 * A module of the application: its name (the name its resource loader registers) and the jar
 * file or class directory it comes from.
 */
public final class AppModule {

	private final String name;
	private final File file;

	AppModule(String name, File file) {
		this.name = name;
		this.file = file;
	}

	public String getName() {
		return name;
	}

	public File getFile() {
		return file;
	}
}
