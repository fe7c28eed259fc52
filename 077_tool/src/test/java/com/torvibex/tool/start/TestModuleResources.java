/*
 * Resource loader for the tool_test module that serves resources from its class path, and images
 * from /resources_tool_test/image/.
 */
package com.torvibex.tool.start;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the test module, registered as a ResourceLoader service like a part's ModuleResources.
 */
public final class TestModuleResources extends ResourceLoader {

	public TestModuleResources() {
		super("tool_test");
	}

	public InputStream getResourceAsStream(String name) {
		// Resolved against this class, so names must start with a slash to be taken from the class
		// path root.
		return getClass().getResourceAsStream(name);
	}

	public InputStream getImageResource(String name) {
		return getResourceAsStream("/resources_tool_test/image/" + name);
	}
}
