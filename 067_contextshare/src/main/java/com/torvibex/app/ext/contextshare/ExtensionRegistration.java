/*
 * Registers and unregisters the ContextShare upload extension with the application's extension
 * manager, by the class name of ContextShareExtension.
 */
package com.torvibex.app.ext.contextshare;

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
        return "The 'ContextShare upload' application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        // The extension is named by its class name, the same string unregister removes.
        AppExtensionManager.addExtension(ContextShareExtension.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(ContextShareExtension.class.getName());
    }

}
