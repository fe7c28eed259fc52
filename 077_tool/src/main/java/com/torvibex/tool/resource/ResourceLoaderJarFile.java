/*
 * Serves a module's resources from a path on disk that is either a class directory or a jar file.
 * A leading slash is dropped so names match both jar entry names and relative file paths. Image
 * requests are mapped into the module's image folder and go through the same read.
 */
package com.torvibex.tool.resource;

import com.torvibex.tool.message.Message;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/**
 * Reads the resources of a module directly from its jar file (or class directory), for a module
 * whose loader does not find its files.
 */
public final class ResourceLoaderJarFile extends ResourceLoader {

	private final File file;

	public ResourceLoaderJarFile(String moduleName, String fileName) {
		super(moduleName);
		this.file = new File(fileName);
	}

	@Override
	public InputStream getResourceAsStream(String name) {
		String entryName = name.startsWith("/") ? name.substring(1) : name;
		try {
			if (file.isDirectory()) {
				File f = new File(file, entryName);
				return f.isFile() ? new FileInputStream(f) : null;
			}
			if (!file.isFile()) {
				return null;
			}
			// The jar is opened and closed on every call, so the entry is copied fully into memory
			// first; a stream over the entry could not be read once the jar is closed.
			try (JarFile jar = new JarFile(file)) {
				ZipEntry entry = jar.getEntry(entryName);
				if (entry == null) {
					return null;
				}
				try (InputStream in = jar.getInputStream(entry)) {
					return new ByteArrayInputStream(in.readAllBytes());
				}
			}
		}
		catch (Exception e) {
			// Any failure, including an unreadable jar, is logged and then treated as a missing
			// resource.
			Message.printError("ResourceLoaderJarFile", e, "Error while reading '" + name + "' from '" + file + "'");
			return null;
		}
	}

	@Override
	public InputStream getImageResource(String imageName) {
		// For module "m" and image "x.png" this asks for "/resources_m/image/x.png", whose leading
		// slash is then removed.
		return getResourceAsStream("/resources_" + getModuleName() + "/image/" + imageName);
	}
}
