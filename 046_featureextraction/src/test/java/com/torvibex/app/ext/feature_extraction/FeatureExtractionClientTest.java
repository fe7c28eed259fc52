/*
 * Starts the program in automated mode on a temporary system path and runs
 * ExtensionManager.initialize. It then checks that AppExtensionManager lists
 * FeatureExtractionClient's class name. It also checks that the class can be created through its
 * no-argument constructor and is an AppExtension, which creating an extension by its listed name
 * needs.
 */
package com.torvibex.app.ext.feature_extraction;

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
 * The feature extraction extension is registered from the module's extensions.ini at start and the program
 * can create it by the name AppExtensionManager lists.
 */
class FeatureExtractionClientTest {

	@TempDir
	static File directory;

	@Test
	void isRegisteredAtStart() throws Exception {
		Start.init(new Arguments(new String[] { "-automated", "-systempath", directory.getPath() }));
		// The extension list is checked only after this call and after Start.init has set the
		// system path.
		ExtensionManager.initialize();
		assertTrue(Arrays.asList(AppExtensionManager.getExtensions()).contains(FeatureExtractionClient.class.getName()));
		assertTrue(Class.forName(FeatureExtractionClient.class.getName()).getDeclaredConstructor().newInstance() instanceof AppExtension);
	}
}
