/*
 * Base class for one module's resource lookups. Subclasses answer resource and image requests and
 * return null rather than throwing when nothing is found. The module name is fixed at
 * construction, so callers can identify a loader by it.
 */
package com.torvibex.tool.resource;

import java.io.InputStream;

/**
 * Loader of the runtime files of one module (/resources_<module>/...). Each part registers its
 * ModuleResources subclass as a java.util.ServiceLoader service of this type.
 */
public abstract class ResourceLoader {

	private final String moduleName;

	/* Create the loader of the named module (module name with dots as underscores). */
	public ResourceLoader(String moduleName) {
		this.moduleName = moduleName;
	}

	/* Return the module name. */
	public final String getModuleName() {
		return moduleName;
	}

	/* Return a resource as a stream, or null if there is no such resource. */
	public abstract InputStream getResourceAsStream(String name);

	/* Return an image of the module as a stream, or null if there is no such image. */
	public abstract InputStream getImageResource(String imageName);
}
