/*
 * Registers and unregisters `ExtensionManager` with `AppExtensionManager` by its fully qualified
 * class name, so the framework can create the extension from that name.
 */
package com.torvibex.app.ext.photolocator;

import com.torvibex.app.framework.AppExtensionManager;
import com.torvibex.tool.extension.Extension;

/**
 * Extension registration.
 */
public final class ExtensionRegistration implements Extension {

    /**
     * @{@link Extension}
     */
    public final String getDescription() {
        return "The 'photolocator' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        // Uses the class name string rather than an instance.
        AppExtensionManager.addExtension(ExtensionManager.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ExtensionManager.class.getName());
    }

}
