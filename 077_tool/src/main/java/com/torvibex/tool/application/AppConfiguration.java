/*
 * Discovers the application modules once, in the constructor, by creating every ResourceLoader
 * service and pairing its module name with the jar or directory of its class. Loaders that fail to
 * load are reported and skipped. It also looks up native library files through directory templates
 * that are expanded by the settings.
 */
package com.torvibex.tool.application;

import com.torvibex.tool.message.Message;
import com.torvibex.tool.resource.ResourceLoader;
import com.torvibex.tool.setting.Settings;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * The configuration of the application: the modules on the class path (every part that registers
 * a com.torvibex.tool.resource.ResourceLoader service, in class-path order) and the native
 * library directories.
 */
public final class AppConfiguration {

	private final AppModule[] modules;

	public AppConfiguration() {
		ArrayList<AppModule> list = new ArrayList<AppModule>();
		// Each provider is created inside its own try, so one failing loader does not stop the
		// others from being listed.
		for (ServiceLoader.Provider<ResourceLoader> provider : ServiceLoader.load(ResourceLoader.class).stream().toList()) {
			try {
				ResourceLoader loader = provider.get();
				list.add(new AppModule(loader.getModuleName(), getLocation(loader.getClass())));
			}
			catch (ServiceConfigurationError e) {
				Message.printError("AppConfiguration", e, "Unable to load resource loader '" + provider.type().getName() + "'");
			}
		}
		modules = list.toArray(new AppModule[0]);
		Message.print("AppConfiguration", "Found " + modules.length + " modules");
	}

	/* The jar file or class directory of a class. */
	private static File getLocation(Class<?> c) {
		try {
			URL url = c.getProtectionDomain().getCodeSource().getLocation();
			return new File(url.toURI());
		}
		catch (Exception e) {
			// Any failure, such as a missing code source or a URL that is not a file, gives the
			// current directory instead of null.
			return new File(".");
		}
	}

	/* List the modules. */
	public AppModule[] listModules() {
		return modules;
	}

	/* Find a native library in <LIBPATH> and <SYSTEMPATH>/bin (each first in the platform subdirectory), or null. */
	public File findNativeLibrary(String platformName, String libraryFileName) {
		String[] directories = {
			"<LIBPATH>/" + platformName, "<LIBPATH>", "<SYSTEMPATH>/bin/" + platformName, "<SYSTEMPATH>/bin" };
		for (String directory : directories) {
			String path = Settings.replaceMetaMappings(directory);
			// A '<' left after replacement means a mapping was undefined, so that directory is
			// skipped instead of being searched literally.
			if (path.indexOf('<') >= 0) {
				continue;
			}
			File file = new File(path, libraryFileName);
			if (file.isFile()) {
				return file;
			}
		}
		return null;
	}
}
