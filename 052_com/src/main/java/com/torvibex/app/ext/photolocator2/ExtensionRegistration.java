/*
 * Adds PhotoLocatorClient to AppExtensionManager by class name on register and removes that same
 * name on unregister, so the two calls always refer to one class.
 */
package com.torvibex.app.ext.photolocator2;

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
        return "The 'photolocator' (B) application extension";
    }

    /**
     * @{@link Extension}
     */
    public final void register() throws Exception {
        AppExtensionManager.addExtension(PhotoLocatorClient.class.getName());
    }

    /**
     * @{@link Extension}
     */
    public final void unregister() throws Exception {
        AppExtensionManager.removeExtension(PhotoLocatorClient.class.getName());
    }

}
