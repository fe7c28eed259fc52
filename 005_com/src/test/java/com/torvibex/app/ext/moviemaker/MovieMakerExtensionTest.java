package com.torvibex.app.ext.moviemaker;

import com.torvibex.app.framework.AppExtension;
import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.argument.Arguments;
import com.torvibex.tool.extension.ExtensionManager;
import com.torvibex.tool.start.Start;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The movie maker extension is registered from the module's extensions.ini at start and the program
 * can create it by the name AppExtensionManager lists.
 */
class MovieMakerExtensionTest {

	@TempDir
	static File directory;

	@Test
	void isRegisteredAtStart() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(MovieMakerExtension.class.getName()));
		assertTrue(Class.forName(MovieMakerExtension.class.getName()).getDeclaredConstructor().newInstance() instanceof AppExtension);
	}
}
