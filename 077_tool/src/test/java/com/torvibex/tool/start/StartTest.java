/*
 * Starts the tool once for the class with a temporary system path and a config file. It then
 * checks extension registration, settings and language lookups, and the library path used when
 * none is given.
 */
package com.torvibex.tool.start;

import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.setting.Settings;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Start-up with the test module (tool_test) on the class path.
 */
class StartTest {

	@TempDir
	static File systemPath;

	@BeforeAll
	static void init() throws Exception {
		// Only test.page.size is set in this file, so the value 3 read below for test.page.margin
		// comes from another source of settings.
		Files.writeString(new File(systemPath, "config.ini").toPath(), "test.page.size=50\n");
		Start.init(new Arguments(new String[]{"-automated", "-systempath", systemPath.getPath(), "-config", "config.ini"}));
	}

	@Test
	void registersTheExtensionsOfTheModule() {
		ExtensionManager.initialize();
		// TestExtension counts its register calls, so exactly one means the module's extension was
		// found and registered once.
		assertEquals(1, TestExtension.registrations);
	}

	@Test
	void looksUpSettingsAndLanguage() {
		assertEquals(50, Integer.parseInt(Settings.get("test.page.size", "0")));
		assertEquals(3, Integer.parseInt(Settings.get("test.page.margin", "0")));
		assertEquals("Open a.txt", Settings.getLanguage("test.open.file", null, new String[]{"a.txt"}));
		assertEquals("Missing", Settings.getLanguage("test.missing", "Missing"));
	}

	@Test
	void libraryPathWithoutValueFallsBackToTheSystemPath() throws Exception {
		// Starts again with -libpath given no value; the <LIBPATH> mapping must then be the system
		// path.
		Start.init(new Arguments(new String[]{"-automated", "-systempath", systemPath.getPath(), "-config", "config.ini", "-libpath"}));
		assertEquals(systemPath.getPath(), Settings.getMetaMapping("<LIBPATH>"));
	}
}
