/*
 * Starts the platform in automated mode on an empty temporary system path and initialises the
 * extensions. It then checks that the AppExtensionManager knows the test extension, both through a
 * direct lookup and in its full list of names.
 */
package com.torvibex.app.framework;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Start-up with the test module (appframework_test) on the class path: its extensions.ini declares
 * TestRegistration, which hands TestAppExtension to the AppExtensionManager.
 */
class AppExtensionManagerTest {

	@TempDir
	static File systemPath;

	@Test
	void listsTheAppExtensionRegisteredByAnExtension() {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", systemPath.getPath() }));
		// Must follow Start.init; the assertions below hold only once the extensions found on the
		// class path have been registered.
		ExtensionManager.initialize();
		String name = TestAppExtension.class.getName();
		assertTrue(AppExtensionManager.hasExtension(name));
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(name));
	}
}
