/*
 * Serves the test module's resources under the module name "appframework_test".
 * getResourceAsStream resolves names against this class, a leading slash making them absolute, so
 * image names land under /resources_appframework_test/image/.
 */
package com.torvibex.app.framework;

import com.torvibex.tool.resource.ResourceLoader;

import java.io.InputStream;

/**
 * Resources of the test module, registered as a ResourceLoader service like a part's ModuleResources.
 */
public final class TestModuleResources extends ResourceLoader {
	public TestModuleResources() {
		super("appframework_test");
	}

	public InputStream getResourceAsStream(String name) {
		return getClass().getResourceAsStream(name);
	}

	public InputStream getImageResource(String name) {
		return getResourceAsStream("/resources_appframework_test/image/" + name);
	}
}
