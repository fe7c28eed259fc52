/*
 * Wraps a resource name and hands both the existence check and the read to Resources. Resources
 * picks a module loader, a URL or a file from the form of the name. getInputStream turns the null
 * that Resources returns for a missing resource into a FileNotFoundException, so callers get a
 * stream or an exception.
 */
package com.torvibex.tool.resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A named resource (a file, a URL or a "CODE:" module resource, see Resources).
 */
public final class Resource {

	private final String name;

	/**
	 * Package-private, so instances come from Resources.create.
	 */
	Resource(String name) {
		this.name = name;
	}

	/* Return true if the resource can be read. */
	public boolean canInput() {
		return Resources.exists(name);
	}

	/* Open the resource for reading. */
	public InputStream getInputStream() throws IOException {
		InputStream in = Resources.openStream(name);
		if (in == null) {
			throw new FileNotFoundException("Resource : Cannot read '" + name + "'");
		}
		return in;
	}
}
