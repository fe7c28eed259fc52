package com.torvibex.orbitx.draco;

import com.torvibex.tool.Platform;
import com.torvibex.tool.library.Library;
import com.torvibex.tool.message.Message;
import com.torvibex.tool.setting.Settings;
import com.sun.jna.Native;

import java.io.File;

/**
 * This class loads the native DracoWrapper library.
 */

final class DracoWrapperLib {

    /** Unique instance of the library. */
    private static DracoWrapperDll instance = null;

    /** True if loading the library was already attempted. */
    private static boolean loaded = false;

    /**
     * Prevent creating an instance of DracoWrapperLib.
     */

    private DracoWrapperLib() {}

    /**
     * Load the native library.
     * @return The library, or null if it could not be loaded.
     */

    static DracoWrapperDll load() {
        // Loading is attempted once; after a failure this keeps returning null without retrying.
        if (loaded) {
            return instance;
        }
        if (instance == null) {
            String name = "DracoWrapper.dll";
            // The default name differs on macOS; the setting below can override either name.
            if (Platform.isOSX()) {
                name = "DracoWrapper.dylib";
            }

            // Find the library.
            name = Settings.get("draco.wrapper.dll.name", name);
            File file = Library.findLibrary(name);
            if ((file != null) &&  file.exists()) {
                Message.print("DracoWrapperLib", "Loading the native DracoWrapper library '" + file.getPath() + "'");
                try {
                    // synchronizedLibrary wraps the library so that calls into it from different
                    // threads run one at a time.
                    instance = (DracoWrapperDll) Native.synchronizedLibrary(Native.load(file.getPath(), DracoWrapperDll.class));
                } catch (UnsatisfiedLinkError e) {
                    Message.printError("DracoWrapperLib", e, "Error while loading DracoWrapper library");
                }
                Message.print("DracoWrapperLib", "Loaded the native DracoWrapper library");
            }
            if (instance == null) {
                Message.printError("DracoWrapperLib", "Unable to load the native DracoWrapper library '" + name + "'");
            }
            // This is set whether or not loading succeeded, so a missing library is reported only
            // once.
            loaded = true;
        }
        return instance;
    }

}
