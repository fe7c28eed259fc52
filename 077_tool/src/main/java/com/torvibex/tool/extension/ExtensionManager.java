/*
 * Registers module extensions once. initialize walks every loaded module, reads the data keys of
 * its extensions.ini and, for each value, instantiates that class through its no-argument
 * constructor and calls register. Successful extensions are kept in a static list; a class that
 * fails to load, cast, construct or register is logged and skipped. Nothing happens until
 * ResourceManager reports a language.
 */
package com.torvibex.tool.extension;

import com.torvibex.tool.datakey.DataKey;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.resources.ModuleDescription;
import com.torvibex.tool.resources.ResourceManager;

import java.util.ArrayList;

/**
 * Registers the extensions of all loaded modules. Each module declares its Extension classes in
 * its extensions.ini: every data key there holds the name of one Extension class as its value.
 */
public final class ExtensionManager {

	private static boolean initialized = false;

	private static final ArrayList<Extension> extensions = new ArrayList<Extension>();

	/*
	 * Register the extensions of every loaded module. Only the first call after the resource
	 * manager has been initialized registers them; later calls (and calls from inside a
	 * register method) return at once.
	 */
	public static synchronized void initialize() {
		// A null language is taken as the resource manager not being ready; the call does nothing
		// and a later call can still register.
		if (initialized || ResourceManager.getLanguage() == null) {
			return;
		}
		// The flag is set before the loop, which is what makes nested calls from a register method
		// return.
		initialized = true;
		for (ModuleDescription module : ResourceManager.getLoadedModules()) {
			DataKey[] keys = ResourceManager.getExtensions(module);
			// Modules without extensions give null and are skipped.
			if (keys == null) {
				continue;
			}
			for (DataKey key : keys) {
				register(module.getName(), key.getValue());
			}
		}
		Message.print("ExtensionManager", "Registered " + extensions.size() + " extensions");
	}

	private static void register(String moduleName, String className) {
		try {
			// Trimming allows spaces around the class name; a class that is not an Extension fails
			// the cast and is caught below.
			Extension extension = (Extension)Class.forName(className.trim()).getDeclaredConstructor().newInstance();
			extension.register();
			// Listed only after register succeeded.
			extensions.add(extension);
			Message.print("ExtensionManager", "Registered extension '" + className + "' of module '"
				+ moduleName + "' : " + extension.getDescription());
		}
		catch (Exception | LinkageError e) {
			// LinkageError is caught as well, so a class whose dependencies are missing is logged
			// instead of ending initialization.
			Message.printError("ExtensionManager", e, "Error while registering extension '" + className
				+ "' of module '" + moduleName + "'");
		}
	}

	private ExtensionManager() {
	}
}
